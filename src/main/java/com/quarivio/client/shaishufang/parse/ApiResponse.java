/*
 * Turns SAX events into path-addressed callbacks. The handler keeps the slash-joined names of the
 * open elements and calls start() before pushing a name and end() after popping it, so both hooks
 * see the parent path. Subclasses override these hooks to build their objects, and the default
 * end() fills the map that value() reads. getHandler() builds the handler once and reuses it.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * Base of the result objects that the api wrappers fill. Its handler hands each element to the
 * subclass with the path of its parents ("/result/books/item"): start() when it opens, end() with
 * its trimmed text when it closes; by default end() keeps the text of each child of result, and
 * the text of result itself under "". A hash element goes to getHash() as BaseParser does.
 */
public abstract class ApiResponse extends BaseParser {
	private DefaultHandler handler;
	private final HashMap<String, String> values = new HashMap<String, String>();

	/** The text of the child of result with this name ("" for result itself), or null. */
	protected String value(String name) {
		return values.get(name);
	}

	public DefaultHandler getHandler() {
		if (handler == null)
			handler = createHandler();
		return handler;
	}

	@Override
	public DefaultHandler createHandler() {
		return new ResponseHandler();
	}

	protected void start(String path, String name, Attributes attributes) {
	}

	protected void end(String path, String name, String text) {
		if ("/result".equals(path))
			values.put(name, text);
		else if ("".equals(path) && "result".equals(name))
			values.put("", text);
	}

	protected class ResponseHandler extends BaseHandler {
		private final StringBuilder path = new StringBuilder();
		private StringBuilder text;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// While state is -1 the element is left to the base handler alone and the path is not
			// extended. endElement mirrors this, so every push still has a matching pop.
			if (state == -1)
				return;
			String tag = localName.length() > 0 ? localName : name;
			start(path.toString(), tag, attributes);
			path.append('/').append(tag);
			// Starting a new buffer drops whatever text the parent had so far. A parent with
			// children therefore ends up with only the text after its last child.
			text = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state != -1 && text != null)
				text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (state == -1) {
				super.endElement(uri, localName, name);
				return;
			}
			String tag = localName.length() > 0 ? localName : name;
			// Cuts the path back to its last slash, so "/result/books/item" becomes
			// "/result/books" and "/result" becomes "". end() then receives the parent of the
			// element that is closing.
			path.setLength(Math.max(0, path.lastIndexOf("/")));
			end(path.toString(), tag, text == null ? "" : text.toString().trim());
			text = new StringBuilder();
		}
	}
}
