/*
 * Keeps the app's user profile and session settings, and runs its web service calls. The contact
 * form values live in one row of a private SQLite table. Session state lives in static fields of
 * ControlerActivity and is mirrored to SharedPreferences. Every request goes through
 * sendHttpRequest, which packs a URL, a numeric callback ID and extra keys into a HashMap and
 * starts LoadSimpleHttpDataTask. That task fetches the body by POST or GET, and its onPostExecute
 * switches on the callback ID to update session fields, dialogs, banners or lists, or to start
 * LoadingXmlResultats for SAX parsing. The constructor stores the activity in a static field that
 * dialogs and fragment switches cast to ControlerActivity, so an instance must exist before those
 * calls.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Not a singleton: each instance keeps its own form fields, but all instances share the static
 * activity and the preference file named by PREFS_NAME.
 */
public class TulnHelpers {
	
	/**
	 * Used to open the database and the preferences, show toasts and start the interstitial
	 * activity.
	 */
	private Context context;
    /**
     * Static, so the most recently constructed instance sets the activity for every instance and
     * for the static FragmentSwitcher.
     */
    private static Activity parentActivity;
	final String MY_DATABASE_NAME = "myTulnUserDB";
	final String MY_DATABASE_TABLE = "tuln_user";
	public static final String PREFS_NAME = "MyTULN_Settings";
	/**
	 * Callback IDs handled by onPostExecute: 1 loads the session counts and partner links, 2
	 * refreshes the subscription flags, 3 handles the answer to sendMail; the other cases, 4 to
	 * 13, are reached with literal IDs.
	 */
	private static Integer RECUP_INFOS_NB_PROG = 1;
	private static Integer CHECK_INSCR_SERVICES = 2;
	private static Integer SEND_MAIL = 3;
	
	/* vars user */
	public String mForm_civilite = null; 
	/**
	 * Every error flag starts true, so a field counts as missing until checkUserValues finds it
	 * non-empty.
	 */
	public Boolean mForm_civilite_error = true; 
	public Integer mForm_civilite_pos = null; 
	public String mForm_nom = null; 
	public Boolean mForm_nom_error = true;
	public String mForm_prenom = null; 
	public Boolean mForm_prenom_error = true;
	public String mForm_email = null; 
	public Boolean mForm_email_error = true;
	public String mForm_localite = null; 
	public Boolean mForm_localite_error = true;
	public String mForm_cp = null; 
	public Boolean mForm_cp_error = true;
	public String mForm_tel = null; 
	public Boolean mForm_tel_error = true;
	public String lastActivity = null;
	
	/* vars pour formulaire recherche de resultats */
	public int SpinnerSurfPos = 0;
	public int SpinnerInvestPos = 0;
	public int SpinnerGpsPos = 0;
	public String mLocaliteParam = null;
	public Boolean bTsetEnabled = false;
	public String mSearchURLParams = null;
	public String mSurfaceParam = null;
	public String mOtherParams = null;
	public String mCriteresDisplay = null;
	public String mLocaliteDisplay = null;
	public String mTypeInvestDisplay = null;
	public Boolean mShowAlertAgentResultat = true;
	
	/**
	 * Compared, ignoring case, with the md5_tag carried by a callback 6 response to decide whether
	 * the ad goes into the footer web view or is fetched as an interstitial.
	 */
	public String banner_footer_md5_tag = "0f7e03e718663195ae308319c9881d3c";
	public String banner_interstitiel_md5_tag = "da834be93b1f32af98779e89019bff30";
	
	// callback ID of the last request sent
	Integer memo_callbackID = 0;
	
	/**
	 * Loads any saved profile at once; checkUserValues(true) also sets
	 * ControlerActivity.user_logged and, for a valid email, mSessionUserEmail.
	 */
	public TulnHelpers(Context context, Activity activity) {
		this.context = context;
		parentActivity = activity;
		this.checkUserValues(true);
	} //constructor
	
	public void showToast(final CharSequence msg) {
		// posted to the UI thread: the background tasks call it too
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Shows a CustomDialogFragment with the given dialog ID and an empty title and mention. Any
	 * failure, for example an activity that is not a ControlerActivity, is swallowed without a
	 * message.
	 */
	public void alert(int dialogID,String text_msg) {
		
		try	{
			
			// When a dialog is already attached and visible, the new message is dropped rather
			// than stacked over it.
			if (ControlerActivity.dialogAttach == null || !ControlerActivity.dialogAttach.isVisible())    {
			
		        FragmentTransaction ft = ((ControlerActivity)parentActivity).getSupportFragmentManager().beginTransaction();
		        Fragment prev = ((ControlerActivity)parentActivity).getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
		        
		        // Any earlier fragment with the same tag is removed in the same transaction, so at
		        // most one CustomDialogFragment with that tag is added.
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        
		        // These two colours are passed into the text and mention colour slots of the
		        // dialog.
		        final int darker_gray = parentActivity.getResources().getColor(R.color.darker_gray);
		        final int medium_gray = parentActivity.getResources().getColor(R.color.medium_gray);
		        
		        CustomDialogFragment.newInstance(dialogID,"",text_msg,"",darker_gray,medium_gray).show(ft, "CustomDialogFragment");
				
			}
		} catch (Exception e) {
		}
	} //alert
	
	/**
	 * Unlike alert, this skips the visible-dialog check and always replaces any dialog with the
	 * same tag, using the caller's title, mention and colours.
	 */
	public void custom_alert(String title,String text_msg,String mention,int txt_color,int mention_color) {
		
		try	{
		
		FragmentTransaction ft = ((ControlerActivity)parentActivity).getSupportFragmentManager().beginTransaction();
	    Fragment prev = ((ControlerActivity)parentActivity).getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
	    
	    if (prev != null)
	        ft.remove(prev);
	    
	    CustomDialogFragment.newInstance(CustomDialogFragment.MESSAGE,title,text_msg,mention,txt_color,mention_color).show(ft, "CustomDialogFragment");
		
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Drops the last five characters; for example "Lyon 69000" (10 chars) gives "Lyon ". Null or
	 * empty input gives "", and so does input shorter than five characters, because the negative
	 * end index throws and is caught.
	 */
	public String trim_dept(String txt) {
		String ret="";
		
		try {
			if (txt != null && txt.length() > 0)
				ret = txt.substring(0,txt.length()-5);
		} catch (Exception e) { }
			
		return ret;
	}
	
	/**
	 * Fills the mForm_ fields from the first row of the user table and creates the table on first
	 * use. When the table is empty the fields keep their current values. On any failure the
	 * database is closed and the fields may be partly filled.
	 */
	public void getUserValues() {
		SQLiteDatabase myDB = null;

		try {	
			myDB = context.openOrCreateDatabase(MY_DATABASE_NAME,Context.MODE_PRIVATE, null);
			// SQLite does not enforce the varchar and char lengths, so these sizes only document
			// the expected widths.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DATABASE_TABLE + "("
					+ "`userID` INTEGER PRIMARY KEY,"
					+ "`userCivilite` varchar(4) default NULL,"
					+ "`userNom` varchar(30) default NULL,"
					+ "`userPrenom` varchar(20) default NULL,"
					+ "`userEmail` varchar(80) default NULL,"
					+ "`userLocalite` varchar(65) default NULL,"
					+ "`userCp` char(5) default NULL,"
					+ "`userTel` varchar(15) default NULL)");
					
			// The table is used as a single-row store; only the first row returned is read.
			Cursor cursor = myDB.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " WHERE 1 LIMIT 1", null);
			
			if (cursor.getCount() >= 1) {
				cursor.moveToFirst();
				
				mForm_civilite = cursor.getString(cursor.getColumnIndex("userCivilite")); 
				mForm_nom = cursor.getString(cursor.getColumnIndex("userNom"));
				mForm_prenom = cursor.getString(cursor.getColumnIndex("userPrenom"));
				mForm_email = cursor.getString(cursor.getColumnIndex("userEmail"));
				mForm_localite = cursor.getString(cursor.getColumnIndex("userLocalite"));
				mForm_cp = cursor.getString(cursor.getColumnIndex("userCp"));
				mForm_tel = cursor.getString(cursor.getColumnIndex("userTel"));
			}
			cursor.close();
			myDB.close();
		} catch (Exception e) {
			if (myDB != null)
				myDB.close();
		}
	}
	
	/**
	 * With saved true, reloads the fields from the database; with false, clears every field to "",
	 * so every error flag becomes true and the result is false. Each field must be non-empty, and
	 * the email must also match the platform email pattern. The combined result is copied to
	 * ControlerActivity.user_logged, which sendMail checks. If an exception occurs, false is
	 * returned and user_logged keeps its old value.
	 */
	public Boolean checkUserValues(Boolean saved) {
		
		Boolean no_error = true;
		
		try {
	
			if (saved) {
				getUserValues();
			} else {
				mForm_civilite = "";
				mForm_nom = "";
				mForm_prenom = "";
				mForm_email = "";
				mForm_localite = "";
				mForm_cp = "";
				mForm_tel = "";
			}
			
			if (mForm_civilite != null && mForm_civilite.length()>0)
				mForm_civilite_error = false;
			else {
				no_error = false;
				mForm_civilite_error = true;
			}
			
			if (mForm_nom != null && mForm_nom.length()>0)
				mForm_nom_error = false;
			else {
				no_error = false;
				mForm_nom_error = true;
			}
			
			if (mForm_prenom != null && mForm_prenom.length()>0)
				mForm_prenom_error = false;
			else {
				no_error = false;
				mForm_prenom_error = true;
			}
			
			// isValidEmail also writes the email back into mForm_email; a valid address is
			// published as the session email.
			if (mForm_email != null && mForm_email.length()>0 && isValidEmail(mForm_email))	{
				mForm_email_error = false;
				ControlerActivity.mSessionUserEmail = mForm_email;
			} else {
				no_error = false;
				mForm_email_error = true;
			}
			
			if (mForm_localite != null && mForm_localite.length()>0)
				mForm_localite_error = false;
			else {
				no_error = false;
				mForm_localite_error = true;
			}
			
			if (mForm_cp != null && mForm_cp.length()>0)
				mForm_cp_error = false;
			else {
				no_error = false;
				mForm_cp_error = true;
			}
				
			if (mForm_tel != null && mForm_tel.length()>0)
				mForm_tel_error = false;
			else {
				no_error = false;
				mForm_tel_error = true;
			}
			
			// Only reached after all seven checks, so a caught exception leaves this flag
			// unchanged.
			ControlerActivity.user_logged = no_error;
		} catch (Exception e) {
			no_error = false;
		}
		
		return no_error;
	}
	
	/**
	 * Trims each non-null field in place and writes only those columns, so a null field leaves the
	 * stored column unchanged. The code inserts when the table is empty; otherwise it calls update
	 * with a null where clause, which changes every row, matching the single-row use.
	 */
	public void saveUserValues() {
		SQLiteDatabase myDB = null;
		
		try {	
			myDB = context.openOrCreateDatabase(MY_DATABASE_NAME,Context.MODE_PRIVATE, null);
			Cursor cursor = myDB.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " WHERE 1 LIMIT 1", null);
			ContentValues initialValues = new ContentValues();
			
			if (mForm_civilite != null) {
				mForm_civilite = mForm_civilite.trim();
				initialValues.put("userCivilite",mForm_civilite);
			}
			
			if (mForm_nom != null) {
				mForm_nom = mForm_nom.trim();
				initialValues.put("userNom",mForm_nom);
			}
			
			if (mForm_prenom != null) {
				mForm_prenom = mForm_prenom.trim();
				initialValues.put("userPrenom",mForm_prenom);
			}
			
			if (mForm_email != null) {
				mForm_email = mForm_email.trim();
				initialValues.put("userEmail",mForm_email);
			}
			
			if (mForm_localite != null) {
				mForm_localite = mForm_localite.trim();
				initialValues.put("userLocalite",mForm_localite);
			}
			
			if (mForm_cp != null) {
				mForm_cp = mForm_cp.trim();
				initialValues.put("userCp",mForm_cp);
			}
			
			if (mForm_tel != null) {
				mForm_tel = mForm_tel.trim();
				initialValues.put("userTel",mForm_tel);
			}
			
			// The session email follows the saved value only when it passes validation.
			if (mForm_email != null && mForm_email.length()>0 && isValidEmail(mForm_email)) 
				ControlerActivity.mSessionUserEmail = mForm_email;

			// The cursor is used only for its count, to choose between insert and update.
			if (cursor.getCount() < 1)
				myDB.insert(MY_DATABASE_TABLE, null, initialValues);
			else 
				myDB.update(MY_DATABASE_TABLE, initialValues, null, null);
			
			cursor.close();
			myDB.close();
		} catch (Exception e) {
			if (myDB != null)
				myDB.close();
		}
	}
	
