package com.teldelix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Suggestions de localites de SearchFormFragment : une ligne par libelle, liee par ItemWrapper.
 */
public class CustomLocaliteAdapter extends ArrayAdapter<String> {

	private Activity context;
	private int resource;
	/** The "typeid=valeur" param of each suggestion, in the same order. */
	public ArrayList<String> localiteParams;

	public CustomLocaliteAdapter(Activity context, ArrayList<String> items, int resource) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
	}

	/**
	 * Rows are reused through the ItemWrapper kept in their tag. localiteParams is not read here
	 * and has to stay in the same order as the items.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemWrapper wrapper = null;

		if (row == null) {
			row = context.getLayoutInflater().inflate(resource, parent, false);
			wrapper = new ItemWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (ItemWrapper) row.getTag();
		}

		wrapper.getItem_tv().setText(getItem(position));
		return row;
	}
}
