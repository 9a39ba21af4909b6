/*
 * Marks the icon of the chosen network and opens the share screen, preselected for Weibo, QQ or
 * Douban.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

/** Helpers of the old note screen. */
public class Utils {

	/**
	 * Shares a note through ShareToThirthPart: 3 Weibo, 4 QQ, 5 Douban preselect that network,
	 * 0 (WeChat) leaves the choice to the share screen. The chosen icon is marked selected.
	 */
	public static void shareNoteTo(Context context, int platform, ImageView qqIv, ImageView weiboIv,
			ImageView doubanIv) {
		qqIv.setSelected(platform == 4);
		weiboIv.setSelected(platform == 3);
		doubanIv.setSelected(platform == 5);
		Intent intent = new Intent(context, ShareToThirthPart.class);
		// Any other platform value, 0 included, adds no extra and selects no icon. Platform 4, for
		// example, puts "qq" and selects only qqIv.
		if (platform == 3)
			intent.putExtra("com.shaishufang.shareTo", "sina");
		else if (platform == 4)
			intent.putExtra("com.shaishufang.shareTo", "qq");
		else if (platform == 5)
			intent.putExtra("com.shaishufang.shareTo", "douban");
		context.startActivity(intent);
	}
}
