/*
 * Shows the "check your email" screen after a reset mail is sent. It displays a masked address and
 * runs a 60-second countdown before offering a resend link. A background thread decrements a
 * counter once a second and posts label updates to the UI thread. The shared stopped flag, set in
 * onDestroy, ends that loop. Resend calls findbyemail again and restarts the countdown on success.
 * The login icon finishes the hosting activity.
 */
package com.quarivio.client.shaishufang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import org.apache.http.Header;

public class PasswordCheckEmailFragment extends BaseAppFragment implements
		View.OnClickListener {
	private View rootView;
	private TextView countdownView;
	private View resendButton;
	private boolean countingDown = false;
	private boolean stopped = false;
	private UserModel user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here so the first onCreateView starts a countdown. When only the view is recreated
		// for the same instance, for example on return from the back stack, the flag stays true
		// and the resend button is shown instead.
		countingDown = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arg = this.getArguments();
		if (arg != null) {
			user = (UserModel) arg.getSerializable("user");
		}
		rootView = inflater.inflate(R.layout.fragment_password_check_email,
				container, false);
		// 检查邮箱的提醒
		if (getActivity() instanceof PasswordActivity) {
			PasswordActivity activity = (PasswordActivity) getActivity();
			activity.setBackIcon(R.mipmap.back_arrow2);
			activity.setTitleText("检查邮箱");
			activity.setHeaderLoading(false);
		}
		rootView.findViewById(R.id.ivLogin).setOnClickListener(this);
		if (user != null) {
			String email = user.getEmail();
			if (email != null && email.length() > 0) {
				TextView tv = (TextView) rootView
						.findViewById(R.id.tvCheckNotice);
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append("我们已经向");
				int index = email.indexOf("@");
				String emailTemp = email.substring(index, email.length());
				sBuffer.append(email.charAt(0));
				sBuffer.append("****");
				sBuffer.append(emailTemp);
				sBuffer.append("发送了一封邮件，点击邮件中的链接来重置您的密码");
				tv.setText(sBuffer.toString());
			}

		}

		resendButton = rootView.findViewById(R.id.reSend);
		resendButton.setVisibility(View.GONE);
		countdownView = (TextView) rootView.findViewById(R.id.tvCount);
		countdownView.setVisibility(View.VISIBLE);
		// Resend reuses the email of the user taken from the arguments.
		resendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// resend the password reset mail.
				sendResetEmail(user.getEmail());
			}
		});
		if (!countingDown) {
			startCountdown();
		} else {
			resendButton.setVisibility(View.VISIBLE);
			countdownView.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * countingDown and stopped are set before the thread starts, so the views flip to the
	 * countdown state immediately and the new loop is allowed to run.
	 */
	private void startCountdown() {
		countingDown = true;
		countdownView.setVisibility(View.VISIBLE);
		resendButton.setVisibility(View.GONE);
		stopped = false;
		new Thread(new Runnable() {
			// seconds is a field of the Runnable, so each posted UI update reads the counter as it
			// is when the update runs, not when it was posted.
			int seconds = 60;

			@Override
			public void run() {
				try {
					seconds = 60;
					StringBuffer sBuffer = new StringBuffer();
					// Trace: the counter starts at 60, an update is posted, the counter drops to
					// 59 and the thread sleeps 1 s. After the update for 0 is posted, the counter
					// drops to -1 and the thread returns, so the loop lasts about 60 seconds
					// unless stopped is set first. The resend button appears only when a posted
					// update reads the counter below zero.
					while (!stopped) {
						// While detached, no UI updates are posted, but the counter keeps running.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									countdownView
											.setText(String.valueOf(seconds));
									countdownView.append("s");
									countdownView.append("后重新发送");
									if (seconds < 0) {
										resendButton
												.setVisibility(View.VISIBLE);
										countdownView
												.setVisibility(View.GONE);
										return;
									}

								}
							});
						}
						seconds--;
						if (seconds < 0)
							return;
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void sendResetEmail(String email) {
		final UpdatePopupWindow updatePopup = new UpdatePopupWindow(
				getActivity());
		// The email is concatenated straight into the query string rather than passed through
		// RequestParams.
		String url = "/api2/account/findbyemail?fmt=json&email=" + email;
		HttpUtils.get(getActivity(), url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				BaseModel<CodeMsgBean> baseModel = JsonUtils.fromJson(
						responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
						});

				// Two codes are checked: the envelope code must equal "10000", and then the inner
				// CodeMsgBean code 1 counts as sent. Any other inner code shows its message as
				// both a toast and a failure popup.
				if (baseModel != null && baseModel.getCode().equals("10000")) {
					CodeMsgBean bean = baseModel.getResult();
					if (bean != null) {
						if (bean.getCode() == 1) {
							updatePopup.updateSuccessAutoDismiss("发送成功");
							startCountdown();
						} else {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), bean.getMsg(),
										Toast.LENGTH_SHORT).show();
								updatePopup.updateFailed(bean.getMsg());
							}

						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLogin:
			// Closes the whole password flow, with no enter animation and a slide-out-to-top exit.
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.activity_out_from_top);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The countdown thread sees this flag on its next loop check, at most about one second
		// later, and exits.
		stopped = true;
		super.onDestroy();
	}

}
