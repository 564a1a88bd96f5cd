/*
 * Holds the views of a details layout and finds each one lazily. Each getter searches the root
 * view passed to the constructor on its first call and keeps the result in a field, so later calls
 * skip findViewById. If the id is absent from the inflated layout, the field stays null, the
 * search is repeated on every call, and the getter returns null. Each lookup casts to the field's
 * widget type, so an id bound to another widget type throws ClassCastException. Only the
 * constructor is public; the getters are package-private.
 */
package com.teldelix.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DetailsViewWrapper {
	/**
	 * Filled from the id progCompl_gallery, whose name does not match this field.
	 */
	private Gallery trackerGallery;

	/**
	 * Every lookup searches under this view; it is set once and never replaced, so a wrapper
	 * serves one inflated view only.
	 */
	private View rootView = null;
	/**
	 * A null here means the view has not been found yet; these fields start null explicitly.
	 */
	private TextView header_bottom_line = null;
	private TextView header_bottom_text = null;
	private Button bt_habiter = null;
	private Button bt_investir = null;
	private Button bt_construire = null;
	private LinearLayout resultats_progressbar_layout = null;
	private ProgressBar resultats_progressbar = null;
	private TextView bt_agent = null;

	/**
	 * Fields from here have no initializer but still default to null, so the same first-call check
	 * applies to them.
	 */
	private LinearLayout details_container;

	private LinearLayout detail_vignettes;
	private ImageView detail_vignette1;
	private ImageView detail_vignette2;
	private ImageView detail_vignette3;
	private LinearLayout trackerLayout;
	private LinearLayout trackerTitre;

	private TextView nomProgramme;
	private TextView locProgramme;
	private TextView dptProgramme;
	private TextView nomAnnonceur;

	private LinearLayout lien_simulation_container;
	private TextView lien_simulation;
	private TextView lien_simulation_puce;

	private TextView label_selected;

	private WebView detail_WebView;
	private TextView ic_agent;
	private TextView detail_bt_appel_mini;
	private ImageView detail_bt_loc;
	private TextView detail_bt_partager;
	private TextView detail_ic_partager;
	private ImageView detail_large_bt_info;

	private Gallery detailGallery;
	private ImageView detail_galleryPrevBT;
	private ImageView detail_galleryNextBT;
	private LinearLayout detail_banner_container;
	private WebView detail_banner_webview;

	/**
	 * A null base is not checked here, so the first getter call throws NullPointerException.
	 */
	public DetailsViewWrapper(View base) {
		this.rootView = base;
	}

	/**
	 * First call finds R.id.header_bottom_line and caches it; later calls return the cached
	 * TextView.
	 */
	TextView get_header_bottom_line() {
		if (header_bottom_line == null) {
			header_bottom_line = (TextView) rootView
					.findViewById(R.id.header_bottom_line);
		}
		return (header_bottom_line);
	}

	/**
	 * Each of the three buttons is looked up and cached on its own, so fetching one does not fill
	 * the others.
	 */
	Button get_bt_habiter() {
		if (bt_habiter == null) {
			bt_habiter = (Button) rootView.findViewById(R.id.bt_habiter);
		}
		return (bt_habiter);
	}

	Button get_bt_investir() {
		if (bt_investir == null) {
			bt_investir = (Button) rootView.findViewById(R.id.bt_investir);
		}
		return (bt_investir);
	}

	Button get_bt_construire() {
		if (bt_construire == null) {
			bt_construire = (Button) rootView.findViewById(R.id.bt_construire);
		}
		return (bt_construire);
	}

	TextView get_header_bottom_text() {
		if (header_bottom_text == null) {
			header_bottom_text = (TextView) rootView
					.findViewById(R.id.header_bottom_text);
		}
		return (header_bottom_text);
	}

	LinearLayout get_resultats_progressbar_layout() {
		if (resultats_progressbar_layout == null) {
			resultats_progressbar_layout = (LinearLayout) rootView
					.findViewById(R.id.resultats_progressbar_layout);
		}
		return (resultats_progressbar_layout);
	}

	ProgressBar get_resultats_progressbar() {
		if (resultats_progressbar == null) {
			resultats_progressbar = (ProgressBar) rootView
					.findViewById(R.id.resultats_progressbar);
		}
		return (resultats_progressbar);
	}

	LinearLayout get_details_container() {
		if (details_container == null) {
			details_container = (LinearLayout) rootView
					.findViewById(R.id.details_container);
		}
		return (details_container);
	}

	LinearLayout get_detail_vignettes() {
		if (detail_vignettes == null) {
			detail_vignettes = (LinearLayout) rootView
					.findViewById(R.id.detail_vignettes);
		}
		return (detail_vignettes);
	}

	/**
	 * Uses the id detail_gallery, not a name matching the field.
	 */
	Gallery get_detailGallery() {
		if (detailGallery == null) {
			detailGallery = (Gallery) rootView.findViewById(R.id.detail_gallery);
		}
		return (detailGallery);
	}

	/**
	 * The three thumbnails have separate ids and getters, with no indexed access; adding a fourth
	 * needs a new field and getter.
	 */
	ImageView get_detail_vignette1() {
		if (detail_vignette1 == null) {
			detail_vignette1 = (ImageView) rootView
					.findViewById(R.id.detail_vignette1);
		}
		return (detail_vignette1);
	}

	ImageView get_detail_vignette2() {
		if (detail_vignette2 == null) {
			detail_vignette2 = (ImageView) rootView
					.findViewById(R.id.detail_vignette2);
		}
		return (detail_vignette2);
	}

	ImageView get_detail_vignette3() {
		if (detail_vignette3 == null) {
			detail_vignette3 = (ImageView) rootView
					.findViewById(R.id.detail_vignette3);
		}
		return (detail_vignette3);
	}

	TextView get_nomProgramme() {
		if (nomProgramme == null) {
			nomProgramme = (TextView) rootView.findViewById(R.id.nomProgramme);
		}
		return (nomProgramme);
	}

	TextView get_locProgramme() {
		if (locProgramme == null) {
			locProgramme = (TextView) rootView.findViewById(R.id.locProgramme);
		}
		return (locProgramme);
	}

	TextView get_dptProgramme() {
		if (dptProgramme == null) {
			dptProgramme = (TextView) rootView.findViewById(R.id.dptProgramme);
		}
		return (dptProgramme);
	}

	TextView get_nomAnnonceur() {
		if (nomAnnonceur == null) {
			nomAnnonceur = (TextView) rootView.findViewById(R.id.nomAnnonceur);
		}
		return (nomAnnonceur);
	}

	LinearLayout get_lien_simulation_container() {
		if (lien_simulation_container == null) {
			lien_simulation_container = (LinearLayout) rootView
					.findViewById(R.id.lien_simulation_container);
		}
		return (lien_simulation_container);
	}

	TextView get_lien_simulation_puce() {
		if (lien_simulation_puce == null) {
			lien_simulation_puce = (TextView) rootView
					.findViewById(R.id.lien_simulation_puce);
		}
		return (lien_simulation_puce);
	}

	TextView get_lien_simulation() {
		if (lien_simulation == null) {
			lien_simulation = (TextView) rootView
					.findViewById(R.id.lien_simulation);
		}
		return (lien_simulation);
	}

	/**
	 * Reads the id detail_bt_agent and casts it to TextView, not Button, despite the "bt_" prefix.
	 */
	TextView get_bt_agent() {
		if (bt_agent == null) {
			bt_agent = (TextView) rootView.findViewById(R.id.detail_bt_agent);
		}
		return (bt_agent);
	}

	/**
	 * Reads the id detail_ic_agent; field and id names differ.
	 */
	TextView get_ic_agent() {
		if (ic_agent == null) {
			ic_agent = (TextView) rootView.findViewById(R.id.detail_ic_agent);
		}
		return (ic_agent);
	}

	TextView get_detail_bt_appel_mini() {
		if (detail_bt_appel_mini == null) {
			detail_bt_appel_mini = (TextView) rootView
					.findViewById(R.id.detail_bt_appel_mini);
		}
		return (detail_bt_appel_mini);
	}

	/**
	 * Reads detail_bt_loc as an ImageView, unlike the neighbouring "bt" getters that return
	 * TextViews.
	 */
	ImageView get_detail_bt_loc() {
		if (detail_bt_loc == null) {
			detail_bt_loc = (ImageView) rootView.findViewById(R.id.detail_bt_loc);
		}
		return (detail_bt_loc);
	}

	TextView get_detail_bt_partager() {
		if (detail_bt_partager == null) {
			detail_bt_partager = (TextView) rootView
					.findViewById(R.id.detail_bt_partager);
		}
		return (detail_bt_partager);
	}

	TextView get_detail_ic_partager() {
		if (detail_ic_partager == null) {
			detail_ic_partager = (TextView) rootView
					.findViewById(R.id.detail_ic_partager);
		}
		return (detail_ic_partager);
	}

	ImageView get_detail_large_bt_info() {
		if (detail_large_bt_info == null) {
			detail_large_bt_info = (ImageView) rootView
					.findViewById(R.id.detail_large_bt_info);
		}
		return (detail_large_bt_info);
	}

	TextView get_label_selected() {
		if (label_selected == null) {
			label_selected = (TextView) rootView.findViewById(R.id.label_selected);
		}
		return (label_selected);
	}

	/**
	 * Reads the id detail_html as a WebView.
	 */
	WebView get_detail_WebView() {
		if (detail_WebView == null) {
			detail_WebView = (WebView) rootView.findViewById(R.id.detail_html);
		}
		return (detail_WebView);
	}

	LinearLayout get_trackerLayout() {
		if (trackerLayout == null) {
			trackerLayout = (LinearLayout) rootView
					.findViewById(R.id.trackerLayout);
		}
		return (trackerLayout);
	}

	ImageView get_detail_galleryPrevBT() {
		if (detail_galleryPrevBT == null) {
			detail_galleryPrevBT = (ImageView) rootView
					.findViewById(R.id.detail_galleryPrevBT);
		}
		return (detail_galleryPrevBT);
	}

	ImageView get_detail_galleryNextBT() {
		if (detail_galleryNextBT == null) {
			detail_galleryNextBT = (ImageView) rootView
					.findViewById(R.id.detail_galleryNextBT);
		}
		return (detail_galleryNextBT);
	}

	LinearLayout get_trackerTitre() {
		if (trackerTitre == null) {
			trackerTitre = (LinearLayout) rootView.findViewById(R.id.trackerTitre);
		}
		return (trackerTitre);
	}

	/**
	 * The tracker gallery comes from progCompl_gallery, so renaming that id in the layout breaks
	 * this lookup.
	 */
	Gallery get_trackerGallery() {
		if (trackerGallery == null) {
			trackerGallery = (Gallery) rootView
					.findViewById(R.id.progCompl_gallery);
		}
		return (trackerGallery);
	}

	LinearLayout get_detail_banner_container() {
		if (detail_banner_container == null) {
			detail_banner_container = (LinearLayout) rootView
					.findViewById(R.id.detail_banner_container);
		}
		return (detail_banner_container);
	}

	/**
	 * Reads the id detail_banner_wv; the field name differs from the id.
	 */
	WebView get_detail_banner_webview() {
		if (detail_banner_webview == null) {
			detail_banner_webview = (WebView) rootView
					.findViewById(R.id.detail_banner_wv);
		}
		return (detail_banner_webview);
	}

} // END Wrapper
