/*
 * Holds the cover image, title and cover-name views of one book_item2 cell. The views are found
 * once when BooksLoverAdapter creates the holder, and the holder keeps a reference back to that
 * adapter.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

class LoverViewHolder extends RecyclerView.ViewHolder{
	final BooksLoverAdapter adapter;
	ImageView ivBookItemCover;
	TextView tvBookItemTitle, tvCoverName;
	
	public LoverViewHolder(BooksLoverAdapter adapter, View view) {
		super(view);
		this.adapter=adapter;
		ivBookItemCover=(ImageView) view.findViewById(R.id.ivBookItemCover);
		tvBookItemTitle=(TextView) view.findViewById(R.id.tvBookItemTitle);
		tvCoverName = (TextView) view.findViewById(R.id.tvCoverName);
	}
}
