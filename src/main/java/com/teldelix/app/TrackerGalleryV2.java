/*
 * Adapts a list of listing maps, one HashMap per row, into rows for a Gallery, inflating
 * tracker_row and filling its views through a TrackerViewWrapper kept in the row's tag. getView
 * reads ControlerActivity's static screen and login state to decide which fields and buttons show,
 * and wires the thumbnail and the select button to one shared listener. A thumbnail click sends an
 * analytics event, publishes the list and the tapped position in ControlerActivity's static
 * fields, then opens the details page. A select click sends an event and calls sendMail with the
 * row's flag-plus-id tag.
 */
package com.teldelix.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackerGalleryV2 extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> tgList;
	private Drawable progressDrawable;
	private ControlerActivity parentActivity;
	private int instanceIndex;
	private TulnHelpers mTulnHelpers = null;

	public TrackerGalleryV2(ControlerActivity activity,ArrayList<HashMap<String, Object>> details_list,int resultatItemPosition) {
		try {
        // parentActivity must be set before initialize runs, because initialize hands it to the
        // TulnHelpers it builds.
        parentActivity=activity;
		initialize(activity, details_list, null);
        instanceIndex=resultatItemPosition;
		}
		catch(Exception e){	}		
	}

	private void initialize(Context context,ArrayList<HashMap<String, Object>> details_list,Drawable progressDrawable) {
		try {
		this.tgList = details_list;
		this.context = context;
		this.progressDrawable = progressDrawable;		
		mTulnHelpers = new TulnHelpers(context,parentActivity);
		}
		catch(Exception e){
		}		
	}
	

 	/**
 	 * Looks up one field of a row; a missing key gives null, and an id outside the list throws
 	 * IndexOutOfBoundsException.
 	 */
 	private Object getModel(int id,String key){
    	return tgList.get(id).get(key);
 		}	

	public int getCount() {
		return tgList.size();
	}
		 
	public Object getItem(int position) {
		return tgList.get(position);
	}
		 
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the backing list by reference; getCount and getView read the new list on their next
	 * call.
	 */
	public void setImageUrls(ArrayList<HashMap<String, Object>> details_list){
		tgList=details_list;
	}
		 
	public void setProgressDrawable(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
	}
		 
	public Drawable getProgressDrawable() {
		return progressDrawable;
	}
			
	/** Returns the frame that contains the tracker row */
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout umbrella = null;
		View resultItemView = null;
		TrackerViewWrapper wrapper = null;
		Resources r=null;

		// Any exception in the steps below, such as a null flag or country being dereferenced, is
		// caught, and getView then returns null.
		try {
		// A fresh FrameLayout is built on every call, with Gallery params that fill the width and
		// wrap the height; the row view is placed inside it.
		umbrella = new FrameLayout(context);
        umbrella.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));

		resultItemView = convertView;
        // A recycled convertView must carry a TrackerViewWrapper as its tag, otherwise wrapper is
        // null and the first wrapper call throws.
        if(resultItemView == null){
			LayoutInflater inflater = parentActivity.getLayoutInflater();
		    resultItemView=inflater.inflate(R.layout.tracker_row, parent,false);
		    wrapper = new TrackerViewWrapper(resultItemView);
		    resultItemView.setTag(wrapper);		
		    }
		else{
		    wrapper = (TrackerViewWrapper) resultItemView.getTag();
		    }			 
		// LAUNCH DYNAMIC IMAGE DOWNLOADER
		if(getModel(position,"photo_url1")!=null){
			// Picasso fetches the photo_url2 image into the thumbnail asynchronously; this step
			// runs only when the row has a photo_url1 value.
			String imgURL = (String) getModel(position,"photo_url2");
			Picasso.with(context).load(imgURL).into(wrapper.getThumb());

		}		
		CharSequence flag=((CharSequence)getModel(position,"flag"));
		CharSequence pays=((CharSequence)getModel(position,"loc_pays"));
    	// With flag "i" and country France, the label is the last two characters of
    	// loc_departement, a space, then the city; with flag "i" elsewhere it is "country, city";
    	// any other flag shows the city alone. A department of length 5 gives substring(3, 5); one
    	// shorter than 2 throws.
    	if(flag.toString().equalsIgnoreCase("i")){//investir
        if(pays.toString().equalsIgnoreCase("france"))
        {
        CharSequence numDpt=((CharSequence)getModel(position,"loc_departement"));
        CharSequence num=((String)numDpt).substring(numDpt.length()-2, numDpt.length());
        wrapper.getVille().setText(num+" "+getModel(position,"loc_ville"));
        }
        else wrapper.getVille().setText(pays+", "+getModel(position,"loc_ville"));
        }
        else
        wrapper.getVille().setText((CharSequence)getModel(position,"loc_ville"));
		//TXT
		wrapper.getDpt().setText((CharSequence)getModel(position,"loc_departement"));
		wrapper.getNom().setText((CharSequence) getModel(position,"bien_programme"));
		wrapper.getStock().setText("Dispo : "+getModel(position,"desc_stockMini"));
		//
		// TagS & OnClickListener for clickable items
		wrapper.getBt_detail().setVisibility(View.GONE);
		// The thumbnail's tag holds the Integer position that the click listener reads back; the
		// details button's parent gets the same tag, which the select branch reads.
		wrapper.getThumb().setTag(position);
		wrapper.getThumb().setOnClickListener(clickMultiListener);
		((View)wrapper.getBt_detail().getParent()).setTag(position);
		r=context.getResources();
		/********* ACCUEIL ********/
		if(ControlerActivity.currentFragment==ControlerActivity.HOME_SCREEN){
		wrapper.getBt_select().setVisibility(View.GONE);
		wrapper.getStock().setVisibility(View.GONE);
		wrapper.getDpt().setVisibility(View.GONE);
		}else{
			/********* LISTES & DETAILS ********/	
			wrapper.getVille().setTextColor(r.getColor(R.color.black));
			if(ControlerActivity.user_logged){//connecte
			wrapper.getBt_detail().setVisibility(View.GONE);
			wrapper.getDpt().setVisibility(View.GONE);
			// The select tag is the flag followed by bien_id, e.g. flag "i" and id 42 give "i42".
			// The drawable is found by name, so flag "i" needs bt_select_i; getIdentifier returns
			// 0 when none exists.
			String flagIdproduit=(String)getModel(position,"flag")+getModel(position,"bien_id");
	        wrapper.getBt_select().setTag(flagIdproduit);
	        String drname="bt_select_"+flag;
	        int res_id=r.getIdentifier(drname, "drawable", "com.teldelix.app");
	        wrapper.getBt_select().setBackgroundResource(res_id);
	        wrapper.getBt_select().setOnClickListener(clickMultiListener);
			}else{//non connecte
			wrapper.getBt_select().setVisibility(View.GONE);//cacher le bouton selectionner
			}
		}

		// addView needs resultItemView to have no parent yet; a failure here is caught like the
		// others and yields null.
		umbrella.addView(resultItemView);	
		}
		catch(Exception e){
			umbrella=null;
		}
		return umbrella;
	}	

	// OnClick listeners (multiple)
	private View.OnClickListener  clickMultiListener = new View.OnClickListener() {
		 public void onClick(final View v) {
		 switch(v.getId()) {
			case R.id.tracker_thumb:
			case R.id.tracker_bt_details:{
				try{
				if(v.getTag()!=null){
				//					
				String page_analytics="boutons_tracker_home";
				// The analytics category is boutons_tracker_details when the details page is
				// current, and boutons_tracker_home otherwise.
				if(ControlerActivity.currentFragment == ControlerActivity.PAGE_DETAILS)
				page_analytics="boutons_tracker_details";
				//
				ControlerActivity.tracker.send(MapBuilder.createEvent("click",page_analytics,"vignette", null).build());
				// The details page gets its data from these static fields, so they are written
				// before selectItem opens PAGE_DETAILS.
				ControlerActivity.currentList = 3;
				ControlerActivity.trackerItemPosition = (Integer) v.getTag();	
				ControlerActivity.trackerList=tgList;
				parentActivity.selectItem(ControlerActivity.PAGE_DETAILS,null);
				}
				break;		
			}
			catch(Exception e){
				break;
			}
			}
			
		 	case R.id.tracker_bt_select:{
				try{
				if(v.getTag()!=null){
				//
				String page_analytics="boutons_tracker_home";
				if(ControlerActivity.currentFragment == ControlerActivity.PAGE_DETAILS)
				page_analytics="boutons_tracker_details";
				ControlerActivity.tracker.send(MapBuilder.createEvent("click",page_analytics,"bouton_selectionner", null).build());				
				// Demande selectionner
	            String flagIdproduit=(String)v.getTag();	
	            // The position comes from the parent view's tag and must be an Integer; any other
	            // type throws and the catch drops the click.
	            ControlerActivity.trackerItemPosition=(Integer)((View)v.getParent()).getTag();
	            String noalertes=null;
				// noalertes is "1" only when mSession_inscr_alerte is false, otherwise null.
				if(!ControlerActivity.mSession_inscr_alerte)
		        noalertes="1";	
				parentActivity.mTulnHelpers.sendMail("tracker",flagIdproduit,null,noalertes,null);
				}
				break;		
				}
				catch(Exception e){
					break;
				}
			}
			
	           default:
	              break;  
	       		}        
	 		}
	 };
}
