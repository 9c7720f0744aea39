/*
 * Shows a contact picker. It reads contacts from the local database, adds a grey letter row for
 * each initial A–Z that some name starts with, sorts all rows by name ignoring case, and lists
 * them with a search box that filters by name substring. Three lists share the rows:
 * listItem_vsc_chatuser feeds the adapter, g_listItem_back_chatuser is a full copy taken on the
 * first onResume, and each keystroke rebuilds the first from the second. Avatars load through
 * SyncImageLoader, which is locked while scrolling and unlocked for the visible range when
 * scrolling stops. Tapping a contact opens Call_Process_Dialog, which sends a call broadcast or
 * opens the callback screen.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.SyncImageLoader;
import com.TelviLia.utils.SyncImageLoader.OnImageLoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class select_chat_user extends Activity { 

	public ListView select_chatuser_listview = null;
	public EditText  selectuser_contactindex = null;
	public ChatUserSimpleAdapter listItem_chat_user_Adapter = null;

	//所有的item数据
    public ArrayList<HashMap<String, Object>> listItem_chatuser = null;  
    /**
     * Live row list that the adapter, the item click handler, getView and HaveExistInDB all index
     * by position, so it must always match what is on screen.
     */
    public ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null; 
    /**
     * Full unfiltered copy, filled once on the first onResume; until then the search watcher
     * returns without filtering.
     */
    public ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
    //用来模糊查找，临时存放
    public ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
    public Button selectuser_chatwatch = null;
	public static final String THIS_FILE = "select_chat_user";
	
    /**
     * Loads row avatars off the list; its lock and unlock calls are driven by the scroll listener
     * below.
     */
    public SyncImageLoader syncImageLoader; 

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.select_chat_user);
		
		Button chat_select_done = (Button) findViewById(R.id.chat_select_done);
		chat_select_done.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				select_chat_user.this.finish();
			}
		});
		 
		
		 // Created before the adapter so getView can already request images on the first layout.
		 syncImageLoader = new SyncImageLoader(this);
		 select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);
		 // Pauses image loading during scrolls and reloads only visible rows when the list goes
		 // idle.
		 select_chatuser_listview.setOnScrollListener(onScrollListener_vsc);
		 select_chatuser_listview.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				 Log.d(THIS_FILE, "onListItemClick position:" + position + " id:" + id + " View:" + view);
				 TextView getusername    = (TextView) view.findViewById(R.id.name);
				 TextView getusernum     = (TextView) view.findViewById(R.id.phonenumber);
				 // The number comes from the live list at the same position rather than from the
				 // row's text view, because the row shows "mapnumber" there, not "number".
				 new Call_Process_Dialog(select_chat_user.this, getusername.getText().toString(), (String) listItem_vsc_chatuser.get(position).get("number")).show();
			 }
		 });
		 
		 
		 this.selectuser_chatwatch = (Button) this.findViewById(R.id.selectuser_chatwatch);
		 
		 // Both lists must exist before get_vsc_phone_book_for_chat fills the live list and
		 // onResume copies it.
		 listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		 listItem_vsc_chatuser = new  ArrayList<HashMap<String, Object>>();
		 g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		 get_vsc_phone_book_for_chat();
		 // The adapter holds the live list itself, so clearing and refilling it plus
		 // notifyDataSetChanged is enough to redraw after a filter.
		 listItem_chat_user_Adapter = new ChatUserSimpleAdapter(this,  
				 listItem_vsc_chatuser,//数据源   
				 R.layout.select_chatuser_item,//ListItem的XML实现  
                 //动态数组与ImageItem对应的子项        
				 new String[] {"contactIcon", "name" ,"number" ,"operate_option"},   
                 //ImageItem的XML文件里面的两个ImageView,两个TextView ID
				 new int[] {R.id.contactIcon, R.id.name ,R.id.phonenumber, R.id.operate_option}   
		 );
		 //添加并且显示       
		 select_chatuser_listview.setAdapter(listItem_chat_user_Adapter);
		 
		 //chatwatch响应
		 selectuser_chatwatch.setOnClickListener(new Button.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 select_chat_user.this.finish();
			 }
		 });
		 
		 // Hidden until the search box has text; the click handler reads selectuser_contactindex
		 // when clicked, so assigning that field a few lines later is enough.
		 final ImageView edittext_contactindex_clear =(ImageView) findViewById(R.id.edittext_contactindex_clear);
		 edittext_contactindex_clear.setVisibility(View.GONE);
		 edittext_contactindex_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which restores
				// the full list.
				selectuser_contactindex.getText().clear();
			}
		 });
		 
		 selectuser_contactindex = (EditText) this.findViewById(R.id.selectuser_contactindex);
		 selectuser_contactindex.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
			 }	     
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 }	     
			 @Override
			 public void afterTextChanged(Editable s) {
			
				 final String sVlue = selectuser_contactindex.getText().toString();
				 if(sVlue.length()>0){
					edittext_contactindex_clear.setVisibility(View.VISIBLE);
				 }else{
					edittext_contactindex_clear.setVisibility(View.GONE);
				 } 
				 
				 // Before the first onResume there is no full copy to filter from, so typing then
				 // only toggles the clear icon.
				 if(g_listItem_back_chatuser==null){
					 return;
				 }
				 
				 if(listItem_vsc_chatuser==null){
					 return;
				 }
				 if(g_listItem_back_switch_chatuser==null){
					 g_listItem_back_switch_chatuser=new ArrayList<HashMap<String, Object>>();
				 }
			
				 // The live list is emptied and refilled in place inside one locked block, so the
				 // adapter's reference stays valid.
				 synchronized (listItem_vsc_chatuser) {
					
					// Filtering reads from this scratch copy of the full list, not from the live
					// list it is clearing.
					g_listItem_back_switch_chatuser.clear();
					g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
					listItem_vsc_chatuser.clear();
					
					//需要查找关键字串
					if(sVlue.length()>0){
						Iterator<HashMap<String,Object>> iter=g_listItem_back_switch_chatuser.iterator();
					 	while(iter.hasNext()){
							
								HashMap<String,Object>hash = (HashMap<String,Object>)iter.next();
							    String group_name =(String)hash.get("name");
							
							    // Case-insensitive substring match on the name. Typing "an" keeps
							    // "Dan" and "Anna"; letter rows match too, so typing "a" also
							    // keeps the "A" header.
							    if(group_name!=null && group_name.toUpperCase().indexOf(sVlue.toUpperCase())>=0){
									listItem_vsc_chatuser.add(hash);//vsc
							    }
						}
					  }else{
						// Empty search text brings back every row, letter rows included, in the
						// sorted order of the full copy.
						listItem_vsc_chatuser.addAll(g_listItem_back_chatuser); 
					 }
				 }
				 listItem_chat_user_Adapter.notifyDataSetChanged();
			 }
		 });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Keeps a snapshot of the current live rows; on the first resume this becomes the full
		// copy for filtering.
		listItem_chatuser.clear();
		if(listItem_vsc_chatuser!=null){
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		}
		if(listItem_chatuser!=null && listItem_chatuser.size()>0){
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE, "username:" + listItem_chatuser.get(0).get("name"));
			
		}		
		listItem_chat_user_Adapter.notifyDataSetChanged();
		// Filled only once, so later resumes with a filtered list on screen do not shrink the set
		// the search can match against.
		if(g_listItem_back_chatuser == null){
			Log.d(THIS_FILE, "number_userqq*************************** :" + GetPhoneBook.GetItemNumber() );
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);
		}
	}

	//加载显示可视化图片
	public void loadImage_vsc(){
	
		// Unlocks the loader for the visible positions only, so avatars that were scrolled past
		// are skipped.
		final int start = select_chatuser_listview.getFirstVisiblePosition();
		int end = select_chatuser_listview.getLastVisiblePosition();
		// Clamps to the last real index; with 5 rows and visible positions 0–9, end becomes 4.
		if (end >= listItem_vsc_chatuser.size()) {
			end = listItem_vsc_chatuser.size() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
	//vsc listview滚动监听
	public OnScrollListener onScrollListener_vsc = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch (scrollState) {
			// Scrolling stopped, so load images for what is now on screen.
			case OnScrollListener.SCROLL_STATE_IDLE:// OnScrollListener.SCROLL_STATE_IDLE  滚屏终止
				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
				loadImage_vsc();
				break;
			// Both fling and touch scrolling lock the loader, so no images are fetched while rows
			// move.
			case OnScrollListener.SCROLL_STATE_FLING:// OnScrollListener.SCROLL_STATE_FLING 快速滚屏中
				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 触屏滚屏中
				syncImageLoader.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	
	/**
	 * Delivers loaded avatars to rows. Each row view is tagged with its position in getView, so
	 * the lookup finds the row still showing that position. If it was scrolled off and reused, the
	 * lookup returns null and the result is dropped.
	 */
	public OnImageLoadListener imageLoadListener_vsc = new OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Bitmap bitmap) { 
			
			View mView = select_chatuser_listview.findViewWithTag(t);
			if(mView != null&&bitmap!=null){

				ImageView imageview = (ImageView) mView.findViewById(R.id.contactIcon);
				// The avatar is set as the background, replacing the default head image set in
				// getView.
				imageview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
		}

		@Override
		public void onError(Integer t) {
			
			View mView = select_chatuser_listview.findViewWithTag(t);
			if(mView != null){

				ImageView imageview = (ImageView) mView.findViewById(R.id.contactIcon);
				// On a failed load the row falls back to the default head image.
				imageview.setBackgroundResource(R.drawable.contact_headr);
			}
		}
	};
	
	
    /**
     * Draws each row itself instead of relying on SimpleAdapter's binding. Rows whose "number" is
     * "del" are letter headers. Every other row is a contact.
     */
    public class ChatUserSimpleAdapter extends SimpleAdapter{
    	
    	public Context mcontext;
    
    	public ChatUserSimpleAdapter(Context context,
    			List<? extends Map<String, ?>> data, int resource, String[] from,
    			int[] to) {
    		super(context, data, resource, from, to);
    	
    		mcontext = context;
    	}
  
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		int mposition = position;
    		if (convertView == null) {
    			convertView = LayoutInflater.from(mcontext).inflate(R.layout.select_chatuser_item,null);
    		}
    		// Tagging with the position lets the image callbacks find this row with
    		// findViewWithTag after an async load.
    		convertView.setTag(mposition);
    		
            ViewHolder holder = new ViewHolder();  		
            //加载每一项的标题头像图标处理 
            holder.title_icon     = (ImageView) convertView.findViewById(R.id.contactIcon);  
            holder.username       = (TextView)  convertView.findViewById( R.id.name);  
            holder.phonenumber    = (TextView)  convertView.findViewById( R.id.phonenumber);
            holder.index_icon     = (ImageView) convertView.findViewById(R.id.operate_option); 
    
            Map<String,Object> mitem =  (Map<String,Object>)listItem_vsc_chatuser.get(position);
            String tmpstr = (String) mitem.get("number");
            // Letter header row: grey background, white text, no number and no avatar.
            if(tmpstr.equalsIgnoreCase("del")){
            	holder.username.setTextColor(0xFFFFFFFF);
            	// A clickable row handles its own touches, so the list's item click listener,
            	// which opens the call dialog, does not fire for headers.
            	convertView.setClickable(true);
            	convertView.setBackgroundColor(0xFF888888); 
            	// 0xFFFFFF has a zero alpha byte, so these backgrounds are fully transparent.
            	holder.title_icon.setBackgroundColor(0xFFFFFF);
            	holder.index_icon.setBackgroundColor(0xFFFFFF);
            	holder.username.setText((String)mitem.get("name"));
            	holder.phonenumber.setVisibility(View.GONE);
            	holder.title_icon.setVisibility(View.GONE);
            	Log.d("mySimpleAdapter","mySimpleAdapter:" + tmpstr + "  position:" + position);
            }else{
            	holder.username.setTextColor(0xFF000000);
            	// Contact rows are left non-clickable so taps reach the list's item click
            	// listener.
            	convertView.setClickable(false);        	
            	convertView.setBackgroundColor(0xFFFFFFFF); 
            	// The default head image is shown until the loader replaces it.
            	holder.title_icon.setBackgroundResource(R.drawable.contact_headr);//可视化中自带头像图片	
            	holder.username.setText((String)mitem.get("name"));
            	holder.phonenumber.setText((String)mitem.get("mapnumber"));
            	holder.phonenumber.setVisibility(View.VISIBLE);
            	holder.title_icon.setVisibility(View.VISIBLE);
            	// The cache key joins number and name, e.g. number "1001" and name "Ann" give
            	// "1001[vsc]Ann".
            	syncImageLoader.loadImage(position,tmpstr+"[vsc]"+(String)mitem.get("name"), imageLoadListener_vsc);  
            }
          	return convertView;  
    	}  
    }
    
    
    /**
     * Holds the four views of a row; getView fills a fresh instance on each call.
     */
    public static class ViewHolder {
    	public ImageView    title_icon;
    	public TextView     username;
    	public TextView     phonenumber;
    	public ImageView    index_icon;

    	private ViewHolder() {
    	}
    }
    
    
    //获取联系人方法函数
	public int get_vsc_phone_book_for_chat(){ 

		// Clears the live list and the scratch list, so a second call rebuilds the rows instead of
		// appending to them.
		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		Log.d(THIS_FILE, "get_vsc_phone_book_for_chat   list_tmp: " + list_tmp);
		int phonebook_count = 0;
		List<contactbody> accountsList;
		// If opening the database throws, the method returns with the live list left empty.
		DBAdapter myDbHelper = new DBAdapter(this);
		try {
			myDbHelper.open();
		} catch (SQLException sqle) {
			Log.d(THIS_FILE,"get_vsc_phone_book_for_chat faile  databaseTelviLia " );
			return phonebook_count;
		}
		accountsList = myDbHelper.getListContacts();
		if(accountsList!=null){
			Log.d(THIS_FILE,"get_vsc_phone_book_for_chat accountsList: "  +accountsList.size());
		}

		for (contactbody contact_entry : accountsList) {
			contactbody  contact = contact_entry;
	   	    // Null name or number becomes "", so the empty check and later string calls work on
	   	    // both.
	   	    if (contact.username == null) 
	   	    	contact.username = "";
	   	    if (contact.usernumber == null) 
	   	    	contact.usernumber = "";
		    // A contact with neither a name nor a number is skipped; one with either is kept.
		    if (contact.username.length()==0 && contact.usernumber.length()==0) {
		   		continue;
		    }		     
		    // useraddr is stored as matchphonenumber, which becomes "mapnumber": the text shown
		    // under the name and the value HaveExistInDB returns.
		    list_tmp.add(new Content_body(contact.username, contact.usernumber, contact.useraddr, R.drawable.turquoise_telvilia_icon, R.drawable.contact));
		    Log.d(THIS_FILE,"contact :" + contact.id);
		    Log.d(THIS_FILE,"contact :" + contact.username);
		    Log.d(THIS_FILE,"contact :" + contact.usernumber);
		}
		myDbHelper.close();	    		   	
    		   	
		// One header is added per letter A–Z that starts at least one name. With "Alice" and "Bob"
		// only "A" and "B" are added.
		for (int i = 0; i < 26; i++) {

			char c = (char) (i + 'A');
			int ret_nofind = haveexistchar(String.valueOf(c));
			if (ret_nofind == 1) {
				// Header entries carry "del" as their number; getView and the row click logic rely
				// on this marker.
				list_tmp.add(new Content_body(String.valueOf(c), "del", "", 0, 0));
			}
		}
		//排序
		ContentComparator comparator = new ContentComparator();
		// Sorting by name ignoring case puts each header first in its group, since "A" orders
		// before "Alice".
		Collections.sort(list_tmp, comparator);
		for (int i = 0; i < list_tmp.size(); i++) {
			Content_body contentbody_mystruct = list_tmp.get(i);
			
			// Each row map has the keys "name", "number" and "mapnumber"; "contactIcon" and
			// "operate_option" in the adapter's key list have no value in these maps.
			HashMap<String, Object> map = new HashMap<String, Object>();  
			map.put("name",   contentbody_mystruct.username); 
			map.put("number", contentbody_mystruct.phonenumber);
			map.put("mapnumber", contentbody_mystruct.matchphonenumber);
			listItem_vsc_chatuser.add(map);
		}

		// The scratch list is cleared once its entries have been copied into row maps.
		list_tmp.clear();
		return phonebook_count;
	 }


	/**
	 * One sortable entry built from a database contact or a letter header; the name is the sort
	 * and prefix-match key.
	 */
	public class Content_body {
		
		public String username;
		public String phonenumber;
		public String matchphonenumber;
		public long titlepicid;
		public long indexpicid;

		public Content_body(String username, String phonenumber, String matchphonenumber, long titlepicid, long indexpicid) {

			this.username = username;
			this.phonenumber = phonenumber;
			this.matchphonenumber = matchphonenumber;
			this.titlepicid = titlepicid;
			this.indexpicid = indexpicid;
		}

		public String getKey() {
			return username;
		}
	}

	/**
	 * Scratch list used only while get_vsc_phone_book_for_chat builds rows, and read by
	 * haveexistchar during that build.
	 */
	public List<Content_body> list_tmp = new ArrayList<Content_body>();;

	/**
	 * Returns 1 if any entry in the scratch list has a name starting with findstr, ignoring case,
	 * otherwise 0. "b" matches "Bob"; "o" does not.
	 */
	public int haveexistchar(String findstr) {

		for (int i = 0; i < list_tmp.size(); i++) {
			String str_vsc = list_tmp.get(i).getKey();
			if (str_vsc != null && findstr != null && str_vsc.toUpperCase().indexOf(findstr.toUpperCase()) == 0) {
				return 1;
			}
		}
		return 0;
	}

	// 按a,z排序
	public class ContentComparator implements Comparator<Object> {
		/**
		 * Orders entries by name with compareToIgnoreCase, mapped to -1, 0 or 1, so "bob" and
		 * "Bob" tie. Collections.sort is stable, so tied entries keep their insertion order.
		 */
		@Override
		// return -1 不交换位置   return 1 交换位置
		public int compare(Object first, Object second) {
			Content_body c1 = (Content_body) first;
			Content_body c2 = (Content_body) second;

			if (c1.getKey() == null) {
				return -1;
			}
			if (c2.getKey() == null) {
				return -1;
			}
				
				
			int k = (c1.getKey().compareToIgnoreCase(c2.getKey()));
			if (k > 0) {
				return 1;
			}
			else if(k == 0){
				return 0;
			}else {
				return -1;
			}
		}
	}

	//根据号码获取映射号码
	public final String HaveExistInDB(String number){
		// Finds the first row whose "number" or "mapnumber" equals the given value, ignoring case.
		// It returns that row's mapnumber, or "" when the mapnumber is null, is "no", or no row
		// matches. A row with number "1001" and mapnumber "2002" returns "2002" for input "1001"
		// or "2002".
		String getusername = "";
		for(int i =0;i<listItem_vsc_chatuser.size();i++) {
			String tmpstr = (String) listItem_vsc_chatuser.get(i).get("number");
			String tmpstr_num =(String) listItem_vsc_chatuser.get(i).get("mapnumber");
			Log.i(THIS_FILE,"HaveExistInDB  getphonenumber:" + tmpstr);
			if((tmpstr!=null&&tmpstr.equalsIgnoreCase(number)) || (tmpstr_num!=null&&tmpstr_num.equalsIgnoreCase(number))){
				if(tmpstr_num == null || tmpstr_num.equalsIgnoreCase("no")){
					getusername = "";
				}else{
					getusername = (String) listItem_vsc_chatuser.get(i).get("mapnumber");
				}
				break;
			}
		}
		
		return getusername;
	}
	
	
	/**
	 * Per-contact action dialog. It shows the name and an editable number and sends a call
	 * broadcast with a call type per button. The callback button instead opens the callback
	 * screen. Buttons are disabled by the mapped-number lookup and the connection flags in
	 * GetPhoneBook.
	 */
	public class Call_Process_Dialog extends Dialog implements android.view.View.OnClickListener { 
		
		public Context context = null;
		public String number = "";
		public String name = "";
		public TextView call_process_username = null;
		public EditText call_process_usernumber = null;
		
		public Call_Process_Dialog(Context paramContext) {
			super(paramContext);
			context = paramContext;
		}
		
		public Call_Process_Dialog(Context paramContext, String username, String usernumber) {
			super(paramContext);
			context = paramContext;
			number = usernumber;
			name = username;
			// With an empty or null number the name is used as the number to dial.
			if(number ==null || number.length()==0)
				number = username;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.call_process_options);
			
			ImageButton button = null;
			// Sizes the window to 67% of screen height and 90% of width. A 1280×720 display gives
			// 857×648 after int truncation.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			Log.d(THIS_FILE," getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE," getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
			params.height = getWindowManager().getDefaultDisplay().getHeight();
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			params.height = (int) (params.height * 0.67);
			params.width = (int) (params.width * 0.90);
			Log.d(THIS_FILE," height:--" + params.height + " width:" +  params.width);
			getWindow().setAttributes(params);
			// A transparent window background leaves only the layout's own drawing visible.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			call_process_username = (TextView)findViewById(R.id.call_process_username);
			call_process_usernumber = (EditText)findViewById(R.id.call_process_usernumber);
			call_process_username.setText(name);
			// A non-empty mapping replaces the number to dial and the number shown; an empty one
			// leaves it unchanged and later disables chat and free call.
			String getusername = HaveExistInDB(number);
			if(getusername != null && getusername.length() > 0){
				number = getusername;
			}
			// The watcher is attached after this setText, so number has no "+" until the user
			// edits the field; after any edit it holds the whole text, "+" included.
			call_process_usernumber.setText("+" + number);
			call_process_usernumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			     
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}
			     
				@Override
				public void afterTextChanged(Editable s) {
					 number = s.toString();
				}
			});
			
			button = (ImageButton)findViewById(R.id.call_process_free_call);
			button.setOnClickListener(this);
			
			button = (ImageButton)findViewById(R.id.call_process_paid_call);
			button.setOnClickListener(this);
			
			button = (ImageButton)findViewById(R.id.call_process_mobile_call);
			button.setOnClickListener(this);
			
			button = (ImageButton)findViewById(R.id.call_process_chat);
			button.setOnClickListener(this);
			
			button = (ImageButton)findViewById(R.id.call_process_call_back);
			button.setOnClickListener(this);
			
			button = (ImageButton)findViewById(R.id.call_process_cancel);
			button.setOnClickListener(this);
			
			
			button=(ImageButton) (ImageButton)findViewById(R.id.call_process_chat);		    
			// Without a mapped number, chat and free call are greyed out and disabled.
			if(getusername == null || getusername.length()==0){
				button.setImageResource(R.drawable.chatdisable);
				((ImageButton)findViewById(R.id.call_process_free_call)).setImageResource(R.drawable.userdisable);
				
				((ImageButton)findViewById(R.id.call_process_free_call)).setEnabled(false);
				button.setEnabled(false);
			}
			// Chat also needs the chat connection; free and paid calls need the SIP connection.
			if(!GetPhoneBook.chat_connect){
				button.setImageResource(R.drawable.chatdisable);
				button.setEnabled(false);
			}
			if(!GetPhoneBook.sip_connect){
				((ImageButton)findViewById(R.id.call_process_paid_call)).setImageResource(R.drawable.calldisable);
				((ImageButton)findViewById(R.id.call_process_free_call)).setImageResource(R.drawable.userdisable);
				
				((ImageButton)findViewById(R.id.call_process_free_call)).setEnabled(false);
				((ImageButton)findViewById(R.id.call_process_paid_call)).setEnabled(false);
			}
			
			button=(ImageButton) (ImageButton) findViewById(R.id.call_process_close_icon);
			button.setOnClickListener(this);
			
			//support_sendsms
			if (SipHome.support_sendsms==1) {
				// When SMS is supported, the mobile call button becomes a send-SMS button with its
				// own label. It is disabled without the chat connection, yet still sends call type
				// "3" when clicked.
				ImageButton mySmsbutton=(ImageButton)(ImageButton) findViewById(R.id.call_process_mobile_call);
				mySmsbutton.setImageResource(R.drawable.sendsms);
				TextView descriptionvalue =(TextView) findViewById(R.id.call_process_mobile_call_txt);
				descriptionvalue.setText(R.string.call_process_sendsms);			

				if(!GetPhoneBook.chat_connect){
					mySmsbutton.setEnabled(false);		
				}
				mySmsbutton.setVisibility(View.VISIBLE);
				descriptionvalue.setVisibility(View.VISIBLE);
			}
			boolean paidcall_disable =SipHome.paidcall_disable;
		}
		

		
		
		/**
		 * Every branch except a failed callback-name check closes the dialog, so the user can
		 * retry after the error dialog.
		 */
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			Intent intent = null;
			switch (viewId) {
			// Call buttons send the same broadcast action with calltype "1" free, "2" paid or "3"
			// mobile, carrying the current number.
			case R.id.call_process_free_call:
				intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent.putExtra("number", number);
				intent.putExtra("calltype", "1");
				sendBroadcast(intent);
				dismiss();
				break;
			case R.id.call_process_paid_call:
				intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent.putExtra("number", number);
				intent.putExtra("calltype", "2");
				sendBroadcast(intent);
				dismiss();
				break;
			case R.id.call_process_mobile_call:
				int support_sendsms = SipHome.support_sendsms;
					intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent.putExtra("number", number);
					intent.putExtra("calltype", "3");
					sendBroadcast(intent);
					dismiss();
				break;
			// The chat button only closes the dialog.
			case R.id.call_process_chat:
				dismiss();
				break;
			case R.id.call_process_call_back:
				intent = new Intent(select_chat_user.this,callback.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("callback", "true");
				PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(select_chat_user.this);
				// Uses the "callbackname" preference, falling back to the "username" preference
				// and then to "".
				String getcurrent_name= (String)mPreferencesProviderWrapper.getPreferenceStringValue("callbackname", mPreferencesProviderWrapper.getPreferenceStringValue("username", ""));//callbackname
				// A missing or single-character caller name shows an error dialog instead of
				// starting the callback screen.
				if(getcurrent_name == null || getcurrent_name.length()<=1){
					String text = getResources().getString(R.string.callback_no_user);
					LoginErrorshowDialog mLoginErrorshowDialog;
					mLoginErrorshowDialog = new LoginErrorshowDialog(  
							select_chat_user.this, 
							text, 
							22);
					mLoginErrorshowDialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
					mLoginErrorshowDialog.show();
				
				}else{					
					// The callback screen receives the caller name as "calling" and the current
					// dialog number as "called".
					bundle.putString("calling", getcurrent_name);
					bundle.putString("called", number);		
					intent.putExtras(bundle);
					startActivity(intent);
					dismiss();
				}
				break;
			case R.id.call_process_close_icon:
				dismiss();
				break;
			case R.id.call_process_cancel:
				dismiss();
				break;
			default:
				dismiss();
				break;				
			}				
		}
	}
}
