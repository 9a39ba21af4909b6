/*
 * Shows a confirm and cancel screen that slides in from the bottom, and on confirm sends the
 * string from the intent extra "K" to the QR-code login request. The request runs on the io
 * scheduler, delivers its result on the main thread, and is tied to the activity lifecycle. A
 * success value of "1" shows a toast and closes the screen, and an error shows the failure popup.
 * Cancel and back both close the screen; back also slides it out downward.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.SuccessResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


public class LoginConfirmActivity extends BaseActivity {

  @BindView(R.id.confirmButton)
  Button confirmButton;
  @BindView(R.id.cancelButton)
  Button cancelButton;

  private String confirmData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
    setContentView(R.layout.activity_login_confirm);
    ButterKnife.bind(this);
    // The extra is read once here; if it is absent, confirmData is null and that null is sent
    // unchanged with the request.
    confirmData = getIntent().getStringExtra("K");
  }

  /**
   * 发送登录确认
   */
  private void sendConfirm() {
    ApiServiceHolder.getService()
        .loginWithQrCode(confirmData)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<HttpResult<SuccessResult>>bindToLifecycle())
        .subscribe(new Subscriber<HttpResult<SuccessResult>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // The failure popup is anchored on the confirm button and shows the exception message.
            mUpdatePopupWindow.showFailure(confirmButton, e.getMessage());
          }

          @Override
          public void onNext(HttpResult<SuccessResult> successResultHttpResult) {
            handleResult(successResultHttpResult);
          }

          public void handleResult(HttpResult<SuccessResult> successResultHttpResult) {
            // Any success value other than "1" leaves the screen open and shows nothing, so the
            // user can press confirm again.
            if ("1".equals(successResultHttpResult.getResult().getSuccess())) {
              ToastUtils.showToast("");
              finish();
            }
          }
        });
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Called after super so that the downward slide applies to the finish the back press just
    // triggered.
    overridePendingTransition(0, R.anim.activity_out_from_bottom);
  }

  @OnClick({R.id.confirmButton, R.id.cancelButton})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.confirmButton:
        sendConfirm();
        break;
      case R.id.cancelButton:
        finish();
        break;
    }
  }
}
