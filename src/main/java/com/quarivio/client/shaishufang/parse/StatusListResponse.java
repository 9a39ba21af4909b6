package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.FriendStatus;
import com.quarivio.client.shaishufang.vo.ManualBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of the friends' statuses: each result/statuses/item with liked, its picture (img) and
 * its images (images/item: thumb and img).
 */
public class StatusListResponse extends ApiResponse {
	private ArrayList<FriendStatus> statusList = new ArrayList<FriendStatus>();
	private FriendStatus current;
	private ManualBook preview, detail;

	public ArrayList<FriendStatus> getStatusList() {
		return statusList;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/statuses".equals(path) && "item".equals(name)) {
			current = new FriendStatus();
			current.setPreviewImages(new ArrayList<ManualBook>());
			current.setDetailImages(new ArrayList<ManualBook>());
		} else if ("/result/statuses/item/images".equals(path) && "item".equals(name)) {
			preview = new ManualBook();
			detail = new ManualBook();
		}
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/statuses/item".equals(path)) {
			if ("liked".equals(name)) {
				current.setLiked(text);
			} else if ("img".equals(name) && text.length() > 0) {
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
			current.getPreviewImages().add(preview);
			current.getDetailImages().add(detail);
		} else if ("/result/statuses".equals(path) && "item".equals(name)) {
			statusList.add(current);
		}
	}
}
