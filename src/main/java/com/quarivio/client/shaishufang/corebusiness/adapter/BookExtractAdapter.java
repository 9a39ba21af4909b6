package com.quarivio.client.shaishufang.corebusiness.adapter;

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
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;

import java.util.ArrayList;

/**
 * 书摘列表：摘录者头像、昵称、摘录内容与时间；点击条目交给 ItemClickListener。
 */
public class BookExtractAdapter extends RecyclerView.Adapter<BookExtractAdapter.ItemHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<BookExtracts.ExcerptsBean> excerpts;
    private ItemClickListener listener;

    public BookExtractAdapter(LayoutInflater inflater, Context context, ArrayList<BookExtracts.ExcerptsBean> excerpts) {
        this.inflater = inflater;
        this.context = context;
        this.excerpts = excerpts;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        BookExtracts.ExcerptsBean item = excerpts.get(position);
        Glide.with(context).load(item.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.headImageView);
        holder.nameTextView.setText(item.getUsername());
        holder.contentTextView.setText(item.getContent());
        holder.timeTextView.setText(TimeUtil.getFormatDate(item.getTime()));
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
        return excerpts.size();
    }

    public interface ItemClickListener {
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
