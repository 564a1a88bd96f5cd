// Plain stand-in for Google Maps Android API v2's SupportMapFragment (not served by Maven
// Central): its view is a light placeholder listing the markers' titles, no map is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private LinearLayout rows;

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout placeholder = new FrameLayout(context);
		placeholder.setBackgroundColor(Color.rgb(232, 238, 244));
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		placeholder.addView(rows);
		return placeholder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		map.attach(rows);
	}

	@Override
	public void onDestroyView() {
		map.detach();
		rows = null;
		super.onDestroyView();
	}
}