	/**
	 * Builds a query string from the non-null fields, each URL-encoded as UTF-8. The leading "&"
	 * is dropped and startString is put in front. Example: civilite "M", cp "75001", others null,
	 * startString "?" gives "?civ=M&cp=75001". When every field is null, the result is "" without
	 * startString. When encoding fails, the result is null.
	 */
	public String getUserValuesToCookieUrlParam(String startString) {
		
		String url_param = null;
		try {
			url_param = "";
			if (mForm_civilite != null) 
				url_param += "&civ=" + URLEncoder.encode(mForm_civilite, "UTF-8");
			if (mForm_nom != null) 
				url_param += "&nom=" + URLEncoder.encode(mForm_nom, "UTF-8");
			if (mForm_prenom != null) 
				url_param += "&prenom=" + URLEncoder.encode(mForm_prenom, "UTF-8");
			if (mForm_email != null) 
				url_param += "&email=" + URLEncoder.encode(mForm_email, "UTF-8");
			if (mForm_localite != null) 
				url_param += "&loc=" + URLEncoder.encode(mForm_localite, "UTF-8");
			if (mForm_cp != null) 
				url_param += "&cp=" + URLEncoder.encode(mForm_cp, "UTF-8");
			if (mForm_tel != null) 
				url_param += "&tel=" + URLEncoder.encode(mForm_tel, "UTF-8");
			
			if (!url_param.isEmpty()) {
				url_param = url_param.substring(1);
				url_param = startString + url_param;
			}
				
		} catch (Exception e) {
			url_param = null;
		}
		
		return url_param;
	}
	
	
	/**
	 * Both paths return false. A non-empty email sends a CHECK_INSCR_SERVICES request keyed by its
	 * SHA-1 hex, and the reply is handled in case 2. An empty email switches to the home screen
	 * unless ControlerActivity.isRedirected is set. A null email throws and returns false.
	 */
	public Boolean check_services() {
	
		try {
			if (mForm_email.length()>0) {
				String sha1Email = TulnHelpers.SHA1(mForm_email);
				URL url = new URL("http://www.newhomes-portal.example/iphone/search_engine.php?chksrv=1&identity=YOUR_IDENTITY_KEY&u=" + sha1Email);
				sendHttpRequest(url,CHECK_INSCR_SERVICES,null);
			} else {
				if (ControlerActivity.isRedirected == false)
					FragmentSwitcher(ControlerActivity.HOME_SCREEN);
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Besides validating, a matching address is stored into mForm_email, so calling this changes
	 * the form state.
	 */
	public final boolean isValidEmail(CharSequence email) {
	    boolean ret = false;
	    if (email != null) {
	        try {
	            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
	                mForm_email = email.toString();
	                ret = true;
	            }
	        } catch (Exception e) {
	        	ret = false;
	        }
	    }
	    return ret;
	}
	
	/**
	 * Reads until end of stream in 4096-byte chunks and decodes with the platform default charset.
	 * The stream is left open for the caller.
	 */
	public String ReadInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    byte[] b = new byte[4096];
	    for (int n; (n = in.read(b)) != -1;) {
	        stream.write(b, 0, n);
	    }
	    return stream.toString();
	}
	
	/**
	 * Starts a LoadSimpleHttpDataTask for the URL. Nothing is sent when the URL is null or
	 * callbackID is not positive. A null callbackID throws at the comparison and ends in the
	 * connection-error toast and dialog.
	 */
	public void sendHttpRequest(URL url,Integer callbackID,HashMap<String, String> dataObject) {
		
		try {
			
			// Stored before validation; the task's onPreExecute reads it to decide whether to show
			// the dialog progress bar for callback 7.
			memo_callbackID = callbackID;
			
			if (url != null && callbackID > 0) {
					
					// Only the named keys are copied from dataObject; any other key is ignored.
					HashMap<String, String> HttpRequestDatas = new HashMap<String, String>();
					HttpRequestDatas.put("url", url.toString());
					HttpRequestDatas.put("callBackID", Integer.toString(callbackID));
					
					if (dataObject != null) {
						if (dataObject.get("md5_tag")!=null)
							HttpRequestDatas.put("md5_tag", dataObject.get("md5_tag"));
						if (dataObject.get("email")!=null)
							HttpRequestDatas.put("email", dataObject.get("email"));
						if (dataObject.get("password")!=null)
							HttpRequestDatas.put("password", dataObject.get("password"));
						if (dataObject.get("newPW")!=null)
							HttpRequestDatas.put("newPW", dataObject.get("newPW"));
						if (dataObject.get("method")!=null)
							HttpRequestDatas.put("method", dataObject.get("method"));
						if (dataObject.get("flagIdproduit")!=null)
							HttpRequestDatas.put("flagIdproduit", dataObject.get("flagIdproduit"));
						if (dataObject.get("contentType")!=null)
							HttpRequestDatas.put("contentType", dataObject.get("contentType"));
					}

					// Each call builds a new task, so several requests can be in flight, each
					// carrying its own callback ID.
					LoadSimpleHttpDataTask mLoadSimpleHttpData = new LoadSimpleHttpDataTask(TulnHelpers.parentActivity);
					mLoadSimpleHttpData.execute(HttpRequestDatas);
			}
		} catch (Exception e) {
			this.showToast(parentActivity.getResources().getString(R.string.alert_connexion_error));
			this.alert(CustomDialogFragment.CONNEXION_ECHOUEE, "");
		}
	}
	
	/**
	 * Rebuilds an HttpRequestObj from the map sent to the task. A missing or non-numeric
	 * callBackID throws and returns an object with defaults, callback ID 0, which matches no case
	 * in onPostExecute. A malformed URL leaves url null; the object is still filled.
	 */
	public HttpRequestObj hashMapToRequestObject (HashMap<String, String> mHashMap) {
		
       HttpRequestObj mHttpRequestObj = new HttpRequestObj(); 
		
		try {
					
		   int callbackID = Integer.valueOf(mHashMap.get("callBackID"));
		   String getURL = mHashMap.get("url");
			
	       URL url = null;
			  
	       if (getURL != null) {
	      
	    	  try { 
			    	 url = new URL(getURL);
			      } catch (MalformedURLException e) { }

	    	  	mHttpRequestObj.setURL(url);
			    mHttpRequestObj.setCallbackID(callbackID);
			    
			    if (mHashMap.get("flagIdproduit")!=null)
			    	mHttpRequestObj.setflagIdproduit(mHashMap.get("flagIdproduit"));
			    
				   if (mHashMap.get("md5_tag")!=null)
					   mHttpRequestObj.setMd5(mHashMap.get("md5_tag"));
				   if (mHashMap.get("email")!=null)
					   mHttpRequestObj.setEmail(mHashMap.get("email"));
				   if (mHashMap.get("password")!=null)
					   mHttpRequestObj.setPassword(mHashMap.get("password"));
				   if (mHashMap.get("method")!=null)
					   mHttpRequestObj.setMethod(mHashMap.get("method"));
				   // The new-password flag is set only when a non-empty password is also present
				   // in the map.
				   if (mHashMap.get("newPW")!=null && mHashMap.get("password").length()>0)
					   mHttpRequestObj.setNewPassword();
				   if (mHashMap.get("contentType")!=null)
					   mHttpRequestObj.setcontentType(mHashMap.get("contentType"));
				   
	    	  } 
		   
		} catch (Exception e) {
		}
        
		return mHttpRequestObj;
		
	}
  
  public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
      Reader reader = null;
      reader = new InputStreamReader(stream, "UTF-8");        
      char[] buffer = new char[len];
      reader.read(buffer);
      return new String(buffer);
  }
	
