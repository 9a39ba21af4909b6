/*
 * Keeps the url and id children of result in public fields. Either field stays null if its element
 * is missing, and every other element is ignored.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to publishing a note: result/url (the note's page) and result/id.
 */
public class PublishResponse extends ApiResponse {
	public String url;
	public String noteId;

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path) && "url".equals(name))
			url = text;
		else if ("/result".equals(path) && "id".equals(name))
			noteId = text;
	}
}
