/*
 * Shows one of three lists of property programmes, fetched as XML from a search URL and parsed by
 * ResultatHandler. newInstance packs the list kind, URL, heading text and rubrique into arguments,
 * and onCreateView reads them back. onResume copies them into ControlerActivity's static session
 * fields, wires the three rubrique header buttons and starts a LoadingResultats task. That task
 * either reuses the cached result list or downloads and parses the feed, leaving an adapter in
 * ControlerActivity.mAdapterView. onPostExecute installs that adapter, or a one-line placeholder,
 * then updates the header, restores the scroll position and shows any queued alert.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResultatListFragment extends Fragment {

	/**
	 * Set in onAttach from the host activity; the header button listener uses it to ask the
	 * activity to show another screen.
	 */
	OnFragmentSwitchedListener mCallback;
	/**
	 * Static row position that onPostExecute scrolls back to, unless the new_search preference is
	 * 1.
	 */
	public static int resultatItemPosition = 0;

	public ListView list_resultats;
	private LinearLayout resultats_progressbar_layout;

	private HeaderViewWrapper headerViewWrapper = null;

	public TulnHelpers mTulnHelpers = null;
	private String mSearchUrl = null;
	private String mCriteresDisplay = null;
	private String mRubrique = null;
	/**
	 * Selects the list shown: 1 is search results, cached by URL hash; 2 reads the handler's
	 * "resultat sended" list; 3 reads "resultat tracker". It also picks the header text.
	 */
	public int currentList = 0;



	/**
	 * Row count of the installed adapter, set in onPostExecute and read by header_manager for the
	 * count and singular or plural wording. It stays 0 until the first load ends.
	 */
	private int nb_res = 0;

	/**
	 * Alert to show once loading ends: AUCUNE_RECHERCHE when there is no search URL,
	 * RESULTATS_REGION when the handler reports only complementary results. 0 means no alert.
	 */
	private Integer dialogID = 0;

	// Download task instance
	protected LoadingResultats _initTask;

	/*
	 * The container Activity must implement this interface so the frag can
	 * deliver messages
	 */
	public interface OnFragmentSwitchedListener {
		public void OnFragmentSwitched(int step);
	}

	/**
	 * Values travel in the argument Bundle and are read back in onCreateView.
	 */
	public static ResultatListFragment newInstance(int currentList,
			String mSearchUrl, String mCriteresDisplay, String mRubrique) {
		ResultatListFragment f = new ResultatListFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("currentList", currentList);
		args.putString("mSearchUrl", mSearchUrl);
		args.putString("mCriteresDisplay", mCriteresDisplay);
		args.putString("mRubrique", mRubrique);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
            // The host must be a ControlerActivity and must implement OnFragmentSwitchedListener.
            // A failure of either cast is rethrown as a ClassCastException naming the activity.
            this.mTulnHelpers = new TulnHelpers(getActivity(), (ControlerActivity) getActivity());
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
		try {
			rootView = inflater.inflate(R.layout.resultats_list, container,
					false);

			// Any failure here, including inflation, is swallowed and the method may return a null
			// view.
			currentList = getArguments().getInt("currentList");
			mSearchUrl = getArguments().getString("mSearchUrl");
			mCriteresDisplay = getArguments().getString("mCriteresDisplay");
			mRubrique = getArguments().getString("mRubrique");

		} catch (Exception e) {
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			// onResume and header_manager both dereference this wrapper, so it must exist before
			// they run.
			headerViewWrapper = new HeaderViewWrapper(view);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			// Publishes this fragment's arguments as the session state; the click listener and the
			// loading task read these static fields, not the fragment's own.
			ControlerActivity.currentList = currentList;
			ControlerActivity.mSessionSearchUrl = mSearchUrl;
			ControlerActivity.mSessionCriteresDisplay = mCriteresDisplay;
			ControlerActivity.mSession_resultats_rubrique = mRubrique;
			ControlerActivity.currentFragment = ControlerActivity.MES_RESULTATS;

			// No search URL: the alert is queued here. onPreExecute then cancels the task, and
			// onCancelled shows it.
			if (ControlerActivity.mSessionSearchUrl == null) {
				
				dialogID = CustomDialogFragment.AUCUNE_RECHERCHE;
			}

			// The count text stays hidden until onPostExecute has set nb_res, so no stale or zero
			// count shows during loading.
			headerViewWrapper.get_header_bottom_text().setVisibility(View.GONE);

			headerViewWrapper.get_bt_habiter().setOnClickListener(
					clickMultiListener);
			headerViewWrapper.get_bt_investir().setOnClickListener(
					clickMultiListener);
			headerViewWrapper.get_bt_construire().setOnClickListener(
					clickMultiListener);

			header_manager(ControlerActivity.mSession_resultats_rubrique);

			list_resultats = (ListView) getActivity().findViewById(
					R.id.list_resultats);
			// The list stays hidden while loading; onPostExecute or onCancelled hides the progress
			// layout.
			list_resultats.setVisibility(View.GONE);

			resultats_progressbar_layout = (LinearLayout) getActivity()
					.findViewById(R.id.resultats_progressbar_layout);

			// Nested webview for banner
			ControlerActivity.footer_banner_container = (LinearLayout) getActivity()
					.findViewById(R.id.form_banner_container);
			ControlerActivity.footer_banner_webview = (WebView) getActivity()
					.findViewById(R.id.form_banner_wv);
			ControlerActivity.footer_banner_container.setVisibility(View.GONE);
			mTulnHelpers.checkAndLoadBanner(mTulnHelpers.banner_footer_md5_tag);

			// A new task starts on every resume; when the cache in doInBackground matches, no
			// network request is made.
			_initTask = new LoadingResultats();
			_initTask.execute(getActivity());

		} catch (Exception e) {
		}
	}

	/*
	 * Custom listener for multi click events
	 */
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the search results list with a known locality reruns the search in place for
			// the chosen rubrique; in every other case a button just stores the rubrique and
			// returns to the home screen.
			if ((currentList == 1) && (ControlerActivity.mSessionLocaliteParam != null)) {
				switch (v.getId()) {
				case R.id.bt_habiter: {
					// Only a rubrique other than the current one reloads.
					if (!"h".equals(ControlerActivity.mSession_rubrique)) {
						// Clearing the hash forces the next load to download. The new URL differs
						// only by its flag, for example ending in "&flag=h".
						ControlerActivity.hash_result_list = null;
						ControlerActivity.mSessionCriteresDisplay = ControlerActivity.mSession_localite_display;
						ControlerActivity.mSession_rubrique = "h";
						ControlerActivity.mSession_resultats_rubrique = "h";
						ControlerActivity.mSessionSearchUrl = "http://www.housing-search.example/iphone/search_engine.php?src=2&"
								+ ControlerActivity.mSessionLocaliteParam
								+ "&flag=h";
						// The session URL, heading and rubrique are stored under searchUrl,
						// criteresDisplay and resultats_rubrique before the activity is asked to
						// show MES_RESULTATS again.
						mTulnHelpers.savePrefString("searchUrl",
								ControlerActivity.mSessionSearchUrl);
						mTulnHelpers.savePrefString("criteresDisplay",
								ControlerActivity.mSessionCriteresDisplay);
						mTulnHelpers.savePrefString("resultats_rubrique",
								ControlerActivity.mSession_rubrique);
						mCallback
								.OnFragmentSwitched(ControlerActivity.MES_RESULTATS);
					}
					break;
				}
				case R.id.bt_investir: {
					// Unlike the other two cases, this branch leaves mSessionCriteresDisplay as it
					// was, so the previous heading text is saved with the new URL.
					if (!"i".equals(ControlerActivity.mSession_rubrique)) {
						ControlerActivity.hash_result_list = null;
						ControlerActivity.mSession_rubrique = "i";
						ControlerActivity.mSession_resultats_rubrique = "i";
						ControlerActivity.mSessionSearchUrl = "http://www.housing-search.example/iphone/search_engine.php?src=2&"
								+ ControlerActivity.mSessionLocaliteParam
								+ "&flag=i";
						mTulnHelpers.savePrefString("searchUrl",
								ControlerActivity.mSessionSearchUrl);
						mTulnHelpers.savePrefString("criteresDisplay",
								ControlerActivity.mSessionCriteresDisplay);
						mTulnHelpers.savePrefString("resultats_rubrique",
								ControlerActivity.mSession_rubrique);
						mCallback
								.OnFragmentSwitched(ControlerActivity.MES_RESULTATS);
					}
					break;
				}
				case R.id.bt_construire: {
					if (!"c".equals(ControlerActivity.mSession_rubrique)) {
						ControlerActivity.hash_result_list = null;
						// For "c" the heading is the locality display prefixed with "Terrains
						// constructibles ".
						ControlerActivity.mSessionCriteresDisplay = "Terrains constructibles "
								+ ControlerActivity.mSession_localite_display;
						ControlerActivity.mSession_rubrique = "c";
						ControlerActivity.mSession_resultats_rubrique = "c";
						ControlerActivity.mSessionSearchUrl = "http://www.housing-search.example/iphone/search_engine.php?src=2&"
								+ ControlerActivity.mSessionLocaliteParam
								+ "&flag=c";
						mTulnHelpers.savePrefString("searchUrl",
								ControlerActivity.mSessionSearchUrl);
						mTulnHelpers.savePrefString("criteresDisplay",
								ControlerActivity.mSessionCriteresDisplay);
						mTulnHelpers.savePrefString("resultats_rubrique",
								ControlerActivity.mSession_rubrique);
						mCallback
								.OnFragmentSwitched(ControlerActivity.MES_RESULTATS);
					}
					break;
				}
				}
			} else {

				switch (v.getId()) {
				case R.id.bt_habiter: {
					// This branch stores the rubrique under the "mRubrique" key, not
					// "resultats_rubrique".
					ControlerActivity.mSession_rubrique = "h";
					mTulnHelpers.savePrefString("mRubrique", "h");
					mCallback
							.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
					break;
				}
				case R.id.bt_investir: {
					ControlerActivity.mSession_rubrique = "i";
					mTulnHelpers.savePrefString("mRubrique", "i");
					mCallback
							.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
					break;
				}
				case R.id.bt_construire: {
					ControlerActivity.mSession_rubrique = "c";
					mTulnHelpers.savePrefString("mRubrique", "c");
					mCallback
							.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
					break;
				}
				}
			}

		}
	};

	/*
	 * Initiate a custom adapter for the result list data
	 */
	private ListAdapter makeCustomAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> mylist) {

		// Returns null if construction throws; doInBackground then stores a null adapter, and
		// onPostExecute shows the placeholder. Keys map to view ids by position: photo_url1 to the
		// thumbnail, loc_ville to the town, bien_programme to the name, and so on.
		CustomAdapter adapter = null;
		try {

			adapter = new CustomAdapter((ControlerActivity) getActivity(),
					mylist, R.layout.resultats_row_logged, new String[] {
							"photo_url1", "loc_ville", "bien_programme",
							"desc_livraison", "desc_stock" }, new int[] {
							R.id.resultItem_thumb, R.id.resultItem_ville,
							R.id.resultItem_nom, R.id.resultItem_mention,
							R.id.resultItem_stock });

		} catch (Exception e) {
		}

		return adapter;
	}

	/**
	 * Builds a one-row-per-string adapter, used only for the empty-list placeholder message.
	 */
	private ListAdapter makeListAdapter(Context mContext, String[] mylist) {

		simpleListAdapter adapter = null;
		try {
			adapter = new simpleListAdapter(getActivity(),
					R.layout.list_item3, mylist);
		} catch (Exception e) {
		}

		return adapter;
	}

	/**
	 * First resets all three buttons to a white background with their own text colour and sets the
	 * habiter bottom line. It then writes the bottom text for currentList and finally highlights
	 * the button and bottom line of the given rubrique.
	 */
	private void header_manager(String rubrique) {
		try {

			Resources res = getResources();
			headerViewWrapper.get_bt_habiter().setBackgroundColor(
					res.getColor(R.color.white));
			headerViewWrapper.get_bt_habiter().setTextColor(
					res.getColor(R.color.habiter));
			headerViewWrapper.get_bt_investir().setBackgroundColor(
					res.getColor(R.color.white));
			headerViewWrapper.get_bt_investir().setTextColor(
					res.getColor(R.color.investir));
			headerViewWrapper.get_bt_construire().setBackgroundColor(
					res.getColor(R.color.white));
			headerViewWrapper.get_bt_construire().setTextColor(
					res.getColor(R.color.construire));
			headerViewWrapper.get_header_bottom_line().setBackgroundResource(
					R.drawable.bg_header_habiter);

			if (currentList == 1) {
				// Wording example: nb_res 0 or 1 gives " 1 résultat " (singular); nb_res 3 gives "
				// 3 résultats ". The text is appended to the session heading and rendered as HTML.
				String txt_p = " résultat ";
				if (nb_res > 1)
					txt_p = " résultats ";
				String txt_nb_res = " " + Integer.toString(nb_res) + txt_p;
				headerViewWrapper.get_header_bottom_text().setText(
						Html.fromHtml(ControlerActivity.mSessionCriteresDisplay
								+ txt_nb_res));

				if (rubrique.equalsIgnoreCase("h")) {
					headerViewWrapper.get_header_bottom_text()
							.setBackgroundResource(R.drawable.gradient_habiter_invert);
				} else if (rubrique.equalsIgnoreCase("i")) {
					headerViewWrapper.get_header_bottom_text()
							.setBackgroundResource(R.drawable.gradient_investir_invert);
				} else if (rubrique.equalsIgnoreCase("c")) {
					headerViewWrapper.get_header_bottom_text()
							.setBackgroundResource(R.drawable.gradient_construire_invert);
				}
			} else if (currentList == 2) {
				headerViewWrapper
						.get_header_bottom_text()
						.setText(
								Html.fromHtml("Liste des annonces pour lesquelles vous avez envoyé une demande d'information :"));
			} else if (currentList == 3) {
				// Example: nb_res 2 gives "2 <b>nouveaux programmes</b> pouvant vous
				// correspondre", with the bold part rendered by Html.fromHtml.
				String txt_p = " <b>nouveau programme</b> ";
				if (nb_res > 1)
					txt_p = " <b>nouveaux programmes</b> ";
				String txt_nb_res = Integer.toString(nb_res) + txt_p;

				headerViewWrapper.get_header_bottom_text().setText(
						Html.fromHtml(txt_nb_res + "pouvant vous correspondre"));
			}

			// The active rubrique button gets its gradient and white text; the other two keep the
			// white background set above.
			if (rubrique != null) {
				if (rubrique.equalsIgnoreCase("h")) {
					headerViewWrapper.get_header_bottom_line()
							.setBackgroundResource(R.drawable.bg_header_habiter);
					headerViewWrapper.get_bt_habiter().setBackgroundResource(
							R.drawable.gradient_habiter);
					headerViewWrapper.get_bt_habiter().setTextColor(
							res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("i")) {
					headerViewWrapper.get_header_bottom_line()
							.setBackgroundResource(
									R.drawable.bg_header_investir);
					headerViewWrapper.get_bt_investir().setBackgroundResource(
							R.drawable.gradient_investir);
					headerViewWrapper.get_bt_investir().setTextColor(
							res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("c")) {
					headerViewWrapper.get_header_bottom_line()
							.setBackgroundResource(
									R.drawable.bg_header_construire);
					headerViewWrapper.get_bt_construire().setBackgroundResource(
							R.drawable.gradient_construire);
					headerViewWrapper.get_bt_construire().setTextColor(
							res.getColor(R.color.white));
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Load the result list in background
	 */
	protected class LoadingResultats extends AsyncTask<Context, Integer, Void> {

		/**
		 * Runs off the UI thread and communicates only through ControlerActivity's static fields
		 * and dialogID; onPostExecute reads them afterwards.
		 */
		@Override
		protected Void doInBackground(Context... params) {

			try {

				// on compare le sha1 de l'url envoyée avec celui de la liste en cache
				if ((currentList != 1) || (ControlerActivity.hash_result_list == null)
						|| !ControlerActivity.hash_result_list.equals(TulnHelpers
								.SHA1(mSearchUrl))
						|| (ControlerActivity.resultList == null)
						|| (ControlerActivity.resultList.size() < 1)) {

					// Sauvegarde du sha1 de l'url utilisée pour la liste de
					// résultat
					ControlerActivity.hash_result_list = TulnHelpers.SHA1(mSearchUrl);
					// an empty answer must not leave the adapter of an earlier search
					ControlerActivity.mAdapterView = null;

					/* Traitement XML */

					// XML doc
					URL url = new URL(mSearchUrl);

					// création d'une fabrique de parseurs SAX
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// création d'un parseur SAX
					SAXParser sp = spf.newSAXParser();
					// création d'un lecteur de XML
					XMLReader xr = sp.getXMLReader();
					// les entités externes ne sont jamais chargées
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					// création d'un gestionnaire de parsing
					ResultatHandler mResultatHandler = new ResultatHandler(
							"resultat", getActivity());
					// enregistrement du gestionnaire SAX
					xr.setContentHandler(mResultatHandler);
					// lancement du parsing du fichier
					InputStream in = url.openStream();
					try {
						// The stream is closed in finally, so a parse error still releases the
						// connection before the outer catch runs.
						xr.parse(new InputSource(in));
					} finally {
						in.close();
					}

					// wait until the handler has reached the end of the document
					int i = 0;
					while (!mResultatHandler.endDoc) {
						publishProgress(i);
						i++;
					}

					// A feed holding only complementary results queues the RESULTATS_REGION alert
					// for onPostExecute.
					if (mResultatHandler.onlyComplResult)
						dialogID = CustomDialogFragment.RESULTATS_REGION;

					// Each list kind takes its own handler list. An adapter is built only for a
					// non-empty list; otherwise mAdapterView stays null and the placeholder is
					// shown.
					if (currentList == 2) {
						// On associe la liste temporaire à la liste finale
						ControlerActivity.sendedList = mResultatHandler
								.getList("resultat sended");

						// On passe la liste finale dans l'adapter
						if ((ControlerActivity.sendedList != null)
								&& (ControlerActivity.sendedList.size() >= 1))
							ControlerActivity.mAdapterView = makeCustomAdapter(
									getActivity(), ControlerActivity.sendedList);
					} else if (currentList == 1) {
						// On associe la liste temporaire à la liste finale
						ControlerActivity.resultList = mResultatHandler
								.getList("resultat resultat");

						// On passe la liste finale dans l'adapter
						if ((ControlerActivity.resultList != null)
								&& (ControlerActivity.resultList.size() >= 1))
							ControlerActivity.mAdapterView = makeCustomAdapter(
									getActivity(), ControlerActivity.resultList);
					} else if (currentList == 3) {
						// On associe la liste temporaire à la liste finale
						ControlerActivity.trackerList = mResultatHandler
								.getList("resultat tracker");

						// On passe la liste finale dans l'adapter
						if ((ControlerActivity.trackerList != null)
								&& (ControlerActivity.trackerList.size() >= 1))
							ControlerActivity.mAdapterView = makeCustomAdapter(
									getActivity(),
									ControlerActivity.trackerList);
					}

				} else {

					// Cache hit: the adapter is rebuilt from the stored resultList with no network
					// access. dialogID is reset so the cached list shows no alert.
					ControlerActivity.mAdapterView = makeCustomAdapter(getActivity(),
							ControlerActivity.resultList);

					dialogID = 0;

				}
			} catch (UnknownHostException e) {
				// This catch must come before IOException, which it extends. Cancelling routes the
				// task to onCancelled rather than onPostExecute, and the alert is posted to the UI
				// thread because this code runs in the background.
				cancel(true);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mTulnHelpers.alert(CustomDialogFragment.CONNEXION_ECHOUEE, "");
					}
				});
				mTulnHelpers.showToast(getActivity()
						.getResources()
						.getString(R.string.alert_connexion_error));
			} catch (IOException e) {
				// Other I/O failures also cancel the task, with only a toast.
				cancel(true);
				mTulnHelpers.showToast(getActivity()
						.getResources()
						.getString(R.string.alert_connexion_error));
			} catch (Exception e) {
				// Clearing resultList makes the cache test fail on the next load even though the
				// hash is kept. onPostExecute then shows the placeholder.
				ControlerActivity.mAdapterView = null;
				ControlerActivity.resultList = null;
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// With no URL the task is cancelled before doInBackground, so onCancelled shows
				// the alert queued in onResume.
				if (mSearchUrl == null) {

					cancel(true);

				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				super.onPostExecute(result);

				if (ControlerActivity.mAdapterView != null) {

					list_resultats.setAdapter(ControlerActivity.mAdapterView);

					// Counted after the adapter is set so that header_manager, called below, shows
					// the real count.
					nb_res = list_resultats.getCount();

				} else {

					String[] EMPTY_ELEMENT = { "Actuellement aucun programme ne correspond à vos critères de recherche." };
					String[] NO_SELECTION = { "Vous n'avez sélectionné aucun programme pour l'instant." };

					ListAdapter adapterView = makeListAdapter(
							getActivity(), EMPTY_ELEMENT);
					// Sent-request lists use a different empty message from search and tracker
					// lists.
					if (currentList == 2)
						adapterView = makeListAdapter(getActivity(),
								NO_SELECTION);

					list_resultats.setAdapter(adapterView);

				}

				headerViewWrapper.get_header_bottom_text().setVisibility(View.VISIBLE);

				header_manager(ControlerActivity.mSession_resultats_rubrique);

				resultats_progressbar_layout.setVisibility(View.GONE);

				// After a new search (preference 1) the list starts at the top; otherwise it
				// returns to resultatItemPosition. The flag is then reset, so only the first load
				// after a new search jumps to the top.
				if (mTulnHelpers.getPrefInt("new_search") == 1)
					list_resultats.setSelection(0);
				else
					list_resultats.setSelection(resultatItemPosition);

				mTulnHelpers.savePrefInt("new_search", 0);
				list_resultats.setVisibility(View.VISIBLE);

				// The alert comes last, once the list is visible.
				if (dialogID > 0)
					mTulnHelpers.alert(dialogID, "");
			} catch (Exception e) {
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				// Cancellation drops the adapter and cached results, so the next load downloads
				// again.
				ControlerActivity.mAdapterView = null;
				ControlerActivity.resultList = null;
				
				if (dialogID > 0)
					mTulnHelpers.alert(dialogID, "");
				resultats_progressbar_layout.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
	}
}
