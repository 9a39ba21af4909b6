/*
 * Lists the comments on a review above a loading-status footer, and a tap starts a reply to that
 * comment. Each row shows the commenter's avatar, name, content and time. When the comment answers
 * another user, the content is wrapped in the trend_replay format together with that user's name.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookReviewCommentListActivity;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;

import java.util.ArrayList;

/**
 * 书评的评论：评论者头像、昵称、内容（回复时带被回复人）与时间；点击回复该评论。
 */
public class BookReviewCommentAdapter extends FooterListAdapter<BookPostCommentModel> {

    public BookReviewCommentAdapter(Context context) {
        super(context);
    }

    public void addList(ArrayList<BookPostCommentModel> list) {
        items.addAll(list);
    }

    /**
     * Adds one comment at the end of the items, just before the footer, without notifying.
     */
    public void addComment(BookPostCommentModel comment) {
        items.add(comment);
    }

    @Override
    protected void bindItem(final CommentRowHolder holder, final BookPostCommentModel item) {
        // The reply format takes the addressee's name first and then the content, and the result
        // is parsed as HTML so that markup in the string resource is rendered.
        holder.show(context, item.getUser().getHeadurl(), item.getUser().getUsername(), item.getTo_user() != null
                ? Html.fromHtml(String.format(context.getString(R.string.trend_replay), item.getTo_user().getUsername(), item.getContent()))
                : item.getContent(), item.getCreated_at());
        // Comments carry no rating, so the bar is hidden on every bind.
        holder.ratingBar.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless the context is a BookReviewCommentListActivity; the
                // position is read at click time so it matches the current list.
                if (context instanceof BookReviewCommentListActivity) {
                    ((BookReviewCommentListActivity) context).replyToComment(item, holder.getAdapterPosition());
                }
            }
        });
    }
}
