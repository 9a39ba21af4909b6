/*
 * Shows and edits the signed-in user's profile: onCreate loads the cached user JSON from AppPrefs,
 * and initViews fills the name, book-room name, masked mobile and email, and region. Stored region
 * codes are turned into names, and when none resolve the region falls back to the device location
 * through the Geocoder. The place picker result, the location lookup and the stored codes all
 * write into placeMap, which submitUserInfo reads when saving. Saving first uploads a newly
 * cropped avatar, if one was chosen, and then posts the profile with the returned file id.
 * Changing the password, email or mobile asks for the current password first when one is set, then
 * opens AccountBindActivity, whose returned user replaces the cached one.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.app.Dialog;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.model.UserLoginBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.model.VerifyBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Request codes used here: 1 for the gallery pick, 3 for the crop, 100 for the place picker, and
 * 101 to 103 for account binding. Permission requests use 0 for storage and 1 for location.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UserInfoActivity.class.getSimpleName();

	/**
	 * Current profile, parsed from the cached JSON with the stored password added. It is passed to
	 * the account bind screen and replaced by the user that screen returns.
	 */
	private UserModel user;
	private ImageView avatarView;
	private EditText usernameView;
	private EditText storenameView;
	private TextView placeView;
	private TextView mobileView;
	private TextView emailView;
	private TextView pswView;
	private TextView updateEmailView;
	private TextView updateMobileView;
	private TextView updatePswView;
	/**
	 * Set by refreshBindViews. When false, tapping the email or mobile row opens binding directly
	 * instead of asking for the current password first.
	 */
	private boolean hasPassword= true;

	private LocationManager locationManager;
	/**
	 * Chosen region levels under the keys province, city and subcity. showPlaceName, the geocoder
	 * thread and the picker result fill it; submitUserInfo reads it to send region codes, and the
	 * picker receives it as its starting selection.
	 */
	private HashMap<String, PlaceBean> placeMap=new HashMap<String, PlaceBean>();
	/**
	 * Only logs provider events; positions are read with getLastKnownLocation, not from these
	 * callbacks. releaseLocation sets this to null after unregistering it.
	 */
	private  LocationListener locationListener=new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("Map", "onStatusChanged--"+provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i("Map", "onProviderEnabled--"+provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i("Map", "onProviderDisabled--"+provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.i("Map", "LocationListener--"+location.toString());
		}
	};
	/**
	 * Path of the last cropped image that passed the 2 MB check; null means saving sends no new
	 * avatar.
	 */
	private String avatarPath=null;

	/**
	 * Caching is off both in memory and on disk, so each display reads the file again; every crop
	 * writes to the same avatar.jpg path, so a cached copy would show the earlier image.
	 */
	protected DisplayImageOptions avatarOptions=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.avatar_green)
	.showImageForEmptyUri(R.mipmap.avatar_green)
	.showImageOnFail(R.mipmap.avatar_green)
	.cacheInMemory(false)
	.cacheOnDisk(false)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.delayBeforeLoading(10)
	.displayer(new RoundedBitmapDisplayer(1000))
	.build(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		// The cached user JSON must be present, because the following lines call methods on the
		// parsed user without a null check.
		String json= AppPrefs.getString(this, "json_userinfo", null);
		String password=AppPrefs.getString(this, "PASSWORD", null);
		user= JsonUtils.fromJson(json, UserModel.class);
		user.setPassword(password);
		avatarPath=null;
		
		locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		initViews();
		
	}

	/**
	 * Must run after user is set. maskMobile and maskEmail also attach click listeners, so either
	 * the row itself or its update link becomes clickable, depending on whether that value is
	 * bound.
	 */
	private void initViews() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvSave).setOnClickListener(this);
		
		avatarView= (ImageView)findViewById(R.id.ivAvatar);
		imageloader.displayImage(user.getHeadurl(), avatarView, avatarOptions);
		avatarView.setOnClickListener(this);
		
		usernameView= (EditText)findViewById(R.id.etUsername);
		storenameView= (EditText)findViewById(R.id.etStorename);
		placeView= (TextView) findViewById(R.id.etPlace);
		mobileView= (TextView) findViewById(R.id.etMobile);
		emailView= (TextView) findViewById(R.id.etEmail);
		pswView= (TextView)findViewById(R.id.etPsw);
		
		updateEmailView= (TextView)findViewById(R.id.tvUpdateEmail);
		updateMobileView= (TextView)findViewById(R.id.tvUpdateMobile);
		updatePswView= (TextView)findViewById(R.id.tvUpdatePsw);
		
		usernameView.setText(user.getUsername());
		// With no book-room name set, the field defaults to the username followed by a fixed
		// suffix.
		if(user.getStorename()== null){
			storenameView.setText(user.getUsername());
			storenameView.append("的书房");
		}else{
			storenameView.setText(user.getStorename());
		}
		
		mobileView.setText(maskMobile(user.getMobile()));
		emailView.setText(maskEmail(user.getEmail()));
		refreshBindViews();
		
		showPlaceName(user.getProvince(),user.getCity(),user.getCounty(),placeView);
		placeView.setOnClickListener(this);
	} 

	/**
	 * Hides the password row when validateemail is "0" and no mobile is present, and shows it
	 * otherwise. It records the result in hasPassword, which decides whether binding asks for the
	 * password first. Called again after the bind screen returns a new user.
	 */
	private void refreshBindViews() {
		if("0".equals(user.getValidateemail()) && user.getMobile()== null){
			findViewById(R.id.llPsw).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
			hasPassword=false;
		}else{
			findViewById(R.id.llPsw).setVisibility(View.VISIBLE);
			findViewById(R.id.line3).setVisibility(View.VISIBLE);
			pswView.setText("已设定");
			updatePswView.setOnClickListener(this); 
			hasPassword=true;
		}
	}

	/**
	 * 获取定位最好的定位提供者的定位信息
	 */
	private Location findBestLocation() {
		// Returns the newest last-known fix from the GPS and network providers, or null. On
		// Android M and later, when no location permission is held, it requests fine location with
		// code 1 and returns null; onRequestPermissionsResult then calls this method again. Each
		// enabled provider is also registered for updates every 100000 ms or 10 m of movement.
		Location gpsLocation =null;
		Location networkLocation=null;
		SSFLog.i("Map", "开始定位......");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// The method stops here only when both coarse and fine are missing; holding either one
			// lets the lookup proceed.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
				// When no rationale is to be shown, an explanation dialog appears first, and the
				// request is made only after the user confirms it.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.permisson_notice));
					builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							ActivityCompat.requestPermissions(UserInfoActivity.this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION },1);
						}
					});
					builder.show();
					
				} else {
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION }, 1);
					SSFLog.i(TAG,"location is deny");
				}
				return null;//交给回调函数继续执行
			}
		} 
		//获取Gps定位信息
		placeView.setHint("尚未设置地区");
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100000, 10, locationListener);
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else{
			SSFLog.i("Map", "gpslocation:未打开GPS定位");
		}  

		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 10, locationListener);
			networkLocation= locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}else{
			placeView.setHint("尚未设置地区");
 			SSFLog.i("Map", "networkLocation:未打开网络定位");
		}
 		
		//使用最新的定位信息
		if(gpsLocation== null && networkLocation== null){
			placeView.setHint("尚未设置地区");
 		}else if(gpsLocation!= null  && networkLocation!= null ){
			SSFLog.i(TAG,"gpslocation.getTime() "+gpsLocation.getTime());
			SSFLog.i(TAG,"networkLocation.getTime() "+networkLocation.getTime());
			// Keeps the fix with the later timestamp. With a GPS time of 5000 and a network time
			// of 8000, the network fix is returned. On equal times the network fix also wins,
			// because the comparison is strict.
			return gpsLocation.getTime()>networkLocation.getTime()?gpsLocation:networkLocation;
		}else if(gpsLocation!= null ){
			SSFLog.i("Map", "gpslocation:"+gpsLocation);
			return gpsLocation;
		}else if(networkLocation!= null ){
			SSFLog.i("Map", "networkLocation:"+networkLocation);
			return networkLocation;
		}
		return null;
	}

	/**
	* 释放gps定位信息
	*/
  	private void releaseLocation() {
  		// Unregisters the listener and nulls both it and the manager, so the null check turns any
  		// later call into a no-op. On M and later this happens only while a location permission is
  		// held.
  		SSFLog.i(TAG,"into--releaseGPS");
		if(locationListener!=null && locationManager!= null){
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
					SSFLog.i(TAG,"releaseGPS");
					locationManager.removeUpdates(locationListener);
					locationListener= null;
					locationManager= null;
				}
			}else{
				locationManager.removeUpdates(locationListener);
				locationListener= null;
				locationManager= null;
			}
		}
	} 
	
  	/**
  	 * 通过位置信息获取地址信息，并显示地区名称
  	 * @param location
  	 */
	private void resolvePlaceFromLocation(final Location location ) {
		// A null location only sets the hint and stops updates. Otherwise geocoding runs on a new
		// thread, because Geocoder.getFromLocation blocks on I/O, and the text is set back on the
		// UI thread.
		if(location== null){
			placeView.setHint("尚未设置地区");
			releaseLocation();
		}else{
			new Thread(new Runnable() { 
				@Override
				public void run() {
					Geocoder gc = new Geocoder(UserInfoActivity.this, Locale.getDefault());
					if(gc!=null){
						//获取地址信息：城市、街道等信息
						try {
							// Asks for up to five addresses but uses only the first.
							List<Address> locationList = gc.getFromLocation(location.getLatitude(),location.getLongitude(), 5);
							final StringBuffer buffer=new StringBuffer();
							if(locationList!=null && locationList.size()>0 && locationList.get(0)!=null){
								String province= locationList.get(0).getAdminArea();
								String city= locationList.get(0).getLocality();
								String subCity=locationList.get(0).getSubLocality();
								
								// Names are matched one level at a time: the province by name
								// under parent code 86, the city under the province's code, and
								// the sub-locality under the city's code. A level is tried only
								// when its parent matched, so an unmatched province leaves the
								// buffer empty.
								PlaceRepository rp=PlaceRepository.getInstance(UserInfoActivity.this);
								PlaceBean provinceBean = rp.findByName(province, "86");
								if(provinceBean!=null){
									// placeMap is written from this background thread.
									placeMap.put("province", provinceBean);
									buffer.append(provinceBean.getName()).append("，");
									PlaceBean cityBean = rp.findByName(city, provinceBean.getCode());
									if(cityBean!=null){
										placeMap.put("city", cityBean);
										buffer.append(cityBean.getName()).append("，");
										PlaceBean subCityBean = rp.findByName(subCity, cityBean.getCode());
										if(subCityBean!=null){
											placeMap.put("subcity", subCityBean);
											buffer.append(subCityBean.getName());
										}
									}
								}
								// Posted only when the geocoder returned an address. With an empty
								// list, no UI update runs and releaseLocation is not called on
								// this path.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(buffer.length()<1){
											placeView.setHint("尚未设置地区");
										}else{
											placeView.setText(buffer.toString());	
										}
										releaseLocation(); 
									}
								});
							}
							
							SSFLog.i("Map", buffer.toString());
						} catch(IOException e) {
							e.printStackTrace();
						} 
					}
				}
			}).start();
		}
	}
	
	/**
	 * Shows the email masked only when it is present and validateemail is not "0", and makes the
	 * update link clickable. Otherwise it clears that link, makes the row clickable for binding
	 * and returns the unbound text. Example: for a value with '@' at index 5, the result is its
	 * first character, four asterisks, then everything from index 5 on. If there is no '@', or it
	 * is at index 0, only the first character and the asterisks remain.
	 */
	private String maskEmail(String email){
		if(email!=null && !"0".equals(user.getValidateemail())){
			updateEmailView.setOnClickListener(this);
			
			StringBuffer sb=new StringBuffer();
			sb.append(email.charAt(0));
			sb.append("****");
			int index=email.indexOf('@');
			if(index>0){
				sb.append(email.substring(index, email.length()));
			}
			return sb.toString();
			
		}else{
			updateEmailView.setText("");
			emailView.setOnClickListener(this);
			return getString(R.string.userinfo_no_bind_email);
		}
	}
	
	/**
	 * A null mobile makes the row clickable for binding and returns the unbound text. Otherwise
	 * the update link becomes clickable, and the value keeps its first three and last four
	 * characters, e.g. 12345678901 becomes 123****8901. The value needs at least four characters
	 * for both substrings to be valid.
	 */
	private String maskMobile(String mobile){
		
		if(mobile==null){
			updateMobileView.setText("");
			mobileView.setOnClickListener(this);
			return getString(R.string.userinfo_no_bind_mobile);
		}else{
			updateMobileView.setOnClickListener(this);
			int len=mobile.length();
			
			StringBuffer sb=new StringBuffer();
			sb.append(mobile.substring(0, 3))
			  .append("****")
			  .append(mobile.substring(len-4, len));
			return sb.toString();
		}
	}

	/**
	 * Looks up each non-null code in PlaceRepository, records the matches in placeMap and shows
	 * their names joined by a full-width comma. When nothing resolves, it starts the location
	 * fallback. Any exception from that fallback is swallowed, so the field simply stays without
	 * text.
	 */
	private void showPlaceName(String provinceCode, String cityCode, String countryCode,final TextView placeView) {
		StringBuffer sb=new StringBuffer();
		PlaceRepository rp=PlaceRepository.getInstance(UserInfoActivity.this);
		SSFLog.i(TAG,"province:"+provinceCode);
		SSFLog.i(TAG,"cityCode:"+cityCode);
		SSFLog.i(TAG,"countryCode:"+countryCode);
		
		PlaceBean provinceBean= null;
		PlaceBean cityBean=null;
		PlaceBean countryBean=null;
		
		if(provinceCode!=null){
			provinceBean = rp.findByCode(provinceCode);
		}
		if(cityCode!=null){
			cityBean = rp.findByCode(cityCode);
			// A found city whose name is null or a single character is dropped, as if no city code
			// were set.
			if(cityBean!=null){
				String name=cityBean.getName();
				if(name!=null && name.length()>1){
				}else{
					cityBean=null;
				}
			}
 		}
 		if(countryCode!=null){
 			countryBean= rp.findByCode(countryCode);
 		}
 		
 		if(provinceBean!=null){
 			placeMap.put("province", provinceBean);
 			sb.append(provinceBean.getName());
 			// A separator is added only when a later part follows. For example, with a province
 			// and a county but no city, the text is the province, a comma, then the county.
 			if(cityBean!=null || countryBean!=null){
 	 			sb.append("，");
 	 		}
 		}
 		if(cityBean!=null){
 			placeMap.put("city", cityBean);
 			sb.append(cityBean.getName());
 			if(countryBean!=null){
 	 			sb.append("，");
 			}
 		} 
 		if(countryBean!=null){
 			placeMap.put("subcity", countryBean);
 			sb.append(countryBean.getName());
 		}
 		// An empty result means no stored code resolved, so the device location is tried instead.
 		if(sb.length()<1){
 			try{
 				resolvePlaceFromLocation(findBestLocation());
 			}catch(Exception e){}
 		}else{
 			placeView.setText(sb.toString());
 		}
 	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSave:
			TCAgent.onEvent(UserInfoActivity.this, "A01020201");
 	 		// Save always goes through uploadAvatar; with no new image it submits the profile
 	 		// without an avatar id.
 	 		uploadAvatar(avatarPath);
 			break;
		case R.id.ivAvatar: 
			pickAvatar(); 
 			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.etPlace:
 			Intent openPlaceIntent = new Intent(this,PlacePickerActivity.class);
 			// The picker's reply arrives in onActivityResult under result code 10010.
 			openPlaceIntent.putExtra("placeMap", placeMap);
 			startActivityForResult(openPlaceIntent, 100);
 			break;
 		case R.id.etMobile:
 			// 2: 绑定手机
 			if(hasPassword){
				showVerifyDialog(2);
 			}else{
 				 openAccountBind(2);
 			}
 			break;
		case R.id.tvUpdateMobile:
			showVerifyDialog(2);
			break;
		case R.id.etEmail:
 			// 1: 绑定邮箱
 			if(hasPassword){
 				showVerifyDialog(1);
 			}else{
 				openAccountBind(1);
 			}
 			break;
 		case R.id.tvUpdateEmail:
 			showVerifyDialog(1);
 			break;
		case R.id.tvUpdatePsw:
			// 0: 修改密码
			showVerifyDialog(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs write-storage permission. If it is missing, the permission is requested with code 0,
	 * and the grant calls this method again. With the permission held and storage mounted, it
	 * opens the gallery with request code 1; the pick then leads to startCrop.
	 */
	private void pickAvatar(){
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_camera_notice));
				builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ActivityCompat.requestPermissions(UserInfoActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0); 
					}
				});
				builder.show();
			} else {
				ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
				SSFLog.d(TAG, "camera is deny");
			}
		}else{
			// Mounted external storage is required because startCrop writes its output there.
			if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(UserInfoActivity.this, getString(R.string.no_sdcard),Toast.LENGTH_LONG).show();
			}else{
				Intent intent= new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
		   }
		}
	}
	
	/**
	 * Code 0 is the storage request from pickAvatar, and code 1 is the location request from
	 * findBestLocation. A grant resumes the interrupted action; a denial only shows a notice
	 * dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SSFLog.i(TAG,"onRequestPermissionsResult");
		switch (requestCode) {
		case 0:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The permission is now held, so this call goes straight to the gallery.
				pickAvatar();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_write_storage_notice));
				builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
			break;

		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Repeats the lookup that findBestLocation left pending when it returned null for
				// the permission request.
				Location bestLocation = findBestLocation();
				resolvePlaceFromLocation(bestLocation);
			}else if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.permisson_notice));
				builder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	/**
	 * The action is passed on unchanged: 0 changes the password, 1 the email, 2 the mobile. The
	 * dialog stays open until the server confirms the password, so a wrong entry can be retyped.
	 */
	private void showVerifyDialog(final int action) {
		View outerView = getLayoutInflater().inflate(R.layout.update_password, null); 
 		// This local variable shadows the pswView field; it refers to the input inside the dialog.
 		final EditText pswView= (EditText)outerView.findViewById(R.id.etPsw);
 		AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
 		builder.setView(outerView);
 		final AlertDialog dialog = builder.create();

 		outerView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) { 
 				dialog.dismiss();
 				
 			}
 		});
 		outerView.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) { 
 				confirmPassword();
 				
 			}
			// Empty input and input shorter than six characters are rejected with a toast and
			// never sent. The keyboard is hidden before the request is sent.
			private void confirmPassword() {
				String psw= pswView.getText().toString();
				if(TextUtils.isEmpty(psw)){
 					Toast.makeText(UserInfoActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
 				}else if(psw.length()<6){
 					Toast.makeText(UserInfoActivity.this, "请输入不小于6位数的密码", Toast.LENGTH_SHORT).show();
 				}else{
 					KeyboardUtils.hideKeyboard(UserInfoActivity.this, pswView);
 					verifyPassword(psw, dialog, action);
 				}
			}
 		});
 		dialog.show();
    }
	
	/**
	 * Posts the password for checking and treats code "10000" as success. A verify value of "0"
	 * shows a failure toast and keeps the dialog open. Any other value, including a missing one,
	 * dismisses the dialog and opens binding for the same action. Other codes show the server's
	 * error text, if any.
	 */
	private void verifyPassword(String psw, final Dialog dialog, final int action) { 
		RequestParams params=new RequestParams();
		params.add("password", psw);
		HttpUtils.post(this, "/api2/user/verify?fmt=json", params, new SSFResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String result) {
				SSFLog.i(TAG, result);
				BaseModel<VerifyBean> baseModel= JsonUtils.fromJson(result, new TypeToken<BaseModel<VerifyBean>>(){});
				if(baseModel!=null){
					if("10000".equals(baseModel.getCode())){
						VerifyBean verifyBean=baseModel.getResult();
						if(verifyBean!=null){
							String verify=verifyBean.getVerify();
							if("0".equals(verify)){
								Toast.makeText(UserInfoActivity.this, "密码验证失败", Toast.LENGTH_SHORT).show();
							}else{
								dialog.dismiss();
								openAccountBind(action);
							}
						}
					}else{
						if(baseModel.getError()!=null){
							Toast.makeText(UserInfoActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				super.onSuccess(statusCode, headers, result);
			}
		});
	}
	
	/**
	 * Maps the action to its request code: 0 to 101, 2 to 102, 1 to 103. Any other action starts
	 * nothing. The screen receives the current user and hasPassword.
	 */
	protected void openAccountBind(int action) { 
		Intent intent=new Intent(this, AccountBindActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("has_set_psw",hasPassword);
		intent.putExtra("user", user);
		switch (action) {
		case 0:
			startActivityForResult(intent,101);
			break;
		case 2:
			startActivityForResult(intent,102);
			break;
		case 1:
			startActivityForResult(intent,103);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "resultCode:"+resultCode);
		// This switch is keyed on the result code the child screens set, not on the request code:
		// 100 carries an updated user and 10010 a place map.
		switch (resultCode) {
		case 100:
			// 账号绑定页返回更新后的用户信息
			if(data!=null){
				UserModel userModel= (UserModel) data.getSerializableExtra("user");
				if(userModel!=null){
					user=userModel;
					emailView.setText(maskEmail(userModel.getEmail()));
					mobileView.setText(maskMobile(userModel.getMobile()));
					refreshBindViews();
					// Written back to the cache so the next onCreate loads the updated user.
					String json=new Gson().toJson(userModel);
					AppPrefs.putString(this, "json_userinfo", json);
					SSFLog.i(TAG, "user:"+json);
				}
			}
			break;
		case 10010:
			// 地区选择页返回
			@SuppressWarnings("unchecked")
			HashMap<String, PlaceBean> map=(HashMap<String, PlaceBean>) data.getSerializableExtra("placeMap");
			if(map!=null){
				PlaceBean province=map.get("province");
				PlaceBean city=map.get("city");
				PlaceBean subcity=map.get("subcity");
				// Joins names with the same separator rules as showPlaceName, then replaces
				// placeMap so a later save sends these codes.
				StringBuffer sb=new StringBuffer();
				if(province!=null){
					sb.append(province.getName());
					if(city!=null || subcity!=null){
						sb.append("，");
					}
				}
				if(city!=null){
					sb.append(city.getName());
					if(subcity!=null){
						sb.append("，");
					}
				}
				if(subcity!=null){
					sb.append(subcity.getName());
				}
				placeView.setText(sb.toString());
				placeMap=map;
			}
			break;
		}
		
		// Pick and crop results are used only with RESULT_OK; a cancelled crop leaves avatarPath
		// unchanged.
		if(resultCode== RESULT_OK){
			switch (requestCode) {
			case 1:// 从相册选择图片后进行裁剪
				if(data!=null){
					Uri uri=data.getData();
					if(uri !=null){ 
						startCrop(uri);
					}else{
						// Returning here also skips the super call below.
						return;
					}
				}
				break; 
			case 3:// 裁剪完成
				// The crop output is read from avatarUri, set by startCrop, because the crop
				// intent asks for no returned data.
				String imagePath = PicUtil.getImageAbsolutePath(UserInfoActivity.this,avatarUri);
				showAvatarPreview(imagePath);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Checks that the cropped file exists and measures it with available() on a fresh stream. If
	 * the size is within 2 MB, it records the path for saving and shows the image from a file URI.
	 * A read error counts as size 0, so the file is then accepted.
	 */
	private void showAvatarPreview(String picturePath) {
		
		if(picturePath!=null){
			SSFLog.i(TAG, picturePath);
			File toTestFile= new File(picturePath);
			if(toTestFile.exists()){

				FileInputStream is=null;
				int size=0;
				try {
					is=new FileInputStream(toTestFile);
					size = is.available();
					SSFLog.i(TAG,"size : "+size/1024+"k" );
				} catch (IOException e) {
					e.printStackTrace();
					size=0;
				}finally{
					try{
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				// 2 * 1024 * 1024 = 2097152 bytes; a 3 MB file gets a toast and avatarPath keeps
				// its old value.
				int maxSize=1024*1024*2;
				if(size>maxSize){
					Toast.makeText(this, "文件大小需小于2M", Toast.LENGTH_SHORT).show();
				}else{
					avatarPath=picturePath;
					if(avatarView!=null){
						ImageLoader.getInstance().displayImage("file://"+picturePath, avatarView, avatarOptions, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
					}
				}
			}		
		}
	}
	/**
	 * Crop destination, set in startCrop and read when result 3 arrives.
	 */
	private Uri avatarUri;

	/**
	 * Creates the shaishufang folder in external storage if needed, and aborts with a toast if
	 * that fails. It asks the system crop activity for a square 200x200 JPEG written to avatar.jpg
	 * there, rather than returned in the intent. Each crop overwrites the same file.
	 */
	public void startCrop(Uri uri) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"shaishufang");
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				Toast.makeText(UserInfoActivity.this, "文件存储异常", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		File photoFile = new File(dir, "avatar.jpg");
		avatarUri = Uri.fromFile(photoFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * File id from the last successful upload, reused when the local file is gone.
	 */
	private String uploadedAvatarId=null;

	/**
	 * Hides the keyboard, then picks one of three paths. With no new avatar it submits right away.
	 * If the chosen file still exists it is uploaded as multipart, and the returned file id is
	 * submitted. If the file is gone, the earlier upload id is reused; without one, nothing is
	 * sent.
	 */
	private void uploadAvatar(final String picturePath) { 
		
		KeyboardUtils.hideKeyboard(UserInfoActivity.this, usernameView); 
		if(picturePath== null){
			submitUserInfo(null);
		}else{
			File file= new File(picturePath);
			if(!file.exists()){
				if(uploadedAvatarId!=null){
					submitUserInfo(uploadedAvatarId);
				} 
			}else{
				RequestParams params = new RequestParams();
				try {
					params.put("avatar", file, "image/pjpeg", "avatar.jpg"); 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				// Forces a multipart content type for the request.
				params.setForceMultipartEntityContentType(true);
				HttpUtils.post(this, "/index.php/api2/account/upload?fmt=json", params, new SSFResponseHandler(this){
					@Override
					public void onSuccess(int statusCode, Header[] headers,String result) {
						BaseModel<UploadModel> baseModel= JsonUtils.fromJson(result, new TypeToken<BaseModel<UploadModel>>(){});
						if(baseModel!=null){
							if("10000".equals(baseModel.getCode())){
								UploadModel ub=baseModel.getResult();
								SSFLog.i(TAG, baseModel.getResult().toString());
								if(ub!=null){
									String fileId=ub.getFileid();
									uploadedAvatarId=fileId;
									submitUserInfo(fileId);
								} 
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Checks the name fields, rejecting a username that SSFUtils.isIllegalText flags, and adds the
	 * region codes from placeMap. The subcity entry is sent under the key county. It posts the
	 * update and, when the code is "10000", caches the returned user and shows a success popup;
	 * otherwise it shows the server error, if any.
	 */
	private void submitUserInfo(String avatarId) {
		RequestParams params = new RequestParams();
		final UpdatePopupWindow window=new UpdatePopupWindow(UserInfoActivity.this);
		if(avatarId!=null){
			params.add("avatar_id", avatarId);
		}
		
		String username=usernameView.getText().toString();
		if(username==null){
			window.updateFailed("请输入用户名");
		}else{
			String storename=storenameView.getText().toString();
			if(storename==null){
				window.updateFailed("请输入书房名");
			}else{
				if(SSFUtils.isIllegalText(username)){
					window.updateFailed(getString(R.string.username_limited));
				}else{
					params.add("username", username);
					params.add("storename", storename);
					
					PlaceBean province = placeMap.get("province");
					PlaceBean city = placeMap.get("city");
					PlaceBean subcity = placeMap.get("subcity");
					if(province!=null && province.getCode()!=null){
						params.add("province", province.getCode());
					}
					if(city!=null && city.getCode()!=null){
						params.add("city", city.getCode());
					}
					if(subcity!=null && subcity.getCode()!=null){
						params.add("county", subcity.getCode());
					}
					
					HttpUtils.post(this, "/index.php/api2/bookroom/updateuserbase?fmt=json", params, new SSFResponseHandler(UserInfoActivity.this){
						@Override
						public void onSuccess(int statusCode, Header[] headers,String result) {
							// Assigned on every successful HTTP response, before the result code
							// is checked; pendingAction is a static field shared with
							// HomeFragment.
							HomeFragment.pendingAction=2;
							SSFLog.i(TAG, result);
							BaseModel<UserLoginBean> baseModel= JsonUtils.fromJson(result, new TypeToken<BaseModel<UserLoginBean>>(){});
							if(baseModel!=null){
								if("10000".equals(baseModel.getCode())){
									// The cache is updated from the server's copy of the user, not
									// from the values typed here.
									UserModel user= baseModel.getResult().getUser();
									if(user!=null){
										String json=new Gson().toJson(user);
										if(json!=null){
											boolean storeValue= AppPrefs.putString(UserInfoActivity.this, "json_userinfo", json);
											SSFLog.i(TAG,json+"\n storeValue:"+storeValue);
											final UpdatePopupWindow updatePopWindow=new UpdatePopupWindow(UserInfoActivity.this);
 											updatePopWindow.updateSuccessAutoDismiss("修改成功");
										}
									}
								}else{
									String error = baseModel.getError();//返回错误信息不为null时
									if(error!=null){
										new UpdatePopupWindow(UserInfoActivity.this).updateFailed(error);
									}
								}
							}
							super.onSuccess(statusCode, headers, result);
						}
					});
				}
			}
		}
	}

	/**
	 * Stops location updates so the listener is not left registered after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		releaseLocation();
		super.onDestroy();
	}

}
