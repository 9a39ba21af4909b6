/*
 * Lists tag search results in a ListView, showing each tag name with the part that matches the
 * current search text colored, plus a selection mark for chosen tags. Callers set the list with
 * setTags and the query with setStrSearch. getView reads both on every call, so both should be set
 * before the list is refreshed. All rows use one layout, with their views kept in a MyViewHolder
 * stored as the view tag.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;

import java.util.ArrayList;

//列表
public class TagSearchListAdapter extends BaseAdapter {

    /**
     * Text to highlight. A null value is turned into an empty string the first time a row is
     * bound, after which getStrSearch returns that empty string.
     */
    private String strSearch;

    public String getStrSearch() {
        return strSearch;
    }

    public void setStrSearch(String strSearch) {
        this.strSearch = strSearch;
    }

    private Context mContext = null;
    private LayoutInflater inflater = null;
    private ArrayList<TagModel> tags = new ArrayList<TagModel>();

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

    public TagSearchListAdapter(Context mContext, LayoutInflater inflater) {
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
        // A null list counts as zero rows.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One builder and one span are shared by all rows; each bind clears the builder and reapplies
     * the span to the new name.
     */
    SpannableStringBuilder builder = new SpannableStringBuilder();

    CharacterStyle style = new ForegroundColorSpan(0xff7f9f73);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new MyViewHolder();

            //合适的单元格
            view = inflater.inflate(R.layout.tag_item, parent, false);
            holder.tvTag = (TextView) view.findViewById(R.id.tvTag);
            // The text color is set only when the row is inflated; recycled views keep it because
            // nothing else changes it.
            holder.tvTag.setTextColor(0xff555555);
            holder.ivSelected = (ImageView) view.findViewById(R.id.ivSelected);
            holder.rlContainer = view.findViewById(R.id.rlContainer);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (MyViewHolder) view.getTag();
        }
        TagModel entry = tags.get(position);
        String name = entry.getName();
        int start;
        int end;
        // Highlight range: with name "history" and search "story", indexOf gives 2 and end is
        // 2+5=7, so characters 2 to 6 are colored. An empty search gives end 0, and the plain name
        // is shown. End is clamped to the name length so the span never runs past the text.
        strSearch = strSearch == null ? "" : strSearch;
        start = name.indexOf(strSearch);
        start = start > 0 ? start : 0;
        end = start + strSearch.length();
        end = Math.min(end > 0 ? end : 0, name.length());
        if (end > 0) {
            builder.clear();
            builder.append(name);
            builder.setSpan(style, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvTag.setText(builder);
        } else {
            holder.tvTag.setText(name);
        }

        // Both states are set each time because rows are recycled; INVISIBLE keeps the icon's
        // space so the text does not shift.
        if (entry.isHasSelected()) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.rlContainer.setBackgroundColor(0xffededed);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
            holder.rlContainer.setBackgroundColor(Color.WHITE);
        }


        return view;
    }

    class MyViewHolder {
        public TextView tvTag;
        public TextView tvTagTitle;
        public ImageView ivSelected;
        View rlContainer;
    }
}
