/*
 * Screen that takes a mobile number and a page type from its Intent, runs a resend countdown, and
 * sends the code the user enters to the server. When the input reports a full code, page type 4
 * calls bindSmsCode through loginWithVerifyCode and every other type calls checkSmsCode. On a
 * passing check, the page type picks the next step: open a follow-up screen, log in by SMS, or
 * confirm a third-party mobile and then log in with a stored password or fetch the profile. Every
 * request subscribes on the io scheduler, delivers on the main thread and is composed with
 * bindToLifecycle(). Successful logins write the uid, password, logged-in flag and an
 * Authorization value into preferences before another screen opens.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.event.UserChangedEvent;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TimerHelper;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.VerificationCodeInput;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * 验证码页面
 */
public class VerifyCodeActivity extends BaseActivity {

    /**
     * Assigned by VerifyCodeActivity_ViewBinding when ButterKnife.bind runs in onCreate; these
     * fields are null before that call and after unbind.
     */
    @BindView(R.id.verifyCodeEditText)
    VerificationCodeInput verifyCodeEditText;
    @BindView(R.id.getVerifyCodeButton)
    Button getVerifyCodeButton;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.verifyMobileTextView)
    TextView verifyMobileTextView;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Comes from the "Mobile" extra; it is the target of every send, check and login request and
     * is shown in verifyMobileTextView.
     */
    private String mobile;
    /**
     * Holds the last code taken from the input, set by onComplete or by the confirm click before
     * any check or login request reads it.
     */
    private String verifyCode;
    // 页面类型
    // 1表示注册进入，2表示根据注册的用户找回密码，3表示手机快速登录的情况
    // 4表示微信登录或者QQ登录的情况,5表示第三方登录接口，6表示通过此步骤修改密码、手机号或邮箱
    private int pageType = 1;
    /**
     * Obtained in init; init asks isCounting, so a countdown may already be running when this
     * screen is created, and onDestroy cancels it.
     */
    private TimerHelper timerHelper;

    /**
     * Read from the "uid" extra and sent only to bindSmsCode.
     */
    private String userId;
    private String extraKey;
    /**
     * Read from the "type" extra; sent to bindSmsCode and used by handleLoginResult to choose the
     * saved login type.
     */
    private String thirdPartyType;
    /**
     * Loaded from the PWD preference in onCreate; in handleRegisteredResult an empty value leads
     * to fetchUserInfo and any other value to loginWithPassword, which saves it back on success.
     */
    private String password;

    /**
     * Only read for page type 6: 1 opens the password screen, 2 the mobile screen and 3 the email
     * screen; a missing extra gives 2.
     */
    private int changeType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_varufy_code);
        // Must run before init, which reads and changes the bound views.
        ButterKnife.bind(this);
        // Registration lets onCloseOcr finish this screen; onDestroy undoes it.
        EventBus.getDefault().register(this);

        String jsonUserInfo = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");

        UserModel userModel = new Gson().fromJson(jsonUserInfo, UserModel.class);
        // Read before init so that handleRegisteredResult can later choose between password login
        // and a plain profile fetch.
        password = PreferenceUtils.getString2(PreferenceKey.PWD, "");
        // Logs a mask when a password is stored, so the value itself is kept out of the log.
        SSFLog.e("---" + (TextUtils.isEmpty(password) ? "" : "******"));

        init();
    }

    /**
     * Delivered on the main thread; any OcrCloseEvent posted while this screen is registered
     * closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown started in init or by the resend button.
        timerHelper.cancle();
        mUpdatePopupWindow.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化
     */
    private void init() {
        // Missing extras fall back: PageType keeps the field default 1, ChangeType becomes 2, and
        // each string extra becomes null.
        pageType = getIntent().getIntExtra("PageType", pageType);
        mobile = getIntent().getStringExtra("Mobile");
        userId = getIntent().getStringExtra("uid");
        extraKey = getIntent().getStringExtra("");
        thirdPartyType = getIntent().getStringExtra("type");

        changeType = getIntent().getIntExtra("ChangeType", 2);

        PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");


        // The confirm button starts disabled and hidden; onComplete enables it but nothing makes
        // it visible, so the completion listener drives the flow.
        confirmButton.setEnabled(false);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        CommonUtils.setTouchListener(this, rootView);

        verifyMobileTextView.setText("验证码已发送至" + mobile);
        confirmButton.setVisibility(View.GONE);
        verifyCodeEditText.isCanFocus(false);

        // 倒计时
        timerHelper = TimerHelper.getTimerHelper(new TimerHelper.OnCountChangeListener() {
            @Override
            public void onTick(int second) {
                // On each tick the button shows the remaining seconds and stays disabled.
                getVerifyCodeButton.setText(second + "秒后可重新获取");
                getVerifyCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the count ends the button is enabled again so a new code can be requested.
                getVerifyCodeButton.setText("");
                getVerifyCodeButton.setEnabled(true);
            }
        });

        // 如果已经在倒计时,那么就更新获取验证码按钮状态
        if (!timerHelper.isCounting()) {
            // No request is sent here; if no countdown is running one is started, otherwise the
            // button shows the time left on the running one, and in both cases it is disabled.
            getVerifyCodeButton.setText("");
            timerHelper.startCount();
            getVerifyCodeButton.setEnabled(false);
        } else {
            getVerifyCodeButton.setText(timerHelper.getCountTime() + "秒后可重新获取");
            getVerifyCodeButton.setEnabled(false);
        }

        // Runs once the input holds a full code: it hides the keyboard and stores the code, then
        // page type 4 binds through bindSmsCode while every other type checks through
        // checkSmsCode.
        verifyCodeEditText.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                KeyboardUtils.hideKeyboard(mContext, verifyCodeEditText);


                confirmButton.setEnabled(true);
                verifyCode = content;
                if (pageType == 4) {
                    loginWithVerifyCode();
                } else {
                    // 请求数据
                    checkVerifyCode();
                }
            }
        });
    }

    @OnClick({R.id.getVerifyCodeButton, R.id.confirmButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getVerifyCodeButton:
                // The countdown restarts and the button is disabled before the request, so it
                // cannot be tapped again until onFinish enables it.
                timerHelper.startCount();
                getVerifyCodeButton.setEnabled(false);
                requestVerifyCode();
                break;
            case R.id.confirmButton:
                KeyboardUtils.hideKeyboard(mContext, verifyCodeEditText);
                // Reads the input directly; an empty result returns after a toast with no request.
                // Unlike onComplete, this path calls checkVerifyCode for every page type, page
                // type 4 included.
                verifyCode = verifyCodeEditText.getText();
                if (TextUtils.isEmpty(verifyCode)) {

                    ToastUtils.showToast("");
                    return;
                }

                // 请求数据
                checkVerifyCode();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Maps page type to the SMS type sent to the server: 1, 2, 3 and 4 send their own number,
        // 5 sends "1" and 6 sends "2"; any other page type sends nothing.
        switch (pageType) {
            case 1:
                //注册
                sendVerifyCode("1");
                break;
            case 2:
                // 找回密码
                sendVerifyCode("2");
                break;
            case 3:
                // 快速登录
                sendVerifyCode("3");
                break;
            case 4:
                // 第三方登录绑定手机
                sendVerifyCode("4");
                break;
            case 5:
                // 第三方登录手机验证码
                sendVerifyCode("1");
                break;
            case 6:
                // 修改密码
                sendVerifyCode("2");
                break;
        }
    }

    /**
     * 发送验证码
     *
     * @param type 验证码类型
     */
    private void sendVerifyCode(String type) {
        // Failures show the exception message in a popup anchored to the toolbar; a response goes
        // to handleSendResult.
        ApiServiceHolder.getService().sendSmsCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {

                        handleSendResult(result);
                    }
                });
    }

    /**
     * 发送验证码之后
     */
    private void handleSendResult(HttpResult<Object> result) {
        // Only page types 1 and 2 get a success popup; for the other types the send is silent.
        if (pageType == 1 || pageType == 2) {
            // 注册或者找回密码
            mUpdatePopupWindow.showSuccess(customerToolBar, "验证码已经发送到您的手机");
        }
    }


    /**
     * 校验验证码
     */
    private void checkVerifyCode() {
        // subscribeOn still moves the request to the io scheduler even though it follows
        // observeOn, and the callbacks run on the main thread.
        ApiServiceHolder.getService().checkSmsCode(mobile, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SMSCheckBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<SMSCheckBean> result) {
                        handleCheckResult(result);
                    }
                });

    }

    private void handleCheckResult(HttpResult<SMSCheckBean> result) {
        SMSCheckBean smsCheckBean = result.getResult();
        // A check value of 1 means the code passed; any other value clears the input and shows the
        // server message. Page type 4 has no branch here, so a passing check for it changes
        // nothing.
        if (smsCheckBean.getCheck() == 1) {
            // 验证码正确
            if (pageType == 1) {
                // 设置个人信息
                Intent intent = new Intent();
                intent.setClass(mContext, SetBasicUserInfoActivity.class);
                intent.putExtra("Mobile", mobile);
                startActivity(intent);
                finish();
            } else if (pageType == 2) {

                // HeadUrl is taken from this screen's own Intent and passed on unchanged.
                String headUrl = getIntent().getStringExtra("HeadUrl");
                // 设置密码
                Intent  intent=new Intent(mContext,SetNewPasswordActivity.class);
                intent.putExtra("Mobile",mobile);
                intent.putExtra("HeadUrl",headUrl);
                startActivity(intent);
                finish();
            } else if (pageType == 3) {
                // 手机快速登录
                quickLogin();
            } else if (pageType == 5) {
                // 第三方登录校验
                checkRegisteredUser();
            } else if (pageType == 6) {
                // 修改密码、手机号或邮箱
                Intent  intent2=new Intent();
                // 1 opens ChangePasswordActivity and also passes the mobile; 2 opens
                // ChangeMobileActivity and 3 opens ChangeEmailActivity with no extras.
                if (changeType==1){
                    intent2.setClass(mContext, ChangePasswordActivity.class);
                    intent2.putExtra("mobile",mobile);
                }else if (changeType==2){
                    intent2.setClass(mContext, ChangeMobileActivity.class);
                }else if (changeType==3){
                    intent2.setClass(mContext, ChangeEmailActivity.class);
                }
                startActivity(intent2);
                finish();
            }
        } else {
            // The input is cleared so the next full entry fires onComplete and a new check.
            verifyCodeEditText.clearText();

            mUpdatePopupWindow.showFailure(customerToolBar, smsCheckBean.getMsg());
        }
    }

    /**
     * 第三方登录时通过验证码登录
     */
    private void loginWithVerifyCode() {
        // Logs the bind parameters with the code masked.
        SSFLog.e(mobile + "---" + userId + "---" + "******" + "---" + extraKey + "---" + thirdPartyType);
        // Sends the mobile, uid, code, extraKey and third-party type together; the result goes to
        // handleLoginResult.
        ApiServiceHolder.getService().bindSmsCode(mobile, userId, verifyCode, extraKey, thirdPartyType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SMSCheckBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<SMSCheckBean> result) {
                        handleLoginResult(result);
                    }
                });
    }

    /**
     * 验证码校验通过之后登录
     */
    private void handleLoginResult(HttpResult<SMSCheckBean> httpResult) {
        SMSCheckBean smsCheckBean = httpResult.getResult();
        // Credentials are stored only when the check value is 1 and the page type is 4; any other
        // check value shows the server message.
        if (smsCheckBean.getCheck() == 1) {
            // 用户校验正确
            if (pageType == 4) {
                // 第三方快速登录
                if (thirdPartyType == null) {
                    PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE,"");
                } else {
                    // "qq" stores "QQ"; any other non-null type except "weixin" leaves the saved
                    // login type as it was.
                    if (thirdPartyType.equals("qq")) {
                        PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE,"QQ");
                    } else if (thirdPartyType.equals("weixin")) {
                        PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE,"");
                    }
                }

                PreferenceUtils.saveString(PreferenceKey.UID,smsCheckBean.getUserinfo().getUid());
                PreferenceUtils.saveString(PreferenceKey.PASSWORD,smsCheckBean.getUserinfo().getPassword());
                PreferenceUtils.saveString(PreferenceKey.USERNAME,smsCheckBean.getUserinfo().getUsername());
                PreferenceUtils.saveBoolean(PreferenceKey.LOGINED,true);
                // The Authorization value is "Basic " plus the Base64 of the uid and the password
                // joined with no separator; for example, uid 42 and password abc encode "42abc".
                String autoCode = Base64.encode(smsCheckBean.getUserinfo().getUid() + "" + smsCheckBean.getUserinfo().getPassword());
                PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION,"Basic " + autoCode);

                // Network gets the same uid and password, and HttpClientHelper.reset runs only
                // after both are set.
                Network.setUsername(smsCheckBean.getUserinfo().getUid());
                Network.setPassword(smsCheckBean.getUserinfo().getPassword());

                HttpClientHelper.reset();

                Intent intent = new Intent(mContext, SSFMainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {

            mUpdatePopupWindow.showFailure(customerToolBar, smsCheckBean.getMsg());
        }

    }

    /**
     * 手机快速登录
     */
    private void quickLogin() {
        // Sends the mobile and code; a response goes to handleQuickLoginResult, and onError does
        // nothing.
        ApiServiceHolder.getService().loginWithSmsCode(mobile, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LoginMsg>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<LoginMsg> result) {
                        handleQuickLoginResult(result);
                    }
                });
    }

    /**
     * 处理快速登录结果
     */
    private void handleQuickLoginResult(HttpResult<LoginMsg> result) {
        LoginMsg msg = result.getResult();
        SSFLog.e("--------" + msg.getCode());
        // Code 0 saves a login type built by CommonUtils.settingphone from the mobile, then stores
        // the user and opens the main screen; 1 and 2 show a failure popup anchored to the mobile
        // text; other codes do nothing.
        switch (msg.getCode()) {
            case 0:
                ToastUtils.showToast("");
                PreferenceUtils.saveLoginString(PreferenceKey.LOGINTYPE, CommonUtils.settingphone(mobile));
                // 保存userinfo，进入首页
                saveUserAndEnterMain(msg.getUser());
                finish();
                break;
            case 1:

                mUpdatePopupWindow.showFailure(verifyMobileTextView, "");
                break;
            case 2:

                mUpdatePopupWindow.showFailure(verifyMobileTextView, "");
                break;
        }
    }

    /**
     * 保存用户信息，进入主界面
     */
    private void saveUserAndEnterMain(UserModel user) {
        // Stores the user as JSON plus uid, username, password, logged-in flag and the same
        // uid-plus-password Authorization form, then hands the credentials to Network before
        // opening the main screen.
        String jsonUserInfo = new Gson().toJson(user);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, jsonUserInfo);
        String autoCode = Base64.encode(user.getUid() + "" + user.getPassword());

        PreferenceUtils.saveString(PreferenceKey.UID, user.getUid());
        PreferenceUtils.saveString(PreferenceKey.USERNAME, user.getUsername());
        PreferenceUtils.saveString(PreferenceKey.PASSWORD, user.getPassword());
        PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
        PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + autoCode);
        Network.setUsername(user.getUid());
        Network.setPassword(user.getPassword());

        KeyboardUtils.hideKeyboard(mContext, confirmButton);
        startActivity(new Intent(mContext, SSFMainActivity.class));
        finish();
    }


    /**
     * 检验该第三方用户是否注册过手机
     */
    private void checkRegisteredUser() {
        // Sends the mobile and the code; the response decides, in handleRegisteredResult, whether
        // this mobile is already registered.
        ApiServiceHolder.getService().setMobile(mobile, verifyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CodeMsgBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<CodeMsgBean> result) {
                        handleRegisteredResult(result);
                    }
                });
    }

    /**
     * 该用户是否注册手机过之后
     */
    private void handleRegisteredResult(HttpResult<CodeMsgBean> result) {
        CodeMsgBean codeMsgBean = result.getResult();
        // Code 1 means the mobile is registered, and the stored password then picks the login
        // path; any other code shows the server message.
        if (codeMsgBean.getCode() == 1) {
            // 已注册
            if (TextUtils.isEmpty(password)) {
                // 没有保存过密码，直接获取用户信息
                fetchUserInfo();
            } else {
                //填写过密码，使用账号密码登录
                loginWithPassword();
            }
        } else {
            // 未注册过，提示错误信息

            mUpdatePopupWindow.showFailure(customerToolBar, codeMsgBean.getMsg());

        }
    }

    private void loginWithPassword() {
        // Form parameters for verifyCredentials, using the stored password and this screen's
        // mobile.
        final Map<String, String> params = new ArrayMap<>();
        params.put("password", password);
        params.put("mobile", mobile);

        ApiServiceHolder.getService().verifyCredentials(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LoginMsg>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SSFLog.e("111" + e.getMessage());
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<LoginMsg> result) {
                        handlePasswordLoginResult(result);
                    }
                });
    }

    private void handlePasswordLoginResult(HttpResult<LoginMsg> result) {
        LoginMsg loginMsg = result.getResult();
        UserModel userModel = loginMsg.getUser();
        // Code 0 saves the password back under PWD, stores the user JSON, the credentials and
        // Authorization, then fetches the profile; 1 and 2 show a failure popup; other codes do
        // nothing.
        switch (loginMsg.getCode()) {
            case 0:
                PreferenceUtils.saveString(PreferenceKey.PWD,password);
                String jsonUserInfo = new Gson().toJson(userModel);

                PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, jsonUserInfo);
                String autoCode = Base64.encode(userModel.getUid() + "" + userModel.getPassword());

                PreferenceUtils.saveString(PreferenceKey.UID, userModel.getUid());
                PreferenceUtils.saveString(PreferenceKey.USERNAME, userModel.getUsername());
                PreferenceUtils.saveString(PreferenceKey.PASSWORD, userModel.getPassword());
                PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);

                PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + autoCode);

                // fetchUserInfo reads UID from preferences, so the saves above must come first.
                fetchUserInfo();
                break;
            case 1:
                mUpdatePopupWindow.showFailure(customerToolBar, "");
                break;
            case 2:
                mUpdatePopupWindow.showFailure(customerToolBar, "");
                break;
        }
    }


    private void fetchUserInfo() {
        // The uid comes from preferences, not from a field; when this is reached straight from
        // handleRegisteredResult, it is whatever an earlier login saved.
        String uid =  PreferenceUtils.getString2(PreferenceKey.UID, "");
        ApiServiceHolder.getService().getUserProfile(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<UserModel> result) {
                        handleUserInfoResult(result);
                    }
                });
    }


    /**
     * Saves the profile, posts UserChangedEvent(2) and opens UserInfoActivity; this screen is not
     * finished here.
     */
    private void handleUserInfoResult(HttpResult<UserModel> result) {
        UserModel userModel = result.getResult();
        saveUserInfo(userModel);
        EventBus.getDefault().post(new UserChangedEvent(2));
        Intent intent=new Intent(this,UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserModel userModel) {
        // Replaces the stored user JSON, then saves the province, city and county codes under
        // their own keys.
        String jsonUserInfo = new Gson().toJson(userModel);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, jsonUserInfo);
        // 保存归属地信息
        PreferenceUtils.saveString(PreferenceKey.PROVINCE_CODE, userModel.getProvince());
        PreferenceUtils.saveString(PreferenceKey.CITY_CODE, userModel.getCity());
        PreferenceUtils.saveString(PreferenceKey.DISTRICT_CODE, userModel.getCounty());
    }

}
