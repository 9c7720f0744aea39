package com.TelviLia.utils;

import java.io.File;

public class OperationFileHelper {

	/** Deletes a file, or a folder with everything under it. */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile != null) {
				for (File f : childFile) {
					RecursionDeleteFile(f);
				}
			}
			file.delete();
		}
	}
}
