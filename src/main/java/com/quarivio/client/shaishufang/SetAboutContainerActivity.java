/*
 * Builds a settings screen showing the installed and latest versions, with rows that open the
 * about, FAQ and agreement pages. onCreate wires each row, assigns the inherited handler, then
 * starts a background thread that runs checkUpdate. When checkUpdate records no error it sends
 * message 1, which the handler turns into the latest-version text and, when a download URL is
 * given, a click that opens DownloadActivity. Page timing is reported to TCAgent between onResume
 * and onPause.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.extraactivity.DownloadActivity;
import com.quarivio.client.shaishufang.parse.UpgradeInfo;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.tendcloud.tenddata.TCAgent;

public class SetAboutContainerActivity extends BaseActivity {
	private View backButton;
	private View topBar;
	private ProgressBar progressBar;
	/**
	 * Filled on the update thread in checkUpdate and read on the main thread by the handler, so it
	 * is complete before message 1 is sent.
	 */
	private UpgradeInfo upgradeInfo;
	private View currentVersionView;
	private View latestVersionView;
	private String downloadUrl;
	
	private View aboutView;
	private View problemView;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setabout_container_old);
		
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		topBar = findViewById(R.id.include_main_top);
		((TextView)topBar.findViewById(R.id.center_text)).setText(R.string.set_about);
		
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		// Hide until there's a need to show
		progressBar.setVisibility(View.GONE);
		
		currentVersionView = findViewById(R.id.current_v);
		// The current-version row gets no click listener, so its icon is removed and its arrow
		// made fully transparent.
		currentVersionView.findViewById(R.id.icon).setVisibility(View.GONE);
		((ImageView)currentVersionView.findViewById(R.id.more)).setAlpha(0);
		((TextView)currentVersionView.findViewById(R.id.form)).setVisibility(View.VISIBLE);
		String version;
		// Shows this package's versionName; if the lookup fails, the literal "3.8.7" is shown
		// instead.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "3.8.7";
		}
		((TextView)currentVersionView.findViewById(R.id.form)).setText(version);
		((TextView)currentVersionView.findViewById(R.id.name)).setText(R.string.current_version);
		
		latestVersionView = findViewById(R.id.latest_v);
		latestVersionView.findViewById(R.id.icon).setVisibility(View.GONE);
		((TextView)latestVersionView.findViewById(R.id.name)).setText(R.string.latest_version);
		
		aboutView = findViewById(R.id.about);
		aboutView.findViewById(R.id.icon).setVisibility(View.GONE);
		((TextView)aboutView.findViewById(R.id.name)).setText(R.string.about_ssf);
		aboutView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both rows reuse SetAboutActivity with only a "title" extra, and that activity
				// picks the FAQ or about page by comparing it with the problems string.
				showPage(getString(R.string.about));
			}
		});
		
		problemView = findViewById(R.id.problem);
		problemView.findViewById(R.id.icon).setVisibility(View.GONE);
		((TextView)problemView.findViewById(R.id.name)).setText(R.string.about_problem);
		problemView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(getString(R.string.problems));
			}
		});
		
		View view = findViewById(R.id.protocol);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetAboutContainerActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.icon).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.name)).setText(R.string.about_protocol);
		
		// Must be assigned before the update thread starts, because checkUpdate can send message 1
		// as soon as the request returns.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what)
				{
				case 1:
					progressBar.setVisibility(View.GONE);
					((TextView)latestVersionView.findViewById(R.id.form)).setVisibility(View.VISIBLE);
					// A null or empty server version is shown as "3.8.7", the same literal used as
					// the local fallback.
					if(upgradeInfo.getVersion()==null || "".equals(upgradeInfo.getVersion())){
						((TextView)latestVersionView.findViewById(R.id.form)).setText("3.8.7");
					}else{
						((TextView)latestVersionView.findViewById(R.id.form)).setText(upgradeInfo.getVersion());
					}
					// Any status other than "none" counts as an update. With status "none", or
					// with no usable download URL, the arrow is hidden and the row stays
					// unclickable.
					if(!"none".equals(upgradeInfo.getStatus())){
						 downloadUrl = upgradeInfo.getDownloadUrl();
						if(downloadUrl==null||"".equals(downloadUrl)){
							((ImageView)latestVersionView.findViewById(R.id.more)).setAlpha(0);
						}else{
							latestVersionView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The URL is passed through a static field, so it has to be
									// assigned before the activity starts.
									DownloadActivity.downloadUrl=downloadUrl;
									Intent intent = new Intent(SetAboutContainerActivity.this,DownloadActivity.class);
									startActivity(intent);
								}
							});
						}
					}
					else{
						((ImageView)latestVersionView.findViewById(R.id.more)).setAlpha(0);
					}
				
					// Records the time of every successful check, whether or not an update was
					// found.
					AppPrefs.putLong(SetAboutContainerActivity.this, "lastNoticeTime", System.currentTimeMillis());
					break;				
				
				// Hides the spinner and toasts msg.obj, which must be a String or the cast fails.
				case 2:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(SetAboutContainerActivity.this, (String)msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
		
		// The spinner stays visible until message 1 or 2 arrives; when an error is recorded,
		// checkUpdate sends nothing itself.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				checkUpdate();
			};
		}.start();
	}
    
    private void showPage(String title) {
    	Intent intent = new Intent(this, SetAboutActivity.class);
		intent.putExtra("title", title);
		startActivity(intent);
    }
    
	/**
	 * 请求更新信息
	 */
	private void checkUpdate() {
		upgradeInfo = new UpgradeInfo();
		Network.getNetwork(this).httpGetUpdate("http://shelfapp.example/index.php/api2/system/upgrade?platform=AND&version=3.8.7", upgradeInfo, this);
		// The error is checked right after the call, so httpGetUpdate must fill upgradeInfo before
		// it returns.
		if (upgradeInfo.getError() == null) {
			sendMessage(1, null);
		}
	} 
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Start and end are reported under the same constant, pairing this call with the one in
    	// onPause.
    	TCAgent.onPageStart(this, TalkingDataConstants.SetAboutContainerActivity);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	TCAgent.onPageEnd(this, TalkingDataConstants.SetAboutContainerActivity);
    }
}
