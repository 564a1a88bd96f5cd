/*
 * Covers information requests and the user's profile. Requests are sent from the results list, the
 * detail pages and the complementary-programmes gallery, either through the form when logged out
 * or at once when a profile is saved. The tests also cover login, the sent-requests list, profile
 * validation and URL encoding. Results are opened by writing the search preferences and choosing
 * "Mes résultats", and detail pages are found in the ViewPager by programme name once their
 * WebView client exists. Several tests call TulnHelpers directly to pin its rules on profiles, the
 * "sended" id list and URL parameters.
 */
package com.teldelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldelix.stubs.PortalServer;

import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RequestsAndAccountTest extends AppTestCase {

	private static final String SENT = "Votre demande a bien été envoyée";

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Saves the Paris search as SearchFormFragment.search does and opens "Mes résultats". */
	private ListView results(String flag) {
		activity.mTulnHelpers.savePrefString("searchUrl", "http://www.homesearch.example/iphone/search_engine.php?src=2&idville=1&flag=" + flag);
		activity.mTulnHelpers.savePrefString("criteresDisplay", "Paris (75)");
		activity.mTulnHelpers.savePrefString("resultats_rubrique", flag);
		clickDrawer("Mes résultats");
		return shownList();
	}

	private ListView shownList() {
		// Each list is loaded from PortalServer, so the helper waits until the results fragment
		// shows it.
		waitFor(() -> screen() instanceof ResultatListFragment && visible(R.id.list_resultats));
		return (ListView) activity.findViewById(R.id.list_resultats);
	}

	/** The row the list's adapter shows at this position. */
	private View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the details from a row: the programme's page, its complementary programmes loaded. */
	private View details(ListView list, int i, String name) {
		tap(row(list, i).findViewById(R.id.resultats_bt_detail));
		View page = loaded(name);
		// The gallery gets its adapter only after the complementary programmes load, so the page
		// is returned only then.
		waitFor(() -> ((Gallery) page.findViewById(R.id.progCompl_gallery)).getAdapter() != null);
		return page;
	}

	private View loaded(String name) {
		waitFor(() -> page(name) != null);
		View page = page(name);
		WebView html = (WebView) page.findViewById(R.id.detail_html);
		// no web engine here: the page's client is told its text has loaded
		shadowOf(html).getWebViewClient().onPageFinished(html, null);
		return page;
	}

	private View page(String name) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager is absent until details open; then no page is found and loaded() keeps
		// waiting.
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// Requiring a WebView client avoids returning a page whose view exists but is not set
			// up yet.
			if (name(p, R.id.nomProgramme).equals(name) && shadowOf((WebView) p.findViewById(R.id.detail_html)).getWebViewClient() != null)
				return p;
		}
		return null;
	}

	private void type(int id, String s) {
		((EditText) activity.findViewById(id)).setText(s);
	}

	private void tap(View v) {
		// Idling after the click runs posted work such as fragment changes before the caller
		// checks.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps and waits for the toast that answers. */
	private void send(View button, String answer) {
		// The reset keeps an older toast with the same text from ending the wait.
		ShadowToast.reset();
		tap(button);
		waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Arguments in order: civility, last name, first name, e-mail, town, postcode, phone; fewer
	 * than seven throw ArrayIndexOutOfBoundsException.
	 */
	private TulnHelpers profile(String... v) {
		TulnHelpers h = new TulnHelpers(RuntimeEnvironment.getApplication(), null);
		h.mForm_civilite = v[0];
		h.mForm_nom = v[1];
		h.mForm_prenom = v[2];
		h.mForm_email = v[3];
		h.mForm_localite = v[4];
		h.mForm_cp = v[5];
		h.mForm_tel = v[6];
		return h;
	}

	/** A complete profile, saved by the app's own code before the app starts. */
	private void savedProfile() {
		profile("Mme", "Lefèvre", "Claire", "claire.lefevre@exemple.fr", "Lyon", "69003", "0612345678").saveUserValues();
	}

	private void restart() {
		// Destroying the activity before starting it again shows that values survive only through
		// what was saved.
		controller.pause().stop().destroy();
		startHome();
	}

	private void openForm() {
		clickDrawer("Mes coordonnées");
		waitFor(() -> screen() instanceof FormFragment && visible(R.id.form_button_enregistrer));
	}

	private String fields() {
		String s = "";
		// Each of the six fields is followed by a bar, so an empty form reads "||||||".
		for (int id : new int[] {R.id.nom, R.id.prenom, R.id.email, R.id.ville, R.id.cp, R.id.telephone})
			s += text(id) + "|";
		return s;
	}

	@Test
	public void requestWhileLoggedOutGoesThroughTheForm() {
		startHome();
		ListView list = results("h");
		tap(details(list, 0, "Les Jardins d'Oberkampf").findViewById(R.id.detail_large_bt_info));
		waitFor(() -> screen() instanceof FormFragment && visible(R.id.form_button_enregistrer));
		assertEquals("Envoyer", text(R.id.form_button_enregistrer));
		// Logged out, the button says Envoyer and no delete button is offered.
		assertFalse(visible(R.id.form_button_delete));

		type(R.id.prenom, "Jean");
		type(R.id.email, "jean.dupont@exemple");
		type(R.id.ville, "Paris");
		type(R.id.cp, "75011");
		type(R.id.telephone, "0611223344");
		click(R.id.form_button_enregistrer);
		// Only the missing name and the address with no dot after the @ are flagged, and nothing
		// reaches the server.
		assertTrue(visible(R.id.nom_error) && visible(R.id.email_error));
		assertFalse(visible(R.id.prenom_error) || visible(R.id.ville_error) || visible(R.id.cp_error) || visible(R.id.telephone_error));
		assertEquals(0, PortalServer.hits("/iphone/iphone.php"));

		type(R.id.nom, "Dupont");
		type(R.id.email, "jean.dupont@exemple.fr");
		send(activity.findViewById(R.id.form_button_enregistrer), SENT);
		list = shownList();
		// The sent reference joins the saved list, and only the first row and its detail page are
		// marked as asked.
		assertTrue(activity.mTulnHelpers.getPrefString("sended").contains("h101"));
		assertTrue(shows(row(list, 0), R.id.item_status));
		assertFalse(shows(row(list, 1), R.id.item_status));
		View page = details(list, 0, "Les Jardins d'Oberkampf");
		assertTrue(shows(page, R.id.label_selected));
		assertFalse(shows(page, R.id.detail_large_bt_info));

		activity.onBackPressed();
		// A second request for the same programme is refused with a toast instead of being sent.
		send(row(shownList(), 0).findViewById(R.id.resultats_bt_select), "Demande déjà effectuée");
	}

	@Test
	public void requestWhileLoggedInSendsAtOnceFromRowDetailsAndComplementary() {
		savedProfile();
		startHome();
		ListView list = results("h");
		details(list, 0, "Les Jardins d'Oberkampf");
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager is Villa Voltaire, whose button sends at once because a profile is
		// saved.
		send(loaded("Villa Voltaire").findViewById(R.id.detail_large_bt_info), SENT);
		list = shownList();
		assertFalse(shows(row(list, 0), R.id.item_status));
		assertTrue(shows(row(list, 1), R.id.item_status));
		send(row(list, 0).findViewById(R.id.resultats_bt_select), SENT);
		assertTrue(shows(row(list, 0), R.id.item_status));

		Gallery compl = (Gallery) details(list, 2, "Le Carré Bastille").findViewById(R.id.progCompl_gallery);
		// the two programmes asked for are no longer offered
		assertEquals(2, compl.getAdapter().getCount());
		View first = compl.getAdapter().getView(0, null, compl);
		assertEquals("Résidence Étudiante Nation", name(first, R.id.tracker_prog_nom));
		send(first.findViewById(R.id.tracker_bt_select), SENT);
		assertEquals(1, compl.getAdapter().getCount());
		// Three sends in all: Villa Voltaire, the first row and the gallery's first programme.
		assertEquals(3, PortalServer.hits("/iphone/iphone.php"));
		// The saved list is dot-separated and its order is not fixed, so it is compared as a set
		// of ids.
		assertEquals(Set.of("h101", "h102", "i103"), Set.of(activity.mTulnHelpers.getPrefString("sended").split("\\.")));
	}

	@Test
	public void profileFormSavesAcrossRestartAndClears() {
		startHome();
		openForm();
		// Opened from the drawer, the button reads Modifier and the formCheckbox block is hidden.
		assertEquals("Modifier", text(R.id.form_button_enregistrer));
		assertFalse(visible(R.id.formCheckbox));
		((Spinner) activity.findViewById(R.id.spinner_civilite)).setSelection(1);
		type(R.id.nom, "Lefèvre");
		type(R.id.prenom, "Claire");
		type(R.id.email, "claire.lefevre@exemple.fr");
		type(R.id.ville, "Lyon");
		type(R.id.cp, "69003");
		type(R.id.telephone, "0612345678");
		click(R.id.form_button_enregistrer);
		assertEquals("Vos coordonnées ont bien été enregistrées", ShadowToast.getTextOfLatestToast());

		restart();
		openForm();
		assertEquals("Mme", ((Spinner) activity.findViewById(R.id.spinner_civilite)).getSelectedItem().toString());
		assertEquals("Lefèvre|Claire|claire.lefevre@exemple.fr|Lyon|69003|0612345678|", fields());

		// Delete empties both the fields and the saved values, as the second restart shows.
		click(R.id.form_button_delete);
		assertEquals("||||||", fields());
		restart();
		openForm();
		assertEquals("||||||", fields());
	}

	@Test
	public void sentRequestsListShowsTheProgrammesAskedFor() {
		savedProfile();
		startHome();
		clickDrawer("Mes demandes d'information");
		ListView list = shownList();
		// With nothing sent, the adapter's only row is a plain TextView holding the empty message.
		assertEquals("Vous n'avez sélectionné aucun programme pour l'instant.", ((TextView) row(list, 0)).getText().toString());

		send(row(results("h"), 0).findViewById(R.id.resultats_bt_select), SENT);
		clickDrawer("Mes demandes d'information");
		list = shownList();
		assertEquals(1, list.getCount());
		assertEquals("Les Jardins d'Oberkampf", name(row(list, 0), R.id.resultItem_nom));
		assertTrue(shows(row(list, 0), R.id.item_status));
	}

	@Test
	public void loginFillsTheProfileAndBringsBackTheSentRequests() throws Exception {
		startHome();
		ListView list = results("i");
		assertEquals("Villa Voltaire", name(row(list, 0), R.id.resultItem_nom));
		assertFalse(shows(row(list, 0), R.id.item_status));

		clickDrawer("Se connecter");
		CustomDialogFragment dialog = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
		View d = dialog.getView();
		TextView message = (TextView) d.findViewById(R.id.dialog_error);
		((EditText) d.findViewById(R.id.dialog_email)).setText("marie.martin@example.com");
		((EditText) d.findViewById(R.id.dialog_password)).setText("secret");
		tap(d.findViewById(R.id.dialog_bt_send));
		// The server's refusal makes the error line visible while the dialog stays open.
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("Identifiant ou mot de passe incorrect.", message.getText().toString());

		((EditText) d.findViewById(R.id.dialog_password)).setText("secret123");
		tap(d.findViewById(R.id.dialog_bt_send));
		// A successful login also loads her earlier requests into sended_list, here including
		// i102.
		waitFor(() -> message.getText().toString().equals("Vous êtes connecté(e).") && ControlerActivity.sended_list.contains("i102"));
		tap(d.findViewById(R.id.dialog_bt_ok));
		assertFalse(dialog.isAdded());
		// The first drawer row now shows her first and last name.
		assertEquals("Marie Martin", name(row((ListView) activity.findViewById(R.id.left_drawer), 0), R.id.drawer_item_label));
		// the password is not kept as typed
		assertFalse(activity.getSharedPreferences(TulnHelpers.PREFS_NAME, 0).getAll().containsValue("secret123"));

		// the list already loaded comes back with her request
		clickDrawer("Mes résultats");
		assertTrue(shows(row(shownList(), 0), R.id.item_status));
		assertFalse(shows(row(shownList(), 1), R.id.item_status));

		// a login the network can't carry says so
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("method", "POST");
		login.put("email", "marie.martin@example.com");
		login.put("password", "secret123");
		// This host cannot be reached, so the request fails and the connection error toast is
		// shown.
		activity.mTulnHelpers.sendHttpRequest(new URL("http://unreachable.example/iphone/iphone.php?op=login"), 7, login);
		waitFor(() -> activity.getString(R.string.alert_connexion_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Saves the profile, checks it as the form does and names the fields in error. */
	private String errors(String... v) {
		// The values are saved first so that trimming happens before checkUserValues; the flags
		// are joined in a fixed order and must agree with the result and with user_logged.
		TulnHelpers h = profile(v);
		h.saveUserValues();
		boolean ok = h.checkUserValues(true);
		String s = (h.mForm_civilite_error ? "civ " : "") + (h.mForm_nom_error ? "nom " : "") + (h.mForm_prenom_error ? "prenom " : "")
				+ (h.mForm_email_error ? "email " : "") + (h.mForm_localite_error ? "loc " : "") + (h.mForm_cp_error ? "cp " : "")
				+ (h.mForm_tel_error ? "tel " : "");
		assertEquals(s.isEmpty(), ok);
		assertEquals(ok, ControlerActivity.user_logged);
		return s;
	}

	@Test
	public void profileRulesFlagEachEmptyOrInvalidField() {
		assertEquals("", errors("Mme", "Lefèvre", "Claire", "claire.lefevre@exemple.fr", "Lyon", "69003", "0612345678"));
		assertEquals("claire.lefevre@exemple.fr", ControlerActivity.mSessionUserEmail);
		// blanks are trimmed away when saved
		assertEquals("civ nom prenom loc cp tel ", errors("", " ", "", "claire.lefevre@exemple.fr", "  ", "", " "));
		// In turn the address lacks a dotted domain, contains a space, has no local part, has no
		// @, or is empty.
		for (String bad : new String[] {"claire.lefevre@exemple", "claire lefevre@exemple.fr", "@exemple.fr", "claire.lefevre", ""})
			assertEquals(bad, "email ", errors("Mme", "Lefèvre", "Claire", bad, "Lyon", "69003", "0612345678"));
		// Failed checks leave the session e-mail of the last valid profile in place.
		assertEquals("claire.lefevre@exemple.fr", ControlerActivity.mSessionUserEmail);

		TulnHelpers h = profile("Mme", "Lefèvre", "Claire", "claire.lefevre@exemple.fr", "Lyon", "69003", "0612345678");
		// a valid address is kept in the profile (the dialogs rely on it), a wrong one is not
		assertFalse(h.isValidEmail("marie@example") || h.isValidEmail(null));
		assertEquals("claire.lefevre@exemple.fr", h.mForm_email);
		assertTrue(h.isValidEmail("marie.martin@example.com"));
		assertEquals("marie.martin@example.com", h.mForm_email);
		// emptied (Effacer): every field in error
		assertFalse(h.checkUserValues(false));
		assertTrue(h.mForm_civilite_error && h.mForm_nom_error && h.mForm_email_error && h.mForm_tel_error);
		assertEquals("", h.mForm_nom + h.mForm_email);
	}

	@Test
	public void sentListKeepsEachRequestOnceAndMatchesWholeIds() {
		TulnHelpers h = new TulnHelpers(RuntimeEnvironment.getApplication(), null);
		// uniqList drops the duplicates and ends each id with a dot.
		assertEquals("h101.", h.uniqList("h101.h101"));
		// saved as callbacks 3 and 8 save it
		h.savePrefString("sended", "h101.i102.h101.i102.");
		String saved = h.getPrefString("sended");
		assertTrue(saved.endsWith("."));
		assertEquals(Set.of("h101", "i102"), Set.of(saved.split("\\.")));
		assertEquals(2, saved.split("\\.").length);

		ControlerActivity.sended_list = saved;
		// Matching uses whole ids and ignores case: I102 matches i102, but h10 and h1011 do not
		// match h101.
		assertTrue(h.isSelected("h101") && h.isSelected("I102"));
		assertFalse(h.isSelected("h10") || h.isSelected("h1011") || h.isSelected("i101") || h.isSelected("h102"));
		ControlerActivity.sended_list = null;
		// A null list selects nothing.
		assertFalse(h.isSelected("h101"));
	}

	@Test
	public void profileUrlParamsListTheFilledFields() {
		TulnHelpers h = new TulnHelpers(RuntimeEnvironment.getApplication(), null);
		// With no field set the result is empty, without even the separator.
		assertEquals("", h.getUserValuesToCookieUrlParam("?"));
		h.mForm_email = "claire.lefevre@exemple.fr";
		h.mForm_cp = "69003";
		// The first parameter takes the given separator and the values are URL-encoded, so @
		// becomes %40 and è becomes %C3%A8.
		assertEquals("?email=claire.lefevre%40exemple.fr&cp=69003", h.getUserValuesToCookieUrlParam("?"));
		h = profile("Mme", "Lefèvre", "Claire", "claire.lefevre@exemple.fr", "Lyon", "69003", "0612345678");
		assertEquals("&civ=Mme&nom=Lef%C3%A8vre&prenom=Claire&email=claire.lefevre%40exemple.fr&loc=Lyon&cp=69003&tel=0612345678",
				h.getUserValuesToCookieUrlParam("&"));
	}
}
