/*
 * Shows the reset-password form for a user passed in by the previous step, checks the two password
 * entries and posts the new password. onCreateView reads the mobile number and UserModel from the
 * arguments, sets the host's title, shows the avatar and username, and installs a layout listener
 * that scrolls the form when the keyboard appears. submitNewPassword validates both fields and
 * sends the mobile number and password. On a handled response it shows a self-dismissing popup,
 * and when the result code is 1 it finishes the activity once that popup closes.
 */
package com.quarivio.client.shaishufang.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CodeMsgBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import org.apache.http.Header;

/**
 * 显示重置密码界面
 */
public class PasswordResetFragment extends BaseAppFragment {

    protected static final String tag = PasswordResetFragment.class
	    .getSimpleName();

    /**
     * Both come from the fragment arguments and stay null if none were given. A null user leaves
     * the avatar and name unset, while mobile is added to the request as it is.
     */
    private UserModel user;
    private String mobile;
    /**
     * Kept so submitNewPassword can look up the password fields after inflation.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	Bundle savedInstanceState) {
	Bundle arg = this.getArguments();
	if (arg != null) {
	    mobile = arg.getString("mobile");
	    user = (UserModel) arg.getSerializable("user");
	}
	rootView = inflater.inflate(R.layout.fragment_password_reset, container,
		false);
	if (getActivity() instanceof PasswordActivity) {
	    PasswordActivity activity = (PasswordActivity) getActivity();
	    activity.setTitleText("重置密码");
	    activity.setHeaderLoading(false);
	}

	rootView.findViewById(R.id.ivSave).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			submitNewPassword();
		    }
		});

	// 显示用户的头像和用户名

	if (user != null) {
	    ImageView avatar = (ImageView) rootView.findViewById(R.id.ivAvatar);
	    ImageLoader.getInstance().displayImage(user.getHeadurl(), avatar,
	    	avatarOptions);
	}
	TextView usernameTextView = (TextView) rootView
		.findViewById(R.id.tvUsername);
	if (user != null) {
	    usernameTextView.setText(user.getUsername());
	}

	final ScrollView scrollView = (ScrollView) rootView
		.findViewById(R.id.scrollview);
	// The target scroll offset in pixels, read once here and reused on every layout pass.
	final float scrollSize = getResources().getDimension(
		R.dimen.scroll_size2);
	// The listener fires on every layout change of the tree, so the check runs again each time the
	// keyboard opens or closes and resizes the scroll view.
	scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
			// 判断软键盘是否升起
			final int heightDiff = scrollView.getRootView()
				.getHeight() - scrollView.getHeight();
			Log.v(tag,
				"detailMainRL.getRootView().getHeight() = "
					+ scrollView.getRootView().getHeight());
			Log.v(tag,
				"detailMainRL.getHeight() = "
					+ scrollView.getHeight());
			// The root height minus the scroll view height estimates the space the keyboard takes.
			// For example, a root of 1920 and a scroll view of 1100 give 820, which is above 100,
			// so the form scrolls down. A gap of 100 or less is treated as the keyboard being
			// hidden.
			if (heightDiff > 100) {
			    Log.v(tag, "键盘弹出状态");
			    // 向下滚动
			    scrollView.smoothScrollTo(0, (int) scrollSize);
			} else {
			    Log.v(tag, "键盘收起状态");
			}
		    }

		});

	return rootView;
    }

    /**
     * 确认修改密码
     */
    private void submitNewPassword() {
	// 获取用户输入
	EditText password1Edit = (EditText) rootView
		.findViewById(R.id.et_psw1);
	String password1 = password1Edit.getText().toString();
	final UpdatePopupWindow updatePopup = new UpdatePopupWindow(
		getActivity());
	// Checks stop at the first failure, in this order: empty first field, first field under 6
	// characters, empty second field, second field under 6, then mismatch. For example, "abc"
	// fails the length check before the second field is read.
	if (password1 == null || password1.length() < 1) {
	    updatePopup.updateFailed("请输入新密码");
	    return;
	}
	if (password1 != null && password1.length() < 6) {
	    updatePopup.updateFailed(getString(R.string.check_pw_error));
	    return;
	}

	EditText password2Edit = (EditText) rootView
		.findViewById(R.id.et_psw2);
	String password2 = password2Edit.getText().toString();
	if (password2 == null || password2.length() < 1) {
	    updatePopup.updateFailed("请重复输入新密码");
	    return;
	}
	if (password2 != null && password2.length() < 6) {
	    updatePopup.updateFailed(getString(R.string.check_pw_error));
	    return;
	}
	// 确认密码
	if (!password1.trim().equals(password2.trim())) {
	    updatePopup.updateFailed("两次输入密码不匹配");
	    return;
	}

	RequestParams params = new RequestParams();
	params.add("mobile", mobile);
	params.add("password", password2);
	// fmt=json travels in the query string here, while mobile and password go in the POST body.
	String url = "/api2/account/resetpasswd?fmt=json";
	HttpUtils.post(getActivity(), url, params, new TextHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers,
		    String responseString) {
		SSFLog.i(tag, responseString);
		BaseModel<CodeMsgBean> bseModel = JsonUtils.fromJson(
			responseString, new TypeToken<BaseModel<CodeMsgBean>>() {
			});
		// There are two levels of codes: the outer "10000" means the call was handled, and the
		// inner CodeMsgBean code 1 means the reset itself succeeded.
		if (bseModel != null && "10000".equals(bseModel.getCode())) {
		    CodeMsgBean baseModel = bseModel.getResult();
		    if (baseModel != null) {
			// 重置成功后关闭页面
			if (baseModel.getCode() == 1) {
			    updatePopup.updateSuccessAutoDismiss(baseModel
				    .getMsg());
			    // Finishing the activity when the popup is dismissed closes the whole reset flow
			    // once the success message has been shown.
			    updatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				    getActivity().finish();
				}
			    });
			} else if (baseModel.getMsg() != null) {
			    updatePopup
				    .updateSuccessAutoDismiss(baseModel.getMsg());
			}
		    }
		}
	    }

	    // A failed request leaves the form unchanged and shows no message.
	    @Override
	    public void onFailure(int arg0, Header[] arg1, String arg2,
		    Throwable arg3) {
	    }
	});

    }

}
