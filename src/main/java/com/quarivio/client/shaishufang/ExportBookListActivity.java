/*
 * Lets the user request an email export of their book list. onCreate fills the screen with today's
 * date, a label built from the stored user JSON and the last used email from preferences. The
 * export button checks the address and then calls sendExportEmail, which sends it through
 * ExportService and shows a toast built from the ExportResult. The static finishOnResume flag lets
 * other code close this screen on its next resume.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.service.ExportService;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.ExportResult;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;

/**
 * 导出界面
 */
public class ExportBookListActivity extends BaseActivity {
	// 标题
	private TextView titleView;
	// 返回
	private View backButton;
	// 进度条
	private ProgressBar progressBar;
	// 中心view
	private View exportCenterView;
	// 底部导出button
	private TextView exportButton;

	/** 更新内容说明 */
	private TextView contentText;

	/** 导出内容价格 */
	private TextView priceText;

	/** 邮箱 */
	private EditText emailInput;

	/** 导出请求结果存放 */
	private ExportResult exportRequest;

	/** 是否已经处于导出状态 */
	private boolean exporting = false;

	/** 是否在onresume回调里调用finish */
	public static boolean finishOnResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_books_old);
		// The flag is static and outlives earlier instances, so it is reset here to keep a
		// leftover true from closing a new screen.
		finishOnResume = false;
		// 顶部
		titleView = (TextView) findViewById(R.id.center_text);
		titleView.setText("导出书目");
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.VISIBLE);

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		priceText = (TextView) findViewById(R.id.export_centor_price);
		exportButton = (TextView) findViewById(R.id.export_contor_exportbt);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only checks are a non-empty trimmed address that contains "@".
				String email = emailInput.getText().toString().trim();
				if (email == null || "".equals(email)) {
					Toast.makeText(ExportBookListActivity.this, "请输入邮箱地址", Toast.LENGTH_LONG).show();
				} else if (email.indexOf("@") == -1) {
					Toast.makeText(ExportBookListActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
				} else {
					// exporting is set here and cleared in both callbacks.
					exporting = true;
					sendExportEmail(email);
				}
			}
		});

		// 时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so month index 8
		// on day 3 gives "…-9-3".
		int month = calendar.get(Calendar.MONTH) + 1;
		String timeString = calendar.get(Calendar.YEAR) + "-" + month + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		((TextView) findViewById(R.id.export_centor_time)).setText("更新至"
				+ timeString);
		// 中心内容
		exportCenterView = findViewById(R.id.export_book_centor);
		contentText = (TextView) findViewById(R.id.export_centor_context);
		// If the stored user JSON is empty or does not parse to a UserModel, the content label
		// keeps its text from the layout.
		String user = AppPrefs.getString(this, "json_userinfo", "");
		// 显示用户名
		if (!TextUtils.isEmpty(user)) {
			UserModel userModel = JsonUtils.fromJson(user, UserModel.class);
			if (userModel != null) {
				String username = userModel.getUsername();
				if(TextUtils.isEmpty(username)){
					contentText.setText("藏书数目");
				}else{
					StringBuffer sb=new StringBuffer(username).append("的藏书书目");
					contentText.setText(sb.toString());
				}
			}
		}

		emailInput = (EditText) findViewById(R.id.export_email);
		// A stored email is prefilled and the caret is moved to its end.
		String email = AppPrefs.getString(this, "EMAIL", null);
		if (email != null && !"".equals(email)) {
			emailInput.setText(email);
			// 定位焦点
			emailInput.setSelection(email.length());
		}
		progressBar.setVisibility(View.GONE);
	}


	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, TalkingDataConstants.ExportBookListActivity);

		// Checked on every resume, so setting the flag elsewhere closes this screen when the user
		// comes back to it.
		if (finishOnResume) {
			finish();
		}
	}

	/**
	 * 导出图书请求
	 */
	private void sendExportEmail(String email) {
		// A new ExportResult is used for each request and read in onSuccess. Its result text is
		// shown first, then its message, then "导出失败" when both are empty.
		exportRequest = new ExportResult();
		ExportService.getInstance().exportBookList(email, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResponse response) {
				exporting = false;
				if (!TextUtils.isEmpty(exportRequest.getResult())) {
					Toast.makeText(ExportBookListActivity.this, exportRequest.getResult(), Toast.LENGTH_LONG).show();
				} else if (!TextUtils.isEmpty(exportRequest.getMessage())) {
					Toast.makeText(ExportBookListActivity.this, exportRequest.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ExportBookListActivity.this, "导出失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String error) {
				exporting = false;
				Toast.makeText(ExportBookListActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}, exportRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.ExportBookListActivity);
	}
}
