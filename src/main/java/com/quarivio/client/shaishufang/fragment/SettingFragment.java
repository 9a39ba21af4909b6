/*
 * Builds the settings screen: a title bar and a list of tappable menu rows, each opening another
 * screen, sending an analytics event, or running an account or cache action. onCreateView fills
 * the rows and routes their clicks to onClick, which calls one small handler per row. The Douban
 * import path first asks the server whether the account is bound, remembers a positive answer in
 * doubanBound, and onActivityResult also sets it after the binding screen returns OK. Cache
 * clearing sizes the image cache on a worker thread, confirms on the UI thread, then clears it on
 * another worker thread. Logout wipes cookies, tokens, caches, static credentials and saved prefs,
 * then restarts at MainActivity.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.BindThirtyPartyWithOAuthActivity;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.ExportBookListActivity;
import com.quarivio.client.shaishufang.ImportDoubanBookActivity;
import com.quarivio.client.shaishufang.LabelActivity;
import com.quarivio.client.shaishufang.MainActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SetAboutContainerActivity;
import com.quarivio.client.shaishufang.SetSyncActivity;
import com.quarivio.client.shaishufang.ShareBooksActivity2;
import com.quarivio.client.shaishufang.UserInfoActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.model.AuthModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.personal.QRHomeActivity;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * Fragment listed as the settings tab; the host context must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	private final static String TAG = SettingFragment.class.getSimpleName();
	/**
	 * Filled from the "param1" and "param2" arguments in onCreate; stay null when no arguments
	 * bundle was supplied.
	 */
	private String mParam1;
	private String mParam2;
	/**
	 * Holds the attached host from onAttach until onDetach sets it back to null.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Looked up in initMenuItems, so it is null until the view has been created; onUserInvisible
	 * checks for that.
	 */
	private ScrollView scrollView;

	/**
	 * Points at the buffer of the most recent clearCache run, and that run's UI step sets it back
	 * to null after reading its text.
	 */
	StringBuffer cacheSizeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both keys are read only when a bundle exists; a missing key leaves the field null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString("param1");
			mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		// The title bar is set up before the menu rows, and both must run before the view is
		// returned.
		initTitleBar(view);
		initMenuItems(view);
		return view;
	}

	private void initMenuItems(View parentView) {
		// ids and texts are parallel arrays of 14 entries each, matched by index, so a row added
		// to one must be added at the same position in the other. For example, index 1 pairs
		// set_async with the bind-item text.
		int[] ids = new int[] { R.id.set1,R.id.set_async,  R.id.set2, R.id.set3,
				R.id.set4, R.id.set5, R.id.set13, R.id.set6, R.id.set7,
				R.id.set8, R.id.set9, R.id.set10, R.id.set11, R.id.set12 };

		String[] texts = new String[] { getString(R.string.set_user_info),getString(R.string.setbinditem),
				getString(R.string.set_cart_list),
				getString(R.string.set_reading_list),
				getString(R.string.set_tag_manager),
				getString(R.string.set_my_lover), getString(R.string.set_qrcode),
				getString(R.string.set_douban),
				getString(R.string.set_export_my_book),
				getString(R.string.set_about_ssf),
				getString(R.string.set_report), getString(R.string.set_market),
				getString(R.string.set_clear_cache),
				getString(R.string.loginouttext) };
		// Every row gets its label and this fragment as click listener, so all taps go through
		// onClick's switch on the view id.
		for (int i = 0, size = ids.length; i < size; i++) {
			TextView tv = (TextView) parentView.findViewById(ids[i]);
			tv.setText(texts[i]);
			tv.setOnClickListener(this);
		}
		scrollView = (ScrollView) parentView.findViewById(R.id.scrollview);
	}

	/**
	 * Scrolls the menu back to the top; does nothing if the view was never created.
	 */
	public void onUserInvisible() {
		if(scrollView!=null){
			scrollView.smoothScrollTo(0, 0);
		}
	}
	
	@Override
	public void loadData() {

	}

	/**
	 * Remembers that the Douban account is bound so later taps skip the server check. It is never
	 * reset here and only lives as long as this fragment instance.
	 */
	private boolean doubanBound = false;

	/**
	 * 绑定豆瓣帐号，并导入豆瓣的书单 1、调用接口判断是否绑定过豆瓣帐号，没有则跳转至绑定界面2、直接跳转至豆瓣书单导入的界面
	 */
	private void importDoubanBooks() {
		// Once the account is known to be bound, the import screen opens directly with no request.
		if (doubanBound) {
			Intent intent = new Intent(getActivity(),
					ImportDoubanBookActivity.class);
			getActivity().startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.add("fmt", "json");
			params.add("uid", BaseActivity.uid);
			// Asks the server for the list of partner accounts for the current static uid.
			HttpUtils.get(getActivity(), "/api2/setting/partners", params,
					new SSFResponseHandler(getActivity()) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String json) {
							BaseModel<ArrayList<AuthModel>> response = JsonUtils
									.fromJson(
											json,
											new TypeToken<BaseModel<ArrayList<AuthModel>>>() {
											});
							// A null parse result means the body was not valid JSON for this type;
							// the user only sees a toast and super.onSuccess is not called.
							if (response == null) {
								Toast.makeText(getActivity(),
										getString(R.string.data_parse_error),
										Toast.LENGTH_SHORT).show();
							} else {
								// "10000" is the success code; any other code shows the server's
								// error text if it has any, or nothing otherwise.
								if ("10000".equals(response.getCode())) {
									ArrayList<AuthModel> authModels = response
											.getResult();
									// Only the entry whose fromid is "douban" acts; if the list
									// has no such entry, no screen opens.
									for (AuthModel authModel : authModels) {
										if ("douban".equals(authModel
												.getFromid())) {
											// A binded value of "1" marks the account bound,
											// caches that in doubanBound and opens the import
											// screen. Any other value sends the user to the
											// binding page.
											if ("1".equals(authModel
													.getBinded())) {
												doubanBound = true;
												Intent intent = new Intent(
														getActivity(),
														ImportDoubanBookActivity.class);
												getActivity().startActivity(
														intent);
											} else {
												Intent intent = new Intent(
														getActivity(),
														BindThirtyPartyWithOAuthActivity.class);
												intent.putExtra(
														"shaishufang.authPage",
														"https://books.example/index.php/api2/setting/index?fromid=douban");
												intent.putExtra(
														"shaishufang.from.id",
														"douban");
												// Request code 1 brings the result back to
												// onActivityResult, which sets doubanBound on
												// RESULT_OK.
												startActivityForResult(intent,
														1);
											}
										}
									}

								} else {
									if (!TextUtils.isEmpty(response.getError())) {
										Toast.makeText(getActivity(),
												response.getError(),
												Toast.LENGTH_SHORT).show();
									}
								}
								// Runs only on the parsed path, after the code has been handled,
								// and is skipped when parsing failed.
								super.onSuccess(statusCode, headers, json);
							}
						}
					});
		}
	}

	/**
	 * Hides the back and both update icons and shows the settings title in the shared title bar
	 * layout.
	 */
	private void initTitleBar(View parentView) {
		parentView.findViewById(R.id.ivBack).setVisibility(View.GONE);
		TextView tvTitle = (TextView) parentView
				.findViewById(R.id.includeTvTitle);
		tvTitle.setText(getString(R.string.action_settings));
		parentView.findViewById(R.id.ivUpdate).setVisibility(View.GONE);
		parentView.findViewById(R.id.ivUpdate2).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "requestCode--REQ_OAUTH_PAGE--" + requestCode);
		SSFLog.i(TAG, "resultCode--REQ_OAUTH_PAGE--" + resultCode);
		// Any request code returning RESULT_OK marks Douban as bound, since the binding screen is
		// the only one started for a result here.
		if (resultCode == Activity.RESULT_OK) {
			doubanBound = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast with a RuntimeException naming the context when the host does not implement
		// the listener interface.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View v) {
		// Each case sends the tap to one handler. Rows with no case, such as set3, ignore the tap.
		switch (v.getId()) {
		case R.id.set1:
			openUserInfo();
			break;
		case R.id.set2:
			openCart();
			break;
		case R.id.set4:
			openLabelManager();
			break;
		case R.id.set_async:  //扫码同步
			openSyncSettings();
			break;
		case R.id.set5:
			openShareBooks();
			break;
		case R.id.set13:  // 我的二维码
		    openQrCode();
			break;
		case R.id.set6:// 我的豆瓣 douban
			onDoubanClick();
			break;

		case R.id.set7: // 导出我的书
			openExportBooks();
			break;

		case R.id.set8: // 关于 shaishufang
			onUserVisible();
			break;
		case R.id.set9: // 意见反馈
			openFeedback();
			break;
		case R.id.set10: // 给我们好评
			openMarket();
			break;
		case R.id.set11: // 清除缓存
			clearCache();
			break;

		case R.id.set12: // 退出登录
			showLogoutDialog();
			break;
		}
	}

	private void openSyncSettings() {
		Intent intent = new Intent(getActivity(), SetSyncActivity.class);
		startActivity(intent);
	}

	/**
	 * 开启二维码主界面
	 */
	private void openQrCode() {
		//工具：我的二维码
		TCAgent.onEvent(getActivity(), "A01021200");
		// Rebuilds the user from the JSON cached under "json_userinfo"; an empty or unparsable
		// value yields whatever JsonUtils returns, which is passed on as the "user" extra.
		UserModel user = JsonUtils.fromJson(AppPrefs.get(getActivity(), "json_userinfo", ""), UserModel.class);
		Intent intent = new Intent(getActivity(),QRHomeActivity.class);
		intent.putExtra("uid", BaseActivity.uid);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	private void openMarket() {
		Uri uri = Uri.parse("market://details?id="
				+ getActivity().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// With no app able to handle the market URI, the exception is swallowed and the tap does
		// nothing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 手机没有应用市场
		}
	}

	/**
	 * Sends the analytics event and then runs the bound-check-or-import flow.
	 */
	private void onDoubanClick() {
		TCAgent.onEvent(getActivity(),
				"A01020400");
		importDoubanBooks();
		
	}

	private void openFeedback() {
		TCAgent.onEvent(getActivity(),
				"A01020800");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse("https://forms.example/f/feedback"));
		startActivity(intent);
	}

	
	/**
	 * Despite its name, this is the handler for the about row, and it opens the about container
	 * screen.
	 */
	public void onUserVisible() {
		TCAgent.onEvent(getActivity(),
				"A01020800");
		Intent intent = new Intent(getActivity(),
				SetAboutContainerActivity.class);
		getActivity().startActivity(intent);
	}

	private void openExportBooks() {
		TCAgent.onEvent(getActivity(),
				"A01020700");
		Intent intent = new Intent(getActivity(), ExportBookListActivity.class);
		// The export screen receives status "1" as a string extra.
		intent.putExtra("shaishufang.exportbook.status", "1");
		startActivity(intent);
	}

	private void openLabelManager() {
		TCAgent.onEvent(getActivity(), "A01020500");
		Intent intent = new Intent(getActivity(), LabelActivity.class);
		getActivity().startActivity(intent);
	}

	private void openShareBooks() {
		// Sends two analytics events before opening the share screen, and marks the caller as
		// "HomeActivity".
		TCAgent.onEvent(getActivity(), "A01040000");
		Intent intent = new Intent();
		TCAgent.onEvent(getActivity(), "A01030000");
		intent.setClass(getActivity(),ShareBooksActivity2.class);
		intent.putExtra("isFrom", "HomeActivity");
		startActivity(intent);
	}

	private void openCart() {
		
		TCAgent.onEvent(getActivity(),
				"A08010000");
		startActivity(new Intent(getActivity(), CartActivity.class));
	}

	private void openUserInfo() {
		
		TCAgent.onEvent(getActivity(),
				"A01020100");
		startActivity(new Intent(getActivity(), UserInfoActivity.class));
	}

	private void clearCache() {
		
		TCAgent.onEvent(getActivity(),
				"A01020600");
		// Sizes the image cache directory returned by StorageUtils for this context, the same
		// cache that clearDiskCache empties.
		final File cacheDir = StorageUtils.getCacheDirectory(getActivity());

		// Each run sizes into its own buffer, so overlapping runs never share or lose text.
		final StringBuffer sizeText = new StringBuffer();
		// Publishes this run's buffer in the field before the worker thread starts.
		cacheSizeText = sizeText;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long cacheSize = getDirectorySize(cacheDir);
					// Converts bytes to megabytes with one decimal. For example, 1,572,864 bytes /
					// 1024 / 1024 = 1.5 gives "1.5M".
					sizeText
							.append(String.format("%.1f", cacheSize / 1024f
									/ 1024f)).append("M");

					// The dialog and toasts must be built on the UI thread, so the result is
					// posted there.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The text is read from this run's own buffer on the UI thread, and
							// the field is cleared.
							final String s = sizeText.toString();
							cacheSizeText = null;

							SSFLog.i(TAG, cacheDir.getAbsolutePath());
							// A total under about 0.05 MB rounds to "0.0M", so the user gets a
							// short toast and no confirmation dialog.
							if ("0.0M".equals(s)) {
								Toast.makeText(getActivity(), "暂无缓存",
										Toast.LENGTH_SHORT).show();
							} else {
								new AlertDialog.Builder(getActivity())
										.setTitle("是否清除缓存:" + s + "?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Clearing the disk cache does file I/O, so it runs
														// on its own thread and only the popup returns to
														// the UI thread.
														new Thread(
																new Runnable() {

																	@Override
																	public void run() {
																		imageLoader
																				.clearDiskCache();
																		getActivity()
																				.runOnUiThread(
																						new Runnable() {

																							@Override
																							public void run() {

																								// The message reuses s, the size measured before
																								// clearing, because the cache is not measured again.
																								final UpdatePopupWindow popupWindow = new UpdatePopupWindow(
																										getActivity());
																								popupWindow
																										.updateSuccessAutoDismiss("已清除缓存"
																												+ s);
																							}
																						});
																	}
																}).start();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.cancel();
													}
												}).show();
							}
						}
					});

				} catch (Exception e) {
					// Any exception while sizing or posting is only printed, and no dialog
					// appears.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 取得目录文件总大小
	 */
	private static long getDirectorySize(File dir) {
		// Sums file sizes recursively. For example, files of 3 and 5 bytes plus a subfolder
		// holding 2 bytes return 10.
		long size = 0;
		File[] flist = dir.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 取得文件大小
	 */
	private static long getFileSize(File f) {
		long size = 0;
		// A missing file counts as 0 bytes and is logged.
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				// The size is taken from available() on a freshly opened stream, so each file is
				// opened once and closed in finally.
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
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

	private void showLogoutDialog() {
		TCAgent.onEvent(getActivity(), "A01021000");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		// setCancelable(false) means back or an outside tap cannot dismiss the dialog; the user
		// must pick OK or cancel.
		builder.setMessage(getString(R.string.loginout_sure)).setCancelable(
				false).setPositiveButton(getString(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						logout();
					}
				}).setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Clears local login state first, then finishes the tracked activities and opens MainActivity.
	 * The steps run in that order so the new screen starts with no session.
	 */
	protected void logout() {
		// The sync manager instance is created before CookieManager removes all cookies.
		CookieSyncManager.createInstance(getActivity());
		CookieManager.getInstance().removeAllCookie();
		AccessTokenKeeper.clear(getActivity());
		ImageLoader.getInstance().clearMemoryCache();
		imageLoader.clearDiskCache();
		// Clears the static credentials on BaseActivity that other screens read, for example the
		// uid sent by importDoubanBooks.
		BaseActivity.uid = null;
		BaseActivity.password = null;
		ApiClient.clearSession();
		// Saves cleared values over the stored login, location and review-draft keys, and the
		// login flags become false.
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("EMAIL", "");
		maps.put("INPUT_PASSWORD", "");
		maps.put("login", false);
		maps.put("logining", false);
		maps.put("close_favorit", false);
		maps.put("province", "");
		maps.put("province_name", "");
		maps.put("city", "");
		maps.put("city_name", "");
		maps.put("district", "");
		maps.put("district_name", "");
		maps.put("BOOK_REVIEW_DRAFT", "");
		AppPrefs.save(getActivity(), maps);
		// Each tracked activity is finished first, and the list is emptied after the loop, so no
		// stale references remain.
		if (BaseActivity.sAllActivities != null) {
			for (Iterator<Activity> iterator = BaseActivity.sAllActivities.iterator(); iterator
					.hasNext();) {
				Activity a = iterator.next();
				a.finish();
			}
			BaseActivity.sAllActivities.clear();
		}
		// 加载登录界面
		Intent intent = new Intent();
		intent.setClass(getActivity(), MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task and drops anything above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
	}

}
