/*
 * Declares three SAX-style callbacks that a parser takes when a containing handler forwards
 * element and text events to it.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface XmlParserInterface {

	void characters(char[] ch, int start, int length) throws SAXException;

	void endElement(String uri, String localName, String name) throws SAXException;

	void StartElement(String uri, String localName, String name, Attributes attributes) throws SAXException ;

}
