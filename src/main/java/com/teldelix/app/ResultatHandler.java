/*
 * Turns a streamed XML result document into a list of string maps, one per BienInfo element, which
 * getList returns. As SAX walks the document, startElement and endElement raise and lower one
 * boolean per known element, and characters copies the text under the raised flag into the current
 * map, reformatting the stock and update-date values on the way. A new map is started when flag
 * text arrives. At the end of each BienInfo the map gets a flagID key and an inSelection marker,
 * checked against ControlerActivity.sended_list, before it is appended. In tracker mode, listings
 * already in that list are dropped and no thumbnails are fetched; in any other mode, the first
 * photo of up to 20 listings is fetched through Picasso during the parse.
 */
package com.teldelix.app;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultatHandler extends DefaultHandler {

	/**
	 * Read only by the Picasso thumbnail fetch in characters.
	 */
	private Context context = null;
	/**
	 * Compared case-insensitively with "tracker", which turns off thumbnail fetching and drops
	 * listings already in the selection; any other value keeps both behaviours off.
	 */
	private String type_resultat = "resultat";
	/**
	 * Fetch budget for the whole handler: it is decremented once per successful fetch and
	 * startDocument does not restore it, so a handler reused for a second document starts with
	 * what is left.
	 */
	private int max_preload_img = 20;

	/**
	 * Each in_ flag is set when its element starts and cleared when it ends, and characters stores
	 * text only while a flag is set; elements not named in startElement are ignored entirely.
	 */
	private boolean in_data = false;
	private boolean in_BienInfo = false;
	private boolean in_page_url = false;
	private boolean in_flag = false;
	private boolean in_bien_id = false;
	private boolean in_bien_programme = false;
	private boolean in_photo_url1 = false;
	private boolean in_photo_url2 = false;
	private boolean in_photo_url3 = false;
	private boolean in_photo_url4 = false;
	private boolean in_desc_livraison = false;
	private boolean in_firstPrice = false;
	private boolean in_bien_type = false;
	private boolean in_desc_datemaj = false;
	private boolean in_scellier = false;
	private boolean in_pinel = false;
	private boolean in_lmp = false;
	private boolean in_lmp_scellier = false;
	private boolean in_etudiante = false;
	private boolean in_services = false;
	private boolean in_hoteliere = false;
	private boolean in_senior = false;
	private boolean in_tourisme = false;
	private boolean in_scpi = false;
	
	private boolean in_desc_invest = false;
	private boolean in_only_invest = false;
	private boolean in_bool_invest = false;
	private boolean in_desc_environnement = false;
	private boolean in_desc_label_ecolo = false;

	private boolean in_desc_localisation = false;
	private boolean in_desc_description = false;
	private boolean in_desc_preview = false;
	private boolean in_desc_prestation = false;
	private boolean in_desc_protection = false;
	private boolean in_annonceur_id = false;
	private boolean in_annonceur_email = false;
	private boolean in_mention_commercial = false;
	private boolean in_keywords = false;
	private boolean in_annonceur_tel1 = false;
	private boolean in_annonceur_tel2 = false;
	private boolean in_annonceur_rs = false;
	private boolean in_client_id = false;
	private boolean in_idville = false;
	private boolean in_desc_stock = false;
	private boolean in_loc_ville = false;
	private boolean in_loc_cp = false;
	private boolean in_loc_departement = false;
	private boolean in_loc_numdpt = false;
	private boolean in_loc_region = false;
	private boolean in_loc_pays = false;
	private boolean in_desc_designation = false;
	private boolean in_loc_ville_lat = false;
	private boolean in_loc_ville_long = false;
	private boolean in_gps_prog = false;
	private boolean in_gps_bv = false;
	private boolean in_add_prog = false;
	private boolean in_add_bv = false;
	private boolean in_lien_simulation_url = false;
	private boolean in_lien_simulation_txt = false;
	
	private boolean in_promo_nom = false;
	private boolean in_promo_date = false;
	private boolean in_promo_flagH = false;
	private boolean in_promo_flagI = false;
	private boolean in_promo_mentions = false;
	private boolean in_promo_desc = false;

	/**
	 * Shared text buffer, emptied at every start and end tag, so it holds only the text seen since
	 * the last tag. SAX may split one text node into several characters calls, so each call
	 * appends and rewrites the map entry with the longer string, and the last call leaves the full
	 * value.
	 */
	private StringBuilder stringBuilder = new StringBuilder();
	
	/**
	 * Taken from the nbres attribute of data; stays 0 if that attribute is missing or not an
	 * integer, because the parse error is swallowed.
	 */
	public int nodeCounter = 0;
	/**
	 * Becomes true when the data element carries a resextend attribute, whatever its value, and
	 * nothing in this class sets it back to false.
	 */
	public boolean onlyComplResult = false;
	/**
	 * Reset by startDocument and set by endDocument, so it is true only once the parser has
	 * reached the end of the document.
	 */
	public Boolean endDoc = false;

	/**
	 * Kept listings in document order. startDocument does not clear it, so parsing a second
	 * document with the same handler appends to the same list.
	 */
	private ArrayList<HashMap<String,Object>> mylist = new ArrayList<HashMap<String,Object>>();
	/**
	 * Map being filled. It is replaced when flag text arrives, not when BienInfo starts, so within
	 * a BienInfo the flag element must come before the other fields for them to land in that
	 * listing's map.
	 */
	private HashMap<String,Object> myMapObj = new HashMap<String,Object>();

	/**
	 * type selects tracker or normal behaviour; mContext is kept only for Picasso.
	 */
	public ResultatHandler(String type, Context mContext) {
		super();

		type_resultat = type;
		this.context = mContext;
	}

	/**
	 * Only the counter and the end marker are reset here; the list, the current map and the fetch
	 * budget carry over.
	 */
	public void startDocument() throws SAXException {
		nodeCounter = 0;
		endDoc = false;
	}

	public void endDocument() throws SAXException {
		endDoc = true;
	}

	/**
	 * Elements are matched on localName only; qName and namespaceURI are not read, and any
	 * exception is swallowed so one bad element does not stop the parse.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		try {
			// Drops text seen before this tag, such as whitespace between elements, so the new
			// element's value starts empty.
			stringBuilder.setLength(0);

			if (localName.equals("data")) {
				in_data = true;
				// in_data is already set when this runs, so a missing or non-numeric nbres throws
				// here, leaves nodeCounter unchanged and skips the resextend check below.
				nodeCounter = Integer.parseInt(atts.getValue("nbres"));

				// Only the presence of the attribute matters.
				if (atts.getValue("resextend") != null)
					onlyComplResult = true;

			} else if (localName.equals("BienInfo")) {
				in_BienInfo = true;

			} else if (localName.equals("pageUrl")) {
				in_page_url = true;

			} else if (localName.equals("flag")) {
				in_flag = true;

			} else if (localName.equals("bien_id")) {
				in_bien_id = true;

			} else if (localName.equals("bien_programme")) {
				in_bien_programme = true;

			} else if (localName.equals("photo_url1")) {
				in_photo_url1 = true;

			} else if (localName.equals("photo_url2")) {
				in_photo_url2 = true;

			} else if (localName.equals("photo_url3")) {
				in_photo_url3 = true;

			} else if (localName.equals("photo_url4")) {
				in_photo_url4 = true;

			} else if (localName.equals("desc_livraison")) {
				in_desc_livraison = true;

			} else if (localName.equals("firstPrice")) {
				in_firstPrice = true;

			} else if (localName.equals("bien_type")) {
				in_bien_type = true;

			} else if (localName.equals("desc_datemaj")) {
				in_desc_datemaj = true;

			} else if (localName.equals("pinel")) {
				in_pinel = true;

			} else if (localName.equals("desc_invest")) {
				in_desc_invest = true;

			} else if (localName.equals("only_invest")) {
				in_only_invest = true;

			} else if (localName.equals("bool_invest")) {
				in_bool_invest = true;

			} else if (localName.equals("desc_environnement")) {
				in_desc_environnement = true;

			} else if (localName.equals("desc_label_ecolo")) {
				in_desc_label_ecolo = true;

			} else if (localName.equals("lmp")) {
				in_lmp = true;

			} else if (localName.equals("lmp_scellier")) {
				in_lmp_scellier = true;

			} else if (localName.equals("etudiante")) {
				in_etudiante = true;

			} else if (localName.equals("services")) {
				in_services = true;

			} else if (localName.equals("hoteliere")) {
				in_hoteliere = true;

			} else if (localName.equals("senior")) {
				in_senior = true;

			} else if (localName.equals("tourisme")) {
				in_tourisme = true;

			} else if (localName.equals("scpi")) {
				in_scpi = true;

			} else if (localName.equals("desc_localisation")) {
				in_desc_localisation = true;

			} else if (localName.equals("desc_description")) {
				in_desc_description = true;

			} else if (localName.equals("desc_preview")) {
				in_desc_preview = true;

			} else if (localName.equals("desc_prestation")) {
				in_desc_prestation = true;

			} else if (localName.equals("desc_protection")) {
				in_desc_protection = true;

			} else if (localName.equals("annonceur_id")) {
				in_annonceur_id = true;

			} else if (localName.equals("annonceur_email")) {
				in_annonceur_email = true;

			} else if (localName.equals("mention_commercial")) {
				in_mention_commercial = true;

			} else if (localName.equals("keywords")) {
				in_keywords = true;

			} else if (localName.equals("annonceur_tel1")) {
				in_annonceur_tel1 = true;

			} else if (localName.equals("annonceur_tel2")) {
				in_annonceur_tel2 = true;

			} else if (localName.equals("annonceur_rs")) {
				in_annonceur_rs = true;

			} else if (localName.equals("client_id")) {
				in_client_id = true;

			} else if (localName.equals("idville")) {
				in_idville = true;

			} else if (localName.equals("desc_stock")) {
				in_desc_stock = true;

			} else if (localName.equals("loc_ville")) {
				in_loc_ville = true;

			} else if (localName.equals("loc_cp")) {
				in_loc_cp = true;

			} else if (localName.equals("loc_departement")) {
				in_loc_departement = true;

			} else if (localName.equals("loc_numdpt")) {
				in_loc_numdpt = true;

			} else if (localName.equals("loc_region")) {
				in_loc_region = true;

			} else if (localName.equals("loc_pays")) {
				in_loc_pays = true;

			} else if (localName.equals("desc_designation")) {
				in_desc_designation = true;

			} else if (localName.equals("loc_ville_lat")) {
				in_loc_ville_lat = true;

			} else if (localName.equals("loc_ville_long")) {
				in_loc_ville_long = true;

			} else if (localName.equals("gps_prog")) {
				in_gps_prog = true;

			} else if (localName.equals("gps_bv")) {
				in_gps_bv = true;

			} else if (localName.equals("add_prog")) {
				in_add_prog = true;

			} else if (localName.equals("add_bv")) {
				in_add_bv = true;

			} else if (localName.equals("lien_simulation_url")) {
				in_lien_simulation_url = true;

			} else if (localName.equals("lien_simulation_txt")) {
				in_lien_simulation_txt = true;

			} else if (localName.equals("promo_nom")) {
				in_promo_nom = true;

			} else if (localName.equals("promo_date")) {
				in_promo_date = true;

			} else if (localName.equals("promo_flagH")) {
				in_promo_flagH = true;

			} else if (localName.equals("promo_flagI")) {
				in_promo_flagI = true;

			} else if (localName.equals("promo_mentions")) {
				in_promo_mentions = true;

			} else if (localName.equals("promo_desc")) {
				in_promo_desc = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Lowers the element's flag so later text is not stored under it; the end of BienInfo also
	 * completes and files the current listing.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			// Clearing here keeps trailing text after this tag out of the next element's value.
			stringBuilder.setLength(0);

			if (localName.equals("data")) {
				in_data = false;

			} else if (localName.equals("BienInfo")) {
				in_BienInfo = false;

				// The end of a BienInfo closes the current map.
				// The flag and bien_id values are concatenated. A missing value shows as "null" in
				// the key.
				myMapObj.put("flagID", myMapObj.get("flag") + "" + myMapObj.get("bien_id"));

				/* test si l'annonce a déjà été sélectionnée */
				if (isSelected(myMapObj.get("flagID").toString())) {
					// Marker values are the strings "true" and "false", not booleans.
					myMapObj.put("inSelection", "true");

					// clear also removes the flagID and inSelection keys just added, leaving the
					// map empty so the size test below skips it.
					if (type_resultat.equalsIgnoreCase("tracker"))
						myMapObj.clear();

				} else {
					myMapObj.put("inSelection", "false");
				}

				// Any map that was not cleared holds at least flagID and inSelection, so only
				// tracker listings found in the selection fail this test; for example, in tracker
				// mode with the flagID present, the size is 0 and nothing is added.
				if (myMapObj.size() > 1)
					mylist.add(myMapObj);

			} else if (localName.equals("pageUrl")) {
				in_page_url = false;

			} else if (localName.equals("flag")) {
				in_flag = false;

			} else if (localName.equals("bien_id")) {
				in_bien_id = false;

			} else if (localName.equals("bien_programme")) {
				in_bien_programme = false;

			} else if (localName.equals("photo_url1")) {
				in_photo_url1 = false;

			} else if (localName.equals("photo_url2")) {
				in_photo_url2 = false;

			} else if (localName.equals("photo_url3")) {
				in_photo_url3 = false;

			} else if (localName.equals("photo_url4")) {
				in_photo_url4 = false;

			} else if (localName.equals("desc_livraison")) {
				in_desc_livraison = false;

			} else if (localName.equals("firstPrice")) {
				in_firstPrice = false;

			} else if (localName.equals("bien_type")) {
				in_bien_type = false;

			} else if (localName.equals("desc_datemaj")) {
				in_desc_datemaj = false;

			} else if (localName.equals("pinel")) {
				in_pinel = false;

			} else if (localName.equals("desc_invest")) {
				in_desc_invest = false;

			} else if (localName.equals("only_invest")) {
				in_only_invest = false;

			} else if (localName.equals("bool_invest")) {
				in_bool_invest = false;

			} else if (localName.equals("desc_environnement")) {
				in_desc_environnement = false;

			} else if (localName.equals("desc_label_ecolo")) {
				in_desc_label_ecolo = false;

			} else if (localName.equals("lmp")) {
				in_lmp = false;

			} else if (localName.equals("lmp_scellier")) {
				in_lmp_scellier = false;

			} else if (localName.equals("etudiante")) {
				in_etudiante = false;

			} else if (localName.equals("services")) {
				in_services = false;

			} else if (localName.equals("hoteliere")) {
				in_hoteliere = false;

			} else if (localName.equals("senior")) {
				in_senior = false;

			} else if (localName.equals("tourisme")) {
				in_tourisme = false;

			} else if (localName.equals("scpi")) {
				in_scpi = false;

			} else if (localName.equals("desc_localisation")) {
				in_desc_localisation = false;

			} else if (localName.equals("desc_description")) {
				in_desc_description = false;

			} else if (localName.equals("desc_preview")) {
				in_desc_preview = false;

			} else if (localName.equals("desc_prestation")) {
				in_desc_prestation = false;

			} else if (localName.equals("desc_protection")) {
				in_desc_protection = false;

			} else if (localName.equals("annonceur_id")) {
				in_annonceur_id = false;

			} else if (localName.equals("annonceur_email")) {
				in_annonceur_email = false;

			} else if (localName.equals("mention_commercial")) {
				in_mention_commercial = false;

			} else if (localName.equals("keywords")) {
				in_keywords = false;

			} else if (localName.equals("annonceur_tel1")) {
				in_annonceur_tel1 = false;

			} else if (localName.equals("annonceur_tel2")) {
				in_annonceur_tel2 = false;

			} else if (localName.equals("annonceur_rs")) {
				in_annonceur_rs = false;

			} else if (localName.equals("client_id")) {
				in_client_id = false;

			} else if (localName.equals("idville")) {
				in_idville = false;

			} else if (localName.equals("desc_stock")) {
				in_desc_stock = false;

			} else if (localName.equals("loc_ville")) {
				in_loc_ville = false;

			} else if (localName.equals("loc_cp")) {
				in_loc_cp = false;

			} else if (localName.equals("loc_departement")) {
				in_loc_departement = false;

			} else if (localName.equals("loc_numdpt")) {
				in_loc_numdpt = false;

			} else if (localName.equals("loc_region")) {
				in_loc_region = false;

			} else if (localName.equals("loc_pays")) {
				in_loc_pays = false;

			} else if (localName.equals("desc_designation")) {
				in_desc_designation = false;

			} else if (localName.equals("loc_ville_lat")) {
				in_loc_ville_lat = false;

			} else if (localName.equals("loc_ville_long")) {
				in_loc_ville_long = false;

			} else if (localName.equals("gps_prog")) {
				in_gps_prog = false;

			} else if (localName.equals("gps_bv")) {
				in_gps_bv = false;

			} else if (localName.equals("add_prog")) {
				in_add_prog = false;

			} else if (localName.equals("add_bv")) {
				in_add_bv = false;

			} else if (localName.equals("lien_simulation_url")) {
				in_lien_simulation_url = false;

			} else if (localName.equals("lien_simulation_txt")) {
				in_lien_simulation_txt = false;

			} else if (localName.equals("promo_nom")) {
				in_promo_nom = false;

			} else if (localName.equals("promo_date")) {
				in_promo_date = false;

			} else if (localName.equals("promo_flagH")) {
				in_promo_flagH = false;

			} else if (localName.equals("promo_flagI")) {
				in_promo_flagI = false;

			} else if (localName.equals("promo_mentions")) {
				in_promo_mentions = false;

			} else if (localName.equals("promo_desc")) {
				in_promo_desc = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies text into the current map under a key that mostly matches the element name, except
	 * pageUrl, loc_ville_lat and loc_ville_long, which become page_url, lat and lng. desc_stock
	 * produces two keys. An exception ends handling of that chunk silently.
	 */
	public void characters(char[] ch, int start, int length) {
		try {
			if (in_flag) {
				// Every flag chunk starts a fresh map, so a listing's map begins with its flag
				// value; maps already added to mylist are left alone.
				myMapObj = new HashMap<String,Object>();
				myMapObj.put("flag", stringBuilder.append(ch, start, length).toString());
			}

			if (in_page_url) {
				myMapObj.put("page_url", stringBuilder.append(ch, start, length).toString());
			}

			if (in_bien_id) {
				myMapObj.put("bien_id", stringBuilder.append(ch, start, length).toString());
			}

			if (in_bien_programme) {
				myMapObj.put("bien_programme", stringBuilder.append(ch, start, length).toString());
			}

			if (in_photo_url1) {
				// Stored before the fetch, so the URL is kept even if the fetch fails.
				String photoUrl = stringBuilder.append(ch, start, length).toString();
				myMapObj.put("photo_url1", photoUrl);

				/* preload des miniatures limité en nombre */
				if ((!type_resultat.equalsIgnoreCase("tracker")) && (max_preload_img > 0)) {
					// Picasso's get() fetches synchronously and blocks the parsing thread. Picasso
					// rejects it on the main thread, and here that error, like any failed fetch,
					// is swallowed before the decrement, so a failure does not use up the budget.
					Picasso.with(context).load(Uri.parse(photoUrl)).get();

					// After 20 fetches, later listings keep their photo_url1 but are not fetched.
					--max_preload_img;
				}
			}

			if (in_photo_url2) {
				myMapObj.put("photo_url2", stringBuilder.append(ch, start, length).toString());
			}

			if (in_photo_url3) {
				myMapObj.put("photo_url3", stringBuilder.append(ch, start, length).toString());
			}

			if (in_photo_url4) {
				myMapObj.put("photo_url4", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_livraison) {
				myMapObj.put("desc_livraison", stringBuilder.append(ch, start, length).toString());
			}

			if (in_firstPrice) {
				myMapObj.put("firstPrice", stringBuilder.append(ch, start, length).toString());
			}

			if (in_bien_type) {
				myMapObj.put("bien_type", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_datemaj) {
				// Stored as DD/MM/YYYY through the dateMaj format, or as an empty string if the
				// text is shorter than ten characters.
				myMapObj.put("desc_datemaj", formatString("dateMaj", stringBuilder.append(ch, start, length).toString()));
			}

			if (in_desc_invest) {
				myMapObj.put("desc_invest", stringBuilder.append(ch, start, length).toString());
			}

			if (in_only_invest) {
				myMapObj.put("only_invest", stringBuilder.append(ch, start, length).toString());
			}

			if (in_bool_invest) {
				myMapObj.put("bool_invest", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_environnement) {
				myMapObj.put("desc_environnement", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_label_ecolo) {
				myMapObj.put("desc_label_ecolo", stringBuilder.append(ch, start, length).toString());
			}

			if (in_scellier) {
				myMapObj.put("scellier", stringBuilder.append(ch, start, length).toString());
			}

			if (in_pinel) {
				myMapObj.put("pinel", stringBuilder.append(ch, start, length).toString());
			}

			if (in_lmp) {
				myMapObj.put("lmp", stringBuilder.append(ch, start, length).toString());
			}

			if (in_lmp_scellier) {
				myMapObj.put("lmp_scellier", stringBuilder.append(ch, start, length).toString());
			}

			if (in_etudiante) {
				myMapObj.put("etudiante", stringBuilder.append(ch, start, length).toString());
			}

			if (in_services) {
				myMapObj.put("services", stringBuilder.append(ch, start, length).toString());
			}

			if (in_hoteliere) {
				myMapObj.put("hoteliere", stringBuilder.append(ch, start, length).toString());
			}

			if (in_senior) {
				myMapObj.put("senior", stringBuilder.append(ch, start, length).toString());
			}

			if (in_tourisme) {
				myMapObj.put("tourisme", stringBuilder.append(ch, start, length).toString());
			}

			if (in_scpi) {
				myMapObj.put("scpi", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_localisation) {
				myMapObj.put("desc_localisation", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_description) {
				myMapObj.put("desc_description", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_preview) {
				myMapObj.put("desc_preview", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_prestation) {
				myMapObj.put("desc_prestation", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_protection) {
				myMapObj.put("desc_protection", stringBuilder.append(ch, start, length).toString());
			}

			if (in_annonceur_id) {
				myMapObj.put("annonceur_id", stringBuilder.append(ch, start, length).toString());
			}

			if (in_annonceur_email) {
				myMapObj.put("annonceur_email", stringBuilder.append(ch, start, length).toString());
			}

			if (in_mention_commercial) {
				myMapObj.put("mention_commercial", stringBuilder.append(ch, start, length).toString());
			}

			if (in_keywords) {
				myMapObj.put("keywords", stringBuilder.append(ch, start, length).toString());
			}

			if (in_annonceur_tel1) {
				myMapObj.put("annonceur_tel1", stringBuilder.append(ch, start, length).toString());
			}

			if (in_annonceur_tel2) {
				myMapObj.put("annonceur_tel2", stringBuilder.append(ch, start, length).toString());
			}

			if (in_annonceur_rs) {
				myMapObj.put("annonceur_rs", stringBuilder.append(ch, start, length).toString());
			}

			if (in_client_id) {
				myMapObj.put("client_id", stringBuilder.append(ch, start, length).toString());
			}

			if (in_idville) {
				myMapObj.put("idville", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_stock) {
				// Both are built from the text accumulated so far.
				String desc_stock = stringBuilder.append(ch, start, length).toString();
				// Both formatters run on every chunk of accumulated text, and the call for the
				// final chunk leaves the values for the full stock string.
				myMapObj.put("desc_stockMini", formatString("MinStock", desc_stock));
				myMapObj.put("desc_stock", formatString("AllStock", desc_stock));
			}

			if (in_loc_ville) {
				myMapObj.put("loc_ville", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_cp) {
				myMapObj.put("loc_cp", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_departement) {
				myMapObj.put("loc_departement", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_numdpt) {
				myMapObj.put("loc_numdpt", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_region) {
				myMapObj.put("loc_region", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_pays) {
				myMapObj.put("loc_pays", stringBuilder.append(ch, start, length).toString());
			}

			if (in_desc_designation) {
				myMapObj.put("desc_designation", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_ville_lat) {
				// Coordinates are kept as strings, under the short keys lat and lng.
				myMapObj.put("lat", stringBuilder.append(ch, start, length).toString());
			}

			if (in_loc_ville_long) {
				myMapObj.put("lng", stringBuilder.append(ch, start, length).toString());
			}

			if (in_gps_prog) {
				myMapObj.put("gps_prog", stringBuilder.append(ch, start, length).toString());
			}

			if (in_gps_bv) {
				myMapObj.put("gps_bv", stringBuilder.append(ch, start, length).toString());
			}

			if (in_add_prog) {
				myMapObj.put("add_prog", stringBuilder.append(ch, start, length).toString());
			}

			if (in_add_bv) {
				myMapObj.put("add_bv", stringBuilder.append(ch, start, length).toString());
			}

			if (in_lien_simulation_url) {
				myMapObj.put("lien_simulation_url", stringBuilder.append(ch, start, length).toString());
			}

			if (in_lien_simulation_txt) {
				myMapObj.put("lien_simulation_txt", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_nom) {
				myMapObj.put("promo_nom", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_date) {
				myMapObj.put("promo_date", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_flagH) {
				myMapObj.put("promo_flagH", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_flagI) {
				myMapObj.put("promo_flagI", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_mentions) {
				myMapObj.put("promo_mentions", stringBuilder.append(ch, start, length).toString());
			}

			if (in_promo_desc) {
				myMapObj.put("promo_desc", stringBuilder.append(ch, start, length).toString());
			}

		} catch (Exception e) {			
		}
	}

	/**
	 * Reverses the digits, then rebuilds them from the end and puts a space before every third
	 * character, grouping thousands for display: "1455000" gives "1 455 000".
	 */
	private String numberFormat(String number) {
		try {
			if (number != null) {
				// Splitting on the empty pattern yields one element per character.
				String []arrString = number.split("");
				String revString = "";
				
				// Reverses the digits so that the loop below can count groups of three from the
				// rightmost digit.
				for (Integer i=arrString.length-1; i>=0; --i) {
					revString += arrString[i];
				}

				arrString = revString.split("");
				number = "";

				// Prepending each reversed character restores the original order while i counts
				// digits from the right. For "12345", the reversed "54321" gives "5", "45", "
				// 345", "2 345", then "12 345".
				for (Integer i=0; i<arrString.length; ++i) {
					number = arrString[i] + number;

					// The second condition stops a space before the first digit when the length is
					// a multiple of three: for "455000", i=5 is the last index, so the result is
					// "455 000", not " 455 000".
					if ((i%3) == 2 && i < arrString.length-1)
						number = " " + number;
				}
			}
		} catch (Exception e) { }

		// A null argument comes back as null.
		return number;
	}

	/**
	 * Stock text is a comma-separated list of items, each a room count and a price joined by "|"
	 * or "x". Counts 0, 8 and 9 mean studio, house and duplex. An unknown formatKey returns text
	 * unchanged, and any parse error returns the text as built so far.
	 */
	private String formatString(String formatKey, String text) {
		try {
			// One HTML line per item. For example, "2|150000,0|0" gives "2 pièces à partir de 150
			// 000 €" and "Studio", each followed by "<br />\n".
			if (formatKey.equalsIgnoreCase("AllStock")) { /* itération sur tous les items */
				// A null stock string becomes an empty string in this branch only.
				if (text == null)
					return "";
				String []explodeStr = text.split(",");
				text = "";

				for (int i=0; i<explodeStr.length; ++i) {
					String	typeLogement;
					String s = "";
					// Turning "|" into "x" lets a single split handle both separators; nbPrix[0]
					// is the room count and nbPrix[1] the price.
					String []nbPrix = explodeStr[i].replace("|", "x").split("x");

					/* singulier ou pluriel selon le nombre de pièces */
					if (Integer.parseInt(nbPrix[0]) > 1)
						s = "s";

					// The plural suffix only affects the default case, so 2 gives "2 pièces" and 1
					// gives "1 pièce".
					if (nbPrix[0].equals("0"))
						typeLogement = "Studio";
					else if (nbPrix[0].equals("8"))
						typeLogement = "Maison";
					else if (nbPrix[0].equals("9"))
						typeLogement = "Duplex";
					else
						typeLogement = nbPrix[0] + " pièce" + s;

					/* Eviter les annonces "logement à partir de 0€" */
					text += typeLogement;
					// An item without a price part throws here, after its type was appended, so
					// the result ends with that type and no line break.
					if (Integer.parseInt(nbPrix[1]) > 0) {
						String prix = numberFormat(nbPrix[1]);


						text += " à partir de "+ prix +" €";
					}

					// Every complete item, with or without a price, ends with an HTML break plus a
					// newline.
					text += "<br />\n";
				}
			}

			else if (formatKey.equalsIgnoreCase("MinStock")) { /* liste courte des types de logement */
				
				// There is no null check here: a null text throws, the exception is swallowed, and
				// null is returned.
				String []explodeStr = text.split(",");
				text = "";
				
				// Summary state: addPiece records whether any numeric room count was seen, s turns
				// plural once any count from 2 to 7 appears and is never reset, and maison and
				// duplex hold suffixes added after all counts.
				Boolean addPiece = false;
				String s = "";
				String maison = "";
				String duplex = "";

				for (int i=0; i<explodeStr.length; ++i) {
					String typeLogement = "";
					String []nbPrix = explodeStr[i].replace("|", "x").split("x");

					/* pluriel dès qu'un item compte plus d'une pièce (8 et 9 sont maison et duplex) */
					if (Integer.parseInt(nbPrix[0]) > 1 && Integer.parseInt(nbPrix[0]) < 8)
						s = "s";

					// Prices are ignored in this branch; only the room counts shape the summary.
					switch (Integer.parseInt(nbPrix[0])) {
						case 0:
							typeLogement = "studio, ";
							break;
						case 8:
							maison = ", maison";
							break;
						case 9:
							duplex = ", duplex";
							break;
						default:
							typeLogement = nbPrix[0] + ",";
							addPiece = true;
							break;
					}
					// Trace for "0|0,2|1,3|1,8|0": text grows to "studio, 2,3,", and maison
					// becomes ", maison". The trailing comma is then cut, giving "studio, 2,3",
					// then "studio, 2,3 pièces", then "studio, 2,3 pièces, maison".
					text += typeLogement;
				}

				/* effacer le dernier caractère */
				if (text.length() > 0)
					text = text.substring(0, text.length()-1);

				// One unit word follows the whole list of counts, so "2,3" reads as "2,3 pièces".
				if (addPiece)
					text += " pièce" + s;

				// House and duplex always come last, in that order, whatever their position in the
				// input. With no other items the text starts with ", ", which the next step
				// strips, so "8|0" gives "maison".
				text += maison + duplex;
				/* maison ou duplex seuls */
				if (text.startsWith(", "))
					text = text.substring(2);
			}

			else if (formatKey.equalsIgnoreCase("MinStock2")) { /* premier item seulement */
				// Describes only the first item: "3|250000,0|0" gives "3 pièces à partir de 250
				// 000 €".
				String s = "";
				String []explodeStr = text.split(",");
				String []nbPrix = explodeStr[0].replace("|", "x").split("x");

				/* singulier ou pluriel selon le nombre de pièces */
				if (Integer.parseInt(nbPrix[0]) > 1)
					s = "s";

				String	typeLogement;

				text = "";

				// Unlike AllStock, house and duplex are lowercase here, while Studio keeps its
				// capital.
				if (nbPrix[0].equals("0"))
					typeLogement = "Studio";
				else if (nbPrix[0].equals("8"))
					typeLogement = "maison";
				else if (nbPrix[0].equals("9"))
					typeLogement = "duplex";
				else
					typeLogement = nbPrix[0] + " pièce" + s;

				text = typeLogement;

				/* Eviter les annonces "logements à partir de 0€" */
				if (Integer.parseInt(nbPrix[1]) > 0) {
					// Prices of 0 were skipped just above, so only positive prices get the grouped
					// "à partir de" suffix.
					String prix = numberFormat(nbPrix[1]);


					text += " à partir de "+ prix +" €";
				}

			}

			else if (formatKey.equalsIgnoreCase("dateMaj")) {
				// Only the first ten characters are read, expected as YYYY-MM-DD; anything after
				// them, such as a time, is dropped.
				if (text.length() < 10)
					return "";
				// Text with fewer than three dash-separated parts throws on the index below, and
				// the catch returns the original text unchanged.
				String []explodeStr = text.substring(0, 10).split("-");

				// Reorders YYYY-MM-DD into DD/MM/YYYY.
				text = explodeStr[2] +"/"+ explodeStr[1] +"/"+ explodeStr[0];
			}
		} catch (Exception e) { }

		return text;
	}

	/**
	 * Returns the handler's own list object, which a later parse keeps appending to; the from
	 * argument is not read.
	 */
	public ArrayList<HashMap<String,Object>> getList(String from) {
		return mylist;
	}

	/**
	 * flagID is the concatenated flag and bien_id built at the end of each BienInfo, and the
	 * method is read-only.
	 */
	public Boolean isSelected(String flagID) {
		try {
			// sended_list is a dot-separated list of flagIDs; the dot is escaped because split
			// takes a regular expression. A null list throws and ends up as false.
			String []array_ref_sended = ControlerActivity.sended_list.split("\\.");
			
			for (int i=0; i<array_ref_sended.length; ++i) {
				// The match ignores case and stops at the first equal entry.
				if (array_ref_sended[i].equalsIgnoreCase(flagID))
					return true;				
			}
		} catch (Exception e) { }

		return false;
	}

}
