/*
 * Shows one private-message conversation with the user passed in the launching Intent, loads it
 * from the server page by page, and lets the user reply, delete single messages or clear the whole
 * thread. Network calls run on plain background threads and report back to the UI thread through
 * the what codes handled by the Handler built in onCreate, or by posting ReplyTask, DeleteTask,
 * ClearAllTask or NextPageTask. Once the first page is shown, the messages list (sorted oldest
 * first) is the same list object the adapter displays, so adding to it changes the rows directly.
 * Whenever the thread changes, MyPrivateMessageListActivity.needsRestart is set. Opening the
 * keyboard triggers a permission check that may block sending with a popup.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.MsgLimitBean;
import com.quarivio.client.shaishufang.parse.MessageListParser2;
import com.quarivio.client.shaishufang.parse.MessageResponseParser;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.BookNoticePopupWindow;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.PrivateMessage;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息列表，我的消息-私信详细页面
 */
public class MyPrivateMessageDetailActivity extends BaseActivity implements OnClickListener {

	private ListView listView;
	private MessageAdapter adapter;
	private EditText messageEdit;
	private ProgressBar progressBar;
	private PopupWindow deletePopup;
	private String headUrl; // 自己头像地址
	private View setButton;
	/**
	 * Id of the other user; it is sent as uid in every list, send and clear request.
	 */
	private String senderId;
	private String senderName;
	private String senderImgUrl;
	private String haveUnread; // YES;NO
	/**
	 * Holds "true" or "false"; onCreate turns a missing or empty extra into "false". It decides
	 * whether an avatar tap opens a profile or just closes this screen.
	 */
	private String fromOtherHome;

	/**
	 * The what codes for the Handler built in onCreate; 5 (next page failed) and 6 (no more data)
	 * are used without a named constant.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_SHOW_TOAST = 2;
	private final int MSG_REFRESH = 3;
	private final int MSG_ERROR = 4;
	private final int MSG_LOAD_COMPLETE = 0;

	/**
	 * Oldest first after sorting; once MSG_SHOW_PROGRESS runs, the adapter holds this same list,
	 * so NextPageTask inserting here changes the rows.
	 */
	ArrayList<PrivateMessage> messages = new ArrayList<PrivateMessage>();
	/**
	 * True from the moment a reply is submitted until sendReply fails or ReplyTask runs, so
	 * onClick ignores further taps on send.
	 */
	private boolean sending = false;
	private View nextPageView;
	/**
	 * hasNextPage says the header row offers older messages; canLoadNextPage is cleared while a
	 * page request runs, so repeated taps on the header start only one request.
	 */
	private boolean hasNextPage = false;
	private boolean canLoadNextPage = true;
	/**
	 * Last page number fetched; loadNextPage raises it before a request and lowers it again on
	 * failure, so a retry asks for the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Filled by fetchNextPage on a worker thread and read afterwards by NextPageTask on the UI
	 * thread.
	 */
	ArrayList<PrivateMessage> nextPageMessages;
	// 限制和非限制
	private MsgLimitBean msgLimit = null;
	/**
	 * Popup shown by checkMessageLimit when the cached msgLimit has status 0, filled with that
	 * limit's book and day counts.
	 */
	private BookNoticePopupWindow bookNoticePopup;
	/**
	 * Set while the limit request is in flight, so repeated layout callbacks do not start a second
	 * one; cleared in onFinish and onFailure.
	 */
	private boolean limitRequesting = false;

