/*
 * Binds a list of region maps to popup rows. Each row shows the "nom_region" text, and a tap
 * stores a search URL, a caption and a one-letter flag in shared preferences through TulnHelpers,
 * then switches the host activity to its results item. The URL suffix and the caption prefix
 * depend on the callback ID given at construction. The flag depends on which of two list views is
 * the row's parent. getView must run before any click, because it is what puts the parameters on
 * the text view's tag.
 */
package com.teldelix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomXMLAdapter extends ArrayAdapter<HashMap<String, Object>> {

	/**
	 * Static, so all instances share it, and the click listener navigates with the activity of
	 * whichever adapter was constructed last.
	 */
	private static ControlerActivity parentActivity;
	/**
	 * Backing rows, kept by reference, so changes the caller makes to this list show on the next
	 * getView; each map is read for "idregion" and a String "nom_region".
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private Activity context;
	/**
	 * Compared case-insensitively in getView and getCriteresDisplay; if it is null, getView ends
	 * in its catch before binding text.
	 */
	private String xmlCallBackID = null;
	/**
	 * A field, not a local, so when the parent matches neither list id it keeps the value from the
	 * last bound row, and is null before any.
	 */
	private String flag = null;
	private TulnHelpers mTulnHelpers = null;

	public CustomXMLAdapter(ControlerActivity context,
			ArrayList<HashMap<String, Object>> xmlPopupList, int resource,
			String[] from, int[] to, String xmlCallBackID) {
		// Only the resource id reaches the superclass; from and to are never used, and the rows
		// come from mList through the overrides below.
		super(context, resource);

		this.context = context;
		CustomXMLAdapter.parentActivity = context;
		this.mList = xmlPopupList;
		this.xmlCallBackID = xmlCallBackID;
		mTulnHelpers = new TulnHelpers(this.context, parentActivity);
	}

	/**
	 * Returns the value for key in row pos; a pos outside mList throws IndexOutOfBoundsException,
	 * and a missing key gives null.
	 */
	private Object getModel(int pos, String key) {
		return ((mList.get(pos)).get(key));
	}

	// Number of Rows.
	public int getCount() {
		return mList.size();
	}

	// Concrete Row.
	public HashMap<String, Object> getItem(int pos) {
		return mList.get(pos);
	}

	// Edit Your row View.
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			PopupItemWrapper mPopupItemWrapper = null;
			View row = null; // reused view.
			// A row is inflated only when no recycled view is offered; its wrapper is stored as
			// the tag, so recycled rows reuse the cached lookups.
			if (convertView == null) {
				row = context.getLayoutInflater().inflate(
						R.layout.list_item_popup, parent, false);
				mPopupItemWrapper = new PopupItemWrapper(row);

				try {
					row.setTag(mPopupItemWrapper);
				} catch (IllegalStateException e) {
					// In this branch convertView is still null, so a failure to set the tag
					// returns null to the list.
					return convertView;
				} catch (Exception e) {
					return convertView;
				}
			} else {
				row = convertView;
				// Every row this adapter inflates is tagged with its wrapper, so a recycled row
				// yields its wrapper through this cast.
				mPopupItemWrapper = (PopupItemWrapper) row.getTag();
			}
			convertView = row;

			if (parent.getId() == R.id.listItem1)
				flag = "h";
			else if (parent.getId() == R.id.listItem2)
				flag = "i";

			String arg = "";
			if (xmlCallBackID.equalsIgnoreCase("opportunites"))
				arg = "&event=promotion";
			else if (xmlCallBackID.equalsIgnoreCase("livraisons"))
				arg = "&optR=1";
			else if (xmlCallBackID.equalsIgnoreCase("avant-premieres"))
				arg = "&avp=1";

			// For example, a parent of listItem2 with ID "avant-premieres" and idregion 11 ends
			// the URL with flag=i&idregion=11&avp=1; an unrecognised ID leaves arg empty.
			String url = "http://www.housing-search.example/iphone/search_engine.php?flag="
					+ flag + "&idregion=" + getModel(position, "idregion") + arg;

			mPopupItemWrapper.getItem_tv().setText(
					(CharSequence) getModel(position, "nom_region"));

			// for onclickListener
			HashMap<String, String> params = new HashMap<String, String>();
			// The tag map is rebuilt on every bind, so a recycled row carries the values of its
			// current position; the click listener reads it back.
			params.put("flag", flag);
			params.put("region", (String) getModel(position, "nom_region"));
			params.put("searchUrl", url);
			mPopupItemWrapper.getItem_tv().setTag(params);

			// onClickListener
			mPopupItemWrapper.getItem_tv().setOnClickListener(
					clickMultiListener);

		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
		// On any exception while binding this returns the row as far as it is bound.
		return convertView;
	}

	/**
	 * One listener is shared by all rows. It acts only on views whose id is row_item_tv and whose
	 * tag is a HashMap: it saves three preferences and then selects MES_RESULTATS.
	 */
	private View.OnClickListener clickMultiListener = new View.OnClickListener() {

		public void onClick(View v) {

			try {
				switch (v.getId()) {
				case (R.id.row_item_tv): {

					if (v.getTag() instanceof HashMap<?, ?>) {
						{
							// getView is the only code here that sets this tag, and it always sets
							// a String-to-String map.
							HashMap<String, String> params = (HashMap<String, String>) v
									.getTag();

							// Save the search URL in shared prefs
							mTulnHelpers.savePrefString("searchUrl",
									params.get("searchUrl"));

							// set current criterions to display
							mTulnHelpers.savePrefString("criteresDisplay",
									getCriteresDisplay()
											+ params.get("region"));
							// set current flag
							mTulnHelpers.savePrefString("resultats_rubrique",
									params.get("flag"));

							// go to "Mes resultats"
							parentActivity.selectItem(
									ControlerActivity.MES_RESULTATS, null);
						}
					}
					break;
				}

				}
			} // END try
			catch (Error e) {
			} // END catch
		} // END onClick

	};

	/**
	 * The prefix is joined with the region name into the saved "criteresDisplay"; for any other ID
	 * it returns "", so only the region name is saved.
	 */
	private String getCriteresDisplay() {
		String ret = "";

		try {
			if (xmlCallBackID.equalsIgnoreCase("opportunites"))
				ret = "Les opportuintés du neuf en ";
			else if (xmlCallBackID.equalsIgnoreCase("livraisons"))
				ret = "Programmes livrables rapidement en ";
			else if (xmlCallBackID.equalsIgnoreCase("avant-premieres"))
				ret = "Programmes en avant-première en ";
		} // END try
		catch (Error e) {
		} // END catch

		return ret;
	}
}
