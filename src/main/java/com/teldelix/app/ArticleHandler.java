/*
 * Builds a list of article maps from an XML stream with SAX: a data element carrying an nbres
 * count wraps BienInfo items, each holding titre, intro, texte, datepub and images elements.
 * startElement and endElement set or clear one boolean per element and empty the shared text
 * buffer. characters appends text to that buffer and writes the growing string into the current
 * map, and the map is appended to articleList when its BienInfo closes. A new map is begun only
 * when titre text arrives, so within an item the title must come before the other fields. The
 * first ten image URLs are fetched synchronously through Picasso while parsing, so the parse
 * blocks on those downloads.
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

public class ArticleHandler extends DefaultHandler {
    
	// ===========================================================
    // Variables
    // ===========================================================
    private boolean in_data = false;
    private boolean in_BienInfo = false;
    private boolean in_titre = false;
    private boolean in_intro = false;
    private boolean in_texte = false;
    private boolean in_datepub = false;
    private boolean in_image = false;
    /**
     * Decremented once per successful preload; at zero, later image URLs are only stored.
     */
    private int max_preload_img = 10;
    private String img_url = null;
    
    /**
     * Holds the text of the current element only, since both start and end callbacks empty it.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Starts at the nbres attribute and grows by one per kept item, e.g. nbres 5 followed by three
     * kept items leaves 8.
     */
    public int nodeCounter = 0;
    /**
     * False from startDocument until endDocument runs, so a caller can tell whether the parse
     * reached the end.
     */
    public Boolean endDoc = false;
    
    /* Parsed articles, one HashMap per item, kept in document order. */
    public ArrayList<HashMap<String, Object>> articleList = new ArrayList<HashMap<String, Object>>();
    
    /* Item currently being filled */
    private HashMap<String, Object> myMapObj = new HashMap<String, Object>();
    private Context context;    
    
    /**
     * The context is used only to obtain the Picasso instance for preloading.
     */
    public ArticleHandler (Context context) {
    	this.context = context;
    }

    
    // ===========================================================
    // Methods
    // ===========================================================
    
    @Override
    public void startDocument() throws SAXException {
    	
    	// Resets the counters only; articleList is not emptied, so parsing again with the same
    	// handler appends to the earlier results.
    	this.nodeCounter = 0;
    	this.endDoc = false;

    }

    @Override
    public void endDocument() throws SAXException {

    	this.endDoc = true;
    	
    }
    
    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts) throws SAXException {
   
    	try {
    		
		    this.stringBuilder.setLength(0);
		    
		         if (localName.equals("data")) {
		        	 this.in_data = true;
		             // A missing or non-numeric nbres throws inside the try, so in_data is already
		             // set but nodeCounter keeps its earlier value.
		             this.nodeCounter = Integer.parseInt(atts.getValue("nbres"));
		         }
		         else if (localName.equals("BienInfo")) { 
		           this.in_BienInfo = true;
		         }
		         else if (localName.equals("titre")) { 
		        	 this.in_titre = true;
		         }		   
		         else if (localName.equals("intro")) { 
		        	 this.in_intro = true;
		         }		
		         else if (localName.equals("texte")) { 
		        	 this.in_texte = true;
		         }
		         else if (localName.equals("datepub")) { 
		        	 this.in_datepub = true;
		         }	
		         else if (localName.equals("images")) { 
		        	 // The element is "images", but its text is stored under the key "image".
		        	 this.in_image = true;
		         }	         
		         
    	} catch(Exception e) {}
    
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
   
    	try {
    		
		    // Clearing here as well keeps text that follows a closed child from being appended to
		    // that child's value.
		    this.stringBuilder.setLength(0);
		    
		    if (localName.equals("data")) { 
		        this.in_data = false;
		    } else if (localName.equals("BienInfo")) { 
		        this.in_BienInfo = false;
		        // Add the item to the arraylist
		        if (this.myMapObj.size() > 1) {
		        	this.articleList.add(this.myMapObj);
		            // Increase counter
		        	this.nodeCounter ++;
		        }
		    }  else if (localName.equals("titre")) { 
		       this.in_titre = false;
		    }		    
		    else if (localName.equals("intro")) { 
		        this.in_intro = false;
		    }
		    else if (localName.equals("texte")) { 
			       this.in_texte = false;
			} 	    
			else if (localName.equals("datepub")) { 
			      this.in_datepub = false;
			} 
			else if (localName.equals("images")) { 
			      this.in_image = false;
			} 
		    
    	} catch(Exception e) {}
		    
    }

    /** The string builder is cleared in startElement and endElement, so
     it accumulates the text chunks of the current element only. */

    @Override
    public void characters(char ch[], int start, int length) {

    	try {    	
	    	
		        // characters may deliver one element's text in several chunks; each chunk replaces
		        // the map, but the buffer holds all chunks so far, so the last map still has the
		        // full title.
		        if (this.in_titre) {    
		            // Cree une hashMap pour stocker les donnees de chaque item :
		        	this.myMapObj = new HashMap<String, Object>();
		            this.myMapObj.put("titre", this.stringBuilder.append(ch, start, length).toString());
		        }	        
		        if (this.in_intro) {    
		        	// Each chunk overwrites the entry with the longer buffer string, so the final
		        	// put holds the whole text.
		        	this.myMapObj.put("intro", this.stringBuilder.append(ch, start, length).toString());
		        }	
		        if (this.in_texte) {    
		            this.myMapObj.put("texte", this.stringBuilder.append(ch, start, length).toString());
		        }
		        if (this.in_datepub) {    
		            this.myMapObj.put("datepub", this.stringBuilder.append(ch, start, length).toString());
		        }		        
		        if (this.in_image) {    
		        	this.img_url = this.stringBuilder.append(ch, start, length).toString();
		            this.myMapObj.put("image", this.img_url);
		            // Preload image i < max_preload_img :
		            if (this.max_preload_img > 0) {		            		
		            	// get blocks until the image is fetched and its result is discarded; if it
		            	// throws, the catch below skips the decrement, so a failed preload does
		            	// not use up one of the ten.
		            	Picasso.with(this.context).load(Uri.parse(this.img_url)).get();		
		            	this.max_preload_img --;
		            }
		        }			
		        
    	} catch(Exception e) {}
    
    }
    
    // ===========================================================
    // Getter & Setter
    // ===========================================================
    
    public ArrayList<HashMap<String, Object>> getArticles(){
        // Returns the handler's own list, so later parses change what the caller holds.
        return this.articleList;
    }
    
}
