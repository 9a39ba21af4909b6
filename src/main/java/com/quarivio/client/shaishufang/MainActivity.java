/*
 * Decides the first screen at startup. onCreate records the activity in
 * BaseActivity.sAllActivities, builds a device header string for HttpUtils and Network, then
 * requires WRITE_EXTERNAL_STORAGE. Once that permission is granted, here or in
 * onRequestPermissionsResult, PlaceRepository is initialized and the flow continues. The first
 * start in a process goes through checkStartupAd, which may show BookAdActivity from the cached or
 * freshly fetched ad; later starts, and each ad path that shows no ad, call openNextScreen.
 * openNextScreen opens SSFMainActivity for a logged-in user and the welcome fragment otherwise. A
 * url-scheme VIEW intent's action and data are passed on to SSFMainActivity and to the cached-ad
 * BookAdActivity.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.fragment.WelcomeFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;

import org.apache.http.Header;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static, so it survives across MainActivity instances for the life of the process: only the
	 * first start that gets past the permission check looks for a startup ad.
	 */
	private static boolean firstLaunch = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseActivity.sAllActivities.add(this);

		logDeviceInfo();



		// Without storage permission nothing else starts; the flow resumes in
		// onRequestPermissionsResult under request code 0.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			//没有相关权限
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// shouldShowRequestPermissionRationale is false before the first request and after
				// the user chose not to be asked again, so an explanation dialog is shown and the
				// request is made only after the user confirms.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(getString(R.string.permisson_write_storage_notice));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@SuppressLint("InlinedApi")
					public void onClick(DialogInterface d, int w) {
						d.cancel();
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								0);
					}
				});
				builder.show();
			} else {
				// The user has denied once before, so the request is made straight away.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						0);
				SSFLog.i(TAG,"permission is deny");
			}
		} else {
			PlaceRepository.initialize(this);
			// Checked before being cleared, so the ad check runs once per process.
			if (firstLaunch) {
				checkStartupAd();
				firstLaunch = false;
			} else {
				openNextScreen();
			}
		}
	}
	
	private void openNextScreen() {

		// A missing login flag counts as logged out.
		Boolean isLogedIn = AppPrefs.getBoolean(this, "login", false);

		if (isLogedIn) {
			Intent intent = new Intent(MainActivity.this, SSFMainActivity.class);

			// 判断是否是通过 url scheme 打开程序
			String action = getIntent().getAction();

			// A url-scheme launch keeps its VIEW action and data on the forwarded intent, so the
			// main screen receives the link.
			if (Intent.ACTION_VIEW.equals(action)) {	// 通过url打开程序
				intent.setAction(getIntent().getAction());
				intent.setData(getIntent().getData());
			}
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_main);
			showWelcome();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void logDeviceInfo() {
		// 获取版本信息
		StringBuilder sb = new StringBuilder();
		// The header starts with a fixed client prefix; a possible result is that prefix followed
		// by "7.0 (MODEL) 1080x1920 -".
		sb.append("shaishufang 10 3.8.7/20170122 ");
		
		sb.append(Build.VERSION.RELEASE + " ");
		sb.append("(" + Build.MODEL + ") ");
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics m = new DisplayMetrics();
		display.getMetrics(m);
	
		sb.append(m.widthPixels).append("x").append(m.heightPixels);
		sb.append(" -");
		// Example: 720x1280 at 320 dpi meets all three limits (DENSITY_HIGH is 240) and sets
		// isHDPI, while 480x800 at 160 dpi fails on density; this method only ever sets the flag
		// to true.
		if (m.widthPixels >= 480 && m.heightPixels >= 800 && m.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			Network.isHDPI = true;
		}
		SSFLog.i("BaseActivity", sb.toString()); 
		// The same string is stored in the static kai_head of both HttpUtils and Network.
		HttpUtils.kai_head = sb.toString();
		Network.kai_head = sb.toString();
	}
	
	/*
	 * 显示欢迎界面
	 */
	private void showWelcome() {
		showWelcomeFragment();
	}
	
	private void showWelcomeFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.rl_content, new WelcomeFragment(),"WelcomeFragment");
		ft.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment;

		// The tag must match the one used in showWelcomeFragment; the result is forwarded to that
		// fragment before the default handling.
		fragment = getFragmentManager().findFragmentByTag("WelcomeFragment");
		fragment.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		BaseActivity.sAllActivities.remove(this);
		super.onDestroy();
	}

	private void checkStartupAd(){
		// A cached ad with force_display 1 is shown at once and the server is not asked on this
		// launch; otherwise the ad is fetched.
		String adJson = AppPrefs.getString(this, "ad_cache", null);
		if (!TextUtils.isEmpty(adJson)) {
			SSFLog.i(TAG,"adJson:" + adJson);
			BookAdModel.AdModel adModel = JsonUtils.fromJson(adJson, BookAdModel.AdModel.class);
			if (adModel != null) {
				if (1 == adModel.getForce_display()) {
					Intent intent = new Intent();
					intent.setClass(this, BookAdActivity.class);
					// 判断是否是通过 url scheme 打开程序
					String action = getIntent().getAction();

					if (Intent.ACTION_VIEW.equals(action)) {	// 通过url打开程序
						intent.setAction(getIntent().getAction());
						intent.setData(getIntent().getData());
					}
					intent.putExtra("ad", adModel);
					startActivity(intent);
					finish();
					return;
				}
			}
		}

		// Each outcome leads to one next screen: BookAdActivity when the response carries an ad
		// with force_display 1, otherwise openNextScreen, failure included.
		HttpUtils.get(MainActivity.this, "/api2/promotion/startup?platform=10&fmt=json", new SSFResponseHandler(MainActivity.this) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				openNextScreen();
				super.onFailure(statusCode, headers, content, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				BaseModel<BookAdModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookAdModel>>() {});
				if (baseModel != null) {
					// Only a response whose code equals "10000" is used; its ad is cached as JSON
					// under "ad_cache" for the next launch, even when it is not forced.
					if ("10000".equals(baseModel.getCode())) {
						BookAdModel ads = baseModel.getResult();
						if (ads != null) {
							BookAdModel.AdModel adModel = ads.getAd();
							if (adModel != null) {
								Gson gson = new Gson();
								String ad_json_str = gson.toJson(adModel);
								AppPrefs.putString(MainActivity.this, "ad_cache", ad_json_str);
								if (1 == adModel.getForce_display()) {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this, BookAdActivity.class);
									intent.putExtra("ad", adModel);
									startActivity(intent);
									finish();
								} else {
									openNextScreen();
								}
							} else {
								openNextScreen();
							}
						} else {
							openNextScreen();
						}
					} else {
						openNextScreen();
					}
				} else {
					openNextScreen();
				}
				super.onSuccess(statusCode, headers, content);
			}
		});

	}
	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0:{
				// An empty grantResults array matches neither branch and leaves the screen
				// unchanged.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PlaceRepository.initialize(this);
					if (firstLaunch) {
						checkStartupAd();
						firstLaunch = false;
					} else {
						openNextScreen();
					}
				}else if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_DENIED){
					// After a denial, only a dialog is shown, and its button runs onBackPressed to
					// leave the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(getString(R.string.permisson_write_storage_notice2));
					builder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int w) {
							d.cancel();
							onBackPressed();
						}
					});
					builder.show();
				}
				break;
			}

			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
