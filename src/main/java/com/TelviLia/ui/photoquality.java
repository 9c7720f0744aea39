/*
 * An activity that lets the user pick one of three photo quality levels by tapping one of three
 * layouts. Each tap saves the chosen level as a string under "photo_quality" in a private
 * preferences file. It then returns the same string to the caller in the result intent with
 * RESULT_OK and closes. A static field points at the live instance while it exists, so other code
 * can reach it through getInstance.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.TelviLia.R;

public class photoquality extends Activity{

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null once this activity has
     * been destroyed.
     */
    public static photoquality instance = null;
    /**
     * Holds the last selected level: 1 for the large layout, 2 for the normal layout, 0 for the
     * small layout. It stays 0 until a tap happens.
     */
    public int photo_quality = 0;

    public static photoquality getInstance() {
        return instance;
    }

    public static void setInstance(photoquality instance) {
        photoquality.instance = instance;
    }

    public int getphoto_quality() {
        return photo_quality;
    }

    public void setphoto_quality(int photo_quality) {
        this.photo_quality = photo_quality;
    }
    @Override
    protected void onDestroy() {
        // Clears the handle only if it still points here, so a newer instance that registered
        // itself in its own onCreate is not wiped when an older one is destroyed later.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoquality);

        ViewGroup top_layout = (ViewGroup) findViewById(R.id.photoquality_large_layout);
        top_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preferences file name comes from a string resource, with "pres_chat_setting"
                // as the fallback when that lookup gives null. All three handlers use the same
                // name, so they write to one file.
                String default_key = photoquality.this.getResources().getString(
                        R.string.pres_chat_setting);
                SharedPreferences sp = photoquality.this.getSharedPreferences(
                        default_key == null ? "pres_chat_setting" : default_key,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                photo_quality = 1;
                editor.putString("photo_quality", String.valueOf(photo_quality));
                // commit writes synchronously, so the value is stored before finish hands the
                // result back.
                editor.commit();

                Intent returnIntent =  new Intent();
                Bundle bundle = new Bundle();
                // The caller receives the level as a string extra, for example "1" for the large
                // layout, matching the stored preference.
                bundle.putString("photo_quality", String.valueOf(photo_quality));
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        });
        ViewGroup bottom_layout = (ViewGroup) findViewById(R.id.photoquality_normal_layout);
        bottom_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String default_key = photoquality.this.getResources().getString(
                        R.string.pres_chat_setting);
                SharedPreferences sp = photoquality.this.getSharedPreferences(
                        default_key == null ? "pres_chat_setting" : default_key,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Normal quality maps to 2, so both the preference and the result carry "2".
                photo_quality = 2;
                editor.putString("photo_quality", String.valueOf(photo_quality));
                editor.commit();

                Intent returnIntent =  new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("photo_quality", String.valueOf(photo_quality));
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        });

        ViewGroup small_layout = (ViewGroup) findViewById(R.id.photoquality_small_layout);
        small_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String default_key = photoquality.this.getResources().getString(
                        R.string.pres_chat_setting);
                SharedPreferences sp = photoquality.this.getSharedPreferences(
                        default_key == null ? "pres_chat_setting" : default_key,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Small quality maps to 0, the same value the field starts with.
                photo_quality = 0;
                editor.putString("photo_quality", String.valueOf(photo_quality));
                editor.commit();

                Intent returnIntent =  new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("photo_quality", String.valueOf(photo_quality));
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        });
    }
}
