/*
 * Shows a contact form whose fields are filled from the host activity's helper object and written
 * back to it, and either saves the profile or sends a request for a product, depending on whether
 * a "flagIdproduit" argument was passed. onAttach takes the helper and the switch listener from
 * the host. onResume then finds every widget, sets header and checkbox visibility from
 * ControlerActivity's static session flags, and fills the fields. One click listener serves save,
 * erase and the three section buttons, while show_error and reset_error toggle the per-field error
 * labels.
 */
package com.teldelix.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class FormFragment extends Fragment {

	// Activity callback interface
	OnFragmentSwitchedListener mCallback;

	public TulnHelpers mTulnHelpers = null;
	/**
	 * Product id taken from the arguments. Non-null means request mode: the button reads "Envoyer"
	 * and valid input is sent. Null means profile mode: the button reads "Modifier", the erase
	 * button stays and the checkboxes are hidden.
	 */
	private String flagIdproduit = null;

	private Button bt_habiter, bt_investir, bt_construire, mBtEnregistrer,
			mBtEffacer;
	private TextView header_bottom_line, header_bottom_text, intro, intro2,
			mention, civilite_error, nom_error, prenom_error, email_error,
			localite_error, cp_error, telephone_error;
	private CheckBox checkBox_partenaires, checkBox_newsletter,
			checkBox_noalertes;
	private Spinner mSpinner_civilite;
	private EditText mEditText_nom, mEditText_prenom, mEditText_email,
			mEditText_localite, mEditText_cp, mEditText_tel;
	private LinearLayout formCheckbox;

	/*
	 * Callback interface that all activities using this fragment must implement
	 */
	public interface OnFragmentSwitchedListener {
		/**
		 * Receives a screen id; this fragment only ever passes ControlerActivity.HOME_SCREEN.
		 */
		public void OnFragmentSwitched(int fragmentId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Make sure that container activity implement the callback interface
		try {
			// getActivity() is the same instance as activity here. The helper cast runs before the
			// listener cast, so a host that is not a ControlerActivity fails on this line and gets
			// the rethrown message. The activity's helper is used: the result rows and the drawer read
			// the profile from it.
			mTulnHelpers = ((ControlerActivity) getActivity()).mTulnHelpers;
			// Only this cast checks the listener interface; its failure is caught and rethrown
			// with a message naming the activity.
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
			// If inflation throws, the exception is swallowed and null is returned, so the
			// fragment has no view.
			rootView = inflater.inflate(R.layout.form, container, false);
		} catch (Exception er) {
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// retrieve params
			if (getArguments() != null) {
				// Read on every resume; when there are no arguments the field keeps whatever value
				// it already had.
				flagIdproduit = getArguments().getString("flagIdproduit");
			}

			// entête
			header_bottom_line = (TextView) getActivity().findViewById(
					R.id.header_bottom_line);
			header_bottom_text = (TextView) getActivity().findViewById(
					R.id.header_bottom_text);
			header_bottom_text.setVisibility(View.GONE);

			bt_habiter = (Button) getActivity().findViewById(R.id.bt_habiter);
			bt_habiter.setOnClickListener(clickMultiListener);
			bt_investir = (Button) getActivity().findViewById(R.id.bt_investir);
			bt_investir.setOnClickListener(clickMultiListener);
			bt_construire = (Button) getActivity().findViewById(
					R.id.bt_construire);
			bt_construire.setOnClickListener(clickMultiListener);

			intro = (TextView) getActivity().findViewById(R.id.intro);
			intro2 = (TextView) getActivity().findViewById(R.id.intro2);
			mention = (TextView) getActivity().findViewById(R.id.mention);

			mSpinner_civilite = (Spinner) getActivity().findViewById(
					R.id.spinner_civilite);
			civilite_error = (TextView) getActivity().findViewById(
					R.id.civilite_error);

			mEditText_nom = (EditText) getActivity().findViewById(R.id.nom);
			nom_error = (TextView) getActivity().findViewById(R.id.nom_error);
			mEditText_prenom = (EditText) getActivity().findViewById(
					R.id.prenom);
			prenom_error = (TextView) getActivity().findViewById(
					R.id.prenom_error);
			mEditText_email = (EditText) getActivity()
					.findViewById(R.id.email);
			email_error = (TextView) getActivity().findViewById(
					R.id.email_error);
			mEditText_localite = (EditText) getActivity()
					.findViewById(R.id.ville);
			localite_error = (TextView) getActivity().findViewById(
					R.id.ville_error);
			mEditText_cp = (EditText) getActivity().findViewById(R.id.cp);
			cp_error = (TextView) getActivity().findViewById(R.id.cp_error);
			mEditText_tel = (EditText) getActivity().findViewById(
					R.id.telephone);
			telephone_error = (TextView) getActivity().findViewById(
					R.id.telephone_error);

			// Runs only after all seven error labels are found, so a resumed form starts with
			// every error hidden.
			reset_error();
			
			formCheckbox = (LinearLayout) getActivity().findViewById(
					R.id.formCheckbox);

			checkBox_partenaires = (CheckBox) getActivity().findViewById(R.id.checkBox_partenaires);
			checkBox_newsletter = (CheckBox) getActivity().findViewById(R.id.checkBox_newsletter);
			checkBox_noalertes = (CheckBox) getActivity().findViewById(R.id.checkBox_noalertes);
			// Each checkbox is hidden when its subscription is already recorded in the static
			// session flags.
			if (ControlerActivity.mSession_inscr_newsletter) {
				checkBox_newsletter.setVisibility(View.GONE);
			}
			if (ControlerActivity.mSession_inscr_mailing) {
				checkBox_partenaires.setVisibility(View.GONE);
			}
			// The container goes only when both newsletter and mailing are set. Newsletter true
			// and mailing false hides just the newsletter box.
			if (ControlerActivity.mSession_inscr_newsletter
					&& ControlerActivity.mSession_inscr_mailing) {
				formCheckbox.setVisibility(View.GONE);
			}
			if (ControlerActivity.mSession_inscr_alerte) {
				checkBox_noalertes.setVisibility(View.GONE);
			}
			
			mBtEnregistrer = (Button) getActivity().findViewById(
					R.id.form_button_enregistrer);
			mBtEffacer = (Button) getActivity().findViewById(
					R.id.form_button_delete);

			// In request mode the current section is highlighted. In profile mode "" matches no
			// section, so no button is highlighted, and the checkbox area is hidden.
			if (flagIdproduit != null) {
				header_manager(ControlerActivity.mSession_rubrique);
				mBtEffacer.setVisibility(View.GONE);
			} else {
				header_manager("");
				formCheckbox.setVisibility(View.GONE);
				checkBox_noalertes.setVisibility(View.GONE);
			}

			String btxt = "Afin de répondre à vos demandes d'informations, merci de compléter les champs ci-dessous.";
			intro.setText(btxt);

			btxt = "Vous n'avez à remplir ce formulaire qu'une seule fois, vos renseignements seront mémorisés pour toutes vos prochaines demandes.";
			intro2.setText(btxt);

			btxt = "Conformément à l'article 34 de la Loi Informatique et Libertés, vous disposez d'un droit d'accès, de modification, de rectification et de suppression des données vous concernant. Pour exercer ce droit, il vous suffit d'en faire la demande par mail ou par voie postale à Agence Exemple, 1 rue Exemple 00000 Villexemple.";
			mention.setText(btxt);

			// Must follow the lookups above, since it writes into the spinner and edit texts found
			// there.
			populateInputFields();

			if (flagIdproduit != null) {
				mBtEnregistrer.setText("Envoyer");
			} else {
				mBtEnregistrer.setText("Modifier");
			}

			mBtEnregistrer.setOnClickListener(clickMultiListener);
			mBtEffacer.setOnClickListener(clickMultiListener);

		} catch (Exception er) {
		}
	}

	/*********************************************************************************/
	/** Listener **/
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.form_button_enregistrer:
				try {
					// Clears labels from the previous attempt; show_error only ever turns labels
					// on.
					reset_error();

					// The spinner's selected entry is stored as its text, which
					// populateInputFields later matches with getPosition.
					mTulnHelpers.mForm_civilite = mSpinner_civilite
							.getItemAtPosition(
									mSpinner_civilite.getSelectedItemPosition())
							.toString();
					mTulnHelpers.mForm_nom = mEditText_nom.getText()
							.toString();
					mTulnHelpers.mForm_prenom = mEditText_prenom.getText()
							.toString();
					mTulnHelpers.mForm_email = mEditText_email.getText()
							.toString();
					mTulnHelpers.mForm_localite = mEditText_localite.getText()
							.toString();
					mTulnHelpers.mForm_cp = mEditText_cp.getText().toString();
					mTulnHelpers.mForm_tel = mEditText_tel.getText()
							.toString();

					// Saving happens before validation, so the entered values are kept whatever
					// checkUserValues reports.
					mTulnHelpers.saveUserValues();

					// form_error = true to find errors
					Boolean no_form_error = mTulnHelpers.checkUserValues(true);

					// Profile mode ignores the validation result and only shows the saved toast.
					if (flagIdproduit == null) {
						mTulnHelpers
								.showToast(getActivity().getResources()
										.getString(R.string.user_data_saved));

					} else if (no_form_error == false) {
						show_error();
					} else if (no_form_error == true) {
						// Each flag is "1" when its box is checked and null otherwise, and is
						// passed to sendMail along with "detailForm" and the product id.
						String noalertes = null;
						String partenaires = null;
						String newsletter = null;

						if (checkBox_noalertes.isChecked())	noalertes = "1";
						if (checkBox_partenaires.isChecked()) partenaires = "1";
						if (checkBox_newsletter.isChecked()) newsletter = "1";
						mTulnHelpers.sendMail("detailForm", flagIdproduit, newsletter, noalertes, partenaires);
					}
				} catch (Exception e) {
				}
				break;
			// Clears the fields on screen, then empties the helper's mForm_* values
			// (checkUserValues(false)) before they are saved, which erases the stored profile.
			case R.id.form_button_delete:
				// reset EditText fields
				resetFields();

				mTulnHelpers.checkUserValues(false);
				mTulnHelpers.saveUserValues();
				break;

			case R.id.bt_habiter:
				// Each section button stores its code ("h", "i" or "c") in the static session and
				// in preferences under "mRubrique", then asks the host to switch to the home
				// screen.
				ControlerActivity.mSession_rubrique = "h";
				mTulnHelpers.savePrefString("mRubrique", ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
				break;
			case R.id.bt_investir:
				ControlerActivity.mSession_rubrique = "i";
				mTulnHelpers.savePrefString("mRubrique", ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
				break;
			case R.id.bt_construire:
				ControlerActivity.mSession_rubrique = "c";
				mTulnHelpers.savePrefString("mRubrique", ControlerActivity.mSession_rubrique);
				mCallback.OnFragmentSwitched(ControlerActivity.HOME_SCREEN);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows one label for each helper error flag that is true; labels for valid fields keep the
	 * GONE state set by reset_error.
	 */
	public void show_error() {
		if (mTulnHelpers.mForm_civilite_error)
			civilite_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_nom_error)
			nom_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_prenom_error)
			prenom_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_email_error)
			email_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_localite_error)
			localite_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_cp_error)
			cp_error.setVisibility(View.VISIBLE);
		if (mTulnHelpers.mForm_tel_error)
			telephone_error.setVisibility(View.VISIBLE);
	}

	public void populateInputFields() {
		// fill the fields with the helper's user values, just for display

		try {
			// adapter Civilité
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					getActivity(), R.array.array_civilite,
					R.layout.simple_spinner_item);
			// A new adapter is built on every fill, which also resets the spinner's selection to
			// the first entry.
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_civilite.setAdapter(adapter);

			// getPosition gives -1 for a value not in the array. The test pos > 0 also skips index
			// 0, which is already selected after setAdapter. A stored value at index 2 selects
			// entry 2, while an unknown value leaves entry 0.
			Integer pos = adapter.getPosition(mTulnHelpers.mForm_civilite);
			if (pos > 0)
				mSpinner_civilite
						.setSelection(adapter
								.getPosition(mTulnHelpers.mForm_civilite));

			mEditText_nom.setText(mTulnHelpers.mForm_nom);
			mEditText_prenom.setText(mTulnHelpers.mForm_prenom);
			mEditText_email.setText(mTulnHelpers.mForm_email);
			mEditText_localite.setText(mTulnHelpers.mForm_localite);
			mEditText_cp.setText(mTulnHelpers.mForm_cp);
			mEditText_tel.setText(mTulnHelpers.mForm_tel);

		} catch (Exception e) {
		}
	}

	/**
	 * Replacing the adapter puts the spinner back on its first entry, and every edit text is
	 * emptied. The helper's values are not touched here.
	 */
	public void resetFields() {
		try {
			// adapter Civilité
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					getActivity(), R.array.array_civilite,
					R.layout.simple_spinner_item);
			mSpinner_civilite.setAdapter(adapter);

			mEditText_nom.setText("");
			mEditText_prenom.setText("");
			mEditText_email.setText("");
			mEditText_localite.setText("");
			mEditText_cp.setText("");
			mEditText_tel.setText("");
		} catch (Exception e) {
		}
	}

	/**
	 * If called before onResume has found the labels, the null references throw and the catch
	 * swallows it.
	 */
	public void reset_error() {
		try {
			civilite_error.setVisibility(View.GONE);
			nom_error.setVisibility(View.GONE);
			prenom_error.setVisibility(View.GONE);
			email_error.setVisibility(View.GONE);
			localite_error.setVisibility(View.GONE);
			cp_error.setVisibility(View.GONE);
			telephone_error.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/*********************************************************************************/
	/** Helpers **/
	private void header_manager(String rubrique) {

		// getResources throws when the fragment is detached; the catch then leaves the header as
		// it was.
		try {
			// entête
			Resources res = getResources();
			// All three buttons are first painted white with their own colour as text, and the
			// line gets the "habiter" drawable. This clears any earlier highlight.
			bt_habiter.setBackgroundColor(res.getColor(R.color.white));
			bt_habiter.setTextColor(res.getColor(R.color.habiter));
			bt_investir.setBackgroundColor(res.getColor(R.color.white));
			bt_investir.setTextColor(res.getColor(R.color.investir));
			bt_construire.setBackgroundColor(res.getColor(R.color.white));
			bt_construire.setTextColor(res.getColor(R.color.construire));

			header_bottom_line.setBackgroundResource(R.drawable.bg_header_habiter);

			// The match ignores case. For "i" the line gets the "investir" drawable and the
			// "investir" button gets its gradient and white text. "" or an unknown code keeps the
			// plain state set above.
			if (rubrique != null) {
				if (rubrique.equalsIgnoreCase("h")) {
					header_bottom_line
							.setBackgroundResource(R.drawable.bg_header_habiter);
					bt_habiter
							.setBackgroundResource(R.drawable.gradient_habiter);
					bt_habiter.setTextColor(res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("i")) {
					header_bottom_line
							.setBackgroundResource(R.drawable.bg_header_investir);
					bt_investir
							.setBackgroundResource(R.drawable.gradient_investir);
					bt_investir.setTextColor(res.getColor(R.color.white));
				}
				if (rubrique.equalsIgnoreCase("c")) {
					header_bottom_line
							.setBackgroundResource(R.drawable.bg_header_construire);
					bt_construire
							.setBackgroundResource(R.drawable.gradient_construire);
					bt_construire.setTextColor(res.getColor(R.color.white));
				}
			}
		} catch (Exception e) {
		}

	}
}
