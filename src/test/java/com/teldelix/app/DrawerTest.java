/*
 * Exercises ControlerActivity's navigation drawer end to end. It covers each row's dialog or
 * fragment, the section titles that do nothing, the notification toggle, the article lists and
 * pages, the legal mentions, the subscriptions, the region dialogs of the three lists and the
 * partner links taken from the server. Some tests feed XML straight into XMLHandler or
 * ArticleHandler through a SAX reader, so parsing rules are pinned without the network. Screens
 * are identified by the fragment in R.id.content_frame and dialogs by the fragment tagged
 * CustomDialogFragment, while PortalServer supplies the feeds, their failures and the hit counts.
 */
package com.teldelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelix.stubs.PortalServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DrawerTest extends AppTestCase {

	/**
	 * The fragment currently in the content frame; null before any has been added.
	 */
	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Returns the dialog's view only while it is visible, so callers can wait for dialog() != null
	 * and treat a dismissed fragment as no dialog.
	 */
	private View dialog() {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
		return f != null && f.isVisible() ? f.getView() : null;
	}

	/**
	 * Throws NullPointerException when no dialog is visible, so callers make sure one is open
	 * first.
	 */
	private String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource that the row's icon background was created from, which is how
	 * the notification on/off state is read.
	 */
	private int icon(String row) {
		return shadowOf(drawerRow(row).findViewById(R.id.drawer_item_icon).getBackground()).getCreatedFromResId();
	}

	/**
	 * Builds each row from the adapter rather than from the ListView's children, so it works
	 * before layout; two regions give "Île-de-France, Auvergne-Rhône-Alpes".
	 */
	private String regions(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += (i > 0 ? ", " : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_item_tv)).getText();
		return s;
	}

	/**
	 * Clicks the text view of a freshly built row, so the click handler must be attached to that
	 * view by the adapter itself.
	 */
	private void tapRegion(ListView list, int i) {
		list.getAdapter().getView(i, null, list).findViewById(R.id.row_item_tv).performClick();
	}

	/** The web engine is a stand-in: once the page's HTML is loaded, it reports the page finished. */
	private String pageLoaded(int webViewId) {
		WebView web = (WebView) activity.findViewById(webViewId);
		// The client exists only once the fragment's view is built, so the test waits for it
		// before reporting the finished load.
		waitFor(() -> shadowOf(web).getWebViewClient() != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		// The HTML passed to loadDataWithBaseURL, which the tests search for pieces of the article
		// or mentions page.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void drawerRowsOpenTheirScreensAndDialogs() {
		startHome();
		// Six rows that open a dialog, with the title each dialog shows at the same index; each
		// dialog is closed with OK before the next row.
		String[] rows = {"Se connecter", "Alertes nouveautés", "Newsletter", "Opportunités du neuf", "Livraisons rapides", "Avant-premières"};
		String[] titles = {"Mon compte", "Agent de recherche", "Newsletter", "Opportunités du neuf", "Livraisons rapides", "Avant-premières"};
		for (int i = 0; i < rows.length; i++) {
			clickDrawer(rows[i]);
			assertEquals(titles[i], dialogText(R.id.dialog_title));
			dialog().findViewById(R.id.dialog_bt_ok).performClick();
		}
		// the lists 1 to 3, then the screens; "Mentions légales" comes after the 2 links in 3 slots
		Object[][] screens = {{"Mes résultats", 1}, {"Mes demandes d'information", 2}, {"Nouveaux programmes", 3},
				{"Mes coordonnées", FormFragment.class}, {"Actualités", ListArticlesFragment.class},
				{"Mentions légales", MentionsFragment.class}, {"Accueil", SearchFormFragment.class}};
		// Integer entries are list numbers read from the fragment's currentList argument, and
		// Class entries are matched against the fragment's type.
		for (Object[] s : screens) {
			clickDrawer((String) s[0]);
			assertTrue(s[1] instanceof Class ? ((Class<?>) s[1]).isInstance(screen())
					: s[1].equals(screen().getArguments().getInt("currentList")));
		}
		// The three section titles must neither change the screen nor leave a dialog open.
		Fragment home = screen();
		for (String title : new String[] {"MA RECHERCHE", "LES BONS PLANS", "PARTENAIRES"})
			clickDrawer(title);
		assertTrue(screen() == home && dialog() == null);
		// The icon switches from off to on only after the picker's positive button is pressed.
		assertEquals(R.drawable.ic_notification_off, icon("Notifications"));
		clickDrawer("Notifications");
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimePikerDialogFragment");
		((TimePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(R.drawable.ic_notification, icon("Notifications"));
	}

	@Test
	public void articlesListShowAndComeBack() throws Exception {
		startHome();
		// a first fetch that fails: an empty list and a message, not the progress bar for ever
		PortalServer.fail("/iphone/articles.php");
		clickDrawer("Actualités");
		waitFor(() -> visible(R.id.list_article));
		assertEquals(0, ((ListView) activity.findViewById(R.id.list_article)).getCount());
		assertEquals(activity.getString(R.string.alert_error), ShadowToast.getTextOfLatestToast());
		// Restarting PortalServer clears the failure, so the second fetch returns the three feed
		// articles.
		PortalServer.start();
		clickDrawer("Actualités");
		ListView list = (ListView) activity.findViewById(R.id.list_article);
		waitFor(() -> visible(R.id.list_article));
		assertEquals("Actualités", text(R.id.label_categorie));
		assertEquals(3, list.getCount());
		// a row missing a field still shows
		HashMap<String, Object> noIntro = new HashMap<String, Object>();
		noIntro.put("titre", "Sans chapeau");
		ArrayList<HashMap<String, Object>> one = new ArrayList<HashMap<String, Object>>();
		one.add(noIntro);
		// An adapter over one map that holds only a title checks that a row is still built when
		// intro and the other fields are absent.
		View row = new ArticleAdapter(activity, one, R.layout.article_row, null, null).getView(0, null, list);
		assertNotNull(row);
		assertEquals("Sans chapeau", ((TextView) row.findViewById(R.id.article_titre)).getText().toString());
		// a feed with no text between its items keeps each item once
		ArticleHandler feed = new ArticleHandler(activity);
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(feed);
		// With no whitespace between the two BienInfo elements, no characters() event separates
		// them, and each item must still be recorded exactly once.
		xr.parse(new InputSource(new StringReader("<data nbres=\"2\"><BienInfo><titre>Un</titre><intro>1</intro></BienInfo>"
				+ "<BienInfo><titre>Deux</titre><intro>2</intro></BienInfo></data>")));
		assertEquals(2, feed.getArticles().size());
		assertEquals("Deux", feed.getArticles().get(1).get("titre"));
		// Position 1 is the article whose title, split date and HTML are checked next.
		list.getAdapter().getView(1, null, list).performClick();
		waitFor(() -> screen() instanceof ArticlesFragment);
		String html = pageLoaded(R.id.article_html);
		assertTrue(visible(R.id.article_container));
		assertEquals("Le prêt à taux zéro élargi au neuf", text(R.id.titre));
		// The publication date is split over two views: the day in one, the month and year in the
		// other.
		assertEquals("03", text(R.id.datepub1));
		assertEquals("mars 2026", text(R.id.datepub2));
		assertTrue(html.contains("<img class='illu' src='http://www.newhomes-portal.example/images/articles/ptz.jpg' />"));
		assertTrue(html.contains("<p>Le prêt à taux zéro finance jusqu'à 40 % de l'achat.</p>"));
		// Back from an article returns to its list with the category label unchanged, for
		// Actualités and Conseil d'expert alike.
		click(R.id.article_back_bt);
		waitFor(() -> screen() instanceof ListArticlesFragment && visible(R.id.list_article));
		assertEquals("Actualités", text(R.id.label_categorie));
		clickDrawer("Conseils d'experts");
		ListView conseils = (ListView) activity.findViewById(R.id.list_article);
		waitFor(() -> visible(R.id.list_article) && conseils.getCount() == 2);
		assertEquals("Conseil d'expert", text(R.id.label_categorie));
		conseils.getAdapter().getView(0, null, conseils).performClick();
		waitFor(() -> screen() instanceof ArticlesFragment && text(R.id.titre).equals("Bien choisir son appartement sur plan"));
		click(R.id.article_back_bt);
		waitFor(() -> screen() instanceof ListArticlesFragment && visible(R.id.list_article));
		assertEquals("Conseil d'expert", text(R.id.label_categorie));
		click(R.id.bt_investir);
		waitFor(() -> visible(R.id.form_button_rechercher));
		// Opening the investir form from an article list sets the session rubric to "i".
		assertEquals("i", ControlerActivity.mSession_rubrique);
	}

	@Test
	public void legalMentionsShowTheirPageAndBackReturnsHome() {
		startHome();
		clickDrawer("Mentions légales");
		waitFor(() -> screen() instanceof MentionsFragment);
		// 20 is the value the activity records in currentFragment for the mentions screen.
		assertEquals(20, ControlerActivity.currentFragment);
		assertTrue(pageLoaded(R.id.mentions_html).contains("Exemple-Editions est éditeur de l'application"));
		assertTrue(visible(R.id.mentions_container));
		// Back from the mentions returns to the home search form.
		activity.onBackPressed();
		waitFor(() -> screen() instanceof SearchFormFragment);
	}

	@Test
	public void subscriptionsShowTheServerMessageAndLeaveTheRequestForm() {
		// the app keeps the user's e-mail from an earlier visit
		RuntimeEnvironment.getApplication().getSharedPreferences(TulnHelpers.PREFS_NAME, 0).edit()
				.putString("userEmail", "marie.martin@example.com").commit();
		// The userEmail saved above pre-fills the e-mail field of each subscription dialog.
		startHome();
		String[][] rows = {{"Alertes nouveautés", "Votre alerte nouveautés a bien été enregistrée."},
				{"Newsletter", "Votre inscription à la newsletter a bien été enregistrée."}};
		for (String[] r : rows) {
			clickDrawer(r[0]);
			assertEquals("marie.martin@example.com", dialogText(R.id.dialog_email));
			dialog().findViewById(R.id.dialog_bt_send).performClick();
			// The dialog stays open and its text becomes the server's confirmation, so the wait
			// compares that text.
			waitFor(() -> dialog() != null && dialogText(R.id.dialog_text).equals(r[1]));
			dialog().findViewById(R.id.dialog_bt_ok).performClick();
		}
		// Both session flags are set once the server confirms; they are expected to hide the
		// newsletter and alert boxes on the form reached next.
		waitFor(() -> ControlerActivity.mSession_inscr_alerte && ControlerActivity.mSession_inscr_newsletter);
		clickDrawer("Nouveaux programmes");
		ListView list = (ListView) activity.findViewById(R.id.list_resultats);
		waitFor(() -> visible(R.id.list_resultats));
		// Selecting the first new programme opens the request form, where only the partners
		// checkbox is left visible.
		list.getAdapter().getView(0, null, list).findViewById(R.id.resultats_bt_select).performClick();
		waitFor(() -> screen() instanceof FormFragment && visible(R.id.checkBox_partenaires));
		assertTrue(!visible(R.id.checkBox_newsletter) && !visible(R.id.checkBox_noalertes));
	}

	@Test
	public void regionListsShowTheServerRegionsAndTheirProgrammes() {
		startHome();
		clickDrawer("Opportunités du neuf");
		// The regions come from the server, so the test waits until the action buttons are shown.
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.list_action_buttons).isShown());
		ListView habiter = (ListView) dialog().findViewById(R.id.listItem1);
		ListView investir = (ListView) dialog().findViewById(R.id.listItem2);
		assertEquals("Île-de-France, Auvergne-Rhône-Alpes", regions(habiter));
		assertTrue(habiter.isShown() && !investir.isShown());
		// The investir button swaps which of the two lists is visible.
		dialog().findViewById(R.id.dialog_bt_investir).performClick();
		assertTrue(!habiter.isShown() && investir.isShown());
		assertEquals("Île-de-France", regions(investir));
		tapRegion(investir, 0);
		waitFor(() -> screen() instanceof ResultatListFragment && visible(R.id.list_resultats));
		// trim() drops the spaces around the header text, which ends with the result count.
		assertEquals("Les opportuintés du neuf en Île-de-France 1 résultat", text(R.id.header_bottom_text).trim());
		clickDrawer("Livraisons rapides");
		waitFor(() -> regions((ListView) dialog().findViewById(R.id.listItem1)).equals("Île-de-France, Auvergne-Rhône-Alpes"));
		dialog().findViewById(R.id.dialog_bt_ok).performClick();
		clickDrawer("Avant-premières");
		waitFor(() -> regions((ListView) dialog().findViewById(R.id.listItem1)).equals("Auvergne-Rhône-Alpes"));
		// The Avant-premières dialog lists only habiter regions and shows no habiter/investir
		// buttons.
		assertTrue(!dialog().findViewById(R.id.list_action_buttons).isShown());
		tapRegion((ListView) dialog().findViewById(R.id.listItem1), 0);
		waitFor(() -> screen() instanceof ResultatListFragment && visible(R.id.list_resultats));
		assertEquals("Programmes en avant-première en Auvergne-Rhône-Alpes 1 résultat", text(R.id.header_bottom_text).trim());
		// a list whose reading breaks off: the app says the connection failed
		activity.mTulnHelpers.new LoadingXmlResultats("livraisons").execute(new InputSource(new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connexion interrompue");
			}
		}));
		waitFor(() -> activity.getString(R.string.alert_connexion_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void partnerLinksShowInTheDrawerAndOpenTheirPage() {
		// Without this banner tag no interstitial is started, so the next started activity is the
		// partner page.
		PortalServer.removeBanner("da834be93b1f32af98779e89019bff30"); // no interstitial started first
		startHome();
		// the server's links fill the partner slots, after "PARTENAIRES"
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Position 17 is the first partner slot, right after the PARTENAIRES title.
		View slot = drawer.getAdapter().getView(17, null, drawer);
		assertEquals("Simulez votre prêt immobilier", ((TextView) slot.findViewById(R.id.drawer_item_label)).getText().toString());
		clickDrawer("Préparez votre déménagement");
		// The link opens webViewActivity, whose WebView loads the link's href.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(webViewActivity.class.getName(), next.getComponent().getClassName());
		webViewActivity web = Robolectric.buildActivity(webViewActivity.class, next).setup().get();
		assertEquals("http://www.newhomes-portal.example/partenaires/demenagement.html",
				shadowOf((WebView) web.findViewById(R.id.popup_webview)).getLastLoadedUrl());
	}

	@Test
	public void drawerTitlesAndRowsAfterThePartnerSlots() {
		startHome();
		// a title leaves the drawer open on the same screen, a row starts closing it
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// A one-element array lets the anonymous listener count every drawer state change, so zero
		// means the drawer never started to close.
		int[] moves = {0};
		layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerStateChanged(int state) {
				moves[0]++;
			}
		});
		// The drawer is opened without animation, so no state change is counted before the clicks.
		layout.openDrawer(activity.findViewById(R.id.left_drawer), false);
		Fragment home = screen();
		clickDrawer("PARTENAIRES");
		assertTrue(screen() == home && moves[0] == 0);
		clickDrawer("Mes coordonnées");
		assertTrue(screen() instanceof FormFragment && moves[0] > 0);
		ArrayList<HashMap<String, Object>> links = new ArrayList<HashMap<String, Object>>();
		// Each pass rebuilds the drawer with n partner links, from none up to three, and checks
		// that Mentions légales keeps its icon and screen and that Conseils d'experts has no
		// bottom border whatever the count.
		for (int n = 0; n <= 3; n++) {
			// The same list object is assigned before prepareDrawer, so the rebuild sees the link
			// added on the previous pass.
			ControlerActivity.xmlPopupListHabiter = links;
			ControlerActivity.prepareDrawer();
			assertEquals(R.drawable.ic_mentions, icon("Mentions légales"));
			assertEquals(View.GONE, drawerRow("Conseils d'experts").findViewById(R.id.drawer_border_bottom).getVisibility());
			clickDrawer("Mentions légales");
			assertTrue(screen() instanceof MentionsFragment);
			if (n > 0) {
				// The newest link, added on the previous pass, is clicked, and its href must
				// arrive in the url_to_load extra.
				clickDrawer("Lien " + n);
				assertEquals("http://www.newhomes-portal.example/lien" + n + ".html",
						shadowOf(activity).getNextStartedActivity().getStringExtra("url_to_load"));
			}
			HashMap<String, Object> link = new HashMap<String, Object>();
			link.put("txt", "Lien " + (n + 1));
			link.put("href", "http://www.newhomes-portal.example/lien" + (n + 1) + ".html");
			links.add(link);
			// Going home between passes leaves the mentions screen before the next rebuild.
			clickDrawer("Accueil");
		}
	}

	/**
	 * Wraps the records in a data root and parses them with an XMLHandler of the given type; nbres
	 * is 4 whatever the records hold.
	 */
	private XMLHandler parse(String type, String records) throws Exception {
		XMLHandler handler = new XMLHandler(type, RuntimeEnvironment.getApplication());
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data nbres=\"4\">" + records + "</data>")));
		return handler;
	}

	/**
	 * Joins the nom_region values with commas and leaves no separator before the first.
	 */
	private String names(ArrayList<HashMap<String, Object>> list) {
		String s = "";
		for (HashMap<String, Object> m : list)
			s += (s.isEmpty() ? "" : ", ") + m.get("nom_region");
		return s;
	}

	@Test
	public void opportunitiesKeepTheRegionsWithAPromotionInTheirList() throws Exception {
		// Each row gives name, id and whether promo_flagH and promo_flagI are present; a null
		// leaves that element out.
		String[][] regions = {{"Bretagne", "53", "1", "1"}, {"Normandie", "28", "1", null}, {"Occitanie", "76", null, "1"},
				{"Corse", "94", null, null}};
		String xml = "";
		for (String[] r : regions)
			xml += "<BienInfo><nom_region>" + r[0] + "</nom_region><idregion>" + r[1] + "</idregion>"
					+ (r[2] != null ? "<promo_flagH>1</promo_flagH>" : "") + (r[3] != null ? "<promo_flagI>1</promo_flagI>" : "")
					+ "</BienInfo>\n";
		XMLHandler h = parse("opportunites", xml);
		// For opportunites, habiter keeps the regions with promo_flagH (Bretagne, Normandie) and
		// investir those with promo_flagI (Bretagne, Occitanie); Corse has neither flag and
		// appears in no list.
		assertEquals("Bretagne, Normandie", names(h.getList("habiter", "opportunites")));
		assertEquals("Bretagne, Occitanie", names(h.getList("investir", "opportunites")));
		// the same with no text between the entries
		h = parse("opportunites", xml.replace("\n", ""));
		assertEquals("Bretagne, Normandie", names(h.getList("habiter", "opportunites")));
		assertEquals("Bretagne, Occitanie", names(h.getList("investir", "opportunites")));
		// the other lists keep every region, all for habiter
		h = parse("livraisons", xml);
		assertEquals("Bretagne, Normandie, Occitanie, Corse", names(h.getList("habiter", "livraisons")));
		assertTrue(h.getList("investir", "livraisons").isEmpty());
	}

	@Test
	public void regionRowsSaveTheirSearchAndCriteria() {
		startHome();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> region = new HashMap<String, Object>();
		region.put("nom_region", "Bretagne");
		region.put("idregion", "53");
		list.add(region);
		// Each case gives list type, rubric, query suffix and the prefix expected before the
		// region name.
		String[][] cases = {{"opportunites", "h", "&event=promotion", "Les opportuintés du neuf en "},
				{"opportunites", "i", "&event=promotion", "Les opportuintés du neuf en "},
				{"livraisons", "h", "&optR=1", "Programmes livrables rapidement en "},
				{"avant-premieres", "h", "&avp=1", "Programmes en avant-première en "}};
		for (String[] c : cases) {
			ListView parent = new ListView(activity);
			// The parent's id tells the adapter the rubric: listItem1 stands for h and listItem2
			// for i.
			parent.setId(c[1].equals("h") ? R.id.listItem1 : R.id.listItem2);
			parent.setAdapter(activity.mTulnHelpers.makeXMLAdapter(activity, list, c[0]));
			tapRegion(parent, 0);
			// The search URL joins the flag, idregion 53 and the list's suffix, for example
			// flag=i&idregion=53&event=promotion in the second case.
			assertEquals("http://www.housing-search.example/iphone/search_engine.php?flag=" + c[1] + "&idregion=53" + c[2],
					activity.mTulnHelpers.getPrefString("searchUrl"));
			assertEquals(c[3] + "Bretagne", activity.mTulnHelpers.getPrefString("criteresDisplay"));
			assertEquals(c[1], activity.mTulnHelpers.getPrefString("resultats_rubrique"));
			// Idling lets the fragment transaction commit, so the new screen's arguments can be
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[3] + "Bretagne", screen().getArguments().getString("mCriteresDisplay"));
		}
		// a row the adapter can't fully build still comes back
		ListView parent = new ListView(activity);
		// Even with a null list type the adapter still returns a row view.
		assertNotNull(activity.mTulnHelpers.makeXMLAdapter(activity, list, null).getView(0, null, parent));
	}
}
