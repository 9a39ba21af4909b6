/*
 * Builds one BookComment per result/comments/item: it is created when the item starts, filled from
 * uid, author, text and date, and appended when the item closes.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of comments on a book: each result/comments/item with uid, author, text and date.
 */
public class CommentListParser extends ApiResponse {
	private ArrayList<BookComment> comments = new ArrayList<BookComment>();
	private BookComment current;

	public ArrayList<BookComment> getComments() {
		return comments;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/comments".equals(path) && "item".equals(name))
			current = new BookComment();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Checking the parent path stops these names from matching elsewhere, for example a text
		// element directly under result.
		if ("/result/comments/item".equals(path)) {
			if ("uid".equals(name))
				current.setUid(text);
			else if ("author".equals(name))
				current.setAuthor(text);
			else if ("text".equals(name))
				current.setText(text);
			else if ("date".equals(name))
				current.setDate(text);
		} else if ("/result/comments".equals(path) && "item".equals(name)) {
			// A comment is added when its item closes, after all of its fields have been set.
			comments.add(current);
		}
	}
}
