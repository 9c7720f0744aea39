/*
 * Binds a list of Recentlyuser_body items to list or grid rows, reusing row views through a
 * ViewHolder kept in each view's tag. Each row shows the item's photo or a default icon and its
 * name, styled as online when the item's date text equals the localized online string. getView
 * also records a row height that GetHeight returns.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelviLia.R;

import java.util.List;

/**
 * 用来显示ListView和GridView的Adapter
 */
public class RecentlyAdapter extends BaseAdapter {

	public List<Recentlyuser_body> data;
	public LayoutInflater inflater;
	/**
	 * Stays 200 until the first getView, then becomes the face image's layout height plus the
	 * name's.
	 */
	public int height = 200;
	/**
	 * Fixed at construction from data.size(), so getCount doesn't follow later changes to the list
	 * until a new adapter is made.
	 */
	public int size = 0;
	public String Current_time_status;

	/**
	 * 对ImageView和TextView进行封装
	 */
	public class ViewHolder {
		public ImageView iv_face;
		public LinearLayout Lt_item_iv_face;
		public TextView username;
		public LinearLayout recently_online;
	}

	public RecentlyAdapter(Context context, List<Recentlyuser_body> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.size = data.size();

		Current_time_status = context.getResources().getString(R.string.homemain_online);
	}

	public int getCount() {
		return size;
	}

	public int GetHeight() {
		return height;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Recentlyuser_body item = data.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			// Child views are looked up once per new row and cached, so recycled rows skip
			// findViewById.
			convertView = inflater.inflate(R.layout.item_recently_viewgroup, null);
			vh.iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			vh.username = (TextView) convertView.findViewById(R.id.username);
			vh.recently_online = (LinearLayout) convertView.findViewById(R.id.recently_online);
			vh.Lt_item_iv_face = (LinearLayout) convertView.findViewById(R.id.Lt_item_iv_face);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.iv_face.setTag(item);
		// With no photo the reused row's image is cleared.
		if (item.getPhoto() != null)
			vh.iv_face.setImageBitmap(item.getPhoto());
		else
			vh.iv_face.setImageResource(R.drawable.contact_default_icon);
		String datetime = item.getDatetime();
		vh.username.setText(item.getFaceName());
		// A case-insensitive match against the online text; a null datetime counts as offline.
		// Both branches set color and background so a recycled row never keeps the previous item's
		// styling.
		if (Current_time_status.equalsIgnoreCase(datetime)) {
			vh.username.setTextColor(android.graphics.Color.BLUE);
			vh.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_online);
		} else {
			vh.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_offline);
			vh.username.setTextColor(android.graphics.Color.BLACK);
		}

		LinearLayout.LayoutParams pr = (LinearLayout.LayoutParams) vh.iv_face.getLayoutParams();
		LinearLayout.LayoutParams pr1 = (LinearLayout.LayoutParams) vh.username.getLayoutParams();
		height = pr.height + pr1.height;
		return convertView;
	}
}
