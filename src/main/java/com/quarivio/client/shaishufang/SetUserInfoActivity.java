/*
 * Lets the user edit their profile: avatar, nickname, store name, email, password and a
 * province/city/district location, then submits it all in one request. onCreate fills the form
 * from intent extras and stored preferences and resolves region codes into display text through
 * PlaceRepository. A new avatar, from the picker or the camera/crop flow, is uploaded on a
 * background thread, and the handler keeps the returned name and URL for the next save. The region
 * wheels write provinceId, cityId and countyId, which saveUserInfo prefers over the codes that
 * came in the intent. On success, onSaveSuccess stores the region in preferences and returns the
 * new values to the caller through setResult.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.api.ApiClient2;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.CoverUploadParser;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.ArrayWheelAdapter;
import com.quarivio.client.shaishufang.view.OnWheelChangedListener;
import com.quarivio.client.shaishufang.view.ProgressDialogSSF;
import com.quarivio.client.shaishufang.view.WheelView;
import com.quarivio.client.shaishufang.vo.Region;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置用户信息[头像 昵称 店铺名 地址]
 */

// TextView.OnEditorActionListener 文本框编辑监听器
public class SetUserInfoActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Held as a plain View and cast to EditText wherever it is used; it is locked when an email is
     * already stored in preferences.
     */
    private View emailInput; // 获取EditText邮箱 对象
    private View passwordInput; // 获取EditText密码 对象
    private EditText usernameInput; // 获取EditText用户昵称对象
    private EditText storeNameInput; // 获取EditText店铺名称对象
    private TextView placeText; // 获取TextView所在地区对象
    private View changePlaceView; // 获取View所在地区显示布局
    private View saveButton; // 获取View保存按钮布局
    private TextView saveLabel; // 保存按钮文字

    private View backButton;
    private View avatarView;

    /**
     * Region codes received in the intent; saveUserInfo and initWheels fall back to them when the
     * wheels have not set their own ids.
     */
    private String provinceCode; // 省份代码
    private String cityCode; // 城市代码
    private String countyCode; // 区县代码

    private String userName;
    private String storeName;

    /**
     * Region lists shown by the three wheels, filled only by initWheels and its change listeners;
     * index i in a list matches item i of that wheel's adapter.
     */
    private ArrayList<com.quarivio.client.shaishufang.vo.Region> provinceItems;
    private ArrayList<com.quarivio.client.shaishufang.vo.Region> cityItems;
    private ArrayList<com.quarivio.client.shaishufang.vo.Region> districtItems;
    private com.quarivio.client.shaishufang.view.WheelView countryWheel;
    private com.quarivio.client.shaishufang.view.WheelView cityWheel;
    private com.quarivio.client.shaishufang.view.WheelView districtWheel;
    private View submitWheelBg;
    private View cancelWheelBg;
    private View wheelContainer;
    private Animation menuInAnimation;
    private Animation menuOutAnimation;

    private ProgressDialogSSF progressDialog;
    private Uri cameraImageUri;
    /**
     * Encoded bytes of the newest avatar image, written on the UI thread before uploadAvatar reads
     * them on a worker thread.
     */
    private byte[] avatarBytes;
    private ProgressBar topbarProgress;

    /**
     * Parser filled by the multipart upload; the handler reads its name and URL on message 3 and
     * then clears it.
     */
    private com.quarivio.client.shaishufang.parse.CoverUploadParser uploadResult;
    /**
     * Parser passed to the save request; the callback reads it only after onResponse fires.
     */
    private UserInfo saveResult;

    /**
     * avatarUrl starts as the caller's URL and is replaced by the upload URL, so the result intent
     * always carries the latest one.
     */
    private String avatarUrl;
    private String uploadedName;
    private String uploadedUrl;

    private String validateEmail;

    private String emailValue;
    private String passwordValue;
    private String usernameValue;
    private String storeNameValue;

    /**
     * Email and password read from preferences; when either is non-empty the matching field is
     * locked and that value is sent as null on save.
     */
    private String savedEmail;
    private String savedPassword;

    private Toast toast;

    // 选择省->市->区/县，部分区域并非分为三级
    private String provinceText = "";
    private String cityText = "";
    private String countyText = "";

    /**
     * Ids chosen with the wheels; they stay null or empty until the user confirms a choice, and
     * then the intent codes are used instead.
     */
    private String provinceId;
    private String cityId;
    private String countyId = null;

    private String placeName = "";

    /**
     * True while the wheel panel is open, so a repeat tap does not restart the slide-in animation.
     */
    private boolean wheelShown = false;

    /**
     * Defaults that onCreate replaces with the intrinsic size of the avatar mipmap; they set both
     * the scaled bitmap size and the crop output size.
     */
    private int avatarWidth = 96;
    private int avatarHeight = 96;

    // 头像尺寸
    ImageSize imageSize = new ImageSize(100, 100);

    // UIL 头像的异步加载配置
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.tx).showImageForEmptyUri(R.mipmap.tx)
            .showImageOnFail(R.mipmap.tx).cacheInMemory(false)
            .cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(10)
            .displayer(new RoundedBitmapDisplayer(100)).build();
    Bitmap avatarBitmap; // 设置图片

    /**
     * 选择地区：隐藏输入法并弹出地区滚轮
     */

    View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        // Clears focus and hides the keyboard first, so the soft keyboard does not cover the wheel
        // panel when it slides up.
        @Override
        public void onClick(View v) {
            // clearFocus() 后隐藏输入法
            storeNameInput.clearFocus();
            ((EditText) emailInput).setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The wheel data is rebuilt and re-selected from the current place text on every open,
            // before the panel is shown.
            initWheels();
            if (!wheelShown) {
                wheelContainer.setVisibility(View.VISIBLE);
                wheelShown = true;
                wheelContainer.startAnimation(menuInAnimation);
                menuInAnimation.setFillAfter(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_userinfo);

        // 获取传递过来的用户信息
        Bundle extras = getIntent().getExtras();
        // Every key is optional; a missing key gives null, and the later checks treat null and ""
        // the same way.
        userName = extras.getString("shaishufang.username");
        storeName = extras.getString("shaishufang.storename");
        provinceCode = extras.getString("shaishufang.placeProvince");
        cityCode = extras.getString("shaishufang.placeCity");
        countyCode = extras.getString("shaishufang.placeCounty");
        placeName = extras.getString("shaishufang.placename");
        validateEmail = extras.getString("shaishufang.validateemail");

        avatarUrl = extras.getString("shaishufang.url");// 用户头像
        // http头像链接
        if (extras.getByteArray("shaishufang.avatar") != null) {
            // The avatar bytes from the caller are decoded once here; the bitmap is scaled and
            // rounded further down.
            avatarBitmap = BitmapFactory.decodeByteArray(extras.getByteArray("shaishufang.avatar"), 0, extras.getByteArray("shaishufang.avatar").length);
        }// 用户头像字节数组

        // 获取lay资源包下的组件对象 并设置监听器---用户店铺名
        storeNameInput = (EditText) findViewById(R.id.roomname);
        storeNameInput.setOnEditorActionListener(this);

        // 获取lay资源包下的组件对象---地址
        placeText = (TextView) findViewById(R.id.place);

        // 设置默认组件赋值--店铺名
        storeNameInput.setText(storeName);

        // 获取include_top标签，再在其中获取标题TextView
        TextView text = (TextView) findViewById(R.id.include_main_top)
                .findViewById(R.id.center_text);
        text.setText(R.string.set_userinfo_title); // 找到该控件设置TextView信息

        // The drawable's intrinsic size sets the avatar size, so the scaled bitmap and the crop
        // output match the placeholder image.
        avatarHeight = getResources().getDrawable(R.mipmap.avatar) // 获取头像大小
                .getIntrinsicHeight();
        avatarWidth = getResources().getDrawable(R.mipmap.avatar) // 获取头像大小
                .getIntrinsicWidth();

        topbarProgress = (ProgressBar) findViewById(R.id.topbar_progress); // 加载条
        topbarProgress.setVisibility(View.GONE);

        // One dialog instance is shared by the upload flows; every handler message dismisses it.
        progressDialog = ProgressDialogSSF.createDialog(this); // 加载对话框

        wheelContainer = findViewById(R.id.wheel_container); // 加载WheelContainer
        wheelContainer.setVisibility(View.GONE);
        // 加载事件监听器---返回按钮监听器
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 图片Uri，鉴定图片所在路径
        cameraImageUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), System.currentTimeMillis()
                + "_shaishufang.jpg"));

        // 界面加载头像
        avatarView = (ImageView) findViewById(R.id.avater);
        // A passed-in bitmap is scaled to the avatar size and rounded before display; the
        // getRoundedCornerBitmap result is applied only when it is not null.
        if (avatarBitmap != null) {
            avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, avatarWidth,
                    avatarHeight, true);
            Bitmap roundedBitmap = PicUtil.getRoundedCornerBitmap(avatarBitmap);// 获取圆形头像
            if (roundedBitmap != null) {
                ((ImageView) avatarView).setImageBitmap(roundedBitmap); // 设置头像
            }
        }
        // The avatar URL is then loaded with the round-cornered options; an empty URL or a failed
        // load shows the default mipmap.
        imageloader.displayImage(avatarUrl, (ImageView) avatarView, displayOptions);
        // 设置监听器 头像---点击打开头像选择界面
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openBookCover();

            }
        });

        // 用户昵称
        usernameInput = (EditText) findViewById(R.id.username);
        // The cursor stays hidden until the field is touched; the touch listener then shows it at
        // the end of the text and returns false, so normal touch handling still runs.
        usernameInput.setText(userName);
        usernameInput.setCursorVisible(false);
        usernameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameInput.setCursorVisible(true);
                usernameInput.setSelection(usernameInput.getText().toString().length());
                return false;
            }
        });

        // 邮箱

        savedEmail = AppPrefs.getString(SetUserInfoActivity.this, "EMAIL", null);
        emailInput = findViewById(R.id.email);
        ((EditText) emailInput).setCursorVisible(false);
        // 设置邮箱获得焦点的监听器
        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((EditText) emailInput).setCursorVisible(true);
                ((EditText) emailInput).setSelection(((EditText) emailInput).getText().toString().length());
                return false;
            }
        });

        // A stored email is shown read-only: focus is disabled and a tap only shows a toast, so
        // validateInput and saveUserInfo skip the email.
        if (savedEmail != null && !savedEmail.equals("")) {
            ((EditText) emailInput).setText(savedEmail);
            ((EditText) emailInput).setFocusable(false);

            ((EditText) emailInput).setCursorVisible(false);
            emailInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showToast(getString(R.string.set_email_web));
                    emailInput.clearFocus();
                }
            });
        }

        // 密码
        savedPassword = AppPrefs.getString(SetUserInfoActivity.this, "INPUT_PASSWORD", null);
        passwordInput = findViewById(R.id.password);

        // Same locking as the email: a stored password is shown but cannot be edited, and a tap
        // shows a toast instead.
        if (savedPassword != null && !savedPassword.equals("")) {
            ((EditText) passwordInput).setText(savedPassword);
            ((EditText) passwordInput).setFocusable(false);
            ((EditText) passwordInput).setCursorVisible(false);
            passwordInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showToast(getString(R.string.set_password_web));
                    passwordInput.clearFocus();
                }
            });
        }

        // A ready place name from the caller wins; otherwise a label is built from the three
        // codes, and each part is added only when the region lookup finds a name.
        if (placeName != null && !"".equals(placeName)) {
            placeText.setText(placeName);
        } else {
            if (provinceCode != null && !"".equals(provinceCode)) {
                // 省份代码为"0"时表示全国
                if (provinceCode.equals("0")) {
                    provinceText = "全国";
                } else if (cityCode != null && !cityCode.equals("") && countyCode != null && !countyCode.equals("")) {
                    // Code patterns: province equal to city but not county gives "Province ,
                    // County"; province equal to county gives "Province"; city equal to county
                    // gives "Province , City"; all three different gives "Province , City ,
                    // County".
                    if (provinceCode.equals(cityCode) && !provinceCode.equals(countyCode)) { // 直辖市:省与市同码(provinceCode),区/县(countyCode)
                        Region pro = PlaceRepository.getInstance(this).getRegion(provinceCode);
                        if (pro != null && pro.getName() != null) {
                            provinceText = pro.getName() + " , ";// 获取到的正确省份名称
                        }
                        Region county = PlaceRepository.getInstance(this).getRegion(countyCode);
                        if (county != null && county.getName() != null) {
                            countyText = county.getName(); // 获取到的正确区/县名称
                        }
                    } else if (provinceCode.equals(countyCode)) { // 仅仅返回了省份的信息(provinceCode)
                        Region pro = PlaceRepository.getInstance(this).getRegion(provinceCode);
                        if (pro != null && pro.getName() != null) {
                            provinceText = pro.getName();// 获取到的正确省份名称
                        }
                    } else if (provinceCode.equals(cityCode) == false && cityCode.equals(countyCode)) {
                        Region pro = PlaceRepository.getInstance(this).getRegion(provinceCode);
                        if (pro != null && pro.getName() != null) {
                            provinceText = pro.getName() + " , ";// 获取到的正确省份名称
                        }
                        Region city = PlaceRepository.getInstance(this).getRegion(cityCode);
                        if (city != null && city.getName() != null) {
                            cityText = city.getName(); // 获取到的正确城市名称
                        }
                    } else if (provinceCode.equals(cityCode) == false && cityCode.equals(countyCode) == false
                            && provinceCode.equals(countyCode) == false) { // 三种code各不相等,省(provinceCode),市(cityCode),区/县(countyCode)
                        Region pro = PlaceRepository.getInstance(this).getRegion(provinceCode);
                        if (pro != null && pro.getName() != null) {
                            provinceText = pro.getName() + " , "; // 获取到的正确省份名称
                        }
                        Region city = PlaceRepository.getInstance(this).getRegion(cityCode);
                        if (city != null && city.getName() != null) {
                            cityText = city.getName(); // 获取到的正确城市名称
                            // When the city level is named only "区" or "县" it is dropped, so codes
                            // P, C, D resolving to Beijing-like, "区", X display "P , X" rather
                            // than "P , 区 , X".
                            if (cityText.equals("区") || cityText.equals("县")) {
                                cityText = ""; // 去除不必要信息
                            } else {
                                cityText = cityText + " , ";
                            }
                        }
                        Region county = PlaceRepository.getInstance(this).getRegion(countyCode);
                        if (county != null && county.getName() != null) {
                            countyText = county.getName(); // 获取到的正确区/县名称
                        }

                    }
                }
            }

            // Parts missing from the lookups are "" here, and selectWheelItems later splits this
            // text on commas to preset the wheels.
            placeText.setText(provinceText + cityText + countyText);
        }

        changePlaceView = findViewById(R.id.changeplace);
        changePlaceView.setOnClickListener(onSaveClickListener);// 选择区域

        // 保存
        saveButton = findViewById(R.id.btnFlash);
        saveButton.setVisibility(View.VISIBLE);
        saveLabel = (TextView) findViewById(R.id.btnFlashIv);
        saveLabel.setText("保存");
        // Save runs the quick empty checks, then validateInput, which also captures the field
        // values; only then does it show the top bar progress and submit.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((usernameInput.getText().toString() == null || usernameInput.getText().toString().equals(""))) {
                    showToast(getString(R.string.usernamenull));
                } else if (storeNameInput.getText().toString() == null || storeNameInput.getText().toString().equals("")) {
                    showToast(getString(R.string.storenamenull));
                } else if (placeText.getText().toString() == null || placeText.getText().toString().equals("")) {
                    showToast(getString(R.string.placenamenull));
                } else if (validateInput()) {
                    topbarProgress.setVisibility(View.VISIBLE);
                    saveUserInfo();
                }
            }
        });

        // Receives results from the upload thread on the UI thread; every message ends the
        // progress display, code 2 shows msg.obj as a toast, and code 3 stores the upload result.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                topbarProgress.setVisibility(View.GONE);
                switch (msg.what) {
                    case 2: // 错误提示
                        showToast((String) (msg.obj));
                        break;
                    case 3: // 头像上传成功
                        // The upload name and URL are kept for saveUserInfo, and avatarUrl is
                        // updated so the result intent returns the new avatar.
                        uploadedName = uploadResult.getUploadedName();
                        uploadedUrl = uploadResult.getUrl();
                        avatarUrl = uploadedUrl;
                        uploadResult = null;
                        break;
                }
            }
        };

        // The mobile number from the stored user JSON is shown masked and read-only: the first
        // three chars, four asterisks, then chars 8 to 10, so "abcdefghijk" displays as
        // "abc****ijk".
        EditText mobileET = (EditText) findViewById(R.id.etMobile);
        String userStr = AppPrefs.getString(getApplicationContext(), "json_userinfo", null);
        if (userStr != null) {
            UserModel model = JsonUtils.fromJson(userStr, UserModel.class);
            if (null != model) {
                String mobile = model.getMobile();
                // Numbers shorter than 11 chars are left out entirely, which keeps the substring
                // indices in range.
                if (null != mobile && mobile.length() >= 11) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(mobile.substring(0, 3)).append("****").append(mobile.subSequence(8, 11));
                    mobileET.setText(sb.toString());
                    mobileET.setEnabled(false);
                }
            }
        }
    }

    /**
     * 检验输入的数据是否合法。
     */
    private boolean validateInput() {
        // The email is checked only when none was stored; it must be non-empty and pass
        // RegularValidateUtils.isEmail.
        if (savedEmail == null || savedEmail.equals("")) {
            emailValue = ((EditText) findViewById(R.id.email)).getText().toString();
            if (emailValue == null || emailValue.equals("")) {
                showToast(getString(R.string.check_email_none));
                return false;
            } else if (!RegularValidateUtils.isEmail(emailValue)) {
                showToast(getString(R.string.check_email_error));
                return false;
            }
        }

        // A new password is captured but not checked here, so an empty password passes.
        if (savedPassword == null || savedPassword.equals("")) {
            passwordValue = ((EditText) passwordInput).getText().toString();
        }

        // The field values are stored in fields here, and saveUserInfo reads them, so
        // validateInput must run right before every save.
        usernameValue = usernameInput.getText().toString();
        if (usernameValue == null || usernameValue.equals("")) {
            showToast(getString(R.string.check_username_none));
            return false;
        }

        storeNameValue = storeNameInput.getText().toString();
        if (storeNameValue == null || storeNameValue.equals("")) {
            showToast(getString(R.string.check_storename_none));
            return false;
        }

        return true;
    }

    /**
     * 选择头像图片的接收回调
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without data nothing is handled, and super.onActivityResult is skipped as well.
        if (data != null) {
            // The picker reports a chosen file path with result code 1000, whatever the request
            // code, so the openBookCover request 10010 ends here and falls through the switch
            // below.
            if (resultCode == 1000) {    // 选择头像图片回调
                final String path = data.getStringExtra("path");
                if (path == null || path.length() < 1) {
                    return;
                }
                // The chosen file is loaded through the image loader, and the source file is
                // deleted whether loading fails or succeeds.
                imageloader.displayImage("file://" + path, (ImageView) avatarView, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        File file = new File(path);
                        System.out.println(path);
                        System.out.println(file.delete());

                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        File file = new File(path);
                        System.out.println(path);
                        System.out.println(file.delete());
                        // A loaded bitmap is encoded into avatarBytes, and the upload starts on a
                        // new thread because the network call blocks.
                        if (loadedImage != null) {
                            avatarBytes = PicUtil.Bitmap2Bytes(loadedImage);
                        }
                        if (loadedImage != null) {
                            progressDialog.show();
                            new Thread() {
                                public void run() {
                                    uploadAvatar();
                                }
                            }.start();
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    }
                });

            }
            Bitmap photo = null;
            switch (requestCode) {
                // Request 10 starts the system crop on the current camera URI with a 1:1 aspect
                // and the avatar output size; the crop result comes back as request 12.
                case 10:
                    try {

                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(cameraImageUri, "image/*");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", avatarWidth);
                        intent.putExtra("outputY", avatarHeight);
                        intent.putExtra("scale", true);

                        // The crop gets a new timestamped file, so its output does not overwrite
                        // the photo it is cropping; request 12 then reads this new URI.
                        cameraImageUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), System
                                .currentTimeMillis() + "_shaishufang.jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                cameraImageUri);
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face
                        // detection

                        startActivityForResult(intent, 12);

                    } catch (Exception e) {

                        // When the crop intent cannot be started, the received data intent is
                        // started again as request 11, which reads the bitmap from the "data"
                        // extra.
                        startActivityForResult(data, 11);
                    }
                    return;
                case 11:
                case 12:
                    if (cameraImageUri == null) {

                        break;
                    }
                    // Request 11 takes a thumbnail bitmap from the extras; with no extras a toast
                    // asks for an album image and the method returns.
                    if (requestCode == 11) {
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras == null) {
                                SSFToast.cancelToast();
                                SSFToast.showToast(getApplicationContext(), "请从相册选择图片");
                                return;
                            }
                            photo = (Bitmap) extras.getParcelable("data");
                        }

                    } else {
                        // Request 12 reads the cropped JPEG from cameraImageUri; a file that is
                        // missing or unreadable ends the method without any change.
                        String path = cameraImageUri.getPath();
                        if (path == null) {
                            return;
                        }
                        File file = new File(path);
                        if (!file.exists() || !file.canRead()) {
                            return;
                        }

                        BufferedInputStream in = null;
                        try {
                            in = new BufferedInputStream(new FileInputStream(file));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The buffer is sized from the file length, and a single read fills it
                        // before decoding, for example 40000 bytes read into a 40000-byte array.
                        byte[] buffer = new byte[(int) file.length()];
                        if (in != null) {
                            try {
                                in.read(buffer);
                            } catch (IOException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                        // The decoded photo is scaled to the avatar size, so the camera flow and
                        // the picker flow upload images of the same dimensions.
                        photo = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        photo = Bitmap.createScaledBitmap(photo, avatarWidth, avatarHeight, true);

                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                    }

                    // The rounded preview is shown right away, before the upload; a null photo
                    // returns without starting an upload.
                    try {
                        if (photo != null) {
                            avatarBytes = PicUtil.Bitmap2Bytes(photo);
                        }
                        ((ImageView) avatarView).setImageBitmap(PicUtil.getRoundedCornerBitmap(photo));
                        if (photo != null) {
                            progressDialog.show();
                            new Thread() {
                                public void run() {
                                    uploadAvatar();
                                }
                            }.start();
                        } else {
                            return;
                        }

                    } catch (Exception e) {

                        progressDialog.dismiss();
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传取到的头像。
     */
    private void uploadAvatar() {
        // Runs on a worker thread and blocks on the multipart POST; uploadResult must be assigned
        // before the call because the request fills it.
        uploadResult = new CoverUploadParser();
        HashMap<String, String> params = new HashMap<String, String>();
        Network.getNetwork(this).httpPostMultiPart("http://bookroom.example/index.php/api2/account/upload/", params, avatarBytes, "avatar.jpg", uploadResult, "avatar");
        ErrorInfo error = uploadResult.getHash();

        // Checked in this order: a parser error, then a server message, then status "0" with a URL
        // for success; anything else reports "上传失败".
        if (error != null) {
            sendMessage(2, error.getMessage());
        } else if (uploadResult.getMessage() != null && !uploadResult.getMessage().equals("")) {
            sendMessage(2, uploadResult.getMessage());
        } else if ("0".equals(uploadResult.getStatus()) && uploadResult.getUrl() != null) {
            sendMessage(3, null);
        } else {
            sendMessage(2, "上传失败");
        }
    }

    /**
     * 保存用户设置
     * <p>
     * 拼装email、password、username、storename、头像及省市区参数并提交
     * </p>
     */
    private void saveUserInfo() {
        // Email and password are sent only when none was stored; otherwise they stay null, and
        // locked fields are left out of the request.
        String email = null;
        if (savedEmail == null || savedEmail.equals("")) {
            email = emailValue;
        }

        String password = null;
        if (savedPassword == null || savedPassword.equals("")) {
            password = passwordValue;
        }

        String username = usernameValue; // 用户昵称
        String storename = storeNameValue; // 店铺名
        String uploadedname = null;  // 上传后的头像文件名
        String uploadedurl = null;

        String province = null, city = null, distrat = null;

        // 如果有上传文件，使用上传后的文件路径
        if (uploadedName != null) {
            uploadedname = uploadedName;
        }

        if (uploadedUrl != null) {
            uploadedurl = uploadedUrl;
        } else if (avatarUrl != null && !avatarUrl.equals("")) {

            uploadedurl = avatarUrl;
        }

        // Wheel ids are preferred over the intent codes; cityId falls back only when null, so the
        // "" set for municipalities by the wheel submit is sent as is.
        if (placeText.getText() != null && !placeText.getText().equals("")) {

            if (provinceId == null || provinceId.equals("")) {
                provinceId = provinceCode;
            }
            province = provinceId;
            if (cityId == null) {
                cityId = cityCode;
            }
            city = cityId;
            if (countyId == null || countyId.equals("")) {	//当countyId是null或者是空字符串的情况下
                countyId = countyCode;
            }
            distrat = countyId;
        }

        // A new UserInfo is created for each save and passed as the parser, and the callback
        // decides success from its fields, not from the response object.
        saveResult = new UserInfo();

        // Sets a pending action on HomeFragment before the request is sent, so it is already set
        // whether the save succeeds or fails.
        HomeFragment.pendingAction = 2;

        ApiClient2.getInstance().saveUserInfo(email, password, username, storename, uploadedname, uploadedurl, province, city, distrat, new ResponseCallback() {

            @Override
            public void onError(String errorMsg) {
                topbarProgress.setVisibility(View.GONE);
                showToast(errorMsg);
            }

            @Override
            public void onResponse(ApiResponse response) {
                topbarProgress.setVisibility(View.GONE);

                // A username in the parsed result counts as success; otherwise the server message,
                // or a bare failure prefix, is shown.
                if (saveResult != null && saveResult.getUsername() != null) {
                    onSaveSuccess(); // 保存成功后刷新
                } else if (saveResult != null && saveResult.getMessage() != null) {
                    showToast("保存失败:" + saveResult.getMessage());
                } else {
                    showToast("保存失败:");
                }
            }
        }, saveResult);
    }

    /**
     * 保存成功后操作。
     */
    private void onSaveSuccess() {
        // Each region code that is returned is stored together with its looked-up name; a region
        // found without a name stores "", and a region not found leaves the name key as it was.
        if (saveResult.getProvince() != null) {
            AppPrefs.putString(this, "province", saveResult.getProvince());

            Region pro = PlaceRepository.getInstance(this).getRegion(saveResult.getProvince());
            if (pro != null) {
                String name = pro.getName();
                if (name != null) {
                    AppPrefs.putString(this, "province_name", name);
                } else {
                    AppPrefs.putString(this, "province_name", "");
                }
            }
        }
        if (saveResult.getCity() != null) {
            AppPrefs.putString(this, "city", saveResult.getCity());
            Region city = PlaceRepository.getInstance(this).getRegion(saveResult.getCity());
            if (city != null) {
                String name = city.getName();
                if (name != null) {
                    AppPrefs.putString(this, "city_name", name);
                } else {
                    AppPrefs.putString(this, "city_name", "");
                }
            }
        }

        if (saveResult.getDistrict() != null) {
            AppPrefs.putString(this, "district", saveResult.getDistrict());
            Region dis = PlaceRepository.getInstance(this).getRegion(saveResult.getDistrict());
            if (dis != null) {
                String name = dis.getName();
                if (name != null) {
                    AppPrefs.putString(this, "district_name", name);
                } else {
                    AppPrefs.putString(this, "district_name", "");
                }
            }
        }

        // The "no" key records whether the saved province is a municipality, as "yes" or "no".
        if (saveResult.getProvince() != null && PlaceRepository.isMunicipality(saveResult.getProvince())) {
            AppPrefs.putString(this, "no", "yes");
        } else {
            AppPrefs.putString(this, "no", "no");
        }

        // Flags ShareActivity to refresh, because the store name or avatar it shows may have
        // changed.
        ShareActivity.refreshNeeded = true;

        if (uploadedUrl != null && !uploadedUrl.equals("")) {

        }
        // A modal dialog that cannot be cancelled confirms the save; only its button sets the
        // result and closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.modify_success).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent();
                intent.putExtra("shaishufang.username", saveResult.getUsername());
                intent.putExtra("shaishufang.storename", saveResult.getStoreName());
                intent.putExtra("shaishufang.placeProvince", saveResult.getProvince());
                intent.putExtra("shaishufang.placeCity", saveResult.getCity());
                intent.putExtra("shaishufang.placeCounty", saveResult.getDistrict());
                intent.putExtra("shaishufang.placename", placeText.getText().toString());
                intent.putExtra("shaishufang.email", saveResult.getEmail());
                intent.putExtra("shaishufang.url", avatarUrl);
                // The avatar is returned as bytes taken from the ImageView itself, so the caller
                // gets whatever preview is currently shown.
                intent.putExtra("shaishufang.avatar",
                        PicUtil.Bitmap2Bytes(PicUtil.loadBitmapFromView(avatarView,true)));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Toast消息显示
     * @param message 显示的消息
     */
    private void showToast(String message) {
        // Each call inflates a new toast view and replaces the toast field, so cancelToast can
        // dismiss only the most recent one.
        LayoutInflater inflater = LayoutInflater.from(SetUserInfoActivity.this);// inflate解析布局文件
        View toastRoot = inflater.inflate(R.layout.notice_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) toastRoot.findViewById(R.id.text);
        text.setText(message);
        toast = Toast.makeText(SetUserInfoActivity.this, message, Toast.LENGTH_SHORT);// Toast消息短暂显示
        toast.setView(toastRoot);// 使用toastRoot作为自定义布局进行显示
        toast.setGravity(Gravity.CENTER, 0, 0);// toast显示位置
        toast.setDuration(Toast.LENGTH_SHORT);// Toast显示时间短暂显示
        toast.show();
    }

    /**
     * 初始化选择区域的wheel框。
     */
    private void initWheels() {
        // Loads the top-level list with the root id "86", and then reuses province codes from the
        // intent when no wheel choice exists yet.
        provinceItems = PlaceRepository.getInstance(this).getChildren("86");

        countryWheel = (WheelView) findViewById(R.id.country);
        cityWheel = (WheelView) findViewById(R.id.city);
        districtWheel = (WheelView) findViewById(R.id.distract);

        countryWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        // The province wheel gets a smaller text size when Network.isHDPI is false.
        if (!Network.isHDPI) {
            countryWheel.setTextSize(16);
        }

        if (provinceId == null || provinceId.equals("")) {
            provinceId = provinceCode;
        }
        // initCurrentItem(-1) runs before the adapter is set, and the listeners are added before
        // setCurrentItem, so the wheel presets further down can cascade through the listeners.
        countryWheel.initCurrentItem(-1);
        // 市滚轮改变时刷新区/县滚轮
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (cityItems != null && cityItems.get(newValue) != null && cityItems.get(newValue).getId() != null) {
                    districtItems = PlaceRepository.getInstance(SetUserInfoActivity.this).getChildren(cityItems.get(newValue).getId());
                    if (districtItems != null) {
                        districtWheel.setAdapter(new ArrayWheelAdapter<>(PlaceRepository.toNames(districtItems)));
                        districtWheel.initCurrentItem(-1);
                        districtWheel.setCurrentItem(0);
                    }
                } else {
                    districtWheel.setAdapter(new ArrayWheelAdapter<String>(
                            new String[] { "全部" }));
                    districtWheel.initCurrentItem(-1);
                    districtWheel.setCurrentItem(0);
                }
            }
        });

        countryWheel.setAdapter(new ArrayWheelAdapter<>(
                PlaceRepository.toNames(provinceItems)));
        // 省滚轮改变时刷新市或区/县滚轮
        countryWheel.addChangingListener(new OnWheelChangedListener() {
            // A new province reloads the lower wheels: a municipality hides the city wheel, sets
            // cityItems to null and lists its districts directly, while any other province lists
            // its cities.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (provinceItems != null && provinceItems.get(newValue) != null && provinceItems.get(newValue).getId() != null) {
                    String id = provinceItems.get(newValue).getId();  // 获取省份编码
                    if (PlaceRepository.isMunicipality(id)) {
                        cityWheel.setVisibility(View.GONE);
                        districtItems = PlaceRepository.getInstance(SetUserInfoActivity.this).getDistricts(id);// 获取区/县
                        cityItems = null;
                        if (districtItems != null) {
                            districtWheel.setAdapter(new ArrayWheelAdapter<>(
                                            PlaceRepository.toNames(districtItems)));
                            districtWheel.initCurrentItem(-1);
                            districtWheel.setCurrentItem(0);
                        }
                    } else {
                        cityWheel.setVisibility(View.VISIBLE);
                        cityItems = PlaceRepository.getInstance(SetUserInfoActivity.this).getChildren(id);
                        if (cityItems != null) {
                            cityWheel.setAdapter(new ArrayWheelAdapter<>(
                                            PlaceRepository.toNames(cityItems)));
                            cityWheel.initCurrentItem(-1);
                            cityWheel.setCurrentItem(0);
                        }
                    }
                } else {
                    cityWheel.setAdapter(new ArrayWheelAdapter<String>(
                            new String[] { "全部" }));
                    cityWheel.initCurrentItem(-1);
                    cityWheel.setCurrentItem(0);
                }
            }
        });


        // 根据当前值调整滚轮。
        selectWheelItems();

        // The in and out animations are loaded here, after the first initWheels call, so
        // onSaveClickListener starts menuInAnimation only once initWheels has run.
        menuInAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_in); // 对布局的动画
        menuOutAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_out); // 对布局的动画
        menuOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        // 选择取消监听器
        cancelWheelBg = wheelContainer.findViewById(R.id.cancel_wheel_top_bg);
        // Cancel closes the panel and keeps every id and the place text unchanged.
        cancelWheelBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wheelShown = false;
                wheelContainer.startAnimation(menuOutAnimation);
                wheelContainer.setVisibility(View.GONE);
            }
        });
        // 选择完成监听器
        submitWheelBg = wheelContainer.findViewById(R.id.submit_wheel_top_bg);
        // Confirm closes the panel and turns the wheel positions into ids and a display name.
        submitWheelBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wheelShown = false;
                wheelContainer.startAnimation(menuOutAnimation);
                wheelContainer.setVisibility(View.GONE);

                // countyId is the most specific id available: the district, then the city, then
                // the province; when all are null it becomes "" and the place is "全国".
                if (districtItems != null) {// 取区/县ID
                    countyId = districtItems.get(districtWheel.getCurrentItem()).getId();
                }
                if (countyId == null) {// 如果区/县ID值为null
                    if (cityItems != null) {// 取市ID
                        countyId = cityItems.get(cityWheel.getCurrentItem()).getId();
                    }// 更新countyId的值

                    if (countyId == null) {// 如果市ID值为null
                        if (provinceItems != null) {// 取省ID
                            countyId = provinceItems.get(countryWheel.getCurrentItem()).getId();
                        }
                        if (countyId == null) {// 如果省ID值为null
                            countyId = "";
                            placeName = "全国";
                        } else {// 更新ID值
                            placeName = provinceItems.get(countryWheel.getCurrentItem()).getName();
                        }
                    } else {
                        placeName = provinceItems.get(countryWheel.getCurrentItem()).getName() + "-" + cityItems.get(cityWheel.getCurrentItem()).getName(); // 返回省,市的名称
                    }
                } else {// 返回省,市,区/县名称
                    if (cityItems != null) {
                        placeName = provinceItems.get(countryWheel.getCurrentItem()).getName() + "-" + cityItems.get(cityWheel.getCurrentItem()).getName() + "-" + districtItems.get(districtWheel.getCurrentItem()).getName();
                    } else {
                        placeName = provinceItems.get(countryWheel.getCurrentItem()).getName() + "-" + districtItems.get(districtWheel.getCurrentItem()).getName();
                    }
                }

                // 省份ID
                provinceId = provinceItems != null ? provinceItems.get(countryWheel.getCurrentItem()).getId(): "";
                // 市ID
                cityId = cityItems != null ? cityItems.get(cityWheel.getCurrentItem()).getId() : "";

                // Dashes become commas, so the next selectWheelItems call can split this text back
                // into one name per wheel.
                placeText.setText(placeName.replace("-", ",")); // 当前选择地址显示,分割符号'-'替换为','

            }
        });
    }

    /**
     * 设置滚轮默认选中的位置。
     */
    private void selectWheelItems() {
        // Presets the wheels by matching the comma-split place text, after trimming, against the
        // name lists; "Beijing , Dongcheng" splits into two items.
        String[] items = placeText.getText().toString().split(",");
        int count = items.length;

        // A municipality has no city level, so item 1 is matched against districts; otherwise
        // items 0, 1 and 2 are matched against province, city and district.
        if (PlaceRepository.isMunicipality(provinceId)) {// 当是直辖市时
            if (count == 1 || count == 2) {// 省
                if (provinceItems != null) {
                    // cityItems and districtItems are assigned only inside the change listeners,
                    // so the later loops match against whatever the province selection just
                    // loaded.
                    for (int i = 0; i < provinceItems.size(); i++) {
                        if (provinceItems.get(i).getName().equals(items[0].trim())) {
                            countryWheel.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }

            if (count == 2) {// 区县
                if (districtItems != null) {
                    for (int i = 0; i < districtItems.size(); i++) {
                        if (districtItems.get(i).getName().equals(items[1].trim())) {
                            districtWheel.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        } else {

            // For any other province, one to three parts set the wheels in order: item 0 the
            // province, item 1 the city and item 2 the district.
            if (count == 1 || count == 2 || count == 3) {// 省
                if (provinceItems != null) {
                    for (int i = 0; i < provinceItems.size(); i++) {
                        if (provinceItems.get(i).getName().equals(items[0].trim())) {
                            countryWheel.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }

            if (count == 2 || count == 3) {// 市
                if (cityItems != null) {
                    for (int i = 0; i < cityItems.size(); i++) {
                        if (cityItems.get(i).getName().equals(items[1].trim())) {
                            cityWheel.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }

            if (count == 3) {// 区县
                if (districtItems != null) {
                    for (int i = 0; i < districtItems.size(); i++) {
                        if (districtItems.get(i).getName().equals(items[2].trim())) {
                            districtWheel.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 文本框编辑监听器，按下"下一项"时弹出地区选择
     * @return 始终返回true
     */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Next IME action on the store name field opens the region wheels through the same
        // listener as tapping the place row; every action returns true, so the IME does no default
        // handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                onSaveClickListener.onClick(null);
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Cancels any visible custom toast, so it does not stay on screen after the activity
        // closes.
        cancelToast();
        super.onBackPressed();
    }

    /**
     * Cancels the most recent toast from showToast; nothing happens when no toast has been shown.
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 打开头像选择界面。
     */
    private void openBookCover() {
        // Opens BookCoverActivity in avatar mode; its result arrives with result code 1000, which
        // onActivityResult handles before the request-code switch.
        Intent coverIntent = new Intent();
        coverIntent.setClass(this, BookCoverActivity.class);
        coverIntent.putExtra("from", "avatar");
        startActivityForResult(coverIntent,10010);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TalkingData page timer starts in onResume and stops in onPause, so only the time
        // this screen is in the foreground is counted.
        TCAgent.onPageStart(this, TalkingDataConstants.SetUserInfoActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timer that onResume started, under the same page constant.
        TCAgent.onPageEnd(this, TalkingDataConstants.SetUserInfoActivity);
    }
}
