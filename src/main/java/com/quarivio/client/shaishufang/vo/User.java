/*
 * Holds a user's profile fields as strings and fills them from XML through an inner event handler
 * obtained with getUserParser. Each start tag opens a text buffer, and text events append to it.
 * Each end tag whose name matches a known field writes the buffered text into this User, then
 * clears the buffer. Fields whose elements are absent from the input stay null.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class User {

	private String uid;
	private String email;
	private String username;
	private String password;
	private String storename;
	private String headurl;
	private String country;
	private String province;
	private String city;
	private String validateemail;
	private String verified;
	private String douban_apikey;

	/**
	 * One handler per instance. Being an inner class, it sets fields on this User directly.
	 */
	private XmlParser userParser = new XmlParser();

	public XmlParser getUserParser() {
		return userParser;
	}

	/**
	 * Private, so within this class douban_apikey is set only through the handler's douban_apikey
	 * element.
	 */
	private void setDouban(String douban) {
		this.douban_apikey = douban;
	}

	public String getDoubanApiKey() {
		return this.douban_apikey;
	}

	public void setValidateemail(String validate_email) {
		this.validateemail = validate_email;
	}

	public String getValidateemail() {
		return this.validateemail;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getVerified() {
		return this.verified;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getHeadurl() {
		return this.headurl;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return this.country;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return this.uid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public void setUsername(String userName) {
		this.username = userName;
	}

	public String getUsername() {
		return this.username;
	}

	public void setStorename(String s) {
		storename = s;
	}

	public String getStorename() {
		return storename;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return this.province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	public class XmlParser implements XmlParserInterface {

		/**
		 * The only state defined. The state starts here and nothing in this class changes it, so
		 * every switch below always takes this case.
		 */
		private static final int USER_CONCISE = 1;

		private int state = USER_CONCISE;

		private StringBuffer buffer = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case USER_CONCISE:
				// A fresh buffer for each start tag means only text after the most recent opening
				// tag is kept.
				buffer = new StringBuffer();
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case USER_CONCISE:
				// Text arriving after an end tag, before any new start tag, finds a null buffer
				// and is dropped.
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case USER_CONCISE:

				if ("uid".equals(localName)) {
					setUid(buffer.toString());
				} else if ("username".equals(localName)) {
					setUsername(buffer.toString());
				} else if ("email".equals(localName)) {
					setEmail(buffer.toString());
				} else if ("storename".equals(localName)) {
					setStorename(buffer.toString());
				} else if ("password".equals(localName)) {
					setPassword(buffer.toString());
				} else if ("province".equals(localName)) {
					setProvince(buffer.toString());
				} else if ("city".equals(localName)) {
					setCity(buffer.toString());
				} else if ("county".equals(localName)) {
					setCountry(buffer.toString());
				} else if ("headurl".equals(localName)) {
					setHeadurl(buffer.toString());
				} else if ("verified".equals(localName)) {
					setVerified(buffer.toString());
				} else if ("validateemail".equals(localName)) {
					setValidateemail(buffer.toString());
				} else if ("douban_apikey".equals(localName)) {
					setDouban(buffer.toString());
				}

				// The buffer is cleared after every end tag, matched or not, so text between
				// elements is not carried into the next field.
				buffer = null;
				break;
			}
		}
	}
}
