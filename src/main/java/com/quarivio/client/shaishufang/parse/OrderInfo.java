/*
 * Exposes the fields of an order as plain strings, each read by its element name under result.
 * price and the other values are never converted, and error holds the server's text.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * The order of a paid export: result/{order_no, subject, body, price, notify_url, error}.
 */
public class OrderInfo extends ApiResponse {

	public String getOrderNo() {
		return value("order_no");
	}

	public String getSubject() {
		return value("subject");
	}

	public String getBody() {
		return value("body");
	}

	public String getPrice() {
		return value("price");
	}

	public String getNotifyUrl() {
		return value("notify_url");
	}

	public String getError() {
		return value("error");
	}
}
