/*
 * Shows a picture grid with a camera tile at position 0 and image tiles after it, and lets the
 * user pick up to four pictures. getItemViewType chooses the holder kind for each position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either sends camera taps
 * to the listener or loads the picture and wires its preview and select taps. The chosen paths
 * live in the caller's selectedPictures list, which this adapter edits directly, so the caller
 * reads the selection from that same list.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import java.util.ArrayList;

/**
 * 图片选择Adapter
 */

public class PictureSelectAdapter extends RecyclerView.Adapter{
    /**
     * These are the only two view types getItemViewType returns; onCreateViewHolder treats
     * anything other than cameraViewType as a picture.
     */
    private final int cameraViewType=1;
    private final int pictureViewType=2;
    private ArrayList<String> selectedPictures;//已选择图片的路径
    private ArrayList<String> pictures;//需要显示图片的路径
    private Context context;
    private OnPictureCameraListener listener;

    public PictureSelectAdapter(Context context,ArrayList<String> pictures,ArrayList<String> selectedPictures){
        this.context=context;
        this.pictures=pictures;
        this.selectedPictures=selectedPictures;
    }

    public interface OnPictureCameraListener{
        void onCameraClick();
    }

    public void setListener(OnPictureCameraListener listener){
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        if(viewType==cameraViewType){
            return new MyCameraHolder(layoutInflater.inflate(R.layout.item_picture_select_camera, parent, false));
        }else{
            return new MyViewHolder(layoutInflater.inflate(R.layout.item_picture_select, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is always the camera tile, matching getItemViewType, so the cast to
        // MyCameraHolder holds; the path at index 0 of pictures is never loaded.
        if(position==0){
            MyCameraHolder cameraHolder=(MyCameraHolder)holder;
            cameraHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onCameraClick();
                    }
                }
            });
        }else{
            final MyViewHolder pictureHolder=(MyViewHolder)holder;
            // For every other position, pictures is indexed directly by position, so index 1 is
            // the first image tile.
            final String picturePath=pictures.get(position);
            Glide.with(context).load(picturePath).into(pictureHolder.pictureImageView);
            pictureHolder.pictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,ImagePagerActivity.class);
                    // The preview gets a one-element list holding only this path, so image_index
                    // is 0.
                    ArrayList<String> images=new ArrayList<String>(){{
                        add(picturePath);
                    }};
                    intent.putExtra("images",images);
                    intent.putExtra("image_index",0);
                    intent.putExtra("diskCache",false);
                    context.startActivity(intent);
                }
            });
            pictureHolder.checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle. An unselected path is added only while fewer than four are chosen:
                    // with four already selected, a fifth tap shows the limit toast and changes
                    // nothing. A selected path is removed and its cover is hidden.
                    if(!selectedPictures.contains(picturePath)){
                        if(selectedPictures.size()<4){
                            selectedPictures.add(pictures.get(pictureHolder.getAdapterPosition()));
                            pictureHolder.selectedCoverImageView.setVisibility(View.VISIBLE);
                            pictureHolder.checkImageView.setSelected(true);
                        }else{
                            ToastUtils.showToast("您最多可以选择四张照片");
                        }
                    }else{
                        selectedPictures.remove(pictures.get(pictureHolder.getAdapterPosition()));
                        pictureHolder.selectedCoverImageView.setVisibility(View.GONE);
                        pictureHolder.checkImageView.setSelected(false);
                    }
                }
            });
            // Selection state is reapplied on every bind because holders are recycled; without
            // this, a reused tile would keep the previous picture's check mark and cover.
            if(selectedPictures.contains(picturePath)){
                pictureHolder.checkImageView.setSelected(true);
                pictureHolder.selectedCoverImageView.setVisibility(View.VISIBLE);
            }else{
                pictureHolder.checkImageView.setSelected(false);
                pictureHolder.selectedCoverImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return cameraViewType;
        }
        return pictureViewType;
    }

    @Override
    public int getItemCount() {
        // The count includes position 0, so the camera tile uses the first slot of pictures
        // instead of adding an extra row.
        return pictures.size();
    }

    /**
     * Image tile holder; ButterKnife binds its three views in the constructor.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.pictureImageView)ImageView pictureImageView;
        @BindView(R.id.checkImageView)ImageView checkImageView;
        @BindView(R.id.selectedCoverImageView)ImageView selectedCoverImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Camera tile holder; only its root layout is needed, to receive the click.
     */
    class MyCameraHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.rootView)RelativeLayout rootView;

        public MyCameraHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
