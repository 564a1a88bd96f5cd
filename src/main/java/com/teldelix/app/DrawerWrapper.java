/*
 * Caches the four views of a drawer row, finding each under the base view on the first getter
 * call. A lookup that finds nothing stays null and is repeated on the next call. The fields are
 * package-private, so code in the package can read them directly and skip the lazy lookup.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DrawerWrapper {
	View base;
	RelativeLayout row = null;
	ImageView icon = null;
	TextView label = null;
	LinearLayout border_bottom = null;

	DrawerWrapper(View base) {
		this.base = base;
	}

	/**
	 * Returns View but casts the view with id drawer_item2 to RelativeLayout, so a different
	 * widget under that id throws ClassCastException.
	 */
	View getRow() {
		if (row == null) {
			row = (RelativeLayout) base.findViewById(R.id.drawer_item2);
		}
		return (row);
	}

	ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) base.findViewById(R.id.drawer_item_icon);
		}
		return (icon);
	}

	TextView getLabel() {
		if (label == null) {
			label = (TextView) base.findViewById(R.id.drawer_item_label);
		}
		return (label);
	}
	
	LinearLayout get_border_bottom() {
		if (border_bottom == null) {
			border_bottom = (LinearLayout) base.findViewById(R.id.drawer_border_bottom);
		}
		return (border_bottom);
	}

}
