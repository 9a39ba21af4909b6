/*
 * Lists users who liked something in a ListView, with each one's avatar, username and store name,
 * and opens that user's home page when the avatar is tapped. getView reuses row views through a
 * holder kept in the view tag and stores the user id as the avatar's tag so onClick can read it
 * back. It relies on context, inflater, imageloader and options from SSFBaseAdapter. setUserList
 * does not notify the list, so the caller refreshes it.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;

import java.util.ArrayList;

public class LikeListAdapter extends SSFBaseAdapter implements View.OnClickListener{
    ArrayList<LikeUserModel> userList;



    public LikeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not reached before setUserList.
        return userList == null ? 0 : userList.size();
    }

    public ArrayList<LikeUserModel> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<LikeUserModel> userList) {
        this.userList = userList;
    }

    @Override
    public LikeUserModel getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewholder viewHolder = null;

        // A null convertView means a new row; otherwise the holder kept in its tag avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            convertView  = inflater.inflate(R.layout.likelist_item, parent, false);
            viewHolder = new MyViewholder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewholder) convertView.getTag();
        }

        LikeUserModel likeUser = getItem(position);
        UserModel user = likeUser.getUser();


        imageloader.displayImage(user.getHeadurl(), viewHolder.ivAvater, options);
        viewHolder.tvUsername.setText(user.getUsername());
        viewHolder.tvContent.setText(user.getStorename());

        // The tag is rewritten on every bind so a recycled row opens the right user.
        viewHolder.ivAvater.setTag(user.getId());
        viewHolder.ivAvater.setOnClickListener(this);

        return convertView;
    }

    class MyViewholder {
        ImageView ivAvater;
        TextView tvUsername;
        TextView tvContent;
        private ImageView ivFocusStatus;

        public MyViewholder(View v) {
            ivAvater=(ImageView)v.findViewById(R.id.ivAvatar);
            tvUsername=(TextView)v.findViewById(R.id.username);
            tvContent=(TextView)v.findViewById(R.id.content);

            ivFocusStatus = (ImageView)v.findViewById(R.id.focus_status);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        switch (v.getId()) {

            case R.id.ivAvatar:

                // Only a String tag opens a profile; any other tag is ignored.
                if(tag instanceof String){
                    String uid = (String) tag;
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    intent.putExtra("shaishufang.uid", uid);
                    context.startActivity(intent);
                }

                break;
        }

    }
}
