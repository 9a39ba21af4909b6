/*
 * Screen that mails the user's book list to an email address. onCreate fills the header from the
 * user JSON in preferences and prefills the email field. It also watches layout changes of the
 * root to shrink or restore the top icon as the soft keyboard opens or closes. Tapping the export
 * button checks the address and calls exportToEmail, whose callback reports the outcome through
 * toasts. The static exportFinished flag is cleared on create and checked on each resume to close
 * the screen.
 */
package com.quarivio.client.shaishufang.personal;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.service.ExportService;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.parse.MessageParser;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.Calendar;

public class ExportBookListActivity extends BaseActivity {

	// --UI 控件
	private TextView exportButton;
	private ProgressBar progressBar;
	private TextView priceTextView;
	private TextView contextTextView;
	@BindView(R.id.export_contor_icon) ImageView iconImageView;

	private EditText emailEditText;

	@BindView(R.id.rootView) RelativeLayout rootView;
	private View bookCenterView;

	private MessageParser exportResult;
	private boolean exporting = false;

	private int screenHeight = 0;
	private int keyboardThreshold = 0;

	/**
	 * Checks the trimmed address in order: empty input gets one prompt, and text without '@' gets
	 * another. Only then does the export start, so " a@b " is sent as "a@b".
	 */
	class ExportOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String email = emailEditText.getText().toString().trim();
			if (email == null || "".equals(email)) {
				Toast.makeText(ExportBookListActivity.this, "请输入邮箱地址", Toast.LENGTH_LONG).show();
			} else if (email.indexOf("@") == -1) {
				Toast.makeText(ExportBookListActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
			} else {
				exporting = true;
				exportToEmail(email);
				setTDEvent("A01020701");
			}
		}

	}

	/**
	 * Shared across instances; onCreate resets it, and whenever it is true on resume the activity
	 * finishes itself.
	 */
	public static boolean exportFinished = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.export_books);
		ButterKnife.bind(this);

		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();

		// A layout whose bottom moves by more than a third of the screen height counts as a
		// keyboard change; with a 1920-pixel display the threshold is 640.
		keyboardThreshold = screenHeight / 3;

		exportFinished = false;

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		priceTextView = (TextView) findViewById(R.id.export_centor_price);
		exportButton = (TextView) findViewById(R.id.export_contor_exportbt);
		exportButton.setOnClickListener(new ExportOnClickListener());

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH counts from zero, so one is added; parts are not padded, so the fifth day
		// of the third month gives text like year-3-5.
		int month = c.get(Calendar.MONTH) + 1;
		String dataStr = c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH);
		TextView contentTextView = (TextView) findViewById(R.id.export_centor_time);
		contentTextView.setText("更新至" + dataStr);

		bookCenterView = findViewById(R.id.export_book_centor);

		contextTextView = (TextView) findViewById(R.id.export_centor_context);

		String userJson = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");
		if (!TextUtils.isEmpty(userJson)) {
			UserModel userModel = JsonUtils.fromJson(userJson, UserModel.class);
			if(userModel!=null&&userModel.getUsername()!=null) {
				StringBuffer strBuffer = new StringBuffer(userModel.getUsername()).append("的藏书书目");
				contextTextView.setText(strBuffer.toString());
			}
		}

		emailEditText = (EditText) findViewById(R.id.export_email);

		// The email is prefilled only when the stored user has one and its validateemail value is
		// not "0"; the cursor is then moved to the end of the text.
		String userInfo = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");
		UserModel userModel = new Gson().fromJson(userInfo, UserModel.class);
		if (userModel != null && !TextUtils.isEmpty(userModel.getEmail()) && !"0".equals(userModel.getValidateemail())) {
			emailEditText.setText(userModel.getEmail());
			emailEditText.setSelection(userModel.getEmail().length());
		}

		progressBar.setVisibility(View.GONE);

        /**
         * 当键盘弹出隐藏的时候会 调用此方法。
         */
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {

                    // Shrinks the icon height from 80 dp to 0 over 600 ms with deceleration; each
                    // frame converts the animated dp value to pixels and reapplies the layout
                    // params.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(80, 0);
                    valueAnimator.setDuration(600);
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            int mValue = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
                            layoutParams.height = DisplayUtil.dp2px(ExportBookListActivity.this, mValue);
                            iconImageView.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.start();
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 80);
                    valueAnimator.setDuration(400);
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            int mValue = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
                            layoutParams.height = DisplayUtil.dp2px(ExportBookListActivity.this, mValue);
                            iconImageView.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.start();
                }
            }
        });

	}

	@Override
	public void onResume() {

		super.onResume();

		TCAgent.onPageStart(this, "P140500");

		// Checked on every resume, not just on creation, so coming back to this screen after the
		// flag was set closes it.
		if (exportFinished) {
			finish();
		}

	}

	private void exportToEmail(String email) {

		// The same MessageParser is handed to the service to fill and is then read in onResult. A
		// nonempty error wins over a nonempty message, and when both are empty a generic failure
		// toast is shown.
		exportResult = new MessageParser();
		ExportService.getInstance().exportBookList(email, new HttpCallback() {

			@Override
			public void onResult(BaseParser result) {
				exporting = false;
				if (exportResult.getError() != null && !"".equals(exportResult.getError())) {
					Toast.makeText(ExportBookListActivity.this, exportResult.getError(), Toast.LENGTH_LONG).show();
				} else if (exportResult.getMessage() != null && !"".equals(exportResult.getMessage())) {
					Toast.makeText(ExportBookListActivity.this, exportResult.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ExportBookListActivity.this, "导出失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(String errorMessage) {
				exporting = false;
				Toast.makeText(ExportBookListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}, exportResult);

	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "P140500");
	}

}
