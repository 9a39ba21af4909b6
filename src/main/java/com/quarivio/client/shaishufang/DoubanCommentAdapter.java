/*
 * Reuses CommentAdapter's list and inflater but binds a larger layout, with the comment's title in
 * the name field and its text below it. A tap on a row opens BookDetailDoubanCommentDetailActivity
 * with the comment's author, title, text, date and link as extras.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.vo.BookComment;

import java.util.ArrayList;

/** Rows of the Douban reviews on the oldest book detail: title and text; a row opens the review. */
public class DoubanCommentAdapter extends CommentAdapter {

	public DoubanCommentAdapter(Context context, Activity activity, ArrayList<BookComment> comments) {
		super(context, activity, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.listitem_book_detail_douban_comments_large, parent, false);
		// Final so the click listener below captures the comment of this bind.
		final BookComment comment = comments.get(position);
		((TextView) view.findViewById(R.id.comment_person_name)).setText(comment.getTitle());
		((TextView) view.findViewById(R.id.comment_contents)).setText(comment.getText());
		// The listener is set on every bind, so a recycled row opens the comment it now shows, not
		// the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BookDetailDoubanCommentDetailActivity.class);
				intent.putExtra("shaishufang.bookAuthor", comment.getAuthor());
				intent.putExtra("shaishufang.bookTitle", comment.getTitle());
				intent.putExtra("shaishufang.bookText", comment.getText());
				intent.putExtra("shaishufang.bookTime", comment.getDate());
				intent.putExtra("shaishufang.bookLink", comment.getLink());
				activity.startActivity(intent);
			}
		});
		return view;
	}
}
