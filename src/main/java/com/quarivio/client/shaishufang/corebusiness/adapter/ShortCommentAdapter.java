package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.CommentRowHolder;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;

import java.util.ArrayList;

/**
 * 短评列表：评论者头像、昵称、内容、评分与时间；点击条目交给 OnItemClickListener。
 */
public class ShortCommentAdapter extends RecyclerView.Adapter<CommentRowHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ShortComment.CommentsBean> comments;
    private OnItemClickListener listener;

    public ShortCommentAdapter(LayoutInflater inflater, Context context, ArrayList<ShortComment.CommentsBean> comments) {
        this.inflater = inflater;
        this.context = context;
        this.comments = comments;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentRowHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentRowHolder holder, int position) {
        ShortComment.CommentsBean item = comments.get(position);
        holder.show(context, item.getHeadurl(), item.getUsername(), item.getContent(), TimeUtil.getFormatDate(item.getTime()));
        holder.ratingBar.setVisibility(item.getStar() > 0 ? View.VISIBLE : View.GONE);
        holder.ratingBar.setRating(item.getStar());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
