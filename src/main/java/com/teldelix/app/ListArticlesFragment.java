/*
 * Shows the article list for the category held in ControlerActivity.categorie_articles, under a
 * header of three section buttons. onResume binds the host activity's views, builds the feed URL
 * and starts InitTask. The task either downloads and SAX-parses the XML feed or reuses the list
 * already stored in ControlerActivity, and its onPostExecute binds the adapter and swaps the
 * progress bar for the list. The list and the SHA1 of its URL live in static fields of
 * ControlerActivity, so they are shared across fragment instances. The section buttons store a
 * choice and hand control back to the host through OnFragmentSwitchedListener.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ListArticlesFragment extends Fragment {

	/**
	 * Filled in doInBackground when the cached list is reused, and in onPostExecute whenever a
	 * non-empty list is present; onPostExecute sets whatever it holds on the list view.
	 */
	private ListAdapter m_article_adapter;
	public TulnHelpers mTulnHelpers = null;
	private ListView articleListView;
	private ProgressBar resultats_progressbar;
	private LinearLayout resultats_progressbar_layout;
	protected InitTask _initTask;
	private TextView label_categorie;	
	private Button bt_habiter,bt_investir,bt_construire;
	private TextView header_bottom_line,header_bottom_text;
	/**
	 * Feed address for the current category, set in onResume; its SHA1 is also the key that
	 * decides whether the cached list can be reused.
	 */
	private String xmlUrl = null;
	
	public static int itemPosition;
	public static String categorie;
	
	//callback
	OnFragmentSwitchedListener mCallback;
    
    /**
     * Implemented by the host activity; screen receives a ControlerActivity screen constant,
     * HOME_SCREEN in the shown calls.
     */
    public interface OnFragmentSwitchedListener {
        public void OnFragmentSwitched(int screen);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts sit in the try, so a host that is not a ControlerActivity implementing this
        // listener fails at attach time with a ClassCastException, not later on a click.
        try {
        	mTulnHelpers = new TulnHelpers(getActivity(),(ControlerActivity) getActivity());
            mCallback = (OnFragmentSwitchedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null; 
		// Any inflation error is swallowed and null is returned, leaving the fragment without a
		// view.
		try {
			 rootView = inflater.inflate(R.layout.article_list, container, false);
			} catch (Exception e) { }
		 return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up through the activity, not rootView, so these ids must exist
		// somewhere in the activity's hierarchy. Every exception in this block is swallowed, so
		// one missing view silently stops the rest of the setup, including the download.
		try {
			//Initialisation
			header_bottom_line = (TextView)getActivity().findViewById(R.id.header_bottom_line);
			header_bottom_text = (TextView)getActivity().findViewById(R.id.header_bottom_text);
			header_bottom_text.setVisibility(View.GONE);
			bt_habiter = (Button)getActivity().findViewById(R.id.bt_habiter);
			bt_habiter.setOnClickListener(clickMultiListener);
			bt_investir = (Button)getActivity().findViewById(R.id.bt_investir);
			bt_investir.setOnClickListener(clickMultiListener);
			bt_construire = (Button)getActivity().findViewById(R.id.bt_construire);
			bt_construire.setOnClickListener(clickMultiListener);
			// An empty string matches none of h, i or c, so all three buttons keep their default
			// white style.
			header_manager("");

			//UI
			LinearLayout form_deco_left = (LinearLayout)getActivity().findViewById(R.id.form_deco_left);
			form_deco_left.setBackgroundColor(getResources().getColor(R.color.habiter));
			LinearLayout form_deco_right = (LinearLayout)getActivity().findViewById(R.id.form_deco_right);
			form_deco_right.setBackgroundColor(getResources().getColor(R.color.habiter));		
			label_categorie = (TextView)getActivity().findViewById(R.id.label_categorie);
			label_categorie.setVisibility(View.GONE);
			// Compared ignoring case: any category other than actualites gets the expert label.
			if(ControlerActivity.categorie_articles.equalsIgnoreCase("actualites"))
				label_categorie.setText("Actualités");
			else
				label_categorie.setText("Conseil d'expert");
			
			articleListView = (ListView)getActivity().findViewById(R.id.list_article);
			articleListView.setVisibility(View.GONE);

			resultats_progressbar_layout = (LinearLayout)getActivity().findViewById(R.id.resultats_progressbar_layout);
			resultats_progressbar = (ProgressBar)getActivity().findViewById(R.id.resultats_progressbar);
				

			//recuperer la valeur du param categorie de ControlerActivity
			xmlUrl="http://www.listings-app.example/iphone/articles.php?cat=" + ControlerActivity.categorie_articles;
			// A new task is created on each resume because an AsyncTask instance can be executed
			// only once; it reads xmlUrl, so the URL must be set first.
			_initTask = new InitTask();
			_initTask.execute(getActivity());
		} catch (Exception e) { }
	}
	
	
	/**
     * Downloads and parses the article list away from the UI thread, unless the
     * cached list already matches the current URL, then fills the list view.
     */
    protected class InitTask extends AsyncTask<Context, Integer, Void> {
        @Override
        protected void onPreExecute() {
           try {
        	   super.onPreExecute();
           } catch( Exception e) { }
        }
        
        @Override
		protected Void doInBackground(Context... params) {
        	try {
        		// Downloads when nothing was cached, when the cached hash belongs to another URL,
        		// or when the list is missing or empty. Example: a cache filled for cat=actualites
        		// followed by a resume with another category gives different SHA1 values, so the
        		// feed is fetched again. Because the hash is written only after a non-empty
        		// result, an empty feed is fetched anew on every resume.
        		if(ControlerActivity.hash_article_list == null
        				|| ControlerActivity.hash_article_list.equals(TulnHelpers.SHA1(xmlUrl)) == false
        				|| ControlerActivity.articleList == null
        				|| ControlerActivity.articleList.size() < 1)
        		{
        			URL url = new URL(xmlUrl);
        			SAXParserFactory spf = SAXParserFactory.newInstance();
        	        SAXParser sp = spf.newSAXParser();
        	        XMLReader xr = sp.getXMLReader();
        	        // do not resolve external entities from the remote feed
        	        try {
        	        	// If the reader does not recognise either feature, the SAXException is
        	        	// ignored and parsing goes on with the reader's defaults.
        	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	        } catch (SAXException e) { }
        	        ArticleHandler mArticleHandler = new ArticleHandler(getActivity());
        	        xr.setContentHandler(mArticleHandler);
        	        // The stream is closed in the finally whether or not parsing throws; a parse
        	        // error then reaches the generic catch below, which clears the list.
        	        InputStream in = url.openStream();
        	        try {
        	        	xr.parse(new InputSource(in));
        	        } finally {
        	        	in.close();
        	        }
        	        int i=0;
                    while(!mArticleHandler.endDoc){
                    	publishProgress(i);
                    	i++;
                    }
        	        // Stored in the shared static field, so the list outlives this fragment and is
        	        // what the next resume compares against.
        	        ControlerActivity.articleList = mArticleHandler.getArticles();
        		} else {
        			// onPostExecute also rebuilds the adapter because the list is non-empty on
        			// this path too, so this adapter is replaced there.
        			m_article_adapter = makeArticleAdapter(getActivity(), ControlerActivity.articleList);
        		}
           } catch(UnknownHostException e) {
        	   // Runs on the background thread: TulnHelpers posts the toast to the UI thread itself.
        	   // A list left from another URL is not shown for this one.
        	   ControlerActivity.articleList = null;
        	   mTulnHelpers.showToast(getActivity().getResources().getString(R.string.alert_connexion_error));
        	} catch( Exception e) {
        	   ControlerActivity.articleList = null;
        	   mTulnHelpers.showToast(getActivity().getResources().getString(R.string.alert_error));
        	}
			return null;
        }

        protected void onPostExecute(Void v) {
        	try {
        		super.onPostExecute(v);
        		// If the download failed, articleList is null: the list shows empty and the
        		// progress bar goes.
        		if(ControlerActivity.articleList != null && ControlerActivity.articleList.size() >= 1 )
        		{
        			// The hash is recorded only after a non-empty list, so the cache check above
        			// matches only a URL that actually produced rows.
        			ControlerActivity.hash_article_list = TulnHelpers.SHA1(xmlUrl);
        			m_article_adapter = makeArticleAdapter(getActivity(), ControlerActivity.articleList);
        		}
        		articleListView.setAdapter(m_article_adapter);
        		// Restores the list position kept in ControlerActivity across fragment instances.
        		articleListView.setSelection(ControlerActivity.articleItemPosition);
        		resultats_progressbar_layout.setVisibility(View.GONE);
        		label_categorie.setVisibility(View.VISIBLE);
        		articleListView.setVisibility(View.VISIBLE);
           } catch( Exception e) { }
        }
    }
    
   /**
    * Maps the row keys titre, intro and date to the three row views by index, so both arrays must
    * keep the same length and order. Any failure, such as a host that is not a ControlerActivity,
    * yields null, which leaves the list empty.
    */
   public ListAdapter makeArticleAdapter(Context mContext, ArrayList<HashMap<String, Object>> mylist){
	   ArticleAdapter adapter = null;
    	   try {
				adapter = new ArticleAdapter((ControlerActivity)getActivity(),mylist,R.layout.article_row,
					new String[] {"titre", "intro", "date"}, new int[] {R.id.article_titre, R.id.article_intro, R.id.article_date});
    	   } catch( Exception e) { }
           return adapter;
    }
   

	private void header_manager(String rubrique) {
		try {
			Resources res = getResources();
			//Buttons default styles
			bt_habiter.setBackgroundColor(res.getColor(R.color.white));
			bt_habiter.setTextColor(res.getColor(R.color.habiter));
			bt_investir.setBackgroundColor(res.getColor(R.color.white));
			bt_investir.setTextColor(res.getColor(R.color.investir));
			bt_construire.setBackgroundColor(res.getColor(R.color.white));
			bt_construire.setTextColor(res.getColor(R.color.construire));
			header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
			
			if(rubrique != null)
			{
				if(rubrique.equalsIgnoreCase("h"))
				{
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
					bt_habiter.setBackgroundResource(R.drawable.gradient_habiter);
					bt_habiter.setTextColor(res.getColor(R.color.white));
				}			

				if(rubrique.equalsIgnoreCase("i"))
				{
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_investir);
					bt_investir.setBackgroundResource(R.drawable.gradient_investir);
					bt_investir.setTextColor(res.getColor(R.color.white));
				}
				
				if(rubrique.equalsIgnoreCase("c"))
				{
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_construire);
					bt_construire.setBackgroundResource(R.drawable.gradient_construire);
					bt_construire.setTextColor(res.getColor(R.color.white));
				}			}
		} catch (Exception e) {}
	}
	
	/**
	 * Each button stores its letter both in the session field and in the mRubrique preference
	 * before asking the host to switch to the home screen.
	 */
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	switch(v.getId())
        	{
               case R.id.bt_habiter:
            	   ControlerActivity.mSession_rubrique = "h";
            	   mTulnHelpers.savePrefString("mRubrique", "h");
            	   mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
               break;
               
               case R.id.bt_investir:
            	   ControlerActivity.mSession_rubrique = "i";
            	   mTulnHelpers.savePrefString("mRubrique", "i");
            	   mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
               break;
               
               case R.id.bt_construire:
            	   ControlerActivity.mSession_rubrique = "c";
            	   mTulnHelpers.savePrefString("mRubrique", "c");
            	   mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
               break;
               
        	}
	    }
	};
    
    
}
