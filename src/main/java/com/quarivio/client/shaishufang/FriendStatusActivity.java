package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.api.RequestManager;
import com.quarivio.client.shaishufang.parse.ActionResponse;
import com.quarivio.client.shaishufang.parse.AddCommentResponse;
import com.quarivio.client.shaishufang.parse.StatusListResponse;
import com.quarivio.client.shaishufang.parse.StatusPicture;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.Comment;
import com.quarivio.client.shaishufang.vo.FriendStatus;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class FriendStatusActivity extends BaseActivity{

	private View setButton;
	private View backButton;
	private ImageView setButtonImage;
	View refreshButton;

	StatusListResponse statusList;
	StatusListResponse nextPageResponse;		
		
	private View headerView;
	View footerView;
	StatusAdapter adapter;
	ListView statusListView;

	// comment popup
	private View popupView;
	PopupWindow commentPopup;	
	private ActionResponse likeResponse;
	private ActionResponse commentResponse;
	AddCommentResponse addCommentResponse;
	
	// comment input
	private View commentInputBg;
	EditText commentInput;
	private View sendCommentButton;
	InputMethodManager inputMethodManager;
	private boolean commentInputShown;

	FriendStatus selectedStatus;
	String pendingText;
	String pendingTargetId;
	String pendingTargetName;
	
	// 请求状态
	public static int defaultPageSize = 2;
	boolean allLoaded = false;
	int pageIndex = 1;
	boolean requesting = false;
	boolean loadingPage = false;
	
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
		
		handler = new StatusHandler(this);
		
		sendCommentButton = findViewById(R.id.send_comment_bt);
		sendCommentButton.setOnClickListener(new SendCommentClickListener(this));
		
		inputMethodManager = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		loadFirstPage();
	}	
	
	@Override
	public void onResume() {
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
		needRefresh = false;
		super.onDestroy();
	}
	
	final void loadFirstPage() {
		loadingPage = true;
		statusList = new StatusListResponse();
		RequestManager.getInstance().loadFriendStatus(pageIndex, new FirstPageCallback(this), statusList);
	}
	
	final void loadNextPage() {
		loadingPage = true;
		pageIndex += 1;
		nextPageResponse = new StatusListResponse();
		RequestManager.getInstance().loadFriendStatus(pageIndex, new NextPageCallback(this), nextPageResponse);
	}
	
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

	@Override
	public void onBackPressed(){
		hideCommentInput();
	}
	
	final void showCommentInput(String name) {
		this.commentInputShown = true;
		this.commentInputBg.setVisibility(View.VISIBLE);
		this.commentInput.requestFocus();
		this.commentInput.setHint(name);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	final void hideCommentInput() {
		this.commentInputShown = false;
		this.commentInputBg.setVisibility(View.GONE);
	}
	
	final void confirmDelete(final String statusId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f")
			.setCancelable(false)
			.setPositiveButton("\u786e\u5b9a", new DeleteConfirmListener(this, statusId))
			.setNegativeButton("\u53d6\u6d88", new DeleteCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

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
	
	private void showPreviewImages(View newView, ArrayList<ManualBook> images) {
		if (images == null) return;
		
		String[] imageUrls = new String[images.size()];
		for (int i=0; i<images.size();i++) {
			imageUrls[i] = images.get(i).getUrl();
		}
		
		for (int i=0; i<images.size(); i++) {
			if (i==0) {
				ImageView thumb = (ImageView) newView.findViewById(R.id.note_preview_image1);
				thumb.setImageBitmap(images.get(i).getImage());
				thumb.setVisibility(View.VISIBLE);
				thumb.setOnClickListener(new PreviewImageClickListener1(this, imageUrls, i));
			} else if (i==1) {
				ImageView thumb2 = (ImageView) newView.findViewById(R.id.note_preview_image2);
				thumb2.setImageBitmap(images.get(i).getImage());
				thumb2.setVisibility(View.VISIBLE);
				thumb2.setOnClickListener(new PreviewImageClickListener2(this, imageUrls, i));
			} else if (i==2) {
				ImageView thumb3 = (ImageView) newView.findViewById(R.id.note_preview_image3);
				thumb3.setImageBitmap(images.get(i).getImage());
				thumb3.setVisibility(View.VISIBLE);
				thumb3.setOnClickListener(new PreviewImageClickListener3(this, imageUrls, i));
			} else if (i==3) {
				ImageView thumb4 = (ImageView) newView.findViewById(R.id.note_preview_image4);
				thumb4.setImageBitmap(images.get(i).getImage());
				thumb4.setVisibility(View.VISIBLE);
				thumb4.setOnClickListener(new PreviewImageClickListener4(this, imageUrls, i));
			} else if (i==4) {
				ImageView thumb5 = (ImageView) newView.findViewById(R.id.note_preview_image5);
				thumb5.setImageBitmap(images.get(i).getImage());
				thumb5.setVisibility(View.VISIBLE);
				thumb5.setOnClickListener(new PreviewImageClickListener5(this, imageUrls, i));
			} else if (i==5) {
				ImageView thumb6 = (ImageView) newView.findViewById(R.id.note_preview_image6);
				thumb6.setImageBitmap(images.get(i).getImage());
				thumb6.setVisibility(View.VISIBLE);
				thumb6.setOnClickListener(new PreviewImageClickListener6(this, imageUrls, i));
			} else if (i==6) {
				ImageView thumb7 = (ImageView) newView.findViewById(R.id.note_preview_image7);
				thumb7.setImageBitmap(images.get(i).getImage());
				thumb7.setVisibility(View.VISIBLE);
				thumb7.setOnClickListener(new PreviewImageClickListener7(this, imageUrls, i));
			} else if (i==7) {
				ImageView thumb8 = (ImageView) newView.findViewById(R.id.note_preview_image8);
				thumb8.setImageBitmap(images.get(i).getImage());
				thumb8.setVisibility(View.VISIBLE);
				thumb8.setOnClickListener(new PreviewImageClickListener8(this, imageUrls, i));
			} else if (i==8) {
				ImageView thumb9 = (ImageView) newView.findViewById(R.id.note_preview_image9);
				thumb9.setImageBitmap(images.get(i).getImage());
				thumb9.setVisibility(View.VISIBLE);
				thumb9.setOnClickListener(new PreviewImageClickListener9(this, imageUrls, i));
			}
		}
	}
	
	private void showDetailImages(View newView, ArrayList<ManualBook> images) {
		if (images == null) return;

		// 详情页最多只显示4张图
		int size = images.size() > 4 ? 4 : images.size();
		String[] imageUrls = new String[size];
		for (int i=0; i<size;i++) {
			imageUrls[i] = images.get(i).getUrl();
		}
		for (int i=0; i<images.size(); i++) {
			if (i==0) {
				ImageView thumb = (ImageView) newView.findViewById(R.id.book_detail_iv1);
				thumb.setImageBitmap(images.get(i).getImage());
				thumb.setOnClickListener(new DetailImageClickListener1(this, imageUrls, i));
			} else if (i==1) {
				ImageView thumb2 = (ImageView) newView.findViewById(R.id.book_detail_iv2);
				thumb2.setImageBitmap(images.get(i).getImage());
				thumb2.setOnClickListener(new DetailImageClickListener2(this, imageUrls, i));
			} else if (i==2) {
				ImageView thumb3 = (ImageView) newView.findViewById(R.id.book_detail_iv3);
				thumb3.setImageBitmap(images.get(i).getImage());
				thumb3.setOnClickListener(new DetailImageClickListener3(this, imageUrls, i));
			} else if (i==3) {
				ImageView thumb4 = (ImageView) newView.findViewById(R.id.book_detail_iv4);
				thumb4.setImageBitmap(images.get(i).getImage());
				thumb4.setOnClickListener(new DetailImageClickListener4(this, imageUrls, i));
			}
		}
	}
	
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
			sendMessage(1, null);
		}
	}
	
	private void recycleImages(ArrayList<FriendStatus> statuses, int firstCaching, int itemsOfScreen) {
		// 可见范围两侧各保留3项
		int count = statuses.size();
		int start = firstCaching - 3;
		int end = firstCaching + itemsOfScreen + 3;
		
		// 回收前面的图片
		if (start > 0) {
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
	
	private void showCommentPopup(View popupAnchor, final FriendStatus status) {
		
		// 位置调整，获取屏幕绝对坐标
		int[] location = new int[2];
		popupAnchor.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// 背景图片大小
		int gh = getResources().getDrawable(R.drawable.status_comment_bg).getMinimumHeight();
		int gw = getResources().getDrawable(R.drawable.status_comment_bg).getMinimumWidth();

		commentPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		commentPopup.showAsDropDown(popupAnchor);
		
		commentPopup.setFocusable(true);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new CommentPopupKeyListener(this));
        commentPopup.getContentView().setOnTouchListener(new CommentPopupTouchListener(this));
 
        ImageView like = (ImageView) popupView.findViewById(R.id.status_comment_like_iv);
        if ("true".equals(status.getLiked())) {
        	like.setImageResource(R.drawable.status_comment_like_cancel_un);
        	like.setOnClickListener(new LikeCancelClickListener(this, status));
        } else {
        	like.setImageResource(R.drawable.status_comment_like_un);
	        like.setOnClickListener(new LikeClickListener(this, status));
        }
        ImageView comment = (ImageView) popupView.findViewById(R.id.status_comment_comment_iv);
        comment.setOnClickListener(new PopupCommentClickListener(this, status));
    
		commentPopup.update(x - gw - 20, y - 20, gw, gh);
		// 设置弹出动画样式
		commentPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		//刷新状态
		commentPopup.update();
 
	}

	private void openImagePager(String[] imageUrls, int i) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("images", imageUrls);
		intent.putExtra("image_index", i);
		startActivity(intent);
	}	
	
	final void addComment(String sid, String content, String pid,
			String receiver, FriendStatus status) {
		addCommentResponse = new AddCommentResponse();
		requesting = true;//没有进度条
		RequestManager.getInstance().addComment(sid, content, pid, new SendCommentCallback(this, status,
				sid, pid, receiver), addCommentResponse);
	}

	private void addLikerSpan(LinearLayout contents, final com.quarivio.client.shaishufang.vo.Comment comment, final FriendStatus status) {

		String line = comment.getSender().getName() + ": " + comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(line);
		TextView tv = null;
		int sep = line.indexOf(" ");
		final String replyUserId = comment.getSender().getId();
		final String replyName = comment.getSender().getName();
		final String commentId = comment.getCommentId();
		final String pid = comment.getStatusId();
		style.setSpan(new LikerSpanClickListener(this, this, replyUserId, replyUserId),
				0, sep, 34);
		style.setSpan(new LikerCommentSpanClickListener(this, this, replyUserId, replyUserId, commentId, replyName, status, pid), sep, line.length(),
				34);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), 0, sep, 34);

		tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.friend_status_comment));
		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setBackgroundResource(R.drawable.manual_input_item_bg);
		contents.addView(tv);
	}

	private void addCommentSpan(LinearLayout contents, final com.quarivio.client.shaishufang.vo.Comment comment,
			final FriendStatus status) {

		String line = comment.getSender().getName() + " \u56de\u590d  "
				+ comment.getReceiver().getName() + ": "
				+ comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(line);
		TextView tv = null;
		int sep = line.indexOf(" ");
		int sep2 = line.indexOf("\u56de\u590d") + 4;
		int sep3 = line.indexOf(" ", sep2);
		final String replyName = comment.getSender().getName();
		final String replyUserId = comment.getSender().getId();
		final String pid = comment.getReceiver().getId();
		final String sid = comment.getStatusId();
		final String commentId = comment.getCommentId();
		style.setSpan(new ReplyNameSpanClickListener(this, this, replyUserId, replyUserId),
				0, sep, 34);
		style.setSpan(
				new ReplyTargetSpanClickListener(this, this, replyUserId, pid), sep2,
				sep3, 34);
		style.setSpan(
				new ReplyContentSpanClickListener(this, this, replyUserId, replyUserId, commentId, replyName, status, sid), sep3, line.length(),
				34);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), 0, sep, 34);
		style.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.friend_status_liker)), sep2, sep3, 34);
		

		tv = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.friend_status_comment));
		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setBackgroundResource(R.drawable.manual_input_item_bg);
		contents.addView(tv);
	}	
}
