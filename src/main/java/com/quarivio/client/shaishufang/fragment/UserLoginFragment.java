/*
 * Shows the password step of login for an account picked earlier, which arrives in the fragment
 * arguments as a UserModel and an account string. onCreateView reads those arguments, inflates the
 * layout and calls bindUserInfo, which shows the avatar and a masked account and wires up the
 * click handlers. Tapping next runs attemptLogin: it checks the password, posts it with the user's
 * mobile or email to verify_credentials, and acts on the outer and inner result codes. On inner
 * code 0, saveLoginState stores the returned user in AppPrefs, sets the Network credentials and
 * opens SSFMainActivity.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserLoginBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 用户登录
 */
public class UserLoginFragment extends BaseAppFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read by bindUserInfo and attemptLogin, so both run only after the
     * view is inflated.
     */
    private View rootView;
    /**
     * Created in onCreateView and reused by every login request, whose handler shows it in onStart
     * and cancels it in onFinish.
     */
    private ProgressDialog progressDialog;
    /**
     * Comes from the "user" argument; bindUserInfo and attemptLogin call methods on it, so the
     * arguments must supply it.
     */
    UserModel user;
    private String account;

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflating because bindUserInfo needs both user and account.
        Bundle bundle = getArguments();
        if (bundle != null) {
            user = (UserModel) bundle.getSerializable("user");
            account = bundle.getString("account");
        }

        rootView = inflater.inflate(R.layout.fragment_user_login, container, false);
        bindUserInfo();

        // When hosted by PasswordActivity, the header is switched into its loading state.
        if (getActivity() instanceof PasswordActivity) {
            ((PasswordActivity) getActivity()).setHeaderLoading(true);
        }

        //软键盘弹出时向下滚动
        final ScrollView mainLL = (ScrollView) rootView.findViewById(R.id.scrollview);
        // How far to scroll when the keyboard is up, taken from the scroll_size dimension.
        final float scrollSize = getResources().getDimension(R.dimen.scroll_size);
        mainLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightRootView = mainLL.getRootView().getHeight();
                int heightDetailmain = mainLL
                        .getHeight();
                // Root height minus scroll view height: a 1920 px root and a 1100 px scroll view
                // give 820, which is over 100, so the keyboard counts as open and the view scrolls
                // to scrollSize. The listener runs on every layout pass, so it scrolls again each
                // time while the keyboard stays up.
                int offset = heightRootView - heightDetailmain;
                Log.v("UserLoginFragment",
                        "detailMainRL.getRootView().getHeight() = "
                                + mainLL.getRootView().getHeight());

                Log.v("UserLoginFragment",
                        "detailMainRL.getHeight() = " + mainLL.getHeight());
                if (offset > 100) {// 两个高度差值大于100认为当前键盘弹出状态
                    Log.v("UserLoginFragment", "键盘弹出状态");
                    mainLL.smoothScrollTo(0, (int) scrollSize);
                } else {
                    Log.v("UserLoginFragment", "键盘收起状态");
                }
            }
        });

        // Shown and cancelled at once so that one dialog instance exists for the request callbacks
        // to show again.
        progressDialog = ProgressDialog.show(getActivity(), null, "登录中...");
        progressDialog.cancel();

        return rootView;
    }

    private void bindUserInfo() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.ivAvatar);
        ImageLoader.getInstance().displayImage(user.getHeadurl(), imageView, avatarOptions);

        TextView userName = (TextView) rootView.findViewById(R.id.tvUsername);
        StringBuffer buf = new StringBuffer();
        int flag = SSFUtils.isMobileOrEmail(account);
        switch (flag) {
            case SSFUtils.ACCOUNT_EMAIL:
                buf.append(account.charAt(0));
                buf.append("****");
                int index = account.indexOf('@');
                if (index > 0) {
                    buf.append(account.substring(index, account.length()));
                }
                break;
            case SSFUtils.ACCOUNT_MOBILE:
                int len = account.length();
                buf.append(account.substring(0, 3)).append("****").append(account.substring(len - 4, len));
                break;
            // An invalid account shows a toast, and the name field is set to an empty string.
            case SSFUtils.ACCOUNT_INVALID:
                Toast.makeText(getActivity(), "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        userName.setText(buf.toString());

        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.tvPswForget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back pops the fragment back stack, returning to the previous step.
                getFragmentManager().popBackStack();
                break;

            case R.id.next:
                attemptLogin();
                break;
            case R.id.tvPswForget:
                // Forgot-password opens PasswordActivity, carrying the same account and user this
                // fragment received.
                Intent intent = new Intent();
                intent.setClass(getActivity(), PasswordActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
        }
    }

    private void attemptLogin() {
        EditText editText = (EditText) rootView.findViewById(R.id.et_password);
        final String password = editText.getText().toString();
        final UpdatePopupWindow updatePopupWindow=new UpdatePopupWindow(getActivity());
        // A password that is blank after trimming gets the password_input message, and one under 6
        // trimmed characters gets password_less6. For example, "  abc12  " trims to 5 characters
        // and is rejected. The trimmed value is what gets sent.
        if (password == null || "".equals(password.trim())) {
            updatePopupWindow.updateFailed(getString(R.string.password_input));
            return;
        } else if (password.trim().length() < 6) {
            updatePopupWindow.updateFailed(getString(R.string.password_less6));
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), rootView);

        String url = "/api2/account/verify_credentials/?fmt=json";
        RequestParams params = new RequestParams();
        String accountStr = null;
        // The login identity comes from the user model, not the typed account: its mobile, or its
        // email only when mobile is null.
        if (user.getMobile() == null) {
            accountStr = user.getEmail();
        } else {
            accountStr = user.getMobile();
        }
        // The parameter name (mobile or email) follows how the chosen string classifies; an
        // invalid one stops here with a toast and sends nothing.
        switch (SSFUtils.isMobileOrEmail(accountStr)) {
            case SSFUtils.ACCOUNT_MOBILE:
                params.add("mobile", accountStr);
                break;
            case SSFUtils.ACCOUNT_EMAIL:
                params.add("email", accountStr);
                break;
            case SSFUtils.ACCOUNT_INVALID:
                Toast.makeText(getActivity(), "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
                return;
            default:
                break;
        }
        params.add("password", password.trim());
        // onStart and onFinish bracket the request with the shared progress dialog.
        HttpUtils.post(getActivity(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                progressDialog.cancel();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any network or HTTP failure shows one generic message, whatever the status code.
                updatePopupWindow.updateFailed("登录失败，请检查网络");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // 响应中含有用户密码，不记录其内容
                SSFLog.i("UserLoginFragment", "verify_credentials response received");
                BaseModel<UserLoginBean> loginBeanBaseResponse = JsonUtils.fromJson(s, new TypeToken<BaseModel<UserLoginBean>>() {
                });
                // An outer code of "10000" means the request itself went through, and the inner
                // code then gives the result: 0 signs in, 1 means a wrong password, 2 means an
                // unknown user, and other codes do nothing. A null result also does nothing. Any
                // other outer code shows the server's error text if one is present.
                if (loginBeanBaseResponse != null && "10000".equals(loginBeanBaseResponse.getCode())) {
                    UserLoginBean loginBean = loginBeanBaseResponse.getResult();
                    if (loginBean == null) {
                        return;
                    }
                    switch (loginBean.getCode()) {
                        case 0://OK
                            UserModel user = loginBean.getUser();
                            saveLoginState(user, password);
                            break;
                        case 1://密码错误
                            updatePopupWindow.updateSuccess("密码错误");
                            break;
                        case 2://不存在的用户名
                            updatePopupWindow.updateSuccess("用户不存在");
                            break;
                        default:
                            break;
                    }
                } else if (loginBeanBaseResponse != null && loginBeanBaseResponse.getError() != null) {
                    updatePopupWindow.updateFailed(loginBeanBaseResponse.getError());
                }
            }
        });
    }

    /**
     * 保存登录状态
     *
     * @param userModel 保存的相关用户信息
     * @param input     输入的密码
     */
    private void saveLoginState(UserModel userModel, String input) {
        // Every stored value is taken from the user object returned by the server, along with a
        // login flag set to true, and AppPrefs.save persists the whole map.
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("NAME", userModel.getUid());
        objectHashMap.put("USERNAME", userModel.getUsername());
        objectHashMap.put("PASSWORD", userModel.getPassword());
        objectHashMap.put("EMAIL", userModel.getEmail());
        objectHashMap.put("INPUT_PASSWORD", userModel.getPassword());
        objectHashMap.put("doubanapi", userModel.getDouban_apikey());
        objectHashMap.put("login", true);
        AppPrefs.save(getActivity(), objectHashMap);
        //设置请求所用的账号和密码
        Network.setUsername(userModel.getUid());
        Network.setPassword(userModel.getPassword());
        startActivity(new Intent(getActivity(), SSFMainActivity.class));
    }

}
