/*
 * Shows every dialog of the app in one layout, with behaviour chosen by the dialogID in its
 * arguments. onCreateView fills title and text, falling back to string resources for each id. It
 * then shows the email form for login and subscriptions, or reveals the region lists and requests
 * them at once with the dialog id as callback. send checks the email and sends the login, alert or
 * newsletter request through the activity's TulnHelpers. Closing a login dialog rebuilds the
 * drawer.
 */
package com.teldelix.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Boite de dialogue de l'application : messages (0, 4, 5, 7), connexion au compte, inscriptions
 * (agent de recherche, newsletter) et listes de regions. Tant qu'elle est affichee,
 * ControlerActivity.dialogAttach la designe : TulnHelpers y lit ses vues.
 */
public class CustomDialogFragment extends DialogFragment {

	/* dialogID : messages */
	public static final int MESSAGE = 0;
	public static final int RESULTATS_REGION = 4;
	public static final int AUCUNE_RECHERCHE = 5;
	public static final int CONNEXION_ECHOUEE = 7;
	/* dialogID : ouverts depuis le menu ; les listes de regions reprennent leur callback */
	public static final int LOGIN = 1;
	public static final int ALERTE = 2;
	public static final int NEWSLETTER = 3;
	public static final int OPPORTUNITES = 10;
	public static final int LIVRAISONS = 11;
	public static final int AVANT_PREMIERES = 12;

	/**
	 * Read again in onDismiss, so it reflects the id from the arguments once the view has been
	 * built.
	 */
	private int dialogID = MESSAGE;
	private TulnHelpers mTulnHelpers = null;
	private View rootView = null;

	/**
	 * A color of 0 keeps the theme color. An empty title or text falls back to the defaults for
	 * the id.
	 */
	public static CustomDialogFragment newInstance(int dialogID, String title, String text, String mention,
			int txtColor, int mentionColor) {
		CustomDialogFragment f = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putInt("dialogID", dialogID);
		args.putString("title", title);
		args.putString("text", text);
		args.putString("mention", mention);
		args.putInt("txtColor", txtColor);
		args.putInt("mentionColor", mentionColor);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No system title bar is shown; the layout's own title view is used instead.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Set before anything can fail, so selectItem can dismiss this dialog.
			ControlerActivity.dialogAttach = this;
			// les reponses du serveur remplissent le profil de l'activite (nom du menu)
			mTulnHelpers = ((ControlerActivity) getActivity()).mTulnHelpers;
			rootView = inflater.inflate(R.layout.custom_dialog, container, false);

			Bundle args = getArguments();
			dialogID = args.getInt("dialogID");
			String title = args.getString("title");
			String text = args.getString("text");
			String mention = args.getString("mention");

			// A pair of string resources, title then text, where a title of 0 means none. MESSAGE
			// has no defaults and shows only what was passed.
			int[] defaults = null;
			switch (dialogID) {
			case RESULTATS_REGION: defaults = new int[] {0, R.string.dialog_text_no_result}; break;
			case AUCUNE_RECHERCHE: defaults = new int[] {0, R.string.dialog_text_no_search}; break;
			case CONNEXION_ECHOUEE: defaults = new int[] {0, R.string.dialog_text_connexion}; break;
			case LOGIN: defaults = new int[] {R.string.dialog_title_login, R.string.dialog_text_login}; break;
			case ALERTE: defaults = new int[] {R.string.dialog_title_alerte, R.string.dialog_text_alerte}; break;
			case NEWSLETTER: defaults = new int[] {R.string.dialog_title_newsletter, R.string.dialog_text_newsletter}; break;
			case OPPORTUNITES: defaults = new int[] {R.string.dialog_title_opportunites, R.string.dialog_text_regions}; break;
			case LIVRAISONS: defaults = new int[] {R.string.dialog_title_livraisons, R.string.dialog_text_regions}; break;
			case AVANT_PREMIERES: defaults = new int[] {R.string.dialog_title_avant_premieres, R.string.dialog_text_regions}; break;
			}
			if (defaults != null) {
				// Example: AUCUNE_RECHERCHE opened with an empty title and text gets
				// dialog_text_no_search and keeps its title hidden.
				if ((title == null || title.length() == 0) && defaults[0] != 0)
					title = getString(defaults[0]);
				if (text == null || text.length() == 0)
					text = getString(defaults[1]);
			}

			setText(R.id.dialog_title, title, 0);
			setText(R.id.dialog_text, text, args.getInt("txtColor"));
			setText(R.id.dialog_mention, mention, args.getInt("mentionColor"));

			Button buttonOk = (Button) rootView.findViewById(R.id.dialog_bt_ok);
			buttonOk.setOnClickListener(clickMultiListener);
			Button buttonSend = (Button) rootView.findViewById(R.id.dialog_bt_send);
			buttonSend.setOnClickListener(clickMultiListener);

			// The email field starts with the session email, and the Ok button becomes Cancel
			// beside the send button.
			if (dialogID == LOGIN || dialogID == ALERTE || dialogID == NEWSLETTER) {
				rootView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
				((EditText) rootView.findViewById(R.id.dialog_email)).setText(ControlerActivity.mSessionUserEmail);
				buttonSend.setVisibility(View.VISIBLE);
				buttonOk.setText(getString(R.string.bouton_annuler));
				// ALERTE and NEWSLETTER need only an email, so the password field and new-password
				// box are hidden.
				if (dialogID != LOGIN) {
					rootView.findViewById(R.id.dialog_password).setVisibility(View.GONE);
					rootView.findViewById(R.id.password_check_layout).setVisibility(View.GONE);
				}
			} else if (dialogID == OPPORTUNITES || dialogID == LIVRAISONS || dialogID == AVANT_PREMIERES) {
				rootView.findViewById(R.id.listItemLayout).setVisibility(View.VISIBLE);
				// The progress bar stays visible while the request runs. The habiter and investir
				// buttons switch between the two lists.
				rootView.findViewById(R.id.custom_dialog_progressbar_layout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.dialog_bt_habiter).setOnClickListener(clickMultiListener);
				rootView.findViewById(R.id.dialog_bt_investir).setOnClickListener(clickMultiListener);

				// Indexed by dialogID - OPPORTUNITES: 10, 11 and 12 give 0, 1 and 2, which
				// requires the three ids to stay consecutive.
				String[] types = {"opportunites", "livraisons", "avant-premieres"};
				HashMap<String, String> moreDatas = new HashMap<String, String>();
				moreDatas.put("method", "GET");
				moreDatas.put("contentType", "XML");
				// The response comes back to TulnHelpers tagged with this dialogID, fetched as GET
				// and read as XML.
				mTulnHelpers.sendHttpRequest(new URL("http://www.newhomes-portal.example/iphone/search_engine.php?regions="
						+ types[dialogID - OPPORTUNITES]), dialogID, moreDatas);
			}
		} catch (Exception e) {}

