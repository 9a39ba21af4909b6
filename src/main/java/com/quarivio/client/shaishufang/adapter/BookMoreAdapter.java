/*
 * Shows a book's publishing details as a single list row: the seven labelled fields are joined
 * into one multi-line text placed in the row's value view. setBook only stores the book, so a new
 * book shows once the adapter is notified.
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
import com.quarivio.client.shaishufang.model.BookModel;

/**
 * 图书的出版信息：书名、作者、出版社、出版时间、定价、装帧、分类，在一行里逐项列出。
 */
public class BookMoreAdapter extends RecyclerView.Adapter<BookMoreAdapter.InfoHolder> {
    /**
     * Labels in display order; onBindViewHolder pairs them with the values array by index, so both
     * must list the fields in the same order.
     */
    private static final String[] KEYS = {"书名：", "作者：", "出版社：", "出版时间：", "定价：", "装帧：", "分类："};
    private LayoutInflater inflater;
    private BookModel book;

    public BookMoreAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoHolder(inflater.inflate(R.layout.item_book_message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(InfoHolder holder, int position) {
        // With no book, an array of seven nulls makes every field fall back to the placeholder.
        String[] values = book == null ? new String[KEYS.length] : new String[]{book.getName(), book.getAuthor(), book.getPress(),
                book.getPublictime(), book.getPrice(), book.getSize(), book.getCategoryname()};
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            // A newline goes before every label except the first, and an empty or null value shows
            // "暂无"; for a book named "A" with no author, the text starts "书名：A\n作者：暂无".
            lines.append(i == 0 ? "" : "\n").append(KEYS[i]).append(TextUtils.isEmpty(values[i]) ? "暂无" : values[i]);
        }
        // The key view is emptied because labels and values are drawn together in the value view.
        holder.keyTextView.setText("");
        holder.valueTextView.setText(lines);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, even before a book is set.
        return 1;
    }

    static class InfoHolder extends RecyclerView.ViewHolder {
        TextView keyTextView;
        TextView valueTextView;

        InfoHolder(View itemView) {
            super(itemView);
            keyTextView = (TextView) itemView.findViewById(R.id.tvItemKey);
            valueTextView = (TextView) itemView.findViewById(R.id.tvItemValue);
        }
    }
}
