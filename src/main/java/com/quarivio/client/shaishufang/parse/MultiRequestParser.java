/*
 * Reads an api2/multi answer in one pass. content and img directly under /results/item/result are
 * kept here. Every other closing tag goes to PartnerParser, whose suffix match on /result/item
 * also picks up partners nested at /results/item/result/item.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * What the share screens load in one api2/multi request: the text and picture to share
 * (bookroom/lover/content: content, img) and the linked accounts (setting/partners).
 */
public class MultiRequestParser extends PartnerParser {
	private String content, imageUrl;

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/results/item/result".equals(path) && "content".equals(name))
			content = text;
		else if ("/results/item/result".equals(path) && "img".equals(name))
			imageUrl = text;
		else
			super.end(path, name, text);
	}
}
