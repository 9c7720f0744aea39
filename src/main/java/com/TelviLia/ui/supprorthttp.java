/*
 * Hosts a WebView for the support pages. The caller supplies "title" for the header and "url" for
 * the page to load, and may pass "option" equal to "1" to preload HTTP credentials for API_HOST.
 * The WebViewClient keeps ordinary links inside the view, but hands tel: links, mailto: links and
 * the buy link from the noexistbuy resource to other apps. It also answers HTTP auth challenges
 * from API_HOST and asks the user what to do on certificate errors. The back key steps through
 * page history before it closes the screen.
 */
package com.TelviLia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.TelviLia.R;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.PreferencesProviderWrapper;

public class supprorthttp  extends Activity{
	private static final String API_HOST = "api.service.example";
	public WebView webview;
	 /**
	  * Builds an ACTION_SEND intent with type message/rfc822. The address goes in a one-element
	  * array, as EXTRA_EMAIL expects, while cc is stored as a single string.
	  */
	 public final Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
	        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(android.content.Intent.EXTRA_CC, cc);
	        intent.setType("message/rfc822");
	        return intent;
	    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 // The stored "language" preference, empty when unset, is passed to Concast.switchLanguage
    	 // before super.onCreate and before setContentView inflates the layout.
    	 Concast.switchLanguage(
         		new PreferencesProviderWrapper(supprorthttp.this).getPreferenceStringValue("language", ""),
         		 supprorthttp.this
         		 );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support); 
        
        webview = (WebView)findViewById(R.id.webview);   
        webview.getSettings().setJavaScriptEnabled(true);   
        webview. getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // A scale of 0 leaves the zoom to the WebView default. Combined with the wide viewport and
        // overview mode, this lets the page be laid out to the screen width.
        webview.setInitialScale(0);
        webview.getSettings().setUserAgentString("VOIP-API-Agent");
        webview.getSettings().setSavePassword(false);
        
        Intent intent = this.getIntent();
        String option = intent.getStringExtra("option");
		// Only "1", compared ignoring case, stores credentials for API_HOST with an empty realm
		// before any page loads. Without it, challenges from that host are still answered in
		// onReceivedHttpAuthRequest below.
		if(option !=null && option.equalsIgnoreCase("1"))
		{
			 
			webview.setHttpAuthUsernamePassword(API_HOST, "", "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
		}
		
		
		
       
       webview.setWebViewClient(new WebViewClient() {
          
			
			// The tel: and mailto: checks use indexOf == 0, so they are case-sensitive prefix
			// tests, while the buy link must equal the resource string ignoring case. Each handled
			// link reloads the current page and returns true, so the WebView does not try to open
			// the link itself. Anything else goes to the default handling, which lets the WebView
			// load the URL.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 System.out.println("shouldOverrideUrlLoading url:" + url);
				 if (url != null && url.indexOf("tel:") == 0){
					    Intent callIntent = new Intent(Intent.ACTION_DIAL);
					    callIntent.setData(Uri.parse(url));
					    startActivity(callIntent);
					    view.reload();
		                return true;
					  }
					if (url != null && url.indexOf("mailto:") == 0){
						MailTo mt = MailTo.parse(url);
					    Intent i =  newEmailIntent(supprorthttp.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					    startActivity(i);
					    view.reload();
		                return true;  
					  }
					final String buyaction = getString(R.string.noexistbuy);
					if (url != null && url.equalsIgnoreCase(buyaction)){
						Intent buyIntent	=	new Intent("android.intent.action.VIEW", Uri.parse(buyaction));
						startActivity(buyIntent);
					    view.reload();
		                return true;  
					  }
					
					 
                    return super.shouldOverrideUrlLoading(view, url);
			}

 

			// Logs the failure to standard output, then defers to the default handling.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("onReceivedError errorCode:" + errorCode
						+ " description:" + description + " failingUrl:"
						+ failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Host names are compared ignoring case. Challenges from any other host get the
			// default WebViewClient handling.
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,String realm) { 
				if (host != null && API_HOST.equalsIgnoreCase(host)) {
					handler.proceed("YOUR_API_USERNAME", "YOUR_API_PASSWORD");
				} else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
			
			@SuppressLint("NewApi")
			public void onReceivedLoginRequest(WebView view, String realm, String account,String args) { 
				super.onReceivedLoginRequest(view, realm, account, args);
			}

			// The load waits until the user picks a button: "continue" calls proceed and "cancel"
			// aborts the request.
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) { 
				// Let the user decide whether to continue despite the certificate error
				final AlertDialog.Builder builder = new AlertDialog.Builder(supprorthttp.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
			}
		});
        findViewById(R.id.advancesetting_done).setOnClickListener(new OnClickListener() {
			
			@Override	
			public void onClick(View arg0) {
				finish();
			}
		});
        TextView top =(TextView)findViewById(R.id.support_text);
        // A missing title leaves the header text from the layout. The url extra is loaded exactly
        // as given.
        String title = intent.getStringExtra("title");
        String url_ = intent.getStringExtra("url");
        
        if(title != null)
        {
        	top.setText(title);
        }
        
      
		webview.loadUrl(url_);
		
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the pages visited inside the WebView. Only when there is no
		// history left does the default key handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
