package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter {
    Context context = null;
    LayoutInflater inflater = null;
    ArrayList<TagModel> tags = new ArrayList<TagModel>();

    public TagAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    /**
     * The list is replaced by reference and is not copied. Passing null makes getCount throw, and
     * the caller must call notifyDataSetChanged.
     */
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end counts as a title, so the last tag in the list also hides its
        // divider.
        if (position >= tags.size()) {
            return 1;
        } else {
            TagModel model = tags.get(position);
            // Any type other than 1, 2 or 3 falls back to 0, the ordinary tag row.
            switch (model.getType()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                default:
                    return 0;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must stay above the highest value getItemViewType returns (3), or view recycling
        // breaks.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TagViewHolder holder;
        if (convertView == null) {
            holder = new TagViewHolder();
            switch (getItemViewType(position)) {
                // Types 1 and 2 share the title layout; only type 0 inflates the divider and the
                // selection views.
                case 1:// 标题
                case 2:
                    view = inflater.inflate(R.layout.item_tag_title, parent, false);
                    holder.titleText = (TextView) view.findViewById(R.id.tvTagTitle);
                    break;
                case 3:// 空行
                    view = inflater.inflate(R.layout.row_null, parent, false);
                    break;
                case 0:// 标签
                default:
                    view = inflater.inflate(R.layout.item_tag_item, parent, false);
                    holder.tagText = (TextView) view.findViewById(R.id.tvTag);
                    holder.selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
                    holder.container = view.findViewById(R.id.rlContainer);
                    holder.divider = view.findViewById(R.id.divider);
                    break;
            }
            view.setTag(holder);
        } else {
            view = convertView;
            // The recycled view is assumed to match this position's type, which holds only while
            // getItemViewType stays consistent with getViewTypeCount.
            holder = (TagViewHolder) convertView.getTag();
        }
        TagModel model = tags.get(position);
        switch (getItemViewType(position)) {
            case 1:// 标题
                holder.titleText.setText(model.getName());
                break;
            case 2:
                holder.titleText.setText(model.getName());
                break;
            case 3:// 空行
                break;
            case 0:// 标签
            default:
                holder.tagText.setText(tags.get(position).getName());
                if (model.isHasSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }

                // A divider is hidden when the next row is a title. For example, tags at 0 and 1
                // with a title at 2 show a divider under 0 but not under 1.
                if (getItemViewType(position + 1) == 1 || getItemViewType(position + 1) == 2) {// 标签最后一个元素，不需要显示分割线
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
        }
        return view;
    }

    class TagViewHolder {
        //标题
        public TextView titleText;
        //标签
        public TextView tagText;
        public ImageView selectedIcon;
        //标签view
        private View container;
        //行间分隔线
        private View divider;
    }

}
