// Stand-in for the older Sina Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share), which no
// registry serves. No Weibo client runs here unless a test says so (weiboInstalled): without it
// the handle reports the client missing, supports no API level and delivers nothing, as the real
// SDK does; with it every request is kept in `sent` and answered at once as shared (ERR_OK, handed
// to the next handleWeiboResponse). A share through the web page (sendRequest with AuthInfo) is
// kept too and needs no client.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    /** For tests only: whether the Weibo client is installed. */
    public static boolean weiboInstalled;
    /** Every share request the app handed over, in order. */
    public static final List<BaseRequest> sent = new ArrayList<>();

    private static BaseResponse pending;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return weiboInstalled;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return weiboInstalled;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                // This level is fixed whenever weiboInstalled is set, unlike the real SDK, which
                // reports what the installed client supports.
                return weiboInstalled ? 10351 : -1;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                // The intent is never read and the answer comes from the last deliver, unlike the
                // real SDK, which parses it from the intent the client returns.
                if (pending == null) {
                    return false;
                }
                BaseResponse response = pending;
                pending = null;
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!weiboInstalled) {
                    return false;
                }
                return deliver(request);
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return deliver(request);
            }
        };
    }

    private static boolean deliver(BaseRequest request) {
        sent.add(request);
        pending = new BaseResponse();
        pending.errCode = WBConstants.ErrorCode.ERR_OK;
        pending.errMsg = "";
        pending.transaction = request.transaction;
        return true;
    }
}
