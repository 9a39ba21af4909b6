/*
 * Collects an email, mobile number or username for password recovery, checks it locally, and asks
 * the server whether it belongs to an existing account. onCreateView inflates the layout, switches
 * a PasswordActivity host's back icon to a close icon and wires the next-step button to
 * verifyAccount. verifyAccount validates the input, shows loading and sends a GET request. The
 * response handler then either swaps in PasswordFindFragment with the account type and returned
 * user, or reports the problem through a popup or toast.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import org.apache.http.Header;

public class PasswordAccountFragment extends BaseAppFragment{

	private static final String tag = PasswordResetFragment.class.getSimpleName();
	/**
	 * Bound in bindViews and read only when the next-step button is clicked, so it is set whenever
	 * verifyAccount runs.
	 */
	private EditText accountInput;
	/**
	 * 验证邮箱、手机号或者用户名
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password_account, container, false);
		// The cast is guarded so that a host other than PasswordActivity simply keeps its icon.
		if(getActivity() instanceof PasswordActivity){
			PasswordActivity activity = (PasswordActivity) getActivity();
			activity.setBackIcon(R.mipmap.icon_close_x);
		}
		bindViews(view);
		return view;
	}
	/**
	 * 绑定布局文件
	 */
	private void bindViews(View view) {
		accountInput = (EditText) view.findViewById(R.id.et_email_or_phone_or_username);
		view.findViewById(R.id.next_step)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						verifyAccount();
					}
				});

	}
	/**
	 * Checks run in order: blank input, then format via SSFUtils.isMobileOrEmail, and only when
	 * both pass is the request sent; each failure shows its message in a new UpdatePopupWindow and
	 * stops there.
	 */
	private void verifyAccount(){
		//隐藏手机键盘
		KeyboardUtils.hideKeyboard(getActivity(), accountInput);

		final String account = accountInput.getText().toString();
		final UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(
				getActivity());
		// Whitespace-only input such as "   " counts as empty, because the text is trimmed before
		// the comparison.
		if (account == null || "".equals(account.trim())) {
			updatePopupWindow
					.updateFailed(getString(R.string.input_email_mobile_username));
		} else {
			int accountType = SSFUtils.isMobileOrEmail(account);
			// ACCOUNT_INVALID ends here without a request, so the server only receives input that
			// SSFUtils accepts.
			if(accountType == SSFUtils.ACCOUNT_INVALID){
				updatePopupWindow.updateFailed("请检查后输入您的手机号或者邮箱地址");
			}else{
				showLoading(true);
				// The trimmed account is sent as m, so leading or trailing spaces never reach the
				// server.
				RequestParams params = new RequestParams();
				/*
				 * mobile,或者email,或者username
				 */
				params.add("m", account.trim());
				// fmt=json requests a JSON body, which the handler parses into
				// BaseModel<IsNewUserBean>.
				params.add("fmt", "json");
				HttpUtils.get(getActivity(),
						"/index.php/api2/account/isnew", params,
						new TextHttpResponseHandler() {
					
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								// The response can arrive after the fragment is detached; with no
								// activity there is nothing for the popup, toast or fragment
								// transaction to attach to, so the handler returns early.
								if (getActivity() == null) {
									return;
								}
								showLoading(false);
								SSFLog.i(tag, responseString);
								BaseModel<IsNewUserBean> baseModel = JsonUtils
										.fromJson(
												responseString,
												new TypeToken<BaseModel<IsNewUserBean>>() {

												});
								// "10000" marks a handled call. Any other code that carries an
								// error message is shown as a toast. A null model, or a code with
								// no error message, shows nothing beyond hiding the loading state.
								if (baseModel != null && "10000".equals(baseModel.getCode())) {
									IsNewUserBean isNewUserBean = baseModel.getResult();
									if (isNewUserBean != null) {
										//0表示已注册用户，其他情况不能申请重置密码
										if(isNewUserBean.getIsnew() == 0){
											if (getActivity() instanceof PasswordActivity) {
												FragmentTransaction transaction = getFragmentManager().beginTransaction();
												PasswordFindFragment fragment = new PasswordFindFragment();
												Bundle bundle = new Bundle();
												// Recomputed from the same account text as
												// accountType, so PasswordFindFragment receives the
												// value that passed the check above.
												int type =  SSFUtils.isMobileOrEmail(account);
												bundle.putInt("accountType",  type);
												bundle.putSerializable("user", isNewUserBean.getUser());
												bundle.putBoolean("changeBackIcon", true);
												fragment.setArguments(bundle);
												// The animation has to be set on the transaction
												// before commit to apply to this replace.
												setTransitionAnimation(transaction);
												String fragmentName = PasswordFindFragment.class.getSimpleName();
												transaction.replace(R.id.fl_content, fragment, fragmentName);
												// Adding to the back stack lets back navigation pop
												// PasswordFindFragment and return to this screen.
												transaction.addToBackStack(fragmentName);
												transaction.commit();								
											}
										}else {
											updatePopupWindow.updateFailed(getString(R.string.user_is_no_exist));
										}	
									}
								}else if (baseModel != null && baseModel.getError() != null){
									Toast.makeText(getActivity(),
											baseModel.getError(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						
							@Override
							public void onFailure(int statusCode, Header[] arg1,
									String responseString, Throwable arg3) {
								if (getActivity() == null) {
									return;
								}
								showLoading(false);
								// Only the numeric status code is shown to the user; the response
								// body and the exception are not used.
								Toast.makeText(getActivity(),
										String.valueOf(statusCode), Toast.LENGTH_SHORT)
										.show();
							}
							
						});
			}
		}		
	}
	/**
	 * These lifecycle overrides only log and then delegate to the base class.
	 */
	@Override
	public void onPause() {
		SSFLog.i(tag, "onPause");
		super.onPause();
	}
	@Override
	public void onResume() {
		SSFLog.i(tag, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		SSFLog.i(tag, "onDestroy");
		super.onDestroy();
	}
}
