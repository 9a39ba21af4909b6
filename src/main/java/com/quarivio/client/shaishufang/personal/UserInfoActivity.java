/*
 * Shows the signed-in user's profile, read from stored JSON, and lets the user edit the name, shop
 * name, slogan, district and avatar before saving them to the server. populateUserInfo fills every
 * view from preferences. It runs again on each UserChangedEvent and after the third-party account
 * screen returns OK. When the stored district codes don't all resolve, it asks for location
 * permission, takes one location fix and reverse-geocodes it into district codes. Picker dialogs
 * and child screens write back into the code fields and views, and uploadAvatar keeps the returned
 * file id. saveUserInfo sends these values together, stores the returned user and posts a
 * RefreshEvent before closing.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.event.UserChangedEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.mall.EditAddressActivity;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.personal.entity.UpdateUserInfo;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CityPickerLayout;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

// 个人信息页面
public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    // 头像
    @BindView(R.id.userHeadImageView)
    CircleImageView userHeadImageView;

    // 昵称
    @BindView(R.id.userNameEditText)
    EditText userNameEditText;

    // 读书名号
    @BindView(R.id.studyNameEditText)
    EditText studyNameEditText;

    // 地区
    @BindView(R.id.locationTextView)
    TextView locationTextView;

    // 签名
    @BindView(R.id.sloganTextView)
    TextView sloganTextView;

    // 手机
    @BindView(R.id.userPhoneTextView)
    TextView userPhoneTextView;

    // 邮箱
    @BindView(R.id.userEmailTextView)
    TextView userEmailTextView;

    // 密码
    @BindView(R.id.userPasswordTextView)
    TextView userPasswordTextView;

    // 地址
    @BindView(R.id.userAddressTextView)
    TextView userAddressTextView;

    // 绑定的第三方账号
    @BindView(R.id.userSocialityTextView)
    TextView userSocialityTextView;


    /**
     * Set from the cropped picture path so the new avatar shows at once; the upload builds its own
     * File from the same path.
     */
    private File headImageFile;

    // 请求码
    private final int pictureRequestCode = 1 << 0;
    /**
     * The request codes are final with constant initializers, which lets them serve as case labels
     * in onActivityResult. Their values are picture 1, slogan 4, location 8, mobile 16, email 32
     * and password 64. The third-party code 1<<5|1<<6 is 96, so it still differs from every
     * single-bit code.
     */
    private final int sloganRequestCode = 1 << 2;

    //手机
    private final int mobileRequestCode = 1 << 4;
    //邮箱
    private final int emailRequestCode = 1 << 5;
    //密码
    private final int passwordRequestCode = 1 << 6;
    //第三方
    private final int socialityRequestCode = 1 << 5 | 1 << 6;

    //定位权限
    private final int locationPermissionRequestCode = 1 << 3;

    // 地区编码
    private String provinceCode = "11000";
    /**
     * These defaults are replaced by the stored user's codes in populateUserInfo before the picker
     * or the save can read them.
     */
    private String cityCode = "110100";
    /**
     * Starts as null and is set from the stored user, the geocoder or the picker; all three codes
     * are always changed together.
     */
    private String countyCode;
    /**
     * Holds the file id from the last successful avatar upload; saveUserInfo sends whatever it
     * holds as avatar_id.
     */
    private String avatarId = "";

    /**
     * The parsed stored user; click handlers read its mobile, address, bind flags and uid from
     * here, so it must be set before any row is tapped.
     */
    private UserModel userInfo;

    private int pendingChangeType=0;

    /**
     * Set only when is_new_password equals "1"; it decides whether the password row reads set or
     * not set.
     */
    private boolean hasPassword=false;

    private boolean isPermissionRequested = false;

    //是否绑定手机
    private boolean hasPhone=false;
    //是否绑定邮箱
    private boolean hasEmail=false;

    /**
     * Kept so that a pending single update can be removed on restart or destroy; the listener
     * clears both fields once it fires.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * The layout and binding must come before populateUserInfo, which writes to the bound views.
     * Registering on EventBus first lets a UserChangedEvent refresh the same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_info);
        setTDEvent("A01020100");
        setPageCode("P140100");
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        populateUserInfo();
    }

    /**
     * 刷新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserInfoRefresh(UserChangedEvent userChangedEvent) {
        populateUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the register in onCreate, and removing a still-pending listener
        // stops a location fix from arriving after the activity is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 填充用户信息
     */
    private void populateUserInfo() {
        SSFLog.e("----");

        // 左侧按钮的点击监听
        customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });

        // 显示当前已登录的用户信息
        String userInfoStr = PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, "");
        userInfo = new Gson().fromJson(userInfoStr, UserModel.class);
        // If the stored JSON yields no user, the screen shows an error toast and closes. finish
        // does not end this method, so the return is what keeps a null user from being read below.
        if (userInfo == null) {
            ToastUtils.showToast("参数异常");
            finish();
            return;
        }

        // 头像
        Glide.with(mContext)
                .load(userInfo.getHeadurl())
                .placeholder(R.mipmap.icon_user_head)
                .error(R.mipmap.icon_user_head)
                .into(userHeadImageView);

        userNameEditText.setText(userInfo.getUsername());

        studyNameEditText.setText(userInfo.getStorename());

        // Taking the stored codes means the picker and the save start from the user's saved
        // district.
        provinceCode = userInfo.getProvince();
        cityCode = userInfo.getCity();
        countyCode = userInfo.getCounty();

        PlaceRepository cityDataManager = PlaceRepository.getInstance(mContext);
        PlaceBean province = cityDataManager.getPlaceByCode(provinceCode);
        PlaceBean city = cityDataManager.getPlaceByCode(cityCode);
        PlaceBean county = cityDataManager.getPlaceByCode(countyCode);

        // The label is built only when all three levels resolve; it ends with a trailing space. If
        // any code is missing or unknown, the label is left as it is and a device location lookup
        // starts instead. For example, a province and city that are found with a null county go to
        // checkLocationPermission.
        if (province != null && city != null && county != null) {
            StringBuilder districtSb = new StringBuilder();
            districtSb.append(province.getName()).append(" ");
            districtSb.append(city.getName()).append(" ");
            districtSb.append(county.getName()).append(" ");
            locationTextView.setText(districtSb);
        } else {
            checkLocationPermission();
        }

        if (!TextUtils.isEmpty(userInfo.getIntroduction())) {
            sloganTextView.setText(userInfo.getIntroduction());
        }

        hasPhone=!TextUtils.isEmpty(userInfo.getMobile());
        // A phone counts as bound when the mobile string is non-empty. An email counts only when
        // it is non-empty and validateemail is not "0", so an unverified address leaves the email
        // row as it is in the layout.
        hasEmail=!"0".equals(userInfo.getValidateemail())&&!TextUtils.isEmpty(userInfo.getEmail());

        if(hasPhone){
            userPhoneTextView.setText(CommonUtils.settingphone(userInfo.getMobile()));
        }

        if(hasEmail){
            userEmailTextView.setText(CommonUtils.settingemail(userInfo.getEmail()));
        }

        if(userInfo.getIs_new_password().equals("1")){
            hasPassword=true;
        }

        if(hasPassword){
            userPasswordTextView.setText("已设定");
        }else{
            userPasswordTextView.setText("未设定");
        }

        // The address row shows only whether an address object exists, not its contents.
        if(userInfo.getAddress()!=null){
            userAddressTextView.setText("已填写");
        }else{
            userAddressTextView.setText("未填写");
        }

        // Each platform whose flag is 1 adds its name, so QQ and WeChat bound gives " QQ 微信". An
        // empty builder means nothing is bound.
        StringBuilder bindSb=new StringBuilder();
        if(userInfo.getBind().getDouban()==1){
            bindSb.append(" 豆瓣");
        }
        if(userInfo.getBind().getQq()==1){
            bindSb.append(" QQ");
        }
        if(userInfo.getBind().getSina()==1){
            bindSb.append(" 新浪");
        }
        if(userInfo.getBind().getWeixin()==1){
            bindSb.append(" 微信");
        }
        // Each name is added with a leading space.
        if(bindSb.toString().length()>0){
            userSocialityTextView.setText(bindSb.toString());
        }else{
            userSocialityTextView.setText("未绑定");
        }

        // 右侧按钮的点击监听
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // 保存用户资料
                saveUserInfo();
                setTDEvent("A01020201");
            }
        });
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission(){
        // There are three paths. If permission is already granted, location updates start now. If
        // the user denied it before, a dialog explains why and requests it only on confirm.
        // Otherwise it is requested directly, and a grant arrives in onRequestPermissionsResult,
        // which starts the updates.
        if (ActivityCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(UserInfoActivity.this, "android.permission.ACCESS_FINE_LOCATION")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("定位需要定位权限，您也可手动选择您所在位置");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(UserInfoActivity.this , new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionRequestCode);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(UserInfoActivity.this , new String[]{"android.permission.ACCESS_FINE_LOCATION"}, locationPermissionRequestCode);
        }
    }

    /**
     * 开始获取位置信息
     */
    private void startLocationUpdates() throws SecurityException {
        // Removing any earlier listener first keeps at most one location request pending.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                // Removes the listener after the first fix, so the district is filled at most once
                // per request. The blocking geocode runs on a worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reverseGeocodeLocation(location);
                    }
                }).start();
                // Nulling both fields lets onDestroy and the next startLocationUpdates skip a
                // removal that is no longer needed.
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                    locationListener = null;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A null Looper delivers callbacks on the calling thread's looper, which is the main
        // thread here; the geocode result is posted back to it to touch views.
        locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, locationListener, null);
    }

    /**
     * 获取地区信息
     */
    private void reverseGeocodeLocation(Location location) {
        // Runs on a worker thread. It asks the geocoder for up to two addresses but uses only the
        // first. Names are matched one level at a time: the province under the country, the city
        // under the province's code, then the district under the city's code. Any miss stops
        // without a message and leaves the label and codes unchanged.
        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location
                        .getLongitude(), 2);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    String addrProvince = address.getAdminArea(); // 省
                    String addrCity = address.getLocality(); // 市
                    String addrRegion = address.getSubLocality(); // 区

                    PlaceRepository cityDataManager = PlaceRepository.getInstance(mContext);
                    PlaceBean province = cityDataManager.getPlaceByName(addrProvince, "86"); // 86 为国家编码
                    if (province != null) {
                        PlaceBean city = cityDataManager.getPlaceByName(addrCity, province.getCode());
                        if (city != null) {
                            PlaceBean region = cityDataManager.getPlaceByName(addrRegion, city.getCode());
                            if (region != null) {
                                // The views and code fields are written only on the UI thread, and
                                // the three codes are assigned together so a save never mixes old
                                // and new levels.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        provinceCode = province.getCode();
                                        cityCode = city.getCode();
                                        countyCode = region.getCode();
                                        String userDistrictStr = province.getName() + " " + city.getName() + " " + region.getName();
                                        locationTextView.setText(userDistrictStr);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A geocoder I/O failure is only logged; the user can still pick a district by
                // hand.
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示底部地区选择框
     */
    private void showDistrictPicker() {
        // The picker opens on the current codes. Cancel leaves them untouched. Confirm copies the
        // chosen names into the label and the codes into the fields that saveUserInfo sends.
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        View bottomSheetView = LayoutInflater.from(mContext).inflate(R.layout.layout_district_dialog, null);
        dialog.setContentView(bottomSheetView);

        final TextView cancelView = (TextView) bottomSheetView.findViewById(R.id.cancelTextView);
        final TextView confirmView = (TextView) bottomSheetView.findViewById(R.id.confirmTextView);
        final CityPickerLayout cityPickerLayout = (CityPickerLayout) bottomSheetView.findViewById(R.id.cityPicker);
        cityPickerLayout.setSelectedByCode(provinceCode, cityCode, countyCode);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = cityPickerLayout.getProvince();
                String city = cityPickerLayout.getCity();
                String district = cityPickerLayout.getDistrict();
                provinceCode = cityPickerLayout.getProvinceCode();
                cityCode = cityPickerLayout.getCityCode();
                countyCode = cityPickerLayout.getDistrictCode();

                locationTextView.setText(province + " " + city + " " + district);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // 用户资料各选项的点击监听
    @OnClick({R.id.userHeadImageView, R.id.locationTextView, R.id.sloganTextView,
            R.id.userPhoneTextView, R.id.userEmailTextView,
            R.id.userPasswordTextView,R.id.userAddressTextView,R.id.userSocialityTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            // 修改头像
            case R.id.userHeadImageView:
                // The result comes back under pictureRequestCode with a "path" extra that
                // onActivityResult reads.
                Intent intent = new Intent(mContext, PictureActivity.class);
                intent.putExtra("PictureSource", 1);
                intent.putExtra("NeedCrop", true);
                startActivityForResult(intent, pictureRequestCode);
                break;
            // 地区选择
            case R.id.locationTextView:
                showDistrictPicker();
                break;
            // 个性签名
            case R.id.sloganTextView:
                Intent intent1 = new Intent(mContext, SloganActivity.class);
                intent1.putExtra("Slogan", sloganTextView.getText().toString());
                startActivityForResult(intent1, sloganRequestCode);
                break;
            // 设置密码
            case R.id.userPasswordTextView:
                // Changing the password requires a bound phone. Without one, a dialog that can't
                // be cancelled is shown and the case ends. With one, the phone account screen
                // opens with ChangeType 1 and no result is awaited.
                if(!hasPhone){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("为了您的账户安全，请先绑定手机")
                            .setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                }
                Intent updatePassword = new Intent(this, PhoneAccountActivity.class);
                updatePassword.putExtra("PageType", 6);
                updatePassword.putExtra("ChangeType", 1);
                updatePassword.putExtra("Mobile",userInfo.getMobile());
                startActivity(updatePassword);
                break;
            // 设置手机
            case R.id.userPhoneTextView:
                pendingChangeType=1;
                // With no phone bound, ChangeMobileActivity returns the new number under
                // mobileRequestCode. With one bound, the phone account screen opens with
                // ChangeType 2. The inner updatePhone is scoped to the if block, which lets the
                // same name be declared again below.
                if(!hasPhone){
                    Intent updatePhone = new Intent();
                    updatePhone.setClass(mContext, ChangeMobileActivity.class);
                    startActivityForResult(updatePhone, mobileRequestCode);
                    break;
                }
                Intent updatePhone = new Intent(this, PhoneAccountActivity.class);
                updatePhone.putExtra("PageType", 6);
                updatePhone.putExtra("ChangeType", 2);
                updatePhone.putExtra("Mobile",userInfo.getMobile());
                startActivity(updatePhone);
                break;
            // 设置邮箱
            case R.id.userEmailTextView:
                pendingChangeType=2;
                // The email change also requires a bound phone first. A missing or unverified
                // email then goes to ChangeEmailActivity for a result, and a bound one goes to the
                // phone account screen with ChangeType 3.
                if(!hasPhone){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("为了您的账户安全，请先绑定手机")
                            .setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                }
                if(!hasEmail){
                    Intent updateEmail = new Intent();
                    updateEmail.setClass(mContext, ChangeEmailActivity.class);
                    startActivityForResult(updateEmail, emailRequestCode);
                    break;
                }
                Intent updateEmail = new Intent(this, PhoneAccountActivity.class);
                updateEmail.putExtra("PageType", 6);
                updateEmail.putExtra("ChangeType", 3);
                updateEmail.putExtra("Mobile",userInfo.getMobile());
                startActivity(updateEmail);
                break;
            case R.id.userAddressTextView:
                Intent updateAddress = new Intent(mContext, EditAddressActivity.class);
                // The current address object is passed along so the editor opens with it filled
                // in.
                updateAddress.putExtra("MallAddress",userInfo.getAddress());
                startActivity(updateAddress);
                break;
            case R.id.userSocialityTextView:
                Intent updateSociality = new Intent(mContext, SocialityActivity.class);
                updateSociality.putExtra("Bind",userInfo.getBind());
                updateSociality.putExtra("Uid",userInfo.getUid());
                // The bind flags and uid are passed in, and an OK result repopulates every row.
                startActivityForResult(updateSociality, socialityRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is read with no null check, so each screen
        // launched for a result must return an intent with OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照和照片选取
                case pictureRequestCode:
                    // The cropped file is shown at once and uploaded; avatarId changes only when
                    // the upload responds with a file id.
                    String path = data.getStringExtra("path");
                    headImageFile = new File(path);
                    Glide.with(this)
                            .load(headImageFile)
                            .into(userHeadImageView);
                    uploadAvatar(path);
                    break;
                // 个性签名
                case sloganRequestCode:
                    String slogan = data.getStringExtra("Slogan");
                    sloganTextView.setText(slogan);
                    break;
                // 设置手机
                case mobileRequestCode:
                    String phone = data.getStringExtra("Mobile");
                    // The returned number is shown as given, unlike populateUserInfo, which
                    // formats it through CommonUtils.
                    userPhoneTextView.setText(phone);
                    break;
                // 设置邮箱
                case emailRequestCode:
                    String email = data.getStringExtra("Email");
                    userEmailTextView.setText(email);
                    break;
                // 设置密码
                case passwordRequestCode:
                    ((View)userPasswordTextView.getParent()).setVisibility(View.VISIBLE);
                    userPasswordTextView.setText("未设定");
                    break;
                // 第三方账号
                case socialityRequestCode:
                    // Rebuilds every row from the stored JSON instead of from returned extras.
                    populateUserInfo();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single permission requested; a
        // denial leaves the district for manual choice.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    // MultipartBody part构造
    private MultipartBody.Part buildFormPart(String parameterName, Object parameterValue) {
        MultipartBody.Part part;
        if (parameterValue instanceof String) {
            part = MultipartBody.Part.createFormData(parameterName, (String) parameterValue);
        } else {
            File image = (File) parameterValue;
            SSFLog.e("==length", image.length() + "");
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), image);
            part = MultipartBody.Part.createFormData(parameterName, image.getName(), requestBody);
        }
        return part;
    }

    // 上传头像
    private void uploadAvatar(String path) {
        // The network call runs on the io scheduler, results arrive on the main thread, and
        // bindToLifecycle ties the subscription to this activity. On failure a popup shows the
        // error message and avatarId keeps its old value. On success the returned file id is kept
        // for the next save.
        File imageFile = new File(path);
        MultipartBody.Part part = buildFormPart("avatar", imageFile);
        ApiServiceHolder.getService().uploadAvatar(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<UploadModel>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UploadModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<UploadModel> HttpResult) {
                        UploadModel uploadModel = HttpResult.getResult();
                        if (uploadModel != null) {
                            avatarId = uploadModel.getFileid();
                        }
                    }
                });
    }

    // 保存用户资料
    private void saveUserInfo() {
        // Only the user name is required; when it is empty a toast appears and nothing is sent.
        // Otherwise the map carries the avatar id, the three texts and the three district codes as
        // they stand, with the same io and main-thread scheduling as the avatar upload.
        if (TextUtils.isEmpty(userNameEditText.getText())) {
            ToastUtils.showToast("请输入用户名");
        } else {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("avatar_id", avatarId);
            map.put("username", userNameEditText.getText().toString());
            map.put("storename", studyNameEditText.getText().toString());
            map.put("introduction", sloganTextView.getText().toString());
            map.put("province", provinceCode);
            map.put("city", cityCode);
            map.put("county", countyCode);
            ApiServiceHolder.getService().updateUserBase(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<HttpResult<UpdateUserInfo>>bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult<UpdateUserInfo>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult<UpdateUserInfo> HttpResult) {
                            // On success the returned user replaces the stored JSON that
                            // populateUserInfo reads, the RefreshEvent tells subscribers to
                            // refresh, and then this screen closes.
                            UpdateUserInfo updateUserInfo = HttpResult.getResult();
                            // 保存到首选项
                            String userInfoStr = new Gson().toJson(updateUserInfo.getUser());
                            PreferenceUtils.saveString(PreferenceKey.JSON_USERINFO, userInfoStr);
                            // 通知刷新内容
                            EventBus.getDefault().post(new RefreshEvent(1));
                            finish();
                        }
                    });
        }
    }
}
