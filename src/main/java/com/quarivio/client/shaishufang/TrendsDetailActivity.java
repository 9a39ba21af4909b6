/*
 * Shows one timeline entry received as the "trends" extra, then reloads it from the server by id.
 * The user can like, unlike, comment, reply to, share or delete the entry. Each server call shows
 * the progress bar, parses the reply into a BaseModel, and treats code "10000" as success; for
 * writes, a result row greater than 0 is also required, after which loadTrend fetches the entry
 * again. A successful load replaces the trend field, refreshes the adapter, like icon, title and
 * comment hint, and sets result 100. A successful delete sets result 111 instead. Keyboard state
 * is inferred from layout changes of the container and switches the bottom bar between like/share
 * and send.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.TrendsDetialListAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.RowModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 好友动态详情页面
 */
public class TrendsDetailActivity extends BaseActivity implements
		View.OnClickListener,View.OnLayoutChangeListener {

	/**
	 * Replaced by the first timeline element on each successful load, so handlers always act on
	 * the latest server copy.
	 */
	private FriendsTrendModel trend;
	/**
	 * Index in the caller's list, -1 when absent; it is returned in both result intents so the
	 * caller can find the row.
	 */
	private int position;
	private String trendId;
	private String TAG="TrendsDetailActivity";

	private ListView listView;
	private TrendsDetialListAdapter adapter;
	private ImageView likeButton;
	private View progressBar;
	private EditText commentInput;

	private View shareButton;
	private View sendButton;
	private View shadeView;

	/**
	 * A quarter of the display height; the container's bottom edge must move by more than this to
	 * count as the keyboard opening or closing.
	 */
	private int keyboardThreshold;

	/**
	 * Holds the uid passed to replyTo; sendComment adds it as reply_uid only when it is non-empty,
	 * and hiding the keyboard resets it to "".
	 */
	private String replyToName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_detail);

		// 读取传入的数据
		position = getIntent().getIntExtra("position", -1);
		trend = (FriendsTrendModel) getIntent().getSerializableExtra("trends");

		// Without a trend, the activity goes back and returns before initViews, so no views or
		// listeners are set up.
		if (trend == null) {
			onBackPressed();
			return;
		}

		trendId = trend.getId();
		initViews();

		keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 4;

		loadTrend(false,trendId);
	}

	@SuppressLint("InlinedApi")
	public void initViews() {
		progressBar = findViewById(R.id.progressBar1);
		showProgress(false);
		shareButton = findViewById(R.id.iv_share);
		shareButton.setOnClickListener(this);
		
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		showTitle("动态详情");

		listView = (ListView) findViewById(R.id.listview);
		adapter = new TrendsDetialListAdapter(trend, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Image loading is paused for any non-idle scroll state and resumed once the
					// list settles.
					imageloader.resume();
					break;
				default:
					imageloader.pause();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		likeButton = (ImageView) findViewById(R.id.iv_like);
		// The like icon is only set when like data is present; the click handler likewise ignores
		// taps without it.
		if (trend.getLike() != null) {
			setLikeIcon(trend.getLike().isMe());
		}
		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (trend == null || trend.getLike() == null){
					return;
				}
				TCAgent.onEvent(TrendsDetailActivity.this, "A03010201");				
				// The current isMe flag decides whether the tap sends a like or an unlike request.
				if (trend.getLike().isMe()) {
					unlikeTrend();
				} else {
					likeTrend();
				}
			}
		});

		sendButton = findViewById(R.id.ivSend);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(TrendsDetailActivity.this, "A03010203");
				// A null or empty replyToName makes this a plain comment on the entry.
				sendComment(replyToName);
			}
		});
		shadeView = findViewById(R.id.tv_bg);
		shadeView.setVisibility(View.GONE);
		shadeView.setOnClickListener(this);

		setupDeleteButton();

		commentInput = (EditText) findViewById(R.id.et_comment);
		commentInput.setCursorVisible(false);
		if (trend.getUser() != null) {
			commentInput.setHint("为" + trend.getUser().getUsername() + "评论");
		}
		commentInput.setCursorVisible(false);
	}

	/**
	 * 如果是当前用户自己的动态就可以删除
	 */
	private void setupDeleteButton() {
		String userName = AppPrefs.getString(this, "NAME", null);
		// Requires the trend to have a user. The delete button appears only when the stored "NAME"
		// preference equals that user's uid.
		if (userName != null && userName.equals(trend.getUser().getUid())) {
			ImageView iv = (ImageView) findViewById(R.id.ivUpdate);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.mipmap.clean_message);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(TrendsDetailActivity.this);
					alertDialogBuilder.setTitle("是否删除该动态");
					alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion runs only after the user confirms; cancel just closes the
							// dialog.
							deleteTrend();								
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();							
						}
					}).show();			
					
				}
			});
		}
	}

	private void showProgress(boolean flag) {
		if (flag) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void deleteTrend() {
		if (this.trend != null) {
			showProgress(true);

			RequestParams params = new RequestParams();
			params.add("id", trend.getId());
			HttpUtils.post(this, "/api2/timeline/destroy?fmt=json",
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								String response) {
							showProgress(false);
							SSFLog.i(TAG,response);

							BaseModel<RowModel> model = JsonUtils.fromJson(
									response,
									new TypeToken<BaseModel<RowModel>>() {
									});
							// On code "10000" with a row count above 0, the activity returns
							// result 111 with the trend and position, then closes; any other reply
							// only hides the progress.
							if (model != null && "10000".equals(model.getCode())) {
								if (model.getResult().getRow() > 0) {
									Intent data = new Intent();
									data.putExtra("trends_model", trend);
									data.putExtra("position", position);
									setResult(111, data);
									onBackPressed();
								}
							}
						}

						@Override
						public void onFailure(int i, Header[] headers,
								String response, Throwable throwable) {
							showProgress(false);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void replyTo(int position, String uName, String uid) {
		listView.setSelection(position + 1);
		commentInput.setHint("回复" + uName);
		// Showing the keyboard triggers onLayoutChange, which reveals the send button and the
		// shade.
		KeyboardUtils.showKeyboard2(this, commentInput);
		replyToName = uid;
	}

	protected void sendComment(String reply_uid) {

		String comment = commentInput.getText().toString();

		// Blank or whitespace-only input sends nothing and shows a toast; otherwise the trimmed
		// text is posted.
		if (comment != null && comment.trim().length() >= 1) {
			KeyboardUtils.hideKeyboard(this, commentInput);

			showProgress(true);
			RequestParams params = new RequestParams();
			params.add("id", trend.getId());
			params.add("content", comment.trim());
			
			if(reply_uid!=null&&reply_uid.length()>0){
				params.add("reply_uid", reply_uid);
			}
			
			HttpUtils.post(this, "/api2/timeline/comment?fmt=json", params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int i, Header[] headers,
								String response) {
							SSFLog.i(TAG, response);
							showProgress(false);

							BaseModel<RowModel> model = JsonUtils.fromJson(
									response,
									new TypeToken<BaseModel<RowModel>>() {
									});
							if (model != null && "10000".equals(model.getCode())) {
								RowModel rm = model.getResult();
								if(rm!=null&&rm.getRow()>0){									
									// The reload passes true so the list jumps to its last row;
									// the input is cleared only after the server confirms.
									loadTrend(true,trendId);
									commentInput.setText("");									
								}
							} 
						}

						@Override
						public void onFailure(int i, Header[] headers,
								String response, Throwable throwable) {
							showProgress(false);
						}
					});
		} else {
			SSFToast.showToast(getApplicationContext(), "请输入评论");
		}
	}

	public void loadTrend(final boolean needScrollEnd, String id) {
		showProgress(true);
		// The id goes into the URL path, not into request parameters.
		String api = "/api2/timeline/gettimelinebyid/id/" + id + "?fmt=json";
		SSFLog.i(TAG, api);
		HttpUtils.get(this, api, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String response) {
				SSFLog.i(TAG, response);

				BaseModel<TimeLineModel> listModel = JsonUtils.fromJson(
						response,
						new TypeToken<BaseModel<TimeLineModel>>() {
						});
				if(listModel!=null&&("10000".equals(listModel.getCode()))){//获取数据成功
					if(listModel.getResult()!=null){
						List<FriendsTrendModel> list=listModel.getResult().getTimeline();
						// An empty or missing timeline shows a popup with the no_relative_status
						// text, and dismissing it closes the activity.
						if(list==null||list.size()<1){
							UpdatePopupWindow window=new UpdatePopupWindow(TrendsDetailActivity.this);
							window.updateFailed2(getResources().getString(R.string.no_relative_status));
							
							window.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
									onBackPressed();									
								}
							});							
						}else{						
							// Only the first element is used.
							trend=list.get(0);
													
							adapter.setTrendModels(trend);
							if (trend.getLike() != null) {
								setLikeIcon(trend.getLike().isMe());
							}
							setTitleByActionType();

							// Resetting the hint to the author's name also replaces any "reply to"
							// hint that replyTo set.
							commentInput = (EditText) findViewById(R.id.et_comment);
							commentInput.setCursorVisible(false);
							if (trend.getUser() != null) {
								commentInput.setHint("为" + trend.getUser().getUsername() + "评论");
							}
							commentInput.setCursorVisible(false);

							adapter.notifyDataSetChanged();
							
							
							// 返回到主列表页，更新点赞状态
							Intent data = new Intent();
							data.putExtra("position", position);
							data.putExtra("trends_model", trend);
							setResult(100, data);						
							
							if (needScrollEnd) {
								listView.setSelection(adapter.getCount());
							}
						}
					}
				}
				// Reached after any success response, including unparsable replies or a code other
				// than "10000".
				showProgress(false);
			}

			@Override
			public void onFailure(int i, Header[] headers, String response,
					Throwable throwable) {
				showProgress(false);
			}
		});
	}

	private void setLikeIcon(boolean liked) {
		if (liked) {
			likeButton.setImageResource(R.mipmap.icon_like_full);
		} else {
			likeButton.setImageResource(R.mipmap.icon_like_empty);
		}
	}

	private void setTitleByActionType() {
		// Types "2" and "3" share one title; any other value, including null, falls back to the
		// generic title.
		if ("1".equals(trend.getAction_type())) {
			showTitle("收录新书");
		} else if ("2".equals(trend.getAction_type())) {
			showTitle("阅读状态");
		} else if ("3".equals(trend.getAction_type())) {
			showTitle("阅读状态");
		} else if ("4".equals(trend.getAction_type())) {
			showTitle("新笔记");
		} else if ("5".equals(trend.getAction_type())) {
			showTitle("最爱书架");
		} else {
			showTitle("动态详情");
		}
	}

	private void showTitle(String str) {
		TextView tvTitle = (TextView) findViewById(R.id.includeTvTitle);
		tvTitle.setText(str);
	}

	protected void likeTrend() {
		showProgress(true);
		RequestParams params = new RequestParams();
		params.add("id", trend.getId());
		HttpUtils.post(this, "/api2/timeline/like?fmt=json", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							String response) {
						// Scrolls to the row just after the books, which is where the like section
						// is placed, when the book list is set.
						if (trend.getBooks() != null) {
							listView.setSelection(trend.getBooks().size() + 1);
						}
						showProgress(false);

						BaseModel<RowModel> model = JsonUtils.fromJson(
								response,
								new TypeToken<BaseModel<RowModel>>() {
								});
						if (model != null && "10000".equals(model.getCode())) {
							RowModel rm = model.getResult();
							if(rm!=null&&rm.getRow()>0){
								// The flag and icon change right away, before the reload replaces
								// the trend with the server copy.
								setLikeIcon(true);
								trend.getLike().setMe(true);
								loadTrend(false,trendId);
							}
						} 				
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String response, Throwable throwable) {
						showProgress(false);
					}
				});
	}

	protected void unlikeTrend() {
		showProgress(true);
		RequestParams params = new RequestParams();
		params.add("id", trend.getId());
		HttpUtils.post(this, "/api2/timeline/unlike?fmt=json",params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							String response) {
						showProgress(false);

						BaseModel<RowModel> model = JsonUtils.fromJson(
								response,
								new TypeToken<BaseModel<RowModel>>() { });
						if (model != null&&"10000".equals(model.getCode())) {
							RowModel rm = model.getResult();
							if(rm!=null&&rm.getRow()>0){
								// Mirrors likeTrend: the flag and icon are cleared first, then the
								// entry is reloaded.
								trend.getLike().setMe(false);
								setLikeIcon(false);
								loadTrend(false,trendId);
							}
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							String response, Throwable throwable) {
						showProgress(false);
					}
				});
	}

	@Override
	protected void onResume() {
		// 注册软键盘监听
		findViewById(R.id.container).addOnLayoutChangeListener(this); 

		// TalkingData统计页面
		TCAgent.onPageStart(this,
				TalkingDataConstants.StatusBookDetailActivity);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		TCAgent.onPageEnd(this, TalkingDataConstants.StatusBookDetailActivity);
		super.onDestroy();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Example: a 1920-pixel display gives a threshold of 480; a bottom edge moving from 1800
		// to 1000 (a drop of 800) counts as the keyboard showing, and moving back counts as it
		// hiding. Zero values are ignored.
		if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {
			// 软键盘弹出
			commentInput.setCursorVisible(true);
			// Scrolls to the end so the last rows stay visible above the keyboard.
			listView.setSelection(adapter.getCount());
			
			if (likeButton != null) {
				likeButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				
				shadeView.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.GONE);
			}
			shadeView.setVisibility(View.VISIBLE);

		} else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {
			// 软键盘隐藏
			if (trend == null || trend.getUser() == null)
				return;
			commentInput.setHint("为" + trend.getUser().getUsername() + "评论");
			commentInput.setCursorVisible(false);
			
			if (replyToName != null && replyToName.length() > 0) {
				// Resetting it makes the next comment a plain comment unless replyTo runs again.
				replyToName = "";
			}
			
			if (likeButton != null) {
				likeButton.setVisibility(View.VISIBLE);			
				shareButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				
				shadeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_share:
			// Sharing only starts when the trend has books; ShareBooksActivity receives "from" =
			// "TIMELINE" and the trend itself.
			if(this.trend.getBooks()!=null){
				TCAgent.onEvent(this, "A03010202");//点击详情页动态分享按钮				
				Intent intent=new Intent();
				intent.setClass(this, ShareBooksActivity.class);
				intent.putExtra("from", "TIMELINE");
				intent.putExtra("trend", trend);
				startActivity(intent);
			}
			break;
		case R.id.tv_bg:
			// Hiding the keyboard here lets onLayoutChange restore the like and share buttons and
			// remove the shade.
			KeyboardUtils.hideKeyboard(this, commentInput);
			break;
		default:
			break;
		}
	}
}
