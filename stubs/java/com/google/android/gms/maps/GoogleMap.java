// Plain stand-in for Google Maps Android API v2's GoogleMap (not served by Maven Central): keeps
// the markers and listeners; no map is drawn, SupportMapFragment's placeholder lists the markers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMarkerClickListener markerClickListener;
	// The placeholder's column of marker rows, null while the fragment has no view.
	private ViewGroup rows;
	private View infoWindow;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		if (rows != null) {
			addRow(marker, markers.size() - 1);
		}
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Called back once, as soon as the map's view exists (at once if it already does). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		if (rows != null) {
			mapLoaded();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The stand-in camera does not move. */
	public void animateCamera(CameraUpdate update) {
	}

	/** Asks the adapter for the marker's view and shows it under the marker rows. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View view = infoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			view = infoWindowAdapter.getInfoContents(marker);
		}
		detachInfoWindow();
		infoWindow = view;
		if (rows != null && infoWindow != null) {
			rows.addView(infoWindow);
		}
	}

	/** A tap on a marker: the click listener, or the info window when no listener handles it. */
	void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** Called by SupportMapFragment once its view exists. */
	void attach(ViewGroup rows) {
		this.rows = rows;
		for (int i = 0; i < markers.size(); i++) {
			addRow(markers.get(i), i);
		}
		if (infoWindow != null) {
			detachInfoWindow();
			rows.addView(infoWindow);
		}
		mapLoaded();
	}

	/** Called by SupportMapFragment when its view goes. */
	void detach() {
		rows = null;
	}

	private void mapLoaded() {
		OnMapLoadedCallback callback = mapLoadedCallback;
		mapLoadedCallback = null;
		if (callback != null) {
			callback.onMapLoaded();
		}
	}

	private void addRow(final Marker marker, int index) {
		TextView row = new TextView(rows.getContext());
		row.setText(marker.getTitle());
		row.setTextColor(Color.rgb(33, 33, 33));
		row.setPadding(16, 16, 16, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMarker(marker);
			}
		});
		rows.addView(row, index);
	}

	private void detachInfoWindow() {
		if (infoWindow != null && infoWindow.getParent() instanceof ViewGroup) {
			((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
		}
	}
}
