/*
 * Holds the nine service URLs that URLParserHandler fills through the setters while it reads the
 * service list, so other code can look up endpoints by name. Each getter writes the current value,
 * null included, to the info log before returning it. The fields are also public, so reading them
 * directly skips that log line.
 */
package com.quarivio.client.shaishufang.http;

import android.util.Log;

public class ApiURLBean {
	public String indexURL;
	public String shareURL;
	public String uploadURL;
	public String loginURL;
	public String searchURL;
	public String userURL;
	public String findURL;
	/**
	 * Filled from a login element read after the services element has closed; a login element
	 * before that goes to loginURL instead.
	 */
	public String loginAuthorityURL;
	public String logoutURL;

	public String getIndexURL() {
		// This logs on every call, so frequent reads repeat the line in the log.
		Log.i("ApiURLBean", "indexURL = " + indexURL);
		return indexURL;
	}

	public void setIndexURL(String indexURL) {
		this.indexURL = indexURL;
	}

	public String getShareURL() {
		Log.i("ApiURLBean", "shareURL = " + shareURL);
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getUploadURL() {
		Log.i("ApiURLBean", "uploadURL = " + uploadURL);
		return uploadURL;
	}

	public void setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
	}

	public String getLoginURL() {
		Log.i("ApiURLBean", "loginURL = " + loginURL);
		return loginURL;
	}

	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	public String getSearchURL() {
		Log.i("ApiURLBean", "searchURL = " + searchURL);
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	public String getUserURL() {
		Log.i("ApiURLBean", "userURL = " + userURL);
		return userURL;
	}

	public void setUserURL(String userURL) {
		this.userURL = userURL;
	}

	public String getFindURL() {
		Log.i("ApiURLBean", "findURL = " + findURL);
		return findURL;
	}

	public void setFindURL(String findURL) {
		this.findURL = findURL;
	}

	public String getLoginAuthorityURL() {
		Log.i("ApiURLBean", "loginAuthorityURL = " + loginAuthorityURL);
		return loginAuthorityURL;
	}

	public void setLoginAuthorityURL(String loginAuthorityURL) {
		this.loginAuthorityURL = loginAuthorityURL;
	}

	public String getLogoutURL() {
		Log.i("ApiURLBean", "logoutURL = " + logoutURL);
		return logoutURL;
	}

	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

}