	/**
	 * Reads the conversation extras, wires the top bar, list, send box and Handler, then starts
	 * the first-page load on a worker thread and installs the keyboard detector. getExtras() is
	 * used without a check, so the launching Intent must carry these extras.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_message_detail);

		headUrl = AppPrefs.getString(this, "head_url", "");

		Bundle bundle = getIntent().getExtras();
		senderId = bundle.getString("shaishufang.senderID");
		senderName = bundle.getString("shaishufang.senderName");
		senderImgUrl = bundle.getString("shaishufang.senderImgUrl");
		haveUnread = bundle.getString("shaishufang.haveUnread");

		fromOtherHome = bundle.getString("shaishufang.fromOtherhome");
		if (fromOtherHome == null || "".equals(fromOtherHome)) {
			fromOtherHome = "false";
		}
		findViewById(R.id.back_button).setOnClickListener(this);
		((TextView) findViewById(R.id.center_text)).setText(senderName);
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.VISIBLE); // 开始加载
		((ImageView) findViewById(R.id.set_buttonimg)).setImageResource(R.mipmap.clean_message);
		setButton = findViewById(R.id.set_button);
		// The clear-all button stays hidden until there is a message to clear; MSG_SHOW_PROGRESS
		// or ReplyTask shows it.
		setButton.setVisibility(View.GONE);
		setButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview); // 详情列表
		// Any touch on the list closes an open delete popup; returning false lets scrolling and
		// clicks go on as normal.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideDeletePopup();
				return false;
			}
		});

		adapter = new MessageAdapter(this); // 实例化详情列表适配器
		nextPageView = LayoutInflater.from(this).inflate(R.layout.next_page, null); // 载入“加载下一页” 视图

		// Stays hidden until the first page holds 20 or more messages and the view is added as the
		// list header.
		nextPageView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 加载下一页点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						hideDeletePopup();
						// Position 0 is the header only when it was added; hasNextPage rules out
						// an ordinary first message, and canLoadNextPage is cleared here on the UI
						// thread before the worker starts, so a second tap is ignored.
						if (position == 0 && hasNextPage && canLoadNextPage) {
							canLoadNextPage = false;
							visibleNextPageWaiting(nextPageView); // 显示loading...ProgressBar控件
							new Thread() {
								public void run() {
									loadNextPage();
								}
							}.start();
						}
					}
				});
		findViewById(R.id.send_btn).setOnClickListener(this);
		messageEdit = (EditText) findViewById(R.id.message_edt);
		messageEdit.setOnClickListener(this);

		// Runs on the UI thread; each case updates views on behalf of the worker threads.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_COMPLETE: {
					progressBar.setVisibility(View.GONE);
				}
					break;
				case MSG_SHOW_PROGRESS: {
					progressBar.setVisibility(View.GONE);
					setButton.setVisibility(View.VISIBLE);
					pageIndex = 1;
					// A full first page of 20 suggests older messages exist, so the next-page
					// header is added; with 19 or fewer it never appears. It is added before
					// setAdapter, which older Android versions require for header views.
					if (messages.size() >= 20) {
						listView.addHeaderView(nextPageView);
						visibleNextPage(nextPageView);
						hasNextPage = true;
					}
					// The adapter keeps this very list, not a copy.
					adapter.setItems(messages);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Scrolls to the newest message at the bottom.
					listView.setSelection(adapter.getCount() - 1);
					if (haveUnread.equals("YES")) {
						MyPrivateMessageListActivity.needsRestart = true;
					}
				}
					break;
				case MSG_REFRESH: {
					adapter.notifyDataSetChanged();
				}
					break;
				case MSG_ERROR: {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(MyPrivateMessageDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
					break;
				case MSG_SHOW_TOAST: {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(MyPrivateMessageDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
					break;
				// Next-page request failed: the header link comes back and loading is re-enabled,
				// so the user can retry.
				case 5: {
					hasNextPage = true;
					visibleNextPage(nextPageView);
					canLoadNextPage = true;
					Toast.makeText(MyPrivateMessageDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
					break;
				// No more older messages: the header's link and spinner are hidden and hasNextPage
				// stays false, so taps at position 0 are ignored from now on.
				case 6: {
					canLoadNextPage = true;
					hasNextPage = false;
					nextPageView.findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
					nextPageView.findViewById(R.id.nextpage_progress).setVisibility(View.GONE);
					Toast.makeText(MyPrivateMessageDetailActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_SHORT)
							.show();
				}
					break;
				}
			}
		};
		// The first page loads off the UI thread; its result arrives as MSG_SHOW_PROGRESS,
		// MSG_SHOW_TOAST or MSG_LOAD_COMPLETE.
		new Thread() { // 开启一个线程，加载首页
			public void run() {
				sendMessage(MSG_REFRESH, null);
				loadFirstPage();
			}
		}.start();

		final RelativeLayout detailMainRL = (RelativeLayout) findViewById(R.id.rl_container);
		// Treats a large gap between the root view and this container as an open soft keyboard.
		// The callback fires on every layout pass, so checkMessageLimit relies on its own guards
		// against repeated work.
		detailMainRL.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Example: root height 1920 and container height 1200 give 720, which is over 100,
				// so the keyboard counts as shown; an equal height gives 0 and counts as hidden.
				int heightDiff = detailMainRL.getRootView().getHeight() - detailMainRL.getHeight();

				SSFLog.v("MyPrivateMessageDetailActivity",
						"detailMainRL.getRootView().getHeight() = " + detailMainRL.getRootView().getHeight());
				SSFLog.v("MyPrivateMessageDetailActivity", "detailMainRL.getHeight() = " + detailMainRL.getHeight());

				if (heightDiff > 100) { // 键盘弹出状态
					SSFLog.d("MyPrivateMessageDetailActivity", "键盘弹出状态");
					checkMessageLimit();

				} else { // 键盘收起状态
					SSFLog.d("MyPrivateMessageDetailActivity", "键盘收起状态");
				}
			}
		});
		bookNoticePopup = new BookNoticePopupWindow(this);
	}

	/**
	 * Blocking fetch of page 1, so it must only run on a worker thread. An error shows a toast; a
	 * non-empty result replaces messages and is sorted oldest first before the UI is told; an
	 * empty result just stops the spinner.
	 */
	public void loadFirstPage() { // 首页
		String url = "http://api.example/index.php/api2/message/list?uid=" + senderId + "&page_index=1" + "&fmt=xml";
		MessageListParser2 parser = new MessageListParser2();
		Network.getNetwork(this).httpGetUpdate(url, parser, this);
		ErrorInfo info = parser.getError();
		if (info != null) {
			sendMessage(MSG_SHOW_TOAST, info.getMessage());
		} else if (parser.getMessages() != null && parser.getMessages().size() > 0) {
			messages = parser.getMessages();
			Collections.sort(messages, new TimeComparator());
			sendMessage(MSG_SHOW_PROGRESS, null); // 刷新
		} else {
			sendMessage(MSG_LOAD_COMPLETE, null);
		}
	}

