// Stand-in for the older Sina Weibo SDK's WeiboAuthListener (com.sina.weibo.sdk.auth), which no
// registry serves: the callback of a sign-in, handing over the raw values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
