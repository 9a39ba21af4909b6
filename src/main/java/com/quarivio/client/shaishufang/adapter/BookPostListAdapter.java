/*
 * Lists the reviews of a book above the loading-status footer that FooterListAdapter supplies, and
 * opens a review's detail screen on tap. bindItem passes each review to showReview, which fills
 * the shared comment row, sets the star rating and wires the tap.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quarivio.client.shaishufang.corebusiness.BookPostDetailActivity;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.UserModel;

import java.util.ArrayList;

/**
 * 一本书的书评列表：作者头像、标题、作者、评分与时间，末尾一行显示加载状态；点击打开书评详情。
 */
public class BookPostListAdapter extends FooterListAdapter<BookPostDetailModel> {

    public BookPostListAdapter(Context context) {
        super(context);
    }

    public void addList(ArrayList<BookPostDetailModel> list) {
        // Appends without notifying, so the new rows appear once the adapter is notified.
        items.addAll(list);
    }

    @Override
    protected void bindItem(CommentRowHolder holder, BookPostDetailModel item) {
        // The detail intent is built at bind time and carries the review's id under "BookPostId".
        showReview(context, holder, item.getUser(), item.getTitle(), item.getCreated_at(), item.getScore(),
                new Intent(context, BookPostDetailActivity.class).putExtra("BookPostId", item.getId()));
    }

    /** 书评一行（这里与 BookReviewListAdapter 共用）；点击打开 detail。 */
    static void showReview(final Context context, CommentRowHolder holder, UserModel user, String title, String time,
                           String score, final Intent detail) {
        // user must be non-null, because its avatar URL and name are read directly.
        holder.show(context, user.getHeadurl(), title, user.getUsername(), time);
        // An empty or null score gives zero stars; otherwise the text must parse as a float, so
        // "4.5" shows four and a half stars.
        holder.ratingBar.setRating(TextUtils.isEmpty(score) ? 0 : Float.parseFloat(score));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(detail);
            }
        });
    }
}
