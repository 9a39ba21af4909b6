/*
 * Shows notifications in a RecyclerView and lets the user follow the sender of a new-friend
 * notice. onBindViewHolder picks a row's look from the notice's type string: system notices get a
 * fixed icon and their text, while friend notices load the sender's avatar, open the sender's
 * profile on tap and show a follow control. Tapping that control calls followUser, which sends the
 * request off the main thread and, on success, updates the shared items list and redraws every
 * row.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.NotifyItem;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.NotifyViewHolder> {
    /**
     * The caller's list itself, not a copy: handleFollowResult writes follow values into it, and
     * changes the caller makes show up on the next bind.
     */
    private ArrayList<NotifyItem> items;
    private Context context;

    public NotifyAdapter(Context context, ArrayList<NotifyItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout's LayoutParams.
        View view = inflater.inflate(R.layout.item_alert_notify, parent, false);
        return new NotifyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final NotifyViewHolder holder, final int position) {


        final NotifyItem notifyItem = items.get(position);

        //notification记录创建时间
        holder.timeTextView.setText(TimeUtil.getTimeLineTimeDescription(notifyItem.getCreateTime()));
        holder.rootView.setOnClickListener(null);

        //一个switch 定义不同类型的通知显示内容
        switch (notifyItem.getType()) {
            case "RECOGNIZE_BOOK":
            case "BOOK_PASSED":
                //头像点击无效果
                holder.userHeadImageView.setOnClickListener(null);
                holder.userHeadImageView.setImageResource(R.mipmap.icon_alert_notice);
                holder.notifyContentTextView.setText(notifyItem.getContent());
                holder.focusView.setVisibility(View.GONE);
                break;
            // These five types render the same as the two above: notice icon, raw content text, no
            // focus view.
            case "BOOK_PDF_SENT":
            case "REPORT_RECEIVED":
            case "REPORT_PASSED":
            case "REPORT_NOT_PASSED":
            case "BOOK_NOT_PASSED":
                //头像点击无效果
                holder.userHeadImageView.setOnClickListener(null);
                holder.userHeadImageView.setImageResource(R.mipmap.icon_alert_notice);
                holder.notifyContentTextView.setText(notifyItem.getContent());
                holder.focusView.setVisibility(View.GONE);
                break;
            case "NEW_WB_FRIEND":
            case "NEW_FRIEND":
                //新好友处理，点击跳转，加好友
                final NotifyItem.FromBean from = notifyItem.getFrom();
                // Only friend rows set the root click listener. It is cleared before the switch, so
                // a recycled holder does not keep a friend's click-through.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转
                        Intent intent = new Intent(context, OthersHomeActivity.class);
                        intent.putExtra("UserId", from.getId());
                        context.startActivity(intent);
                    }
                });

                holder.focusView.setVisibility(View.VISIBLE);

                //加载头像
                Glide.with(context)
                        .load(from.getAvatar())
                        .placeholder(R.mipmap.icon_user_head)
                        .error(R.mipmap.icon_user_head)
                        .into(holder.userHeadImageView);
                //处理关注按钮
                switch (notifyItem.getFollow()) {
                    // Only "0" attaches a tap handler and makes the control clickable. "1" and "2"
                    // set their status with clicks off, and any other value changes neither.
                    case "0":
                        holder.focusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the control is tapped, not at bind
                                // time, so inserts or removals since the bind still point at the
                                // right item.
                                followUser(from.getId(), holder.getAdapterPosition());
                            }
                        });
                        holder.focusView.setClickable(true);
                        holder.focusView.setFocusStatus(0);
                        break;
                    case "1":
                        holder.focusView.setClickable(false);
                        holder.focusView.setFocusStatus(1);
                        break;
                    case "2":
                        holder.focusView.setClickable(false);
                        holder.focusView.setFocusStatus(2);
                        break;
                }
                //加载显示内容
                Spanned content = Html.fromHtml(String.format(context.getString(R.string.notify_friends_new),
                        from.getUsername()));

                // The string resource is formatted with the username and then parsed as HTML, so
                // markup in the resource styles the text.
                holder.notifyContentTextView.setText(content);
                break;
        }
    }

    //关注用户
    private void followUser(String uid, final int position) {
        // Runs the "create" friendship request on an io thread and delivers the reply on the main
        // thread, where the list and notifyDataSetChanged may be touched.
        ApiServiceHolder.getService().manageFriendship("create", uid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<HttpResult<FocusModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows the error message, and the list and follow controls
                        // stay unchanged.
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<FocusModel> httpResult) {
                        handleFollowResult(httpResult);
                    }

                    private void handleFollowResult(HttpResult<FocusModel> result) {
                        FocusModel data = result.getResult();
                        int currentLastIndex = position;
                        // position is the adapter position taken at tap time. That row gets the
                        // returned follow value first, before the loop.
                        items.get(currentLastIndex).setFollow(data.getFollow());

                        // Example: if rows 2 and 5 both come from user "42" and the reply has fuid
                        // "42" and follow "1", both rows get "1", and after the redraw neither
                        // control takes clicks.
                        for (NotifyItem item : items) { //将所有相同的关注结果改变
                            if (item.getFrom().getId().equals(data.getFuid())) {
                                item.setFollow(data.getFollow());
                            }
                        }
                        // The whole list is redrawn because the loop may change rows anywhere, not
                        // only the tapped one.
                        notifyDataSetChanged();
                    }
                });
    }

    class NotifyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.notifyContentTextView)
        TextView notifyContentTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.focusView)
        CustomerFocusView focusView;

        public NotifyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
