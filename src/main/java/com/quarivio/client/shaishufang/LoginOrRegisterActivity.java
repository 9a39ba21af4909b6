/*
 * Hosts one account screen in fl_content, chosen by the integer "action" extra: 1 completes user
 * info, 2 shows phone registration with type 2, and 5 sets a password. A "phone_or_email" account
 * is required; without one, only a toast appears and no fragment or back listener is set. After
 * recreation the account comes from the saved state, and the fragment is not added again.
 * Permission results are passed to PasswordSetFragment when it is present.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.fragment.CompleteUserInfoFragment;
import com.quarivio.client.shaishufang.fragment.PasswordSetFragment;
import com.quarivio.client.shaishufang.fragment.RegisterByPhoneFragment;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;

public class LoginOrRegisterActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = LoginOrRegisterActivity.class
			.getSimpleName();
	private TextView titleView;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SSFLog.i(TAG, "onCreate");
		setContentView(R.layout.activity_login_or_register);
		int action = getIntent().getIntExtra("action", -1);
		account = getIntent().getStringExtra("phone_or_email");
		// The saved account takes priority over the intent extra after a recreation.
		if (savedInstanceState != null) {
			SSFLog.i(TAG, "页面被重建-savedInstanceState");
			this.account = savedInstanceState.getString("account");
		}
		if (account != null && !"".equals(account)) {// 邮箱或手机号码
			findViewById(R.id.ivBack).setOnClickListener(this);
			titleView = (TextView) findViewById(R.id.includeTvTitle);
			switch (action) {
			// Only action 1 sets a title here; the other screens can set theirs through
			// setTitleText. Unknown actions show no fragment.
			case 1:
				titleView.setText("完善资料");
				// On recreation the fragment manager restores the shown fragment, and replacing it
				// here would swap in a fresh instance.
				if (savedInstanceState == null)
					showCompleteUserInfoFragment();
				break;
			case 2:
				if (savedInstanceState == null)
					showRegisterByPhoneFragment(account,
							2);
				break;
			case 5:
				if (savedInstanceState == null)
					showPasswordSetFragment(account);
				break;
			}
		} else {
			Toast.makeText(this, "手机号或邮箱不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SSFLog.i(TAG, "onSaveInstanceState");
		// Saves the account so the check in onCreate still passes after the activity is recreated.
		outState.putString("account", account);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 设置密码页面
	 * 
	 * @param emailOrPhone
	 */
	private void showPasswordSetFragment(String emailOrPhone) {
		PasswordSetFragment fragment = new PasswordSetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("account", emailOrPhone);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fl_content, fragment, "PasswordSetFragment");
		transaction.commit();
	}

	/**
	 * Lets hosted fragments change the title. titleView is only assigned in onCreate when an
	 * account was supplied.
	 */
	public void setTitleText(String text) {
		titleView.setText(text);
	}

	/**
	 * 完善用户资料页面
	 */
	private void showCompleteUserInfoFragment() {
		CompleteUserInfoFragment fragment = new CompleteUserInfoFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.fl_content, fragment, "CompleteUserInfo")
				.commit();
	}

	/**
	 * 通过phone注册页面
	 * 
	 * @param phone
	 * @param type
	 */
	private void showRegisterByPhoneFragment(String phone, int type) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		RegisterByPhoneFragment fragment = new RegisterByPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putInt("type", type);
		// Registration starts with an empty UserModel passed as "user".
		bundle.putSerializable("user", new UserModel());
		fragment.setArguments(bundle);
		transaction
				.replace(R.id.fl_content, fragment, "RegisterByPhoneFragment");
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Uses titleView's window to hide the keyboard before the normal back handling.
		KeyboardUtils.hideKeyboard(getApplicationContext(), titleView);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		SSFLog.i(TAG, "onRequestPermissionsResult");
		// Only the fragment tagged "PasswordSetFragment" is passed the result; other hosted
		// fragments do not get it from here.
		Fragment fragmentByTag = getFragmentManager().findFragmentByTag(
				"PasswordSetFragment");
		if (fragmentByTag != null) {
			fragmentByTag.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		SSFLog.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
