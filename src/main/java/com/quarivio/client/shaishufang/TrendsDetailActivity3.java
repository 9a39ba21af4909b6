/*
 * Shows one timeline trend with its comment list, fetches a fresh copy from the server, and lets
 * the user like, unlike, comment, reply, share, report or delete it. onCreate reads the trend from
 * the launching intent and builds the views with initViews. loadTrend then replaces the shared
 * field trend with the server copy and redraws the adapter, like icon, title and action buttons.
 * like, unlike and sendComment each call loadTrend again once the server reports a changed row.
 * The caller gets result code 100 with the latest trend after each load, or 111 after a delete.
 * When the screen is opened from an OCR create flow, a share banner appears and hideTask fades it
 * out, and onBackPressed sends the user to a fixed screen.
 */
package com.quarivio.client.shaishufang;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.TrendsDetialListAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.ExcerptModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.model.RowModel;
import com.quarivio.client.shaishufang.model.TimeLineBookPost;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.ssfocr.detail.OcrShareActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.BottomPickerPopupWindow;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as its own click listener for the share banner, the background overlay and the share icon.
 * It is registered as the root container's layout listener in onResume, so it can tell when the
 * soft keyboard opens or closes.
 */
public class TrendsDetailActivity3 extends BaseActivity implements OnClickListener, OnLayoutChangeListener {

	private ListView listView;
	private ImageView likeView;
	private EditText commentInput;
	private View sendView;

	private View shareButton;
	/**
	 * Starts as the copy passed in the intent and is replaced on each successful loadTrend; every
	 * handler reads whichever copy is current at the time it runs.
	 */
	private FriendsTrendModel trend;
	private TrendsDetialListAdapter adapter;
	/**
	 * User id sent as reply_uid with the next comment. replyTo sets it, and onLayoutChange resets
	 * it to an empty string when the keyboard closes; sendComment leaves out empty ids, so the
	 * next comment goes to the trend itself.
	 */
	private String replyUid;
	/**
	 * A quarter of the display height in pixels, for example 480 on a 1920-pixel screen.
	 * onLayoutChange only treats a change in the bottom edge larger than this as the keyboard
	 * opening or closing.
	 */
	private int keyboardThreshold;
	/**
	 * List index given by the caller, or -1 when absent. It is handed back unchanged in every
	 * result intent so the caller can find the item.
	 */
	private int position;
	private String trendId;
	private View shareLayout;
	/**
	 * Set before hideTask is scheduled, so the banner timer starts at most once per activity.
	 */
	private boolean shareShown = false;
	
	private View progressView;
	
