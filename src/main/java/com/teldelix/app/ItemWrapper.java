/*
 * Keeps a row view and finds its item_tv TextView once, returning the stored reference afterwards.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.TextView;

class ItemWrapper {

	TextView item_tv = null;
	View base = null;

	// constructor
	ItemWrapper(View base) {
		this.base = base;
	}

	TextView getItem_tv() {
		if (item_tv == null) {
			item_tv = (TextView) base.findViewById(R.id.item_tv);
		}
		return item_tv;
	}
}
