/*
 * Shows the confirmation page after an email has been sent to register, to bind an email or to
 * reset a password, chosen by the PageType extra, and puts the address from the Email extra into
 * the message. A TimerHelper countdown keeps the resend button disabled until it finishes.
 * Resending asks for confirmation in a popup first, then calls either the reset request or the
 * verification request. The confirm button opens the next page for registration and reset. For
 * binding it calls setEmail, then reloads the user profile, stores it in preferences, posts a
 * UserChangedEvent and opens UserInfoActivity. The page registers with EventBus in onCreate,
 * unregisters in onDestroy, and finishes itself when an OcrCloseEvent arrives.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.event.UserChangedEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.util.TimerHelper;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 确认邮件页
 */

public class ConfirmEmailActivity extends BaseActivity {

    //页面类型：1表示注册邮箱,2表示绑定邮箱，3表示忘记密码
    private int pageType = 1;

    /**
     * Views injected by ButterKnife.bind in onCreate; they stay null until that call runs.
     */
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.emailSendTextView)
    TextView emailSendTextView;
    @BindView(R.id.notReceiveButton)
    Button notReceiveButton;
    @BindView(R.id.confirmButton)
    Button confirmButton;

    /**
     * Created in initView; its listener rewrites notReceiveButton's text on each tick and
     * re-enables the button when the count ends.
     */
    private TimerHelper timerHelper;
    /**
     * Read once from the Email extra; only bindEmail uses this field, while the other requests and
     * the message read the extra again.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_email);
        // Binding must happen before initView, which writes to the bound views.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; while registered, onCloseOcr receives posted
        // events.
        EventBus.getDefault().register(this);
        // A missing extra falls back to 1, the registration flow.
        pageType = getIntent().getIntExtra("PageType", 1);
        email = getIntent().getStringExtra("Email");
        initView();
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread; any OcrCloseEvent posted
     * while this page is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        //用户发送邮件的邮箱地址
        String sendEmail = getIntent().getStringExtra("Email");
        // The leading spaces indent the first line of the message. For pageType 1 the text reads
        // 我们已经向, then the address, then the registration sentence. A pageType outside 1 to 3
        // leaves the sentence without its ending.
        StringBuilder sb = new StringBuilder("      我们已经向");
        sb.append(sendEmail);
        if (pageType == 1) {
            sb.append("发送了一封邮件，点击邮件中的链接来完成注册");
        } else if (pageType == 3) {
            sb.append("发送了一封邮件，点击邮件中的链接来重置您的密码");
        } else if (pageType == 2) {
            sb.append("发送了一封邮件，点击邮件中的链接来重置完成绑定");
        }
        emailSendTextView.setText(sb);

        //计时器，定义每次递减后的展示效果，就像验证码一样
        timerHelper = TimerHelper.getTimerHelper(new TimerHelper.OnCountChangeListener() {
            @Override
            public void onTick(int seconds) {
                notReceiveButton.setText("未收到邮件 " + seconds +"秒");
            }

            @Override
            public void onFinish() {
                notReceiveButton.setText("重新发送邮件");
                notReceiveButton.setEnabled(true);
            }
        });

        //如果没在倒数，则开始倒数
        if (!timerHelper.isCounting()) {
            timerHelper.startCount();
            notReceiveButton.setText("获取邮件");
            notReceiveButton.setEnabled(false);
        } else { //如果在倒数，则显示剩余时间
            notReceiveButton.setText("未收到邮件 " + timerHelper.getCountTime() + "秒");
            notReceiveButton.setEnabled(false);
        }

        // Only the label is set here; what the button does for each pageType is decided in
        // onClick.
        if (pageType == 1) {
            confirmButton.setText("完成验证");
        } else if (pageType == 3) {
            confirmButton.setText("去登录");
        } else if (pageType == 2) {
            sb.append("发送了一封邮件，点击邮件中的链接来重置完成绑定");
            confirmButton.setText("完成");
        }
    }

    /**
     * Both buttons share this handler and are told apart by their view id.
     */
    @OnClick({R.id.confirmButton, R.id.notReceiveButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton:
                if (pageType == 1) {
                    // Registration continues to the basic info page with the same Email extra;
                    // this page is not finished, so it stays in the back stack.
                    Intent intent = new Intent(mContext, SetBasicUserInfoActivity.class);
                    intent.putExtra("Email", getIntent().getStringExtra("Email"));
                    startActivity(intent);
                } else if (pageType == 3) { //只需要关闭该页面，继续进入登录页
                    // The login page is opened and this page finished, so Back does not return
                    // here.
                    Intent intent = new Intent(mContext, LoginAccountActivity.class);
                    startActivity(intent);
                    finish();
                } else if (pageType == 2) { //绑定成功后，刷新用户信息，然后进入用户中心
                    // Navigation for binding happens later, in loadUserInfo, and only after
                    // setEmail returns code 1.
                    bindEmail(email);
                }
                break;
            case R.id.notReceiveButton:
                // The resend is sent only after the user confirms in the popup; cancelling just
                // dismisses it.
                ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(mContext);
                confirmPopupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                    @Override
                    public void onConfirm(ConfirmPopupWindow confirmPopupWindow) {
                        confirmPopupWindow.dismiss();
                        resendEmail();
                    }

                    @Override
                    public void onCancel(ConfirmPopupWindow confirmPopupWindow) {
                        confirmPopupWindow.dismiss();
                    }
                });
                // The popup is anchored to the confirm button.
                confirmPopupWindow.showWithMessage(confirmButton, "接收邮件可能需要一定时间，确定重发？");
                break;
        }
    }

    /**
     * pageType 3 uses the find-account-by-email request; every other pageType, binding included,
     * uses the email verification request.
     */
    private void resendEmail() {
        if (pageType == 3) {
            resendResetEmail();
        } else {
            resendRegisterEmail();
        }
    }

    /**
     * 重新发送注册邮件
     */
    private void resendRegisterEmail() {
        // The request runs on the io scheduler and results arrive on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiServiceHolder.getService().sendEmailVerification(getIntent().getStringExtra("Email"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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
                    public void onNext(HttpResult<CodeMsgBean> codeMsgBeanHttpResult) {
                        CodeMsgBean result = codeMsgBeanHttpResult.getResult();
                        // Only code 1 counts as sent: the countdown restarts and the button is
                        // disabled again. Any other code shows the server's message and leaves the
                        // button as it is.
                        if (result.getCode() == 1 ) {
                            timerHelper.startCount();
                            notReceiveButton.setEnabled(false);
                            mUpdatePopupWindow.showSuccess(customerToolBar, "邮件已发送到您的邮箱");
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, result.getMsg());
                        }
                    }
                });
    }

    /**
     * 重新发送重置邮件
     */
    private void resendResetEmail() {
        // The result is handled the same way as in resendRegisterEmail, but it comes from the
        // find-account-by-email request.
        ApiServiceHolder.getService().findAccountByEmail(getIntent().getStringExtra("Email"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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
                    public void onNext(HttpResult<CodeMsgBean> codeMsgBeanHttpResult) {
                        CodeMsgBean result = codeMsgBeanHttpResult.getResult();
                        if (result.getCode() == 1 ) {
                            timerHelper.startCount();
                            notReceiveButton.setEnabled(false);
                            mUpdatePopupWindow.showSuccess(customerToolBar, "邮件已发送到您的邮箱");
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, result.getMsg());
                        }
                    }
                });
    }

    /**
     * 绑定邮箱
     */
    private void bindEmail(String email) {
        // On code 1 the success message is shown and loadUserInfo follows; on any other code the
        // server's message is shown and the page stays open.
        ApiServiceHolder.getService().setEmail(email)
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
                    public void onNext(HttpResult<CodeMsgBean> httpResult) {
                        CodeMsgBean result = httpResult.getResult();
                        if (result.getCode() == 1) {
                            mUpdatePopupWindow.showSuccess(customerToolBar, "设置邮箱成功");
                            loadUserInfo();
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, result.getMsg());
                        }
                    }
                });
    }

    /**
     * 从网络获取用户详情
     */
    private void loadUserInfo() {
        //从首选项获取用户uid
        String uid = PreferenceUtils.getString(PreferenceKey.UID, "");
        //请求用户详情
        ApiServiceHolder.getService().getUserProfile(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are not handled, so a failed profile load shows no message and the
                    // page stays open.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<UserModel> userModelHttpResult) {
                        // The profile is saved and the event posted before UserInfoActivity is
                        // started.
                        UserModel userModel = userModelHttpResult.getResult();
                        saveUserInfo(userModel);
                        EventBus.getDefault().post(new UserChangedEvent(3));
                        Intent intent = new Intent(ConfirmEmailActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 将用户详情写入到首选项
     * @param userModel 用户详情实体类
     */
    private void saveUserInfo(UserModel userModel) {
        //将用户实体类转成json字符串
        String userInfoJson = new Gson().toJson(userModel);
        //保存在首选项
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, userInfoJson);
        // Besides the JSON copy, the region codes are kept under their own keys; the county value
        // is stored as the district code.
        PreferenceUtils.saveString(PreferenceKey.PROVINCE_CODE, userModel.getProvince());
        PreferenceUtils.saveString(PreferenceKey.CITY_CODE, userModel.getCity());
        PreferenceUtils.saveString(PreferenceKey.DISTRICT_CODE, userModel.getCounty());
    }
}
