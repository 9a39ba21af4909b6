/*
 * Reads a page of statuses, with their likers and comments, through three cursors: status,
 * comment, and user for whichever user, author or liker is open. start creates each object as its
 * element opens. end fills it from child tags and links it to its parent when it closes. newStatus
 * lets a subclass supply its own StatusInfo.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.StatusComment;
import com.quarivio.client.shaishufang.vo.StatusInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of a user's statuses: each result/statuses/item with id, time, type, title, content,
 * liked, user, likers/item and comments/item (id, content, author).
 */
public class StatusList extends ApiResponse {
	private ArrayList<StatusInfo> items = new ArrayList<StatusInfo>();
	private StatusInfo status;
	private UserInfo user;
	private StatusComment comment;

	public ArrayList<StatusInfo> getItems() {
		return items;
	}

	/** The bean each status item is read into. */
	protected StatusInfo newStatus() {
		return new StatusInfo();
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/statuses".equals(path) && "item".equals(name)) {
			status = newStatus();
			// Both lists are set up front, so a status with no likers or comments has empty lists
			// rather than null.
			status.setLikers(new ArrayList<UserInfo>());
			status.setComments(new ArrayList<StatusComment>());
		} else if ("/result/statuses/item/comments".equals(path) && "item".equals(name)) {
			comment = new StatusComment();
		} else if ("user".equals(name) || "author".equals(name) || "item".equals(name)
				&& "/result/statuses/item/likers".equals(path)) {
			// && binds tighter than ||, so a user or author tag at any depth starts a user, but an
			// item does so only under likers.
			user = new UserInfo();
		}
	}

	@Override
	protected void end(String path, String name, String text) {
		// Matched by suffix, so the status's user, a comment's author and a liker all fill the one
		// shared user cursor.
		if (path.endsWith("/user") || path.endsWith("/author") || path.endsWith("/likers/item")) {
			if ("uid".equals(name))
				user.setUid(text);
			else if ("username".equals(name))
				user.setName(text);
			else if ("headurl".equals(name))
				user.setUrl(text);
		} else if ("/result/statuses/item".equals(path)) {
			// The user element itself closes here, with this path and the name user, which
			// attaches the user just filled to the status.
			if ("id".equals(name))
				status.setId(text);
			else if ("time".equals(name))
				status.setTime(text);
			else if ("type".equals(name))
				status.setType(text);
			else if ("title".equals(name))
				status.setTitle(text);
			else if ("content".equals(name))
				status.setContent(text);
			else if ("liked".equals(name))
				status.setLiked(text);
			else if ("user".equals(name))
				status.setUser(user);
		} else if ("/result/statuses/item/likers".equals(path) && "item".equals(name)) {
			status.getLikers().add(user);
		} else if ("/result/statuses/item/comments/item".equals(path)) {
			if ("id".equals(name))
				comment.setId(text);
			else if ("content".equals(name))
				comment.setContent(text);
			else if ("author".equals(name))
				comment.setAuthor(user);
		} else if ("/result/statuses/item/comments".equals(path) && "item".equals(name)) {
			status.getComments().add(comment);
		} else if ("/result/statuses".equals(path) && "item".equals(name)) {
			items.add(status);
		}
	}
}
