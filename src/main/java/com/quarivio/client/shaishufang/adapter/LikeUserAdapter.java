package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.LikeUserModel;

import java.util.ArrayList;

/**
 * 赞过的人：头像与昵称，末尾一行显示加载状态；点击打开其书房。
 */
public class LikeUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<LikeUserModel> items = new ArrayList<>();
    private String footerText = "";
    private boolean noMore;
    private boolean loadFailed;

    public LikeUserAdapter(Context context) {
        this.context = context;
    }

    public void addData(ArrayList<LikeUserModel> list) {
        items.addAll(list);
    }

    public void setNoMoreData(boolean noMore) {
        this.noMore = noMore;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setLoadComplete(boolean noMore) {
        setNoMoreData(noMore);
    }

    public void setLoadError(boolean loadFailed) {
        setLoadFailed(loadFailed);
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_footer, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView footer = (TextView) viewHolder.itemView.findViewById(R.id.footerTextView);
            footer.setText(footerText);
            footer.setVisibility(TextUtils.isEmpty(footerText) && !noMore && !loadFailed ? View.GONE : View.VISIBLE);
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        final LikeUserModel item = items.get(position);
        Glide.with(context).load(item.getUser().getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.headImageView);
        holder.nameTextView.setText(item.getUser().getUsername());
        holder.contentTextView.setText("");
        holder.timeTextView.setText(item.getDateline());
        holder.ratingBar.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("UserId", item.getUser().getUid());
                context.startActivity(intent);
            }
        });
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
