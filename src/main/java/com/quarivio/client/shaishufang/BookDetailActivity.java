/*
 * Shows one book's detail page: its fields, cover, member comments, tags and Douban reviews, with
 * actions to change reading status, edit, remove, tag and share the book. Each network call runs
 * on a worker thread (a Job or one of the loader threads) and calls HttpManager with a parser. It
 * then reads the outcome from that parser and passes a numeric code and text to the inherited
 * sendMessage. MessageHandler, created on the UI thread in onCreate, switches on those same codes
 * to update the views. Fields such as bookParser, icons, iconNames, bitmap and doubanComments are
 * written by the workers and read by the handler once the matching code arrives. Listeners are
 * small static classes that each hold the activity they act on.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.view.RandomBgTextView;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.Icon;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.parse.BookDetailParser;
import com.quarivio.client.shaishufang.parse.BookTagHolder;
import com.quarivio.client.shaishufang.parse.BookLookupResponse;
import com.quarivio.client.shaishufang.parse.DouBanReviewParser;
import com.quarivio.client.shaishufang.parse.RemoveFromRoomParser;
import com.quarivio.client.shaishufang.parse.TagEditParser;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The nested classes below are this page's listeners, worker threads and message handler, and each
 * one is given this activity explicitly.
 */
public class BookDetailActivity extends BaseActivity {

	View allView;
	View detailSet;
	RandomBgTextView randomBgTextView;
	/**
	 * Stays null until the first tag tip. showTipPopup replaces it whenever the previous tip is no
	 * longer showing, and onPause, a page tap or a scroll dismisses it.
	 */
	PopupWindow popupWindow = null;
	TextView nameText;
	TextView categoryText;
	TextView publishText;
	TextView isbnText;
	TextView authorText;
	TextView publishTimeText;
	TextView stockTimeText;
	TextView introText;
	ImageView coverImage;
	TextView shareTitleText;
	private View setButton;
	private View backButton;
	LinearLayout commentsContainer;
	private LinearLayout doubanCommentsContainer;
	CommentAdapter commentAdapter;
	private DoubanCommentAdapter doubanCommentAdapter;
	Animation enterAnimation;
	Animation exitAnimation;
	TextView starText;
	View commentsView;
	View doubanCommentsView;

	/**
	 * bookId and isbn are taken from the launching intent. bookId is the bid sent with the book,
	 * tag, status, remove and share calls, and isbn keys the Douban request.
	 */
	String bookId = "";
	String isbn = "";
	String fromSource = "none";
	String isMy;
	/**
	 * Shelf status from the server. bindIconViews shows the full action set only for "1"; any
	 * other value, null included, shows only want-to-read.
	 */
	private String readStatus;
	String navigationStr = "";
	String navigationTitle = "";
	BookDetailParser bookParser;
	private DouBanReviewParser doubanParser;
	ArrayList<BookComment> doubanComments;
	String tooltipText;
	String shareImageUrl;
	String extraText;
	/**
	 * Decoded by CoverLoadThread off the UI thread; the handler puts it on screen only when code 3
	 * arrives.
	 */
	Bitmap bitmap;
	/**
	 * loadTags fills this list from the server, and onActivityResult appends each newly chosen tag
	 * to both this list and iconNames.
	 */
	ArrayList<Icon> icons = new ArrayList<Icon>();
	ArrayList<String> iconNames = new ArrayList<String>();
	/**
	 * Comma-joined names of the tags just chosen; built in onActivityResult and sent by
	 * IconsSaveThread.
	 */
	String selectedIconNames;
	String coverUrl = "";
	/**
	 * Minimum size of the message_delete drawable, read once in onCreate. showTipPopup compares
	 * the tapped tag against these to size and centre the tip.
	 */
	int minButtonWidth;
	int minButtonHeight;
	private View shareView;
	private View iconView;
	private View wantToReadView;
	private View removeView;
	private View readingView;
	private View editView;
	private View wantToReadImage;
	private View shareImage;
	private View iconImage;
	private View readingImage;
	private View editImage;
	private View removeImage;
	AlertDialog confirmDialog;
	AlertDialog statusDialog;
	AlertDialog tagDialog;
	/**
	 * Created on first use and reused by later shares; its three buttons dismiss it through this
	 * field.
	 */
	AlertDialog shareDialog;
	/**
	 * Used by handler code 16 to send the share link to WeChat.
	 */
	IWXAPI wxApi;
	
