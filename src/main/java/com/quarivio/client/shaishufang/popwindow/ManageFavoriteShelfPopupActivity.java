/*
 * Runs a bottom-sheet activity for the favorite shelf that links to the add and remove screens and
 * shares the shelf to QQ, Weibo or WeChat. onCreate sets up the views, checks the user's favorites
 * and registers the three share SDKs. A share click goes through prepareAndShare. On first use it
 * fetches the share text and image URL, then downloads the image, then fetches the share link, and
 * only then calls dispatchShare. Later clicks reuse the cached imageUrl, shareBitmap and shareUrl,
 * and closing plays an exit animation before the activity finishes.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.LoverContentModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.AddFavoriteBookSearchActivity;
import com.quarivio.client.shaishufang.personal.DeleteFavoriteBookActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.apache.http.Header;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ManageFavoriteShelfPopupActivity extends BaseActivity implements
		View.OnClickListener, WbShareCallback {
	private String TAG = ManageFavoriteShelfPopupActivity.class.getSimpleName();
	private IWXAPI wxApi;
	private WbShareHandler shareHandler;
	/**
	 * Built from the first request's cause text and used as the title or text on every platform.
	 */
	private String shareText;
	/**
	 * Platform codes passed from onClick through prepareAndShare to dispatchShare.
	 */
	private final int SHARE_QZONE = 0;
	private final int SHARE_SINA = 1;
	private final int SHARE_WECHAT = 2;
	private final int SHARE_WECHAT_FRIENDS = 3;
	private Tencent qqShareApi;
	private View pbProgress;
	private View shareContainer;
	/**
	 * These three act as a cache: prepareAndShare skips all network work only when every one of
	 * them is non-null.
	 */
	private String shareUrl = null;
	private String imageUrl = null;
	private Bitmap shareBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides the sheet in from the bottom; onBackPressed plays the matching slide-out before
		// finishing.
		overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
		setContentView(R.layout.activity_pop_manage_favorite_shelf);
		setPageCode("P030000");
		initViews();
		// The favorites result arrives later on the main thread and may hide the remove and share
		// controls.
		loadFavoriteBooks();
		initWeiboSdk(savedInstanceState);
		initWxApi();
		initQqApi();
	}

	private void prepareAndShare(final int sharePlatform) {
		// With all three values cached, the share goes straight to the platform without any
		// request.
		if (imageUrl != null && shareUrl != null && shareBitmap != null) {
			SSFLog.i(TAG, shareUrl);
			dispatchShare(sharePlatform);
		} else {
			// Progress stays visible through the chain of text request, image download and link
			// request; each step hides it as it finishes.
			showProgress(true);
			HttpUtils.get(this, "/api2/bookroom/lover/content?fmt=json",
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							showProgress(false);
							BaseModel<LoverContentModel> baseModel = JsonUtils
									.fromJson(
											responseString,
											new TypeToken<BaseModel<LoverContentModel>>() {
											});
							// Only a body that parses and carries this exact code is used;
							// anything else just hides progress and shares nothing.
							if (baseModel != null && baseModel.getCode().equals("10000")) {
								LoverContentModel loverContentModel = baseModel.getResult();
								if (loverContentModel != null) {
									StringBuffer sbShareText = new StringBuffer();
                                    sbShareText.append("我分享了");
									String message = loverContentModel.getCause();
									// drop the first 9 characters of the cause text
									String newMessage = message.substring(9, message.length());
									// The text is a fixed prefix, a fixed phrase, then the trimmed
									// cause; for example, a 12-character cause keeps its last 3
									// characters.
									sbShareText.append("我的最爱书架").append(newMessage);
									sbShareText.append("");
									imageUrl = loverContentModel.getImg();
									showProgress(true);
									// The image download delivers its result through a later
									// main-thread message, so shareText below is assigned before
									// fetchShareInfo can run.
									loadBitmap(loverContentModel.getImg(), sharePlatform);
									shareText = sbShareText.toString();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showProgress(false);
						}
					});
		}
	}

	/**
	 * Downloads on the IO scheduler and delivers on the main thread; only onNext continues the
	 * chain, so an error stops it without sharing.
	 */
	private void loadBitmap(String url, int sharePlatform) {
		ApiServiceHolder.getService().downloadImage(url).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Bitmap>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(Bitmap bitmap) {
						setBitmap(bitmap);
					}

					public void setBitmap(Bitmap bitmap) {
                        // Kept for reuse by later shares and recycled in onDestroy.
                        shareBitmap = bitmap;
						showProgress(false);
						fetchShareInfo(sharePlatform);
					}

				});

	}

	/**
	 * The final request of the chain supplies the link; dispatchShare runs only once shareUrl is
	 * set from a matching response.
	 */
	protected void fetchShareInfo(final int sharePlatform) {
		showProgress(true);
		HttpUtils.get(this,
				"/api2/bookroom/lover/wechat?type=love&platform=and&fmt=json",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						showProgress(false);
						SSFLog.i(TAG, responseString);
						BaseModel<LoverContentModel> baseModel = JsonUtils
								.fromJson(
										responseString,
										new TypeToken<BaseModel<LoverContentModel>>() {
										});
						if (baseModel != null && baseModel.getCode().equals("10000")) {
							LoverContentModel loverContentModel = baseModel
									.getResult();
							if (loverContentModel != null) {
								shareUrl = loverContentModel.getUrl();
								dispatchShare(sharePlatform);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
					}
				});
	}

	private void initQqApi() {
		try {
			// If creation throws, qqShareApi stays null and shareToQq's null check then skips the
			// QQ share.
			qqShareApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		} catch (final Exception ignore) {
		}
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory, and nulling the field keeps later code from
		// using a recycled bitmap.
		if (shareBitmap != null) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
		super.onDestroy();
	}

	private void initWxApi() {
		// The same app id is used to create the API and to register it, before any sendReq.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_enter_from_bottom);
		// This container is the animated sheet; onBackPressed animates and hides the same view.
		shareContainer = findViewById(R.id.cd);
		shareContainer.setAnimation(animation);
		findViewById(R.id.tvShareSina).setOnClickListener(this);
		findViewById(R.id.tvShareQZone).setOnClickListener(this);
		findViewById(R.id.tvShareWeChat).setOnClickListener(this);
		findViewById(R.id.tvShareWFriend).setOnClickListener(this);
		findViewById(R.id.ll_share_bg).setOnClickListener(this);
		pbProgress = findViewById(R.id.pbShare);
		// Progress starts hidden; pbProgress must be assigned before this, since showProgress
		// dereferences it.
		showProgress(false);
		findViewById(R.id.tvAddFav).setOnClickListener(this);
		findViewById(R.id.tvRemoveFav).setOnClickListener(this);
	}

	private void showProgress(boolean show) {
		pbProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void initWeiboSdk(Bundle savedInstanceState) {
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SSFLog.i(TAG, "onNewIntent");
		// Weibo returns the share outcome as a new intent, and doResultIntent routes it to the
		// onWbShare callbacks of this activity.
		shareHandler.doResultIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		// Progress is shown for every click; the close, add and remove cases go through
		// onBackPressed, which hides it again.
		showProgress(true);
		switch (v.getId()) {
		case R.id.tvShareSina:
			prepareAndShare(SHARE_SINA);
			break;
		case R.id.tvShareQZone:
            prepareAndShare(SHARE_QZONE);
			break;
		case R.id.tvShareWeChat:
			prepareAndShare(SHARE_WECHAT);
			break;
		case R.id.tvShareWFriend:
			prepareAndShare(SHARE_WECHAT_FRIENDS);
			break;
        case R.id.ll_share_bg:
            onBackPressed();
           break;
        case R.id.tvAddFav:
            Intent addFavBookIntent = new Intent();
            addFavBookIntent.setClass(this, AddFavoriteBookSearchActivity.class);
            startActivity(addFavBookIntent);
            // The target screen is started first, then the sheet animates out and finishes only
            // when that animation ends.
            onBackPressed();
            setTDEvent("A01030100");
            break;
        case R.id.tvRemoveFav:
            Intent deleteFavBookIntent = new Intent();
            deleteFavBookIntent.setClass(this, DeleteFavoriteBookActivity.class);
            startActivity(deleteFavBookIntent);
            onBackPressed();
            setTDEvent("A01030200");
            break;
		}
	}

	private ImageObject createImageObject() {
		ImageObject imageObject = new ImageObject();
		// Falls back to a bundled cover and stores it in shareBitmap, so the fallback is later
		// recycled like a downloaded image.
		if (shareBitmap == null)
			shareBitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.book_default_cover);
		imageObject.setImageObject(shareBitmap);
		return imageObject;
	}
	
	private WebpageObject createWebpageObject(){
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.actionUrl = shareUrl;
		mediaObject.title = "分享链接";
		mediaObject.description = "";
		mediaObject.setThumbImage(shareBitmap);
		mediaObject.thumbData = PicUtil.bmpToWXByteArray(shareBitmap);
		return mediaObject;
	}

	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		return textObject;
	}

	private void shareToWeibo(String url) {
		showProgress(false);
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = createTextObject();
		message.mediaObject = createWebpageObject();
		message.imageObject = createImageObject();
		// The Weibo message bundles the text, a webpage with shareUrl and thumbnail, and the
		// image.
		shareHandler.shareMessage(message, false);
	}

	private void shareToWeChat(int to) {
		showProgress(false);
		// Without the WeChat app only a toast appears; no request is built.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT)
					.show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject(shareUrl);
			WXMediaMessage shareWx = new WXMediaMessage(webpage);
			shareWx.title = shareText;
			shareWx.thumbData = PicUtil.bmpToWXByteArray(shareBitmap);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = shareWx;
			// dispatchShare passes 1 for SHARE_WECHAT_FRIENDS, giving the timeline scene, and 0
			// for SHARE_WECHAT, giving a chat session.
			if (to == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			wxApi.sendReq(req);
		}
	}

	/**
	 * Receives QQ share results both from shareToQQ and from onActivityResult; every outcome hides
	 * the progress indicator.
	 */
	IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onCancel() {
			showProgress(false);
		}

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(ManageFavoriteShelfPopupActivity.this, "分享成功 ",
					Toast.LENGTH_LONG).show();
			showProgress(false);
		}

		@Override
		public void onError(UiError arg0) {
			showProgress(false);
		}

	};


	private void shareToQq(String url) {
		Bundle params = new Bundle();
		// QQ gets the image by its remote URL (imageUrl), not the downloaded bitmap.
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString("title", shareText);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", "晒书房YOUR_QQ_APP_ID");
		// Posted to the main handler; the null check skips the share when the Tencent instance
		// could not be created.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (qqShareApi != null) {
					qqShareApi.shareToQQ(ManageFavoriteShelfPopupActivity.this,
							params, qqShareListener);
				}
			}
		});

	}

	/**
	 * Maps a platform code to its sender; a code outside the four constants does nothing.
	 */
	private void dispatchShare(int sharePlatform) {
		switch (sharePlatform) {
		case SHARE_QZONE:
			shareToQq(shareUrl);
			break;
		case SHARE_SINA:
			shareToWeibo(shareUrl);
			break;
		case SHARE_WECHAT:
			shareToWeChat(0);
			break;
		case SHARE_WECHAT_FRIENDS:
			shareToWeChat(1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
        // Replaces any running animation with the slide-out and defers finish to onAnimationEnd,
        // so the sheet leaves before the activity closes.
        showProgress(false);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_out_from_bottom);
		shareContainer.clearAnimation();
		shareContainer.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the container stops the sheet from reappearing at its start position once
				// the animation stops and before the activity is gone.
				findViewById(R.id.cd).setVisibility(View.GONE);
				ManageFavoriteShelfPopupActivity.this.finish();
				ManageFavoriteShelfPopupActivity.this.overridePendingTransition(
						0, R.anim.abc_fade_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is handed to Tencent.onActivityResultData, which reports through
		// qqShareListener.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}

	private void loadFavoriteBooks() {
		// An empty string is used as the user id when none is stored.
		String uid = PreferenceUtils.getString2(PreferenceKey.UID, "");

		ApiServiceHolder.getService().getFavoriteBooks(uid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(new Subscriber<HttpResult<FavoriteBookResult>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<FavoriteBookResult> httpResult) {
                        handleResult(httpResult);
                    }

					public void handleResult(
							HttpResult<FavoriteBookResult> httpResult) {
						FavoriteBookResult favoriteBookResult = httpResult
								.getResult();
						List<BookModel> books = favoriteBookResult.getBooks();
						// A null or empty list hides the remove button and the share row, so only
						// adding is offered.
						if (books == null || books.size() == 0) {
							findViewById(R.id.tvRemoveFav).setVisibility(
									View.GONE);
							findViewById(R.id.llShare).setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * These callbacks are reached through doResultIntent in onNewIntent.
	 */
	@Override
	public void onWbShareSuccess() {
		ToastUtils.showToast("微博分享成功");
	}

	@Override
	public void onWbShareCancel() {
		ToastUtils.showToast("您取消了微博分享");
	}

	@Override
	public void onWbShareFail() {
		ToastUtils.showToast("微博分享失败");
	}


}
