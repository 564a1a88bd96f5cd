/*
 * Supplies one ImageView per photo URL for a Gallery, loading each image with Picasso.
 */
package com.teldelix.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Galerie photo de la fiche programme (DetailsFragment) : une image par URL, chargee par Picasso.
 */
public class WebGalleryAdapter extends BaseAdapter {

	private Activity context;
	private List<String> urls;

	public WebGalleryAdapter(Activity context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A new view is made only when none is recycled, and its size and scaling are set once.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			// FIT_CENTER keeps the photo's proportions inside the cell.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The app icon shows until the photo has loaded.
		Picasso.with(context).load(urls.get(position)).placeholder(R.drawable.icon).into(imageView);
		return imageView;
	}
}
