/*
 * Shows a searchable list of countries and their dialing codes, read from a local database through
 * DBAdapter, and returns the tapped country to the caller. onCreate applies the stored language
 * and inflates the layout, then posts PostHandler_GetCountryCode. That runnable wires the views,
 * creates the image loader and calls get_vsc_phone_book_for_chat, which queries, builds row maps
 * and hands them to setAdapter1 to build a ListAdapter. The device locale sets system_use_lan,
 * which picks the name column that is searched and shown, the sort order and the section headers
 * that ListAdapter and getView read. Views and syncImageLoader exist only after that runnable has
 * run, so the query, scroll and image code depend on it running first.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.SyncImageLoader;
import com.TelviLia.utils.countrycodedb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class CountryCode_name extends Activity{
	/**
	 * Same text as the row-map key that holds the sorting and section string in each row.
	 */
	public static final String SORT_KEY = "pinyindex";
	/**
	 * Tag passed to every Log call in this activity.
	 */
	public static final String THIS_FILE = "CountryCode_name";
	
    /**
     * Assigned inside the runnable posted by PostHandler_GetCountryCode, so it stays null for the
     * first 100 ms after onCreate.
     */
    public ListView select_chatuser_listview = null;
    public EditText selectuser_contactindex = null;
    public Button selectuser_chatwatch = null;
	/**
	 * Opened on demand by get_vsc_phone_book_for_chat and closed in onDestroy; it is reset to null
	 * when opening fails, so every user checks for null and isOpen first.
	 */
	public DBAdapter   databaseONE = null;
	/**
	 * One of ENG, CAN, MAN or JAP, recomputed on every query; it picks the displayed name column,
	 * the sort column and how section headers are built.
	 */
	public String system_use_lan = "ENG";
	
	/**
	 * Handler on the main thread that queues all delayed searches and inserts; onDestroy clears
	 * it.
	 */
	public Handler mHandler = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String language = "";
		// An unset "language" preference yields an empty string, which is passed as is to
		// Concast.switchLanguage before the layout is inflated.
		PreferencesProviderWrapper mPrefs = new PreferencesProviderWrapper(CountryCode_name.this);
		language = mPrefs.getPreferenceStringValue("language",
				"");
		Log.i(THIS_FILE,"onCreate **CountryCode_name*******language:"+language);
		Concast.switchLanguage(language,CountryCode_name.this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countrycode_name);
		// An empty search string makes the first load fetch every country, 100 ms after onCreate.
		PostHandler_GetCountryCode(100,"");
	}
	
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 // Drops queued searches and inserts so none runs after the database below is closed.
		 mHandler.removeCallbacksAndMessages(null);
		 if(databaseONE != null && databaseONE.isOpen())
		 {
				databaseONE.close();
		 }
		 finish();
	 }
	 
		@Override
		public void onResume() {
			super.onResume();
	    }
    
    
	/**
	 * Builds the row list for the current locale and search text and installs it with setAdapter1;
	 * the list itself is the result, and every path returns 0. select_chatuser_listview must
	 * already be assigned, because setAdapter1 calls into it.
	 */
	public int get_vsc_phone_book_for_chat(String mathcountryCode)
	{
	    ArrayList<HashMap<String, Object>> listItem  = new ArrayList<HashMap<String, Object>>();
	    int index =0;
	    
		String country = "";
		String liandGetLanguage = "";
		String liandtoLanguageTag = "";
		String liandgetDisplayLanguage = "";
		String liandgetISO3Language = "";
		String liandgetISO3Country = "";
		int Build_VERSION_SDK_INT = Build.VERSION.SDK_INT;
    	if (Build_VERSION_SDK_INT >= Build.VERSION_CODES.N) {
    		Locale locale =  LocaleList.getDefault().get(0);
    	}else
    	{
    		Locale locale =  Locale.getDefault();
    	}
		country = Locale.getDefault().getCountry();
		liandGetLanguage = Locale.getDefault().getLanguage();
		if (Build_VERSION_SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			liandtoLanguageTag =Locale.getDefault().toLanguageTag();
		}
		liandgetDisplayLanguage =Locale.getDefault().getDisplayLanguage();
		liandgetISO3Language =Locale.getDefault().getISO3Language();
		liandgetISO3Country =Locale.getDefault().getISO3Country();
		
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getDisplayCountry:"+Locale.getDefault().getDisplayCountry());
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getISO3Country:"+liandgetISO3Country);
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getISO3Language:"+liandgetISO3Language);
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getDisplayLanguage:"+liandgetDisplayLanguage);
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  toLanguageTag:"+liandtoLanguageTag);
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getLanguage:"+liandGetLanguage);
		Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  getCountry:"+country);

		// Starts from English with the countryname column; each later matching check overwrites
		// both values, so the last check that matches decides.
		system_use_lan = "ENG";
		String contryCountryfield = countrycodedb.countryname;
		
		if((liandGetLanguage != null) && (liandGetLanguage.equalsIgnoreCase("zh-Hant")))
		{
    		contryCountryfield = countrycodedb.countrynamezhs;
    		system_use_lan = "CAN";				    			
		}

		if((liandGetLanguage != null) && (liandGetLanguage.equalsIgnoreCase("zh-Hans")))
		{
    		contryCountryfield = countrycodedb.countrynamezh;
    		system_use_lan = "MAN";				    			
		}
		
		// For a "zh" language on API 21 and up the full tag decides, and the closing "zh-Hans" and
		// "zh-Hant" substring checks override the region checks. Examples: "zh-HK" gives CAN,
		// "zh-CN" gives MAN, "zh-Hans-HK" gives MAN, and a plain "zh" tag with no region keeps
		// ENG.
		if((liandGetLanguage != null) && (liandGetLanguage.equalsIgnoreCase("zh")))
		{
			if (Build_VERSION_SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if((liandtoLanguageTag != null) && ((liandtoLanguageTag.equalsIgnoreCase("zh-MO"))||(liandtoLanguageTag.equalsIgnoreCase("zh-Hant-MO"))))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				if((liandtoLanguageTag != null) && ((liandtoLanguageTag.equalsIgnoreCase("zh-HK"))||(liandtoLanguageTag.equalsIgnoreCase("zh-Hant-HK"))))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				if((liandtoLanguageTag != null) && ((liandtoLanguageTag.equalsIgnoreCase("zh-TW"))||(liandtoLanguageTag.equalsIgnoreCase("zh-Hant-TW"))))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				if((liandtoLanguageTag != null) && ((liandtoLanguageTag.equalsIgnoreCase("zh-CN"))||(liandtoLanguageTag.equalsIgnoreCase("zh-Hans-CN"))))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}
				
				if((liandtoLanguageTag != null) && (liandtoLanguageTag.equalsIgnoreCase("zh-Hant-CN")))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}

				if((liandtoLanguageTag != null) && (liandtoLanguageTag.equalsIgnoreCase("zh-Hans-HK")))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}
				if((liandtoLanguageTag != null) && (liandtoLanguageTag.equalsIgnoreCase("zh-Hans-TW")))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}
				if((liandtoLanguageTag != null) && (liandtoLanguageTag.equalsIgnoreCase("zh-Hans-MO")))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}
				
				if((liandtoLanguageTag != null) && (liandtoLanguageTag.indexOf("zh-Hans")>=0))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}

				if((liandtoLanguageTag != null) && (liandtoLanguageTag.indexOf("zh-Hant")>=0))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}

				Log.d(THIS_FILE,"get_vsc_phone_book_for_chat  toLanguageTag:"+liandtoLanguageTag+" system_use_lan:"+system_use_lan);
			}else
			{
				// Below API 21 only the region code is checked: MO, HK and TW give CAN, CN gives
				// MAN, and any other region keeps ENG.
				if((country != null) && country.equalsIgnoreCase("MO"))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				
				if((country != null) && country.equalsIgnoreCase("HK"))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				if((country != null) && country.equalsIgnoreCase("TW"))
				{
		    		contryCountryfield = countrycodedb.countrynamezhs;
		    		system_use_lan = "CAN";				    			
				}
				if((country != null) && country.equalsIgnoreCase("CN"))
				{
		    		contryCountryfield = countrycodedb.countrynamezh;
		    		system_use_lan = "MAN";				    			
				}
			}
		}
		
		if((liandGetLanguage != null) && (liandGetLanguage.equalsIgnoreCase("en")))
		{
			{
	    		system_use_lan = "ENG";	
			}
		}
		
		// When opening fails, the method returns before touching the list, so the adapter already
		// on screen stays in place.
		if(null == databaseONE || !databaseONE.isOpen())
		{
			databaseONE = new DBAdapter(CountryCode_name.this);
			try{
				databaseONE.open();
			}catch(SQLException sqle){
				//----- open 失敗---------------
				Log.d(THIS_FILE,"get_vsc_phone_book_for_chat faile  databaseONE ");
				databaseONE = null;
				return 0;
			}
		}
		// MAN and CAN sort by the pinyindex column, ENG by countryname, and JAP by countrynamejp
		// with fast scroll turned off.
		String odrerby = countrycodedb.pinyindex;

		if(system_use_lan != null && system_use_lan.equalsIgnoreCase("ENG"))
		{
				odrerby = countrycodedb.countryname;
		}else
		if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
		{
				select_chatuser_listview.setFastScrollEnabled(false);
				odrerby =  countrycodedb.countrynamejp;	
		}
		// Double single quotes so the search text stays inside the SQL string literal
		String escapedCode = mathcountryCode == null ? null : mathcountryCode.replace("'", "''");
		// The search runs on the same column that is displayed. Example: ENG and "in" give
		// "countryname like '%in%'", and a typed d'i becomes d''i.
		String contryCountryfield_where_S = contryCountryfield + " like '%" + escapedCode + "%'";
		
		Cursor all_contact_cursor = null;
		// A null or empty search text takes the unfiltered query; the where clause is built anyway
		// but is then not used.
		if((mathcountryCode != null) && (mathcountryCode.length() > 0)){
			all_contact_cursor = this.databaseONE.GetCountryCodeodrerby(odrerby,mathcountryCode,contryCountryfield_where_S);
		}else
			all_contact_cursor = this.databaseONE.GetCountryCodeodrerby(odrerby);
		
    	String aatitle = null;

	    // A null cursor leaves the current adapter untouched.
	    if (all_contact_cursor != null) {
	        all_contact_cursor.moveToFirst();
	        listItem.clear();
	        HashMap<String, Object> map2 = new HashMap<String, Object>();
	        map2.clear();
	        
		    // Reads columns by index in this order: id, English name, number, prefix, two Chinese
		    // names, Japanese name, and the pinyin sort key.
		    for (index=0;index<all_contact_cursor.getCount();index++){
		        	all_contact_cursor.moveToPosition(index);
		            	
        	int dbid 		= all_contact_cursor.getInt(0);  
        	String name 	= all_contact_cursor.getString(1);
        	String number 	= all_contact_cursor.getString(2);
        	String prefix 	= all_contact_cursor.getString(3);

        	String namezh 	= all_contact_cursor.getString(4);
        	String namezhs 	= all_contact_cursor.getString(5);
        	String namejp 	= all_contact_cursor.getString(6);
        	String pinyin 	= all_contact_cursor.getString(7);
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	
        	// countryname and pinyindex start as the English name; MAN and CAN swap in pinyin and
        	// their Chinese name, and JAP uses the Japanese name for both. countrynameen always
        	// keeps the English name, which carries the "---" marker.
        	map.put("dbid", dbid);
        	map.put("countryname", name);
        	map.put("countrynameen", name);
        	map.put("pinyindex", name);
        	if(system_use_lan != null && system_use_lan.equalsIgnoreCase("MAN"))
        	{
        		map.put("pinyindex", pinyin);
        		map.put("countryname", namezh);
        	}
        	
        	if(system_use_lan != null && system_use_lan.equalsIgnoreCase("CAN"))
        	{
        		map.put("pinyindex", pinyin);
        		map.put("countryname", namezhs);
        	}

        	if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
        	{
        		map.put("pinyindex", namejp);
        		map.put("countryname", namejp);
        	}
        	map.put("number", number);
        	
        	map.put("countrynamezh", namezh);
        	map.put("countrynamezhs", namezhs);
        	map.put("countrynamejp", namejp);
        	
        	map.put("countryprefix", prefix);

        	// Rows without a number or an English name are dropped. In JAP mode, rows whose
        	// English name holds "---" go to the top, and inserting at 0 reverses their order:
        	// marked A then marked B read from the cursor ends up as B, A.
        	if(number != null && name != null)
        	{
        		if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
        		{
		        	if(name.indexOf("---")>=0)
		        		listItem.add(0,map);
		        	else
			      		listItem.add(map);
        		}else{
	        		listItem.add(map);
        		}
        	}
        	
        	
		    }
		    
    	    if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
    	    {
    	    	aatitle = countrycodedb.countrynamejp;
    	    		
    	    }
            
            // Each query builds a fresh adapter from the new list; the cursor is closed only after
            // the rows are copied out.
            setAdapter1(listItem);
            all_contact_cursor.close();
	    }

		
		
		return 0;
	}
	
	/**
	 * Runs, from the asset test2.sql, each line that contains "Insert  Into" (two spaces, exact
	 * case) and skips every other line. It does nothing when the database is not open. The first
	 * SQL or read error is logged and ends the loop, so later lines are not run.
	 */
	public void Exec_bash_db()
	{
		if(null == databaseONE || !databaseONE.isOpen())
		{
			return;
		}

		try {
			String sqlUpdate = "";
			InputStream inSql = getAssets().open("test2.sql");
			BufferedReader brSql = new BufferedReader(new InputStreamReader(inSql));

			while ((sqlUpdate = brSql.readLine() )!= null) {
				Log.d(THIS_FILE,"Exec_bash_db sqlUpdate:"+sqlUpdate);
				if(sqlUpdate.indexOf("Insert  Into") >= 0)				
				{					
						if (!TextUtils.isEmpty(sqlUpdate)) {
							databaseONE.db.execSQL(sqlUpdate);
						}
				}
			}
			brSql.close();
			inSql.close();
		} catch (SQLException e) {
			Log.d(THIS_FILE,e.getMessage());
		} catch (IOException e) {
			Log.d(THIS_FILE,e.getMessage());
		}
	}
	
	/**
	 * Same line-by-line import as Exec_bash_db, but it reads the asset test3.sql.
	 */
	public void Exec_bash_db_bak()
	{
		if(null == databaseONE || !databaseONE.isOpen())
		{
			return;
		}

		try {
			String sqlUpdate = "";
			InputStream inSql = getAssets().open("test3.sql");
			BufferedReader brSql = new BufferedReader(new InputStreamReader(inSql));

			while ((sqlUpdate = brSql.readLine() )!= null) {
				Log.d(THIS_FILE,"Exec_bash_db_bak sqlUpdate:"+sqlUpdate);
				if(sqlUpdate.indexOf("Insert  Into") >= 0)				
				{					
						if (!TextUtils.isEmpty(sqlUpdate)) {
							databaseONE.db.execSQL(sqlUpdate);
						}
				}
			}
			brSql.close();
			inSql.close();
		} catch (SQLException e) {
			Log.d(THIS_FILE,e.getMessage());
		} catch (IOException e) {
			Log.d(THIS_FILE,e.getMessage());
		}
	}
	
    /**
     * Passes the visible range to the loader and releases it. end is capped at the last list
     * index; for example, 20 items with a last visible position of 22 gives end 19.
     */
    public void loadImage_vsc() {  
        int start = select_chatuser_listview.getFirstVisiblePosition();  
        int end = select_chatuser_listview.getLastVisiblePosition();  

        if (adapter != null && adapter.listItem_all_contact != null) {
	        if (end >= adapter.listItem_all_contact.size()){
	    		end = adapter.listItem_all_contact.size()-1;	    	
			}
	        
	        syncImageLoader.setLoadLimit(start, end);  
	        syncImageLoader.unlock();  
        }
    }
    
    /**
     * Created in the posted setup runnable; it is locked while the list scrolls and unlocked when
     * the list comes to rest.
     */
    public SyncImageLoader syncImageLoader;

