/*
 * Base for lists that end with one status footer row after the items of type T. Subclasses share
 * the item list, append to it and draw each item in bindItem. The footer's text and two flags
 * decide whether that last row is shown. None of the setters notify, so changes appear once the
 * adapter is notified.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;

/**
 * 条目为 item_book_comment_row、末尾一行显示加载状态（footerText，没有更多或加载失败时总显示）的列表。
 */
public abstract class FooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Two view types: items use the comment row layout and the footer uses its own layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context context;
    protected ArrayList<T> items = new ArrayList<>();
    private String footerText = "";
    private boolean noMore;
    private boolean loadFailed;

    FooterListAdapter(Context context) {
        this.context = context;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the items is the footer; with three items, positions 0 to 2 are
        // items and position 3 is the footer.
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // Always one more than the items, so the footer row exists even for an empty list.
        return items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the footer needs no
            // fields of its own.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_footer, parent, false)) {
            };
        }
        return new CommentRowHolder(inflater.inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView footer = (TextView) viewHolder.itemView.findViewById(R.id.footerTextView);
            footer.setText(footerText);
            // The footer is hidden only when there is no text and neither flag is set; either flag
            // alone makes it visible, even with empty text.
            footer.setVisibility(TextUtils.isEmpty(footerText) && !noMore && !loadFailed ? View.GONE : View.VISIBLE);
            return;
        }
        // Item rows are always a CommentRowHolder, because onCreateViewHolder makes one for every
        // non-footer type.
        bindItem((CommentRowHolder) viewHolder, items.get(position));
    }

    protected abstract void bindItem(CommentRowHolder holder, T item);
}
