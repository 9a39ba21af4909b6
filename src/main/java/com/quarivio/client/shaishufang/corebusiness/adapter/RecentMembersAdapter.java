/*
 * Shows the avatars of members who recently collected a book, and each avatar opens that member's
 * home screen. When the reported total is above six, the last slot becomes a "more" icon that
 * opens the full member list for the book. The constructor takes the user list out of
 * BookCollectUser and sets showMore once from its total, and bindHolder then chooses, for each
 * position, between the icon and a member avatar.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookRecentMembersActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.BookCollectUser;
import com.quarivio.client.shaishufang.model.BookModel;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/**
 * 图书详细页面，最近收藏本书的成员的头像。
 */
public class RecentMembersAdapter extends RecyclerView.Adapter {
    List<BookCollectUser.UsersBean> users;
    LayoutInflater inflater;
    Context context;
    private boolean showMore = false;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AvatarHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        if(showMore) {
            return users.size();
        } else {
            return users.size();
        }
    }

    public RecentMembersAdapter(Context context, BookModel book, BookCollectUser users) {
        this.context = context;
        // The list inside the BookCollectUser is kept by reference; book is stored only for the
        // "more" icon's intent.
        this.users = users.getUsers();
        this.book = book;
        inflater = LayoutInflater.from(context);
        // The total, not the size of the returned list, decides the flag: a total of 7 with 6
        // users returned sets showMore even though only 6 slots exist.
        if(users.getTotal() > 6)
            showMore = true;

    }

    /**
     * With showMore true the last slot replaces that member: for 6 users, positions 0 to 4 show
     * avatars and position 5 shows the icon instead of the sixth user.
     */
    public void bindHolder(AvatarHolder holder, int position) {
        // 有更多成员时，最后一个位置显示“更多”图标
        if(showMore && position == users.size() - 1) {
            // The local drawable is loaded through Glide rather than set directly, so Glide
            // replaces any avatar load still pending on this recycled view.
            Glide.with(context).load(Integer.valueOf(R.mipmap.icon_recent_collect_more)).into(holder.avatarView);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookRecentMembersActivity.class);
                    intent.putExtra("BookModel", book);
                    context.startActivity(intent);

                    // Logs an analytics event after starting the member-list screen.
                    TCAgent.onEvent(context, "A01060105");
                }
            });
        } else {
            // The user is picked by the holder's adapter position, and the click handler keeps
            // that user for the intent.
            final int p = holder.getAdapterPosition();
            final BookCollectUser.UsersBean user = users.get(p);
            // Glide shows the default head icon while loading and when the avatar fails to load.
            Glide.with(context).load(user.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.avatarView);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    intent.putExtra("UserId", user.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    public AvatarHolder createHolder(ViewGroup parent, int viewType) {
        AvatarHolder holder;
            View view = inflater.inflate(R.layout.avatar_item, parent, false);
            holder = new AvatarHolder(view);
        return holder;
    }

    class AvatarHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        public AvatarHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
        }
    }

    private BookModel book;
}
