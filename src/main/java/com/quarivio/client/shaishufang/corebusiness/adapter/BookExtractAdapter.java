/*
 * Shows a list of excerpt rows, one CommentRowHolder per item. Each row binds the avatar url, user
 * name, content and formatted time, and hides the rating bar. The list is stored by reference, so
 * a caller that changes it must notify the adapter itself. Clicks are reported as adapter
 * positions to the one listener set through setItemClickListener. ShortCommentAdapter reuses this
 * same binding and only adds the rating.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.CommentRowHolder;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;

import java.util.ArrayList;

/**
 * 书摘列表（ShortCommentAdapter 也用）：摘录者头像、昵称、摘录内容与时间；点击条目交给 ItemClickListener。
 */
public class BookExtractAdapter extends RecyclerView.Adapter<CommentRowHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The wildcard lets a subclass pass a list of an ExcerptsBean subtype, as ShortCommentAdapter
     * does with its comment list.
     */
    private ArrayList<? extends BookExtracts.ExcerptsBean> excerpts;
    private ItemClickListener listener;

    public BookExtractAdapter(LayoutInflater inflater, Context context, ArrayList<? extends BookExtracts.ExcerptsBean> excerpts) {
        this.inflater = inflater;
        this.context = context;
        this.excerpts = excerpts;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentRowHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentRowHolder holder, int position) {
        BookExtracts.ExcerptsBean item = excerpts.get(position);
        holder.show(context, item.getHeadurl(), item.getUsername(), item.getContent(), TimeUtil.getFormatDate(item.getTime()));
        // Hidden on every bind because a recycled holder may still show a rating from an earlier
        // row. The subclass sets the bar again after calling this method.
        holder.ratingBar.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after binding still
                // receives clicks; while none is set, clicks are ignored.
                if (listener != null) {
                    // getAdapterPosition gives the row's position at click time rather than the
                    // one captured at bind, which can be stale after inserts or removals. It is
                    // RecyclerView.NO_POSITION (-1) when the item is no longer in the adapter.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return excerpts.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
