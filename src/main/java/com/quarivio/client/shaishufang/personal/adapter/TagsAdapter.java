/*
 * Shows tags grouped under title rows in a RecyclerView, driven by a list of TagsItem entries
 * whose TagsViewType decides each row's layout. getItemViewType hands the enum's int code to
 * RecyclerView, and onCreateViewHolder turns that code back into a title or item holder.
 * onBindViewHolder then fills the holder from the entry at the same position. Taps on item rows go
 * to the OnItemClickListener with the row's current adapter position, and title rows take no taps.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private ArrayList<TagsItem> items;
    private Context context;
    private OnItemClickListener listener;

    public TagsAdapter(Context context, ArrayList<TagsItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * These are the row kinds and the int codes used as RecyclerView view types: TITLE is 1 and
     * ITEM is 2.
     */
    public enum TagsViewType {
        TYPE_TITLE(1), TYPE_ITEM(2);

        private int type;

        TagsViewType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder = null;

        // Only code 1 gets a title row. Every other code, including 2, gets an item row.
        if (viewType == TagsViewType.TYPE_TITLE.getType()) {
            View view = inflater.inflate(R.layout.item_tag_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_tag_item, parent, false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TagsItem tagsItem = items.get(position);
        SSFLog.e("===", position + "位置的tag");
        // The entry's enum is compared directly, so the cast below matches the holder chosen
        // through getItemViewType.
        if (tagsItem.getTagsViewType() == TagsViewType.TYPE_TITLE) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.tvTagTitle.setText(tagsItem.getName());

        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            itemViewHolder.tvTag.setText(tagsItem.getName());
            // The selection mark is hidden every time a row is bound.
            itemViewHolder.ivSelected.setVisibility(View.GONE);
            // 该条目不是最后一个条目 && 下一个条目不是一个标题
            if (position == items.size() - 1 ||
                items.get(position + 1).getTagsViewType() == TagsViewType.TYPE_TITLE) {
                // This branch is reached for the last row or when the next entry is a title. The
                // || stops before items.get(position + 1) on the last row, so it never reads past
                // the end.
                itemViewHolder.divider.setVisibility(View.GONE);
            } else {
                itemViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        SSFLog.e("===itemcount", "" + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is no bounds check here, so position must lie within items.
        return items.get(position).getTagsViewType().getType();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTag)
        TextView tvTag;

        @BindView(R.id.ivSelected)
        ImageView ivSelected;

        @BindView(R.id.divider)
        View divider;

        @BindView(R.id.rlContainer)
        RelativeLayout rlContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTagTitle)
        TextView tvTagTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

}
