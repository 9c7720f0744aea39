/*
 * Inflates the fourth intro page, whose start button broadcasts an account re-register action and
 * closes the host activity. It also shows one of three localized asset images, chosen from the
 * device's default locale. The choice starts at ENG and moves to MAN (the SC image) or CAN (the TC
 * image) through a series of checks on language, language tag or country, where later matches
 * override earlier ones. The image and button are looked up through the activity, so this work
 * waits for onActivityCreated, when the fragment's view is already attached.
 */
package com.TelviLia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.openfilelist;

import java.util.Locale;

public class Fragment04 extends Fragment {

    /**
     * Tag passed to every Log.d call in this class.
     */
    public static final String THIS_FILE = "Fragment04";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; the returned view is attached by the fragment manager, and
        // the lookups in onActivityCreated rely on that.
        View view = inflater.inflate(R.layout.fragment04,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(getActivity());
        String phonenumber = mPreferencesProviderWrapper.getPreferenceStringValue("countrycode","");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locale_list = LocaleList.getDefault();
            Locale locale = locale_list.get(0);
        } else {
            Locale c = Locale.getDefault();
        }

        // Found through the activity's view hierarchy rather than the fragment's own view; this
        // works because the fragment layout is attached by now.
        Button startapp = (Button)getActivity().findViewById(R.id.start_app);
        startapp.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v)  {
                // Sends the re-register action to any receiver listening for it, then finishes the
                // host activity, which closes the whole intro pager.
                Intent intent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                getActivity().sendBroadcast(intent);

                getActivity().finish();
            }
        });


        String getCountry = Locale.getDefault().getCountry();
        String getLanguage = Locale.getDefault().getLanguage();
        // Stays empty below API 21, where toLanguageTag() is not called; the Chinese branch then
        // falls back to the country code instead.
        String toLanguageTag = "";
        String getDisplayLanguage = Locale.getDefault().getDisplayLanguage();
        String getISO3Language = Locale.getDefault().getISO3Language();
        String getISO3Country = Locale.getDefault().getISO3Country();


        // ENG is the default, so any locale that no check below matches shows the English image.
        String system_use_lan = "ENG";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            toLanguageTag = Locale.getDefault().toLanguageTag();
        }
        String getDisplayCountry = Locale.getDefault().getDisplayCountry();

        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getDisplayCountry:"+getDisplayCountry);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getISO3Country:"+getISO3Country);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getISO3Language:"+getISO3Language);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getDisplayLanguage:"+getDisplayLanguage);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+toLanguageTag);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getLanguage:"+getLanguage);
        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getCountry:"+getCountry);

        system_use_lan = "ENG";
        if(getLanguage!=null){
            if(getLanguage.equalsIgnoreCase("zh-Hant"))
                system_use_lan = "CAN";}
        if(getLanguage!=null){
            if(getLanguage.equalsIgnoreCase("zh-Hans"))
                system_use_lan = "MAN";
        }

        // Only a plain "zh" language enters this branch; within it, each check runs in sequence
        // and the last match decides the result.
        if(getLanguage!=null){
            if(getLanguage.equalsIgnoreCase("zh"))
            {
                // On API 21+ the full BCP 47 tag is compared, so the script subtag can distinguish
                // Traditional from Simplified whatever the region.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-MO")||toLanguageTag.equalsIgnoreCase("zh-Hant-MO")){
                            system_use_lan = "CAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-HK")||toLanguageTag.equalsIgnoreCase("zh-Hant-HK")){
                            system_use_lan = "CAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-TW")||toLanguageTag.equalsIgnoreCase("zh-Hant-TW")){
                            system_use_lan = "CAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-CN")||toLanguageTag.equalsIgnoreCase("zh-Hans-CN")){
                            system_use_lan = "MAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-Hant-CN")){
                            system_use_lan = "CAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-Hans-HK")){
                            system_use_lan = "MAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-Hans-TW")){
                            system_use_lan = "MAN";
                        }
                    }
                    if(toLanguageTag!=null){
                        if(toLanguageTag.equalsIgnoreCase("zh-Hans-MO")){
                            system_use_lan = "MAN";
                        }
                    }

                    // These substring checks run last and override the exact-tag matches above, so
                    // the script subtag wins. For example, "zh-Hant-CN" gives CAN, and
                    // "zh-Hans-HK" gives MAN, while "zh-HK" keeps CAN from the region check
                    // because it contains neither script. A bare "zh" tag matches nothing and
                    // stays ENG.
                    if(toLanguageTag!=null){
                        if(toLanguageTag.indexOf("zh-Hans")>=0){
                            system_use_lan = "MAN";
                        }
                    }

                    if(toLanguageTag!=null){
                        if(toLanguageTag.indexOf("zh-Hant")>=0){
                            system_use_lan = "CAN";
                        }
                    }

                    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+toLanguageTag+" system_use_lan:"+system_use_lan);
                }
                else
                {
                    // Without language tags, only the region decides: MO, HK and TW map to CAN and
                    // CN to MAN, while any other country keeps ENG.
                    if(getCountry!=null){
                        if(getCountry.equalsIgnoreCase("MO"))
                            system_use_lan = "CAN";
                    }
                    if(getCountry!=null){
                        if(getCountry.equalsIgnoreCase("HK"))
                            system_use_lan = "CAN";
                    }
                    if(getCountry!=null){
                        if(getCountry.equalsIgnoreCase("TW"))
                            system_use_lan = "CAN";
                    }
                    if(getCountry!=null){
                        if(getCountry.equalsIgnoreCase("CN"))
                            system_use_lan = "MAN";
                    }
                }
            }
        }

        Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  system_use_lan:"+system_use_lan);

        // An English language code forces ENG regardless of anything set above.
        if(getLanguage!=null){
            if(getLanguage.equalsIgnoreCase("en"))
                system_use_lan = "ENG";
        }
        // ENG loads the _ENG image, MAN the _SC image and CAN the _TC image. The final else also
        // loads the English image, so the image view is always given a bitmap.
        if(system_use_lan.equalsIgnoreCase("ENG"))
        {
            ((ImageView)getActivity().findViewById(R.id.img_id4)).setImageBitmap(openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P4_ENG.jpg"));
        }
        else
        if(system_use_lan.equalsIgnoreCase("MAN")) {
            ((ImageView)getActivity().findViewById(R.id.img_id4)).setImageBitmap(openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P4_SC.jpg"));
        }
        else
        if(system_use_lan.equalsIgnoreCase("CAN")) {
            ((ImageView)getActivity().findViewById(R.id.img_id4)).setImageBitmap(openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P4_TC.jpg"));
        }
        else
        {
            Bitmap  bitmap  =openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P4_ENG.jpg");
            ((ImageView)getActivity().findViewById(R.id.img_id4)).setImageBitmap(bitmap );
        }
    }
        }
