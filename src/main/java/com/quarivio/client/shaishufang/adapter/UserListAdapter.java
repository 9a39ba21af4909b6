package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.BookCollectUser;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 用户列表adapter
 */

public class UserListAdapter  extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {
    /**
     * The list is kept by reference, not copied; callers that change it must notify the adapter
     * themselves.
     */
    private Context context;
    private ArrayList<BookCollectUser.UsersBean> users;
    public UserListAdapter(Context context, ArrayList<BookCollectUser.UsersBean> datas) {
        this.context = context;
        this.users = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false);
        return new MyViewHolder(view);
    }

    public void bindItem(final MyViewHolder holder, int position) {
        // Null entries are skipped entirely, so a recycled holder keeps the content of whatever
        // row it showed before.
        final BookCollectUser.UsersBean user = users.get(position);
        if (user != null) {
            Glide.with(context).load(user.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.userHeadImageView);
            holder.userNameTextView.setText(user.getUsername());
            String location = user.getLocation();
            holder.locationTextView.setText(TextUtils.isEmpty(location) ? "暂未设置地区" : location);
            // The follow toggle is hidden on the signed-in user's own row. getId() must not be
            // null here, or this throws.
            if(user.getId().equals(PreferenceUtils.getString2(PreferenceKey.UID, ""))){
                holder.focusView.setVisibility(View.GONE);
            } else {
                holder.focusView.setVisibility(View.VISIBLE);
            }
            boolean isFollowing = user.isFollowing();
            boolean isFollower = user.isFollower();
            // Focus status values: 2 means both follow each other, 1 means following only, and 0
            // means not following.
            if (isFollowing && isFollower) {
                holder.focusView.setFocusStatus(2);
            } else if (isFollowing) {
                holder.focusView.setFocusStatus(1);
            } else {
                holder.focusView.setFocusStatus(0);
            }
            holder.focusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are read again at click time because earlier clicks on this row
                    // change them on the shared user object.
                    boolean isFollowing = user.isFollowing();
                    boolean isFollower = user.isFollower();
                    if (isFollowing) {
                        ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(context);
                        popupWindow.setMessage("取消关注？");
                        popupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                            @Override
                            public void onConfirm(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                                // The row is updated right after the request is sent, without
                                // waiting for the server; a failed request leaves the local state
                                // changed anyway.
                                sendFollowRequest("destroy", user.getId());
                                user.setFollowing(false);
                                holder.focusView.setFocusStatus(0);
                            }

                            @Override
                            public void onCancel(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.showAtAnchor(holder.focusView);
                    } else {
                        // Following needs no confirmation, but unfollowing does. Whether the user
                        // follows back only decides between status 1 and 2.
                        sendFollowRequest("create", user.getId());
                        user.setFollowing(true);
                        if (isFollower) {
                            holder.focusView.setFocusStatus(2);
                        } else {
                            holder.focusView.setFocusStatus(1);
                        }
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    // OthersHomeActivity reads the user id from the "UserId" extra, so both sides
                    // must keep the same key.
                    intent.putExtra("UserId", user.getId());
                    context.startActivity(intent);
                }
            });
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.locationTextView)
        TextView locationTextView;
        @BindView(R.id.focusView)
        CustomerFocusView focusView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }



    /**
     * operate is "create" or "destroy". The subscriber ignores both the result and any error.
     */
    private void sendFollowRequest(String operate, String userId) {
        ApiServiceHolder.getService().manageFriendship(operate, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<FocusModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<FocusModel> result) {
                    }
                });
    }

}
