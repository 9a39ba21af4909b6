/*
 * Builds account requests as GET query strings or a POST form and hands them to the http
 * ApiClient, which fills the caller's result object and then calls back through
 * ApiClient.callback. Only saveUserInfo needs extra wiring: its result is a UserInfo, whose parse
 * handler is lent to an ApiResponse built on the spot.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.UserInfo;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Sign-in with a Weibo token, linking a Weibo account, and saving the user's profile.
 */
public class ApiClient2 {
	private static ApiClient2 instance;

	public static synchronized ApiClient2 getInstance() {
		if (instance == null)
			instance = new ApiClient2();
		return instance;
	}

	public void login(String tid, String token, String expires, String source,
			ResponseCallback callback, ApiResponse result) {
		// Each value goes through Uri.encode, so a token holding & or = cannot split into extra
		// query parameters.
		ApiClient.get("/index.php/api2/sso?fmt=xml&t_id=" + Uri.encode(tid) + "&access_token="
				+ Uri.encode(token) + "&expires_in=" + Uri.encode(expires) + "&target="
				+ Uri.encode(source), result, ApiClient.callback(result, callback));
	}

	public void bind(String tid, String token, String expires, ResponseCallback callback,
			ApiResponse result) {
		ApiClient.get("/index.php/api2/user/bind?fmt=xml&type=sina&t_id=" + Uri.encode(tid)
				+ "&access_token=" + Uri.encode(token) + "&expires_in=" + Uri.encode(expires),
				result, ApiClient.callback(result, callback));
	}

	public void saveUserInfo(String email, String password, String username, String storename,
			String avatarName, String avatarUrl, String province, String city, String district,
			ResponseCallback callback, final UserInfo result) {
		// Any field passed as null is left out of the form by put, so the server gets only the
		// fields the caller supplied.
		RequestParams params = new RequestParams();
		put(params, "email", email);
		put(params, "password", password);
		put(params, "username", username);
		put(params, "storename", storename);
		put(params, "avatar", avatarName);
		put(params, "headurl", avatarUrl);
		put(params, "province", province);
		put(params, "city", city);
		put(params, "county", district);
		// the answer is a user, read by UserInfo's own handler
		ApiResponse answer = new ApiResponse() {
			@Override
			public DefaultHandler createHandler() {
				return result.getDefaultHandler();
			}
		};
		ApiClient.post("/index.php/api2/bookroom/updateuserbase?fmt=xml", params, answer,
				ApiClient.callback(answer, callback));
	}

	/**
	 * Skips only null values; an empty string is still sent as an empty field.
	 */
	private static void put(RequestParams params, String key, String value) {
		if (value != null)
			params.put(key, value);
	}
}
