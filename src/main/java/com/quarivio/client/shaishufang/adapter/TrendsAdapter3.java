/*
 * Lists friends' trends with avatar, user name, action, note and time, and on tap opens a trend's
 * detail screen for a result. The adapter keeps its own list, copied from the constructor argument
 * and changed by setData, addData, updateItem and removeItem; only the last two refresh the view
 * themselves. The detail screen is started with the trend and its position, so its result can be
 * applied back at that position through updateItem or removeItem.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' trends list of the older trend tabs: who did what, when. A tap opens the trend; its
 * detail hands the changed or deleted trend back by position.
 */
public class TrendsAdapter3 extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Activity context;
	/**
	 * A private list: callers' lists are copied in and never kept, so later changes to them do not
	 * reach the adapter.
	 */
	private final List<FriendsTrendModel> trends = new ArrayList<FriendsTrendModel>();
	private View.OnTouchListener onItemTouchListener;

	public TrendsAdapter3(LayoutInflater inflater, Activity context, List<FriendsTrendModel> trends) {
		this.inflater = inflater;
		this.context = context;
		// A null list in the constructor leaves the adapter empty; setData and addData need a
		// non-null list, because addAll throws NullPointerException on null.
		if (trends != null) {
			this.trends.addAll(trends);
		}
	}

	public void setData(List<FriendsTrendModel> data) {
		trends.clear();
		trends.addAll(data);
	}

	public void addData(List<FriendsTrendModel> data) {
		trends.addAll(data);
	}

	/**
	 * position must be between 0 and size-1, or set throws IndexOutOfBoundsException.
	 */
	public void updateItem(int position, FriendsTrendModel trend) {
		trends.set(position, trend);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		trends.remove(position);
		notifyDataSetChanged();
	}

	public void setOnItemTouchListener(View.OnTouchListener listener) {
		this.onItemTouchListener = listener;
	}

	@Override
	public int getCount() {
		return trends.size();
	}

	@Override
	public Object getItem(int position) {
		return trends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_friend_trend, parent, false);
		final FriendsTrendModel trend = trends.get(position);
		if (trend.getUser() != null) {
			ImageLoader.getInstance().displayImage(trend.getUser().getHeadurl(), (ImageView) view.findViewById(R.id.ivTrendAvatar));
			((TextView) view.findViewById(R.id.tvTrendUser)).setText(trend.getUser().getUsername());
		} else {
			// With no user, loading null and clearing the name stop a recycled row from showing
			// another user's avatar and name.
			ImageLoader.getInstance().displayImage(null, (ImageView) view.findViewById(R.id.ivTrendAvatar));
			((TextView) view.findViewById(R.id.tvTrendUser)).setText("");
		}
		((TextView) view.findViewById(R.id.tvTrendAction)).setText(trend.getAction_text());
		((TextView) view.findViewById(R.id.tvTrendText)).setText(trend.getNote_text());
		((TextView) view.findViewById(R.id.tvTrendTime)).setText(trend.getSsfTimeDesc());
		// Set on every row, even when null, so a changed listener reaches recycled rows.
		view.setOnTouchListener(onItemTouchListener);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TrendsDetailActivity.class);
				intent.putExtra("trends", trend);
				// The position is fixed when the row is bound and travels with the trend as the
				// key for applying the detail's result.
				intent.putExtra("position", position);
				// Request code 123 identifies this launch in the activity's onActivityResult.
				context.startActivityForResult(intent, 123);
			}
		});
		return view;
	}
}
