/*
 * Shows a share sheet for one book and sends it to QQ, Weibo, WeChat chat or WeChat timeline, or
 * copies its link to the clipboard. onCreate reads the "from" extra to choose the book and compose
 * shareText, loads the cover into thumbBitmap, and sets up the three SDK clients. A click fetches
 * a share URL from the server once, caches it in shareUrl, and then shareToPlatform hands off to
 * the matching sender; shopping entries use the book's sid as the URL instead. Weibo results
 * return through onNewIntent and onResponse, and QQ results through onActivityResult and
 * qqListener. Closing plays a zoom-out animation before finish.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.LoverContentModel;
import com.quarivio.client.shaishufang.model.ShareModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.qrhome.QRHomeFragment;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.apache.http.Header;

/**
 * 书籍分享页面
 */
public class ShareBooksActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Cover options: the default cover is shown while loading, for an empty URI and on failure.
	 * Bitmaps are cached on disk but not in the loader's memory cache, are not downscaled, and use
	 * ARGB_4444, which is 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	protected DisplayImageOptions		displayOptions	= new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.book_default_corver)
																   .showImageForEmptyUri(R.mipmap.book_default_corver)
																   .showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
																   .bitmapConfig(Bitmap.Config.ARGB_4444).build();
	private String						TAG				= "ShareBooksActivity";																		// 日志标签
	private View						progressBar;																								// 加载进度条
	private BookModel					book;
	private View						shareContainer;

	private IWeiboShareAPI				weiboShareApi;
	/**
	 * Passed to Tencent.createInstance and appended to the app name sent with a QQ share.
	 */
	public String						qqAppId			= "YOUR_QQ_APP_ID";
	private final String				weiboAppKey		= "YOUR_WEIBO_APP_KEY";
	public final String					redirectUrl		= "http://books.example/index.php/api2/sso/callback";
	private IWXAPI						wxApi;

	/**
	 * Values handled by shareToPlatform's switch; shareBook uses -1 to mean copy the link instead
	 * of sharing.
	 */
	private final int					shareTypeQZone	= 0;
	private final int					shareTypeSina	= 1;
	private final int					shareTypeWeChat	= 2;
	private final int					shareTypeWFriend= 3;
	private Tencent						tencent;
	private Bitmap						thumbBitmap;
	/**
	 * Stays null until a server response fills it in, or until onClick copies the sid for shopping
	 * entries; once it is non-empty, shareBook reuses it without another request.
	 */
	private String						shareUrl		= null;
	private String						from;																										// 用于区别用户从哪里进入分享页面
	private String						shareText;

	/**
	 * Comma-separated permission scope, used only when building AuthInfo for a Weibo share without
	 * the Weibo app installed.
	 */
	private final String				weiboScope		= "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read,"
																+ "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write,"
																+ "follow_app_official_microblog";

	/**
	 * Non-null only for "bookpost" entries; it makes shareBook ask for a book-post link instead of
	 * a book link.
	 */
	private String bookPostId		= null;
	private FriendsTrendModel			trend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The enter animation is applied here, and onBackPressed applies a fade-out when the
		// activity closes.
		overridePendingTransition(R.anim.design_fab_in, 0);
		setContentView(R.layout.activity_share_books);
		// Views must exist before any setLoading call, including the one that loadLoverContent can
		// make later in this method.
		initViews();
		from = getIntent().getStringExtra("from");
		if ("TIMELINE".equals(from)) {
			trend = (FriendsTrendModel) getIntent().getSerializableExtra("trend");
			if (this.book == null && trend != null) {
				String action_type = trend.getAction_type();
				// Only the first book of the trend is shared; its name fills the text and its
				// image becomes the cover.
				book = trend.getBooks().get(0);
				UserModel user = trend.getUser();
				StringBuffer share_buffer = new StringBuffer();
				// action_type "1" is a new-books trend: with three books the text gives the count
				// "3本书", and with one book it gives that book's title in book brackets.
				if ("1".equals(action_type)) {
					share_buffer.append("我推荐：");
					share_buffer.append(user.getUsername()).append("新收录的");
					int count = trend.getBooks().size();
					if (count > 1) {
						share_buffer.append(String.valueOf(count)).append("本书");
					} else {
						share_buffer.append("《").append(book.getName()).append("》");
					}
					share_buffer.append("。");
				} else if ("2".equals(action_type)) {
					String book_status_text = trend.getBook_status_text();
					share_buffer.append("我分享了");
					share_buffer.append(user.getUsername());
					share_buffer.append("的阅读状态——在读《").append(book.getName());
					if (book_status_text != null && book_status_text.length() > 0) {
						share_buffer.append("》：").append(book_status_text);
					} else {
						share_buffer.append("》。");
					}
					share_buffer.append("");
				} else if ("3".equals(action_type)) {
					share_buffer.append("我分享了");
					share_buffer.append(user.getUsername());
					share_buffer.append("的阅读状态——想读《").append(book.getName());
					share_buffer.append("》。");
					share_buffer.append("");
				} else if ("4".equals(action_type)) {
					String note_text = trend.getNote_text();
					share_buffer.append("我分享了");
					share_buffer.append(user.getUsername());
					share_buffer.append("为《").append(book.getName());
					share_buffer.append("》写了一份新笔记：");
					if (note_text != null && note_text.length() > 0) {
						share_buffer.append(note_text);
					} else {
						share_buffer.append("》。");
					}
					share_buffer.append("");
					List<String> note_urls = trend.getNote_url();
					if (note_urls != null && note_urls.size() > 0) {
						book.setImg(note_urls.get(0));
					}
				} else if ("5".equals(action_type)) {
					// Type "5" leaves share_buffer empty, so shareText is "" at first; the async
					// response later sets the cover, shareUrl and the real text.
					shareLover();
				} else if ("6".equals(action_type)) {
					String book_status_text = trend.getBook_status_text();
					share_buffer.append("我分享了");
					share_buffer.append(user.getUsername());
					share_buffer.append("的阅读状态——读完了《").append(book.getName());
					if (book_status_text != null && book_status_text.length() > 0) {
						share_buffer.append("》：").append(book_status_text);
					} else {
						share_buffer.append("》。");
					}
					share_buffer.append("");
				}
				shareText = share_buffer.toString();
			}
		} else if ("book".equals(from)) {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			shareText = "我推荐了《" + book.getName() + "》。";

		} else if ("note".equals(from)) {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			String desc = book.getDesc();
			desc = desc != null && desc.length() > 0 ? "：" + desc : "。";
			shareText = "我分享了我为《" + book.getName() + "》写的评论 " + desc;

		} else if ("status".equals(from)) {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			String categoryname = book.getCategoryname();
			String desc = book.getDesc();
			desc = desc != null && desc.length() > 0 ? "：" + desc : "。";
			StringBuffer share_buffer = new StringBuffer();
			// categoryname "0", "1" and "2" map to want to read, reading and finished; "0" leaves
			// out the description. Any other value leaves shareText null.
			if ("0".equals(categoryname)) {
				shareText = share_buffer.append("我分享了").append(username).append("的阅读状态想读--《").append(this.book.getName()).append("》。").toString();
			} else if ("1".equals(categoryname)) {
				shareText = share_buffer.append("我分享了").append(username).append("的阅读状态在读--《").append(this.book.getName()).append("》").append(desc).toString();
			} else if ("2".equals(categoryname)) {
				shareText = share_buffer.append("我分享了").append(username).append("的阅读状态已读--《").append(this.book.getName()).append("》").append(desc).toString();
			}

		} else if ("shopping".equals(from)) {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			shareText = "我分享了《" + book.getName() + "》。";
		} else if ("bookpost".equals(from)) {
			bookPostId = getIntent().getStringExtra("book_post_id");
			book = (BookModel) getIntent().getSerializableExtra("book");
			String title = getIntent().getStringExtra("title");
			shareText = "我分享了《" + book.getName() + "》的书评:《" + title + "》。";
		} else if (QRHomeFragment.class.getSimpleName().equals(from)) {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			shareText = "我分享了 " + book.getName() +" 的书房。";
		} else {
			this.book = (BookModel) getIntent().getSerializableExtra("book");
			shareText = "我推荐了《" + book.getName() + "》。";
		}

		// Without a book only a toast is shown: no cover load and no SDK setup, and onClick then
		// just closes the page.
		if (book == null) {
			Toast.makeText(this, "Book is null", Toast.LENGTH_SHORT).show();
		} else {
			String desc = book.getDesc();
			// Caps the description used as the WeChat description: null or empty becomes "", and a
			// 250-character text keeps its first 100 characters.
			desc = TextUtils.isEmpty(desc) ? "" : desc.length() > 100 ? desc.substring(0, 100) : desc;
			book.setDesc(desc);
			if (trend != null) {
				String action_type = trend.getAction_type();
				// Lover trends skip the immediate cover load because loadLoverContent loads the
				// cover after it replaces the image URL.
				if ("5".equals(action_type)) {
				} else {
					loadBookCover();
				}
			} else {
				loadBookCover();
			}

			initWeiboApi(savedInstanceState);
			initWeChat();
			initTencent();
		}
	}

	private void shareLover() {
		// 加载最爱书架动态的分享内容
		loadLoverContent();
	}

	private void loadBookCover() {
		// Loads asynchronously; until onLoadingComplete runs, thumbBitmap stays null, and
		// createImageObject then falls back to the default cover.
		imageloader.loadImage(book.getImg(), displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				thumbBitmap = loadedImage;
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}

	private void loadLoverContent() {
		setLoading(true);
		// Code "10000" counts as success; on other codes or a null parse result the text stays
		// empty and only the loading bar is hidden.
		HttpUtils.get(this, "/api2/bookroom/lover/content?fmt=json", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				setLoading(false);
				BaseModel model = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<LoverContentModel>>() {
				});
				if (model != null && model.getCode().equals("10000")) {
					LoverContentModel result = (LoverContentModel) model.getResult();
					if (result != null) {
						StringBuffer buffer = new StringBuffer();
						UserModel user = trend.getUser();
						buffer.append("我分享了这条动态：");
						String cause = result.getCause();
						// Keeps the text of cause from index 9 onward as the name shown in the
						// share text.
						String name = cause.substring(9, cause.length());
						buffer.append(user.getUsername()).append("向最爱书架添加了新书  ").append(name);
						buffer.append("");
						book.setImg(result.getImg());
						loadBookCover();
						// Starts the second request, which fills shareUrl, so a later click shares
						// that link without asking shareBook's endpoint.
						loadShareUrl();
						shareText = buffer.toString();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				setLoading(false);
			}
		});
	}

	/**
	 * <功能描述> 加载分享的URL
	 */
	protected void loadShareUrl() {
		setLoading(true);
		// Uses the same endpoint as shareBook but with type=love, so the link points at the
		// favourites shelf, not at a single book.
		HttpUtils.get(this, "/api2/bookroom/lover/wechat?type=love&platform=and&fmt=json", new SSFResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				setLoading(false);
				SSFLog.i(TAG, responseString);
				BaseModel model = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<LoverContentModel>>() {
				});
				if (model != null && model.getCode().equals("10000")) {
					LoverContentModel result = (LoverContentModel) model.getResult();
					if (result != null) {
						shareUrl = result.getUrl();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				setLoading(false);
			}
		});
	}

	private void initTencent() {
		try {
			if (tencent == null) {
				// Created only once; any exception is swallowed and tencent stays null, so
				// shareToQQ then does nothing.
				tencent = Tencent.createInstance(qqAppId, this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the cover or default bitmap held for thumbnails; no share can use it after this.
		if (this.thumbBitmap != null) {
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		super.onDestroy();
	}

	private void initWeChat() {
		// The client is registered with the same app id it was created with, before any sendReq in
		// shareToWeChat.
		wxApi = WXAPIFactory.createWXAPI(ShareBooksActivity.this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * <功能描述> 初始化视图
	 */
	private void initViews() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
		shareContainer = findViewById(R.id.cd);
		shareContainer.setAnimation(anim);
		findViewById(R.id.tvShareSina).setOnClickListener(this);
		findViewById(R.id.tvShareQZone).setOnClickListener(this);
		findViewById(R.id.tvShareWeChat).setOnClickListener(this);
		findViewById(R.id.tvShareWFriend).setOnClickListener(this);
		findViewById(R.id.ll_share_bg).setOnClickListener(this);
		findViewById(R.id.ivCopyUrl).setOnClickListener(this);

		progressBar = findViewById(R.id.pbShare);
		// Hides the bar at start; setLoading dereferences progressBar, so it must run after the
		// assignment above.
		setLoading(false);
	}

	private void setLoading(boolean isLoading) {
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * <功能描述> 初始化微博api
	 * @param savedInstanceState
	 */
	@SuppressLint("InlinedApi")
	private void initWeiboApi(Bundle savedInstanceState) {
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, weiboAppKey);
		weiboShareApi.registerApp();
		// A non-null state means the activity was recreated, so a Weibo result carried in the
		// intent is passed to onResponse.
		if (savedInstanceState != null) {
			weiboShareApi.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SSFLog.i(TAG, "onNewIntent");
		// Covers the case where Weibo returns to this existing instance instead of creating a new
		// one.
		weiboShareApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		SSFLog.i(TAG, "onResponse" + baseResp.reqPackageName + ":" +baseResp.errMsg);
		setLoading(false);
		// Each of the three handled codes shows a toast; any other code only hides the loading
		// bar.
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK :
				Toast.makeText(this, "Sina分享成功  ", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL :
				Toast.makeText(this, "取消Sina分享  ", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL :
				Toast.makeText(this, "Sina分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The loading bar is shown before dispatch. Each share path, the back handler and the
		// callbacks hide it again; copying in the shopping case leaves it visible.
		setLoading(true);
		// A missing book or bid aborts every button, the background included, with an error toast
		// before closing.
		if (book == null || book.getBid() == null) {
			SSFToast.showToast(getApplicationContext(), "参数错误");
			onBackPressed();
			return;
		}

		if ("shopping".equals(from)) {
			// Shopping shares use the book's sid directly as the link, so no server request is
			// made and copying copies the sid.
			shareUrl = book.getSid();
			switch (v.getId()) {
				case R.id.ll_share_bg :
					onBackPressed();
					break;
				case R.id.tvShareSina :
					shareToPlatform(shareTypeSina);
					break;
				case R.id.tvShareQZone :// 分享
					shareToPlatform(shareTypeQZone);
					break;
				case R.id.tvShareWeChat :
					shareToPlatform(shareTypeWeChat);
					break;
				case R.id.tvShareWFriend :
					shareToPlatform(shareTypeWFriend);
					break;
				case R.id.ivCopyUrl :
					copyShareUrl();
					break;

				default :
					break;
			}
		} else {
			switch (v.getId()) {
				case R.id.ll_share_bg :
					onBackPressed();
					break;
				case R.id.tvShareSina :
					shareBook(book.getBid(), shareTypeSina);
					break;
				case R.id.tvShareQZone :// 分享
					shareBook(book.getBid(), shareTypeQZone);
					break;
				case R.id.tvShareWeChat :
					shareBook(book.getBid(), shareTypeWeChat);
					break;
				case R.id.tvShareWFriend :
					shareBook(book.getBid(), shareTypeWFriend);
					break;
				// Passing -1 makes shareBook fetch the link if needed and then copy it instead of
				// sharing.
				case R.id.ivCopyUrl :
					shareBook(book.getBid(), -1);
					break;

				default :
					break;
			}
		}
	}

	/**
	 * @return 分享图片
	 */
	private ImageObject createImageObject() {
		ImageObject imageObject = new ImageObject();
		// Stores the decoded default cover in the field, so later calls reuse it and onDestroy
		// recycles it.
		if (thumbBitmap == null)
			thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.book_default_corver);
		imageObject.setImageObject(thumbBitmap);
		return imageObject;
	}

	/**
	 * <功能描述> 生成网页链接对象
	 * @return
	 */
	private WebpageObject createWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		// 唯一标识
		mediaObject.identify = Utility.generateGUID();
		// 分享的Url地址，将会在发送到微博后在微博中完成跳转效果!
		mediaObject.actionUrl = shareUrl;
		mediaObject.title = "分享链接";
		mediaObject.description = "";
		mediaObject.setThumbImage(thumbBitmap);
		// Encodes the same bitmap through PicUtil for the thumbData byte array.
		mediaObject.thumbData = PicUtil.bmpToWXByteArray(thumbBitmap);

		return mediaObject;
	}

	/**
	 * <功能描述> 分享文字内容
	 * @return
	 */
	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		// The author is sent as the title of the text part, and shareText as its body.
		textObject.title = book.getAuthor();
		return textObject;
	}

	private void shareToWeibo(String targetUrl) {
		setLoading(false);
		// 微博客户端支持的API版本过低时只分享图片
		if (weiboShareApi.getWeiboAppSupportAPI() < 10351) {
			shareWeiboImage();
		} else {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = createTextObject();
			weiboMessage.mediaObject = createWebpageObject();
			weiboMessage.imageObject = createImageObject();

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// With the Weibo app present the request goes straight to it; otherwise the SDK sends
			// it with AuthInfo and a saved token, or "" if none is stored.
			if (weiboShareApi.isWeiboAppInstalled()) {
				weiboShareApi.sendRequest(this, request);
			} else {
				AuthInfo authInfo = new AuthInfo(ShareBooksActivity.this, weiboAppKey, redirectUrl, weiboScope);
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
				String token = "";
				if (accessToken != null) {
					token = accessToken.getToken();
				}
				weiboShareApi.sendRequest(ShareBooksActivity.this, request, authInfo, token, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						Toast.makeText(getApplicationContext(), "授权失败" + arg0, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle arg0) {
						Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
						// A successful authorisation replaces the stored token, so later shares
						// without the app reuse it.
						Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(arg0);
						AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					}

					@Override
					public void onCancel() {
						Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	private void shareToWeChat(int flag) {
		setLoading(false);
		// Without WeChat only a toast is shown; the loading bar is already hidden at the start.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject(shareUrl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// WeChat gets shareText as the title and the truncated book description from onCreate
			// as the body.
			msg.title = shareText;
			msg.description = book.getDesc();
			msg.thumbData = PicUtil.bmpToWXByteArray(thumbBitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// Flag 1, passed for shareTypeWFriend, posts to the timeline; any other value, 0 for
			// shareTypeWeChat, opens a chat.
			if (flag == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}

	}

	/**
	 * Shared by shareToQQ and onActivityResult; every outcome hides the loading bar, and only
	 * completion shows a toast.
	 */
	IUiListener	qqListener	= new IUiListener() {

								@Override
								public void onCancel() {
									setLoading(false);
								}

								@Override
								public void onComplete(Object arg0) {
									Toast.makeText(ShareBooksActivity.this, "分享成功 ", Toast.LENGTH_LONG).show();
									setLoading(false);
								}

								@Override
								public void onError(UiError arg0) {
									setLoading(false);
								}
							};

	private void shareToQQ(String targetUrl) {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareText);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, book.getName());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		// QQ receives the image as a URL, not as the loaded thumbBitmap.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, book.getImg());
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "阅读小站" + qqAppId);
		// The QQ call is posted to the main handler; if tencent failed to initialise, nothing is
		// sent and the loading bar stays visible.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(ShareBooksActivity.this, params, qqListener);
				}
			}
		});
	}

	/**
	 * <功能描述> 分享书籍--用户点击了分享按钮以后执行，先获取分享链接再分享
	 * @param bid
	 * @param type
	 */
	private void shareBook(String bid, final int type) {
		setLoading(true);
		// A cached link skips the request: copying hides the bar here, while sharing leaves it to
		// each platform sender.
		if (shareUrl != null && shareUrl.length() > 0) {
			if (type != -1) {
				shareToPlatform(type);
			} else {
				setLoading(false);
				copyShareUrl();
			}
		} else {
			// The link type depends on the entry point: reading room (uid from bid), book post
			// (book_post_id) or single book (bid).
			RequestParams params = new RequestParams();
			params.add("fmt", "json");
			params.add("platform", "ifn");
			if (QRHomeFragment.class.getSimpleName().equals(from)) {
				params.add("type", "bookroom");
				params.add("uid", book.getBid());
			} else if(bookPostId != null){
				params.add("type", "bookpost");
				params.add("book_post_id", bookPostId);
			}else {
				params.add("type", "book");
				params.add("bid", bid);
			}
			SSFLog.i(TAG, "url:" + "/api2/bookroom/lover/wechat");
			HttpUtils2.get("/api2/bookroom/lover/wechat", params, new SSFResponseHandler(this) {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					setLoading(false);
					Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					setLoading(false);
					// Parsing only happens when headers are present; otherwise the response is
					// ignored after hiding the bar.
					if (headers != null) {
						BaseModel model = JsonUtils.fromJson(new String(responseBody), new TypeToken<BaseModel<ShareModel>>() {
						});
						if (model == null || model.getResult() == null) {
							Toast.makeText(ShareBooksActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
						} else {
							ShareModel shareModel = (ShareModel) model.getResult();
							// Cached so the next button press on this page reuses the link without
							// a new request.
							shareUrl = shareModel.getUrl();
							System.out.println(shareUrl);
							if (type != -1) {
								shareToPlatform(type);
							} else {
								copyShareUrl();
							}
						}
					}
				}
			});
		}
	}

	private void copyShareUrl() {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		ClipData clip = ClipData.newPlainText("url", shareUrl);
		// For shopping entries this copies the sid, and for others the fetched link; the toast
		// appears either way.
		cm.setPrimaryClip(clip);
		Toast.makeText(ShareBooksActivity.this, "已复制分享链接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unknown types, including -1, do nothing here.
	 */
	private void shareToPlatform(int type) {
		switch (type) {
			case shareTypeQZone :
				shareToQQ(shareUrl);
				break;
			case shareTypeSina : // 用户点击了分享到新浪微博
				shareToWeibo(shareUrl);
				break;
			case shareTypeWeChat:
				shareToWeChat(0);
				break;
			case shareTypeWFriend:
				shareToWeChat(1);
				break;
			default :
				break;
		}
	}

	/**
	 * Image-only path for older Weibo clients; the transaction is the current time in
	 * milliseconds, like the multi-message request.
	 */
	private void shareWeiboImage() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		ImageObject imageObject = createImageObject();
		weiboMessage.mediaObject = imageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博
		weiboShareApi.sendRequest( this, request);
		
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour is not called; the page closes only when the zoom-out
		// animation ends.
		setLoading(false);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);
		shareContainer.clearAnimation();
		shareContainer.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The share card is hidden before finish so it does not reappear after the
				// animation resets.
				findViewById(R.id.cd).setVisibility(View.GONE);
				finish();
				overridePendingTransition(0, R.anim.abc_fade_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is forwarded to the Tencent SDK, which then reports the result to
		// qqListener.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}
	}

}
