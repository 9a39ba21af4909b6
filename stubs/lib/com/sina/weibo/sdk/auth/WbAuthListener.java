// Stand-in for the Sina Weibo SDK's WbAuthListener (com.sina.weibo.sdk.auth), which no registry
// serves: the callback of a sign-in.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
