/*
 * Lets the user search a remote book catalogue by keyword, picking from live suggestions or
 * pressing Enter, and browse the results page by page. Network work always runs on plain
 * background threads. Each worker stores its result in a shared field (suggestions, books,
 * pendingBooks) and then posts a numbered message through sendMessage. The handler built in
 * onCreate reads that field on the main thread and updates the views. Each result row either hands
 * the chosen book back to the caller, when opened from BookReviewActivity5, or offers an
 * add-to-room button; tapping a row opens a detail screen.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.parse.ApiResultParser;
import com.quarivio.client.shaishufang.parse.BookSearchParser;
import com.quarivio.client.shaishufang.parse.SuggestParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The handler, imageloader, options and SEND_MESSAGE used below are not declared here, so they are
 * inherited from BaseActivity.
 */
public class ManualSearchActivity extends BaseActivity {
	private View suggestionsView;
	private View bookListView;
	private View noBooksView;
	private ListView suggestionList;
	private ListView bookList;
	private EditText searchInput;
	private BookAdapter bookAdapter;
	private View searchArea;
	private View createBookView;
	private TextView cancelButton;
	private String keyword;
	/**
	 * Optional filters that performSearch passes to searchBooks; a search only starts when year is
	 * empty or numeric.
	 */
	String author, publisher, year;
	/**
	 * Holds the most recently fetched next page, written on a worker thread, until message 6
	 * appends it to books on the main thread.
	 */
	private ArrayList<ManualBook> pendingBooks;
	private String fromPage;
	/**
	 * Row index most recently reported as added by message 9; -1 until the first successful add.
	 */
	private int addedPosition = -1;

