/*
 * Fills a RecyclerView grid with book cells built from the book_item_discovery layout. Each cell
 * shows the cover, name and author, and overlays the book name when the cover is one hard-coded
 * URL. The adapter has its own image loader settings and is the click listener for every cell,
 * opening NewBookDetailActivity with the tapped book's bid. addBooks grows the list and redraws
 * the whole grid.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

import java.util.List;

public class GridRecyclerAdapter extends
		RecyclerView.Adapter<GridRecyclerAdapter.MyViewHolder> implements View.OnClickListener {

	Context context;
	private List<TopBookBean> books;
	ImageLoader imageloader = ImageLoader.getInstance();
	/**
	 * Shows the default cover while loading, for an empty URL and on failure. Images are cached in
	 * memory and on disk, stretched to fit the view, and decoded as RGB_565.
	 */
	DisplayImageOptions optionsBook = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default_corver).showImageForEmptyUri(R.drawable.book_default_corver)
			.showImageOnFail(R.drawable.book_default_corver).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).build();
	
	public GridRecyclerAdapter(Context context) {
		this.context = context;
	}
	
	

	/**
	 * The first list is kept as the adapter's list and later lists are appended into it. A full
	 * notifyDataSetChanged then rebinds every visible cell.
	 */
	public void addBooks(List<TopBookBean> list) {
		if (this.books == null) {
			this.books = list;
		} else {
			this.books.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	

	@Override
	public int getItemCount() {
		// Reports zero cells until addBooks has stored a list.
		return books == null ? 0 : books.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		TopBookBean bean = books.get(position);	
		holder.tvName.setText(bean.getName());
		holder.tvAuthor.setText(bean.getAuthor());
		imageloader.displayImage(bean.getCover(), holder.ivBookCover, optionsBook);
		// The overlay title appears only for this one cover URL; GONE removes it from the layout
		// for every other cover.
		if ("http://bookshelf.example/assets/books/none.png".equals(bean.getCover())) {
			holder.tvBookName.setVisibility(View.VISIBLE);
			holder.tvBookName.setText(bean.getName());
		} else {
			holder.tvBookName.setVisibility(View.GONE);
		}
		// The position is rewritten on every bind, so a recycled holder always reports the cell it
		// currently shows when onClick reads it.
		holder.llItem.setTag(R.id.key_to_position, position);
		holder.llItem.setOnClickListener(this);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.book_item_discovery,
				parent, false);
		return new MyViewHolder(this, convertView);
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {
		GridRecyclerAdapter adapter;
		ImageView ivBookCover;
		TextView tvBookName;
		TextView tvName;
		TextView tvAuthor;
		View llItem;

		public MyViewHolder(GridRecyclerAdapter adapter, View view) {
			super(view);
			this.adapter = adapter;
			ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
			tvBookName = (TextView) view.findViewById(R.id.tvBookName);
			tvName = (TextView) view.findViewById(R.id.name);
			tvAuthor = (TextView) view.findViewById(R.id.author);
			llItem = view.findViewById(R.id.llItem);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llItem:
			// Reads the position stored in onBindViewHolder and takes the bid from the book at
			// that index.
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
