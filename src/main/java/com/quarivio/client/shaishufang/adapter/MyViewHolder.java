/*
 * Caches the views of one discovery_rank_list_item row so BookRankListAdapter.getView can reuse
 * them through the row's tag instead of looking them up again. It also keeps a reference back to
 * the adapter that created it.
 */
package com.quarivio.client.shaishufang.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

class MyViewHolder {
	final BookRankListAdapter adapter;
	ImageView ivNum;
	View bottomLine;
	TextView tvName;
	TextView tvAuthor;
	ImageView ivBookCover;
	TextView tvBookName;
	/**
	 * The clickable row area; getView stores the row position on it under key_to_position.
	 */
	View rlItem;
	
	public MyViewHolder(BookRankListAdapter adapter,View view) {
		this.adapter=adapter;
		ivNum=(ImageView) view.findViewById(R.id.ivNum);
		bottomLine=view.findViewById(R.id.bottom_line);
		tvName=(TextView) view.findViewById(R.id.name);
		tvAuthor=(TextView) view.findViewById(R.id.tvAuthor);
		ivBookCover=(ImageView) view.findViewById(R.id.ivBookCover);
		tvBookName=(TextView) view.findViewById(R.id.tvBookName);
		rlItem=view.findViewById(R.id.rlItem);
	}
}
