/*
 * Drives a three-section property search form whose section is picked by the rubrique codes "h",
 * "i" and "c", compared case-insensitively. onResume looks up the views in the host activity and
 * wires listeners. It then calls showForm for the session's rubrique and, for "h" or "i", starts
 * TrackerTask to fill a gallery. showForm styles the section and calls checkBtParams, which builds
 * the search URL and criteria text from ControlerActivity's static session fields and enables the
 * search button. Typing a locality starts InitTask, which fetches suggestions off the UI thread,
 * and picking one validates it. search copies the result into ControlerActivity and preferences,
 * then asks the host to switch to the results screen.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds almost no state of its own: selections, locality and results live in ControlerActivity's
 * static fields and in preferences, so any screen that reads them sees what this form last wrote.
 */
public class SearchFormFragment extends Fragment{
	
	/*
	 * Activity Data
	 */
	public TulnHelpers mTulnHelpers = null;
	private Button bt_habiter;
	private Button bt_investir;
	private Button bt_construire;
	private LinearLayout formsContainer;
	private LinearLayout formHabiter;
	private LinearLayout formInvestir;
	private Spinner spinnerTypeBien;
	private Spinner spinnerTypeInvest;
	private ArrayAdapter<CharSequence> adapterInvest;
	private ArrayAdapter<CharSequence> adapterTypeBien;
	private TextView form_label;
	private TextView form_txt_intro;
	private ImageButton form_button_rechercher;
	private LinearLayout gps_choice_include;
	private ImageView loader;
	private LinearLayout form_deco_left;
	private LinearLayout form_deco_right;
	
	//surface url params, indexed by the type de bien spinner position
	private String[] surfacesArray = {"", "&surf=1","&surf=2","&surf=3","&surf=4","&surf=5","&tl=2","&surf=7"};
	private LinearLayout formLocaliteGpsLayout;
	private LinearLayout localiteAutoCmpLayout;
	protected AutoCompleteTextView localiteAutoCmp;
	private ImageButton resetButton;
	/**
	 * Reset button visibility saved by InitTask.onPreExecute and restored by onPostExecute when no
	 * locality display is stored in the session.
	 */
	private int resetButton_visibility = View.VISIBLE;
	
	/*
	 * Module Data
	 */
	public static interface OnFragmentSwitchedListener {
	    /**
	     * search calls this with ControlerActivity.MES_RESULTATS once the search state has been
	     * saved.
	     */
	    public void OnFragmentSwitched(int fragment);
	}
	/**
	 * Set in onAttach from the host activity and used by search.
	 */
	OnFragmentSwitchedListener mCallback;
	
	
	/**
	 * Full request URL built by checkBtParams, or null when the form is incomplete; the search
	 * click does nothing while it is null.
	 */
	private String mSearchURLParams = null;
	/**
	 * Criteria summary shown with the results, with the locality wrapped in <b> tags.
	 */
	private String mCriteresDisplay;
	/**
	 * "h" until showForm sets it from the session or a header tab.
	 */
	private String mRubrique = "h";
	private Boolean button_rechercher_enabled = false;
	private Gallery tracker_nouveaux_p_gallery;
	/**
	 * Set in onResume for the "h" and "i" sections; TrackerTask does nothing while it is null.
	 */
	private String urlRequestTracker = null;
	private LinearLayout tracker_nouveaux_p_layout;
	private ImageView form_galleryPrevBT;
	private ImageView form_galleryNextBT;
	protected DetailsFragment.LoadingTask loadingTask;
	protected TrackerTask loadingTaskTracker;
	protected InitTask urlRequestTask;
	private TextView header_bottom_text;
	private TextView header_bottom_line;
	
	/*
	 * Overriden Methods
	 */
	 public SearchFormFragment() {}

