/*
 * Shows a fixed legal-notice page in a WebView, with the shared header's three section buttons
 * wired to switch sections. On each resume the fragment looks up header and page views through the
 * host activity, resets the header styling, hides the page container and starts a background task.
 * The task returns the HTML string, and on the UI thread it is loaded into the WebView, whose
 * client reveals the container once the page finishes and sends tapped links out to a mail chooser
 * or an external viewer. A header click stores the chosen section code in the host's static field
 * and in preferences, then asks the host to show its home screen.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class MentionsFragment extends Fragment {

	/**
	 * Host activity, cast in onAttach; every header click calls it to request the home screen.
	 */
	OnFragmentSwitchedListener mCallback;
	/**
	 * Created in onAttach from the host; its preference writer stores the section code on each
	 * header click.
	 */
	public TulnHelpers mTulnHelpers = null;
	protected LoadingTask loadingTask;
	private TextView header_bottom_line,header_bottom_text;
	private Button bt_construire, bt_habiter, bt_investir;
	private ScrollView mentions_container;
	private LinearLayout resultats_progressbar_layout;
	private ProgressBar resultats_progressbar;
	private WebView mWebView;
	public static ArrayList<HashMap<String, Object>> articleList = null;
	public static int itemPosition; 
	public static String categorie;

	// Container Activity must implement this interface
	public interface OnFragmentSwitchedListener {
        void OnFragmentSwitched(int newFragment);
    }
	
	/**
	 * The host must be both a ControlerActivity and an OnFragmentSwitchedListener. Either cast
	 * failing inside the try is rethrown as a ClassCastException naming the activity, so attaching
	 * to any other activity fails at once rather than at the first click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mTulnHelpers = new TulnHelpers(getActivity(), (ControlerActivity) getActivity());
			mCallback = (OnFragmentSwitchedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	/**
	 * Returns null instead of throwing if inflating the layout fails, which leaves the fragment
	 * with no view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;

		try {
			rootView = inflater.inflate(R.layout.mentions, container, false);
		} catch (Exception e) {
			// TODO: handle exception
		}

		return rootView;
	}
	
	/*
	 *	Cycle de vie de l'activité
	 */

	@Override 
	public void onResume() {
		super.onResume();
		
		// Views are found through the activity rather than this fragment's root view, so any
		// widget in the host's window can be reached. An exception at any lookup skips every later
		// step, including starting the load.
		try 
		{
			// Right header
            header_bottom_line    =    (TextView) getActivity().findViewById(R.id.header_bottom_line);
			header_bottom_text    =    (TextView) getActivity().findViewById(R.id.header_bottom_text);
			header_bottom_text.setVisibility(View.GONE);
			bt_habiter            =    (Button) getActivity().findViewById(R.id.bt_habiter);
			bt_habiter.setOnClickListener(clickMultiListener);
			bt_investir           =    (Button) getActivity().findViewById(R.id.bt_investir);
			bt_investir.setOnClickListener(clickMultiListener);
			bt_construire         =    (Button) getActivity().findViewById(R.id.bt_construire);
			bt_construire.setOnClickListener(clickMultiListener);
			// An empty code matches none of h, i or c, so the header gets only its reset styling,
			// with no section highlighted.
			header_manager("");
			
			mWebView               = (WebView)getActivity().findViewById(R.id.mentions_html);
			mentions_container = (ScrollView) getActivity().findViewById(R.id.mentions_container);
			// Stays hidden until the WebView reports the page finished; onPageFinished then swaps
			// it in for the progress layout.
			mentions_container.setVisibility(View.GONE);
			
			resultats_progressbar_layout = (LinearLayout) getActivity().findViewById(R.id.resultats_progressbar_layout);
			resultats_progressbar = (ProgressBar) getActivity().findViewById(R.id.resultats_progressbar);
			
			// A new task is created and started on every resume, because an AsyncTask instance can
			// be executed only once.
			loadingTask = new LoadingTask();
			loadingTask.execute();
		}
		catch (Exception err) 
		{
			// TODO: handle exception
		}
	}
	
	/**
	 * Builds the page HTML on a worker thread and hands it to onPostExecute on the UI thread,
	 * which is where the WebView may be touched.
	 */
	protected class LoadingTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			try
			{
				super.onPreExecute();
			}
			catch (Exception err)
			{
				// TODO: handle exception
			}
		}

		 
		@Override
		protected String doInBackground(Void... params) {
			// Null is returned if building the page throws.
			String result = null;
			try 
			{
				result = get_mentions(); 
			}
			catch (Exception err)
			{
				// TODO: handle exception
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				// A null base URL gives relative links nothing to resolve against; the page's only
				// link is an absolute mailto link.
				super.onPostExecute(result);
				// Load WebView datas
				mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				// The client both ends the loading state and decides where tapped links open.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url){
						//  Hide the progress bar
						resultats_progressbar_layout.setVisibility(View.GONE);
						mentions_container.setVisibility(View.VISIBLE);
				    } 
			        
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        	boolean result = false;
			        	
			            if (url != null && url.startsWith("mailto:")) {
			                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			                // The "message/rfc822" type limits the chooser to apps that can send
			                // email; the address in the link goes with it.
			                intent.setType("message/rfc822");
			                // MailTo.parse keeps only the recipient from the link, so any subject
			                // or body parameters are not passed on; EXTRA_EMAIL takes an array.
			                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });
			            	// A null title gives the chooser its default title.
			            	Intent mailer = Intent.createChooser(intent, null);
			            	view.getContext().startActivity(mailer);
			            	
			                result = true;
			            } else 
			            if (url != null && url.startsWith("http://")) {
			                view.getContext().startActivity(
			                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			                result = true;
			            }
			            return result;
			        }

			    });
				}
			catch (Exception err)
			{
				// TODO: handle exception
			}
		}
	}
		
	/*
	 *	Gestion des clics sur les boutons de rubrique du header
	 */	
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Each button runs the same three steps with its own code: store it in the host's
			// static session field, persist it under the 'mRubrique' preference, then ask the host
			// to switch to HOME_SCREEN. Both stores happen before the switch request. A click on
			// any other view id does nothing.
			switch (v.getId()) {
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

	/*
	 *	Gestion de la partie commune aux différentes pages de la rubrique Se loger neuf
	 */	
	
	private void header_manager(String rubrique) 
	{
		// First resets all three buttons to a white background with their own section text color,
		// and the bottom line to the habiter banner. It then restyles at most one button for a
		// matching code. Matching ignores case, so 'I' gives the investir banner and a white-text
		// investir gradient button, while null or an unknown code keeps the reset look.
		try
		{
			// On réinitialise
			Resources res = getResources();
			bt_habiter.setBackgroundColor(res.getColor(R.color.white));
			bt_habiter.setTextColor(res.getColor(R.color.habiter));
			bt_investir.setBackgroundColor(res.getColor(R.color.white));
			bt_investir.setTextColor(res.getColor(R.color.investir));
			bt_construire.setBackgroundColor(res.getColor(R.color.white));
			bt_construire.setTextColor(res.getColor(R.color.construire));
			header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
						
			if (rubrique != null)
			{
				if (rubrique.equalsIgnoreCase("h")) 
				{
					// Repeats the reset value, so 'h' changes only the button's look, not the
					// banner.
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);
					bt_habiter.setBackgroundResource(R.drawable.gradient_habiter);
					bt_habiter.setTextColor(res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("i")) 
				{
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_investir);
					bt_investir.setBackgroundResource(R.drawable.gradient_investir);
					bt_investir.setTextColor(res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("c")) 
				{
					header_bottom_line.setBackgroundResource(R.drawable.bg_header_construire);
					bt_construire.setBackgroundResource(R.drawable.gradient_construire);
					bt_construire.setTextColor(res.getColor(R.color.white));
				}					
			}
		}
		catch (Exception err)
		{
			// TODO: handle exception
		}
	}
	
	/**
	 * Returns a fixed HTML page with inline CSS for a grey background and small justified
	 * paragraphs. Its only link is a mailto link, which shouldOverrideUrlLoading turns into an
	 * email chooser. Building it needs no I/O, although it runs on the task's worker thread.
	 */
	private String get_mentions() {
		
		String data = "<html><head><style type='text/css'>body{ background:#EFEFEF; }p{ font-size:0.9em; margin:4px 0; text-align:justify; }.article div{ margin:1em 0; }</style></head><body><div class='article'><br />\n" +
				"<p>Exemple-Editions est éditeur de l'application<br />Appli-Immo.<br /><br />Exemple-Editions<br />1 rue de l'Exemple<br />00000 Exempleville<br />Tél. 00 0000 0000 / 00 0000 0001<br />Fax 00 0000 0002<br /><br />e-mail : <a href='mailto:contact@exemple-editions.example'>contact@exemple-editions.example</a>.<br />SARL au capital de 40 000 €<br />RCS Exempleville B 000 000 000<br />Déclaration à la CNIL récépissé n° 0000000.<br />Directeurs de la publication : Jean Dupont - Marie Martin<br /><br /><b>Hébergeur</b><br />Hébergement et Infogérance Serveurs : Hebergeur-Exemple.<br /><br /><b>Protection et traitement des données personnelles</b><br />Conformément à l'article 34 de la Loi Informatique et Libertés, vous disposez d'un droit d'accès, de modification, de rectification et de suppression des données vous concernant. Pour exercer ce droit, il vous suffit d'en faire la demande par mail ou par voie postale à l'adresse de Exemple-Editions. Toutefois, la sécurité absolue sur internet n'existe pas et nous ne pouvons nous engager à ce que les informations échangées sur notre site ne soient pas interceptées par des tiers.<br /><br /><b>Droits d'auteur et propriété</b><br />Le site m.appli-immo.example ses marques, logos, noms de domaine et tout autre signe distinctif afférent sont considérés comme des œuvres de l'esprit et sont en conséquence protégés par le droit d'auteur.<br />Exemple-Editions est le titulaire exclusif de l'ensemble de ces droits, à titre intellectuel et commercial.<br />Conformément aux dispositions en vigueur, toute reproduction, en dehors du cadre privé, est interdite sans l'accord préalable de Exemple-Editions.<br /><br /><b>Responsabilités</b><br />Exemple-Editions ne saurait être tenu responsable des erreurs présentes dans les informations concernant les différents programmes visibles sur le site. Ces informations nous sont délivrées par des tiers sous leur entière responsabilité. Les illustrations sont non contractuelles.<br />Concernant le contenu des sites vers lesquels des liens hypertextes sont établis, Exemple-Editions ne saurait être responsable de la fiabilité, de la pertinence, de la mise à jour ou de la véracité de leur contenu ainsi que de leur fonctionnement.<br />Les informations communiquées, dans les rubriques annexes de services et d'informations le sont à titre indicatif dans un seul but documentaire, Exemple-Editions ne serait être tenu responsable d'éventuelle inexactitude du contenu des-dites rubriques.</p>"+
				"<br /><br /></div></body></html>";	
		
		return data;
	}	
}
