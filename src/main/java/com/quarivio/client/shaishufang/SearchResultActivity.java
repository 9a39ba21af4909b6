/*
 * Searches a remote book collection by keyword and shows the matches in a grid, loading further
 * pages of 15 as the user scrolls to the end. Pressing Enter resets the paging state and runs
 * searchBooks on a new thread; scrolling to the last item runs loadNextPage the same way. Both
 * fetch through a fresh BookListParser2 and report back by posting numbered messages to handler,
 * which runs on the main thread and updates the views. The books list and the paging fields are
 * shared between those worker threads and the main thread. Tapping a book opens its detail screen,
 * and a matching result removes it from the grid.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity {

	BookAdapter bookAdapter;
	GridView gridView;
	private TextView countView;
	String keyword;
	String resultCount;
	private EditText searchEdit;
	private TextView cancelButton;
	/**
	 * Static, so every instance shares it; it is sent as the uid parameter of each search request
	 * and starts empty.
	 */
	public static String userId = "";
	private BookListParser2 parser;
	/**
	 * The list the grid shows: searchBooks points it at the parser's list for page 1, and
	 * appendPendingBooks adds later pages to it.
	 */
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	/**
	 * The page fetched by fetchPage, held until message 4 lets the main thread append it to books.
	 */
	private ArrayList<ScanBook> pendingBooks;
	/**
	 * loadingMore stops a second page load from starting while one runs; noMoreData stops paging
	 * once an empty page has come back.
	 */
	private boolean loadingMore = false;
	private boolean noMoreData = false;
	/**
	 * searchBooks always fetches page 1; loadNextPage raises this before fetching and lowers it
	 * again if the fetch fails.
	 */
	private int pageIndex = 1;
	private View progressBar;
	private View clearButton;
	private View noticeView;
	private int scrollPosition = 0;
	/**
	 * Updated by onScroll; lastVisibleIndex is one past the last visible cell, e.g. first 10 with
	 * 6 visible gives 16.
	 */
	int firstVisibleItem = 0, visibleItemCount = 0, lastVisibleIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        progressBar=findViewById(R.id.progressBar1);
        // A missing or empty query extra becomes "", so keyword is never null from here on.
        keyword = getIntent().getStringExtra("query");
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        
        searchEdit = (EditText) findViewById(R.id.book_search_et);
        cancelButton = (TextView) findViewById(R.id.book_search_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		clearButton = findViewById(R.id.ivClear);
		// Starts hidden; afterTextChanged shows it only while the field holds text.
		clearButton.setVisibility(View.INVISIBLE);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if (key != null && key.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");

			}
		});

       
        showProgress(false);
       
        searchEdit.setHint(getString(R.string.searchbookname_author_in_room));
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press starts one search instead of also
				// acting on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						keyword = searchEdit.getText().toString().trim();
						
						// Blank input shows a toast and consumes the key without searching.
						if (keyword == null || keyword.trim().length() < 1) {
							SSFToast.showToast(getApplicationContext(),
									"请输入关键词");
							return true;
						} else{
							// A new keyword restarts paging, so the next scroll load asks for page
							// 2 of this search.
							loadingMore = false;
							noMoreData = false;
							pageIndex = 1;
							firstVisibleItem = 0;
							visibleItemCount = 0;
							lastVisibleIndex = 0;
							showProgress(true);
							if (keyword != null && !"".equals(keyword)) {
								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(
										searchEdit.getWindowToken(), 0);
								// searchBooks makes a blocking network call, so it runs off the
								// main thread and reports only through handler.
								Thread fetchAllThread = new Thread(
										new Runnable() {

											@Override
											public void run() {
												searchBooks();
											}

										});
								fetchAllThread.start();
							}
						}
						break;

					}
				}
				// Keys other than a blank Enter return false, so the field still handles them
				// normally.
				return false;
			}

		});
		countView = (TextView) findViewById(R.id.search_count);
		bookAdapter = new BookAdapter(this);
        gridView = (GridView) findViewById(R.id.gridview);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(SearchResultActivity.this, NewBookDetailActivity.class);
				// The position indexes the activity's books list, which is the same list the
				// adapter received in message 1; request code 2 leads back to onActivityResult.
				it.putExtra("bid", books.get(position).getBid());
				startActivityForResult(it, 2);
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				SearchResultActivity.this.firstVisibleItem = firstVisibleItem;
				SearchResultActivity.this.visibleItemCount = visibleItemCount;
				scrollPosition = firstVisibleItem;
				lastVisibleIndex = firstVisibleItem + visibleItemCount;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the grid moves and resumed once it stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					imageloader.resume();

					// A page is requested only when scrolling stops with the last cell visible, at
					// least one full page of 15 is shown, and no empty page has come back. E.g. 15
					// books with first 9 and 6 visible gives 15, equal to the size, so page 2
					// loads.
					if (!noMoreData && books.size() >= 15
							&& lastVisibleIndex == books.size()) {
						// The flag is set here on the main thread before the thread starts, so
						// more idle events during the fetch do not start another load.
						if (!loadingMore) {
							loadingMore = true;
							showProgress(true);
							new Thread() {
								public void run() {
									loadNextPage();
								}
							}.start();
						}
					}
				} else {
					imageloader.pause();
				}
			}
		});
        
        // Created on the main thread, so handleMessage runs there. Codes: 1 first page ready, 2
        // error text in obj, 3 nothing found, 4 next page ready, 5 no more pages, 6 redraw, 7 only
        // hide progress.
        handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Every message hides the progress bar first, whatever its code.
				showProgress(false);
				
				switch (msg.what) {

				case 1:
					noticeView.setVisibility(View.VISIBLE);
					// The total comes from the parser of the latest fetch, which for message 1 is
					// the one searchBooks used.
					resultCount = parser.getTotal();
					countView.setText("("+resultCount+")");
					
					bookAdapter.setBooks(books);
					bookAdapter.notifyDataSetChanged();

					// Setting the adapter again makes the grid redraw from the new list.
					gridView.setAdapter(bookAdapter);

					break;
				case 2:
					showProgress(false);
					Toast.makeText(SearchResultActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					noticeView.setVisibility(View.GONE);
					showProgress(false);
					// Stale results from an earlier search are dropped; the empty view is set only
					// once and then reused.
					books.clear();
					if(gridView.getEmptyView()==null){
						TextView text = (TextView) findViewById(R.id.empty_view);
						text.setText(getString(R.string.search_empty));
						gridView.setEmptyView(text);
						
					}
					
					if (bookAdapter != null) {
						bookAdapter.notifyDataSetChanged();
					}
					break;
				
				case 4:
					showProgress(false);
					// Appending here on the main thread means the adapter's list changes only on
					// the thread that draws the grid.
					appendPendingBooks();
					bookAdapter.notifyDataSetChanged();
					break;
				case 5:
					noMoreData = true;
					showProgress(false);
					Toast.makeText(SearchResultActivity.this, getString(R.string.nextpage_nodata),
							Toast.LENGTH_LONG).show();
					break;
				
				case 6:
					bookAdapter.notifyDataSetChanged();
					break;
				case 7:
					showProgress(false);
					break;
				default:
					break;
				}
				
			}

        };
    	// Looked up after the handler is built but before any fetch can post message 1 or 3, which
    	// both use it.
    	noticeView = findViewById(R.id.ll_search_result_notice);
		noticeView.setVisibility(View.GONE);
    }

    
    /**
     * Runs on a worker thread. Encodes the keyword, fetches page 1 into a new parser, and posts 2
     * with the error message, 1 after taking the parser's books, or 3 when the list is empty.
     * Results are read right after httpGetUpdate, so that call must have filled the parser by the
     * time it returns.
     */
    public void searchBooks() {
		String url = "";
		String q = keyword;

		try {
			// If encoding throws, q keeps the raw keyword.
			q = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}		
		url = "http://books.example/index.php/api2/bookroom/search?name=" + q + "&uid=" + userId + "&page_size=15&page_index=1";

		parser = new BookListParser2();

		Network.getNetwork(this).httpGetUpdate(url, parser, this);

		ErrorInfo error = parser.getError();
		if (error != null) {
			int errorType = 2;
			sendMessage(errorType, error.getMessage());
		} else {
			if (parser.getBooks().size() > 0) {
				// books now refers to the list returned by getBooks, which message 1 hands to the
				// adapter.
				books = parser.getBooks();

				sendMessage(1, null);
			} else {
				sendMessage(3, getString(R.string.cannotfind));

			}
		}

		
	}
     /**
      * Runs on a worker thread. On failure pageIndex is put back, e.g. 2 drops to 1, so the next
      * scroll retries the same page; on success message 4 appends it. loadingMore is cleared in
      * both cases so paging can go on.
      */
     private void loadNextPage() {

		pageIndex++;
		boolean b = fetchPage("");
		if (!b) {
			pageIndex--;
			loadingMore = false;
		} else {

			sendMessage(4, "");
			loadingMore = false;
		}

	}
    
    /**
     * The url argument is ignored and rebuilt from keyword, userId and pageIndex. Returns true
     * only when the parser yields a non-empty list, kept in pendingBooks; an error posts 2, and a
     * null or empty list posts 5, both returning false.
     */
    private boolean fetchPage(String url) {
		boolean b = false;
		String q = keyword;
		try {
			q = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		url = "http://books.example/index.php/api2/bookroom/search?name=" + q + "&uid=" + userId + "&page_size=15&page_index=" + pageIndex;
		parser = new BookListParser2();

		Network.getNetwork(this).httpGetUpdate(url, parser, this);

		ErrorInfo error = parser.getError();
		if (error != null) {
			int errorType = 2;
			sendMessage(errorType, error.getMessage());
			return b;
		}
		if (parser.getBooks() != null) {
			pendingBooks = parser.getBooks();
			if (pendingBooks != null) {

				if (pendingBooks.size() > 0) {
					b = true;
				} else {
					 sendMessage(5, null);
					
				}
			} else {
				sendMessage(5, null);
				
			}
		} else {
			 sendMessage(5, null);
			
		}

		return b;
	}

	/**
	 * Called on the main thread by message 4, after fetchPage has stored a non-empty page in
	 * pendingBooks.
	 */
	private void appendPendingBooks() {
		for (int i = 0; i < pendingBooks.size(); i++) {
			if (books != null) {
				books.add(pendingBooks.get(i));
				
			}
		}
	}
    
    /**
     * Grid adapter over the list passed to setBooks; getCount is 0 until a non-null list has been
     * set.
     */
    class BookAdapter extends BaseAdapter {
		private ArrayList<ScanBook> books;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored, so the previous one stays in place.
		 */
		public void setBooks(ArrayList<ScanBook> newBooks) {
			if (newBooks != null) {
				books = newBooks;
			}
		}

		public int getCount() {
			int size = 0;
			if (books != null) {
				size = books.size();
			}
			return size;
		}

		public ScanBook getBook(int i) {
			ScanBook book = null;
			if (books != null) {
				book = books.get(i);
			}
			return book;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is inflated only when no recycled view is given; its holder rides in the
		 * view's tag so recycled cells skip the lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			BookViewHolder book;
			if (convertView == null) {
				view = inflater.inflate(R.layout.myclass_item, parent, false);
				book = new BookViewHolder(view);
				view.setTag(book);
				
			} else {
				view = convertView;
				book = (BookViewHolder) view.getTag();
			}
			
			book.nameText.setText(getBook(position).getName());
		
			String url = getBook(position).getUrl();
			
				
			// An empty, null or placeholder cover URL shows the book name over the no-cover
			// background; displayImage is still called with the URL either way.
			if ("".equals(url)||url==null||"http://books.example/assets/books/none.png".equals(url)) {
				book.titleText.setText(getBook(position).getName());
				book.noCoverView.setVisibility(View.VISIBLE);
			} else {
				book.noCoverView.setVisibility(View.GONE);

			}
			
			imageloader.displayImage(url, book.picImage, options);	
							
			return view;
		}

		class BookViewHolder {
			private ImageView picImage;
			private TextView nameText;
			private View noCoverView;
			private TextView titleText;

			
			public BookViewHolder(View view) {
				picImage = (ImageView) view.findViewById(R.id.picim);
				nameText = (TextView) view.findViewById(R.id.picname);
				titleText = (TextView) view
						.findViewById(R.id.book_detail_iv_bookname);
				noCoverView = view
						.findViewById(R.id.book_detail_iv_nocover_bg);
			}

		}
		
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 from the detail screen removes the book whose bid equals the "isbnStr"
		// extra, then refreshes the count and the grid.
		if (resultCode == 2) {
			for (int i = 0; i < books.size(); i++) {
				if (books.get(i).getBid().equals(data.getStringExtra("isbnStr"))) {
					books.remove(i);
				}
			}
			countView.setText("("+(books.size()-1)+")");
			bookAdapter.notifyDataSetChanged();

		}

	}
    
    private void showProgress(boolean isShow) {
		if (isShow) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
