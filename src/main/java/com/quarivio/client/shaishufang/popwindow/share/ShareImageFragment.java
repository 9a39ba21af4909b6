/*
 * Shares an image file named in the fragment arguments to Weibo, QQ or WeChat, or just reports the
 * file's path as saved. onCreateView creates the three SDK clients and wires the buttons, and
 * every button except cancel goes through handleMenuClick, which checks that the file exists
 * before choosing a target. The Weibo path first fetches a share URL from the server, then builds
 * the image and text on a worker thread. The WeChat path works on a worker thread and hops back to
 * the UI thread to hide the dialog, while the QQ path posts straight to the main handler. The
 * Weibo and WeChat paths share one progressDialog, which exists only after onCreateView has run.
 */
package com.quarivio.client.shaishufang.popwindow.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.ShareModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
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

import org.apache.http.Header;

/**
 * Implements IWeiboHandler.Response so Weibo results arrive in onResponse; onAttach rejects any
 * host that does not implement OnFragmentInteractionListener.
 */
public class ShareImageFragment extends Fragment implements View.OnClickListener, IWeiboHandler.Response {
    private final static String logTag = ShareImageFragment.class.getSimpleName();
    /**
     * Used both to create the Tencent instance and as a suffix of the appName sent with each QQ
     * share.
     */
    private static String qqAppId = "YOUR_QQ_APP_ID";
    /**
     * Filled from the "from" argument in onCreate.
     */
    private String fromSource;
    private OnFragmentInteractionListener listener;
    /**
     * 文件路径
     */
    private String filePath;




    /**
     * Created in bindClickListeners once the fragment has an activity; shown and hidden by both
     * the Weibo and WeChat flows.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in the share-URL callback before the Weibo worker thread starts, and read by
     * buildTextObject on that thread.
     */
    private String shareUrl;
    //---------------------------------微信---------------------------------//
    private IWXAPI wxApi;
    //---------------------------------QQ---------------------------------//
    private Tencent tencent;
    //---------------------------------微博---------------------------------//
    /**
     * 微博 appkey
     */
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";

