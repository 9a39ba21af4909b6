/*
 * Shows a private conversation as a list with two row kinds: messages sent by the user and
 * messages received. getItemViewType decides the kind from each message's sent flag, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills avatar and text and
 * shows a time header only where needsTimeHeader asks for one. The header check compares each
 * message with the one before it, so list order decides where headers appear.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.personal.entity.PrivateMessage;
import com.quarivio.client.shaishufang.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {

    private ArrayList<PrivateMessage> messages;
    private Context context;

    /**
     * Only receivedViewType is tested when creating holders, so any other type gets a send row.
     */
    private int sentViewType = 1;
    private int receivedViewType = 2;

    public MessageAdapter(Context context, ArrayList<PrivateMessage> messages){
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(viewType == receivedViewType){
            return new ReceiveHolder(inflater.inflate(R.layout.item_message_receive,parent,false));
        } else{
            return new SendHolder(inflater.inflate(R.layout.item_message_send,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivateMessage message = messages.get(position);
        // The kind is computed again from the same message, so it agrees with the type the holder
        // was created for and the cast holds.
        if(getItemViewType(position) == receivedViewType){
            ReceiveHolder receiveHolder = (ReceiveHolder)holder;
            // Received rows load getFuAvatar and sent rows load getUAvatar, with no placeholder
            // set.
            Glide.with(context).load(message.getFuAvatar()).into(receiveHolder.receiveHeadImageView);
            receiveHolder.receiveMessageTextView.setText(message.getContent());

            // The header is hidden as well as shown on each bind, since a recycled holder may
            // still show one.
            if(needsTimeHeader(position)){
                receiveHolder.timeTextView.setVisibility(View.VISIBLE);
                String timeDescription = TimeUtil.getPrivateMessageTime(message.getCreate_time());
                receiveHolder.timeTextView.setText(timeDescription);
            } else{
                receiveHolder.timeTextView.setVisibility(View.GONE);
            }
        } else{
            SendHolder sendHolder = (SendHolder)holder;
            Glide.with(context).load(message.getUAvatar()).into(sendHolder.sendHeadImageView);
            sendHolder.sendMessageTextView.setText(message.getContent());

            if(needsTimeHeader(position)){
                sendHolder.timeTextView.setVisibility(View.VISIBLE);
                String timeDescription = TimeUtil.getPrivateMessageTime(message.getCreate_time());
                sendHolder.timeTextView.setText(timeDescription);
            } else{
                sendHolder.timeTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        PrivateMessage message = messages.get(position);
        // Exactly "1" marks a sent message; any other value, such as "0", gives a received row,
        // and a null flag throws.
        if(message.getIs_sent().equals("1")){
            return sentViewType;
        } else{
            return receivedViewType;
        }
    }

    //第一条消息或距上一条消息超过10分钟时显示时间
    private boolean needsTimeHeader(int position){
        // The first message always gets a header since it has no predecessor.
        if(position == 0){
            return true;
        } else{
            PrivateMessage lastMessage = messages.get(position-1);
            PrivateMessage currentMessage = messages.get(position);

            // Both times must be numeric strings, or parseLong throws NumberFormatException.
            Long lastTime = Long.parseLong(lastMessage.getCreate_time());
            Long currentTime = Long.parseLong(currentMessage.getCreate_time());
            // Integer division by 60 truncates: a difference of 660 gives 11 and shows a header,
            // 659 gives 10 and does not, and a negative difference never shows one.
            int interval = (int)((currentTime - lastTime)/60);
            if(interval > 10){
                return true;
            } else{
                return false;
            }
        }
    }

    class ReceiveHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.receiveHeadImageView)
        CircleImageView receiveHeadImageView;
        @BindView(R.id.receiveMessageTextView)
        TextView receiveMessageTextView;

        public ReceiveHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    class SendHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.sendMessageTextView)
        TextView sendMessageTextView;
        @BindView(R.id.sendHeadImageView)
        CircleImageView sendHeadImageView;

        public SendHolder(View view){
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
