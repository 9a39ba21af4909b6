package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.quarivio.client.shaishufang.personal.MessageDetailActivity;
import com.quarivio.client.shaishufang.model.MsgModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.Header;

public class MsgListAdapter extends AppBaseAdapter {
    ArrayList<MsgModel> messages;

    public MsgListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Entries already held are removed from the incoming list first, so the new list is stored
     * with those items taken out.
     */
    public void setMessages(ArrayList<MsgModel> messages) {
        if (this.messages != null) {
            messages.removeAll(this.messages);
        }
        this.messages = messages;
    }

    /**
     * Calling this before setMessages would hit a null list.
     */
    public void addMessages(ArrayList<MsgModel> newMsgs) {
        if (newMsgs != null) {
            this.messages.addAll(newMsgs);
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MsgModel getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MyViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.msg_box_item, parent, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        // Every bound field and listener is reset on each bind, since the view may be recycled
        // from another row.
        MsgModel msg = getMessage(position);
        Glide.with(context).load(msg.getHeadurl()).into(holder.userHeadImageView);
        holder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click listener captures the position at bind time and looks the message up
                // again when clicked.
                MsgModel msg = messages.get(position);
                String userId = msg.getUid();
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("UserId", userId);
                context.startActivity(intent);
            }
        });

        holder.userNameTextView.setText(msg.getUsername());
        holder.contentTextView.setText(msg.getMessage());
        // unread arrives as a string; non-numeric text throws NumberFormatException here.
        int unread = Integer.valueOf(msg.getUnread());
        if (unread <= 0) {
            holder.unreadNumTextView.setVisibility(View.GONE);
        } else {
            holder.unreadNumTextView.setVisibility(View.VISIBLE);
            holder.unreadNumTextView.setText(String.valueOf(unread));
            // Single digits use the small badge; 10 and up use the big badge, and over 99 shows
            // "99+", e.g. 150 shows "99+".
            if (unread < 10) {
                holder.unreadNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_small);
            } else {
                holder.unreadNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_big);
                if (unread > 99) {
                    holder.unreadNumTextView.setText("99+");
                }
            }
        }
        holder.timeTextView.setText(TimeUtil.getCnTimeDescription(msg.getLasttime()));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgModel msg = messages.get(position);
                // Clearing the count locally and redrawing hides the badge before the detail
                // screen opens.
                if (Integer.valueOf(msg.getUnread()) > 0) {
                    msg.setUnread(String.valueOf(0));
                    notifyDataSetChanged();
                }
                String userId = msg.getUid();
                String userName = msg.getUsername();
                msg.getHeadurl();

                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("UserName", userName);
                context.startActivity(intent);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final MsgModel msg = messages.get(position);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // Title asks whether to remove this user from the private message list; buttons
                // read Confirm and Cancel.
                alertDialogBuilder.setTitle("是否从私信列表移除用户:" + msg.getUsername());
                alertDialogBuilder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteConversation(msg.getUid(), position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling still runs.
                return false;
            }
        });
        return view;
    }

    /**
     * Removes the conversation on the server, then drops it from the list only when the server
     * reports success; failure leaves the list as it is.
     */
    private void deleteConversation(String userId, final int pos) {
        RequestParams params = new RequestParams();
        params.add("uid", userId);
        HttpUtils.post(context, "/api2/message/user/delete?fmt=json", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                SSFLog.i(MsgListAdapter.class.getSimpleName(), res);
                // pos was taken when the dialog was built; if the list changed since then, a
                // different row may be removed.
                messages.remove(pos);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
            }
        });

    }

    /**
     * Fields are filled by ButterKnife through the matching ViewBinding class, so they cannot be
     * private.
     */
    class MyViewHolder {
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

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