	/**
	 * Same service check as check_services, but it asks for JSON, omits the "u" parameter when
	 * there is no email and never switches fragments. The reply refreshes the subscription flags
	 * in case 2.
	 */
	public void checkServices() {
		
		try {
			String str_url = "http://www.newhomes-portal.example/iphone/search_engine.php?identity=YOUR_IDENTITY_KEY&chksrv=1&format=json";
			
			if (mForm_email != null && mForm_email.length()>0) {
				String sha1Email = TulnHelpers.SHA1(mForm_email);
				str_url += "&u=" + sha1Email;
			}
	
			URL url = new URL(str_url);
	
		    sendHttpRequest(url,CHECK_INSCR_SERVICES,null);
			
		} catch (Exception e) {}
	}
	
	
	/**
	 * Asks for the counts, service flags and partner links in one JSON reply, handled in case 1,
	 * which also persists the preferences and may open the home screen.
	 */
	public void getSessionValues() {
		
		try {
			String str_url = "http://www.newhomes-portal.example/iphone/search_engine.php?identity=YOUR_IDENTITY_KEY&count=1&chksrv=1&liens_partenaire=1&format=json";
			
			if (mForm_email != null && mForm_email.length()>0) {
				String sha1Email = TulnHelpers.SHA1(mForm_email);
				str_url += "&u=" + sha1Email;
			}
	
			URL url = new URL(str_url);
	
		    sendHttpRequest(url,RECUP_INFOS_NB_PROG,null);
			
		} catch (Exception e) {}
	}
	
	/**
	 * Sends callback 13 as a GET with content type XML, so the body is kept as an InputSource and
	 * parsed by LoadingXmlResultats("liens-partenaires").
	 */
	public void getLiensPartenaires() {
		
		try {
			
			URL url = new URL("http://www.newhomes-portal.example/iphone/search_engine.php?liens_partenaire=1");
			HashMap<String, String> moreDatas = new HashMap<String, String>();
			moreDatas.put("method", "GET");
			moreDatas.put("contentType", "XML");
			sendHttpRequest(url,13,moreDatas);
			
		} catch (Exception e) {}
	}
	
	/**
	 * Each key uses the current static value as its default, so a missing key leaves the in-memory
	 * value as it is. The sended list defaults to "". Exceptions are swallowed after any
	 * assignments already made.
	 */
	public void restoreSharedPreferences() {
		
		String[] array_type_invest={};
		
		try {
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			/* CONNEXION TYPE */
			ControlerActivity.sPrefConnexionType = mPrefs.getString("sPrefConnexionType", ControlerActivity.sPrefConnexionType);
			/* RUBRIQUE */
			ControlerActivity.mSession_rubrique = mPrefs.getString("mRubrique", ControlerActivity.mSession_rubrique);
			/* LOCALITE */
			ControlerActivity.mSession_localite_display = mPrefs.getString("mlocaliteDisplay", ControlerActivity.mSession_localite_display);
			ControlerActivity.mSessionLocaliteParam = mPrefs.getString("mlocaliteParam", ControlerActivity.mSessionLocaliteParam);
			/* TYPE BIEN */
			ControlerActivity.mPrefSpinnerTypeBienPos = mPrefs.getInt("mTypeBienPos", ControlerActivity.mPrefSpinnerTypeBienPos);
			/* TYPE INVEST */
			ControlerActivity.mPrefSpinnerInvestPos = mPrefs.getInt("mTypeInvestPos", ControlerActivity.mPrefSpinnerInvestPos);
			
			array_type_invest = parentActivity.getResources().getStringArray(R.array.array_type_invest);
			// The saved invest position is reset to 0 only when it is greater than the number of
			// entries; for example, 7 with 5 entries becomes 0.
			if (ControlerActivity.mPrefSpinnerInvestPos > array_type_invest.length) {
				ControlerActivity.mPrefSpinnerInvestPos = 0;
			}
			
			/* EMAIL */
			ControlerActivity.mSessionUserEmail = mPrefs.getString("userEmail", ControlerActivity.mSessionUserEmail);
			/* SENDED LIST */
			ControlerActivity.sended_list = mPrefs.getString("sended", "");
			
		} catch (Exception e) { }
	}
	
	/**
	 * Writes the session fields to preferences, including the three subscription booleans, and
	 * commits synchronously. Any failure is swallowed, so nothing reports a failed save.
	 */
	public void setSharedPreferences() {
		
		try {
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			if (mPrefs != null) {
				SharedPreferences.Editor ed = mPrefs.edit();
				/* CONNEXION TYPE */
				ed.putString("sPrefConnexionType", ControlerActivity.sPrefConnexionType);
				/* RUBRIQUE */
				ed.putString("mRubrique", ControlerActivity.mSession_rubrique);
				/* LOCALITE */
				ed.putString("mlocaliteDisplay", ControlerActivity.mSession_localite_display);
				ed.putString("mlocaliteParam", ControlerActivity.mSessionLocaliteParam);
				/* TYPE BIEN */
				ed.putInt("mTypeBienPos", ControlerActivity.mPrefSpinnerTypeBienPos);
				/* TYPE INVEST */
				ed.putInt("mTypeInvestPos", ControlerActivity.mPrefSpinnerInvestPos);
				/* EMAIL */
				ed.putString("userEmail", ControlerActivity.mSessionUserEmail);
				/* ALERTES NL ETC */
				ed.putBoolean("newsletter", ControlerActivity.mSession_inscr_newsletter);
				ed.putBoolean("alerte", ControlerActivity.mSession_inscr_alerte);
				ed.putBoolean("mailing", ControlerActivity.mSession_inscr_mailing);
				
				ed.commit();
			}
			
			
		} catch (Exception e) { }
	}
	
