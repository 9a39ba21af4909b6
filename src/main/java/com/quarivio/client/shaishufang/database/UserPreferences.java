/*
 * Keeps the user's session id and account in a private SharedPreferences file, so they outlast the
 * app process. Every method reopens the same file through the stored Context: storeUserInfo
 * writes, the getters read with null defaults, and clearAll erases it.
 */
package com.quarivio.client.shaishufang.database;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

	private Context context;
	public static final String PREFERENCE_NAME = "userInfoFile";
	public static final String SESSION_ID = "phpSessID";
	public static final String PASSWORD = "pass";
	public static final String USER_ACCOUNT = "email";

	public UserPreferences(Context context) {
		this.context = context;
	}

	public void storeUserInfo(String phpSessID, String account, String pass) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		// Both puts are batched in one editor, so they are saved together by the single commit
		// below.
		editor.putString(SESSION_ID, phpSessID).putString(USER_ACCOUNT, account);
		// commit writes synchronously, so a getter called right afterwards already sees the new
		// values.
		editor.commit();
	}

	public String getSessionID() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		// Returns null when nothing was stored or after clearAll, so callers must handle null.
		String sessionID = userPreference.getString(SESSION_ID, null);

		return sessionID;
	}

	public String getPassword() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		String pass = userPreference.getString(PASSWORD, null);

		return pass;
	}

	public String getAccount() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		String account = userPreference.getString(USER_ACCOUNT, null);

		return account;
	}

	public void clearAll() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		// Removes every key in this file, not only the ones named by these constants.
		editor.clear();
		editor.commit();
	}
}
