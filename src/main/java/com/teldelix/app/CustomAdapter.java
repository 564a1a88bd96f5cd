/*
 * Binds each search-result map to a recycled row through ViewWrapper. A row shows the photo,
 * place, name, delivery and price texts, a selected mark, and a select button drawn for its
 * rubrique. Positions travel in view tags. One shared listener either sends a request through
 * TulnHelpers, opens the product form, or stores the position and asks the activity for the detail
 * pages.
 */
package com.teldelix.app;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter de la liste de resultats (ResultatListFragment) : une ligne par programme, liee par
 * ViewWrapper ; la ligne et le bouton detail ouvrent la fiche, le bouton selectionner envoie une
 * demande d'information.
 */
public class CustomAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private Activity context;
	/**
	 * Static, so it holds the activity of the most recently built adapter, shared by every
	 * instance.
	 */
	private static ControlerActivity parentActivity;
	/**
	 * Held by reference, so setModel changes the caller's list.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private int resultatsRow;

	public CustomAdapter(ControlerActivity context, ArrayList<HashMap<String, Object>> mylist, int resultatsRow,
			String[] from, int[] to) {
		// No items are passed to ArrayAdapter; getCount and getItem read mList instead.
		super(context, resultatsRow);
		this.context = context;
		parentActivity = context;
		this.mList = mylist;
		this.resultatsRow = resultatsRow;
	}

	private Object getModel(int position, String KEY_TAG) {
		return mList.get(position).get(KEY_TAG);
	}

	public void setModel(int position, String KEY_TAG, Object value) {
		mList.get(position).put(KEY_TAG, value);
	}

	public int getCount() {
		return mList.size();
	}

	public HashMap<String, Object> getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			View view = convertView;
			ViewWrapper wrapper = null;

			// Inflated once per recycled view. The wrapper is kept in the view's tag, so later
			// binds skip the view lookups.
			if (view == null) {
				view = this.context.getLayoutInflater().inflate(resultatsRow, parent, false);
				wrapper = new ViewWrapper(view);
				view.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) view.getTag();
			}

			String flag = (String) getModel(position, "flag");
			// Product key: for example, flag "x" and bien_id 42 give "x42". The click listener
			// builds the same key.
			String flagID = flag + getModel(position, "bien_id");

			// Picasso loads the thumbnail asynchronously and cancels any earlier load into the
			// same view.
			Picasso.with(this.context).load((String) getModel(position, "photo_url1")).into(wrapper.getThumb());
			wrapper.getVille().setText((CharSequence) getModel(position, "loc_ville"));
			wrapper.getDpt().setText((CharSequence) getModel(position, "loc_departement"));
			wrapper.getNom().setText(Html.fromHtml((String) getModel(position, "bien_programme")));
			wrapper.getMention().setText((CharSequence) getModel(position, "desc_livraison"));
			wrapper.getStock().setText((CharSequence) getModel(position, "desc_stockMini"));
			wrapper.getFirstPrice().setText((CharSequence) getModel(position, "firstPrice"));

			// sended_list fait foi : inSelection ne suit ni les demandes du formulaire ni la fiche affichee
			boolean selected = parentActivity.mTulnHelpers.isSelected(flagID);
			wrapper.getItemStatus().setVisibility(selected ? View.VISIBLE : View.GONE);

			// bouton selectionner (connecte) ou demande d'info (non connecte), aux couleurs de la rubrique
			String drname = (ControlerActivity.user_logged ? "bt_select_" : "bt_info_") + flag;
			// Looks the drawable up by name, for example bt_select_x. An unknown name gives 0,
			// which removes the background.
			wrapper.getSelectBt().setBackgroundResource(context.getResources().getIdentifier(drname, "drawable", "com.teldelix.app"));

			// Tags are reset on each bind because a recycled row may now stand at another
			// position. The row uses the keyed tag, since its plain tag holds the wrapper.
			view.setTag(R.id.resultats_bt_detail, position);
			wrapper.getDetailBt().setTag(position);
			wrapper.getSelectBt().setTag(position);
			view.setOnClickListener(clickMultiListener);
			wrapper.getDetailBt().setOnClickListener(clickMultiListener);
			wrapper.getSelectBt().setOnClickListener(clickMultiListener);

			return view;

		} catch (Exception e) {
			return null;
		}
	}

	private View.OnClickListener clickMultiListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (v.getId() == R.id.resultats_bt_select) {
					int position = (Integer) v.getTag();
					String flagIdproduit = (String) getModel(position, "flag") + getModel(position, "bien_id");
					// TulnHelpers marque la ligne a cette position quand la demande est envoyee
					ControlerActivity.resultatItemPosition = position;

					if (ControlerActivity.user_logged) {
						String noalertes = null;
						// noalertes is "1" only when the user has not subscribed to alerts.
						if (!ControlerActivity.mSession_inscr_alerte)
							noalertes = "1";
						parentActivity.mTulnHelpers.sendMail("resultats", flagIdproduit, null, noalertes, null);
					} else {
						// When not logged in, this opens the form with the product key, pushed on
						// the back stack.
						parentActivity.selectItem(ControlerActivity.FORM_INFOS, flagIdproduit);
					}
				} else {
					// detail : la ligne entiere ou son bouton ; la liste 3 est parcourue par trackerItemPosition
					Object tag = (v.getId() == R.id.resultats_bt_detail) ? v.getTag() : v.getTag(R.id.resultats_bt_detail);
					int position = (Integer) tag;
					// All three positions take the tapped row, so the detail pager starts there
					// whichever list is current.
					ControlerActivity.resultatItemPosition = position;
					ControlerActivity.trackerItemPosition = position;
					ResultatListFragment.resultatItemPosition = position;
					parentActivity.selectItem(ControlerActivity.PAGE_DETAILS, null);
				}
			} catch (Exception e) {}
		}
	};
}
