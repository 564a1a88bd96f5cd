package com.teldelix.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*** 
 *    * XML Handler
 *    */
public class XMLHandler extends DefaultHandler {

	/**
	 * SAX handler that turns each BienInfo element into a map. It always fills the habiter list,
	 * and fills the investir list only when the type is "opportunites".
	 */
	private Context context=null;
	private String type_resultat="";
		
	private boolean in_data;
	private boolean in_BienInfo;
	private boolean in_nom_region;	//	Nom de la region
	private boolean in_idregion;	//	ID de la region
	private boolean in_promo_flagI;
	private boolean in_promo_flagH;
	//
	private boolean in_href;	// URL action clicable en accueil
	private boolean in_txt;// txt
	
	// This is where we build our elements. It is far more efficient to 
	// declare a single StringBuilder object outside of any methods, once,
	// and then to setLength(0) on it each time its needed.
	private StringBuilder stringBuilder = new StringBuilder();
	
	// Number of entries announced by the "data" node
	public int nodeCounter = 0;
	public boolean onlyComplResult=false;
	// End document 
	public Boolean endDoc=false;
	//
	private ArrayList<HashMap<String, Object>> xmlListHabiter = new ArrayList<HashMap<String,Object>>();
	private HashMap<String, Object> xmlMapObjHabiter = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> xmlListInvestir = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> xmlMapObjInvestir = new HashMap<String, Object>();


	// Constructor
	public XMLHandler(String type,Context ctx) {
		super();
		type_resultat=type;
		context=ctx;
	}
	
	/******************** Document Handler methods ***********************/
	
	public void startDocument() throws SAXException {
		//
		nodeCounter=0;
		// The lists are not reset here, so parsing a second document with the same handler appends
		// to the earlier results.
		endDoc=false;
	}
	
	// Action statement
	public void endDocument() throws SAXException{
		//
		endDoc=true;
	}
	
	// Handle specified tags
	public void startElement(String namespaceURI, 
							 String localName, 
							 String qName, 
							 Attributes atts) 
	throws SAXException {	   

		try {		
		// Get ready for text
		stringBuilder.setLength(0);

		if (localName.equals("data")) {
			in_data=true;
			// A missing or non-numeric nbres throws and is swallowed, leaving nodeCounter at 0
			// from startDocument.
			nodeCounter=Integer.parseInt(atts.getValue("nbres"));
			}
		else
		if (localName.equals("BienInfo")) {
			in_BienInfo=true;
			// A fresh map per BienInfo, so maps already added to a list are not overwritten.
			xmlMapObjHabiter= new HashMap<String, Object>();
			if(type_resultat=="opportunites")
			xmlMapObjInvestir= new HashMap<String, Object>();
		}
		else
		if (localName.equals("nom_region")) {// nom de la region
			in_nom_region=true;
		}
		else
		if (localName.equals("idregion")) {// id de la region
			in_idregion=true;
		}
		else
		if (localName.equals("promo_flagI")) {// Activation promo investir
			in_promo_flagI=true;
		}
		else
		if (localName.equals("promo_flagH")) {// Activation promo habiter
			in_promo_flagH=true;
		}
		else
		if (localName.equals("href")) {// Referencement de la region
			in_href=true;
		}
		else
		if (localName.equals("txt")) {// TXT
			in_txt=true;
		}
		/**************************************/
						 
		} catch (Exception e) {			
		}		
	}
	
	// Clear node specific data on each closing tag	
	public void endElement(String namespaceURI, 
							 String localName, 
							 String qName) 
	throws SAXException {	    
		// Get ready for text
		try {
		stringBuilder.setLength(0);
				
		/**************************************/
		if (localName.equals("data")) {
			in_data=false;
		}
		else
		if (localName.equals("BienInfo")) {//fin de la section Bien
			in_BienInfo=false;
			if(type_resultat=="opportunites"){
			// Maps whose promo flag never appeared are emptied, so the size check below drops
			// them.
			if(xmlMapObjHabiter.get("promo_flagH")==null)
			xmlMapObjHabiter.clear(); //se débarasser proprement du contenu si pas de promo d'activée
			if(xmlMapObjInvestir.get("promo_flagI")==null)
			xmlMapObjInvestir.clear(); //se débarasser proprement du contenu si pas de promo d'activée
			}
		// At least two keys are needed. A map holding only nom_region, or one cleared above, is
		// not added.
		if(xmlMapObjHabiter.size()>1)
		xmlListHabiter.add(xmlMapObjHabiter);
		if(type_resultat=="opportunites"&&xmlMapObjInvestir.size()>1)
		xmlListInvestir.add(xmlMapObjInvestir);
		}
		else
		if (localName.equals("nom_region")) {
			in_nom_region=false;
		}
		else
		if (localName.equals("idregion")) {
			in_idregion=false;
		}
		else
		if (localName.equals("promo_flagI")) {
			in_promo_flagI=false;
		}
		else
		if (localName.equals("promo_flagH")) {
			in_promo_flagH=false;
		}
		else
		if (localName.equals("href")) {
			in_href=false;
		}
		else
		if (localName.equals("txt")) {// TXT 1
			in_txt=false;
		}
		}
		catch(Exception e)
		{
		}
	}
	
	
	// Capture characters ...
	public void characters(char[] ch,
							int start, 
							int length) {//ch contient les donnees
		try{
		//
		// Get the value and append it to the
		// current string buffer
		//
		if (in_nom_region) {String nom_region=stringBuilder.append(ch, start, length).toString();
			xmlMapObjHabiter.put("nom_region",nom_region);
			if(type_resultat=="opportunites"){
			xmlMapObjInvestir.put("nom_region",nom_region);
			}
		}
		if (in_idregion) {String idregion=stringBuilder.append(ch, start, length).toString();
			xmlMapObjHabiter.put("idregion",idregion);
			if(type_resultat=="opportunites"){
			xmlMapObjInvestir.put("idregion",idregion);
			}
		}		
		
		// promo_flagI goes only to the investir map. promo_flagH, href and txt go only to the
		// habiter map.
		if (in_promo_flagI) {String promo_flagI=stringBuilder.append(ch, start, length).toString();
			xmlMapObjInvestir.put("promo_flagI",promo_flagI);			
		}
		if (in_promo_flagH) {String promo_flagH=stringBuilder.append(ch, start, length).toString();
			xmlMapObjHabiter.put("promo_flagH",promo_flagH);			
		}
		if (in_href) {String href=stringBuilder.append(ch, start, length).toString();
			xmlMapObjHabiter.put("href",href);
		}
		if (in_txt) {String txt=stringBuilder.append(ch, start, length).toString();
			xmlMapObjHabiter.put("txt",txt);
			}
		//
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns the handler's own lists, not copies, and null for any type other than habiter or
	 * investir. The "from" argument is not read.
	 */
	public ArrayList<HashMap<String, Object>> getList(String type,String from) {
		return type.equalsIgnoreCase("habiter")?xmlListHabiter:type.equalsIgnoreCase("investir")?xmlListInvestir:null;
	}
}
