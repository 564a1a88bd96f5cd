/*
 * Runs a background check when started with an intent whose data string is a URL. If notifications
 * are enabled in preferences and a network is connected, it downloads that URL and posts a
 * notification when the body is longer than 100 characters. The download task's two halves are
 * called in sequence on the service's worker thread, and the task's flag carries the outcome from
 * one to the other. Tapping the notification opens ControlerActivity with a 'notify-new' extra, on
 * top of its parent back stack.
 */
package com.teldelix.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationService extends IntentService {

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		SharedPreferences sharedPref = getSharedPreferences(TulnHelpers.PREFS_NAME, Context.MODE_PRIVATE);	
		// The check runs only when this preference is set and is not 'false' in any letter case. A
		// missing key gives null, which also disables it.
		String notificationTime = sharedPref.getString("notificationTime", null);
	
		// The intent's data is the URL to fetch. With no data this is null, so the URL constructor
		// throws and the task ends without notifying.
		String dataString = workIntent.getDataString();
		
		// Test si un réseau est accessible
		if (isConnected() && notificationTime != null && !notificationTime.equalsIgnoreCase("false")) 
		{
			LoadSimpleHttpDataTask mLoadSimpleHttpData = new LoadSimpleHttpDataTask();
			// Already on the service's worker thread, which stops the service when this returns:
			// the check runs here, to its end.
			mLoadSimpleHttpData.onPostExecute(mLoadSimpleHttpData.doInBackground(dataString));
		}
	}

	private final void createNotification(){

	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.icon)
	        .setAutoCancel(true)
	        .setContentTitle(getResources().getString(R.string.notification_title))
	        .setContentText(getResources().getString(R.string.notification_desc));

	    Intent resultIntent = new Intent(this, ControlerActivity.class);
	    
	    Bundle bdl = new Bundle();
	    bdl.putString("notify-new", "true");
	    resultIntent.putExtras(bdl);	    
	    
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    // Adds the back stack for the Intent (but not the Intent itself)
	    stackBuilder.addParentStack(ControlerActivity.class);
	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(resultIntent);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
	    // instead of creating another.
	    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(resultPendingIntent);
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // mId allows you to update the notification later on.
	    Integer mId = 1;
	    // The fixed id 1 makes each new notification replace the previous one rather than stack
	    // beside it.
	    mNotificationManager.notify(mId, mBuilder.build());
	    
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Timings are in milliseconds: no delay, buzz 70, pause 140, buzz 70, which gives two
		// short pulses.
		long[] pattern = {0, 70, 140, 70};
		// Only perform this pattern one time (-1 means "do not repeat")
		v.vibrate(pattern, -1);
		
	}
	
    /**
     * True only when there is an active network and it reports connected; no active network counts
     * as offline.
     */
    private Boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
           return true;
        else  
            return false;   
    }	
    
	/*
	 *  Télécharge la page distante et notifie si elle contient des données
	 */
	 public class LoadSimpleHttpDataTask extends AsyncTask<String, Void, Void> {		 
		
		 /**
		  * Written by doInBackground and read by onPostExecute. A fresh task per intent means it
		  * starts false on each check.
		  */
		 private Boolean sendNotification = false;
		 
	    @Override
	    protected Void doInBackground(String... urlList)
	    {
	    	// Any failure, whether a bad URL, a network error or another exception, is swallowed
	    	// and leaves sendNotification false, so no notification is posted.
	    	try
	    	{
		    	URL url = new URL(urlList[0]);
		    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();		    	 
		    	try
		    	{
			    	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			    	String datas = ReadInputStream(in);
		    	
			    	// The threshold counts decoded characters: a 100-character reply notifies
			    	// nothing, while a 101-character one notifies.
			    	if (datas.length() > 100) 
			    	{
			    	  sendNotification = true;
			    	}
		    	}
		    	finally
		    	{
		    		// Runs whether reading succeeded or threw, so the connection is released
		    		// before the outer catches run.
		    		urlConnection.disconnect();
		    	}
	    	}
	    	catch (MalformedURLException e) 
	    	{
	    	} 
	    	catch (IOException e) 
	    	{
	    	} 
	    	catch (Exception e) 
	    	{
	    	}
	    	return null;
	    }
	    
		/**
		 * Reads to the end of the stream in 4096-byte chunks, decoding each chunk with the
		 * platform default charset and appending it.
		 */
		private String ReadInputStream(InputStream in) throws IOException 
		{	        	
			StringBuffer stream = new StringBuffer();
	        byte[] b = new byte[4096];
	        for (int n; (n = in.read(b)) != -1;) {
	            stream.append(new String(b, 0, n));
	        }
	        
	        return stream.toString();
		}	    
		
	    @Override
	    protected void onPostExecute(Void result)
	    {
	      super.onPostExecute(result);
	      if (sendNotification) 
	      {
	    	createNotification();  
	      }
	    }
	  }	
}
