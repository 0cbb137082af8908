/*
 * Holds one advert read from an XML element's id, style, type, path and url attributes; AdvertList
 * builds one per matching element and finds them by id.
 */
package utils;

import org.w3c.dom.Element;

public class Advert {
	
	public String id,style,type;
	public String path;
	public String url;
	
	public Advert (Element elem) {
		
		this.id = elem.getAttribute("id");
		this.style = elem.getAttribute("style");
		this.type = elem.getAttribute("type");				
		this.path = elem.getAttribute("path");
		this.url = elem.getAttribute("url");

	}       

}
