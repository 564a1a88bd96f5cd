/*
 * Collects localities from an XML feed into two parallel lists: listLocaliteParam gets
 * typeid=valeur strings and listLocaliteDisplay gets the matching nom_affiche, so index i of one
 * pairs with index i of the other. Boolean flags mark which element is open, and the shared buffer
 * is reset on every start and end tag. An entry is added when text arrives inside valeur, using
 * the typeid and nom_affiche last seen, so those must come before valeur in each record.
 */
package com.teldelix.app;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocaliteHandler extends DefaultHandler {
	  
	  private boolean in_nom = false;
	  private boolean in_nom_affiche = false;
	  private boolean in_typeid = false;
	  private boolean in_valeur = false;
	  private String nom_affiche = null;
	  private String typeid = null;
	  private String valeur = null;

	  /**
	   * Holds the text of the element being read; cleared at every start and end tag.
	   */
	  private StringBuilder stringBuilder = new StringBuilder();
	  public ArrayList<String> listLocaliteParam = new ArrayList<String>();
	  public ArrayList<String> listLocaliteDisplay = new ArrayList<String>();
   
	  public LocaliteHandler() {
	  }
    
	  @Override
	  public void startDocument() throws SAXException {
	  }

	  @Override
	  public void endDocument() throws SAXException {
	  }

	    /** Gets be called on opening tags like:
	     * <tag>
	     * Can provide attribute(s), when xml was like:
	     * <tag attribute="attributeValue">*/
	    @Override
	  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		  stringBuilder.setLength(0);
		  if (localName.equals("data") ) {	        	
		  } 
		  else if (localName.equals("geoloc") ) {	        	
		  } 
		  else if (localName.equals("nom") ) {
   	        in_nom = true;
		  } else if (localName.equals("nom_affiche")) {
		      in_nom_affiche = true;
		  } else if (localName.equals("typeid")) {
		      in_typeid = true;
		  } else if (localName.equals("valeur")) {
		      in_valeur = true;
		  }
    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	stringBuilder.setLength(0);
    	if (localName.equals("data") ) {	
	  } 
	  else if (localName.equals("geoloc") ) {	
	  }
	   else if (localName.equals("nom") ) {
		      in_nom = false;
   	 }else if (localName.equals("nom_affiche")) {
		    in_nom_affiche = false;
		} else if (localName.equals("typeid")) {
		    in_typeid = false;
		} else if (localName.equals("valeur")) {
		    in_valeur = false;
		}
    }
    
    public void characters(char[] ch, int start, int length) {
            if(in_nom) {
                stringBuilder.append(ch, start, length);
            } 
            if(in_nom_affiche) {
            	nom_affiche = stringBuilder.append(ch, start, length).toString();
            } 
            if(in_typeid) {
            	typeid = stringBuilder.append(ch, start, length).toString();
            } 
            if(in_valeur) {
            	valeur = stringBuilder.append(ch, start, length).toString();
            	// Example: typeid 12 and valeur 75 give the entry 12=75, with the last nom_affiche
            	// added at the same index of the display list.
            	listLocaliteParam.add(typeid + "=" + valeur);
            	listLocaliteDisplay.add(nom_affiche);
            }
    }
}