	/**
	 * Replaced wholesale by loadSuggestions; its order matches the suggestion list positions used
	 * by the item click listener.
	 */
	ArrayList<String> suggestions = new ArrayList<String>();
	/**
	 * After message 3 this same list object is shared with bookAdapter, so appending to it and
	 * calling notifyDataSetChanged shows new rows.
	 */
	ArrayList<ManualBook> books = new ArrayList<ManualBook>();
	/**
	 * Prevents a second next-page thread from starting while one is running; set on the main
	 * thread before the thread starts and cleared by loadNextPage.
	 */
	private boolean loading = false;
	/**
	 * Set by message 7 when a later page comes back empty; reset when a new first page arrives
	 * (message 3).
	 */
	private boolean noMoreData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_inputsearch);
		Intent intent = getIntent();
		// When this equals BookReviewActivity5's simple name, the screen acts as a picker that
		// returns one book instead of adding books.
		fromPage = intent.getStringExtra("from");
		// 删除按钮
		final ImageView deleteBtn = (ImageView) findViewById(R.id.book_search_close_icon);
		// Stays hidden until the text is non-blank; afterTextChanged toggles it.
		deleteBtn.setVisibility(View.INVISIBLE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides the delete icon again.
				searchInput.setText("");
				suggestionsView.setVisibility(View.GONE);
			}
		});
		searchArea = findViewById(R.id.book_search);
		searchArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, 0); // 显示输入法
				searchInput.setCursorVisible(true);
				// Returning false lets the touch continue to the normal view handling.
				return false;
			}
		});
		searchInput = (EditText) findViewById(R.id.book_search_et);
		searchInput.setCursorVisible(true);
		searchInput.requestFocus();
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					performSearch();
				}
				// Returning false lets the EditText process the key as well.
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// When skipNextSearch is false, the text was set by picking a suggestion, so this
				// one change skips the suggestion lookup and re-arms the flag.
				if (skipNextSearch) {
					final String text = s.toString();
					if (null == text || "".equals(text.trim())) {
						deleteBtn.setVisibility(View.INVISIBLE);
					} else {
						deleteBtn.setVisibility(View.VISIBLE);
						if (text.length() > 0) {
							if(suggestions.size()>0)suggestions.clear();
							// The lookup runs off the main thread; its outcome comes back as
							// message 1, 2 or SEND_MESSAGE.
							new Thread() {
								@Override
								public void run() {
									loadSuggestions(text);
								}
							}.start();
						} else {
							if(suggestions.size()>0)suggestions.clear();
							suggestionsView.setVisibility(View.GONE);
						}
					}
				} else {
					skipNextSearch = true;
				}

			}
		});
		cancelButton = (TextView) findViewById(R.id.book_search_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(ManualSearchActivity.this,"A02030200");
				onBackPressed();
			}
		});

		suggestionsView = findViewById(R.id.nameListView);

		suggestionsView.setVisibility(View.GONE);
		suggestionList = (ListView) findViewById(R.id.nameList);
		suggestionList.setCacheColorHint(Color.TRANSPARENT); // 在滚动listView时，颜色会变成系统默认颜色
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 
				suggestionsView.setVisibility(View.GONE);
				// 根据选择的建议搜索图书
				if (suggestions.size() > position) {
					keyword = suggestions.get(position);
					// Cleared before setText so that the afterTextChanged it triggers does not
					// start a new suggestion lookup for the chosen word.
					skipNextSearch = false;
					searchInput.setText(keyword);
					Editable etable = searchInput.getText();
					// Puts the cursor after the inserted keyword.
					Selection.setSelection(etable, etable.toString().length());
					new Thread() {
						@Override
						public void run() {
							// Searches from a suggestion carry no publisher, year or author
							// filter.
							searchBooks(keyword, null, null, null);
						}
					}.start();
				}
			}
		});

		bookAdapter = new BookAdapter(this);
		bookListView = findViewById(R.id.bookListView);

		bookList = (ListView) findViewById(R.id.bookList);
		bookList.setCacheColorHint(Color.TRANSPARENT); // 在滚动listView时，颜色会变成系统默认颜色
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			}
		});
		bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// lastItem is the index just past the last visible row; for example, with the first
			// visible row at 5 and 7 rows visible, it is 12.
			int firstItem = 0, lastItem = 0;

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstItem = firstVisibleItem;
				// Also copied into the activity's firstVisibleItem and visibleItemCount fields.
				ManualSearchActivity.this.visibleItemCount = visibleItemCount;
				this.lastItem = this.firstItem + visibleItemCount;
				ManualSearchActivity.this.firstVisibleItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Image loading is paused while the list moves and resumed once it settles.
					imageloader.resume();

					// Loads more only when the list is idle at its end, holds at least one full
					// page of 12, is not known to be exhausted, and no load is running. For
					// example, 12 books with lastItem 12 starts loading page 2.
					if (!noMoreData && books.size() >= 12 && lastItem == books.size() && !loading) {
						// Set before the thread starts so a second idle event cannot start a
						// parallel load.
						loading = true;
						new Thread() {
							@Override
							public void run() {
								loadNextPage();
							}
						}.start();
					}
				} else {
					imageloader.pause();
				}

			}

		});
		noBooksView = findViewById(R.id.search_nobooks);
		createBookView = findViewById(R.id.search_nobooks_create);
		createBookView.setClickable(true);
		createBookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(ManualSearchActivity.this,"A02030300");
				Intent intent = new Intent(ManualSearchActivity.this, BookCreateActivity.class);
				startActivity(intent);
			}
		});

		// Created on the main thread, so handleMessage runs there; it is the only place views
		// change after background work.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 6: // 下一页加载成功
					// Appending to books also updates the adapter, which holds the same list.
					appendPendingBooks();
					bookAdapter.notifyDataSetChanged();
					break;
				case SEND_MESSAGE: // 网络错误
					Toast.makeText(ManualSearchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;

				case 1:
					// 搜索建议返回成功
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < suggestions.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", suggestions.get(i));
						list.add(map);
					}
					// Each suggestion is wrapped in a one-key map so SimpleAdapter can bind it to
					// manul_book_name.
					SimpleAdapter saImageItems = new SimpleAdapter(ManualSearchActivity.this, list,
							R.layout.manual_input_item, new String[] { "name" }, new int[] { R.id.manul_book_name });
					saImageItems.notifyDataSetChanged();
					suggestionList.setAdapter(saImageItems);
					suggestionsView.setVisibility(View.VISIBLE);
					noBooksView.setVisibility(View.GONE);
					break;
				case 2: // 没有搜索建议
					suggestionsView.setVisibility(View.GONE);
					break;
				case 3: // 图书列表返回成功

					// A new search has fetched only page 1; fetchBooksPage requests pageIndex + 1
					// next.
					pageIndex = 1;
					noMoreData = false;
					// The adapter takes the list reference, so later appends to books appear after
					// a notify.
					bookAdapter.setBooks(books);
					bookAdapter.notifyDataSetChanged();
					bookList.setAdapter(bookAdapter);
					bookListView.setVisibility(View.VISIBLE);
					noBooksView.setVisibility(View.GONE);
					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					if (suggestionsView.getVisibility() == View.VISIBLE) {
						suggestionsView.setVisibility(View.GONE);
					}
					break;
				case 4: // 没有找到图书
					searchInput.requestFocus();
					// In picker mode the old list stays visible, a different notice is shown, and
					// the create-book link is hidden; otherwise the list is hidden behind the
					// no-books view.
					if (BookReviewActivity5.class.getSimpleName().equals(fromPage)) {
						noBooksView.setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.nobook_notice)).setText(getString(R.string.search_nobooks_create2));
						findViewById(R.id.search_nobooks_create).setVisibility(View.GONE);
					} else {
						bookListView.setVisibility(View.GONE);
						noBooksView.setVisibility(View.VISIBLE);
					}
					break;
				case 5: // 刷新图书列表
					bookAdapter.notifyDataSetChanged();
					break;
				case 9:// 将书目插入表后进行成功刷新
					// The row index arrives as a string because sendMessage carries only strings.
					addedPosition = Integer.parseInt((String) msg.obj);
					// Marks only the row at addedPosition; an index past the end of the current
					// list marks nothing.
					for (int i = 0; i < books.size(); i++) {
						if (addedPosition == i) {
							// A hold value of "1" makes getView draw the already-in-room state and
							// drop the click listener.
							books.get(i).setHold("1");
						}
					}
					bookAdapter.notifyDataSetChanged();
					break;
				case 16: // 添加到书房失败
					Toast.makeText(ManualSearchActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 7: // 下一页没有数据
					// Stops further scroll-triggered loads until the next first-page search resets
					// the flag.
					noMoreData = true;
					Toast.makeText(ManualSearchActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG)
							.show();
					searchInput.requestFocus();
					break;
				case 8: // 缺少关键字
					searchInput.requestFocus();
					break;
				}
			}
		};

	}

	/**
	 * Runs on a worker thread; it reads the parser's error and suggestions right after
	 * httpGetUpdate returns.
	 */
	public void loadSuggestions(String text) {
		// 根据关键字搜索建议词
		String url = "http://api.service.example/index.php/api2/suggest?text=" + URLEncoder.encode(text.trim());
		SuggestParser sgParser = new SuggestParser();
		Network.getNetwork(this).httpGetUpdate(url, sgParser, this);
		ErrorInfo err = sgParser.getError();
		if (err != null) {
			sendMessage(SEND_MESSAGE, err.getMessage());
		} else {
			if (sgParser.getSuggestions() != null && sgParser.getSuggestions().size() > 0) {
				// Replaces the field's reference; the handler reads the field when message 1
				// arrives.
				suggestions = sgParser.getSuggestions();
				sendMessage(1, null);
			} else {
				sendMessage(2, null);
			}
		}
	}

	@Override
	protected void onResume() {
		TCAgent.onPageStart(this, TalkingDataConstants.ManualSearchActivity);
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		TCAgent.onPageEnd(this, TalkingDataConstants.ManualSearchActivity);
		super.onDestroy();
	}

	/**
	 * Builds a first-page query of 12 items, adding each filter only when it is non-empty. For
	 * example, text "java" with year "2010" gives text=java&y=2010&page_index=1&page_size=12. Year
	 * is appended without encoding.
	 */
	public void searchBooks(String text, String publisher, String year, String author) {
		StringBuffer url = new StringBuffer();
		url.append("http://api.service.example/index.php/api2/books/search?text=");
		url.append(URLEncoder.encode(text));
		if (null != publisher && !"".equals(publisher)) {
			url.append("&p=");
			url.append(URLEncoder.encode(publisher));
		}
		if (null != year && !"".equals(year)) {
			url.append("&y=");
			url.append(year);
		}
		if (null != author && !"".equals(author)) {
			url.append("&a=");
			url.append(URLEncoder.encode(author));
		}
		url.append("&page_index=1");
		url.append("&page_size=12");
		BookSearchParser bookSearch = new BookSearchParser();
		Network.getNetwork(this).httpGetUpdate(url.toString(), bookSearch, this);
		ErrorInfo err = bookSearch.getError();
		if (err != null) {
			sendMessage(SEND_MESSAGE, err.getMessage());
		} else {
			if (bookSearch.getBooks() != null && bookSearch.getBooks().size() > 0) {
				// Replaced on the worker thread; the adapter keeps its old reference until message
				// 3 rebinds it.
				books = bookSearch.getBooks();
				sendMessage(3, null);
			} else {
				// An empty result also resets books, so scroll paging sees zero rows.
				books = new ArrayList<ManualBook>();
				sendMessage(4, "没有符合条件的图书");
			}
		}
	}

	/**
	 * Written by the book list's scroll listener.
	 */
	private int firstVisibleItem = 0, visibleItemCount = 0;
	/**
	 * Number of the last page loaded into books; 1 after each new search.
	 */
	private int pageIndex = 1;
	/**
	 * True in normal typing; false only for the single text change made by picking a suggestion.
	 */
	private boolean skipNextSearch = true;
	// 加载下一页图书
	private void loadNextPage() {

		// Pages continue from keyword, the text of the last search or chosen suggestion.
		if (!fetchBooksPage(keyword)) {
			loading = false;
		} else {
			// Advanced only after a non-empty page arrives, so a failed or empty fetch asks for
			// the same page next time.
			pageIndex++;
			sendMessage(6, "");
			// loading is cleared on both paths so the next idle scroll can try again.
			loading = false;
		}
	}

	private void appendPendingBooks() {
		// Runs on the main thread for message 6, copying the fetched page into the list the
		// adapter shows.
		for (int i = 0; i < this.pendingBooks.size(); i++) {
			if (books != null)
				books.add(this.pendingBooks.get(i));
		}
	}

	/**
	 * Returns true only when a non-empty page was parsed into pendingBooks. A request error posts
	 * SEND_MESSAGE, and an empty or null page posts message 7. With pageIndex 1 it requests
	 * page_index=2.
	 */
	private boolean fetchBooksPage(String text) {
		boolean has = false;
		String url = "http://api.service.example/index.php/api2/books/search?text="
				+ URLEncoder.encode(text) + "&page_index=" + (pageIndex + 1) + "&page_size=12";
		BookSearchParser booksParser = new BookSearchParser();
		Network.getNetwork(this).httpGetUpdate(url, booksParser, this);
		ErrorInfo err = booksParser.getError();
		if (err != null) {
			sendMessage(SEND_MESSAGE, err.getMessage());
			return has;
		}
		if (booksParser.getBooks() != null) {
			pendingBooks = booksParser.getBooks();
			if (pendingBooks != null) {
				if (pendingBooks.size() <= 0) {
					sendMessage(7, null);
				} else {
					has = true;
				}
			} else {
				sendMessage(7, null);
			}
		} else {
			sendMessage(7, null);
		}
		return has;
	}

	/**
	 * Runs on a worker thread started from a row button. A transport error or server error text
	 * wins first. Otherwise status "1" posts message 9 with the row index, "0" posts 16 with a
	 * not-found text, and any other status posts 16 with a duplicate text.
	 */
	public void addToBookRoom(String sid, int position) {
		ApiResultParser parser = new ApiResultParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("sid", sid));

		Network.getNetwork(ManualSearchActivity.this).httpPostUpdate(
				"http://api.service.example/index.php/api2/book/addtostorebysid/", params,
				parser, ManualSearchActivity.this);
		ErrorInfo err = parser.getError();
		if (err != null) {
			sendMessage(SEND_MESSAGE, err.getMessage());
		} else if (parser.getErrorMessage() != null && !"".equals(parser.getErrorMessage())) {
			sendMessage(SEND_MESSAGE, parser.getErrorMessage());
		} else {
			if ("1".equals(parser.getStatus())) {
				// 添加成功
				sendMessage(9, position + "");
			} else if ("0".equals(parser.getStatus())) {
				sendMessage(16, "未找到");
			} else {
				sendMessage(16, "重复添加");
			}
		}
	}

	/**
	 * 搜索图书
	 */
	public void performSearch() {
		// 根据关键字搜索图书
		keyword = searchInput.getText().toString();
		// An empty keyword shows a toast and posts message 8 to refocus the input; no request is
		// made.
		if (keyword == null || "".equals(keyword)) {
			// 缺少关键字
			Toast.makeText(this, getString(R.string.search_keywords), Toast.LENGTH_LONG).show();
			sendMessage(8, "");
		} else {
			suggestionsView.setVisibility(View.GONE);
			// Searches only when year is empty or passes PicUtil.isNumeric; otherwise a toast
			// reports the year limit.
			if (year == null || "".equals(year) || PicUtil.isNumeric(year)) {
				if (keyword.length() >= 13) {
					String isbnStr = keyword.toLowerCase();
					if (isbnStr.contains("isbn")) {
						isbnStr = isbnStr.replace("isbn", "");
					}
					if (isbnStr.contains("-")) {
						isbnStr.replace("-", "");
					}
					new Thread() {
						@Override
						public void run() {
							{
								searchBooks(keyword, publisher, year, author);
							}
						}
					}.start();
				} else {
					new Thread() {
						@Override
						public void run() {
							searchBooks(keyword, publisher, year, author);
						}
					}.start();
				}
			} else {
				Toast.makeText(this, getString(R.string.searchyearlimit), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 内部BookAdapter
	 */
	private class BookAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater;
		/**
		 * After setBooks this is the same list object as the activity's books field.
		 */
		private ArrayList<ManualBook> books;

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setBooks(ArrayList<ManualBook> books) {

			this.books = books;
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first search result is bound.
			return this.books != null ? this.books.size() : 0;
		}

		public ManualBook getBook(int position) {
			return this.books != null ? this.books.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Rows are recycled, with the ViewHolder stored as the view's tag to avoid
				// repeated lookups.
				convertView = inflater.inflate(R.layout.manual_input_item_result, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ManualBook manualBook = getBook(position);
			// Uses the shared imageloader and options, which the scroll listener pauses during
			// flings.
			imageloader.displayImage(this.getBook(position).getUrl(), viewHolder.coverView, options);
			viewHolder.titleView.setText(this.getBook(position).getName());
			StringBuffer content = new StringBuffer();
			String writer = this.getBook(position).getWriter();
			if (writer != null && !"".equals(writer)) {
				content.append(writer);
			}
			final String sid = this.getBook(position).getSid();

			// Picker mode: the button reads "选择" and returns this book to the caller instead of
			// adding it.
			if (BookReviewActivity5.class.getSimpleName().equals(fromPage)) {
				viewHolder.addButton.setTextColor(0xff666666);
				viewHolder.addButton.setText("选择");
				viewHolder.addButton.setBackgroundResource(R.drawable.shape_round_corner3);
				viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TCAgent.onEvent(ManualSearchActivity.this,"A02030400");
						Intent intent = new Intent();
						BookModel room_book = new BookModel();
						room_book.setBid(manualBook.getBid());
						room_book.setAuthor(manualBook.getWriter());
						room_book.setImg(manualBook.getUrl());
						room_book.setName(manualBook.getName());
						intent.putExtra("book", room_book);
						// The caller receives result code 10010 with the book under the "book"
						// extra.
						setResult(10010, intent);
						onBackPressed();
						
					}
				});
			} else {
				// A hold value of "0", null or empty offers adding; "1" shows the already-in-room
				// look with no click action.
				viewHolder.addButton.setText("");
				if ("0".equals(this.getBook(position).getHold()) || this.getBook(position).getHold() == null
						|| "".equals(this.getBook(position).getHold())) {
					viewHolder.addButton.setTextColor(0xff666666);
					viewHolder.addButton.setBackgroundResource(R.mipmap.add_to_book_room);
					viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TCAgent.onEvent(ManualSearchActivity.this,"A02030400");
							new Thread() {
								public void run() {
									// The captured position comes back in message 9 so that exact
									// row can be marked held.
									addToBookRoom(sid, position);
								}
							}.start();
						}
					});
				} else if ("1".equals(this.getBook(position).getHold())) {
					viewHolder.addButton.setTextColor(Color.WHITE);
					viewHolder.addButton.setBackgroundResource(R.mipmap.already_in_book_room);
					viewHolder.addButton.setOnClickListener(null);
				}
			}

			// The writer line is hidden when empty so the row collapses; otherwise it shows the
			// trimmed writer.
			if (writer != null && !"".equals(writer)) {
				viewHolder.writerView.setVisibility(View.VISIBLE);
				viewHolder.writerView.setText(writer.trim());

			} else {
				viewHolder.writerView.setVisibility(View.GONE);
				viewHolder.writerView.setText("");
			}
			StringBuffer pressTime = new StringBuffer();
			String press = this.getBook(position).getPress();
			String time = this.getBook(position).getTime();

			// Press and time are joined by a comma only when both exist: "X Press" with "2001"
			// gives "X Press,2001", and time alone gives "2001".
			if (press != null && !"".equals(press)) {
				pressTime.append(press);
				if (time != null && !"".equals(time)) {
					pressTime.append(",");
				}
			}
			if (time != null && !"".equals(time)) {
				pressTime.append(time);
			}

			if (pressTime.toString() == null || "".equals(pressTime.toString())) {
				viewHolder.pressView.setText("");
			} else {
				viewHolder.pressView.setText(pressTime.toString());
			}
			// The position is kept under a separate key from the ViewHolder tag so the adapter's
			// shared onClick can find the row.
			convertView.setTag(R.id.key_to_position, Integer.valueOf(position));
			// The adapter itself handles taps on the whole row.
			convertView.setOnClickListener(this);
			return convertView;
		}

		/**
		 * Caches a row's child views; pressView is bound to manul_book_isbn but shows press and
		 * time.
		 */
		private class ViewHolder {
			private ImageView coverView;
			private TextView titleView;
			private TextView writerView;
			private TextView pressView;
			private TextView addButton;

			public ViewHolder(View view) {
				this.coverView = (ImageView) view.findViewById(R.id.manul_book_pic);
				this.titleView = (TextView) view.findViewById(R.id.manul_book_name);
				this.writerView = (TextView) view.findViewById(R.id.manul_book_writer);
				this.pressView = (TextView) view.findViewById(R.id.manul_book_isbn);
				this.addButton = (TextView) view.findViewById(R.id.add_to_database);

			}
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag(R.id.key_to_position);
			// Views without a position tag are ignored.
			if (tag instanceof Integer) {
				TCAgent.onEvent(ManualSearchActivity.this,"A02030500");
				int position = ((Integer) tag).intValue();

				Intent intent = new Intent();
				// Opens NewBookDetailActivity with a BookModel built from the row, and also passes
				// its bid as a separate extra.
				intent.setClass(ManualSearchActivity.this, NewBookDetailActivity.class);
				ManualBook thebook = getBook(position);
				BookModel room_book = new BookModel();
				room_book.setBid(thebook.getBid());
				room_book.setName(thebook.getName());

				room_book.setImg(thebook.getUrl());
				room_book.setAuthor(thebook.getWriter());
				room_book.setHold(thebook.getHold());
				room_book.setPress(thebook.getPress());
				intent.putExtra("book", room_book);
				intent.putExtra("bid", room_book.getBid());
				startActivity(intent);

			}
		}
	}

	@Override
	protected void sendMessage(int what, String message) {
		if (what < 0) {
			what = SEND_MESSAGE;
		}
		Message msg = Message.obtain(handler, what, message);
		if (msg != null)
			msg.sendToTarget();
	}
}
