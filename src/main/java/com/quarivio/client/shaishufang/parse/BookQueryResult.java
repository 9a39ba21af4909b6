/*
 * Reads status, bid, name and img from the default result map. isbn and updateResultStatus are
 * never parsed; the caller sets them. toString() joins the code, the name and that state with
 * spaces, and shows "null" for any string that is unset.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * A scanned code looked up: result/{status, bid, name, img}; status 0 not found, 1 found, 2
 * already on the shelf. The scan screen adds the code and the state it shows.
 */
public class BookQueryResult extends ApiResponse {
	private String isbn;
	/**
	 * Stays 0 until setUpdateResultStatus is called.
	 */
	private int updateResultStatus;

	public String getStatus() {
		return value("status");
	}

	public String getBid() {
		return value("bid");
	}

	public String getName() {
		return value("name");
	}

	public String getCoverUrl() {
		return value("img");
	}

	public ErrorInfo getError() {
		return hash;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setUpdateResultStatus(int updateResultStatus) {
		this.updateResultStatus = updateResultStatus;
	}

	@Override
	public String toString() {
		return isbn + " " + getName() + " " + updateResultStatus;
	}
}
