/*
 * A ring tone picker. onCreate binds a list to a custom adapter, and SetRingdata fills it with
 * twenty named tones, marking the one that matches the stored "ringname" preference. Tapping a
 * row's radio button saves that tone's name, lowercased with spaces replaced by underscores. It
 * also re-marks the list so only that row is checked, and plays a raw resource of that name as a
 * preview on a new thread. One preview lives in sndplay: a new tap stops the previous one, and
 * onDestroy stops whatever is playing.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ringsetting extends Activity {
	public static final String THIS_FILE = "ringsetting";

	public ListView ringsetting_listview = null;
	public EditText selectuser_contactindex = null;
	public RingsettingSimpleAdapter listItem_ringsetting_Adapter= null;	
	/**
	 * The backing list shared by the adapter and the click handlers. Each entry holds "ringname",
	 * the display name, and "check", which is "1" for the selected tone and "0" otherwise.
	 */
	public ArrayList<HashMap<String, Object>>  listItem_ringsetting = null;
	/**
	 * The current preview; it is replaced on each radio tap and stopped in onDestroy.
	 */
	public PlayVoiceThread sndplay=null;

	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringsetting);
        Button select_done=(Button)findViewById(R.id.chat_select_done);
        select_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
		ringsetting_listview = (ListView) findViewById(R.id.ringsetting_listview);	
		// Row clicks only log and look up views. Selection is handled by the radio button listener
		// set in getView.
		ringsetting_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(THIS_FILE, "onListItemClick position:" + position + " id:" + id + " View:" + view);
				RadioButton checkbox = (RadioButton) view
						.findViewById(R.id.checkbox_ringselect);
				TextView ringname=(TextView) view
						.findViewById(R.id.ring_name);

			}

		});
		listItem_ringsetting = new ArrayList<HashMap<String, Object>>();		
		// getView fills each row itself from "ringname" and "check", so these key arrays are not
		// what binds the visible text.
		listItem_ringsetting_Adapter = new RingsettingSimpleAdapter(this, 
				listItem_ringsetting, 
				R.layout.ringsettingitem, 
				new String[] {"contactIcon","name","number","operate_option"}, 
				new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option});
		ringsetting_listview.setAdapter(listItem_ringsetting_Adapter);
		// Each call appends twenty entries, so it relies on the list having just been created
		// above.
		SetRingdata();
		
	}
	public int SetRingdata() 
	{
		PreferencesProviderWrapper PrefsWrapper=new PreferencesProviderWrapper(this);
	    // The stored value uses the form written by the radio handler, for example "starry_sky".
	    // It is empty if no tone has been chosen.
	    String ringname = PrefsWrapper.getPreferenceStringValue("ringname", "");
	    
	    HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("check", "0");		
		map.put("ringname","Telephone Ringing");/*电话铃声*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Starry Sky");/*美妙星空*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Space Travel");/*太空旅行*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Temple Bell");/*寺庙钟声*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Wiggle Bubble");/*扭动泡泡*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Power the Frog");/*动力青蛙*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Joyful Steps");/*欢乐步伐*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Ice Crystal");/*冰晶*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname","Fairy Dance");/*仙女起舞*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Dreamy Day");/*梦游仙境*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Dog Barking");/*狗叫*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Cotton Ball");/*棉花球*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Church Bell");/*教堂钟*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Cheering Tune");/*欢呼曲调*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Champion Song");/*冠军歌曲*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Cat Meow");/*猫喵*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Bouncy River");/*活泼水河*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Attendance Notes");/*考勤提示音*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Arabic Night");/*阿拉伯之夜*/
		listItem_ringsetting.add(map);
		map = new HashMap<String, Object>();
		map.put("check", "0");			
		map.put("ringname", "Alarm Alert");/*警报警示音*/
		listItem_ringsetting.add(map);	
		// Each display name is converted the same way, so "Starry Sky" becomes "Starry_Sky" and
		// matches "starry_sky" ignoring case. The first match is checked and the loop stops; every
		// other row stays "0".
		for(int i=0; i < listItem_ringsetting.size(); i++)
		{
			String name=(String)listItem_ringsetting.get(i).get("ringname");
			name=name.replace(" ","_");
			if(name!=null && ringname!=null&&ringname.equalsIgnoreCase(name))
			{
				listItem_ringsetting.get(i).put("check", "1");
				break;
			}
				
		}
		listItem_ringsetting_Adapter.notifyDataSetChanged();	
		return 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 // The try absorbs the IllegalStateException that MediaPlayer can throw when stopped from
		 // an invalid state.
		 try{
			if(sndplay!=null)
			{
				sndplay.stop();
			}
		 }catch(IllegalStateException e){}
		
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/* 
	 * 自定义Adapter
	 */ 
	public class RingsettingSimpleAdapter extends SimpleAdapter {
		public Context mcontext;
		public RingsettingSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext=context;

		}		
		
		/**
		 * When convertView is recycled, the cached ViewHolder is reused. Otherwise the row layout
		 * is inflated and its radio button and label are stored in the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {	
			
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
				R.layout.ringsettingitem, null);
				holder = new ViewHolder();
				
				holder.checkbox_ringselect = (RadioButton) convertView
						.findViewById(R.id.checkbox_ringselect);
				holder.ring_name=(TextView) convertView.findViewById(R.id.ring_name);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position<0 || position > listItem_ringsetting.size())
				return convertView;
		
			Map map=listItem_ringsetting.get(position);
			String name=(String)map.get("ringname");
			if(name==null)
				name="";
			holder.ring_name.setText(name);
			String ischeck=(String)map.get("check");
			
			if(ischeck!=null&&ischeck.equalsIgnoreCase("1"))
			{
				holder.checkbox_ringselect.setChecked(true);
				
			}else
			{
				holder.checkbox_ringselect.setChecked(false);
			}
			convertView.setClickable(false);
			

			Log.d("ringsetting", "getView ringname:"+ name +" check:" + ischeck);
			
			// The row's map is stored on the radio button, so the listener acts on the entry for
			// this position even after the view is recycled for another row.
			holder.checkbox_ringselect.setTag(map);
			holder.checkbox_ringselect.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map map=(Map) v.getTag();
					String name=(String)map.get("ringname");
					
					if(name!=null&& name.length()>=0)
					{
						PreferencesProviderWrapper PrefsWrapper=new PreferencesProviderWrapper(ringsetting.this);
						
						// For example, "Starry Sky" is saved as "starry_sky", which is also the
						// raw resource name looked up below.
						name=name.replace(" ","_");
						name=name.toLowerCase();
						PrefsWrapper.setPreferenceStringValue("ringname",name );	
					}
					
					// Every row is rewritten, so only the row whose name matches the tapped one
					// ends with "1". This clears the previous selection.
					for(int ii=0; ii < listItem_ringsetting.size(); ii++)
					{
						String msname= (String)listItem_ringsetting.get(ii).get("ringname");
						msname=msname.replace(" ","_");
						if(name!=null&&msname!=null && msname.equalsIgnoreCase(name))
						{
							listItem_ringsetting.get(ii).put("check", "1");
						}
						else
						{
							listItem_ringsetting.get(ii).put("check", "0");
						}
					}

					listItem_ringsetting_Adapter.notifyDataSetChanged();
					try{	
						// getIdentifier returns 0 when no raw resource has that name, and then
						// nothing plays.
						int resID = getResources().getIdentifier(name, "raw", getPackageName());
						if(resID> 0)
						{
							if(sndplay==null)
							{
							
								sndplay = new PlayVoiceThread(resID,"");	

							}else 
							{
								// The earlier preview is stopped and released before its
								// replacement is built. stop also sets a flag, so if that thread
								// has not run yet, it creates no player.
								sndplay.stop();
								
								sndplay = new PlayVoiceThread(resID,"");
										
							}
							new Thread(sndplay).start();

						}
					}catch(IllegalStateException e){};					
			
				}
			});


			return convertView;
		}
	}
	/**
	 * Caches a row's radio button and name label so recycled rows skip findViewById.
	 */
	public static class ViewHolder {		
		public RadioButton checkbox_ringselect;
		public TextView ring_name;

		private ViewHolder() {}
	}		

	 /**
	  * A Runnable that creates a MediaPlayer for a raw resource and loops it until stop is called.
	  * run and stop are synchronized on the same object. Either stop comes first and run returns
	  * without creating a player, or stop waits for run to finish and then stops and releases the
	  * player it created.
	  */
	 public class PlayVoiceThread implements Runnable{
		
		public int fileid=0;
		public String UserName;
		public MediaPlayer nMediaPlayer;
		private boolean stopped=false;
		
		public PlayVoiceThread(int fileid) {
			this.fileid=fileid;
		}		
		public PlayVoiceThread(int fileid,String name) {
			this.fileid=fileid;
			UserName=name;
		}		
		
		public synchronized void stop()
		{
			stopped=true;
			if(nMediaPlayer != null)
			{
				if(nMediaPlayer.isPlaying()==true)
					nMediaPlayer.stop();
				nMediaPlayer.release();
				nMediaPlayer=null;
			}
		}
		public synchronized void run()
		{
			// If stop was called first, no player is created.
			if(stopped)
				return;
			nMediaPlayer = MediaPlayer.create(ringsetting.this, fileid);
			Log.i(THIS_FILE," nMediaPlayer  start");
			nMediaPlayer
			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					nMediaPlayer.release();
					Log.i(THIS_FILE," nMediaPlayer  release");
					
				}
			});
			// Looping keeps the preview playing until stop is called, either by the next radio tap
			// or by onDestroy.
			nMediaPlayer.setLooping(true);
			nMediaPlayer.start();	
			
		}
		
	}


}