	boolean needsRefresh = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, PageNames.BOOK_DETAIL);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		// The tip's delete button is sized from this drawable, so its minimum height and width are
		// read once here.
		minButtonHeight = this.getResources()
				.getDrawable(R.drawable.message_delete).getMinimumHeight();
		minButtonWidth = this.getResources()
				.getDrawable(R.drawable.message_delete).getMinimumWidth();
		// A missing extra leaves its field null and replaces the initial values declared above,
		// for example "none" for fromSource.
		bookId = getIntent().getStringExtra("shaishufang.bid");
		isbn = getIntent().getStringExtra("shaishufang.isbn");
		navigationTitle = getIntent().getStringExtra("shaishufang.navigationstr");
		fromSource = getIntent().getStringExtra("shaishufang.isFrom");
		isMy = getIntent().getStringExtra("shaishufang.isMy");
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.aaa);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.bbb);
		((TextView) findViewById(R.id.center_text))
				.setText(getString(R.string.book_detail));
		((TextView) findViewById(R.id.book_detail_text_title))
				.setText(navigationTitle + "-" + getString(R.string.book_detail));
		commentsContainer = (LinearLayout) findViewById(R.id.book_detail_comments_container);
		commentsView = findViewById(R.id.book_detail_comments);
		doubanCommentsContainer = (LinearLayout) findViewById(R.id.book_detail_douban_comments_container);
		doubanCommentsView = findViewById(R.id.book_detail_douban_comments);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		detailSet = findViewById(R.id.detilset);
		nameText = (TextView) findViewById(R.id.book_detail_name);
		categoryText = (TextView) findViewById(R.id.book_detail_category);
		publishText = (TextView) findViewById(R.id.book_detail_publish);
		isbnText = (TextView) findViewById(R.id.book_detail_isbn);
		authorText = (TextView) findViewById(R.id.book_detail_author);
		publishTimeText = (TextView) findViewById(R.id.book_detail_publishtime);
		stockTimeText = (TextView) findViewById(R.id.share_book_ruku_time);
		introText = (TextView) findViewById(R.id.book_detail_intro);
		coverImage = (ImageView) findViewById(R.id.book_detail_iv);
		starText = (TextView) findViewById(R.id.book_detail_star);
		shareTitleText = (TextView) findViewById(R.id.share_tofriend_title);

		// The handler is set before the loaders below start, since their result codes are handled
		// by MessageHandler.
		handler = new MessageHandler(this);
		setButton = findViewById(R.id.set_button);
		setButton.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.set_buttonimg))
				.setImageResource(R.drawable.detilsetmore);
		setButton.setOnClickListener(new SetButtonListener(this));
		allView = findViewById(R.id.allview);
		allView.setOnClickListener(new AllViewClickListener(this));
		randomBgTextView = (RandomBgTextView) findViewById(R.id.random_bg_txtview);
		randomBgTextView
				.setOnWordClickListener(new WordClickListener(this));
		findViewById(R.id.scrollView).setOnTouchListener(
				new ScrollTouchListener(this));
		// Book, tags and Douban reviews load on three independent threads, so their results can
		// arrive in any order. Each code updates its own part of the screen, and every message
		// hides the top-bar progress.
		new BookDetailLoadThread(this).start();
		new TagsLoadThread(this).start();
		new DoubanLoadThread(this).start();
	}

	/**
	 * Runs on a worker thread. It reports code 1 or an error as code 2, then records the shelf
	 * status and starts CoverLoadThread when the book has a cover URL.
	 */
	private void loadBookDetail(String bid, String isbn2) {
		bookParser = new BookDetailParser();
		// one multi request fetches the book and its comment list
		String url = "http://203.0.113.10/index.php/api2/multi?requests=/api2/book/view?bid="
				+ bid + ",/api2/comments/list?bid=" + bid;
		HttpManager.getInstance(this).get(url, bookParser, this);
		// Once get returns, the parser holds the outcome; a non-null error means the book could
		// not be loaded.
		ErrorInfo error = bookParser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
			return;
		} else {
			sendMessage(1, "");
			readStatus = bookParser.getStatus();
			// A null or empty image URL leaves the cover view, coverUrl and shareImageUrl
			// unchanged.
			if (bookParser.getImageUrl() != null
					&& !"".equals(bookParser.getImageUrl())) {
				coverUrl = bookParser.getImageUrl();
				shareImageUrl = bookParser.getImageUrl();
				new CoverLoadThread(this).start();
			}
		}
	}

	/**
	 * Called by the handler on the UI thread. The adapter is stored so that CommentsLoadThread can
	 * build one row per comment from it.
	 */
	private void showCommentList(ArrayList<BookComment> comments) {
		commentAdapter = new CommentAdapter(this, this, comments);
		new CommentsLoadThread(this, comments).start();
	}

	/**
	 * On success the tag names go into iconNames and code 9 lets the handler draw every icon. An
	 * empty or missing list clears both lists, and code 10 empties the tag view.
	 */
	private void loadTags(String bookId) {
		String url = "http://203.0.113.10/index.php/api2/tags/books/tag?bid=" + bookId;
		BookTagHolder bookTagHolder = new BookTagHolder();
		HttpManager.getInstance(this).get(url, bookTagHolder, this);
		ErrorInfo error = bookTagHolder.getError();
		if (error != null) {
			HomeActivity.needRefreshBooks = false;
			sendMessage(2, error.getMessage());
			return;
		} else {
			if (bookTagHolder.getIcons() != null
					&& bookTagHolder.getIcons().size() > 0) {
				// icons takes the server's list itself, while iconNames is appended to name by
				// name.
				icons = bookTagHolder.getIcons();
				for (int i = 0; i < icons.size(); i++) {
					iconNames.add(icons.get(i).getName());
				}
				sendMessage(9, getString(R.string.nextstep));
			} else {
				icons.clear();
				iconNames.clear();
				HomeActivity.needRefreshBooks = false;
				sendMessage(10, null);
			}
		}
	}

	/**
	 * Posts bid and the tag name as form fields. A result of "1" sends code 11 with the tag; any
	 * other result sends code 14 with a fixed failure text. Both failure paths clear
	 * needRefreshBooks, which the caller sets before the request.
	 */
	final void removeTag(String bid, String tags) {
		String url = "http://203.0.113.10/index.php/api2/tags/books/remove";
		TagEditParser tagEditParser = new TagEditParser();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("bid", bid));
		param.add(new BasicNameValuePair("tags", tags));
		HttpManager.getInstance(this).post(url, param,
				tagEditParser, this);
		ErrorInfo error = tagEditParser.getError();
		if (error != null) {
			HomeActivity.needRefreshBooks = false;
			sendMessage(2, error.getMessage());
			return;
		} else {
			if (tagEditParser.getResult() != null
					&& "1".equals(tagEditParser.getResult())) {
				sendMessage(11, tags);
			} else {
				HomeActivity.needRefreshBooks = false;
				sendMessage(14, "删除失败");
			}
		}
	}

	/**
	 * Adds the comma-joined names in tag to this book. The names are URL-encoded so that commas
	 * and non-ASCII names fit in the query. Code 13 on result "1" makes the handler redraw from
	 * icons, which onActivityResult has already extended.
	 */
	public void addTag(String tag) {
		String url = "http://203.0.113.10/index.php/api2/tags/books/add?bids=" + bookId
				+ "&tags=" + URLEncoder.encode(tag);
		TagEditParser tagEditParser = new TagEditParser();
		HttpManager.getInstance(this).get(url, tagEditParser,
				this);
		ErrorInfo error = tagEditParser.getError();
		if (error != null) {
			HomeActivity.needRefreshBooks = false;
			sendMessage(2, error.getMessage());
			return;
		} else {
			if (tagEditParser.getResult() != null
					&& "1".equals(tagEditParser.getResult())) {
				sendMessage(13, null);
			} else {
				HomeActivity.needRefreshBooks = false;
				sendMessage(14, "添加失败");
			}
		}
	}

	/**
	 * Success here is the text "ok", not the "1" the tag calls expect. Code 8 shows the nextstep
	 * text and closes the page; any other result becomes code 7.
	 */
	final void removeFromBookRoom(String bid) {
		String url = "http://203.0.113.10/index.php/api2/bookroom/remove?bid=" + bid
				;
		RemoveFromRoomParser removeFromRoomParser = new RemoveFromRoomParser();
		HttpManager.getInstance(this).get(url,
				removeFromRoomParser, this);
		ErrorInfo error = removeFromRoomParser.getError();
		if (error != null) {
			HomeActivity.needRefreshBooks = false;
			sendMessage(2, error.getMessage());
			return;
		} else {
			if ("ok".equals(removeFromRoomParser.getResult())) {
				sendMessage(8, getString(R.string.nextstep));
			} else {
				HomeActivity.needRefreshBooks = false;
				sendMessage(7, null);
			}
		}
	}
	
	/**
	 * Rebuilds the review list: earlier rows are removed first, then at most three reviews are
	 * shown. The more button appears only from five reviews up. With four reviews, three rows show
	 * and there is no button; with five, three rows show plus the button.
	 */
	private void showDoubanComments(ArrayList<BookComment> comments) {
		doubanCommentAdapter = new DoubanCommentAdapter(this, this,
				comments);
		int count = doubanCommentsContainer.getChildCount();
		if (count > 0) {
			doubanCommentsContainer.removeViews(0, count);
		}
		int size;
		if (comments.size() > 3) {
			size = 3;
		} else {
			size = comments.size();
		}
		for (int i = 0; i < size; i++) {
			View commentView = doubanCommentAdapter.getView(i, null, null);
			doubanCommentsContainer.addView(commentView);
		}
		if (comments.size() >= 5) {
			View moreView = getLayoutInflater().inflate(
					R.layout.book_detail_comments_more, null);
			Button moreButton = (Button) moreView
					.findViewById(R.id.comments_more_bt);
			moreButton
					.setText(getString(R.string.book_detail_comment_douban_more_list));
			moreButton.setOnClickListener(new DoubanMoreClickListener(this));
			doubanCommentsContainer.addView(moreView);
		}
	}
	
	final void loadDoubanComments(String isbn){
		
		doubanParser = new DouBanReviewParser();
		// Asks Douban for up to five reviews of this ISBN, using the key stored under "doubanapi"
		// in AppPrefs.
		String url = "http://api.douban.com/book/subject/isbn/" + isbn
				+ "/reviews?start-index=1&apikey="
				+ AppPrefs.getString(this, "doubanapi", null)
				+ "&max-results=5";
		HttpManager.getInstance(this).get(url, doubanParser,
				this);
		ErrorInfo error = doubanParser.getError();
		// An error sends code 6, which only hides the section and does not show the text. The
		// method then still reads the comments, so a second code 5 or 6 follows.
		if (error != null) {
			sendMessage(6, error.getMessage());
		}
		doubanComments = doubanParser.getComments();
		if (doubanComments != null
				&& doubanComments.size() > 0) {
			sendMessage(5, "");
		} else {
			sendMessage(6, null);
		}
	}

	/**
	 * On success, sends code 0 with the requested status so the handler rebinds the action bar
	 * without reloading the book. For example, "2" from ReadingClickListener fails the "1" check
	 * in bindIconViews, leaving only want-to-read visible.
	 */
	final void changeStatus(String bookId, String status) {
		BookDetailParser parser = new BookDetailParser();
		String url = "http://203.0.113.10/index.php/api2/book/statuschange?bid="
				+ bookId + "&status=" + status;
		HttpManager.getInstance(this).get(url, parser, this);
		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
		} else {
			sendMessage(0, status);
		}
	}

	/**
	 * Builds the tag tip. Its height is minButtonHeight above the tag plus the tag's own height,
	 * and its width is the larger of the tag and the delete button.
	 */
	final void showTipPopup(View anchor, int pos, int x, int y) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.icontext, null);
		TextView text = (TextView) contentView
				.findViewById(R.id.addbottom);
		View deleteButton = contentView.findViewById(R.id.me_delete_btn);
		// When the button is at least as wide as the tag, the tip takes the button's width and the
		// text is centred with equal side margins. A button of 60 and a tag of 40 give margins of
		// 10 each.
		if (minButtonWidth >= anchor.getWidth()) {
			ViewGroup.LayoutParams params = deleteButton.getLayoutParams();
			params.width = minButtonWidth;
			deleteButton.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = text.getLayoutParams();
			params1.height = anchor.getHeight();
			params1.width = minButtonWidth;
			((RelativeLayout.LayoutParams) params1).setMargins(
					(minButtonWidth - anchor.getWidth()) / 2, 0,
					(minButtonWidth - anchor.getWidth()) / 2, 0);
			text.setLayoutParams(params1);
		} else {
			ViewGroup.LayoutParams params = deleteButton.getLayoutParams();
			params.width = anchor.getWidth();
			((RelativeLayout.LayoutParams) params).setMargins(
					(anchor.getWidth() - minButtonWidth) / 2, 0,
					(anchor.getWidth() - minButtonWidth) / 2, 0);
			deleteButton.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = text.getLayoutParams();
			params1.height = anchor.getHeight();
			params1.width = anchor.getWidth();
			text.setLayoutParams(params1);
		}

		text.setText(tooltipText);
		text.setVisibility(View.VISIBLE);
		// A new window is made only when none exists or the old one has closed; a tip that is
		// still showing is kept and just moved by update below.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView);
			// This placement is provisional; update sets the final position and size right after.
			popupWindow.showAtLocation(anchor, pos, 0, y - anchor.getHeight()
					/ 2);
		} else {
			if (!popupWindow.isShowing()) {
				popupWindow = new PopupWindow(contentView);
				popupWindow.showAtLocation(anchor, pos, 0, y
						- anchor.getHeight() / 2);
			}
		}
		// The left edge moves left by half the extra width so the tip stays centred on the tag: x
		// 200, button 60, tag 40 gives 190. The top sits minButtonHeight above the tag.
		if (minButtonWidth >= anchor.getWidth()) {
			popupWindow.update(x - (minButtonWidth - anchor.getWidth()) / 2, y
					- minButtonHeight, minButtonWidth, minButtonHeight
					+ anchor.getHeight());
		} else {
			popupWindow.update(x, y - minButtonHeight, anchor.getWidth(),
					minButtonHeight + anchor.getHeight());
		}
		deleteButton.setOnClickListener(new TipDeleteClickListener(this));
		text.setOnClickListener(new TipAddClickListener(this));
	}
	
	/**
	 * Fills up to nine fixed preview slots, one per note in order; notes past the ninth get no
	 * slot, and a null list changes nothing. Every slot gets the full URL array with its own
	 * index, so the pager opens at the tapped note and can move to the others.
	 */
	private void showNotePreviews(View containerView,
			ArrayList<ManualBook> notes) {
		if (notes != null) {
			String[] images = new String[notes.size()];
			for (int i = 0; i < notes.size(); i++) {
				images[i] = notes.get(i).getUrl();
			}
			for (int i = 0; i < notes.size(); i++) {
				if (i == 0) {
					ImageView noteIV = (ImageView) containerView
					.findViewById(R.id.note_preview_image1 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener1(this,
							images, i));
				} else if (i == 1) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image2 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener2(this,
							images, i));
				} else if (i == 2) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image3 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener3(this,
							images, i));
				} else if (i == 3) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image4 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener4(this,
							images, i));
				} else if (i == 4) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image5 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener5(this,
							images, i));
				} else if (i == 5) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image6 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener6(this,
							images, i));
				} else if (i == 6) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image7 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener7(this,
							images, i));
				} else if (i == 7) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image8 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener8(this,
							images, i));
				} else if (i == 8) {
					ImageView noteIV = (ImageView) containerView
							.findViewById(R.id.note_preview_image9 );
					noteIV.setImageBitmap(notes.get(i).getImage());
					noteIV.setVisibility(View.VISIBLE);
					noteIV.setOnClickListener(new NotePreviewListener9(this,
							images, i));
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode,
				returnIntent);
		// The branch is chosen by resultCode, not requestCode, so the chooser must finish with
		// 4040 and the editor with 5050 for these branches to run.
		if (resultCode == 4040) {
			@SuppressWarnings("unchecked")
			ArrayList<Icon> checkedIcons = (ArrayList<Icon>) returnIntent
					.getSerializableExtra("iconNames");
			// Only names not already on the book are kept. With existing [A] and chosen [A, B, C],
			// icons gains B and C and selectedIconNames becomes "B,C". If every choice is already
			// present, nothing is sent.
			if (checkedIcons != null && checkedIcons.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < checkedIcons.size(); i++) {
					if (!iconNames.contains(checkedIcons.get(i).getName())) {
						sb.append(checkedIcons.get(i).getName() + ",");
						icons.add(checkedIcons.get(i));
						iconNames.add(checkedIcons.get(i).getName());
					}
				}
				if (sb.toString() != null &&sb.toString().length()>0) {
					// Stays visible until the add result message hides it.
					findViewById(R.id.topbar_progress).setVisibility(
							View.VISIBLE);
					// drop the trailing comma
					selectedIconNames = sb.toString().substring(0,
							sb.toString().length() - 1);
					new IconsSaveThread(this).start();
				}
			}
		}
		if (resultCode == 5050) {
			new ReturnToBookThread(this).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tip is dismissed so it does not outlive the page leaving the screen.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		TCAgent.onPageEnd(this, PageNames.BOOK_DETAIL);
	}

	/**
	 * Asks the server for a share page for this book. A non-empty URL goes to code 16, which sends
	 * it to WeChat; otherwise code 15 toasts the server's message.
	 */
	final void shareToWechatLover() {
		String url = "http://203.0.113.10/index.php/api2/bookroom/lover/wechat?type=book&bid="
				+ bookId + "&platform=and";
		BookLookupResponse parser = new BookLookupResponse();
		HttpManager.getInstance(this).get(url, parser, this);
		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
		} else {
			if (parser.getUrl() != null &&!"".equals(parser.getUrl())) {
				sendMessage(16, parser.getUrl());
			} else {
				sendMessage(15, parser.getMessage());
			}
		}
	}
	
	/**
	 * Runs after each code 0 or 1, so it looks up the views and re-attaches their listeners every
	 * time. Status "1" shows read, tag, edit and remove and hides want-to-read; any other status
	 * shows only want-to-read. Share is wired in both cases.
	 */
	final void bindIconViews() {
		shareView = detailSet.findViewById(R.id.detilshare);
		readingView = detailSet.findViewById(R.id.read_ing);
		iconView = detailSet.findViewById(R.id.detilicon);
		editView = detailSet.findViewById(R.id.detiledit);
		wantToReadView = detailSet.findViewById(R.id.want_to_read);
		removeView = detailSet.findViewById(R.id.detilremove);
		shareImage = detailSet.findViewById(R.id.detilshare_img);
		readingImage = detailSet.findViewById(R.id.read_ing_img);
		iconImage = detailSet.findViewById(R.id.detilicon_img);
		editImage = detailSet.findViewById(R.id.detileditbook_img);
		wantToReadImage = detailSet.findViewById(R.id.want_to_read_img);
		removeImage = detailSet.findViewById(R.id.detilremove_img);
		shareImage.setOnClickListener(new ShareClickListener(this));
		if ("1".equals(readStatus)) {
			wantToReadView.setVisibility(View.GONE);
			readingView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			removeView.setVisibility(View.VISIBLE);
			editView.setVisibility(View.VISIBLE);
			readingImage.setOnClickListener(new ReadingClickListener(this));
			iconImage.setOnClickListener(new IconClickListener(this));
			editImage.setOnClickListener(new EditClickListener(this));
			removeImage.setOnClickListener(new RemoveClickListener(this));
		} else {
			wantToReadView.setVisibility(View.VISIBLE);
			readingView.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			removeView.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);

			wantToReadImage.setOnClickListener(new WantToReadClickListener(
					this));
		}
	}
	
	public void showShareDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(this).create();
		}
		shareDialog.show();
		Window window = shareDialog.getWindow();
		// The layout is set on the window after show(), because the dialog installs its own
		// content when first shown and would otherwise cover it.
		window.setContentView(R.layout.goodbook_share);
		window.findViewById(R.id.share_other).setOnClickListener(
				new ShareOtherListener(this));
		window.findViewById(R.id.share_weixin).setOnClickListener(
				new ShareWeixinListener(this));

		window.findViewById(R.id.share_cancel).setOnClickListener(
				new ShareCancelListener(this));
	}
	
	private void openImagePager(String[] data, int pos) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("images", data);
		// The pager opens at pos within data.
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}


	/** Results of the loading threads, by code: 0 status, 1 book and its comments, 2 error, 3 cover, 5/6 Douban, 7/8 remove, 9/10 tags, 11/13 tag edits, 14/15 failures, 16 WeChat link. */
	static class MessageHandler extends Handler {
		private final BookDetailActivity activity;

		MessageHandler(BookDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every code carries its text in obj as a String, which is empty or null when there is
			// nothing to show.
			String content = (String) msg.obj;
			// Any message ends the top-bar progress, whichever request it answers.
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				activity.readStatus = content;
				activity.bindIconViews();
				break;
			case 1:
				// bookParser was fully written by the worker before it sent this code.
				activity.nameText.setText(activity.bookParser.getName());
				activity.isbnText.setText(activity.bookParser.getIsbn());
				activity.introText.setText(activity.bookParser.getDesc());
				activity.bindIconViews();
				activity.showCommentList(activity.bookParser.getComments());
				break;
			case 3:
				activity.coverImage.setImageBitmap(activity.bitmap);
				break;
			case 5:
				activity.doubanCommentsView.setVisibility(View.VISIBLE);
				activity.showDoubanComments(activity.doubanComments);
				break;
			case 6:
				activity.doubanCommentsView.setVisibility(View.GONE);
				break;
			case 8:
				// Removal worked: show the text and close the detail page.
				Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 9:
			case 13:
				// Code 9 after loading and code 13 after adding both hand the whole icons list to
				// the tag view.
				activity.randomBgTextView.addWords(activity.icons);
				break;
			case 10:
				activity.randomBgTextView.removeAllViews();
				break;
			case 11:
				// The name leaves iconNames, so choosing it again in the chooser is sent as a new
				// tag.
				activity.iconNames.remove(content);
				activity.randomBgTextView.refreshIcons(content);
				break;
			case 16:
				// Shares the link as a web page titled with the book name into a WeChat chat
				// session.
				WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(content));
				message.title = activity.nameText.getText().toString();
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = message;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				activity.wxApi.sendReq(req);
				break;
			case 7:
				// There is no break here: code 7 replaces the text with the remove-failed string
				// and falls through to default, which shows it.
				content = activity.getString(R.string.book_detail_remove_failed);
			default:
				// Codes 2, 14 and 15, plus 7 from above, end here and toast their text when it is
				// non-empty.
				if (content != null && content.length() > 0)
					Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Base for the click listeners below; each one keeps the activity it acts on.
	 */
	abstract static class Click implements View.OnClickListener {
		final BookDetailActivity activity;

		Click(BookDetailActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * A worker. The jobs that change my shelf first set HomeActivity.needRefreshBooks (a failure
	 * clears it), so that the old home loads my shelves again on return.
	 */
	abstract static class Job extends Thread {
		final BookDetailActivity activity;

		Job(BookDetailActivity activity) {
			this.activity = activity;
		}
	}

	static class BackClickListener extends Click {
		BackClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Shows or hides the action bar under the title. */
	static class SetButtonListener extends Click {
		SetButtonListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// The new visibility is decided from the current one, so each tap flips the bar, and
			// the matching animation is chosen before the change.
			boolean show = activity.detailSet.getVisibility() != View.VISIBLE;
			activity.detailSet.startAnimation(show ? activity.enterAnimation : activity.exitAnimation);
			activity.detailSet.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	static class AllViewClickListener extends Click {
		AllViewClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// A tap on the page background closes the bar and any open tip; popupWindow is null
			// before the first tip, hence the check.
			activity.detailSet.setVisibility(View.GONE);
			if (activity.popupWindow != null)
				activity.popupWindow.dismiss();
		}
	}

	/** A tapped tag gets the delete/add tip above it. */
	static class WordClickListener implements RandomBgTextView.OnWordClickListener {
		private final BookDetailActivity activity;

		WordClickListener(BookDetailActivity activity) {
			this.activity = activity;
		}

		public void onWordClicked(View view) {
			// The tag's text, stored under RandomBgTextView.TAG_KEY_TEXT, becomes the tip text
			// and, for delete, the tag name sent to the server.
			activity.tooltipText = (String) view.getTag(RandomBgTextView.TAG_KEY_TEXT);
			int[] location = new int[2];
			// The tapped tag's window coordinates become x and y for showTipPopup.
			view.getLocationInWindow(location);
			activity.showTipPopup(view, android.view.Gravity.NO_GRAVITY, location[0], location[1]);
		}
	}

	static class ScrollTouchListener implements View.OnTouchListener {
		private final BookDetailActivity activity;

		ScrollTouchListener(BookDetailActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, android.view.MotionEvent event) {
			if (activity.popupWindow != null)
				activity.popupWindow.dismiss();
			// Returning false leaves the touch to the scroll view so scrolling still works; the
			// tip is only dismissed on the way.
			return false;
		}
	}

	/**
	 * Each loader thread calls one activity method, which waits on the network off the UI thread.
	 */
	static class BookDetailLoadThread extends Job {
		BookDetailLoadThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			activity.loadBookDetail(activity.bookId, activity.isbn);
		}
	}

	static class TagsLoadThread extends Job {
		TagsLoadThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			activity.loadTags(activity.bookId);
		}
	}

	static class DoubanLoadThread extends Job {
		DoubanLoadThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			activity.loadDoubanComments(activity.isbn);
		}
	}

	static class CoverLoadThread extends Job {
		CoverLoadThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			try {
				// Opens the cover URL directly and decodes it here. Any exception on the way
				// becomes code 2 with its message.
				InputStream in = new URL(activity.coverUrl).openStream();
				activity.bitmap = BitmapFactory.decodeStream(in);
				in.close();
				activity.sendMessage(3, "");
			} catch (Exception e) {
				activity.sendMessage(2, e.getMessage());
			}
		}
	}

	/** Adds the comment rows on the UI thread. */
	static class CommentsLoadThread extends Job {
		private final ArrayList<BookComment> comments;

		CommentsLoadThread(BookDetailActivity activity, ArrayList<BookComment> comments) {
			super(activity);
			this.comments = comments;
		}

		public void run() {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Rows are cleared first so that a reload after editing does not duplicate
					// them, and the section hides when the list is empty.
					activity.commentsContainer.removeAllViews();
					for (int i = 0; i < comments.size(); i++)
						activity.commentsContainer.addView(activity.commentAdapter.getView(i, null, activity.commentsContainer));
					activity.commentsView.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	static class DoubanMoreClickListener extends Click {
		DoubanMoreClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			Intent intent = new Intent(activity, BookDetailCommentListActivity.class);
			intent.putExtra("shaishufang.bid", activity.bookId);
			intent.putExtra("shaishufang.isbn", activity.isbn);
			// The list page gets "douban" under shaishufang.to, along with the book's ids and
			// title.
			intent.putExtra("shaishufang.to", "douban");
			intent.putExtra("shaishufang.bookName", activity.nameText.getText().toString());
			activity.startActivity(intent);
		}
	}

	static class TipDeleteClickListener extends Click {
		TipDeleteClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// The tip closes at once, while the request runs on a worker.
			activity.popupWindow.dismiss();
			new Job(activity) {
				public void run() {
					HomeActivity.needRefreshBooks = true;
					activity.removeTag(activity.bookId, activity.tooltipText);
				}
			}.start();
		}
	}

	/** The tip's text opens the tag chooser; its result (4040) adds the new tags. */
	static class TipAddClickListener extends Click {
		TipAddClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.popupWindow.dismiss();
			activity.openTagChooser();
		}
	}

	static class NotePreviewListener1 extends Click {
		private final String[] images;
		private final int index;

		NotePreviewListener1(BookDetailActivity activity, String[] images, int index) {
			super(activity);
			this.images = images;
			this.index = index;
		}

		public void onClick(View v) {
			// Opens the pager at this slot's index within the shared URL array.
			activity.openImagePager(images, index);
		}
	}

	/**
	 * Listener2 to Listener9 add nothing to NotePreviewListener1; the index each one is given
	 * picks the starting image.
	 */
	static class NotePreviewListener2 extends NotePreviewListener1 {
		NotePreviewListener2(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener3 extends NotePreviewListener1 {
		NotePreviewListener3(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener4 extends NotePreviewListener1 {
		NotePreviewListener4(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener5 extends NotePreviewListener1 {
		NotePreviewListener5(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener6 extends NotePreviewListener1 {
		NotePreviewListener6(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener7 extends NotePreviewListener1 {
		NotePreviewListener7(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener8 extends NotePreviewListener1 {
		NotePreviewListener8(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class NotePreviewListener9 extends NotePreviewListener1 {
		NotePreviewListener9(BookDetailActivity activity, String[] images, int index) {
			super(activity, images, index);
		}
	}

	static class IconsSaveThread extends Job {
		IconsSaveThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			HomeActivity.needRefreshBooks = true;
			// Sends the names collected in onActivityResult.
			activity.addTag(activity.selectedIconNames);
		}
	}

	/** Back from the book editor: the book is loaded again. */
	static class ReturnToBookThread extends Job {
		ReturnToBookThread(BookDetailActivity activity) {
			super(activity);
		}

		public void run() {
			activity.loadBookDetail(activity.bookId, activity.isbn);
		}
	}

	static class ShareClickListener extends Click {
		ShareClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.showShareDialog();
		}
	}

	/** Status "2" (read) for a book being read. */
	static class ReadingClickListener extends Click {
		ReadingClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			new Job(activity) {
				public void run() {
					HomeActivity.needRefreshBooks = true;
					activity.changeStatus(activity.bookId, "2");
				}
			}.start();
		}
	}

	static class IconClickListener extends Click {
		IconClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.openTagChooser();
		}
	}

	static class EditClickListener extends Click {
		EditClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			Intent intent = new Intent(activity, EditBookActivity.class);
			intent.putExtra("shaishufang.bid", activity.bookId);
			intent.putExtra("shaishufang.name", activity.nameText.getText().toString());
			// Request code 5050; onActivityResult reloads the book when the editor returns result
			// 5050.
			activity.startActivityForResult(intent, 5050);
		}
	}

	static class RemoveClickListener extends Click {
		RemoveClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// Removal waits for confirmation. Cancel has no listener and just closes the dialog;
			// OK starts the request on a worker thread.
			activity.confirmDialog = new AlertDialog.Builder(activity).setMessage(R.string.book_detail_remove_confirm)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							new Job(activity) {
								public void run() {
									HomeActivity.needRefreshBooks = true;
									activity.removeFromBookRoom(activity.bookId);
								}
							}.start();
						}
					}).show();
		}
	}

	/** Status "1" puts a book that is not on the shelf there. */
	static class WantToReadClickListener extends Click {
		WantToReadClickListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			new Job(activity) {
				public void run() {
					HomeActivity.needRefreshBooks = true;
					activity.changeStatus(activity.bookId, "1");
				}
			}.start();
		}
	}

	static class ShareOtherListener extends Click {
		ShareOtherListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.shareDialog.dismiss();
			Intent intent = new Intent(activity, ShareToThirthPart.class);
			intent.putExtra("com.shaishufang.favoritbook", activity.bookId);
			intent.putExtra("com.shaishufang.booktitle", activity.nameText.getText().toString());
			// shareImageUrl stays null until a book load has reported a cover URL.
			intent.putExtra("com.shaishufang.bookPicUrl", activity.shareImageUrl);
			activity.startActivity(intent);
		}
	}

	static class ShareWeixinListener extends Click {
		ShareWeixinListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// The dialog closes before the share request starts on a worker thread.
			activity.shareDialog.dismiss();
			new Job(activity) {
				public void run() {
					activity.shareToWechatLover();
				}
			}.start();
		}
	}

	static class ShareCancelListener extends Click {
		ShareCancelListener(BookDetailActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.shareDialog.dismiss();
		}
	}

	/**
	 * Passes the current tag names under "iconNames"; new choices come back to onActivityResult
	 * with result code 4040.
	 */
	final void openTagChooser() {
		Intent intent = new Intent(this, AddIconsActivity.class);
		intent.putExtra("iconNames", iconNames);
		startActivityForResult(intent, 4040);
	}
}
