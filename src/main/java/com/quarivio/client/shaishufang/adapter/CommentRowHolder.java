/*
 * Holds the five views of the shared comment row, and show fills four of them. The rating bar is
 * left to the adapters, which set its visibility or rating on every bind, because a recycled
 * holder keeps whatever the last bind left.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;

/**
 * item_book_comment_row 的一行：头像、昵称（或标题）、内容、时间与评分，书评、评论、书摘、赞的列表共用。
 */
public class CommentRowHolder extends RecyclerView.ViewHolder {
    /**
     * The fields are public so adapters can adjust views, chiefly the rating bar, after calling
     * show.
     */
    public ImageView headImageView;
    public TextView nameTextView;
    public TextView contentTextView;
    public TextView timeTextView;
    public RatingBar ratingBar;

    public CommentRowHolder(View itemView) {
        super(itemView);
        headImageView = (ImageView) itemView.findViewById(R.id.headImageView);
        nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
        contentTextView = (TextView) itemView.findViewById(R.id.contentTextView);
        timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
    }

    public void show(Context context, String headUrl, CharSequence name, CharSequence content, String time) {
        // The default head image shows while the avatar loads and when loading fails.
        Glide.with(context).load(headUrl).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(headImageView);
        nameTextView.setText(name);
        contentTextView.setText(content);
        timeTextView.setText(time);
    }
}
