/*
 * Screen that asks whether to import the user's Douban books and runs the import on request. The
 * yes button switches to the in-progress view, starts a one-second Timer that refreshes the
 * toolbar title on the UI thread, and starts a background thread running importFromDouban. That
 * method passes its outcome as a code and text to sendMessage. The Handler built in onCreate then
 * hides the progress bar, reports the outcome and stops the timer through cancelTimer.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.parse.ErrorParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ImportDoubanBookActivity extends BaseActivity {

	private CustomerToolBar toolBar;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.main_t_diolog_douban);

		toolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
		Button buttom_from_douban_later = (Button) findViewById(R.id.from_douban_later);
		buttom_from_douban_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 豆瓣lo部分
		final View remove_from_douban = findViewById(R.id.remove_from_douban);
		final View remove_from_douban_ing = findViewById(R.id.remove_from_douban_ing);

		Button buttom_from_douban_yes = (Button) findViewById(R.id.from_douban_yes);
		buttom_from_douban_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setTDEvent("A01020401");
				remove_from_douban.setVisibility(View.GONE);
				remove_from_douban_ing.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				toolBar.setTitleText("正在导入");
				// The counter and timer are rebuilt on each tap; the first tick runs at once, then
				// one every 1000 ms.
				tickCount = 0;
				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						// A TimerTask runs on the timer's own thread, so view updates are posted
						// to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								int tick = tickCount % 4;
								String base_str = getResources().getString(R.string.remove_from_douban_ing_txt);
								if (tick == 0) {
									toolBar.setTitleText(base_str);
								} else if (tick == 1) {
									toolBar.setTitleText(base_str);
								} else if (tick == 2) {
									toolBar.setTitleText(base_str);
								} else if (tick == 3) {
									toolBar.setTitleText(base_str);
								}
								tickCount = tickCount + 1;
							}
						});
					}
				};
				timer.schedule(timerTask, 0, 1000);

				// The request blocks, so it runs off the UI thread; its outcome comes back only
				// through the handler.
				Thread thread = new Thread() {
					public void run() {
						importFromDouban();
					}
				};
				thread.start();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		// Codes 1 and 2 come with error text shown as a toast. Code 3 carries the server message,
		// shown in a dialog that back cannot dismiss and whose OK closes the screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);

				switch (msg.what) {
					case 1:
						Toast.makeText(ImportDoubanBookActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						cancelTimer();
						break;
					case 2:
						Toast.makeText(ImportDoubanBookActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						cancelTimer();
						break;
					case 3:

						try {
							remove_from_douban_ing.setVisibility(View.GONE);

							// No dialog is built once the activity is finishing, since the import
							// can end after the user has left; the timer is stopped either way.
							if (!isFinishing()) {
								new AlertDialog.Builder(ImportDoubanBookActivity.this).setMessage((String) msg.obj).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).setCancelable(false).show();
							}

							cancelTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};
	}

	private void importFromDouban() {
		ErrorParser errorParser = new ErrorParser();
		// Timeout parameters are raised just for this sync request and set back to 30000 and 50000
		// after it returns.
		Network.getNetwork(this).setHttpTimeOutParameter(120000, 180000);
		Network.getNetwork(this).httpGetUpdate("http://books.example/index.php//api2/user/syncdouban/", errorParser, this);
		Network.getNetwork(this).setHttpTimeOutParameter(30000, 50000);
		// Outcome order: a parsed ErrorInfo gives code 1, otherwise a nonempty error string gives
		// code 2, otherwise code 3 carries the plain message.
		ErrorInfo errorInfo = errorParser.getErrorInfo();
		if (errorInfo != null) {
			sendMessage(1, errorInfo.getMessage());
		} else if (errorParser.getError() != null && !"".equals(errorParser.getError())) {
			sendMessage(2, errorParser.getError());
		} else {
			sendMessage(3, errorParser.getMessage());
		}
	}

	/**
	 * The null checks let this run when no timer was started; it also resets tickCount so a later
	 * import counts from zero.
	 */
	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;

		if (timer != null) {
			timer.cancel();
		}

		timer = null;
		tickCount = 0;
	}

	Timer timer;
	TimerTask timerTask;
	int tickCount = 0;

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "P140300");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "P140300");
	}
}
