/*
 * Publishes a note as a multipart POST run on a new thread for each call, then passes result to
 * ApiClient.done with a listener wrapped by ApiClient.callback. Loading the profile is a plain
 * GET, and one instance is made lazily and shared.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.parse.MeInfoResponse;
import com.quarivio.client.shaishufang.parse.PublishResponse;
import com.quarivio.client.shaishufang.util.Network;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Publishing a reading note with its pictures, and where the user shares to.
 */
public class UserApi {
	private static UserApi instance;

	public static synchronized UserApi getInstance() {
		if (instance == null)
			instance = new UserApi();
		return instance;
	}

	public void publishNote(String bookId, String uid, String bookName, String pageNo,
			String chapterNo, String content, final List<byte[]> images,
			final Listener<PublishResponse> listener, final PublishResponse result) {
		// The map and the lists are final so the anonymous thread can read them; a HashMap does
		// not keep the order in which the fields were put.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("bid", bookId);
		params.put("uid", uid);
		params.put("name", bookName);
		params.put("page", pageNo);
		params.put("chapter", chapterNo);
		params.put("content", content);
		new Thread() {
			@Override
			public void run() {
				Network.getNetwork(SSFApplication.getContext()).httpPostMultiPart(
						ApiClient.url("/index.php/api2/note/create?fmt=xml"), params,
						images == null ? Collections.<byte[]>emptyList() : images,
						"note.jpg", result, "image");
				// Runs only after httpPostMultiPart has returned, on the same worker thread, so
				// done never sees result before the upload call ends.
				ApiClient.done(result, ApiClient.callback(result, listener));
			}
		}.start();
	}

	public void getMeInfo(String uid, Listener<MeInfoResponse> listener, MeInfoResponse result) {
		ApiClient.get("/index.php/api2/user/me?fmt=xml&uid=" + Uri.encode(uid), result,
				ApiClient.callback(result, listener));
	}
}
