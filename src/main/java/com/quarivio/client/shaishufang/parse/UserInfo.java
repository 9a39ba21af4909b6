/*
 * Parses a user-profile response with SAX into this object's fields, and also serves as a plain
 * holder whose setters and alias getters other screens use. The inner handler runs its parent's
 * callbacks first. Once a result element opens, it copies the text of each known child into the
 * matching field; outside result it records only the text of an error element. Tags are matched by
 * local name, so the fields fill in any order and a repeated tag keeps its last text. Parsing
 * never fills the bitmap; only its setters do.
 */
package com.quarivio.client.shaishufang.parse;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfo extends BaseSaxParser {

	private String uid; // 用户id
	private String name; // 昵称
	private String province; // 省
	private String city; // 市
	private String county; // 县
	private String storename; // 书店名
	/**
	 * Filled from the headurl element.
	 */
	private String url; // 店标地址
	/**
	 * Set only by setBitmap or setAvatar; parsing never touches it.
	 */
	private Bitmap pic;
	private String email;
	private String validateemail;
	private String password;
	/**
	 * Holds the text of the verified element as received, with no conversion.
	 */
	private String isVip; // 是否VIP
	/**
	 * Text of an error element seen outside result.
	 */
	private String errorMessage;

	public String getErrorString() {
		return errorMessage;
	}

	public void setErrorString(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public Bitmap getBitmap() {
		return pic;
	}

	public void setBitmap(Bitmap pic) {
		this.pic = pic;
	}

	/** The names other screens read these fields by. */
	public String getId() {
		return uid;
	}

	/**
	 * Writes the same uid field that setUid does.
	 */
	public void setId(String id) {
		this.uid = id;
	}

	public String getUsername() {
		return name;
	}

	public String getNickname() {
		return name;
	}

	public String getUserId() {
		return uid;
	}

	public String getStoreName() {
		return storename;
	}

	public String getDistrict() {
		return county;
	}

	public String getAvatarUrl() {
		return url;
	}

	/**
	 * This and getAvatarUrl both return the headurl value.
	 */
	public String getImageUrl() {
		return url;
	}

	public Bitmap getAvatar() {
		return pic;
	}

	public void setAvatar(Bitmap avatar) {
		this.pic = avatar;
	}

	/**
	 * Same value as getErrorString.
	 */
	public String getMessage() {
		return errorMessage;
	}

	public String getValidateemail() {
		return validateemail;
	}

	private void setValidateemail(String validateemail) {
		this.validateemail = validateemail;
	}

	private void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int ITEM = 1;
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				// In START every element, including the root, gets a fresh buffer, which is what
				// lets an error element's text be caught at its end.
				buffer = new StringBuffer();
				if ("result".equals(localName)) {
					state = ITEM;
				}
				break;
			case ITEM:
				buffer = new StringBuffer();
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (this.buffer != null)
				this.buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {

			super.endElement(uri, localName, name);
			switch (state) {
			case START:
				// The buffer is not cleared in START, so the text comes from the last element
				// opened; for <error>bad</error> that is bad.
				if ("error".equals(localName) && buffer != null) {
					setErrorString(buffer.toString());
				}

				break;
			case ITEM:
				if ("uid".equals(localName)) {
					if (buffer != null)
						setUid(buffer.toString());
				} else if ("username".equals(localName)) {
					if (buffer != null)
						setName(buffer.toString());
				} else if ("province".equals(localName)) {
					if (buffer != null)
						setProvince(buffer.toString());
				} else if ("city".equals(localName)) {
					if (buffer != null)
						setCity(buffer.toString());
				} else if ("validateemail".equals(localName)) {
					if (buffer != null)
						setValidateemail(buffer.toString());
				} else if ("county".equals(localName)) {
					if (buffer != null)
						setCounty(buffer.toString());
				} else if ("storename".equals(localName)) {
					if (buffer != null)
						setStorename(buffer.toString());
				} else if ("headurl".equals(localName)) {
					if (buffer != null)
						setUrl(buffer.toString());
				} else if ("email".equals(localName)) {
					if (buffer != null)
						setEmail(buffer.toString());
				} else if ("password".equals(localName)) {
					if (buffer != null)
						setPassword(buffer.toString());
				} else if ("verified".equals(localName)) {
					if (buffer != null)
						setIsVip(buffer.toString());
				} else if ("result".equals(localName)) {
					// Closing result goes back to START, where only error text is stored.
					state = START;
				}

				// Every end inside result clears the buffer, so whitespace between siblings is not
				// added to the next value; the next start makes a new buffer.
				buffer = null;
				break;
			}
		}
	}

}
