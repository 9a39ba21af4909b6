/*
 * Collects a single PrivateMessage, created by whichever closes first, result or one of its
 * children. getMessage is therefore null only when neither appears. Children of result other than
 * error and status go to MessageListParser2.fill.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.PrivateMessage;

/**
 * Answer to sending, deleting or clearing messages: the fields of result (the message sent, or
 * status, or the count removed as result) and result/error.
 */
public class MessageResponseParser extends ApiResponse {
	private PrivateMessage message;

	public PrivateMessage getMessage() {
		return message;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void end(String path, String name, String text) {
		// An empty path means the result element itself has closed. Its text is stored only when
		// non-empty, so a result that just wraps children never calls setResult.
		if ("".equals(path) && "result".equals(name)) {
			if (message == null)
				message = new PrivateMessage();
			if (text.length() > 0)
				message.setResult(text);
			return;
		}
		if (!"/result".equals(path))
			return;
		if (message == null)
			message = new PrivateMessage();
		if ("error".equals(name))
			message.setErrorText(text);
		else if ("status".equals(name))
			message.setStatus(text);
		else
			MessageListParser2.fill(message, name, text);
	}
}
