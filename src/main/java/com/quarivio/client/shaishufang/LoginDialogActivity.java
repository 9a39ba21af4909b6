/*
 * Shows a login form, checks the typed email and password, and sends them to the account
 * verification service on a worker thread. The result comes back to the UI thread through
 * LoginHandler. Calls must run in order: validateInput fills the email and password fields before
 * login reads them, and login fills loginResponse before the handler reads it. On success the
 * credentials are saved and the activity finishes with RESULT_OK. Page start and end are reported
 * to TCAgent analytics, and buttons lead to the registration and password-retrieval screens.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.parse.LoginResponse;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.view.ProgressDialogSSF;
import com.quarivio.client.shaishufang.vo.ResponseError;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginDialogActivity extends BaseActivity {
	
	ProgressDialogSSF progressDialog;
	String email;
	String password;
	Thread loginThread;
	LoginResponse loginResponse;
	
	private View backButton;
	private View retrieveButton;
	private Toast toast;
	private View loginButton;
	private View registerButton;
	
	public String  clientId = "YOUR_APP_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_dialog);
		
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new LoginBackClickListener(this));
		
		// The dialog is created once and reused; the login click shows it, and LoginHandler
		// dismisses it for either message code.
		progressDialog = ProgressDialogSSF.createDialog(this);
		
		// 登录
		loginButton = findViewById(R.id.login);
		loginButton.setOnClickListener(new LoginButtonClickListener(this));
		
		registerButton = findViewById(R.id.toReg);
		registerButton.setOnClickListener(new RegisterClickListener(this));
		
		retrieveButton = findViewById(R.id.retrieve);
		retrieveButton.setOnTouchListener(new RetrieveTouchListener(this));
		
		// The handler is created on the main thread in onCreate, so its handleMessage runs there
		// even when the worker thread sends the message.
		handler = new LoginHandler(this);
	}
	
	/***
	 * 请求登录
	 */
	final void login() {
		// A fresh response object each attempt keeps an earlier error or user info from leaking
		// into this result.
		loginResponse = new LoginResponse();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		HttpManager.getInstance(this).request("http://203.0.113.10/index.php/api2/account/verify_credentials/", 
				params, 
				loginResponse,
				this);
		
		// The checks run in order: a transport error wins, then a non-empty server message, and
		// code 1 is sent only when a uid came back.
		ResponseError error = loginResponse.getError();
		if (error != null) {
			sendMessage(0, error.getMessage());
		} else if (loginResponse.getMessage() != null && !loginResponse.getMessage().equals("")) {
			sendMessage(0, loginResponse.getMessage());
		} else {
			if (loginResponse.getUserInfo() != null && loginResponse.getUserInfo().getUid() != null) {
				sendMessage(1, null);
			}
		}
	}
	
	final boolean validateInput() {
		// Checks stop at the first failure and show one toast, so the password is read only after
		// the email passes both checks.
		boolean b = false;
		// The email is trimmed, but the password at 107 is taken as typed, so its spaces count.
		this.email = ((EditText) findViewById(R.id.email)).getText()
				.toString().trim();
		if (this.email == null || this.email.equals("")) {
			showToast(getString(R.string.check_email_none));
		} else if (!RegularValidateUtils.isEmail(this.email)) {
			showToast(getString(R.string.check_email_error));
		} else {
			this.password = ((EditText) findViewById(R.id.pw)).getText().toString();
			if (this.password == null || this.password.equals("")) {
				showToast(getString(R.string.check_pw_none));
			} else {
				b = true;
			}
		}

		return b;
	}
	
	final void showToast(String msg2) {
		View toastView = LayoutInflater.from(this).inflate(R.layout.notice_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView toastContent = (TextView) toastView.findViewById(R.id.text);
		toastContent.setText(msg2);

		// Each call replaces the stored toast, so cancelToast can only cancel the most recent one.
		toast = Toast.makeText(this, msg2, Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Without a super call, the back key only closes the toast; the screen is closed through
		// the back button's listener.
		cancelToast();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, PageNames.login);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PageNames.login);
	}

	static class LoginBackClickListener implements View.OnClickListener {
		private final LoginDialogActivity activity;

		LoginBackClickListener(LoginDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.cancelToast();
			activity.finish();
		}
	}

	static class LoginButtonClickListener implements View.OnClickListener {
		private final LoginDialogActivity activity;

		LoginButtonClickListener(LoginDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// With invalid input a toast is shown and no thread starts.
			if (activity.validateInput()) {
				activity.progressDialog.show();
				activity.loginThread = new Thread(new Runnable() {
					@Override
					public void run() {
						activity.login();
					}
				});
				activity.loginThread.start();
			}
		}
	}

	static class RegisterClickListener implements View.OnClickListener {
		private final LoginDialogActivity activity;

		RegisterClickListener(LoginDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishing here means leaving registration does not return to this screen.
			activity.startActivity(new Intent(activity, LoginRegDialogActivity.class));
			activity.finish();
		}
	}

	static class RetrieveTouchListener implements View.OnTouchListener {
		private final LoginDialogActivity activity;

		RetrieveTouchListener(LoginDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The screen opens on finger lift only, and returning true consumes every touch event,
			// so no click is ever fired on this view.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.startActivity(new Intent(activity, LoginRetrieveDialogActivity.class));
			}
			return true;
		}
	}

	/** 0: the error text to show; 1: signed in. */
	static class LoginHandler extends Handler {
		private final LoginDialogActivity activity;

		LoginHandler(LoginDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means the dialog closes for either outcome.
			activity.progressDialog.dismiss();
			if (msg.what == 0) {
				activity.showToast((String) msg.obj);
			} else if (msg.what == 1) {
				String uid = activity.loginResponse.getUserInfo().getUid();
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("NAME", uid);
				// The password saved is the one in the response, not the typed field.
				values.put("PASSWORD", activity.loginResponse.getPassword());
				values.put("login", true);
				// The saved uid and password go into both the preferences and Network, so later
				// requests and later launches use the same credentials.
				AppPrefs.putAll(activity, values);
				Network.setUsername(uid);
				Network.setPassword(activity.loginResponse.getPassword());
				// RESULT_OK tells the caller that login succeeded; leaving through the back button
				// skips it.
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}
}
