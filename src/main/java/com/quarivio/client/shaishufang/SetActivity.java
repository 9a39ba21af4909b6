/*
 * Builds a settings screen where each row gets a label, an icon and a click action. Most rows
 * record an analytics event and open another activity; others confirm logout or measure and clear
 * the image cache. On creation, a background thread fetches the user's linked partner accounts.
 * The results come back as handler messages that set the static doubanBindState, which the douban
 * row reads to choose between importing books and starting an OAuth binding. A successful binding
 * returns through onActivityResult with request code RESULT_FIRST_USER and triggers another
 * partner fetch. Cache clearing is a chain of steps: the size is computed off the UI thread, a
 * confirmation dialog is shown on it, deletion runs off it again, and a final notice appears on
 * it.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quarivio.client.shaishufang.parse.PartnerParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Partner;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SetActivity extends BaseActivity {

	private View backButton;
	private String username;
	private byte[] avatar;
	private String url;
	private String storeName;
	private String placeProvince;
	private String placeCity;
	private String placeCounty;
	private String validateEmail;
	private String defaultNameText = "";
	private String defaultOtherText = "";
	private String emptyPlaceText = "";

	private String placeName = "";
	private View aboutItem;
	private View userInfoItem;
	
	private View doubanItem;
	private View syncItem;
	private ImageView priceBackground;
	private View payBookItem;
	private View iconsItem;
	private View cacheProgress;
	private View logoutItem;

	private PartnerParser partners;

	private ProgressBar topbarProgress;

	int count = 0;

	/**
	 * Message codes switched on by the handler in onCreate. MODIFY_USER_INFO_ERROR also carries
	 * partner-load failures, with the error text in msg.obj.
	 */
	public final static int MODIFY_USER_INFO_SUCCESS = 1;

	public final static int MODIFY_USER_INFO_ERROR = 2;
	
	public final static int LOAD_PARTNER_SUCCESS = 3;
	
	// -1: unknown, 0: douban not bound, 1: douban bound
	public static int doubanBindState = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		// The extras are optional; when the activity is launched without them, every field keeps
		// its default (null, or "" for placeName).
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			username = bundle.getString("shaishufang.username");
			storeName = bundle.getString("shaishufang.storename");
			placeProvince = bundle.getString("shaishufang.placeProvince");
			placeCity = bundle.getString("shaishufang.placeCity");
			placeCounty = bundle.getString("shaishufang.placeCounty");
			placeName = bundle.getString("shaishufang.placename");
			validateEmail = bundle.getString("shaishufang.validateemail");
			avatar = bundle.getByteArray("shaishufang.avatar");
			url = bundle.getString("shaishufang.url");
		}
		
		// Touching the scroll view moves focus to the focus view, taking it from whatever held it.
		// Returning false leaves the event unconsumed, so the scroll view still scrolls.
		findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findViewById(R.id.focus).setFocusable(true);
				findViewById(R.id.focus).requestFocus();
				return false;
			}
		});
		
		TextView titleTextView = (TextView)findViewById(R.id.center_text);
		titleTextView.setText(getString(R.string.preferences_name));
		
		topbarProgress = (ProgressBar) findViewById(R.id.topbar_progress);
		// Hidden at first and not shown for the initial partner load; it becomes visible only when
		// a rebind reloads partners, and each handler case hides it again.
		topbarProgress.setVisibility(View.GONE);
		
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		userInfoItem = findViewById(R.id.user_info);
		((TextView)userInfoItem.findViewById(R.id.name)).setText(R.string.user_info);
		((ImageView)userInfoItem.findViewById(R.id.icon)).setImageResource(R.mipmap.set_userinfo);
		userInfoItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020100");
				Intent intent = new Intent(SetActivity.this, UserInfoActivity.class);
				SetActivity.this.startActivity(intent);
			}
		});
		

		syncItem = findViewById(R.id.loverManager);
		((TextView)syncItem.findViewById(R.id.name)).setText(R.string.set_sync);
		((ImageView)syncItem.findViewById(R.id.icon)).setImageResource(R.mipmap.set_lover_manager);
		syncItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				TCAgent.onEvent(SetActivity.this, "A01030000");
				intent.setClass(SetActivity.this, ShareBooksActivity2.class);
				intent.putExtra("isFrom", "HomeActivity");
				SetActivity.this.startActivity(intent);
			}
		});
		

		doubanItem = findViewById(R.id.import_douban_book);
		((TextView)doubanItem.findViewById(R.id.name)).setText(getString(R.string.import_douban_book));
		((ImageView)doubanItem.findViewById(R.id.icon)).setImageResource(R.mipmap.set_douban);
		doubanItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020400");
				// Reads the static state set by the handler. A value of 1 opens the import screen,
				// and 0 opens the binding page for a result under RESULT_FIRST_USER. While it is
				// still -1 (partners not loaded yet, or no douban entry with status "0" or "1"), a
				// tap only logs the event.
				if (SetActivity.doubanBindState == 1){
					Intent intent = new Intent(SetActivity.this, ImportDoubanBookActivity.class);
					SetActivity.this.startActivity(intent);
				} else if (SetActivity.doubanBindState == 0) {
					Intent intent = new Intent(SetActivity.this, BindThirtyPartyWithOAuthActivity.class);
					intent.putExtra("shaishufang.authPage", "https://shaishufang.com/index.php/api2/setting/index?fromid=douban");
					intent.putExtra("shaishufang.from.id", "douban");
					SetActivity.this.startActivityForResult(intent, RESULT_FIRST_USER);
				}				
			}
		});
		

		iconsItem = findViewById(R.id.icons);
		((TextView)iconsItem.findViewById(R.id.name)).setText(getString(R.string.icon));
		((ImageView)iconsItem.findViewById(R.id.icon)).setImageResource(R.mipmap.set_icon);
		iconsItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020500");
				Intent intent = new Intent(SetActivity.this, LabelActivity.class);
				SetActivity.this.startActivity(intent);
			}
		});

		payBookItem = findViewById(R.id.pay_book);
		priceBackground = (ImageView) findViewById(R.id.price_background);
		payBookItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020700");
				Intent intent = new Intent(SetActivity.this, ExportBookListActivity.class);
				intent.putExtra("shaishufang.exportbook.status", "1");
				SetActivity.this.startActivity(intent);
			}
		});
		

		aboutItem = findViewById(R.id.about);
		((TextView)aboutItem.findViewById(R.id.name)).setText(getString(R.string.about_ssf));
		((ImageView)aboutItem.findViewById(R.id.icon)).setImageResource(R.mipmap.about);
		aboutItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020800");
				openAboutContainer();
			}
		});

		View adviceItem = findViewById(R.id.advice);
		((TextView)adviceItem.findViewById(R.id.name)).setText(getString(R.string.advices_ssf));
		((ImageView)adviceItem.findViewById(R.id.icon)).setImageResource(R.mipmap.set_msg_sent);
		adviceItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020800");
				Intent intent = new Intent(SetActivity.this, SetAboutActivity.class);
				intent.putExtra("title", getString(R.string.advices_ssf));
				intent.putExtra("from", "advice");
				SetActivity.this.startActivity(intent);
			}
		});
		
		logoutItem = findViewById(R.id.loginout);
		((TextView)logoutItem.findViewById(R.id.name)).setText(getString(R.string.loginouttext));
		((ImageView)logoutItem.findViewById(R.id.icon)).setImageResource(R.mipmap.loginout);
		logoutItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01021000");
				// Because setCancelable(false) is set, back or an outside tap cannot dismiss the
				// dialog, so logOut runs only on an explicit OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
				builder.setMessage(SetActivity.this.getString(R.string.loginout_sure))
						.setCancelable(false)
						.setPositiveButton(SetActivity.this.getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										SetActivity.this.logOut();
									}
								})
						.setNegativeButton(SetActivity.this.getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// The no-argument Handler binds to the looper of the thread creating it, here the main
		// thread, so handleMessage can touch views. Messages are posted from loadPartners on
		// worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MODIFY_USER_INFO_SUCCESS:
					topbarProgress.setVisibility(View.GONE);
					Toast.makeText(
							SetActivity.this,
							SetActivity.this.getString(R.string.modify_success),
							Toast.LENGTH_SHORT).show();
					break;
				case MODIFY_USER_INFO_ERROR:
					topbarProgress.setVisibility(View.GONE);
					Toast.makeText(
							SetActivity.this,
							(String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case LOAD_PARTNER_SUCCESS :
					// Scans every partner, but only the entry with id "douban" matters. For
					// example, status "1" sets the state to 1, while a status other than "0" or
					// "1" leaves the previous state unchanged.
					for (int i = 0; i < partners.getPartners().size(); i ++){
						Partner partner = partners.getPartners().get(i);
						
						if ("douban".equals(partner.getId())){
							if ("0".equals(partner.getStatus())){
								SetActivity.doubanBindState = 0;
							} else if ("1".equals(partner.getStatus())){
								SetActivity.doubanBindState = 1;
							}
						}
					}
					topbarProgress.setVisibility(View.GONE);
					break;
				}
			}
		};
		
		// loadPartners reads the parser right after httpGetUpdate returns, so it waits on the
		// network and has to run off the main thread.
		new Thread(){
			public void run() {
				loadPartners();
			};
		}.start();
		
		cacheProgress = findViewById(R.id.pb);
		// INVISIBLE rather than GONE keeps the spinner's space in the layout, so the row does not
		// shift when it appears.
		cacheProgress.setVisibility(View.INVISIBLE);
		((ImageView)findViewById(R.id.cache_icon)).setImageResource(R.mipmap.clear_cache);
		findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(SetActivity.this, "A01020600");
				clearCache();
			}
		});
	}
	

	/**
	 * Holds the size text for the current run. The worker appends to its own captured reference,
	 * so if a second tap replaces this field, a run in progress is unaffected; the UI callback
	 * resets the field to null.
	 */
	StringBuffer cacheSizeText ;
	private void clearCache(){
		cacheProgress.setVisibility(View.VISIBLE);	
		final File cacheDir = StorageUtils.getCacheDirectory(SetActivity.this);
		cacheSizeText = new StringBuffer();
		final StringBuffer sizeText = cacheSizeText;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Converts bytes to megabytes with one decimal, e.g. 3,670,016 bytes / 1024 /
					// 1024 = 3.5 gives "3.5M". Anything below about 52,429 bytes rounds to "0.0M".
					long size = computeDirectorySize(cacheDir);
					sizeText.append(String.format("%.1f", size/1024f/1024f)).append("M");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final String cacheSize = sizeText.toString();
							cacheSizeText = null;
							cacheProgress.setVisibility(View.INVISIBLE);	
							SSFLog.i("SetActivity", cacheDir.getAbsolutePath());
							// Emptiness is decided on the formatted text, so a small non-zero
							// cache that rounds to "0.0M" is reported as empty and nothing is
							// cleared.
							if ("0.0M".equals(cacheSize)){
								Toast.makeText(SetActivity.this, "暂无缓存", Toast.LENGTH_SHORT).show();
							} else {
								new android.support.v7.app.AlertDialog.Builder(SetActivity.this)
								.setTitle("是否清除缓存:" + cacheSize + "?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										
											// The disk cache is cleared on a fresh worker thread,
											// and the spinner is hidden back on the UI thread. The
											// popup reports the size measured before the
											// confirmation, not a new measurement.
											cacheProgress.setVisibility(View.VISIBLE);
											new Thread(new Runnable() {
												@Override
												public void run() {
													imageloader.clearDiskCache();
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															cacheProgress.setVisibility(View.INVISIBLE);	
															new UpdatePopupWindow(SetActivity.this).updateSuccessAutoDismiss("已清除缓存" + cacheSize);
														}
													});
													
												}
											}).start();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
								.show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
		
	}
	

	/**
	 * Sums, depth first, the sizes of all regular files under folder. listFiles returns null for a
	 * path that is not a readable directory, and the loop would then throw NullPointerException,
	 * which clearCache catches.
	 */
	private static long computeDirectorySize(File folder) {
		long folderSize = 0;
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				folderSize += computeDirectorySize(file);
			} else {
				folderSize += computeFileSize(file);
			}
		}
		return folderSize;
	}

	/**
	 * 获取文件指定文件的大小
	 */
	private static long computeFileSize(File file) {
		// The size comes from available() on a freshly opened stream. A missing file, or a failure
		// to open or query it, yields 0 after logging.
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file handle even when available() throws.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}
	
	public void openAboutContainer() {
		Intent intent = new Intent(SetActivity.this,
				SetAboutContainerActivity.class);
		this.startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		
		// The OAuth binding screen returns here. Only on RESULT_OK are partners reloaded with the
		// progress bar shown, so a new douban state can switch that row to importing.
		case RESULT_FIRST_USER :
			if (resultCode == RESULT_OK){
				topbarProgress.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						loadPartners();
					};
				}.start();
			}
			break;
			
		case 2:
			// Replaces the profile fields wholesale from the returned extras; any key missing from
			// the bundle sets its field to null.
			if (resultCode == RESULT_OK && intent != null) {
				Bundle bundle = intent.getExtras();
				this.username = bundle.getString("shaishufang.username");
				this.storeName = bundle.getString("shaishufang.storename");
				this.placeProvince = bundle.getString("shaishufang.placeProvince");
				this.placeCity = bundle.getString("shaishufang.placeCity");
				this.placeCounty = bundle.getString("shaishufang.placeCounty");
				this.placeName = bundle.getString("shaishufang.placename");
				this.avatar = bundle.getByteArray("shaishufang.avatar");
				this.url = bundle.getString("shaishufang.url");
			}
			break;
		// Request codes not handled here go to BaseActivity.
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void loadPartners(){
		// Queries the partner list for the current uid, which BaseActivity provides.
		String requestUrl = "https://shaishufang.com/index.php/api2/setting/partners?uid=" + uid;
		// A new parser is made on every call, and the handler later reads the list through this
		// field rather than from the message.
		partners = new PartnerParser();
		Network.getNetwork(SetActivity.this).httpGetUpdate(requestUrl, partners, this);
		ErrorInfo errorInfo = partners.getErrorInfo();
		// A reported error takes precedence over the list. A null or empty list sends no message
		// at all, so doubanBindState keeps whatever value it had.
		if (errorInfo != null) {
			sendMessage(MODIFY_USER_INFO_ERROR, errorInfo.getMessage());
		} else {
			if (partners.getPartners() != null && partners.getPartners().size() > 0){
				sendMessage(LOAD_PARTNER_SUCCESS, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired, so analytics time each visible
		// period of this screen.
		TCAgent.onPageStart(this, TalkingDataConstants.SetActivity);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.SetActivity);
	}
	
}