	/**
	 * Stores the index in the arguments Bundle under the key "index", which the platform keeps
	 * when it recreates the fragment.
	 */
	public static SearchFormFragment newInstance(int index) {
	        SearchFormFragment f = new SearchFormFragment();
	        // Supply index input as an argument.
	        Bundle args = new Bundle();
	        args.putInt("index", index);
	        f.setArguments(args);
	        return f;
	}
	 
	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		 
		// TulnHelpers
		try{
			// getActivity() already returns the attached activity here because super.onAttach ran
			// first.
			mTulnHelpers = new TulnHelpers(getActivity(),((ControlerActivity) getActivity()));
			// This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
			mCallback = (OnFragmentSwitchedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View rootView = null;
		 try{
			 // On failure the exception is swallowed and null is returned. The form's views are
			 // looked up later through the activity, not through this root view.
			 rootView = inflater.inflate(R.layout.form_recherche, container, false);
			 
		 }catch (Exception e) { }
	     return rootView;
	 }

	 
	/**
	 * Rebinds every view field on each resume. Everything is in one try, so the first missing view
	 * or failed cast silently skips all later setup, including the tracker task.
	 */
	public void onResume(){
		super.onResume();
		try{
			
			// Marks the home screen as current in the shared static field.
			ControlerActivity.currentFragment = ControlerActivity.HOME_SCREEN;
			
			//header manager
			header_bottom_line = (TextView) getActivity().findViewById(R.id.header_bottom_line);
			header_bottom_text = (TextView) getActivity().findViewById(R.id.header_bottom_text);
			header_bottom_text.setVisibility(View.GONE);
			
			bt_habiter = (Button) getActivity().findViewById(R.id.bt_habiter);
			bt_habiter.setOnClickListener(clickMultiListener);
			bt_investir = (Button) getActivity().findViewById(R.id.bt_investir);
			bt_investir.setOnClickListener(clickMultiListener);
			bt_construire = (Button) getActivity().findViewById(R.id.bt_construire);
			bt_construire.setOnClickListener(clickMultiListener);
			
			//SearchForm
			form_txt_intro = (TextView) getActivity().findViewById(R.id.form_txt_intro);
			form_deco_left = (LinearLayout) getActivity().findViewById(R.id.form_deco_left);
			form_deco_right = (LinearLayout) getActivity().findViewById(R.id.form_deco_right);
			form_label = (TextView) getActivity().findViewById(R.id.form_label);
			formsContainer = (LinearLayout)  getActivity().findViewById(R.id.formsContainer);
			gps_choice_include = (LinearLayout) getActivity().findViewById(R.id.gps_choice_include);
			formLocaliteGpsLayout = (LinearLayout) getActivity().findViewById(R.id.formLocaliteGpsLayout);
			formHabiter = (LinearLayout) getActivity().findViewById(R.id.formHabiter);
			spinnerTypeBien  = (Spinner) getActivity().findViewById(R.id.spinnerTypeBien);
			// Positions in this adapter are the indexes used for surfacesArray and for the saved
			// "mTypeBienPos" preference.
			adapterTypeBien = ArrayAdapter.createFromResource(getActivity(), R.array.array_type_logement, R.layout.simple_spinner_item);
			adapterTypeBien.setDropDownViewResource(R.layout.simple_spinner_item);
			spinnerTypeBien.setAdapter(adapterTypeBien);
			spinnerTypeBien.setOnItemSelectedListener(MultiOnItemSelectedListener);
			formInvestir = (LinearLayout) getActivity().findViewById(R.id.formInvestir);
			spinnerTypeInvest  = (Spinner) getActivity().findViewById(R.id.spinnerTypeInvest);
			adapterInvest = ArrayAdapter.createFromResource(getActivity(), R.array.array_type_invest, R.layout.simple_spinner_item);
			adapterInvest.setDropDownViewResource(R.layout.simple_spinner_item);
			spinnerTypeInvest.setAdapter(adapterInvest);
			spinnerTypeInvest.setOnItemSelectedListener(MultiOnItemSelectedListener);
			localiteAutoCmpLayout = (LinearLayout) getActivity().findViewById(R.id.formLocaliteLayout);
			localiteAutoCmp = (AutoCompleteTextView) getActivity().findViewById(R.id.autocomplete_localite);
			// A threshold of 2 matches the length check in the text watcher and the early return
			// in getAdapterByEditable.
			localiteAutoCmp.setThreshold(2);
			localiteAutoCmp.setSingleLine(true);
			localiteAutoCmp.addTextChangedListener(autoCompleteTextWatcher);
			localiteAutoCmp.setOnItemClickListener(autoCompleteClickListener);
			resetButton = (ImageButton) getActivity().findViewById(R.id.reset_bt);
			resetButton.setOnClickListener(clickMultiListener);
			loader = (ImageView) getActivity().findViewById(R.id.loader);
			form_button_rechercher = (ImageButton) getActivity().findViewById(R.id.form_button_rechercher);
			form_button_rechercher.setOnClickListener(clickMultiListener);
			
			//banner
			ControlerActivity.footer_banner_container = (LinearLayout) getActivity().findViewById(R.id.form_banner_container);
			ControlerActivity.footer_banner_webview = (WebView) getActivity().findViewById(R.id.form_banner_wv); 
			ControlerActivity.footer_banner_container.setVisibility(View.GONE);
			mTulnHelpers.checkAndLoadBanner(mTulnHelpers.banner_footer_md5_tag);
			
			//trackers
			tracker_nouveaux_p_layout =  (LinearLayout)  getActivity().findViewById(R.id.tracker_nouveaux_p_layout);
			// Stays hidden until TrackerTask.onPostExecute finds at least one tracker item.
			tracker_nouveaux_p_layout.setVisibility(View.GONE);
			tracker_nouveaux_p_gallery =  (Gallery)  getActivity().findViewById(R.id.tracker_nouveaux_p_gallery);
			
			//launch prefered rubrique form
			this.showForm(ControlerActivity.mSession_rubrique);
			
			//tracker home
			if(mRubrique.equalsIgnoreCase("h") || mRubrique.equalsIgnoreCase("i")){
				// showForm has already set mRubrique, so the "c" section never requests the
				// tracker. The email is appended URL-encoded when known; otherwise the parameter
				// is left empty.
				this.urlRequestTracker = "http://www.homesearch.example/iphone/search_engine.php?nouveaux=1&email=";
				if(ControlerActivity.mSessionUserEmail != null){
					this.urlRequestTracker += URLEncoder.encode(ControlerActivity.mSessionUserEmail, "UTF-8");
				}
				// A fresh task is created on each resume because an AsyncTask instance can run
				// only once.
				loadingTaskTracker = new TrackerTask();
				loadingTaskTracker.execute();
			}
			
		}catch(Exception e){ }
	}
	
	/**
	 * Hides every part of the form, then shows only what the chosen rubrique needs. An unknown
	 * code leaves just the empty container visible.
	 */
	public void showForm(String rubrique){
		try{
			mTulnHelpers.restoreSharedPreferences();
			this.mRubrique = rubrique;
			this.header_manager(mRubrique);
			// Everything is hidden first, so switching from one section to another leaves no part
			// of the previous one showing.
			this.formsContainer.setVisibility(View.GONE);
			this.gps_choice_include.setVisibility(View.GONE);
			this.formLocaliteGpsLayout.setVisibility(View.GONE);
			this.localiteAutoCmpLayout.setVisibility(View.GONE);
			this.loader.setVisibility(View.GONE);
			this.resetButton.setVisibility(View.GONE);
			this.formHabiter.setVisibility(View.GONE);
			this.formInvestir.setVisibility(View.GONE);
			this.form_button_rechercher.setVisibility(View.GONE);
			
			//gere affichage des form
			if(this.mRubrique.equalsIgnoreCase("h")){
				this.form_deco_left.setBackgroundColor(getResources().getColor(R.color.habiter));
				this.form_deco_right.setBackgroundColor(getResources().getColor(R.color.habiter));
				this.form_label.setTextAppearance(getActivity(),R.style.form_label_habiter);
				this.form_txt_intro.setText(Html.fromHtml("Une s&eacute;lection de <b>"+ControlerActivity.mSession_nb_prog +"</b> programmes immobiliers neufs."));
				this.localiteAutoCmpLayout.setVisibility(View.VISIBLE);
				this.form_button_rechercher.setVisibility(View.VISIBLE);
				this.form_button_rechercher.setBackgroundResource(R.drawable.bt_rechercheh);
				this.formHabiter.setVisibility(View.VISIBLE);
				// Restores the saved type position. The spinner's selection listener stores it
				// again and reruns checkBtParams when the position changes.
				this.spinnerTypeBien.setSelection(ControlerActivity.mPrefSpinnerTypeBienPos);
				
			}else if(this.mRubrique.equalsIgnoreCase("i")){
				this.form_deco_left.setBackgroundColor(getResources().getColor(R.color.investir));
				this.form_deco_right.setBackgroundColor(getResources().getColor(R.color.investir));
				this.form_label.setTextAppearance(getActivity(),R.style.form_label_investir);
				this.form_txt_intro.setText(Html.fromHtml("Une s&eacute;lection de <b>"+ControlerActivity.mSession_nb_invest +"</b> programmes pour investir."));
				this.form_button_rechercher.setBackgroundResource(R.drawable.bt_recherchei);
				this.form_button_rechercher.setVisibility(View.VISIBLE);
				this.formInvestir.setVisibility(View.VISIBLE);
				// The locality row stays hidden for "i" here; checkBtParams shows it again only
				// when the investment position is 1.
				this.spinnerTypeInvest.setSelection(ControlerActivity.mPrefSpinnerInvestPos);

			}else if(this.mRubrique.equalsIgnoreCase("c")){
				this.form_deco_left.setBackgroundColor(getResources().getColor(R.color.construire));
				this.form_deco_right.setBackgroundColor(getResources().getColor(R.color.construire));  
				this.form_label.setTextAppearance(getActivity(),R.style.form_label_construire);
				this.form_txt_intro.setText(Html.fromHtml("Une s&eacute;lection de <b>"+ControlerActivity.mSession_nb_terrain +"</b> terrains constructibles."));
				// "c" uses the locality field but has no type spinner, so only the locality
				// decides whether search is enabled.
				this.localiteAutoCmpLayout.setVisibility(View.VISIBLE);
				this.form_button_rechercher.setVisibility(View.VISIBLE);
				this.form_button_rechercher.setBackgroundResource(R.drawable.bt_recherchec);
			}
			
			//show form
			this.formsContainer.setVisibility(View.VISIBLE);
			
			//check search params
			this.checkBtParams();
			
		}catch(Exception e){ }
	}
	
	/**
	 * Resets all three tabs to white with their section's text colour, then inverts the selected
	 * one and sends an analytics screen view named after the section. A null rubrique leaves every
	 * tab unselected under the "habiter" header line.
	 */
	private void header_manager(String rubrique){
		try{
			Resources res = getResources();  
			this.bt_habiter.setBackgroundColor(res.getColor(R.color.white));
			this.bt_habiter.setTextColor(res.getColor(R.color.habiter));
			this.bt_investir.setBackgroundColor(res.getColor(R.color.white)); 
			this.bt_investir.setTextColor(res.getColor(R.color.investir));
			this.bt_construire.setBackgroundColor(res.getColor(R.color.white));
			this.bt_construire.setTextColor(res.getColor(R.color.construire));
			
			//bg_header_line
			this.header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
			
			if(rubrique != null){
				if(rubrique.equalsIgnoreCase("h")){
					
					this.header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
					this.bt_habiter.setBackgroundResource(R.drawable.gradient_habiter);
					this.bt_habiter.setTextColor(res.getColor(R.color.white));
					
					//google tracker
					ControlerActivity.tracker.set("&cd", "formulaire_recherche_habiter");
			        // Each section switch sends one screen view with the screen name set just
			        // above.
			        ControlerActivity.tracker.send(MapBuilder.createAppView().build());
				}
				if(rubrique.equalsIgnoreCase("i")){
					
					this.header_bottom_line.setBackgroundResource(R.drawable.bg_header_investir);
					this.bt_investir.setBackgroundResource(R.drawable.gradient_investir);
					this.bt_investir.setTextColor(res.getColor(R.color.white));
					
					//google tracker
					ControlerActivity.tracker.set("&cd", "formulaire_recherche_investir");
			        ControlerActivity.tracker.send(MapBuilder.createAppView().build());
				}
				if(rubrique.equalsIgnoreCase("c")){
					
					this.header_bottom_line.setBackgroundResource(R.drawable.bg_header_construire);
					this.bt_construire.setBackgroundResource(R.drawable.gradient_construire);
					this.bt_construire.setTextColor(res.getColor(R.color.white));
					
					//google tracker
					ControlerActivity.tracker.set("&cd", "formulaire_recherche_construire");
			        ControlerActivity.tracker.send(MapBuilder.createAppView().build());
				}
			}

		}catch(Exception e){ }
	}
	
	/**
	 * Recomputes the URL, criteria and button state from the session, starting disabled each time.
	 * Example: rubrique "h", stored locality param P, type position 3 gives
	 * base+"&"+P+"&flag=h&surf=3" and the criteria "<item 3> <b>locality</b>". For "i", position 1
	 * appends the locality to the URL from array_type_invest_url, and positions above 1 use that
	 * array's entry alone. Position 0 leaves the URL null, so search stays disabled.
	 */
	private void checkBtParams(){
		try{
			this.button_rechercher_enabled = false;
			this.mSearchURLParams = null;

			//get last session_localite_display and show reset
			if(ControlerActivity.mSession_localite_display != null ){
				// setText runs the text watcher, which may start an InitTask. The flag set just
				// below is what that task's doInBackground checks before cancelling itself.
				this.localiteAutoCmp.setText(ControlerActivity.mSession_localite_display);
				this.resetButton.setVisibility(View.VISIBLE);
				if(ControlerActivity.mSessionLocaliteParam != null){
					ControlerActivity.mSessionAutoCompleteIsValidate = true;
				}
			}
		
			// "h" and "c" need a locality chosen from the suggestions; typing alone does not
			// enable search.
			if(this.mRubrique.equalsIgnoreCase("h") || this.mRubrique.equalsIgnoreCase("c")){
				if(ControlerActivity.mSessionAutoCompleteIsValidate){
					if(ControlerActivity.mSessionLocaliteParam != null){
						// The source marker, the stored locality parameter and the rubrique code
						// as the flag make up the request.
						this.mSearchURLParams = "http://www.homesearch.example/iphone/search_engine.php?src=2&"+ControlerActivity.mSessionLocaliteParam+"&flag="+mRubrique;
					}
					
					//Type de logement pour l'habitat
					if(this.mRubrique.equalsIgnoreCase("h")){
						// Position 0 maps to the empty first entry of surfacesArray, so only a
						// concrete type adds a surface filter.
						if(this.adapterTypeBien != null && ControlerActivity.mPrefSpinnerTypeBienPos > 0 ){
							this.mSearchURLParams +=  this.surfacesArray[ControlerActivity.mPrefSpinnerTypeBienPos];
							this.mCriteresDisplay = this.adapterTypeBien.getItem(ControlerActivity.mPrefSpinnerTypeBienPos).toString()+" <b>"+mTulnHelpers.trim_dept(ControlerActivity.mSession_localite_display)+"</b>";
						}else{
							this.mCriteresDisplay = "<b>"+mTulnHelpers.trim_dept(ControlerActivity.mSession_localite_display)+ "</b>";
						}
					}else if(mRubrique.equalsIgnoreCase("c")){
						this.mCriteresDisplay = "Terrains constructibles <b>"+ mTulnHelpers.trim_dept(ControlerActivity.mSession_localite_display) +"</b>";
					}
					
					// Enabled once the locality is validated.
					this.button_rechercher_enabled = true;
				}
				
			}else if(this.mRubrique.equalsIgnoreCase("i")){
				
				// Indexed by the same positions as the investment spinner's array.
				String[] urlDirect = getResources().getStringArray(R.array.array_type_invest_url);
				
				//MAJ ControlerActivity.mSessionTypeInvestDisplay
				ControlerActivity.mSessionTypeInvestDisplay = this.adapterInvest.getItem(ControlerActivity.mPrefSpinnerInvestPos).toString();
				
				//invest par localile
				if(ControlerActivity.mPrefSpinnerInvestPos == 1){
					// Position 1 is the only investment choice that needs a locality.
					this.localiteAutoCmpLayout.setVisibility(View.VISIBLE);
					if( ControlerActivity.mSessionAutoCompleteIsValidate && ControlerActivity.mSessionLocaliteParam != null){
						this.mSearchURLParams = urlDirect[ControlerActivity.mPrefSpinnerInvestPos]+"&"+ControlerActivity.mSessionLocaliteParam ;
					}
					this.mCriteresDisplay = ControlerActivity.mSessionTypeInvestDisplay+" <b>"+mTulnHelpers.trim_dept(ControlerActivity.mSession_localite_display)+"</b>";
				}
				//invest cible
				else if(ControlerActivity.mPrefSpinnerInvestPos > 1){
					// Targeted investment types carry their whole query in the array entry, so the
					// locality row is hidden.
					this.localiteAutoCmpLayout.setVisibility(View.GONE);
					this.mSearchURLParams = urlDirect[ControlerActivity.mPrefSpinnerInvestPos];
					this.mCriteresDisplay = ControlerActivity.mSessionTypeInvestDisplay;
				}
				
				// For "i" the button state follows whether a URL could be built.
				if(this.mSearchURLParams != null){
					this.button_rechercher_enabled = true;
				}
			}
			
			//bt_rechercher (enabled/disabled)
			if(this.form_button_rechercher != null){
				if(this.button_rechercher_enabled){
					// Full opacity when enabled; 65 of 255 (about a quarter) gives the dimmed look
					// while disabled.
					this.form_button_rechercher.getBackground().setAlpha(255);
				}else{
					this.form_button_rechercher.getBackground().setAlpha(65);
				}
				this.form_button_rechercher.setEnabled(this.button_rechercher_enabled);
			}
			
		}catch(Exception e){ }
	}
	
	
	/**
	 * Fetches the localite suggestions for the typed text, called by InitTask
	*/
	@SuppressWarnings("null")
	public ArrayAdapter<String> getAdapterByEditable(String s){
		// Runs on InitTask's worker thread. It returns null for text under two characters or on
		// any failure, otherwise an adapter of locality labels.
		ArrayAdapter<String> myAdapter = null ;
		try{
			if (s.length() < 2 ) return null;
			try{
				// The text is URL-encoded as UTF-8; the request asks for at most 20 matches with
				// city ids, in XML.
				String strUrl = "http://www.homesearch.example/recherche/advanced_search.php?q="+URLEncoder.encode(s,"UTF-8")+"&limit=20&GetIdville=true&format=xml";
				URL url = new URL(strUrl);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				LocaliteHandler myLocaliteHandler =  new LocaliteHandler();
				xr.setContentHandler(myLocaliteHandler);
				
				// Disconnected in the finally below, whether or not parsing succeeds.
				HttpURLConnection urlConnection = (HttpURLConnection)  url.openConnection();

				InputStream in=null;
				try {
					in = new BufferedInputStream(urlConnection.getInputStream());
					if(in != null){
					    xr.parse(new InputSource(in));
					    // Labels and parameters come from the same handler, so index i in both
					    // lists describes the same locality. The click listener relies on this.
					    myAdapter =  new CustomLocaliteAdapter(getActivity(),myLocaliteHandler.listLocaliteDisplay, R.layout.list_item);
						((CustomLocaliteAdapter) myAdapter).localiteParams = myLocaliteHandler.listLocaliteParam;
					}
				} catch (Throwable e) {
				}finally{
					urlConnection.disconnect();
				}
			}catch (Exception e) { }
		}catch (Exception e) { }
	    return myAdapter ;
	}
	
	/**
	 * AutoComplete Listener localite
	*/
	private TextWatcher autoCompleteTextWatcher = new TextWatcher() {
	        // Only afterTextChanged acts; the other two callbacks are empty.
	        public void onTextChanged(CharSequence s, int start, int before, int count) { }
	        public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
	        // Typed text that differs from the stored display drops the validation, and two or
	        // more characters start a lookup. Example: stored "Lyon", typed "Lyo" invalidates and
	        // runs InitTask("Lyo"). Otherwise, as when the field is cleared, a pending lookup is
	        // cancelled.
	        public void afterTextChanged(Editable s) {
	        	try{
		        	String myTxt = s.toString();
		        	if(ControlerActivity.mSession_localite_display != null && !ControlerActivity.mSession_localite_display.equalsIgnoreCase(s.toString())){
		        		ControlerActivity.mSessionAutoCompleteIsValidate = false;
		        	}
		        	if(s.length() > 1 && ! ControlerActivity.mSessionAutoCompleteIsValidate ){
		        		// A new task is created for each change because an AsyncTask instance can
		        		// execute only once.
		        		urlRequestTask = new InitTask();
		        		urlRequestTask.execute(myTxt);
		        	}
		        	else{
		        		if(urlRequestTask != null)
		        			urlRequestTask.cancel(true);
		        	}
	        	}catch (Error e){}
	        	
	        }
	    };
	    
	/**
	 * The pre- and post-steps run on the UI thread and doInBackground on a worker. Cancelling the
	 * task makes onCancelled run in place of onPostExecute.
	 */
	protected class InitTask extends AsyncTask<String, Void, ArrayAdapter<String>> {
		
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				// Saved so the reset button can be put back after the loader has replaced it.
				resetButton_visibility = resetButton.getVisibility();
				// Any lookup means the text no longer matches a chosen suggestion until one is
				// picked.
				ControlerActivity.mSessionAutoCompleteIsValidate = false;
			}catch (Exception e) {}
		}   
		
