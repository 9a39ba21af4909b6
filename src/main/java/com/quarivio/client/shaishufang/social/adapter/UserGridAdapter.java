/*
 * Feeds a grid of user search results to a list widget: each cell shows a user's head image and
 * store name, and tapping a cell opens OthersHomeActivity with that user's uid. getView recycles
 * cells through a ViewHolder kept in the view's default tag. It also stores the cell's position
 * under the separate R.string.position_tag key, which the single shared click listener reads back
 * to find the user. The image size is computed once in the constructor from the screen width so
 * that three cells fit across.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.social.entity.SearchStudyResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SearchStudyResult.UsersBean> users;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * One listener instance serves every cell; it tells cells apart only by the position tag
     * written in getView.
     */
    View.OnClickListener clickListener;

    public UserGridAdapter(Context context, List<SearchStudyResult.UsersBean> users) {
        this.context = context;
        // The cast requires the caller's list to be an ArrayList (or null), otherwise it throws
        // ClassCastException. The reference is kept as is, so later edits by the caller show up
        // after a notifyDataSetChanged.
        this.users = (ArrayList<SearchStudyResult.UsersBean>) users;
        inflater = LayoutInflater.from(context);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.string.position_tag);
                // A missing or non-Integer tag falls back to position 0, so the click opens the
                // first user in the list.
                int position = 0;
                if (tag instanceof Integer) {
                    position = (int) tag;
                }
                Intent intent = new Intent(UserGridAdapter.this.context, OthersHomeActivity.class);
                intent.putExtra("UserId", UserGridAdapter.this.users.get(position).getUid());
                UserGridAdapter.this.context.startActivity(intent);
            }
        };
        // Screen width minus 48dp, split three ways, minus 10dp per cell. For example, with a
        // 1080px screen where dp2px gives 144 for 48 and 30 for 10: (1080 − 144) / 3 − 30 = 282px
        // wide.
        itemWidth = (DisplayUtil.getScreenWidth(this.context) - DisplayUtil.dp2px(this.context, 48)) / 3 - DisplayUtil.dp2px(this.context, 10);
        // Height is 1.5 times the width, truncated to an int; 282 gives 423px.
        itemHeight = (int) (itemWidth*1.5);
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    /**
     * Returns null only for a null or empty list; a position outside a non-empty list throws from
     * ArrayList.get.
     */
    public SearchStudyResult.UsersBean getUser(int position) {
        if (users != null && users.size() > 0) {
            return users.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_study, viewGroup, false);
            holder.imageView = (ImageView) view.findViewById(R.id.studyImageView);
            holder.nameTextView = (TextView) view.findViewById(R.id.studyNameTextView);
            holder.itemView = view;
            // The cast assumes the image's parent in item_study is a LinearLayout. The size is set
            // only when a view is first inflated, because recycled views already carry it.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            holder.imageView.setLayoutParams(layoutParams);
            view.setTag(holder);
        }

        // With no user, a recycled cell keeps the image and name of whatever it showed before.
        if (getUser(position) != null) {
            Glide.with(context)
                    .load(getUser(position).getHeadurl())
                    .placeholder(R.mipmap.icon_user_head)
                    .error(R.mipmap.icon_user_head)
                    .into(holder.imageView);

            holder.nameTextView.setText(getUser(position).getStorename());
        }

        view.setOnClickListener(clickListener);
        // Rewritten on every bind because a recycled cell moves between positions. The keyed tag
        // does not overwrite the holder stored in the default tag.
        view.setTag(R.string.position_tag, position);
        return view;
    }

    class ViewHolder {
        View itemView;
        ImageView imageView;
        TextView nameTextView;
    }
}
