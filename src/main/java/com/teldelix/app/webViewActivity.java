/*
 * Opens the URL from the "url_to_load" extra in a full-screen WebView with JavaScript on, and logs
 * an app view under the screen name from "analytics_screen_name". Every link the page follows
 * loads in the same WebView, and page script can close the activity by calling
 * mObjJS.performClick(). onStart and onStop report the activity's lifetime through EasyTracker.
 */
package com.teldelix.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class webViewActivity extends ActionBarActivity {
	// Tracker (Google Analytics)
	static Tracker tracker = null;
	//
	private WebView popup_webview;
	private String baseurl = null;
	//
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.popup_web_layout);
		try{
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		//
		String analytics_screen_name = null;
		//
        Bundle datas = getIntent().getExtras();
		if(datas!=null){
	        if(datas.containsKey("url_to_load"))
	        baseurl = datas.getString("url_to_load");
	        if(datas.containsKey("analytics_screen_name"))
	        analytics_screen_name = datas.getString("analytics_screen_name");
	        }
		//****** TRACKER ********//
		tracker=GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		tracker.set("&cd", null);
		// The analytics_screen_name extra is applied after "&cd" is cleared; when that extra is
		// absent, null is set.
		tracker.set("&cd", analytics_screen_name);
        tracker.send(MapBuilder.createAppView().build());
        //****         ********//
		//
		popup_webview = (WebView) findViewById(R.id.popup_webview);
		popup_webview.getSettings().setJavaScriptEnabled(true);
		// JAVAscript interface
		popup_webview.addJavascriptInterface(new Object() {
		@JavascriptInterface
		public void performClick() {
		finish();
		}
		}, "mObjJS");
	
		popup_webview.setWebViewClient(new WebViewClient() {
		// Returning true after loadUrl keeps every navigation inside this WebView rather than
		// passing it to another app.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
		}
		public void onPageFinished(WebView view, String url) {
		} 
		});
		popup_webview.loadUrl(baseurl);
				}catch(Exception e){
					
				}
	}
	//google 	
	@Override
	protected void onStart() {
		super.onStart();
		//** TRACKER **//
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		//** TRACKER **//
		EasyTracker.getInstance(this).activityStop(this);
	}
}
