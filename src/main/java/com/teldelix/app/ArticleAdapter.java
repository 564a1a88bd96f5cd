/*
 * Binds a list of article maps, keyed "image", "titre", "intro" and "datepub", into article_row
 * views and turns a row click into opening that article. getCount, getItem and getView all read
 * mList directly, because the superclass is given no items. Each row keeps its child views in an
 * ArticleWrapper stored as the view's tag, and stores its list position on the title view. The one
 * click listener reads that position back, writes it to ControlerActivity.articleItemPosition and
 * asks the activity to show the ARTICLE screen.
 */
package com.teldelix.app;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends ArrayAdapter<HashMap<String, Object>> {
	
	private Activity context;
	/**
	 * Static, so every adapter shares it: each constructor call replaces it, and the click
	 * listener calls whichever activity was set last.
	 */
	private static ControlerActivity parentActivity;
	private ArrayList<HashMap<String, Object>> mList;
	
	public ArticleAdapter(ControlerActivity context, ArrayList<HashMap<String, Object>> mylist, int resultatsRow, 
			String[] from, int[] to) {
		// Only the row layout id reaches the superclass; the from and to arrays are not passed on.
		super(context, resultatsRow);
		this.context = context;
		parentActivity = context;
		this.mList = mylist;
	}	
	
	private Object getModel(int position, String KEY_TAG) {
		// A position outside mList throws, and a missing key gives null.
		return mList.get(position).get(KEY_TAG);
	}

    public int getCount() {
        return mList.size();
    }

    public HashMap<String, Object> getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles convertView through the ArticleWrapper tag; any exception while binding returns the
     * row as far as it is bound.
     */
    public View getView (final int position, View convertView, ViewGroup parent) {
    	
    	View view = convertView;
    	try {
	    	
			ArticleWrapper wrapper = null;
			
	    	/* ---- L'equivalent du holder here : ---- */
	    	
			if (view == null) {
	    		view = this.context.getLayoutInflater().inflate(R.layout.article_row, parent, false);
	    		// A freshly inflated row gets a new wrapper, stored as its tag so a recycled row
	    		// can skip the lookups.
	    		wrapper = new ArticleWrapper(view);
	    		try {
	    			view.setTag(wrapper);
	    		}
	    		catch(Exception e) {
	    			return null; 
	    		}
			}
			else {
				wrapper = (ArticleWrapper)view.getTag();
			}
			
	    	
	    	/* ---- On renseigne les champs comme si c'etait un holder : ---- */
	    	
	    	String imgURL = (String) this.getModel(position, "image");
	    	Picasso.with(this.context).load(imgURL).into(wrapper.getIcon());
	    	wrapper.getTitre().setText( (CharSequence) this.getModel(position, "titre"));
	    	// The shared click listener reads this back to learn which row was pressed.
	    	wrapper.getTitre().setTag(position);	    	
	    	wrapper.getTexte().setText(Html.fromHtml((String) this.getModel(position, "intro")));
	    	wrapper.getDate().setText((CharSequence) this.getModel(position, "datepub"));
	    	wrapper.getRow().setOnClickListener(clickMultiListener);
	    	
	    	return view;
	    	
    	} catch(Exception e) {
    		// Returns whatever is bound so far; this is null if inflation itself threw.
    		return view;
    	}

    }

    private View.OnClickListener clickMultiListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		switch (v.getId()) {

    		case R.id.article_row:
    			/* Les resultats */
    			try { 
    				if(v.getTag() != null) {
    					// Sets the static index that the article screen later uses to pick its
    					// item from ControlerActivity.articleList.
    					ControlerActivity.articleItemPosition = (Integer) v.findViewById(R.id.article_titre).getTag();
    					parentActivity.selectItem(ControlerActivity.ARTICLE, null);
    				}
    			} catch(Exception e) {
    				// NOTE
    				// Il n'y a rien a faire si la conversion echoue..
    			}
    			break;


    		}
    	}
    };
    
}
