/*
 * Reads the upload answer with its own SAX handler, UploadHandler. While BaseHandler's state is 0,
 * it buffers each element's text and stores it by local name when the element ends. id and url go
 * into data only after a data element has opened. getError wraps getHash's message in a new
 * ResponseError on every call.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ResponseError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the answer to an avatar upload: status and data (id, url) inside result, or an error
 * element; a hash error becomes the ResponseError.
 */
public class UploadResponse2 extends BaseParser {

	private String status;

	private String errorMessage;

	private Data data;

	public ResponseError getError() {
		return getHash() == null ? null : new ResponseError(getHash().getMessage());
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	/** The uploaded picture: its id on the server and where it is served. */
	public static class Data {
		private String id;
		private String url;

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}
	}

	@Override
	public DefaultHandler createHandler() {
		return new UploadHandler();
	}

	protected class UploadHandler extends BaseHandler {
		/**
		 * A new buffer starts at every opening tag and is dropped at every closing one. Only text
		 * after the latest opening tag counts, which suits leaf elements such as status or id.
		 */
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The super call comes first, so state is read after BaseHandler has seen this tag.
			super.startElement(uri, localName, name, attributes);
			if (state == 0) {
				if ("data".equals(localName)) {
					data = new Data();
				}
				buffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (buffer != null)
				buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			// id and url outside a data element are ignored. A closing data tag matches no name
			// and only drops the buffer.
			if (state == 0 && buffer != null) {
				String text = buffer.toString().trim();
				if ("status".equals(localName)) {
					status = text;
				} else if ("error".equals(localName)) {
					errorMessage = text;
				} else if (data != null && "id".equals(localName)) {
					data.id = text;
				} else if (data != null && "url".equals(localName)) {
					data.url = text;
				}
				buffer = null;
			}
		}
	}
}
