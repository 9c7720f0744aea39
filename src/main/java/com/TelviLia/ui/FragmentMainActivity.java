/*
 * Shows a swipeable four-page intro built from a fixed fragment list, with a row of dot indicators
 * under it. __init fills the list, creates one dot per page with the first one highlighted, and
 * attaches the adapter and a page listener. The adapter and the listener share mFg and tips with
 * the activity: the adapter serves pages from mFg, and each page selection recolors the dots, blue
 * for the current page and grey for the rest. The dot count has to stay equal to the number of
 * fragments for the indicator to track the pages.
 */
package com.TelviLia.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TelviLia.R;

import java.util.ArrayList;

public class FragmentMainActivity extends FragmentActivity {

    /**
     * The adapter reads pages from this list, so insertion order in __init is page order.
     */
    public ArrayList<Fragment> mFg = null;
    public ViewPager mViewPager = null;

    //进度指示
    public ImageView[] tips;

    /**
     * Number of indicator dots; __init resets it to 4 to match the four fragments it adds.
     */
    public int ImageLen = 4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity);
        __init();
    }

    /**
     *
     * __init: 初始化控件
     *
     */
    public final void __init() {
        mViewPager = (ViewPager)findViewById(R.id.vp);

        ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
        // Clears whatever the layout already holds, so only the dots created below appear.
        group.removeAllViews();

        mFg = new ArrayList<Fragment>();

        mFg.add(new Fragment01());
        mFg.add(new Fragment02());
        mFg.add(new Fragment03());
        mFg.add(new Fragment04());

        ImageLen = 4;
        //将点点加入到ViewGroup中
        tips = new ImageView[ImageLen];
        for(int i=0; i<tips.length; i++){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(50,50));
            tips[i] = imageView;
            if(i==0){
                /*checked*/
                tips[i].setBackgroundResource(R.drawable.page_indx);
                // mutate() gives this dot its own drawable state, so tinting it does not recolor
                // the other dots that use the same resource.
                Drawable wrappedDavance = DrawableCompat.wrap(ContextCompat.getDrawable(FragmentMainActivity.this, R.drawable.page_indx).mutate());
                DrawableCompat.setTint(wrappedDavance, Color.rgb(60,144,206));
                tips[i].setImageDrawable(wrappedDavance);
            }else{
                /*no checked*/
                tips[i].setBackgroundResource(R.drawable.page_indx);
                Drawable wrappedDavance = DrawableCompat.wrap(ContextCompat.getDrawable(FragmentMainActivity.this, R.drawable.page_indx).mutate());
                DrawableCompat.setTint(wrappedDavance, Color.rgb(224,224,224));
                tips[i].setImageDrawable(wrappedDavance);
            }

            // These params, with 10px side margins, are the ones addView applies, replacing the
            // 50x50 params set on the view earlier.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(50,50));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            group.addView(imageView, layoutParams);
        }
        FragmentManager fmg = getSupportFragmentManager();
        MyAdapter adapter = new MyAdapter(fmg);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages and four dots, the modulo maps each position to itself, e.g.
                // page 3 lights dot 3.
                setImageBackground(position % tips.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Redraws every dot, tinting index selectItems blue and all others grey; an index outside
     * 0..tips.length-1 leaves every dot grey.
     */
    public final void setImageBackground(int selectItems){
        for(int i=0; i<tips.length; i++){
            if(i == selectItems){
                /*checked*/
                tips[i].setBackgroundResource(R.drawable.page_indx);
                Drawable wrappedDavance = DrawableCompat.wrap(ContextCompat.getDrawable(FragmentMainActivity.this, R.drawable.page_indx).mutate());
                DrawableCompat.setTint(wrappedDavance, Color.rgb(60,144,206));
                tips[i].setImageDrawable(wrappedDavance);
            }else{
                /*no checked*/
                tips[i].setBackgroundResource(R.drawable.page_indx);
                Drawable wrappedDavance = DrawableCompat.wrap(ContextCompat.getDrawable(FragmentMainActivity.this, R.drawable.page_indx).mutate());
                DrawableCompat.setTint(wrappedDavance, Color.rgb(224,224,224));
                tips[i].setImageDrawable(wrappedDavance);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from mFg by position, and getCount ties the page count to the
     * list size.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The ViewPager only asks for positions below getCount(), so the index stays within
            // mFg.
            return mFg.get(position);
        }

        @Override
        public int getCount() {
            return mFg.size();
        }
    }

    public void doClick(View v) {
        int id = v.getId();
    }
}
