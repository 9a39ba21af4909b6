/*
 * Lets a user set a new password for the mobile number passed in the intent, then logs in with it.
 * The confirm button is enabled only while the first password field holds more than five
 * characters. A click checks that both fields match and calls resetPassword; when its success
 * popup is dismissed, changePassword verifies the new credentials. A successful verification
 * stores the user in preferences, gives the credentials to Network and opens SSFMainActivity. The
 * activity stays registered with EventBus from onCreate to onDestroy and finishes whenever an
 * OcrCloseEvent is posted.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.PassWordEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class SetNewPasswordActivity extends BaseActivity {

    @BindView(R.id.newPasswordEditText)
    PassWordEditText newPasswordEditText;

    @BindView(R.id.confirmButton)
    Button confirmButton;

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;


    @BindView(R.id.newPassword2EditText)
    EditText newPassword2EditText;

    @BindView(R.id.rootView)
    LinearLayout rootView;


    /**
     * Taken from the intent's "Mobile" extra in initView and sent with both requests; it is null
     * if the extra is absent.
     */
    private String mobile;

    /**
     * Set in onClick and read again by changePassword and its callback, so the login uses the same
     * trimmed value that was sent to resetPassword.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_new_password);
        // Binding must come before initView, which reads the bound views; the matching ViewBinding
        // throws if any of them is missing from the layout.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initView();

    }

    /**
     * Delivered on the main thread; any posted OcrCloseEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register in onCreate; without it EventBus would keep a
        // reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {


        getIntent().getStringExtra("HeadUrl");
        mobile = getIntent().getStringExtra("Mobile");


        // Starts disabled because the watcher below only updates the button when the text changes.
        confirmButton.setEnabled(false);
        CommonUtils.showSoftInputFromWindow(this, newPasswordEditText);
        CommonUtils.setTouchListener(this, rootView);

        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Confirm is enabled at six or more characters: "abcde" leaves it disabled and
                // "abcdef" enables it. Only the first field is checked here; the match with the
                // second field is tested in onClick.
                if (newPasswordEditText.getText().length() > 5) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

    }


    @OnClick(R.id.confirmButton)
    public void onClick() {
        // Both fields are trimmed before comparing, so " abc123" and "abc123 " count as equal, and
        // the trimmed value is what gets sent.
        password = newPasswordEditText.getText().toString().trim();
        if (password.isEmpty()) {
            ToastUtils.showToast("");
        } else if (!password.equals(newPassword2EditText.getText().toString().trim())) {
            // On a mismatch only this message is shown and no request is made.
            ToastUtils.showToast("两次输入密码不匹配");
        } else {
            resetPassword(mobile, password);
        }
    }


    private void resetPassword(String mobile, String password) {
        // The request runs on the io scheduler and its callbacks on the main thread.
        // bindToLifecycle from the base class is composed in so the subscription follows the
        // activity's lifecycle.
        ApiServiceHolder.getService().resetPassword(mobile, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CodeMsgBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parsing failures show the throwable's message in the shared
                        // popup, anchored to the toolbar.
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<CodeMsgBean> codeMsgBeanHttpResult) {

                        handleResult(codeMsgBeanHttpResult);
                    }


                    public void handleResult(HttpResult<CodeMsgBean> result) {
                        CodeMsgBean bean = result.getResult();
                        // Code 1 means the reset succeeded; any other code shows the server's
                        // message and skips the login.
                        if (bean.getCode() == 1) {

                            mUpdatePopupWindow.showSuccess(customerToolBar, "修改密码成功");
                            // log in with the new password once the success popup is closed
                            mUpdatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    changePassword();
                                }
                            });

                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, bean.getMsg());
                        }


                    }
                });
    }


    /**
     * Logs in with the saved mobile and password, sent as the "mobile" and "password" entries of a
     * map. It uses the same scheduling and lifecycle binding as resetPassword.
     */
    private void changePassword() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("password", password);
        map.put("mobile", mobile);
        ApiServiceHolder.getService().verifyCredentials(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LoginMsg>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<LoginMsg> loginMsgHttpResult) {

                        handleResult(loginMsgHttpResult);

                    }


                    public void handleResult(HttpResult<LoginMsg> result) {
                        LoginMsg loginMsg = result.getResult();
                        // Code 0 is the only case that logs the user in: it stores the new
                        // password and then the returned user. Codes 1 and 2 show a failure popup.
                        // Any other code does nothing, which leaves the user on this screen.
                        switch (loginMsg.getCode()) {
                            case 0:
                                ToastUtils.showToast("");
                                PreferenceUtils.saveString(PreferenceKey.PWD, password);
                                saveUserInfo(loginMsg.getUser());
                                break;
                            case 1:
                                mUpdatePopupWindow.showFailure(customerToolBar, "");
                                break;
                            case 2:
                                mUpdatePopupWindow.showFailure(customerToolBar, "");
                                break;
                        }
                    }
                });
    }


    /**
     * Persists the logged-in user as JSON and as separate preference entries, marks the session as
     * logged in, then opens the main screen and finishes.
     */
    private void saveUserInfo(UserModel userModel) {

        Gson gson = new Gson();
        String userInfo = gson.toJson(userModel);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, userInfo);
        // The Authorization value is "Basic " followed by the Base64 of the uid and the password
        // joined with no separator. For uid "42" and password "pw", the encoded text is "42pw".
        String auth = Base64.encode(userModel.getUid() + "" + userModel.getPassword());
        PreferenceUtils.saveString(PreferenceKey.UID, userModel.getUid());
        PreferenceUtils.saveString(PreferenceKey.USERNAME, userModel.getUsername());
        PreferenceUtils.saveString(PreferenceKey.PASSWORD, userModel.getPassword());
        PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
        PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + auth);
        // Network receives the same uid and password that were just saved to preferences.
        Network.setUsername(userModel.getUid());
        Network.setPassword(userModel.getPassword());

        // The keyboard is hidden before leaving, since initView opened it on the first password
        // field.
        KeyboardUtils.hideKeyboard(mContext, confirmButton);
        startActivity(new Intent(mContext, SSFMainActivity.class));

        // Finishing removes this screen so it is not left on the back stack under the main screen.
        finish();
    }
}
