/*
 * Changes the account email: the entered address is checked locally, then checked for availability
 * on the server, then a verification email is requested, and finally ConfirmEmailActivity opens.
 * The confirm click validates the address, and checkEmailAvailable chains into sendEmailCode only
 * when the server reports the address as new. The email field is captured at click time and shared
 * by both requests and the next screen. Both requests run on an IO thread, deliver on the main
 * thread, and are bound to the activity lifecycle.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


public class ChangeEmailActivity extends BaseActivity {

    @BindView(R.id.newEmailEditText)
    EditText newEmailEditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    /**
     * Holds the untrimmed address from the latest click, so text typed afterwards does not affect
     * requests already started.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.confirmButton)
    public void onClick() {
        // The keyboard is hidden on every click, whether or not validation passes.
        KeyboardUtils.hideKeyboard(mContext, newEmailEditText);
        email = newEmailEditText.getText().toString();
        // The empty check runs before the format check so each case gets its own toast; the text
        // is not trimmed before isEmail sees it.
        if (email.isEmpty()) {
            ToastUtils.showToast("\u8bf7\u8f93\u5165\u90ae\u7bb1\u8d26\u53f7");
        } else if (!RegularValidateUtils.isEmail(email)) {
            ToastUtils.showToast("\u65e0\u6548\u7684\u90ae\u7bb1\u8d26\u53f7");
        } else {
            checkEmailAvailable();
        }
    }

    private void checkEmailAvailable() {
        // The request runs on the IO scheduler and callbacks run on the main thread, which they
        // need because they touch views and start activities.
        ApiServiceHolder.getService()
                .checkNewUser(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        checkIsNewUser((HttpResult<IsNewUserBean>) o);
                    }

                    private void checkIsNewUser(HttpResult<IsNewUserBean> isNewUserBeanHttpResult) {
                        // Only isnew == 1 continues to send the code; any other value, for example
                        // 0, shows the failure popup on the toolbar.
                        if (isNewUserBeanHttpResult.getResult().getIsnew() == 1) {
                            sendEmailCode();
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar,
                                    "\u90ae\u7bb1\u5df2\u7ed1\u5b9a\u5176\u4ed6\u8d26\u53f7");
                        }
                    }
                });
    }

    private void sendEmailCode() {
        ApiServiceHolder.getService()
                .sendEmailVerification(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures show the throwable's message in a popup
                        // anchored to the toolbar.
                        mUpdatePopupWindow.showFailure(customerToolBar,
                                e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleCodeResult((HttpResult<CodeMsgBean>) o);
                    }

                    private void handleCodeResult(HttpResult<CodeMsgBean> codeMsgBeanHttpResult) {
                        CodeMsgBean codeMsgBean = codeMsgBeanHttpResult.getResult();
                        // A code of 1 shows success and opens ConfirmEmailActivity with the
                        // address and PageType 2; any other code shows the server's msg. This
                        // screen stays open in both cases.
                        if (codeMsgBean.getCode() == 1) {
                            mUpdatePopupWindow.showSuccess(customerToolBar,
                                    "\u90ae\u4ef6\u5df2\u53d1\u9001\u5230\u60a8\u7684\u90ae\u7bb1");
                            Intent intent = new Intent(mContext, ConfirmEmailActivity.class);
                            intent.putExtra("Email", email);
                            intent.putExtra("PageType", 2);
                            startActivity(intent);
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar,
                                    codeMsgBean.getMsg());
                        }
                    }
                });
    }
}
