/*
 * Caches the views of a result row, found by resultItem_ and resultats_ ids, for an adapter that
 * stores the wrapper in the row's tag. Each getter searches the base view once with findViewById
 * and keeps the hit in its field; a miss stays null and is searched again on the next call. Later
 * calls return the same instance, so the wrapper must stay paired with the row it was built from.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

//pattern view holder
class ViewWrapper {
	View base;
	ImageView thumb=null;
	TextView  ville=null;
	TextView  dpt=null;
	TextView  nom=null;
	TextView  mention=null;
	TextView  stock=null;
	TextView  firstPrice=null;
	TextView  item_status=null;
	ImageButton detailBt=null;
	ImageButton selectBt=null;
	ViewWrapper(View base) {
	this.base = base;
	}
	ImageView getThumb() {
	if (thumb==null){
	thumb=(ImageView)base.findViewById(R.id.resultItem_thumb);
	}
	return(thumb);
	}
	TextView getVille() {
	if (ville==null){
	ville=(TextView)base.findViewById(R.id.resultItem_ville);
	}
	return(ville);
	}
	TextView getNom() {
	if (nom==null){
	nom=(TextView)base.findViewById(R.id.resultItem_nom);
	}
	return(nom);
	}
	TextView getMention() {
	if (mention==null){
	mention=(TextView)base.findViewById(R.id.resultItem_mention);
	}
	return(mention);
	}
	TextView getStock() {
	if (stock==null){
	stock=(TextView)base.findViewById(R.id.resultItem_stock);
	}
	return(stock);
	}
	TextView getFirstPrice() {
	if (firstPrice==null){
	firstPrice=(TextView)base.findViewById(R.id.resultItem_firstPrice);
	}
	return(firstPrice);
	}
	/**
	 * item_status has no resultItem_ prefix, but it is still searched under the same base row.
	 */
	TextView getItemStatus() {
	if (item_status==null){
	item_status=(TextView)base.findViewById(R.id.item_status);
	}
	return(item_status);
	}
	ImageButton getDetailBt() {
	if (detailBt==null){
	detailBt=(ImageButton)base.findViewById(R.id.resultats_bt_detail);
	}
	return(detailBt);
	}
  public TextView getDpt() {
    if (dpt == null) {
      dpt = (TextView) base.findViewById(R.id.resultItem_dpt);
    }
    return dpt;
  }
  public ImageButton getSelectBt(){
	    if (selectBt == null) {
	      selectBt = (ImageButton) base.findViewById(R.id.resultats_bt_select);
	    }		  	
	  	return selectBt;
  }	
	}
