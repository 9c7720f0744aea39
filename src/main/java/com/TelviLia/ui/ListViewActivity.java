/*
 * Abstract Activity that builds a ListView or GridView from an IListViewActivity delegate.
 * onCreate sets the layout and looks up the list view through the delegate, then updateListView
 * reads the row layout, keys and view ids. It binds the data with a SimpleAdapter and forwards
 * each row view and each item click to the delegate. The delegate must be set with setBaseActivity
 * before onCreate runs; otherwise no content view is set and an empty list is used. The other
 * lifecycle overrides only log.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ListViewActivity extends Activity {

	/**
	 * Every use is null-checked, so a missing delegate silently disables layout, data and
	 * callbacks.
	 */
	public IListViewActivity listViewActivity = null;
	public View view = null;

	public int[] listElementType = null;
	public int[] listElementLayoutId = null;
	public String[] listElementKey = null;
	public int listViewLayoutXML = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The log tag is the runtime subclass's simple name, not this base class's name.
		Log.e(getName(), "onCreate");
		getName();
		super.onCreate(savedInstanceState);
		if (listViewActivity != null)
			setContentView(listViewActivity.getActivityLayoutXML());
		if (listViewActivity != null)
			view = findViewById(listViewActivity.getIdInActivityLayoutXML());
		// Starts from an empty list so the adapter still gets non-null data when there is no
		// delegate.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (listViewActivity != null)
			data = listViewActivity.getData();
		updateListView(data);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public IListViewActivity getBaseActivity() {
		return listViewActivity;
	}

	public void setBaseActivity(IListViewActivity listViewActivity) {
		this.listViewActivity = listViewActivity;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Can be called again with new data; each call builds a new adapter and replaces the previous
	 * one. Keys and view ids are paired by index, so the value stored under key i is shown in view
	 * id i of each row.
	 */
	public void updateListView(final List<HashMap<String, Object>> data) {
		if (listViewActivity != null)
			listViewLayoutXML = listViewActivity.getListViewLayoutXML();
		if (listViewActivity != null)
			listElementKey = listViewActivity.getListElementKey();
		if (listViewActivity != null)
			listElementLayoutId = listViewActivity.getListElementLayoutId();
		// After SimpleAdapter's default binding, the delegate can adjust the row. data is captured
		// here, so position indexes the same list the adapter holds.
		final SimpleAdapter adapter = new SimpleAdapter(this, data,
				listViewLayoutXML, listElementKey, listElementLayoutId) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (listViewActivity != null)
					listViewActivity.setListItemView(position,
							view, (HashMap<String, Object>) data.get(position));

				return view;
			}
		};

		// If view is neither a ListView nor a GridView, no adapter is attached and nothing is
		// shown.
		if (view instanceof ListView) {
			ListView lv = (ListView) view;
			lv.setFocusable(true);
			lv.setClickable(true);
			// The clicked item is taken from the adapter at the same position, which is the map
			// from data for that row.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (listViewActivity != null)
						listViewActivity.onItemClick(view,
								ListViewActivity.this, position,
								(HashMap<String, Object>) adapter.getItem(position));
				}
			});
			lv.setAdapter(adapter);
		}else if(view instanceof GridView){
			GridView gv = (GridView) view;
			gv.setFocusable(true);
			gv.setClickable(true);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (listViewActivity != null)
						listViewActivity.onItemClick(view,
								ListViewActivity.this, position,
								(HashMap<String, Object>) adapter.getItem(position));
				}
			});
			gv.setAdapter(adapter);
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// These lifecycle overrides only log under a fixed tag and then defer to Activity.
		Log.e("BaseListViewActivity", "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		Log.e("BaseListViewActivity", "onPause");
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.e("BaseListViewActivity", "onPostCreate");
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		Log.e("BaseListViewActivity", "onPostResume");
	}

	@Override
	public void onRestart() {
		Log.e("BaseListViewActivity", "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Log.e("BaseListViewActivity", "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("BaseListViewActivity", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("BaseListViewActivity", "onStop");
		super.onStop();
	}

}
