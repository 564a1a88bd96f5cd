/*
 * Shows the detail page for one listing picked from one of three shared lists that
 * ControlerActivity holds as static fields, chosen by the "currentList" and "index" fragment
 * arguments. onResume resets the views and starts LoadingTask, which in the background reads the
 * listing's map, sends a stats hit and builds an HTML string. Its onPostExecute then fills the
 * views through DetailsViewWrapper, loads the thumbnails and renders that HTML in a WebView. When
 * this page is the one showing in the pager and the list is not the third, a TrackerTask fetches
 * an XML list and shows it in a second gallery. Most fields are written by LoadingTask and read
 * later by the single shared click listener, so the buttons depend on a finished load.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DetailsFragment extends Fragment{
	
	/**
	 * The host activity, cast in onAttach; it is asked to switch to the info form, the alerts
	 * screen or the home screen, with a screen id and an optional product id.
	 */
	OnFragmentSwitchedListener mCallback;
	
	private Context context = null;
	
	/**
	 * Set in onViewCreated; until then every view access throws, and the surrounding try blocks
	 * catch it.
	 */
	private DetailsViewWrapper detailViewWrapper = null;
	
	
	private TulnHelpers mTulnHelpers = null;
	/**
	 * The listing's key/value map, taken from the selected shared list in doInBackground. If that
	 * list is null the field keeps its previous value, possibly null, and the first item.get call
	 * throws inside the catch.
	 */
	private HashMap<String, Object> item = null;
	/**
	 * The section letter, compared against "h", "i" and "c". It is read from the item only while
	 * null, so a section switch made by bt_habiter or bt_investir survives the reload it triggers.
	 */
	private String flag = null;
	/**
	 * Hold photo_url2, photo_url3 and photo_url4 in that order; the detail gallery positions 0, 1
	 * and 2 follow the order in which they are added.
	 */
	private String url_vign1 = null;
	private String url_vign2 = null;
	private String url_vign3 = null;
	/**
	 * The item's own flag joined with its bien_id, for example "h" and "1234" give "h1234". It
	 * uses the map's flag rather than the field, so a section switch does not change it.
	 */
	private String flagIdproduit = null;
	private String prog_latLng = null;
	private String add_prog = null;
	private String loc_cp = null;
	private String loc_ville = null;
	private String add_bv = null;
	private String gps_bv = null;
	private String annonceur_rs;
	private String tel1;
	private Uri uriTel = null;
	private String urlPartage = null;
	private List<String> dGalleryListUrls;
	/**
	 * Both simulation fields are assigned only when the item has them, so a missing key leaves
	 * whatever value the field already held.
	 */
	private String lien_simu_url = null;
	private String lien_simu_txt = null;
	/**
	 * Built in doInBackground and read by TrackerTask, which does nothing while it is still null.
	 */
	private String urlRequestTracker = null;
	/**
	 * These four start as empty strings so that statDetails can URL-encode them even when the item
	 * lacks the keys; URLEncoder.encode throws on null.
	 */
	private String statLocalite = "";
	private String statRegion = "";
	private String detailnom = "";
	private String detailLocalisation = "";
	private String detailLocalisationDpt = "";
	private String promo_mentions = null;
	private String promo_desc = null;
	private String promo_nom = null;
	/**
	 * Index into the selected shared list, read from the "index" argument.
	 */
	private int resultatItemPosition = 0;

	protected TrackerTask loadingTaskTracker;
	protected LoadingTask loadingTask;
	
    @Override
    public void onAttach(Activity activity) {
         // This makes sure that the container activity has implemented
         // the callback interface. If not, it throws an exception
         super.onAttach(activity);
         try {
        	 // The helper needs the activity as a ControlerActivity; a failed cast here also ends
        	 // up in the catch below.
        	 mTulnHelpers = new TulnHelpers(getActivity(), (ControlerActivity) getActivity());
        	 mCallback = (OnFragmentSwitchedListener) activity;
        	 // Writes the activity-wide list selector. onCreateView writes it again, so the
        	 // fragment that ran last decides which list LoadingTask reads.
        	 ControlerActivity.currentList = getArguments().getInt("currentList");
        	 resultatItemPosition = getArguments().getInt("index");
        	 
           } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
           }
     }   

    /**
     * Stores both values in the arguments Bundle, which Android keeps when it re-creates the
     * fragment, rather than in fields.
     */
    public static DetailsFragment newInstance(int index, int currentList){
    	DetailsFragment f = new DetailsFragment();
    	Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("currentList", currentList);
        f.setArguments(args);
        return f;
	}
    
    /**
     * Builds the page in two steps. doInBackground reads the item and does network work off the UI
     * thread; onPostExecute binds the views on the UI thread. onPreExecute hides the content and
     * shows the progress layout first.
     */
    protected class LoadingTask extends AsyncTask<Void, Integer, String>{
		
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Void... voids) {
			
			// Any exception, including a null item or a missing flag, is caught below and the task
			// returns null instead of HTML.
			try{
				String mData = "";
				Resources resources = getResources();
				//On verifie la liste actuelle active
				if(ControlerActivity.currentList==1){
					item = ControlerActivity.resultList.get(resultatItemPosition);
				}else if(ControlerActivity.currentList==2){
					if(ControlerActivity.sendedList!=null) item = ControlerActivity.sendedList.get(resultatItemPosition);
				}else if(ControlerActivity.currentList==3){
					if(ControlerActivity.trackerList!=null){
						item = ControlerActivity.trackerList.get(resultatItemPosition);
					}
				}
				
				if(flag==null){
					flag = (String) item.get("flag");
				}
				flagIdproduit = (String) item.get("flag") + item.get("bien_id");
				
				// The email is URL-encoded; without a session user the email parameter is sent
				// empty.
				if (ControlerActivity.mSessionUserEmail!=null) {
					urlRequestTracker = "http://www.listings.example/iphone/tracker.php?app=ATULN&email="+URLEncoder.encode(ControlerActivity.mSessionUserEmail,"UTF-8")+"&idprod="+flagIdproduit;
				}else{
					urlRequestTracker = "http://www.listings.example/iphone/tracker.php?app=ATULN&email=&idprod="+flagIdproduit;
				}
								
				urlPartage = (String) item.get("page_url");
				
				// Appended after every paragraph as a one-pixel full-width separator that also
				// clears floats.
				String divFix = "<div class='fix'></div>";
				
				List<String> webData = new ArrayList<String>();
	            // The header holds the page styles and showAlert(), which calls performClick on
	            // the Java object that onPostExecute registers under the name "promoButton".
	            webData.add("<html><head><style type='text/css'>body{ background:#fff; }p{ font-size:0.9em; margin:4px 0; text-align:justify; }.mention{ font-size:0.6em; color:#52a4d7; }.label{color:#7A7A7A;}.fix{font-size:1px;width:100%;height:1px;clear:both;background:#eee;}</style><script type='text/javascript'>function showAlert(){ promoButton.performClick(); alert('promo'); }</script></head><body>");
	            //Chargement des variables
	            
	            String bien_programme = (String) item.get("bien_programme");
	            // fromHtml turns the program name into plain text, so markup does not reach the
	            // title view or the stats query.
	            if(bien_programme!=null) detailnom = Html.fromHtml(bien_programme).toString();	    

	            String loc_departement = (String) item.get("loc_departement");

	            loc_ville = (String) item.get("loc_ville");	            
	            if (loc_ville!=null){
	            	statLocalite = loc_ville;
	            	detailLocalisation = loc_ville;
	            }
	            
	            //recuperation du code postal
	            loc_cp = (String) item.get("loc_cp");
	            
	            if(loc_departement!=null){
	            	detailLocalisationDpt = loc_departement;
	            }
	            
	            //recuperation de la region
	            String loc_region = (String) item.get("loc_region");
	            
	            if(loc_region!=null) statRegion = loc_region;

	            // Blocks this background thread until the stats request has been opened; it runs
	            // here because the network is not allowed on the UI thread.
	            statDetails(flagIdproduit, statLocalite, statRegion, detailnom);
	            
    	    	String desc_datemaj = (String) item.get("desc_datemaj");
    	    	// The all-zero date means no update date, so that paragraph is skipped.
    	    	if (desc_datemaj != null && !desc_datemaj.equals("00/00/0000"))webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_datemaj)+"</span> "+desc_datemaj+"</p>"+divFix);
    	    	
    	    	// Uses the field flag, so the investment paragraph appears after a switch to "i"
    	    	// even when the item's own flag is "h".
    	    	if(flag.equalsIgnoreCase("i")){
					String desc_invest = (String) item.get("desc_invest");
					if(desc_invest!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_invest)+"</span> "+desc_invest+"</p>"+divFix);
				}
				
				String desc_designation = (String) item.get("desc_designation");
				if(desc_designation!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_designation)+"</span> "+desc_designation+"</p>"+divFix);	
				
				String desc_localisation = (String) item.get("desc_localisation");
				if(desc_localisation!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_localisation)+"</span> "+desc_localisation+"</p>"+divFix);
				
				String desc_description = (String) item.get("desc_description");
				if(desc_description!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_description)+"</span> "+desc_description+"</p>"+divFix);			
				
				String desc_prestation = (String) item.get("desc_prestation");
				if(desc_prestation!=null)webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_prestation)+"</span> "+desc_prestation+"</p>"+divFix);
				
				
				String desc_protection = (String) item.get("desc_protection");
				if(desc_protection!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_protection)+"</span> "+desc_protection+"</p>"+divFix);
				
				String mention_commercial = (String) item.get("mention_commercial");
				if(mention_commercial!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_mention_commercial)+"</span> "+mention_commercial+"</p>"+divFix);
				
				String desc_label_ecolo = (String) item.get("desc_label_ecolo");
				if(desc_label_ecolo!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_label_ecolo)+"</span> "+desc_label_ecolo+"</p>"+divFix);
				
				String desc_environnement = (String) item.get("desc_environnement");
				if(desc_environnement!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_environnement)+"</span> "+desc_environnement+"</p>"+divFix);
				
				String desc_livraison = (String) item.get("desc_livraison");
				if(desc_livraison!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_livraison)+"</span> "+desc_livraison+"</p>"+divFix);	
						
				//LA PROMO
				promo_nom = (String) item.get("promo_nom");
				String promo_date = (String) item.get("promo_date");
				
				promo_mentions = (String) item.get("promo_mentions");
				promo_desc = (String) item.get("promo_desc");
                    // Both name and date are needed. The link's onclick calls showAlert in the
                    // page script, which reaches performClick through the JavaScript bridge.
                    if (promo_nom!=null && promo_date!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_promo)+"</span> <span style='font-weight:bold;color:#880000'>"+promo_nom+"</span><br/><span style='color:#880000'>"+promo_date+"</span><br /><a href='#' onclick='showAlert();'>Détails de l'offre</a></p>"+divFix);
				
				String desc_stock = (String) item.get("desc_stock");
				if(desc_stock!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_stock)+"</span><br />"+desc_stock+"<br /><span class='mention'>"+"*Prix indicatifs dans la limite des stocks disponibles"+"</span></p>"+divFix);
				
				String desc_preview = (String) item.get("desc_preview");
				// The preview reuses the description label, so a listing with both fields shows
				// two paragraphs under the same label.
				if(desc_preview!=null) webData.add("<p><span class='label'>"+resources.getString(R.string.detail_desc_description)+"</span><br />"+desc_preview+"</p>"+divFix);
								
				annonceur_rs = (String) item.get("annonceur_rs");
				
				String gps_prog = (String) item.get("gps_prog");
				// Stays null when the item has no coordinates, and onPostExecute then hides the
				// locate button.
				if(gps_prog!=null) prog_latLng = gps_prog;				
				add_prog = (String) item.get("add_prog");
				add_bv = (String) item.get("add_bv");
				gps_bv = (String) item.get("gps_bv");
				tel1 = (String) item.get("annonceur_tel1");
				
				if(item.get("lien_simulation_txt")!=null)  lien_simu_txt = (String) item.get("lien_simulation_txt");
				if(item.get("lien_simulation_url")!=null) lien_simu_url = (String) item.get("lien_simulation_url");
				
				// The user values are appended as a query string starting with "?", but only when
				// both the text and the URL are present.
				if(lien_simu_url!=null && lien_simu_txt!=null){
					lien_simu_url += mTulnHelpers.getUserValuesToCookieUrlParam("?");
				}
				
				webData.add("</body></html>");
				// Joins the pieces in order into one string; for example a header, two sections
				// and the closing tag give four pieces and one document.
				String[] myWebData = new String[webData.size()];
				myWebData = webData.toArray(myWebData);
				for (int i = 0;i <myWebData.length;i++)
			    {
					mData += myWebData[i]; 
			    }
				return mData;
			}catch(ClassCastException e){
				
			}catch(Exception e){}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
			// context is set in onResume, which runs before any LoadingTask is started.
			Resources resources = context.getResources();
			
			// A listing already selected shows the label and hides the info button. Otherwise the
			// button image is picked by name: a logged-in user with flag "h" gets "bt_select_h", a
			// guest with flag "i" gets "bt_info_i".
			if(mTulnHelpers.isSelected(flagIdproduit)){
				detailViewWrapper.get_label_selected().setVisibility(View.VISIBLE);
				detailViewWrapper.get_detail_large_bt_info().setVisibility(View.GONE);
	        }else{
	        	String resDrawable = null;
	        	if(ControlerActivity.user_logged){
	        		resDrawable = "bt_select_"+flag; 
	        	}else{
	        		resDrawable = "bt_info_"+flag; 
	        	}
        	
		        // getIdentifier returns 0 when no drawable has that name.
		        int drawableId = resources.getIdentifier(resDrawable, "drawable", "com.teldelix.app");
		        detailViewWrapper.get_detail_large_bt_info().setBackgroundResource(drawableId);
	        }
			
			if(prog_latLng==null)  detailViewWrapper.get_detail_bt_loc().setVisibility(View.GONE);
			
			detailViewWrapper.get_nomProgramme().setText(detailnom);
			
			detailViewWrapper.get_locProgramme().setText(detailLocalisation);
        	
        	detailViewWrapper.get_dptProgramme().setText(detailLocalisationDpt);			
			
			detailViewWrapper.get_nomAnnonceur().setText(annonceur_rs);

			if(lien_simu_url!=null && lien_simu_url.startsWith("http://")){
				detailViewWrapper.get_lien_simulation_puce().setTypeface(ControlerActivity.awesomefont);
				detailViewWrapper.get_lien_simulation().setText(lien_simu_txt);
				detailViewWrapper.get_lien_simulation_container().setVisibility(View.VISIBLE);
				detailViewWrapper.get_lien_simulation().setOnClickListener(clickMultiListener);
			}
			
			// Rebuilt on each run. The first thumbnail is never hidden on its own, but the whole
			// strip and the gallery are hidden when no photo is present.
			dGalleryListUrls = new ArrayList<String>();
			
			if(item.get("photo_url2") != null){
				url_vign1 = (String) item.get("photo_url2");
				dGalleryListUrls.add(url_vign1);
			}
			
			if(item.get("photo_url3") != null){
				url_vign2 = (String) item.get("photo_url3");
				dGalleryListUrls.add(url_vign2);
			}else{
				detailViewWrapper.get_detail_vignette2().setVisibility(View.GONE);
			}
			
			if(item.get("photo_url4") != null){
				url_vign3 = (String) item.get("photo_url4");
				dGalleryListUrls.add(url_vign3);
			}else{
				detailViewWrapper.get_detail_vignette3().setVisibility(View.GONE);
			}
			
			if(dGalleryListUrls.size()<1){
				detailViewWrapper.get_detail_vignettes().setVisibility(View.GONE);
				detailViewWrapper.get_detailGallery().setVisibility(View.GONE);
			}


			if(dGalleryListUrls!=null && dGalleryListUrls.size()>=1){
				// Clicking thumbnail 1, 2 or 3 later selects gallery position 0, 1 or 2.
				detailViewWrapper.get_detailGallery().setAdapter(new WebGalleryAdapter(getActivity(), dGalleryListUrls));
				
				if (url_vign1!=null){
					Picasso.with(context).load(url_vign1).into(detailViewWrapper.get_detail_vignette1());
					detailViewWrapper.get_detail_vignette1().setOnClickListener(clickMultiListener);
				}
				if (url_vign2!=null){
					Picasso.with(context).load(url_vign2).into(detailViewWrapper.get_detail_vignette2());
					detailViewWrapper.get_detail_vignette2().setOnClickListener(clickMultiListener);
				}
				if(url_vign3!=null){
					Picasso.with(context).load(url_vign3).into(detailViewWrapper.get_detail_vignette3());
					detailViewWrapper.get_detail_vignette3().setOnClickListener(clickMultiListener);
				}
			}
			

			// The tracker views stay hidden until TrackerTask finds at least one entry.
			detailViewWrapper.get_trackerTitre().setVisibility(View.GONE);
			detailViewWrapper.get_trackerGallery().setVisibility(View.GONE);
	        
			// Repaints the header for the item's flag, replacing the session section that onResume
			// used.
			header_manager(flag);

			
			// Must run after header_manager: it replaces the header text's gradient with a plain
			// colour for the same flag.
			designManager(flag);	
			
			detailViewWrapper.get_bt_agent().setOnClickListener(clickMultiListener);
			detailViewWrapper.get_bt_agent().setTypeface(ControlerActivity.awesomefont);
			
			detailViewWrapper.get_ic_agent().setOnClickListener(clickMultiListener);
			detailViewWrapper.get_ic_agent().setTypeface(ControlerActivity.awesomefont);

			detailViewWrapper.get_detail_large_bt_info().setOnClickListener(clickMultiListener);
				
			detailViewWrapper.get_detail_bt_appel_mini().setOnClickListener(clickMultiListener);
			detailViewWrapper.get_detail_bt_appel_mini().setTypeface(ControlerActivity.awesomefont);
			
			detailViewWrapper.get_detail_bt_loc().setOnClickListener(clickMultiListener);
			
			detailViewWrapper.get_detail_bt_partager().setOnClickListener(clickMultiListener);
			detailViewWrapper.get_detail_bt_partager().setTypeface(ControlerActivity.awesomefont);
					
			
			detailViewWrapper.get_detail_ic_partager().setOnClickListener(clickMultiListener);
			detailViewWrapper.get_detail_ic_partager().setTypeface(ControlerActivity.awesomefont);
			
			// The HTML is loaded with no base URL, so links are resolved only by the WebViewClient
			// below.
			detailViewWrapper.get_detail_WebView().loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
			detailViewWrapper.get_detail_WebView().getSettings().setJavaScriptEnabled(true);

			// Exposed to page script as "promoButton"; performClick shows the promo description
			// and mentions in a custom dialog.
			detailViewWrapper.get_detail_WebView().addJavascriptInterface(new Object()
			{
			    @JavascriptInterface
			    public void performClick()
			    {
			    	mTulnHelpers.custom_alert("Les opportunités du neuf", promo_desc, promo_mentions, 0, 0);
			    }
			}, "promoButton");
			
			detailViewWrapper.get_detail_WebView().setWebViewClient(new WebViewClient(){
        		@Override        
            public void onPageFinished(WebView view, String url) {
        			detailViewWrapper.get_resultats_progressbar_layout().setVisibility(View.GONE);
					detailViewWrapper.get_details_container().setVisibility(View.VISIBLE);
        	    }
        		
        		@Override
        	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			 // Les liens http externes s'ouvrent dans le navigateur
        			 boolean isRedirect = false;
        			 if(url!=null && url.startsWith("http://")){
        				 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			     view.getContext().startActivity(i);
        			     isRedirect = true;
        			 }
        			 return isRedirect;
        	    }
			});
			
			// Starts only for a non-"c" listing outside list 3 whose index equals both the pager's
			// current page and the list fragment's stored position. For example, with the pager on
			// page 4 only the fragment with index 4 fetches; neighbours preloaded at 3 or 5 do
			// not.
			if(!flag.equalsIgnoreCase("c") && ControlerActivity.mPager.getCurrentItem()==ResultatListFragment.resultatItemPosition && resultatItemPosition == ResultatListFragment.resultatItemPosition && ControlerActivity.currentList!=3){
				loadingTaskTracker = new TrackerTask();
				loadingTaskTracker.execute();
			}
			}catch(Exception e){}
			
		}
		
		@Override
		protected void onPreExecute() {
			try{
			super.onPreExecute();
			ControlerActivity.user_logged = mTulnHelpers.checkUserValues(true);
			detailViewWrapper.get_details_container().setVisibility(View.GONE);
			detailViewWrapper.get_resultats_progressbar_layout().setVisibility(View.VISIBLE);
			}catch(Exception e){}
			
		}
    	
    }
	
	
	/**
	 * Fetches an XML list from urlRequestTracker and shows it in a second gallery. The result goes
	 * into the static ControlerActivity.trackerList, which the next/previous buttons and list 3
	 * also read.
	 */
	public class TrackerTask extends AsyncTask<Context, Integer, Void>{
		
		@Override
		protected Void doInBackground(Context... c) {
			try{
				if(urlRequestTracker!=null){
					URL urlTracker = new URL(urlRequestTracker);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// The handler collects entries while parse reads the stream; the "tracker"
					// mode string and the activity are passed to it.
					ResultatHandler mTrackerHandler = new ResultatHandler("tracker",getActivity());
					xr.setContentHandler(mTrackerHandler);
					xr.parse(new InputSource(urlTracker.openStream()));
					int i = 0;
					// Loops, publishing a rising counter, until the handler sets endDoc; no
					// onProgressUpdate is overridden here, so the counter only paces the wait.
					while(!mTrackerHandler.endDoc){
						publishProgress(i);
						i++;
					}
					
					// While list 3 is showing, the new entries are appended to the current tracker
					// list; otherwise the list is replaced.
					if(ControlerActivity.currentList==3){
						ControlerActivity.trackerList.addAll(ControlerActivity.trackerList.size(), mTrackerHandler.getList("tracker detail list tracker prog : "+detailnom));
					}else{
						ControlerActivity.trackerList = mTrackerHandler.getList("tracker detailprog : "+detailnom);
					}

				}
			}catch(UnknownHostException e){
				// Clearing the shared list makes onPostExecute hide the tracker layout.
				ControlerActivity.trackerList = null;
				detailViewWrapper.get_trackerTitre().setVisibility(View.GONE);
				detailViewWrapper.get_trackerGallery().setVisibility(View.GONE);
			}catch(Exception e){
				ControlerActivity.trackerList = null;
				detailViewWrapper.get_trackerTitre().setVisibility(View.GONE);
				detailViewWrapper.get_trackerGallery().setVisibility(View.GONE);
			}
			return null;
		}
        
		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{

			// The gallery appears with at least one entry. With three or more, it starts at
			// position 1 so that there is an entry on each side.
			if(ControlerActivity.trackerList!=null && ControlerActivity.trackerList.size()>=1){
				detailViewWrapper.get_detail_galleryPrevBT().setOnClickListener(clickMultiListener);
				detailViewWrapper.get_detail_galleryNextBT().setOnClickListener(clickMultiListener);
				detailViewWrapper.get_trackerGallery().setAdapter(new TrackerGalleryV2((ControlerActivity)getActivity(), ControlerActivity.trackerList, resultatItemPosition));
				detailViewWrapper.get_trackerTitre().setVisibility(View.VISIBLE);
				detailViewWrapper.get_trackerGallery().setVisibility(View.VISIBLE);
				if(ControlerActivity.trackerList.size()>=3)detailViewWrapper.get_trackerGallery().setSelection(1);
				detailViewWrapper.get_trackerLayout().setVisibility(View.VISIBLE);
			}else{
				detailViewWrapper.get_trackerLayout().setVisibility(View.GONE);
			}
			}catch(Exception e){
			}
		}
    	
    }
	
	public interface OnFragmentSwitchedListener {
         /**
          * id is one of ControlerActivity's screen constants; data carries a product id, or null.
          */
         void OnFragmentSwitched(int id, String data);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
    	View rootView = null;
    	try{
    	     // Inflated without a parent; the arguments are read again here as well as in
    	     // onAttach.
    	     rootView = inflater.inflate(R.layout.details, null);
    	     ControlerActivity.currentList = getArguments().getInt("currentList");
    	     resultatItemPosition = getArguments().getInt("index");
    	}catch(Exception e){}

    	
    	return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);

    	if(view!=null){
    		// The wrapper exists only when a view was inflated; a failed inflate leaves it null.
    		detailViewWrapper = new DetailsViewWrapper(view);
    	}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	try{
    	// Refreshed on each resume; onPostExecute and Picasso use it.
    	context = getActivity();
    	
    	ControlerActivity.currentFragment=ControlerActivity.PAGE_DETAILS;
    	detailViewWrapper.get_header_bottom_text().setVisibility(View.GONE);
		detailViewWrapper.get_details_container().setVisibility(View.GONE);
		detailViewWrapper.get_bt_habiter().setOnClickListener(clickMultiListener);
		detailViewWrapper.get_bt_investir().setOnClickListener(clickMultiListener);
		detailViewWrapper.get_bt_construire().setOnClickListener(clickMultiListener); 
		
		//On cache la page contenant le listing des biens vus automatiquement
       	detailViewWrapper.get_trackerLayout().setVisibility(View.GONE);
        
    	// Paints the header for the session's section first; LoadingTask repaints it for the
    	// item's flag once loaded.
    	header_manager(ControlerActivity.mSession_rubrique);
        
    	detailViewWrapper.get_label_selected().setVisibility(View.GONE);
        
        //On masque le bloc contenant le lien de simulation, il sera affiche apres si besoin est
        detailViewWrapper.get_lien_simulation_container().setVisibility(View.GONE);
		    	
		// Hands the banner views to the activity's static fields and hides the container; other
		// code may show it again.
		ControlerActivity.footer_banner_container = detailViewWrapper.get_detail_banner_container();
		ControlerActivity.footer_banner_webview = detailViewWrapper.get_detail_banner_webview();
		ControlerActivity.footer_banner_container.setVisibility(View.GONE);
		
		// A new LoadingTask is built each time, because an AsyncTask instance can be executed only
		// once.
		if(resultatItemPosition>=0){
			loadingTask = new LoadingTask();
			loadingTask.execute();
		}
    	}catch(Exception e){
    		
    	}
   }

    /**
     * Sends a detail-view hit by opening and closing a GET request with the product id and the
     * encoded town, region and name. Any failure is ignored. It must run off the UI thread, and
     * here it is called only from doInBackground.
     */
    private void statDetails(String flagIdproduit, String statLocalite, String statRegion, String detailnom) {
		try {

			URL urlTrackedQuery = new URL("http://stats.example/page/iphone.php"+ "?op=detail&src=2&bien_id="+flagIdproduit+"&villetxt="+ URLEncoder.encode(statLocalite, "UTF-8") + "&regiontxt="+ URLEncoder.encode(statRegion, "UTF-8")+ "&detailnom="+ URLEncoder.encode(detailnom, "UTF-8"));
			urlTrackedQuery.openStream().close();

		} catch (Exception ex) {
			return;
		}
	}
    
	/**
	 * Replaces the header text background with a plain colour per section letter; "c" also hides
	 * the tracker layout. Other letters change nothing.
	 */
	private void designManager(String flag) {
		try{
			if (flag.equalsIgnoreCase("h")) {
				detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.color.backgroundH);
			}
			
			if (flag.equalsIgnoreCase("i")) {
				detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.color.backgroundI);
			}
			
			if (flag.equalsIgnoreCase("c")) {
				detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.color.backgroundT);
				detailViewWrapper.get_trackerLayout().setVisibility(View.GONE);
			}
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Resets all three section buttons to white with coloured text, then highlights the one for
	 * the letter, compared case-insensitively. Null counts as "h", and an unknown letter leaves
	 * all three plain.
	 */
	private void header_manager(String rubrique) {

		if (rubrique == null) rubrique = "h";
		
		Resources res = getResources();		
	    detailViewWrapper.get_bt_habiter().setBackgroundColor(res.getColor(R.color.white));
    	detailViewWrapper.get_bt_habiter().setTextColor(res.getColor(R.color.habiter));
    	    	detailViewWrapper.get_bt_investir().setBackgroundColor(res.getColor(R.color.white));
    	detailViewWrapper.get_bt_investir().setTextColor(res.getColor(R.color.investir));
    	detailViewWrapper.get_bt_construire().setBackgroundColor(res.getColor(R.color.white));
    	detailViewWrapper.get_bt_construire().setTextColor(res.getColor(R.color.construire));
	
		if (rubrique.equalsIgnoreCase("h")){
			detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.drawable.gradient_habiter_invert);
			detailViewWrapper.get_header_bottom_line().setBackgroundResource(R.drawable.bg_header_habiter);																																									
			detailViewWrapper.get_bt_habiter().setBackgroundResource(R.drawable.gradient_habiter);
			detailViewWrapper.get_bt_habiter().setTextColor(res.getColor(R.color.white));
		} 
		
		if (rubrique.equalsIgnoreCase("i")){
			detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.drawable.gradient_investir_invert);
			detailViewWrapper.get_header_bottom_line().setBackgroundResource(R.drawable.bg_header_investir);
			detailViewWrapper.get_bt_investir().setBackgroundResource(R.drawable.gradient_investir);
			detailViewWrapper.get_bt_investir().setTextColor(getResources().getColor(R.color.white));
		}
			
		if (rubrique.equalsIgnoreCase("c")){
			detailViewWrapper.get_header_bottom_text().setBackgroundResource(R.drawable.gradient_construire_invert);
			detailViewWrapper.get_trackerLayout().setVisibility(View.GONE);
			detailViewWrapper.get_header_bottom_line().setBackgroundResource(R.drawable.bg_header_construire);																																									
			detailViewWrapper.get_bt_construire().setBackgroundResource(R.drawable.gradient_construire);
    		detailViewWrapper.get_bt_construire().setTextColor(getResources().getColor(R.color.white));
		}
    	

	}
	
	/**
	 * A logged-in user's request is sent at once through the helper; a guest is switched to the
	 * info form with the product id.
	 */
	private void sendMail() {
    	try{
        	if(ControlerActivity.user_logged){
        		mTulnHelpers.sendMail("detailSelect", flagIdproduit, null,null,null);	
        	}else{
        		mCallback.OnFragmentSwitched(ControlerActivity.FORM_INFOS, flagIdproduit);
        	}
    	}catch(Exception e){}
    	
    }

	/**
	 * One listener for every button, routed by view id; the thumbnails, share, agent, gallery and
	 * section buttons all use it.
	 */
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos;
			switch (v.getId()) {
			case R.id.detail_bt_loc:
				 ControlerActivity.tracker.send(MapBuilder
							.createEvent("click", "boutons_page_details",
									"localiser", null)
							.build());
				localiser();
	         break;
	         
			case R.id.detail_vignette1:
				// The second argument animates the gallery to the chosen photo.
				detailViewWrapper.get_detailGallery().setSelection(0, true);
				break;
			
			case R.id.detail_vignette2:
				detailViewWrapper.get_detailGallery().setSelection(1, true);
				break;
			
			case R.id.detail_vignette3:
				detailViewWrapper.get_detailGallery().setSelection(2, true);
				break;
			
			case R.id.detail_large_bt_info:
				ControlerActivity.tracker
						.send(MapBuilder
								.createEvent("click", "boutons_page_details",
										"demande_info", null)
								.build());
				sendMail();
	         break;
	         
			case R.id.detail_bt_appel_mini:
				ControlerActivity.tracker.send(MapBuilder.createEvent("click",
						"boutons_page_details", "appel", null).build());
				callAnnonceur();
	         break;
	         
			// Opens the in-app web activity on the simulation URL, with user values already
			// appended, and an analytics screen name.
			case R.id.lien_simulation:
	        	 try{
	     			 Bundle mBundle = new Bundle();
				     mBundle.putString("url_to_load", lien_simu_url);
				     mBundle.putString("analytics_screen_name", "Lien_simulation_page_detail "+annonceur_rs);
				     Intent mIntent = new Intent(v.getContext(), webViewActivity.class);
					 mIntent.putExtras(mBundle);
					 v.getContext().startActivity(mIntent);
	        	 }catch(Exception e){
	        	 }
	         break;
	         
			case R.id.detail_ic_partager:
				ControlerActivity.tracker
						.send(MapBuilder
								.createEvent("click", "boutons_page_details",
										"partager", null)
								.build());
				Intent senderIntent = new Intent(Intent.ACTION_SEND);
				senderIntent.setType("text/plain");
				senderIntent.putExtra(Intent.EXTRA_TEXT, urlPartage);
				CharSequence title = getResources().getText(R.string.chooser_title);
				Intent chooser = Intent.createChooser(senderIntent, title);
				startActivity(chooser);
	         break;
	         
			// Same share flow as the icon above: a plain-text share of the page URL through a
			// chooser.
			case R.id.detail_bt_partager:
				ControlerActivity.tracker
						.send(MapBuilder
								.createEvent("click", "boutons_page_details",
										"partager", null)
								.build());
				Intent senderIntent2 = new Intent(Intent.ACTION_SEND);
				senderIntent2.setType("text/plain");
				senderIntent2.putExtra(Intent.EXTRA_TEXT, urlPartage);
				CharSequence title2 = getResources().getText(R.string.chooser_title);
				Intent chooser2 = Intent.createChooser(senderIntent2, title2);
				startActivity(chooser2);
	         break;
	         
			case R.id.detail_ic_agent:
				ControlerActivity.tracker
						.send(MapBuilder
								.createEvent("click", "boutons_page_details",
										"agent de recherche", null)
								.build());
				mCallback.OnFragmentSwitched(ControlerActivity.ALERTES_NOUVEAUTES, null);
	         break;
	         
			case R.id.detail_bt_agent:
				ControlerActivity.tracker
						.send(MapBuilder
								.createEvent("click", "boutons_page_details",
										"agent de recherche", null)
								.build());
				mCallback.OnFragmentSwitched(ControlerActivity.ALERTES_NOUVEAUTES, null);
	         break;
	         
			case R.id.detail_galleryPrevBT:
				try {
					pos = detailViewWrapper.get_trackerGallery().getSelectedItemPosition();
					// Moves one step back only when a previous entry exists, so position 0 stays
					// put.
					if ((pos - 1) >= 0) {
						pos--;
						detailViewWrapper.get_trackerGallery().setSelection(pos);
					}
				} catch (Exception e) {
	
				}
	         break;
	         
			case R.id.detail_galleryNextBT:
				try {
					pos = detailViewWrapper.get_trackerGallery().getSelectedItemPosition();
					// Moves forward only while the next index is inside the shared tracker list.
					if ((pos + 1) < ControlerActivity.trackerList.size()) {
						pos++;
						detailViewWrapper.get_trackerGallery().setSelection(pos);
					}
				} catch (Exception e) {
	
				}
	         break;
	         //*****SWITCHER*****
			case R.id.bt_habiter:
				// In the investment section, pressing habiter reloads this listing as "h" unless
				// the item is marked only_invest, which shows a message instead. From any other
				// section it saves "h" and returns home.
				if (flag.equalsIgnoreCase("i")) {
					if (item.get("only_invest") != null) {
						mTulnHelpers.alert(CustomDialogFragment.MESSAGE, getResources().getString(
								R.string.only_invest));
					} else {
						flag = "h";
						loadingTask = new LoadingTask();
						loadingTask.execute();
					}
				} else {
					ControlerActivity.mSession_rubrique = "h";
					mTulnHelpers.savePrefString("mRubrique", "h");
	            	mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN, null);
				}
	         break;
	         
			case R.id.bt_investir:
				try {
					// From the "h" section, a listing with bool_invest reloads in place as "i";
					// without it a message is shown. From any other section it saves "i" and
					// returns home.
					if (flag.equalsIgnoreCase("h")) {
						if (item.get("bool_invest") != null) {
							flag = "i";
							loadingTask = new LoadingTask();
							loadingTask.execute();
						} else {
							mTulnHelpers.alert(CustomDialogFragment.MESSAGE, getResources().getString(
									R.string.no_invest));
						}
					} else {
						ControlerActivity.mSession_rubrique = "i";
						mTulnHelpers.savePrefString("mRubrique", "i");
		            	mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN, null);
					}
				} catch (Exception e) {
	
				}
	         break;
	         
			case R.id.bt_construire:
				    // Never reloads in place: it always saves "c" as the session and saved section
				    // and returns to the home screen.
				    ControlerActivity.mSession_rubrique = "c";
					mTulnHelpers.savePrefString("mRubrique", "c");
	            	mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN, null);
	         break;
			default:
				break;
			}
	    }
	};//Fin du onclickmultilistener
	
	/**
	 * Opens the dialer with the advertiser's number rather than placing the call, then sends a
	 * call stats hit on its own thread.
	 */
	private void callAnnonceur() {
    	try{        	
        	uriTel = Uri.parse("tel:"+tel1);
        	Intent intent = new Intent(Intent.ACTION_DIAL, uriTel);
        	startActivity(intent);
        	final URL urlContact = new URL("http://stats.example/page/iphone.php?op=formcall&src=2&bien_id="+flagIdproduit);
        	// off the UI thread, where the network is not allowed
        	new Thread(new Runnable() {
        		public void run() {
        			try {
        				urlContact.openStream().close();
        			} catch (Exception e) {}
        		}
        	}).start();
    	}catch(Exception e){}
    }
        
	/**
	 * Opens the map screen with the coordinates and the program name; the optional address parts
	 * are added only when non-null, so the map screen sees them as absent.
	 */
	private void localiser() {
    	try{
    		Intent i = new Intent(getActivity(), MapsV2Activity.class);
			Bundle b = new Bundle();
			b.putString("prog_latLng", prog_latLng);
			b.putString("nomProg", detailnom);
			if(add_prog!=null) b.putString("add_prog", add_prog);
			if(loc_cp!=null) b.putString("loc_cp", loc_cp);
			if(loc_ville!=null) b.putString("loc_ville", loc_ville);
			if(gps_bv!=null) b.putString("gps_bv", gps_bv);
			if(add_bv!=null) b.putString("add_bv", add_bv);

			i.putExtras(b);
			startActivity(i);

    	}catch(Exception e){}
    	
    }
}
