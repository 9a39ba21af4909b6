package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a password reset by e-mail: result/error and result/msg.
 */
public class AccountForgetParser extends ApiResponse {

	public String getErrorMessage() {
		return value("error");
	}

	public String getResultMessage() {
		return value("msg");
	}
}
