/*
 * Returns the text of result/row from the default map, or null.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a deletion: result/row, "1" when the row went.
 */
public class DeleteResult extends ApiResponse {

	public String getResult() {
		return value("row");
	}
}
