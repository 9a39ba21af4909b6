/*
 * Changes the account phone number. The confirm button is enabled once the field holds at least 11
 * characters, and a click trims and validates the number. checkMobileAvailable asks the server
 * whether the number is new, and if so sendMobileCode requests an SMS code and opens
 * VerifyCodeActivity. The mobile field is captured at click time and used by both requests. Both
 * requests run on an IO thread, deliver on the main thread, and are bound to the activity
 * lifecycle.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.ClearEditText;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


public class ChangeMobileActivity extends BaseActivity {

    @BindView(R.id.mobileEditText)
    ClearEditText mobileEditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Holds the trimmed number from the latest click.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        // The button starts disabled; only the text watcher below enables it.
        confirmButton.setEnabled(false);
        // Both helpers come from CommonUtils: one opens the soft keyboard on the field, and the
        // other installs touch handling on the root layout.
        CommonUtils.showSoftInputFromWindow(this, mobileEditText);
        CommonUtils.setTouchListener(this, rootView);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This counts raw characters, spaces included: "1234567890" keeps the button off,
                // and an eleventh character turns it on. Longer text stays enabled and is left for
                // isMobile to judge.
                if (mobileEditText.getText().length() >= 11) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @OnClick(R.id.confirmButton)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton:
                KeyboardUtils.hideKeyboard(mContext, mobileEditText);
                // Trimming means eleven spaces can enable the button yet give an empty string
                // here, which takes the empty-input toast.
                mobile = mobileEditText.getText().toString().trim();
                if (mobile.isEmpty()) {
                    ToastUtils.showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                } else {
                    if (RegularValidateUtils.isMobile(mobile)) {
                        checkMobileAvailable();
                    } else {
                        ToastUtils.showToast("\u65e0\u6548\u7684\u624b\u673a\u53f7");
                    }
                }
                break;
        }
    }

    private void checkMobileAvailable() {
        ApiServiceHolder.getService()
                .checkNewUser(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the availability check are anchored to the confirm button
                        // rather than the toolbar.
                        mUpdatePopupWindow.showFailure(confirmButton
                                , e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        checkMobileResult((HttpResult<IsNewUserBean>) o);
                    }

                    private void checkMobileResult(HttpResult<IsNewUserBean> isNewUserBeanHttpResult) {
                        //0表示用户已存在、1表示可以用来发送验证码
                        if (isNewUserBeanHttpResult.getResult().getIsnew() == 0) {
                            mUpdatePopupWindow.showFailure(mobileEditText
                                    , "\u8be5\u624b\u673a\u53f7\u5df2\u88ab\u7ed1\u5b9a");
                        } else {
                            // The type string "1" is passed unchanged to sendSmsCode.
                            sendMobileCode("1");
                        }
                    }
                });
    }

    /**
     * 发送手机验证码
     */
    private void sendMobileCode(String type) {
        // The operator order differs from checkMobileAvailable, but the effect is the same: the
        // request runs on IO and callbacks run on the main thread.
        ApiServiceHolder.getService()
                .sendSmsCode(mobile, type)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar
                                , e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        onCodeSent((HttpResult<Object>) o);
                    }

                    // The response body is ignored, so any onNext opens VerifyCodeActivity with
                    // PageType 5. The number is read again from the field, trimmed, rather than
                    // taken from mobile.
                    private void onCodeSent(HttpResult<Object> objectHttpResult) {
                        Intent intent = new Intent(mContext, VerifyCodeActivity.class);
                        intent.putExtra("Mobile", mobileEditText.getText().toString().trim());
                        intent.putExtra("PageType", 5);
                        startActivity(intent);
                    }
                });
    }
}
