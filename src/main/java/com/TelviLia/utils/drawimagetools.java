package com.TelviLia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class drawimagetools {

	public Context mContext;

	public drawimagetools(Context context) {
		mContext = context;
	}

	/** Returns a copy of the template with the text (the initials) drawn in its centre. */
	public Bitmap drawTextToBitmap2(Bitmap bitmap, String text) {
		Bitmap.Config config = bitmap.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		Bitmap result = bitmap.copy(config, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(result.getHeight() * 0.4f);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = (result.getWidth() - paint.measureText(text)) / 2f;
		float y = (result.getHeight() + bounds.height()) / 2f;
		canvas.drawText(text, x, y, paint);
		return result;
	}
}