    /**
     * 第三方应用授权回调地址
     */
    public final String redirectUrl = "http://shelf.example/index.php/api2/sso/callback";
    /**
     * 微博授权 scope
     */
    private final String weiboScope = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog,invitation_write,follow_app_official_microblog";
    /**
     * 微博API
     */
    private IWeiboShareAPI weiboShareApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filePath must arrive under "file_path", because handleMenuClick builds a File from it on
        // every click.
        if (getArguments() != null) {

            fromSource = getArguments().getString("from");
            filePath = getArguments().getString("file_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK clients are set up before inflation, so they exist by the time any button can be
        // clicked.
        initWeiboApi(savedInstanceState);
        initTencent();
        initWeChat();
        View base = inflater.inflate(R.layout.fragment_share_image, container, false);
        bindClickListeners(base);
        return base;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }





    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindClickListeners(View base) {
        base.findViewById(R.id.llSave).setOnClickListener(this);
        base.findViewById(R.id.llSina).setOnClickListener(this);
        base.findViewById(R.id.llQQ).setOnClickListener(this);
        base.findViewById(R.id.llWechat).setOnClickListener(this);
        base.findViewById(R.id.llWechatTimeline).setOnClickListener(this);
        base.findViewById(R.id.tvCancel).setOnClickListener(this);
        // Built here rather than in a field initializer because getActivity() only returns the
        // host after attachment.
        progressDialog = new ProgressDialog(getActivity());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not keep the activity.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Only cancel is handled directly; every other id, including save, goes through the file
        // check in handleMenuClick.
        switch (v.getId()) {
            case R.id.tvCancel:
                getActivity().onBackPressed();
                break;
            default:
                handleMenuClick(v.getId());
                break;
        }
    }

    private void handleMenuClick(int menuId) {
        // Existence is checked on each click, so a file removed after the screen opened is still
        // caught; a missing file shows a toast and closes the screen.
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        } else {
            switch (menuId) {
                case R.id.llSina:
                    shareToSina();
                    break;

                case R.id.llQQ:
                    shareToQQ();
                    break;

                case R.id.llWechat:
                    shareToWeChat(0);
                    break;

                case R.id.llWechatTimeline:
                    shareToWeChat(1);
                    break;
                // Nothing is written here: the image already sits at filePath, so this button only
                // reports that path.
                case R.id.llSave:
                    Toast.makeText(getActivity(), "图片已成功保存到 " + filePath, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 初始化sina
     */
    private void initWeiboApi(Bundle savedInstanceState) {
        // 创建微博 SDK 接口实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(getActivity(), weiboAppKey);
        // 注册第三方应用到微博客户端中
        weiboShareApi.registerApp();

        // A Weibo result is read from the activity's intent only when the fragment is being
        // recreated from saved state.
        if (savedInstanceState != null) {
            weiboShareApi.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }
    private void shareToSina() {
        progressDialog.setMessage("加载中...");
        progressDialog.show();
        // The current BaseActivity.uid is sent in the query, and the reply is parsed as BaseModel
        // wrapping a ShareModel that carries the URL.
        HttpUtils2.get("/api2/bookroom/lover/wechat?type=bookroom&fmt=json&platform=ifn&uid="+BaseActivity.uid, new SSFResponseHandler2 () {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog is cancelled before parsing, so none of the early returns below
                // leaves it on screen.
                progressDialog.cancel();
                if (responseString != null) {
                    BaseModel model = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<ShareModel>>() {
                    });
                    if (model == null) {
                        Toast.makeText(getActivity(), getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only code "10000" continues; any other code is shown raw in a toast.
                    if (!"10000".equals(model.getCode())) {
                        Toast.makeText(getActivity(), "code:" + model.getCode(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final ShareModel result = (ShareModel) model.getResult();
                    if (result == null) {
                        Toast.makeText(getActivity(), "接口异常", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The same dialog is shown again with a new message, and shareWeiboMessage
                    // hides it once the multi-message request is built.
                    progressDialog.setMessage("分享中...");
                    progressDialog.show();
                    shareUrl = result.getUrl();
                    // Runs on a new thread because building the message decodes the whole image
                    // file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareWeiboMessage();
                        }
                    }).start();
                    // The base handler runs only when parsing and all checks pass; each early
                    // return skips it.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }

        });
    }

    /**
     * 分享图片和文本到微博。
     */
    private void shareWeiboMessage() {
        // 1. 初始化微博的分享消息
        int supportApi = weiboShareApi.getWeiboAppSupportAPI();
        // 客户端支持的 API 低于 10351 时只分享图片
        if (supportApi < 10351) {
            // Clients that report an API level below 10351 get the image alone, with no text and
            // no change to the dialog.
            shareImageOnlyToWeibo();
        } else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();


            weiboMessage.imageObject = buildImageObject();
            weiboMessage.textObject = buildTextObject();

            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // This method runs on the worker thread, so the dialog must be hidden through the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                }
            });

            // 3. 发送请求消息到微博，唤起微博分享界面

            if (weiboShareApi.isWeiboAppInstalled()) {
                // With the client installed, the request goes straight to it without any
                // authorization data.
                weiboShareApi.sendRequest(getActivity(), request);
            } else {
                // 未安装微博客户端时带授权信息发送请求
                AuthInfo mAuthInfo = new AuthInfo(getActivity(), weiboAppKey, redirectUrl, weiboScope);
                // The stored token is read if there is one; otherwise an empty string is passed,
                // and onComplete stores the new token from the returned bundle so later shares can
                // reuse it.
                Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(getActivity().getApplicationContext());
                String token = "";
                if (mAccessToken != null) {
                    token = mAccessToken.getToken();
                }
                weiboShareApi.sendRequest(getActivity(), request, mAuthInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                        Toast.makeText(getActivity(), "授权失败"+arg0, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(getActivity(), newToken);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getActivity(), "取消授权", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject() {


        // 设置图片和缩略图
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        // The same decoded bitmap supplies both the full image and the thumbnail bytes made by
        // PicUtil.bmpToWXByteArray.
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        imageObject.thumbData = PicUtil.bmpToWXByteArray(bitmap);
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();


        // Picks one of three texts: a generic one when no user JSON is stored, a personal one when
        // it parses, and a generic one with an ASCII colon when it does not. For example, username
        // "reader", BOOKS_TOTAL "42" and an empty create time give "reader：42册藏书，暂无入驻，" followed
        // by the URL and "--分享自晒书房App".
        String userInfoJson = PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, "");
        StringBuffer sb = new StringBuffer();
        if (TextUtils.isEmpty(userInfoJson)) {
            sb.append("分享：").append(shareUrl)
                    .append("--分享自晒书房app");
        } else {
            UserModel userModel = JsonUtils.fromJson(userInfoJson, UserModel.class);
            if (null != userModel) {
                // The count comes from BOOKS_TOTAL as a string and defaults to "0" when it is not
                // stored.
                String averageMoney = PreferenceUtils.getString(PreferenceKey.BOOKS_TOTAL, "0");
                sb.append(userModel.getUsername()).append("：").append(averageMoney).append("册藏书").append("，")
                        .append(TextUtils.isEmpty(userModel.getCreate_time()) ? "暂无" : userModel.getCreate_time())
                        .append("入驻，").append(shareUrl)
                        .append("--分享自晒书房App");
            } else {
                // Reached when the stored JSON is present but JsonUtils cannot turn it into a
                // UserModel.
                sb.append("分享:").append(shareUrl)
                        .append("--分享自晒书房app");
            }
        }
        textObject.text = sb.toString();
        return textObject;
    }

    /**
     * Sends a single-media WeiboMessage with only the image, reusing buildImageObject, for clients
     * below the multi-message API level.
     */
    private void shareImageOnlyToWeibo() {
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject =buildImageObject();

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        weiboShareApi.sendRequest(getActivity(), request);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        SSFLog.i(logTag, "onResponse" + baseResp.reqPackageName + ":" + baseResp.errMsg);
        // Only OK, cancel and fail produce a toast; any other code is only logged.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(getActivity(), "Sina分享成功  ", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(getActivity(), "取消Sina分享  ", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(getActivity(), "Sina分享失败"
                        + "Error PrivateMessage: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 初始化tencent
     */
    private void initTencent() {
        // If createInstance throws, the error is printed and tencent stays null, so shareToQQ then
        // does nothing.
        try {
            if (tencent == null) {
                tencent = Tencent.createInstance(qqAppId, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void shareToQQ() {
        // QQ receives the local file path rather than bitmap bytes, marked as an image-type share.
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", filePath);//本地图片
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);//图片类型
        params.putString("appName", "晒书房" + qqAppId);//appName 必填
        // Posted to the main handler so the QQ share screen is launched from the UI thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ(getActivity(), params, qqListener);
                }
            }

        });
    }

    /**
     * A cancelled QQ share is ignored silently; completion and error each show a toast.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getActivity(), "分享失败:" + uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 微信分享
     */
    private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 微信分享图片
     *
     * @param type 0 分享给朋友 1 朋友圈
     */
    private void shareToWeChat(final int type) {
        // The dialog is shown on the UI thread before the worker starts, and each exit path of the
        // worker hides it.
        progressDialog.setMessage("分享中...");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The install check runs on the worker; the activity is fetched and null-checked
                // because the fragment may be detached while the thread runs.
                if (!wxApi.isWXAppInstalled()) {
                    final FragmentActivity hostActivity = getActivity();
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(hostActivity, "未安装微信", Toast.LENGTH_SHORT).show();
                                progressDialog.hide();
                            }
                        });
                    }
                    return;
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Timeline shares hand WeChat the file path and set no transaction, while chat
                // shares decode the bitmap, compress it if needed and attach a thumbnail.
                if (type == 1) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = filePath;
                    WXMediaMessage msg = new WXMediaMessage(imageObject);
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // The check uses the decoded in-memory size, not the file size: a 1000x1000
                    // ARGB_8888 bitmap is 4,000,000 bytes, which is 3906 KB, so it is compressed
                    // with a target of 150.
                    if ((bitmap.getByteCount() / 1024) > 150) {//大于150压缩
                        bitmap = PicUtil.compressImage(bitmap, 150);
                    }
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage(imageObject);
                    msg.thumbData = PicUtil.bmpToWXByteArray(bitmap);
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                // After the request is handed to WeChat, the dialog is hidden on the UI thread,
                // but only if the fragment is still attached.
                wxApi.sendReq(req);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();

                        }
                    });
                }

            }
        }).start();

    }


    /**
     * Declares no methods; it only marks the hosts that onAttach will accept.
     */
    public interface OnFragmentInteractionListener {
    }
}
