/*
 * A results screen that searches books by the keyword passed in the intent, pages through them in
 * a grid and shares one book as a web page message. A worker thread loads page 1 through
 * loadBooks, and the handler in onCreate reacts to numeric message codes on the UI thread. When
 * scrolling stops, the listener loads covers near the visible window and drops those far from it.
 * If the last row is visible, it also fetches the next page into pendingBooks, which message 9
 * appends to books. The books list and the firstVisible and lastVisible fields are written by the
 * scroll listener and the UI thread, and worker threads read them.
 */
package com.quarivio.client.shaishufang;

import java.io.ByteArrayOutputStream;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.DoubanSyncParser;
import com.quarivio.client.shaishufang.parse.BookSearchParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示搜索的结果
 *
 */
public class SearchWeixinResultActivity extends BaseActivity {

	private View backButton;
	private ProgressBar progressBar;

	private GridView bookGrid;
	/**
	 * Replaced wholesale by loadBooks and grown in place by appendPendingBooks. Cover threads set
	 * and clear each book's bitmap.
	 */
	ArrayList<ManualBook> books = new ArrayList<ManualBook>();
	BookGridAdapter gridAdapter;
	private IWXAPI weixinApi;
	private AlertDialog shareDialog;
	private AlertDialog detailDialog;
	/**
	 * Set when a book is tapped and read later when message 15 builds the share message.
	 */
	Bitmap selectedCover;
	String selectedName;

	/**
	 * Set on the UI thread before loadNextPage starts, and cleared by that worker when it finishes
	 * either way.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by message 5 and never reset on this screen, so it stops all further paging.
	 */
	private boolean noMoreData = false;
	/**
	 * 本页第一个可见的图书下标
	 */
	private int firstVisible = 0;

	/**
	 * 需要拉取的数据的页码，从1开始计算
	 */
	private int pageIndex = 1;
	String keyword;