	/**
	 * Example: with pageIndex 1 it asks for page 2; if that fails, pageIndex returns to 1. On
	 * success the merge runs on the UI thread through NextPageTask.
	 */
	private void loadNextPage() {
		pageIndex++;
		if (fetchNextPage() == false)
			pageIndex--;
		else
			handler.post(new NextPageTask());
	}

	/**
	 * Returns true only when the page holds at least one message; on a parser error it sends what
	 * 5, on an empty or missing list what 6.
	 */
	private boolean fetchNextPage() {
		boolean success = false;
		String url = "http://api.example/index.php/api2/message/list?uid=" + senderId + "&page_index=" + pageIndex + "&fmt=xml";
		MessageListParser2 parser = new MessageListParser2();
		Network.getNetwork(this).httpGetUpdate(url, parser, this);
		ErrorInfo info = parser.getError();
		if (info != null)
			sendMessage(5, info.getMessage());
		else if (parser.getMessages() != null) {
			nextPageMessages = parser.getMessages();
			if (nextPageMessages.size() <= 0)
				sendMessage(6, null);
			else
				success = true;
		} else {
			sendMessage(6, null);
		}
		return success;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.set_button:
			// Logs the clear-all tap with TCAgent before asking for confirmation.
			TCAgent.onEvent(this, "A01010400");
			confirmClearAll();
			break;
		// Ignored while an earlier reply is still being sent.
		case R.id.send_btn:
			if (sending == false) {
				trySendReply();
			}
			break;
		case R.id.message_edt:
			// Tapping the input jumps the list to the newest message.
			listView.setSelection(adapter.getCount() - 1);
			break;
		}
	}

	/**
	 * 检测后台配置的站内信发送权限
	 */
	private void checkMessageLimit() {
		// Guards run in order: an open popup ends the check; a cached limit decides without a
		// request; otherwise one request starts unless another is running. Status 1 allows sending
		// and does nothing; status 0 hides the keyboard and shows the popup; any other status does
		// nothing.
		SSFLog.i("MyPrivateMessageDetailActivity", "getMsgLimit");
		if (bookNoticePopup.isShowing()) {
			return;
		}
		if (null != msgLimit) {
			if (1 == msgLimit.getStatus()) {
				return;
			} else if (msgLimit.getStatus() == 0) {
				KeyboardUtils.hideKeyboard(this, messageEdit);
				bookNoticePopup.setlimitNums(String.valueOf(msgLimit.getBooks_num()),
						String.valueOf(msgLimit.getDays_num()));
				bookNoticePopup.show("\u60A8\u8FD8\u6CA1\u6709\u53D1\u9001\u7AD9\u5185\u4FE1\u7684\u6743\u9650...");
			}
		} else if (!limitRequesting) {
			HttpUtils.get(MyPrivateMessageDetailActivity.this, "/api2/message/limit?fmt=json", new SSFResponseHandler(null) {

				@Override
				public void onStart() {
					limitRequesting = true;
					super.onStart();
				}

				@Override
				public void onFinish() {
					limitRequesting = false;
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					BaseModel<MsgLimitBean> result = JsonUtils.fromJson(responseBody,
							new TypeToken<BaseModel<MsgLimitBean>>() {
							});
					// Only code "10000" counts as success; the result is then cached in msgLimit
					// for the life of this screen, so later keyboard openings reuse it without a
					// new request.
					if (result != null && "10000".equals(result.getCode())) {
						msgLimit = result.getResult();
						if (null == msgLimit) {
							return;
						}
						if (1 == msgLimit.getStatus()) {
							return;
						} else if (msgLimit.getStatus() == 0) {
							KeyboardUtils.hideKeyboard(MyPrivateMessageDetailActivity.this, messageEdit);
							bookNoticePopup.setlimitNums(String.valueOf(msgLimit.getBooks_num()),
									String.valueOf(msgLimit.getDays_num()));
							bookNoticePopup.show("\u60A8\u8FD8\u6CA1\u6709\u53D1\u9001\u7AD9\u5185\u4FE1\u7684\u6743\u9650...");
						}
					}
					// The base handler still receives the response after the checks above.
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					limitRequesting = false;
					super.onFailure(statusCode, headers, responseBody, error);
				}
			});
		}
	}

	/**
	 * Validates on the UI thread, then sends on a worker thread; blank or whitespace-only text
	 * shows a hint and sends nothing.
	 */
	private void trySendReply() {
		String text = messageEdit.getText().toString().trim();
		if (text == null || "".equals(text) || text.length() <= 0) {
			Toast.makeText(MyPrivateMessageDetailActivity.this, getString(R.string.messagereplu_hiti), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// Set before the thread starts, so a quick second tap already finds it true.
		sending = true;
		new Thread() {
			public void run() {
				sendReply(messageEdit.getText().toString().trim());
			}
		}.start();
	}

	/**
	 * Only the positive button starts the clear; the neutral button just closes the dialog.
	 */
	private void confirmClearAll() { // 弹出清空对话框
		new AlertDialog.Builder(this).setTitle(getString(R.string.messageAllDelete_sure))
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								startClearAll();
							}
						}.start();
					}
				}).setNeutralButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Starts clearAllOnServer on a further worker thread; its result comes back as ClearAllTask or
	 * MSG_ERROR.
	 */
	private void startClearAll() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread() { // 开启子线程调用服务端方法从服务端清空
			public void run() {
				clearAllOnServer();
			}
		}.start();
	}

	/**
	 * Blocking; the parsed answer falls into three cases. A parser error or a non-empty errorText
	 * shows that text; a non-empty content means the server returned the saved message, which
	 * ReplyTask appends; anything else shows the generic failure string. sending is reset in every
	 * failure branch here and by ReplyTask on success.
	 */
	private void sendReply(String text) {
		MessageResponseParser parser = new MessageResponseParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", senderId));
		params.add(new BasicNameValuePair("content", text));

		Network.getNetwork(this).httpPostUpdate("http://api.example/index.php/api2/message/create", params, parser, this);
		if (parser.getError() != null) {
			sendMessage(MSG_ERROR, parser.getError().getMessage());
			sending = false;
		} else if (parser.getMessage() != null && parser.getMessage().getErrorText() != null
				&& !"".equals(parser.getMessage().getErrorText())) {
			sendMessage(MSG_ERROR, parser.getMessage().getErrorText());
			sending = false;
		} else if (parser.getMessage() != null && parser.getMessage().getContent() != null
				&& !"".equals(parser.getMessage().getContent())) {
			PrivateMessage reply = parser.getMessage();
			handler.post(new ReplyTask(reply));
		} else {
			sendMessage(MSG_ERROR, getString(R.string.messageCreate_faild));
			sending = false;
		}
	}

	/**
	 * Runs on the UI thread after a successful send and appends the message the server returned.
	 */
	private class ReplyTask implements Runnable {
		PrivateMessage entry;

		public ReplyTask(PrivateMessage entry) {
			this.entry = entry;
		}

		public void run() {
			progressBar.setVisibility(View.GONE);
			sending = false;

			// When the first page was empty the adapter was never attached, so it is given
			// messages and set on the list before the reply is added.
			if (messages != null && messages.size() == 0) {
				adapter.setItems(messages);
				listView.setAdapter(adapter);
			}
			setButton.setVisibility(View.VISIBLE);
			// Appends to the adapter's list, which after setItems is messages itself.
			adapter.addItem(entry);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
			messageEdit.setText("");
			MyPrivateMessageListActivity.needsRestart = true;
		}
	}

	/**
	 * Blocking delete of one message by id; any non-empty status in the parsed reply counts as
	 * success. The row has already been removed locally by the confirm dialog before this runs.
	 */
	private void deleteMessage(String id) {
		MessageResponseParser parser = new MessageResponseParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		Network.getNetwork(this).httpPostUpdate("http://api.example/index.php/api2/message/destroy", params, parser,
				this);
		if (parser.getError() != null) {
			sendMessage(MSG_ERROR, parser.getError().getMessage());
		} else if (parser.getMessage() != null && parser.getMessage().getStatus() != null
				&& !"".equals(parser.getMessage().getStatus())) {
			PrivateMessage delete = parser.getMessage();
			handler.post(new DeleteTask(delete));
		} else {
			sendMessage(MSG_ERROR, getString(R.string.messageDelete_faild));
		}
	}

	/**
	 * Blocking clear of the whole thread with senderId; a non-empty result in the parsed reply
	 * counts as success.
	 */
	private void clearAllOnServer() {
		MessageResponseParser parser = new MessageResponseParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", senderId));
		Network.getNetwork(this).httpPostUpdate("http://api.example/index.php/api2/message/remove", params, parser, this);
		if (parser.getError() != null) {
			sendMessage(MSG_ERROR, parser.getError().getMessage());
		} else if (parser.getMessage() != null && parser.getMessage().getResult() != null
				&& !"".equals(parser.getMessage().getResult())) {
			handler.post(new ClearAllTask());
		} else {
			sendMessage(MSG_ERROR, getString(R.string.messageAllDelete_faild));
		}
	}

	/**
	 * Runs on the UI thread after a successful clear.
	 */
	private class ClearAllTask implements Runnable {
		public void run() {
			progressBar.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
			// Clears the adapter's list, which is messages itself, so a later reply finds it empty
			// and takes the re-attach path in ReplyTask.
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			Toast.makeText(MyPrivateMessageDetailActivity.this, getString(R.string.messageAllDelete_successd),
					Toast.LENGTH_SHORT).show();
			MyPrivateMessageListActivity.needsRestart = true;
		}
	}

	/**
	 * Runs on the UI thread after a successful single delete and removes the entry the server
	 * returned.
	 */
	private class DeleteTask implements Runnable {
		PrivateMessage entry;

		public DeleteTask(PrivateMessage entry) {
			this.entry = entry;
		}
		public void run() {
			progressBar.setVisibility(View.GONE);
			adapter.removeItem(entry);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
			Toast.makeText(MyPrivateMessageDetailActivity.this, getString(R.string.messageDelete_successd),
					Toast.LENGTH_SHORT).show();
			MyPrivateMessageListActivity.needsRestart = true;
		}
	}

	/**
	 * Places a popup with a delete button over the tapped bubble v, whose window position is x,y.
	 * The popup is as wide as the wider of v and the delete icon, and the narrower part is centred
	 * inside it with equal side margins.
	 */
	private void showDeletePopup(View v, int gravity, int x, int y) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.icontext, null);
		TextView bottomView = (TextView) contentView.findViewById(R.id.addbottom);
		View deleteView = contentView.findViewById(R.id.me_delete_btn);
		int b_height = getResources().getDrawable(R.mipmap.message_delete).getMinimumHeight();
		int b_width = getResources().getDrawable(R.mipmap.message_delete).getMinimumWidth();
		if (b_width >= v.getWidth()) {
			LayoutParams delete_lp = deleteView.getLayoutParams();
			delete_lp.width = b_width;
			deleteView.setLayoutParams(delete_lp);
			LayoutParams bottom_lp = bottomView.getLayoutParams();
			bottom_lp.height = v.getHeight();
			bottom_lp.width = b_width;
			((RelativeLayout.LayoutParams) bottom_lp).setMargins((b_width - v.getWidth()) / 2, 0, (b_width - v.getWidth()) / 2, 0);
			bottomView.setLayoutParams(bottom_lp);
		} else {
			LayoutParams delete_lp = deleteView.getLayoutParams();
			delete_lp.width = v.getWidth();
			((RelativeLayout.LayoutParams) delete_lp).setMargins((v.getWidth() - b_width) / 2, 0, (v.getWidth() - b_width) / 2, 0);
			deleteView.setLayoutParams(delete_lp);
			LayoutParams bottom_lp = bottomView.getLayoutParams();
			bottom_lp.height = v.getHeight();
			bottom_lp.width = v.getWidth();
			bottomView.setLayoutParams(bottom_lp);
		}
		// 删除点击菜单
		if (null == deletePopup) {
			// A new popup is created and shown only when none is showing; an open one is kept and
			// only moved and resized by update below.
			deletePopup = new PopupWindow(contentView);
			deletePopup.showAtLocation(v, gravity, 0, y - v.getHeight() / 2);
		} else if (!deletePopup.isShowing()) {
			deletePopup = new PopupWindow(contentView);
			deletePopup.showAtLocation(v, gravity, 0, y - v.getHeight() / 2);
		}
		// The popup sits one icon height above the bubble; if that leaves 50 px or less, 100 is
		// used instead. Example: y 120 and icon height 80 give 40, so 100 is used.
		int temp = y - b_height;
		if (b_width >= v.getWidth()) {
			deletePopup.update(x - (b_width - v.getWidth()) / 2, temp <= 50 ? 100 : temp, b_width,
					v.getHeight() + b_height);
		} else {
			deletePopup.update(x, temp <= 50 ? 100 : temp, v.getWidth(), v.getHeight() + b_height);
		}

		// The bubble's tag is its PrivateMessage; copying it lets the confirm dialog know which
		// message to delete.
		deleteView.setTag(v.getTag());
		deleteView.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(MyPrivateMessageDetailActivity.this);
				dialog.setMessage("确认删除").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								hideDeletePopup();
								Object entry = v.getTag();
								if (entry instanceof PrivateMessage) {
									final PrivateMessage e = (PrivateMessage) entry;
									// Removed locally at once; the server call follows on a worker
									// thread and reports back as DeleteTask or MSG_ERROR.
									adapter.removeItem(e);
									adapter.notifyDataSetChanged();
									if (adapter.getCount() == 0) {
										setButton.setVisibility(View.INVISIBLE);
									}
									v.setVisibility(View.INVISIBLE);
									progressBar.setVisibility(View.VISIBLE);
									new Thread() {
										public void run() {
											deleteMessage(e.getId()); // 调用服务端方法删除
										}
									}.start();
									MyPrivateMessageListActivity.needsRestart = true;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								hideDeletePopup();
							}
						});
				AlertDialog alert = dialog.create();
				alert.show();
			}
		});

		// Tapping the area over the bubble closes the popup without deleting anything.
		bottomView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.setVisibility(View.INVISIBLE);
				((TextView) v).setText("");
				deletePopup.setAnimationStyle(R.anim.in_from_down);
				deletePopup.dismiss();
			}
		});
	}

	/**
	 * Safe to call at any time; does nothing when no popup exists or it is already closed.
	 */
	private void hideDeletePopup() {
		if (null != deletePopup && deletePopup.isShowing()) {
			deletePopup.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so TCAgent records time spent on this screen.
		TCAgent.onPageStart(this, TalkingDataConstants.MyPrivateMessageDetailActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.MyPrivateMessageDetailActivity);
	}

	/**
	 * Shows the conversation in two row layouts: type "0" messages use the friend layout with
	 * senderImgUrl as avatar, others the own layout with headUrl. Each row's views carry their
	 * PrivateMessage as a tag, which the three shared click listeners read.
	 */
	private class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private View.OnClickListener contentClickListener; // 消息文本框点击事件监听
		private View.OnClickListener deleteClickListener; // 删除文本框点击事件监听
		private View.OnClickListener avatarClickListener; // 用户头像点击事件监听
		private ArrayList<PrivateMessage> items = new ArrayList<PrivateMessage>();

		public Object getItem(int position) {
			return getEntry(position);
		}

		public MessageAdapter(Context context) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Tapping a bubble toggles the delete popup: it closes one that is open, otherwise
			// opens one at the bubble's window coordinates.
			this.contentClickListener = new View.OnClickListener() {
				public void onClick(final View v) {
					Object entry = v.getTag();
					if (entry instanceof PrivateMessage) {
						final PrivateMessage e = (PrivateMessage) entry;
					}
					if (null != deletePopup && deletePopup.isShowing()) {
						hideDeletePopup();
					} else {
						Object se = v.getTag();
						int[] location = new int[2];
						v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
						int dx = location[0];
						int dy = location[1];
						SSFLog.i("MyPrivateMessageDetailActivity", dx + ":" + dy);
						showDeletePopup(v, Gravity.NO_GRAVITY, dx, dy);
					}
				}
			};

			// Bound to each row's delete button; after confirmation it removes the entry from the
			// adapter list and deletes it on the server in the background.
			this.deleteClickListener = new View.OnClickListener() { // 删除动作
				public void onClick(final View v) {
					Object entry = v.getTag();
					if (entry instanceof PrivateMessage) {
						final PrivateMessage e = (PrivateMessage) entry;
						AlertDialog.Builder dialog = new AlertDialog.Builder(MyPrivateMessageDetailActivity.this);
						dialog.setMessage(getString(R.string.messageDelete_sure)).setCancelable(false)
								.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										items.remove(e);
										adapter.notifyDataSetChanged();
										if (items.size() == 0)
											setButton.setVisibility(View.INVISIBLE);
										v.setVisibility(View.INVISIBLE);
										progressBar.setVisibility(View.VISIBLE);
										new Thread() { // 删除动作
											public void run() {
												deleteMessage(e.getId());
											}
										}.start();
									}
								}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = dialog.create();
						alert.show();
						MyPrivateMessageListActivity.needsRestart = true;
					}
				}
			};

			// Type "0" is the other user's message. Tapping it opens that user's home unless this
			// screen came from there, in which case closing returns to it.
			this.avatarClickListener = new View.OnClickListener() { // 消息头像点击动作
				public void onClick(View v) {
					Object entry = v.getTag();
					if (entry instanceof PrivateMessage) {
						PrivateMessage e = (PrivateMessage) entry;
						if (e.getType().equals("0")) {
							if (fromOtherHome.equals("false")) {
								Intent intent = new Intent(MyPrivateMessageDetailActivity.this, OthersHomeActivity2.class);
								intent.putExtra("shaishufang.uid", e.getUserId());
								startActivity(intent);
							} else {
								finish();
							}
						} else {
							if (!fromOtherHome.equals("true")) {
								// Own avatar: unless opened from the other user's home, the
								// message list screen is flagged with shouldFinish as well, then
								// this screen closes.
								MyPrivateMessageListActivity.shouldFinish = true;
							}
							finish();
						}
					}
				}
			};
		}

		public void addItem(PrivateMessage info) {
			this.items.add(info);
		}
		public void removeItem(PrivateMessage info) {
			this.items.remove(info);
		}
		/**
		 * Keeps the given list itself, so later changes to it show up in the rows.
		 */
		public void setItems(ArrayList<PrivateMessage> items) {
			this.items = items;
		}
		public void clearItems() {
			this.items.clear();
		}
		public int getCount() {
			return this.items.size();
		}
		public PrivateMessage getEntry(int position) {
			return this.items.get(position);
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps the type string "0" to 0 and "1" to 1, matching the friend and own layouts chosen
		 * in getView.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = -1;

			if (Integer.valueOf(getEntry(position).getType()) == 0) {
				type = 0;
			} else if (Integer.valueOf(getEntry(position).getType()) == 1) {
				type = 1;
			}
			return type;
		}

		/**
		 * ListView keeps recycled rows apart by view type, so a reused row always has the same
		 * layout and getView can cast its tag to the matching holder.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PrivateMessage entry = getEntry(position);
			boolean isFriend = false;
			if (getItemViewType(position) == 0)
				isFriend = true;
			else if (getItemViewType(position) == 1)
				isFriend = false;

			ViewHolder viewHolder;
			if (convertView == null) {
				if (isFriend) {
					viewHolder = new FriendViewHolder();
					convertView = this.inflater.inflate(R.layout.my_message_detail_item_friend, parent, false);
					viewHolder.deleteButton = (Button) convertView.findViewById(R.id.sender_delete_btn);
					viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.sender_portrait_imgview);
					viewHolder.contentView = (TextView) convertView.findViewById(R.id.sender_content_txtview);
					viewHolder.contentBackground = convertView.findViewById(R.id.sender_content_txtview_bg);
					viewHolder.timeView = (TextView) convertView.findViewById(R.id.sender_time_txtview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = new MeViewHolder();
					convertView = this.inflater.inflate(R.layout.my_message_detail_item_me, parent, false);
					viewHolder.deleteButton = (Button) convertView.findViewById(R.id.me_delete_btn);
					viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.me_portrait_imgview);
					viewHolder.contentView = (TextView) convertView.findViewById(R.id.me_content_txtview);
					viewHolder.contentBackground = convertView.findViewById(R.id.me_content_txtview_bg);
					viewHolder.timeView = (TextView) convertView.findViewById(R.id.me_time_txtview);
					convertView.setTag(viewHolder);
				}
			} else {
				if (isFriend)
					viewHolder = (FriendViewHolder) convertView.getTag();
				else
					viewHolder = (MeViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the delete button is hidden and every tag and listener is
			// reset on each bind.
			viewHolder.deleteButton.setVisibility(View.GONE);
			viewHolder.deleteButton.setOnClickListener(deleteClickListener); // 给删除文本框加上监听
			if (isFriend) {
				imageloader.displayImage(senderImgUrl, viewHolder.avatarView, optionsAvatar);
			} else {
				imageloader.displayImage(headUrl, viewHolder.avatarView, optionsAvatar);
			}
			viewHolder.avatarView.setTag(entry);
			viewHolder.avatarView.setOnClickListener(avatarClickListener);
			viewHolder.contentView.setTag(entry);
			viewHolder.contentView.setOnClickListener(contentClickListener);
			viewHolder.deleteButton.setTag(entry);
			viewHolder.contentBackground.setTag(entry);
			// Times are in seconds; appending "000" gives milliseconds, e.g. "1500000000" becomes
			// 1500000000000.
			Long t = Long.parseLong(entry.getTime() + "000");
			int index = position - 1;
			// The label is hidden first because a recycled row may still show an old time. It is
			// shown when this message is more than five minutes (300000 ms) after the one at
			// index; e.g. times 1000 s and 1400 s are 400 s apart, so it appears.
			viewHolder.timeView.setVisibility(View.GONE);
			if (index > 0 && index < getCount()) {
				Long pt = Long.parseLong(items.get(index).getTime() + "000");
				if (t - pt > 5 * 60 * 1000) {
					viewHolder.timeView.setVisibility(View.VISIBLE);
					viewHolder.timeView.setText(TimeUtil.getTimeDesc(entry.getTime()));
				}
			}
			viewHolder.contentView.setText(entry.getContent());
			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs only when the row is inflated.
		 */
		class ViewHolder {
			ImageView avatarView;
			TextView contentView;
			View contentBackground;
			Button deleteButton;
			TextView timeView;
		}

		/**
		 * Empty subclasses give the two layouts distinct holder types for the casts in getView.
		 */
		class MeViewHolder extends ViewHolder {
		}

		class FriendViewHolder extends ViewHolder {
		}
	}

	/**
	 * Runs on the UI thread and merges an older page into the top of messages, then re-enables the
	 * header.
	 */
	private class NextPageTask implements Runnable {
		public void run() {
			Collections.sort(nextPageMessages, new TimeComparator());
			int start = 0;
			for (int i = 0; i < nextPageMessages.size(); i++) { // 从网络返回的数据中取出没有出现在现有列表中的消息
				String id = nextPageMessages.get(i).getId();
				// start ends up one past the last page item whose id equals the id of the current
				// list's last message; with no match it stays 0 and the whole page is used.
				if (id != null && messages != null && id.equals(messages.get(messages.size() - 1).getId())) {
					start = i + 1;
				}
			}
			for (int i = start; i < nextPageMessages.size(); i++) { // 加载消息到列表
				if (messages != null) {
					// i - start counts 0, 1, 2..., so the page goes to the top in its own
					// oldest-first order; e.g. start 3 on a page of 20 puts items 3..19 at
					// positions 0..16.
					messages.add(i - start, nextPageMessages.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			// Re-enabled only after the list is updated, so a new request cannot overlap this
			// merge.
			canLoadNextPage = true;
			visibleNextPage(nextPageView); // 显示“加载下一页”
		}
	}

	/**
	 * Orders messages by numeric time, oldest first; if either time is null the pair counts as
	 * equal. Example: "1700" against "1650" gives 1.
	 */
	private class TimeComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return compareTime((PrivateMessage) o1, (PrivateMessage) o2);
		}

		public int compareTime(PrivateMessage e1, PrivateMessage e2) {
			int ret = 0;
			String t1 = e1.getTime(), t2 = e2.getTime();
			if (t1 != null && t2 != null) {
				long l1 = Long.parseLong(t1), l2 = Long.parseLong(t2); // 比较两者大小
				if (l1 > l2) {
					ret = 1;
				} else if (l1 < l2) {
					ret = -1;
				}
			}
			return ret;
		}
	}

}
