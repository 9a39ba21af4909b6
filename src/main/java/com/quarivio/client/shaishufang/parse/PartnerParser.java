/*
 * Collects linked accounts. start makes a Partner whenever an item opens in an element whose path
 * ends in /result; end fills it from id, status and login and appends it when the item closes.
 * Matching by suffix lets the same code read both a bare /result and the /results/item/result
 * wrapper that MultiRequestParser passes down.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Partner;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * The user's linked accounts: each result/item with id (platform), status and login, alone or
 * inside an api2/multi answer.
 */
public class PartnerParser extends ApiResponse {
	private ArrayList<Partner> partners = new ArrayList<Partner>();
	private Partner current;

	public ArrayList<Partner> getPartners() {
		return partners;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if (path.endsWith("/result") && "item".equals(name))
			current = new Partner();
	}

	@Override
	protected void end(String path, String name, String text) {
		if (path.endsWith("/result/item")) {
			if ("id".equals(name))
				current.setId(text);
			else if ("status".equals(name))
				current.setStatus(text);
			else if ("login".equals(name))
				current.setLogin(text);
		} else if (path.endsWith("/result") && "item".equals(name)) {
			partners.add(current);
		}
	}
}
