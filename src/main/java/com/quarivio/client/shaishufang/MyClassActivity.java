/*
 * Shows one category of a user's book shelf as a paged grid, with batch actions on selected books
 * and a way to set a missing cover. Worker threads do the blocking network calls through parsers
 * and report back with sendMessage codes. The Handler built in onCreate turns those codes into UI
 * changes, so fields such as books, selectedBooks, pageBooks and loading are shared between both
 * threads. The edit button switches the grid into select mode, where taps fill selectedBooks and
 * the bottom bar acts on them. A cover picked from the gallery reaches the upload only after a
 * round trip through CropActivity, a cache file and the static coverAction checked in onResume.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CartMsgModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.parse.TagAddParser;
import com.quarivio.client.shaishufang.parse.BookRemoveParser;
import com.quarivio.client.shaishufang.parse.CoverUploadParser;
import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.BookNoticePopupWindow;
import com.quarivio.client.shaishufang.view.BottomPickerPopupWindow;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.vo.Icon;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.Header;

public class MyClassActivity extends BaseActivity {

	/**
	 * Launch extras read in onCreate; uid, shortCategory, status and category choose which list
	 * URL loadBooks and fetchPage build.
	 */
	String uid;
	String categoryName;
	String shortCategory;
	String status;
	String category;
	/**
	 * Total count as text from the first page's parser, copied when MSG_LOADED is handled.
	 */
	String totalText;
	/**
	 * Compared as the text "true" or "false", not as a boolean; "true" shows the edit button and
	 * the hints for two fixed categories.
	 */
	String isMyRoom;
	String nickname;
	String storeName;
	/**
	 * Comma-joined tag names built in onActivityResult and read by the worker thread that calls
	 * addTags.
	 */
	String tagNames;
	String from;
	/**
	 * Its label also records the mode: the click handlers compare it with the cancel string to
	 * decide whether a selection must be dropped first.
	 */
	private TextView editText;
	private ImageView cartButton;
	private View bottomBar;
	private ProgressBar progressBar;
	private GridView gridView;

	/**
	 * Created in onCreate but set on the grid only when MSG_LOADED arrives, so
	 * gridView.getAdapter() is null until the first page has loaded.
	 */
	BookAdapter adapter;
	/**
	 * Replaced by every loadBooks and fetchPage call; MSG_LOADED and MSG_UPDATE_FAILED read the
	 * total and message from whichever parser ran last.
	 */
	BookListParser2 listParser;

	/**
	 * Codes that worker threads post through sendMessage and the Handler in onCreate dispatches
	 * on; every message first hides the progress bar.
	 */
	private final int MSG_LOADED = 1;
	private final int MSG_ERROR = 2;
	private final int MSG_EMPTY = 3;
	private final int MSG_PAGE_APPENDED = 4;
	private final int MSG_NO_MORE = 5;
	private final int MSG_UNUSED = 6;
	private final int MSG_REMOVED_PROGRESS = 7;
	private final int MSG_REMOVED = 8;
	private final int MSG_TAGGED = 9;
	private final int MSG_COVER_SET = 10;
	private final int MSG_COVER_FAILED = 11;
	private final int MSG_PIC_TOO_LARGE = 12;
	private final int MSG_HIDE_PROGRESS = 13;
	private final int MSG_BAD_FORMAT = 14;
	private final int MSG_UPDATE_FAILED = 15;

	/**
	 * Only these two request codes are matched on requestCode in onActivityResult; the other
	 * screens are recognised by their resultCode.
	 */
	private final int REQUEST_TAKE_COVER = 100;
	private final int REQUEST_PICK_COVER = 101;

	/**
	 * Server total from the first page; loadNextPage stops asking once the adapter holds this many
	 * books.
	 */
	private int totalCount;
	/**
	 * True means no browse cap. loadBooks sets it false for another user's shelf when the server
	 * sent a message and the total is at least pagingThreshold, and MSG_PAGE_APPENDED then sets
	 * reachedEnd once books grows to that threshold.
	 */
	private boolean pagingLimited = true;
	/**
	 * One-based page number; loadNextPage increments it before fetchPage and rolls it back when
	 * the fetch fails, so a failed page is asked for again.
	 */
	private int pageIndex = 1;
	/**
	 * Once true, every later paging attempt posts MSG_UPDATE_FAILED instead of fetching.
	 */
	private boolean reachedEnd = false;
	/**
	 * Fifteen books per page, the same 15 the scroll listener uses when deciding to prefetch.
	 */
	private String pageSizeParam = "&page_size=15";
	/**
	 * The last fetched page, filled by fetchPage on a worker thread and appended to books by
	 * appendPage on the main thread.
	 */
	private ArrayList<ScanBook> pageBooks;

	/**
	 * Y positions gathered during one drag; on ACTION_UP the first and last are compared to set
	 * scrollingDown, then the list is emptied.
	 */
	ArrayList<Float> touchYs = new ArrayList<Float>();
	/**
	 * Replaced by the first page's list in loadBooks and then shared by reference with the
	 * adapter, so appends and removals here show up after notifyDataSetChanged.
	 */
	ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	/**
	 * Books picked in select mode; callers clear it themselves because adapter.clearSelection only
	 * forgets positions.
	 */
	Vector<ScanBook> selectedBooks = new Vector<ScanBook>();
	/**
	 * The two flags always change together: editMode true means the grid is not selecting, and
	 * selectMode is its opposite.
	 */
	boolean editMode = true;
	boolean selectMode = false;

	/**
	 * Updated on every scroll callback from the visible item count.
	 */
	int visibleCount = 0;
	/**
	 * Guards against a second page fetch. The scroll listener sets it on the main thread before
	 * starting the worker, and loadNextPage or the MSG_UPDATE_FAILED case clears it.
	 */
	private boolean loading = false;
	/**
	 * Set by MSG_NO_MORE; after that the scroll listener never starts another page fetch.
	 */
	private boolean noMoreBooks = false;
	private boolean scrollingDown = true;
	private int firstVisible = 0;

	private View backButton;
	private View flashButton;
	private View cleanButton;
	private View addIconButton;

	/**
	 * Bids of the selection joined by commas. The clean and add buttons leave a trailing comma,
	 * showStatusPicker leaves none, and addToCart trims the last character in place.
	 */
	StringBuffer bidBuffer;

	private final String LOG_TAG = "MyClassActivity";

	/**
	 * Grid position, as text, of the tile whose cover is being set; saved in instance state so the
	 * camera or crop round trip can still find the book.
	 */
	private String selectedItemNum;

	private String selectedBid;

	private CoverUploadParser coverParser;

	/**
	 * Image bytes waiting for upload, filled by the camera branch or applyPendingCover and set
	 * back to null once MSG_COVER_SET is handled.
	 */
	private byte[] coverBytes;

	/**
	 * Attached to each tile's no-cover overlay. It records which book is targeted and offers three
	 * items: index 0 takes a photo, 1 picks from the gallery and 2 cancels.
	 */
	OnClickListener coverClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The hidden TextViews are looked up under the clicked overlay view, so they must sit
			// inside it in the item layout; getView writes the position and bid into them.
			selectedItemNum = (String) ((TextView) v.findViewById(R.id.select_itemNum))
					.getText();
			selectedBid = (String) ((TextView) v.findViewById(R.id.select_bid))
					.getText();
			CharSequence[] items = { getText(R.string.set_cover_takephoto),
					getText(R.string.set_cover_choosephoto),
					getText(R.string.cancle) };

			new AlertDialog.Builder(
					MyClassActivity.this)
					.setTitle(R.string.set_cover)
					.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Gallery pick through a system chooser; if no activity can handle it,
							// a notice dialog is shown.
							if (which == 1) {
								new Thread() {
									@Override
									public void run() {
										try {
											Intent intent_album = new Intent(
													Intent.ACTION_PICK);
											intent_album
													.setType("image/*");
											startActivityForResult(
													Intent.createChooser(
															intent_album,
															getString(R.string.choose_photo)),
													REQUEST_PICK_COVER);
										} catch (ActivityNotFoundException ex) {
											new AlertDialog.Builder(
													MyClassActivity.this)
													.setTitle(getString(R.string.notice))
													.setMessage(
															R.string.photoPickerNotFoundText)
													.setPositiveButton(
															android.R.string.ok,
															null).show();
										}
									};
								}.start();

							} else if (which == 0) {
								// Camera capture in CaptureCoverActivity, which returns the image
								// path in an extra read in onActivityResult.
								new Thread() {
									@Override
									public void run() {
										Intent intentCaptureCover = new Intent(
												MyClassActivity.this,
												CaptureCoverActivity.class);
										startActivityForResult(
												intentCaptureCover,
												REQUEST_TAKE_COVER);
									};
								}.start();
							} else if (which == 2) {
								dialog.dismiss();
							}
						}
					}).show();
		}
	};

	/**
	 * Reads the launch extras, adapts the top and bottom bars to the shelf type, wires the buttons
	 * and grid listeners, builds the Handler, then loads the first page on a worker thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myclass);

		// The extras must be present; getExtras returning null would fail at the first getString.
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("shaishufang.uid");
		categoryName = bundle.getString("shaishufang.categoryname");
		SSFLog.i(LOG_TAG, "categoryname:" + categoryName);
		shortCategory = bundle.getString("shaishufang.shortcategory");
		SSFLog.i(LOG_TAG, "shortcategory:" + shortCategory);
		status = bundle.getString("shaishufang.status");
		category = bundle.getString("shaishufang.Category");
		SSFLog.i(LOG_TAG, "category:" + category);
		isMyRoom = bundle.getString("shaishufang.ismyroom");
		nickname = bundle.getString("shaishufang.nickname");
		storeName = bundle.getString("shaishufang.storename");
		from = bundle.getString("shaishufang.from");
		SSFLog.i(LOG_TAG, "from:" + from);

		bottomBar = findViewById(R.id.bottom);

		cleanButton = findViewById(R.id.clean);
		addIconButton = findViewById(R.id.addicon);

		SSFLog.i(LOG_TAG, categoryName);

		// Both extras must be non-null here. Viewing this one category with shortCategory "none"
		// empties the stored notice value for it.
		if (categoryName.equals("其它分类") && shortCategory.equals("none")) {
			AppPrefs.putString(this, "other_category_notice", "");
		}

		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.VISIBLE);

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		flashButton = findViewById(R.id.btnFlash);
		// The edit button appears only on the user's own shelf.
		if (null != isMyRoom && isMyRoom.equals("true")) {
			flashButton.setVisibility(View.VISIBLE);
		} else
			flashButton.setVisibility(View.GONE);

		TextView titleTextView = (TextView) findViewById(R.id.center_text);
		titleTextView.setText(categoryName);
		editText = (TextView) findViewById(R.id.btnFlashIv);
		editText.setText(getString(R.string.edit));

		// 书单的阶段显示
		View readStatus = findViewById(R.id.read_status);
		// Status "4" is cart mode: the clean and read-status controls are hidden, the bottom-right
		// action becomes add-to-cart, and a cart icon in the top bar enters select mode in place
		// of the edit button.
		if ("4".equals(status)) {
			readStatus.setVisibility(View.GONE);
			cleanButton.setVisibility(View.GONE);
			ImageView cart = (ImageView) findViewById(R.id.ivBottomRight);
			cart.setImageResource(R.mipmap.add_circle_green);
			TextView addToCart = (TextView) findViewById(R.id.tvBottomRight);
			addToCart.setText(getString(R.string.add_to_cart));
			findViewById(R.id.set_button).setVisibility(View.VISIBLE);
			cartButton = (ImageView) findViewById(R.id.set_buttonimg);
			cartButton.setImageResource(R.mipmap.cart_white);
			flashButton.setVisibility(View.INVISIBLE);

			// Entering select mode from here hides the cart icon and shows the edit button
			// labelled cancel, so only the edit button can leave select mode.
			cartButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					TCAgent.onEvent(MyClassActivity.this, "A01060200");

					// When the label reads cancel, the current picks are dropped before the mode
					// flips, so leaving select mode never keeps a half-made selection.
					if (getString(R.string.cancle).equals(
							editText.getText())) {
						if (null != selectedBooks) {
							selectedBooks.removeAll(selectedBooks);
						}
						adapter.clearSelection();
						adapter.notifyDataSetChanged();
					}

					// May be null before the first page has loaded, hence the null check before
					// notifying.
					BookAdapter ba = (BookAdapter) gridView.getAdapter();

					if (editMode) {
						cartButton.setVisibility(View.GONE);
						flashButton.setVisibility(View.VISIBLE);
						editMode = false;
						editText.setText(getString(R.string.cancle));
						selectMode = true;

						bottomBar.setVisibility(View.VISIBLE);
					} else {
						editMode = true;
						editText.setText(getString(R.string.edit));
						selectMode = false;

						bottomBar.setVisibility(View.GONE);
					}

					if (ba != null)
						ba.notifyDataSetChanged();
				}
			});

			// Same toggle as the cart icon, but leaving select mode here shows the cart icon again
			// and hides this button.
			flashButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TCAgent.onEvent(MyClassActivity.this, "A01060200");
					if (getString(R.string.cancle).equals(
							editText.getText())) {
						if (null != selectedBooks) {
							selectedBooks.removeAll(selectedBooks);
						}
						adapter.clearSelection();
						adapter.notifyDataSetChanged();
					}

					BookAdapter ba = (BookAdapter) gridView.getAdapter();

					if (editMode) {
						editMode = false;
						editText.setText(getString(R.string.cancle));
						selectMode = true;

						bottomBar.setVisibility(View.VISIBLE);
					} else {
						cartButton.setVisibility(View.VISIBLE);
						flashButton.setVisibility(View.GONE);
						editMode = true;
						editText.setText(getString(R.string.edit));
						selectMode = false;

						bottomBar.setVisibility(View.GONE);
					}

					if (ba != null)
						ba.notifyDataSetChanged();
				}
			});

		} else {
			readStatus.setVisibility(View.VISIBLE);
			// Outside cart mode the edit button toggles select mode on its own without swapping
			// any icons.
			flashButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TCAgent.onEvent(MyClassActivity.this, "A01060200");
					if (getString(R.string.cancle).equals(
							editText.getText())) {
						if (null != selectedBooks) {
							selectedBooks.removeAll(selectedBooks);
						}
						adapter.clearSelection();
						adapter.notifyDataSetChanged();
					}

					BookAdapter ba = (BookAdapter) gridView.getAdapter();

					if (editMode) {
						editMode = false;
						editText.setText(getString(R.string.cancle));
						selectMode = true;
						bottomBar.setVisibility(View.VISIBLE);
					} else {
						editMode = true;
						editText.setText(getString(R.string.edit));
						selectMode = false;

						bottomBar.setVisibility(View.GONE);
					}

					if (ba != null)
						ba.notifyDataSetChanged();
				}
			});
		}

		// Removes the selected books from the shelf after a confirmation dialog; with no books or
		// no selection it shows a toast instead.
		cleanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TCAgent.onEvent(MyClassActivity.this, "A01060201");

				if (books.size() == 0) {
					Toast.makeText(MyClassActivity.this,
							getString(R.string.nobook), Toast.LENGTH_SHORT)
							.show();
				} else if (selectedBooks.size() == 0) {
					Toast.makeText(MyClassActivity.this,
							getString(R.string.nochoice), Toast.LENGTH_SHORT)
							.show();
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MyClassActivity.this);
					dialog.setMessage(getString(R.string.cleanchoice_sure))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											progressBar.setVisibility(View.VISIBLE);
											// Each bid is followed by a comma, for example bids 12
											// and 34 give "12,34,", which removeBooks appends to
											// the remove URL's path.
											bidBuffer = new StringBuffer();
											for (int i = 0; i < selectedBooks.size(); i++) {
												bidBuffer.append(selectedBooks.get(i).getBid() == null ? null
														: selectedBooks.get(i).getBid() + ",");
											}

											// removeBooks blocks on the network, so it runs off
											// the main thread; its result returns as MSG_REMOVED,
											// MSG_REMOVED_PROGRESS or MSG_ERROR.
											new Thread() {
												@Override
												public void run() {
													removeBooks(bidBuffer.toString());
												}
											}.start();
										}
									})
							.setNegativeButton(
									getString(R.string.cancle),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = dialog.create();
					alert.show();
				}
			}
		});

		addIconButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TCAgent.onEvent(MyClassActivity.this, "A01060202");

				if (books.size() == 0) {
					Toast.makeText(MyClassActivity.this,
							getString(R.string.nobook), Toast.LENGTH_SHORT)
							.show();
				} else if (selectedBooks.size() == 0) {
					Toast.makeText(MyClassActivity.this,
							getString(R.string.nochoice), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Same trailing-comma form as the clean button; addToCart trims it, while the
					// tag path sends it to AddTagsActivity and later to addTags.
					bidBuffer = new StringBuffer();
					for (int i = 0; i < selectedBooks.size(); i++) {
						bidBuffer
						.append(selectedBooks.get(i).getBid() == null ? null
								: selectedBooks.get(i).getBid()
										+ ",");
					}

					// In cart mode the bottom action adds to the cart; otherwise it opens the tag
					// picker.
					if ("4".equals(status)) {
						addToCart();
					} else {
						Intent intent = new Intent(MyClassActivity.this,
								AddTagsActivity.class);
						intent.putExtra("bids", bidBuffer.toString());
						// The answer is matched on resultCode 4040 or 1001 in onActivityResult,
						// not on this request code.
						startActivityForResult(intent, 4040);
					}
				}
			}
		});

		readStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showStatusPicker();
			}
		});
		adapter = new BookAdapter(this);

		gridView = (GridView) findViewById(R.id.gridview);
		// Returns false so the grid still scrolls normally. A finger moving down, for example from
		// Y 300 to Y 500, gives a positive difference and sets scrollingDown to false.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// With fewer than two recorded moves the direction is left as it was and the
					// list is not cleared.
					if (touchYs.size() > 1) {
						if (touchYs.get(touchYs.size() - 1) - touchYs.get(0) > 0)
							scrollingDown = false;
						else
							scrollingDown = true;
						touchYs.clear();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					touchYs.add(event.getY());
					break;
				}
				return false;
			}
		});

		// Keeps the visible range up to date and, when scrolling stops, decides whether to fetch
		// the next page.
		gridView.setOnScrollListener(new OnScrollListener() {
			int firstIndex = 0;
			int lastIndex = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstIndex = firstVisibleItem;
				visibleCount = visibleItemCount;
				lastIndex = firstVisibleItem + visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while the grid scrolls and resumes when it is idle.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					imageloader.resume();
					if (books != null && books.size() > 0) {
					}

					// At the top while scrolling up there is nothing to prefetch, so no page is
					// asked for.
					if (firstIndex == 0 && !scrollingDown) {
					} else {
						// Prefetch runs once the visible range nears the end: with 30 books it
						// starts when firstVisibleItem plus visibleItemCount reaches 15. A first
						// page shorter than 15 books never pages.
						if (!noMoreBooks && books.size() >= 15
								&& (lastIndex >= (books.size() - 15))
								&& !loading) {
							loading = true;
							progressBar.setVisibility(View.VISIBLE);
							new Thread() {
								@Override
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

		// Runs on the main thread and receives every code posted by the worker threads; after
		// onDestroy all messages are ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (!destroyed) {

					// Hidden for every message, so each case only adds its own changes.
					progressBar.setVisibility(View.GONE);
					switch (msg.what) {
					// Hands the loaded list to the adapter and sets it on the grid, then on the
					// user's own shelf shows a hint for either of the two fixed category names.
					case MSG_LOADED:
						totalText = listParser.getTotal();
						adapter.setBooks(books);
						adapter.notifyDataSetChanged();
						gridView.setAdapter(adapter);
						if (categoryName.equals("其它分类")
								&& shortCategory.equals("none")
								&& "true".equals(isMyRoom)) {
							showNotice("您可以在图书详情页中编辑分类");
						} else if (categoryName.equals("暂无标签")
								&& "true".equals(isMyRoom)) {
							showNotice("您可以点击页面右上方“编辑”\n来分配标签");
						}
						break;
					case MSG_EMPTY:
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						Toast.makeText(MyClassActivity.this, (String) msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					// appendPage adds pageBooks to the list the adapter already holds. With a cap
					// of 45, three pages of 15 reach 45 and set reachedEnd, so the next scroll
					// posts MSG_UPDATE_FAILED.
					case MSG_PAGE_APPENDED:
						appendPage();
						if (!pagingLimited && books != null) {
							if (books.size() >= pagingThreshold) {
								reachedEnd = true;
							}
						}
						progressBar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						break;
					// Stops paging for good and tells the user that no more books exist.
					case MSG_NO_MORE:
						noMoreBooks = true;
						progressBar.setVisibility(View.GONE);
						Toast.makeText(MyClassActivity.this,
								getString(R.string.no_more_books),
								Toast.LENGTH_LONG).show();
						break;
					case MSG_REMOVED_PROGRESS:
						progressBar.setVisibility(View.GONE);
						break;
					// Drops the removed books from the list by equality, leaves select mode if
					// needed and clears both selection stores.
					case MSG_REMOVED:
						for (int i = 0; i < selectedBooks.size(); i++) {
							books.remove(selectedBooks.get(i));
						}
						if (isNumeric(totalText)) {
						}
						if (!editMode) {
							editMode = true;
							editText.setText(getString(R.string.edit));
							selectMode = false;

							findViewById(R.id.bottom).setVisibility(
									View.INVISIBLE);
						}
						adapter.clearSelection();
						adapter.notifyDataSetChanged();
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						Toast.makeText(MyClassActivity.this, (String) msg.obj,
								Toast.LENGTH_SHORT).show();
						selectedBooks.clear();
						bottomBar.setVisibility(View.GONE);
						break;
					// Books are dropped from the grid only on the untagged category, since tagged
					// books no longer belong there; elsewhere the grid just leaves select mode.
					case MSG_TAGGED:
						if ("暂无标签".equals(categoryName)) {
							for (int i = 0; i < selectedBooks.size(); i++) {
								books.remove(selectedBooks.get(i));
							}
							if (isNumeric(totalText)) {
							}
						}
						if (!editMode) {
							editMode = true;
							editText.setText(getString(R.string.edit));
							selectMode = false;

							findViewById(R.id.bottom).setVisibility(
									View.INVISIBLE);
						}
						adapter.clearSelection();
						selectedBooks.clear();
						adapter.notifyDataSetChanged();
						Toast.makeText(MyClassActivity.this,
								 "标签加成功。", Toast.LENGTH_SHORT).show();
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						bottomBar.setVisibility(View.GONE);

						break;
					case MSG_ERROR:
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						Toast.makeText(MyClassActivity.this, (String) msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					// selectedItemNum is the grid position captured when the tile was tapped and
					// msg.obj is the new image URL; setting the URL makes getView hide the
					// no-cover overlay. If any step throws, coverBytes is still cleared.
					case MSG_COVER_SET:
						try {
							books.get(
									Integer.parseInt(selectedItemNum))
									.setImage(
											getPicture(
													(String) msg.obj, 1));
							books.get(
									Integer.parseInt(selectedItemNum))
									.setHavePic(true);
							books.get(
									Integer.parseInt(selectedItemNum))
									.setUrl((String) msg.obj);
							adapter.notifyDataSetChanged();
							Toast.makeText(MyClassActivity.this,
									R.string.set_cover_succeed,
									Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
							coverBytes = null;

						} catch (Exception e) {
							coverBytes = null;
							progressBar.setVisibility(View.GONE);
						}
						break;
					case MSG_COVER_FAILED:
						Toast.makeText(MyClassActivity.this,
								R.string.set_cover_faild, Toast.LENGTH_SHORT)
								.show();
						progressBar.setVisibility(View.GONE);
						break;
					case MSG_PIC_TOO_LARGE:
						Toast.makeText(MyClassActivity.this,
								R.string.pic_too_large, Toast.LENGTH_SHORT)
								.show();
						progressBar.setVisibility(View.GONE);
						break;
					case MSG_HIDE_PROGRESS:
						progressBar.setVisibility(View.GONE);
						break;
					case MSG_BAD_FORMAT:
						Toast.makeText(MyClassActivity.this,
								R.string.pic_err_format, Toast.LENGTH_SHORT)
								.show();
						progressBar.setVisibility(View.GONE);
						break;

					// Shows the latest parser's message and clears loading; reachedEnd stays true,
					// so every later paging attempt lands here again.
					case MSG_UPDATE_FAILED:
						new UpdatePopupWindow(MyClassActivity.this).updateFailed2(listParser.getMessage());
						progressBar.setVisibility(View.GONE);
						loading = false;
						break;

					default:
						break;
					}
				}
			}
		};

		// The first load blocks on the network, so it runs on a worker thread; the handler above
		// must exist before it posts.
		new Thread() {
			@Override
			public void run() {
				loadBooks();
			}
		}.start();
		adapter.clearSelection();
	}

	/**
	 * Checks that books exist and some are selected, then offers two read states for the whole
	 * selection.
	 */
	private void showStatusPicker() {
		if (books.size() == 0) {
			Toast.makeText(MyClassActivity.this, getString(R.string.nobook),
					Toast.LENGTH_SHORT).show();
		} else if (selectedBooks.size() == 0) {
			Toast.makeText(MyClassActivity.this,
					getString(R.string.nochoice), Toast.LENGTH_SHORT).show();
		} else {
			// Unlike the clean and add buttons, no trailing comma is left: bids 12 and 34 give
			// "12,34".
			bidBuffer = new StringBuffer();
			for (int i = 0; i < selectedBooks.size(); i++) {
				bidBuffer
						.append(selectedBooks.get(i).getBid());
				if(i<selectedBooks.size()-1){
					bidBuffer.append(",");
				}
			}
			
			final BottomPickerPopupWindow picker = new BottomPickerPopupWindow(
					MyClassActivity.this);
			picker.showBottomChoice(new OnClickListener() {
				@Override
				public void onClick(View v) {
					picker.dismiss();
					// Status "1" is sent for the first option and "2" for the second.
					markBatchStatus(bidBuffer, "1");
				}
			}, "在读", new OnClickListener() {
				@Override
				public void onClick(View v) {
					picker.dismiss();
					markBatchStatus(bidBuffer, "2");
				}
			}, "已读", null, null);

		}

	}

	/**
	 * Posts the bids and status as form fields. A code of "10000" counts as success and leaves
	 * select mode; otherwise a non-empty server error is shown.
	 */
	private void markBatchStatus(StringBuffer bidBuffer, String status) {
		TCAgent.onEvent(this, "A01060203");
		RequestParams params = new RequestParams();
		params.add("bids", bidBuffer.toString());
		SSFLog.i(LOG_TAG, bidBuffer.toString());
		params.add("status", status);
		HttpUtils.post(this, "/api2/book/markbatch?fmt=json", params,
				new SSFResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						BaseModel<StatusModel> result = JsonUtils
								.fromJson(
										content,
										new TypeToken<BaseModel<StatusModel>>() {
										});
						// A null parse result means the body was not the expected JSON, so only a
						// parse-error toast is shown.
						if (null == result) {
							Toast.makeText(
									MyClassActivity.this,
									getString(R.string.data_parse_error),
									Toast.LENGTH_SHORT).show();
						} else if ("10000".equals(result.getCode())) {
							// Set on success so the home screen can see that this shelf changed.
							HomeFragment.pendingAction = 5;
							new UpdatePopupWindow(MyClassActivity.this)
							.updateSuccessAutoDismiss("修改成功");
							if (!editMode) {
								editMode = true;
								editText.setText(getString(R.string.edit));
								selectMode = false;
								findViewById(R.id.bottom).setVisibility(
										View.INVISIBLE);
							}
							adapter.clearSelection();
							selectedBooks.clear();
							adapter.notifyDataSetChanged();
							bottomBar.setVisibility(View.GONE);
							super.onSuccess(statusCode, headers, content);
						} else if (!TextUtils.isEmpty(result.getError())) {
							Toast.makeText(MyClassActivity.this,
									result.getError(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Posts the selected bids to the cart endpoint. On code "10000" with a result it leaves select
	 * mode and swaps the cart icon back, then shows the success text if any book was added and
	 * otherwise the server's message.
	 */
	private void addToCart() {
		TCAgent.onEvent(this, "A01060300");
		if (bidBuffer != null && bidBuffer.length() >= 1) {
			RequestParams params = new RequestParams();
			// drop the trailing comma
			bidBuffer.replace(bidBuffer.length() - 1, bidBuffer.length(), "");
			SSFLog.i(LOG_TAG, "bids:" + bidBuffer.toString());
			params.add("bids", bidBuffer.toString());
			HttpUtils.post(this, "/api2/cart/add?fmt=json", params,
					new SSFResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							SSFLog.i(LOG_TAG, content);
							BaseModel<CartMsgModel> result = JsonUtils.fromJson(content,
									new TypeToken<BaseModel<CartMsgModel>>() {
									});
							UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(MyClassActivity.this);
							if (null == result ) {
							} else if ("10000".equals(result.getCode())) {
								CartMsgModel msg = result.getResult();
								if(null != msg){
									selectedBooks.removeAll(selectedBooks);
									if (!editMode) {
										editMode = true;
										editText.setText(getString(R.string.edit));
										cartButton.setVisibility(View.VISIBLE);
										flashButton.setVisibility(View.GONE);
										selectMode = false;
										findViewById(R.id.bottom).setVisibility(
												View.GONE);
									}
									adapter.clearSelection();
									adapter.notifyDataSetChanged();
									if(msg.getSuccess() > 0){
										updatePopupWindow.updateSuccessAutoDismiss(getString(R.string.add_cart_success));
									}else{
										updatePopupWindow.updateSuccessAutoDismiss(msg.getMsg());
									}
									
								}
							} else if (!TextUtils.isEmpty(result.getError())) {
								updatePopupWindow.updateFailed(result.getError());
							}
							super.onSuccess(statusCode, headers, content);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseText, Throwable error) {
							// Shows the HTTP status code before the base handler's own failure
							// handling.
							Toast.makeText(MyClassActivity.this, "code:"+statusCode, Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, responseText, error);
						}
					});
		}else {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a one-off hint in a popup over this screen.
	 */
	private void showNotice(String string) {
		BookNoticePopupWindow popupWindow = new BookNoticePopupWindow(this);
		popupWindow.show(string);
	}

	/**
	 * applyPendingCover runs here because a cropped cover only becomes available when this screen
	 * comes back from CropActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();

		TCAgent.onPageStart(this, TalkingDataConstants.MyClassActicity);
		applyPendingCover();
	}

	/**
	 * Keeps the cover target across recreation, which can happen while the camera or crop screen
	 * is in front.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("select_bid", selectedBid);
		outState.putString("select_itemNum", selectedItemNum);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		selectedItemNum = savedInstanceState.getString("select_itemNum");
		selectedBid = savedInstanceState.getString("select_bid");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Runs on a worker thread. The checks go in order: a reached browse cap, then a full count,
	 * then a real fetch. For example, with a total of 32 the fourth attempt finds 32 books in the
	 * adapter and posts MSG_NO_MORE.
	 */
	private void loadNextPage() {
		// Here loading stays true until the MSG_UPDATE_FAILED case clears it on the main thread.
		if (reachedEnd) {
			sendMessage(MSG_UPDATE_FAILED, "");
		} else if (adapter.getCount() >= totalCount) {
			sendMessage(MSG_NO_MORE, "");
		} else {
			// The page number moves forward before the fetch and back on failure, so fetchPage
			// always builds the URL from the current value.
			pageIndex = pageIndex + 1;
			boolean result = fetchPage("");
			if (!result) {
				pageIndex = pageIndex - 1;
				loading = false;
			} else {
				sendMessage(MSG_PAGE_APPENDED, "");
				loading = false;
			}
		}
	}

	/**
	 * Builds the page 1 URL from category, from and shortCategory, fetches it with a blocking call
	 * that fills listParser, then posts MSG_ERROR, MSG_LOADED or MSG_EMPTY.
	 */
	public void loadBooks() {
		String url = null;

		// A null shortCategory becomes empty text so URLEncoder.encode and the equals checks below
		// have a value.
		if (shortCategory == null)
			shortCategory = "";

		if (category != null) {
			SSFLog.i("MyClassActivity", "category " + category);
			if (category.equals("Category")) {
				if ("icon".equals(from)) {
					url = "https://bookshelf.example/index.php/api2/tags/books/list?tag="
							+ URLEncoder.encode(shortCategory)
							+ "&page_index="
							+ 1
							+ pageSizeParam
							+ "&fmt=xml";
				} else {

					url = "https://bookshelf.example/index.php/api2/bookroom/books/list?uid="
							+ uid
							+ "&shortCategory="
							+ URLEncoder.encode(shortCategory)
							+ "&page_index="
							+ 1 + pageSizeParam + "&fmt=xml";
				}
			}

			if (category.equals("Status")) {
				url = "https://bookshelf.example/index.php/api2/bookroom/favorite/list?uid="
						+ uid
						+ "&status="
						+ status
						+ "&page_index="
						+ 1
						+ pageSizeParam + "&fmt=xml";
			}
			if (category.equals("want")) {
				url = "https://bookshelf.example/index.php/api2/bookroom/books/wish?uid="
						+ uid + "&page_index=" + 1 + pageSizeParam + "&fmt=xml";
			}

			if (category.equals("same")) {
				url = "https://bookshelf.example/index.php/api2/bookroom/books/same?uid="
						+ uid
						+ "&page_index="
						+ 1
						+ pageSizeParam
						+ "&fmt=xml";
			}

		}
		SSFLog.i("MyClassActivity", "url:  " + url);
		listParser = new BookListParser2();
		Network.getNetwork(this).httpGetUpdate(url, listParser, this);

		ErrorInfo errorInfo = listParser.getErrorInfo();
		if (errorInfo != null)
			sendMessage(MSG_ERROR, errorInfo.getMessage());
		else {
			if (listParser.getBooks().size() > 0) {
				books = listParser.getBooks();
				// getTotal must be decimal text here; it becomes the limit that loadNextPage
				// compares the adapter count against.
				totalCount = Integer.valueOf(listParser.getTotal());
				// A browse cap applies only when the server sent a message and the shelf is
				// another user's: 150 books for "all", 45 otherwise. For example a total of 100 in
				// a single category is capped at 45, which is three pages.
				if (listParser.getMessage() != null
						&& listParser.getMessage().length() > 0) {
					if (isMyRoom.equals("false")) {
						pagingLimited = false;
						if ("all".equals(shortCategory)) {
							pagingThreshold = 150;
						} else {
							pagingThreshold = 45;
						}
						if (totalCount < pagingThreshold) {
							pagingLimited = true;
						}
					}
				}
				sendMessage(MSG_LOADED, null);
			} else {
				// An empty first page shows a not-found toast, and the grid keeps no adapter.
				sendMessage(MSG_EMPTY,
						getString(R.string.cannotfind));
			}
		}
	}

	/**
	 * Same category branches as loadBooks but with the current pageIndex. A non-empty page is
	 * stored in pageBooks for appendPage to add.
	 */
	private boolean fetchPage(String count) {
		boolean result = false;
		String url = null;

		// category must be non-null here, because equals is called on it directly.
		if (category.equals("Category")) {
			if ("icon".equals(from)) {
				url = "https://bookshelf.example/index.php/api2/tags/books/list?tag="
						+ URLEncoder.encode(shortCategory)
						+ "&page_index=" + pageIndex + pageSizeParam + "&fmt=xml";
			} else {
				url = "https://bookshelf.example/index.php/api2/bookroom/books/list?uid="
						+ uid
						+ "&shortCategory="
						+ URLEncoder.encode(shortCategory)
						+ "&page_index="
						+ pageIndex
						+ pageSizeParam
						+ "&fmt=xml";
			}
		}

		if (category.equals("Status")) {
			url = "https://bookshelf.example/index.php/api2/bookroom/favorite/list?uid="
					+ uid + "&status=" + status + "&page_index=" + pageIndex + pageSizeParam
					+ "&fmt=xml";
		}
		if (category.equals("want")) {
			url = "https://bookshelf.example/index.php/api2/bookroom/books/wish?uid="
					+ uid + "&page_index=" + pageIndex + pageSizeParam + "&fmt=xml";
		}

		if (category.equals("same")) {
			url = "https://bookshelf.example/index.php/api2/bookroom/books/same?uid="
					+ uid + "&page_index=" + pageIndex + pageSizeParam + "&fmt=xml";
		}
		// Replacing listParser means MSG_UPDATE_FAILED shows this page's server message, not the
		// first page's.
		listParser = new BookListParser2();
		Network.getNetwork(this).httpGetUpdate(url, listParser, this);

		ErrorInfo errorInfo = listParser.getErrorInfo();

		if (errorInfo != null) {
			sendMessage(MSG_ERROR, errorInfo.getMessage());
			return result;
		}

		// This returns true only for a non-empty page. An error response posts MSG_ERROR alone, so
		// the next scroll asks for the page again.
		if (listParser.getBooks() != null) {
			// An empty or missing page posts MSG_NO_MORE, which stops all later paging.
			pageBooks = listParser.getBooks();
			if (null != pageBooks) {
				if (pageBooks.size() <= 0) {
					sendMessage(MSG_NO_MORE, null);
					result = false;
				} else {
					result = true;
				}
			} else {
				sendMessage(MSG_NO_MORE, null);
			}
		} else {
			sendMessage(MSG_NO_MORE, null);
		}
		return result;
	}

	/**
	 * Runs on the main thread from MSG_PAGE_APPENDED; the adapter shares this list, so the new
	 * books appear after notifyDataSetChanged.
	 */
	private void appendPage() {

		if (null != books) {
			books.addAll(pageBooks);
		}
	}

	/**
	 * Binds books to grid tiles. The selection state lives in selectedViews keyed by position,
	 * while the picked books themselves go to the activity's selectedBooks.
	 */
	class BookAdapter extends BaseAdapter {
		private ArrayList<ScanBook> books;
		private LayoutInflater inflater;
		/**
		 * Only the keys are read when binding; a tile counts as selected if its position is
		 * present.
		 */
		private HashMap<Integer, View> selectedViews = new HashMap<Integer, View>();
		protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.book_default_corver)
				.showImageForEmptyUri(R.mipmap.book_default_corver)
				.showImageOnFail(R.mipmap.book_default_corver)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		/**
		 * A null list is ignored, so the adapter keeps whatever it showed before.
		 */
		public void setBooks(ArrayList<ScanBook> books) {
			if (books != null)
				this.books = books;
		}

		/**
		 * Forgets only positions; callers empty selectedBooks on their own to keep both in step.
		 */
		public void clearSelection() {
			selectedViews.clear();
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		/**
		 * Returns null only before a list is set; a position out of range throws from
		 * ArrayList.get.
		 */
		public ScanBook getBook(int position) {
			return books != null ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			// One listener serves every tile; the position comes from the tag that getView sets on
			// each bind, and it stays -1 when no Integer tag is found.
			itemClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recycled tiles change position, so the position is read from the view's tag
					// at click time instead of being captured.
					Object tag = v.getTag(R.string.position_tag);
					int pos = -1;
					if (tag instanceof Integer) {
						pos = (Integer) tag;
					}

					if (selectMode == false) {
						String pathStr = null;
						if (null != isMyRoom && isMyRoom.equals("true")) {
							pathStr = getString(R.string.myroom)
									+ "-"
									+ categoryName;
						} else {
							if (null != storeName) {
								pathStr = storeName + "-" + categoryName;
							} else {
								pathStr = categoryName;
							}
						}

						// Copies the tile's fields into a BookModel with hold and status set to
						// "0" before handing it to the next screen.
						ScanBook scanbook = MyClassActivity.this.books.get(pos);
						BookModel book = new BookModel();
						book.setBid(scanbook.getBid());
						book.setName(scanbook.getName());
						book.setAuthor(scanbook.getAuthor());
						book.setImg(scanbook.getUrl());
						book.setPress(scanbook.getPress());
						book.setPublictime(scanbook.getPublictime());
						book.setAuthor(book.getAuthor());
						book.setHold("0");
						book.setStatus("0");
						Intent intent = new Intent();
						// When opened to pick a book for a review, the book is returned to the
						// caller with result code 10020 and this screen closes.
						if ("bookreview".equals(from)) {
							intent.putExtra("book", book);
							setResult(10020, intent);
							onBackPressed();
						} else {
							TCAgent.onEvent(MyClassActivity.this, "A01060100");
							intent.setClass(MyClassActivity.this,
									NewBookDetailActivity.class);
							intent.putExtra("book", book);
							intent.putExtra("bid", book.getBid());
							startActivityForResult(intent, 1);
						}
					} else {
						// Each tap toggles the tile: tapping position 3 once adds it and its book,
						// and tapping it again removes both and hides the check icon.
						if (selectedViews.containsKey(pos)) {
							selectedViews.remove(pos);
							selectedBooks.remove(getBook(pos));
							((ImageView) v.findViewById(R.id.choose))
									.setVisibility(View.GONE);
						} else {
							selectedViews.put(pos, v);
							selectedBooks.add(getBook(pos));
							((ImageView) v.findViewById(R.id.choose))
									.setVisibility(View.VISIBLE);
						}
					}
				}
			};
		}

		View.OnClickListener itemClickListener;

		/**
		 * Uses the view-holder pattern: child views are looked up only when a tile is first
		 * inflated and reused after that.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myclass_item, parent,
						false);

				holder.markView = convertView.findViewById(R.id.mark);

				holder.coverImage = (ImageView) convertView
						.findViewById(R.id.picim);

				holder.nameText = (TextView) convertView
						.findViewById(R.id.picname);

				holder.chooseIcon = (ImageView) convertView
						.findViewById(R.id.choose);

				holder.rowView = convertView;
				holder.titleText = (TextView) convertView
						.findViewById(R.id.book_detail_iv_bookname);
				holder.noCoverView = convertView
						.findViewById(R.id.book_detail_iv_nocover_bg);
				holder.itemNumText = (TextView) convertView.findViewById(R.id.select_itemNum);
				holder.bidText = (TextView) convertView.findViewById(R.id.select_bid);
				holder.noCoverView.setOnClickListener(coverClickListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The click listener and position tag are set on every bind because a recycled tile
			// may now show a different book.
			holder.rowView.setOnClickListener(itemClickListener);
			holder.rowView.setTag(R.string.position_tag, position);

			// The selection mark frame is shown on every tile while in select mode.
			if (selectMode == true) {
				holder.markView.setVisibility(View.VISIBLE);
			} else {
				holder.markView.setVisibility(View.GONE);
			}

			// A book without a URL, or with the placeholder image URL, gets the no-cover overlay
			// with its name, grid position and bid, which coverClickListener reads later.
			String imageUrl = getBook(position).getUrl();

			// 有图片
			if (!TextUtils.isEmpty(imageUrl)
					&& !"http://bookshelf.example/assets/books/none.png"
							.equals(imageUrl)) {
				holder.noCoverView.setVisibility(View.GONE);
			} else { // 无图片
				holder.titleText.setText(getBook(position).getName());
				holder.noCoverView.setVisibility(View.VISIBLE);
				holder.itemNumText.setText(String.valueOf(position));
				holder.bidText.setText(getBook(position).getBid());
			}
			// Always called; an empty URL or a failed load shows the default cover set in
			// imageOptions.
			imageloader.displayImage(imageUrl, holder.coverImage, imageOptions);
			holder.nameText.setText(getBook(position).getName());

			// Set on every bind so a recycled tile does not carry the check icon of the position
			// it showed before.
			if (selectedViews.containsKey(position)) {
				holder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				holder.chooseIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			View markView;
			ImageView coverImage;
			TextView nameText;
			ImageView chooseIcon;
			View rowView;
			TextView titleText;
			View noCoverView;
			public TextView itemNumText;
			public TextView bidText;
		}
	}

	/**
	 * Runs on a worker thread. The comma-joined bids go in the URL path unencoded, and a result of
	 * "ok" posts MSG_REMOVED with the success text.
	 */
	public void removeBooks(String bids) {
		// Set before the request, so the home screen is flagged even when the removal fails.
		HomeFragment.pendingAction = 5;
		String url = "https://bookshelf.example/index.php/api2/bookroom/remove/bid/"
				+ bids;
		BookRemoveParser bookRemoveParser = new BookRemoveParser();
		Network.getNetwork(this).httpGetUpdate(url, bookRemoveParser, this);

		ErrorInfo errorInfo = bookRemoveParser.getErrorInfo();

		if (errorInfo != null)
			sendMessage(MSG_ERROR, errorInfo.getMessage());
		else {
			// getResult must be non-null here because equals is called on it.
			if (bookRemoveParser.getResult().equals("ok")) {
				sendMessage(MSG_REMOVED,
						getString(R.string.messageListDelete_successd));
			} else {
				sendMessage(MSG_REMOVED_PROGRESS, null);
			}
		}
	}

	/**
	 * Runs on a worker thread; only the tag names are URL-encoded. Any result other than null or
	 * "0" counts as success and posts MSG_TAGGED.
	 */
	public void addTags(String bids, String tags) {
		String url = "https://bookshelf.example/index.php/api2/tags/books/add?bids="
				+ bids + "&tags=" + URLEncoder.encode(tags);
		TagAddParser tagAddParser = new TagAddParser();
		Network.getNetwork(this).httpGetUpdate(url, tagAddParser, this);
		ErrorInfo errorInfo = tagAddParser.getErrorInfo();
		if (errorInfo != null)
			sendMessage(MSG_ERROR, errorInfo.getMessage());
		else {
			// A null or "0" result posts MSG_ERROR with no text, so the error toast is empty.
			if (tagAddParser.getResult() != null && !"0".equals(tagAddParser.getResult())) {
				sendMessage(MSG_TAGGED, null);
			} else {
				sendMessage(MSG_ERROR, null);
			}
		}
	}

	/**
	 * Branches on resultCode for the detail and tag screens, then on requestCode for the two cover
	 * pickers.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A detail screen returning 1 reports a removed book whose bid is in the "isbnStr" extra;
		// if the list becomes empty the screen closes.
		if (resultCode == 1) {
			SSFLog.i(LOG_TAG, "" + resultCode);
			for (int i = 0; i < books.size(); i++) {
				if (books.get(i).getBid()
						.equals(data.getStringExtra("isbnStr"))) {
					books.remove(i);
					System.out.println(data.getStringExtra("isbnStr"));
				}
			}
			if (books.size() == 0) {
				finish();
			} else {

				adapter.notifyDataSetChanged();

			}
			// Tells the home screen that this shelf changed.
			HomeFragment.pendingAction = 8;
		}

		if (resultCode == 2) {

			for (int i = 0; i < books.size(); i++) {
				if (books.get(i).getBid()
						.equals(data.getStringExtra("isbnStr"))) {

					books.remove(i);

				}
			}

			adapter.notifyDataSetChanged();
			if (books.size() == 0) {
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		// Result 4040 returns the chosen icons; their names are joined and the last comma dropped,
		// for example "a,b," becomes "a,b", then addTags runs on a worker with the selection's
		// bidBuffer.
		if (resultCode == 4040) {
			ArrayList<Icon> icons = (ArrayList<Icon>) data
					.getSerializableExtra("iconNames");
			if (null != icons && icons.size() > 0) {

				StringBuffer names = new StringBuffer();
				for (int i = 0; i < icons.size(); i++) {
					names.append(icons.get(i).getName() + ",");
				}

				// Safe to trim here because the size check above ensures at least one name and so
				// at least one comma.
				tagNames = names.toString().substring(0,
						names.toString().length() - 1);

				new Thread() {
					@Override
					public void run() {
						addTags(bidBuffer.toString(), tagNames);
					}
				}.start();
			}
		}

		// Result 1001 returns tags that were applied elsewhere; this branch only updates local
		// state and makes no request.
		if (resultCode == 1001) {
			ArrayList<TagModel> tagModels = (ArrayList<TagModel>) data
					.getSerializableExtra("tags");
			if (null == tagModels) {
				new UpdatePopupWindow(this).updateSuccessAutoDismiss("标签未添加");
				return;
			} else {
				StringBuffer buffer = new StringBuffer();
				for (TagModel model : tagModels) {
					buffer.append(model.getName()).append(",");
				}
				// With an empty tag list the buffer stays empty and no comma is deleted.
				if (null != buffer.toString() && buffer.toString().length() > 0) {
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				new UpdatePopupWindow(this).updateSuccessAutoDismiss("已成功添加标签:" + buffer.toString());

				// Same rule as MSG_TAGGED: only the untagged category drops the tagged books from
				// the grid.
				if ("暂无标签".equals(categoryName)) {
					for (int i = 0; i < selectedBooks.size(); i++) {
						books.remove(selectedBooks.get(i));
					}
					if (isNumeric(totalText)) {
					}
				}
				if (null != selectedBooks) {
					selectedBooks.removeAll(selectedBooks);;
				}
				if (!editMode) {
					editMode = true;
					editText.setText(getString(R.string.edit));
					selectMode = false;

					findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
				}
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
			}
		}

		// Both cover paths need the result intent; a cancelled picker returns no data and nothing
		// happens.
		if (requestCode == REQUEST_TAKE_COVER
				|| requestCode == REQUEST_PICK_COVER) {

			// This check stops the camera and gallery branches from reading extras or getData on a
			// missing intent.
			if (data == null)
				return;
			Bitmap bitmap = null;

			// The camera path reads the saved file named in the extra, decodes it to a Bitmap,
			// re-encodes it into coverBytes and uploads on a worker, skipping the crop step.
			if (requestCode == REQUEST_TAKE_COVER) {
				if (data.hasExtra("shaishufang.takeCoverImagePath")) {
					String imagePath = data
							.getStringExtra("shaishufang.takeCoverImagePath");
					if (imagePath == null || "".equals(imagePath)) {
						return;
					}
					File tempFile = PicUtil.getImageContentFromUri(
							MyClassActivity.this, imagePath);
					if (!tempFile.exists() || !tempFile.canRead()) {
						return;
					}
					BufferedInputStream tempFileStream = null;
					try {
						tempFileStream = new BufferedInputStream(
								new FileInputStream(tempFile));
					} catch (FileNotFoundException e) {
						progressBar.setVisibility(View.GONE);
						e.printStackTrace();
					}

					// The buffer is sized to the file's length so that the single read covers the
					// whole file.
					byte[] buffer = new byte[(int) tempFile.length()];
					if (tempFileStream != null) {
						try {

							tempFileStream.read(buffer);
							bitmap = BitmapFactory.decodeByteArray(buffer, 0,
									buffer.length);
							tempFileStream.close();
						} catch (IOException e) {
							progressBar.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}

				}

				// The bitmap is recycled right after conversion, since only the bytes are needed
				// for the upload.
				if (bitmap != null) {
					try {
						coverBytes = PicUtil.Bitmap2Bytes(bitmap);
						bitmap.recycle();
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							@Override
							public void run() {
								uploadCover();
							}
						}.start();
					} catch (Exception e) {
						progressBar.setVisibility(View.GONE);
					}
				}

			} else {
				// 调用系统相册
				final String uriString = data.getData().toString();
				File tempFile;
				// content: URIs are resolved to a file through PicUtil; any other string is
				// treated as a plain file path.
				if (uriString.startsWith("content:")) {
					tempFile = PicUtil.getImageContentFromUri(
							MyClassActivity.this, uriString);
				} else {
					tempFile = new File(uriString);
				}
				if (tempFile == null || tempFile.getName().equals("")) {
					sendMessage(MSG_BAD_FORMAT, null);
					return;
				}

				// Only .jpg, .jpeg and .png names pass, case-insensitively, so "IMG.PNG" is
				// accepted and "photo.gif" posts MSG_BAD_FORMAT.
				if (!(tempFile.getName()
						.toLowerCase(Locale.ENGLISH).endsWith(".jpg")
						|| tempFile.getName()
								.toLowerCase(Locale.ENGLISH)
								.endsWith(".jpeg") || tempFile.getName()
						.toLowerCase(Locale.ENGLISH).endsWith(".png"))) {
					sendMessage(MSG_BAD_FORMAT, null);
					return;
				}

				// Reading and resizing the picked image happens off the main thread; the resolver
				// reads from the original URI string, not from the resolved file.
				new Thread() {
					@Override
					public void run() {
						InputStream file;
						if (uriString != null) {

							Uri uri = Uri.parse(uriString);
							ContentResolver cr = MyClassActivity.this
									.getContentResolver();

							try {
								file = cr.openInputStream(uri);
								byte[] buffer = null;
								if (file != null) {
									// The whole stream is read into memory before the size limit
									// below is checked.
									buffer = PicUtil.readAll(file);
									file.close();
								}

								// The limit is 5 * 1024 * 1024 = 5,242,880 bytes, counted on the
								// bytes read from the resolver stream.
								if (buffer != null
										&& buffer.length > 5 * 1024 * 1024) {
									sendMessage(MSG_PIC_TOO_LARGE,
											null);
								} else {

									if (buffer != null) {
										byte[] originalBmpData = PicUtil
												.processingPitSize(buffer);
										if (null != originalBmpData) {
											boolean saveCoverState = PicUtil
													.saveBytesDataToCache(
															originalBmpData,
															"ORIGINAL_IMAGE.jpg");
											// The image is handed to CropActivity through the
											// cache file "ORIGINAL_IMAGE.jpg". The cropped result
											// comes back through coverAction when this screen
											// resumes. A failed save is told on the main thread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													openCropper(saveCoverState);
												}
											});
										}
										sendMessage(
												MSG_HIDE_PROGRESS,
												null);
									}
								}
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							} catch (OutOfMemoryError e) {
								// Running out of memory hides the progress bar, drops pending
								// bytes and closes this screen.
								sendMessage(MSG_HIDE_PROGRESS, null);
								coverBytes = null;
								finish();
							}
						}
					}
				}.start();
			}

		}
	}
	
	/**
	 * Runs on the main thread. It opens the crop screen only if the image reached the cache,
	 * passing the extra value 10, and otherwise shows a toast.
	 */
	private void openCropper(boolean saveCoverState) {
		if (saveCoverState) {
			Intent cropIntent = new Intent(MyClassActivity.this,
					CropActivity.class);
			cropIntent.putExtra("com.quarivio.client.shaishufang.intentfrom",
					10);
			startActivity(cropIntent);
		} else {
			Toast.makeText(MyClassActivity.this, "originalBmpData保存到cache失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread and needs a target bid, grid position and bytes. It posts a
	 * multipart upload with uid and bid, and status "1" returns the new image URL through
	 * MSG_COVER_SET.
	 */
	private void uploadCover() {
		if (selectedBid != null && !selectedBid.equals("")
				&& selectedItemNum != null && !selectedItemNum.equals("")
				&& coverBytes != null) {
			coverParser = new CoverUploadParser();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("bid", selectedBid);
			params.put("uid", uid);
			Network.getNetwork(this).httpPostMultiPart(
					"https://bookshelf.example/index.php/api2/book/fixbookimg/",
					params, coverBytes, "attached_file.jpg", coverParser,
					"attached_file");
			ErrorInfo errorInfo = coverParser.getErrorInfo();

			if (errorInfo != null)
				sendMessage(MSG_ERROR, errorInfo.getMessage());
			else {
				if (coverParser.getError() != null
						&& !coverParser.getError().equals("")) {
					sendMessage(MSG_ERROR, coverParser.getError());

				} else {
					// getStatus must be non-null here; any value other than "1" posts
					// MSG_COVER_FAILED.
					if (coverParser.getStatus().equals("1"))
						sendMessage(MSG_COVER_SET,
								coverParser.getImageUrl());
					else
						sendMessage(MSG_COVER_FAILED, null);
				}

			}
		} else {
			// Without a target or bytes nothing is uploaded, and only the progress bar is hidden.
			sendMessage(MSG_HIDE_PROGRESS, null);
		}
	}

	// 11 uploads the cropped image from the cache, 12 discards it
	private void applyPendingCover() {
		// Runs from onResume; coverAction goes back to 0 after either value so the pending result
		// is handled once. If the cache file cannot be loaded, no upload starts.
		if (coverAction == 11) {
			coverBytes = PicUtil.loadBytesDataFromCache("CROPED_IMAGE.jpg");
			if (coverBytes != null) {
				progressBar.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						uploadCover();
					}
				}.start();
			}
			coverAction = 0;
		} else if (coverAction == 12) {
			coverBytes = null;
			coverAction = 0;
		}
	}

	/**
	 * Static, so another screen can set it before this one resumes; applyPendingCover reads and
	 * resets it.
	 */
	public static int coverAction = 0;
	/** Set in coverAction by screens that changed the shelf (crop results use 11 and 12). */
	public static final int ACTION_REFRESH = 1;

	/**
	 * Static flag shared by every instance of this screen.
	 */
	public static boolean pendingFlag = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Read by the handler so messages arriving after destruction do not touch released views.
	 */
	boolean destroyed = false;

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Only MSG_LOADED is removed from the queue; any other pending code is dropped by the
		// destroyed check.
		handler.removeMessages(MSG_LOADED);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.MyClassActicity);
	}

	/**
	 * Stays 0 until loadBooks sets 45 or 150; it is read only while pagingLimited is false.
	 */
	private int pagingThreshold = 0;
}
