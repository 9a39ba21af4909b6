/*
 * Reads friends' statuses with StatusList's rules and adds pictures. newStatus hands StatusList a
 * FriendStatus and keeps it as current, so both classes fill the same object. start and end call
 * super first, then read img as the status picture and each images/item as a preview and detail
 * pair.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.FriendStatus;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.StatusInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of the friends' statuses: each result/statuses/item as StatusList reads it, with its
 * picture (img) and its images (images/item: thumb and img).
 */
public class StatusListResponse extends StatusList {
	private FriendStatus current;
	private ManualBook preview, detail;

	/** The statuses read, each a FriendStatus (see newStatus). */
	@SuppressWarnings("unchecked")
	public ArrayList<FriendStatus> getStatusList() {
		// The unchecked cast holds because every item StatusList adds comes from newStatus, which
		// here always returns a FriendStatus.
		return (ArrayList<FriendStatus>) (ArrayList<?>) getItems();
	}

	@Override
	protected StatusInfo newStatus() {
		current = new FriendStatus();
		current.setPreviewImages(new ArrayList<ManualBook>());
		current.setDetailImages(new ArrayList<ManualBook>());
		return current;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		super.start(path, name, attributes);
		if ("/result/statuses/item/images".equals(path) && "item".equals(name)) {
			preview = new ManualBook();
			detail = new ManualBook();
		}
	}

	@Override
	protected void end(String path, String name, String text) {
		super.end(path, name, text);
		if ("/result/statuses/item".equals(path)) {
			// An empty img leaves the status with no picture object at all.
			if ("img".equals(name) && text.length() > 0) {
				StatusPicture picture = new StatusPicture();
				picture.setUrl(text);
				current.setStatusPicture(picture);
			}
		} else if ("/result/statuses/item/images/item".equals(path)) {
			if ("thumb".equals(name))
				preview.setUrl(text);
			else if ("img".equals(name))
				detail.setUrl(text);
		} else if ("/result/statuses/item/images".equals(path) && "item".equals(name)) {
			// An image's preview and detail are added together, so both lists stay the same length
			// and index-aligned.
			current.getPreviewImages().add(preview);
			current.getDetailImages().add(detail);
		}
	}
}
