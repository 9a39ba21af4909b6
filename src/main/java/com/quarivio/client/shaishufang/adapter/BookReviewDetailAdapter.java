/*
 * Binds every row of a book review's detail list into one shared comment-row layout. Each
 * BookReviewTypeModel is sorted into name, content, time, avatar and star slots by its class
 * first, then by its type string, then by whether it carries a book or text. setData and
 * setBookPostId only store what they are given, and the caller refreshes the list. The post id is
 * read only when the "more comments" row is tapped, which opens the full comment list for that
 * post.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BookReviewCommentListActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.BookReviewDetailHeadModel;
import com.quarivio.client.shaishufang.model.BookReviewItemType;
import com.quarivio.client.shaishufang.model.BookReviewTypeModel;
import com.quarivio.client.shaishufang.model.UserModel;

import java.util.ArrayList;

/**
 * 书评详情（旧版）：首行作者与标题，其后正文各段（文字、引用、图片、书），再是赞与评论数、评论，最后"更多评论"（点击打开全部评论）。
 */
public class BookReviewDetailAdapter extends RecyclerView.Adapter<CommentRowHolder> {
    private Context context;
    /**
     * Held by reference, so later changes to the caller's list show after the next refresh; null
     * means an empty list.
     */
    private ArrayList<BookReviewTypeModel> data;
    private String bookPostId;

    public BookReviewDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<BookReviewTypeModel> data) {
        this.data = data;
    }

    public void setBookPostId(String bookPostId) {
        this.bookPostId = bookPostId;
    }

    @Override
    public CommentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No view types are defined here, so every row, including the head and the "more comments"
        // row, uses this one layout.
        return new CommentRowHolder(LayoutInflater.from(context).inflate(R.layout.item_book_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentRowHolder holder, int position) {
        // The branches run in order and the first match wins. For example, an item that has both a
        // book and text shows the book.
        BookReviewTypeModel item = data.get(position);
        UserModel user = null;
        String name = "";
        String content = "";
        String time = "";
        float stars = 0;
        if (item instanceof BookReviewDetailHeadModel) {
            // The head puts the review title in the name slot and the author's username in the
            // content slot, the reverse of a comment row, and it is the only kind of row that sets
            // stars.
            BookReviewDetailHeadModel head = (BookReviewDetailHeadModel) item;
            user = head.getUser();
            name = head.getTitle();
            content = user == null ? "" : user.getUsername();
            time = head.getCreated_at();
            stars = head.getStartNums();
        } else if (item instanceof BookPostCommentModel) {
            BookPostCommentModel comment = (BookPostCommentModel) item;
            user = comment.getUser();
            name = user == null ? "" : user.getUsername();
            content = comment.getContent();
            time = comment.getCreated_at();
        } else if ("author_like".equals(item.getType())) {
            // Items typed "author_like" must be BookReviewItemType, or the cast throws.
            content = context.getString(R.string.comment_book_review_num, ((BookReviewItemType) item).getCommentNums());
        } else if ("comment_more".equals(item.getType())) {
            content = context.getString(R.string.detail_all_comments);
        } else if (item instanceof BookReviewItemType && ((BookReviewItemType) item).getBook() != null) {
            name = ((BookReviewItemType) item).getBook().getName();
            content = ((BookReviewItemType) item).getBook().getAuthor();
        } else if (item instanceof BookReviewItemType && !TextUtils.isEmpty(((BookReviewItemType) item).getText())) {
            content = ((BookReviewItemType) item).getText();
        } else {
            // Any item that matches no branch above shows its raw value as content.
            content = item.getValue();
        }
        // Visibility, text, rating and click listener are all set again on each bind because
        // holders are recycled between rows.
        holder.headImageView.setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user != null) {
            Glide.with(context).load(user.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(holder.headImageView);
        }
        holder.nameTextView.setText(name);
        holder.contentTextView.setText(content);
        holder.timeTextView.setText(time);
        // A head with 0 stars hides the bar, as every other row does.
        holder.ratingBar.setVisibility(stars > 0 ? View.VISIBLE : View.GONE);
        holder.ratingBar.setRating(stars);
        // Other rows get a null listener so that a recycled holder loses a click it had as a "more
        // comments" row.
        holder.itemView.setOnClickListener(!"comment_more".equals(item.getType()) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bookPostId is read at tap time, so it may be set after binding. It is null if it
                // was never set.
                context.startActivity(new Intent(context, BookReviewCommentListActivity.class).putExtra("id", bookPostId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
