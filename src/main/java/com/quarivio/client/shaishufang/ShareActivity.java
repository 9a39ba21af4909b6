/*
 * Shares one local picture to Weibo, WeChat (a chat or moments) or QQ, choosing the target from
 * the ShareType extra as soon as the screen is created. onCreate first creates all three SDK
 * handles, then reads the picture path and calls one share method, which builds that SDK's image
 * message from picturePath. Results return by different routes: QQ through onActivityResult into
 * qqShareListener, and Weibo through onNewIntent into the WbShareCallback methods. The WeChat path
 * closes the screen at once without waiting for a result, QQ error or cancel also close it, and
 * the success and Weibo callbacks only show a toast.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Title: 三方应用分享界面<br>
 */
public class ShareActivity extends BaseActivity implements WbShareCallback {

    /** Set when the user's profile changed elsewhere (SetUserInfoActivity). */
    public static boolean refreshNeeded;

    /** Set when the old home screen saved the user's region to the preferences. */
    public static boolean locationSaved;

    private static final String LOG_TAG = ShareActivity.class.getSimpleName();
    /**
     * SDK handles created in initShareSdks; every share method reads them, so initShareSdks has to
     * run before the dispatch in onCreate.
     */
    private IWXAPI wxApi;
    private Tencent qqShareApi;
    private WbShareHandler weiboShareHandler;

    /**
     * Target chosen in onCreate: 1 Weibo, 2 WeChat chat, 3 QQ, 4 WeChat moments; any other value
     * shares nothing and leaves the screen open.
     */
    private int shareType = 0;
    /**
     * Local file path of the image to share; replaced in onCreate by the PicturePath extra, which
     * is null when that extra is absent.
     */
    private String picturePath = "";
    private String shareText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_all_share);
        // Must come before the switch below, since every share method uses the handles created
        // here.
        initShareSdks(savedInstanceState);

        // A missing ShareType extra defaults to 3, so the picture goes to QQ.
        shareType = getIntent().getIntExtra("ShareType", 3);
        picturePath = getIntent().getStringExtra("PicturePath");
        shareText = getIntent().getStringExtra("ShareText");
        switch (shareType) {
            case 1:
                shareToWeibo();
                break;
            case 2:
                shareToWeChat(0);
                break;
            case 3:
                shareToQq();
                break;
            case 4:
                shareToWeChat(1);
                break;
        }
    }

    /**
     * 初始化SDK
     */
    private void initShareSdks(Bundle savedInstanceState) {
        // 腾讯分享
        try {
            // An existing handle is reused; if createInstance throws, the handle stays null and
            // shareToQq skips the share call.
            if (qqShareApi == null) {
                qqShareApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
        } catch (Exception e) {
        }

        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Registers the same app id the API object was created with, before any sendReq in
        // shareToWeChat.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 微博分享
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
    }

    /**
     * 分享给QQ好友
     */
    private void shareToQq() {

        // Keys for a local-image QQ share: the file path, the image request type and the app name.
        final Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", picturePath);
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        bundle.putString("appName", "晒书房YOUR_QQ_APP_ID");

        // The share call is posted to the main thread's handler, and qqShareApi is checked there
        // because initShareSdks may have left it null.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (qqShareApi != null) {
                    qqShareApi.shareToQQ(ShareActivity.this, bundle, qqShareListener);
                }
            }
        });
    }

    /**
     * shareTo 0 微信好友 1朋友圈
     *
     * @param shareTo
     */
    private void shareToWeChat(final int shareTo) {
        // Runs on a new thread so the file decode for the thumbnail stays off the UI thread; the
        // install check and sendReq run there too.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Without WeChat the toast is posted back to the UI thread and nothing is sent.
                if (!wxApi.isWXAppInstalled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("未安装微信");
                        }
                    });
                    return;
                }
                // shareTo 1 sends to moments with only the image path; any other value sends to a
                // chat and also attaches a thumbnail and a transaction id.
                if (shareTo == 1) {
                    WXImageObject wxImageObject = new WXImageObject();
                    wxImageObject.imagePath = picturePath;
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(wxImageObject);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = wxMediaMessage;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                } else {
                    // 发送图片给微信好友
                    WXImageObject wxImageObject = new WXImageObject();
                    wxImageObject.imagePath = picturePath;
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(wxImageObject);
                    // Thumbnail bytes come from decoding the whole file at picturePath and
                    // converting it with PicUtil.bmpToWXByteArray.
                    wxMediaMessage.thumbData = PicUtil.bmpToWXByteArray(BitmapFactory.decodeFile(picturePath));
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id tagging this
                    // request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = wxMediaMessage;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                }
            }
        }).start();
        // Called right after the thread starts, so the screen closes without waiting for the check
        // or the send; the missing-WeChat toast can appear after it is gone.
        finish();
    }

    /**
     * doResultIntent reports the Weibo outcome back to this activity's onWbShare methods.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SSFLog.i(LOG_TAG, "onNewIntent");

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据

        weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * 分享到微博
     */
    private void shareToWeibo() {
        // The Weibo message carries only the image from picturePath.
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = picturePath;
        weiboMultiMessage.imageObject = imageObject;
        weiboShareHandler.shareMessage(weiboMultiMessage, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 10103 is handed to the QQ SDK, which then calls qqShareListener; every
        // code still reaches super.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives QQ share results: success only shows a toast, while error and cancel both return
     * RESULT_OK with the launching intent and close the screen.
     */
    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            ToastUtils.showToast("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showToast("分享失败");
            ShareActivity.this.setResult(RESULT_OK, getIntent());
            ShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            ShareActivity.this.setResult(RESULT_OK, getIntent());
            ShareActivity.this.finish();
        }
    };

    /**
     * Reached through doResultIntent in onNewIntent; all three Weibo callbacks only show a toast
     * and leave the screen open.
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
