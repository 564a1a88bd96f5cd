/*
 * Drives the app's search flow under Robolectric against the PortalServer stub, and checks the
 * results list, its header, the details pager, the intents its buttons start, the map markers and
 * the home gallery. It also runs ResultatHandler and LocaliteHandler directly on inline XML. Small
 * helpers act as a user would: pickLocalite fills the locality field and takes the first
 * suggestion, select moves a spinner, search taps the button and waits for the list, and page
 * waits until the pager's current fragment shows a named programme. State is shared through the
 * activity, the dialog fragment tagged "CustomDialogFragment" and static fields of
 * ControlerActivity, so most reads come after a waitFor.
 */
package com.teldelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.teldelix.stubs.PortalServer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SearchTest extends AppTestCase {

	/**
	 * Key handed to PortalServer.removeBanner, before startHome, in the tests that open a
	 * programme's details page.
	 */
	private static final String INTERSTITIEL = "da834be93b1f32af98779e89019bff30";

	private boolean enabled() {
		// The search button's enabled state is the only gauge these tests use for whether the form
		// holds the parameters its rubric needs.
		return activity.findViewById(R.id.form_button_rechercher).isEnabled();
	}

	/** Types letters in the locality field and taps the server's first suggestion. */
	private void pickLocalite(String letters) {
		AutoCompleteTextView loc = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_localite);
		loc.setText(letters);
		// Suggestions arrive asynchronously from the stub server, so choosing before the popup
		// shows would find no row 0 to select.
		waitFor(() -> loc.isPopupShowing());
		loc.setListSelection(0);
		loc.performCompletion();
		// Waiting for the button confirms the completion was taken as a chosen locality and not
		// just as typed text.
		waitFor(() -> enabled());
	}

	private void select(int spinner, int pos) {
		((Spinner) activity.findViewById(spinner)).setSelection(pos);
		// The condition is met at once, so this only gives the app one waitFor turn after the
		// selection before the next step reads the form.
		waitFor(() -> true);
	}

	private void search() {
		click(R.id.form_button_rechercher);
		// The list becoming visible marks the end of the search request; rows() reads its adapter
		// only after that.
		waitFor(() -> visible(R.id.list_resultats));
	}

	/** The rows of the results list, as its adapter makes them: programme names or the message. */
	private List<String> rows() {
		ListView list = (ListView) activity.findViewById(R.id.list_resultats);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView builds a fresh row from the adapter, so rows that are not
			// on screen are counted too.
			View row = list.getAdapter().getView(i, null, list);
			View nom = row.findViewById(R.id.resultItem_nom);
			// Programme rows have a resultItem_nom child; the no-result row does not, so the row
			// itself is read as the TextView, which is how the message text is compared.
			l.add(((TextView) (nom != null ? nom : row)).getText().toString());
		}
		return l;
	}

	private void home() {
		clickDrawer("Accueil");
		// Waits until the form's search button is visible again, because the drawer switches
		// screens asynchronously.
		waitFor(() -> visible(R.id.form_button_rechercher));
	}

	@Test
	public void searchListsTheServersProgrammesForEachRubric() {
		startHome();
		// No locality has been chosen yet, so the button must start disabled.
		assertFalse(enabled());
		pickLocalite("Pa");
		select(R.id.spinnerTypeBien, 3);
		search();
		assertEquals(Arrays.asList("Les Jardins d'Oberkampf", "Le Carré Bastille"), rows());
		// Header worked through the three rubrics here: criteria, then locality, then the count,
		// with "résultat" singular for 1 and 0 and plural for 2.
		assertEquals("3 pièces Paris 2 résultats", text(R.id.header_bottom_text).trim());

		home();
		click(R.id.bt_investir);
		// The intro line gives the number of programmes the server has for the tapped rubric.
		assertEquals("Une sélection de 4 programmes pour investir.", text(R.id.form_txt_intro));
		select(R.id.spinnerTypeInvest, 2);
		search();
		assertEquals(Arrays.asList("Villa Voltaire", "Confluence Rive Gauche"), rows());
		assertEquals("Loi Pinel 2 résultats", text(R.id.header_bottom_text).trim());

		home();
		click(R.id.bt_construire);
		assertEquals("Une sélection de 2 terrains constructibles.", text(R.id.form_txt_intro));
		pickLocalite("Ly");
		search();
		assertEquals(Arrays.asList("Les Hauts de Montchat"), rows());
		assertEquals("Terrains constructibles Lyon 1 résultat", text(R.id.header_bottom_text).trim());
	}

	private CustomDialogFragment dialog() {
		// Returns null while no dialog with that tag is attached, and the waitFor conditions below
		// rely on that.
		return (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
	}

	@Test
	public void rubricButtonsReloadTheResultsForTheSameLocality() {
		startHome();
		pickLocalite("Pa");
		search();
		assertEquals(Arrays.asList("Les Jardins d'Oberkampf", "Villa Voltaire", "Le Carré Bastille"), rows());
		// On the results screen a rubric button reruns the search for the same locality, so the
		// rows change in place and have to be awaited.
		click(R.id.bt_investir);
		waitFor(() -> rows().equals(Arrays.asList("Villa Voltaire", "Résidence Étudiante Nation")));
		// no land in Paris: the server answers with its region's (resextend), alert 4 says so
		click(R.id.bt_construire);
		// Both the list and the alert are awaited together, so the check does not depend on which
		// one arrives first.
		waitFor(() -> rows().equals(Arrays.asList("Le Domaine de Porchefontaine")) && dialog() != null);
		assertEquals(activity.getString(R.string.dialog_text_no_result),
				((TextView) dialog().getView().findViewById(R.id.dialog_text)).getText().toString());
	}

	@Test
	public void searchMatchingNothingShowsTheMessageNotTheEarlierList() {
		startHome();
		pickLocalite("Pa");
		search();
		// Three rows are on screen first, so a stale list left behind by the empty search would
		// show up in the next assertion.
		assertEquals(3, rows().size());
		home();
		select(R.id.spinnerTypeBien, 4);
		search();
		assertEquals(Arrays.asList("Actuellement aucun programme ne correspond à vos critères de recherche."), rows());
		assertEquals("4 pièces Paris 0 résultat", text(R.id.header_bottom_text).trim());
	}

	@Test
	public void pickedLocaliteOutlivesARestart() throws Exception {
		startHome();
		AutoCompleteTextView loc = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete_localite);
		loc.setText("Ly");
		waitFor(() -> loc.isPopupShowing());
		// a newer lookup answers before the tap: the tap keeps the suggestion it shows
		((SearchFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getAdapterByEditable("Pa");
		loc.setListSelection(0);
		loc.performCompletion();
		// The session parameter has to be the one of the tapped, displayed suggestion and not the
		// one from the newer lookup.
		assertEquals("idville=3", ControlerActivity.mSessionLocaliteParam);
		waitFor(() -> enabled());
		// Tears the activity down and clears the session, so the assertions after the restart
		// check what the app restores on its own.
		controller.pause().stop().destroy();
		resetSession();
		startHome();
		assertEquals("Lyon (69)", ((TextView) activity.findViewById(R.id.autocomplete_localite)).getText().toString());
		assertTrue(enabled());
	}

	@Test
	public void searchButtonIsEnabledOnlyWithTheParamsItsRubricNeeds() {
		startHome();
		// The construire rubric needs a locality, and none has been picked in this test.
		click(R.id.bt_construire);
		assertFalse(enabled());
		click(R.id.bt_investir);
		assertFalse(enabled()); // no invest type
		select(R.id.spinnerTypeInvest, 1);
		assertFalse(enabled()); // by locality, none chosen
		select(R.id.spinnerTypeInvest, 3);
		// Type positions 1 and 3 differ: 1 searches by locality and needs one, while 3 does not.
		assertTrue(enabled()); // a target type needs no locality
		select(R.id.spinnerTypeInvest, 1);
		pickLocalite("Ann");
		click(R.id.bt_habiter);
		// Switching to habiter keeps the locality picked under investir, which is enough for
		// habiter.
		assertTrue(enabled());
		click(R.id.reset_bt);
		// Reset clears the picked locality, so the button goes disabled again.
		assertFalse(enabled());
	}

	private void login() {
		clickDrawer("Se connecter");
		View d = dialog().getView();
		((TextView) d.findViewById(R.id.dialog_email)).setText("marie.martin@example.com");
		((TextView) d.findViewById(R.id.dialog_password)).setText("secret123");
		d.findViewById(R.id.dialog_bt_send).performClick();
		// Waits for the login request to finish before closing the confirmation with OK.
		waitFor(() -> ControlerActivity.connexionStatus);
		d.findViewById(R.id.dialog_bt_ok).performClick();
	}

	/** Taps a result row, as the list's adapter makes it. */
	private void tapRow(int i) {
		ListView list = (ListView) activity.findViewById(R.id.list_resultats);
		// The adapter sets the click listener on each row it builds, so clicking a freshly built
		// row behaves like tapping the one on screen.
		list.getAdapter().getView(i, null, list).performClick();
	}

	/** The pager's current page, once it shows this programme; its WebView finishes as a real one. */
	private View page(String nom) {
		// The pager fills its pages asynchronously; this waits until the current page's title
		// matches.
		waitFor(() -> nom.equals(text(page(), R.id.nomProgramme)));
		WebView web = (WebView) page().findViewById(R.id.detail_html);
		// Robolectric's WebView loads nothing, so the client's finish callback is called by hand,
		// as the page logic waits for it.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		// Makes later loads report success as well, such as the reloads after a rubric switch in
		// the details tests.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // and its next loads
		return page();
	}

	private View page() {
		Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Each child page carries an "index" argument; the one that equals the pager's current
		// item is the visible page, and null entries in the fragment list are skipped.
		for (Fragment f : pager.getChildFragmentManager().getFragments())
			if (f != null && f.getArguments().getInt("index") == ControlerActivity.mPager.getCurrentItem())
				return f.getView();
		return null;
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String html(View page) {
		// Reads the last HTML passed to loadDataWithBaseURL, so it reflects the most recent reload
		// of the page.
		return shadowOf((WebView) page.findViewById(R.id.detail_html)).getLastLoadDataWithBaseURL().data;
	}

	private Intent tap(View page, int id) {
		page.findViewById(id).performClick();
		// The shadow records the intents the app starts; this returns the one the click started,
		// or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private String dialogText() {
		waitFor(() -> dialog() != null && dialog().getView() != null);
		String t = ((TextView) dialog().getView().findViewById(R.id.dialog_text)).getText().toString();
		// Closing the dialog with OK removes it, so a later dialog() lookup cannot return this
		// one.
		dialog().getView().findViewById(R.id.dialog_bt_ok).performClick();
		return t;
	}

	@Test
	public void detailsShowTheTappedProgrammeAndItsActions() throws Exception {
		PortalServer.removeBanner(INTERSTITIEL);
		startHome();
		// The simulation URL checked below carries the logged-in account's fields, so login comes
		// before the search.
		login();
		pickLocalite("Pa");
		search();
		// Index 1 of the three-row Paris list opens the second programme.
		tapRow(1);
		View page = page("Villa Voltaire");
		assertEquals("Paris", text(page, R.id.locProgramme));
		assertEquals("Paris 75", text(page, R.id.dptProgramme));
		assertEquals("Immobilière du Parc", text(page, R.id.nomAnnonceur));
		String html = html(page);
		// The description, the update date and the stock lines are formatted as
		// stockAndDateFormats checks.
		assertTrue(html.contains("Petit immeuble de 18 appartements") && html.contains("05/03/2026")
				&& html.contains("1 pièce à partir de 310 000 €"));
		assertFalse(html.contains("Promotion") || html.contains("Investissement"));
		// complementary programmes from tracker.php: the region's others
		Gallery gallery = (Gallery) page.findViewById(R.id.progCompl_gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.isShown());
		assertEquals(4, gallery.getAdapter().getCount());

		// Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
		// EXTRA_INTENT.
		Intent send = tap(page, R.id.detail_bt_partager).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://www.newhomes-portal.example/programme/h102.html", send.getStringExtra(Intent.EXTRA_TEXT));
		Intent dial = tap(page, R.id.detail_bt_appel_mini);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0102030406", dial.getDataString());
		Intent simu = tap(page, R.id.lien_simulation);
		assertEquals(webViewActivity.class.getName(), simu.getComponent().getClassName());
		// The '@' of the email is percent-encoded as %40 in the query string.
		assertEquals("http://www.newhomes-portal.example/simulation/pinel.php?civ=Mme&nom=Martin&prenom=Marie"
				+ "&email=marie.martin%40example.com&loc=Lyon&cp=69003&tel=0601020304", simu.getStringExtra("url_to_load"));

		// Page 2 of the pager is the third result row.
		ControlerActivity.mPager.setCurrentItem(2, true);
		WebView web = (WebView) page("Le Carré Bastille").findViewById(R.id.detail_html);
		// "Détails de l'offre" calls the page's promoButton object
		Object promo = shadowOf(web).getJavascriptInterface("promoButton");
		// The interface object's class is not visible to the test, so performClick is found and
		// called by reflection.
		promo.getClass().getMethod("performClick").invoke(promo);
		assertEquals("Une cuisine équipée offerte pour toute réservation d'un 3 pièces.", dialogText());
	}

	@Test
	public void detailsRubricButtonsSwitchAProgrammeWithBothElseAlert() {
		startHome();
		pickLocalite("Pa");
		search();
		tapRow(1);
		View page = page("Villa Voltaire");
		assertFalse(html(page).contains("Pinel"));
		page.findViewById(R.id.bt_investir).performClick();
		// Switching rubric reloads the page's HTML, so the new content is awaited instead of
		// asserted at once.
		waitFor(() -> html(page).contains("Pinel"));
		page.findViewById(R.id.bt_habiter).performClick();
		waitFor(() -> !html(page).contains("Pinel"));
		// the region's other programmes: 101 habiter only, 103 investir only
		Gallery gallery = (Gallery) page.findViewById(R.id.progCompl_gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.isShown());
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.tracker_thumb).performClick();
		page("Les Jardins d'Oberkampf").findViewById(R.id.bt_investir).performClick();
		// A programme that is only in habiter answers the investir button with an alert instead of
		// switching.
		assertEquals(activity.getString(R.string.no_invest), dialogText());
		ControlerActivity.mPager.setCurrentItem(1, true);
		page("Résidence Étudiante Nation").findViewById(R.id.bt_habiter).performClick();
		assertEquals(activity.getString(R.string.only_invest), dialogText());
	}

	@Test
	public void localiserShowsTheProgrammeAndSalesOfficeMarkers() {
		PortalServer.removeBanner(INTERSTITIEL);
		startHome();
		pickLocalite("Pa");
		search();
		tapRow(1);
		Intent intent = tap(page("Villa Voltaire"), R.id.detail_bt_loc);
		// Robolectric does not launch the started intent, so the map activity is built from it by
		// hand.
		MapsV2Activity map = Robolectric.buildActivity(MapsV2Activity.class, intent).setup().get();
		List<Marker> markers = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapView))
				.getMap().getMarkers();
		assertEquals(2, markers.size());
		assertEquals("Villa Voltaire", markers.get(0).getTitle());
		// The programme marker's snippet is its address line and its postcode line joined with a
		// newline.
		assertEquals("210 boulevard Voltaire, 75011 Paris\n75011 Paris", markers.get(0).getSnippet());
		assertEquals("Bureau de vente", markers.get(1).getTitle());
		assertEquals("Espace de vente, 12 rue de la Roquette, 75011 Paris", markers.get(1).getSnippet());
	}

	@Test
	public void homeGalleryShowsTheNewProgrammesAndOpensOne() {
		startHome();
		Gallery gallery = (Gallery) activity.findViewById(R.id.tracker_nouveaux_p_gallery);
		waitFor(() -> visible(R.id.tracker_nouveaux_p_layout));
		List<String> noms = new ArrayList<>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++)
			noms.add(text(gallery.getAdapter().getView(i, null, gallery), R.id.tracker_prog_nom));
		assertEquals(Arrays.asList("Les Jardins d'Oberkampf", "Villa Voltaire", "Les Terrasses de la Part-Dieu",
				"L'Écrin du Lac"), noms);
		// The gallery starts on item 1; one next reaches 2, and two prevs bring it back to 0.
		assertEquals(1, gallery.getSelectedItemPosition());
		click(R.id.form_galleryNextBT);
		assertEquals(2, gallery.getSelectedItemPosition());
		click(R.id.form_galleryPrevBT);
		click(R.id.form_galleryPrevBT);
		assertEquals(0, gallery.getSelectedItemPosition());
		// the gallery shows its own list, whatever another screen's tracker fetch left
		ControlerActivity.trackerList = null;
		gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.tracker_thumb).performClick();
		page("Les Terrasses de la Part-Dieu");
		assertEquals(3, ControlerActivity.currentList);
	}

	private <H extends DefaultHandler> H parse(H handler, String xml) throws Exception {
		// Uses a new SAX reader for each call, and returns the handler so the caller can read what
		// it collected.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	private HashMap<String, Object> bien(String fields) throws Exception {
		// Wraps the given fields in a single BienInfo record with flag "h", as a server answer
		// with one result would arrive.
		String xml = "<data nbres=\"1\"><BienInfo><flag>h</flag>" + fields + "</BienInfo>\n</data>";
		return parse(new ResultatHandler("tracker", null), xml).getList("").get(0);
	}

	@Test
	public void stockAndDateFormats() throws Exception {
		HashMap<String, Object> b = bien("<desc_datemaj>2026-03-05 10:12:00</desc_datemaj>"
				+ "<desc_stock>0|95000,1|310000,3|1455000,8|0,9|45000</desc_stock>");
		// A yyyy-MM-dd timestamp becomes a dd/MM/yyyy date, and the time is dropped.
		assertEquals("05/03/2026", b.get("desc_datemaj"));
		// Each "count|price" pair becomes one line; a price of 0, as in "8|0", gives the label
		// alone without "à partir de".
		assertEquals("Studio à partir de 95 000 €<br />\n1 pièce à partir de 310 000 €<br />\n3 pièces à partir de"
				+ " 1 455 000 €<br />\nMaison<br />\nDuplex à partir de 45 000 €<br />\n", b.get("desc_stock"));
		// The short form groups counts that share a word, so 1 and 3 become "1,3 pièces".
		assertEquals("studio, 1,3 pièces, maison, duplex", b.get("desc_stockMini"));
		// "x" parts as "|" does; a date too short gives nothing
		b = bien("<desc_datemaj>2026-3-5</desc_datemaj><desc_stock>1x185000</desc_stock>");
		assertEquals("", b.get("desc_datemaj"));
		assertEquals("1 pièce à partir de 185 000 €<br />\n", b.get("desc_stock"));
		assertEquals("1 pièce", b.get("desc_stockMini"));
		// text before the first record and none between records
		ArrayList<HashMap<String, Object>> l = parse(new ResultatHandler("resultat", null), "<data nbres=\"2\">\n<BienInfo><flag>h</flag>"
				+ "<bien_id>101</bien_id></BienInfo><BienInfo><flag>i</flag><bien_id>102</bien_id></BienInfo></data>").getList("");
		assertEquals(2, l.size());
		// flagID is the record's flag followed by its bien_id, so "i" and 102 give "i102".
		assertEquals("h101", l.get(0).get("flagID"));
		assertEquals("i102", l.get(1).get("flagID"));
	}

	@Test
	public void localiteHandlerPairsEachValueWithItsLabel() throws Exception {
		LocaliteHandler h = parse(new LocaliteHandler(), "<data><geoloc><nom>Paris</nom><nom_affiche>Paris (75)</nom_affiche>"
				+ "<typeid>idville</typeid><valeur>1</valeur></geoloc><geoloc><nom>Rhône</nom><nom_affiche>Rhône &amp;"
				+ " Lyon (69)</nom_affiche><typeid>iddpt</typeid><valeur>69</valeur></geoloc></data>");
		// Each parameter is built as typeid=valeur, in document order.
		assertEquals(Arrays.asList("idville=1", "iddpt=69"), h.listLocaliteParam);
		// The SAX parser has already turned &amp; into '&' in the label text.
		assertEquals(Arrays.asList("Paris (75)", "Rhône & Lyon (69)"), h.listLocaliteDisplay);
	}
}
