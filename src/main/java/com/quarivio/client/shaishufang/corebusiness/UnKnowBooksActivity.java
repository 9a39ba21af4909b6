/*
 * Shows a user's unknown books as a paged list of ISBNs. onResume reloads page 1, and scrolling to
 * the end fetches the next page and appends it to the same list the adapter holds. A tap opens
 * BookCreateActivity with the ISBN; a long press asks for confirmation and removes the row after
 * the server reports success. page, loadingMore and noMoreData carry the paging state between the
 * scroll listener and the request callbacks.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.api.BookApi;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.parse.BookListParser;
import com.quarivio.client.shaishufang.parse.RowParser;
import com.quarivio.client.shaishufang.vo.BookItem;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 未知页面
 * 此页面用于展示未知书籍列表
 */
public class UnKnowBooksActivity extends BaseActivity {
	/**
	 * After setBooks, this is the same list object the adapter holds, so appends and removals here
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<BookItem> books;
	private ArrayList<BookItem> nextPageBooks;
	private ListView listView;
	private BookAdapter adapter;
	/**
	 * The total as text from the parser; it is decremented on each successful delete.
	 */
	private String totalCount;
	/**
	 * The last page requested, starting at 1.
	 */
	private int page;
	
	private String userId;

	//加载更多时避免重复加载的标记位
	private boolean loadingMore = false;
	//没有更多数据了
	private boolean noMoreData = false;
	/**
	 * A new parser is made for each request, and the callbacks read results from these fields.
	 */
	private BookListParser bookParser;
	private RowParser deleteParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unkown_books);
		
		userId = getIntent().getStringExtra("UserId");
		
		adapter = new BookAdapter(this);
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the ISBN is carried over to the create screen.
				BookModel bm = new BookModel();
				bm.setIsbn(books.get(position).getIsbn());
				Intent intent = new Intent(UnKnowBooksActivity.this, BookCreateActivity.class);
				intent.putExtra("BookModel", bm);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnKnowBooksActivity.this);
				builder.setMessage(getString(R.string.delete_unknown_isbn)).setCancelable(false)
						.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The id and position are those captured at the moment of the long
								// press.
								deleteBook(books.get(position).getId() ,position);
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return true;
			}
		});
		
		// 注册滑动监听事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			// One past the index of the last visible row, so it equals books.size() when the last
			// row is on screen.
			private int lastVisible = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisible = firstVisibleItem + visibleItemCount;
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only while idle or flinging, with more data possible, at least 15 rows,
				// the last row visible and no load running. Example: 30 rows, first visible 22, 8
				// visible gives lastVisible 30, so a load starts.
				if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
						&& !noMoreData && books.size() >= 15 && lastVisible == books.size() && !loadingMore) {
					// The flag is set before the thread starts, so later scroll events do not
					// start a second load.
					loadingMore = true;
					new Thread() {
						public void run() {
							loadNextPage();
						}
					}.start();
				}
			}
         
       });
		
		// onResume sets page to 1 again before loading.
		page =1;
	}

	/**
	 * On a non-empty result it replaces books with the parser's list and rebinds the adapter. An
	 * empty result keeps the old list and shows a toast.
	 */
	public void loadBooks(String userId, String page, String pageSize){
        bookParser = new BookListParser();
        BookApi.getInstance().getUserBooks(userId, page, pageSize, new HttpCallback() {
			@Override
			public void onResult(BaseParser parser) {
				if(bookParser.getBooks().size() > 0) {
					books = bookParser.getBooks();
					totalCount = bookParser.getTotal();
					adapter.setBooks(books);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}
				else{
					Toast.makeText(UnKnowBooksActivity.this, getString(R.string.cannotfind), Toast.LENGTH_LONG).show();

				}
			}
			@Override
			public void onError(String errorInfo) {
				Toast.makeText(UnKnowBooksActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}, bookParser);	
		
	}
	
	private void loadNextPage() {
		// The page number rises before the request; the callbacks lower it again on an empty
		// result or an error.
		page++;
        loadMoreBooks(userId, page+"", "30");
	}

	/**
	 * Success appends the page and clears loadingMore. An empty result or an error also sets
	 * noMoreData, which stops scroll loading until onResume resets it.
	 */
	public void loadMoreBooks(String userId, String page, String pageSize) {
		bookParser = new BookListParser();
		BookApi.getInstance().getUserBooks(userId, page, pageSize, new HttpCallback() {
			@Override
			public void onResult(BaseParser parser) {
				if(bookParser.getBooks().size() > 0) {
					nextPageBooks = bookParser.getBooks();
					appendNextPageBooks();
					adapter.notifyDataSetChanged();
					loadingMore = false;
				}
				else{
					loadingMore = false;
					noMoreData = true;
					UnKnowBooksActivity.this.page--;
					Toast.makeText(UnKnowBooksActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onError(String errorInfo) {
				loadingMore = false;
				UnKnowBooksActivity.this.page--;
				noMoreData = true;
				Toast.makeText(UnKnowBooksActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}, bookParser);
	}
	
	/**
	 * 添加更多条目到book集合
	 */
	private void appendNextPageBooks() {
		for(int i = 0; i < nextPageBooks.size(); i++) {
			// Nothing is appended if no first page was ever loaded.
			if(books != null) {
				books.add(nextPageBooks.get(i));
			}
		}
		
	}

	public void deleteBook(String bookId, final int position){
		deleteParser = new RowParser();
		BookApi.getInstance().deleteUnknownBook(bookId, new HttpCallback(){
			@Override
			public void onResult(BaseParser parser) {
				// A row value of "1" means the server deleted the book; anything else shows
				// "删除失败".
				if("1".equals(deleteParser.getRow())) {
					// Checks the index again, since the list may have changed between the long
					// press and the reply.
					if(position >=0 && position < books.size()) {
						books.remove(position);
						// The text count is parsed, lowered by one and turned back into text, e.g.
						// "12" becomes "11".
						totalCount = (Integer.parseInt(totalCount) - 1) + "";
						adapter.notifyDataSetChanged();
					}
				}
				else{
					Toast.makeText(UnKnowBooksActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(String errorInfo) {
				Toast.makeText(UnKnowBooksActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}, deleteParser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "P050000");
		// Every resume reloads from the first page and replaces books, so paging restarts from
		// there.
		page = 1;
		noMoreData = false;
		loadBooks(userId, page+"", "30");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "P050000");
	}
	
	/**
	 * Holds a reference to the activity's list rather than a copy.
	 */
	private class BookAdapter extends BaseAdapter {
		private ArrayList<BookItem> books;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int i) {
			return getBook(i);
		}

		public BookAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		public void setBooks(ArrayList<BookItem> books) {
			// A null list is ignored, so the previous list stays.
			if (books != null) {
				this.books = books;
			}
		}

		@Override
		public int getCount() {
			// Zero rows until the first successful load.
			return books != null ? books.size() : 0;
		}

		public BookItem getBook(int position) {
			return books != null ? books.get(position) : null;
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is none to reuse; reused rows take their
			// TextView from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.unkown_books_item, parent, false);
				holder.isbnText = (TextView) convertView.findViewById(R.id.isbn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.isbnText.setText(getBook(i).getIsbn());
			return convertView;
		}

		class ViewHolder {
			TextView isbnText;
		}
	}
}
