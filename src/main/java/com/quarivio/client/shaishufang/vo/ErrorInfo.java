/*
 * Turns an XML error reply into strings: a SAX parser is handed getHandler(), whose callbacks copy
 * the text of the request, error, message and result elements into url, errorCode, message and
 * result. setUrl, setErrorCode and setMessage fill the same fields directly when no XML is parsed.
 */
package com.quarivio.client.shaishufang.vo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An error of the XML layer: the server's hash element (request, error code, message, result) or
 * one the client makes for a failed request.
 */
public class ErrorInfo {
    private String url;
    private String errorCode;
    private String message;
    private String result;

    private final DefaultHandler handler = new DefaultHandler() {
        // Replaced at each element start, so it only ever holds text read since the latest opening
        // tag.
        private StringBuilder buffer = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            buffer = new StringBuilder();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // A parser may split one element's text over several calls, so the pieces are
            // appended, not assigned.
            buffer.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Names are matched on localName; any other element leaves every field as it was.
            if ("request".equals(localName)) {
                url = buffer.toString();
            } else if ("error".equals(localName)) {
                errorCode = buffer.toString();
            } else if ("message".equals(localName)) {
                message = buffer.toString();
            } else if ("result".equals(localName)) {
                result = buffer.toString();
            }
        }
    };

    public DefaultHandler getHandler() {
        return handler;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }
}
