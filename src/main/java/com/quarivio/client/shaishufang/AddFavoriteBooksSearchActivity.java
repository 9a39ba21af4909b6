/*
 * Runs a keyword book search on the server, shows the results in a grid where taps select books,
 * and sends the selected book ids to an add request. onCreate starts searchBooks on a background
 * thread; the network methods (searchBooks, loadPage through loadNextPage, addBooksToFavorite)
 * pass their outcomes to sendMessage with codes matching the cases of the handler built in
 * onCreate, which updates the views on the main thread. Scrolling to the end of the grid while
 * idle fetches the next page into pageBooks, and handler case 4 appends it to books. The books
 * list, the selection in selectedBooks and the paging flags are shared by the listeners, the
 * background threads and the handler.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.parse.FavoriteAddParser;
import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AddFavoriteBooksSearchActivity extends BaseActivity {
	private BookAdapter bookAdapter;
	private GridView bookGrid;
	private BookListParser2 searchParser;
	private View backButton;
	private View addOrDeleteButton;
	private View cancelButton;
	private String keywords;
	private ProgressBar progressBar;
	private String baseUrl = "http://bookshelf.example/index.php/api2/bookroom/";
	private String pageSizeParam = "&page_size=15";
	private int visibleItemCount = 0;
	private int firstVisibleItem = 0;
	/**
	 * Number of the last page loaded; loadNextPage raises it before a fetch and lowers it again
	 * when the fetch fails.
	 */
	private int   pageIndex = 1 ;
	/**
	 * Set on the main thread before a page thread starts and cleared by loadNextPage, so repeated
	 * idle scroll events start at most one page load at a time.
	 */
	private boolean isLoading = false ;
	/**
	 * Set by handler case 5 to stop further page loads; cleared only when the search is run again
	 * from the result dialog.
	 */
	private boolean noMorePages = false ;
	/**
	 * Books in the order they were tapped, kept in step with the adapter's selectedViews by the
	 * item click listener.
	 */
	private Vector<ScanBook> selectedBooks = new Vector<ScanBook>();
	/**
	 * Last page fetched by loadPage, read by appendPage when handler case 4 runs.
	 */
	private ArrayList<ScanBook> pageBooks;
	/**
	 * Whole result list; searchBooks replaces it and handler case 1 hands the same list object to
	 * the adapter, so appendPage and the removals in case 8 change what the grid shows.
	 */
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	private StringBuffer bidsBuffer;
	/**
	 * Stays 0 unless the add response carries a number; it decides which dialog handler case 8
	 * shows.
	 */
	private int shelfId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		findViewById(R.id.book_search_dialog).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		keywords = extras.getString("shaishufang.keywords");
		((TextView) (findViewById(R.id.center_text))).setText(getString(R.string.search_keywords_result));
		findViewById(R.id.btnFlash).setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.VISIBLE);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.searchview).setVisibility(View.GONE);
		addOrDeleteButton = findViewById(R.id.addordelete);
		addOrDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty result list gives the nobook toast and an empty selection the nochoice
				// toast; only when both are non-empty is a request sent.
				if (!(books.size() == 0)) {
					if (!(selectedBooks.size() == 0)) {
						progressBar.setVisibility(View.VISIBLE);
						bidsBuffer = new StringBuffer();
						for (int i = 0; i < selectedBooks.size(); i++) {
							// Each id is followed by a comma, so ids 12 and 34 give "12,34,".
							bidsBuffer.append(selectedBooks.get(i).getBid() == null ? null : (selectedBooks.get(i).getBid() + ","));
						}
						// The add request is a network call, which Android does not allow on the
						// main thread, so it runs here and reports back through the handler.
						new Thread() {
							@Override
							public void run() {
								// 调用添加接口方法
								addBooksToFavorite(bidsBuffer.toString());
							}
						}.start();
					} else {
						Toast.makeText(AddFavoriteBooksSearchActivity.this, getString(R.string.nochoice), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AddFavoriteBooksSearchActivity.this, getString(R.string.nobook), Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton = findViewById(R.id.cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(books.size() == 0)) {
					if (!(selectedBooks.size() == 0)) {
						// Clearing selectedViews and redrawing hides every tick; selectedBooks is
						// emptied too so both selection records stay equal.
						bookAdapter.clearSelection();
						bookAdapter.notifyDataSetChanged();
						findViewById(R.id.topbar_progress).setVisibility(View.GONE);
						selectedBooks.clear();
					} else {
						Toast.makeText(AddFavoriteBooksSearchActivity.this, getString(R.string.nochoice), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AddFavoriteBooksSearchActivity.this, getString(R.string.nobook), Toast.LENGTH_SHORT).show();
				}
			}
		});
		bookAdapter = new BookAdapter(this);
		bookGrid =  (GridView) findViewById(R.id.gridview);
		bookGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisible = 0 ;
			// Index just past the last visible cell, written by onScroll and compared with the
			// list size when scrolling stops.
			int lastVisible  = 0 ;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 15 books and cells 9 to 14 on screen, lastVisible is 9 + 6 = 15, equal to
				// the size, so page 2 is requested. A first page of fewer than 15 books never
				// triggers a load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					imageloader.resume();
					if (!noMorePages && books.size()>=15 && lastVisible == books.size() && !isLoading) {
						// Set here, before the thread starts, so a second idle event arriving
						// before loadNextPage runs sees the flag.
						isLoading = true ;
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							@Override
							public void run() {
								loadNextPage();
							}
						}.start();                
					}
				} else {
					// Image loading is paused while the grid moves and resumed when it settles.
					imageloader.pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;

				// visibleItemCount 这页显示的书的数量
				AddFavoriteBooksSearchActivity.this.visibleItemCount = visibleItemCount;

				lastVisible = firstVisibleItem + visibleItemCount;
				AddFavoriteBooksSearchActivity.this.firstVisibleItem = firstVisibleItem ;
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The top progress bar is hidden for every message code before the case runs.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					bookAdapter.setBooks(books);
					bookAdapter.notifyDataSetChanged();
					// Setting the adapter again after a new first page makes the grid rebuild from
					// the replaced list.
					bookGrid.setAdapter(bookAdapter);			
					break;
				case 2:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(AddFavoriteBooksSearchActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					Toast.makeText(AddFavoriteBooksSearchActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					progressBar.setVisibility(View.GONE);
					// Appending on the main thread keeps changes to the adapter's list on the
					// thread that draws it.
					appendPage();
					bookAdapter.notifyDataSetChanged();
					break;
				case 5:
					noMorePages = true;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(AddFavoriteBooksSearchActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
					break;
				case 6:
					bookAdapter.notifyDataSetChanged();
					break;
				case 7:
					progressBar.setVisibility(View.GONE);
					break;
				case 8:
					// Books now added are removed from the shared list and both selection records
					// are cleared, so positions keyed in selectedViews cannot point at shifted
					// items.
					HomeFragment.pendingAction = 1;
					for (int i = 0; i < selectedBooks.size(); i++) {
						books.remove(selectedBooks.get(i));
					}
					bookAdapter.clearSelection();
					bookAdapter.notifyDataSetChanged();
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					selectedBooks.clear();
						final String checkString = (String)msg.obj; 
						// A count that isNumeric rejects is shown as 0, e.g. "3" shows 3 and an
						// empty string shows 0.
						String success = isNumeric(checkString) ? checkString:"0"; 
							// Without a number from the server only a button back to the main
							// screen is offered; with one, the number is shown and the user may
							// also keep searching.
							if(shelfId==0){
								new AlertDialog.Builder(AddFavoriteBooksSearchActivity.this)
								.setMessage(getString(R.string.set_favorite_books1) + Integer.parseInt(success)
										+ getString(R.string.set_favorite_books2) + getString(R.string.set_favorite_books5))
										.setNegativeButton(getString(R.string.return_to_main),
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Intent intent = new Intent(AddFavoriteBooksSearchActivity.this, SSFMainActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
											}
										}).show();
							}else{
								new AlertDialog.Builder(AddFavoriteBooksSearchActivity.this)
								.setMessage(getString(R.string.set_favorite_books1) + Integer.parseInt(success)
										+ getString(R.string.set_favorite_books2) + getString(R.string.set_favorite_books3) + shelfId
										+ getString(R.string.set_favorite_books4))
										.setPositiveButton(getString(R.string.return_to_main),
												new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
														Intent intent = new Intent(AddFavoriteBooksSearchActivity.this, SSFMainActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
														AddFavoriteBooksActivity.finishOnResume = true;
																		}
																		}).setNegativeButton(getString(R.string.set_favorite_books_always),
																				new DialogInterface.OnClickListener() {
																						public void onClick(DialogInterface dialog, int id) {
																							// Paging restarts from page 1 and searchBooks
																							// replaces the whole list, so the grid returns to a
																							// fresh first page.
																							pageIndex = 1 ;
																							noMorePages = false ;
																							new Thread() {
																								@Override
																								public void run() {
																									searchBooks(keywords);
																								}
																							}.start();
																						}
																					}).show();
							}
						break;
				}
			}
		};
		// First search, run off the main thread; its result arrives as handler case 1, 2 or 3.
		new Thread() {
			@Override
			public void run() {
				searchBooks(keywords);
			}
		}.start();
		bookAdapter.clearSelection();
		findViewById(R.id.ivClear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Always asks for page 1. An interface error sends code 2, a non-empty list replaces books and
	 * sends code 1, and an empty list sends code 3 with the not-found text.
	 */
	public void searchBooks(String keywords) {
		String bookSearchUrl = baseUrl + "lover/search?name=" + URLEncoder.encode(keywords) + "&page_index=1" +"&"+ pageSizeParam;
		searchParser = new BookListParser2();
		Network.getNetwork(this).httpGetUpdate(bookSearchUrl, searchParser, this);
		ErrorInfo info = searchParser.getError();
		// 如果有接口错误，显示错误信息
		if (info != null) {
			sendMessage(2,info.getMessage());
		} else {
			// 没有接口错误，但没有书籍信息，显示没有找到该类型的书的信息
			if (searchParser.getBooks().size() > 0) {
				// Replaced on this thread before code 1 is sent, so the handler passes the new
				// list to the adapter.
				books = searchParser.getBooks();
				sendMessage(1,null);
			} else {
				// 发送错误信息
				sendMessage(3,getString(R.string.cannotfind));
			}
		}
	}
	
	/**
	 * Fetches the page in pageIndex into pageBooks and returns true only when that page holds at
	 * least one book. A null or empty page sends code 5, which stops further paging; an error
	 * sends code 2 without stopping it.
	 */
	private boolean loadPage(String book_name) {
		boolean success = false ;

		// 加载书籍网址
		String bookSearchUrl = baseUrl + "lover/search?name="+ URLEncoder.encode(book_name) +"&page_index="+ pageIndex + pageSizeParam ;

		// 解析接口
		searchParser = new BookListParser2();
		Network.getNetwork(this).httpGetUpdate(bookSearchUrl, searchParser, this);
		// 有出错信息
		ErrorInfo info = searchParser.getError();
		if (info != null) {
			// An interface error is reported alone, so the next scroll asks for the page again.
			sendMessage(2,info.getMessage());
			return false;
		}

		// 获取新一页的书籍数据
		if (searchParser.getBooks() == null) { 
			sendMessage(5,null);
		} else {
			pageBooks = searchParser.getBooks();
			if(pageBooks!=null){
				if (pageBooks.size() > 0) {
					success = true ;
				} else {
					// 没有更多书籍
					sendMessage(5,null);
				}				
			}else{
				sendMessage(5,null);
			}

		}

		return success ;
	}

	/**
	 * 加载下一页
	 * 
	 */
	private void loadNextPage() {
		// Example: after page 2, pageIndex becomes 3; if page 3 is empty loadPage returns false
		// and pageIndex goes back to 2.
		pageIndex++ ;
		boolean loadResult = loadPage(keywords);
		if (loadResult) { 
			sendMessage(4,"");
			// Cleared only after the message is sent, so no new load starts until code 4 has been
			// queued.
			isLoading =  false ;
		} else {
			pageIndex-- ;
			isLoading =  false ;
		} 
	}

	/**
	 * 把pageBooks中的书加入books中
	 */
	private void appendPage() {
		// Called only from handler case 4, after loadPage has filled pageBooks.
		for (int i = 0; i < pageBooks.size(); i++) {
			if (books != null) {
				books.add(pageBooks.get(i));
			}
		}
	}
	/**
	 * Checks the response in a fixed order: an interface error sends code 2, a non-empty warning
	 * sends code 3, and only then a non-empty status counts as success and sends code 8; no status
	 * sends code 3 with a generic failure text.
	 */
	public void addBooksToFavorite(String bids) {
		String bookSearchUrl = baseUrl + "lover/add?bid="+bids;
		FavoriteAddParser orderParser = new FavoriteAddParser();
		Network.getNetwork(this).httpGetUpdate(bookSearchUrl, orderParser, this);
		ErrorInfo info = orderParser.getError();
		String warning = orderParser.getWarning(); 
		String status = orderParser.getStatus();
		// 如果有接口错误
		if (info != null) {
			sendMessage(2,info.getMessage());
		} else {
				if(warning!=null && !"".equals(warning)){
					sendMessage(3,warning);
				}else{
					if(status!=null && !"".equals(status)){
						if(orderParser.getNumber()!=null && !"".equals(orderParser.getNumber())){
							// Stored before code 8 is sent, so the handler reads the new value
							// when choosing the dialog.
							shelfId = Integer.parseInt(orderParser.getNumber());
						}
						sendMessage(8, orderParser.getResultMessage());
				}else{
					sendMessage(3,getString(R.string.set_favorite_books_wrong));
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Session start and end are reported to TCAgent alongside the activity lifecycle.
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	/**
	 * Grid adapter whose selection is kept by position in selectedViews; getView reads that map so
	 * recycled cells show the right tick.
	 */
	class BookAdapter extends BaseAdapter {
		private ArrayList<ScanBook> books;
		private LayoutInflater inflater;
		private HashMap<Integer, View> selectedViews = new HashMap<Integer, View>();
		protected DisplayImageOptions displayOptions;

		View.OnClickListener itemClickListener;

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.book_default_corver)
			.showImageForEmptyUri(R.mipmap.book_default_corver)
			.showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

			// 对整个item 设置 上去, 把选中状态的界面 保存起来
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the tag getView sets; a missing tag leaves -1, which
					// is never a key in the map.
					Object tag = v.getTag(R.string.position_tag);
					int position = -1;
					if (tag instanceof Integer) {
						position = (Integer) tag;
					}
					// A tap on a selected cell deselects it and a tap on any other cell selects
					// it, updating selectedViews and selectedBooks together.
					if (selectedViews.containsKey(position)) {
						// 取消选中
						selectedViews.remove(position);
						selectedBooks.remove(getBook(position));
						ImageView iconImg = (ImageView) v.findViewById(R.id.choose);
						iconImg.setVisibility(View.GONE);
					} else {
						// 添加到选中列表中
						selectedViews.put(position, v);
						selectedBooks.add(getBook(position));
						ImageView iconImg = (ImageView) v.findViewById(R.id.choose);
						iconImg.setVisibility(View.VISIBLE);
					}
				}
			};
		}

		/**
		 * A null list is ignored and the previous list kept; otherwise the reference itself is
		 * stored, not a copy.
		 */
		public void setBooks(ArrayList<ScanBook> books) {
			if (books != null)
				this.books = books;
		}

		public void clearSelection() {
			selectedViews.clear();
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		public ScanBook getBook(int position) {
			return books != null ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			BookViewHolder holder = null;
			if (ret == null) {
				ret = inflater.inflate(R.layout.myclass_item, parent, false);
				holder = new BookViewHolder(ret);
				ret.setTag(holder);
			} else {
				holder =  (BookViewHolder)ret.getTag();
			}
			// Listener and position tag are set on every bind because a recycled view may have
			// shown another position; the position uses a keyed tag so the holder tag stays in
			// place.
			ret.setOnClickListener(itemClickListener);
			ret.setTag(R.string.position_tag, position);
			holder.markView.setVisibility(View.VISIBLE);
			holder.nameText.setText(getBook(position).getName());
			String imgUrl = getBook(position).getUrl();
			// An empty or null URL, or the server's none.png placeholder, shows the book name over
			// the no-cover background instead of loading an image.
			if (!("".equals(imgUrl)) && imgUrl!=null && !"http://bookshelf.example/assets/books/none.png".equals(imgUrl)) {
				holder.noCoverBg.setVisibility(View.GONE);
				imageloader.displayImage(imgUrl, holder.coverImage,displayOptions);
			} else {
				holder.noCoverNameText.setText(getBook(position).getName());
				holder.noCoverBg.setVisibility(View.VISIBLE);
				holder.coverImage.setImageResource(R.mipmap.book_default_corver);
			}
			// The tick follows selectedViews rather than the recycled view's previous state.
			if (selectedViews.containsKey(position)) {
				holder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				holder.chooseIcon.setVisibility(View.GONE);
			}
			return ret;
		}


		/**
		 * Holds the child views found once per inflated cell, so getView does not search the
		 * layout on each bind.
		 */
		class BookViewHolder {
			private View markView;
			private ImageView coverImage;
			private TextView nameText ;
			private ImageView chooseIcon;
			private TextView noCoverNameText;
			private View noCoverBg;
			public BookViewHolder(View ret) {
				markView = ret.findViewById(R.id.mark);
				coverImage = (ImageView) ret.findViewById(R.id.picim);
				nameText = (TextView) ret.findViewById(R.id.picname);
				chooseIcon = (ImageView) ret.findViewById(R.id.choose);
				 noCoverNameText = (TextView) ret.findViewById(R.id.book_detail_iv_bookname) ;
				noCoverBg = ret.findViewById(R.id.book_detail_iv_nocover_bg);
			}


		}
	}
}
