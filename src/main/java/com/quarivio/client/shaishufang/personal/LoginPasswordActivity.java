/*
 * Second step of a login for a known user. It receives a user record in the intent extra
 * "UserBean", shows that user's avatar and name, and sends the typed password with the user's
 * mobile number, or the email when the mobile is empty, to verifyCredentials. Code 0 saves the
 * password and user data to preferences, sets the network credentials, opens the main activity and
 * finishes. Codes 1 and 2 show the failure popup. The activity registers with EventBus in
 * onCreate, unregisters in onDestroy, and finishes itself when an OcrCloseEvent arrives.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;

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
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.model.LoginMsg;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


public class LoginPasswordActivity extends BaseActivity {

	@BindView(R.id.userHeadImageView) CircleImageView userHeadImageView;
	@BindView(R.id.passwordEditText) EditText passwordEditText;
	@BindView(R.id.forgetPsdButton) Button forgetPsdButton;
	@BindView(R.id.confirmButton) Button confirmButton;
	@BindView(R.id.customerToolBar) CustomerToolBar customerToolBar;
	@BindView(R.id.userNameTextView) TextView userNameTextView;
	@BindView(R.id.errorInfoTextView) TextView errorInfoTextView;

	private IsNewUserBean.UserBean userBean;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_password);
		setPageCode("");
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		userBean = (IsNewUserBean.UserBean) getIntent().getSerializableExtra("UserBean");
		// With no user record there is nothing to show or submit, so the screen closes; EventBus
		// registration has already happened, and onDestroy still unregisters it.
		if (userBean == null) {
			ToastUtils.showToast("");
			finish();
			return;
		}
		showUserInfo();
	}

	/**
	 * Delivered on the main thread, so finish is called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseOcr(OcrCloseEvent event) {
		finish();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void showUserInfo() {
		// The default head image is shown while the avatar loads and stays in place if loading
		// fails.
		Glide.with(mContext)
				.load(userBean.getHeadurl())
				.error(R.mipmap.icon_user_head)
				.placeholder(R.mipmap.icon_user_head)
				.into(userHeadImageView);
		userNameTextView.setText(userBean.getUsername());
	}

	@OnClick({ R.id.forgetPsdButton, R.id.confirmButton }) public void onClick(View view) {
		switch (view.getId()) {
			case R.id.forgetPsdButton:
				startActivity(new Intent(mContext, ResetPasswordActivity.class));
				break;
			case R.id.confirmButton:
				submitLogin();
				break;
		}
	}

	/**
	 * 提交登录
	 */
	private void submitLogin() {
		Map<String, String> params = new ArrayMap<>();
		// The password is trimmed here, and the same trimmed text is what gets saved under PWD on
		// success.
		params.put("password", passwordEditText.getText().toString().trim());
		// When both are present the mobile number wins; when the mobile is empty, the email is
		// sent even if it is also empty.
		if (!TextUtils.isEmpty(userBean.getMobile())) {
			params.put("mobile", userBean.getMobile());
		} else {
			params.put("email", userBean.getEmail());
		}
		ApiServiceHolder.getService()
				.verifyCredentials(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.compose(this.<HttpResult<LoginMsg>>bindToLifecycle())
				.subscribe(new Subscriber<HttpResult<LoginMsg>>() {
					@Override public void onCompleted() {

					}

					@Override public void onError(Throwable e) {
						((TextView) findViewById(R.id.errorInfoTextView)).setText(e.getMessage());
						SSFLog.e("", "" + e.getMessage());
						mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
					}

					@Override public void onNext(HttpResult<LoginMsg> listHttpResult) {
						handleLoginResult(listHttpResult);
					}

					public void handleLoginResult(HttpResult<LoginMsg> result) {
						LoginMsg loginMsg = result.getResult();
						// Codes other than 0, 1 and 2 fall through with no feedback, and the
						// screen stays open.
						switch (loginMsg.getCode()) {
							case 0:
								ToastUtils.showToast("");
								PreferenceUtils.saveString(PreferenceKey.PWD,
										passwordEditText.getText().toString().trim());
								saveLoginInfo(loginMsg.getUser());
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
	 * 保存登录数据
	 */
	private void saveLoginInfo(UserModel user) {
		PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, new Gson().toJson(user));
		// uid and password are joined with no separator before encoding; for example, uid "12" and
		// password "ab" encode the string "12ab". The result is then stored with a "Basic "
		// prefix.
		String authString = Base64.encode(user.getUid() + "" + user.getPassword());

		PreferenceUtils.saveString(PreferenceKey.UID, user.getUid());
		PreferenceUtils.saveString(PreferenceKey.USERNAME, user.getUsername());
		PreferenceUtils.saveString(PreferenceKey.PASSWORD, user.getPassword());
		PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
		PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, "Basic " + authString);
		// The same uid and password are also set on Network, alongside the copies saved in
		// preferences.
		Network.setUsername(user.getUid());
		Network.setPassword(user.getPassword());
		// The keyboard is hidden before the main activity opens and this screen finishes.
		KeyboardUtils.hideKeyboard(mContext, confirmButton);
		startActivity(new Intent(mContext, SSFMainActivity.class));
		finish();
	}
}
