/*
 * Shows an HTML banner passed in the "datas" extra in a full-screen WebView, and closes after six
 * seconds or when the close image is tapped. onCreate reports the screen to Google Analytics,
 * hides the action bar, prepares the WebView and schedules a delayed finish on a Handler. The
 * close button cancels that pending finish and finishes at once. onStart and onStop report the
 * activity's lifetime through EasyTracker.
 */
package com.teldelix.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class interstitielActivity extends ActionBarActivity {
	// Tracker (Google Analytics)
	static Tracker tracker=null;
	//
	private Handler myHandler;
	/**
	 * Delay in milliseconds before the banner finishes itself: 6000 ms is six seconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 6000;
  	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.interstitiel);
		//****** TRACKER ********//
		tracker=GoogleAnalytics.getInstance(interstitielActivity.this).getTracker(getResources().getString(R.string.ga_trackingId));
		// The custom-dimension key "&cd" is cleared, then set to the banner's screen name, so the
		// app view hit sent next carries it.
		tracker.set("&cd", null);
		tracker.set("&cd", "Banner interstitiel");
        tracker.send(MapBuilder.createAppView().build());
        //****         ********//
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		//
		WebView banner_wv=(WebView)findViewById(R.id.interstitiel);
		banner_wv.setWebChromeClient(new WebChromeClient());
		banner_wv.clearCache(true);
		banner_wv.clearHistory();
		banner_wv.getSettings().setJavaScriptEnabled(true);
		ImageView interstitiel_closer_bt = (ImageView) findViewById(R.id.interstitiel_closer_bt);
		//Handle WEBVIEW
		try{
        Bundle datas = getIntent().getExtras();
	// Without a "datas" extra nothing is loaded, but the timer and the close button are still set
	// up.
	if(datas!=null&&datas.containsKey("datas")){
		String stringDatas=datas.getString("datas");
		banner_wv.loadData(stringDatas, "text/html", "utf-8");
	}
		Runnable myRunnable = new Runnable(){//fermeture automatique de l'interstitiel
		               public void run(){
		            	   finish();
		               }
		            }; 
        myHandler = new Handler();
        myHandler.postDelayed(myRunnable, SPLASH_DISPLAY_LENGHT);            
		interstitiel_closer_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			// Removing the pending runnable stops the timer from calling finish a second time
			// after the tap.
			myHandler.removeCallbacks(myRunnable);
			finish();
			}
		});
	}catch(Exception e){}	
	}
	
	//google 	
	@Override
	protected void onStart(){
	super.onStart();
	//** TRACKER **//
	EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop(){
	super.onStop();
	//** TRACKER **//
	EasyTracker.getInstance(this).activityStop(this);
    }
}
