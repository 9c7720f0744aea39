package com.TelviLia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class openfilelist {

	public static final String THIS_FILE = "openfilelist";

	/** Decodes an image shipped in assets; null when the file is missing or not an image. */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			Log.e(THIS_FILE, "getImageFromAssetsFile " + fileName, e);
		}
		return image;
	}
}
