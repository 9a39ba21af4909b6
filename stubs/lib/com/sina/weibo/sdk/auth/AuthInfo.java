// Stand-in for the Sina Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), which no registry serves:
// the app key, redirect URL and scope the app registers with (nothing here uses them).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
