/*
 * Lets a user who has been found choose where reset instructions go: a masked email or a masked
 * mobile number, each shown on its own radio button. The arguments from PasswordAccountFragment
 * supply the UserModel, an account type that preselects the matching radio, and a back-icon flag.
 * Continue follows one of two paths. The email path calls findbyemail and, on success, pushes
 * PasswordCheckEmailFragment with the user. The phone path pushes RegisterByPhoneFragment with the
 * phone number, the user and type 4. Both paths replace fl_content and add a back-stack entry.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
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
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFUtils;

import java.util.Locale;

import org.apache.http.Header;

public class PasswordFindFragment extends BaseAppFragment {
	protected static final String tag = PasswordFindFragment.class
			.getSimpleName();

	/**
	 * Stays 0 when there are no arguments. The switch in initViews checks no radio for any value
	 * other than ACCOUNT_MOBILE or ACCOUNT_EMAIL.
	 */
	private int accountType = 0;
	private boolean changeBackIcon = false;
	private UserModel user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arg = this.getArguments();
		if (arg != null) {
			accountType = arg.getInt("accountType");
			user = (UserModel) arg.getSerializable("user");
			changeBackIcon = arg.getBoolean("changeBackIcon");
		}
		View view = inflater.inflate(R.layout.fragment_password_find,
				container, false);
		initViews(view);
		//变更标题返回栏按钮
		if (getActivity() instanceof PasswordActivity) {
			PasswordActivity activity = (PasswordActivity) getActivity();
			// The flag is true when this screen is reached from PasswordAccountFragment. Without
			// it the close icon is kept and the title is left unchanged.
			if (changeBackIcon) {
				activity.setBackIcon(R.mipmap.back_arrow2);
				activity.setTitleText("重置密码");
			} else {
				activity.setBackIcon(R.mipmap.icon_close_x);
			}
		}
		return view;
	}

	private void initViews(View view) {
		// Without a user the fragment toasts and pops itself off the back stack. onCreateView
		// still returns the inflated view.
		if (user == null) {
			Toast.makeText(getActivity(), "用户不存在", Toast.LENGTH_SHORT).show();
			getFragmentManager().popBackStack();
		}else{
			final String email = user.getEmail();
			final String mobile = user.getMobile();

			final RadioButton emailRadio = (RadioButton) view
					.findViewById(R.id.rb_emial);
			final RadioButton phoneRadio = (RadioButton) view
					.findViewById(R.id.rb_phone);
			// 显示用户邮箱，邮箱用星号遮盖
			if (TextUtils.isEmpty(email) || "0".equals(user.getValidateemail())) {
				// The email option is hidden when there is no address or when getValidateemail()
				// equals "0".
				emailRadio.setVisibility(View.GONE);
			} else {
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append(email.charAt(0));
				sBuffer.append("****");
				int index = email.indexOf((int) '@');
				if (index > 0) {
					String str = email.substring(index, email.length());
					sBuffer.append(str);
				}
				// The string resource is a format with one placeholder, and the result is parsed
				// as HTML, so any markup in the resource styles the masked value.
				emailRadio.setText(Html.fromHtml(String.format(
							Locale.getDefault(),
						getString(R.string.send_reset_url_to_email), sBuffer.toString())));

			}
			if (mobile == null || "".equals(mobile)) {
				phoneRadio.setVisibility(View.GONE);
			}else {
				StringBuffer sBuffer = new StringBuffer();
				int length = mobile.length();
				// Keeps the first three and last four characters, so "13812345678" becomes
				// "138****5678". This expects a number of at least four characters.
				sBuffer.append(mobile.substring(0, 3));
				sBuffer.append("****");
				sBuffer.append(mobile.substring(length - 4, length));
				phoneRadio.setText(Html.fromHtml(String
						.format(Locale.getDefault(),
								getString(R.string.send_reset_code_to_mobile), sBuffer.toString())));
			}
			switch (accountType) {
			case SSFUtils.ACCOUNT_MOBILE:
				phoneRadio.setChecked(true);
				break;
			case SSFUtils.ACCOUNT_EMAIL:
				emailRadio.setChecked(true);
				break;
	
			default:
				break;
			}
			view.findViewById(R.id.iv_continue).setOnClickListener(
					new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// The transaction begun here is used only by the phone branch; the
							// email branch begins its own after the server answers. If neither
							// radio is checked, the phone branch is taken.
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							//此处跳转到对应的页面进行重置
							if(emailRadio.isChecked()){
								verifyEmail(email);		
								//发送重置密码信息到邮箱
							}else{
								showPhoneReset(mobile, transaction);
							}
						}
	
						
					});			
		}		
	}

	/**
	 * 进入手机号验证界面
	 * @param mobile 手机号
	 * @param transaction
	 */
	private void showPhoneReset(String mobile, FragmentTransaction transaction) {
		RegisterByPhoneFragment checkPhoneFragment = new RegisterByPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phone", mobile);
		bundle.putInt("type", 4);
		bundle.putSerializable("user", user);
		checkPhoneFragment.setArguments(bundle);
		setTransitionAnimation(transaction);
		String name = RegisterByPhoneFragment.class.getSimpleName();
		transaction.replace(R.id.fl_content, checkPhoneFragment,
				name);
		transaction.addToBackStack(name);
		transaction.commit();	
	}


	protected void verifyEmail(final String email) {
		String url = "/api2/account/findbyemail?fmt=json&email=" + email;
		HttpUtils.get(getActivity(), url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				SSFLog.i(tag, responseString);
				BaseModel<CodeMsgBean> baseModel = JsonUtils.fromJson(
						responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
						});
				if (baseModel != null && baseModel.getCode().equals("10000")) {
					CodeMsgBean bean = baseModel.getResult();
					if (bean != null) {
						if (bean.getCode() == 1) {
							// The request can finish after the fragment has detached; then the
							// callback returns without navigating.
							if (getActivity() == null || getFragmentManager() == null) {
								return;
							}
							Toast.makeText(getActivity(), bean.getMsg(),
									Toast.LENGTH_SHORT).show();
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							PasswordCheckEmailFragment checkEmailFragment = new PasswordCheckEmailFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", user);
							checkEmailFragment.setArguments(bundle);
							setTransitionAnimation(transaction);
							// This back-stack name is a fixed string rather than
							// PasswordCheckEmailFragment's simple name, so lookups must use this
							// string.
							String tag = "PasswordSendEmailFragment";
							transaction.replace(R.id.fl_content, checkEmailFragment,
									tag);
							transaction.addToBackStack(tag);
							// commitAllowingStateLoss lets the network callback navigate even
							// after the activity has saved its state, where a plain commit would
							// throw IllegalStateException.
							transaction.commitAllowingStateLoss();
						} else {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), bean.getMsg(),
										Toast.LENGTH_SHORT).show();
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
}