		@Override
		protected ArrayAdapter<String> doInBackground(String... Txt) {
			ArrayAdapter<String> myAdapter = null ;
			try{
				// The flag can be set again after onPreExecute, by checkBtParams or a suggestion
				// click; the lookup is then dropped.
				if(ControlerActivity.mSessionAutoCompleteIsValidate ){
					this.cancel(true);
				}
				else{
					int count = Txt.length;
					// View changes are posted to the UI thread because this method runs on a
					// worker thread.
					getActivity().runOnUiThread(new Runnable() {
		                public void run() {
		                	loader.setVisibility(View.VISIBLE);
		                	resetButton.setVisibility(View.GONE);
		                	AnimationDrawable frameAnimation = (AnimationDrawable)   loader.getBackground();
		                	frameAnimation.start();
		                }
		            });
					
					// InitTask is given one string, so the loop keeps that string's adapter.
					for (int i = 0; i < count; i++) {
						myAdapter = getAdapterByEditable(Txt[i]);
					}
				}
			}
			catch (Exception e) { }
			return myAdapter;
		}
		
		@Override
		protected void onPostExecute(ArrayAdapter<String> result) {
			try{
				// A null result, from short text or a failed fetch, throws here and reaches the
				// catch, which clears the suggestions.
				if(result.getCount() == 0){
					localiteAutoCmp.setAdapter(null);
					localiteAutoCmp.dismissDropDown();
				}
				else if(result.getCount() >= 1){
					localiteAutoCmp.setAdapter(result);
					localiteAutoCmp.showDropDown();
				}
				loader.setVisibility(View.GONE);
				AnimationDrawable frameAnimation = (AnimationDrawable)   loader.getBackground();
            	frameAnimation.stop();
            	// A stored locality always gets its reset button back; otherwise the visibility
            	// saved before the lookup is restored.
            	if( ControlerActivity.mSession_localite_display != null){
            		resetButton.setVisibility(View.VISIBLE);
            	}
            	else{
            		resetButton.setVisibility(resetButton_visibility);
            	}
			}catch (Exception e) {
				localiteAutoCmp.setAdapter(null);
				localiteAutoCmp.dismissDropDown();
            	}
		}
		
