/*
 * Fills a grid of books for an adapter-view, showing each cover through the inherited image loader
 * and optionsBook, along with the name and author. When a book's cover is one hard-coded URL, its
 * name is also written over the cover area in tvBookName. Tapping a cell opens
 * NewBookDetailActivity with that book's bid.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

import java.util.List;

public class GridBookAdapter extends SSFBaseAdapter implements View.OnClickListener {

	Context context;
	private List<TopBookBean> books;

	private boolean countLimit = false;

	public GridBookAdapter(Context context, boolean countLimit) {
		super();
		this.context = context;
		this.countLimit = countLimit;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public TopBookBean getItem(int position) {
		return books.get(position);
	}

	/**
	 * Keeps the first list as the adapter's list and appends later lists into it. It does not call
	 * notifyDataSetChanged, so the grid shows new books only after the caller triggers a refresh.
	 */
	public void addBooks(List<TopBookBean> list) {
		if (this.books == null) {
			this.books = list;
		} else {
			this.books.addAll(list);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class MyViewHolder {
		GridBookAdapter adapter;
		ImageView ivBookCover;
		TextView tvBookName;
		TextView name;
		TextView tvAuthor;
		View llItem;

		public MyViewHolder(GridBookAdapter adapter, View view) {
			this.adapter = adapter;
			ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
			tvBookName = (TextView) view.findViewById(R.id.tvBookName);
			name = (TextView) view.findViewById(R.id.name);
			tvAuthor = (TextView) view.findViewById(R.id.author);
			llItem = view.findViewById(R.id.llItem);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// A recycled cell reuses the holder stored in its tag instead of looking up its views
		// again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.book_item_discovery,
					parent, false);
			holder = new MyViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		TopBookBean item = getItem(position);
		imageloader.displayImage(item.getCover(), holder.ivBookCover,
				optionsBook);
		holder.name.setText(item.getName());
		holder.tvAuthor.setText(item.getAuthor());
		// For this one cover URL the title text is shown on top of the cover. Every other cover
		// hides it with INVISIBLE, which keeps its layout space.
		if ("http://bookshelf.example/assets/books/none.png".equals(item
				.getCover())) {
			holder.tvBookName.setVisibility(View.VISIBLE);
			holder.tvBookName.setText(item.getName());
		} else {
			holder.tvBookName.setVisibility(View.INVISIBLE);
		}
		// Stores the position that onClick reads back; the tag is rewritten on every bind, so a
		// recycled cell always carries its current position.
		holder.llItem.setTag(R.id.key_to_position, position);
		holder.llItem.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llItem:
			// Reads the position stored in getView and looks up the book in the adapter's list to
			// get its bid.
			int position = (Integer) v.getTag(R.id.key_to_position);
			Intent intent = new Intent();
			intent.setClass(context, NewBookDetailActivity.class);
			intent.putExtra("bid", books.get(position).getBid());
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
