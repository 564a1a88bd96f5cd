/*
 * Holds the views of an inflated tracker_row so the adapter can reuse them across binds. Each
 * getter calls findViewById on the base view the first time and caches the result in its field. A
 * view that is not found stays null, so its lookup is repeated on the next call. Every search
 * starts at base, so the wrapper must be built on the row it describes.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wrapper for row data.
 * 
 */
public class TrackerViewWrapper {
 
  View base;
  LinearLayout row = null;
  ImageView thumb = null;
  TextView nom = null;
  TextView ville = null;
  TextView dpt = null;
  TextView stock = null;
  ImageButton bt_details = null;
  ImageButton bt_select = null;
  LinearLayout trackerButtons = null;
  
  /**
   * base is the root that every lookup searches; the child fields stay null until their getter is
   * first called.
   */
  public TrackerViewWrapper(View base) {
    this.base = base;
  }
  
  LinearLayout getRow() {
    if (row ==null) {
      row=(LinearLayout) base.findViewById(R.id.tracker_row);
    }
    return row;
  }
  
  public ImageView getThumb() {
    if (thumb == null) {
      thumb = (ImageView) base.findViewById(R.id.tracker_thumb);
    }
    return thumb;
  }     
  
  public TextView getNom() {
    if (nom == null) {
      nom = (TextView) base.findViewById(R.id.tracker_prog_nom);
    }
    return nom;
  }
  
  public TextView getVille() {
    if (ville == null) {
      ville = (TextView) base.findViewById(R.id.tracker_ville);
    }
    return ville;
  }
  
  public TextView getDpt() {
    if (dpt == null) {
      dpt = (TextView) base.findViewById(R.id.tracker_dpt);
    }
    return dpt;
  }

  public TextView getStock() {
    if (stock == null) {
      stock = (TextView) base.findViewById(R.id.tracker_stock);
    }
    return stock;
  }

  public ImageButton getBt_detail(){
    if (bt_details == null) {
      bt_details = (ImageButton) base.findViewById(R.id.tracker_bt_details);
    }
  	
  	return bt_details;
  }
  
  public ImageButton getBt_select(){
	    if (bt_select == null) {
	      bt_select = (ImageButton) base.findViewById(R.id.tracker_bt_select);
	    }		  	
	  	return bt_select;
  }
  
  /**
   * Returns the trackerButtons container, resolved and cached the same way.
   */
  public LinearLayout getBts(){
	    if (trackerButtons == null) {
	      trackerButtons = (LinearLayout) base.findViewById(R.id.trackerButtons);
	    }
  	
  	return trackerButtons;
  }
  
}
