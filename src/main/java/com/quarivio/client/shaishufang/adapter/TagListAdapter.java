/*
 * Feeds a ListView with tags, where each TagModel's type picks one of four row kinds: a plain tag
 * row with a selection mark, two styles of title row, and an empty spacer row. getItemViewType
 * turns the model type into a view type. getView inflates the matching layout once, keeps its
 * views in a MyViewHolder stored as the view tag, and rebinds text, colors and selection on every
 * call. The list is replaced as a whole through setTags, and the list view redraws only when
 * notified separately.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter {
    Context mContext = null;
    LayoutInflater inflater = null;
    /**
     * Starts empty so getCount works before setTags. setTags swaps the reference and getTags hands
     * back the same list, so changes made to it show after the next notify.
     */
    ArrayList<TagModel> tags = new ArrayList<TagModel>();

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public TagListAdapter(Context mContext, LayoutInflater inflater) {
        this.mContext = mContext;
        this.inflater = inflater;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagModel> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 3) so ListView keeps a separate
        // recycle pool for each kind.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Model types 0 to 3 pass through unchanged. Any other value, e.g. 7 or -1, stays 0 and is
        // drawn as a plain tag row.
        int type = 0;
        int entryType = tags.get(position).getType();
        switch (entryType) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default:
                break;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        View view;
        // Views are inflated only when ListView offers no recycled view. A recycled view comes
        // from the same type's pool, so its holder already has the fields this type needs.
        if (convertView == null) {
            holder = new MyViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                //标题单元格
                case 1:
                // Both title kinds share one layout and differ only in the colors set below.
                case 2:
                    view = inflater.inflate(R.layout.tag_item_title, parent, false);
                    holder.tvTagTitle = (TextView)view.findViewById(R.id.tvTagTitle);
                    break;
                case 3:
                    // The spacer row has no child views, so its holder stays empty.
                    view = inflater.inflate(R.layout.row_null, parent, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.tag_item, parent, false);
                    holder.tvTag = (TextView)view.findViewById(R.id.tvTag);
                    holder.ivSelected = (ImageView)view.findViewById(R.id.ivSelected);
                    holder.rlContainer = view.findViewById(R.id.rlContainer);
                    break;
            }

            //this sets the view tag to the view holder
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (MyViewHolder) view.getTag();
        }
        TagModel entry = tags.get(position);
        switch (getItemViewType(position)) {
            // Title type 1 puts white text on a 0xffaec0a6 fill; type 2 reverses this, with
            // 0xffaec0a6 text on a 0xfff7f7f7 fill.
            case 1:
                holder.tvTagTitle.setText(entry.getName());
                holder.tvTagTitle.setTextColor(Color.WHITE);
                holder.tvTagTitle.setBackgroundColor(0xffaec0a6);
                break;
            case 2:
                holder.tvTagTitle.setText(entry.getName());
                holder.tvTagTitle.setTextColor(0xffaec0a6);
                holder.tvTagTitle.setBackgroundColor(0xfff7f7f7);
                break;
            case 3:
                break;
            default:
                holder.tvTag.setText(tags.get(position).getName());
                // Both branches set the icon and the background, since a recycled row may still
                // show the previous tag's selection. INVISIBLE keeps the icon's space so the text
                // does not shift.
                if (entry.isHasSelected()) {
                    holder.ivSelected.setVisibility(View.VISIBLE);
                    holder.rlContainer.setBackgroundColor(0xffededed);
                } else {
                    holder.ivSelected.setVisibility(View.INVISIBLE);
                    holder.rlContainer.setBackgroundColor(Color.WHITE);
                }
                break;
        }

        return view;
    }

    /**
     * Only the fields for the row's kind are set: tag rows fill tvTag, ivSelected and rlContainer,
     * and title rows fill tvTagTitle.
     */
    class MyViewHolder {
        public TextView tvTag;
        public TextView tvTagTitle;
        public ImageView ivSelected;
        View rlContainer;
    }
}
