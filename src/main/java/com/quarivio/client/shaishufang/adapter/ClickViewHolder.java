package com.quarivio.client.shaishufang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickViewHolder extends RecyclerView.ViewHolder {

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ClickViewHolder(View itemView) {
        super(itemView);
        // The dispatchers are attached only once. They read the listener fields on each click, so
        // listeners can be swapped later without rebinding.
        itemView.setOnClickListener(new ClickDispatcher());
        itemView.setOnLongClickListener(new LongClickDispatcher());
    }

    private class ClickDispatcher implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position can be -1 (RecyclerView.NO_POSITION) while the item is being
                // removed or laid out again; it is passed through unchecked.
                int position = getAdapterPosition();
                clickListener.onItemClick(v, position);
            }
        }
    }

    private class LongClickDispatcher implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                int position = getAdapterPosition();
                longClickListener.onItemLongClick(v, position);
                // The long click is consumed only when a listener exists; otherwise returning
                // false lets the view fall back to its normal handling.
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View v, int position);
    }
}
