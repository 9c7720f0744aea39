/*
 * Callback contract through which ListViewActivity obtains its layouts, its SimpleAdapter
 * key-to-view-id pairs and its row data, and through which it customises each row and handles item
 * clicks.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public interface IListViewActivity {

	int getActivityLayoutXML();

	int getIdInActivityLayoutXML();

	int getListViewLayoutXML();

	int[] getListElementLayoutId();

	String[] getListElementKey();

	List<HashMap<String, Object>> getData();

	int[] getListElementType();

	void setListItemView(int pos, View view, HashMap<String, Object> item);

	void onItemClick(View view, Activity activity, int pos,
			HashMap<String, Object> item);

}
