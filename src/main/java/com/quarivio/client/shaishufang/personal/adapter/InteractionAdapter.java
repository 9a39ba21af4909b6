/*
 * Lists interaction notices from other users (likes, comments and replies), one row per
 * InteractionItem. Binding fills the sender's avatar, name and relative time, picks the action
 * label and comment text from the item type, and then shows the referenced content. Tapping the
 * avatar opens the sender's home page. Tapping the row opens the referenced post only when the
 * item says it still exists.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.personal.entity.InteractionItem;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

//用于 提醒页面的 互动
public class InteractionAdapter extends RecyclerView.Adapter {
    private ArrayList<InteractionItem> items;
    private Context context;

    public InteractionAdapter(Context context, ArrayList<InteractionItem> items){
        this.context = context;
        this.items = items;
    }

    public InteractionViewHolder createInteractionViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        return new InteractionViewHolder(inflater.inflate(R.layout.item_alert_interaction,parent,false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInteractionViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds since createInteractionViewHolder is the only source of holders.
        bindInteractionItem((InteractionViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindInteractionItem(InteractionViewHolder holder, int position){
        final InteractionItem item = items.get(position);
        // The sender must be non-null, because both the avatar load and the avatar click handler
        // read from it.
        final InteractionItem.FromBean from = item.getFrom();

        Glide.with(context).load(from.getAvatar()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.userHeadImageView);
        holder.userNameTextView.setText(from.getUsername());
        holder.timeTextView.setText(TimeUtil.getTimeLineTimeDescription(item.getCreateTime()));

        // A type string not listed here matches no case, so neither action view is set for it.
        switch (item.getType()){
            case "TIMELINE_LIKE":
            case "BOOKPOST_LIKE":
                //点赞
                holder.actionContentTextView.setVisibility(View.GONE);
                holder.actionTypeTextView.setText("赞了你的动态");
                break;
            case "TIMELINE_COMMENT":
            case "TIMELINE_REPLY":
            case "BOOKPOST_COMMENT":
            case "BOOKPOST_REPLY":
                // Every "%s" is removed from the content, so "A %s B" becomes "A  B"; the content
                // must be non-null.
                String text = item.getContent().replace("%s","");
                holder.actionTypeTextView.setText(text);
                // Made visible again explicitly, because a like row bound earlier to this same
                // recycled holder set it GONE.
                holder.actionContentTextView.setVisibility(View.VISIBLE);
                holder.actionContentTextView.setText(item.getComment());
                break;
        }

        holder.myContentTextView.setText(item.getRefContent());

        holder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OthersHomeActivity.class);
                // The target page reads the sender's id from the "UserId" extra.
                intent.putExtra("UserId",from.getId());
                context.startActivity(intent);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the referenced post no longer exists, the tap does nothing.
                if(item.isExist()){
                    Intent intent = new Intent(context, TrendDetailActivity.class);
                    // The referenced id is passed as the "TrendId" extra.
                    intent.putExtra("TrendId",item.getRefId());
                    context.startActivity(intent);
                }
            }
        });
    }

    class InteractionViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.actionTypeTextView)
        TextView actionTypeTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.actionContentTextView)
        TextView actionContentTextView;
        @BindView(R.id.myContentTextView)
        TextView myContentTextView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        public InteractionViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
