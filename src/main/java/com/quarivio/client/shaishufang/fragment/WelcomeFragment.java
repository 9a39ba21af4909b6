/*
 * The welcome screen offers several ways in: an account field checked against the server, a
 * visitor entry, and third-party sign-in through QQ, Weibo, WeChat and a web-based Douban page.
 * Every button routes through onClick to one method per option. Account entry asks the server
 * whether the account is new, then either pushes a password fragment onto the back stack or opens
 * the registration activity. QQ and Weibo results arrive through onActivityResult and their
 * listeners, which pass the platform token to requestSsoLogin; a successful server reply reaches
 * completeLogin, which stores credentials and replaces the current activity with the main one.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.LoginOrRegisterActivity;
import com.quarivio.client.shaishufang.OAuthLoginActivity;
import com.quarivio.client.shaishufang.PasswordActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.model.QQModel;
import com.quarivio.client.shaishufang.model.SSOLoginBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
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

import org.apache.http.Header;

/**
 * The fragment is its own click listener for every button wired in initViews.
 */
public class WelcomeFragment extends BaseAppFragment implements
        View.OnClickListener {

    /**
     * Set in onCreateView and read by initViews and loginByAccount, so both must run only after
     * inflation.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        SSFLog.i("WelcomeFragment", "onCreateView");
        // Must follow the inflate call, since initViews looks up children of rootView.
        initViews();
        return rootView;
    }

    // QQ
    private Tencent tencent;

    // SINA
    private SsoHandler ssoHandler;

    // SINA
    private AuthInfo authInfo;

    // Wechat
    private IWXAPI wxApi;

    /**
     * Creates the QQ, Weibo and WeChat handles once per view creation, so the login methods and
     * onActivityResult find them non-null on the first tap.
     */
    private void initViews() {
        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.login_qq).setOnClickListener(this);
        rootView.findViewById(R.id.login_sina).setOnClickListener(this);
        rootView.findViewById(R.id.login_douban).setOnClickListener(this);
        rootView.findViewById(R.id.login_wechat).setOnClickListener(this);
        // QQ
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                getActivity());
        // SINA
        authInfo = new AuthInfo(
                getActivity(),
                "YOUR_SINA_APP_KEY",
                "http://booksite.example/index.php/api2/sso/callback",
                "all,email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Wechat
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        initBaseViews();
        rootView.findViewById(R.id.visitor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; an id with no case falls to default and does nothing.
        switch (v.getId()) {
        case R.id.next:
            loginByAccount();
            break;
        case R.id.visitor:
            enterAsVisitor();
            break;
        case R.id.login_sina:
            loginSina();
            break;
        case R.id.login_qq:
            loginQQ();
            break;
        case R.id.login_douban:
            loginDouban();
            break;
        case R.id.login_wechat:
            loginWechat();
            break;

        default:
            break;
        }
    }

    private void enterAsVisitor() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PasswordActivity.class);
        // Request code 100 returns through onActivityResult, which has no branch for it; it
        // reaches the Weibo handler only if one exists, and then super.
        startActivityForResult(intent, 100);
    }

    private void loginWechat() {
        // This method only sends the request to WeChat; no code in this class receives the reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ea74c803-1a14-1d5f-8e16-993ef94b6d80";
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        wxApi.sendReq(req);
    }

    private void loginDouban() {
        // Unlike QQ and Weibo, this flow runs in OAuthLoginActivity with a login URL and a source
        // id, and no token comes back to this fragment.
        Intent intent = new Intent(getActivity(), OAuthLoginActivity.class);
        intent.putExtra("com.quarivio.client.loginURL",
                "http://booksite.example/index.php/api2/login/index?fromid=douban");
        intent.putExtra("shaishufang.from.id", "douban");
        startActivity(intent);
    }

    private void loginSina() {
        // A new handler is built on every tap and kept in the field so onActivityResult can
        // forward the authorization result to it.
        ssoHandler = new SsoHandler(getActivity(), authInfo);
        ssoHandler.authorize(new SinaAuthListener());
    }

    private void loginQQ() {
        SSFLog.i("WelcomeFragment", "loginQQ");
        // The result reaches qqListener either directly or later through
        // Tencent.onActivityResultData.
        tencent.login(getActivity(), "all", qqListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login / API request codes
        if (requestCode == 11101
                || requestCode == 10102) {
            // Forwarding with the same qqListener lets the token reach requestSsoLogin when QQ
            // answers through an activity result.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // ssoHandler stays null until the Weibo button has been pressed; after that every activity
        // result, including the QQ codes and the visitor's 100, is also passed to it.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only onComplete does work; errors and cancellations are ignored without any message.
     */
    QQAuthListener qqListener = new QQAuthListener() {

        @Override
        public void onComplete(Object values) {
            if (values != null) {
                // The callback object's string form is parsed as JSON; its openid becomes t_id and
                // the target is fixed to "qq".
                QQModel value = JsonUtils.fromJson(values.toString(),
                        QQModel.class);
                requestSsoLogin(value.getOpenid(), value.getAccess_token(),
                        value.getExpires_in(), "qq");
            }

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

    };

    private void loginByAccount() {
        EditText etAccount = (EditText) rootView.findViewById(R.id.et_username);
        final String account = etAccount.getText().toString();

        // A blank or whitespace-only entry shows a popup and sends no request.
        if (account == null || "".equals(account.trim())) {
            new UpdatePopupWindow(getActivity()).updateFailed("请输入手机号码/邮箱");
            return;
        }
        
        // Any result other than ACCOUNT_INVALID lets the request go ahead; the same value is later
        // passed to the registration screen as the "action" extra.
        int action = SSFUtils.isMobileOrEmail(account.trim());

        switch (action) {
        case SSFUtils.ACCOUNT_INVALID:
            new UpdatePopupWindow(getActivity()).updateFailed("请检查后输入您的手机号或者邮箱地址");
            return;

        default:
            break;
        }
        // Both response callbacks hide the loader again, so every path that reaches the request
        // ends the loading state.
        showLoading(true);
        KeyboardUtils.hideKeyboard(getActivity(), rootView);
        boolean result = AppPrefs.putString(getActivity(),
                "", account.trim());
        SSFLog.i("WelcomeFragment", account.trim() + result);

        RequestParams params = new RequestParams();
        // The server receives the trimmed account in "m", with the response format set to JSON.
        params.add("m", account.trim());
        params.add("fmt", "json");

        HttpUtils.get(getActivity(), "/index.php/api2/account/isnew", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                showLoading(false);
                SSFLog.i("WelcomeFragment", body);
                BaseModel<IsNewUserBean> value = JsonUtils.fromJson(body,
                        new TypeToken<BaseModel<IsNewUserBean>>() {
                        });
                // Only the code "10000" counts as success; otherwise a non-null error text is
                // toasted, and an unparsable body ends with nothing shown beyond hiding the
                // loader.
                if (value != null && "10000".equals(value.getCode())) {
                    FragmentTransaction transaction;
                    IsNewUserBean isNewBean = value.getResult();
                    // isnew 0 means an existing user, who goes to UserLoginFragment; 1 opens
                    // registration; any other value is ignored.
                    switch (isNewBean.getIsnew()) {
                    case 0:
                        transaction = getFragmentManager().beginTransaction();
                        UserModel userBean = isNewBean.getUser();
                        UserLoginFragment userLoginFragment = new UserLoginFragment();

                        Bundle args = new Bundle();
                        // The account placed here is the text as typed, not the trimmed copy sent
                        // to the server.
                        args.putString("account", account);
                        args.putSerializable("user", userBean);
                        userLoginFragment.setArguments(args);

                        setTransitionAnimation(transaction);
                        transaction.replace(R.id.rl_content, userLoginFragment,
                                "UserLoginFragment");
                        // Adding to the back stack lets Back return from the password fragment to
                        // this welcome screen.
                        transaction.addToBackStack("UserLoginFragment");
                        transaction.commit();

                        break;
                    // 启动注册流程
                    case 1:
                        final Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                LoginOrRegisterActivity.class);
                        intent.putExtra("action", action);
                        // Together with the action extra, tells the registration activity what the
                        // user typed and whether it was judged a phone number or an email address.
                        intent.putExtra("phone_or_email", account);
                        startActivity(intent);
                        break;

                    default:
                        break;
                    }
                } else if (value != null
                        && value.getError() != null) {
                    Toast.makeText(getActivity(),
                            value.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String body, Throwable error) {
                showLoading(false);
                // The response may arrive after the fragment is detached, when getActivity returns
                // null and no toast can be shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity(),
                            String.valueOf(statusCode), Toast.LENGTH_SHORT)
                            .show();
            }
        });
    }

    /**
     * Logs in at the server with an access token from a third-party
     * platform; target names the platform.
     */
    final void requestSsoLogin(final String t_id, final String access_token,
            final String expires_in, final String target) {
        // The platform's user id, token and expiry are sent as received, with target naming the
        // platform.
        RequestParams params = new RequestParams();
        params.add("t_id", t_id);
        params.add("access_token", access_token);
        params.add("expires_in", expires_in);
        params.add("target", target);
        params.add("fmt", "json");
        HttpUtils.get(getActivity(), "/index.php/api2/sso", params,
                new SSFResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String body) {
                BaseModel<SSOLoginBean> value = JsonUtils.fromJson(
                        body, new TypeToken<BaseModel<SSOLoginBean>>() {
                        });
                // On code "10000" the result fields go to completeLogin; for example the server's
                // uid becomes name, and username fills both username and usernameCN.
                if (value != null && "10000".equals(value.getCode())) {
                    SSOLoginBean bean = value.getResult();
                    WelcomeFragment.this.completeLogin(bean.getUid(),
                            bean.getUsername(), bean.getPassword(),
                            bean.getUsername(), bean.getHeadurl(),
                            String.valueOf(bean.getNewuser()),
                            bean.getDouban_apikey());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String body, Throwable error) {
                // The HTTP status code is shown as the only failure message.
                Toast.makeText(WelcomeFragment.this.getActivity(),
                        String.valueOf(statusCode), Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }

    /**
     * Persists the session, then starts the main activity; name receives the server uid from
     * requestSsoLogin.
     */
    private void completeLogin(String name, String username, String password,
            String usernameCN, String portraitURL, String newuser,
            String douban_apikey) {
        SSFLog.i("WelcomeFragment", name);
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("NAME", name);
        values.put("PASSWORD", password);
        values.put("USERNAME", username);
        // These flag values are the same for every platform that reaches this method.
        values.put("sinano", true);
        values.put("douban", "sina");
        values.put("have", "NO");
        values.put("doubanapi", douban_apikey);
        values.put("name_sina", name);
        values.put("pass_sina", password);
        values.put("login", true);
        AppPrefs.save(getActivity(),
                values);
        // The Network credentials are set before HttpClientHelper.reset runs.
        Network.setUsername(name);
        Network.setPassword(password);
        HttpClientHelper.reset();
        Intent main = new Intent(getActivity(), SSFMainActivity.class);
        startActivity(main);
        // Finishing the host activity keeps Back in the main screen from returning to the welcome
        // screen.
        getActivity().finish();
    }

    /**
     * Receives the Weibo authorization result after the SsoHandler completes.
     */
    class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            String uid = values.getString("uid");
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // The token is parsed from the same Bundle and written through AccessTokenKeeper
            // before the server login request is sent.
            Oauth2AccessToken accessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            AccessTokenKeeper.writeAccessToken(
                    getActivity().getApplicationContext(), accessToken);
            // Weibo passes null as target, whereas the QQ path passes "qq".
            requestSsoLogin(uid, token, expires_in, null);
        }

        @Override
        public void onCancel() {
            // The application context is used for this toast.
            Toast.makeText(getActivity().getApplicationContext(),
                    "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getActivity(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();

        }

    }

    /**
     * Empty implementations of all three callbacks, so qqListener overrides only the ones it
     * needs.
     */
    class QQAuthListener implements IUiListener {

        @Override
        public void onComplete(Object values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

}
