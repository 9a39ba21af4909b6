/*
 * Runs the welcome screen, where a user signs in through Douban, Sina Weibo, QQ, WeChat or a typed
 * phone number or email. Douban opens a web login activity, WeChat sends an auth request through
 * its SDK, and typed input goes to a separate login-or-register screen. Sina and QQ tokens are
 * both handed to requestLogin, which calls ApiClient2 and, on a non-empty name, moves to
 * completeLogin. completeLogin stores the account in AppPrefs, updates Network's credentials,
 * resets HttpClientHelper and closes the activity. onActivityResult forwards SDK results so the
 * Weibo and QQ callbacks fire.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.ApiClient2;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.model.QQModel;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.LoginResponse;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

public class WelcomeActivity extends BaseActivity {
	private ProgressBar progressBar;
	private View loginView;
	private View loadingView;
	private View doubanButton;
	private View sinaButton;
	private View qqButton;
	
	private TextView loginButton;
	private TextView registerButton;
	
	private AuthInfo   authInfo;
	private SsoHandler ssoHandler;
	/**
	 * Starts empty and is replaced only when a login response carries a non-empty Douban API
	 * value, so a later response without one keeps the earlier token.
	 */
	private String     doubanApiToken = "";
	private Tencent    tencent;
	/**
	 * Replaced on every requestLogin call; the success callback reads the account fields from this
	 * object rather than from the ApiResponse it receives.
	 */
	private LoginResponse loginResult;
	
	private IWXAPI wxApi;
	
	/**
	 * Read by initTencent during onCreate, so changing it afterwards has no effect on the existing
	 * Tencent instance.
	 */
	public String appId = "YOUR_QQ_APP_ID";
	private final String TAG = "WelcomeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		initTencent();
		PlaceRepository.init(this);
		progressBar = (ProgressBar) findViewById(R.id.btnLogin);
		loginView = findViewById(R.id.view1);
		loadingView = findViewById(R.id.view2);
		doubanButton = findViewById(R.id.btn_douban);

		doubanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Douban login runs in OAuthLoginActivity, which receives the server login URL and
				// the source id "douban" as extras.
				Intent loginDouban = new Intent(WelcomeActivity.this,
						com.quarivio.client.shaishufang.OAuthLoginActivity.class);
				loginDouban
						.putExtra("com.quarivio.client.loginURL",
								"https://bookshelf.example/index.php/api2/login/index?fromid=douban");
				loginDouban.putExtra("shaishufang.from.id", "douban");
				startActivity(loginDouban);

			}
		});
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://bookshelf.example/index.php/api2/sso/callback", "all,email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		sinaButton = findViewById(R.id.btn_sina);
		sinaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new SsoHandler is built on each tap and kept in the field so onActivityResult
				// can pass the SDK's result back to it.
				ssoHandler = new SsoHandler(WelcomeActivity.this, authInfo);
				ssoHandler.authorize(new WeiboAuthCallback());
			}
		});

		qqButton = findViewById(R.id.btn_qq);
		qqButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startQqLogin();
			}
		});
		
		findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The WeChat request carries scope "post_timeline" and state "none" and is sent
				// through the wxApi created at the top of onCreate.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "post_timeline";
				req.state = "none";
				wxApi.sendReq(req);
			}
		});

		findViewById(R.id.visitor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(WelcomeActivity.this, "尚未开发",
						Toast.LENGTH_SHORT).show();
			}
		});

		loginButton = (TextView) findViewById(R.id.login);

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loginWithInput();
			}
		});
		findViewById(R.id.password_forget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this,
								PasswordActivity.class);
						startActivity(intent);

					}
				});
		registerButton = (TextView) findViewById(R.id.register);
		initKaiHttpHead();
		if (AppPrefs.getBoolean(this, "login", false)) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for these two request codes go to the Tencent SDK together with qqListener, so a
		// finished QQ login reaches onQqResult.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}

		switch (requestCode) {
		case 10:
			// Result 11 does nothing; result 12 opens LoginRetrieveDialogActivity.
			if (resultCode == 11) {
			} else if (resultCode == 12) {
				Intent intent = new Intent(this,
						LoginRetrieveDialogActivity.class);
				startActivity(intent);
			}
			break;
		}
		// ssoHandler is null until the Sina button has been tapped; after that, every activity
		// result is also passed to it, whatever its request code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void requestLogin(String tid, String key, String expires_in, String source) {
		// The progress bar is shown first; each failure path below hides it and switches back from
		// the loading view to the login view.
		progressBar.setVisibility(View.VISIBLE);
		loginResult = new LoginResponse();
		ApiClient2.getInstance().login(tid, key,
				expires_in, source, new ResponseCallback() {

					@Override
					public void onSuccess(ApiResponse apiResponse) {
						// An empty or null Douban value leaves doubanApiToken unchanged.
						if (loginResult.getDoubanApi() != null && !"".equals(loginResult.getDoubanApi())) {
							doubanApiToken = loginResult.getDoubanApi();
						}
						// A non-empty name counts as success. Otherwise the user sees "登录失败" and
						// the login view comes back.
						if (loginResult.getName() != null && !"".equals(loginResult.getName())) {
							// The positional mapping is deliberate here: getName() fills id,
							// getUsername() fills both username and name, and the Sina id and
							// token fill the last two.
							completeLogin(loginResult.getName(), loginResult.getUsername(), loginResult.getPassword(),
									loginResult.getUsername(), loginResult.getSinaId(), loginResult.getSinaToken());
						} else {
							Toast.makeText(WelcomeActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							loginView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(String errorMessage) {
						Toast.makeText(WelcomeActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						loginView.setVisibility(View.VISIBLE);
					}
				},loginResult);
	}

	private void completeLogin(String id, String username, String password, String name, String idsina,
			String tokensina) {
		// Every key is written in one AppPrefs.putAll call, with "login" set to true. NAME and
		// name_sina both take the server name; PASSWORD and pass_sina both take the password.
		HashMap<String, Object> tmpmHashMap = new HashMap<String, Object>();
		tmpmHashMap.put("NAME", id);
		tmpmHashMap.put("PASSWORD", password);
		tmpmHashMap.put("USERNAME", username);
		tmpmHashMap.put("sinano", true);
		tmpmHashMap.put("douban", "sina");
		tmpmHashMap.put("have", "NO");
		tmpmHashMap.put("doubanapi", doubanApiToken);
		tmpmHashMap.put("name_sina", id);
		tmpmHashMap.put("pass_sina", password);
		tmpmHashMap.put("login", true);
		AppPrefs.putAll(this, tmpmHashMap);

		// Network gets the new credentials before HttpClientHelper.reset(), so the reset client is
		// built after the new user is in place.
		Network.setUsername(id);
		Network.setPassword(password);
		HttpClientHelper.reset();
		AppPrefs.saveUid(this, getUid());
		finish();

	}

	private void initTencent() {
		// If createInstance throws, the exception is swallowed and tencent stays null.
		try {
			tencent = Tencent.createInstance(appId, this);
		} catch (Exception e) {
			// QQ login stays unavailable if the SDK cannot be created
		}
	}

	/**
	 * Only onComplete is overridden here; errors and cancels fall through to QqAuthListener's
	 * empty methods, and a null response is ignored.
	 */
	QqAuthListener qqListener = new QqAuthListener() {

		@Override
		public void onComplete(Object response) {
			if (response != null) {
				onQqResult(response);
			}
		}
	};

	private void startQqLogin() {
		// Uses the tencent instance from initTencent with scope "all"; the result comes back
		// through onActivityResult to qqListener.
		tencent.login(this,
				"all", qqListener);
	}

	class QqAuthListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

	}

	protected void onQqResult(Object response) {
		// The SDK response is parsed from its toString() JSON. Its openid becomes the tid and its
		// access_token the key, and the source is "qq". A null parse result stops the login
		// quietly.
		QQModel qqModel = JsonUtils.fromJson(response.toString(),
				QQModel.class);
		if (qqModel != null) {
			requestLogin(qqModel.getOpenid(), qqModel.getAccess_token(), qqModel.getExpires_in(), "qq");
		}
	}

	private void loginWithInput() {
		String phoneOrEmail = ((EditText) findViewById(R.id.et_username)).getText().toString();
		// The check uses the trimmed text, so input that is only spaces gets the empty-input
		// toast, but the untrimmed text is what gets sent on.
		if (phoneOrEmail != null && !"".equals(phoneOrEmail.trim())) {
			// SSFUtils classifies the input; any result other than ACCOUNT_INVALID is passed
			// unchanged as the "action" extra for LoginOrRegisterActivity.
			int action = SSFUtils.isMobileOrEmail(phoneOrEmail);
			if (action == SSFUtils.ACCOUNT_INVALID) {
				Toast.makeText(this, "请输入合法的手机号码或邮箱", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginOrRegisterActivity.class);
				intent.putExtra("action", action);
				intent.putExtra("phone_or_email", phoneOrEmail);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, "请输入邮手机号码/邮箱", Toast.LENGTH_SHORT).show();
		}
	}

	public class WeiboAuthCallback implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// uid, access_token and expires_in are read as strings from the Weibo bundle; the full
			// bundle is also parsed into an Oauth2AccessToken and stored through
			// AccessTokenKeeper.
			String uid = values.getString("uid");
			String access_token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			AccessTokenKeeper
					.writeAccessToken(getApplicationContext(), mAccessToken);
			System.out.println("t_id:"+uid);
			System.out.println("expires_in:"+expires_in);
			// Unlike the QQ path, Weibo passes a null source. The loading view is shown only after
			// requestLogin returns, so the screen is not yet in its loading state when that call
			// starts.
			requestLogin(uid, access_token, expires_in, null);
			progressBar.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Only an exception shows feedback; a cancel leaves the screen unchanged.
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

}
