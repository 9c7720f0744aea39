/*
 * Uploads a local media file as a multipart POST to upload.php at the address in the
 * file_proxyaddress string resource, sending the file as part "ufile" and the current year and
 * month, formatted "/yyyy/MM/", as part "ipath". post1 and post both build this request with
 * digest credentials and send it a second time if the first status is not 200. post also uploads a
 * temporary copy named without .jpg or .mp4, installs the shared retryHandler, and in a finally
 * block deletes that copy and shuts down the client. Each call creates and shuts down its own
 * client.
 */
package com.TelviLia.utils;

import android.content.Context;

import com.TelviLia.R;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class httpclient_upload {
	  public final static String THIS_FILE = "httpclient_upload";
	/**
	 * Consulted after an IOException during execute: it refuses once executionCount reaches 3 or
	 * on an SSL handshake failure, and otherwise retries only requests that carry no body.
	 */
	public static  HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
    	@Override
    	public boolean retryRequest(IOException exception, int executionCount,
    	        HttpContext context) {
    	    // give up after 3 attempts
    		if (executionCount >= 3) {
	    	   return false;
	    	}   
	    	// does not retry on SSL handshake exception. 
	    	if (exception instanceof SSLHandshakeException) {
	    	    return false;
	    	} 
	    	
	    	// The request being executed, as the client stores it in the execution context.
	    	HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
	    	// "Retry if the request is considered idempotent"
	    	if (!(request instanceof HttpEntityEnclosingRequest)) {
	    	   return true;
	    	}           
	    	return false;
	   }
    };
    /**
     * Uses 3-second timeouts and no retry handler, and sends the original file under the stripped
     * name. Returns -1 only for a null path and 0 whenever it returns normally, including for an
     * empty path, a missing file or a non-200 reply.
     */
    public static int post1(String filepath,Context Context) throws ClientProtocolException, IOException, JSONException{
    	
    	if(filepath==null ){
    		return -1;
    	}
    	String fileproxyaddress=Context.getResources().getString(R.string.file_proxyaddress);
    	 
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Timeouts are in milliseconds, so both connecting and each read may wait 3 s before
		// failing.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpConnectionParams.setLinger(httpParameters, 1*1000);
		AbstractHttpClient mHttpClient = new DefaultHttpClient(httpParameters); 
		mHttpClient.getParams().setParameter("http.protocol.version",HttpVersion.HTTP_1_1);

    	String sendFileName=filepath;
    	
        // Strips ".jpg" and ".mp4" anywhere in the path, e.g. "/sd/a.jpg" becomes "/sd/a"; the
        // original path is checked and sent under this stripped name.
        sendFileName=sendFileName.replace(".jpg", "");
 	    sendFileName=sendFileName.replace(".mp4", "");
 	    Log.d(THIS_FILE,"UpLoadFileToServer sendFileName:"+sendFileName+" pathToOurFile:"+filepath);
    	DateFormat formatter = new SimpleDateFormat("/yyyy/MM/");
		long times=System.currentTimeMillis();
	    String datetime= formatter.format( new Date(times));
		String httpPostUrl = fileproxyaddress+"/upload.php";
		
		HttpEntityEnclosingRequestBase httpPostreq = new HttpPost(httpPostUrl);
		
		File fileToUpload = new File(filepath);
		if(!fileToUpload.exists()){
			return 0;
		}
		// The part reads bytes from the original path but carries the stripped name, so
		// "/sd/a.jpg" is sent as "a".
		Part[] parts = {
		new FilePart("ufile", new File(sendFileName).getName(), fileToUpload),new StringPart("ipath", datetime) };
		
		httpPostreq.setEntity(new MultipartEntity(parts));
		// The credentials apply to any host, port and realm, but only under the digest scheme.
		mHttpClient.getCredentialsProvider().setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM,AuthPolicy.DIGEST),
					new UsernamePasswordCredentials("YOUR_USERNAME","YOUR_PASSWORD"));
		HttpResponse httpResponse=mHttpClient.execute(httpPostreq);
		int status=httpResponse.getStatusLine().getStatusCode();
		Log.d(THIS_FILE,"status 2 response:"+status);
		// Sends the same request object once more; whatever the second status is, that response
		// replaces the first.
		if(status!=200){
			httpResponse=mHttpClient.execute(httpPostreq);
		}
		HttpEntity HttpEntity=httpResponse.getEntity();
		
		
		System.out.println(httpResponse.getStatusLine());
		// Reads the reply body as UTF-8 JSON and fetches its "path" field; a parse error is
		// printed and ignored, and the value has no effect on the result.
		if (HttpEntity != null) {
						String Result=EntityUtils.toString(HttpEntity,"utf-8");
						try {
							JSONObject  jsonObject=new JSONObject (Result);
							
							String   value = (String) jsonObject.get("path"); 
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
		}
		// Releases the entity's stream before the connection manager is shut down.
		if (HttpEntity != null) {
			HttpEntity.consumeContent();
		}
		mHttpClient.getConnectionManager().shutdown();
		return 0;
	}
  /**
   * Returns -1 for a null or empty path, a missing file or a reply other than 200, and 0 otherwise.
   */
  public static  int post(String filepath,Context Context) throws ClientProtocolException, IOException, JSONException
  {
	  	// Unlike post1, an empty path is also rejected here.
	  	if(filepath==null || filepath.length()==0){
	  		   return -1;
	  	}
	  	String fileproxyaddress=Context.getResources().getString(R.string.file_proxyaddress);
	  	 
       

		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts of 30 s, ten times those in post1.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		AbstractHttpClient mHttpClient = new DefaultHttpClient(httpParameters); 
		mHttpClient.getParams().setParameter("http.protocol.version",HttpVersion.HTTP_1_1);
	  	String sendFileName=filepath;
      	
            
        sendFileName=sendFileName.replace(".jpg", "");
 	    sendFileName=sendFileName.replace(".mp4", "");
  		Log.e(THIS_FILE,"httpclient_upload post sendFileName:"+sendFileName+" pathToOurFile:"+filepath);
     	DateFormat formatter = new SimpleDateFormat("/yyyy/MM/");
 		long times=System.currentTimeMillis();
 	    String datetime= formatter.format( new Date(times));
		String httpPostUrl = fileproxyaddress+"/upload.php";
		
		HttpEntityEnclosingRequestBase httpPostreq = new HttpPost(httpPostUrl);
		 // A missing file returns -1 before any copying or network work.
		 if(!new File(filepath).exists()){
				return -1;
		  }
		
		File fileToUpload = new File(filepath);
	
		// upload a copy named without the media extension
		if(sendFileName!=null && !filepath.equalsIgnoreCase(sendFileName)){
			copyMediaFile  copyfile=new copyMediaFile();
			File src=new File(filepath);
			File dst=new File(sendFileName);
			try {
				copyfile.copyfile(src, dst, true);
				// The upload switches to the copy only after the copy succeeds; if copying throws,
				// the original file is sent under its own name.
				fileToUpload=new File(sendFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The part name is the uploaded file's own name, so when the copy is used, "/sd/a.jpg" is
		// sent as "a".
		Part[] parts = {
		new FilePart("ufile", fileToUpload.getName(), fileToUpload),new StringPart("ipath", datetime) };
		
		   
		httpPostreq.setEntity(new MultipartEntity(parts));
		mHttpClient.getCredentialsProvider().setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM,AuthPolicy.DIGEST),
					new UsernamePasswordCredentials("YOUR_USERNAME","YOUR_PASSWORD"));
		
		// Because this request carries a multipart body, the handler declines IO-level retries for
		// it; the only other send is the explicit one on a non-200 status.
		mHttpClient.setHttpRequestRetryHandler(retryHandler);
		int code;
		try {
		HttpResponse httpResponse=mHttpClient.execute(httpPostreq);
		code = httpResponse.getStatusLine().getStatusCode();
		Log.e(THIS_FILE,"httpclient_upload post status 1 response:"+code);
		if(code!=200){
				// Consuming the first reply's body releases its connection before the same request
				// is executed again on this client.
				EntityUtils.consume(httpResponse.getEntity());
				httpResponse=mHttpClient.execute(httpPostreq);
		}
		// The result depends on this status, which is the second reply's status whenever the first
		// was not 200.
		code = httpResponse.getStatusLine().getStatusCode();
		Log.e(THIS_FILE,"httpclient_upload post status 2 response:"+code);
		} finally {
		// Deletes only the temporary copy; the original file is never removed. This step and the
		// shutdown also run if execute throws.
		if(sendFileName!=null && !filepath.equalsIgnoreCase(sendFileName)){
            File dst=new File(sendFileName);
            if(dst.exists()){
                dst.delete();
            }
        }
		 mHttpClient.getConnectionManager().shutdown(); 
		}
		// Only a final status of 200 maps to 0. If execute throws, the exception propagates after
		// the finally block and nothing is returned.
		return code==200 ? 0 : -1;
  }
  

  
}
