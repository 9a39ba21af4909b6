/*
 * Shows study rooms as cards, each with a cover image and a name. The constructor computes one
 * fixed cover size from the screen width, and onCreateViewHolder inflates item_study. bindItemView
 * applies that size to the image, loads the picture and reports taps through the listener given to
 * setListener.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.social.entity.StudyResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 书房Adapter
 */

public class StudyAdapter extends RecyclerView.Adapter{
    /**
     * Cover size in pixels, computed once in the constructor and shared by every row.
     */
    private int itemWidth=0;
    private int itemHeight=0;
    private Context context;
    private ArrayList<StudyResult.BookroomsBean> bookrooms;
    private OnStudyClickListener listener;

    public interface OnStudyClickListener{
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((MyViewHolder) holder, position);

    }

    public StudyAdapter(Context context,ArrayList<StudyResult.BookroomsBean> bookrooms){
        this.context=context;
        this.bookrooms=bookrooms;
        // Integer math, truncating at each step. For example, if getScreenWidth returns 1080 and
        // dp2px returns 144 for 48 and 30 for 10, the width is (1080-144)/3-30 = 282, and the
        // height is (int)(282*1.5) = 423.
        this.itemWidth=(DisplayUtil.getScreenWidth(context)-DisplayUtil.dp2px(context,48.0F))/3 - DisplayUtil.dp2px(context,10.0F);
        this.itemHeight=(int)(this.itemWidth*1.5);
    }

    public void setListener(OnStudyClickListener listener){
        this.listener=listener;
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view=(LayoutInflater.from(this.context)).inflate(R.layout.item_study, parent, false);
        return new MyViewHolder(view);
    }

    public void bindItemView(final MyViewHolder holder, int position) {
        // The bean is read by the holder's adapter position, and the click reports the position
        // current at tap time, so listeners index bookrooms the same way.
        final StudyResult.BookroomsBean bean=bookrooms.get(holder.getAdapterPosition());
        // The cast requires the image's parent in item_study to be a LinearLayout; otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)holder.studyImageView.getLayoutParams();
        layoutParams.width=itemWidth;
        layoutParams.height=itemHeight;
        holder.studyImageView.setLayoutParams(layoutParams);
        Glide.with(this.context).load(bean.getImg()).into(holder.studyImageView);
        holder.studyNameTextView.setText(bean.getTxt());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookrooms.size();
    }

    /**
     * Study card holder; ButterKnife binds its three views in the constructor.
     */
    protected class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.studyImageView)ImageView studyImageView;
        @BindView(R.id.studyNameTextView)TextView studyNameTextView;
        @BindView(R.id.rootView)LinearLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
