package com.TelviLia.utils;

import android.graphics.Bitmap;

/** One recently-online user shown by RecentlyAdapter: photo, name and time (or the online text). */
public class Recentlyuser_body {

	private final Bitmap photo;
	private final String faceName;
	private final String datetime;

	public Recentlyuser_body(Bitmap photo, String faceName, String datetime) {
		this.photo = photo;
		this.faceName = faceName;
		this.datetime = datetime;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public String getFaceName() {
		return faceName;
	}

	public String getDatetime() {
		return datetime;
	}
}