		protected void onCancelled() {
			// Clears any half-shown suggestions and hides the loader.
			localiteAutoCmp.setAdapter(null);
			localiteAutoCmp.dismissDropDown();
			loader.setVisibility(View.GONE);
			if(ControlerActivity.mSession_localite_display != null){
        		resetButton.setVisibility(View.VISIBLE);
        	}
	    }
	}
	
	/**
	 * AutoComplete clicked localite
	 */
	private AdapterView.OnItemClickListener autoCompleteClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id){
			// Marks the text as validated so the watcher's run for the inserted text neither
			// invalidates it nor starts a lookup.
			ControlerActivity.mSessionAutoCompleteIsValidate = true;
			// the suggestions shown, not those of a newer lookup
			CustomLocaliteAdapter suggestions = (CustomLocaliteAdapter) localiteAutoCmp.getAdapter();
			// Index pos is valid in both lists because getAdapterByEditable filled them from the
			// same parse.
			ControlerActivity.mSessionLocaliteParam = suggestions.localiteParams.get(pos);
			ControlerActivity.mSession_localite_display = suggestions.getItem(pos);
			//save to prefs
			mTulnHelpers.savePrefString("mlocaliteParam",  ControlerActivity.mSessionLocaliteParam );
			mTulnHelpers.savePrefString("mlocaliteDisplay", ControlerActivity.mSession_localite_display);
			// Cancels the pending lookup so its result cannot replace the chosen suggestion's
			// list.
			if(urlRequestTask != null)
				urlRequestTask.cancel(true);
			// Rebuilds the URL now that a locality is validated, which can enable the search
			// button.
			checkBtParams();
			
			//hide soft keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(localiteAutoCmp.getWindowToken(), 0);
		}
	};
	
	/**
	 * Spinners listener
	 */
	private AdapterView.OnItemSelectedListener MultiOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		// Stores the new position in ControlerActivity and in preferences for the spinner
		// concerned, then rebuilds the search parameters whichever spinner changed.
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	        switch(parent.getId()) {
	            case R.id.spinnerTypeInvest:
	            	try{
	            		ControlerActivity.mPrefSpinnerInvestPos = pos;
	            		mTulnHelpers.savePrefInt("mTypeInvestPos",pos);
	            	}
	            	catch(Exception e) { }
	            	break;
	            case R.id.spinnerTypeBien:
	            	try{
	            		ControlerActivity.mPrefSpinnerTypeBienPos = pos;
	            		mTulnHelpers.savePrefInt("mTypeBienPos",pos);
	            	}
	            	catch(Exception e) { }
	            	break;
	            default:
	            	break;
	        }
	        // Runs even when saving the position failed, so the button always reflects the current
	        // session values.
	        checkBtParams();
	    }
	    public void onNothingSelected(AdapterView<?> parent) {
	        // Do nothing.
	    } 
	};
	
	/* 
	 * OnClick multi-buttons
	 */
	private View.OnClickListener clickMultiListener = new View.OnClickListener(){
    	public void onClick(View v) {
    			switch (v.getId()) {
    				// Clearing the text runs the watcher with zero length, which cancels any
    				// lookup. With the display null and the flag false, checkBtParams disables
    				// search for "h", "c" and investment position 1.
    				case R.id.reset_bt:
    					localiteAutoCmp.setText("");
    					ControlerActivity.mSession_localite_display = null;
    					ControlerActivity.mSessionAutoCompleteIsValidate = false;
    					checkBtParams();
    					break;
    				
    				case R.id.form_button_rechercher:
    					// A disabled button cannot be clicked, and this check also stops a search
    					// when no URL could be built.
    					if(mSearchURLParams != null){
    						search(); 
    					}
    					break;
    				case R.id.form_galleryPrevBT:
    					int pos = tracker_nouveaux_p_gallery.getSelectedItemPosition();
    					// Bounded at the first item.
    					if((pos-1) >= 0){
    						pos = pos-1;
    						tracker_nouveaux_p_gallery.setSelection(pos);
    					}
    					break;
    				case R.id.form_galleryNextBT:
    					int posNext = tracker_nouveaux_p_gallery.getSelectedItemPosition();
    					// Bounded by the tracker list size. Example: with 3 items and position 2,
    					// 3 is not below 3, so the selection stays put.
    					if((posNext+1) < ControlerActivity.trackerList.size()){
    						posNext = posNext+1;
    						tracker_nouveaux_p_gallery.setSelection(posNext);
    					}
    					break;
    			  case R.id.bt_habiter:
    			 	  // Header tabs switch sections without leaving this fragment.
    			 	  showForm("h");
    			 	  break;
    			  case R.id.bt_investir:
    			 	  showForm("i");
    			 	   break;
    			  case R.id.bt_construire:
    			 	  showForm("c");
    			 	  break;
    			  default:
    			 	  break;
    		    }
        }
    };

	/**
	 * Publishes the current search to ControlerActivity and preferences. The list state is reset
	 * to list 1, no cached results and position 0, and only then is the host asked to switch.
	 */
	private void search(){
		try{
			//save search params
			ControlerActivity.mSessionSearchUrl = this.mSearchURLParams;
			ControlerActivity.mSessionCriteresDisplay = this.mCriteresDisplay;
			ControlerActivity.mSession_rubrique = this.mRubrique;
			// The rubrique is stored both as the form's section and as the section of the results.
			ControlerActivity.mSession_resultats_rubrique = this.mRubrique;
			ControlerActivity.currentList = 1;
			ControlerActivity.hash_result_list = null;
			ControlerActivity.resultatItemPosition = 0;
			
			mTulnHelpers.setSharedPreferences();
			mTulnHelpers.savePrefString("searchUrl",this.mSearchURLParams);
			mTulnHelpers.savePrefString("criteresDisplay",this.mCriteresDisplay);
			mTulnHelpers.savePrefString("resultats_rubrique",this.mRubrique);
			// The "new_search" preference is set to 1 along with the saved search.
			mTulnHelpers.savePrefInt("new_search",1);
			
			//nav
			mCallback.OnFragmentSwitched(ControlerActivity.MES_RESULTATS);

		}catch (Exception e) { }
	}
	/**
	 * Loads the new programmes tracker shown on the home form
	 */
	public class TrackerTask extends AsyncTask<Context, Integer, Void> {
		
		/**
		 * Fetches and parses the tracker feed with a ResultatHandler and stores the items in
		 * ControlerActivity.trackerList. Any failure sets the list to null.
		 */
		protected Void doInBackground(Context... params) {
			try {
				if(urlRequestTracker != null){
					URL urlTracker = new URL(urlRequestTracker);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					ResultatHandler mTrackerHandler =  new ResultatHandler("tracker",getActivity());
					xr.setContentHandler(mTrackerHandler);
					// Closed in the finally even when parsing throws.
					InputStream in = urlTracker.openStream();
					try {
						xr.parse(new InputSource(in));
					} finally {
						in.close();
					}
					int nbEl = 0;
					// Publishes a rising count for as long as the handler's endDoc flag is false.
					while(!mTrackerHandler.endDoc){ 
						publishProgress(nbEl);nbEl++;
					}
					// The parsed list is shared through the static field, which the gallery
					// buttons also read for their bound.
					ControlerActivity.trackerList = mTrackerHandler.getList("tracker home");
				}
			}catch (UnknownHostException e) { 
				// An unreachable host is handled like any other failure, by clearing the list.
				ControlerActivity.trackerList = null;
				tracker_nouveaux_p_layout.setVisibility(View.GONE);
			}catch (Exception e) { 
				ControlerActivity.trackerList = null;
				tracker_nouveaux_p_layout.setVisibility(View.GONE);
			}
			return null;
		}
		/**
		 * Shows the tracker block only when at least one item was loaded. The gallery's previous
		 * and next buttons are wired only in that case.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				if(ControlerActivity.trackerList != null && ControlerActivity.trackerList.size() >= 1){
					
					form_galleryPrevBT = (ImageView) getActivity().findViewById(R.id.form_galleryPrevBT);
					form_galleryPrevBT.setOnClickListener(clickMultiListener);			
			        form_galleryNextBT = (ImageView) getActivity().findViewById(R.id.form_galleryNextBT);
			        form_galleryNextBT.setOnClickListener(clickMultiListener);
			        tracker_nouveaux_p_gallery.setAdapter(new TrackerGalleryV2((ControlerActivity)getActivity(),ControlerActivity.trackerList,1000));
			        if(ControlerActivity.trackerList.size() >= 3)
			        	tracker_nouveaux_p_gallery.setSelection(1);
			        tracker_nouveaux_p_layout.setVisibility(View.VISIBLE);
					
				}else{
					// Hidden again for an empty or null list.
					tracker_nouveaux_p_layout.setVisibility(View.GONE);
				}
			}catch (Exception e) { }
			
		}   
	
	}

}
