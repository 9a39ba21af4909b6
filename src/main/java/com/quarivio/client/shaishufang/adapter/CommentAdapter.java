/*
 * Binds a list of book comments to comment rows and reports a tap, by position, to an optional
 * listener. The adapter holds the list by reference, and setComments replaces it and refreshes.
 * Each row shows the avatar, author, text and date, with the rating bar hidden.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookCommentModel;

import java.util.ArrayList;

/**
 * 书籍评论列表（api2/comments/short）：评论者头像、昵称、内容与日期；点击条目交给 CommentItemListener。
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentRowHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Must be non-null, because getItemCount and onBindViewHolder read it without a check.
     */
    private ArrayList<BookCommentModel> comments;
    private CommentItemListener listener;

    public CommentAdapter(LayoutInflater inflater, Context context, ArrayList<BookCommentModel> comments) {
        this.inflater = inflater;
        this.context = context;
        this.comments = comments;
    }

    public void setComments(ArrayList<BookCommentModel> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void setCommentItemListener(CommentItemListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentRowHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentRowHolder holder, int position) {
        BookCommentModel item = comments.get(position);
        holder.show(context, item.getHeadurl(), item.getAuthor(), item.getText(), item.getDate());
        // Hidden on every bind because CommentRowHolder.show never touches the bar.
        holder.ratingBar.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    // The position is taken at click time rather than bind time, so inserts or
                    // removals since the bind do not give a stale index; it is
                    // RecyclerView.NO_POSITION (-1) if the row has left the adapter.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Callback for a tap on a comment; it receives the comment's adapter position.
     */
    public interface CommentItemListener {
        void onItemClick(int position);
    }
}
