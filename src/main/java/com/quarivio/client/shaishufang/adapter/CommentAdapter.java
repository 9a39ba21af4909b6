package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookCommentModel;

import java.util.ArrayList;

/**
 * 书籍评论列表（api2/comments/short）：评论者头像、昵称、内容与日期；点击条目交给 CommentItemListener。
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ItemHolder> {
    private LayoutInflater inflater;
    private Context context;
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
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        BookCommentModel item = comments.get(position);
        Glide.with(context).load(item.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.headImageView);
        holder.nameTextView.setText(item.getAuthor());
        holder.contentTextView.setText(item.getText());
        holder.timeTextView.setText(item.getDate());
        holder.ratingBar.setVisibility(View.GONE);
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

    public interface CommentItemListener {
        void onItemClick(int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView headImageView;
        TextView nameTextView;
        TextView contentTextView;
        TextView timeTextView;
        RatingBar ratingBar;

        ItemHolder(View itemView) {
            super(itemView);
            headImageView = (ImageView) itemView.findViewById(R.id.headImageView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            contentTextView = (TextView) itemView.findViewById(R.id.contentTextView);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }
}
