/*
 * Renders a shareable card of an OCR quote with its book and the sharing user, then turns the card
 * into an image that can be saved or sent to QQ, WeChat friends, WeChat Timeline or Weibo.
 * onCreate sets up the share SDKs, reads the book, OCR result and user from the intent, fills the
 * views and fetches a book QR code. A button click captures the ScrollView on a background thread,
 * storing the file path in imagePath and the bitmap in screenshot. A message to ShareHandler on
 * the main thread then dispatches to the chosen target. onDestroy recycles the bitmap and detaches
 * the handler.
 */
package com.quarivio.client.shaishufang.ssfocr.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.sina.weibo.sdk.api.ImageObject;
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
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 段落分享页面
 */

public class OcrShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    private static final String TAG = OcrShareActivity.class.getSimpleName();

    private static String tencentAppId = "YOUR_QQ_APP_ID";
    private Tencent tencentApi;
    /**
     * Bitmap of the last capture, set by captureScreenshot on the background thread and read by
     * the WeChat friends and Weibo shares. The WeChat friends path may replace it with a
     * compressed copy.
     */
    private Bitmap screenshot;
    private BookModel book;
    private OcrResultModel ocrResult;
    private UserModel user;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public final String redirectUrl = "http://sso.example/index.php/api2/sso/callback";
    /**
     * 微博授权用的scope。
     */
    private final String weiboScope = "email,"
            + "direct_messages_read,"
            + "direct_messages_write," + "friendships_groups_read,"
            + "friendships_groups_write," + "statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write,"
            + "follow_app_official_microblog";

    private ScrollView scrollView;
    private ImageView previewImage;
    private ProgressDialog progressDialog;
    /**
     * True only after the last avatar load completed; a failed load resets it, and tapping the
     * avatar then retries the load.
     */
    private boolean avatarLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_ocr_share);
        // The SDKs are created before any click can happen, so the share methods find wxApi,
        // weiboApi and, if creation succeeded, tencentApi.
        initSdks();
        initWeibo(savedInstanceState);
        book = (BookModel) getIntent().getSerializableExtra("book");
        ocrResult = (OcrResultModel) getIntent().getSerializableExtra("ocr_result");
        user = (UserModel) getIntent().getSerializableExtra("user");
        initViews();
    }

    private void initSdks() {
        initTencent();
        initWeChat();
    }

    private void initTencent() {
        // Any exception from instance creation is swallowed, leaving tencentApi null.
        try {
            if (tencentApi == null) {
                tencentApi = Tencent.createInstance(tencentAppId, OcrShareActivity.this);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {

        if (user != null) {
            final ImageView avatarView = (ImageView) findViewById(R.id.ivAvatar);
            TextView userNameView = (TextView) findViewById(R.id.tvUserName);
            // One listener serves both the first load and retries from the avatar click, so both
            // paths update avatarLoaded.
            final SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    avatarLoaded = true;
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    avatarLoaded = false;
                    super.onLoadingFailed(imageUri, view, failReason);
                }
            };
            imageloader.displayImage(user.getHeadurl(), avatarView, optionsAvatar,
                    loadingListener);
            userNameView.setText(user.getUsername());
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!avatarLoaded) {
                        imageloader.displayImage(user.getHeadurl(), avatarView, optionsAvatar,
                                loadingListener);
                    }
                }
            });
        }
        if (ocrResult != null) {
            TextView tvEdit = (TextView) findViewById(R.id.tvEdit);
            String content = ocrResult.getContent();
            // An empty user note hides the note view instead of showing a blank line.
            if (TextUtils.isEmpty(content)) {
                tvEdit.setVisibility(View.GONE);
            } else {
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setText(content);
            }
            ((TextView) findViewById(R.id.tvQuote)).setText(ocrResult.getQuote());
            ((TextView) findViewById(R.id.tvCreateDate)).setText("写于"+ TimeUtil.getTimeOffset2(ocrResult.getTimeStamp()));
        }
        if (book != null) {
            ImageView coverView = (ImageView) findViewById(R.id.ivBookCover);
            TextView tvCoverName = (TextView) findViewById(R.id.tvCoverName);
            TextView tvBookName = (TextView) findViewById(R.id.tvBookName);
            TextView tvAuthor = (TextView) findViewById(R.id.tvBookAuthor);

            String cover = book.getImg();
            // With no usable cover URL (empty or containing "none"), the bundled default cover is
            // shown with the book name over it. Otherwise the name overlay is cleared so it
            // doesn't sit over the loaded image.
            if (TextUtils.isEmpty(cover) || cover.contains("none")) {
                tvCoverName.setText(book.getName());
                coverView.setImageResource(R.mipmap.book_default_corver);
            } else {
                tvCoverName.setText("");
                imageloader.displayImage(cover, coverView, options);
            }

            tvBookName.setText(book.getName());
            tvAuthor.setText(book.getAuthor());

            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = (int) ((dm.density) * 47);
            if (height <= 0) {
            }

            // The QR code is requested only when a book was passed, since the request is keyed by
            // its bid.
            loadQrCode(book.getBid());
        }


        findViewById(R.id.tvCancel).setOnClickListener(this);
        previewImage = (ImageView) findViewById(R.id.ivPreview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        setClickListeners();
        // The dialog is created once and reused by shareByTarget and shareToWeChat; ShareHandler
        // cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("图片处理中...");
    }

    private void loadQrCode(String bid) {
        // Adds fmt and bid as GET parameters; the response body is parsed as
        // BaseModel<QRImgModel>.
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", bid);
        HttpUtils.get(this, "/api2/qr/image?fmt=json&type=book&bid=", params, new SSFResponseHandler2() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    BaseModel<QRImgModel> base = JsonUtils.fromJson(responseString,
                            new TypeToken<BaseModel<QRImgModel>>() {
                            });
                    // Only result code "10000" with a non-null result shows the QR image. An empty
                    // body, a parse failure or any other code leaves the QR view unchanged and
                    // skips the parent onSuccess.
                    if (base != null && "10000".equals(base.getCode())) {
                        QRImgModel qrImg = base.getResult();
                        if (qrImg != null) {
                            ImageView qrImage = (ImageView) findViewById(R.id.ivQr);
                            imageloader.displayImage(qrImg.getImg(), qrImage);
                            super.onSuccess(statusCode, headers, responseString);
                        }
                    }
                }

            }

        });
    }

    private void setClickListeners() {
        findViewById(R.id.llSave).setOnClickListener(this);
        findViewById(R.id.llSina).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llWechatTimeline).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_out_from_top);
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the avatar check, so the page can be closed at any time.
        int id = v.getId();
        if (id == R.id.tvCancel) {
            onBackPressed();
        } else {
            // When a user is shown, every share and save button is blocked until avatarLoaded is true.
            if (user != null && !avatarLoaded) {
                Toast.makeText(this, "二维码图片加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            shareByTarget(id);
        }
    }

    private void shareByTarget(final int target) {
        progressDialog.setMessage("图片处理中...");
        progressDialog.show();
        // Capture and file writing run off the main thread. Only the handler message returns to
        // the main thread, carrying the clicked view id in arg1 so handleMessage knows the target.
        Thread shareThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imagePath = captureScreenshot();// 生成图片
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = target;
                // Reading the field once means the null check and the send use the same reference.
                // If onDestroy has already cleared the field, the message is simply not sent.
                ShareHandler h = handler;
                if (h != null) {
                    h.sendMessage(msg);
                }
            }
        });
        shareThread.start();
    }

    /**
     * 截图scrollview
     */
    private String captureScreenshot() {
        // A non-empty path means an earlier capture succeeded, so later clicks reuse the same file
        // and bitmap instead of writing a new image.
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }

        // The height covers the whole ScrollView content, not just the visible part, minus
        // tempView's height. For example, children of 2000 px and a tempView of 300 px give a 1700
        // px bitmap. A result of 0 or less falls back to the visible ScrollView height.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        height -= findViewById(R.id.tempView).getHeight();
        if (height <= 0) {
            height = scrollView.getHeight();
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1700 capture holds 7,344,000 bytes.
        Bitmap b = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        scrollView.draw(c);

        if (b.isRecycled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OcrShareActivity.this, "bitmap is recycled", Toast.LENGTH_SHORT).show();
                }
            });
            return "";
        } else {
            // Only mounted external storage is written. Any other state shows a toast and leaves
            // imagePath empty, which makes ShareHandler stop before sharing.
            switch (Environment.getExternalStorageState()) {
                case Environment.MEDIA_MOUNTED:
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    File file = new File(sdcardDir, "shaishufang");
                    // mkdir creates a single level, so the shaishufang folder sits directly under
                    // the external storage root.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The millisecond timestamp prefix gives each capture its own file name.
                    String imageTag = System.currentTimeMillis() + "_shaishufang_ocr.jpg";
                    file = new File(file, imageTag);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        return "";
                    }
                    // The media scanner broadcast makes the saved image visible to gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    imagePath = file.getPath();
                    break;
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OcrShareActivity.this, "未找到SD卡，保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    imagePath = "";
                    break;
            }
        }
        // screenshot is stored even when no SD card was found, but the empty imagePath still keeps
        // ShareHandler from sharing.
        screenshot = b;

        if (!b.isRecycled()) {
        }
        return imagePath;
    }

    /**
     * Path of the cached capture. "" means none yet or the last attempt failed. It is written on
     * the capture thread and read on the main thread.
     */
    String imagePath = "";
    /**
     * Receives the QQ share result, both from the SDK call and through onActivityResult. A cancel
     * shows nothing.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(OcrShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(OcrShareActivity.this, "分享失败:" + uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    private void shareToQQ() {
        final Bundle params = new Bundle();
        // Shares the saved file by local path as an image-only message, so it relies on
        // captureScreenshot having succeeded.
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);// 纯图片分享
        params.putString("appName", "晒书房" + tencentAppId);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null tencentApi, left by a failed initTencent, makes the posted share do
                // nothing.
                if (tencentApi != null) {
                    tencentApi.shareToQQ(OcrShareActivity.this, params, qqListener);
                }
            }
        });
    }

    private void initWeChat() {
        // The same app id is used to create the API and to register with the WeChat client. The
        // last createWXAPI argument turns on signature checking.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * @param target 1朋友圈，0朋友
     */
    private void shareToWeChat(final int target) {

        // ShareHandler cancels this dialog when the sending thread posts message 2 after sendReq.
        progressDialog.show();
        Thread shareThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!wxApi.isWXAppInstalled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The Timeline request carries only the file path, so the bitmap is neither
                    // sent nor compressed on this branch.
                    if (target == 1) {// 朋友圈只能用ImagePath
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.imagePath = imagePath;

                        WXMediaMessage msg = new WXMediaMessage(imgObj);
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {// 朋友可以
                        // getByteCount / 1024 gives whole KB. A 1080 x 1700 ARGB_8888 capture is
                        // 7171 KB, above 150, so it goes to PicUtil.compressImage with 150 and
                        // screenshot is replaced by the result.
                        if (screenshot.getByteCount() / 1024 > 150) {
                            screenshot = PicUtil.compressImage(screenshot, 150);// 压缩到150k
                        }
                        WXImageObject imgObj = new WXImageObject(screenshot);

                        WXMediaMessage msg = new WXMediaMessage(imgObj);

                        // A millisecond timestamp serves as the transaction id of the friends
                        // request.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    wxApi.sendReq(req);
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        shareThread.start();
    }

    /**
     * 初始化新浪微博SDK
     *
     * @param b
     */
    private void initWeibo(Bundle b) {
        weiboApi = WeiboShareSDK.createWeiboAPI(this, weiboAppKey);
        weiboApi.registerApp();

        // On recreation with saved state, the launching intent is passed to the Weibo SDK so a
        // returned share result can reach onResponse. A fresh start skips this.
        if (b != null) {
            weiboApi.handleWeiboResponse(getIntent(), OcrShareActivity.this);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SSFLog.i(TAG, "onNewIntent");
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        SSFLog.i(TAG, "onResponse" + baseResp.reqPackageName + ":" + baseResp.errMsg);
        // Only the OK, cancel and fail codes produce a toast; other codes are ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "Sina分享成功  ", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消Sina分享  ", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "Sina分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private ImageObject buildWeiboImage() {
        ImageObject imageObject = new ImageObject();
        // The full screenshot is the shared image, and its byte form from PicUtil.bmpToWXByteArray
        // is the thumbnail. Both read screenshot, which ShareHandler has checked to be non-null.
        imageObject.setImageObject(screenshot);

        Bitmap bmp = screenshot;
        imageObject.thumbData= PicUtil.bmpToWXByteArray(bmp);
        return imageObject;
    }

    private void shareWeiboSingle() {
        WeiboMessage message = new WeiboMessage();
        message.mediaObject = buildWeiboImage();

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;

        weiboApi.sendRequest(OcrShareActivity.this, request);
    }

    private void shareToWeibo(String imagePath) {
        // A support level of 10351 or higher uses the multi-message request built below, carrying
        // the same image object.
        if (weiboApi.getWeiboAppSupportAPI() < 10351) {  // 低版本微博客户端只发单条消息
            shareWeiboSingle();
        } else {
            WeiboMultiMessage message = new WeiboMultiMessage();
            message.imageObject = buildWeiboImage();
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;
            // With the Weibo client installed the request goes straight to it; otherwise it is
            // sent with auth info for sharing through the browser.
            if (weiboApi.isWeiboAppInstalled()) {
                weiboApi.sendRequest(OcrShareActivity.this, request);
            } else {
                // 微博浏览器分享
                AuthInfo authInfo = new AuthInfo(this, weiboAppKey, redirectUrl, weiboScope);
                // A stored token is reused, and without one an empty token is passed. onComplete
                // saves the token parsed from the returned bundle so later browser shares can
                // reuse it.
                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                weiboApi.sendRequest(OcrShareActivity.this, request, authInfo, token, new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        Toast.makeText(getApplicationContext(), "授权失败" + e,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Toast.makeText(getApplicationContext(), "授权成功",
                                Toast.LENGTH_SHORT).show();
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), "取消授权",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Built by a field initializer during activity construction, so it uses the main thread's
     * Looper. The weak reference lets a destroyed activity be collected while messages are queued.
     * Message 1 means the capture finished, with the clicked view id in arg1. Message 2 means a
     * WeChat request was sent.
     */
    private static class ShareHandler extends Handler {
        WeakReference<OcrShareActivity> activityRef;

        ShareHandler(OcrShareActivity activity) {
            activityRef = new WeakReference<OcrShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final OcrShareActivity act = activityRef.get();
            switch (msg.what) {
                case 1:// 图片生成完毕
                    act.progressDialog.cancel();
                    int target = msg.arg1;
                    String imagePath = act.imagePath;
                    // A failed or skipped capture stops here after the dialog is closed, so no
                    // target runs without a saved file and a bitmap.
                    if (TextUtils.isEmpty(imagePath) || act.screenshot == null) {
                        return;
                    }
                    switch (target) {
                        // Saving needs no further work because captureScreenshot already wrote the
                        // file; only its path is reported.
                        case R.id.llSave:
                            Toast.makeText(act, "图片已成功保存到 " + imagePath, Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.llWechat:
                            act.shareToWeChat(0);
                            break;
                        case R.id.llWechatTimeline:
                            act.shareToWeChat(1);
                            break;
                        case R.id.llSina:
                            act.shareToWeibo(imagePath);
                            break;
                        case R.id.llQQ:
                            act.shareToQQ();
                            break;
                    }
                    break;
                case 2:// sent
                    act.progressDialog.cancel();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Cleared in onDestroy; the capture thread checks it for null before posting.
     */
    private ShareHandler handler = new ShareHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the Tencent SDK deliver the share result to qqListener.
        if (requestCode == 10103) {// QQ分享请求码
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {// 回收screenshot
        // The bitmap is recycled and nulled so the large capture buffer is freed with the
        // activity.
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
            screenshot = null;
        }
        // Queued messages are dropped and the field is nulled, so a capture thread that finishes
        // later posts nothing to the destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

}
