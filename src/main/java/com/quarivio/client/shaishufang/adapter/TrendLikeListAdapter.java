/*
 * Shows users in a RecyclerView, each with an avatar, name, location and a follow control.
 * bindUser fills a row from the UserModel inside each LikeUserModel and wires two click handlers.
 * The follow control sends a follow or unfollow request through updateFollow, and changes the
 * user's local following flag and displayed status straight away without waiting for the response.
 * A tap on the row opens that user's home screen. Unfollowing asks for confirmation first;
 * following does not.
 */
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
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class TrendLikeListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<LikeUserModel> users;

    public TrendLikeListAdapter(Context context, ArrayList<LikeUserModel> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every row gets the same user layout and holder.
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        bindUser(viewHolder, position);
    }

    public MyViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false);
        return new MyViewHolder(view);
    }

    public void bindUser(final MyViewHolder holder, int position) {
        // Rows whose LikeUserModel has no user skip all binding, including both click listeners.
        final UserModel user = users.get(position).getUser();
        if (user != null) {
            Glide.with(context).load(user.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.userHeadImageView);
            holder.userNameTextView.setText(user.getUsername());
            String location = user.getLocation();
            // A missing or empty location is replaced with a fixed not-set message.
            if(TextUtils.isEmpty(location))
                location = "暂未设置地区";
            holder.locationTextView.setText(location);

            // Hides the follow control on the signed-in user's own row, matched against the UID
            // saved in preferences.
            if (user.getId().equals(PreferenceUtils.getString(PreferenceKey.UID, ""))) {
                holder.focusView.setVisibility(View.GONE);
            } else {
                holder.focusView.setVisibility(View.VISIBLE);
            }

            boolean following = user.isFollowing();
            boolean follower = user.isFollower();
            // Status 2 means mutual (following and followed by), 1 means following only, and 0
            // covers everything else. For example, a user who follows you but whom you do not
            // follow gets 0.
            if (following && follower) {
                holder.focusView.setFocusStatus(2);
            } else if (following) {
                holder.focusView.setFocusStatus(1);
            } else {
                holder.focusView.setFocusStatus(0);
            }

            holder.focusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are read again at click time because earlier clicks change them
                    // through setFollowing, which can leave the bind-time values out of date.
                    boolean following = user.isFollowing();
                    boolean follower = user.isFollower();
                    // Currently following: only a confirmed popup sends destroy, clears the flag
                    // and shows status 0. Cancel just closes the popup.
                    if (following) {
                        ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(context);
                        confirmPopupWindow.setMessage("取消关注？");
                        confirmPopupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                            @Override
                            public void onConfirm(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                                updateFollow("destroy", user.getId());
                                user.setFollowing(false);
                                holder.focusView.setFocusStatus(0);
                            }

                            @Override
                            public void onCancel(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                            }
                        });
                        confirmPopupWindow.showAtAnchor(holder.focusView);
                    } else {
                        // Not following: create is sent without confirmation. The status becomes 2
                        // if the user already follows back, otherwise 1.
                        updateFollow("create", user.getId());
                        user.setFollowing(true);
                        if (follower) {
                            holder.focusView.setFocusStatus(2);
                        } else {
                            holder.focusView.setFocusStatus(1);
                        }
                    }
                }
            });

            // A row tap opens OthersHomeActivity with the user's id under the UserId extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    intent.putExtra("UserId", user.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Sends the friendship change for objId, with type create or destroy as passed by the follow
     * handler. The request runs on the io scheduler, and its callbacks run on the Android main
     * thread.
     */
    private void updateFollow(String type, String objId) {
        ApiServiceHolder.getService().manageFriendship(type, objId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<HttpResult<FocusModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<FocusModel> response) {
                        handleResult(response);
                    }

                    public void handleResult(HttpResult<FocusModel> response) {
                    }
                });
    }

    /**
     * Holder for one user row. ButterKnife fills its four views when the holder is constructed.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.locationTextView)
        TextView locationTextView;
        @BindView(R.id.focusView)
        CustomerFocusView focusView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
