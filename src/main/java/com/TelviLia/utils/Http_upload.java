/*
 * Passes the URL and the Context to httpclient_upload.post and returns its int result; exceptions
 * propagate to the caller.
 */
package com.TelviLia.utils;

import android.content.Context;

public class Http_upload {
	public static final String THIS_FILE = "Http_upload";
	public static int UpLoadFileToServer(String urlPath,Context msd_Context) throws Exception
	{	
		return httpclient_upload.post(urlPath, msd_Context);
	}
}
