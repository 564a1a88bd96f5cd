/*
 * Shows one article picked from ControlerActivity.articleList by
 * ControlerActivity.articleItemPosition. onAttach requires the host activity to be a
 * ControlerActivity that implements OnFragmentSwitchedListener. onResume looks up the header
 * buttons and article views through the activity, hides the content and starts a new LoadingTask.
 * In the background the task reads the item, sends the title and split date to the UI thread, and
 * builds an HTML page from the image URL and article text. onPostExecute loads that page into the
 * WebView, and once the page finishes the progress layout is hidden and the content shown. The
 * section buttons save a one-letter section and switch to the home screen, while the back button
 * returns to the list that matches ControlerActivity.categorie_articles.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticlesFragment extends Fragment {

	public static String categorie;
	private Button bt_habiter;
	private Button bt_investir;
	private Button bt_construire;
	private TextView header_bottom_line;
	private TextView header_bottom_text;
	private LinearLayout back_bt;

	private WebView mWebView;
	private TextView titre_tv;
	private TextView datepub1_tv;
	private TextView datepub2_tv;

	/**
	 * Created in onAttach; the click listener uses it to save the chosen section to preferences.
	 */
	public TulnHelpers mTulnHelpers = null;
	public static int itemPosition;
	public HashMap<String, Object> item = null;

	public static ArrayList<HashMap<String, Object>> articleList = null;
	private LinearLayout resultats_progressbar_layout;
	private ProgressBar resultats_progressbar;
	private ScrollView article_container;

	/**
	 * Replaced on every onResume, because an AsyncTask instance can be executed only once.
	 */
	protected LoadingTask loadingTask;

	// Container Activity must implement this interface
	public interface OnFragmentSwitchedListener {
		/**
		 * position is a screen constant of ControlerActivity such as HOME_SCREEN, ACTUS or
		 * CONSEILS_EXPERTS.
		 */
		public void OnFragmentSwitched(int position);
	}	
	OnFragmentSwitchedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {

			// Ajout important afin d'avoir acces a la fonction selectItem..
			mTulnHelpers = new TulnHelpers(getActivity(), (ControlerActivity)getActivity());

			// This makes sure that the container activity has implemented
			// the callback interface. If not, it throws an exception
			mCallback = (OnFragmentSwitchedListener) activity;
		} catch (ClassCastException e) {
			// Either cast above can land here, and the activity's own text is put into the message
			// of the rethrown exception.
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

		try {
			// If inflation throws, the fragment returns no view.
			rootView = inflater.inflate(R.layout.article, container, false);
		} catch(Exception e) {}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {

			// Titres :
			header_bottom_line = (TextView) getActivity().findViewById(R.id.header_bottom_line);
			header_bottom_text = (TextView) getActivity().findViewById(R.id.header_bottom_text);
			header_bottom_text.setVisibility(View.GONE);		

			// Boutons :
			back_bt = (LinearLayout) getActivity().findViewById(R.id.article_back_bt);

			bt_habiter = (Button) getActivity().findViewById(R.id.bt_habiter);
			bt_habiter.setOnClickListener(clickMultiListener);

			bt_investir = (Button) getActivity().findViewById(R.id.bt_investir);
			bt_investir.setOnClickListener(clickMultiListener);		

			bt_construire = (Button) getActivity().findViewById(R.id.bt_construire);
			bt_construire.setOnClickListener(clickMultiListener);

			back_bt.setOnClickListener(clickMultiListener);

			// An empty section matches none of "h", "i" or "c", so all three buttons keep the
			// default white style.
			header_manager("");	

			// Views :
			this.titre_tv = (TextView) getActivity().findViewById(R.id.titre);
			this.datepub1_tv = (TextView) getActivity().findViewById(R.id.datepub1);
			this.datepub2_tv = (TextView) getActivity().findViewById(R.id.datepub2);
			this.mWebView = (WebView) getActivity().findViewById(R.id.article_html);
			this.article_container = (ScrollView) getActivity().findViewById(R.id.article_container);		
			// Kept hidden until the WebView reports that the page has finished loading.
			this.article_container.setVisibility(View.GONE);		
			this.resultats_progressbar_layout = (LinearLayout) getActivity().findViewById(R.id.resultats_progressbar_layout);
			this.resultats_progressbar = (ProgressBar) getActivity().findViewById(R.id.resultats_progressbar);

			// LoadingTask :
			this.loadingTask = new LoadingTask();
			this.loadingTask.execute();

		} catch (Exception e) {}
	}

	// Header .
	private void header_manager(String mRubrique) {

		// The section is matched ignoring case, e.g. "I" highlights the investir button and its
		// header line; null or any other value leaves the reset state.
		try {

			// Restaure le background..
			Resources res = this.getResources();
			bt_habiter.setBackgroundColor(res.getColor(R.color.white));
			bt_habiter.setTextColor(res.getColor(R.color.habiter));

			bt_investir.setBackgroundColor(res.getColor(R.color.white));
			bt_investir.setTextColor(res.getColor(R.color.investir));

			bt_construire.setBackgroundColor(res.getColor(R.color.white));
			bt_construire.setTextColor(res.getColor(R.color.construire));

			// Default header line, used unless a section below replaces it.
			header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);	

			if(mRubrique != null) {

				if(mRubrique.equalsIgnoreCase("h")) {
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);				
					bt_habiter.setBackgroundResource(R.drawable.gradient_habiter);
					bt_habiter.setTextColor(res.getColor(R.color.white));
				}

				if(mRubrique.equalsIgnoreCase("i")) {
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_investir);				
					bt_investir.setBackgroundResource(R.drawable.gradient_investir);
					bt_investir.setTextColor(res.getColor(R.color.white));
				}

				if(mRubrique.equalsIgnoreCase("c")) {
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_construire);				
					bt_construire.setBackgroundResource(R.drawable.gradient_construire);
					bt_construire.setTextColor(res.getColor(R.color.white));
				}			

			}

		} catch (Exception e) {
			// Nothing to do..
		}

	}

	/**
	 * Takes no input and publishes no progress; its String result is the full HTML page, or null
	 * on failure.
	 */
	protected class LoadingTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {

			try {

				super.onPreExecute();	

			} catch(Exception e) {}

		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				
				// The views are set on the UI thread; any exception returns null and onPostExecute
				// then loads a null page.
				item = ControlerActivity.articleList.get(ControlerActivity.articleItemPosition);
				String titre = (String) item.get("titre");
				String texte = (String) item.get("texte");
				String urlimage = (String) item.get("image");
				String datepub = (String) item.get("datepub");			
				// The date is cut into its first two characters and everything from index 3, so
				// the character at index 2 is dropped, e.g. "ABxCDE" gives "AB" and "CDE"; a date
				// shorter than three characters throws and the task returns null.
				String datepub1 = datepub.substring(0,2);
				String datepub2 = datepub.substring(3);

				// Titre et date :
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						titre_tv.setText(titre);
						datepub1_tv.setText(datepub1);
						datepub2_tv.setText(datepub2);
					}
				});

				List<String> webData = new ArrayList<String>();
				
				webData.add("<html><head><style type='text/css'>body{ background:#EFEFEF; }p{ font-size:0.9em; margin:4px 0; text-align:justify; }.mention{ font-size:0.6em; color:#52a4d7; }.label{color:#7A7A7A;}.fix{font-size:1px;width:100%;height:1px;clear:both;background:#eee;}.illu{float: left; margin: 0 1em 1em 0; width: 50%; }.article div{ margin:1em 0; }</style></head><body>");
				webData.add("<div class='article'>\n");
				// The image URL is HTML-escaped to fit inside the src attribute, while texte is
				// inserted unchanged as markup.
				webData.add("<img class='illu' src='" + TextUtils.htmlEncode(urlimage) + "' />\n" + texte);
				webData.add("</div>");
				webData.add("</body></html>");
				
				// Recup des donnees :
				String[] myWebData = webData.toArray(new String[webData.size()]);
				String html = "";
				// Joins the parts in the order they were added: style header, opening div, image
				// and text, closing div, and the end of the page.
				for (int i=0; i < myWebData.length ; ++i)
					html += myWebData[i];
				
				return html;
				
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				super.onProgressUpdate(values);
			} catch(Exception e) {}
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				super.onPostExecute(result);	

				// Loads the page as data with no base URL; result is null when the background step
				// failed.
				mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				
				mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						// Swaps the progress indicator for the article once the page has rendered.
						resultats_progressbar_layout.setVisibility(View.GONE);
						article_container.setVisibility(View.VISIBLE);
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
				        boolean isRedirect = false;
				        
				        // Les liens http s'ouvrent dans le navigateur externe
				        if (url != null && url.startsWith("http://")) {
				        	view.getContext().startActivity(
				        			new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				        	isRedirect = true;
				        }
				        
				        return isRedirect;
						
					}					

				});					

			} catch(Exception e) {}

		}

	}

	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {				

			case R.id.bt_habiter: 
				// The section is stored in the shared static and saved under "mRubrique" before
				// switching to the home screen; the two cases below do the same with "i" and "c".
				ControlerActivity.mSession_rubrique = "h";
				mTulnHelpers.savePrefString("mRubrique",  ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);		
				break;			

			case R.id.bt_investir: 
				ControlerActivity.mSession_rubrique = "i";
				mTulnHelpers.savePrefString("mRubrique",  ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);		
				break;	

			case R.id.bt_construire: 
				ControlerActivity.mSession_rubrique = "c";
				mTulnHelpers.savePrefString("mRubrique",  ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);		
				break;					

			case R.id.article_back_bt: 
				// "actualites", matched ignoring case, leads back to ACTUS; any other category
				// returns to CONSEILS_EXPERTS.
				if(ControlerActivity.categorie_articles.equalsIgnoreCase("actualites")) mCallback.OnFragmentSwitched(ControlerActivity.ACTUS);
				else mCallback.OnFragmentSwitched(ControlerActivity.CONSEILS_EXPERTS);
				break;								

			}
		}
	};	


}
