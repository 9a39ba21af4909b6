/*
 * Lists tags in a RecyclerView, marks those whose name is in selectedTags and reports row taps by
 * adapter position to an optional listener. Both lists are the caller's own and are only read
 * here, so the caller changes the selection and refreshes the adapter to show it.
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

//标签
public class SearchTagsAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<TagsItem> tagsItems;
    /**
     * May stay null, and taps are then ignored. It is read at tap time, so setting it after rows
     * are bound still takes effect.
     */
    private OnTagClickListener listener;
    private ArrayList<String> selectedTags;//选中的标签


    public SearchTagsAdapter(Context context, ArrayList<TagsItem> tagsItems, ArrayList<String> selectedTags) {
        this.context = context;
        this.tagsItems = tagsItems;
        this.selectedTags = selectedTags;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TagsItem item = tagsItems.get(position);
        SSFLog.e("===", position + "位置的tag");

        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // The position is read at tap time, so the reported index follows later inserts or
        // removals rather than this bind's position.
        viewHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(holder.getAdapterPosition());
                }
            }
        });
        //tag名称
        viewHolder.tvTag.setText(item.getName());
        // Selection matches by name, so tags sharing a name are marked together. Both branches set
        // visibility because a recycled holder keeps the last row's state.
        if(selectedTags.contains(item.getName())){
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivSelected.setVisibility(View.GONE);
        }
        // Example: with 3 tags, position 2 hides its divider and positions 0 and 1 show theirs.
        if(position == tagsItems.size() - 1){
            //最后一项没有分割线
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        SSFLog.e("===itemcount",tagsItems.size()+"");
        return tagsItems.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rlContainer)
        RelativeLayout rlContainer;
        @BindView(R.id.tvTag)
        TextView tvTag;
        @BindView(R.id.ivSelected)
        ImageView ivSelected;
        @BindView(R.id.divider)
        View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }
}
