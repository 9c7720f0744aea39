/*
 * Loads emoji text assets as lists of lines. Each method opens one asset and decodes it as UTF-8.
 */
package com.TelviLia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class faceFileUtils {

	/**
	 * Reads the emoji asset file line by line into a list; null on read error.
	 */
	public static List<String> getEmojiFile(Context context) {
		// try-with-resources closes both the reader and the asset stream even when reading fails.
		// A failure to open the asset also lands in the catch. An empty asset gives an empty list
		// rather than null.
		try (InputStream in = context.getResources().getAssets()
					.open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"))) {
			List<String> list = new ArrayList<String>();
			String str = null;
			// readLine drops the line terminators, so each list entry is the bare line text.
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Works the same way as getEmojiFile but reads the emoj_map asset and returns null on an
	 * IOException. The two result lists are not paired or matched here.
	 */
	public static List<String> getEmojiFile_Unicode(Context context) {
		try (InputStream in = context.getResources().getAssets()
					.open("emoj_map");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"))) {
			List<String> list = new ArrayList<String>();
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


}
