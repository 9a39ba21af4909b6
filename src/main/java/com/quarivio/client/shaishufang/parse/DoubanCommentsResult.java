/*
 * Walks an Atom feed with the path callbacks. Each entry becomes a BookComment that is created
 * when the entry opens and added when it closes. Its link is taken from attributes at start, and
 * its other fields from child text at end.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Douban reviews of a book, an Atom feed: feed/totalResults and each feed/entry with title,
 * author/name, author/uri, updated, summary and its alternate link.
 */
public class DoubanCommentsResult extends ApiResponse {
	private String total;
	private ArrayList<BookComment> comments = new ArrayList<BookComment>();
	private BookComment current;

	public ArrayList<BookComment> getComments() {
		return comments;
	}

	public ArrayList<BookComment> getReviews() {
		return comments;
	}

	public String getTotal() {
		return total;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/feed".equals(path) && "entry".equals(name)) {
			current = new BookComment();
		} else if ("/feed/entry".equals(path) && "link".equals(name)) {
			// Only a link whose rel contains "alternate" sets the link. href is read from the
			// attributes because link carries no text.
			String rel = attributes.getValue("rel");
			if (rel != null && rel.contains("alternate"))
				current.setLink(attributes.getValue("href"));
		}
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/feed".equals(path)) {
			// endsWith matches both a local name "totalResults" and a prefixed qualified name such
			// as "x:totalResults", which is what arrives when the local name is empty.
			if (name.endsWith("totalResults"))
				total = text;
			else if ("entry".equals(name))
				comments.add(current);
		} else if ("/feed/entry".equals(path)) {
			if ("title".equals(name))
				current.setTitle(text);
			else if ("updated".equals(name))
				current.setDate(text);
			else if ("summary".equals(name))
				current.setText(text);
		} else if ("/feed/entry/author".equals(path)) {
			if ("name".equals(name))
				current.setAuthor(text);
			else if ("uri".equals(name))
				current.setHeadUrl(text);
		}
	}
}
