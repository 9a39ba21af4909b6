/*
 * Builds the tag list. start creates an Icon for each item opening under result. end fills its
 * fields from the item's children and appends it when the item closes, so getIcons lists tags in
 * document order.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Icon;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * The user's tags: each result/item with id, name, last_time and fixed.
 */
public class TagListParser extends ApiResponse {
	private ArrayList<Icon> icons = new ArrayList<Icon>();
	private Icon current;

	public ArrayList<Icon> getIcons() {
		return icons;
	}

	/** The first tag, the one a create or update answers with. */
	public Icon getIcon() {
		// Returns null rather than throwing when the answer had no item.
		return icons.isEmpty() ? null : icons.get(0);
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result".equals(path) && "item".equals(name))
			current = new Icon();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/item".equals(path)) {
			// last_time is stored as the Icon's time, and fixed goes through setIsHuangdao.
			if ("id".equals(name))
				current.setId(text);
			else if ("name".equals(name))
				current.setName(text);
			else if ("last_time".equals(name))
				current.setTime(text);
			else if ("fixed".equals(name))
				current.setIsHuangdao(text);
		} else if ("/result".equals(path) && "item".equals(name)) {
			icons.add(current);
		}
	}
}
