/*
 * Verifies a phone number by SMS: it shows the number masked, asks the server to send a code, and
 * runs a 60-second resend countdown on a background thread that posts label updates to the UI
 * thread. The number, registration type and user come from the fragment arguments or from saved
 * state. When the server confirms the entered code, the fragment replaces R.id.fl_content with a
 * password reset or a password set screen, chosen by registerType. The UI thread and the countdown
 * thread share countdownSeconds and stopped.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.LoginOrRegisterActivity;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterByPhoneFragment extends BaseAppFragment {
	private View rootView;

	/**
	 * Set to false in onCreate, so only the first view built after creation sends a code
	 * automatically. A view rebuilt later, such as on return from the back stack, keeps the flag
	 * true and does not resend.
	 */
	boolean countdownStarted = false;
	private CheckBox getCodeButton;
	private String phone;
	private UserModel user;
	private int registerType;
	/**
	 * The countdown loop checks this flag on every tick. onDestroy and a successful code check set
	 * it, and onResume clears it.
	 */
	boolean stopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		countdownStarted = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SSFLog.i("RegisterByPhoneFragment","onCreateView");
		
		// Arguments use the key "phone", but saved state uses "account". Saved state is read
		// second, so it wins when both are present.
		Bundle arguments = getArguments();
		if (arguments != null) {
			phone = arguments.getString("phone");
			registerType = arguments.getInt("type");
			user = (UserModel) arguments.getSerializable("user");
		}
		if(savedInstanceState!=null) {
			phone = savedInstanceState.getString("account");   
			registerType = savedInstanceState.getInt("type");			
			user = (UserModel) savedInstanceState.getSerializable("user");		
					
		}
		rootView = inflater.inflate(R.layout.fragment_register_by_phone,
				container, false);
        initViews(rootView);
        if(getActivity() instanceof PasswordActivity) {
           PasswordActivity passwordActivity = (PasswordActivity) getActivity();
           passwordActivity.setBackIcon(R.mipmap.back_arrow2);
           passwordActivity.setTitleText("输入验证码");
         }
        return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		SSFLog.i("RegisterByPhoneFragment","onSaveInstanceState");
		// These keys must match the ones read back in onCreateView.
		outState.putString("account", phone);
		outState.putSerializable("user", user);
		outState.putInt("type", registerType);
		super.onSaveInstanceState(outState);
	}

	private void initViews(View view) {
		if (getActivity() instanceof LoginOrRegisterActivity) {
			LoginOrRegisterActivity activity = (LoginOrRegisterActivity) getActivity();
			activity.setTitleText("输入验证码");
		}
		getCodeButton = (CheckBox) view.findViewById(R.id.tv_time_count);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCountdown();
			}
		});
		if (!countdownStarted) {
			countdownStarted = true;
			startCountdown();
		}
		// A null number only shows a toast, so the next-step button gets no listener.
		if (phone == null) {
			Toast.makeText(getActivity(), "error phone", Toast.LENGTH_SHORT)
					.show();
		} else {
		    getCodeButton.setText("获取验证码");
			// Masks all but the first three and last four characters, e.g. "13812345678" becomes
			// "138****5678". The number needs at least four characters for the substring calls.
			StringBuffer sb = new StringBuffer();
			int len = phone.length();
			sb.append(phone.substring(0, 3)).append("****")
					.append(phone.substring(len - 4, len));
			TextView noticeText = (TextView) view.findViewById(R.id.tvNotice);
			noticeText.setText(Html.fromHtml(String.format(Locale.getDefault(),
					getString(R.string.send_message_by_phone), sb.toString())));

			View nextStep = view.findViewById(R.id.next_step);
			nextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyCode();
				}
			});
		}
	}

	/**
	 * Shared with the countdown thread, which decrements it. startCountdown puts it back to 60
	 * each time.
	 */
	int countdownSeconds = 60;

	/**
	 * Disables the button and requests a new SMS before the thread starts. The button is clicked
	 * again only after the countdown re-enables it.
	 */
	private void startCountdown() {
		countdownSeconds = 60;
		getCodeButton.setClickable(false);
		sendSmsCode(phone);
		getCodeButton.setChecked(false);
		new Thread(new Runnable() {
			StringBuffer countdownText = new StringBuffer();

			@Override
			public void run() {
				// The label is a four-character prefix, the number, then one trailing character.
				// replace(4, length - 1, ...) swaps only the digits: "再次发送60秒" (length 7) with 59
				// becomes "再次发送59秒".
				countdownText.append("再次发送").append(countdownSeconds).append("秒");
				// Runs one tick per second from 60 down to 0, 61 passes in all, unless stopped is
				// set. On the pass that sees 0, the UI runnable restores the default text and
				// makes the button clickable again.
				while ((countdownSeconds >= 0) && (!stopped)) {
					countdownText.replace(4, countdownText.length() - 1,
							String.valueOf(countdownSeconds));
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads the shared counter when the runnable executes, not when it was
							// posted.
							if (countdownSeconds > 0) {
								getCodeButton.setText(countdownText.toString());
							} else {
								getCodeButton.setChecked(true);
								getCodeButton.setText("获取验证码");
								getCodeButton.setClickable(true);
							}
						}
					});
					countdownSeconds--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SSFLog.i("RegisterByPhoneFragment", "i:" + countdownSeconds);
				}

				SSFLog.i("RegisterByPhoneFragment", "thread_end");
			}
		}).start();
	}

	private void sendSmsCode(String mobile) {
		RequestParams params = new RequestParams();
		params.add("mobile", mobile);
		// Type 4 sends action "2", type 2 sends action "1", and any other type sends no action
		// parameter.
		switch(registerType) {
		case 4:
			params.add("action", "2");
			break;
		case 2:
			params.add("action", "1");
			break;
		default:
			break;
		}
		HttpUtils.get(getActivity(), "/api2/sms/send?fmt=json",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						SSFLog.i("RegisterByPhoneFragment", responseBody);
						try {
							JSONObject json = new JSONObject(responseBody);
							int code = (Integer) json.get("code");
							// 10000 is the only success code. The code is read as a JSON number
							// here, while verifyCode compares it as a string.
							if (code == 10000) {
								UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
										getActivity());
								updatePopupWindow.updateSuccessAutoDismiss("发送成功");
							} else {
								// json.get throws JSONException when "error" is absent, and the
								// catch below swallows it.
								String errorMsg = (String) json.get("error");
								if ((errorMsg != null)&&(getActivity()!=null)) {
									UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
											getActivity());
									updatePopupWindow.updateFailed(errorMsg);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Transport failures only show the HTTP status code. The countdown keeps
						// running.
						if(getActivity()!=null)
				            Toast.makeText(getActivity(), String.valueOf(statusCode), Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void verifyCode() {
		EditText checkCode = (EditText) rootView
				.findViewById(R.id.et_check_code);
		String code = checkCode.getText().toString();
		if ((code != null) && (!"".equals(code))) {
			// Non-empty input must be exactly four characters before any request is made.
			if(code.length()!=4) {
				UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
						getActivity());
				updatePopupWindow.updateFailed("验证码有误，经重新输入");
				return;
			}
			KeyboardUtils.hideKeyboard(getActivity(), rootView);
			// Re-enables the resend button as soon as the check is sent. A countdown thread that
			// is still running can overwrite this text on its next tick.
			getCodeButton.setText("获取验证码");
			getCodeButton.setClickable(true);
			RequestParams params = new RequestParams();
			params.add("mobile", phone);
			params.add("code", code);
			HttpUtils.get(getActivity(), "/api2/sms/check?fmt=json",
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							SSFLog.i("RegisterByPhoneFragment", responseBody);
							BaseModel<SMSCheckBean> baseModel = JsonUtils
									.fromJson(responseBody, new TypeToken<BaseModel<SMSCheckBean>>() {
									});
							// The body has two levels. The envelope code must equal "10000", and
							// the result's check value then decides: 0 shows the server message, 1
							// moves on, and any other value does nothing.
							if ((baseModel != null)
									&& ("10000".equals(baseModel.getCode()))) {
								SMSCheckBean smsCheckBean = baseModel
										.getResult();
								if (smsCheckBean != null) {
									// 验证码匹配成功跳转到密码设置界面
									switch (smsCheckBean.getCheck()) {
									case 0:
										UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
												getActivity());
										updatePopupWindow.updateFailed(smsCheckBean.getMsg());
										break;
									case 1:
										// Ends the countdown loop on its next check so it cannot
										// change the button after navigation.
										stopped = true;
										getCodeButton.setChecked(true);
										FragmentTransaction transaction = getFragmentManager()
												.beginTransaction();
										// Type 4 passes "mobile" and "user" to the reset screen,
										// and type 2 passes only "account" to the set screen. For
										// other types, the transaction begins but is never
										// committed.
										switch (registerType) {
										case 4:
											PasswordResetFragment passwordResetFragment = new PasswordResetFragment();
											Bundle reset_args = new Bundle();
											reset_args.putString("mobile",
													phone);
											reset_args.putSerializable("user",
													user);
											passwordResetFragment
													.setArguments(reset_args);
											setTransitionAnimation(transaction);
											String tag_reset = PasswordResetFragment.class
													.getSimpleName();
											transaction.replace(
													R.id.fl_content,
													passwordResetFragment,
													tag_reset);
											// Keeps this fragment on the back stack, so Back
											// returns to the code entry.
											transaction.addToBackStack(tag_reset);
											transaction.commit();
											break;
										case 2:
											PasswordSetFragment newFragment = new PasswordSetFragment();
											Bundle args = new Bundle();

											args.putString("account", phone);
											newFragment.setArguments(args);
											setTransitionAnimation(transaction);
											String tag_set = PasswordSetFragment.class
													.getSimpleName();
											transaction.replace(R.id.fl_content,
													newFragment, tag_set);
											transaction.addToBackStack(tag_set);
											transaction.commit();

											break;
										}
										break;
									default:
										break;
									}

								}
							}

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// Failed checks only show "code:" plus the HTTP status.
							if(getActivity()!=null)
							   Toast.makeText(getActivity(), "code:" + statusCode,
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
					getActivity());
			updatePopupWindow.updateFailed("请输入验证码");
		}

	}

	@Override
	public void onDestroy() {
		SSFLog.i("RegisterByPhoneFragment","onDestroy");
		// Lets the countdown thread leave its loop within about one second of destruction.
		stopped = true;
		super.onDestroy();
	}

	
	@Override
	public void onResume() {
		SSFLog.i("RegisterByPhoneFragment","onResume");
		// Clearing the flag restarts no thread. It lets a later startCountdown, from the button,
		// run its loop again.
		if(stopped) stopped=false;
		super.onResume();
	}
   
}
