/*
 * A screen the user must answer: they can open the agreement text, confirm, or log out. Confirming
 * calls getUserConsoleNotice and finishes the screen whether the call succeeds or fails. Back and
 * the logout link both open a dialog that cannot be dismissed by touching outside it, and its
 * positive button calls exit.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AgreeProtocolActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = AgreeProtocolActivity.class.getSimpleName();
    @BindView(R.id.toAgreementTextView)
    TextView toAgreementTextView;
    @BindView(R.id.logoutTextView)
    TextView logoutTextView;
    @BindView(R.id.confirmButton)
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_protocol);
        ButterKnife.bind(this);

    }

    /**
     * setCancelable(false) means only the two buttons close the dialog; the positive button calls
     * exit, the negative one just cancels.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loginout_sure))
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Back does not call super, so it never leaves the screen directly; it asks about logging out
     * instead.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * In RxJava the place of subscribeOn in the chain does not matter: the request runs on the io
     * scheduler and its callbacks arrive on the main thread.
     */
    private void confirmAgreement(){
        ApiServiceHolder.getService().getUserConsoleNotice()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also finishes the screen, so the user is not left on
                        // it.
                        finish();
                    }

                    @Override
                    public void onNext(HttpResult response) {

                        handleConfirmResult(response);
                    }
                });
    }
    /**
     * The response body is not read; any reply closes the screen.
     */
    private void handleConfirmResult(HttpResult response) {
        finish();
    }
    /**
     * The binding class routes clicks on all three views here, and the switch on the view id picks
     * the action.
     */
    @Override
    @OnClick({R.id.toAgreementTextView, R.id.logoutTextView,R.id.confirmButton})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toAgreementTextView:
                Intent intent = new Intent();
                intent.setClass(this, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.confirmButton:
                confirmAgreement();
                break;
            case R.id.logoutTextView:
                showExitDialog();
                break;
        }
    }


}
