/*
 * Runs the final registration step. The user enters a nickname and password and can pick and crop
 * an avatar; the fragment posts these with the account from its arguments and any region codes
 * found from the device location. On save, a picked avatar is first uploaded as multipart, and the
 * returned file id is passed to submitRegister; without an avatar, registration posts directly.
 * Location is read in onCreateView, or again after the location permission is granted, and is
 * resolved on a worker thread into province, city and county codes held in fields that
 * submitRegister later reads. A successful registration saves the user to preferences and opens
 * the main activity.
 */
package com.quarivio.client.shaishufang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.LoginOrRegisterActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.RegisterUserBean;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Permission request code 0 is location and 1 is storage; activity request code 1 is the gallery
 * pick and 3 is the crop.
 */
public class PasswordSetFragment extends BaseAppFragment implements
		View.OnClickListener {
	/**
	 * Account sent as the "m" parameter at registration; read from arguments or saved state and
	 * written back in onSaveInstanceState.
	 */
	private String account;
	private View rootView;
	private EditText usernameInput;
	private ImageView avatarView;
	/**
	 * Set only after a cropped file passes the size check in loadAvatarFile; while null, saving
	 * skips the upload.
	 */
	private String avatarPath;
	/**
	 * Fixed output file URI chosen in cropImage and read back when the crop returns with request
	 * code 3.
	 */
	private Uri avatarUri;
	/**
	 * Memory and disk caching are off, and every crop writes the same avatar.jpg path, so a cached
	 * entry for that path could show an earlier pick. A radius of 1000 rounds an avatar-sized
	 * bitmap into a circle.
	 */
	protected DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.avatar_green)
			.showImageForEmptyUri(R.mipmap.avatar_green)
			.showImageOnFail(R.mipmap.avatar_green).cacheInMemory(false)
			.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(10)
			.displayer(new RoundedBitmapDisplayer(1000)).build();
	/**
	 * Region codes written by the geocoding thread; each is sent only when the levels above it are
	 * set, so a county code without a city code is never posted.
	 */
	private String provinceCode = null;
	private String cityCode = null;
	private String countyCode = null;
	private LocationManager locationManager;
	/**
	 * File id from a successful upload; reused when the local file has already been deleted after
	 * that upload.
	 */
	private String uploadedFileId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read after saved state, so when both are present the argument value wins
		// here.
		if (savedInstanceState != null) {
			this.account = savedInstanceState.getString("account");
		}
		if (getArguments() != null) {
			this.account = getArguments().getString("account");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read again after onCreate, so a restored account overrides the argument value set there.
		if (savedInstanceState != null) {
			this.account = savedInstanceState.getString("account");
		}
		rootView = inflater
				.inflate(R.layout.fragment_password_set, container, false);
		// Must be set before acquireLocation, which uses it once the location permission is
		// granted.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		initViews();
		// Any exception from reading or resolving the location is swallowed so the view is still
		// returned; without permission the location is null and is fetched later from the
		// permission callback.
		try {
			Location location = acquireLocation();
			resolveLocation(location);
		}catch(Exception e){
		}
		return rootView;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		SSFLog.i("PasswordSetFragment", "onSaveInstanceState");
		outState.putString("account", account);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		if (getActivity() instanceof LoginOrRegisterActivity) {
			((LoginOrRegisterActivity) getActivity()).setTitleText("完善资料");
		}
		avatarView = (ImageView) rootView.findViewById(R.id.ivAvatar);
		avatarView.setOnClickListener(this);
		rootView.findViewById(R.id.ivSave).setOnClickListener(this);
		usernameInput = (EditText) rootView.findViewById(R.id.etUsername);
		final float scrollSize = getResources().getDimension(
				R.dimen.scroll_size2);
		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// When the soft keyboard opens, the root view keeps its height while the
						// scroll view shrinks, so this difference grows.
						int heightDiff = scrollView.getRootView().getHeight()
								- scrollView.getHeight();
						Log.v("PasswordSetFragment",
								"detailMainRL.getRootView().getHeight() = "
										+ scrollView.getRootView().getHeight());
						Log.v("PasswordSetFragment", "detailMainRL.getHeight() = "
								+ scrollView.getHeight());
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...
							Log.v("PasswordSetFragment", "键盘弹出状态");
							// Scrolls by the fixed scroll_size2 dimension, not by the keyboard
							// height, on each layout pass while the difference stays above 100
							// pixels.
							scrollView.smoothScrollTo(0, (int) scrollSize);
						} else {
							Log.v("PasswordSetFragment", "键盘收起状态");
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivAvatar: {
			pickAvatar();
			break;
		}
		case R.id.ivSave: {
			// With no accepted avatar, registration posts at once; otherwise the upload runs first
			// and its callback calls submitRegister with the returned file id.
			if (this.avatarPath == null) {
				submitRegister(null);
			} else {
				uploadAvatar(avatarPath);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Asks for storage write access before picking; once it is granted and storage is mounted,
	 * opens an image picker with request code 1, whose result goes through onActivityResult to
	 * cropImage.
	 */
	private void pickAvatar() {
		if ((ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
			// When no rationale is due, a notice dialog is shown and the request is made from its
			// confirm button; otherwise the request is made right away.
			if (!(ActivityCompat.shouldShowRequestPermissionRationale(
					getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setMessage(getString(R.string.permisson_camera_notice));
					alertDialog.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@SuppressLint("InlinedApi")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									ActivityCompat
											.requestPermissions(
													getActivity(),
													new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
													1);
								}
							});
					alertDialog.show();
			} else {
				// Request code 1 routes the result to the branch in onRequestPermissionsResult
				// that calls pickAvatar again.
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1);
				SSFLog.d("PasswordSetFragment", "camera is deny");
			}
		} else {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity(),
						getString(R.string.no_sdcard),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Validates the input, builds the form and posts it; avatar is the uploaded file id, or null
	 * when there is none.
	 */
	private void submitRegister(String avatar) {
		String username = usernameInput.getText().toString();
		final UpdatePopupWindow mPop = new UpdatePopupWindow(getActivity());
		KeyboardUtils.hideKeyboard(getActivity(), usernameInput);
		// Checks run in this order: nickname empty, nickname rejected by isIllegalText, password
		// empty, trimmed password shorter than 6. The first failure shows a popup and returns
		// without sending a request.
		if (TextUtils.isEmpty(username)) {
			mPop.updateFailed("请输入昵称");
			return;
		} else if (SSFUtils.isIllegalText(username)) {
			mPop.updateFailed(this.getString(R.string.username_limited));
			return;
		}
		final String password = ((EditText) rootView
				.findViewById(R.id.etPassword)).getText().toString();
		if(null == password || "".equals(password)){
			mPop.updateFailed((this.getString(R.string.password_input)));
			return;
		}else if(password.trim().length()<6){
			mPop.updateFailed((this.getString(R.string.password_less6)));
			return;
		}
		RequestParams param = new RequestParams();
		param.add("m", this.account);
		param.add("nickname", username.trim());
		param.add("password", password.trim());
		// Nested so a level is sent only with its parents: with province set and city null, only
		// province is posted, even if a county was found.
		if (this.provinceCode != null) {
			param.add("province", this.provinceCode);
			if (this.cityCode != null) {
				param.add("city", this.cityCode);
				if (this.countyCode != null) {
					param.add("county", this.countyCode);
				}
			}
		}
		if (avatar != null) {
			SSFLog.i("PasswordSetFragment", "上传的图片:" + avatar);
			param.add("avatar_id", avatar);
		}
		HttpUtils.post(getActivity(),
				"/api2/account/register2?fmt=json", param, new SSFResponseHandler(
						getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						SSFLog.i("PasswordSetFragment", response);
						BaseModel<RegisterUserBean> base = JsonUtils.fromJson(response, new TypeToken<BaseModel<RegisterUserBean>>() { });
						if (base != null) {
							// Only code "10000" with a non-null result and user leads to login;
							// other codes show the server error text when there is one and the
							// fragment is still attached.
							if ("10000".equals(base.getCode())) {
								RegisterUserBean bean = base.getResult();
								if (bean != null) {
									UserModel user = bean.getUser();
									if (user != null) {
										PasswordSetFragment.this
												.saveUserAndEnter(user,
														password);
									}
								}
							} else {
								if (base.getError() != null&& PasswordSetFragment.this.getActivity() != null) {
									UpdatePopupWindow mPop = new UpdatePopupWindow(
											PasswordSetFragment.this
													.getActivity());
									mPop.updateFailed(base.getError());
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// HTTP failures show only the status code in a short toast.
						PasswordSetFragment.this.showErrorCode(String
								.valueOf(statusCode));
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the pick and the crop results are handled only when the returned intent is
		// non-null, even though the crop writes its output to avatarUri.
		if (data != null && resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 1: {// The selected image from the
												// gallery.
				SSFLog.i("PasswordSetFragment", "REQUEST_CODE_CAPTURE_CAMEIA");
				// 如果发送的图片是从相册选择的
				Uri uri = data.getData();// 通过URI获取图片的路径
				if (uri != null) {
					// Hands the picked image to the crop activity, whose result comes back as
					// request code 3.
					cropImage(uri);
				} else {
					return;
				}
				break;
			}
			// The crop wrote to avatarUri, so the file path is resolved from that field rather
			// than from the returned intent.
			case 3: {
				String path = PicUtil
						.getImageAbsolutePath(getActivity(),
								avatarUri);
				loadAvatarFile(path);
				break;
			}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Code 0 is the location request from acquireLocation and code 1 the storage request from
	 * pickAvatar; a grant repeats the original action and a denial shows a notice.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		SSFLog.i("PasswordSetFragment", "onRequestPermissionsResult");
		switch (requestCode) {
		case 0: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Runs the same acquire-then-resolve pair as onCreateView, now that the permission
				// check in acquireLocation passes.
				Location location = acquireLocation();
				resolveLocation(location);
			} else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// Permission was denied
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setMessage(getString(R.string.permisson_notice));
				alertDialog.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
			break;
		}
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted, pick the avatar again
				pickAvatar();
			} else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// Permission was denied
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setMessage(getString(R.string.permisson_write_storage_notice));
				alertDialog.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
			break;
		}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Creates a shaishufang folder on external storage if needed and asks the crop activity to
	 * write a square 300 by 300 JPEG to avatar.jpg inside it; each crop overwrites the same file.
	 */
	public void cropImage(Uri uri) {
		File path = new File(Environment.getExternalStorageDirectory(),
				"shaishufang");
		boolean success = true;
		// mkdir creates only the last folder; if it fails, a toast is shown and no crop starts.
		if (!path.exists()) {
			success = path.mkdir();
		}
		if (success) {
			// 在sd卡上新建一个临时文件
			File file = new File(path, "avatar.jpg");
			avatarUri = Uri.fromFile(file);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// An aspect of 1 by 1 keeps the selection square, matching the 300 by 300 output.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());

			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);// true:不返回uri，false：返回uri
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(getActivity(), "文件存储异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts a cropped file only if it exists and is at most 2 MB, then records its path and
	 * shows it in the avatar view; a null or missing path leaves the previous avatar in place.
	 */
	private void loadAvatarFile(String path) {
		if (path == null) {
			return;
		}
		SSFLog.i("PasswordSetFragment", path);
		File file = new File(path);
		if (file.exists()) {
			int size = 0;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// For a file stream this reports the bytes left to read, which here is the file
				// length; on an I/O error size stays 0 and the file passes the limit check.
				size = fis.available();
				SSFLog.i("PasswordSetFragment", "size : "
						+ (size / 1024) + "k");
			} catch (IOException e) {
				e.printStackTrace();
				size = 0;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The limit is 2 * 1024 * 1024 = 2097152 bytes; a 2097153-byte file is rejected and
			// avatarPath keeps its old value.
			if (size > 2 * 1024 * 1024) {
				Toast.makeText(getActivity(), "文件大小需小于2M", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			this.avatarPath = path;
			if (avatarView != null) {
				ImageLoader.getInstance().displayImage("file://" + path,
						avatarView, avatarOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
							}
						});
			}
		}
	}

	/**
	 * Uploads the avatar as multipart, then registers with the returned file id.
	 */
	private void uploadAvatar(String path) {
		if (path == null) {
			SSFToast.showToast(getActivity(), "无图片");
			return;
		}
		final File fileToUpload = new File(path);
		// A missing file means an earlier upload succeeded and deleted it, so the stored id is
		// reused; with no stored id, nothing happens.
		if (!fileToUpload.exists()) {
			if (this.uploadedFileId != null) {
				submitRegister(this.uploadedFileId);
			}
		} else {
			RequestParams param = new RequestParams();
			try {
				// The part is sent under the field "avatar" with the file name avatar.jpg,
				// whatever the local name is.
				param.put("avatar", fileToUpload,
						"image/pjpeg", "avatar.jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Forces a multipart body with the given content type.
			param.setForceMultipartEntityContentType(true);
			HttpUtils.post(getActivity(), "/index.php/api2/account/upload?fmt=json",
					param, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// The local file is deleted on any successful HTTP response, before
							// the body is checked, so a later save takes the missing-file branch.
							fileToUpload.delete();
							SSFLog.i("PasswordSetFragment", responseString);
							BaseModel<UploadModel> base = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<UploadModel>>() {});
							if (base != null
									&& "10000".equals(base.getCode())) {
								UploadModel upload = base.getResult();
								SSFLog.i("PasswordSetFragment",
										base.getResult()
												.toString());
								String avatar = null;
								if (upload != null) {
									avatar = upload.getFileid();
									// Stored before registering, so a repeated save after a failed
									// registration skips the upload.
									uploadedFileId = avatar;
									submitRegister(avatar);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							PasswordSetFragment.this.showErrorCode(String
									.valueOf(statusCode));
						}
					});
		}
	}

	/**
	 * Stores the returned user in preferences, passes the uid and the server-returned password to
	 * Network, then opens the main activity and finishes the current one; does nothing once the
	 * fragment is detached.
	 */
	private void saveUserAndEnter(UserModel user, String password) {
		if (getActivity() == null) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("NAME", user.getUid());
		map.put("USERNAME", user.getUsername());
		map.put("PASSWORD", user.getPassword());
		map.put("EMAIL", user.getEmail());
		map.put("INPUT_PASSWORD", user.getPassword());
		map.put("doubanapi", user.getDouban_apikey());
        map.put("login",true);
		AppPrefs.saveUserInfo(getActivity(), map);
		Network.setUsername(user.getUid());
		Network.setPassword(user.getPassword());
		Intent intent = new Intent(getActivity(), SSFMainActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	private void showErrorCode(String code) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "code:" + code, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns a last known fix or null; when the fine location permission is missing, it only
	 * starts a request with code 0 and returns null.
	 */
	private Location acquireLocation() {
		Location gpslocation = null;
		Location netLocation = null;
		Location location = null;
		if ((ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
			if (!(ActivityCompat.shouldShowRequestPermissionRationale(
					getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION))) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setMessage(getString(R.string.permisson_notice));
				alertDialog.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								ActivityCompat
										.requestPermissions(
												getActivity(),
												new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
												0);
							}
						});
				alertDialog.show();
			} else {
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						0);
				SSFLog.i("PasswordSetFragment", "location is deny");
			}
		} else {
			SSFLog.i("Map", "开始定位......");
			// Each enabled provider gets updates at most every 100 * 1000 = 100000 ms or 10
			// meters, sent to locationListener, and its last known fix is read at once.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 100 * 1000, 10,
						locationListener);
				gpslocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else {
				SSFLog.i("Map", "gpslocation:" + "未打开GPS定位");
			}
			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 100 * 1000, 10,
						locationListener);
				netLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				SSFLog.i("Map", "networkLocation:" + "未打开网络定位");
			}
			// With both fixes, the GPS fix is kept only when its timestamp is earlier than the
			// network fix, and equal times choose the network fix; with one fix, that one is used.
			if (gpslocation != null || netLocation != null) {
				if (gpslocation != null && netLocation != null) {
					SSFLog.i("PasswordSetFragment",
							"gpslocation.getTime() " + gpslocation.getTime());
					SSFLog.i("PasswordSetFragment",
							"networkLocation.getTime() " + netLocation.getTime());
					if (gpslocation.getTime() < netLocation.getTime()) {
						location = gpslocation;
					} else {
						location = netLocation;
					}
				} else {
					// 只有一个有效的位置
					if (gpslocation != null) {
						SSFLog.i("Map", "gpslocation:" + gpslocation);
						location = gpslocation;
					} else if (netLocation != null) {
						SSFLog.i("Map", "networkLocation:" + netLocation);
						location = netLocation;
					}
				}
			}
		}
		return location;
	}

	/**
	 * Geocodes on a new thread because Geocoder lookups block. It takes the first of up to 5
	 * addresses and maps admin area, locality and sub-locality to codes through PlaceRepository,
	 * each lookup keyed by the parent level's code.
	 */
	private void resolveLocation(final Location location) {
		if (location != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder geoCoder = new Geocoder(getActivity(),
							Locale.getDefault());
					if (geoCoder != null) {
						try {
							List<Address> l = geoCoder.getFromLocation(
									location.getLatitude(),
									location.getLongitude(), 5);
							System.out.println(String.valueOf(l));
							// 下面开始抽取省 市 市辖区 区县名
							StringBuffer sb = new StringBuffer();
							sb.append(location.getProvider()).append("\n");
							// Only the first address is used; an empty list leaves all codes null.
							if (l != null && l.size() > 0 && l.get(0) != null) {
								String province = l.get(0).getAdminArea();// 获取省名
								String city = l.get(0).getLocality();
								String district = l.get(0).getSubLocality();
								PlaceRepository instance = PlaceRepository
										.getInstance(getActivity());
								// Provinces are looked up under parent code "86"; a failed match
								// at any level stops the chain, so the codes below it stay null.
								PlaceBean placeProvince = instance.findPlace(
										province, "86");
								if (placeProvince != null) {
									provinceCode = placeProvince.getCode();
									sb.append(placeProvince.getName())
											.append("-");
									PlaceBean placeCity = instance.findPlace(
											city, placeProvince.getCode());
									if (placeCity != null) {
										cityCode = placeCity.getCode();
										sb.append(placeCity.getName()).append(
												"-");
										PlaceBean placeDistict = instance
												.findPlace(district,
														placeCity.getCode());
										if (placeDistict != null) {
											countyCode = placeDistict.getCode();
											sb.append(placeDistict.getName());
											// Location updates stop here only when all three
											// levels resolve; otherwise they continue until
											// onDestroy.
											releaseLocation();
										}
									}
								}
							}
							SSFLog.i("Map", sb.toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Stops updates and clears both fields, so later calls do nothing; on Android M and above it
	 * does this only while fine or coarse location is granted, and otherwise the fields stay set.
	 */
	private void releaseLocation() {
		SSFLog.i("PasswordSetFragment", "into--releaseGPS");
		if (locationListener != null && locationManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat
								.checkSelfPermission(
										getActivity(),
										Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					SSFLog.i("PasswordSetFragment", "releaseGPS");
					locationManager.removeUpdates(locationListener);
					locationListener = null;
					locationManager = null;
				}
			} else {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				locationManager = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		SSFLog.i("PasswordSetFragment", "onDestroy");
		releaseLocation();
		super.onDestroy();
	}

	/**
	 * Receives the updates requested in acquireLocation and only logs provider changes and each
	 * new fix.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Log.i("Map", "onStatusChanged--" + arg0);
		}

		@Override
		public void onProviderEnabled(String arg0) {
			Log.i("Map", "onProviderEnabled--" + arg0);
		}

		@Override
		public void onProviderDisabled(String arg0) {
			Log.i("Map", "onProviderDisabled--" + arg0);
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.i("Map", "LocationListener--" + location.toString());
		}
	};
}
