/*
 * Keeps a numbered list of scanned books in the private isbnFile preferences. Each entry's ISBN,
 * name and status sit under a key prefix joined to the entry's index, and a count and a maximum
 * count sit under fixed keys. Every method reopens the preferences, and each store commits a
 * single key synchronously, so writes for the same index are not grouped.
 */
package com.quarivio.client.shaishufang.database;

import android.content.Context;
import android.content.SharedPreferences;

public class ISBNPreferences {

	private Context context;
	public static final String PREFERENCE_NAME = "isbnFile";
	public static final String KEY_ISBN = "isbn";
	public static final String KEY_NAME = "name";
	public static final String KEY_STATUS = "status";

	public static final String KEY_COUNT = "count";
	public static final String KEY_MAX_COUNT = "maxCount";

	public ISBNPreferences(Context context) {
		this.context = context;
	}

	public void storeISBN(int key, String isbn) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		// The key is the prefix with the index appended, so index 3 writes isbn3; a later store
		// with the same index overwrites it.
		editor.putString(KEY_ISBN + key, isbn);
		editor.commit();
	}

	public String getISBNs(int key) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset entry reads as 000000.
		String isbn = userPreference.getString(KEY_ISBN + key, "000000");

		return isbn;
	}

	public void storeBookName(int key, String name) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		editor.putString(KEY_NAME + key, name);
		editor.commit();
	}

	public String getBookName(int key) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset name reads as an empty string.
		String isbn = userPreference.getString(KEY_NAME + key, "");

		return isbn;
	}

	public void storeBookStatus(int key, String status) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		editor.putString(KEY_STATUS + key, status);
		editor.commit();
	}

	public String getBookStatus(int key) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		// An unset status reads as 0.
		String isbn = userPreference.getString(KEY_STATUS + key, "0");

		return isbn;
	}

	public void clearAll() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		// Removes every entry as well as count and maxCount, so getMaxCount falls back to 50
		// afterwards.
		editor.clear();
		editor.commit();
	}

	public void storeISBNCount(int count) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		// The count is one plain key, not indexed, and the entry setters never change it, so it
		// only moves when this method is called.
		editor.putInt(KEY_COUNT, count);

		editor.commit();
	}

	public int getISBNCount() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		int count = userPreference.getInt(KEY_COUNT, 0);

		return count;
	}

	public void storeMaxCount(int maxcount) {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreference.edit();
		editor.putInt(KEY_MAX_COUNT, maxcount);

		editor.commit();
	}

	public int getMaxCount() {
		SharedPreferences userPreference = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);

		// Defaults to 50 when never stored.
		int count = userPreference.getInt(KEY_MAX_COUNT, 50);

		return count;
	}
}
