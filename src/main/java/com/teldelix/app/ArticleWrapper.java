/*
 * Caches the child views of one inflated article_row: each getter looks its view up by id on the
 * first call and returns the stored reference after that. getTexte returns the view with id
 * article_intro. ArticleAdapter keeps one wrapper per row as that row's tag, so recycled rows skip
 * the lookups.
 */
package com.teldelix.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArticleWrapper {
	  
	  RelativeLayout row = null;
	  TextView titre = null;
	  TextView texte = null;
	  TextView datepub = null;
	  ImageView icon = null;
	  /**
	   * Root of the inflated row; every lookup searches from here.
	   */
	  View base = null;
	  
	  ArticleWrapper(View base) {
	    this.base = base;
	  }

	  RelativeLayout getRow() {
	    if (row == null) {
	      row = (RelativeLayout) base.findViewById(R.id.article_row);
	    }
	    return (row);
	  }	  
	  
	  ImageView getIcon() {
	    if (icon == null) {
	      icon = (ImageView) base.findViewById(R.id.article_icon);
	    }
	    return icon;
	  }
	  
	  TextView getTitre() {
	    if (titre == null) {
	      titre = (TextView) base.findViewById(R.id.article_titre);
	    }
	    return titre;
	  }	 
	  
	  TextView getTexte() {
	    if (texte == null) {
	      texte = (TextView) base.findViewById(R.id.article_intro);
	    }
	    return texte;
	  }	   
	  
	  TextView getDate() {
	    if (datepub == null) {
	      datepub = (TextView) base.findViewById(R.id.article_date);
	    }
	    return datepub;
	  }	  
	  
}
