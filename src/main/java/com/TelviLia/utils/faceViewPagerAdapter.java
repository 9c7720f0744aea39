/*
 * Supplies a ViewPager with pages from a prebuilt list of views. instantiateItem adds the view at
 * a position to the pager and returns that same view as the page key, so isViewFromObject can
 * match by identity and destroyItem can remove it again.
 */
package com.TelviLia.utils;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class faceViewPagerAdapter extends PagerAdapter {

	public List<View> pageViews;	
	
	public faceViewPagerAdapter(List<View> pageViews)
	{
		this.pageViews = pageViews;
	}
	@Override
	public int getCount() {
		return pageViews.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pageViews.get(position));
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pageViews.get(position));
		return pageViews.get(position);
	}
	

	
}
