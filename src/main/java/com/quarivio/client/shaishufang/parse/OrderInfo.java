package com.quarivio.client.shaishufang.parse;

/**
 * The order of a paid export: result/{order_no, subject, body, price, notify_url, error}.
 */
public class OrderInfo extends ApiResponse {
	private String orderNo, subject, body, price, notifyUrl, error;

	public String getOrderNo() {
		return orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getError() {
		return error;
	}

	@Override
	protected void end(String path, String name, String text) {
		if (!"/result".equals(path))
			return;
		if ("order_no".equals(name))
			orderNo = text;
		else if ("subject".equals(name))
			subject = text;
		else if ("body".equals(name))
			body = text;
		else if ("price".equals(name))
			price = text;
		else if ("notify_url".equals(name))
			notifyUrl = text;
		else if ("error".equals(name))
			error = text;
	}
}
