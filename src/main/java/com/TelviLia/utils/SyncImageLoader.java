/*
 * Serves image requests by row position: submit answers from a memory cache or runs loadByKey on a
 * shared three-thread pool, and posts every answer to the main looper. loadByKey turns a flag key
 * into a drawable lookup and any other key into a phone-book search, first by number, then by
 * exact display name. lock() parks requests in pending, one per row, until unlock() replays those
 * inside the load limits. The static loadImageFromUrl relies on the context stored by the last
 * constructed loader.
 */
package com.TelviLia.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.TelviLia.Permissions.PermissionsChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list-row images off the UI thread and answers on the UI thread with the row position.
 * Keys: "number[vsc]name" and "number[callhistory]name" give the phone-book photo of that
 * number (else of that name), "country:code" the flag drawable "x"+code. While the list scrolls
 * the caller locks the loader; requests made meanwhile wait, and unlock() loads those whose
 * position lies in the range given by setLoadLimit.
 */
public class SyncImageLoader {

	public static final String THIS_FILE = "SyncImageLoader";

	public interface OnImageLoadListener {
		/** bitmap is null when the contact has no photo. */
		void onImageLoad(Integer t, Bitmap bitmap);

		void onError(Integer t);
	}

	/**
	 * Shared by every loader instance, so at most three lookups run at once across all lists.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static Context sAppContext;

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * There is no sizeOf override, so the limit counts bitmaps, not bytes: the 61st key evicts the
	 * least recently used one.
	 */
	private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(60);
	private final Map<Integer, Object[]> pending = new LinkedHashMap<Integer, Object[]>();
	private boolean mAllowLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = Integer.MAX_VALUE;

	public SyncImageLoader(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Stored statically for loadImageFromUrl, which has no instance; each new loader
		// overwrites it.
		sAppContext = mContext;
	}

	/**
	 * Only unlock reads these limits: with limits 3 and 9 and rows 2, 5 and 12 parked, only row 5
	 * is loaded.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			// an empty list gives end -1: nothing is in range
			mStartLoadLimit = 0;
			mStopLoadLimit = -1;
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public synchronized void lock() {
		mAllowLoad = false;
	}

	public synchronized void unlock() {
		mAllowLoad = true;
		for (Map.Entry<Integer, Object[]> e : pending.entrySet()) {
			int t = e.getKey().intValue();
			if (t >= mStartLoadLimit && t <= mStopLoadLimit) {
				submit(e.getKey(), (String) e.getValue()[0], (OnImageLoadListener) e.getValue()[1]);
			}
		}
		// Rows outside the range are dropped rather than kept for a later unlock.
		pending.clear();
	}

	public synchronized void loadImage(Integer t, String key, OnImageLoadListener listener) {
		if (!mAllowLoad) {
			// a later request for the same row replaces the earlier one
			pending.remove(t);
			pending.put(t, new Object[] { key, listener });
			return;
		}
		submit(t, key, listener);
	}

	private void submit(final Integer t, final String key, final OnImageLoadListener listener) {
		// Even a cache hit is posted rather than called directly, so the listener always runs
		// later on the main thread, never inside loadImage.
		final Bitmap cached = imageCache.get(key);
		if (cached != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onImageLoad(t, cached);
				}
			});
			return;
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				Bitmap bitmap;
				try {
					bitmap = loadByKey(key);
				} catch (Exception e) {
					Log.e(THIS_FILE, "loadImage " + key, e);
					handler.post(new Runnable() {
						public void run() {
							listener.onError(t);
						}
					});
					return;
				}
				// Null results are not cached, so a contact without a photo is looked up again on
				// every request.
				if (bitmap != null) {
					imageCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(t, result);
					}
				});
			}
		});
	}

	private Bitmap loadByKey(String key) throws IOException {
		if (key.startsWith("country:")) {
			String code = key.substring("country:".length());
			// For the key "country:cn" the drawable looked up is "xcn"; an id of 0 means there is
			// no such resource.
			int id = mContext.getResources().getIdentifier("x" + code, "drawable", mContext.getPackageName());
			if (id == 0) {
				throw new IOException("No flag for " + code);
			}
			return BitmapFactory.decodeResource(mContext.getResources(), id);
		}
		String number = key;
		String name = null;
		int pos = key.indexOf('[');
		// For "123[vsc]Ann", pos is 3 and end is 7, which gives the number "123" and the name
		// "Ann"; a key with no brackets is all number and has no name.
		int end = key.indexOf(']', pos + 1);
		if (pos >= 0 && end > pos) {
			number = key.substring(0, pos);
			name = key.substring(end + 1);
		}
		// The phone book is read only with the user's consent and the permission.
		if (!"1".equalsIgnoreCase(new PreferencesProviderWrapper(mContext).getPreferenceStringValue("isPrivacy", "0"))
				|| PermissionsChecker.lacksPermissions(mContext, Manifest.permission.READ_CONTACTS)) {
			// Without consent or permission the row gets a null bitmap through onImageLoad, the
			// same as a contact with no photo.
			return null;
		}
		ContentResolver resolver = mContext.getContentResolver();
		if (number.length() > 0) {
			Cursor c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
			Bitmap b = photoOfFirstContact(c);
			if (b != null) {
				return b;
			}
		}
		if (name != null && name.length() > 0) {
			Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID },
					ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
			// The name match is exact on DISPLAY_NAME and is tried only when the number found no
			// photo.
			return photoOfFirstContact(c);
		}
		return null;
	}

	private static Bitmap photoOfFirstContact(Cursor c) throws IOException {
		if (c == null) {
			return null;
		}
		try {
			// Walks the rows until one yields a photo; the cursor is closed however the loop ends.
			while (c.moveToNext()) {
				Bitmap b = loadImageFromUrl(c.getString(0), c.getLong(1));
				if (b != null) {
					return b;
				}
			}
		} finally {
			c.close();
		}
		return null;
	}

	/** The phone-book photo of a contact; null when photoId says it has none. */
	public static Bitmap loadImageFromUrl(String contactId, long photoId) throws IOException {
		if (photoId <= 0) {
			return null;
		}
		if (sAppContext == null) {
			throw new IOException("SyncImageLoader has no context yet");
		}
		ContentResolver resolver = sAppContext.getContentResolver();
		// contactId must be a decimal row id; otherwise parseLong throws NumberFormatException,
		// which submit reports as onError.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	/** A copy of the bitmap with corners rounded to the given radius in pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// The canvas was cleared to transparent and the black rounded rect marks where pixels
		// survive, so SRC_IN draws the source only inside that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
