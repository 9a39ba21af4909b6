/*
 * Shows one book comment as a title, author name, time and an HTML body in a WebView. When the
 * intent carries no link, every field comes straight from intent extras. Otherwise a worker thread
 * downloads the page at the link, then fetches a list of regex patterns from a remote endpoint,
 * and reports a result code through sendMessage to the handler built in onCreate. The handler runs
 * fillPageContent, which applies those patterns to the stored HTML. pageHtml and the five pattern
 * fields are written by the worker before code 2 is sent and read only after it arrives.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.CommentParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookDetailDoubanCommentDetailActivity extends BaseActivity {

	private static final String TAG = BookDetailDoubanCommentDetailActivity.class.getSimpleName();

	private View backButton;

	private WebView webView;

	private String bookTitle;
	private String bookTime;
	private String bookAuthor;
	private String bookLink;
	private String bookName;
	private String bookText;

	// 五个正则表达式
	private String titlePattern;
	private String timePattern;
	private String markerPattern;
	private String namePattern;
	private String textPattern;

	private String pageHtml;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_douban_comment_detail);


		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(false);
		settings.setDefaultFontSize(19);

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bookAuthor = getIntent().getStringExtra("shaishufang." + "bookAuthor");
		bookLink = getIntent().getStringExtra("shaishufang." + "bookLink");
		bookName = getIntent().getStringExtra("shaishufang." + "bookName");
		TextView C = (TextView) findViewById(R.id.center_text);
		C.setText(bookName + getString(R.string.comment_douban));

		// Code 2 hides the progress bar, fills the page and shows the divider line. Codes 3 and 1
		// hide the progress bar and then fall through to the default branch, which shows msg.obj
		// as a toast. Any other code only shows the toast.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					fillPageContent();
					findViewById(R.id.line).setVisibility(View.VISIBLE);
					break;
				case 3:
				case 1:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				default:
					Toast.makeText(BookDetailDoubanCommentDetailActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		// A null or empty link means the comment content was passed in the intent, so nothing is
		// downloaded.
		if (bookLink == null || "".equals(bookLink)) {
			bookTitle = getIntent().getStringExtra("shaishufang." + "bookTitle");
			bookTime = getIntent().getStringExtra("shaishufang." + "bookTime");
			// Drops the last six characters and turns "T" into a space. For example, a
			// 25-character value keeps its first 19 characters. Values that are null or six
			// characters or shorter are left unchanged.
			if (bookTime != null && bookTime.length() > 6) {
				bookTime = bookTime.substring(0, bookTime.length() - 6);
				bookTime = bookTime.replace("T", " ");
			}
			bookText = getIntent().getStringExtra("shaishufang." + "bookText");

			webView.loadData(bookText, "text/html; charset=UTF-8", null);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(bookTitle);

			TextView name = (TextView) findViewById(R.id.name);
			name.setText(bookAuthor);

			TextView time = (TextView) findViewById(R.id.time);
			time.setText(bookTime);

			findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		} else {
			// Both downloads are blocking calls, so they run off the UI thread. Results come back
			// only through handler messages.
			new Thread() {
				@Override
				public void run() {
					loadComments();
				}
			}.start();
		}
	}

	/**
	 * When the parser reports an error, code 3 is sent but the method carries on. Code 1 or 2 then
	 * follows as a second message. The patterns are read by position: title, time, marker, name
	 * and text.
	 */
	private void loadComments() {

		pageHtml = Network.getNetwork(this).httpGetUpdateString(bookLink);
		SSFLog.i(TAG,pageHtml);
		CommentParser parser = new CommentParser();
		Network.getNetwork(this).httpGetUpdate("http://bookshelf.example/index.php/api2/comments/Doubanreg", parser, this);

		ErrorInfo errorInfo = parser.getError();
		if (errorInfo != null) {
			sendMessage(3, errorInfo.getMessage());
		}
		if (parser.getRegexList() != null && parser.getRegexList().size() > 0) {
			titlePattern = parser.getRegexList().get(0);
			timePattern = parser.getRegexList().get(1);
			markerPattern = parser.getRegexList().get(2);
			namePattern = parser.getRegexList().get(3);
			textPattern = parser.getRegexList().get(4);
			sendMessage(2, null);
		} else {
			sendMessage(1, "");
		}
	}

	/**
	 * Must run only after loadComments has set pageHtml and the patterns. Group 2 of each pattern
	 * holds the value to show. Every text match reloads the WebView, so the body shown comes from
	 * the last match.
	 */
	private void fillPageContent() {
		Matcher matcher = Pattern.compile(titlePattern).matcher(pageHtml);
		if (matcher.find()) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(matcher.group(2));
		}
		// 以下各项取最后一个匹配结果
		matcher = Pattern.compile(timePattern).matcher(pageHtml);
		while (matcher.find()) {
			TextView time = (TextView) findViewById(R.id.time);
			time.setText(matcher.group(2));
		}
		matcher = Pattern.compile(markerPattern).matcher(pageHtml);
		while (matcher.find()) {
		}
		matcher = Pattern.compile(namePattern).matcher(pageHtml);
		while (matcher.find()) {
			TextView name = (TextView) findViewById(R.id.name);
			name.setText(matcher.group(2));
		}
		matcher = Pattern.compile(textPattern).matcher(pageHtml);
		while (matcher.find()) {
			String text = matcher.group(2);
			webView.loadData(text, "text/html; charset=UTF-8", null);
		}
	}

	/**
	 * Reports page start here and page end in onPause with the same constant, so each visible
	 * period is recorded as a pair.
	 */
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, TalkingDataConstants.BookDetailDoubanCommentDetailActivity);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.BookDetailDoubanCommentDetailActivity);
	}

}
