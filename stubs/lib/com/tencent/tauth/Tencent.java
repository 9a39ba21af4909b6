// Stand-in for the QQ Connect SDK's Tencent (com.tencent.tauth), which no registry serves. No QQ
// client runs here: login() answers at once with what a test has put in signInResult (the JSON the
// QQ client would hand back: openid, access_token, expires_in), or as a cancelled sign-in when a
// test has put nothing there.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    /** For tests only: the QQ account the next sign-in hands back; null = the user cancels. */
    public static JSONObject signInResult;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (signInResult == null) {
            listener.onCancel();
        } else {
            listener.onComplete(signInResult);
        }
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