		return rootView;
	}

	private void setText(int id, String txt, int color) {
		TextView tv = (TextView) rootView.findViewById(id);
		// Empty or null text hides the view instead of leaving a blank line; other text is read as
		// HTML.
		if (txt == null || txt.length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(Html.fromHtml(txt));
			// 0 : pas de couleur donnee, celle du theme reste
			if (color != 0)
				tv.setTextColor(color);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every way of closing, so the drawer is rebuilt after a login dialog whether or
		// not the login succeeded.
		super.onDismiss(dialog);
		// apres une connexion, la premiere ligne du menu affiche "prenom nom"
		if (dialogID == LOGIN)
			ControlerActivity.prepareDrawer();
	}

	private void send() throws Exception {
		// Spaces around the address are trimmed before checking and sending.
		String email = ((EditText) rootView.findViewById(R.id.dialog_email)).getText().toString().trim();
		TextView dialog_error = (TextView) rootView.findViewById(R.id.dialog_error);

		// isValidEmail retient aussi l'adresse dans le profil (mForm_email)
		if (!mTulnHelpers.isValidEmail(email)) {
			dialog_error.setText(getString(R.string.dialog_error_email));
			dialog_error.setTextColor(getResources().getColor(R.color.msg_error));
			dialog_error.setVisibility(View.VISIBLE);
			return;
		}

		String url = "http://www.newhomes-portal.example/iphone/iphone.php?op=";
		// Login posts the credentials and keeps the dialog open, and 7 tags the response. newPW
		// "1" is sent only when the new-password box is checked.
		if (dialogID == LOGIN) {
			HashMap<String, String> moreDatas = new HashMap<String, String>();
			moreDatas.put("method", "POST");
			moreDatas.put("email", email);
			moreDatas.put("password", ((EditText) rootView.findViewById(R.id.dialog_password)).getText().toString());
			if (((CheckBox) rootView.findViewById(R.id.dialog_new_password)).isChecked())
				moreDatas.put("newPW", "1");
			mTulnHelpers.sendHttpRequest(new URL(url + "login"), 7, moreDatas);
		} else {
			// la reponse s'affiche dans un nouveau message (callbacks 4 et 5)
			dismiss();
			// The alert request carries the session's current search URL when one exists. Both
			// values are URL-encoded.
			if (dialogID == ALERTE) {
				url += "alerte&email=" + URLEncoder.encode(email, "UTF-8");
				if (ControlerActivity.mSessionSearchUrl != null)
					url += "&url=" + URLEncoder.encode(ControlerActivity.mSessionSearchUrl, "UTF-8");
				mTulnHelpers.sendHttpRequest(new URL(url), 4, null);
			} else {
				// Any dialog other than LOGIN and ALERTE sends the newsletter request.
				mTulnHelpers.sendHttpRequest(new URL(url + "newsletter&email=" + URLEncoder.encode(email, "UTF-8")), 5, null);
			}
		}
	}

	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// Ok only dismisses. After a rejected email, the dialog stays on screen showing
				// the error text.
				case R.id.dialog_bt_ok:
					dismiss();
					break;
				case R.id.dialog_bt_send:
					send();
					break;
				case R.id.dialog_bt_habiter:
					rootView.findViewById(R.id.listItem1).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.listItem2).setVisibility(View.GONE);
					break;
				case R.id.dialog_bt_investir:
					rootView.findViewById(R.id.listItem1).setVisibility(View.GONE);
					rootView.findViewById(R.id.listItem2).setVisibility(View.VISIBLE);
					break;
				}
			} catch (Exception e) {}
		}
	};
}
