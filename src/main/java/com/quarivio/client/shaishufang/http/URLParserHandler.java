/*
 * Reads the service list XML and stores the text of each known element in the ApiURLBean passed to
 * the constructor, matching elements by local name. A login element goes to loginURL until a
 * services element has closed, and to loginAuthorityURL after that, tracked by the isVerify flag.
 */
package com.quarivio.client.shaishufang.http;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class URLParserHandler extends DefaultHandler {
	/**
	 * Cleared in endElement, so whitespace between tags reaches no setter.
	 */
	private String eName; // 存储元素名
	private StringBuilder text = new StringBuilder();
	private ApiURLBean apiUrl;
	/**
	 * Static, so every handler shares this value and it carries over between parses until the next
	 * services start resets it.
	 */
	public static boolean isVerify = false;

	public URLParserHandler(ApiURLBean apiUrl) {
		this.apiUrl = apiUrl;
	}
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		eName = localName;
		// Text is collected per element from its start tag, so text from the previous element is
		// dropped.
		text.setLength(0);

		// 存储标识阶段
		if ("services".equals(eName)) {
			isVerify = false;
		}
	}

	/**
	 * SAX may split one text node into several calls. The chunks are collected, so each call
	 * sets the whole text read so far.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;

		// index:静态首页内容。
		if (eName.equals("index")) {
			apiUrl.setIndexURL(new String(ch, start, length));
			// share:用户分享的书
		} else if (eName.equals("share")) {
			apiUrl.setShareURL(new String(ch, start, length));
			// uploadbook:上传书
		} else if (eName.equals("uploadbook")) {
			apiUrl.setUploadURL(new String(ch, start, length));
			// login：登录验证页面
		} else if (eName.equals("login")) {
			if (!isVerify) {
				apiUrl.setLoginURL(new String(ch, start, length));
			} else {
				apiUrl.setLoginAuthorityURL(new String(ch, start, length));
			}
			// search:搜索结果
		} else if (eName.equals("search")) {
			apiUrl.setSearchURL(new String(ch, start, length));
			// user:ajax登陆用户状态
		} else if (eName.equals("user")) {
			apiUrl.setUserURL(new String(ch, start, length));
		} else if (eName.equals("logout")) {
			apiUrl.setLogoutURL(new String(ch, start, length));
		} else if (eName.equals("find")) {
			apiUrl.setFindURL(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		eName = "";
		// Any login element parsed after this point is taken as the authority URL.
		if ("services".equals(localName)) {
			isVerify = true;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
