/*
 * Shows user avatars in a RecyclerView, each loaded through Universal Image Loader as a rounded
 * image; tapping one opens that user's home page. onBindViewHolder stores the user's id in the
 * avatar's tag. The shared click listener reads that id back, logs an analytics event through
 * TCAgent and starts OthersHomeActivity with it as the "shaishufang.uid" extra.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.UserModel;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class AvatarRecycleViewAdapter extends Adapter<AvatarRecycleViewAdapter.MyViewHolder> {

    public AvatarRecycleViewAdapter(Context context){
        this.context = context;
    }

    /**
     * Only this constructor creates the inflater that onCreateViewHolder uses.
     */
    public AvatarRecycleViewAdapter(Context context, List<UserModel> userSimples){
        this.context = context;
        this.userSimples = userSimples;
        inflater = LayoutInflater.from(context);
    }

    List<UserModel> userSimples ;

    Context context;

    LayoutInflater inflater;

    public List<UserModel> getUserSimples() {
        return userSimples;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers must trigger a refresh
     * themselves.
     */
    public void setUserSimples(List<UserModel> userSimples) {
        this.userSimples = userSimples;
    }

    @Override
    public int getItemCount() {
        return userSimples == null ? 0 : userSimples.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // The tag is the user's getId() value, and the listener acts only when it is a String.
        myViewHolder.ivAvatar.setTag(userSimples.get(i).getId());
        myViewHolder.ivAvatar.setOnClickListener(clickListener);
        imageloader.displayImage(userSimples.get(i).getHeadurl() , myViewHolder.ivAvatar, options);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.avatar_item, viewGroup,false);
        return new MyViewHolder(this , itemView);
    }

    static class MyViewHolder extends ViewHolder {
        final AvatarRecycleViewAdapter adapter;

        public MyViewHolder(AvatarRecycleViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            ivAvatar = (ImageView)itemView.findViewById(R.id.ivAvatar);
        }

        ImageView ivAvatar;
    }

    /**
     * One listener instance is shared by every avatar and relies on the tag set in
     * onBindViewHolder; a tap on a view with a non-String tag does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if(tag instanceof String) {
                String id = (String) tag;
                TCAgent.onEvent(context, "查看最近收藏本书的人");
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("shaishufang.uid", id);
                context.startActivity(intent);
            }
        }
    };


    ImageLoader imageloader = ImageLoader.getInstance();

    /**
     * Options shared by every avatar load. The rounded displayer uses a corner radius of 100
     * pixels. EXACTLY_STRETCHED scales the bitmap to the view size, and RGB_565 stores it at two
     * bytes per pixel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.tx) // 加载过程中显示的图片
            .showImageForEmptyUri(R.drawable.tx) // 图片地址为空时显示的图片
            .showImageOnFail(R.drawable.tx) // 加载网络图片失败时显示的图片
            .cacheInMemory(true) // 是否缓存到内存中
            .cacheOnDisk(true)// 是否缓存到本地
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565) // 图片的编码
            .delayBeforeLoading(100) // 正式加载前的延时时长
            .displayer(new RoundedBitmapDisplayer(100)).build();
}
