/*
 * Lists a book's reviews above a loading-status footer, fills each row through
 * BookPostListAdapter.showReview, and opens the review's detail screen with its id under "id".
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;

import com.quarivio.client.shaishufang.BookReviewDetailActivity;
import com.quarivio.client.shaishufang.model.BookReviewDetailModel;

import java.util.ArrayList;

/**
 * 一本书的书评列表（旧版）：同 BookPostListAdapter，点击打开书评详情（BookReviewDetailActivity）。
 */
public class BookReviewListAdapter extends FooterListAdapter<BookReviewDetailModel> {

    public BookReviewListAdapter(Context context) {
        super(context);
    }

    public void addData(ArrayList<BookReviewDetailModel> list) {
        // Appends without notifying.
        items.addAll(list);
    }

    public void setLoadComplete(boolean noMore) {
        // Passes the flag straight to setNoMore; true keeps the footer visible even when its text
        // is empty.
        setNoMore(noMore);
    }

    @Override
    protected void bindItem(CommentRowHolder holder, BookReviewDetailModel item) {
        BookPostListAdapter.showReview(context, holder, item.getUser(), item.getTitle(), item.getCreated_at(), item.getScore(),
                new Intent(context, BookReviewDetailActivity.class).putExtra("id", item.getId()));
    }
}
