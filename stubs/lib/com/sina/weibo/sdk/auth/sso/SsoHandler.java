// Stand-in for the Sina Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), which no registry
// serves. No Weibo client runs here: authorize() answers at once with what a test has put in
// signInResult (the values the Weibo client would hand back: uid, access_token, expires_in), or
// as a cancelled sign-in when a test has put nothing there.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** For tests only: the Weibo account the next sign-in hands back; null = the user cancels. */
    public static Bundle signInResult;

    public SsoHandler(Activity activity) {
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WbAuthListener listener) {
        if (signInResult == null) {
            listener.cancel();
        } else {
            listener.onSuccess(Oauth2AccessToken.parseAccessToken(signInResult));
        }
    }

    public void authorize(WeiboAuthListener listener) {
        if (signInResult == null) {
            listener.onCancel();
        } else {
            listener.onComplete(new Bundle(signInResult));
        }
    }

    /**
     * Does nothing here; in the Weibo SDK it hands the Weibo client's activity result on to the
     * listener, which authorize has already answered here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
