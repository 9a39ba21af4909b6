/*
 * Serializable result of a login. It holds the user id and name, a password field, a source id, an
 * avatar url and a validation email. It also holds a token with its name, an API key, and int
 * flags for a new user, an old user and a bound mobile. Getters and setters pass values straight
 * through with no checks, so absent ints stay 0 and absent strings stay null.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class SSOLoginBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	/**
	 * Kept as a plain String and not marked transient, so Java serialization writes it out with
	 * the rest of the object.
	 */
	private String password;
	private String fromid;
	private String headurl;
	/**
	 * newuser, old_user and bind_mobile are ints rather than booleans, and 0 is both their default
	 * and a value that may be set on purpose.
	 */
	private int newuser;
	private String validateemail;
	private String douban_apikey;
	private String tokenname;
	private int old_user;

	/**
	 * token and tokenname are set separately, and nothing here keeps the two in step.
	 */
	private String token;
	private int bind_mobile;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public int getNewuser() {
		return newuser;
	}

	public void setNewuser(int newuser) {
		this.newuser = newuser;
	}

	public String getValidateemail() {
		return validateemail;
	}

	public void setValidateemail(String validateemail) {
		this.validateemail = validateemail;
	}

	public String getDouban_apikey() {
		return douban_apikey;
	}

	public void setDouban_apikey(String douban_apikey) {
		this.douban_apikey = douban_apikey;
	}

	public String getTokenname() {
		return tokenname;
	}

	public void setTokenname(String tokenname) {
		this.tokenname = tokenname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getBind_mobile() {
		return bind_mobile;
	}

	public void setBind_mobile(int bind_mobile) {
		this.bind_mobile = bind_mobile;
	}

	public int getOld_user() {
		return old_user;
	}

	public void setOld_user(int old_user) {
		this.old_user = old_user;
	}
}
