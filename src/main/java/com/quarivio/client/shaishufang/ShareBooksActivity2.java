/*
 * Lets the user share a favourite-shelf entry to QQ, Weibo, a WeChat chat or the WeChat timeline,
 * or open the add or remove favourites screens, from a panel that slides in from the bottom. A tap
 * on a share target calls prepareAndShare; when the image URL, link or thumbnail is still missing,
 * it chains a content request, an image load and a link request before dispatchShare calls the
 * method for that platform. Later taps reuse shareText, imageUrl, shareUrl and thumbBitmap, which
 * act as a cache shared by all four targets. Weibo results come back through onNewIntent and
 * onResponse, and QQ results through onActivityResult and qqUiListener.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.LoverContentModel;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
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

import org.apache.http.Header;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can deliver Weibo share results to
 * onResponse.
 */
public class ShareBooksActivity2 extends BaseActivity implements
		OnClickListener, IWeiboHandler.Response {
	private IWeiboShareAPI weiboShareApi;
	/**
	 * Shows the default cover while loading, for an empty URI and on failure, and caches on disk
	 * but not in memory; ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.book_default_corver)
			.showImageForEmptyUri(R.mipmap.book_default_corver)
			.showImageOnFail(R.mipmap.book_default_corver)
			.cacheInMemory(false).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_4444).build();
	private String logTag = "ShareBooksActivity2";
	public String tencentAppId = "YOUR_QQ_APP_ID";
	private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
	public final String redirectUrl = "http://bookshelf.example/index.php/api2/sso/callback";
	private IWXAPI wxApi;
	private Tencent tencent;
	/**
	 * Compile-time constants, so they can serve as case labels in dispatchShare.
	 */
	private final int shareTypeQZone = 0;
	private final int shareTypeSina = 1;
	private final int shareTypeWeChat = 2;
	private final int shareTypeWFriend = 3;
	private String shareUrl = null;
	private String shareText;
	private String imageUrl = null;
	private View progressBar;
	private View contentContainer;
	/**
	 * Comma-separated permission list that is passed to AuthInfo when Weibo has to authorize in
	 * place of its app.
	 */
	private final String weiboScope = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write,"
			+ "follow_app_official_microblog";
	/**
	 * Cover bitmap used as the thumbnail for every platform; onDestroy recycles it.
	 */
	private Bitmap thumbBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.design_fab_in, 0);
		setContentView(R.layout.activity_share_books2);
		// Must run before initWeibo, because a restored Weibo response reaches onResponse, which
		// calls setProgressVisible and needs progressBar to be set.
		initViews();
		initWeibo(savedInstanceState);
		initWeChat();
		initTencent();
	}

	// Loads the share text, image and link first if any is missing, then shares to the chosen target.
	private void prepareAndShare(final int type) {
		// If any one of the three cached values is null, the whole content, image and link chain
		// runs again.
		if (imageUrl == null || shareUrl == null || thumbBitmap == null) {
			setProgressVisible(true);
			HttpUtils.get(this, "/api2/bookroom/lover/content?fmt=json",
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							setProgressVisible(false);
							BaseModel<LoverContentModel> baseM = JsonUtils
									.fromJson(
											arg2,
											new TypeToken<BaseModel<LoverContentModel>>() {
											});
							// Continues only when the code equals "10000" and a result is present;
							// otherwise nothing is shared.
							if (baseM != null && baseM.getCode().equals("10000")) {
								LoverContentModel resultM = baseM.getResult();
								if (resultM != null) {
									StringBuffer sf = new StringBuffer();
									sf.append("我分享了");
									String cause = resultM.getCause();
									// Keeps everything from index 9 on, so a cause of 15
									// characters yields its last 6; a cause shorter than 9
									// characters throws.
									String book = cause.substring(9,
											cause.length());
									sf.append("我的最爱书架").append(book);
									sf.append("");
									// Stored as a URL because the QQ share sends the image by URL,
									// not as a bitmap.
									imageUrl = resultM.getImg();
									setProgressVisible(true);
									imageloader
											.loadImage(
													resultM.getImg(),
													displayOptions,
													new SimpleImageLoadingListener() {
														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {
															thumbBitmap = loadedImage;
															setProgressVisible(false);
															// Called only once the image has loaded, so
															// thumbBitmap is set before dispatchShare builds any
															// message.
															fetchShareUrl(type);
															super.onLoadingComplete(
																	imageUri,
																	view,
																	loadedImage);
														}
													});
									shareText = sf.toString();
								}
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							// A failed request only hides the progress view; the cached fields
							// stay null, so the next tap starts the chain again.
							setProgressVisible(false);
						}
					});
		} else {
			// Every value is cached, so the share goes out at once with no network call.
			SSFLog.i(logTag, shareUrl);
			dispatchShare(type);
		}
	}

	/**
	 * Second step of the chain: it fetches the link to share, stores it in shareUrl and then
	 * dispatches the share with the type passed in.
	 */
	protected void fetchShareUrl(final int type) {
		setProgressVisible(true);
		HttpUtils.get(this,
				"/api2/bookroom/lover/wechat?type=love&platform=and&fmt=json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						setProgressVisible(false);
						SSFLog.i(logTag, arg2);
						BaseModel<LoverContentModel> baseM = JsonUtils
								.fromJson(
										arg2,
										new TypeToken<BaseModel<LoverContentModel>>() {
										});
						if (baseM != null && baseM.getCode().equals("10000")) {
							LoverContentModel resultM = baseM.getResult();
							if (resultM != null) {
								shareUrl = resultM.getUrl();
								dispatchShare(type);
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						setProgressVisible(false);
					}
				});
	}

	private void initTencent() {
		try {
			// Any exception is swallowed and leaves tencent null; shareToQQ checks for null before
			// it shares.
			tencent = Tencent.createInstance(tencentAppId, this);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		if (thumbBitmap != null) {
			// Releases the bitmap's pixel memory, and nulling the field stops any later use of the
			// recycled bitmap.
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		super.onDestroy();
	}

	private void initWeChat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The app must be registered with WeChat before sendReq can send anything.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.activity_enter_from_bottom);
		contentContainer = findViewById(R.id.cd);
		// Plays the slide-in from the bottom; onBackPressed replaces it with the exit animation.
		contentContainer.setAnimation(anim);
		findViewById(R.id.tvShareSina).setOnClickListener(this);
		findViewById(R.id.tvShareQZone).setOnClickListener(this);
		findViewById(R.id.tvShareWeChat).setOnClickListener(this);
		findViewById(R.id.tvShareWFriend).setOnClickListener(this);
		// A tap on the background outside the panel closes the screen.
		findViewById(R.id.ll_share_bg).setOnClickListener(this);
		progressBar = findViewById(R.id.pbShare);
		setProgressVisible(false);
		findViewById(R.id.tvAddFav).setOnClickListener(this);
		findViewById(R.id.tvRemoveFav).setOnClickListener(this);
	}

	private void setProgressVisible(boolean visible) {
		// GONE, not INVISIBLE, so the hidden bar takes up no layout space.
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initWeibo(Bundle savedInstanceState) {
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this, weiboAppKey);
		weiboShareApi.registerApp();
		if (savedInstanceState != null) {
			// When the activity is recreated, its launch intent may carry a pending Weibo result,
			// so that result is handled here.
			weiboShareApi.handleWeiboResponse(getIntent(), this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SSFLog.i(logTag, "onNewIntent");
		// After a share, Weibo returns to this activity with a new intent that carries the result.
		weiboShareApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		SSFLog.i(logTag, "onResponse" + baseResp.reqPackageName + ":"
				+ baseResp.errMsg);
		setProgressVisible(false);
		// Any error code other than these three shows no toast.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "Sina分享成功  ", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消Sina分享  ", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(
					this,
					"Sina分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Shown before the switch for every tap; the background and favourite cases hide it again
		// through onBackPressed.
		setProgressVisible(true);
		switch (v.getId()) {
		case R.id.ll_share_bg:
			onBackPressed();
			break;
		case R.id.tvShareSina:
			prepareAndShare(shareTypeSina);
			break;
		case R.id.tvShareQZone:
			prepareAndShare(shareTypeQZone);
			break;
		case R.id.tvShareWeChat:
			prepareAndShare(shareTypeWeChat);
			break;
		case R.id.tvShareWFriend:
			prepareAndShare(shareTypeWFriend);
			break;
		case R.id.tvAddFav:
			Intent i = new Intent();
			i.setClass(this, AddFavoriteBooksActivity.class);
			startActivity(i);
			// Starts the favourites screen first, then closes this panel with its exit animation.
			onBackPressed();
			break;
		case R.id.tvRemoveFav:
			i = new Intent();
			i.setClass(this, DelectFavoriteBooksActivity.class);
			startActivity(i);
			onBackPressed();
			break;
		}
	}

	private ImageObject buildImageObject() {
		ImageObject imageObject = new ImageObject();
		// Decodes the default cover into the field when no cover is loaded, so later builders see
		// the same bitmap.
		if (thumbBitmap == null)
			thumbBitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.book_default_corver);
		imageObject.setImageObject(thumbBitmap);
		return imageObject;
	}

	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID for each share identifies this media object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.actionUrl = shareUrl;
		mediaObject.title = "分享链接";
		mediaObject.description = "";
		mediaObject.setThumbImage(thumbBitmap);
		// Converts the same bitmap into the byte form that PicUtil builds for thumbnails.
		mediaObject.thumbData = PicUtil.bmpToWXByteArray(thumbBitmap);
		return mediaObject;
	}

	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		return textObject;
	}

	private void shareToWeibo(String webUrl) {
		setProgressVisible(false);
		int supportApi = weiboShareApi.getWeiboAppSupportAPI();
		// When the Weibo app reports a supported API level below 10351, only the single image
		// message is sent, through shareWeiboMessage.
		if (supportApi < 10351) {
			shareWeiboMessage();
		} else {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = buildTextObject();
			weiboMessage.mediaObject = buildWebpageObject();
			weiboMessage.imageObject = buildImageObject();
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds, as a string, tags the request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// With the Weibo app installed the request goes to it directly; without it, the SDK
			// sends with AuthInfo and the stored token.
			if (weiboShareApi.isWeiboAppInstalled()) {
				weiboShareApi.sendRequest(this, request);
			} else {
				AuthInfo authInfo = new AuthInfo(this, weiboAppKey,
						redirectUrl, weiboScope);
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(getApplicationContext());
				// Stays empty when no token is stored, which leaves authorization to the listener
				// below.
				String token = "";
				if (accessToken != null) {
					token = accessToken.getToken();
				}
				weiboShareApi.sendRequest(this, request, authInfo, token,
						new WeiboAuthListener() {

							@Override
							public void onWeiboException(WeiboException arg0) {
								Toast.makeText(getApplicationContext(),
										"授权失败" + arg0, Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onComplete(Bundle bundle) {
								Toast.makeText(getApplicationContext(),
										"授权成功", Toast.LENGTH_SHORT).show();
								Oauth2AccessToken newToken = Oauth2AccessToken
										.parseAccessToken(bundle);
								// Saves the token just granted, so a later share can read it
								// through readAccessToken.
								AccessTokenKeeper.writeAccessToken(
										getApplicationContext(), newToken);
							}

							@Override
							public void onCancel() {
								Toast.makeText(getApplicationContext(),
										"取消授权", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	// flag 1 shares to the WeChat timeline, anything else to a chat.
	private void shareToWeChat(int flag) {
		setProgressVisible(false);
		// Without WeChat installed, only a toast is shown and nothing is sent.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(), "未安装微信",
					Toast.LENGTH_SHORT).show();
		} else {
			// The message is a link card: shareText is its title and the cover bitmap its
			// thumbnail.
			WXWebpageObject webpage = new WXWebpageObject(shareUrl);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareText;
			msg.thumbData = PicUtil.bmpToWXByteArray(thumbBitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			if (flag == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}
	}

	private void shareToQQ(final String webUrl) {
		final Bundle params = new Bundle();
		// Default QQ share type with title, target link and image URL; the app id is appended to
		// the app name.
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString("title", shareText);
		params.putString("targetUrl", webUrl);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", "读书角" + tencentAppId);
		// Posted to the main handler so the Tencent share UI starts on the UI thread.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != tencent) {
					tencent.shareToQQ(ShareBooksActivity2.this, params,
							qqUiListener);
				}
			}
		});
	}

	private void dispatchShare(int type) {
		switch (type) {
		// QZone goes through shareToQQ; WeChat passes 0, which picks a chat, and WFriend passes 1,
		// which picks the timeline.
		case shareTypeQZone:
			shareToQQ(shareUrl);
			break;
		case shareTypeSina:
			shareToWeibo(shareUrl);
			break;
		case shareTypeWeChat:
			shareToWeChat(0);
			break;
		case shareTypeWFriend:
			shareToWeChat(1);
			break;

		default:
			break;
		}
	}

	private void shareWeiboMessage() {
		WeiboMessage weiboMessage = new WeiboMessage();
		// The older message type carries only the image, with no text or link.
		weiboMessage.mediaObject = buildImageObject();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		weiboShareApi.sendRequest(this, request);
	}

	@Override
	public void onBackPressed() {
		// Does not call super: the activity finishes only when the exit animation ends.
		setProgressVisible(false);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.activity_out_from_top);
		contentContainer.clearAnimation();
		contentContainer.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.cd).setVisibility(View.GONE);
				finish();
				// Replaces the default exit transition with a fade-out and no enter animation.
				overridePendingTransition(0, R.anim.abc_fade_out);
			}
		});

	}

	/**
	 * Every outcome hides the progress view; only a completed share shows a toast.
	 */
	IUiListener qqUiListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareBooksActivity2.this, "分享成功 ", Toast.LENGTH_LONG)
					.show();
			setProgressVisible(false);
		}

		@Override
		public void onError(UiError arg0) {
			setProgressVisible(false);
		}

		@Override
		public void onCancel() {
			setProgressVisible(false);
		}
	};

	// Hands the QQ share result back to the share listener.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10103 goes to the Tencent SDK; other results are ignored, and super is
		// not called.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqUiListener);
		}
	}
}
