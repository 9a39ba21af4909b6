/*
 * Lets the signed-in user link this app's account (uid) with Weibo, QQ, Douban or WeChat, starting
 * from the flags in the UserModel.Bind passed in the Intent. A tap on a label starts that
 * platform's authorization. Weibo and QQ replies go to loginThirdParty, whose result chooses
 * bindThirdParty or unbindThirdParty from the current flag, and a successful change goes on to
 * saveBindState. The bind object is the state all these steps share: labels, tap guards and the
 * bind-or-unbind choice all read it, and only the two network handlers change it. Douban and
 * WeChat leave through an Activity start or an SDK request and change nothing in this class.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.QQModel;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.SSOLoginBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 类描述：第三方账号绑定管理
 */

public class SocialityActivity extends BaseActivity {
    @BindView(R.id.weiboTextView)
    TextView weiboTextView;
    @BindView(R.id.doubanTextView)
    TextView doubanTextView;
    @BindView(R.id.weixinTextView)
    TextView weixinTextView;
    @BindView(R.id.qqTextView)
    TextView qqTextView;
    private SsoHandler ssoHandler;
    /**
     * Flags from the "Bind" extra. refreshBindState dereferences it without a null check, so
     * callers must pass it. The bind and unbind handlers change it in place, and saveBindState
     * stores it.
     */
    private UserModel.Bind bind;
    private String uid;//使用本APP自身注册的账户uid,区分于第三方平台的账户ID
    private IWXAPI wxApi;
    private Tencent tencentAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sociality);
        bind = (UserModel.Bind) getIntent().getSerializableExtra("Bind");
        uid = getIntent().getStringExtra("Uid");
        ButterKnife.bind(this);
        // Both SDK clients are built once here and reused by loginQq and by the WeChat branch of
        // OnClick.
        tencentAuth = Tencent.createInstance("", mContext);
        wxApi = WXAPIFactory.createWXAPI(mContext, "");
        // Runs last because it needs both the bind extra and the views that ButterKnife has just
        // bound.
        refreshBindState();
    }

    /**
     * Only a value of 1 changes a label to bound; an unbound QQ or Weibo goes back to the layout's
     * text.
     */
    private void refreshBindState() {
        if (bind.getDouban() == 1) {
            doubanTextView.setText("已绑定");
            doubanTextView.setTextColor(getResources().getColor(R.color.textDesc));
        }
        if (bind.getQq() == 1) {
            qqTextView.setText("已绑定");
            qqTextView.setTextColor(getResources().getColor(R.color.textDesc));
        } else {
            qqTextView.setText("未绑定");
        }
        if (bind.getSina() == 1) {
            weiboTextView.setText("已绑定");
            weiboTextView.setTextColor(getResources().getColor(R.color.textDesc));
        } else {
            weiboTextView.setText("未绑定");
        }
        if (bind.getWeixin() == 1) {
            weixinTextView.setText("已绑定");
            weixinTextView.setTextColor(getResources().getColor(R.color.textDesc));
        }
    }


    /**
     * One handler serves all four labels. QQ, Douban and WeChat ignore taps once their flag is 1,
     * but a Weibo tap always starts authorization. For example, with sina == 1 a tap authorizes,
     * and then handleResult sees a null platform and sina 1 and calls unbindThirdParty.
     */
    @OnClick({R.id.qqTextView, R.id.weixinTextView, R.id.weiboTextView, R.id.doubanTextView})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.weiboTextView:
                showProgress("等待授权...");
                loginWeibo();
                break;
            case R.id.qqTextView:
                if (bind.getQq() != 1) {//如果已绑定，不可点
                    showProgress("等待授权...");
                    loginQq();
                }
                break;
            case R.id.doubanTextView:
                if (bind.getDouban() != 1) {
                    showProgress("等待授权...");
                    loginDouban();
                }
                break;
            case R.id.weixinTextView:
                if (bind.getWeixin() != 1) {
                    // Checked before anything is shown. When WeChat is missing, dismissProgress
                    // only closes a dialog that is already showing, so a toast is the only result.
                    if (wxApi.isWXAppInstalled()) {
                        showProgress("等待授权...");
                        loginWeixin();
                        setTDEvent("A12040000");
                    } else {
                        ToastUtils.showToast("您还未安装微信");
                        dismissProgress();
                    }
                }
                break;
        }
    }

    /**
     * The inherited mProgressDialog may be null, and then both helpers do nothing, so every flow
     * below still runs without a dialog.
     */
    private void showProgress(String hint) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(hint);
            mProgressDialog.show();
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    //QQ授权回调
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o != null) {
                ToastUtils.showToast("QQ授权成功");
                QQModel qqModel = JsonUtils.fromJson(o.toString(), QQModel.class);
                loginThirdParty(qqModel.getOpenid(), qqModel.getAccess_token(), qqModel.getExpires_in(), "qq");
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showToast("授权失败:" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast("您取消了授权");
        }

    };

    private void loginQq() {
        tencentAuth.login(this, "all", qqListener);
    }

    /**
     * Builds a WeChat authorization request for the snsapi_userinfo scope. The transaction id
     * comes from the clock in milliseconds, so repeated taps get different ids, and the method
     * returns once wxApi has the request.
     */
    private void loginWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ea74c803-1a14-1d5f-8e16-993ef94b6d80";
        req.transaction = String.valueOf(System.currentTimeMillis());
        wxApi.sendReq(req);
    }

    /**
     * Opens OAuthLoginActivity on the Douban login address with startActivity rather than
     * startActivityForResult, so no reply returns to this screen and the Douban flag is not
     * changed here.
     */
    private void loginDouban() {
        Intent intent = new Intent(this, OAuthLoginActivity.class);
        intent.putExtra("com.quarivio.client.loginURL", "https://bookshelf.example/index.php/api2/login/index?fromid=douban");
        startActivity(intent);
    }

    /**
     * Weibo passes a null platform to loginThirdParty, and every later step reads null as Weibo
     * and any other value as QQ. The token is also stored through AccessTokenKeeper before the
     * server call.
     */
    private void loginWeibo() {
        ssoHandler = new SsoHandler(SocialityActivity.this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                ToastUtils.showToast("微博授权成功");
                String uidInner = token.getUid();
                String accessToken = token.getToken();
                String expires_in = token.getExpiresTime() + "";//不带"",long无法转换为String
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), token);
                loginThirdParty(uidInner, accessToken, expires_in, null);
            }

            @Override
            public void cancel() {
                ToastUtils.showToast("您取消了授权");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                ToastUtils.showToast("授权失败:" + wbConnectErrorMessage.getErrorMessage());
            }
        });
    }

    /**
     * Sends the platform's id, token and expiry to ssoLogin. On a reply, a null platform checks
     * the sina flag and any other value checks qq: a flag of 1 leads to unbindThirdParty and
     * anything else to bindThirdParty. compose(bindToLifecycle()) ties the request to this
     * Activity's lifecycle, and onError only logs, closes the dialog and shows a toast.
     */
    private void loginThirdParty(final String uidInner, String accessToken, String expires_in, final String platform) {
        showProgress("授权成功，正在登录...");
        ApiServiceHolder.getService().ssoLogin(uidInner, accessToken, expires_in, platform)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SSOLoginBean>>() {
                    @Override
                    public void onNext(HttpResult<SSOLoginBean> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SSFLog.e(e.getMessage() + "");
                        dismissProgress();
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<SSOLoginBean> result) {
                        dismissProgress();
                        SSOLoginBean ssoLoginBean = result.getResult();
                        if (platform == null) {
                            if (bind.getSina() == 1) {
                                unbindThirdParty(uidInner, platform);
                            } else {
                                bindThirdParty(uidInner, platform);
                            }
                        } else {
                            if (bind.getQq() == 1) {
                                unbindThirdParty(uidInner, platform);
                            } else {
                                bindThirdParty(uidInner, platform);
                            }
                        }

                    }
                });
    }

    /**
     * Links the third-party id to this app's uid. On code 1 it sets the flag, Sina when platform is
     * null and QQ for any other value, and keeps it (saveBindState).
     */
    private void bindThirdParty(String uidInner, final String platform) {
        SSFLog.e(uid + "  " + uidInner + "  " + platform);
        showProgress("授权成功，正在登录...");
        ApiServiceHolder.getService().bindAccount(uid, uidInner, platform)

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SMSCheckBean>>() {
                    @Override
                    public void onNext(HttpResult<SMSCheckBean> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SSFLog.e(e.getMessage() + "");
                        dismissProgress();
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<SMSCheckBean> result) {
                        dismissProgress();
                        // Any code other than 1 leaves bind and the stored user untouched.
                        if (result.getResult().getCode() == 1) {
                            ToastUtils.showToast("绑定成功");
                            if (platform == null) {
                                bind.setSina(1);
                            } else {
                                bind.setQq(1);
                            }
                            saveBindState();
                        } else {
                            ToastUtils.showToast("绑定失败");
                        }
                    }
                });
    }

    /**
     * Mirror of bindThirdParty, calling unbindAccount instead. Code 1 clears the Sina flag for a
     * null platform or the QQ flag otherwise, and then saveBindState shows and stores it. Any
     * other code only shows a failure toast.
     */
    private void unbindThirdParty(String uidInner, final String platform) {
        showProgress("授权成功，正在登录...");
        ApiServiceHolder.getService().unbindAccount(uid, uidInner, platform)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SMSCheckBean>>() {
                    @Override
                    public void onNext(HttpResult<SMSCheckBean> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        SSFLog.e(e.getMessage() + "");
                        dismissProgress();
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<SMSCheckBean> result) {
                        dismissProgress();
                        if (result.getResult().getCode() == 1) {
                            ToastUtils.showToast("解绑成功");
                            if (platform == null) {
                                bind.setSina(0);
                            } else {
                                bind.setQq(0);
                            }
                            saveBindState();
                        } else {
                            ToastUtils.showToast("解绑失败");
                        }
                    }
                });
    }

    /**
     * Shows the changed flags and keeps them in the stored user, which UserInfoActivity reads again
     * on RESULT_OK.
     */
    private void saveBindState() {
        refreshBindState();
        // Reads the stored user JSON, replaces only its bind part and writes it back, so the other
        // stored fields keep their values.
        UserModel user = new Gson().fromJson(PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, ""), UserModel.class);
        user.setBind(bind);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, new Gson().toJson(user));
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
