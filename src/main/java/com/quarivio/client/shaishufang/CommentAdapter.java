/*
 * Binds a list of BookComment to rows showing author, text and date, reusing a recycled row when
 * the list view offers one. The list reference is stored as passed, so changes to it show after
 * notifyDataSetChanged.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivio.client.shaishufang.vo.BookComment;

import java.util.ArrayList;

/** Rows of the readers' comments on the oldest book detail: name, text and date. */
public class CommentAdapter extends BaseAdapter {
	/**
	 * Kept for subclasses such as DoubanCommentAdapter, which start screens from it.
	 */
	protected final Activity activity;
	protected final LayoutInflater inflater;
	protected final ArrayList<BookComment> comments;

	public CommentAdapter(Context context, Activity activity, ArrayList<BookComment> comments) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Comments carry no id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is assumed to come from this same layout. DoubanCommentAdapter, which
		// uses another layout, overrides getView entirely.
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.listitem_book_detail_comments, parent, false);
		BookComment comment = comments.get(position);
		((TextView) view.findViewById(R.id.comment_person_name)).setText(comment.getAuthor());
		((TextView) view.findViewById(R.id.comment_contents)).setText(comment.getText());
		((TextView) view.findViewById(R.id.comment_contents_time)).setText(comment.getDate());
		return view;
	}
}
