/*
 * Holds a row view and finds its RelativeLayout and TextView children only on first request,
 * caching each so later calls skip findViewById.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PopupItemWrapper {
	View base;
	RelativeLayout row = null;
	TextView row_item_tv = null;
	
	PopupItemWrapper(View base) {
		this.base = base;
	}
	
	RelativeLayout getRow() {
		if (row == null) {
			row = (RelativeLayout) base.findViewById(R.id.item_row);
		}
		return (row);		
	}	
	
	TextView getItem_tv() {
		if (row_item_tv == null) {
			row_item_tv = (TextView) base.findViewById(R.id.row_item_tv);
		}
		return (row_item_tv);		
	}	
}
