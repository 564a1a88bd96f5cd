/*
 * Shows a map with a red marker for a programme, read from the prog_latLng extra as lat,lng, and a
 * blue marker for its sales office, read from gps_bv and add_bv. When both points are exactly
 * equal, a single red marker carries the office address instead. onCreate only builds the marker
 * options and bounds; onResume adds them to the map once and registers the info window adapter,
 * load callback and click listener. Once the map has loaded, the camera either fits both points or
 * centers on the programme, and tapping a marker zooms in on it.
 */
package com.teldelix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsV2Activity extends FragmentActivity {
	
	/**
	 * Google Analytics
	 */
static Tracker tracker=null;
	
	private GoogleMap map;
	/**
	 * Parsed from lat,lng extras; they stay 0.0 when an extra is missing.
	 */
	private double latitude,longitude,latitudeBV,longitudeBV;
	private LatLng position_P = null;
	private LatLng position_BV = null;
	/**
	 * Set only when the programme and office points both exist and differ; onMapLoaded uses it to
	 * choose how to place the camera.
	 */
	private LatLngBounds mapBounds = null;
	private String titleP = "";
	private String titleBV = "Bureau de vente";
	private String add_prog = ""; 
	private String add_bv = "";
	public TulnHelpers mTulnHelpers = null;
	private CameraPosition cameraPosition = null;
	/**
	 * Built in onCreate and consumed in onResume, which adds them to the map and then nulls them.
	 */
	private MarkerOptions markerP = null;
	private MarkerOptions markerBV = null;
     
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        
        mTulnHelpers = new TulnHelpers(this,this);
        
        
        if (map == null) {
            
        	// getMap returns null when the map cannot be shown yet; the toast below reports it,
        	// and later calls on map throw and are caught.
        	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        
        }
        
		if (map == null) {
			mTulnHelpers.showToast("Impossible d'afficher la carte pour le moment.");
		}
		
		// Missing extras make this null; the exception is caught and no markers are built.
		Bundle extras = getIntent().getExtras();
		
		if(extras.containsKey("prog_latLng")){
		String location = extras.getString("prog_latLng");
		// Example: 48.5,2.5 gives latitude 48.5 and longitude 2.5. A value without a comma throws,
		// which is caught and skips the rest of onCreate, including the office marker.
		String[] latlng = location.split(",");
		latitude = Double.parseDouble(latlng[0]);
		longitude = Double.parseDouble(latlng[1]);
		//titleP
		if(extras.containsKey("nomProg"))
			titleP = extras.getString("nomProg");

		if(extras.containsKey("add_prog"))
			add_prog = extras.getString("add_prog");
		// The second snippet line is added only when both postal code and city are present, giving
		// the address, a newline, then the postal code and city separated by a space.
		if(extras.containsKey("loc_cp") && extras.containsKey("loc_ville") )
			add_prog = add_prog + "\n" + extras.getString("loc_cp") +" "+ extras.getString("loc_ville");
		
		position_P = new LatLng(latitude, longitude);
		markerP = new MarkerOptions().position(position_P).title(titleP).snippet(add_prog);
		markerP.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		
		}
		
		if(extras.containsKey("add_bv") && extras.containsKey("gps_bv")) {
			add_bv = extras.getString("add_bv");
			String locationBV = extras.getString("gps_bv");
			if(locationBV != null && add_bv != null)
			{	
				String[] latlngBV = locationBV.split(",");
				latitudeBV = Double.parseDouble(latlngBV[0]);
				longitudeBV = Double.parseDouble(latlngBV[1]);
				
				// Exact double comparison: only identical coordinates merge into one red marker,
				// whose snippet becomes the office address.
				if((latitudeBV == latitude) && (longitudeBV == longitude))
				{
					//le BV se trouve à l'adresse du programme
					titleP = "Programme et bureau de vente";
					markerP = new MarkerOptions().position(position_P).title(titleP).snippet(add_bv);
					markerP.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				} else {
					position_BV = new LatLng(latitudeBV, longitudeBV);
					// Without prog_latLng there is no programme point: no bounds, the office marker alone.
					if(position_P != null)
						mapBounds = new LatLngBounds.Builder().include(position_P).include(position_BV).build();
					markerBV = new MarkerOptions().position(position_BV).title(titleBV).snippet(add_bv);
					markerBV.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
				}
			
			}
		
		}
		
        } catch (Exception e) { }
    }
    
	@Override
	protected void onStart() {
		
		// Record an "Activity Start" (i.e App Session Start)
		super.onStart();
	   EasyTracker.getInstance(this).activityStart(this); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The map keeps its markers across resumes: they are added once. A null map throws
			// here and is caught.
			if(markerP != null)
				map.addMarker(markerP);
			if(markerBV != null)
				map.addMarker(markerBV);
			markerP = markerBV = null;
    	// These registrations run on every resume and replace the previous adapter and listeners.
    	map.setInfoWindowAdapter(new MyInfoWindowAdapter());
    	map.setOnMapLoadedCallback(mapLoadedCallBack);
    	map.getUiSettings().setMyLocationButtonEnabled(true);
    	map.setOnMarkerClickListener(iwClickListener);
		} catch (Exception e) { }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    
    
    /**
     * getInfoWindow returns null, so the map keeps its default frame and fills it from
     * getInfoContents. One inflated view is reused for every marker and refilled with that
     * marker's title and snippet on each call.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

		MyInfoWindowAdapter() {
		    myContentsView = getLayoutInflater().inflate(R.layout.custom_map_infowindow, null);
		}

		@Override
		public View getInfoWindow(Marker m) {
		    return null;
		}

		@Override
		public View getInfoContents(Marker m) {
			TextView tvTitle = (TextView)myContentsView.findViewById(R.id.infoWindowTitle);
		    tvTitle.setText(m.getTitle());
		     
		    TextView tvSnippet = (TextView)myContentsView.findViewById(R.id.infoWindowSnippet);
		    tvSnippet.setText(m.getSnippet());
		    return myContentsView;
		}
		
		 private final View myContentsView;
	}

    
    private GoogleMap.OnMapLoadedCallback mapLoadedCallBack = new GoogleMap.OnMapLoadedCallback() {
		  @Override
		  public void onMapLoaded () {
			try{
					if(mapBounds != null) {
						// With bounds, the camera fits both markers inside a padding of 100
						// pixels.
						cameraPosition = new CameraPosition.Builder().target(position_P).zoom(14).build();
						map.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds,100));
					}
				    else {
				    	// With a single point, the camera centers on the programme at zoom 14.
				    	cameraPosition = new CameraPosition.Builder().target(position_P).zoom(14).build();
				        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));	
				    }
			} catch(Exception e) { }
	     }
	 };
	 
	 /**
	  * Opens the marker's info window and centers on it at zoom 18. Returning true tells the map
	  * the click is handled, so its default behaviour does not run; res stays false if an Error is
	  * thrown.
	  */
	 private GoogleMap.OnMarkerClickListener iwClickListener = new GoogleMap.OnMarkerClickListener() {
			@Override
		    public boolean onMarkerClick(Marker m) {
				boolean res = false;
				try{
				    m.showInfoWindow();
				    cameraPosition = new CameraPosition.Builder().target(m.getPosition()).zoom(18).build();
				    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				    res = true;
				}
			    	catch(Error e){}
			    return res;
			}
		};
    
}
