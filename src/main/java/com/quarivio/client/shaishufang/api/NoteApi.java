/*
 * Starts a note with a single GET whose uid, book, chapter and page values are each encoded. The
 * parsed UploadResponse reaches a typed Listener through ApiClient.callback, and one instance is
 * made lazily and shared.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.parse.UploadResponse;

/**
 * Starts a reading note on a book's chapter and page.
 */
public class NoteApi {
	private static NoteApi instance;

	public static synchronized NoteApi getInstance() {
		if (instance == null)
			instance = new NoteApi();
		return instance;
	}

	public void uploadNote(String uid, String bookId, String chapterNo, String pageNo,
			Listener<UploadResponse> listener, UploadResponse result) {
		ApiClient.get("/index.php/api2/note/upload?fmt=xml&uid=" + Uri.encode(uid) + "&bid="
				+ Uri.encode(bookId) + "&chapter=" + Uri.encode(chapterNo) + "&page="
				+ Uri.encode(pageNo), result, ApiClient.callback(result, listener));
	}
}
