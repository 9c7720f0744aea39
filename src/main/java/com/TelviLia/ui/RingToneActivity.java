/*
 * Lets the user pick a ringtone from the files in a fixed folder on external storage. getData
 * lists that folder as rows holding a display title and a file name. setListItemView binds a radio
 * button per row: a click stops any preview, plays the file, makes it the system default ringtone
 * and checks only that row. lastUri and lastRingTone hold the current selection and preview
 * between clicks, and the done button and onDestroy stop that preview.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.TelviLia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingToneActivity extends ListViewActivity implements IListViewActivity{
	public static final String FOLDER_PATH = "/sdcard/Ringtones";
	/**
	 * Uri of the file last clicked, built as FOLDER_PATH + "/" + file name; null until the first
	 * click, so it also guards every use of lastRingTone.
	 */
	public Uri lastUri = null;
	public Ringtone lastRingTone = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent i = this.getIntent();
		String startWith = (String) i.getSerializableExtra("ring");
		setBaseActivity(RingToneActivity.this);
		super.onCreate(savedInstanceState);
		
		Button b = (Button)findViewById(R.id.ringtonesetting_done);
		b.setClickable(true);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Stops a still-playing preview before leaving the screen.
				if (lastUri != null && lastRingTone.isPlaying())
					lastRingTone.stop();
				finish();
			}
		});
	}
	
	/**
	 * Returns one map per entry in FOLDER_PATH: key "0" holds the ringtone title and key "file"
	 * the bare file name. If the folder is missing or can't be listed, listFiles gives null and
	 * the list is empty.
	 */
	@Override
	public List<HashMap<String, Object>> getData() {
		File file = new File(FOLDER_PATH);
		List<HashMap<String, Object>> path = new ArrayList<HashMap<String, Object>>();

		File[] files = file.listFiles();
		if (files != null)
		{
			for(File f:files)
			{
				Ringtone mRingtone = RingtoneManager.getRingtone(this, Uri.fromFile(f));
				String title = mRingtone.getTitle(this);
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put("0",title);
				map.put("file",f.getName());
				path.add(map);
			}
		}
		return path;
	}
	
	@Override
	public String[] getListElementKey() {
		// The single key whose value, the title, is shown for each row.
		String []result = {"0"};
		return result;
	}

	@Override
	public void onItemClick(View v, Activity m, int position,
			HashMap<String, Object> data) {
		
	}

	@Override
	public void setListItemView(final int position, View v, final HashMap<String, Object> data) {
		
		RadioButton mRadioButton = (RadioButton)v.findViewById(R.id.title_radio);
		// Checks the radio when this row's Uri equals lastUri; both are built the same way, so
		// "a.ogg" gives "/sdcard/Ringtones/a.ogg" on each side. A row rebound after scrolling thus
		// still shows the selection.
		mRadioButton.setChecked(Uri.parse(FOLDER_PATH+"/"+data.get("file")).equals(lastUri));
		mRadioButton.setOnClickListener(new RadioButton.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Stops the previous preview so two ringtones never play at once.
				if (lastUri != null && lastRingTone.isPlaying())
					lastRingTone.stop();
	    		Toast.makeText(getApplicationContext(), FOLDER_PATH+"/"+data.get("0"), Toast.LENGTH_SHORT).show();
	    		Uri uri =
	    				Uri.parse(FOLDER_PATH+"/"+data.get("file"));
	    		Ringtone mRingtone=
	    		RingtoneManager.getRingtone(getApplicationContext(), uri);
	    		mRingtone.play();
	    		// Records this preview and Uri so later clicks, the done button and onDestroy can
	    		// stop it.
	    		lastRingTone = mRingtone;
	    		lastUri = uri;	    		
	    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		
	    		for (Map.Entry<String,?> entry : sp.getAll().entrySet())
	    			Log.i("Tester 20130116","data:"+entry);
	    		
	    		
	    		Settings.System.DEFAULT_RINGTONE_URI.getPath();
	    		SoundPool soundPool = new SoundPool(2,AudioManager.STREAM_RING,1);
	    		soundPool.load(Settings.System.DEFAULT_RINGTONE_URI.getPath(), 1);
	    		soundPool.release();
	    		
	    		// Makes the clicked file the device's default ringtone, not just a preview.
	    		RingtoneManager.setActualDefaultRingtoneUri(RingToneActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
	    		// keep only the clicked row checked
	    		// (getChildAt holds only the rows on screen; a row bound later is checked from lastUri)
	    		int totalElement = ((ListView)view).getChildCount();
				for (int i = 0; i < totalElement; i++)
				{
					RadioButton m = (RadioButton)((ViewGroup)((ListView)view).getChildAt(i)).findViewById(R.id.title_radio);
					// Child i is adapter position first visible + i, so with first visible 5,
					// child 2 is position 7.
					if (((ListView)view).getFirstVisiblePosition() + i == position)
						m.setChecked(true);
					else
						m.setChecked(false);
				}
			}
		});		
	}

	@Override
	public void onDestroy() {
		// Stops a preview left playing when the activity is torn down.
		if (lastUri != null && lastRingTone.isPlaying())
			lastRingTone.stop();
		super.onDestroy();
	}
	
	@Override
	public int getActivityLayoutXML() {
		return R.layout.ringtone_activity;
	}

	@Override
	public int getIdInActivityLayoutXML() {
		return R.id.ringtone_activity;
	}

	@Override
	public int[] getListElementLayoutId() {
		// One view id, matching the single key from getListElementKey.
		int []result = {R.id.title_textview};
		return result;
	}

	@Override
	public int[] getListElementType() {
		int []result = {0};
		return result;
	}

	@Override
	public int getListViewLayoutXML() {
		return R.layout.ringtone_listview_activity;
	}
}
