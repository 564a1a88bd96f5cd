/*
 * Hosts the app's navigation: a side drawer whose row positions double as screen ids, and a
 * content frame where selectItem swaps fragments, opens dialogs or starts the partner web page.
 * Its static fields form the session shared by fragments, adapters and TulnHelpers, so other
 * classes read them without a reference to the activity. onCreate must run first. It sets the
 * static self reference that prepareDrawer needs and builds TulnHelpers. It restores preferences,
 * opens the new-programs list when the launch intent asks for it, and re-arms the daily alarm.
 * Fragments hand control back through OnFragmentSwitched, which forwards to selectItem.
 */
package com.teldelix.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Activite principale : le menu lateral (drawer), le conteneur des ecrans et l'etat de session
 * partage par les fragments, les adapters et TulnHelpers.
 */
public class ControlerActivity extends ActionBarActivity implements
		SearchFormFragment.OnFragmentSwitchedListener,
		ResultatListFragment.OnFragmentSwitchedListener,
		FormFragment.OnFragmentSwitchedListener,
		MentionsFragment.OnFragmentSwitchedListener,
		ArticlesFragment.OnFragmentSwitchedListener,
		ListArticlesFragment.OnFragmentSwitchedListener,
		DetailsFragment.OnFragmentSwitchedListener,
		TimePikerDialogFragment.TimePickerDialogListener {

	/* Ecrans : chaque id est la ligne du menu qui ouvre l'ecran (nav_drawer_items) */
	private static final int CONNEXION = 0;
	public static final int HOME_SCREEN = 2;
	public static final int MES_RESULTATS = 3;
	private static final int MES_DEMANDES = 4;
	public static final int FORM_INFOS = 5;
	private static final int NOUVEAUX_PROGRAMMES = 6;
	public static final int ALERTES_NOUVEAUTES = 7;
	private static final int NEWSLETTER = 8;
	private static final int NOTIFICATIONS = 9;
	/**
	 * Positions without a constant, such as 1, 10 or 16, fall to the default branch of selectItem
	 * and only close the drawer.
	 */
	private static final int OPPORTUNITES = 11;
	private static final int LIVRAISONS = 12;
	private static final int AVANT_PREMIERES = 13;
	public static final int ACTUS = 14;
	public static final int CONSEILS_EXPERTS = 15;
	/**
	 * Rows 17 to 19 are partner-link slots filled from xmlPopupListHabiter, and MENTIONS at 20
	 * comes right after them.
	 */
	private static final int LIENS_PARTENAIRES = 17;
	private static final int NB_LIENS_PARTENAIRES = 3;
	private static final int MENTIONS = 20;
	/* Ecrans hors menu */
	public static final int PAGE_DETAILS = 21;
	public static final int ARTICLE = 22;

	/* Session */
	public static String mSession_rubrique = "h";
	public static String mSession_localite_display = null;
	public static String mSessionLocaliteParam = null;
	public static boolean mSessionAutoCompleteIsValidate = false;
	public static int mPrefSpinnerTypeBienPos = 0;
	public static int mPrefSpinnerInvestPos = 0;
	public static String mSessionTypeInvestDisplay = null;
	public static String mSessionSearchUrl = null;
	public static String mSessionCriteresDisplay = null;
	public static String mSession_resultats_rubrique = null;
	public static String mSessionUserEmail = null;
	public static String sPrefConnexionType = null;
	public static boolean user_logged = false;
	public static boolean connexionStatus = false;
	public static boolean isRedirected = false;
	public static boolean fromDrawer = false;
	public static boolean mSession_inscr_newsletter = false;
	public static boolean mSession_inscr_alerte = false;
	public static boolean mSession_inscr_mailing = false;
	public static String mSession_nb_prog = "";
	public static String mSession_nb_invest = "";
	public static String mSession_nb_terrain = "";
	public static String sended_list = "";
	public static String categorie_articles = "actualites";

	/* Listes et positions */
	public static ArrayList<HashMap<String, Object>> resultList = null;
	public static ArrayList<HashMap<String, Object>> sendedList = null;
	public static ArrayList<HashMap<String, Object>> trackerList = null;
	public static ArrayList<HashMap<String, Object>> articleList = null;
	public static ArrayList<HashMap<String, Object>> xmlPopupListHabiter = null;
	public static String hash_result_list = null;
	public static String hash_article_list = null;
	/**
	 * selectItem passes 1 for MES_RESULTATS, 2 for MES_DEMANDES and 3 for NOUVEAUX_PROGRAMMES as
	 * the list kind. PAGE_DETAILS uses trackerItemPosition only when this is 3.
	 */
	public static int currentList = 1;
	/**
	 * Set only when selectItem places a fragment, so dialogs and partner links leave it unchanged.
	 * onBackPressed compares it with HOME_SCREEN.
	 */
	public static int currentFragment = HOME_SCREEN;
	public static int resultatItemPosition = 0;
	public static int trackerItemPosition = 0;
	public static int articleItemPosition = 0;
	/**
	 * Number of partner slots that prepareDrawer dropped, from 0 to 3.
	 */
	public static int empty_drawer_items = 0;

	/* Vues et objets partages */
	public static ListAdapter mAdapterView = null;
	public static ViewPager mPager = null;
	public static PagerAdapter mPagerAdapter = null;
	/**
	 * Set by CustomDialogFragment when its view is built. selectItem dismisses it if it is still
	 * visible, so no dialog stays over a new screen.
	 */
	public static CustomDialogFragment dialogAttach = null;
	public static Tracker tracker = null;
	public static WebView footer_banner_webview = null;
	public static LinearLayout footer_banner_container = null;
	public static Typeface awesomefont = null;

	/**
	 * Built in onCreate. CustomAdapter and CustomDialogFragment reach it through the activity.
	 */
	public TulnHelpers mTulnHelpers = null;

	/**
	 * Set in onCreate so the static prepareDrawer can reach resources and the drawer list. Before
	 * that, prepareDrawer fails inside its catch and changes nothing.
	 */
	private static ControlerActivity mControler = null;
	private static ListView mDrawerList = null;
	private DrawerLayout mDrawerLayout = null;
	private ActionBarDrawerToggle mDrawerToggle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controler);
		// Must come before the prepareDrawer call below, which reads it.
		mControler = this;
		mTulnHelpers = new TulnHelpers(this, this);

		//****** TRACKER ********//
		tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		awesomefont = Typeface.createFromAsset(getAssets(), "fonts/awesomefont.ttf");

		// Menu lateral
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		// Lets the toggle icon follow the drawer as it slides. With setDisplayHomeAsUpEnabled, the
		// icon shows in the action bar and its taps reach onOptionsItemSelected.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// If xmlPopupListHabiter is still null here, no partner row is shown and
		// empty_drawer_items becomes 3. Later calls, after the login dialog closes or from
		// setNotification, rebuild the rows.
		prepareDrawer();

		mTulnHelpers.restoreSharedPreferences();
		mTulnHelpers.checkUserValues(true);

		// Ouverture depuis la notification : la liste des nouveaux programmes remplace l'accueil
		Bundle extras = getIntent().getExtras();
		// A missing extra gives null, and equalsIgnoreCase(null) is false, so a normal launch
		// skips this. isRedirected records that the list replaced the home screen.
		if (extras != null && "true".equalsIgnoreCase(extras.getString("notify-new"))) {
			isRedirected = true;
			selectItem(NOUVEAUX_PROGRAMMES, null);
		}

		mTulnHelpers.getSessionValues();
		mTulnHelpers.checkAndLoadBanner(mTulnHelpers.banner_interstitiel_md5_tag);

		String notificationTime = mTulnHelpers.getPrefString("notificationTime");
		// The string "false" marks notifications as off. Any other saved time re-arms the alarm
		// each time the activity is created.
		if (notificationTime != null && !notificationTime.equalsIgnoreCase("false"))
			setNotification();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the activity restores its state, so the indicator matches an open or closed
		// drawer.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon and opens or closes the drawer; other items
		// get the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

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

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. With an empty back stack, a screen reached while
		// fromDrawer is set returns to the search form instead of leaving. selectItem(HOME_SCREEN)
		// clears fromDrawer, so the next Back leaves the app.
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
			mDrawerLayout.closeDrawer(mDrawerList);
		else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && fromDrawer && currentFragment != HOME_SCREEN)
			selectItem(HOME_SCREEN, null);
		else
			super.onBackPressed();
	}

	/**
	 * Reconstruit les lignes du menu : les libelles fixes, et les liens partenaires dans leurs
	 * emplacements ; les emplacements vides sont retires et comptes dans empty_drawer_items.
	 */
	public static void prepareDrawer() {
		try {
			// Holds every drawer label, including the three partner placeholders.
			String[] items = mControler.getResources().getStringArray(R.array.nav_drawer_items);
			ArrayList<String> lines = new ArrayList<String>();
			int nb_liens = 0;
			if (xmlPopupListHabiter != null)
				nb_liens = Math.min(xmlPopupListHabiter.size(), NB_LIENS_PARTENAIRES);

			for (int i = 0; i < items.length; i++) {
				// Fixed labels outside the slots are always kept. Example with two links: rows 17
				// and 18 take the "txt" of links 0 and 1, and slot 19 is dropped. The adapter then
				// gets one row fewer, and empty_drawer_items is 1.
				if (i < LIENS_PARTENAIRES || i >= LIENS_PARTENAIRES + NB_LIENS_PARTENAIRES)
					lines.add(items[i]);
				else if (i - LIENS_PARTENAIRES < nb_liens)
					lines.add(xmlPopupListHabiter.get(i - LIENS_PARTENAIRES).get("txt").toString());
			}
			empty_drawer_items = NB_LIENS_PARTENAIRES - nb_liens;

			// Any failure above, such as a link without "txt", lands in the catch, and the
			// previous adapter stays.
			mDrawerList.setAdapter(new DrawerCustomAdapter(mControler, lines.toArray(new String[lines.size()]),
					R.layout.drawer_simple_list_item, R.id.drawer_item_label));
		} catch (Exception e) {}
	}

	/**
	 * Seul point de changement d'ecran : position est un id d'ecran (ligne du menu), data
	 * l'identifiant du programme pour une demande d'information.
	 */
	public void selectItem(int position, String data) {
		// A null fragment at the end means the choice only showed a dialog, started an activity or
		// did nothing.
		Fragment fragment = null;
		// False for top-level screens, which clear history. True for detail, article and
		// product-form screens, so Back returns to the list.
		boolean backStack = false;

		try {
			if (dialogAttach != null && dialogAttach.isVisible())
				dialogAttach.dismiss();

			switch (position) {
			case CONNEXION:
				mTulnHelpers.alert(CustomDialogFragment.LOGIN, "");
				break;
			case HOME_SCREEN:
				fromDrawer = false;
				fragment = new SearchFormFragment();
				break;
			case MES_RESULTATS:
				// Reads the last search saved in preferences, so the list can reappear after a
				// restart.
				fragment = ResultatListFragment.newInstance(1, mTulnHelpers.getPrefString("searchUrl"),
						mTulnHelpers.getPrefString("criteresDisplay"), mTulnHelpers.getPrefString("resultats_rubrique"));
				break;
			case MES_DEMANDES:
				// The email is URL-encoded and left empty when no user email is known.
				fragment = ResultatListFragment.newInstance(2, "http://www.listings.example/iphone/tracker.php?app=ATULN&email="
						+ getEmailParam() + "&fav=1", null, mSession_rubrique);
				break;
			case FORM_INFOS:
				fragment = new FormFragment();
				// With a product id, the form opens from a result row and is pushed on the back
				// stack. From the drawer it is a top-level screen.
				if (data != null) {
					Bundle args = new Bundle();
					args.putString("flagIdproduit", data);
					fragment.setArguments(args);
					backStack = true;
				}
				break;
			case NOUVEAUX_PROGRAMMES:
				fragment = ResultatListFragment.newInstance(3, getNouveauxUrl(), null, mSession_rubrique);
				break;
			case ALERTES_NOUVEAUTES:
				mTulnHelpers.alert(CustomDialogFragment.ALERTE, "");
				break;
			case NEWSLETTER:
				mTulnHelpers.alert(CustomDialogFragment.NEWSLETTER, "");
				break;
			case NOTIFICATIONS:
				// The chosen time comes back through setNotification, since this activity is the
				// picker's listener.
				new TimePikerDialogFragment().show(getSupportFragmentManager(), "TimePikerDialogFragment");
				break;
			case OPPORTUNITES:
				mTulnHelpers.alert(CustomDialogFragment.OPPORTUNITES, "");
				break;
			case LIVRAISONS:
				mTulnHelpers.alert(CustomDialogFragment.LIVRAISONS, "");
				break;
			case AVANT_PREMIERES:
				mTulnHelpers.alert(CustomDialogFragment.AVANT_PREMIERES, "");
				break;
			case ACTUS:
				// ACTUS and CONSEILS_EXPERTS share ListArticlesFragment and differ only by this
				// field, set before the fragment is built.
				categorie_articles = "actualites";
				fragment = new ListArticlesFragment();
				break;
			case CONSEILS_EXPERTS:
				categorie_articles = "conseils";
				fragment = new ListArticlesFragment();
				break;
			case MENTIONS:
				fragment = new MentionsFragment();
				break;
			case PAGE_DETAILS:
				// List 3 is indexed by trackerItemPosition, and the others by
				// resultatItemPosition.
				fragment = DetailsPagerFragment.newInstance(currentList == 3 ? trackerItemPosition : resultatItemPosition);
				backStack = true;
				break;
			case ARTICLE:
				fragment = new ArticlesFragment();
				backStack = true;
				break;
			default:
				// Liens partenaires
				if (position >= LIENS_PARTENAIRES && position < LIENS_PARTENAIRES + NB_LIENS_PARTENAIRES) {
					HashMap<String, Object> lien = xmlPopupListHabiter.get(position - LIENS_PARTENAIRES);
					Intent mIntent = new Intent(this, webViewActivity.class);
					mIntent.putExtra("url_to_load", (String) lien.get("href"));
					mIntent.putExtra("analytics_screen_name", "Lien partenaire " + lien.get("txt"));
					startActivity(mIntent);
				}
				break;
			}

			if (fragment != null) {
				currentFragment = position;
				FragmentManager fm = getSupportFragmentManager();
				if (!backStack)
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction ft = fm.beginTransaction().replace(R.id.content_frame, fragment);
				if (backStack)
					ft.addToBackStack(null);
				// Allows the commit after the state has been saved, for example from a late
				// callback, at the cost that the change can be lost if the activity is restored.
				ft.commitAllowingStateLoss();
			}

			// Runs for every choice, including dialogs and partner links.
			mDrawerLayout.closeDrawer(mDrawerList);
		} catch (Exception e) {}
	}

	@Override
	public void OnFragmentSwitched(int position) {
		// Both callbacks forward to selectItem; this one passes no product id.
		selectItem(position, null);
	}

	@Override
	public void OnFragmentSwitched(int id, String data) {
		selectItem(id, data);
	}

	/**
	 * Programme NotificationService chaque jour a l'heure "H:M" enregistree par
	 * TimePikerDialogFragment ; le service interroge l'URL des nouveaux programmes.
	 */
	@Override
	public void setNotification() {
		try {
			// Expects "H:M", for example "7:30". A malformed value throws and lands in the catch,
			// and no alarm is set.
			String[] args = mTulnHelpers.getPrefString("notificationTime").split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(args[0]));
			calendar.set(Calendar.MINUTE, Integer.valueOf(args[1]));
			calendar.set(Calendar.SECOND, 0);
			// Example: at 9:00, a time of 7:30 has already passed, so the first alarm is tomorrow
			// at 7:30 and then every day.
			if (calendar.getTimeInMillis() < System.currentTimeMillis())
				calendar.add(Calendar.DAY_OF_YEAR, 1);

			Intent intent = new Intent(this, NotificationService.class);
			// The new-programs URL, with the current email, travels to NotificationService as the
			// intent's data.
			intent.setData(Uri.parse(getNouveauxUrl()));
			// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
			// setRepeating replaces the earlier alarm instead of adding one.
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at the wall-clock time.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

			// l'icone "Notifications" du menu suit le nouvel etat
			prepareDrawer();
		} catch (Exception e) {}
	}

	private String getNouveauxUrl() throws Exception {
		// Used both by the drawer's new-programs list and by the daily alarm.
		return "http://www.homesearch.example/iphone/search_engine.php?nouveaux=1&email=" + getEmailParam();
	}

	private String getEmailParam() throws Exception {
		// In the encoding, '+' becomes %2B and '@' becomes %40. No email gives an empty parameter.
		return mSessionUserEmail != null ? URLEncoder.encode(mSessionUserEmail, "UTF-8") : "";
	}
}
