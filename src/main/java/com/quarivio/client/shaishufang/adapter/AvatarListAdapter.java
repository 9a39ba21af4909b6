/*
 * Shows a horizontal row of user avatars, each loaded with Glide and opening that user's home on
 * tap. The list can be swapped out later through setUsers.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.UserModel;

import java.util.List;

/**
 * 最近收藏这本书的人的头像，横排；点击打开其书房。
 */
public class AvatarListAdapter extends RecyclerView.Adapter<AvatarListAdapter.AvatarHolder> {
    private Context context;
    private List<UserModel> users;

    public AvatarListAdapter(Context context, List<UserModel> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the row to redraw.
     */
    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.avatar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        final UserModel user = users.get(position);
        // The default head icon shows while loading and stays if the load fails.
        Glide.with(context).load(user.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.avatarView);
        // Set again on every bind, so a recycled holder opens the user it now shows.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OthersHomeActivity.class);
                // OthersHomeActivity receives the user through the "UserId" extra.
                intent.putExtra("UserId", user.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;

        AvatarHolder(View itemView) {
            super(itemView);
            // Looked up once per holder rather than on every bind.
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
        }
    }
}
