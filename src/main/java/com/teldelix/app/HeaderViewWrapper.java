/*
 * Caches the header views that sit under one root view. Each getter searches the root on its first
 * call and returns the stored reference afterwards.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HeaderViewWrapper {

	/**
	 * Given once by the constructor; every lookup below searches only beneath this view.
	 */
	private View rootView = null;
	private TextView header_bottom_line = null;
	private Button bt_habiter = null;
	private Button bt_investir = null;
	private Button bt_construire = null;
	private TextView header_bottom_text = null;

	
	// constructor
	public HeaderViewWrapper(View root) {
		this.rootView = root;
	}

	TextView get_header_bottom_line() {
		// A lookup that returned null is tried again on the next call, since null also means "not
		// yet looked up".
		if (header_bottom_line == null) {
			header_bottom_line = (TextView) rootView
					.findViewById(R.id.header_bottom_line);
		}
		return header_bottom_line;
	}

	Button get_bt_habiter() {
		if (bt_habiter == null) {
			bt_habiter = (Button) rootView.findViewById(R.id.bt_habiter);
		}
		return bt_habiter;
	}

	Button get_bt_investir() {
		if (bt_investir == null) {
			bt_investir = (Button) rootView.findViewById(R.id.bt_investir);
		}
		return bt_investir;
	}

	Button get_bt_construire() {
		if (bt_construire == null) {
			bt_construire = (Button) rootView.findViewById(R.id.bt_construire);
		}
		return bt_construire;
	}

	TextView get_header_bottom_text() {
		if (header_bottom_text == null) {
			header_bottom_text = (TextView) rootView
					.findViewById(R.id.header_bottom_text);
		}
		return header_bottom_text;

	}
}
