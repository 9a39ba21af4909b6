/*
 * Completes account creation for the mobile number or email address passed in the intent. The user
 * enters or fetches a username and a password, and registerUser sends them to the server. On
 * success, saveUserInfo stores the user and credentials in preferences, opens SSFMainActivity and
 * finishes, and an OcrCloseEvent then closes other screens of the flow. Losing focus on the
 * username field triggers an availability check that can reveal the username-suggestion views. In
 * parallel, onCreate starts a location-permission request; once permission is granted, one
 * location fix is turned into province, city and district codes through Geocoder and
 * PlaceRepository on a worker thread.
 */
package com.quarivio.client.shaishufang.personal;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.SMSCheckBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.RegisterResult;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.ClearEditText;
import com.quarivio.client.shaishufang.view.PassWordEditText;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 创建账号
 */
public class SetBasicUserInfoActivity extends BaseActivity {

    @BindView(R.id.userNameEditText)
    ClearEditText userNameEditText;
    @BindView(R.id.passwordEditText)
    PassWordEditText passwordEditText;
    @BindView(R.id.setUserNameHintTextView)
    TextView setUserNameHintTextView;
    @BindView(R.id.setUserNameTextView)
    TextView setUserNameTextView;
    @BindView(R.id.setUserNameLayout)
    LinearLayout setUserNameLayout;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * mobile holds the Mobile extra or, if absent, the Email extra, and is sent as the account in
     * registerUser; userName and password are captured on confirm.
     */
    private String mobile,password,userName;

    /**
     * Both are non-null only from requestLocation until the first fix arrives; onChanged and
     * onDestroy null-check them before removing updates.
     */
    private LocationManager locationManager=null;
    private LocationListener locationListener = null;

    //省市区编号
    private String provinceCode;
    /**
     * Like provinceCode, stays null unless all three place levels resolve in resolvePlace, which
     * assigns the three codes together.
     */
    private String cityCode;
    private String districtCode;

