/*
 * Takes a phone number, asks the server whether it belongs to an existing user, then requests an
 * SMS code and opens VerifyCodeActivity. The PageType extra (1, 3, 4 or 6, with 3 as the default)
 * chooses both the page layout and the decision taken on the server's answer. The confirm button
 * leads to onClick, which validates the number and calls checkAccount. That step either shows a
 * dialog or toast, or calls submitAccount with a status of "1" to "4". When sendSmsCode succeeds,
 * submitAccount starts VerifyCodeActivity with the number and page type. The activity listens on
 * EventBus from onCreate until onDestroy, so a CloseOcrEvent finishes it.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PhoneAccountActivity extends BaseActivity {

	@BindView(R.id.accountEditText)
	ClearEditText accountEditText;
	@BindView(R.id.confirmButton)
	Button confirmButton;
	@BindView(R.id.phoneTextView)
	TextView phoneTextView;
	@BindView(R.id.phoneHintTextView)
	TextView phoneHintTextView;
	@BindView(R.id.rootView)
	LinearLayout rootView;
	@BindView(R.id.accountTextView)
	TextView accountTextView;

	private String phone;
	/**
	 * Chooses the layout in setupPage and the branches in checkAccount and submitAccount; it is 3
	 * when the extra is absent.
	 */
	private int pageType;
	private String uid;
	private String extraValue;
	private String loginType;// 登陆方式
	private String thirdPartyName;//第三方登陆名称
	/**
	 * When present, this number is checked in place of the typed text.
	 */
	private String mobile;
	/**
	 * Defaults to 2 and is forwarded only on the type 6 path.
	 */
	private int changeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_account);
		// Paired with the unregister in onDestroy, so events arrive only while the activity
		// exists.
		EventBus.getDefault().register(this);
		// Must run before setupPage, which uses the bound views.
		ButterKnife.bind(this);
		pageType = getIntent().getIntExtra("PageType", 3);
		uid = getIntent().getStringExtra("uid");
		extraValue = getIntent().getStringExtra("");
		loginType = getIntent().getStringExtra("type");
		mobile = getIntent().getStringExtra("Mobile");
		changeType = getIntent().getIntExtra("ChangeType", 2);
		setupPage();
	}

	private void setupPage() {
		accountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length gates the button, e.g. 10 characters keep it disabled and 11
				// enable it; the format is checked in onClick.
				if (accountEditText.getText().length() >= 11) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		if (pageType == 4) {
			phoneTextView.setText("");
			phoneHintTextView.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(false);
			CommonUtils.showSoftInputFromWindow(this, accountEditText);
			CommonUtils.setTouchListener(this, rootView);
		} else if (pageType == 6) {
			phoneTextView.setText("为了账户安全，请验证身份");
			phoneHintTextView.setVisibility(View.GONE);
			accountEditText.setVisibility(View.GONE);
			accountTextView.setVisibility(View.VISIBLE);
			accountEditText.setText(CommonUtils.settingphone(mobile));
			accountTextView.setText(CommonUtils.settingphone(mobile));
		} else {
			phoneTextView.setText("输入您的手机号码");
			phoneHintTextView.setVisibility(View.GONE);
			confirmButton.setEnabled(false);
			CommonUtils.showSoftInputFromWindow(this, accountEditText);
			CommonUtils.setTouchListener(this, rootView);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseOcr(CloseOcrEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@OnClick(R.id.confirmButton)
	public void onClick() {
		KeyboardUtils.hideKeyboard(mContext, accountEditText);
		// On the type 6 page the raw Mobile extra is checked, not the formatted text in the edit
		// box.
		if (mobile == null) {
			phone = accountEditText.getText().toString().trim();
		} else {
			phone = mobile;
		}
		// Only a non-empty number that passes isMobile reaches the server.
		if (phone.isEmpty()) {
			ToastUtils.showToast("请输入手机号码");
		} else if (!RegularValidateUtils.isMobile(phone)) {
			ToastUtils.showToast("手机号码有误");
		} else {
			checkAccount(phone);
		}
	}

	/**
	 * The accountStatus values "1" to "4" come from checkAccount. The request runs on the io
	 * scheduler and its result is handled on the main thread.
	 */
	private void submitAccount(String accountStatus) {
		ApiServiceHolder.getService()
				.sendSmsCode(phone, accountStatus)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Failures are shown in the popup window anchored to the edit box, and no
						// screen is opened.
						mUpdatePopupWindow.showFailure(accountEditText, e.getMessage());
					}

					@Override
					public void onNext(Object o) {
						handleResult((HttpResult<Object>) o);
					}

					public void handleResult(HttpResult<Object> result) {
						// Type 4 forwards the uid, "" and type extras of this activity's own
						// intent. Type 6 adds ChangeType. Types 3 and 1 send only the number and
						// page type. Any other type opens nothing.
						if (pageType == 4) {
							Intent intent = new Intent(mContext, VerifyCodeActivity.class);
							intent.putExtra("Mobile", phone);
							intent.putExtra("PageType", 4);
							intent.putExtra("uid", getIntent().getStringExtra("uid"));
							intent.putExtra("", getIntent().getStringExtra(""));
							intent.putExtra("type", getIntent().getStringExtra("type"));
							startActivity(intent);
						} else if (pageType == 6) {
							Intent intent = new Intent(mContext, VerifyCodeActivity.class);
							intent.putExtra("Mobile", phone);
							intent.putExtra("ChangeType", changeType);
							intent.putExtra("PageType", 6);
							startActivity(intent);
						} else if (pageType == 3) {
							Intent intent = new Intent(mContext, VerifyCodeActivity.class);
							intent.putExtra("Mobile", phone);
							intent.putExtra("PageType", 3);
							startActivity(intent);
						} else if (pageType == 1) {
							Intent intent = new Intent(mContext, VerifyCodeActivity.class);
							intent.putExtra("Mobile", phone);
							intent.putExtra("PageType", 1);
							startActivity(intent);
						}
					}
				});
	}

	private void checkAccount(String phone) {
		// subscribeOn affects only the source whatever its place in the chain, so the request
		// still runs on io and the callbacks on the main thread.
		ApiServiceHolder.getService()
				.checkNewUser(phone)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.compose(bindToLifecycle())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						mUpdatePopupWindow.showFailure(confirmButton, e.getMessage());
					}

					@Override
					public void onNext(Object o) {
						handleResult((HttpResult<IsNewUserBean>) o);
					}

					public void handleResult(HttpResult<IsNewUserBean> result) {
						// Isnew 0 is the branch the dialog texts call an already registered
						// number.
						if (result.getResult().getIsnew() == 0) {
							// Type 1 sends no code here; the positive button opens
							// LoginAccountActivity.
							if (pageType == 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(accountEditText.getText().toString().trim() + "该手机号已注册，是否直接登录").setCancelable(false);
								builder.setPositiveButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(mContext, LoginAccountActivity.class);
										startActivity(intent);
									}
								});
								builder.setNegativeButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								builder.show();
							} else if (pageType == 6) {
								submitAccount("2");
							} else if (pageType == 3) {
								submitAccount("3");
							} else if (pageType == 4) {
								// Only "qq" gives "QQ"; null and "weixin" give the empty string,
								// and any other value leaves the previous value in place.
								if (loginType == null) {
									thirdPartyName = "";
								} else {
									if (loginType.equals("qq")) {
										thirdPartyName = "QQ";
									} else if (loginType.equals("weixin")){
										thirdPartyName = "";
									}
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(accountEditText.getText().toString().trim() + "该账号已存在，是否与" + thirdPartyName + "").setCancelable(false);
								builder.setPositiveButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										submitAccount("4");
									}
								});
								builder.setNegativeButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								builder.show();
							}
						} else {
							// For a number not treated as registered, type 1 and type 4 send a
							// code at once and type 6 only shows a toast. Any other type,
							// including 3, asks the user to confirm before sending "1".
							if (pageType == 1) {
								submitAccount("1");
							} else if (pageType == 6) {
								ToastUtils.showToast("该手机号尚未注册");
							} else if (pageType == 4) {
								submitAccount("4");
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(accountEditText.getText().toString().trim() + "该手机号尚未注册，是否继续完成注册").setCancelable(false);
								builder.setPositiveButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										submitAccount("1");
									}
								});
								builder.setNegativeButton("", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								builder.show();
							}
						}
					}
				});
	}
}
