/*
 * Shows a grid of book covers from a list of BookModel objects. When numLimit is true and there
 * are more than ten books, the count is capped at eleven. Each cover carries its bid as a tag, and
 * clickToBookDetail uses it to open NewBookDetailActivity. The adapter's own onClick opens
 * TrendsDetailActivity for result 123, and only once trendModel and pos are both set.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import java.util.List;

/**
 * 图书封面列表适配器
 * 
 */
public class BooksLoverAdapter extends RecyclerView.Adapter<LoverViewHolder> implements View.OnClickListener{

	ImageLoader imageloader=ImageLoader.getInstance();
	boolean numLimit=true;
	/**
	 * The same default cover shows while loading, for an empty URI and on failure. RGB_565 uses
	 * half the memory of ARGB_8888 for each bitmap.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.book_default_corver)
		.showImageForEmptyUri(R.drawable.book_default_corver)
		.showImageOnFail(R.drawable.book_default_corver).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(10).considerExifParams(true).build();
	List<BookModel> books;
	Activity context;
	private LayoutInflater inflate;
	private FriendsTrendModel trendModel;
	private String pos;
	/**
	 * Acts only when the tag is a String bid; any other tag makes a click do nothing.
	 */
	private View.OnClickListener clickToBookDetail=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object object=v.getTag();
			if (object instanceof String) {
				String bid=(String) object;
				Intent intent=new Intent(context, NewBookDetailActivity.class);
				intent.putExtra("bid", bid);
				context.startActivity(intent);
			}
		}
	};
	
	
	public BooksLoverAdapter(Activity context) {
		this.context=context;
		inflate=LayoutInflater.from(context);
	}
	
	public List<BookModel> getBooks() {
		return books;
	}
	public void setBooks(List<BookModel> books) {
		this.books = books;
	}
	public boolean isNumLimit() {
		return numLimit;
	}
	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}


	public FriendsTrendModel getTrendModel() {
		return trendModel;
	}


	public void setTrendModel(FriendsTrendModel trendModel) {
		this.trendModel = trendModel;
	}


	public void setNumLimit(boolean numLimit) {
		this.numLimit = numLimit;
	}
	@Override
	public int getItemCount() {
		// With numLimit true, 15 books give 11, 10 give 10 and 7 give 7. With numLimit false every
		// book is counted, and null always gives 0.
		int count=0;
		if (numLimit) {
			if (books!=null)
				count= books.size()>10? 11:books.size();
		}else {
			if (books!=null)
				count=books.size();
		}
		return count;
	}
	@Override
	public void onBindViewHolder(LoverViewHolder holder, int position) {
		BookModel book=books.get(position);
		//无封面时显示书名
		String url=book.getImg();
		// A null, empty or fixed-URL cover shows the book name instead. Otherwise the text is
		// hidden and cleared so a recycled holder shows no stale name.
		if (url == null || url.equals("")||"http://books-app.example/assets/books/none.png".equals(url)) {
			holder.tvCoverName.setVisibility(View.VISIBLE);
			holder.tvCoverName.setText(book.getName());
		}else {
			// INVISIBLE keeps the text view's layout space, unlike GONE.
			holder.tvCoverName.setVisibility(View.INVISIBLE);
			holder.tvCoverName.setText("");
		}
		imageloader.displayImage(url, holder.ivBookItemCover, options);
		// The bid tag is what clickToBookDetail reads.
		holder.ivBookItemCover.setTag(book.getBid());
		holder.ivBookItemCover.setOnClickListener(clickToBookDetail);
	}

	@Override
	public LoverViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		View view=inflate.inflate(R.layout.book_item2, parent, false);
		return new LoverViewHolder(this, view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBookItemCover:
			// Both values must be set first; 123 is the request code returned to the activity's
			// onActivityResult.
			if (trendModel!=null&&pos!=null) {
				Intent intent=new Intent(context,TrendsDetailActivity.class);
				intent.putExtra("trends", trendModel);
				intent.putExtra("position", pos);
				context.startActivityForResult(intent, 123);
			}
			break;

		default:
			break;
		}
	}
}
