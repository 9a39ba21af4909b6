package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.MsgModel;
import com.quarivio.client.shaishufang.personal.MessageDetailActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Adapter for the private-message list. The list passed in is held by reference, so removals made
 * here also change the caller's list.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<MsgModel> messages;

    public MessageListAdapter(Context context, ArrayList<MsgModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.msg_box_item, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final MsgModel message = messages.get(position);
        Glide.with(context)
                .load(message.getHeadurl())
                .placeholder(R.mipmap.icon_user_head)
                .placeholder(R.mipmap.icon_user_head)
                .error(R.mipmap.icon_user_head)
                .into(holder.userHeadImageView);
        //点击头像 进入个人主页
        holder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than from the bind-time position, so
                // the right row is used after items have been removed above it.
                String uid = messages.get(holder.getAdapterPosition()).getUid();
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("UserId", uid);
                context.startActivity(intent);
            }
        });
        holder.userNameTextView.setText(message.getUsername());
        holder.contentTextView.setText(message.getMessage());
        // Integer.valueOf throws NumberFormatException if the unread field is null or not numeric.
        // A count of 0 or less hides the badge.
        int unreadNum = Integer.valueOf(message.getUnread());
        if (unreadNum <= 0) {
            holder.unreadNumTextView.setVisibility(View.GONE);
        } else {
            holder.unreadNumTextView.setVisibility(View.VISIBLE);
            holder.unreadNumTextView.setText(String.valueOf(unreadNum));
            // The badge background is small for 1-9 and big for 10 and up. The count text is
            // capped: 150 shows as "99+", 99 shows as "99".
            if (unreadNum < 10) {
                holder.unreadNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_small);
            } else {
                holder.unreadNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_big);
                if (unreadNum > 99) {
                    holder.unreadNumTextView.setText("99+");
                }
            }
        }
        holder.timeTextView.setText(TimeUtil.getTimeLineTimeDescription(message.getLasttime()));
        //点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgModel message = messages.get(holder.getAdapterPosition());
                // Clearing the unread count in the model before the refresh is what makes the
                // badge disappear when the row is rebound.
                if (Integer.valueOf(message.getUnread()) > 0) {//点击重置未读条数为0
                    message.setUnread(String.valueOf(0));
                    // This redraws every row even though only one row changed.
                    notifyDataSetChanged();
                }
                String userId = message.getUid();
                String userName = message.getUsername();
                String userAvator = message.getHeadurl();
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("UserName", userName);
                context.startActivity(intent);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MsgModel message = messages.get(holder.getAdapterPosition());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog title asks whether to remove this user from the private-message list.
                builder.setTitle("是否从私信列表移除用户:" + message.getUsername());
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the dialog is confirmed, not when it opened.
                        // It can be -1 if the row was detached in the meantime, and deleteUser
                        // skips the removal in that case.
                        deleteUser(message.getUid(), holder.getAdapterPosition());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                return true;
            }
        });
    }

    /**
     * 删除用户
     *
     * @param uid      uid
     * @param position 位置
     */
    private void deleteUser(String uid, final int position) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        HttpUtils.post(context, "/api2/message/user/delete?fmt=json", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The bounds check guards against a stale or -1 position, since the list may have
                // shrunk while the request was in flight.
                if (position > -1 && position < messages.size()) {
                    messages.remove(position);
                    MessageListAdapter.this.notifyItemRemoved(position);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.contentTextView)
        TextView contentTextView;
        @BindView(R.id.unreadNumTextView)
        TextView unreadNumTextView;
        @BindView(R.id.rootView)
        LinearLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
