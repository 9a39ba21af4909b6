/*
 * Fills a RecyclerView with one row per friend: avatar, name, a district label and a follow
 * control. onCreateViewHolder inflates item_friends into a MyViewHolder, and onBindViewHolder
 * reads the friend at that position, sets the views and wires two click handlers. Tapping the
 * follow control reports the row's current adapter position to the listener given to
 * setFocusListener. Tapping anywhere else on the row opens OthersHomeActivity for that friend's
 * uid. The friend list is the caller's own list, so changes to it show up on the next bind.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.FriendsResult;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 好友Adapter
 */

public class FriendAdapter extends RecyclerView.Adapter{
    /**
     * Backing list, read by position in bindItemView and sized by getItemCount; it is kept as
     * passed in, not copied.
     */
    private ArrayList<FriendsResult.ListBean> friends;
    private Context context;
    /**
     * Optional; while it is null, taps on the follow control do nothing.
     */
    private OnFriendFocusListener focusListener;

    public FriendAdapter(Context context,ArrayList<FriendsResult.ListBean> friends){
        this.context=context;
        this.friends=friends;
    }
    public  interface  OnFriendFocusListener{
         void onFocusClick(int position);
    }

    public void setFocusListener(OnFriendFocusListener listener){
        this.focusListener =listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((MyViewHolder) holder, position);

    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // but leaves attaching the row to the RecyclerView.
        return new MyViewHolder(layoutInflater.inflate(R.layout.item_friends, parent, false));
    }

    public void bindItemView(final MyViewHolder holder, int position) {
        final FriendsResult.ListBean bean = friends.get(position);
        // The user head icon shows both while loading and when loading fails; dontAnimate turns
        // off Glide's transition into the circular image view.
        Glide.with(context).load(bean.getHeadurl()).placeholder(R.mipmap.icon_user_head).dontAnimate().placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.userHeadImageView);
        holder.userNameTextView.setText(bean.getUsername());
        String d=buildDistrictName(bean.getProvince(),bean.getCity(),bean.getCounty());
        holder.userDistrictTextView.setText(d);
        // Hides the follow control on the signed-in user's own row and shows it on every other
        // row. A null uid throws here.
        if(bean.getUid().equals(PreferenceUtils.getString2(PreferenceKey.UID,""))){
            holder.customerFocusView.setVisibility(View.GONE);
        }else{
            holder.customerFocusView.setVisibility(View.VISIBLE);
        }
        // Maps the follow string onto the three focus states of CustomerFocusView. Any other value
        // leaves the state from the holder's previous use, since holders are recycled. A null
        // string throws here.
        switch (bean.getFollow()){
            case "0":
                holder.customerFocusView.setFocusStatus(0);
                break;
            case "1":
                holder.customerFocusView.setFocusStatus(1);
                break;
            case "2":
                holder.customerFocusView.setFocusStatus(2);
            default:
                break;
        }

        holder.customerFocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(focusListener!=null){
                    // getAdapterPosition is read at click time, not at bind time, so the index
                    // stays right after rows above it are inserted or removed; it is NO_POSITION
                    // (-1) while the row is being removed.
                    focusListener.onFocusClick(holder.getAdapterPosition());
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, OthersHomeActivity.class);
                // The uid is captured from the bean at bind time and passed under the extra key
                // UserId.
                intent.putExtra("UserId",bean.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Builds the district label from up to three place codes resolved through PlaceRepository. A
     * null code skips its lookup, and a lookup returning null counts as absent. For example, if
     * province and city resolve but county does not, the result is "province-city". If all three
     * resolve, it is "city-county".
     */
    private String buildDistrictName(String province,String city,String country){
        StringBuffer districtNameBuffer = new StringBuffer();
        PlaceRepository cityDataManager=PlaceRepository.getInstance(context);
        PlaceBean p,c,a,b;
        p=null;
        c=null;
        a=null;
        if(province!=null){
            p=cityDataManager.queryPlace(province);
        }
        if(city!=null){
            c=cityDataManager.queryPlace(city);
            if(c!=null){
                b=c;
                //没有名称或名称不超过一个字的市不显示
                if(b.getName()==null||b.getName().length()<=1){
                    c=null;
                }
            }
        }
        if(country!=null){
            a=cityDataManager.queryPlace(country);
        }
        //市、区只有其一时，才显示省名，并用‘-’隔开
        if(p!=null&&((c==null&&a!=null)||(c!=null&&a==null))){
            districtNameBuffer.append(p.getName()).append("-");
        }
        //市名后若还有区，用‘-’隔开
        if(c!=null){
            districtNameBuffer.append(c.getName());
            if(a!=null){
                districtNameBuffer.append("-");
            }
        }
        if(a!=null){
            districtNameBuffer.append(a.getName());
        }

        // A province alone, or nothing resolving at all, leaves the buffer empty, so the label
        // falls back to the not-yet-set text.
        if(districtNameBuffer.length()>0){
            return districtNameBuffer.toString();
        }
        return "尚未设置地区";
    }

     /**
      * Holds the five row views that ButterKnife binds in the constructor; the fields are
      * package-private so the binding class can assign them.
      */
     class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userHeadImageView) CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView) TextView userNameTextView;
        @BindView(R.id.userDistrictTextView) TextView userDistrictTextView;
        @BindView(R.id.customerFocusView) CustomerFocusView customerFocusView;
        @BindView(R.id.rootView) View rootView;
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
