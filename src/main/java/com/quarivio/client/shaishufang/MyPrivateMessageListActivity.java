/*
 * Shows the signed-in user's private-message conversations as a list, one row per sender, and lets
 * the user open, page through, delete or clear them. Network calls run on plain background threads
 * and report back through sendHandlerMessage, which posts numbered messages to messageHandler;
 * only the handler touches views. The first page fills messages, and each extra page is added to
 * messages (by appendNewPage) and to the adapter's own list (by handler code 6), so both hold the
 * same PrivateMessageItem objects. loadAvatars fills in missing avatars on those shared objects
 * and asks the adapter to redraw. A successful delete or clear restarts this activity so the list
 * is reloaded from the server.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.MessageListParser;
import com.quarivio.client.shaishufang.parse.ResultParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.PrivateMessageItem;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPrivateMessageListActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ArrayList<PrivateMessageItem> messages;
	private MessageAdapter adapter;
	private ListView listView;
	private View clearButton;
	private View nextPageView;
	private ProgressBar progressBar;
	/**
	 * Public static flags checked in onResume. needsRestart is cleared in onCreate, before the new
	 * instance's first onResume, so a restarted instance does not restart again.
	 */
	public static boolean needsRestart = false;
	public static boolean shouldFinish = false;
	/**
	 * Handler message codes 1 to 5; codes 6 to 9 are used as bare literals in sendHandlerMessage
	 * calls and in handleMessage.
	 */
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	/**
	 * Set on the UI thread when the footer is tapped and cleared by loadMoreMessages on either
	 * outcome, so only one next-page request runs at a time.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Page last requested. The first load sends no page_index, so the first footer tap asks for
	 * page_index=2.
	 */
	private int pageIndex = 1;
	/**
	 * Last page fetched by loadNextPage; appendNewPage reads it and it is passed as the object of
	 * handler code 6.
	 */
	private ArrayList<PrivateMessageItem> newMessages;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_list);
		initViews();
		needsRestart = false;
		// The request blocks, so it runs off the UI thread; results arrive through messageHandler.
		new Thread(){
			public void run() {
				loadMessageList(true, 1);
			} 
			}.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(MyPrivateMessageListActivity.this, TalkingDataConstants.MyPrivateMessageListActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(MyPrivateMessageListActivity.this, TalkingDataConstants.MyPrivateMessageListActivity);
		if ( needsRestart ) {
			Intent intent = new Intent(MyPrivateMessageListActivity.this, MyPrivateMessageListActivity.class);
			startActivity(intent);
			finish();
		}
		// The flag is static and shared by every instance, so it is reset before finishing;
		// otherwise the next instance would finish on its first resume too.
		if  ( shouldFinish == true ){
			shouldFinish = false;
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initViews(){ 
		findViewById(R.id.back_button).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.center_text);
		titleText.setText("私信列表");
		progressBar = (ProgressBar)findViewById(R.id.topbar_progress);
		clearButton = findViewById(R.id.set_button);
		ImageView clearImage = (ImageView)findViewById(R.id.set_buttonimg);
		clearImage.setImageResource(R.mipmap.clean_message);
		clearButton.setOnClickListener(this);
		// The footer starts hidden and is shown by handler code 1 only when the first page has at
		// least two rows.
		nextPageView = LayoutInflater.from(this).inflate(R.layout.next_page, null);
		nextPageView.setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.listview);
		listView.addFooterView(nextPageView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A long press on the footer gives a position past the adapter's list, getItemAt
				// returns null, and false is returned so no dialog opens.
				final PrivateMessageItem longItem = adapter.getItemAt(position);
				if ( longItem == null ) {
					return false;
				}
				final String senderId = longItem.getSenderId();
				
				new AlertDialog.Builder(MyPrivateMessageListActivity.this)
				.setTitle(MyPrivateMessageListActivity.this.getString(R.string.messageUserListDelete_sure))
				.setPositiveButton(MyPrivateMessageListActivity.this.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Hidden again by code 2 on failure; on success code 3 replaces
								// the activity.
								progressBar.setVisibility(View.VISIBLE);
								new Thread() {
									public void run() {
										deleteUserMessages(senderId);
									}
								}.start();
							}
						})
				.setNeutralButton(MyPrivateMessageListActivity.this.getString(R.string.cancle),
						 new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						 }).show();
				return true;
			}
		});
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		
	}
	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
			case R.id.back_button:
				finish(); 
				break;
			case R.id.set_button:
				confirmClearMessages();
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adaView, View view, int position,
			long id) {
		// The footer comes after the adapter's rows, so its position equals the row count. With 2
		// rows loaded, tapping the footer gives position 2 == messages.size().
		if ( position == messages.size() ) {
			if ( isLoadingMore == false ) {
				isLoadingMore = true;
				visibleNextPageWaiting(nextPageView);
				new Thread() {
					public void run() {
						loadMoreMessages();
					}
				}.start();
			}
		}
		else {
			PrivateMessageItem messageItem = adapter.getItemAt(position);
			if ( messageItem != null ) {
				String senderId = messageItem.getSenderId();
				String senderName = messageItem.getSenderName();
				String senderImgUrl = messageItem.getSenderImgUrl();
				Intent intent = new Intent(MyPrivateMessageListActivity.this, MyPrivateMessageDetailActivity.class);
				intent.putExtra("shaishufang.senderID", senderId);
				intent.putExtra("shaishufang.senderName", senderName);
				intent.putExtra("shaishufang.senderImgUrl", senderImgUrl);
				// A null, empty or "0" unread count means nothing unread; the detail screen
				// receives the string "NO" or "YES".
				if( messageItem.getUnreadCount() == null || "".equals(messageItem.getUnreadCount()) || "0".equals(messageItem.getUnreadCount()) ) {//no unread messages
					intent.putExtra("shaishufang.haveUnread", "NO");
				}
				else {//have unread messages
					intent.putExtra("shaishufang.haveUnread", "YES");
				}
				startActivity(intent);
			}
		}
		
	}
	private void loadMoreMessages() {
		// Advanced before the request because loadNextPage builds its URL from it, and rolled back
		// on failure so the next tap asks for the same page. Example: pageIndex 1 becomes 2, page
		// 2 comes back empty, code 7 is sent and pageIndex returns to 1.
		pageIndex++;
		boolean valid = loadNextPage();
		if( !valid ) {//no more messages or an error happened
			pageIndex--;
			isLoadingMore = false;
		}
		else {
			// appendNewPage grows messages, which the footer-position check and loadAvatars use;
			// code 6 grows the adapter's list on the UI thread.
			appendNewPage();
			sendHandlerMessage(6, newMessages);
			isLoadingMore = false;
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs on the main thread and may update views.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case codeOne: {
				// The adapter keeps its own list, so this copies the first page into it. Later
				// pages are added to it when each next page finishes.
				adapter.appendItems(messages);
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				if ( messages != null && messages.size() == 0 ){
					clearButton.setVisibility(View.GONE);
				}
				else {
					clearButton.setVisibility(View.VISIBLE);
				}
				// Two is the page_size that loadNextPage requests, so the footer appears only when
				// the first result holds at least that many rows.
				if ( messages.size() >= 2 ) {					
					nextPageView.setVisibility(View.VISIBLE);
					visibleNextPage(nextPageView);
				}
				break;
			}
			case codeTwo: {
				String resultStr = (String)msg.obj;
				Toast.makeText(MyPrivateMessageListActivity.this, resultStr, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;
			}
			case codeThree: {
				String result = (String) msg.obj;
				Toast.makeText(MyPrivateMessageListActivity.this, result, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MyPrivateMessageListActivity.this, MyPrivateMessageListActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case codeFour: {
				adapter.notifyDataSetChanged();
				break;
			}
			case codeFive: {
				String errorStr = (String)msg.obj;
				Toast.makeText(MyPrivateMessageListActivity.this, errorStr, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;
			}
			// msg.obj is the newMessages list; the footer is switched back from its waiting state
			// before the rows are added.
			case 6://next page finished
				visibleNextPage(nextPageView);
				adapter.appendItems((ArrayList<PrivateMessageItem>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 7://there is no more data
				// The footer is removed, so later taps cannot start further page loads.
				listView.removeFooterView(nextPageView);
				Toast.makeText(MyPrivateMessageListActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
				break;
			case 8://request error
				String errormsg = (String)msg.obj;
				Toast.makeText(MyPrivateMessageListActivity.this, errormsg, Toast.LENGTH_LONG).show();
				break;
			case 9://load next page error
				// The footer is restored so the user can tap it again to retry.
				visibleNextPage(nextPageView);
				String errmsg = (String)msg.obj;
				Toast.makeText(MyPrivateMessageListActivity.this, errmsg, Toast.LENGTH_LONG).show();
				break;
			}
		}

	};
	
	/**
	 * Fetches the first page with a GET that carries no paging parameters, then reads the parser's
	 * error and item list. An error gives code 8. A non-empty list gives code 1 and starts loading
	 * avatars. An empty list gives code 5, which shows the R.string.cannotmessage text.
	 */
	private void loadMessageList(boolean showProgressBar, int startIndex) {
		MessageListParser messageParser = new MessageListParser();
		String requestUrl = "https://api.books.example/index.php/api2/message/users";
		Network.getNetwork(this).httpGetUpdate(requestUrl, messageParser, this);
		ErrorInfo errorInfo = messageParser.getError();
		if ( errorInfo != null) {
			String tip = errorInfo.getMessage();
			sendHandlerMessage(8, tip);
		}
		else {
			messages = messageParser.getMessages();
			if ( messages.size() > 0 ) {
				new Thread(){
					public void run() {
						loadAvatars();
					}
				}.start();
				sendHandlerMessage(codeOne, null);
			}
			
			else {
				sendHandlerMessage(codeFive, MyPrivateMessageListActivity.this.getString(R.string.cannotmessage));
			}
		}

	}
	
	
	
	/**
	 * Downloads each missing avatar, rounds its corners and stores it on the item, sending code 4
	 * after each one so rows redraw as pictures arrive. The adapter's list holds the same item
	 * objects, because addAll copies references. Items that already have an avatar are skipped, so
	 * a run after appendNewPage only fetches the new rows.
	 */
	private void loadAvatars() {
		if ( messages != null ) {
			for ( int i = 0; i < messages.size(); i++) {
				if ( messages.get(i).getAvatar() == null ) {
					messages.get(i).setAvatar(PicUtil.getRoundedCornerBitmap(getPicture(messages.get(i).getSenderImgUrl(), 1)));
					sendHandlerMessage(codeFour, null);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the request succeeded and returned at least one item. An error sends
	 * code 9, and a null or empty list sends code 7; both return false.
	 */
	private boolean loadNextPage() {
		boolean noError = true;
		MessageListParser messageParser = new MessageListParser();
		String requestUrl = "https://api.books.example/index.php/api2/message/users?page_index="+pageIndex +"&page_size=2&fmt=xml";
		Network.getNetwork(this).httpGetUpdate(requestUrl, messageParser, this);
		ArrayList<PrivateMessageItem> items  = messageParser.getMessages();
		if ( items != null ) {
			// Writes each sender name to standard output; this does not affect the result.
			for (PrivateMessageItem privateMessageItem : items) {
				System.out.println(privateMessageItem.getSenderName());
			}
		}
		ErrorInfo errorInfo = messageParser.getError();
		if ( errorInfo != null) {
			sendHandlerMessage(9, errorInfo.getMessage());
			noError = false;
		}
		else {
			newMessages = messageParser.getMessages();
			if ( newMessages == null ) {
				noError = false;
				sendHandlerMessage(7, null);
			}
			else {
				if (newMessages.size() <= 0) {//there are no more items
					sendHandlerMessage(7, null);
					noError = false;
				}
			}
		}
		
		return noError;
	}
	
	/**
	 * Lets the background threads hand a code and payload to messageHandler, which handles it on
	 * the main thread.
	 */
	private void sendHandlerMessage(int code, Object obj) {
		Message message = new Message();
		message.what = code;
		message.obj = obj;
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Asks the server to clear every conversation. A result that is non-null, non-empty and not
	 * "0" counts as success and sends code 3, which shows a toast and restarts the activity. Any
	 * other result sends code 2. A request error sends code 8.
	 */
	private void clearAllMessages() {
		ResultParser resultParser = new ResultParser();
		String url = "https://api.books.example/index.php/api2/message/clear";
		Network.getNetwork(this).httpGetUpdate(url, resultParser, this);
		ErrorInfo errorInfo = resultParser.getError();
		if ( errorInfo != null ) {
			sendHandlerMessage(8, errorInfo.getMessage());
		}
		else {
			String result = resultParser.getResult();
			if ( result != null && !"".equals(result) && !"0".equals(result) ) {//success
				sendHandlerMessage(codeThree, getString(R.string.messageListDelete_successd));
			}
			else {
				sendHandlerMessage(codeTwo, getString(R.string.messageListDelete_faild));
			}
		}
	}
	
	private void confirmClearMessages() {
		new AlertDialog.Builder(MyPrivateMessageListActivity.this)
		.setTitle(MyPrivateMessageListActivity.this.getString(R.string.messageListDelete_sure))
		.setPositiveButton(MyPrivateMessageListActivity.this.getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								clearAllMessages();
							}
						}.start();
					}
				})
		.setNeutralButton(MyPrivateMessageListActivity.this.getString(R.string.cancle),
				 new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				 }).show();
	}
	/**
	 * Deletes one sender's conversation by POSTing the sender's uid, then reads the parser's error
	 * and result the same way clearAllMessages does.
	 */
	private void deleteUserMessages( String senderId ) {
		ResultParser resultParser = new ResultParser();
		String url = "https://api.books.example/index.php/api2/message/user/delete";
		ArrayList<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("uid", senderId));
		Network.getNetwork(this).httpPostUpdate(url, valuePairs, resultParser, this);
		ErrorInfo errorInfo = resultParser.getError();
		if ( errorInfo != null ) {
			sendHandlerMessage(8, errorInfo.getMessage());
		}
		else {
			String result = resultParser.getResult();
			if ( result != null && !"".equals(result) && !"0".equals(result) ) {//success
				sendHandlerMessage(codeThree, getString(R.string.messageListDelete_successd));
			}
			else {
				sendHandlerMessage(codeTwo, getString(R.string.messageListDelete_faild));
			}
		}
	}
	
	/**
	 * Adds the fetched page to messages, then starts a new avatar thread for the added rows.
	 */
	private void appendNewPage() {
		for (int i = 0; i < newMessages.size(); i++) {
			if ( messages != null ) {
				messages.add(newMessages.get(i));
			}
		}
		new Thread(){
			public void run() {
				loadAvatars();
			}
		}.start();
	}
	
	/**
	 * Keeps its own list, filled only through appendItems, so getCount counts item rows only; the
	 * ListView adds the footer row after them.
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PrivateMessageItem> items = new ArrayList<PrivateMessageItem>();

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public MessageAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void appendItems( ArrayList<PrivateMessageItem> messages) {
			items.addAll(messages);
		}
		
		public int getCount() {
			return items.size();
		}
		public PrivateMessageItem getItemAt(int position){
			// Returns null for any position past the list, such as the footer's position, instead
			// of throwing.
			return position < items.size()?items.get(position):null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a row and its ViewHolder only when no recycled view is given; recycled rows
			// reuse the holder stored in the view's tag.
			if ( convertView == null ) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.my_message_list_item, parent, false);
				holder.portraitView = (ImageView)convertView.findViewById(R.id.portrait_imgview);
				holder.countView = (TextView)convertView.findViewById(R.id.count_txtview);
				holder.nameView = (TextView)convertView.findViewById(R.id.name_txtview);
				holder.timeView = (TextView)convertView.findViewById(R.id.time_txtview);
				holder.contentView = (TextView)convertView.findViewById(R.id.content_txtview);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			PrivateMessageItem item = getItemAt(position);
			if (item != null ) {
				bindView(holder, item);
			}
			
			return convertView;
		}
		
		private void bindView (final ViewHolder holder, PrivateMessageItem item) {
			// portrait image
			if ( item.getAvatar() == null ) {
				holder.portraitView.setImageResource(R.mipmap.tx);
			}
			else {
				holder.portraitView.setImageBitmap(item.getAvatar());
			}
			final String senderId = item.getSenderId();
			// Tapping the picture opens the sender's home page and passes the sender id as
			// "shaishufang.uid".
			holder.portraitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyPrivateMessageListActivity.this, OthersHomeActivity2.class);
					intent.putExtra("shaishufang.uid", senderId);
					MyPrivateMessageListActivity.this.startActivity(intent);
				}
			});
			
			//sender name
			holder.nameView.setText(item.getSenderName());
			
			// The badge is hidden for a null, empty or "0" count, the same rule onItemClick uses.
			if ( item.getUnreadCount() == null || "".equals(item.getUnreadCount()) || "0".equals(item.getUnreadCount()) ) { //no unread messages
				holder.countView.setVisibility(View.GONE);
			}
			else { //have unread messages
				holder.countView.setVisibility(View.VISIBLE);
				holder.countView.setText(item.getUnreadCount());
			}
			//formatted time
			String formatedTime = PicUtil.getTimeStr(item.getTime());
			holder.timeView.setText(formatedTime);
			//content
			String content = item.getContent();
			// A status of "0" shows the R.string.cannotmessage text in place of the message
			// content.
			if ( "0".equals(item.getStatus()) ){
				holder.contentView.setText(MyPrivateMessageListActivity.this.getString(R.string.cannotmessage));
			}
			else {
				holder.contentView.setText(content);
			}
		}
		
		class ViewHolder {
			ImageView portraitView;
			TextView countView;
			TextView nameView;
			TextView timeView;
			TextView contentView;
		}

	}
}
