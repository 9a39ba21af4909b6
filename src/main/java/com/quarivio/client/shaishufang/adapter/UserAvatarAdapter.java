/*
 * Shows up to nine round user avatars from a list of like records in a RecyclerView, loading each
 * head image through the shared Universal Image Loader instance. Each avatar view carries a tag
 * that one shared click listener reads. A user id as the tag opens that user's home screen. The
 * whole list as the tag, which is set only on the ninth cell, opens the full like list. The list
 * can be passed at construction or replaced later through the setter, and the setter does not
 * itself notify the RecyclerView.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.LikeListActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class UserAvatarAdapter extends RecyclerView.Adapter<UserAvatarAdapter.MyViewHolder> {
    LayoutInflater inflater;
    List<LikeUserModel> userSimples;
    private static final String TAG = "UserAvatarAdapter";
    Context context;
    /**
     * Picks its action from the runtime type of the tag that onBindViewHolder set; a tag of any
     * other type, or none, does nothing. A String tag also logs an analytics event before opening
     * the profile.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof String){
                String userId = (String) tag;
                TCAgent.onEvent(context,"查看最近收藏本书的人");
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("shaishufang.uid",userId);
                context.startActivity(intent);
            }else if(tag instanceof List){

                List<LikeUserModel> simples = (List<LikeUserModel>) tag;
                Intent intent = new Intent();
                intent.setClass(context, LikeListActivity.class);
                context.startActivity(intent);

            }
        }
    };

    /**
     * Round avatars with the same placeholder drawable while loading, for an empty URL and on
     * failure; images are cached in memory and on disk and decoded as RGB_565 to halve bitmap
     * memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.tx)		// resource or drawable
            .showImageForEmptyUri(R.drawable.tx)	// resource or drawable
            .showImageOnFail(R.drawable.tx)			// resource or drawable
            .cacheInMemory(true)					// default is false
            .cacheOnDisk(true)						// default is false
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED )
            .bitmapConfig(Bitmap.Config.RGB_565) 	// default is ARGB_8888
            .delayBeforeLoading(100) 					// default is 0 ms
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

    public List<LikeUserModel> getUserSimples() {
        return userSimples;
    }

    public void setUserSimples(List<LikeUserModel> userSimples) {
        this.userSimples = userSimples;
    }

    ImageLoader imageloader = ImageLoader.getInstance();


    /**
     * Leaves the list null, so getItemCount returns zero until setUserSimples is called.
     */
    public UserAvatarAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public UserAvatarAdapter(Context context,List<LikeUserModel> userSimples) {
        this.context = context;
        this.userSimples = userSimples;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caps the count at nine cells: a list of 12 gives 9, a list of 5 gives 5, and a null list
     * gives 0.
     */
    @Override
    public int getItemCount() {
        // at most nine items; the ninth shows the total count
        return userSimples==null?0:userSimples.size()>8?9:userSimples.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null entry is skipped, so the holder keeps the image and tag it had before.
        if(position<userSimples.size()&&userSimples.get(position)!=null) {
            UserModel user = userSimples.get(position).getUser();
            holder.ivAvatar.setTag(user.getId());
            holder.ivAvatar.setOnClickListener(clickListener);
            imageloader.displayImage(user.getHeadurl(),holder.ivAvatar,options);
        }
        SSFLog.d(TAG, String.valueOf(position));
        // Position 8 exists only when the list has more than eight entries. Its label shows the
        // full size, for example "+12" for 12 users. Its tag is replaced by the list, so a click
        // opens the like list instead of the ninth user's page.
        if(position==8){
            holder.tvNumber.setVisibility(View.VISIBLE);
            holder.tvNumber.setText("+" + userSimples.size());
            holder.ivAvatar.setTag(userSimples);
            holder.ivAvatar.setOnClickListener(clickListener);

        }else
            holder.tvNumber.setVisibility(View.GONE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = inflater.inflate(R.layout.avatar_item, parent,false);
        return new MyViewHolder(v);
    }

    /**
     * Looks up the avatar image and count label once per inflated item, so each later bind reuses
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {

        ImageView ivAvatar;
        TextView tvNumber;
        private Animation pushLeftAni;
        public MyViewHolder(View view)
        {
            super(view);

            ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            pushLeftAni = AnimationUtils.loadAnimation(context,R.anim.push_left_in);

        }
    }
}