	/**
	 * 放置新加载的图书信息
	 */
	private ArrayList<ManualBook> pendingBooks;
	/**
	 * 网格当前可见图书的个数
	 */
	int lastVisible = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getfromweixin);
		weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		Intent intent = getIntent();
		keyword = intent.getStringExtra("shaishufang.weixinsearch");

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchWeixinResultActivity.this.finish();
			}
		});

		findViewById(R.id.include_main_search).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.center_text)).setText(getString(R.string.choosetoweixinresult));
		((ImageView) findViewById(R.id.set_buttonimg)).setImageResource(R.mipmap.search);

		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.INVISIBLE);
		findViewById(R.id.include_main_head).setVisibility(View.INVISIBLE);
		findViewById(R.id.include_main_head_back).setVisibility(View.INVISIBLE);

		bookGrid = (GridView) findViewById(R.id.new_ingridview);
		// The adapter is attached to the grid only when message 8 arrives.
		gridAdapter = new BookGridAdapter(this);
		bookGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 上次滚动时第一个可见的图书下标
			 */
			int firstItem = 0;

			/**
			 * 上次滚动时最后一个可见图书下标
			 */
			int lastItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				lastVisible = visibleItemCount;
				// One past the last visible position. For example, first 4 with 8 visible gives
				// 12, which equals a 12-book list and so allows paging.
				lastItem = firstVisibleItem + lastVisible;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 获取当前可见的以及将要可见的图片并释放在屏幕外的图片
					if (books != null && books.size() > 0) {
						// Loading and releasing run on two separate threads at the same time, over
						// the same window.
						Thread thread = new Thread() {
							@Override
							public void run() {
								loadCoversInRange(books, firstItem, lastVisible);
							}
						};
						thread.start();

						Thread t = new Thread() {
							public void run() {
								releaseCoversOutside(books, firstItem,
										lastVisible);
							}
						};
						t.start();
					}
					// Paging starts only when at least 12 books are loaded and the last row is
					// visible. loadingMore blocks a second concurrent page fetch.
					if (!noMoreData && books.size() >= 12
							&& lastItem == books.size()) {
						if (!loadingMore) {
							loadingMore = true;
							// Messages 5, 7, 9, 2 and 3 hide the progress bar again.
							progressBar.setVisibility(View.VISIBLE);
							Thread thread = new Thread() {
								@Override
								public void run() {
									loadNextPage();
								}
							};
							thread.start();
						}
					}
					break;
				}
			}
		});

		bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A new dialog and view are built on every tap.
				detailDialog = new AlertDialog.Builder(
						SearchWeixinResultActivity.this).create();
				View view = LayoutInflater.from(SearchWeixinResultActivity.this)
						.inflate(R.layout.getfromweixin_dialog, null);
				detailDialog.setView(view);
				detailDialog.show();

				// arg2 is the grid position and indexes books directly.
				selectedCover = books.get(arg2).getImage();
				selectedName = books.get(arg2).getName();
				final String bid = books.get(arg2).getBid();
				String cover = books.get(arg2).getUrl();
				// A cover that was never loaded or was released is fetched here through
				// getPicture. An empty URL or the placeholder URL uses the bundled default image
				// instead.
				if (selectedCover == null) {
					if (cover != null && !"".equals(cover)
							&& !"http://bookroom.example/assets/books/none.png".equals(cover)) {
						selectedCover = getPicture(cover, 0);
					} else {
						selectedCover = BitmapFactory.decodeResource(
								getResources(), R.mipmap.book_default_corver);
					}
				}
				((ImageView) view.findViewById(R.id.getfromweixin_dialog_pic))
						.setImageBitmap(selectedCover);
				((TextView) view.findViewById(R.id.getfromweixin_dialog_name))
						.setText(selectedName);
				// Each optional field is filled in only when it is non-null, so otherwise the
				// layout's own text stays.
				if(books.get(arg2).getCategoryname()!=null){
					((TextView) view.findViewById(R.id.getfromweixin_dialog_class))
							.setText("分类："+books.get(arg2).getCategoryname());
				}
				if(books.get(arg2).getPress()!=null){
					((TextView) view.findViewById(R.id.getfromweixin_dialog_press))
							.setText("出版社："+books.get(arg2).getPress());
				}
				if(books.get(arg2).getWriter()!=null){
					((TextView) view.findViewById(R.id.getfromweixin_dialog_author))
							.setText("作者："+books.get(arg2).getWriter()+"  著");
				}
				if(books.get(arg2).getTime()!=null){
					((TextView) view.findViewById(R.id.getfromweixin_dialog_time))
							.setText("出版时间："+books.get(arg2).getTime());
				}

				view.findViewById(R.id.share_weixin).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 分享到微信
								detailDialog.dismiss();
								// The flag turns true only if some installed package is named
								// com.tencent.mm. If the list is empty, HAVE_WEIXIN keeps its
								// previous value.
								PackageManager pm = getPackageManager();
								// 获取手机上安装的应用列表
								List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
								if (packageInfo != null) {
									for (int i = 0; i < packageInfo.size(); i++) {
										if ("com.tencent.mm"
												.equals(packageInfo.get(i).packageName)) {
											HAVE_WEIXIN = true;
											break;
										} else {
											HAVE_WEIXIN = false;
										}
									}
								}
								if (HAVE_WEIXIN) {
									// The waiting dialog is created once and reused on later
									// shares. Messages 15 and 16 close it.
									if (shareDialog == null) {
										shareDialog = new AlertDialog.Builder(
												SearchWeixinResultActivity.this)
												.setMessage("请稍等...").show();
									} else {
										shareDialog.show();
									}

									Thread thread = new Thread() {
										public void run() {
											requestShareLink(bid);
										}
									};
									thread.start();
								}else{
									Toast.makeText(SearchWeixinResultActivity.this,getString(R.string.no_weixin),Toast.LENGTH_SHORT).show();
								}

							}
						});

				view.findViewById(R.id.share_cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								detailDialog.dismiss();
							}
						});
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					noMoreData = true;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(SearchWeixinResultActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_SHORT).show();
					break;
				case 7:
					progressBar.setVisibility(View.GONE);
					break;
				// The pending page is appended first, then cover loading restarts from
				// firstVisible and the grid is refreshed.
				case 9:
					appendPendingBooks();
					loadVisibleCovers();
					progressBar.setVisibility(View.GONE);
					gridAdapter.notifyDataSetChanged();
					break;
				case 2:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(SearchWeixinResultActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				case 3:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(SearchWeixinResultActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				// The adapter keeps the same list object, so later appends to books show up after
				// notifyDataSetChanged.
				case 8:
					// 显示加载的图书信息
					gridAdapter.setBooks(books);
					gridAdapter.notifyDataSetChanged();
					bookGrid.setAdapter(gridAdapter);
					progressBar.setVisibility(View.INVISIBLE);
					break;
				// Sent once for each index in a cover-loading window, so the grid redraws as
				// bitmaps arrive.
				case 10:
					gridAdapter.notifyDataSetChanged();
					break;
				// What 16 means: the server returned a message instead of a link, so it is shown.
				case 16:
					shareDialog.dismiss();
					shareDialog.cancel();
					Toast.makeText(SearchWeixinResultActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case 15:
					// 发送伴侣链接到微信好友
					WXWebpageObject webPage = new WXWebpageObject();
					// The returned link gets the suffix "/platform/and" before it is shared.
					webPage.webpageUrl = (String) msg.obj+"/platform/and";
					WXMediaMessage msg2 = new WXMediaMessage(webPage);
					msg2.title = "晒书房好书推荐";
					msg2.description = "《"+selectedName+"》";
					msg2.thumbData = getBitmapBytes(selectedCover, false);
					msg2.thumbData = PicUtil.bmpToWXByteArray(selectedCover);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.message = msg2;
					// WXSceneSession sends the message to a single chat, not to the moments
					// timeline.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					weixinApi.sendReq(req);
					shareDialog.dismiss();
					shareDialog.cancel();
					break;

				default:
					break;
				}
			}
		};

		// The first page is fetched off the UI thread, and its results reach the grid through
		// message 8.
		Thread thread = new Thread() {
			@Override
			public void run() {
				loadBooks();
			}
		};
		thread.start();
	}

	/**
	 * 图书加载服务
	 */
	public void loadBooks() {
		// Always page 1 of size 12. That size matches the 12-book threshold that allows paging on
		// scroll.
		String requestURL = "http://bookroom.example/index.php/api2/books/search?text="
				+ URLEncoder.encode(keyword)
				+ "&page_index=1&page_size=12";
		BookSearchParser parser = new BookSearchParser();
		Network.getNetwork(this).httpGetUpdate(requestURL, parser,this);

		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
		} else if (parser.getBooks() != null && parser.getBooks().size() > 0) {
			// 放入已加载的图书列表中，并在后台加载图书图片
			books = parser.getBooks();
			sendMessage(8, null);
			// Starts from firstVisible, which is 0 before any scroll.
			loadVisibleCovers();
		} else {
			books.clear();
			sendMessage(3, "没有符合条件的图书");
		}
	}

	/**
	 * 在后台从第一个可见图书开始加载图书图片，以便滚动屏幕时能够保持
	 * 后台有部分图片在加载
	 */
	public void loadVisibleCovers() {
		Thread thread = new Thread() {
			public void run() {
				if (books != null && books.size() > 0) {
					loadCoversInRange(books, firstVisible, books.size());
				}
			}
		};
		thread.start();
	}

	/**
	 * 从网络加载图书封面
	 */
	public void loadCoversInRange(ArrayList<ManualBook> coverHolder, int from,
			int count) {
		// The window reaches 3 books before from and 3 past from+count, clamped to the list. For
		// example, from 10, count 8 and size 30 gives indexes 7 to 20. With size 15 the upper end
		// stays at 15.
		int limitTop = 3;
		int limitTail = 3;
		int start;
		if (from - limitTop >= 0) {
			start = from - limitTop;
		} else {
			start = 0;
		}

		int max = coverHolder.size();

		if (from + count + limitTail <= max) {
			max = from + count + limitTail;
		}

		for (int i = start; i < max; i++) {
			if (i < coverHolder.size()) {
				// 加载该封面
				ManualBook slaveholder = coverHolder.get(i);
				String cover = slaveholder.getUrl();
				if (cover == null || "".equals(cover)) {
					// An empty URL is replaced by the placeholder image URL, so every book gets
					// some bitmap.
					cover = "http://bookroom.example/assets/books/none.png";
				}
				if (slaveholder.getImage() == null) {
					if (cover != null) {
						slaveholder.setImage(getPicture(cover, 0));
					}

				}
				// Sent for every index in the window, even when the bitmap was already present.
				sendMessage(10, null);
			}
		}
	}

	/**
	 * 释放来自网络的图书封面
	 */
	public void releaseCoversOutside(ArrayList<ManualBook> coverHolder,
			int from, int count) {
		int max = coverHolder.size();
		int limitTop = 3;
		int limitTail = 3;

		// Clears indexes [0, from-3) and [from+count+3, size), the complement of the load window.
		// For example, from 10, count 8 and size 30 clears 0–6 and 21–29, while loading keeps
		// 7–20.
		int top = from - limitTop;
		int tail = from + count + limitTail;

		// When from is 3 or less, nothing above the window is released.
		if (top > 0) {
			for (int i = 0; i < top; i++) {
				if (i < coverHolder.size()) {
					ManualBook slaveholder = coverHolder.get(i);
					if (slaveholder.getImage() != null) {
						slaveholder.setImage(null);
					}
				}
			}
		}

		if (max > tail) {
			for (int i = tail; i < max; i++) {
				if (i < coverHolder.size()) {
					ManualBook slaveholder = coverHolder.get(i);
					if (slaveholder.getImage() != null) {
						slaveholder.setImage(null);
					}
				}
			}
		}
	}

	/**
	 * 获取下一页数据
	 */
	private void loadNextPage() {
		// The page number advances before the request so fetchPage asks for it. It is rolled back
		// on failure so the next scroll requests the same page.
		pageIndex++;
		if (fetchPage()) {
			sendMessage(9, "");
			loadingMore = false;
		} else {
			pageIndex--;
			loadingMore = false;
		}
	}

	/**
	 * 查询一页图书
	 *
	 * @return true为有数据
	 */
	private boolean fetchPage() {
		boolean result = false;
		String requestURL = "http://bookroom.example/index.php/api2/books/search?text="
				+ URLEncoder.encode(keyword)
				+ "&page_index="
				+ pageIndex + "&page_size=12";
		BookSearchParser parser = new BookSearchParser();
		Network.getNetwork(this).httpGetUpdate(requestURL, parser,this);

		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
			return result;
		}
		// Any missing or empty page sends 5, which stops further paging. A page with an error
		// sends message 2 alone, so the next scroll asks for it again.
		if (parser.getBooks() != null) {
			// 暂存新加载的图书，由界面线程加入图书列表
			pendingBooks = parser.getBooks();
			if (pendingBooks != null) {
				if (pendingBooks.size() > 0) {
					result = true;
				} else {
					sendMessage(5, null);
				}
			} else {
				sendMessage(5, null);
			}
		} else {
			sendMessage(5, null);
		}
		return result;
	}

	/**
	 * 往集合添加新加载的图书
	 */
	private void appendPendingBooks() {
		ManualBook book;
		for (int i = 0; i < pendingBooks.size(); i++) {
			book = pendingBooks.get(i);
			if (books != null) {
				books.add(book);
			}
		}
	}

	/**
	 * 请求伴侣链接
	 */
	private void requestShareLink(String bid) {
		String url = "http://bookroom.example/index.php/api2/bookroom/lover/wechat"
				+ "?type=book&bid="+bid +"&platform=and";
		DoubanSyncParser shareLinkParser = new DoubanSyncParser();
		Network.getNetwork(this).httpGetUpdate(url, shareLinkParser,this);

		ErrorInfo error = shareLinkParser.getError();
		// An error sends code 2. An empty server message means success, and the URL goes out as
		// code 15. Any other message is shown through code 16.
		if (error != null) {
			sendMessage(2, error.getMessage());
		} else if (shareLinkParser.getMessage() == null || "".equals(shareLinkParser.getMessage())) {
			sendMessage(15, shareLinkParser.getUrl());
		} else {
			sendMessage(16,shareLinkParser.getMessage());
		}
	}

	/**
	 * Holds its own reference to the list given in setBooks, and a null argument leaves the
	 * previous list in place.
	 */
	class BookGridAdapter extends BaseAdapter {
		private ArrayList<ManualBook> books;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public BookGridAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public void setBooks(ArrayList<ManualBook> books) {
			if (books != null) {
				this.books = books;
			}
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		public ManualBook getBook(int location) {
			return books != null ? books.get(location) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and uses the book's current bitmap as the cover
			// background.
			View piewview = inflater.inflate(R.layout.myclass_item, null);
			ImageView im = (ImageView) piewview.findViewById(R.id.picim);
			TextView paname = (TextView) piewview.findViewById(R.id.picname);
			ImageView vipimg = (ImageView) piewview.findViewById(R.id.vipV);
			im.setBackgroundDrawable(new BitmapDrawable(getBook(position).getImage()));

			paname.setText(getBook(position).getName());

			return piewview;
		}

	}


	/** The picture as JPEG bytes; the bitmap is recycled when asked. */
	private byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compresses at JPEG quality 100 into memory. The recycle happens only after the bytes are
		// written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}
}
