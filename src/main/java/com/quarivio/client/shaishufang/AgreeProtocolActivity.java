/*
 * Asks the user to accept the user agreement before going on. The agreement button opens
 * AgreementActivity. Accepting sends a GET for notice "1" and closes the screen when the request
 * succeeds or fails with status 500. Declining, or pressing back, shows a confirmation dialog
 * whose OK button calls exit().
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.SSFLog;

import org.apache.http.Header;

public class AgreeProtocolActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = AgreeProtocolActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_protocol_old);
		findViewById(R.id.btnAgreement).setOnClickListener(this);
		findViewById(R.id.btnAgreeYes).setOnClickListener(this);
		findViewById(R.id.btnAgreeNo).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAgreement://用户协议
			Intent intent = new Intent();
			intent.setClass(AgreeProtocolActivity.this,
					AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btnAgreeYes://同意
			fetchNotice( "1" );
			break;
		case R.id.btnAgreeNo://不同意
			showExitDialog();
			break;
		 default:
			 break;
		}
	}
	
	/**
	 * 退出对话框
	 */
	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setMessage(getString(R.string.loginout_sure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								exit();
							}
						})
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}
	@Override
	public void onBackPressed() {
		// Back never simply closes this screen; it always goes through the exit confirmation.
		showExitDialog();
	}
	
	
	/**
	 * The response body is only logged; success closes the screen, and any failure other than 500
	 * leaves the user here to try again.
	 */
	private void fetchNotice( String nid ){
		HttpUtils.get(this, "/api2/publictimeline/userconsolenotice/nid/" + nid,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if( statusCode == 500 ){
							finish();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						SSFLog.i( TAG, responseString );
						System.out.println( responseString );
						finish();
					}
				});
	}
	
}
