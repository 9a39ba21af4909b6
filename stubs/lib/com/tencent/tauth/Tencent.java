// Stand-in for the QQ Connect SDK's Tencent (com.tencent.tauth), which no registry serves. No QQ
// client runs here: login() answers at once with what a test has put in signInResult (the JSON the
// QQ client would hand back: openid, access_token, expires_in), or as a cancelled sign-in when a
// test has put nothing there. shareToQQ keeps the share Bundle in `shared` and answers as the QQ
// client would: shared when a test has said QQ is installed (qqInstalled), else an error (QQ is
// not installed).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    /** For tests only: the QQ account the next sign-in hands back; null = the user cancels. */
    public static JSONObject signInResult;
    /** For tests only: whether the QQ client is installed. */
    public static boolean qqInstalled;
    /** Every share Bundle the app handed over, in order. */
    public static final List<Bundle> shared = new ArrayList<>();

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

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!qqInstalled) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        shared.add(params);
        listener.onComplete(new JSONObject());
    }

    /**
     * Always false with the listener untouched, whereas the QQ SDK hands the QQ client's activity
     * result to it; login and shareToQQ already answer at once here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
