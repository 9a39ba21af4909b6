package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A book as the oldest detail screen reads it: the fields of each result, alone or inside an
 * api2/multi answer (bid, isbn, name, summary, img, url, msg, status, status_text, shelf), and the
 * comments/item of a comment list in the same answer (author, text, date).
 */
public class BookDetailParser extends ApiResponse {
	private final HashMap<String, String> fields = new HashMap<String, String>();
	private final ArrayList<BookComment> comments = new ArrayList<BookComment>();
	private BookComment current;

	public ArrayList<BookComment> getComments() {
		return comments;
	}

	public String getBid() {
		return fields.get("bid");
	}

	public String getIsbn() {
		return fields.get("isbn");
	}

	public String getName() {
		return fields.get("name");
	}

	public String getDesc() {
		return fields.get("summary");
	}

	public String getImg() {
		return fields.get("img");
	}

	public String getImageUrl() {
		return fields.get("img");
	}

	public String getUrl() {
		return fields.get("url");
	}

	public String getMessage() {
		return fields.get("msg");
	}

	public String getStatus() {
		return fields.get("status");
	}

	public String getReadStatusText() {
		return fields.get("status_text");
	}

	public String getShelfState() {
		return fields.get("shelf");
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if (path.endsWith("/result/comments") && "item".equals(name))
			current = new BookComment();
	}

	@Override
	protected void end(String path, String name, String text) {
		if (path.endsWith("/result") && !fields.containsKey(name))
			fields.put(name, text);
		else if (path.endsWith("/result/comments/item")) {
			if ("author".equals(name))
				current.setAuthor(text);
			else if ("text".equals(name))
				current.setText(text);
			else if ("date".equals(name))
				current.setDate(text);
		} else if (path.endsWith("/result/comments") && "item".equals(name))
			comments.add(current);
	}
}
