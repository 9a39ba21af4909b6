/*
 * Lets a user start account recovery by entering a phone number or an email address. A confirm
 * click validates the trimmed input and asks the server whether the account is registered
 * (checkUserExists). For a registered account it follows one of two paths: an address containing
 * "@" goes to sendEmailCode, which opens ConfirmEmailActivity when the server reports success. Any
 * other account goes to sendMobileCode, which opens VerifyCodeActivity. The activity is on the
 * EventBus between onCreate and onDestroy, so an OcrCloseEvent posted later in the flow closes it.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * 忘记密码
 */
public class ResetPasswordActivity extends BaseActivity {

    @BindView(R.id.accountEditText)
    ClearEditText accountEditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Trimmed input captured in onClick; sendMobileCode, sendEmailCode and their callbacks read
     * this field later, so it must be set before checkUserExists runs.
     */
    String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Paired with unregister in onDestroy; without that the bus keeps a reference and keeps
        // delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
        // Must run before setupViews, which touches the bound fields and would otherwise throw a
        // NullPointerException.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews(){
        // Starts disabled because the field is empty on open; the watcher below switches it from
        // then on.
        confirmButton.setEnabled(false);
        CommonUtils.showSoftInputFromWindow(this, accountEditText);
        CommonUtils.setTouchListener(this, rootView);
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tests the raw, untrimmed length, so input of only spaces enables the button;
                // onClick trims it and stops at the isEmpty check.
                if(accountEditText.getText().length() > 0 ){
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);
                }
            }

        });
    }

    //OCR页面关闭通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event) {
        // SetBasicUserInfoActivity posts this event after a successful registration, so this
        // screen closes together with the rest of the flow.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.confirmButton)
    public void onClick() {

        // Runs before any validation, so the keyboard closes even when the input is then rejected.
        KeyboardUtils.hideKeyboard(mContext, accountEditText);
        //获得验证码
        account = accountEditText.getText().toString().trim();
        // For example, "   " trims to "" and stops here without any network call.
        if(account.isEmpty()){
            ToastUtils.showToast("");
            return;
        }
        // Input that is neither a valid phone number nor a valid email address shows this message
        // and sends no request.
        if(!RegularValidateUtils.isMobileOrEmail(account)){
            ToastUtils.showToast("手机号或者邮箱账号有误");
            return;
        }

        // Only validated, trimmed input reaches the server check; the SMS or email step starts
        // only from that check's callback.
        checkUserExists(account);
    }

    /**
     * 发送手机验证码
     */
    private void sendMobileCode(String type){

        // The request runs on the io scheduler and callbacks run on the main thread;
        // bindToLifecycle ties the subscription to the activity so callbacks stop once it is
        // destroyed.
        ApiServiceHolder.getService().sendSmsCode(account,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(accountEditText,e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                        // Any successful emission opens the verification page; the result's
                        // content is not inspected.
                        openVerifyCode((HttpResult<Object>) o);
                    }

                    public void openVerifyCode(HttpResult<Object> result){
                        Intent intent = new Intent(mContext,VerifyCodeActivity.class);
                        intent.putExtra("Mobile", account);
                        intent.putExtra("PageType", 2);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmailCode(){

        // Unlike the SMS path, success here depends on the CodeMsgBean code returned inside the
        // result.
        ApiServiceHolder.getService().findAccountByEmail(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(rootView,e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        openConfirmEmail((HttpResult<CodeMsgBean>) o);
                    }

                    public void openConfirmEmail(HttpResult<CodeMsgBean> result){
                        CodeMsgBean codeMsgBean = result.getResult();
                        // Any code other than 1 shows the server's message and stays on this
                        // screen; for example, a code of 0 never opens ConfirmEmailActivity.
                        if(codeMsgBean.getCode() != 1){
                            mUpdatePopupWindow.showFailure(rootView, codeMsgBean.getMsg());
                            return;
                        }

                        mUpdatePopupWindow.showSuccess(rootView,"邮件已发送到您的邮箱");
                        Intent intent = new Intent(mContext,ConfirmEmailActivity.class);
                        intent.putExtra("Email", account);
                        intent.putExtra("PageType", 3);
                        startActivity(intent);
                    }
                });
    }


    /**
     * 检查账号/邮箱是否已注册
     */
    private void checkUserExists(final String account){
        ApiServiceHolder.getService().checkNewUser(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(confirmButton,e.getMessage());
                    }

                    @Override
                    public void onNext(Object object) {
                        handleUserCheck((HttpResult<IsNewUserBean>) object);
                    }

                    public void handleUserCheck(HttpResult<IsNewUserBean> result) {
                        // Per the branch below, 0 means the account is already registered and can
                        // be reset; any other value shows a failure popup and sends nothing.
                        int isUserExist = result.getResult().getIsnew();
                        if(isUserExist == 0){
                            //已经注册
                            if(account.contains("@")){
                                //发送邮件验证码
                                sendEmailCode();
                            }else {
                                //发送短信验证码
                                sendMobileCode("2");
                            }
                        }else {
                            //未注册
                            mUpdatePopupWindow.showFailure(confirmButton,"");
                        }
                    }
                });
    }
}
