/*
 * Shows one user's activity feed in a list and lets the viewer like, comment on, reply to and
 * delete entries. onCreate reads the user id from the intent, builds the list header and footer,
 * wires the buttons and a Handler, then calls loadStatus. The loadStatus callback formats dates,
 * binds StatusAdapter to statusPage's item list and starts a thread that downloads images;
 * loadNextPage appends later pages through mergeNextPage. StatusAdapter draws each StatusInfo by
 * its type code and routes taps to showCommentPopup, the comment input bar, confirm dialogs and
 * other screens. The reply fields set by the popup or by a comment span are what the send button
 * passes to sendComment, while actionBusy and loading keep overlapping requests from starting.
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.StatusApi;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.CommentResult;
import com.quarivio.client.shaishufang.parse.RequestParams2;
import com.quarivio.client.shaishufang.parse.StatusList;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.StatusComment;
import com.quarivio.client.shaishufang.vo.StatusInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * Description:个人动态界面
 */
public class MyStatusActivity extends BaseActivity {
	// --请求参数
	private RequestParams2 likeRequest;// 点赞
	/**
	 * Shared by deleteStatus, unlikeStatus and deleteComment; each of them replaces it with a
	 * fresh object before handing it to its API call.
	 */
	private RequestParams2 deleteRequest;
	// --请求结果
	private StatusList statusPage;// 动态
	/**
	 * Holds only the most recently fetched page; mergeNextPage copies its items into statusPage,
	 * whose item list is the one the adapter shows.
	 */
	private StatusList nextPage;// 下一页

	// --页面控件
	private ListView statusList;
	private ImageView avatarView;
	private TextView nameView;
	private View headerView;
	private View footerView;
	private View setButton;
	private View backButton;

	/**
	 * Also clicked from code by deleteStatus, so a deletion reloads page 1 through the same path
	 * as a manual refresh.
	 */
	private View refreshButton;
	private View sendButton;
	private View commentInputBar;
	private EditText commentInput;
	/**
	 * Rebuilt by every showCommentPopup call and set to null when the back key closes it, which is
	 * why the adapter's toggle checks for null before calling isShowing.
	 */
	private PopupWindow commentPopup;
	private View popupView;
	/**
	 * Null until the first successful load that returns items; every refresh path checks for null
	 * before calling notifyDataSetChanged.
	 */
	private StatusAdapter adapter;
	// --当前查看的用户ID
	private String userId;
	// --软键盘
	private InputMethodManager inputMethodManager;
	/**
	 * True while the comment bar is shown; onKeyDown reads it to decide whether back closes the
	 * bar or the whole screen.
	 */
	private boolean commentInputVisible;
	// --列表分页记数
	private boolean loadingNextPage = false;
	/**
	 * One-based page index sent to getUserStatus: refresh resets it to 1, and loadNextPage raises
	 * it before the request and lowers it again on failure.
	 */
	private int pageNumber = 1;
	/**
	 * Together with replyCommentId and replyTarget, the reply context that the send button hands
	 * to sendComment. The popup's comment icon sets the status id with empty user fields for a
	 * top-level comment; tapping another user's comment names that author as the reply target.
	 */
	String replyToUserId;
	String replyToName;
	String replyCommentId;
	/**
	 * Updated on every scroll callback with the first visible list position, which counts the
	 * header row.
	 */
	private int scrollPosition = 0;
	// 回复动态
	StatusInfo replyTarget;