/**
 * Row view references; getView fills a new one on every call and does not keep it as the view's
 * tag.
 */
public static class ViewHolder_all {
    public   TextView  alpha, name, number;
    public  ImageView imageView,topxcallicon;
    public TextView copy_to_common;

    private ViewHolder_all() {}
}

/**
 * Adapter over its own copy of the row maps; it also builds the section index used by the
 * fast-scroll bar.
 */
public class ListAdapter extends BaseAdapter  implements  SectionIndexer{	
    public List<ContentValues> list = null;
    public   LayoutInflater inflater;
    public   String sections[];
    
	/**
	 * Maps each section label to the first position where it appears.
	 */
	public HashMap<String, Integer> alphaIndexer;
	
    public ArrayList<HashMap<String, Object>>  listItem_all_contact  = new ArrayList<HashMap<String, Object>>();

	public int getCount() {
		return listItem_all_contact.size();
	}
	
	public Object getItem(int position) {
		return listItem_all_contact.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the sections from the first-character label of each row's pinyindex and keeps the
	 * first position of each label. Labels are then sorted as strings. Example: rows Brazil,
	 * Albania, Belgium give B at 0 and A at 1, so sections are [A, B] and section 0 maps to
	 * position 1.
	 */
	public ListAdapter(Context context,ArrayList<HashMap<String, Object>> lst) {
	    inflater = LayoutInflater.from(context);
	    listItem_all_contact  = new ArrayList<HashMap<String, Object>>();
	    if(lst != null) 
	    	listItem_all_contact.addAll(lst);

		alphaIndexer = new HashMap<String, Integer>();  
	    
	    for (int i = 0; i < lst.size(); i++) {  
            // 当前数据的标题  
            String currentStr = null;
            if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
            {
            	currentStr = getAlpha_jp((String) lst.get(i).get("pinyindex"));  
            }else
            	currentStr = getAlpha((String) lst.get(i).get("pinyindex"));  
           
            if(!alphaIndexer.containsKey(currentStr)){
            	alphaIndexer.put(currentStr,i);
            	}
            }

        Log.d(THIS_FILE,"Getpath1 wholeID id :"+alphaIndexer);
		Set<String> sectionLetters = alphaIndexer.keySet();   	
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		Collections.sort(sectionList);  
        sections = new String[sectionList.size()];  

        sectionList.toArray(sections);  
	}
	
	@Override
	public int getPositionForSection(int section) {	
        if(section >= sections.length){  
            return 0;  
        }  
        return alphaIndexer.get(sections[section]);  
	}

	@Override
	public int getSectionForPosition(int position) {
        if(position >= listItem_all_contact.size()){  
            return 0;  
        }  
        String firstchar = getAlpha((String) listItem_all_contact.get(position).get("pinyindex"));  
        for (int i = 0; i < sections.length; i++) {  
            if(sections[i].equals(firstchar)){  
                return i;  
            }  
        }  
        return 0;  
    } 
    
	@Override
	public Object[] getSections() {
	    return sections;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Layouts are reused, but the view references are looked up again on every call.
		ViewHolder_all holder = new ViewHolder_all();  

		if(convertView == null){  
            convertView = inflater.inflate(R.layout.countrycode_item, null);  
		}
        // The position tag lets imageLoadListener find this row with findViewWithTag once a
        // picture arrives.
        convertView.setTag(Integer.valueOf(position));

		     holder.alpha = (TextView) convertView.findViewById(R.id.alpha);  
		     holder.name = (TextView) convertView.findViewById(R.id.name);  
		     holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);  
		     holder.number = (TextView) convertView.findViewById(R.id.number);  
		 	 holder.topxcallicon = (ImageView) convertView.findViewById(R.id.topxcallicon);
		 	 
		 	holder.copy_to_common = (TextView) convertView.findViewById(R.id.copy_to_common);
		 	// The button carries its own position, so the click handler knows which row it belongs
		 	// to.
		 	holder.copy_to_common.setTag(Integer.valueOf(position));
		 	holder.copy_to_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int poistion = (Integer) v.getTag();
					if((poistion >= 0) && (listItem_all_contact.size()>poistion))
					{
						HashMap<String,Object> remove_map = new HashMap<String,Object>();
						remove_map.clear();
						// This is the adapter's own row map, so the "---" prefix and the "0" sort
						// key below also change the row in memory. If the insert later finds a
						// duplicate, no reload follows and the row stays changed.
						remove_map =  listItem_all_contact.get(poistion);
						HashMap<String,Object> mapped = new HashMap<String,Object>();
						mapped.clear();
						mapped.putAll(remove_map);
						String jp_countrynameen = (String) remove_map.get("countrynameen");
						// The marker is added only once: "Japan" becomes "---Japan", and
						// "---Japan" stays as it is.
						if(jp_countrynameen.indexOf("---") == -1)
						{
							remove_map.put("countrynameen","---"+jp_countrynameen);
						}
						remove_map.put("pinyindex","0");
						PostHandler_update_CountryCode(2,remove_map);
					}
				}				
			});

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.clear();
        map = listItem_all_contact.get(position);
        
    	String name = (String) map.get("countryname");
    	// Quotes are stripped for display, and every "---" is removed once the name starts with
    	// one; "---Japan" shows as "Japan".
    	String title_name = name.replaceAll("'","");
    	if((title_name != null) && (title_name.indexOf("---") == 0))
    	{
        	String jp_countrynameen = "---";
    		title_name = title_name.replace(jp_countrynameen, "");    		
    	}
    		
		 
    	String number = (String) map.get("number");

        holder.name.setText(title_name);
        holder.number.setText(number);
        
        String currentStr = " ";
        String previewStr = " ";

        // JAP headers come from getAlpha_jp. A marked row never shows a header, and the row after
        // a marked row compares against a blank, so it shows its own header.
        if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
        {
        	currentStr = getAlpha_jp((String) listItem_all_contact.get(position).get("pinyindex")); 
        	previewStr = (position - 1) >= 0 ? getAlpha_jp((String) listItem_all_contact.get(position-1).get("pinyindex")) : " ";  
        	
        	String currentStr_temp = (String) listItem_all_contact.get(position).get("countrynameen"); 
        	String previewStr_temp = (position - 1) >= 0 ?  (String)listItem_all_contact.get(position-1).get("countrynameen") : " ";  
        	
        	if(currentStr_temp.indexOf("---")>=0)
        	{
        		currentStr = " ";         		
        		previewStr = " "; 
        	}
        	
        	if(previewStr_temp.indexOf("---")>=0)
        		previewStr = " "; 
        }
        else{
        	currentStr = getAlpha((String) listItem_all_contact.get(position).get("pinyindex")); 
        	previewStr = (position - 1) >= 0 ? getAlpha((String) listItem_all_contact.get(position-1).get("pinyindex")) : " ";  
        }
        
        if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
        {
	        if(!previewStr.equals(currentStr)){  
	            holder.alpha.setVisibility(View.VISIBLE);  
	            holder.alpha.setText(currentStr);
	        }else{  
	            holder.alpha.setVisibility(View.GONE);  
	        }  
        }else
	        if(!previewStr.equals(currentStr)){  
	            holder.alpha.setVisibility(View.VISIBLE);  
	            holder.alpha.setText(currentStr);
	            if(position == 0){
	            	holder.alpha.setText(R.string.oftencountry);   	
	            }
		     	
	        }else{  
	            holder.alpha.setVisibility(View.GONE);  
	        }  
        
        if(system_use_lan != null && system_use_lan.equalsIgnoreCase("JAP"))
        {
        	String jp_countrynameen = (String) map.get("countrynameen");
        }else
        {
        	String jp_countrynameen = (String) map.get("pinyindex");
        }
        // Pictures are keyed by "country:" plus the dialing code, and the result comes back tagged
        // with the row position.
        String numberid  = "country:"+number;
        		
	    syncImageLoader.loadImage( Integer.valueOf(position),numberid,imageLoadListener);
        return convertView;  
    }
	
}
    
    /**
     * Finds the row through its position tag. A recycled row now shows another position, so a late
     * picture for an off-screen row finds no view and is dropped.
     */
    public SyncImageLoader.OnImageLoadListener imageLoadListener =new SyncImageLoader.OnImageLoadListener() {  
        @Override  
        public void onImageLoad(Integer t, Bitmap bitmap) {  
            View view = select_chatuser_listview.findViewWithTag(t);  
            if (view != null) {  
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);  
                if(bitmap != null)
                	imageView.setImageBitmap(bitmap);
            }  
        }

        @Override
        public void onError(Integer t) {
            View view = select_chatuser_listview.findViewWithTag(t);  
            if (view != null) {  
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);  
                // On error the default icon is shown, whether or not a picture was already there.
                imageView.setImageResource(R.drawable.contact_default_icon); 
            }  
        }  
    };
    
    public AbsListView.OnScrollListener  onScrollListener = new AbsListView.OnScrollListener() {  
        @Override  
        public void onScrollStateChanged(AbsListView view, int scrollState) {  

        	// Loading is held while the user drags or flings, and runs for the visible range only
        	// once scrolling stops, so rows skipped by a fast scroll are never fetched.
        	switch (scrollState) {  
        	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                Log.d(THIS_FILE,"SCROLL_STATE_IDLE");  
                loadImage_vsc();
                break;  
        	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
                Log.d(THIS_FILE,"SCROLL_STATE_FLING");
                syncImageLoader.lock();
                break;  
        	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
        		syncImageLoader.lock();
                break;  
        	}        	
        }

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}  
    };
    
    /**
     * Replaces the adapter on every query and registers the same scroll listener again.
     */
    public final void setAdapter1(ArrayList<HashMap<String, Object>> phone_list_src) {
        Log.d(THIS_FILE,"setAdapter1 listItem_all_contact:"+phone_list_src.size());
    	adapter = new ListAdapter(this, phone_list_src);
        select_chatuser_listview.setOnScrollListener(onScrollListener);  
        select_chatuser_listview.setAdapter(adapter);     
    }
    
    
    public ListAdapter adapter;
    
	/**
	 * Returns the first non-blank character in upper case when it is an ASCII letter, and ""
	 * otherwise. Examples: " brazil" gives "B", while a Chinese name gives "".
	 */
	public final String getAlpha(String str) {  
	    if (str == null) {  
	        return "";  
	    }  
	    if (str.trim().length() == 0) {  
	        return "";  
	    }  
	    char c = str.trim().substring(0, 1).charAt(0);  
	    // 正则表达式，判断首字母是否是英文字母  
	    Pattern pattern = Pattern.compile("^[A-Za-z]+$");  
	    if (pattern.matcher(c + "").matches()) {  
	        return (c + "").toUpperCase();  
	    } else {  
	        return "";  
	    }  
	}  
	
	/**
	 * Returns the first non-blank character when it is one of the characters in jp_str, and a
	 * fixed fallback label otherwise. Null or blank input gives "", so such rows get a label
	 * separate from the fallback group.
	 */
	public final String getAlpha_jp(String str) {  
	    if (str == null) {  
	        return "";  
	    }  
	    if (str.trim().length() == 0) {  
	        return "";  
	    }  
	    char c = str.trim().substring(0, 1).charAt(0);  
	    // 正则表达式，判断首字母是否是片假名  
	    String jp_str = "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ac\u30ad\u30ae\u30af\u30b0\u30b3\u30b5\u30b6\u30b7\u30b8\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c7\u30c8\u30c9\u30ca\u30cb\u30cd\u30ce\u30cf\u30d0\u30d5\u30d6\u30d9\u30db\u30dc\u30de\u30df\u30e1\u30e2\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30dd\u30d1\u30da\u30b1";
	    Pattern pattern = Pattern.compile("^["+jp_str+"]+$");
	    if (pattern.matcher(c + "").matches()) {  
	        return (c + "").toUpperCase();  
	    } else {  
	        return "\u305d\u306e\u4ed6";  
	    } 
	}
	    
	@SuppressWarnings("deprecation")
	public void PostHandler_GetCountryCode(int delay2,final String matchcountryCode) {
			Message msg2 = new Message();
			msg2.what = delay2;
			Runnable r = new Runnable() {
				public void run() {	
					
					findViewById(R.id.gohome)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CountryCode_name.this.finish();
						}							
					});

					((ImageButton)findViewById(R.id.chat_select_done))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CountryCode_name.this.finish();
						}							
					});
					
					syncImageLoader = new SyncImageLoader(CountryCode_name.this);
					select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);  
					select_chatuser_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// Rows whose pinyindex is "jpshow---" cannot be picked.
							if((adapter!=null) && (adapter.listItem_all_contact!= null) && (position>=0)&& (position<adapter.listItem_all_contact.size()))
							{
					    		String pinyin = (String) adapter.listItem_all_contact.get(position).get("pinyindex");
					    		if((pinyin!= null) && pinyin.equalsIgnoreCase("jpshow---"))
					    			return;
					    		
					   				TextView number_tv =  (TextView)view.findViewById(R.id.number);
					   				TextView name_tv =  (TextView)view.findViewById(R.id.name);
					   				HashMap<String, Object> map = new HashMap<String, Object>();
					   				map.clear();
					   				// The code and name are read from the row's TextViews, so the
					   				// caller gets the displayed name, with quotes and "---"
					   				// already removed.
					   				getIntent().putExtra("countrycode", number_tv.getText().toString());
					   				getIntent().putExtra("countryname", name_tv.getText().toString());
										
					   				Log.d(THIS_FILE,"onListItemClick number:"+number_tv.getText().toString());
										
					   				// Result code 100, carried on the intent that started this
					   				// activity.
					   				setResult(100, getIntent());
					   				finish();
							}
						}
					});
					
					selectuser_chatwatch = (Button)findViewById(R.id.selectuser_chatwatch);
					selectuser_chatwatch.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							CountryCode_name.this.finish();
						}
				 });
				
					ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
					// Hidden until the search field has text.
					edittext_contactindex_clear.setVisibility(View.GONE);
					edittext_contactindex_clear.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectuser_contactindex.getText().clear();
						}													
					});
					selectuser_contactindex = (EditText)findViewById(R.id.selectuser_contactindex);
					selectuser_contactindex.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							String index = selectuser_contactindex.getText().toString();
							
							ImageView edittext_contactindex_clear = (ImageView)findViewById(R.id.edittext_contactindex_clear);
							if(index.length() >0)
							{
								edittext_contactindex_clear.setVisibility(View.VISIBLE);
							}else
							{
								edittext_contactindex_clear.setVisibility(View.GONE);
							}
							// Each keystroke queues a fresh search with the current text; the views are
							// wired once, so no further watcher is added.
							final String matchtext = selectuser_contactindex.getText().toString();
							// Every keystroke queues its own query 100 ms later. With fast typing
							// the queries run in order, and the last one sets the adapter that
							// remains.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									get_vsc_phone_book_for_chat(matchtext);
								}
							}, 100);
						}
					});
				    
					// The first load uses the search text passed to PostHandler_GetCountryCode.
					get_vsc_phone_book_for_chat(matchcountryCode);
				}
			};
			mHandler.postDelayed(r,delay2);
}
	
	/**
	 * Inserts the marked copy only when no row has the same number and marked name, and then
	 * reloads the list with the current search text. Nothing happens if the database is closed.
	 */
	public void PostHandler_update_CountryCode(int delay2,final HashMap<String, Object> nmap) {
		Message msg2 = new Message();
		msg2.what = delay2;
		Runnable r = new Runnable() {
			public void run() {
				String name = "";
					name = (String) nmap.get("countrynameen");
					if(databaseONE == null || !databaseONE.isOpen())
						return;
					Cursor d = null;
					String  mUserNmuber = (String) nmap.get("number");
					// Checks for a duplicate by dialing code together with the marked English
					// name, so one marked copy per country is allowed.
					d = databaseONE.GetCountryCode_By_code_and_name(mUserNmuber, name);		
					if(d!= null && d.getCount() > 0) {							
						d.close();    					
					}else
					{
						if(d!= null)							
							d.close();							
						databaseONE.InserCountryCode(nmap);    							
						// Reloads with the text in the search field, which must have been looked
						// up by an earlier setup run; the new list then appears about 200 ms after
						// the click.
						PostHandler_GetCountryCode(100,selectuser_contactindex.getText().toString());
					}
		}};
		// The insert runs 100 ms after the click, on the main thread.
		mHandler.postDelayed(r, 100);
	}	
}
