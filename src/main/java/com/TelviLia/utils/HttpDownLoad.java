/*
 * Fetches a remote file with an HTTP GET and stores it in a local directory, returning the stored
 * file name or null. Each download method builds its own DefaultHttpClient with 30-second
 * timeouts, Digest credentials for any host and the shared retryHandler. It then names the local
 * file from the URL's last path segment, deletes any file already at that path, and streams the
 * body to disk only on a 200 response with an entity. The client is shut down in finally. The
 * methods differ only in how they choose the extension and in the early URL check of
 * downloadPicByhttp.
 */
package com.TelviLia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpDownLoad {

	public static final String THIS_FILE = "HttpDownLoad";
	/**
	 * Holds no state, so one instance serves every client. executionCount counts attempts already
	 * made: it retries after the first and second failures and stops at the third, giving at most
	 * three attempts.
	 */
	public static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {   
 
	        public boolean retryRequest(IOException exception, int executionCount,   
	                HttpContext context) {   
	            if (executionCount >= 3) {  
	                // 超过三次则不再重试请求   
	                return false;   
	            }   
	            // A failed SSL handshake is never retried, whatever the count.
	            if (exception instanceof SSLHandshakeException) {   
	                // 不再重试SSL握手异常   
	                return false;   
	            }   
	            // Requests that carry a body are treated as not idempotent and are not retried.
	            // Every request built here is an HttpGet, so these calls reach the true branch.
	            HttpRequest request = (HttpRequest) context   
	                    .getAttribute(ExecutionContext.HTTP_REQUEST);   
	            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);   
	            if (idempotent) {   
	                // 如果请求方法被认为是幂等的，那么就重试   
	                return true;   
	            }   
	            return false;   
	        }   
	};
	
	public static synchronized String httpPut_Msg(String voiceMsg_path,String infoMsg_id) {
		
		String outfile_path = null;
		return outfile_path;
	}
	// srcType picks the saved extension: jpg, mov (saved as mp4) or mp3; anything else keeps the url's suffix
	public static String downloadFileByhttp(String voiceMsg_path,String writepatch,String msgid,String srcType) {
		// The next line logs the requested URL; the last log line shows the returned name, or null
		// on failure.
		Log.d(THIS_FILE,"downloadFileByhttp srcUrl:"+voiceMsg_path);
		
		// Both the connect timeout and the socket read timeout are 30,000 ms.
		final HttpParams params = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);  
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);  
           
		AbstractHttpClient httpclient = new DefaultHttpClient(params);   
		
		HttpGet hs = new HttpGet(voiceMsg_path);   
        FileOutputStream writer = null;  
        String outfile_path = null;  
        try {   
        	// writepatch is joined to the file name by plain string concatenation, so it must end
        	// with a path separator, as in "/sdcard/dl/" + "photo" + ".jpg".
        	File outfile = new File(writepatch);
			if(!outfile.exists())
				outfile.mkdirs();
			// The title and suffix come from the last URL segment. For ".../photo.png" the split
			// on "." gives two parts: title "photo" and suffix "png". For "a.b.c" or "photo", the
			// whole segment becomes the title and the suffix stays empty.
			String[] aryfile=voiceMsg_path.split("\\/");
			String suffixName = aryfile[aryfile.length-1];
			String[] files = suffixName.split("\\.");
			String fileTitle ="";
			String fileSuffix ="";
			if(files.length==2)
			{
				fileTitle = files[0];
				fileSuffix = files[1];
			}
			else
			{
				fileTitle = suffixName;
			}
			
			//给个指定的默认的存储文件类型
			if(srcType!=null){
				if(fileTitle.indexOf(srcType)!=-1){
					
				}
			}
			//给个默认的存储文件类型哦
			String defaultFileType = "jpg";
			if(!"jpg".equalsIgnoreCase(srcType)){
				defaultFileType = fileSuffix;
			}
			if("mov".equalsIgnoreCase(srcType)){
				defaultFileType = "mp4";
			}
			if("mp3".equalsIgnoreCase(srcType)){
				defaultFileType = "mp3";
			}
			
			
			File objfile = null;
			// An empty extension yields a name with no trailing dot.
			if(defaultFileType.length()>0)
				objfile = new File(writepatch+fileTitle+"."+defaultFileType);
			else
				objfile = new File(writepatch+fileTitle);
			
			// The old file is deleted before the request is sent, so a failed download leaves no
			// earlier copy at that path.
			if(objfile.exists())
			{
				objfile.delete();
				if(defaultFileType.length()>0)
					objfile = new File(writepatch+fileTitle+"."+defaultFileType);
				else
					objfile = new File(writepatch+fileTitle);
			}
			
			// The credentials apply to any host, port and realm, but only under the Digest scheme.
			httpclient.getCredentialsProvider().setCredentials(
		            new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT,AuthScope.ANY_REALM,"Digest"),
		            new UsernamePasswordCredentials("YOUR_DIGEST_USERNAME","YOUR_DIGEST_PASSWORD"));
			
			httpclient.setHttpRequestRetryHandler(retryHandler);  
			// Failures that remain after retries throw IOException. It is caught below, and the
			// method returns null.
			HttpResponse response = httpclient.execute(hs);   
			HttpEntity entity = response.getEntity();  
            
            // If the response does not enclose an entity, there is no need   
            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
            	writer = new FileOutputStream(objfile); // 文件写入本地   
            	
            	// The body is copied in chunks of up to 2048 bytes until read returns -1. An
            	// IOException in mid-copy returns null, but bytes already written stay in the
            	// file.
            	byte[] byteV = new byte[2048];   
                InputStream fris = entity.getContent();
                int len = 0; 
                while ((len = fris.read(byteV)) != -1) {   
                	writer.write(byteV, 0, len);   
                }
                // Only the file name is returned, without writepatch; callers must prepend the
                // directory themselves.
                if(defaultFileType.length()>0)
                	outfile_path = fileTitle+"."+defaultFileType;
                else
                	outfile_path = fileTitle;
            } 
            else 
            {   
                // Do nothing
            }   
        } catch (ClientProtocolException e) {   
            e.printStackTrace();   
        } catch (IOException e) {   
            e.printStackTrace();   
        } finally {   
            // The stream is closed before the client shuts down. Each call owns its client, so
            // shutting it down does not affect other downloads.
            if (writer != null) {   
                try {   
                    writer.close();   
                } catch (IOException e) {   
                    e.printStackTrace();   
                }   
            }    
            httpclient.getConnectionManager().shutdown();   
        }   
        Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfile_path);
		return outfile_path;
	}
	
	/**
	 * This overload has no srcType and always saves with an extension, taken from the URL or else
	 * "mp3".
	 */
	public static String downloadFileByhttp(String voiceMsg_path,String writepatch,String msgid) {
		Log.d(THIS_FILE,"srcUrl:"+voiceMsg_path);
		
		final HttpParams params = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);  
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);  
           
		AbstractHttpClient httpclient = new DefaultHttpClient(params);   
		
		HttpGet hs = new HttpGet(voiceMsg_path);   
        FileOutputStream writer = null;  
        String outfile_path = null;  
        try {   
        	File outfile = new File(writepatch);
			if(!outfile.exists())
				outfile.mkdirs();
			String[] aryfile=voiceMsg_path.split("\\/");
			String suffixName = aryfile[aryfile.length-1];
			String[] files = suffixName.split("\\.");
			String fileTitle ="";
			// 没有扩展名时按 mp3 存储
			String fileSuffix ="mp3";
			// For "voice" the result is "voice.mp3". For "a.b.amr" there are three parts, so the
			// title is "a.b.amr" and the saved name is "a.b.amr.mp3".
			if(files.length==2)
			{
				fileTitle = files[0];
				fileSuffix = files[1];
			}
			else
			{
				fileTitle = suffixName;
			}
			
			// fileSuffix is never empty here, so the name always contains a dot.
			File objfile = new File(writepatch+fileTitle+"."+fileSuffix);
			if(objfile.exists())
			{
				objfile.delete();
				objfile = new File(writepatch+fileTitle+"."+fileSuffix);
			}
			
			httpclient.getCredentialsProvider().setCredentials(
		            new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT,AuthScope.ANY_REALM,"Digest"),
		            new UsernamePasswordCredentials("YOUR_DIGEST_USERNAME","YOUR_DIGEST_PASSWORD"));
			
			httpclient.setHttpRequestRetryHandler(retryHandler);  
			HttpResponse response = httpclient.execute(hs);   
			HttpEntity entity = response.getEntity();  
            
            // If the response does not enclose an entity, there is no need   
            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
            	writer = new FileOutputStream(objfile); // 文件写入本地   
            	
            	byte[] byteV = new byte[2048];   
                InputStream fris = entity.getContent();
                int len = 0; 
                while ((len = fris.read(byteV)) != -1) {   
                	writer.write(byteV, 0, len);   
                }
                // The name is set only after the whole body has been copied.
                outfile_path = fileTitle+"."+fileSuffix;
            } 
            else 
            {   
                // Do nothing
            }   
        } catch (ClientProtocolException e) {   
            e.printStackTrace();   
        } catch (IOException e) {   
            e.printStackTrace();   
        } finally {   
            if (writer != null) {   
                try {   
                    writer.close();   
                } catch (IOException e) {   
                    e.printStackTrace();   
                }   
            }    
            httpclient.getConnectionManager().shutdown();   
        }   
        Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfile_path);
		return outfile_path;
	}
	
	//-------------新的需要来存储图片的----------------------------
	public static String downloadPicByhttp(String voiceMsg_path,String writepatch,String msgid) {
		
		Log.d(THIS_FILE,"srcUrl:"+voiceMsg_path);
		
		String outfile_path= null;
		
		if(voiceMsg_path==null || voiceMsg_path.equalsIgnoreCase("loccal") || voiceMsg_path.length()<=8)
		{
			return null;
		}
		
		final HttpParams params = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);  
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);  
           
		AbstractHttpClient httpclient = new DefaultHttpClient(params);   
		
		HttpGet hs = new HttpGet(voiceMsg_path);   
        FileOutputStream writer = null;   
        try {   
        	File outfile = new File(writepatch);
			if(!outfile.exists())
				outfile.mkdirs();
			String[] aryfile=voiceMsg_path.split("\\/");
			String suffixName = aryfile[aryfile.length-1];
			String[] files = suffixName.split("\\.");
			String fileTitle ="";
			String fileSuffix ="";
			// Naming works as in the srcType overload, but the extension comes only from the URL,
			// with no default.
			if(files.length==2)
			{
				fileTitle = files[0];
				fileSuffix = files[1];
			}
			else
			{
				fileTitle = suffixName;
			}
			File objfile = null;
			if(fileSuffix.length()>0)
				objfile = new File(writepatch+fileTitle+"."+fileSuffix);
			else
				objfile = new File(writepatch+fileTitle);
			
			if(objfile.exists())
			{
				objfile.delete();
				if(fileSuffix.length()>0)
					objfile = new File(writepatch+fileTitle+"."+fileSuffix);
				else
					objfile = new File(writepatch+fileTitle);
			}
			
			httpclient.getCredentialsProvider().setCredentials(
		            new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT,AuthScope.ANY_REALM,"Digest"),
		            new UsernamePasswordCredentials("YOUR_DIGEST_USERNAME","YOUR_DIGEST_PASSWORD"));
			
			httpclient.setHttpRequestRetryHandler(retryHandler);  
			HttpResponse response = httpclient.execute(hs);   
			HttpEntity entity = response.getEntity();  
            
            // If the response does not enclose an entity, there is no need   
            if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
            	writer = new FileOutputStream(objfile); // 文件写入本地   
            	byte[] byteV = new byte[2048];   
                InputStream fris = entity.getContent();
                int len = 0; 
                while ((len = fris.read(byteV)) != -1) {   
                	writer.write(byteV, 0, len);   
                }  
                // An empty suffix returns the bare title, matching the file actually written.
                if(fileSuffix.length()>0)
                	outfile_path = fileTitle+"."+fileSuffix;
                else
                	outfile_path = fileTitle;
            } 
            else 
            {   
                // Do nothing
            }   
        } catch (ClientProtocolException e) {   
            e.printStackTrace();
        } catch (IOException e) {   
            e.printStackTrace();   
        } finally {   
            if (writer != null) {   
                try {   
                    writer.close();   
                } catch (IOException e) {   
                    e.printStackTrace();   
                }   
            }    
            httpclient.getConnectionManager().shutdown();   
        }   
        Log.d(THIS_FILE,"downloadFileByhttp: end outfilename:"+outfile_path);
		return outfile_path;
	}

}
