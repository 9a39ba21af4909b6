/*
 * Lets a user set a new password and then signs them back in with it. onClick checks that the two
 * entries match and calls changePassword, which sends the password to the server. When that
 * returns code 1, submitPasswordReset posts the password with the mobile number or email taken
 * from the launching intent. When that login returns code 0, the returned user and credentials are
 * written to preferences, and fetchUserInfo loads the profile for the stored UID, saves it, posts
 * a UserChangedEvent and opens UserInfoActivity. The newPassword field carries the value from
 * onClick into these later steps.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.event.UserChangedEvent;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.PassWordEditText;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.newPasswordEditText)
    PassWordEditText newPasswordEditText;
    @BindView(R.id.newPassword2EditText)
    EditText newPassword2EditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    /**
     * Trimmed password from the last confirm click; read again when the reset request is built and
     * when PWD is stored.
     */
    private String newPassword;
    /**
     * Mobile number passed by the launching screen; when non-null it is sent in the reset request
     * instead of email.
     */
    private String mobile;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        // Either extra may be absent; submitPasswordReset uses email only when mobile is null.
        mobile = getIntent().getStringExtra("mobile");
        email = getIntent().getStringExtra("email");

        initViews();
    }

    private void initViews() {
        // Starts disabled, so no click is possible until the first field reaches six characters.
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
                // Only the first field's raw length counts here: five characters keep the button
                // disabled and a sixth enables it. Whether the two fields match is checked later,
                // in onClick.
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
        KeyboardUtils.hideKeyboard(mContext, newPassword2EditText);
        // Both entries are trimmed before they are compared, so "abc123 " and "abc123" count as
        // equal.
        newPassword = newPasswordEditText.getText().toString().trim();
        // Six spaces pass the raw-length check that enables the button, but they trim to an empty
        // string, so this branch catches them.
        if (newPassword.isEmpty()) {
            ToastUtils.showToast("");
        } else if (!newPassword.equals(newPassword2EditText.getText().toString().trim())) {
            // Shown when the trimmed entries differ; no request is sent in this case.
            ToastUtils.showToast("两次输入密码不匹配");
        } else {
            changePassword(newPassword);
        }
    }

    /**
     * 提交新密码，成功后再提交重置请求
     *
     * @param newPassword 新密码
     */
    private void changePassword(String newPassword) {
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can update the popup and the views.
        ApiServiceHolder.getService()
                .setPassword(newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CodeMsgBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show the throwable's message, and the reset
                        // step is not attempted.
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<CodeMsgBean> response) {
                        handleResetResult(response);
                    }

                    public void handleResetResult(HttpResult<CodeMsgBean> response) {
                        CodeMsgBean codeMsgEntity = response.getResult();
                        // This endpoint treats code 1 as success, while the login response in
                        // submitPasswordReset treats code 0 as success. Any other code here shows
                        // the server's message and stops the chain.
                        if (codeMsgEntity.getCode() == 1) {
                            mUpdatePopupWindow.showSuccess(customerToolBar, "修改密码成功");
                            // Second step of the chain: logs in with newPassword, which onClick
                            // stored before this request started.
                            submitPasswordReset();
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, codeMsgEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 通过uid从服务器拿取用户信息保存在SP和跳转到个人信息页面
     */
    private void fetchUserInfo() {
        // Reads the UID that the login step in submitPasswordReset saved, so this must run after
        // that save.
        String uid = PreferenceUtils.getString(PreferenceKey.UID, "");
        ApiServiceHolder.getService()
                .getUserProfile(uid)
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
                    public void onNext(HttpResult<UserModel> response) {
                        handleUserResult(response);
                    }

                    public void handleUserResult(HttpResult<UserModel> response) {
                        UserModel user = response.getResult();
                        // The profile is saved before the event is posted, so preferences already
                        // hold it when the event goes out. UserInfoActivity is then started
                        // without finishing this activity.
                        saveUserInfo(user);
                        EventBus.getDefault().post(new UserChangedEvent(1));
                        Intent intent = new Intent(ChangePasswordActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 保存用户信息到SP
     */
    private void saveUserInfo(UserModel user) {
        // Stores the whole model as JSON, and the province, city and county codes under separate
        // keys; the county is stored under DISTRICT_CODE.
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, userJson);
        PreferenceUtils.saveString(PreferenceKey.PROVINCE_CODE, user.getProvince());
        PreferenceUtils.saveString(PreferenceKey.CITY_CODE, user.getCity());
        PreferenceUtils.saveString(PreferenceKey.DISTRICT_CODE, user.getCounty());
    }

    /**
     * 提交新密码及手机号或邮箱，并保存返回的登录信息
     */
    private void submitPasswordReset() {
        // The form always carries the password, plus either the mobile number or, when mobile is
        // null, the email.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("password", newPassword);
        if (mobile != null) {
            params.put("mobile", mobile);
        } else {
            params.put("email", email);
        }
        // ArrayMap implements Map, and the raw cast lets it match the service's parameter type.
        ApiServiceHolder.getService().verifyCredentials((Map) params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LoginMsg>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(HttpResult<LoginMsg> response) {
                        handleUserResult(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }


                    public void handleUserResult(HttpResult<LoginMsg> response) {
                        LoginMsg loginMsg = response.getResult();
                        UserModel user = loginMsg.getUser();
                        // Code 0 stores the login and continues to fetchUserInfo; codes 1 and 2
                        // show a failure popup; any other code does nothing.
                        switch (loginMsg.getCode()) {
                            case 0:
                                //请求成功获取user保存到SP
                                PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, new Gson().toJson(user));
                                // The authorization value is Base64.encode of the uid joined
                                // directly to the user's password field; it is stored with the
                                // "Basic " prefix.
                                String authorization = Base64.encode(user.getUid() + "" + user.getPassword());
                                //缓存登录成功的用户名和密码等用户信息
                                PreferenceUtils.saveString(PreferenceKey.UID, user.getUid());
                                PreferenceUtils.saveString(PreferenceKey.USERNAME, user.getUsername());
                                PreferenceUtils.saveString(PreferenceKey.PASSWORD, user.getPassword());
                                PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
                                PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + authorization);
                                // PWD keeps the password typed on this screen, while PASSWORD
                                // keeps the value returned on the user object.
                                PreferenceUtils.saveString(PreferenceKey.PWD, newPassword);
                                //拿取用户信息保存在SP和跳转到个人信息页面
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
                });
    }

    /**
     * 退出登录清除用户信息，再重新提交密码重置
     */
    @Override
    protected void logOut() {
        // Clears web cookies, the stored access token, the HTTP client and all preferences before
        // logging back in. Preferences are cleared before submitPasswordReset because its success
        // path writes UID and the login keys again; clearing afterwards would wipe them.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        AccessTokenKeeper.clear(mContext);
        uid = null;
        HttpClientHelper.reset();
        PreferenceUtils.clearSettings();
        // newPassword, mobile and email are fields of this activity, not preferences, so the login
        // can still use them after clearSettings.
        submitPasswordReset();
    }
}
