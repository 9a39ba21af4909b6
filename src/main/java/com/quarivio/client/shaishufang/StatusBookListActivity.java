/*
 * Shows a grid of books taken from the static bookList, which a caller must fill before this
 * activity starts; when that list is null or empty, no adapter is set. Book images are fetched on
 * background threads for a window of rows around the visible ones. Each fetch calls sendMessage(1,
 * null), and the handler's case 1 refreshes the grid. When scrolling stops, one thread loads the
 * new window while another sets images outside it back to null. onDestroy clears the static list.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.vo.ManualBook;

import java.util.ArrayList;

public class StatusBookListActivity extends BaseActivity {

	private GridView gridView;
	private BookGridAdapter adapter;
	private View backButton;
	private boolean isLoading = false;
	private int currentPage = 1;
	/**
	 * Shared list that this activity reads; setupAdapter builds an adapter only when the list
	 * holds at least one book.
	 */
	public static ArrayList<ManualBook> bookList;
	public static int pageSize = 2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.status_booklist);
		((TextView) findViewById(R.id.center_text)).setText("信息详情");
		gridView = (GridView) findViewById(R.id.status_booklist_gridview);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// onScroll updates these, and the threads started on idle read them, so both threads
			// use the last scroll position.
			int firstVisible = 0;
			int visibleCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 载入可视区域的图片，并释放其他区域的位图
					if (StatusBookListActivity.bookList != null
							&& StatusBookListActivity.bookList.size() > 0) {
						// The load and release threads run independently but use the same bounds,
						// three rows of padding on each side of the visible rows, so the ranges
						// they touch never overlap.
						new Thread() {
							@Override
							public void run() {
								loadBookImages(
										StatusBookListActivity.bookList, firstVisible, visibleCount);
								sendMessage(1, null);
							}
						}.start();

						new Thread() {
							@Override
							public void run() {
								releaseBookImages(
										StatusBookListActivity.bookList, firstVisible, visibleCount);
							}
						}.start();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				visibleCount = visibleItemCount;
			}
		});
		backButton = findViewById(R.id.back_button); 
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A message with what 1 refreshes the grid; any other what shows msg.obj as a long toast;
		// both cases hide the top-bar progress first.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					Toast.makeText(StatusBookListActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		setupAdapter();
	}

	@Override
	public void onDestroy() {
		// The next launch sees null here until a caller sets the list again.
		bookList=null;		
		super.onDestroy();
	}

	/**
	 * 构建适配器
	 */
	private void setupAdapter() {
		if (bookList != null && bookList.size() > 0) {
			adapter = new BookGridAdapter(this, bookList);
			gridView.setAdapter(adapter);
			new Thread() {
				@Override
				public void run() {
					// With firstVisible 0 and visibleCount 10, start clamps from -3 to 0 and end
					// is 13, or the list size if that is smaller.
					loadBookImages(StatusBookListActivity.bookList, 0, 10);
					sendMessage(1, null);
				}
			}.start();
		}
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
	}

	/**
	 * Works on the half-open range [firstVisible-3, firstVisible+visibleCount+3), clamped to the
	 * list; it skips books that already have an image or whose url is null or shorter than two
	 * characters. Example: firstVisible 5, visibleCount 4, size 20 gives i = 2..11.
	 */
	private void loadBookImages(ArrayList<ManualBook> bookList2, int firstVisible, int visibleCount) {
		if (bookList2 != null) {
			int start = firstVisible - 3;
			if (start < 0)
				start = 0;
			int size = bookList2.size();
			int end = firstVisible + visibleCount + 3;
			if (end > size)
				end = size;
			for (int i = start; i < end; i++) {
				ManualBook book = bookList2.get(i);
				if (book.getUrl() != null && book.getUrl().length() > 1
						&& book.getImage() == null) {
					book.setImage(getPicture(book.getUrl(), 1));
				}
				// Runs on every pass of the loop, so the grid can refresh after each book.
				sendMessage(1, null);
			}
		}
	}

	/**
	 * Expects a non-null list; the scroll listener checks this before starting the thread. With
	 * firstVisible 5, visibleCount 4 and size 20, it clears indices 0..1 and 12..19, leaving
	 * exactly the loaded window.
	 */
	private void releaseBookImages(ArrayList<ManualBook> bookList2, int firstVisible, int visibleCount) {
		int size = bookList2.size();
		int start = firstVisible - 3;
		int end = firstVisible + visibleCount + 3;

		if (start > 0) {
			for (int i = 0; i < start; i++) {
				ManualBook book = bookList2.get(i);
				if (book.getImage() != null) {
					book.setImage(null);
				}
			}
		}
		if (size > end) {
			for (int i = end; i < size; i++) {
				ManualBook book = bookList2.get(i);
				if (book.getImage() != null) {
					book.setImage(null);
				}
			}
		}
	}

	private class BookGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ManualBook> books;

		public BookGridAdapter(Context context, ArrayList<ManualBook> manualPicture) {
			inflater = LayoutInflater.from(context);
			books = manualPicture;
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public ManualBook getBook(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so each row
			// shows the book's current image.
			convertView = inflater.inflate(R.layout.myclass_item, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.picim);
			TextView tv = (TextView) convertView.findViewById(R.id.picname);
			tv.setText(getBook(position).getName());
			iv.setBackgroundDrawable(new BitmapDrawable(getBook(position)
					.getImage()));
			// Tapping the image opens NewBookDetailActivity with the book's bid as the "bid"
			// extra.
			iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(StatusBookListActivity.this,
							NewBookDetailActivity.class);
				intent.putExtra("bid", getBook(position).getBid());
				startActivity(intent);
			}});
			return convertView;
		}
	}
}
