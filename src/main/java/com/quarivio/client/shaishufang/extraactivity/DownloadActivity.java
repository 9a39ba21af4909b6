/*
 * Downloads a new app version and hands the downloaded file to the package installer. Download
 * state is kept in public static fields (the flags, the counters and the task itself), so it lasts
 * beyond one instance of the screen: onCreate either starts a Network.DownloadNewVersion task or
 * rebuilds its views from those fields and attaches its own Handler to the task already running.
 * The task reports through that Handler; arg1 is the percent, arg2 is stored in bytesRead and what
 * is stored in status. The cancel, retry and install buttons swap visibility as the state moves
 * between running, failed and succeeded.
 */
package com.quarivio.client.shaishufang.extraactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import java.io.File;

public class DownloadActivity extends Activity {
	/**
	 * Static so that a later instance of the screen can reach the running task and attach its
	 * handler with setHandler.
	 */
	public static Network.DownloadNewVersion downloadTask;
	private static final String TAG = DownloadActivity.class.getSimpleName();
	/**
	 * False while the screen is paused and true while it is resumed.
	 */
	public static boolean isActive = true;
	public static boolean downloadStarted = false;
	public static boolean downloadSucceeded = false;
	public static boolean downloadFailed = false;
	public static boolean isDownloading = false;
	public static boolean downloadEnabled = true;
	/**
	 * When true, leaving asks for confirmation in a dialog; when false, leaving calls
	 * Network.Notifi and finishes at once.
	 */
	public static boolean confirmOnExit = false;
	/**
	 * The last values received by the handler, kept so a reopened screen can redraw the progress
	 * without waiting for the next message.
	 */
	public static int bytesRead = 0;
	public static int status = 0;
	public static int progress = 0;
	/**
	 * Every task started here, on first open or on retry, is executed with this address.
	 */
	public static String downloadUrl = "";
	public Handler handler;
	private TextView percentView,sizeView,statusView,alert;
	private ProgressBar progressbar;
	private View cancelButton,redownButton,installButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadbg);
		// Builds shaishufang/cache on external storage one level at a time, because mkdir does not
		// create missing parents; the install button looks for ktemp.kpg in this folder.
		File file = new File(Environment.getExternalStorageDirectory(),"shaishufang");
		if(!file.exists()){
			file.mkdir();
		}
		file = new File(file,"cache");
		if(!file.exists()){
			file.mkdir();
		}
		Network.getNetwork(this).cancelNotification(this);
		percentView = (TextView) findViewById(R.id.textView1);
		cancelButton = findViewById(R.id.dl_button_cancel);
		redownButton = findViewById(R.id.dl_button_redown);
		installButton = findViewById(R.id.dl_button_install);
		sizeView = (TextView) findViewById(R.id.textView2);
		statusView = (TextView) findViewById(R.id.textView3);
		alert = (TextView) findViewById(R.id.downloade_alert);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any message from the task clears isDownloading, whatever it reports.
				DownloadActivity.isDownloading = false;
				// A failure takes precedence: the counters are not updated and only the retry
				// button is offered.
				if(downloadFailed){
					alert.setText(getString(R.string.download_failed)+"！");
					cancelButton.setVisibility(View.GONE);
					redownButton.setVisibility(View.VISIBLE);
				}else{
					if(downloadSucceeded){
						alert.setText(getString(R.string.download_succeed)+"！");
						installButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
					}
					// For example, arg1 = 42 shows "42%" and sets the bar to 42.
					percentView.setText(msg.arg1+"%");
					sizeView.setText(""+msg.arg2);
					statusView.setText(""+msg.what);
					bytesRead = msg.arg2;
					status = msg.what;
					progress = msg.arg1;
					progressbar.setProgress(msg.arg1);
				}

			}
		};

		installButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(downloadSucceeded){

					
					// The downloaded file lives on external storage, so installing cannot go ahead
					// while it is not mounted.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						new AlertDialog.Builder(DownloadActivity.this)
						.setTitle(getString(R.string.notice))
						.setMessage(getString(R.string.sdcard_unuseful))
						.setPositiveButton(getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

						return;
					}

					File file0 = new File(Environment
							.getExternalStorageDirectory()
							+ "/shaishufang/cache/ktemp.kpg");
					if(file0.exists()){

						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						i.setAction(Intent.ACTION_VIEW);

						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							Uri contentUri = FileProvider.getUriForFile(DownloadActivity.this,getString(R.string.provider_authority), file0);
							SSFLog.i("DOWNLOAD",contentUri.getPath());
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							i.setDataAndType(contentUri,  "application/vnd.android.package-archive");
						}else {
							i.setDataAndType(Uri.fromFile(file0),  "application/vnd.android.package-archive");
						}
						startActivity(i);

					}else{

						new AlertDialog.Builder(DownloadActivity.this)
						.setTitle(getString(R.string.notice))
						.setMessage(getString(R.string.file_notFound))
						.setPositiveButton(getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();


					}

				}

			}
		});

		CustomerToolBar toolBar=(CustomerToolBar)findViewById(R.id.customerToolBar);
		toolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				// Same rule as onBackPressed, applied to the toolbar's back arrow.
				if(!confirmOnExit){
					Network.getNetwork(DownloadActivity.this).Notifi();
					DownloadActivity.this.finish();
				}else{
					new AlertDialog.Builder(DownloadActivity.this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.download_loginout))
							.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DownloadActivity.this.finish();
								}
							}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				}		}
		});
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				redownButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				// downloadSucceeded is reset only if cancel reports that it took effect; the
				// screen switches to the failed layout either way.
				boolean cancelled = downloadTask.cancel(true);
				downloadTask.myCancel();
				if(cancelled){
					downloadSucceeded = false;
				}
				// The same failed layout is used for a storage error and for a failed download
				// restored on reopen: the percent moves into statusView and the percent and size
				// views are hidden.
				alert.setText(getString(R.string.download_failed)+"！");
				statusView.setText(""+progress+"%");
				percentView.setVisibility(View.GONE);
				findViewById(R.id.download_mid).setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);
				redownButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);

			}
		});

		redownButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    // Retry checks storage first; without it, only a dialog is shown and the state is
			    // left unchanged.
			    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			    	new AlertDialog.Builder(DownloadActivity.this)
			    	.setTitle(getString(R.string.notice))
			    	.setMessage(getString(R.string.sdcard_unuseful))
			    	.setPositiveButton(getString(R.string.button_ok),  
			    			new DialogInterface.OnClickListener() {  
			    		@Override  
			    		public void onClick(DialogInterface dialog, int which) {  

			    		}  
			    	}).show();

			    }else{

				redownButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				// Resets the counters and the failed flag so the handler and a reopened screen
				// start from zero rather than from the stopped download.
				bytesRead = 0;
				status = 0;
				progress = 0;
				DownloadActivity.downloadFailed = false;
				statusView.setText("0");
				percentView.setText("0%");
				sizeView.setText("0");
				progressbar.setProgress(0);
				percentView.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.VISIBLE);
				findViewById(R.id.download_mid).setVisibility(View.VISIBLE);
				alert.setText(getString(R.string.downloading));
				isDownloading = true;
				downloadStarted = true;
				// DownloadNewVersion is an inner class, so each task is created from the Network
				// instance; it reports to this instance's handler.
				downloadTask = Network.getNetwork(DownloadActivity.this).new DownloadNewVersion();
				SSFLog.i(TAG, "urlStr:"+downloadUrl);
				downloadTask.execute(downloadUrl,DownloadActivity.this,handler);

			    }
			}
		});

		// The first open starts the download; a later open, while the task runs or after it ends,
		// takes the else branch and only restores the views.
		if (!downloadStarted) {

			// Without mounted storage the download is not started and downloadStarted stays false,
			// so the next open of the screen tries again.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				alert.setText(getString(R.string.download_failed)+"！");
				statusView.setText(""+progress+"%");
				percentView.setVisibility(View.GONE);
				findViewById(R.id.download_mid).setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);
				redownButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				
				new AlertDialog.Builder(DownloadActivity.this)
				.setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.sdcard_unuseful))
				.setPositiveButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

				return;
			}

			// Set together with the task's creation, so the restore branch can always rely on
			// downloadTask not being null.
			downloadStarted = true;
			downloadTask = Network.getNetwork(DownloadActivity.this).new DownloadNewVersion();
			downloadTask.execute(downloadUrl,DownloadActivity.this,handler);
			cancelButton.setVisibility(View.VISIBLE);
			redownButton.setVisibility(View.GONE);

		} else {

			// A finished download shows 100% and the install button, because no further handler
			// messages will come.
			if (downloadSucceeded) {
				percentView.setText("100%");
				sizeView.setText(""+status);
				statusView.setText(""+status);
				alert.setText(getString(R.string.download_succeed)+"！");
				installButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				progressbar.setProgress(100);
			} else {
				percentView.setText(progress + "%");
				sizeView.setText("" +bytesRead);
				statusView.setText("" + status);

				progressbar.setProgress(progress);
			}
			if (!downloadSucceeded) {
				// Points the running task at this instance's handler; otherwise updates would keep
				// going to a handler whose views are no longer shown.
				downloadTask.setHandler(handler);
			}
			if (downloadFailed) {
				alert.setText(getString(R.string.download_failed)+"！");
				statusView.setText(""+progress+"%");
				percentView.setVisibility(View.GONE);
				findViewById(R.id.download_mid).setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);
				redownButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				redownButton.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Sends the back key through onBackPressed so that the exit confirmation also applies to the
	 * hardware key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBackPressed();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Leaving does not stop the download, which keeps running in the static task. Without
	 * confirmation, Network.Notifi is called before finishing; with it, a dialog asks and only its
	 * OK button finishes.
	 */
	public void onBackPressed() {
		if(!confirmOnExit){
			Network.getNetwork(this).Notifi();
			finish();
		}else{
			new AlertDialog.Builder(DownloadActivity.this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.download_loginout))
			.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					DownloadActivity.this.finish();
				}
			}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			}).show();
		}
	}

	public void onPause() {
		
		super.onPause();
		// Cleared after super.onPause so the flag reads false for as long as the screen is not in
		// the foreground.
		isActive = false;
	}

	public void onResume() {

		super.onResume();
		isActive = true;

	}

}
