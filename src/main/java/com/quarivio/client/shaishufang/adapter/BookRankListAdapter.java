/*
 * Lists at most five ranked books from TopBookBean data, one row each. getView reuses rows through
 * a MyViewHolder stored on the row's tag. It sets a rank badge for the position, the cover through
 * the inherited imageloader, and the name and author. The row's position goes into a tag, so one
 * shared onClick can open NewBookDetailActivity with that book's bid.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

import java.util.List;

/**
 * 排行榜列表适配器，最多显示5本书
 * 
 */

public class BookRankListAdapter extends SSFBaseAdapter implements View.OnClickListener{

	private List<TopBookBean> books;
	/**
	 * Rank badges for positions 0 to 4. The five-row cap in getCount keeps nums[position] in
	 * range.
	 */
	int[] nums={R.drawable.rank_num1,R.drawable.rank_num2,R.drawable.rank_num3,R.drawable.rank_num4,R.drawable.rank_num5};
	Context context;

	public BookRankListAdapter(Context context) {
		this.context=context;
	}
	/**
	 * The first call keeps the caller's list itself. Later calls append to that same list object,
	 * so the caller's list grows too.
	 */
	public void addBooks(List<TopBookBean> books) {
		if (this.books==null)
			this.books=books;
		else
			this.books.addAll(books);
	}
	@Override
	public int getCount() {
		// Null gives 0, 3 books give 3, and 8 books give 5.
		return books==null? 0 : books.size()>5?5:books.size();
	}
	
	@Override
	public TopBookBean getItem(int position) {
		// Assumes books is non-null; it is only called for positions below getCount.
		return books.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (convertView==null) {
			LayoutInflater iflaInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=iflaInflater.inflate(R.layout.discovery_rank_list_item, parent, false);
			holder=new MyViewHolder(this, convertView);
			convertView.setTag(holder);
		}else {
			holder=(MyViewHolder) convertView.getTag();
		}
		//设置界面元素
		holder.ivNum.setImageResource(nums[position]);
		
		// Only the fifth row hides its divider. The other rows reset it to visible because a
		// recycled row may still have it GONE.
		if (position==4) {
			holder.bottomLine.setVisibility(View.GONE);
		}else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		TopBookBean bean=getItem(position);
		// When the cover equals this fixed URL, the book name is shown as text in place of cover
		// art.
		if ("http://books-app.example/assets/books/none.png".equals(bean.getCover())) {
			holder.tvBookName.setVisibility(View.VISIBLE);
			holder.tvBookName.setText(bean.getName());
		}else {
			holder.tvBookName.setVisibility(View.GONE);
		}
		imageloader.displayImage(bean.getCover(), holder.ivBookCover,optionsBook);
		holder.tvName.setText(bean.getName());
		holder.tvAuthor.setText(bean.getAuthor());
		// The position is stored on the row because one listener serves every row.
		holder.rlItem.setTag(R.id.key_to_position, position);
		holder.rlItem.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlItem:
			int pos=(Integer)v.getTag(R.id.key_to_position);
			Intent intent=new Intent();
			intent.setClass(context, NewBookDetailActivity.class);
			intent.putExtra("bid", books.get(pos).getBid());
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
