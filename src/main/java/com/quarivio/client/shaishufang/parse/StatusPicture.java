/*
 * Holds a status picture's url as read from the answer and a Bitmap that callers set once it is
 * loaded. image is null until setImage is called.
 */
package com.quarivio.client.shaishufang.parse;

import android.graphics.Bitmap;

/**
 * The picture of a status: its address and, once loaded, its image.
 */
public class StatusPicture {
	private String url;
	private Bitmap image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