	// --是否为自己的主页
	private boolean isOwnPage = false;
	// --头像
	private Bitmap avatarBitmap = null;
	public static int defaultPageSize = 2;
	// --动作进行中标识，防止频繁出发
	private boolean actionBusy = false;
	/**
	 * True while a page request is in flight; the refresh button ignores taps until a callback
	 * clears it. actionBusy does the same job for like, unlike and comment requests.
	 */
	private boolean loading = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to run first so the findViewById calls below resolve against the
		// my_status layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_status);
		// -- 获得用户身份信息
		userId = getIntent().getStringExtra("shangshufang.user.id");
		// The header is inflated on its own and added to the list later, so its avatar, name and
		// refresh button are looked up on headerView rather than on the activity.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.friend_status_head, null);
		// --初始化头像姓名控件
		avatarView = (ImageView) headerView.findViewById(R.id.my_tx);
		nameView = (TextView) headerView.findViewById(R.id.my_name);
		// 点赞跟评论的popupwindow
		popupView = LayoutInflater.from(this).inflate(
				R.layout.pop_comment_and_like, null);
		// --初始化评论输入框控件
		commentInputBar = findViewById(R.id.status_comment_input_bg);
		commentInput = (EditText) findViewById(R.id.status_comment_input);
		// --根据用户ID，判断本页面是自己的主页还是好友的主页
		if (meID != null && meID.equals(userId)) {
			isOwnPage = true;
			((TextView) findViewById(R.id.center_text)).setText("我的动态");
			((ImageView) findViewById(R.id.set_buttonimg))
					.setImageResource(R.mipmap.myfollow_icon);
			findViewById(R.id.set_button).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.center_text)).setText("个人动态");
			isOwnPage = false;
		}
		// --刷新按钮
		refreshButton = headerView.findViewById(R.id.refreash_button);
		// Resetting pageNumber to 1 makes loadStatus rebuild the list from the first page; taps
		// are ignored while a load is running.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					pageNumber = 1;
					findViewById(R.id.topbar_progress).setVisibility(
							View.VISIBLE);
					loadStatus();// 加载个人动态
				}
			}
		});
		// --加载列表
		statusList = (ListView) findViewById(R.id.friend_status_ls);
		// The footer starts hidden; loadStatus and loadNextPage show it only when a page returns
		// at least 15 entries.
		footerView = LayoutInflater.from(this).inflate(R.layout.next_page, null);
		footerView.setVisibility(View.GONE);
		// The header must be added before setAdapter, which happens in loadStatus. It occupies
		// list position 0, so every item sits one position after its index in statusPage.
		statusList.addHeaderView(headerView);
		statusList.setDividerHeight(0);

		statusList.addFooterView(footerView);
		// --绑定点击事件
		statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With the header at position 0 and items at 1..n, position n+1 is the footer. For
				// 15 items the footer is position 16, so only a tap on it pages forward.
				if (position == statusPage.getItems().size() + 1) {
					// 工作状态锁，防止翻页时重复调用
					if (!loadingNextPage) {
						loadingNextPage = true;
						visibleNextPageWaiting(footerView);
						// 翻页
						new Thread() {
							@Override
							public void run() {
								loadNextPage();
							}
						}.start();
					}
				}
			}
		});

		// onScroll only records the visible window; onScrollStateChanged acts on it once scrolling
		// stops, so images are fetched once per fling instead of on every frame.
		statusList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisible = 0;
			int visibleCount = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				visibleCount = visibleItemCount;
				scrollPosition = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// loadStatus swaps in an empty StatusList at the start of each load, so this
					// check skips image work while nothing is loaded yet.
					if (statusPage.getItems() != null
							&& statusPage.getItems().size() > 0) {
						final ArrayList<StatusInfo> items = statusPage.getItems();
						// --加载用户头像以及动态图片，关于笔记的图片
						new Thread() {
							@Override
							public void run() {
								// Both threads lock the same item list, so loading images inside
								// the window and releasing images outside it run one after the
								// other rather than interleaved. The message afterwards refreshes
								// rows with the new bitmaps.
								synchronized (items) {
									loadImagesAround(items,
											firstVisible, visibleCount);
								}
								sendMessage(1, null);
							}
						}.start();
						// --释放滑走后的图片
						new Thread() {
							@Override
							public void run() {
								synchronized (items) {
									releaseDistantImages(items,
											firstVisible, visibleCount);
								}
							}
						}.start();
					}
				}
			}
		});
		// Hides the soft keyboard tied to the comment field before finishing the screen.
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -- 隐藏键盘
				inputMethodManager.hideSoftInputFromWindow(
						commentInput.getWindowToken(), 0);
				// -- 退出页面
				finish();
			}
		});

		/**
		 * 设置按钮 点击监听
		 */
		setButton = findViewById(R.id.set_button);
		// Opens MyFocusActivity; the branch for the viewer's own page above is where this button
		// is made visible.
		setButton.setOnClickListener(new View.OnClickListener() {// 设置按钮监听器
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyStatusActivity.this,
						MyFocusActivity.class);
				startActivity(intent);
			}
		});

		// --进度框的消息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// -- 进度框消失
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch (msg.what) {
				// --加载头像、动态图片完成后的界面刷新
				case 1:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					Toast.makeText(MyStatusActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// --发表按钮单击事件
		sendButton = findViewById(R.id.send_comment_bt);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionBusy blocks a send while a like, unlike or comment request is pending.
				// Empty input shows a prompt instead of sending; the reply fields are passed
				// exactly as the popup or comment span last set them.
				if (!actionBusy) {
					// --获取用户输入的内容
					String text = commentInput.getText().toString();
					if (text != null && !"".equals(text)) {
						// --发表评论进度框显示
						findViewById(R.id.topbar_progress).setVisibility(
								View.VISIBLE);
						sendComment(text, replyCommentId, replyToUserId,
								replyToName, replyTarget);
					} else {
						Toast.makeText(MyStatusActivity.this, "请输入内容",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Looked up before the first load; the back and send handlers above read it only when
		// tapped, which is after onCreate has returned.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loadStatus();
	}

	/**
	 * 加载个人动态
	 */
	private void loadStatus() {
		// A fresh StatusList is passed as the last argument and the callback reads its items, so
		// it is the object the response fills; replacing it also drops any pages merged earlier.
		loading = true;
		statusPage = new StatusList();
		StatusApi.getInstance().getUserStatus(userId, pageNumber,
				new ResponseCallback() {
					@Override
					public void onSuccess(ApiResponse response) {
						// 第一页的时候 如果是自己查看自己 那么需要手动添加第一条为状态
						// --如果是我的动态主页，则头部增加用户相关的动态
						if (isOwnPage) {
							// On the own page a blank StatusInfo stamped with the current time in
							// seconds goes first. formatDates then labels it 今天, and the adapter
							// draws it with the my_status_first_item layout.
							StatusInfo statusItem = new StatusInfo();
							statusItem.setTime(System.currentTimeMillis() / 1000
									+ "");
							statusPage.getItems()
									.add(0, statusItem);
						}
						// --如果有动态，则要显示在列表中，或者显示无动态内容
						if (statusPage.getItems().size() > 0) {
							// --调整时间格式
							formatDates();

							// -- 显示列表
							adapter = new StatusAdapter(
									MyStatusActivity.this,
									statusPage.getItems());
							// A new adapter is built on every first-page load, which rebinds the
							// list to the new item list.
							statusList.setAdapter(adapter);
							// 如果有十五条以上 就显示下一页 没有15条以上就不显示
							if (statusPage.getItems().size() >= 15) {
								footerView.setVisibility(View.VISIBLE);
								visibleNextPage(footerView);
							}

							final ArrayList<StatusInfo> items = statusPage.getItems();
							// The first image pass covers items 0..9 plus the three-item margin
							// loadImagesAround adds on each side, i.e. indexes 0..12, clamped to
							// the list size.
							new Thread() {
								@Override
								public void run() {
									// --加载用户头像以及动态图片，关于笔记的图片
									synchronized (items) {
										loadImagesAround(items,
												0, 10);
									}
									sendMessage(1, null);// 显示用户头像
								}
							}.start();
						} else {
							Toast.makeText(MyStatusActivity.this,
									"暂无个人动态", Toast.LENGTH_SHORT).show();
						}
						// loading is cleared only after the list is bound, so a refresh tap can't
						// start while the adapter is being replaced.
						loading = false;
						// -- 进度条消失
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
					}

					@Override
					public void onFailure(String message) {
						loading = false;
						Toast.makeText(MyStatusActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// -- 进度条消失
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
					}
				}, statusPage);
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		loading = true;
		// Incremented before the request so the API is asked for the next page; onFailure undoes
		// it so a later tap asks for the same page again.
		pageNumber += 1;
		nextPage = new StatusList();
		StatusApi.getInstance().getUserStatus(userId, pageNumber,
				new ResponseCallback() {
					@Override
					public void onSuccess(ApiResponse response) {
						// nextPage is the object passed to the call, so its items are the page
						// just fetched.
						if (nextPage.getItems() != null
								&& nextPage.getItems().size() > 0) {

							// --合并下一页数据
							mergeNextPage();
							// --通知数据变化
							adapter.notifyDataSetChanged();
							// --判断是否有下一页

							if (nextPage.getItems().size() >= 15) {
								// Same 15-entry rule as loadStatus, now applied to the page just
								// fetched: a shorter page hides the footer until the next refresh.
								footerView.setVisibility(View.VISIBLE);
								visibleNextPage(footerView);
							} else {
								footerView.setVisibility(View.GONE);
							}

						} else {
							// An empty page hides the footer and shows the no-data message;
							// pageNumber keeps its raised value in this branch.
							footerView.setVisibility(View.GONE);
							Toast.makeText(
									MyStatusActivity.this,
									getString(R.string.nextpage_nodata),
									Toast.LENGTH_LONG).show();
						}
						// --进度框消失
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						// Both flags are cleared together, so the footer and the refresh button
						// accept taps again.
						loadingNextPage = false;
						loading = false;
					}

					@Override
					public void onFailure(String message) {
						pageNumber -= 1;
						loadingNextPage = false;
						loading = false;
						Toast.makeText(MyStatusActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// --进度框消失
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
					}
				}, nextPage);
	}

	/**
	 * 合并页面
	 */
	private void mergeNextPage() {
		// Appends the new items in order to the list the adapter holds, so notifyDataSetChanged
		// shows them. formatDates then runs over the whole list again, so the first new entry's
		// date bar is judged against the last old one.
		for (int i = 0; i < nextPage.getItems().size(); i++) {

			if (statusPage.getItems() != null) {
				statusPage.getItems().add(
						nextPage.getItems().get(i));
			}
		}
		// --调整时间样式
		formatDates();
	}

	/***
	 * 用来确定删除 该条动态
	 */
	private void confirmDeleteStatus(String statusId) {
		// setCancelable(false) makes the dialog close only through its buttons; only the positive
		// button reaches deleteStatus.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								deleteStatus(statusId);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * 删除动态
	 */
	private void deleteStatus(String statusId) {
		// --进度框显示
		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
		deleteRequest = new RequestParams2();
		// On success the list is reloaded with refreshButton.performClick, which resets to page 1
		// and shows the progress bar again while loading.
		StatusApi.getInstance().deleteStatus(statusId, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				Toast.makeText(MyStatusActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				// --加载页面
				refreshButton.performClick();
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(MyStatusActivity.this, message,
						Toast.LENGTH_SHORT).show();
				// --进度框消失
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			}
		}, deleteRequest);
	}

	/**
	 * 1、格式化每个动态的时间 2、格式化时间
	 */
	private void formatDates() {

		if (statusPage != null || statusPage.getItems() != null) {
			for (int i = 0; i < statusPage.getItems().size(); i++) {
				// --取得秒级时间戳
				String dateText = statusPage.getItems().get(i).getTime();
				if (dateText != null && !"".equals(dateText)) {
					// Times are stored as seconds since the epoch in strings; multiplying by 1000
					// gives the milliseconds Calendar expects, so "100" becomes 100000 ms.
					long dataLong = Long.parseLong(dateText);
					Calendar time = Calendar.getInstance();
					time.setTimeInMillis(dataLong * 1000);
					// Calendar.MONTH is zero-based, so adding 1 yields 1..12 for labels such as
					// 3月.
					int month = time.get(Calendar.MONTH) + 1;
					String month_cn = month + "月";
					int date = time.get(Calendar.DATE);
					String date_cn = date + "日";
					statusPage.getItems().get(i)
							.setMonth(month_cn);
					statusPage.getItems().get(i)
							.setDay(date_cn);
					// The first entry always shows its date bar; if it falls on today its month is
					// blanked and its day reads 今天.
					if (i == 0) {
						statusPage.getItems().get(i).setShowDate(true);
						if (TimeUtil.ifToDay(dateText)) {
							statusPage.getItems().get(i).setMonth("");
							statusPage.getItems().get(i).setDay("今天");
						}
					} else {
						// Later entries show the bar only when their day differs from the previous
						// entry's, so a run of same-day entries shares one header. An entry with
						// an empty time skips this whole block and keeps its earlier fields.
						if (TimeUtil.ifSameDay(dateText, statusPage
								.getItems().get(i - 1).getTime())) {
							statusPage.getItems().get(i).setShowDate(false);
						} else {
							statusPage.getItems().get(i).setShowDate(true);
						}
					}
				}
			}
		}
	}

	/**
	 * 显示笔记配图
	 * 
	 * @param view
	 * @param imageList
	 */
	private void showPreviewImages(View view, ArrayList<ManualBook> imageList) {
		// All URLs go into one array before any view is bound, so each thumbnail opens the pager
		// on the full set at its own index. Entries 0..8 map to views image1..image9; a tenth or
		// later entry gets no view. Bitmaps can still be null if loadImagesAround has not reached
		// this entry.
		if (imageList != null) {
			final String urlArray[] = new String[imageList.size()];
			for (int i = 0; i < imageList.size(); i++) {
				urlArray[i] = imageList.get(i).getUrl();
			}
			for (int i = 0; i < imageList.size(); i++) {
				if (i == 0) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image1);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				} else if (i == 1) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image2);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 2) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image3);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 3) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image4);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 4) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image5);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 5) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image6);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 6) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image7);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 7) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image8);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

				else if (i == 8) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.note_preview_image9);
					imageView.setImageBitmap(imageList.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}

			}
		}
	}

	/**
	 * 设置书籍图片
	 * 
	 * @param view
	 * @param imageList
	 */
	private void showBookImages(View view, ArrayList<ManualBook> imageList) {
		if (imageList != null) {
			// --取得图片的URL的Array
			int displayImageNumber = 4;
			// The URL array is capped at four entries to match the four cover views. For six books
			// urlArray has length 4 and the loop below binds only i = 0..3, so every index passed
			// to openImageViewer exists in the array.
			if (imageList.size() > 4) {
				displayImageNumber = 4;
			} else {
				displayImageNumber = imageList.size();
			}
			final String urlArray[] = new String[displayImageNumber];
			for (int i = 0; i < displayImageNumber; i++) {
				urlArray[i] = imageList.get(i).getUrl();
			}
			// Runs over the whole list, but only the first four positions match a view; the rest
			// do nothing.
			for (int i = 0; i < imageList.size(); i++) {
				// --如果第0张图片显示
				if (i == 0) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.book_detail_iv1);
					imageView.setImageBitmap(imageList.get(i).getImage());
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				} else if (i == 1) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.book_detail_iv2);
					imageView.setImageBitmap(imageList.get(i).getImage());
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				} else if (i == 2) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.book_detail_iv3);
					imageView.setImageBitmap(imageList.get(i).getImage());
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				} else if (i == 3) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.book_detail_iv4);
					imageView.setImageBitmap(imageList.get(i).getImage());
					// --绑定点击事件
					final int index = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageViewer(urlArray, index);
						}
					});
				}
			}
		}
	}

	private void likeStatus(String statusId, final StatusInfo status) {
		// actionBusy is set before the request and cleared in both callbacks; the popup icons and
		// the send button check it.
		likeRequest = new RequestParams2();
		actionBusy = true;
		StatusApi.getInstance().likeStatus(statusId, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResponse response) {
				// The local model is updated to match instead of reloading: the current user, from
				// meID and username, is added as a liker and liked becomes the string "true",
				// which showCommentPopup tests to pick like or unlike.
				ArrayList<UserInfo> likerList = status.getLikers();
				UserInfo liker = new UserInfo();
				liker.setId(meID);
				liker.setName(username);
				if (likerList == null) {
					likerList = new ArrayList<UserInfo>();
					likerList.add(liker);
					status.setLikers(likerList);
				} else {
					// The current user is put at the front of the liker list.
					likerList.add(0, liker);
				}
				status.setLiked("true");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				actionBusy = false;
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(MyStatusActivity.this, message,
						Toast.LENGTH_SHORT).show();
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				actionBusy = false;
			}
		}, likeRequest);
	}

	private void unlikeStatus(String statusId, final StatusInfo status) {
		deleteRequest = new RequestParams2();
		actionBusy = true;
		StatusApi.getInstance().unlikeStatus(statusId, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResponse response) {
				// Removes liker entries whose id equals meID and sets liked to "false"; the
				// adapter then rebuilds the name row from the list.
				ArrayList<UserInfo> likerList = status.getLikers();
				UserInfo liker = new UserInfo();
				liker.setId(meID);
				if (likerList != null) {
					for (int i = 0; i < likerList.size(); i++) {
						if (meID.equals(likerList.get(i).getId())) {
							likerList.remove(i);
						}
					}
				}
				status.setLiked("false");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				actionBusy = false;
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(MyStatusActivity.this, message,
						Toast.LENGTH_SHORT).show();
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				actionBusy = false;
			}
		}, deleteRequest);
	}

	/**
	 * 加载图片
	 * 
	 * @param friendList
	 * @param currentStart
	 * @param displayCount
	 */
	private void loadImagesAround(ArrayList<StatusInfo> friendList,
			int currentStart, int displayCount) {
		// Runs on a worker thread. The window is the visible range widened by three on each side
		// and clamped: firstVisible 5 with 4 visible gives start 2 and end 12, so indexes 2..11
		// are processed.
		if (friendList != null) {
			int end = currentStart + displayCount + 3;
			int start = currentStart - 3;
			if (start < 0) {
				start = 0;
			}
			int listSize = friendList.size();
			if (end > listSize) {
				end = listSize;
			}
			for (int i = start; i < end; i++) {
				StatusInfo status = friendList.get(i);
				// --先显示头像、姓名
				if (status.getUser() != null) {
					// --加载用户头像
					if (avatarBitmap == null) {
						// avatarBitmap is filled at most once per activity, from the first item
						// with a user whose picture loads; header views are set through
						// runOnUiThread because this code is not on the UI thread.
						String avataUrl = status.getUser().getAvatarUrl();
						final String userName = status.getUser()
								.getName();
						avatarBitmap = getPicture(avataUrl, 1);
						if (avatarBitmap != null) {
							// 圆角
							final Bitmap rounded = PicUtil
									.getRoundedCornerBitmap(avatarBitmap);
							if (rounded != null) {
								// --直接刷新显示头像
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										avatarView.setImageBitmap(rounded);
									}
								});
							}
						}
						if (userName != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									nameView.setText(userName);
								}
							});
						}
					}

				}
				// --下载图片
				ArrayList<ManualBook> imageList = status.getNoteImages();
				if (imageList != null) {
					for (int j = 0; j < imageList.size(); j++) {
						ManualBook note = imageList.get(j);
						// Only images that are missing and have a URL longer than one character
						// are fetched, so bitmaps already loaded survive later scrolls.
						if (note.getUrl() != null
								&& note.getUrl().length() > 1
								&& note.getImage() == null) {
							note.setImage(getPicture(
									note.getUrl(), 1));
						}
					}
				}
				// --获取关于书籍的图片
				ArrayList<ManualBook> bookImageList = status.getBooks();
				if (bookImageList != null && bookImageList.size() > 0) {
					// At most the first five book covers are fetched, the same cap
					// releaseDistantImages uses when clearing.
					int maxCount = bookImageList.size();
					if (maxCount > 5) {
						maxCount = 5;
					}
					for (int j = 0; j < maxCount; j++) {
						ManualBook book = bookImageList.get(j);
						if (book.getUrl() != null
								&& book.getUrl().length() > 1
								&& book.getImage() == null) {
							book.setImage(getPicture(
									book.getUrl(), 1));
						}
					}
				}
				// -- 通知更新图片
				sendMessage(1, null);
			}
		}
	}

	/**
	 * 清理距离较远的图片
	 * 
	 * @param friendList
	 * @param currentStart
	 * @param displayCount
	 */
	private void releaseDistantImages(ArrayList<StatusInfo> friendList,
			int currentStart, int displayCount) {
		// Clears bitmaps outside the same widened window loadImagesAround uses. With firstVisible
		// 5, 4 visible and 20 items, nearStart is 2 and nearEnd 12, so items 0..1 and 12..19 lose
		// their note images and first five book images; the header avatar is left alone.
		int listSize = friendList.size();
		int nearStart = currentStart - 3;
		int nearEnd = currentStart + displayCount + 3;
		// --清除前方远处的图片
		if (nearStart > 0) {
			// Reached only when nearStart is positive, i.e. the window does not already start at
			// the top of the list.
			for (int i = 0; i < nearStart; i++) {
				StatusInfo status = friendList.get(i);
				// --释放笔记图片
				ArrayList<ManualBook> imageList = status
						.getNoteImages();
				if (imageList != null) {
					for (int j = 0; j < imageList.size(); j++) {
						ManualBook note = imageList.get(j);
						if (note.getImage() != null) {
							note.setImage(null);
						}
					}
				}
				// --释放书籍图片
				ArrayList<ManualBook> bookImageList = status.getBooks();
				if (bookImageList != null && bookImageList.size() > 0) {
					int maxCount = bookImageList.size();
					if (maxCount > 5) {
						maxCount = 5;
					}
					for (int j = 0; j < maxCount; j++) {
						ManualBook book = bookImageList.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
			}
		}
		// --清除尾部远处的图片
		if (listSize > nearEnd) {
			for (int i = nearEnd; i < listSize; i++) {
				StatusInfo status = friendList.get(i);
				// --释放笔记图片
				ArrayList<ManualBook> imageList = status
						.getNoteImages();
				if (imageList != null) {
					for (int j = 0; j < imageList.size(); j++) {
						ManualBook note = imageList.get(j);
						if (note.getImage() != null) {
							note.setImage(null);
						}
					}
				}
				// --释放书籍图片
				ArrayList<ManualBook> bookImageList = status.getBooks();
				if (bookImageList != null && bookImageList.size() > 0) {
					int maxCount = bookImageList.size();
					if (maxCount > 5) {
						maxCount = 5;
					}
					for (int j = 0; j < maxCount; j++) {
						ManualBook book = bookImageList.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
			}
		}
	}

	private void showCommentPopup(final View invoker,
			final StatusInfo statusInfo) {
		// 获取点坐标
		int[] location = new int[2];
		// The anchor's screen position is read first; the update at the end uses it to place the
		// popup to the left of the anchor.
		invoker.getLocationOnScreen(location);
		int anchorLoc_x = location[0];
		int anchorLoc_y = location[1];

		// Width and height come from the background image's minimum size, so the popup is sized to
		// its background.
		final int popupHeight = getResources().getDrawable(
				R.mipmap.status_comment_bg)
				.getMinimumHeight();
		final int popupWidth = getResources().getDrawable(
				R.mipmap.status_comment_bg).getMinimumWidth();
		// A new PopupWindow wraps the shared popupView each time; it is first shown below the
		// anchor, then moved and resized by the update at the end.
		commentPopup = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		commentPopup.showAsDropDown(invoker);
		commentPopup.setFocusable(true);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);

		// The key listener fires only because popupView is made focusable above. Back dismisses
		// the popup and nulls the field, so the adapter's next tap builds a new one.
		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 返回键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					commentPopup.dismiss();
					commentPopup = null;
					result = true;
				}
				return result;
			}
		});

		commentPopup.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// -- 点击弹窗即关闭
						commentPopup.setFocusable(false);
						commentPopup.dismiss();
						return true;
					}
				});
		// --绑定点赞点击事件
		ImageView likeIcon = (ImageView) popupView
				.findViewById(R.id.status_comment_like_iv);
		// liked is compared as the string "true"; the icon and listener chosen here decide whether
		// a tap unlikes or likes. Both listeners ignore the tap while actionBusy is set.
		if ("true".equals(statusInfo.getLiked())) {
			likeIcon.setImageResource(R.drawable.status_comment_like_cancel_un);
			likeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!actionBusy) {
						commentPopup.dismiss();
						findViewById(R.id.topbar_progress).setVisibility(
								View.VISIBLE);
						unlikeStatus(statusInfo.getId(), statusInfo);
					}
				}
			});
		} else {
			likeIcon.setImageResource(R.drawable.status_comment_like_un);
			likeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!actionBusy) {
						commentPopup.dismiss();
						findViewById(R.id.topbar_progress).setVisibility(
								View.VISIBLE);
						likeStatus(statusInfo.getId(), statusInfo);
					}
				}
			});
		}

		// --绑定评论点击事件
		ImageView commentIcon = (ImageView) popupView
				.findViewById(R.id.status_comment_comment_iv);
		commentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commentPopup.dismiss();
				// Sets up a top-level comment: the status id is the target, and the empty reply
				// user fields make sendComment attach no reply user.
				replyCommentId = statusInfo.getId();
				replyToUserId = "";
				replyToName = "";
				replyTarget = statusInfo;
				showCommentInput("请输入评论");
			}
		});
		// Example: an anchor at (600, 300) with a 200x80 background places the popup at (380,
		// 280), sized 200x80.
		commentPopup.update(anchorLoc_x - popupWidth - 20,
				anchorLoc_y - 20, popupWidth, popupHeight);
		commentPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		commentPopup.update();

	}

	/**
	 * Passes the URL array as "images" and the start position as "image_index" to
	 * ImagePagerActivity.
	 */
	private void openImageViewer(String urlArray[], int index) {
		// --打开PageView
		Intent imageIntent = new Intent(MyStatusActivity.this,
				ImagePagerActivity.class);
		imageIntent.putExtra("images", urlArray);
		imageIntent.putExtra("image_index", index);
		startActivity(imageIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the comment bar if it is open and consumes the key; only when the bar
		// is closed does back finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commentInputVisible) {
				onBackPressed();
			} else {
				finish();
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Overridden so that this path only hides the comment bar; finishing the screen is left to
		// onKeyDown.
		hideCommentInput();
	}

	/**
	 * Shows the bar, focuses the field, sets a hint that names the reply target and toggles the
	 * soft keyboard.
	 */
	final void showCommentInput(String hint) {
		commentInputVisible = true;
		commentInputBar.setVisibility(View.VISIBLE);
		commentInput.requestFocus();
		commentInput.setHint(hint);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideCommentInput() {
		commentInputVisible = false;
		// Leaves the keyboard alone; sendComment hides it itself before calling this.
		commentInputBar.setVisibility(View.GONE);
	}

	private CommentResult commentRequest;

	private void sendComment(final String text, String commentId,
			String replyUserId, String replyName, final StatusInfo info) {
		// commentRequest is the object the call fills. A non-empty message in it is treated as a
		// refusal and shown; otherwise the new comment is added locally without a reload.
		commentRequest = new CommentResult();
		actionBusy = true;
		StatusApi.getInstance().sendComment(text, commentId, replyUserId,
				new ResponseCallback() {
					@Override
					public void onSuccess(ApiResponse response) {
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						actionBusy = false;
						if (commentRequest.getMessage() != null
								&& !"".equals(commentRequest.getMessage())) {
							Toast.makeText(MyStatusActivity.this,
									commentRequest.getMessage(), Toast.LENGTH_SHORT).show();
						} else {
							// The new comment takes the id returned in commentRequest, the typed
							// text and the current user as author. A reply user is attached only
							// when replyUserId is non-empty, which decides whether the adapter
							// draws it through addCommentView or addReplyView.
							commentInput.setText("");
							ArrayList<StatusComment> commentList = info.getComments();
							StatusComment comment = new StatusComment();
							comment.setId(commentRequest.getCommentId());
							comment.setContent(text);
							UserInfo author = new UserInfo();
							author.setId(meID);
							author.setName(username);
							comment.setAuthor(author);
							if (replyUserId != null && !"".equals(replyUserId)) {
								UserInfo replyToUser = new UserInfo();
								replyToUser.setId(replyUserId);
								replyToUser.setName(replyName);
								comment.setReplyUser(replyToUser);
							}
							if (commentList == null) {
								commentList = new ArrayList<StatusComment>();
								commentList.add(comment);
								info.setComments(commentList);
							} else {
								commentList.add(comment);
							}
							// -- 关闭键盘+隐藏评论输入框
							inputMethodManager.hideSoftInputFromWindow(
									commentInput.getWindowToken(), 0);
							hideCommentInput();
							// -- 通知列表更新
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(MyStatusActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// --进度框消失
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
						actionBusy = false;
					}
				}, commentRequest);

	}

	/**
	 * Works directly on statusPage's item list, so merged pages and local edits appear after
	 * notifyDataSetChanged. Positions here are item indexes, without the list header.
	 */
	private class StatusAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<StatusInfo> items;

		@Override
		public Object getItem(int position) {
			return getStatus(position);
		}

		public StatusAdapter(Context context, ArrayList<StatusInfo> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public StatusInfo getStatus(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view;
			// convertView is never reused: every call inflates a fresh row, so the addView calls
			// below for book layouts, liker names and comments always start from empty containers.
			// On the own page, index 0 is the synthetic entry from loadStatus and shows only its
			// date labels.
			if (isOwnPage && position == 0) {
				view = inflater.inflate(R.layout.my_status_first_item, null);
				// - -时间日期bar
				((TextView) view.findViewById(R.id.comment_person_date1))
						.setText(getStatus(position).getMonth());
				((TextView) view.findViewById(R.id.comment_person_date2))
						.setText(getStatus(position).getDay());

				// 个人动态输入图标
				ImageView mystatus_setting = (ImageView) view
						.findViewById(R.id.input_mystatus_icon);

				mystatus_setting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			} else {
				view = inflater.inflate(R.layout.my_status_list_item, null);
				// - -动态的发布时间
				((TextView) view.findViewById(R.id.comment_contents_time))
						.setText(TimeUtil.getCnTimeDescription(getStatus(
								position).getTime()));
				// --点击弹出点赞、评论操作框
				final ImageView cancelLike = (ImageView) view
						.findViewById(R.id.status_comments_like);
				// The toggle closes a showing popup and otherwise builds a new one anchored on the
				// like icon; a null popup, never opened or closed by back, also leads to building
				// one.
				view.findViewById(R.id.status_comments_like_op_bg)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (commentPopup != null) {
									if (commentPopup.isShowing()) {
										commentPopup.dismiss();
									} else {
										showCommentPopup(cancelLike,
												getStatus(position));
									}
								} else {
									showCommentPopup(cancelLike,
											getStatus(position));
								}
							}
						});
				// --时间bar，如果是不同天，则显示
				View timeBar = view.findViewById(R.id.status_icon);
				// isShowDate is set by formatDates; INVISIBLE keeps the bar's space in the row
				// instead of collapsing it.
				if (getStatus(position).isShowDate()) {
					timeBar.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.comment_person_date1))
							.setText(getStatus(position).getMonth());
					((TextView) view.findViewById(R.id.comment_person_date2))
							.setText(getStatus(position).getDay());
				} else {
					timeBar.setVisibility(View.INVISIBLE);
				}

				// - -做过那些动作
				TextView typeTV = (TextView) view
						.findViewById(R.id.comment_type_alert);

				if (getStatus(position).getActionText() != null) {
					typeTV.setText(getStatus(position)
							.getActionText());
				}
				// Delete links are shown only on the viewer's own page and go through the
				// confirmation dialog first.
				if (isOwnPage) {
					// - -删掉我的动态
					TextView deleteTV = (TextView) view
							.findViewById(R.id.comment_contents_delect);
					deleteTV.setVisibility(View.VISIBLE);
					deleteTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDeleteStatus(getStatus(position).getId());
						}
					});
				}
				// --笔记类别
				if ("4".equals(getStatus(position).getType())) {
					// Type "4" uses the note layout: the action text names the first book, the
					// content is trimmed and shown, and the note images get their own preview
					// grid.
					if (getStatus(position).getBooks() != null
							&& getStatus(position).getBooks().size() > 0) {
						typeTV.setText("写了关于《"
								+ getStatus(position).getBooks().get(0).getName()
								+ "》的读书笔记");
					}
					// --动态内容显示
					TextView collapseView = (TextView) view
							.findViewById(R.id.collapse_view);
					if (getStatus(position).getContent() != null) {
						collapseView.setText(getStatus(position).getContent().trim());
						collapseView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The static statusInfo has to be set before startActivity; the
								// intent itself carries only the user id and the type code.
								StatusBookDetailActivity.statusInfo = getStatus(position);
								// --跳转到动态笔记
								Intent toStatusBookDetailIntent = new Intent(
										MyStatusActivity.this,
										StatusBookDetailActivity.class);
								toStatusBookDetailIntent.putExtra(
										"shangshufang.user.id", userId);

								toStatusBookDetailIntent.putExtra(
										"shangshufang.status.type", "4");
								startActivity(toStatusBookDetailIntent);
							}
						});
					}
					typeTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							StatusBookDetailActivity.statusInfo = getStatus(position);
							// --跳转到动态笔记
							Intent toStatusBookDetailIntent = new Intent(
									MyStatusActivity.this,
									StatusBookDetailActivity.class);
							toStatusBookDetailIntent.putExtra(
									"shangshufang.user.id", userId);

							toStatusBookDetailIntent.putExtra(
									"shangshufang.status.type", "4");
							startActivity(toStatusBookDetailIntent);
						}
					});
					// --如果配图不空，则显示笔记配图
					ArrayList<ManualBook> imageList = getStatus(position)
							.getNoteImages();
					if (imageList != null && imageList.size() > 0) {
						showPreviewImages(view, imageList);
					} else {
						view.findViewById(R.id.status_contents_note_im_layout)
								.setVisibility(View.GONE);
					}
					view.findViewById(R.id.status_contents_note_layout)
							.setVisibility(View.VISIBLE);
				} else if ("2".equals(getStatus(position).getType())
						|| "3".equals(getStatus(position).getType())) {
					// - -显示一本书详情
					LinearLayout otherContainer = (LinearLayout) view
							.findViewById(R.id.status_other_container);
					// --显示一张图
					View bookLayout = inflater.inflate(
							R.layout.friend_status_one_book, null);
					// Only the first book is shown. The book layout is added to the container even
					// when the list is empty, in which case it stays unfilled.
					ArrayList<ManualBook> bookList = getStatus(position).getBooks();
					if (bookList != null && bookList.size() > 0) {

						typeTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								StatusBookDetailActivity.statusInfo = getStatus(position);
								// --跳转到动态详情页面
								Intent toStatusBookDetailIntent = new Intent(
										MyStatusActivity.this,
										StatusBookDetailActivity.class);
								toStatusBookDetailIntent.putExtra(
										"shangshufang.user.id", userId);
								toStatusBookDetailIntent.putExtra(
										"shangshufang.status.type", "2");
								startActivity(toStatusBookDetailIntent);

							}
						});
						ManualBook book = bookList.get(0);
						// A one-element array, so tapping the cover opens the pager on that image
						// alone.
						final String[] urlArray = { book.getUrl() };

						// --书封面
						ImageView bookImageView = (ImageView) bookLayout
								.findViewById(R.id.book_detail_iv);
						bookImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openImageViewer(urlArray, 0);
							}
						});
						bookImageView.setImageBitmap(book.getImage());

						// --书名
						TextView bookName = (TextView) bookLayout
								.findViewById(R.id.onebook_detail_name);
						bookName.setText(book.getName());

						// 单本书详情界面书名的点击事件
						bookName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatusBookDetailActivity.statusInfo = getStatus(position);
								// --跳转到动态详情页面
								Intent toStatusBookDetailIntent = new Intent(
										MyStatusActivity.this,
										StatusBookDetailActivity.class);
								toStatusBookDetailIntent.putExtra(
										"shangshufang.user.id", userId);
								toStatusBookDetailIntent.putExtra(
										"shangshufang.status.type", "2");
								startActivity(toStatusBookDetailIntent);
							}
						});

						// --作者
						TextView bookWriter = (TextView) bookLayout
								.findViewById(R.id.onebook_detail_category_title);
						bookWriter.setText(book.getWriter());
						// --出版社
						TextView bookPress = (TextView) bookLayout
								.findViewById(R.id.onebook_detail_publish_title);
						bookPress.setText(book.getPress());

					}
					otherContainer.addView(bookLayout);
					view.findViewById(R.id.status_contents_note_layout)
							.setVisibility(View.GONE);
				} else if ("1".equals(getStatus(position).getType())
						|| "5".equals(getStatus(position).getType())) {
					// - -显示四本书详情
					LinearLayout otherContainer = (LinearLayout) view
							.findViewById(R.id.status_other_container);
					// --显示四张图
					View bookLayout = inflater.inflate(
							R.layout.friend_status_four_book, null);
					ArrayList<ManualBook> bookList = getStatus(position).getBooks();
					if (bookList != null && bookList.size() > 0) {
						// Binds up to four covers; the click targets below are wired only when
						// userId is non-null.
						showBookImages(bookLayout, bookList);
						// --显示text
						TextView toptext = (TextView) bookLayout
								.findViewById(R.id.four_book_toptext);
						if (userId != null) {
							toptext.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									StatusBookDetailActivity.statusInfo = getStatus(position);
									// --跳转到动态详情页面
									Intent toStatusBookDetailIntent = new Intent(
											MyStatusActivity.this,
											StatusBookDetailActivity.class);
									toStatusBookDetailIntent.putExtra(
											"shangshufang.user.id", userId);
									toStatusBookDetailIntent.putExtra(
											"shangshufang.status.type", "1");
									startActivity(toStatusBookDetailIntent);
								}
							});
							typeTV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									StatusBookDetailActivity.statusInfo = getStatus(position);
									// --跳转到动态详情页面
									Intent toStatusBookDetailIntent = new Intent(
											MyStatusActivity.this,
											StatusBookDetailActivity.class);
									toStatusBookDetailIntent.putExtra(
											"shangshufang.user.id", userId);
									toStatusBookDetailIntent.putExtra(
											"shangshufang.status.type", "1");
									startActivity(toStatusBookDetailIntent);
								}
							});
						}
						// Up to five names are joined with " , ", and a sixth or later book adds "
						// 等". With six books A..F the text is "A , B , C , D , E 等", and the color
						// span stops at length-1, leaving 等 uncolored.
						StringBuffer toptextBuffer = new StringBuffer();
						int size;
						if (bookList.size() < 5) {
							size = bookList.size();
						} else {
							size = 5;
						}
						for (int i = 0; i < size; i++) {
							String book_name = bookList.get(i).getName();
							if (book_name != null && !"".equals(book_name)) {
								toptextBuffer.append(book_name);
							}
							if (i < size - 1) {
								toptextBuffer.append(" , ");
							}
						}
						if (bookList.size() > size) {
							toptextBuffer.append(" 等");
							String topTextStr = toptextBuffer.toString();
							if (topTextStr != null
									&& topTextStr.length() >= 1) {
								SpannableString spanString = new SpannableString(
										topTextStr);
								ForegroundColorSpan span = new ForegroundColorSpan(
										getResources()
												.getColor(
														R.color.friend_status_liker));
								spanString.setSpan(span, 0,
										topTextStr.length() - 1,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								toptext.setText(spanString);
							}
						} else {
							String topTextStr = toptextBuffer.toString();
							if (topTextStr != null
									&& topTextStr.length() >= 1) {
								SpannableString spanString = new SpannableString(
										topTextStr);
								ForegroundColorSpan span = new ForegroundColorSpan(
										getResources()
												.getColor(
														R.color.friend_status_liker));
								spanString.setSpan(span, 0,
										topTextStr.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								toptext.setText(spanString);
							}

						}

					}
					otherContainer.addView(bookLayout);
					view.findViewById(R.id.status_contents_note_layout)
							.setVisibility(View.GONE);
				}
				// --再处理点赞名字列表
				ArrayList<UserInfo> likerList = getStatus(position)
						.getLikers();
				ArrayList<StatusComment> commentList = getStatus(
						position).getComments();
				// Each liker becomes a TextView that opens that user's MyStatusActivity. A
				// separator is added after every position but the last, including positions whose
				// empty name added no view.
				if (likerList != null && likerList.size() > 0) {
					ViewGroup likerGroup = (ViewGroup) view
							.findViewById(R.id.status_comments_names);
					for (int i = 0; i < likerList.size(); i++) {
						TextView nameText = new TextView(MyStatusActivity.this);
						nameText.setTextColor(getResources().getColor(
								R.color.friend_status_liker));
						String name = likerList.get(i).getName();
						final String likerId = likerList.get(i).getId();
						if (name != null && !"".equals(name)) {
							nameText.setText(name);
							nameText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// --跳转到该用户的动态
									Intent toMyIntent = new Intent(
											MyStatusActivity.this,
											MyStatusActivity.class);
									toMyIntent.putExtra(
											"shangshufang.user.id", likerId);
									startActivity(toMyIntent);
								}
							});
							likerGroup.addView(nameText);
						}
						if (i < likerList.size() - 1) {
							TextView splitTV = new TextView(MyStatusActivity.this);
							splitTV.setTextColor(getResources().getColor(
									R.color.contents_text));
							splitTV.setText(" , ");
							likerGroup.addView(splitTV);
						}
					}
				}
				// Comments without a reply user are drawn as plain comments and the others as
				// replies; comments with no author are skipped either way.
				if (commentList != null && commentList.size() > 0) {
					LinearLayout commentGroup = (LinearLayout) view
							.findViewById(R.id.status_comment_container);
					for (int i = 0; i < commentList.size(); i++) {
						if (commentList.get(i).getReplyUser() == null) {
							if (commentList.get(i).getAuthor() != null) {
								addCommentView(commentGroup, commentList.get(i),
										getStatus(position));
							}
						} else {
							if (commentList.get(i).getAuthor() != null) {
								addReplyView(commentGroup, commentList.get(i),
										getStatus(position));
							}
						}
					}
				}
				// The comment area shows when there are likers or comments; the like row needs
				// likers, and the divider line appears only when both exist.
				if ((commentList != null && commentList.size() > 0)
						|| (likerList != null && likerList.size() > 0)) {
					if (likerList != null && likerList.size() > 0) {
						view.findViewById(R.id.status_comments_like_bg)
								.setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.status_comments_like_bg)
								.setVisibility(View.GONE);
					}

					if (commentList != null && commentList.size() > 0) {
						if (likerList != null && likerList.size() > 0) {

							view.findViewById(R.id.status_comments_line_icon)
									.setVisibility(View.VISIBLE);
						}
					}

					view.findViewById(R.id.status_comments_bg).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.status_comments_bg).setVisibility(
							View.GONE);
				}
			}
			return view;
		}
	}

	// 给 评论的用名字和 自己的名字相加 中间添加冒号 再添加评论的内容
	private void addCommentView(LinearLayout commentGroup,
			StatusComment comment, final StatusInfo info) {
		String content = comment.getAuthor().getName() + ": "
				+ comment.getContent();
		final SpannableStringBuilder commentSp = new SpannableStringBuilder(
				content);
		int endPos = content.indexOf(" ");
		// The text is "name: content", and the first space marks the split. Example: "Li: hi"
		// gives endPos 3, so the author span covers "Li:" (0..3) and the second span covers 3..6.
		final String authorId = comment.getAuthor().getId();
		final String authorName = comment.getAuthor().getName();
		final String commentId = comment.getId();
		final String replyTo = comment.getStatusId();
		// -- 先处理评论人
		commentSp.setSpan(new TextLinkSpan(authorId) {
			@Override
			public void onClick(View view) {
				// -- 跳转到个人主页
				Intent toPersonIntent = new Intent(MyStatusActivity.this,
						MyStatusActivity.class);
				toPersonIntent.putExtra("shangshufang.user.id", authorId);
				startActivity(toPersonIntent);
			}
		}, 0, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// A tap on the rest of the text offers deletion when the current user wrote the comment;
		// for anyone else it sets the reply context to this comment's status id and author and
		// opens the input with a 回复 hint.
		commentSp.setSpan(new TextLinkSpan(authorId) {
			@Override
			public void onClick(View view) {
				if (meID.equals(authorId)) {
					// -- 我的评论，删除
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyStatusActivity.this);
					builder.setMessage("您确定要删除吗？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											deleteComment(commentId,
													info.getComments());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.create().show();
				} else {
					// -- 别人的评论，回复此评论
					replyCommentId = replyTo;
					replyToUserId = authorId;
					replyToName = authorName;
					replyTarget = info;
					showCommentInput("回复" + authorName);
				}
			}
		}, endPos, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// -- 设置评论人的颜色
		commentSp.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.friend_status_liker)), 0,
				endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView commentTV = new TextView(MyStatusActivity.this);
		commentTV.setTextColor(getResources().getColor(
				R.color.friend_status_comment));
		commentTV.setText(commentSp);
		// LinkMovementMethod is what lets the ClickableSpans in this text receive taps.
		commentTV.setMovementMethod(LinkMovementMethod.getInstance());
		commentTV.setBackgroundResource(R.drawable.manual_input_item_bg);
		commentGroup.addView(commentTV);
	}

	private void addReplyView(LinearLayout commentGroup, StatusComment comment,
			final StatusInfo info) {
		// The text is "author 回复  target: content", with two spaces after 回复. Adding 4 to the
		// index of 回复 skips its two characters and both spaces. Example: "A 回复  B: hi" gives
		// firstEndPos 1, secondStartPos 6 and secondEndPos 8, so "B:" spans 6..8.
		String content = comment.getAuthor().getName() + " 回复  "
				+ comment.getReplyUser().getName() + ": " + comment.getContent();
		final SpannableStringBuilder commentSp = new SpannableStringBuilder(
				content);
		int firstEndPos = content.indexOf(" ");
		int secondStartPos = content.indexOf("回复") + 4;
		int secondEndPos = content.indexOf(" ", secondStartPos);
		final String authorId = comment.getAuthor().getId();
		final String authorName = comment.getAuthor().getName();
		final String repliedId = comment.getReplyUser().getId();
		final String commentId = comment.getId();
		final String replyTo = comment.getStatusId();
		// -- 先处理评论人
		commentSp.setSpan(new TextLinkSpan(authorId) {
			@Override
			public void onClick(View view) {
				// -- 跳转到个人主页
				Intent toAuthorIntent = new Intent(MyStatusActivity.this,
						MyStatusActivity.class);
				toAuthorIntent.putExtra("shangshufang.user.id", authorId);
				startActivity(toAuthorIntent);
			}
		}, 0, firstEndPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// Opens the replied-to user's page, using repliedId.
		commentSp.setSpan(new TextLinkSpan(authorId) {
			@Override
			public void onClick(View view) {
				// -- 跳转到个人主页
				Intent toRepliedIntent = new Intent(MyStatusActivity.this,
						MyStatusActivity.class);
				toRepliedIntent.putExtra("shangshufang.user.id", repliedId);
				startActivity(toRepliedIntent);
			}
		}, secondStartPos, secondEndPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// Same delete-or-reply rule as addCommentView, applied from the end of the target's name
		// to the end of the text.
		commentSp.setSpan(new TextLinkSpan(authorId) {
			@Override
			public void onClick(View view) {
				if (meID.equals(authorId)) {
					// -- 我的评论，删除
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyStatusActivity.this);
					builder.setMessage("您确定要删除吗？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											deleteComment(commentId,
													info.getComments());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.create().show();
				} else {
					// -- 别人的评论，回复此评论
					replyCommentId = replyTo;
					replyToUserId = authorId;
					replyToName = authorName;
					replyTarget = info;
					showCommentInput("回复" + authorName);
				}
			}
		}, secondEndPos, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// -- 设置评论人的颜色
		commentSp.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.friend_status_liker)), 0,
				firstEndPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// -- 设置被评论人的颜色
		commentSp.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.friend_status_liker)),
				secondStartPos, secondEndPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView commentTV = new TextView(MyStatusActivity.this);
		commentTV.setTextColor(getResources().getColor(
				R.color.friend_status_comment));
		commentTV.setText(commentSp);
		commentTV.setMovementMethod(LinkMovementMethod.getInstance());
		commentTV.setBackgroundResource(R.drawable.manual_input_item_bg);
		commentGroup.addView(commentTV);
	}

	/**
	 * Base for the comment links: updateDrawState draws linked text in the comment color without
	 * an underline, and each use supplies its own onClick.
	 */
	class TextLinkSpan extends ClickableSpan {
		String targetId;
		public TextLinkSpan(String targetId) {
			this.targetId = targetId;
		}
		
		@Override
		public void onClick(View view) {
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.friend_status_comment));
			ds.setUnderlineText(false);
		}
		
	}

	private void deleteComment(final String commentId,
			final ArrayList<StatusComment> commentList) {
		// On success the matching comment is removed from the status's own list and code 1 is
		// sent, whose handler hides the progress bar and refreshes the rows; on failure only the
		// progress bar is hidden.
		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
		deleteRequest = new RequestParams2();
		StatusApi.getInstance().deleteComment(commentId,
				new ResponseCallback() {

					@Override
					public void onSuccess(ApiResponse response) {
						Toast.makeText(MyStatusActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						if (commentList != null && commentList.size() > 0) {
							for (int i = 0; i < commentList.size(); i++) {
								if (commentId
										.equals(commentList.get(i).getId())) {
									commentList.remove(i);
								}
							}
						}
						sendMessage(1, null);
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(MyStatusActivity.this, message,
								Toast.LENGTH_SHORT).show();
						findViewById(R.id.topbar_progress).setVisibility(
								View.GONE);
					}
				}, deleteRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so TCAgent records this screen as visible while the
		// activity is resumed.
		TCAgent.onPageStart(this, TalkingDataConstants.MyStatusActivity);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.MyStatusActivity);
	}

}
