/*
 * Builds one Bookroom per result/bookrooms/item: it is created when the item opens, filled from
 * uid, txt, img and verified, and appended when the item closes, so the list keeps document order.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Bookroom;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Study rooms of a district: each result/bookrooms/item with uid, txt (name), img and verified.
 */
public class BookroomParser extends ApiResponse {
	private ArrayList<Bookroom> bookrooms = new ArrayList<Bookroom>();
	private Bookroom current;

	public ArrayList<Bookroom> getBookrooms() {
		return bookrooms;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/bookrooms".equals(path) && "item".equals(name))
			current = new Bookroom();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/bookrooms/item".equals(path)) {
			// txt becomes the name and verified becomes the vip flag, both kept as raw text.
			if ("uid".equals(name))
				current.setUid(text);
			else if ("txt".equals(name))
				current.setName(text);
			else if ("img".equals(name))
				current.setImageUrl(text);
			else if ("verified".equals(name))
				current.setVipFlag(text);
		} else if ("/result/bookrooms".equals(path) && "item".equals(name)) {
			// An item with no children is still added, with none of its setters called.
			bookrooms.add(current);
		}
	}
}
