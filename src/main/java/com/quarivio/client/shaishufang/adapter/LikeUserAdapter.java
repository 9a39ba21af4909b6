/*
 * Lists the users who liked something above a loading-status footer, each with avatar, name and
 * date, and opens that user's home screen on tap.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.LikeUserModel;

import java.util.ArrayList;

/**
 * 赞过的人：头像与昵称，末尾一行显示加载状态；点击打开其书房。
 */
public class LikeUserAdapter extends FooterListAdapter<LikeUserModel> {

    public LikeUserAdapter(Context context) {
        super(context);
    }

    public void addData(ArrayList<LikeUserModel> list) {
        items.addAll(list);
    }

    public void setNoMoreData(boolean noMore) {
        // setNoMoreData and setLoadComplete do the same thing: both only set the no-more flag.
        setNoMore(noMore);
    }

    public void setLoadComplete(boolean noMore) {
        setNoMore(noMore);
    }

    public void setLoadError(boolean loadFailed) {
        setLoadFailed(loadFailed);
    }

    @Override
    protected void bindItem(CommentRowHolder holder, final LikeUserModel item) {
        // Content is left empty and the rating bar is hidden, since a like carries neither;
        // getUser() must be non-null.
        holder.show(context, item.getUser().getHeadurl(), item.getUser().getUsername(), "", item.getDateline());
        holder.ratingBar.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersHomeActivity.class);
                // The home screen receives the user's id under "UserId".
                intent.putExtra("UserId", item.getUser().getUid());
                context.startActivity(intent);
            }
        });
    }
}
