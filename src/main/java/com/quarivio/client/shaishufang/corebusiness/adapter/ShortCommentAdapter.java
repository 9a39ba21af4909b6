/*
 * Reuses the excerpt row binding for short comments and then sets the rating bar from each
 * comment's star value. It keeps a second, typed reference to the same list it passed to the
 * superclass, so the star lookup and the superclass binding index the same items.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quarivio.client.shaishufang.adapter.CommentRowHolder;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;

import java.util.ArrayList;

/**
 * 短评列表：同书摘列表，另有评分；点击条目交给 OnItemClickListener。
 */
public class ShortCommentAdapter extends BookExtractAdapter {
    private ArrayList<ShortComment.CommentsBean> comments;

    public ShortCommentAdapter(LayoutInflater inflater, Context context, ArrayList<ShortComment.CommentsBean> comments) {
        super(inflater, context, comments);
        this.comments = comments;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setItemClickListener(listener);
    }

    @Override
    public void onBindViewHolder(CommentRowHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        float star = comments.get(position).getStar();
        // A star of 0 or less hides the bar, for example on an unrated comment; a star of 3.5
        // shows the bar with rating 3.5.
        holder.ratingBar.setVisibility(star > 0 ? View.VISIBLE : View.GONE);
        holder.ratingBar.setRating(star);
    }

    /**
     * A named subtype of ItemClickListener, so setOnItemClickListener can hand it to the
     * superclass unchanged.
     */
    public interface OnItemClickListener extends ItemClickListener {
    }
}
