/*
 * Shows an array of strings, one per row, in inflated list_item3 rows. Each row's text view is
 * cached in a simpleItemWrapper stored in the row's tag.
 */
package com.teldelix.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

//custom ArrayAdapter
public class simpleListAdapter extends ArrayAdapter<String> {
	private Activity context;
	private String[] items;

	public simpleListAdapter(Activity context, int textViewResourceId, String[] items) {
	super(context, textViewResourceId, items);
	this.items = items;
	this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try{
	View resultItemView = null;
	simpleItemWrapper wrapper = null;
	resultItemView = convertView;

	if (resultItemView == null) {
	LayoutInflater inflater = context.getLayoutInflater();
	resultItemView = inflater.inflate(R.layout.list_item3, parent, false);
	wrapper = new simpleItemWrapper(resultItemView);
	try{
	resultItemView.setTag(wrapper);
	}catch(Exception e){return null;}
	} else {
	wrapper = (simpleItemWrapper) resultItemView.getTag();
	}
	
	// A recycled row without a wrapper tag keeps its old text; any exception, such as a position
	// outside items, makes getView return null.
	if (wrapper != null){ 
	TextView itemNom = wrapper.getItem();
	itemNom.setText(items[position]);
}
	return resultItemView;
}catch(Exception e)
{return null;}	
}
}
