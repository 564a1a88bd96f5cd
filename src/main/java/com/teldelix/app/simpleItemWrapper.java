/*
 * Caches the simpleListItemText view of one list_item3 row, finding it on the first call and
 * reusing it afterwards.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.TextView;

class simpleItemWrapper {
	View base;
	TextView simpleListItemText=null;
	
	simpleItemWrapper(View base) {
	this.base = base;
	}
	TextView getItem() {
	if (simpleListItemText==null){
	simpleListItemText=(TextView)base.findViewById(R.id.simpleListItemText);
	}
	return(simpleListItemText);
	}	
}
