/*
 * Provides password login by mobile number or email, plus QQ, WeChat, Weibo and web-based
 * third-party login, and on success stores the user's credentials and opens the main screen. Typed
 * credentials go through submitLogin to verifyCredentials, and success goes through
 * saveUserAndEnter. QQ and Weibo tokens reach loginWithToken through SDK callbacks, which
 * onActivityResult must forward, and the server reply then goes to onSsoLoginResult. The shared
 * progressDialog is shown when a third-party login starts and hidden on resume, on an SSO error or
 * when the SSO reply arrives. Shrinking or growing layout height is read as the keyboard appearing
 * or hiding, and the logo is animated to match.
 */
package com.quarivio.client.shaishufang.personal;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.QQModel;
import com.quarivio.client.shaishufang.model.SSOLoginBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.ClearEditText;
import com.quarivio.client.shaishufang.view.PassWordEditText;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 手机号、邮箱、账号 登录
 */
public class LoginAccountActivity extends BaseActivity {

    /**
     * Every view field is injected by ButterKnife.bind in onCreate and is null until then, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.logoImgView)
    ImageView logoImgView;
    @BindView(R.id.accountEditText)
    ClearEditText accountEditText;
    @BindView(R.id.pwdEditText)
    PassWordEditText pwdEditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.registerTextView)
    TextView registerTextView;
    @BindView(R.id.identifyLoginButton)
    Button identifyLoginButton;
    @BindView(R.id.forgetPsdButton)
    Button forgetPsdButton;
    @BindView(R.id.qqLoginButton)
    ImageView qqLoginButton;
    @BindView(R.id.wechatLoginButton)
    ImageView wechatLoginButton;
    @BindView(R.id.weiboLoginButton)
    ImageView weiboLoginButton;
    @BindView(R.id.doubanLoginButton)
    ImageView doubanLoginButton;
    @BindView(R.id.loginTypeTextView)
    TextView loginTypeTextView;

    /**
     * Created anew on each Weibo login and kept as a field because onActivityResult must pass the
     * returned result back to it; it stays null until the first Weibo attempt.
     */
    private SsoHandler ssoHandler;

    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * One dialog is reused for every third-party login, so show and hide calls from different
     * flows act on the same instance.
     */
    private ProgressDialog progressDialog;

    private int screenHeight = 0;
    private int keyboardThreshold = 0;//布局高度变化超过这个像素说明键盘弹出或收起
    /**
     * Null when no earlier login type has been saved, which hides the hint label in initViews.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        ButterKnife.bind(this);

        // Registration here is paired with unregister in onDestroy so the bus never keeps a
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
        loginType = PreferenceUtils.getLoginString(PreferenceKey.LOGINTYPE, null);

        SSFLog.e("--------" + loginType);

        //第三方登录
        tencent = Tencent.createInstance("", mContext);
        wxApi = WXAPIFactory.createWXAPI(mContext, "");

        progressDialog = new ProgressDialog(mContext);

        // Must run after loginType and the SDK objects are set, because initViews reads loginType
        // to decide whether the hint label is shown.
        initViews();
    }

    private void initViews() {

        CommonUtils.setTouchListener(this, rootView);

        if (loginType == null) {
            loginTypeTextView.setVisibility(View.GONE);
        } else {
            loginTypeTextView.setVisibility(View.VISIBLE);
            loginTypeTextView.setText("上次登录方式：" + loginType);
        }

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();//屏幕高度
        // For example, a 1920-pixel screen gives a threshold of 640, so the layout must shrink or
        // grow by more than 640 pixels before the logo animates.
        keyboardThreshold = screenHeight / 3; //布局高度变化超过这个像素说明键盘弹出或收起

        // Stays disabled until both the account and password fields hold text; the two watchers
        // below re-enable it.
        confirmButton.setEnabled(false);
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Both watchers run the same check, so editing either field re-evaluates the
                // button using the current text of both.
                if (accountEditText.getText().length() > 0 && pwdEditText.getText().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });

        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (accountEditText.getText().length() > 0 && pwdEditText.getText().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Zero bottoms occur before the first real layout and are skipped; with a 640
                // threshold, a bottom moving from 1800 to 1000 shrinks by 800 and counts as the
                // keyboard opening.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {//布局高度缩小，说明键盘弹出

                    // The logo height shrinks from 80 dp to 0 over 600 ms, slowing toward the end,
                    // to free vertical space for the keyboard.
                    ValueAnimator animator = ValueAnimator.ofInt(80, 0);
                    animator.setDuration(600);
                    animator.setRepeatCount(0);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setRepeatMode(ValueAnimator.RESTART);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int currentValue = (int) valueAnimator.getAnimatedValue();

                            ViewGroup.LayoutParams layoutParams = logoImgView.getLayoutParams();
                            // Each frame converts the animated dp value to pixels and sets it
                            // again so the logo is laid out at the new height.
                            layoutParams.height = DisplayUtil.dp2px(LoginAccountActivity.this, currentValue);
                            logoImgView.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {

                    // Reverses the shrink, growing the logo from 0 back to 80 dp over 400 ms; no
                    // interpolator is set, so the ValueAnimator default is used.
                    ValueAnimator animator = ValueAnimator.ofInt(0, 80);
                    animator.setDuration(400);
                    animator.setRepeatCount(0);
                    animator.setRepeatMode(ValueAnimator.RESTART);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int currentValue = (int) valueAnimator.getAnimatedValue();

                            ViewGroup.LayoutParams layoutParams = logoImgView.getLayoutParams();
                            layoutParams.height = DisplayUtil.dp2px(LoginAccountActivity.this, currentValue);
                            logoImgView.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();
                }
            }
        });
    }

    /**
     * 关闭OCR页面
     *
     * @param ocrCloseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent ocrCloseEvent) {
        // Any OcrCloseEvent posted on the bus closes this screen on the main thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismisses a progress dialog left showing when the user comes back from an external login
        // app or the web login screen.
        hideProgress();
    }

    /**
     * One handler serves all eight clickable views and dispatches on the view id.
     */
    @OnClick({R.id.confirmButton, R.id.registerTextView, R.id.identifyLoginButton, R.id.forgetPsdButton,
            R.id.weiboLoginButton, R.id.qqLoginButton, R.id.doubanLoginButton, R.id.wechatLoginButton})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.confirmButton://确定
                submitLogin();
                break;