	/**
	 * Stores lastActivity under "lastActivity"; a null value is passed to putString as is.
	 */
	public void saveLastActivity() {
		
		try {
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			if (mPrefs != null) {
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putString("lastActivity",this.lastActivity);
					
				ed.commit();
			}
			
		} catch (Exception e) { }
		
	}
	
	/**
	 * Values stored under "sended", with the key matched ignoring case, first go through uniqList,
	 * so duplicates are dropped and the order may change.
	 */
	public void savePrefString(String index, String value) {
		
		try {
			if (index.equalsIgnoreCase("sended")) {
				value = uniqList(value);
			}
			
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			if (mPrefs != null) {
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putString(index,value);
					
				ed.commit();
			}
			
		} catch (Exception e) { 
		}
		
	}
	
	/**
	 * Returns null when the key is absent or reading fails.
	 */
	public String getPrefString(String index) {
		SharedPreferences mSettings;
		String strVar = null;
		
		try {
			mSettings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			strVar = mSettings.getString(index, null);
		} catch (Exception e) {}
		
		return strVar;
	}
	
	public void savePrefInt(String index, Integer value) {
		
		try {
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			if (mPrefs != null) {
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putInt(index,value);
					
				ed.commit();
			}
			
		} catch (Exception e) { }
		
	}
	
	/**
	 * An absent key gives 0, not null; null comes back only if reading the preferences throws.
	 */
	public Integer getPrefInt(String index) {
		SharedPreferences mSettings;
		Integer intVar = null;
		Context mContext = this.context;
		
		try {
			mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			intVar = mSettings.getInt(index, 0);
		} catch (Exception e) {}
		
		return intVar;
	}
	
	public void savePrefLong(String index, Long value) {
		
		try {
			SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			if (mPrefs != null) {
				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putLong(index,value);
					
				ed.commit();
			}
			
		} catch (Exception e) { }
		
	}
	
	/**
	 * An absent key or a failed read gives 0.
	 */
	public long getPrefLong(String index) {
		SharedPreferences mSettings;
		long mlong = 0;
		Context mContext = this.context;
		
		try {
			mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mlong = mSettings.getLong(index, mlong);
		} catch (Exception e) {}
		
		return mlong;
	}
	
	/**
	 * Splits on '.', removes duplicates through a HashSet and rejoins with a '.' after each item,
	 * in set order. Example: "12.7.12." splits to 12, 7, 12 (split drops the trailing empty part)
	 * and gives "12.7." or "7.12.". An empty string gives "." and null gives "".
	 */
	public String uniqList(String list) {
		String new_list = "";
		
		try {
			
			Set<String> items = new HashSet<String>(Arrays.asList(list.split("\\.")));
			Set<String> new_items = new HashSet<String>();
			
			for (String item : items) {
				new_items.add(item);
			}
	
			for (String item : new_items) {
				new_list += item +'.';
			}
			
		} catch (Exception e) {}
		
		return new_list;
	}
	
	/**
	 * Matching ignores case; a null array gives false.
	 */
	public boolean inArray(String value, String[] mArray) {
	
		if (mArray != null) {
				for (int i=0;i<mArray.length;i++) {
					if (mArray[i].equalsIgnoreCase(value))
						return true;
				}
		}
		
		return false;
	}
	
	/**
	 * Removes every key in the settings file, including the sended list, the stored password hash
	 * and the saved email.
	 */
	public void clearPref() {
		SharedPreferences mPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mPrefs.edit().clear().commit();
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. The 0x0F masks handle negative bytes: (byte)0xA5 gives "a5" and 0x3F gives
	 * "3f".
	 */
	private static String convertToHex(byte[] data) { 
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) { 
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do { 
	            buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
	            halfbyte = b & 0x0F;
	        } while(two_halfs++ < 1);
	    } 
	    return buf.toString();
	}  
	
	/**
	 * Hashes the ISO-8859-1 bytes of the text and returns 40 lowercase hex characters. Passing
	 * text.length() as the byte count works because that charset uses one byte per character;
	 * characters outside it are encoded as '?'. Null text throws to the caller.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    byte[] sha1hash = null;
	    md.update(text.getBytes("iso-8859-1"), 0, text.length()); 
	    sha1hash = md.digest(); 
	    return convertToHex(sha1hash); 
	}
	
	/**
	 * Carries one request through the task: the inputs copied from the map, then the reply as
	 * callbackData (string) or xmlBackData (XML source). success and error are combined in
	 * onPostExecute, where only success without error leads to the switch.
	 */
	public class HttpRequestObj {
		
		URL url = null;
		Boolean success = false;
		Boolean error = false;
		Integer callbackID = 0;
		String callbackData = null;
		InputSource xmlBackData = null;
		String md5_tag = null;
		String email = null;
		String password = null;
		/**
		 * GET is the default; doInBackground uses POST only when this equals "POST", ignoring
		 * case.
		 */
		String method = "GET";
		Boolean newPW = false;
		String flagIdproduit = null;
		String contentType = null;
		
		public HttpRequestObj() {
		}
		
		public void setURL(URL param) {
			this.url = param;
		}
		
		public void setStatus(Boolean param) {
			this.success = param;
		}
		
		public void setCallbackID(Integer param) {
			this.callbackID = param;
		}
		
		public void setMd5(String param) {
			this.md5_tag = param;
		}
		
		public void setEmail(String param) {
			this.email = param;
		}
		
		public void setPassword(String param) {
			this.password = param;
		}
		
		public void setNewPassword() {
			this.newPW = true;
		}
		
		public void setMethod(String param) {
			this.method = param;
		}
		
		public void setCallbackData(String param) {
			this.callbackData = param;
		}
		
		public void setXmlBackData(InputSource param) {
			this.xmlBackData = param;
		}
		
		public void setError() {
			this.error = true;
		}
		
		public void setflagIdproduit(String string) {
			this.flagIdproduit = string;
		}
		
		public void setcontentType(String string) {
			this.contentType = string;
		}
		
	}
	
	/**
	 * Runs one request and routes the reply by callback ID. It reads and writes the form fields,
	 * the static ControlerActivity state and the shared dialog.
	 */
	public class LoadSimpleHttpDataTask extends AsyncTask<HashMap<String, String>, Void, Void> {
	    
		public Activity activity;
		/**
		 * Created in the constructor so that onCancelled can flag it even when doInBackground
		 * never replaced it.
		 */
		private HttpRequestObj nHttpRequestObj;
		
		public LoadSimpleHttpDataTask(Activity parentActivity){
	    	this.activity = parentActivity;
	    	nHttpRequestObj = new HttpRequestObj();
	    	
	    }
		
