/*
 * Drives the account-binding screens. Depending on the "action" argument, it sets up one shared
 * layout as a password form, an email form or a mobile-plus-SMS form, and sends the matching
 * request. Accounts that already have a password bind their email or mobile directly. Accounts
 * without one go through two steps: first the email is checked for duplicates or the SMS code is
 * verified, then showStep pushes a new instance of this fragment with action 4 or 3 carrying the
 * user. That instance binds the email or mobile and then calls setPassword. Every successful
 * finish returns result code 100 with the updated user to the host activity, which closes when the
 * success popup is dismissed.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.AccountBindActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindFragment extends BaseAppFragment {

	private static final String TAG = AccountBindFragment.class.getSimpleName();
	/**
	 * 0:设置密码
	 * 1:邮件绑定
	 * 2:手机绑定
	 * 3:手机+密码绑定(原密码帐户)
	 * 4：邮箱+密码绑定（原密码帐户）
	 */
	private int action;
	private TextView confirmBtn;
	private EditText et1, et2;
	private UserModel user;
	private TextView notice;
	/**
	 * Read from the "hasSetPsw" argument. True sends the email and mobile forms straight to the
	 * bind requests; false routes them through the verify-then-set-password steps.
	 */
	private boolean hasPsw = false;
	private View rootView;
	/**
	 * Closes the host activity when a result popup is dismissed. It is attached after a completed
	 * bind or password change, and when data carried from the previous step is missing or
	 * malformed. The null check covers a popup dismissed after the fragment has detached.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			if(getActivity()!=null){
				getActivity().finish();
			}
		}
	};
	/**
	 * Passed to the host activity's back arrow. showStep always sets it true for the step it
	 * pushes.
	 */
	private boolean showBackImg =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate. A "user" entry is required, since onCreateView
		// and every init and request method dereference user.
		Bundle arguments = getArguments();
		if (arguments != null) {
			action = arguments.getInt("action");
			showBackImg = arguments.getBoolean("showBackImg");
			hasPsw = arguments.getBoolean("hasSetPsw");
			user = (UserModel) arguments.getSerializable("user");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_update_body, container, false);
		SSFLog.i(TAG, user.toString());
		initViews();
		return rootView;
	}

	private void initViews() {
		confirmBtn = (TextView) rootView.findViewById(R.id.tvOk);
		et1 = (EditText) rootView.findViewById(R.id.et1);
		et2 = (EditText) rootView.findViewById(R.id.et2);
		notice = (TextView) rootView.findViewById(R.id.tvNotice);
		// Actions 0, 3 and 4 share the two-field password form and differ only in the click
		// handler. Any other value leaves the views at their layout defaults with no click
		// listener.
		switch (action) {
		case 0:
		case 3:
		case 4:
			initPasswordView();
			break;
		case 1:
			initEmailBindView();
			break;
		case 2:
			initMobileBindView();
			break;
		}

	}

	private void initEmailBindView() {
		if (getActivity() instanceof AccountBindActivity) {
			AccountBindActivity a = (AccountBindActivity) getActivity();
			a.setBackArrow(showBackImg);
			// An email counts as bound here when it is non-null and its validation flag is
			// anything other than "0".
			if (user.getEmail() != null && !"0".equals(user.getValidateemail())) {
				a.setMsg("更换后，您下次登录可使用“新Email+密码”登录");
			} else {
				a.setMsg("绑定Email后可使用“Email+密码”方式登录");
			}
		}
		// Email needs a single field, so the second input row is hidden.
		rootView.findViewById(R.id.flEt2).setVisibility(View.GONE);
		et1.setHint("Email");
		if (hasPsw) {
			if(user.getEmail()!=null){
				confirmBtn.setText("更换Email");
			}else{
				confirmBtn.setText("绑定Email");
			}
			
		} else {
			confirmBtn.setText("下一步");
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a password already set, the email is bound at once. Otherwise it is first
				// checked for duplicates and the user moves on to the set-password step.
				if (hasPsw) {
					bindEmail();
				} else {
					// 邮件判重
					requestEmailCheck();
				}
			}
		});

	}

	private void initPasswordView() {
		if (getActivity() instanceof AccountBindActivity) {
			AccountBindActivity a = (AccountBindActivity) getActivity();
			a.setBackArrow(showBackImg);
			if (hasPsw) {
				a.setMsg("更换后，您下次可使用新密码登录");
			} else {
				a.setMsg("您需要设定密码后才能成功绑定。");
			}
		}

		// Both fields are masked. The notice view is hidden because it only serves as the SMS send
		// button in the mobile form.
		et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et1.setHint("输入新密码");
		et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et2.setHint("再次输入新密码");
		notice.setVisibility(View.GONE);
		if (hasPsw) {
			confirmBtn.setText("更改密码");
		} else {
			confirmBtn.setText("设置密码");
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (action) {
				case 0:// 设置密码（原邮箱、原手机账户）
					setPassword();
					break;
				case 3:// 手机+密码绑定（原密码账户）
					bindMobileWithPassword();
					break;
				case 4:// 邮箱+密码绑定（原密码账户）
					bindEmailWithPassword();
				}
			}
		});

	}

	/**
	 * Step 4 of the email path: requestEmailCheck already stored the email on user, so only the
	 * two password fields are entered here. The passwords are checked first so a mismatch is
	 * reported before any request. The email is then bound, and only on success does setPassword
	 * run, which checks the same fields again and sends them.
	 */
	private void bindEmailWithPassword() {
		String psw1 = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(psw1)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input1));
			return;
		} else if (psw1.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_less6));
			return;
		}
		String psw2 = et2.getText().toString();
		if (TextUtils.isEmpty(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input2));
			return;
		} else if (psw2.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		} else if (!psw1.equals(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		}

		KeyboardUtils.hideKeyboard(getActivity(), et1);
		
		// A missing or malformed stored email cannot be corrected on this screen, so the popup
		// closes the activity when dismissed.
		final String email =user.getEmail();
		if(TextUtils.isEmpty(email)){
			popupWindow.updateFailed("验证失败，请重试");
			popupWindow.setOnDismissListener(dismissListener);
			return;
		}else{
			// 验证邮箱格式
			int r = SSFUtils.isMobileOrEmail(email);
			if (SSFUtils.ACCOUNT_EMAIL != r) {
				popupWindow.updateFailed("验证失败，请重试");
				popupWindow.setOnDismissListener(dismissListener);
				return;
			}
		}
		
		RequestParams par = new RequestParams();
		par.add("email", email);
		HttpUtils.post(getActivity(), "/api2/user/setemail?fmt=json", par, new SSFResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<CodeMsgBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
				});
				// The envelope code "10000" means the request was processed; the inner CodeMsgBean
				// code 1 means the bind itself succeeded. Any other inner code shows the server's
				// message.
				if(result!=null && "10000".equals(result.getCode())){
					CodeMsgBean r = result.getResult();
					if(r!=null){
						if(1== r.getCode()){
							user.setEmail(email);
							user.setValidateemail("1");
							setPassword();
						}else{
							popupWindow.updateFailed(r.getMsg());
						}
					}
				}
				super.onSuccess(statusCode, headers, responseString);
			}
		});
	}

	/**
	 * Step 3 of the mobile path: verifySmsCode already stored the mobile and SMS code on user. The
	 * same code accepted there is sent again with setmobile before the password is set.
	 */
	private void bindMobileWithPassword() {
		KeyboardUtils.hideKeyboard(getActivity(), et1);
		String psw1 = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(psw1)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input1));
			return;
		} else if (psw1.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_less6));
			return;
		}
		String psw2 = et2.getText().toString();
		if (TextUtils.isEmpty(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input2));
			return;
		} else if (psw2.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		} else if (!psw1.equals(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		}

		final String mobile = user.getMobile();
		if(TextUtils.isEmpty(mobile)){
			popupWindow.updateFailed("验证失败，请重试");
			popupWindow.setOnDismissListener(dismissListener);
			return;
		}else{
			// 验证手机合法性
			int r = SSFUtils.isMobileOrEmail(mobile);
			if (SSFUtils.ACCOUNT_MOBILE != r) {
				popupWindow.updateFailed("验证失败，请重试");
				popupWindow.setOnDismissListener(dismissListener);
				return;
			}
		}
		
		// verifySmsCode saves the accepted SMS code through setBooks_count, and it is read back
		// here as the setmobile code.
		final String code =user.getBooks_count();
		if(TextUtils.isEmpty(code)){
			popupWindow.updateFailed("验证失败，请重试");
			popupWindow.setOnDismissListener(dismissListener);
			return;
		}
		
		RequestParams par = new RequestParams();
		par.add("mobile", mobile);
		par.add("code", code);
		HttpUtils.post(getActivity(), "/api2/user/setmobile?fmt=json", par, new SSFResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<CodeMsgBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
				});
				if(result!=null ){
					if("10000".equals(result.getCode())){
						CodeMsgBean r = result.getResult();
						if(r!=null){
							if(1== r.getCode()){
								user.setMobile(mobile);
								countingDown =false;
								sendingSms=false;
								setPassword();
							}else{
								popupWindow.updateFailed(r.getMsg());
							}
						}
					}else{
						// Unlike the email step, a non-10000 envelope shows the server's error
						// text in the popup.
						popupWindow.updateFailed(result.getError());
					}
				}
				super.onSuccess(statusCode, headers, responseString);
			}
		});
	}
	
	/**
	 * Final step of every path except the direct binds. It checks that both inputs are at least 6
	 * characters and equal, then posts the plain password. For example, "abc123"/"abc123" passes,
	 * "abc12" is rejected for length, and "abc123"/"abc124" is rejected as different.
	 */
	protected void setPassword() {
		KeyboardUtils.hideKeyboard(getActivity(), et1);
		String psw1 = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(psw1)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input1));
			return;
		} else if (psw1.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_less6));
			return;
		}
		String psw2 = et2.getText().toString();
		if (TextUtils.isEmpty(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_reset_input2));
			return;
		} else if (psw2.length() < 6) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		} else if (!psw1.equals(psw2)) {
			popupWindow.updateFailed(getString(R.string.password_input_different));
			return;
		}
		final String password =psw1;
		RequestParams par = new RequestParams();
		par.add("password", password);
		HttpUtils.post(getActivity(), "/api2/user/setpassword?fmt=json", par, new SSFResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<CodeMsgBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
				});
				if(result!=null ){
					if("10000".equals(result.getCode())){
						CodeMsgBean r = result.getResult();
						if(r!=null){
							if(1== r.getCode()){
								// Only the MD5 hex of the password is kept, both under the
								// "PASSWORD" preference and on user. The user is then returned to
								// the caller with result code 100.
								String md5 = md5Hex(password);
								AppPrefs.saveString(getActivity(),"PASSWORD", md5);
								user.setPassword(md5);
								Intent intent = new Intent();
								intent.putExtra("user", user);
								getActivity().setResult(100, intent);
								// 提示设置完成
								popupWindow.updateSuccessAutoDismiss("密码设置成功");
								popupWindow.setOnDismissListener(dismissListener);
								
							}else{
								popupWindow.updateFailed(r.getMsg());
							}
						}
					}else{
						// Envelope failures show the error as a toast. The toast is guarded
						// because the activity may be gone when the response arrives.
						if(result.getError()!=null){
							if(getActivity()!=null){
								Toast.makeText(getActivity(), result.getError(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				super.onSuccess(statusCode, headers, responseString);
			}
		});
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of message, always 32 characters since the
	 * digest is 16 bytes. Both checked exceptions are rethrown unchecked, because the platform
	 * provides MD5 and UTF-8.
	 */
	public String md5Hex(String message) {
		byte[] array;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			array = md.digest(message.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (byte anArray : array) {
			// Masking with 0xFF turns a signed byte into 0..255. Values under 0x10 get a leading
			// zero so each byte gives two digits: byte -1 becomes "ff", and byte 10 becomes "0a"
			// rather than "a".
			if ((anArray & 0xFF) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(anArray & 0xFF));
		}
		return sb.toString();
	}

	private void initMobileBindView() {
		// True when a mobile exists and no password is set; it only selects the header message.
		boolean b=user.getMobile() != null && !hasPsw;// 设定了手机号，并且未设定密码的！
		if (getActivity() instanceof AccountBindActivity) {
			AccountBindActivity a = (AccountBindActivity) getActivity();
			a.setBackArrow(showBackImg);
			if (b) {
				a.setMsg("更换后，您下次可使用“新手机号+密码”登录");
			} else {
				a.setMsg("绑定手机号后可使用“手机号+密码”方式登录");
			}
		}
		// Clears the resend guard so the first tap on notice can send an SMS.
		sendingSms = false;
		notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求发送短信验证码
				sendSmsCode();
			}
		});

		et1.setHint("请输入手机号");
		et2.setHint("请输入验证码");
		if (hasPsw) {
			if(user.getMobile()!=null){
				confirmBtn.setText("更换手机号");
			}else{
				confirmBtn.setText("绑定手机号");
			}
		} else {
			confirmBtn.setText("下一步");
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a password set, the entered mobile and code go straight to setmobile.
				// Otherwise the code is checked first and the user moves on to the set-password
				// step.
				if (hasPsw) {
					bindMobile();
				} else {
					// 验证短信验证码
					verifySmsCode();
				}
			}
		});
	}

	// 原密码账户，绑定手机号，直接验证，绑定
	protected void bindMobile() {
		KeyboardUtils.hideKeyboard(getActivity(), et1);
		final String mobile = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(mobile)) {
			popupWindow.updateFailed("请输入手机号");
			return;
		}

		// 验证手机合法性
		int r = SSFUtils.isMobileOrEmail(mobile);
		if (SSFUtils.ACCOUNT_MOBILE != r) {
			popupWindow.updateFailed("手机号格式输入错误");
			return;
		}

		// Only emptiness is checked for the code here; setmobile decides whether it matches the
		// SMS sent to this mobile.
		String code = et2.getText().toString();
		if (TextUtils.isEmpty(code)) {
			popupWindow.updateFailed("请输入验证码");
			return;
		}
		// 验证绑定
		RequestParams par = new RequestParams();
		par.add("mobile", mobile);
		par.add("code", code);
		HttpUtils.post(getActivity(), "/api2/user/setmobile?fmt=json", par, new SSFResponseHandler(getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<CodeMsgBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
				});
				if(result!=null && "10000".equals(result.getCode())){
					CodeMsgBean r = result.getResult();
					if(r!=null){
						if(1== r.getCode()){
							user.setMobile(mobile);
							Intent intent = new Intent();
							intent.putExtra("user", user);
							getActivity().setResult(100, intent);
							// 提示绑定完成
							popupWindow.updateSuccessAutoDismiss("成功绑定手机号");
							popupWindow.setOnDismissListener(dismissListener);
							return;
						}else{
							popupWindow.updateFailed(r.getMsg());
						}
					}
				}
				super.onSuccess(statusCode, headers, responseString);
			}
		});

	}

	private void bindEmail() {
		KeyboardUtils.hideKeyboard(getActivity(), et1);
		// Direct bind for accounts with a password: the typed email is format-checked locally,
		// then posted to setemail. On success it is marked validated on user and returned with
		// result 100.
		final String email = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(email)) {
			popupWindow.updateFailed("请输入Email");
			return;
		}

		// 验证邮箱格式
		int r = SSFUtils.isMobileOrEmail(email);
		if (SSFUtils.ACCOUNT_EMAIL != r) {
			popupWindow.updateFailed("Email格式错误");
			return;
		}

		RequestParams par = new RequestParams();
		par.add("email", email);
		HttpUtils.post(getActivity(), "/api2/user/setemail?fmt=json", par, new SSFResponseHandler(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<CodeMsgBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
				});
				if(result!=null && "10000".equals(result.getCode())){
					CodeMsgBean r = result.getResult();
					if(r!=null){
						if(1== r.getCode()){
							popupWindow.updateSuccessAutoDismiss("成功绑定Email");
							user.setEmail(email);
							user.setValidateemail("1");
							Intent intent = new Intent();
							intent.putExtra("user", user);
							getActivity().setResult(100, intent);
							popupWindow.setOnDismissListener(dismissListener);
						}else{
							popupWindow.updateFailed(r.getMsg());
						}
					}
				}
				super.onSuccess(statusCode, headers, responseString);
			}
		});
	}

	// 检测邮箱是否被绑定
	private void requestEmailCheck() {
		final String m = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (m == null || "".equals(m.trim())) {
			popupWindow.updateFailed("请输入邮箱");
			return;
		}

		int r = SSFUtils.isMobileOrEmail(m.trim());
		if (SSFUtils.ACCOUNT_EMAIL != r) {
			popupWindow.updateFailed("请检查后输入您的邮箱地址");
			return;
		}
		// A plain TextHttpResponseHandler is used here, so this method shows and hides the loading
		// state itself, including on failure.
		showLoading(true);
		KeyboardUtils.hideKeyboard(getActivity(), rootView);
		RequestParams par = new RequestParams();
		par.add("m", m.trim());
		par.add("fmt", "json");
		HttpUtils.get(getActivity(), "/index.php/api2/account/isnew", par, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				showLoading(false);
				SSFLog.i(TAG, responseString);
				BaseModel<IsNewUserBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<IsNewUserBean>>() {
				});
				if(result!=null && "10000".equals(result.getCode())){
					IsNewUserBean r = result.getResult();
					// isnew 0 means the email is already taken. 1 stores the email on user and
					// pushes step 4 to set the password. Other values do nothing.
					switch (r.getIsnew()) {
					case 0:// 邮箱已绑定
						popupWindow.updateFailed("邮箱已被绑定");
						break;
					case 1:// 邮箱未被绑定，该用户可以注册
						user.setEmail(m.trim());
						showStep(4);
						break;
					}
				}else if(result!=null && result.getError()!=null ){
					Toast.makeText(getActivity(), result.getError(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showLoading(false);
				if(getActivity()!=null){
					// Failures show only the HTTP status code.
					Toast.makeText(getActivity(), statusCode+"", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * countingDown keeps the countdown thread looping; sendingSms blocks new SMS requests while a
	 * countdown runs. Both are written from the UI thread and from the countdown thread.
	 */
	private boolean countingDown = true;
	private boolean sendingSms =false;
	
	private void sendSmsCode() {
		// Ignores taps while the previous code's countdown is still running.
		if(sendingSms){
			return;
		}
		KeyboardUtils.hideKeyboard(getActivity(), et1);
		String mobile = et1.getText().toString();
		final UpdatePopupWindow popupWindow = new UpdatePopupWindow(getActivity());
		if (TextUtils.isEmpty(mobile)) {
			popupWindow.updateFailed("请输入手机号");
			return;
		}

		int rr = SSFUtils.isMobileOrEmail(mobile);
		if (SSFUtils.ACCOUNT_MOBILE != rr) {
			popupWindow.updateFailed("请输入合法的手机号");
			return;
		}

		RequestParams params = new RequestParams();
		params.add("mobile", mobile);
		params.add("action", "1");
		HttpUtils.get(getActivity(), "/api2/sms/send?fmt=json", params, new SSFResponseHandler(getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					// This response is read as a raw JSONObject, so success is the integer 10000
					// rather than the string compared elsewhere. Parse errors are only printed as
					// a stack trace.
					int code = (Integer) json.get("code");
					if (code == 10000) {
						startCountdown();
						popupWindow.updateSuccessAutoDismiss("发送成功");
					} else {
						String err = (String) json.get("error");
						if(err!=null){
							if(getActivity()!=null){
								popupWindow.updateFailed(err);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 1分钟倒计时
	 */
	private void startCountdown() {
		// Starts a background thread that ticks once a second. Each tick posts a UI update showing
		// the remaining seconds on notice. When the UI side sees the count at zero or below, it
		// clears both flags and restores the plain label. Starting from 60, this blocks resending
		// for about a minute.
		countingDown = true;
		notice.setText("获取");
		new Thread(new Runnable() {
			int countdown = 60;

			@Override
			public void run() {
				// Set on the background thread once it starts, so resend taps stay blocked for the
				// whole countdown.
				sendingSms =true;
				countdown = 60;
				try {
					while (countingDown) {
						if(getActivity()!=null){
							// Views may only be changed on the UI thread, so each tick is posted
							// there; countdown is read when the posted task runs.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									notice.setText("" + countdown);
									notice.append("s后重新获取");
									if (countdown <= 0) {
										countingDown = false;
										notice.setText("获取");
										sendingSms =false;
									}
								}
							});
						} else {
							// With the fragment detached there is nothing to update, so the loop
							// ends and sending is allowed again.
							countingDown = false;
							sendingSms = false;
						}
						countdown--;
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	// 验证成功后， 跳转到 设置密码
	private void verifySmsCode() {
		final String mobile = et1.getText().toString();
		final String smsCodeInput = et2.getText().toString();
		if (smsCodeInput == null || "".equals(smsCodeInput)) {
			new UpdatePopupWindow(getActivity()).updateFailed("请输入验证码");
			return;
		}
		// The SMS code must be exactly 4 characters; "123" or "12345" is rejected before any
		// request.
		if (smsCodeInput.length() != 4) {
			new UpdatePopupWindow(getActivity()).updateFailed("验证码有误，经重新输入");
			return;
		}

		KeyboardUtils.hideKeyboard(getActivity(), rootView);
		RequestParams par = new RequestParams();
		par.add("mobile", mobile);
		par.add("code", smsCodeInput);
		HttpUtils.get(getActivity(), "/api2/sms/check?fmt=json", par, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<SMSCheckBean> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<SMSCheckBean>>() {
				});
				if(result!=null && "10000".equals(result.getCode())){
					SMSCheckBean r = result.getResult();
					if(r!=null){
						// check 0 shows the server's reason. check 1 stops the countdown, saves
						// the code and mobile on user for bindMobileWithPassword, and pushes step
						// 3.
						switch (r.getCheck()) {
						case 0:
							new UpdatePopupWindow(getActivity()).updateFailed(r.getMsg());
							break;
						case 1:
							countingDown=false;
							sendingSms =false;
							user.setBooks_count(smsCodeInput);
							user.setMobile(mobile);
							showStep(3);
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failures show only the HTTP status code.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "code:" + statusCode, Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Pushes a new AccountBindFragment for the given action (3 or 4 in this code) into flBody,
	 * always with a back arrow and hasSetPsw false so the pushed step ends in setPassword. Adding
	 * it to the back stack lets back return to the current form.
	 */
	private void showStep(int step) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setTransitionAnimation(transaction);

		AccountBindFragment fragment = new AccountBindFragment();
		Bundle args = new Bundle();
		args.putInt("action", step);
		args.putBoolean("showBackImg", true);
		args.putBoolean("hasSetPsw", false);
		// The user carries the email, mobile or SMS code gathered so far into the next step.
		args.putSerializable("user", user);
		fragment.setArguments(args);
		transaction.replace(R.id.flBody, fragment, "password");
		transaction.addToBackStack("password");
		transaction.commit();
	}

}