            case R.id.registerTextView://注册新账号
                Intent intent1 = new Intent(mContext, PhoneAccountActivity.class);
                // PageType tells PhoneAccountActivity which mode to open in: 1 for registering, 3
                // for code login below, and 4 for binding after SSO.
                intent1.putExtra("PageType", 1);
                startActivity(intent1);
                break;

            case R.id.identifyLoginButton://验证码登录
                Intent intent2 = new Intent(mContext, PhoneAccountActivity.class);
                intent2.putExtra("PageType", 3);
                startActivity(intent2);
                break;

            case R.id.forgetPsdButton://忘记密码
                Intent intent3 = new Intent(mContext, ResetPasswordActivity.class);
                intent3.putExtra("PageType", 2);
                startActivity(intent3);
                break;

            case R.id.weiboLoginButton://微博登录

                // The progress dialog is shown before each third-party flow starts and is hidden
                // by onResume or by the result handlers.
                showProgress("");
                loginWeibo();
                setTDEvent("");
                break;

            case R.id.qqLoginButton://QQ登录
                showProgress("");
                loginQQ();
                setTDEvent("");
                break;

            case R.id.doubanLoginButton://豆瓣登录
                showProgress("");
                loginDouban();
                setTDEvent("");
                break;

            case R.id.wechatLoginButton://微信登录
                // WeChat login only starts when the WeChat app is installed; otherwise a toast is
                // shown and no dialog is left open.
                if (wxApi.isWXAppInstalled()) {
                    showProgress("");
                    loginWechat();

                    setTDEvent("");

                } else {
                    ToastUtils.showToast("您还未安装微信");
                    hideProgress();
                }
                break;
        }
    }

    private void showProgress(String title) {

        // The null check covers calls made before onCreate has created the dialog.
        if (progressDialog != null) {
            progressDialog.setMessage(title);
            progressDialog.show();
        }
    }

    private void hideProgress() {

        // Dismissing only while showing avoids calling dismiss on a dialog that is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //-----------------------------第三方登录相关-----------------------------------

    IUiListener qqListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {

            // A null result is ignored and no login request is sent.
            if (o != null) {
                ToastUtils.showToast("");

                // The QQ result is parsed from its JSON text; openid, access_token and expires_in
                // are passed on as uid, token and expiry, with type "qq".
                QQModel qqModel = JsonUtils.fromJson(o.toString(), QQModel.class);
                loginWithToken(qqModel.getOpenid(), qqModel.getAccess_token(), qqModel.getExpires_in(), "qq");
            }
        }

        @Override
        public void onError(UiError uiError) {
            // QQ errors and cancellation only show a toast; the progress dialog stays until
            // onResume hides it.
            ToastUtils.showToast("" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast("您取消了授权");
        }
    };

    /**
     * 调用QQ登录
     */
    private void loginQQ() {

        // The result arrives through onActivityResult, which forwards request code 11101 to
        // Tencent so qqListener is called.
        tencent.login(this, "all", qqListener);
    }

    /**
     * 微信登录
     */
    private void loginWechat() {
        //获取code
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "";
        // The transaction value is the current time in milliseconds, so each request carries a
        // different id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Only sends the request to WeChat; this activity handles no reply itself, and the
        // progress dialog is cleared in onResume when the user returns.
        wxApi.sendReq(req);
    }

    //豆瓣授权登录
    private void loginDouban() {

        // Login runs in OAuthLoginActivity, which receives the start URL as an intent extra and
        // takes over the rest of the flow.
        Intent intent = new Intent(mContext, OAuthLoginActivity.class);
        intent.putExtra("com.quarivio.client.loginURL", "https://app.example/index.php/api2/login/index?fromid=douban");
        startActivity(intent);
    }

    //微博授权登录
    private void loginWeibo() {

        // authorizeCallBack in onActivityResult must reach this same handler instance for the
        // listener below to fire.
        ssoHandler = new SsoHandler(LoginAccountActivity.this);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {

                ToastUtils.showToast("微博授权成功");

                String uid = token.getUid();
                String accessToken = token.getToken();
                // Expiry is passed as the token's expiry time turned into a string, not as a
                // remaining duration.
                String expiresIn = token.getExpiresTime() + "";

                // The Weibo token is persisted before the server login so it is saved even if that
                // request fails.
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), token);

                // Weibo passes a null type, which onSsoLoginResult uses to tell it apart from QQ.
                loginWithToken(uid, accessToken, expiresIn, null);
            }

            @Override
            public void cancel() {
                // 取消
                ToastUtils.showToast("您取消了授权");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                // 失败

                ToastUtils.showToast("" + errorMessage.getErrorMessage());
            }
        });
    }

    //---------------------------------登录相关---------------------------------------

    /**
     * 账号密码登录
     */
    private void submitLogin() {
        // The keyboard is hidden first so the result popup or the next screen is not covered.
        KeyboardUtils.hideKeyboard(mContext, accountEditText);

        // Both values are trimmed, so a password of only spaces counts as empty.
        final String account = accountEditText.getText().toString().trim();
        final String password = pwdEditText.getText().toString().trim();

        if (account.isEmpty()) {
            ToastUtils.showToast("");
            return;
        }

        // Checked in order: empty account, then mobile-or-email format, then empty password; the
        // first failure shows a toast and stops before any request.
        final boolean isMobileOrEmail = RegularValidateUtils.isMobileOrEmail(account);
        final boolean isMobile = RegularValidateUtils.isMobile(account);

        if (!isMobileOrEmail) {
            ToastUtils.showToast("手机号或者邮箱账号有误");
            return;
        }

        if (password.isEmpty()) {
            ToastUtils.showToast("");
            return;
        }

        ArrayMap<String, String> request = new ArrayMap<>();

        request.put("password", password);
        // The account is sent under exactly one key: "mobile" when it matches the mobile pattern,
        // otherwise "email".
        if (isMobile) {
            request.put("mobile", account);
        } else {
            request.put("email", account);
        }

        // The request runs on an IO thread and results come back on the main thread;
        // bindToLifecycle stops delivery once the activity's lifecycle ends.
        ApiServiceHolder.getService().verifyCredentials(request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Network or parsing failures show the exception message in the shared failure
                // popup.
                mUpdatePopupWindow.showFailure(rootView, e.getMessage());
            }

            @Override
            public void onNext(Object o) {

                // The raw emission is cast, so the service must emit an HttpResult whose result is
                // a LoginMsg.
                HttpResult<LoginMsg> loginMsgHttpResult = (HttpResult<LoginMsg>) o;

                handleLoginResult(loginMsgHttpResult);
            }

            public void handleLoginResult(HttpResult<LoginMsg> loginMsgHttpResult) {

                LoginMsg msg = loginMsgHttpResult.getResult();

                // Code 0 is success, 1 and 2 show a failure popup, and any other code gives no
                // feedback at all.
                switch (msg.getCode()) {
                    case 0:

                        ToastUtils.showToast("");

                        // The saved login type uses the same mobile check as the request, so the
                        // hint shown next time matches the account kind used.
                        if (isMobile) {
                            PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE, CommonUtils.settingphone(account));//用户手机号
                        } else {
                            PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE, CommonUtils.settingemail(account)); //用户邮箱
                        }
                        PreferenceUtils.saveString(PreferenceKey.PWD, password);

                        //登录信息存进去
                        saveUserAndEnter(msg.getUser());
                        break;

                    case 1:
                        mUpdatePopupWindow.showFailure(rootView, "");
                        break;
                    case 2:
                        mUpdatePopupWindow.showFailure(rootView, "");
                        break;
                }
            }
        });
    }

    //记录用户信息
    private void saveUserAndEnter(UserModel userModel) {

        // The whole user model is stored as JSON besides the separate fields saved below.
        String json = new Gson().toJson(userModel);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, json);

        // The Authorization value is "Basic " plus Base64 of uid and password joined with nothing
        // between them; for uid "42" and password "abc" the encoded text is "42abc".
        String auth = Base64.encode(userModel.getUid() + "" + userModel.getPassword());

        PreferenceUtils.saveString(PreferenceKey.UID, userModel.getUid());
        PreferenceUtils.saveString(PreferenceKey.USERNAME, userModel.getUsername());
        PreferenceUtils.saveString(PreferenceKey.PASSWORD, userModel.getPassword());
        PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
        PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + auth);
        // Network receives the same uid and password, so later requests use the new credentials
        // without reading preferences again.
        Network.setUsername(userModel.getUid());
        Network.setPassword(userModel.getPassword());

        KeyboardUtils.hideKeyboard(mContext, confirmButton);
        startActivity(new Intent(mContext, SSFMainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    /**
     * 第三方登录
     *
     * @param uid
     * @param token
     * @param expiresIn
     * @param type      qq，微博为 null
     */
    private void loginWithToken(final String uid, final String token, final String expiresIn, final String type) {

        SSFLog.e("---" + uid + "----" + expiresIn);

        // Replaces the dialog message so the user sees progress while the server login runs.
        showProgress("授权成功，正在登录...");

        // Runs on an IO thread with results on the main thread and is bound to the lifecycle, like
        // the password request.
        ApiServiceHolder.getService().ssoLogin(uid, token, expiresIn, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        SSFLog.e("" + e.getMessage());
                        // On failure the dialog is hidden and the exception message shown; nothing
                        // is stored.
                        hideProgress();
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                        handleSsoResult((HttpResult<SSOLoginBean>) o);
                    }

                    public void handleSsoResult(HttpResult<SSOLoginBean> ssoLoginBeanHttpResult) {

                        // The dialog is hidden before any outcome, so neither branch of
                        // onSsoLoginResult leaves it showing.
                        hideProgress();

                        SSOLoginBean ssoLoginBean = ssoLoginBeanHttpResult.getResult();

                        // The SSO reply is stored as JSON before deciding whether the account
                        // needs phone binding.
                        String json = new Gson().toJson(ssoLoginBean);
                        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, json);

                        onSsoLoginResult(ssoLoginBean.getUid(), ssoLoginBean.getUsername(), ssoLoginBean.getPassword(),
                                ssoLoginBean.getBind_mobile(), ssoLoginBean.getOld_user(), uid, type);
                    }
                });
    }

    /**
     * SSO 登录
     *
     * @param uid
     * @param username
     * @param password
     * @param bind_mobile
     * @param old_user
     */
    private void onSsoLoginResult(String uid, String username, String password, int bind_mobile, int old_user, String openId, String type) {
        String auth = "";

        SSFLog.e(username + "---" + uid + "---" + openId + "---" + type + "----" + bind_mobile + "----" + old_user);

        // Credentials are stored and the main screen opened when the account already has a bound
        // mobile or is an old user; in every other case the binding page opens.
        if (bind_mobile == 1 || old_user == 1) {

            PreferenceUtils.saveString(PreferenceKey.UID, uid);
            PreferenceUtils.saveString(PreferenceKey.PASSWORD, password);
            PreferenceUtils.saveString(PreferenceKey.USERNAME, username);
            PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);

            // Builds the Authorization value the same way as saveUserAndEnter: uid and password
            // joined, Base64-encoded, with "Basic " in front.
            auth = Base64.encode(uid + "" + password);
            PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + auth);
            Network.setUsername(uid);
            Network.setPassword(password);

            // Resets the shared HTTP client after the new credentials are set.
            HttpClientHelper.reset();

            //登录类型
            if (type == null) {
                // A null type means Weibo in the callers here, which store an empty login-type
                // label.
                PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE, "");
            } else {
                // Any non-null type is saved as "QQ"; in this class only the QQ flow passes a
                // non-null type.
                String hitType = "QQ";
                PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE, hitType);
            }
            // Unlike saveUserAndEnter, this branch does not finish, so the login screen stays on
            // the back stack.
            startActivity(new Intent(mContext, SSFMainActivity.class));

        } else {//弹出绑定页面

            // PageType 4 opens binding mode, passing the server uid, the third-party open id and
            // the login type so the account can be linked.
            Intent intent = new Intent(mContext, PhoneAccountActivity.class);
            intent.putExtra("PageType", 4);
            intent.putExtra("uid", uid);
            intent.putExtra("", openId);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 11101) {

            // Hands the result to the Tencent SDK, which then calls qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        // SSO 授权回调
        if (ssoHandler != null) {
            // Every result is also offered to the Weibo handler when one exists, so the same
            // result may reach both SDKs.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