		/**
		 * Without an active connected network, the task shows a toast and a message dialog and
		 * cancels itself. A cancelled AsyncTask does not call onPostExecute, so no callback case
		 * runs.
		 */
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			try {
				final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		      
				if (networkInfo == null || !networkInfo.isConnected()) {
					showToast(parentActivity.getResources().getString(R.string.connection_error));
					this.cancel(true);
					alert(CustomDialogFragment.MESSAGE, parentActivity.getResources().getString(R.string.alert_no_connexion));
				}
		      
				// For the callback 7 request, the progress bar inside the attached dialog is
				// shown; when no dialog is attached, the exception is swallowed.
				if (memo_callbackID == 7) {
					
					LinearLayout custom_dialog_progressbar_layout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.custom_dialog_progressbar_layout);
				
					if (custom_dialog_progressbar_layout != null)
						custom_dialog_progressbar_layout.setVisibility(View.VISIBLE);
		        }
				
				
		    } catch (Exception e) {
		    }
		   
		}
        
        /**
         * POST sends the email and password as the form fields "user" and "pass", plus
         * "newPW=setnew" when flagged, and keeps the body as text. Any other method opens a URL
         * connection; with content type XML it keeps an InputSource over url.openStream() for
         * later parsing, otherwise it reads the whole body as text.
         */
        @Override
		protected Void doInBackground(HashMap<String, String>... params) {
			
			try {
				
						nHttpRequestObj = hashMapToRequestObject(params[0]);

						if (nHttpRequestObj.method!=null && nHttpRequestObj.method.equalsIgnoreCase("POST")) {
							
							HttpClient httpclient = new DefaultHttpClient();
				            HttpPost httppost = new HttpPost(nHttpRequestObj.url.toString());
				            
				            // Add your data
				            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				            nameValuePairs.add(new BasicNameValuePair("user",nHttpRequestObj.email));
				            nameValuePairs.add(new BasicNameValuePair("pass",nHttpRequestObj.password));
				            
				            if (nHttpRequestObj.newPW == true) {
				            	nameValuePairs.add(new BasicNameValuePair("newPW","setnew"));
				            }
				            
				            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				            // Execute HTTP Post Request
				            HttpResponse response = httpclient.execute(httppost);
				            
				            nHttpRequestObj.setCallbackData(EntityUtils.toString(response.getEntity()));
						} else {
							
							  // A null url in the request object throws here and ends in the outer
							  // catch with a connection-error toast.
							  URL url = new URL(nHttpRequestObj.url.toString());
							  HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							  
							  try {
								  if (nHttpRequestObj.contentType!=null && nHttpRequestObj.contentType.equalsIgnoreCase("XML")) {
									  nHttpRequestObj.setXmlBackData(new InputSource(url.openStream()));
									  
								  } else {
									  InputStream in = new BufferedInputStream(urlConnection.getInputStream());
									  
									  nHttpRequestObj.setCallbackData(ReadInputStream(in));
								  }
							  } catch (Exception e) {
								  // A failed read returns without a toast; callbackData and
								  // xmlBackData stay null, so onPostExecute sees no success and
								  // does nothing.
								  return null;
							  } finally {
								  urlConnection.disconnect();
							  }
							  
							  
						}
			   
			 }	catch (final IOException ex) {
				 // showToast posts to the main looper, which is why it can be called from this
				 // background thread.
				 showToast(TulnHelpers.parentActivity.getResources().getString(R.string.alert_connexion_error));
			 } catch (Exception e) {
				 showToast(TulnHelpers.parentActivity.getResources().getString(R.string.alert_connexion_error));
			 }
			
			return null;
		}
		
        /**
         * Marks the request as failed; with the task cancelled, onPostExecute is not called for
         * it.
         */
        @Override
		protected void onCancelled (){
        	
        	super.onCancelled();
        	
        	nHttpRequestObj.setError();
			nHttpRequestObj.setStatus(false);
        	
        }
        
        /**
         * Success is inferred from the presence of either kind of reply. Any exception in a case,
         * for example a missing JSON key from getString, dismisses the attached dialog and shows
         * the connection-error alert.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            try {
            
            	if (nHttpRequestObj.callbackData != null || nHttpRequestObj.xmlBackData !=null)
            		 nHttpRequestObj.success = true;
            	
            	if (nHttpRequestObj.error == false && nHttpRequestObj.success == true) {
            		
            		String toastMsg = null;
            		JSONObject jsonObj;
	            	
		            	switch (nHttpRequestObj.callbackID) {
		            			
		            			// Session totals come from nbP, nbI and nbT as strings; a missing
		            			// key throws into the error path. The subscription flags here can
		            			// only be switched on, never off.
		            			case 1:
		            				
		            				jsonObj = new JSONObject(nHttpRequestObj.callbackData);
		            				
		            				ControlerActivity.mSession_nb_prog = jsonObj.getString("nbP");
		            				ControlerActivity.mSession_nb_invest = jsonObj.getString("nbI");
		            				ControlerActivity.mSession_nb_terrain = jsonObj.getString("nbT");
		            				
		            				
		            				if (!jsonObj.isNull("newsletter") && jsonObj.getString("newsletter").equalsIgnoreCase("true"))
										ControlerActivity.mSession_inscr_newsletter = true;
		            				if (!jsonObj.isNull("alerte") && jsonObj.getString("alerte").equalsIgnoreCase("true"))
										ControlerActivity.mSession_inscr_alerte = true;
		            				if (!jsonObj.isNull("mailing") && jsonObj.getString("mailing").equalsIgnoreCase("true"))
										ControlerActivity.mSession_inscr_mailing = true;
							  					
		            				// Persists the refreshed flags and the other session fields
		            				// before the partner list is rebuilt.
		            				setSharedPreferences();
		            				
		            				JSONArray json_array_partenaire;
		            				HashMap<String, Object> listItem;
		            				
		            				if (!jsonObj.isNull("liens_partenaires")) {
		            					// The value is re-parsed from its string form into an
		            					// array of objects, each with "href" and "txt".
		            					json_array_partenaire = new JSONArray(jsonObj.getString("liens_partenaires"));
		            				
		            					if (json_array_partenaire != null) {
		            						 // Replaces the drawer list instead of appending; each
		            						 // item's txt is stored as parsed HTML, not as raw
		            						 // text.
		            						 ControlerActivity.xmlPopupListHabiter = new ArrayList<HashMap<String, Object>>();
		            				   		 int json_arr_size = json_array_partenaire.length();
		            				   		 
		            				   		 for (int i = 0;i<json_arr_size;i++) {
		            				   			
		            				   			listItem = new HashMap<String, Object>();

			            				   	listItem.put("href", ((JSONObject) json_array_partenaire.get(i)).getString("href"));
											   	listItem.put("txt", Html.fromHtml(((JSONObject) json_array_partenaire.get(i)).getString("txt")));
	 		   						   
											   ControlerActivity.xmlPopupListHabiter.add(listItem);
		            				   		 }
		            					}
		            				}
		            					 
		            				// The drawer is rebuilt even when the reply held no partner
		            				// links, using whatever list it already had.
		            				ControlerActivity.prepareDrawer();
		            					 
		            					if (ControlerActivity.isRedirected == false)
			            					FragmentSwitcher(ControlerActivity.HOME_SCREEN);
										   				
										break;
			
							  		// Reply to the service check: each flag present as "true"
							  		// turns the session flag on; other values leave it unchanged.
							  		case 2:
							  			
							  			jsonObj = new JSONObject(nHttpRequestObj.callbackData);
							  			
							  			if (!jsonObj.isNull("newsletter") && jsonObj.getString("newsletter").equalsIgnoreCase("true"))
											ControlerActivity.mSession_inscr_newsletter = true;
							  			
							  			if (!jsonObj.isNull("alerte") && jsonObj.getString("alerte").equalsIgnoreCase("true"))
											ControlerActivity.mSession_inscr_alerte = true;
							  			
							  			if (!jsonObj.isNull("mailing") && jsonObj.getString("mailing").equalsIgnoreCase("true"))
											ControlerActivity.mSession_inscr_mailing = true;
										
										break;
										
							  		// Reply to sendMail. "true" and "antiflood" both count as
							  		// sent, with different toasts. Any other value shows the
							  		// send-error string and skips the bookkeeping below.
							  		case 3:
							  			
							  			jsonObj = new JSONObject(nHttpRequestObj.callbackData);
							  			
							  			Boolean sended = false;
		            						
		            					if (jsonObj.getString("sended").equalsIgnoreCase("true")) {
		            						toastMsg = "Votre demande a bien été envoyée";
		            						sended = true;
		            					} else if (jsonObj.getString("sended").equalsIgnoreCase("antiflood")) {
		            						toastMsg = "Demande déjà effectuée";
		            						sended = true;
		            					} else {
		            						toastMsg = parentActivity.getResources().getString(R.string.send_mail_error);
		            					}
		            					 
		            					if (toastMsg != null)
		            						showToast(toastMsg);
		            					
		            					if (sended) {
		            						
		            						String list_analytics = null;
		            						String page_analytics = null;
		            						
		            						// The product ID is appended with a trailing '.', then
		            						// saved through savePrefString, which removes
		            						// duplicates. It is also kept alone as "lastsended".
		            						if (nHttpRequestObj.flagIdproduit!=null) {
		            							ControlerActivity.sended_list += nHttpRequestObj.flagIdproduit+'.';
		            							savePrefString("sended", ControlerActivity.sended_list);
		            							savePrefString("lastsended",nHttpRequestObj.flagIdproduit);
		            						}
		            						
		            						// Later assignments override earlier ones, so "from" =
		            						// "detailSelect" always wins the list label; either
		            						// label may stay null when no case matches.
		            						if (ControlerActivity.currentFragment==ControlerActivity.MES_RESULTATS)
		            							page_analytics = "page_resultats";
		            						if (ControlerActivity.currentList == 1)
		            							list_analytics = "liste_resultats";
		            						if (ControlerActivity.currentList == 3)
		            							list_analytics = "liste_nouveaux";
		            						if (jsonObj.getString("from").equalsIgnoreCase("detailSelect"))
		            							list_analytics = "liste_complementaires";
		            						
		            						// Marks the item at resultatItemPosition as already in
		            						// the selection so that the list redraws it.
		            						if (ControlerActivity.mAdapterView != null && (ControlerActivity.currentFragment==ControlerActivity.MES_RESULTATS || jsonObj.getString("from").equalsIgnoreCase("detailSelect"))) {
		            							((CustomAdapter) ControlerActivity.mAdapterView).setModel(ControlerActivity.resultatItemPosition, "inSelection", "true");
		            							((CustomAdapter) ControlerActivity.mAdapterView).notifyDataSetChanged();
		            						}
		            						
		            						
		            						// On the details page, a request that came from the
		            						// tracker removes that item from the tracker list,
		            						// refreshes the pager and rebuilds the gallery, or
		            						// hides the tracker block when the list is empty. Any
		            						// other request sets new_search to 2 and opens the
		            						// results.
		            						if (ControlerActivity.currentFragment==ControlerActivity.PAGE_DETAILS) {
		            							
		            							page_analytics = "page_detail";
		            							
		            							if (jsonObj.getString("from").equalsIgnoreCase("tracker")) {
		            								
		            								list_analytics = "liste_complementaires";
		            								
				         	    					ControlerActivity.trackerList.remove(ControlerActivity.trackerItemPosition);
				         	    					ControlerActivity.mPagerAdapter.notifyDataSetChanged();
				         	    					
			         	    						try {
			         	    							if (ControlerActivity.trackerList != null && ControlerActivity.trackerList.size()>=1) {
				         	    							Gallery mlistView = (Gallery) parentActivity.findViewById(R.id.progCompl_gallery);
				         	    				   			
				         	    				   			mlistView.setAdapter(new TrackerGalleryV2((ControlerActivity) parentActivity, ControlerActivity.trackerList, 999));
				         	    				   			
				         	    				   			((TrackerGalleryV2) mlistView.getAdapter()).notifyDataSetChanged();
				         	    						} else {
				         	    							LinearLayout trackerLayout = (LinearLayout)parentActivity.findViewById(R.id.trackerLayout);
			         	    								trackerLayout.setVisibility(View.GONE);
			         	    						}
			         	    						} catch (Exception e) {
			         	    						}
		            							} else {	
		            								savePrefInt("new_search",2);
		            								FragmentSwitcher(ControlerActivity.MES_RESULTATS);
		            							}
		            						} else if (ControlerActivity.currentFragment==ControlerActivity.FORM_INFOS) {
		            							page_analytics = "formulaire";
		            							FragmentSwitcher(ControlerActivity.MES_RESULTATS);
		            						}
		            						
		            						// The event is sent with whichever labels were set
		            						// above; both can be null.
		            						ControlerActivity.tracker.send(MapBuilder.createEvent("conversions",list_analytics, page_analytics, null).build());
		            						
		            						
		            					}
		            					
		            					break;
			
							  		// Replies from subscription requests (cases 4 and 5): on
							  		// "success", the services are re-checked so that case 2
							  		// refreshes the flags, the server message is shown and an
							  		// analytics event is sent.
							  		case 4:
							  			
							  			jsonObj = new JSONObject(nHttpRequestObj.callbackData);
							  					
										if (jsonObj.getString("status").equalsIgnoreCase("success")==true) {
											toastMsg = jsonObj.getString("msg");
											if (toastMsg != null) {
												checkServices();
												alert(CustomDialogFragment.MESSAGE, toastMsg);
											}
											
											ControlerActivity.tracker.send(MapBuilder.createEvent("inscription", "services", "alerte nouveautés", null).build());
										}
										break;
			
							  		case 5:			
							  			
							  			jsonObj = new JSONObject(nHttpRequestObj.callbackData);
									  			
										if (jsonObj.getString("status").equalsIgnoreCase("success")==true) {
											toastMsg = jsonObj.getString("msg");
											if (toastMsg != null) {
												checkServices();
												alert(CustomDialogFragment.MESSAGE, toastMsg);
											}
											
											ControlerActivity.tracker.send(MapBuilder.createEvent("inscription", "services", "newsletter", null).build());
											
										}
										
										break;
										
							  		// Banner check reply. A body of exactly "1" means an ad is
							  		// available. The footer tag loads the ad into the footer web
							  		// view, and also into the detail web view when the details
							  		// page is shown, each with cache and history cleared and
							  		// JavaScript enabled. The interstitial tag instead fetches the
							  		// ad body with callback 9. Any other tag does nothing.
							  		case 6:
							  			
							  			if (nHttpRequestObj.callbackData.equalsIgnoreCase("1") && nHttpRequestObj.md5_tag !=null) {
						  				
							  				String md5_tag = nHttpRequestObj.md5_tag;
											
							  				if (md5_tag != null ) {
						  					
							  					String load_url = "http://www.newhomes-portal.example/iphone/ad.gen.php?t=" + md5_tag +"&mod=app";
							  					
							  					if (md5_tag.equalsIgnoreCase(banner_footer_md5_tag)) {
											  		
											  		ControlerActivity.footer_banner_webview.setWebChromeClient(new WebChromeClient());
											  		ControlerActivity.footer_banner_webview.clearCache(true);
											  		ControlerActivity.footer_banner_webview.clearHistory();
											  		ControlerActivity.footer_banner_webview.getSettings().setJavaScriptEnabled(true);
											  		ControlerActivity.footer_banner_webview.loadUrl(load_url);
											  		
											  		ControlerActivity.footer_banner_container.setVisibility(View.VISIBLE);
											  		
											  		if (ControlerActivity.currentFragment == ControlerActivity.PAGE_DETAILS) {
											  			
											  			((WebView) parentActivity.findViewById(R.id.detail_banner_wv)).setWebChromeClient(new WebChromeClient());
											  			((WebView) parentActivity.findViewById(R.id.detail_banner_wv)).clearCache(true);
											  			((WebView) parentActivity.findViewById(R.id.detail_banner_wv)).clearHistory();
											  			((WebView) parentActivity.findViewById(R.id.detail_banner_wv)).getSettings().setJavaScriptEnabled(true);
											  			((WebView) parentActivity.findViewById(R.id.detail_banner_wv)).loadUrl(load_url);
											  			
											  			parentActivity.findViewById(R.id.detail_banner_container).setVisibility(View.VISIBLE);
											  		}
											  			
							  					} else if (md5_tag.equalsIgnoreCase(banner_interstitiel_md5_tag)) {
							  						
							  						try {
														URL url = new URL (load_url);
														
														sendHttpRequest(url,9,null);
							        				
							  						} catch (Exception e) {
								        			}
							  					}
							  				}
							  			}
							  			
							  			break;
							  			
							  		// Login dialog reply. The error text view is hidden first and
							  		// then reused for the server message, coloured for success or
							  		// failure; the progress bar is hidden at the end.
							  		case 7:
							  			
							  			TextView dialog_error = (TextView)ControlerActivity.dialogAttach.getView().findViewById(R.id.dialog_error);
										 
						     			 dialog_error.setVisibility(View.GONE);
						     			 
						     			 jsonObj = new JSONObject(nHttpRequestObj.callbackData);
							  			 String message = jsonObj.getString("msg");
							  			
							  			 if (dialog_error != null) {
						     			
							  				 if (jsonObj.getString("status").equalsIgnoreCase("success")) {
		
							  					 // Stores the SHA-1 hex of the password and never the
							  					 // password itself; the email becomes the session
							  					 // email and is saved too.
							  					 savePrefString("password",SHA1(nHttpRequestObj.password));
							  					 ControlerActivity.mSessionUserEmail = nHttpRequestObj.email;
							  					 savePrefString("userEmail",nHttpRequestObj.email);
							  					 dialog_error.setTextColor(parentActivity.getResources().getColor(R.color.msg_success));

							  					 Button buttonOk = (Button)ControlerActivity.dialogAttach.getView().findViewById(R.id.dialog_bt_ok);
							  					 
							  					LinearLayout password_check_layout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.password_check_layout);

							  					 // When the server reports a connected account, the
							  					 // profile in the reply replaces the form fields and
							  					 // is saved to the database. The saved-items list is
							  					 // then requested with callback 8. Otherwise the
							  					 // password-check block is hidden.
							  					 if (!jsonObj.isNull("connexionStatus") && jsonObj.getString("connexionStatus").equalsIgnoreCase("true")) {
		
							  						 ControlerActivity.connexionStatus = true;
							  						 ControlerActivity.mSessionUserEmail = nHttpRequestObj.email;
							  						 
							  						 if (jsonObj.getString("civ")!=null)
							  							 mForm_civilite = jsonObj.getString("civ");
							  						 if (jsonObj.getString("nom")!=null)
							  							 mForm_nom = jsonObj.getString("nom");
							  						 if (jsonObj.getString("prenom")!=null)
							  							mForm_prenom = jsonObj.getString("prenom");
							  						 
							  						 mForm_email = ControlerActivity.mSessionUserEmail;
							  						 
							  						 if (jsonObj.getString("ville")!=null)
							  							 mForm_localite = jsonObj.getString("ville");
							  						 if (jsonObj.getString("cp")!=null)
							  							 mForm_cp = jsonObj.getString("cp");
							  						 if (jsonObj.getString("tel")!=null)
							  							 mForm_tel = jsonObj.getString("tel");
							  						 
							  						 saveUserValues();
							  						 
							  						 URL url = new URL ("http://www.newhomes-portal.example/iphone/tracker.php?app=ATULN&email="+URLEncoder.encode(ControlerActivity.mSessionUserEmail,"UTF-8")+"&fav=1&lite=1");
							  						 
							  					     sendHttpRequest(url,8,null);
							  					 } else {
								     				 if (password_check_layout != null)
								     					password_check_layout.setVisibility(View.GONE);
								     			 }
		
							  					 if (buttonOk != null)
							  						 buttonOk.setText("OK");
		
							  				 }
							  				 else {
		
							  					 dialog_error.setTextColor(parentActivity.getResources().getColor(R.color.msg_error));
		
							  				 }
		
							  				 dialog_error.setText(message);
							  				 dialog_error.setVisibility(View.VISIBLE);
		
							  				 LinearLayout custom_dialog_progressbar_layout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.custom_dialog_progressbar_layout);
							  				 if (custom_dialog_progressbar_layout != null)
							  					 custom_dialog_progressbar_layout.setVisibility(View.GONE);
						  			
							  			 }
							  			
							  			break;
							  			
							  		// Appends the server's "listSended" to the local list with a
							  		// trailing '.'. Example: "12." plus "7.9" gives "12.7.9.",
							  		// which savePrefString then removes duplicates from and may
							  		// reorder.
							  		case 8:
							  			
							  			jsonObj = new JSONObject(nHttpRequestObj.callbackData);
							  			
							  			 String TULN_sended = jsonObj.getString("listSended");
			     		   					    
			     		   					    if (TULN_sended!=null && TULN_sended.length()>0) {
			     		   					    	ControlerActivity.sended_list = ControlerActivity.sended_list+TULN_sended+'.';
			     		   					    	savePrefString("sended",ControlerActivity.sended_list);
			     		   					    } 
										
										break;
										
							  		// Opens interstitielActivity with the raw ad body as the
							  		// "datas" extra.
							  		case 9:
							  			
							  			Bundle extras = new Bundle();
							  			extras.putString("datas", nHttpRequestObj.callbackData);
							  			
							  			Intent mainIntent = new Intent(context,interstitielActivity.class);
							  			mainIntent.putExtras(extras);
							  			
							  			context.startActivity(mainIntent);
							  			
							  			break;
							  			
							  		// Cases 10 to 13 pass the XML reply to LoadingXmlResultats
							  		// with the label that selects the list to build; nothing
							  		// starts when there is no XML.
							  		case 10:
							  			
							  			if (nHttpRequestObj.xmlBackData != null) {
						     			 LoadingXmlResultats mLoadingXmlResultats = new LoadingXmlResultats("opportunites");
				
						     			 mLoadingXmlResultats.execute(nHttpRequestObj.xmlBackData);
							  			}
							  			
							  			break;
							  			
							  		case 11:
							  			
							  			if (nHttpRequestObj.xmlBackData != null) {
						     			 LoadingXmlResultats mLoadingXmlResultats = new LoadingXmlResultats("livraisons");
							  			
						     			 mLoadingXmlResultats.execute(nHttpRequestObj.xmlBackData);
							  			}
							  			
							  			break;
							  			
							  		case 12:
							  			
							  			if (nHttpRequestObj.xmlBackData != null) {
						     			 LoadingXmlResultats mLoadingXmlResultats = new LoadingXmlResultats("avant-premieres");
						     			 
						     			 mLoadingXmlResultats.execute(nHttpRequestObj.xmlBackData);
							  			}
							  			
							  			break;
							  			
							  		case 13:
							  			
							  			if (nHttpRequestObj.xmlBackData != null) {
						     			 LoadingXmlResultats mLoadingXmlResultats = new LoadingXmlResultats("liens-partenaires");
				
						     			 mLoadingXmlResultats.execute(nHttpRequestObj.xmlBackData);
							  			}
							  			
							  			break;
											
							  			
							  	}
			            	
		            	}
		            	
            } catch (Exception e) {
		            	
            	//exception diverses suite aux requêtes
            	
           	   if (ControlerActivity.dialogAttach!=null)
           		   ControlerActivity.dialogAttach.dismiss();
           	   
           	   alert(CustomDialogFragment.MESSAGE, parentActivity.getResources().getString(R.string.alert_connexion_error));
           	   
            }
        }
    }
	
	/**
	 * Static, so it works through the shared parentActivity; failures, including a missing
	 * activity, are swallowed.
	 */
	public static void FragmentSwitcher(int fragmentID) {
		try {	    	
				((ControlerActivity)parentActivity).selectItem(fragmentID, null);	
        } catch (Exception e) {}
	}
	
	/**
	 * Runs only when a product ID is given and checkUserValues last found the profile complete;
	 * otherwise nothing is sent. It builds the contact request from the form fields. Any non-null
	 * newsletter, partenaires or noalertes argument sets its flag, even "". The flags are
	 * persisted before the request. The product ID travels with the request so that case 3 can
	 * record it.
	 */
	public void sendMail(String origin, String flagIdproduit, String newsletter, String noalertes, String partenaires) {
		
		try {
			
			if (flagIdproduit != null && ControlerActivity.user_logged) {
				
				String urlEmail = "http://www.newhomes-portal.example/iphone/iphone.php?op=form&appv2=1";
				
				urlEmail+="&civilite="+mForm_civilite;
				urlEmail+="&nom="+URLEncoder.encode(mForm_nom, "UTF-8");
				urlEmail+="&prenom="+URLEncoder.encode(mForm_prenom, "UTF-8");
				urlEmail+="&email="+URLEncoder.encode(mForm_email, "UTF-8");
				urlEmail+="&localite="+URLEncoder.encode(mForm_localite, "UTF-8");
				urlEmail+="&cp="+URLEncoder.encode(mForm_cp, "UTF-8");
				urlEmail+="&tel="+URLEncoder.encode(mForm_tel, "UTF-8");
				urlEmail+="&bien_id="+flagIdproduit;
				urlEmail+="&src="+"2";
				urlEmail+="&origin="+origin;
				
				if (newsletter != null) {
					urlEmail+="&news=1";
					ControlerActivity.mSession_inscr_newsletter = true;
				}
				if (partenaires != null) {
					urlEmail+="&part=1";
					ControlerActivity.mSession_inscr_mailing = true;
				}
				if (noalertes != null) {
					urlEmail+="&noalertes=1";
					// noalertes turns alerts off, while the other two options turn their
					// subscriptions on.
					ControlerActivity.mSession_inscr_alerte = false;
				}
				
				setSharedPreferences();
				
				HashMap<String, String> moreDatas = new HashMap<String, String>();
				moreDatas.put("flagIdproduit", flagIdproduit);
				
				URL url = new URL (urlEmail);
				sendHttpRequest(url,SEND_MAIL,moreDatas);
								
			} 
			
		} 
		catch (Exception e) {
			showToast(parentActivity.getResources().getString(R.string.send_mail_error));
		}
	}
	
	/**
	 * Checks whether an ID appears in the '.'-separated sended list, ignoring case; for example
	 * "12.7." with "7" gives true. A null list throws, which is caught and gives false.
	 */
	public Boolean isSelected(String flagID) {
		try {
			
			String[] array_ref_sended = ControlerActivity.sended_list.split("\\.");
			
			for (int i = 0; i < array_ref_sended.length; i++) {
				if (array_ref_sended[i].equalsIgnoreCase(flagID))
					return true;
			}
			
		} catch (Exception e) {}
		
		return false;
	}
	
	/**
	 * Parses one XML reply off the main thread with an XMLHandler built for the given label, and
	 * then shows the result. For "liens-partenaires" it fills the drawer list; for other labels it
	 * fills the lists in the attached dialog.
	 */
	protected class LoadingXmlResultats extends AsyncTask<InputSource , Integer, Void> {

			public ArrayList<HashMap<String, Object>> xmlPopupListHabiter = null;         
			public ArrayList<HashMap<String, Object>> xmlPopupListInvestir = null; 
	        private ListAdapter xmlPopupAdapterHabiterView = null;
	        private ListAdapter xmlPopupAdapterInvestirView = null;
	        
	        private String at_xmlCallBackID = null;
	        
			/**
			 * The label is passed to XMLHandler, to getList and to the adapter, and it selects the
			 * branch taken in onPostExecute.
			 */
			public LoadingXmlResultats(String xmlCallBackID) {
				at_xmlCallBackID = xmlCallBackID;
			}
			
			@Override
			protected Void doInBackground(InputSource... params) {
				
				try {
					
					SAXParserFactory spf = SAXParserFactory.newInstance();
			        SAXParser sp = spf.newSAXParser();
			        XMLReader xr = sp.getXMLReader();
			        XMLHandler mXMLHandler = new XMLHandler(at_xmlCallBackID, context);
			        xr.setContentHandler(mXMLHandler);
			       
			        xr.parse(params[0]);
			       
			        int i = 0;
			        // Waits until the handler reports the end of the document; the progress values
			        // have no onProgressUpdate override in this class.
			        while (!mXMLHandler.endDoc) {
			        			publishProgress(i);
			        			i++;
			        	   }
			        
			        // The "habiter" list is always requested; "investir" is requested only for the
			        // "opportunites" label.
			        xmlPopupListHabiter = mXMLHandler.getList("habiter", at_xmlCallBackID);
			        
			        if (at_xmlCallBackID.equalsIgnoreCase("opportunites")) 
			        	xmlPopupListInvestir = mXMLHandler.getList("investir",at_xmlCallBackID);
			        
				} catch (UnknownHostException e) {
					// cancel makes onCancelled run instead of onPostExecute; the alert is posted
					// to the UI thread because this method runs in the background.
					this.cancel(true);
					
					parentActivity.runOnUiThread(new Runnable() {
						public void run() {
							alert(CustomDialogFragment.CONNEXION_ECHOUEE,"");
						}
					});
					showToast(parentActivity.getResources().getString(R.string.alert_connexion_error));
				}
				
				
				catch (IOException e) {
					this.cancel(true);
					showToast(parentActivity.getResources().getString(R.string.alert_connexion_error));
				}
				
				catch (Exception e1) {
					this.cancel(true);
				}

				return null;
			}
			
			@Override
			protected void onPreExecute() {
				
				try {
					super.onPreExecute();
					
				
				} catch (Exception e) {
				}
			}

			/**
			 * Turns the dialog into an error state: shows the action buttons and an OK button,
			 * hides the progress bar and the list blocks, and sets the generic error text. A
			 * missing dialog or view ends the update silently.
			 */
			@Override
			protected void onCancelled (){
				
				super.onCancelled();
				
				try {
										
					LinearLayout custom_dialog_progressbar_layout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.custom_dialog_progressbar_layout);
					TextView dialog_error = (TextView)ControlerActivity.dialogAttach.getView().findViewById(R.id.dialog_error);
					LinearLayout list_action_buttons = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.list_action_buttons);
					LinearLayout listItemLayout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.listItemLayout);
					LinearLayout action_buttons = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.action_buttons);
					Button buttonOk = (Button) ControlerActivity.dialogAttach.getView().findViewById(R.id.dialog_bt_ok);
					
					action_buttons.setVisibility(View.VISIBLE);
					buttonOk.setText(parentActivity.getResources().getString(R.string.boutonOK));
					buttonOk.setVisibility(View.VISIBLE);
					
					custom_dialog_progressbar_layout.setVisibility(View.GONE);
					
					if (list_action_buttons!=null)
						list_action_buttons.setVisibility(View.GONE);
					
					if (listItemLayout!=null)
						listItemLayout.setVisibility(View.GONE);
					
					dialog_error.setText(parentActivity.getResources().getString(R.string.alert_error));
			
				} catch (Exception e1) {
				}
		     }
			
			/**
			 * Only non-empty lists get an adapter, and the progress bar is hidden once either
			 * adapter is set.
			 */
			@SuppressWarnings("static-access")
			@Override
			protected void onPostExecute(Void result) {
				
				try {
					super.onPostExecute(result);
					
					
					if (at_xmlCallBackID.equalsIgnoreCase("liens-partenaires")) {
						
						if (xmlPopupListHabiter!=null) {
							ControlerActivity.xmlPopupListHabiter = xmlPopupListHabiter;
							
							ControlerActivity.prepareDrawer();
							
						}

					} else {
						
						TextView dialog_error = (TextView)ControlerActivity.dialogAttach.getView().findViewById(R.id.dialog_error);
						LinearLayout custom_dialog_progressbar_layout = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.custom_dialog_progressbar_layout);
						ListView listItem_habiter = (ListView)ControlerActivity.dialogAttach.getView().findViewById(R.id.listItem1);
						ListView listItem_investir = (ListView)ControlerActivity.dialogAttach.getView().findViewById(R.id.listItem2);
						LinearLayout list_action_buttons = (LinearLayout)ControlerActivity.dialogAttach.getView().findViewById(R.id.list_action_buttons);
						
						dialog_error.setVisibility(View.GONE);
					
						if (xmlPopupListHabiter!=null && xmlPopupListHabiter.size()>=1) {
							xmlPopupAdapterHabiterView = makeXMLAdapter(parentActivity, xmlPopupListHabiter, at_xmlCallBackID);
						
						}
					
						if (xmlPopupListInvestir!=null && xmlPopupListInvestir.size()>=1) {
							xmlPopupAdapterInvestirView = makeXMLAdapter(parentActivity, xmlPopupListInvestir, at_xmlCallBackID);
							
						}
					
						if (xmlPopupAdapterHabiterView != null) {
							listItem_habiter.setAdapter(xmlPopupAdapterHabiterView);
							
							if (custom_dialog_progressbar_layout != null)
								custom_dialog_progressbar_layout.setVisibility(View.GONE);
							
						}
						
						if (xmlPopupAdapterInvestirView != null) {
							listItem_investir.setAdapter(xmlPopupAdapterInvestirView);
							
							if (custom_dialog_progressbar_layout != null)
								custom_dialog_progressbar_layout.setVisibility(View.GONE);
							
						}
						
						// The list action buttons appear only when both lists received an adapter.
						if (list_action_buttons != null && (xmlPopupAdapterHabiterView != null && xmlPopupAdapterInvestirView != null)) {
									list_action_buttons.setVisibility(View.VISIBLE);
	
						}
						
						
						if (listItem_investir != null)
							listItem_investir.setVisibility(View.GONE);
						
					}
					
				} catch (Exception e) {
				}
			   }
			
		}
	
	
	
	/**
	 * Null or empty input gives false. Spaces are allowed, so "NEW YORK" and " " give true, while
	 * digits and punctuation give false because they are not upper case.
	 */
	public boolean isAllUpperCase(CharSequence cs) {
		    if ( cs == null || cs.toString().equalsIgnoreCase("") ) {
		        return false; 
		    }
		    int sz = cs.length();
		    for (int i = 0; i < sz; i++) {
		        if (!Character.isUpperCase(cs.charAt(i)) && !Character.toString(cs.charAt(i)).equalsIgnoreCase(" ")) {
		            return false;
		        }
		    }
		    return true;
		}
	
	/**
	 * Replaces complete tags with spaces, then any '<' that runs to the end of a line, then text
	 * up to the first remaining '>', which removes a tag cut off at the start; the last two steps
	 * turn &nbsp; and &amp; into spaces. Example: "a>b<i>c</i>" gives "a>b c " and then " b c ".
	 * Null input throws.
	 */
	public String stripTags (String html)
	{
	    return html.replaceAll("<(.*?)\\>", " ")
	               .replaceAll("<(.*?)\\\n", " ")
	               .replaceFirst("(.*?)\\>", " ")
	               .replaceAll("&nbsp;"," ")
	               .replaceAll("&amp;"," ");
	}

	/**
	 * Sends the availability check as callback 6 and carries the tag so the reply can pick the
	 * footer or the interstitial. A malformed URL leaves url null, and sendHttpRequest then sends
	 * nothing.
	 */
	public void checkAndLoadBanner(String md5_tag) {
		
		HashMap<String, String> moreDatas = new HashMap<String, String>();
		moreDatas.put("md5_tag", md5_tag);
		
		URL url = null;
		
        String check_url = "http://www.newhomes-portal.example/iphone/ad.gen.php?t=" + md5_tag +"&mod=check";
        
        try {
           url = new URL (check_url);
        } catch (MalformedURLException e) {}

        sendHttpRequest(url,6,moreDatas);
	}
	
	/**
	 * Four map keys are handed over with a single view ID; the adapter decides how they are shown.
	 * It returns null on failure, and onPostExecute checks for null before calling setAdapter.
	 */
	public ListAdapter makeXMLAdapter(Activity parentActivity,ArrayList<HashMap<String, Object>> xmlPopupList,String xmlCallBackID) {

		CustomXMLAdapter adapter = null;
	    
	    try {

		    adapter = new CustomXMLAdapter((ControlerActivity)parentActivity,xmlPopupList,R.layout.list_item_popup,
			   		    new String[] {"nom_region","idregion","promo_flagI","promo_flagH"}, 
			   		    new int[] {R.id.item_tv},xmlCallBackID); 
		
	    } catch (Exception e) {}
		    
	    return adapter;
	   
	}
	
}
