/*
 * Custom ImageView that lets the user draw freehand lines over a bitmap. Each touch stores the
 * latest point and whether the pen just went down or is moving, then asks for a redraw. onDraw
 * calls HandWriting, which paints a segment from the previous point to the current one into the
 * working bitmap, then draws that bitmap stretched into a width-by-height rectangle. SetImage_src
 * replaces the base image with a scaled file image, and clear makes later strokes go onto a fresh
 * copy of the base.
 */
package com.TelviLia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.TelviLia.R;

import java.io.File;
import java.io.FileOutputStream;

public class HandWrite extends ImageView {

	public Paint paint = null;
	/**
	 * originalBitmap is the base image; strokes are drawn into new1Bitmap until clear is called,
	 * and into new2Bitmap after that.
	 */
	public Bitmap originalBitmap = null, new1Bitmap = null, new2Bitmap = null;
	public int width = -1, height = -1;
	
	// save the point
	public float clickX = 0, clickY = 0;

	// save the previous point
	public float startX = 0, startY = 0;

	// judging the pen up and pen down
	public boolean isMove = true, isClear = false;

	// stroke color
	public int color = Color.GREEN, red = 0, green = 255, blue = 0;

	// set line width
	public float strokeWidth = 6;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);

		// copy(..., true) produces a mutable ARGB_8888 bitmap, which HandWriting needs because it
		// wraps the bitmap in a Canvas and draws into it.
		originalBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon50).copy(Bitmap.Config.ARGB_8888, true);
		
		new1Bitmap = Bitmap.createBitmap(originalBitmap);

		try {
			File strfile = new File("filename");
			FileOutputStream fileos = new FileOutputStream(strfile);
			fileos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * These components are read when HandWriting builds its Paint, so a new colour applies from
	 * the next drawn segment.
	 */
	public void SetRGB(int r, int g, int b){
		red = r;
		green = g;
		blue = b;
	}
	
	/**
	 * Takes effect from the next segment, because a fresh Paint is built for every segment.
	 */
	public void strokeWidth(float size){
		strokeWidth = size;
	}

	/**
	 * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
	 * upperBound is the largest factor that keeps both sides at least minSideLength; -1 turns a
	 * limit off. For example, a 4000x3000 image with maxNumOfPixels 1,000,000 and minSideLength
	 * 500 gives lowerBound ceil(sqrt(12)) = 4 and upperBound min(8, 6) = 6, and the method returns
	 * 6.
	 */
	public final int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Rounds the initial factor up to a power of two while it is at most 8, and otherwise up to a
	 * multiple of 8; for example, 3 becomes 4, 6 becomes 8 and 13 becomes (13+7)/8*8 = 16.
	 */
	public final int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Returns false if the path is null, the file is missing, the file cannot be decoded, or
	 * memory runs out. On success W becomes the displayed width, and height is recomputed from the
	 * image's aspect ratio, so the H passed in is replaced.
	 */
	public boolean SetImage_src(String filepath, int W, int H) {
		width = W;
		height = H;

		if (filepath == null) {
			return false;
		}

		File f = new File(filepath);
		if (!f.exists()) {
			return false;
		}
		BitmapFactory.Options op = new BitmapFactory.Options();
		// A bounds-only decode fills op with the image dimensions without allocating any pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), op);
		Math.min(640, 820);
		// The sample factor grows with file size; a 2.5 MB file gets 4, so it is decoded at
		// roughly a quarter of its width and height.
		int be = 1;
		if ((f.length()) >= 4 * 1024 * 1024) {
			be = 8;
		} else if ((f.length()) >= 3 * 1024 * 1024) {
			be = 6;
		} else if ((f.length()) >= 2 * 1024 * 1024) {
			be = 4;
		} else if ((f.length()) >= 1024 * 1024) {
			be = 3;
		} else if ((f.length()) >= 200 * 1024) {
			be = 2;
		}
		op.inSampleSize = be;
		op.inJustDecodeBounds = false;

		try {
			Bitmap b = BitmapFactory.decodeFile(f.getPath(), op);
			// the file could not be decoded as an image
			if (b == null) {
				return false;
			}

			int iHeight = b.getHeight();
			int iWidth = b.getWidth();

			// Scales both sides by the same factor so that the width equals W; an 800x600 decode
			// with W = 400 gives a scale of 0.5 and a 400x300 bitmap.
			float scale = (float) width / iWidth;
			height = (int) (iHeight * scale);
			width = (int) (iWidth * scale);

			b = Bitmap.createScaledBitmap(b, width, height, true);
			if (b != null) {
				// The mutable copy becomes the new base and the working surface is rebuilt from
				// it. Resetting isClear sends later strokes back to new1Bitmap.
				Bitmap bit = b.copy(Bitmap.Config.ARGB_8888, true);
				originalBitmap = bit;
				new1Bitmap = Bitmap.createBitmap(originalBitmap);
				isClear = false;
				return true;
			} else
				return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		}

	}
	
	//clear the Bitmap to original bit
	public void clear(){
		
		// Every call rebuilds new2Bitmap from originalBitmap, so strokes drawn after an earlier
		// clear are also discarded.
		isClear = true;
		
		new2Bitmap = Bitmap.createBitmap(originalBitmap);
		
		invalidate();
	}

	public void setstyle(float stroke) {
		strokeWidth = stroke;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmap is stretched into a width-by-height rectangle at the view's origin.
		RectF dst = new RectF(0, 0, width, height);
		
		canvas.drawBitmap(HandWriting(new1Bitmap), null, dst, null);
	}

	
	/**
	 * Draws into new2Bitmap after clear and into mbit otherwise, and returns whichever bitmap it
	 * drew into, so onDraw always shows the active surface.
	 */
	public Bitmap HandWriting(Bitmap mbit){
		
		Canvas canvas = null;
		
		if (isClear) {
			canvas = new Canvas(new2Bitmap);
		} else {
			canvas = new Canvas(mbit);
		}

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(red, green, blue));
		paint.setStrokeWidth(strokeWidth);

		// After ACTION_DOWN isMove is false, so no line is drawn and only the start point jumps to
		// the touch point; a new stroke therefore does not join the end of the previous one.
		if (isMove) {
			canvas.drawLine(startX, startY, clickX, clickY, paint);
		}
		// The previous point is updated even when nothing was drawn, so the next MOVE continues
		// from here.
		startX = clickX;
		startY = clickY;
		
		if (isClear) {
			return new2Bitmap;
		}else {
			return mbit;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// set the point
		clickX = event.getX();
		clickY = event.getY();

		// Returning true for DOWN and MOVE consumes the gesture so that later MOVE events keep
		// arriving. UP and other actions fall through to super without a redraw.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
			isMove = false;  
			invalidate(); 
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove = true;  
			invalidate();  
			return true; 
		}
		return super.onTouchEvent(event);
	}
}
