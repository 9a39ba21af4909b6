/*
 * A serializable holder for one notice's n_id, which UserNoticeParser sets from each notices item
 * and keeps as text.
 */
package com.quarivio.client.shaishufang.parse;

import java.io.Serializable;

/**
 * One notice for the user (JSON and XML item); n_id 1 asks to agree to the protocol.
 */
public class UserNotice implements Serializable {
	private String n_id;

	public String getN_id() {
		return n_id;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}
}