    /**
     * Index of the single permission in grantResults, read in onRequestPermissionsResult.
     */
    private final int defaultCode = 0;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private final int permissionRequestCode = 1;
    private final String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_basic_user_info);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        //获取地址
        requestLocationPermission();

        // The Email fallback lets the same screen finish registration for an email address; if
        // both extras are missing, mobile stays null.
        mobile = getIntent().getStringExtra("Mobile");
        if(mobile == null)mobile = getIntent().getStringExtra("Email");

        setupViews();
    }

    private void setupViews(){
        // Stays disabled until both fields meet the rule in the watchers below.
        confirmButton.setEnabled(false);
        CommonUtils.showSoftInputFromWindow(this, userNameEditText);
        CommonUtils.setTouchListener(this, rootView);

        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The rule is a non-empty username and a password of at least six characters; for
                // example, a five-character password keeps the button disabled and a sixth
                // character enables it.
                if(userNameEditText.getText().length() > 0 && passwordEditText.getText().length() > 5){
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);
                }
            }

        });

        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only on losing focus is the name sent to the server, so typing does not trigger
                // a request per keystroke.
                if(!hasFocus){
                    SSFLog.e("------"+String.valueOf(!hasFocus));
                    showUserNameFields(userNameEditText.getText().toString());
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the username watcher, so editing either field re-evaluates the
                // button.
                if(userNameEditText.getText().length() > 0 && passwordEditText.getText().length() > 5){
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);
                }
            }
        });

    }

    //OCR页面关闭通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The listener may already have been removed after the first fix, which nulls both fields;
        // this check then skips removal.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @OnClick({R.id.confirmButton, R.id.setUserNameTextView})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirmButton:
                userName = userNameEditText.getText().toString();
                password = passwordEditText.getText().toString();
                // Checks run in order; the first failure shows a toast and returns without sending
                // a request.
                if(TextUtils.isEmpty(userName)){
                    ToastUtils.showToast("");
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    ToastUtils.showToast("");
                    return;
                }
                if(password.length() < 5){
                    ToastUtils.showToast("密码至少为6位");
                    return;
                }
                registerUser(userName, password);
                break;
            case R.id.setUserNameTextView:
                // The fetched name is written into the field with setText, which fires the
                // username watcher and updates the button state.
                fetchUserName();
                break;
            default:
                break;
        }
    }

    /**
     * 申请定位权限
     */
    private void requestLocationPermission(){

        // When permission is already granted, the location request starts at once; otherwise a
        // rationale dialog or a direct request comes first.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Android returns true here after an earlier denial, so the explanation dialog is
            // shown only on a repeat request.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, coarseLocationPermission)){
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("");
                builder.setMessage("我们希望获取您的位置信息，给您的书房安个家");
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //request for result
                        ActivityCompat.requestPermissions(SetBasicUserInfoActivity.this, new String[]{coarseLocationPermission}, permissionRequestCode);
                    }
                });
                builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing without a request leaves the place codes unset; registration
                        // does not depend on them.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }else {
                //request for result
                ActivityCompat.requestPermissions(SetBasicUserInfoActivity.this, new String[]{coarseLocationPermission}, permissionRequestCode);
            }
        }else {
            requestLocation();
        }

    }

    /**
     * 申请到权限后，获取地址
     */
    private void requestLocation() throws SecurityException{

        // Declared to throw SecurityException because it is reached only after permission is
        // granted, directly or via onRequestPermissionsResult.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                //地址解析会阻塞，放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resolvePlace(location);
                    }
                }).start();
                // Removing updates after the first fix means only one location is resolved;
                // nulling the fields also makes onDestroy skip removal.
                if(locationManager != null){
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

        List<String> providers = locationManager.getAllProviders();
        for (String provider : providers) {
            if(provider.equals(LocationManager.NETWORK_PROVIDER)){

            }
        }

        // The passive provider delivers a fix only when some other request produces one; the null
        // looper makes callbacks use the calling thread's looper.
        locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, locationListener, null);
    }

    /**
     * 解析地址
     */
    private void resolvePlace(Location location){

        // A null fix is ignored and the codes keep their previous values.
        if(location == null)return;

        try {
            Geocoder gc = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = null;

                // Up to two matches are asked for, but only the first is used below.
                addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 2);

            if(addresses != null && addresses.size() > 0){
                Address address = addresses.get(0);
                String provinceName = address.getAdminArea();
                String cityName = address.getLocality();
                String districtName = address.getSubLocality();

                // Lookups are chained by parent code: the province name under "86", the city under
                // the province's code, then the district under the city's code; any miss returns
                // with no code changed.
                PlaceRepository cityDataManager = PlaceRepository.getInstance(mContext);
                //获取省,默认国家为中国86
                PlaceBean provinceBean = cityDataManager.queryPlace(provinceName, "86");
                if(provinceBean == null)return;
                //获取市
                PlaceBean cityBean = cityDataManager.queryPlace(cityName, provinceBean.getCode());
                if(cityBean == null)return;
                //获取区
                PlaceBean districtBean = cityDataManager.queryPlace(districtName, cityBean.getCode());
                if(districtBean == null)return;

                // Assigned only after all three lookups succeed, so the codes never mix results
                // from different fixes.
                provinceCode = provinceBean.getCode();
                cityCode = cityBean.getCode();
                districtCode = districtBean.getCode();
            }

        } catch (IOException e) {
            // A geocoder I/O failure is only printed; the codes stay as they were.
            e.printStackTrace();
        }

    }

    /**
     * 检查用户名
     */
    private void showUserNameFields(String username){

        // Errors from this check are ignored, so a failed request leaves the form unchanged.
        ApiServiceHolder.getService().checkUsernameAvailable(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCodeCheck((HttpResult<SMSCheckBean>) o);
                    }

                    public void handleCodeCheck(HttpResult<SMSCheckBean> result) {
                        int code = result.getResult().getCode();
                        // A code of 1 reveals the three name-suggestion views; nothing in this
                        // class hides them again.
                        if(code == 1){
                            setUserNameLayout.setVisibility(View.VISIBLE);
                            setUserNameTextView.setVisibility(View.VISIBLE);
                            setUserNameHintTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * 注册用户
     */
    private void registerUser(String username, String password){

        ApiServiceHolder.getService().register(mobile,username,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = e.getMessage();
                        // Only this exact server message reveals the suggestion views; every other
                        // error message is shown as a toast.
                        if("用户名已经被使用".equals(message)){
                            setUserNameLayout.setVisibility(View.VISIBLE);
                            setUserNameTextView.setVisibility(View.VISIBLE);
                            setUserNameHintTextView.setVisibility(View.VISIBLE);
                        }else {
                            ToastUtils.showToast(message);
                        }

                    }

                    @Override
                    public void onNext(Object o) {

                        handleRegisterResult((HttpResult<RegisterResult>) o);

                    }

                    public void handleRegisterResult(HttpResult<RegisterResult> result){

                        RegisterResult registerResult = result.getResult();
                        // saveUserInfo opens the main screen and finishes this activity before the
                        // event is posted; the event then finishes every other screen subscribed
                        // to it.
                        UserModel userModel = registerResult.getUser();
                        //保存本地用户信息
                        saveUserInfo(userModel);
                        //关闭OCR页面
                        EventBus.getDefault().post(new OcrCloseEvent());

                    }

                });

    }

    /**
     * 获取用户名
     */
    private void fetchUserName(){

        ApiServiceHolder.getService().getRandomUsername()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleUserNameResult((HttpResult<SMSCheckBean>) o);
                    }

                    public void handleUserNameResult(HttpResult<SMSCheckBean> result) {

                        SMSCheckBean checkBean = result.getResult();
                        // Replaces whatever the user typed with the server's suggested name.
                        userNameEditText.setText(checkBean.getUsername());

                    }
                });

    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserModel userModel){

        // The whole user model is stored as JSON, alongside separate preference keys for uid,
        // username, password and login state.
        Gson gson = new Gson();
        String userJson = gson.toJson(userModel);
        PreferenceUtils.put(PreferenceKey.JSON_USERINFO, userJson);

        // The uid and password are joined with no separator before encoding; for example, uid 42
        // and password "abc" give "42abc", which is stored with a "Basic " prefix.
        String temp = userModel.getUid() + "" + userModel.getPassword();
        final String authorization = Base64.encode(temp);
        PreferenceUtils.put(PreferenceKey.UID, userModel.getUid());
        PreferenceUtils.put(PreferenceKey.USERNAME, userModel.getUsername());
        PreferenceUtils.put(PreferenceKey.PASSWORD, userModel.getPassword());
        PreferenceUtils.put(PreferenceKey.LOGINED, true);
        PreferenceUtils.put(PreferenceKey.AUTHORIZATION, "Basic " + authorization);

        // The network layer gets the same uid and password, so requests after login can
        // authenticate without reading preferences.
        Network.setUsername(userModel.getUid());
        Network.setPassword(userModel.getPassword());

        //隐藏键盘
        KeyboardUtils.hideKeyboard(mContext, confirmButton);
        // Finishing after opening the main screen removes the registration screen from the back
        // stack.
        startActivity(new Intent(mContext, SSFMainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == permissionRequestCode){
            // Index 0 holds the single requested permission, and 0 is
            // PackageManager.PERMISSION_GRANTED; an empty array, as when the request is cancelled,
            // leads to the toast.
            if(grantResults.length > 0 && grantResults[defaultCode] == 0){
                //获取地址
                requestLocation();
            }else {
                ToastUtils.showToast("");
            }
        }
    }

}
