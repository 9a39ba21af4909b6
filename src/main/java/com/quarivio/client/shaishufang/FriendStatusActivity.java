/*
 * Shows a paged timeline of friends' statuses, with a header for the current user and a footer
 * that loads more. Page requests go through RequestManager into response objects held in fields.
 * Static callback classes read those fields back on success, then build or extend the
 * StatusAdapter list. Pictures are fetched on background threads that lock the row list: they load
 * bitmaps near the visible rows, drop far ones, and send code 1, which StatusHandler answers with
 * a redraw. Likes and comments start from a popup or from a tap on a comment line, which fills
 * selectedStatus and the pending reply fields before the input bar opens. The flags requesting and
 * loadingPage allow only one action and one page request at a time.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.view.ViewGroup.LayoutParams;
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

import com.quarivio.client.shaishufang.api.RequestManager;
import com.quarivio.client.shaishufang.api.StatusApi;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ActionResponse;
import com.quarivio.client.shaishufang.parse.AddCommentResponse;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.StatusListResponse;
import com.quarivio.client.shaishufang.parse.StatusPicture;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.social.NewCreateTrendActivity;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.Comment;
import com.quarivio.client.shaishufang.vo.FriendStatus;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.StatusComment;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class FriendStatusActivity extends BaseActivity{

	private View setButton;
	private View backButton;
	private ImageView setButtonImage;
	View refreshButton;

	/**
	 * Holds the rows on screen. Its inner list is the one StatusAdapter wraps, the one appendPage
	 * grows and the one the picture threads lock. loadFirstPage replaces the whole object, so a
	 * reload brings a new list and a new adapter.
	 */
	StatusListResponse statusList;
	/**
	 * Filled by the request that loadNextPage starts, then read by NextPageCallback and
	 * appendPage. It is a new object per request, so one page never mixes with another.
	 */
	StatusListResponse nextPageResponse;		
		
	private View headerView;
	View footerView;
	StatusAdapter adapter;
	ListView statusListView;

	// comment popup
	private View popupView;
	/**
	 * Built anew on every showCommentPopup around the single popupView inflated in onCreate. The
	 * popup listeners reach it through this field to dismiss whichever popup is current.
	 */
	PopupWindow commentPopup;	
	/**
	 * likeResponse and commentResponse are new objects per request, passed in for the request to
	 * fill. addCommentResponse is read back by SendCommentCallback for an error message or the new
	 * comment id.
	 */
	private ActionResponse likeResponse;
	private ActionResponse commentResponse;
	AddCommentResponse addCommentResponse;
	
	// comment input
	private View commentInputBg;
	EditText commentInput;
	private View sendCommentButton;
	InputMethodManager inputMethodManager;
	/**
	 * Tells onKeyDown whether back should only close the comment bar or leave the screen.
	 */
	private boolean commentInputShown;

	/**
	 * Set by PopupCommentClickListener or CommentSpanClickListener before the bar opens, and read
	 * when Send is tapped. A null pendingTargetId makes a plain comment; a set one makes a reply
	 * to pendingTargetName.
	 */
	FriendStatus selectedStatus;
	/**
	 * The text last sent, kept so SendCommentCallback can show it as the new comment without
	 * asking the server again.
	 */
	String pendingText;
	String pendingTargetId;
	String pendingTargetName;
	
	// 请求状态
	public static int defaultPageSize = 2;
	boolean allLoaded = false;
	/**
	 * The 1-based page last asked for. loadNextPage raises it first, NextPageCallback.onFailure
	 * lowers it back, and refresh resets it to 1.
	 */
	int pageIndex = 1;
	/**
	 * True while a like, unlike or comment request is out. The click listeners check it so only
	 * one runs at a time, and every callback of those requests clears it.
	 */
	boolean requesting = false;
	/**
	 * True from a page request until its callback runs; refresh and the footer tap do nothing
	 * while it is set.
	 */
	boolean loadingPage = false;
	
	/**
	 * Public and static, so it can be set from outside this instance. onResume then reloads
	 * through the refresh button, which clears it.
	 */
	public static boolean needRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_status);
		
		// init popup
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_comment_and_like, null);
		
		((TextView)findViewById(R.id.center_text)).setText("\u597d\u53cb\u52a8\u6001");
		findViewById(R.id.set_button).setVisibility(View.VISIBLE);

		this.commentInputBg = findViewById(R.id.status_comment_input_bg);
		this.commentInput = (EditText) findViewById(R.id.status_comment_input);

		statusListView = (ListView) findViewById(R.id.friend_status_ls);
		footerView = LayoutInflater.from(this).inflate(R.layout.next_page, null);
		// Hidden until a page of 15 or more rows comes back.
		footerView.setVisibility(View.GONE);
		headerView = LayoutInflater.from(this).inflate(R.layout.friend_status_head, null);
		
		// 个人信息, timeline顶部是当前用户信息
		TextView myName = (TextView) headerView.findViewById(R.id.my_name);
		if (HomeActivity.userName != null) {
			myName.setText(HomeActivity.userName);
		}
		ImageView myAvatar = (ImageView) headerView.findViewById(R.id.my_tx);
		myAvatar.setOnClickListener(new MyAvatarClickListener(this));
		
		// 刷新
		refreshButton = headerView.findViewById(R.id.refreash_button);
		refreshButton.setOnClickListener(new RefreshClickListener(this));

		// Header and footer go in before any adapter is set, which older ListView versions
		// require. The header then sits at position 0, rows at 1 to n and the footer at n+1, which
		// StatusItemClickListener counts on.
		statusListView.addHeaderView(headerView);
		statusListView.setDividerHeight(0);
		statusListView.addFooterView(footerView);
		statusListView.setOnItemClickListener(new StatusItemClickListener(this));
		statusListView.setOnScrollListener(new StatusScrollListener(this));
		
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener2(this));
		
		setButtonImage = (ImageView) findViewById(R.id.set_buttonimg);
		setButtonImage.setImageResource(R.drawable.wr_note);
		setButton = findViewById(R.id.set_button);
		setButton.setOnClickListener(new SetButtonClickListener(this));
		
		// The inherited handler field now points at StatusHandler, which answers the messages sent
		// from the picture threads.
		handler = new StatusHandler(this);
		
		sendCommentButton = findViewById(R.id.send_comment_bt);
		sendCommentButton.setOnClickListener(new SendCommentClickListener(this));
		
		inputMethodManager = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		// Starts last, once the list, footer and handler that its callback uses are in place.
		loadFirstPage();
	}	
	
	@Override
	public void onResume() {
		// Reloads when the flag is set. performClick runs RefreshClickListener, which also clears
		// the flag and does nothing if a page is already loading.
		if (needRefresh) {
			refreshButton.performClick();
		}
		super.onResume();
		TCAgent.onPageStart(this, PageNames.friendStatus);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PageNames.friendStatus);
	}
	
	@Override
	public void onDestroy() {
		// Cleared so the flag does not carry over into a later instance of this screen.
		needRefresh = false;
		super.onDestroy();
	}
	
	final void loadFirstPage() {
		// loadingPage blocks refresh and footer taps until FirstPageCallback clears it. The fresh
		// response object is read back by that callback through statusList.
		loadingPage = true;
		statusList = new StatusListResponse();
		RequestManager.getInstance().loadFriendStatus(pageIndex, new FirstPageCallback(this), statusList);
	}
	
	final void loadNextPage() {
		loadingPage = true;
		// Raised before the request so the callback and a retry agree on which page is out. With
		// page 1 shown, a tap asks for 2; if that fails, the index drops back to 1, so the next
		// tap asks for 2 again.
		pageIndex += 1;
		nextPageResponse = new StatusListResponse();
		RequestManager.getInstance().loadFriendStatus(pageIndex, new NextPageCallback(this), nextPageResponse);
	}
	
	/**
	 * Copies the fetched rows onto the end of the list the adapter already holds, so
	 * notifyDataSetChanged alone shows them. Nothing is added while the shown list is null.
	 */
	final void appendPage() {
		for (int i=0; i<nextPageResponse.getStatusList().size(); i++) {
			if (statusList.getStatusList() != null) {
				statusList.getStatusList().add(nextPageResponse.getStatusList().get(i));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back with the comment bar open only closes the bar. Otherwise the screen
				// finishes here, since onBackPressed below never does.
				if (this.commentInputShown) {
					this.onBackPressed();
					b = true;
				} else {
					finish();
					b = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				b = super.onKeyDown(keyCode, event);
				break;
		}
		return b;
	}

	/**
	 * Overridden to close only the comment bar; leaving the screen on back is handled in
	 * onKeyDown.
	 */
	@Override
	public void onBackPressed(){
		hideCommentInput();
	}
	
	/**
	 * Opens the bar with the given hint, either the plain prompt or a reply prompt ending in a
	 * user name, then focuses the input and forces the keyboard up.
	 */
	final void showCommentInput(String name) {
		this.commentInputShown = true;
		this.commentInputBg.setVisibility(View.VISIBLE);
		this.commentInput.requestFocus();
		this.commentInput.setHint(name);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Only hides the bar; callers hide the keyboard where needed, as SendCommentCallback does
	 * before calling this.
	 */
	final void hideCommentInput() {
		this.commentInputShown = false;
		this.commentInputBg.setVisibility(View.GONE);
	}
	
	final void confirmDelete(final String statusId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close it; the positive one deletes through
		// DeleteConfirmListener.
		builder.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f")
			.setCancelable(false)
			.setPositiveButton("\u786e\u5b9a", new DeleteConfirmListener(this, statusId))
			.setNegativeButton("\u53d6\u6d88", new DeleteCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The top bar progress stays up until DeleteStatusCallback answers. On failure that callback
	 * hides it; on success it triggers a refresh that shows the progress and later hides it.
	 */
	final void deleteStatus(String statusId) {
		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
		commentResponse = new ActionResponse();
		RequestManager.getInstance().deleteStatus(statusId, new DeleteStatusCallback(this), commentResponse);
	}
	
	private void loadStatusLikes(String statusId, ArrayList<Comment> likeList) {
		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
		commentResponse = new ActionResponse();
		RequestManager.getInstance().loadStatusLikes(statusId, new LikesCallback(this, likeList, statusId), commentResponse);
	}
	
	/**
	 * Binds up to nine thumbnails of a row, in order, to the note_preview_image views and makes
	 * them visible. Does nothing for a null list.
	 */
	private void showPreviewImages(View newView, ArrayList<ManualBook> images) {
		if (images == null) return;
		
		// Every URL goes in, so the pager opened from any thumbnail can page through all the
		// images, even past the ninth, which has no thumbnail.
		String[] imageUrls = new String[images.size()];
		for (int i=0; i<images.size();i++) {
			imageUrls[i] = images.get(i).getUrl();
		}
		
		for (int i=0; i<images.size(); i++) {
			if (i==0) {
				ImageView thumb = (ImageView) newView.findViewById(R.id.note_preview_image1);
				// The bitmap is still null if the picture thread has not reached this row yet; the
				// later redraw on code 1 fills it.
				thumb.setImageBitmap(images.get(i).getImage());
				thumb.setVisibility(View.VISIBLE);
				thumb.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==1) {
				ImageView thumb2 = (ImageView) newView.findViewById(R.id.note_preview_image2);
				thumb2.setImageBitmap(images.get(i).getImage());
				thumb2.setVisibility(View.VISIBLE);
				thumb2.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==2) {
				ImageView thumb3 = (ImageView) newView.findViewById(R.id.note_preview_image3);
				thumb3.setImageBitmap(images.get(i).getImage());
				thumb3.setVisibility(View.VISIBLE);
				thumb3.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==3) {
				ImageView thumb4 = (ImageView) newView.findViewById(R.id.note_preview_image4);
				thumb4.setImageBitmap(images.get(i).getImage());
				thumb4.setVisibility(View.VISIBLE);
				thumb4.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==4) {
				ImageView thumb5 = (ImageView) newView.findViewById(R.id.note_preview_image5);
				thumb5.setImageBitmap(images.get(i).getImage());
				thumb5.setVisibility(View.VISIBLE);
				thumb5.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==5) {
				ImageView thumb6 = (ImageView) newView.findViewById(R.id.note_preview_image6);
				thumb6.setImageBitmap(images.get(i).getImage());
				thumb6.setVisibility(View.VISIBLE);
				thumb6.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==6) {
				ImageView thumb7 = (ImageView) newView.findViewById(R.id.note_preview_image7);
				thumb7.setImageBitmap(images.get(i).getImage());
				thumb7.setVisibility(View.VISIBLE);
				thumb7.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==7) {
				ImageView thumb8 = (ImageView) newView.findViewById(R.id.note_preview_image8);
				thumb8.setImageBitmap(images.get(i).getImage());
				thumb8.setVisibility(View.VISIBLE);
				thumb8.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==8) {
				ImageView thumb9 = (ImageView) newView.findViewById(R.id.note_preview_image9);
				thumb9.setImageBitmap(images.get(i).getImage());
				thumb9.setVisibility(View.VISIBLE);
				thumb9.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			}
		}
	}
	
	/**
	 * Works like showPreviewImages for the book detail views, but for at most four images. Only
	 * the first four are bound, and the pager gets only their four URLs. The views keep whatever
	 * visibility the layout gives them.
	 */
	private void showDetailImages(View newView, ArrayList<ManualBook> images) {
		if (images == null) return;

		// 详情页最多只显示4张图
		int size = images.size() > 4 ? 4 : images.size();
		String[] imageUrls = new String[size];
		for (int i=0; i<size;i++) {
			imageUrls[i] = images.get(i).getUrl();
		}
		// Runs over the whole list, but indexes past 3 match no branch.
		for (int i=0; i<images.size(); i++) {
			if (i==0) {
				ImageView thumb = (ImageView) newView.findViewById(R.id.book_detail_iv1);
				thumb.setImageBitmap(images.get(i).getImage());
				thumb.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==1) {
				ImageView thumb2 = (ImageView) newView.findViewById(R.id.book_detail_iv2);
				thumb2.setImageBitmap(images.get(i).getImage());
				thumb2.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==2) {
				ImageView thumb3 = (ImageView) newView.findViewById(R.id.book_detail_iv3);
				thumb3.setImageBitmap(images.get(i).getImage());
				thumb3.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			} else if (i==3) {
				ImageView thumb4 = (ImageView) newView.findViewById(R.id.book_detail_iv4);
				thumb4.setImageBitmap(images.get(i).getImage());
				thumb4.setOnClickListener(new ImageClickListener(this, imageUrls, i));
			}
		}
	}
	
	/**
	 * Marks a request as out before sending; LikeCallback clears the mark and toggles the like on
	 * the row.
	 */
	private void sendLike(String statusId, final FriendStatus status) {
		likeResponse = new ActionResponse();
		requesting = true;
		RequestManager.getInstance().sendLike(statusId, new LikeCallback(this, status), likeResponse);
	}

	private void sendComment(String statusId, final FriendStatus status) {
		commentResponse = new ActionResponse();
		requesting = true;
		RequestManager.getInstance().sendComment(statusId, new CommentCallback(this, status), commentResponse);
	}

	/**
	 * Runs on a picture thread with the list locked. It fetches the bitmaps of rows from three
	 * before the first visible one to three after the last, clamped to the list. For example,
	 * fromIndex 5 with itemsOfScreen 4 and 20 rows covers rows 2 to 11; fromIndex 0 with 10 and
	 * only 8 rows covers rows 0 to 7.
	 */
	private void loadImagesAround(ArrayList<FriendStatus> statuses, int fromIndex, int itemsOfScreen) {
		if (statuses == null) return;

		// 可见范围两侧各加载3项
		int start = fromIndex - 3;
		if (start < 0) start = 0;
		int statusSize = statuses.size();
		
		int end = fromIndex + itemsOfScreen + 3;
		if (end > statusSize) end = statusSize;
		
		for (int i = start; i < end; i++) {
			
			FriendStatus status = statuses.get(i);
			
			// Only pictures with no bitmap yet are fetched, so calling this again after a scroll
			// does no work for rows already filled.
			if (status.getStatusPicture() != null && status.getStatusPicture().getImage() == null) {
				String url = status.getStatusPicture().getUrl();
				Bitmap bm = getPicture(url, 1);
				status.getStatusPicture().setImage(bm);
			}
			// 书摘预览图
			ArrayList<ManualBook> previews = status.getPreviewImages();
			if (previews != null) {
				for (int j = 0; j < previews.size(); j++) {
					ManualBook book = previews.get(j);
					// URLs shorter than two characters are skipped, as are images that already
					// hold a bitmap.
					if (book.getUrl() != null && book.getUrl().length() > 1
							&& book.getImage() == null) {
						Bitmap bm = getPicture(book.getUrl(), 1);
						book.setImage(bm);
					}
				}
			}
			
			// 详情页书摘，最多5个
			ArrayList<ManualBook> books = status.getDetailImages();
			if (books != null && books.size() > 0) {
				int max = books.size() > 5 ? 5 : books.size();
				for (int j = 0; j < max; j++) {
					ManualBook book = books.get(j);
					if (book.getUrl() != null && book.getUrl().length() > 1
							&& book.getImage() == null) {
						Bitmap bm = getPicture(book.getUrl(), 1);
						book.setImage(bm);
					}
				}
			}
			// Sends code 1 after each row, so StatusHandler redraws the list as rows fill rather
			// than once at the end.
			sendMessage(1, null);
		}
	}
	
	/**
	 * Drops the bitmap references of rows outside the window that loadImagesAround fills, so far
	 * rows can be freed and fetched again when scrolled back. With firstCaching 10, itemsOfScreen
	 * 4 and 30 rows, start is 7 and end is 17. Rows 0 to 6 and 17 to 29 lose their bitmaps; rows 7
	 * to 16 keep them.
	 */
	private void recycleImages(ArrayList<FriendStatus> statuses, int firstCaching, int itemsOfScreen) {
		// 可见范围两侧各保留3项
		int count = statuses.size();
		int start = firstCaching - 3;
		int end = firstCaching + itemsOfScreen + 3;
		
		// 回收前面的图片
		if (start > 0) {
			// Reached only when start is above 0; otherwise no row lies before the window.
			for (int i = 0; i < start; i++) {
				FriendStatus status = statuses.get(i);
				StatusPicture tempSp = status.getStatusPicture();
				if (tempSp != null && tempSp.getImage() != null) {
					tempSp.setImage(null);
				}

				// 回收帖子预览图片
				if (status.getPreviewImages() != null) {
					ArrayList<ManualBook> previews = status.getPreviewImages();
					for (int j = 0; j < previews.size(); j++) {
						ManualBook book = previews.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
				if (status.getDetailImages() != null && status.getDetailImages().size() > 0) {
					ArrayList<ManualBook> books = status.getDetailImages();
					int max = books.size() > 4 ? 4 : books.size();
					for (int j = 0; j < max; j++) {
						ManualBook book = books.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
			}
		}
		
		
		// 回收后面的图片
		if (count > end) {
			// Reached only when the list runs past end; otherwise nothing lies after the window.
			for (int i = end; i < count; i++) {
				FriendStatus status = statuses.get(i);
				StatusPicture tempSp = status.getStatusPicture();
				if (tempSp != null && tempSp.getImage() != null) {
					tempSp.setImage(null);
				}

				// 回收帖子预览图片
				if (status.getPreviewImages() != null) {
					ArrayList<ManualBook> previews = status.getPreviewImages();
					for (int j = 0; j < previews.size(); j++) {
						ManualBook book = previews.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
				if (status.getDetailImages() != null && status.getDetailImages().size() > 0) {
					ArrayList<ManualBook> books = status.getDetailImages();
					int max = books.size() > 5 ? 5 : books.size();
					for (int j = 0; j < max; j++) {
						ManualBook book = books.get(j);
						if (book.getImage() != null) {
							book.setImage(null);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Shows the like and comment icons beside a row's like anchor, wired to that row's status. The
	 * listeners are rebound each time because the same popupView serves every row.
	 */
	private void showCommentPopup(View popupAnchor, final FriendStatus status) {
		
		// 位置调整，获取屏幕绝对坐标
		int[] location = new int[2];
		popupAnchor.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// 背景图片大小
		int gh = getResources().getDrawable(R.drawable.status_comment_bg).getMinimumHeight();
		int gw = getResources().getDrawable(R.drawable.status_comment_bg).getMinimumWidth();

		// A new window around the shared popupView each time. It is shown first and then moved,
		// because update only moves a popup that is showing.
		commentPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentPopup.showAsDropDown(popupAnchor);
		
		commentPopup.setFocusable(true);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
        // Back dismisses the popup while it has focus, and any touch on its content that no icon
        // takes dismisses it too.
        popupView.setOnKeyListener(new CommentPopupKeyListener(this));
        commentPopup.getContentView().setOnTouchListener(new CommentPopupTouchListener(this));
 
        ImageView like = (ImageView) popupView.findViewById(R.id.status_comment_like_iv);
        // liked is a string, so only the exact text true counts; both the icon and its listener,
        // like or cancel, are picked from it.
        if ("true".equals(status.getLiked())) {
        	like.setImageResource(R.drawable.status_comment_like_cancel_un);
        	like.setOnClickListener(new LikeCancelClickListener(this, status));
        } else {
        	like.setImageResource(R.drawable.status_comment_like_un);
	        like.setOnClickListener(new LikeClickListener(this, status));
        }
        ImageView comment = (ImageView) popupView.findViewById(R.id.status_comment_comment_iv);
        comment.setOnClickListener(new PopupCommentClickListener(this, status));
    
		// Places the popup to the left of the anchor, sized to the background drawable. An anchor
		// at screen (600, 400) with a 300 by 80 background puts the popup at (280, 380), 300 wide
		// and 80 high.
		commentPopup.update(x - gw - 20, y - 20, gw, gh);
		// 设置弹出动画样式
		commentPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		//刷新状态
		commentPopup.update();
 
	}

	/**
	 * ImagePagerActivity gets the URL array under images and the starting index under image_index.
	 */
	private void openImagePager(String[] imageUrls, int i) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("images", imageUrls);
		intent.putExtra("image_index", i);
		startActivity(intent);
	}	
	
	/**
	 * pid is the id of the user being replied to, null or empty for a plain comment, and receiver
	 * is that user's name. Both are passed to SendCommentCallback, which builds the local comment
	 * from them.
	 */
	final void addComment(String sid, String content, String pid,
			String receiver, FriendStatus status) {
		addCommentResponse = new AddCommentResponse();
		requesting = true;//没有进度条
		RequestManager.getInstance().addComment(sid, content, pid, new SendCommentCallback(this, status,
				sid, pid, receiver), addCommentResponse);
	}

	/**
	 * Adds one comment line with no reply target, as name, colon, text. sep is the first space, so
	 * the name span covers the name and its colon. For author Ann and text hi, the line is Ann: hi
	 * and sep is 4: taps on 0 to 4 open Ann's statuses, and taps from 4 to the end reply to Ann. A
	 * name that holds a space ends the name span at that space.
	 */
	private void addLikerSpan(LinearLayout contents, final StatusComment comment, final FriendStatus status) {

		String line = comment.getAuthor().getName() + ": " + comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(line);
		TextView tv = null;
		int sep = line.indexOf(" ");
		final String replyUserId = comment.getAuthor().getId();
		final String replyName = comment.getAuthor().getName();
		final String commentId = comment.getId();
		final String pid = comment.getStatusId();
		style.setSpan(new UserSpanClickListener(this, this, replyUserId, replyUserId),
				0, sep, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new CommentSpanClickListener(this, this, replyUserId, replyUserId, commentId, replyName, status, pid), sep, line.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), 0, sep, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.friend_status_comment));
		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setBackgroundResource(R.drawable.manual_input_item_bg);
		contents.addView(tv);
	}

	/**
	 * Adds one reply line: author, a space, the two-character reply marker, two spaces, the
	 * replied user, a colon and the text. sep is the first space, sep2 is four past the marker
	 * where the second name begins, and sep3 is the space after that name. For Ann replying to
	 * Bob, sep is 3, the marker starts at 4, sep2 is 8 and sep3 is 12. So 0 to 3 opens Ann's
	 * statuses, 8 to 12 opens Bob's, and 12 to the end replies to Ann.
	 */
	private void addCommentSpan(LinearLayout contents, final StatusComment comment,
			final FriendStatus status) {

		String line = comment.getAuthor().getName() + " \u56de\u590d  "
				+ comment.getReplyUser().getName() + ": "
				+ comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(line);
		TextView tv = null;
		int sep = line.indexOf(" ");
		int sep2 = line.indexOf("\u56de\u590d") + 4;
		int sep3 = line.indexOf(" ", sep2);
		final String replyName = comment.getAuthor().getName();
		final String replyUserId = comment.getAuthor().getId();
		final String pid = comment.getReplyUser().getId();
		final String sid = comment.getStatusId();
		final String commentId = comment.getId();
		style.setSpan(new UserSpanClickListener(this, this, replyUserId, replyUserId),
				0, sep, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// This span passes pid, the replied user's id, as targetId, so the tap opens that user's
		// statuses rather than the author's.
		style.setSpan(
				new UserSpanClickListener(this, this, replyUserId, pid), sep2,
				sep3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// The text span keeps the author as its target, so a reply started from this line goes to
		// its author.
		style.setSpan(
				new CommentSpanClickListener(this, this, replyUserId, replyUserId, commentId, replyName, status, sid), sep3, line.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), 0, sep, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), sep2, sep3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		

		tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.friend_status_comment));
		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setBackgroundResource(R.drawable.manual_input_item_bg);
		contents.addView(tv);
	}	

	/** The friends' statuses, a row each: who, when, what, the likers' names and the comments. */
	final class StatusAdapter extends BaseAdapter {
		private final ArrayList<FriendStatus> items;

		StatusAdapter(ArrayList<FriendStatus> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row view on every call and ignores convertView. The likers, comments and
		 * book views added below therefore start from an empty layout each time and never pile up
		 * across redraws.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendStatus status = items.get(position);
			View view = LayoutInflater.from(FriendStatusActivity.this).inflate(R.layout.my_status_list_item, null);
			((TextView) view.findViewById(R.id.comment_contents_time)).setText(TimeUtil.getCnTimeDescription(status.getTime()));
			if (status.getUser() != null)
				((TextView) view.findViewById(R.id.comment_type_alert)).setText(status.getUser().getName());
			((TextView) view.findViewById(R.id.collapse_view)).setText(status.getContent());
			final View likeAnchor = view.findViewById(R.id.status_comments_like);
			// Tapping the like area toggles the popup: an open one is closed; otherwise a new one
			// opens at this row.
			view.findViewById(R.id.status_comments_like_op_bg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentPopup != null && commentPopup.isShowing()) {
						commentPopup.dismiss();
					} else {
						showCommentPopup(likeAnchor, status);
					}
				}
			});
			// The delete icon shows only when meID equals the author's id; a null on either side
			// keeps it hidden.
			if (status.getUser() != null && meID != null && meID.equals(status.getUser().getId())) {
				View delete = view.findViewById(R.id.comment_contents_delect);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(status.getId());
					}
				});
			}
			showPreviewImages(view, status.getPreviewImages());
			// The book strip is inflated and added only for rows that have detail images.
			if (status.getDetailImages() != null && status.getDetailImages().size() > 0) {
				View books = LayoutInflater.from(FriendStatusActivity.this).inflate(R.layout.friend_status_four_book, null);
				showDetailImages(books, status.getDetailImages());
				((LinearLayout) view.findViewById(R.id.status_other_container)).addView(books);
			}
			// Joins the non-empty liker names with a spaced comma, so Ann and Bob become Ann ,
			// Bob; a liker with no name is left out.
			StringBuilder names = new StringBuilder();
			if (status.getLikers() != null) {
				for (UserInfo liker : status.getLikers()) {
					if (liker.getName() != null && liker.getName().length() > 0)
						names.append(names.length() > 0 ? " , " : "").append(liker.getName());
				}
			}
			if (names.length() > 0) {
				TextView likers = new TextView(FriendStatusActivity.this);
				likers.setTextColor(getResources().getColor(R.color.friend_status_liker));
				likers.setText(names);
				((ViewGroup) view.findViewById(R.id.status_comments_names)).addView(likers);
				view.findViewById(R.id.status_comments_like_bg).setVisibility(View.VISIBLE);
			}
			LinearLayout comments = (LinearLayout) view.findViewById(R.id.status_comment_container);
			if (status.getComments() != null) {
				for (StatusComment comment : status.getComments()) {
					// Comments with no author are skipped. Those with a reply user become reply
					// lines, and the rest become plain lines.
					if (comment.getAuthor() == null) continue;
					if (comment.getReplyUser() == null) {
						addLikerSpan(comments, comment, status);
					} else {
						addCommentSpan(comments, comment, status);
					}
				}
			}
			// The comment block shows only when there are liker names or at least one comment
			// line.
			view.findViewById(R.id.status_comments_bg).setVisibility(
					names.length() > 0 || comments.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	/** Lays out the first page, then loads the pictures of the first rows. */
	static final class FirstPageCallback extends ResponseCallback {
		private final FriendStatusActivity activity;

		FirstPageCallback(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(ApiResponse response) {
			activity.loadingPage = false;
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			// The list read here is the one the response from loadFirstPage filled. A new adapter
			// is built on it, so a reload replaces the old list outright.
			final ArrayList<FriendStatus> list = activity.statusList.getStatusList();
			activity.adapter = activity.new StatusAdapter(list);
			activity.statusListView.setAdapter(activity.adapter);
			// 15 or more rows shows the footer for a next page; fewer hides it, and an empty page
			// also shows a short notice.
			if (list.size() >= 15) {
				activity.footerView.setVisibility(View.VISIBLE);
				activity.visibleNextPage(activity.footerView);
			} else {
				activity.footerView.setVisibility(View.GONE);
			}
			if (list.size() == 0) {
				Toast.makeText(activity, "\u6682\u65e0\u597d\u53cb\u52a8\u6001", Toast.LENGTH_SHORT).show();
			}
			// Fetches pictures for rows 0 to 12, the ten given rows plus three after, on a new
			// thread. The thread locks the list, so scroll threads wait their turn.
			new Thread() {
				@Override
				public void run() {
					synchronized (list) {
						activity.loadImagesAround(list, 0, 10);
					}
				}
			}.start();
		}

		@Override
		public void onFailure(String message) {
			activity.loadingPage = false;
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** Adds the next page to the list; a failed page is asked for again on the next tap. */
	static final class NextPageCallback extends ResponseCallback {
		private final FriendStatusActivity activity;

		NextPageCallback(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(ApiResponse response) {
			activity.loadingPage = false;
			// A non-empty page goes onto the shown list and the adapter redraws. An empty page
			// adds nothing and shows the no-more-data notice.
			int size = activity.nextPageResponse.getStatusList().size();
			if (size > 0) {
				activity.appendPage();
				activity.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, activity.getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
			}
			// The footer stays only after a page of 15 or more rows; a shorter page ends paging.
			if (size >= 15) {
				activity.visibleNextPage(activity.footerView);
			} else {
				activity.footerView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(String message) {
			activity.loadingPage = false;
			// Steps pageIndex back so the next footer tap asks for the same page again, and puts
			// the footer back in its tappable state.
			activity.pageIndex -= 1;
			activity.visibleNextPage(activity.footerView);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** After a like (or its cancelling): the status shows me among its likers, or no more. */
	static final class LikeCallback extends ResponseCallback {
		private final FriendStatusActivity activity;
		private final FriendStatus status;

		LikeCallback(FriendStatusActivity activity, FriendStatus status) {
			this.activity = activity;
			this.status = status;
		}

		/**
		 * Serves both like and unlike. It first removes every liker whose id equals meID, so the
		 * entry never doubles, then flips liked.
		 */
		@Override
		public void onSuccess(ApiResponse response) {
			activity.requesting = false;
			if (status.getLikers() == null) status.setLikers(new ArrayList<UserInfo>());
			for (int i = status.getLikers().size() - 1; i >= 0; i--) {
				if (meID != null && meID.equals(status.getLikers().get(i).getId())) status.getLikers().remove(i);
			}
			// If liked was true it becomes false and the entry stays removed. Otherwise a new
			// entry with meID and HomeActivity.userName goes first in the liker list and liked
			// becomes true.
			if ("true".equals(status.getLiked())) {
				status.setLiked("false");
			} else {
				UserInfo me = new UserInfo();
				me.setId(meID);
				me.setName(HomeActivity.userName);
				status.getLikers().add(0, me);
				status.setLiked("true");
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String message) {
			activity.requesting = false;
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** After an action on a status that changes nothing shown here: the list is drawn again. */
	static final class CommentCallback extends ResponseCallback {
		private final FriendStatusActivity activity;

		CommentCallback(FriendStatusActivity activity, FriendStatus status) {
			this.activity = activity;
		}

		/**
		 * Only clears requesting and redraws; no row data changes here.
		 */
		@Override
		public void onSuccess(ApiResponse response) {
			activity.requesting = false;
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String message) {
			activity.requesting = false;
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** My comment (or reply) is added under the status once the server has it. */
	static final class SendCommentCallback extends ResponseCallback {
		private final FriendStatusActivity activity;
		private final FriendStatus status;
		private final String pid, receiver;

		SendCommentCallback(FriendStatusActivity activity, FriendStatus status, String sid, String pid, String receiver) {
			this.activity = activity;
			this.status = status;
			this.pid = pid;
			this.receiver = receiver;
		}

		@Override
		public void onSuccess(ApiResponse response) {
			activity.requesting = false;
			// A non-empty message in the response counts as a refusal: it is shown and nothing is
			// added, and the bar and its text stay for another try.
			String message = activity.addCommentResponse.getMessage();
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// The new comment is built locally from the returned id, pendingText, and an author
			// made of meID and HomeActivity.userName, so the row updates without reloading the
			// page.
			StatusComment comment = new StatusComment();
			comment.setId(activity.addCommentResponse.getCommentId());
			comment.setContent(activity.pendingText);
			UserInfo me = new UserInfo();
			me.setId(meID);
			me.setName(HomeActivity.userName);
			comment.setAuthor(me);
			// A non-empty pid makes it a reply line addressed to receiver; otherwise it is drawn
			// as a plain comment.
			if (pid != null && pid.length() > 0) {
				UserInfo to = new UserInfo();
				to.setId(pid);
				to.setName(receiver);
				comment.setReplyUser(to);
			}
			if (status.getComments() == null) status.setComments(new ArrayList<StatusComment>());
			status.getComments().add(comment);
			// Clears the input, hides the keyboard through the input's window token and closes the
			// bar, then redraws.
			activity.commentInput.setText("");
			activity.inputMethodManager.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);
			activity.hideCommentInput();
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String message) {
			activity.requesting = false;
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** A status of mine is gone: the list is loaded again. */
	static final class DeleteStatusCallback extends ResponseCallback {
		private final FriendStatusActivity activity;

		DeleteStatusCallback(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(ApiResponse response) {
			Toast.makeText(activity, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
			// Reloads from page 1 through the refresh button so the deleted row drops out.
			activity.refreshButton.performClick();
		}

		@Override
		public void onFailure(String message) {
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** The likers of a status, fetched again: the list is drawn again. */
	static final class LikesCallback extends ResponseCallback {
		private final FriendStatusActivity activity;

		LikesCallback(FriendStatusActivity activity, ArrayList<Comment> likeList, String statusId) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(ApiResponse response) {
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String message) {
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** 1: pictures loaded, the list is drawn again; else a message to show. */
	static final class StatusHandler extends Handler {
		private final FriendStatusActivity activity;

		StatusHandler(FriendStatusActivity activity) {
			// Bound to the main looper, so messages sent from picture threads are handled on the
			// thread where views may be touched.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message also hides the top bar progress.
			activity.findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			if (msg.what == 1) {
				if (activity.adapter != null) activity.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** My own statuses (MyStatusActivity). */
	static final class MyAvatarClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;

		MyAvatarClickListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The user id goes under the extra key shangshufang.user.id, the same key
			// UserSpanClickListener uses.
			activity.startActivity(new Intent(activity, MyStatusActivity.class).putExtra("shangshufang.user.id", meID));
		}
	}

	/** Loads the first page again. */
	static final class RefreshClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;

		RefreshClickListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The flag is cleared first, even when the click is then ignored because a page is
			// loading.
			needRefresh = false;
			if (!activity.loadingPage) {
				// Paging restarts at 1, and the progress stays visible until FirstPageCallback
				// hides it.
				activity.pageIndex = 1;
				activity.findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
				activity.loadFirstPage();
			}
		}
	}

	/** A tap on the footer (after the header and the statuses) loads the next page. */
	static final class StatusItemClickListener implements AdapterView.OnItemClickListener {
		private final FriendStatusActivity activity;

		StatusItemClickListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position counts the header as 0, so with 15 rows the footer sits at 16. The tap is
			// ignored while a page loads, and the footer switches to its waiting look before the
			// request starts.
			if (position == activity.statusList.getStatusList().size() + 1 && !activity.loadingPage) {
				activity.visibleNextPageWaiting(activity.footerView);
				activity.loadNextPage();
			}
		}
	}

	/** When scrolling stops, the pictures near the visible rows are loaded and the far ones let go. */
	static final class StatusScrollListener implements AbsListView.OnScrollListener {
		private final FriendStatusActivity activity;
		private int first, count;

		StatusScrollListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			first = firstVisibleItem;
			count = visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops, and not before loadFirstPage has made a response
			// object.
			if (scrollState != SCROLL_STATE_IDLE || activity.statusList == null) return;
			final ArrayList<FriendStatus> list = activity.statusList.getStatusList();
			// Copies of the last onScroll values, taken now because the fields keep changing while
			// the thread runs.
			final int from = first, visible = count;
			new Thread() {
				@Override
				public void run() {
					// Loading and recycling run under one lock on the list, so the first-page
					// thread and several scroll threads never work on its bitmaps at once.
					synchronized (list) {
						activity.loadImagesAround(list, from, visible);
						activity.recycleImages(list, from, visible);
					}
				}
			}.start();
		}
	}

	/** Closes the screen and the keyboard. */
	static final class BackClickListener2 implements View.OnClickListener {
		private final FriendStatusActivity activity;

		BackClickListener2(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Hides the keyboard in case the comment bar had it open, then closes the screen.
			activity.inputMethodManager.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);
			activity.finish();
		}
	}

	/** Writes a note on a book (the trend writing screen). */
	static final class SetButtonClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;

		SetButtonClickListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, NewCreateTrendActivity.class));
		}
	}

	/** Sends what was typed as a comment on the chosen status (or a reply to the chosen user). */
	static final class SendCommentClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;

		SendCommentClickListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Ignored while another request is out or before a status has been picked. Empty text
			// gets a notice and sends nothing.
			if (activity.requesting || activity.selectedStatus == null) return;
			String text = activity.commentInput.getText().toString();
			if (text.length() == 0) {
				Toast.makeText(activity, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				return;
			}
			// Kept for SendCommentCallback, which shows this text as the new comment.
			activity.pendingText = text;
			activity.addComment(activity.selectedStatus.getId(), text, activity.pendingTargetId, activity.pendingTargetName, activity.selectedStatus);
		}
	}

	/** Deletes the status once confirmed. */
	static final class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final FriendStatusActivity activity;
		private final String statusId;

		DeleteConfirmListener(FriendStatusActivity activity, String statusId) {
			this.activity = activity;
			this.statusId = statusId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.deleteStatus(statusId);
		}
	}

	/**
	 * Only closes the dialog; the status stays.
	 */
	static final class DeleteCancelListener implements DialogInterface.OnClickListener {
		DeleteCancelListener(FriendStatusActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/** Back closes the like-and-comment popup. */
	static final class CommentPopupKeyListener implements View.OnKeyListener {
		private final FriendStatusActivity activity;

		CommentPopupKeyListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Other keys pass on to the default handling.
			if (keyCode != KeyEvent.KEYCODE_BACK) return false;
			activity.commentPopup.dismiss();
			return true;
		}
	}

	/** A touch outside its icons closes the popup. */
	static final class CommentPopupTouchListener implements View.OnTouchListener {
		private final FriendStatusActivity activity;

		CommentPopupTouchListener(FriendStatusActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true so the touch ends here.
			activity.commentPopup.dismiss();
			return true;
		}
	}

	/** Likes the status. */
	static final class LikeClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;
		private final FriendStatus status;

		LikeClickListener(FriendStatusActivity activity, FriendStatus status) {
			this.activity = activity;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			// The popup closes even when the like is dropped because another request is out.
			activity.commentPopup.dismiss();
			if (!activity.requesting) activity.sendLike(status.getId(), status);
		}
	}

	/** Takes my like back. */
	static final class LikeCancelClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;
		private final FriendStatus status;

		LikeCancelClickListener(FriendStatusActivity activity, FriendStatus status) {
			this.activity = activity;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			activity.commentPopup.dismiss();
			if (activity.requesting) return;
			// Sets requesting itself, since it calls StatusApi directly instead of going through
			// sendLike. LikeCallback then sees liked as true, sets it to false and leaves the
			// entry removed.
			activity.requesting = true;
			activity.likeResponse = new ActionResponse();
			StatusApi.getInstance().unlikeStatus(status.getId(), new LikeCallback(activity, status), activity.likeResponse);
		}
	}

	/** Opens the comment input for the status. */
	static final class PopupCommentClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;
		private final FriendStatus status;

		PopupCommentClickListener(FriendStatusActivity activity, FriendStatus status) {
			this.activity = activity;
			this.status = status;
		}

		@Override
		public void onClick(View v) {
			activity.commentPopup.dismiss();
			activity.selectedStatus = status;
			// Clearing the reply target makes the next send a plain comment on this status.
			activity.pendingTargetId = null;
			activity.pendingTargetName = null;
			activity.showCommentInput("\u8bf7\u8f93\u5165\u8bc4\u8bba");
		}
	}

	/** Shows the images in the pager, from this one. */
	static final class ImageClickListener implements View.OnClickListener {
		private final FriendStatusActivity activity;
		private final String[] urls;
		private final int index;

		ImageClickListener(FriendStatusActivity activity, String[] urls, int index) {
			this.activity = activity;
			this.urls = urls;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			activity.openImagePager(urls, index);
		}
	}

	/** A name in a comment line: opens that user's statuses (targetId). */
	static class UserSpanClickListener extends ClickableSpan {
		final Context context;
		final FriendStatusActivity activity;
		final String userId, targetId;

		UserSpanClickListener(Context context, FriendStatusActivity activity, String userId, String targetId) {
			this.context = context;
			this.activity = activity;
			this.userId = userId;
			this.targetId = targetId;
		}

		@Override
		public void onClick(View widget) {
			// Opens targetId rather than userId, so one class serves both names in a reply line.
			context.startActivity(new Intent(context, MyStatusActivity.class).putExtra("shangshufang.user.id", targetId));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Paints the span in the comment colour and turns off the usual link underline.
			ds.setColor(activity.getResources().getColor(R.color.friend_status_comment));
			ds.setUnderlineText(false);
		}
	}

	/** The text of someone else's comment: answers its writer. */
	static final class CommentSpanClickListener extends UserSpanClickListener {
		private final String name;
		private final FriendStatus status;

		CommentSpanClickListener(Context context, FriendStatusActivity activity, String userId, String targetId,
				String commentId, String name, FriendStatus status, String statusId) {
			super(context, activity, userId, targetId);
			this.name = name;
			this.status = status;
		}

		@Override
		public void onClick(View widget) {
			// Does nothing on a line whose author id equals meID.
			if (meID != null && meID.equals(userId)) return;
			activity.selectedStatus = status;
			// targetId is the comment author's id in both places that build this span, so the
			// reply goes to the author; the hint is the reply marker followed by the author's
			// name.
			activity.pendingTargetId = targetId;
			activity.pendingTargetName = name;
			activity.showCommentInput("\u56de\u590d" + name);
		}
	}
}