	private String TAG = "TrendsDetailActivity";
	private View bgView;
	/**
	 * Extra that decides whether the share banner is shown and where onBackPressed leads.
	 */
	private String fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_trends_detail3);

		position = getIntent().getIntExtra("position", -1);
		
		getIntent().getStringExtra("tid");
		fromSource = getIntent().getStringExtra("from");

		trend = (FriendsTrendModel) getIntent().getSerializableExtra("trends");

		// With no trend, the views are never set up and the activity leaves at once.
		if (trend == null) {
			onBackPressed();
		} else {
			trendId = trend.getId();
			
			// For action type "8", this screen is skipped: it opens BookReviewDetailActivity with
			// the book post id when there is one, then leaves either way.
			if ("8".equals(trend.getAction_type())) {
				TimeLineBookPost bookPost = trend.getBook_post();
				if (bookPost != null) {
					Intent i = new Intent(this, BookReviewDetailActivity.class);
					i.putExtra("id", bookPost.getId());
					startActivity(i);
				}
				onBackPressed();
			} else {
				initViews();
				
				// Computed after initViews and before the first load, so the threshold is ready
				// before any keyboard layout change can arrive.
				keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 4;
				loadTrend(false, trendId);
			}
		}
	}

	@SuppressLint("InlinedApi")
	public void initViews() {
				
		progressView = findViewById(R.id.progressBar1);
		// Hidden at first; loadTrend shows it again while the request runs.
		showProgress(false);
		
		shareButton = findViewById(R.id.iv_share);
		shareButton.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});

		setTitleText("动态详情");
		
		listView = (ListView) findViewById(R.id.listview);

		// Built from the intent copy so the list can draw before the server replies; loadTrend
		// later swaps in the fresh model through setTrendModels.
		adapter = new TrendsDetialListAdapter(trend, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while the list moves and resumes when it stops.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageloader.resume();
					break;
				default:
					imageloader.pause();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});

		likeView = (ImageView) findViewById(R.id.iv_like);
		// When the trend has no like data, the icon keeps its layout default and the click handler
		// below returns without a request.
		if (trend.getLike() != null) {
			updateLikeIcon(trend.getLike().isMe());
		}
		likeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (trend == null || trend.getLike() == null) {
					return;
				} else {
					TCAgent.onEvent(TrendsDetailActivity3.this, "A03010201");
					if (trend.getLike().isMe()) {
						unlike();
					} else {
						like();
					}
				}
			}
		});

		sendView = findViewById(R.id.ivSend);
		sendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(TrendsDetailActivity3.this, "A03010203");
				sendComment(replyUid);
			}
		});
		
		// Overlay hidden until the keyboard opens; tapping it routes to onClick, which hides the
		// keyboard.
		bgView = findViewById(R.id.tv_bg);
		bgView.setVisibility(View.GONE);
		bgView.setOnClickListener(this);

		// Also called after each load, so the buttons are bound again for the fresh trend.
		setupActionButtons();

		commentInput = (EditText) findViewById(R.id.et_comment);
		// The cursor stays hidden until onLayoutChange sees the keyboard open.
		commentInput.setCursorVisible(false);
		if (trend.getUser() != null) {
			commentInput.setHint("为" + trend.getUser().getUsername() + "评论");
		}
		commentInput.setCursorVisible(false);
	}
	
	/**
	 * Fills the share banner with the author's avatar and name and the excerpt. The quote is
	 * written only when the excerpt content is non-empty; otherwise the content view is hidden and
	 * the quote view keeps whatever it showed before.
	 */
	private void fillHeader(View view) {
		if (trend != null) {
			UserModel user = trend.getUser();
			if (user != null) {
				ImageView avatar = (ImageView) view.findViewById(R.id.ivAvatar);
				TextView username = (TextView) view.findViewById(R.id.tvUserName);
				
				imageloader.displayImage(user.getHeadurl(), avatar, optionsAvatar);
				username.setText(user.getUsername());
				
				ExcerptModel excerpt = trend.getExcerpt();
				if (excerpt != null) {
					TextView edit = (TextView) view.findViewById(R.id.tvEdit);
					String editText = excerpt.getContent();
					if (TextUtils.isEmpty(editText)) {
						edit.setVisibility(View.GONE);
					} else {
						edit.setVisibility(View.VISIBLE);
						edit.setText(editText);
						
						TextView quote = (TextView) view.findViewById(R.id.tvQuote);
						quote.setText(excerpt.getQuote());
					}
				}
			}
		}
	}
	
	/**
	 * The popup is shown before the request is sent, and the handler only logs the response, so
	 * the user sees the same message whatever the server returns.
	 */
	private void report() {
		UpdatePopupWindow mUpdatePopupWindow = new UpdatePopupWindow(this);

		mUpdatePopupWindow.updateSuccessAutoDismiss(getString(R.string.report_success));

		TCAgent.onEvent(this, "A09020100");
		
		RequestParams params = new RequestParams();
    	params.add("id", trend.getId());
    	params.add("type", "2");
		
    	HttpUtils.post(this, "/api2/report/create?fmt=json",
    			params, new SSFResponseHandler(null) {
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, String responseString) {
    			SSFLog.i(TAG, "json:" + responseString);
    		}
    	});
	}

	/**
	 * Compares the stored "NAME" preference with the trend author's uid. The owner's menu button
	 * offers delete and everyone else's offers report; in both branches the share icon calls share
	 * only when the books list is non-null.
	 */
	private void setupActionButtons() {
		if (trend.getUser() == null) {
			return;
		}
		String uid = AppPrefs.getString(this, "NAME", null);
		if (uid.equals(trend.getUser().getUid())) {
			final ImageView ivUpdate = (ImageView) findViewById(R.id.ivUpdate2);
			ivUpdate.setVisibility(View.VISIBLE);
			ivUpdate.setImageResource(R.mipmap.icon_three_point);
			ivUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteMenu();
				}
			});
			
			final ImageView ivUpdate1 = (ImageView) findViewById(R.id.ivUpdate);
			ivUpdate1.setVisibility(View.VISIBLE);
			ivUpdate1.setImageResource(R.mipmap.icon_share);
			ivUpdate1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (trend.getBooks() != null) {
						share();
					} else {
						Toast.makeText(TrendsDetailActivity3.this, "参数异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			final ImageView ivUpdate = (ImageView) findViewById(R.id.ivUpdate2);
			ivUpdate.setImageResource(R.mipmap.icon_three_point);
			ivUpdate.setVisibility(View.VISIBLE);
			ivUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single-choice picker whose only action closes it and files the report.
					final BottomPickerPopupWindow pop = new BottomPickerPopupWindow(TrendsDetailActivity3.this);
					pop.showBottomChoice(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pop.dismiss();
							report();							
						}
					}, "举报", null, null, null, null);
				}
			});
			
			final ImageView ivUpdate1 = (ImageView) findViewById(R.id.ivUpdate);
			ivUpdate1.setVisibility(View.VISIBLE);
			ivUpdate1.setImageResource(R.mipmap.icon_share);
			ivUpdate1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (trend.getBooks() != null) {
						share();
					} else {
						Toast.makeText(TrendsDetailActivity3.this, "参数异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Action type "7" goes to OcrShareActivity with the excerpt; every other type opens
	 * ShareBooksActivity with the whole trend and the "TIMELINE" source.
	 */
	private void share() {
		if (trend != null && trend.getAction_type().equals("7")) {
			openOcrShare();
		} else {
			TCAgent.onEvent(this, "A03010202");
			
			Intent intent = new Intent();
			intent.setClass(this, ShareBooksActivity.class);
			intent.putExtra("from", "TIMELINE");
			intent.putExtra("trend", trend);
			startActivity(intent);
		}
	}

	/**
	 * Deleting takes two steps: the picker entry opens a confirm dialog, and only its positive
	 * button calls deleteTrend.
	 */
	private void showDeleteMenu() {
		final BottomPickerPopupWindow pop = new BottomPickerPopupWindow(this);
		pop.showBottomChoice(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.hidePop();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TrendsDetailActivity3.this);
				alertDialog.setTitle("是否删除该动态");
				alertDialog
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteTrend();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
			}
		}, "删除", null, null, null, null);
	}
	
	private void showProgress(boolean show) {
		if (show) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * The activity leaves only when the response code is "10000" and at least one row changed. It
	 * then returns code 111 with the trend and position; on any other response it stays open with
	 * the progress hidden.
	 */
	protected void deleteTrend() {
		if (trend == null) {
			return;
		}
		
		showProgress(true);
		
		RequestParams params = new RequestParams();
		params.add("id", trend.getId());
		HttpUtils.post(this, "/api2/timeline/destroy?fmt=json", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers,
							String responseString) {
						showProgress(false);
						
						SSFLog.i(TAG, responseString);

						BaseModel<RowModel> json = JsonUtils.fromJson(
								responseString,
								new TypeToken<BaseModel<RowModel>>() {
								});
						if (json != null && "10000".equals(json.getCode())) {
							if (json.getResult().getRow() > 0) {
								Intent intent = new Intent();
								intent.putExtra("trends_model", trend);
								intent.putExtra("position", position);
								setResult(111, intent);
								onBackPressed();
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
						
					}
				});
	}
	
	/**
	 * Runs on a Timer thread, so the fade is posted to the UI thread. The banner fades to
	 * transparent over 1000 ms and is then set to GONE so it no longer takes clicks.
	 */
	TimerTask hideTask = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					shareLayout.animate().setDuration(1000).alpha(0).setListener(new AnimatorListener() {
												
						@Override
						public void onAnimationStart(Animator animation) {
							shareShown = true;
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
							// Do nothing.
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							shareLayout.setVisibility(View.GONE);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							// Do nothing.
						}
					});
				}
			});
			
			SSFLog.i(TAG, "task is running");
		}
	};
	
	@Override
	public void onBackPressed() {
		// Cancelling and clearing hideTask stops a pending fade, and the null check in loadTrend
		// then keeps a later reload from scheduling it.
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
		
		// For the two OCR sources, the user is taken to a fixed screen with CLEAR_TOP and
		// super.onBackPressed is not called. The early exits in onCreate, the delete path and the
		// empty-result popup all come through here, so they follow the same routing.
		if ("ocr_create_from_book".equals(fromSource)) {
			Intent i = new Intent(this, NewBookDetailActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("ocr_create_from_timeline".equals(fromSource)) {
			Intent i = new Intent(this, SSFMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Called from outside this class with the comment row to answer. It selects the list row after
	 * that position, shows the keyboard, and stores replyId for the next sendComment.
	 */
	public void replyTo(int position, String replyName, String replyId) {

		listView.setSelection(position + 1);
		commentInput.setHint("回复" + replyName);
		KeyboardUtils.showKeyboard2(this, commentInput);

		this.replyUid = replyId;
	}

	protected void sendComment(String replyUid) {
		String content = commentInput.getText().toString();
		// Content that is empty or only whitespace shows a toast and sends nothing; otherwise the
		// trimmed text is posted.
		if (content == null || content.trim().length() < 1) {
			SSFToast.showToast(getApplicationContext(), "请输入评论");
		} else {
			KeyboardUtils.hideKeyboard(this, commentInput);
			showProgress(true);

			RequestParams params = new RequestParams();
			params.add("id", trend.getId());
			params.add("content", content.trim());
			if (replyUid != null && replyUid.length() > 0) {
				params.add("reply_uid", replyUid);
			}

			HttpUtils.post(this, "/api2/timeline/comment?fmt=json",
					params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int i, Header[] headers,
								String responseString) {
							SSFLog.i(TAG, responseString);
							showProgress(false);

							BaseModel<RowModel> json = JsonUtils
									.fromJson(responseString,
											new TypeToken<BaseModel<RowModel>>() {
											});

							if (json != null && "10000".equals(json.getCode())) {

								RowModel result = json.getResult();
								if (result != null) {
									// The input is cleared only after the server reports a changed
									// row, so text from a failed send stays for another try. The
									// reload scrolls to the end, where the new comment is shown.
									if (result.getRow() > 0) {
										loadTrend(true, trendId);
										commentInput.setText("");

									}
								}
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,
								String responseString, Throwable throwable) {
							showProgress(false);
						}
					});
		}

	}

	/**
	 * Fetches the trend by id and uses the first entry of the returned timeline list.
	 * showProgress(false) at the end runs on every success path, including responses that fail to
	 * parse.
	 */
	public void loadTrend(final boolean scrollto , String tid) {
		showProgress(true);

		String url = "/api2/trend/detail/id/" + tid
				+ "?fmt=json";
		SSFLog.i(TAG, url);
		HttpUtils.get(this, url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers,
							String responseString) {
						SSFLog.i(TAG, responseString);

						BaseModel<TimeLineModel> json = JsonUtils
								.fromJson(responseString,
										new TypeToken<BaseModel<TimeLineModel>>() {
										});
						if (json != null && "10000".equals(json.getCode())) {
							if (json.getResult() != null) {
								List<FriendsTrendModel> trends = json.getResult().getTimeline();
								if (trends != null && trends.size()>0) {
									trend = trends.get(0);
									// The adapter gets the new model before notifyDataSetChanged,
									// so the list redraws from the server copy.
									adapter.setTrendModels(trend);
									// The like icon and hint are updated only when the server trend has like and user set.
									if (trend.getLike() != null) {
										updateLikeIcon(trend.getLike().isMe());
									}
									updateTitleByType();
									commentInput = (EditText) findViewById(R.id.et_comment);
									commentInput.setCursorVisible(false);
									if (trend.getUser() != null) {
										commentInput.setHint("为"+ trend.getUser().getUsername() + "评论");
									}
									commentInput.setCursorVisible(false);
									adapter.notifyDataSetChanged();
									Intent intent = new Intent();
									intent.putExtra("position", position);
									intent.putExtra("trends_model", trend);
									// Set on every load so the caller receives the latest like and
									// comment state even when the user just backs out.
									setResult(100, intent);
									setupActionButtons();
									// Selecting adapter.getCount() moves to the last row.
									if (scrollto) {
										listView.setSelection(adapter.getCount());
									}
									
									// The banner appears only for the two OCR sources. Because
									// shareShown is never reset, later reloads show it again but
									// do not start the timer a second time.
									if ("ocr_create_from_book".equals(fromSource) || "ocr_create_from_timeline".equals(fromSource)) {
										shareLayout = findViewById(R.id.llShare);
										findViewById(R.id.llShare).setVisibility(View.VISIBLE);
										shareLayout.setOnClickListener(TrendsDetailActivity3.this);
										fillHeader(shareLayout);
										
										if (!shareShown && hideTask != null) {
											shareShown = true;
											// A TimerTask can be scheduled only once, so
											// shareShown keeps this to one schedule even when
											// loadTrend runs again after a like or comment. After
											// onBackPressed sets hideTask to null, nothing is
											// scheduled here.
											new Timer().schedule(hideTask, 3000);
										}
									} else {
										findViewById(R.id.llShare).setVisibility(View.GONE);
									}
								} else {
									// An empty timeline list means nothing can be shown, so
									// dismissing this popup leaves the screen.
									UpdatePopupWindow mUpdatePopupWindow = new UpdatePopupWindow(TrendsDetailActivity3.this);

									mUpdatePopupWindow.updateFailed2(getResources().getString(R.string.no_relative_status));
									
									mUpdatePopupWindow.setOnDismissListener(new OnDismissListener() {
										
										@Override
										public void onDismiss() {
											onBackPressed();
										}
									});

								}
							}
						}
						showProgress(false);
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
					}
				});

	}

	private void updateLikeIcon(boolean like) {

		if (like) {
			likeView.setImageResource(R.mipmap.icon_like_full3);
		} else {
			likeView.setImageResource(R.mipmap.icon_like_empty3);
		}
	}
	
	/**
	 * Types "2" and "3" share a title; any other type, including "7", falls back to the default
	 * title.
	 */
	private void updateTitleByType() {
		if ("1".equals(trend.getAction_type())) {
			setTitleText("收录新书");
		} else if ("2".equals(trend.getAction_type())) {
			setTitleText("阅读状态");
		} else if ("3".equals(trend.getAction_type())) {
			setTitleText("阅读状态");
		} else if ("4".equals(trend.getAction_type())) {
			setTitleText("新笔记");
		} else if ("5".equals(trend.getAction_type())) {
			setTitleText("最爱书架");
		} else {
			setTitleText("动态详情");
		}
	}
	
	private void setTitleText(String title) {
		((TextView) findViewById(R.id.includeTvTitle)).setText(title);
	}

	/**
	 * The click handler calls this only when trend.getLike() is non-null, which the setMe call
	 * relies on. The icon and flag change locally first, then loadTrend fetches the server's
	 * counts.
	 */
	protected void like() {
		showProgress(true);
		RequestParams params = new RequestParams();
		params.add("id", trend.getId());
		HttpUtils.post(this, "/api2/timeline/like?fmt=json",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers,
							String responseString) {
						// This scrolls past the book rows before the result is parsed, when the
						// book list is set.
						if (trend.getBooks() != null) {
							// This scroll happens before parsing, so it occurs even when the like
							// is not recorded.
							listView.setSelection(trend.getBooks().size() + 1);
						}
						
						showProgress(false);
						BaseModel<RowModel> t = JsonUtils
								.fromJson(responseString,
										new TypeToken<BaseModel<RowModel>>() {
										});
						if (t != null && "10000".equals(t.getCode())) {
							RowModel result = t.getResult();
							
							if (result != null && result.getRow() > 0) {
								updateLikeIcon(true);
								trend.getLike().setMe(true);
								loadTrend(false,trendId);
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
					}
				});
	}

	/**
	 * Mirrors like: on a changed row it clears the local flag and icon, then reloads.
	 */
	protected void unlike() {
		showProgress(true);
		RequestParams params = new RequestParams();
		params.add("id", trend.getId());
		HttpUtils
				.post(this, "/api2/timeline/unlike?fmt=json",
						params, new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int i, Header[] headers,
									String responseString) {
								showProgress(false);
								BaseModel<RowModel> t = JsonUtils
										.fromJson(
												responseString,
												new TypeToken<BaseModel<RowModel>>() {
												});
								if (t != null && "10000".equals(t.getCode())) {
									RowModel result = t.getResult();
									
									if (result != null && result.getRow() > 0) {
										trend.getLike().setMe(false);
										updateLikeIcon(false);
										loadTrend(false,trendId);
									}
								}
							}

							@Override
							public void onFailure(int i, Header[] headers,
									String responseString, Throwable throwable) {
								showProgress(false);
							}
						});
	}
	
	@Override
	protected void onResume() {
		// Registered on resume so onLayoutChange can track the keyboard.
		findViewById(R.id.container).addOnLayoutChangeListener(this);
		
		TCAgent.onPageStart(this, TalkingDataConstants.StatusBookDetailActivity);
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		TCAgent.onPageEnd(this, TalkingDataConstants.StatusBookDetailActivity);
		
		// Cancelling here stops a pending fade from touching the banner after the activity is
		// destroyed.
		if (hideTask != null) {
			hideTask.cancel();
		}
		
		super.onDestroy();
	}
	

	/**
	 * Builds an OcrResultModel from the first book, the trend's dateline and the excerpt. A
	 * missing trend, an empty books list or a missing excerpt each show their own toast instead.
	 */
	private void openOcrShare() {
		if (trend == null) {
			Toast.makeText(this, "动态不存在或网络异常", Toast.LENGTH_SHORT).show();
		} else {
			List<BookModel> books = trend.getBooks();
			if (books == null || books.size() < 1) {
				Toast.makeText(this, "未找到关联书籍", Toast.LENGTH_SHORT).show();
			} else {
				ExcerptModel excerpt = trend.getExcerpt();
				if (excerpt == null) {
					Toast.makeText(this, "书摘异常", Toast.LENGTH_SHORT).show();
				} else {
					BookModel book = books.get(0);					
					Intent i = new Intent(this, OcrShareActivity.class);
					i.putExtra("book", book);
					i.putExtra("user", trend.getUser());
					
					OcrResultModel ocrResult = new OcrResultModel();
					ocrResult.setBook(book);
					ocrResult.setTimeStamp(trend.getDateline());					
					ocrResult.setContent(excerpt.getContent());
					ocrResult.setQuote(excerpt.getQuote());
					i.putExtra("ocr_result", ocrResult);
					
					startActivity(i);
				}
			}
		}
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Check if the layout change is caused by keyboards show.
		if ((oldBottom != 0 && bottom != 0)) {		
			// With a threshold of 480, a bottom edge moving from 1800 to 1100 shrinks by 700,
			// which counts as the keyboard opening. A change of 100 falls in neither branch and is
			// ignored.
			if (oldBottom - bottom > keyboardThreshold) {
				// OK, the listview has been shrunk by a keyboard.
				commentInput.setCursorVisible(true);
				listView.setSelection(adapter.getCount());
				if (likeView!=null) {
					likeView.setVisibility(View.GONE);
					bgView.setVisibility(View.VISIBLE);
				}
				bgView.setVisibility(View.VISIBLE);
			} else {
				// OK, the listview has been enlarged by keyboard hiding.
				if (bottom - oldBottom > keyboardThreshold) {
					if (trend == null || trend.getUser() == null) {
						return;
					}
					commentInput.setHint("为" + trend.getUser().getUsername() + "评论");
					commentInput.setCursorVisible(false);
					if (replyUid != null && replyUid.length() > 0){
						replyUid = "";
					}
					if (likeView!=null) {
						likeView.setVisibility(View.VISIBLE);
						bgView.setVisibility(View.GONE);
					}
		        }
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the banner opens the OCR share screen.
		case R.id.llShare:
			openOcrShare();
			break;
		
		case R.id.tv_bg:
			// Hiding the keyboard grows the layout, and that growth lets onLayoutChange restore
			// the like button and hide this overlay.
			KeyboardUtils.hideKeyboard(this, commentInput);
			break;
		case R.id.ivUpdate:
			if (trend.getBooks() != null) {
				share();
			}
			break;
		}	
	}
}
