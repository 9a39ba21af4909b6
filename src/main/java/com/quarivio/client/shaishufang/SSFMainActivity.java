/*
 * Hosts the app's four main tabs in a swipeable pager and, on creation, starts a set of background
 * server calls whose results may open other screens. onCreate builds a client header string, binds
 * views, registers for bus events, asks for storage permission, builds the pager, starts four
 * requests, follows a deep link and binds the push id. Tab buttons and page swipes are kept in
 * step through shared tab indexes 0 to 3. Permission answers come back through
 * onRequestPermissionsResult and continue either the city load or the scanner launch.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.event.BookDataChangedEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.HomeFragment;
import com.quarivio.client.shaishufang.corebusiness.MainScanActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.mall.entity.MallHomeAd;
import com.quarivio.client.shaishufang.model.RattingResult;
import com.quarivio.client.shaishufang.model.UpgradeBean;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.parse.UserNotice;
import com.quarivio.client.shaishufang.parse.UserNoticeList;
import com.quarivio.client.shaishufang.personal.AgreeProtocolActivity;
import com.quarivio.client.shaishufang.popwindow.MallAdPopupActivity;
import com.quarivio.client.shaishufang.popwindow.RattingPopupWindow;
import com.quarivio.client.shaishufang.social.NewTrendListFragment;
import com.quarivio.client.shaishufang.social.fragment.StudyFragment;
import com.quarivio.client.shaishufang.suggest.NewBookFindFragment;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomViewPager;
import com.tencent.bugly.beta.Beta;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SSFMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields have no access modifier because the generated binding class in the same package
     * assigns them directly; they are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.myStudyRadioButton)
    RadioButton myStudyRadioButton;

    @BindView(R.id.dynamicRadioButton)
    RadioButton dynamicRadioButton;

    @BindView(R.id.scanImageView)
    ImageView scanImageView;
    @BindView(R.id.findRadioButton)
    RadioButton findRadioButton;

    @BindView(R.id.studyRadioButton)
    RadioButton studyRadioButton;
    @BindView(R.id.mainBottomRadioGroup)
    RadioGroup mainBottomRadioGroup;
    @BindView(R.id.viewPager)
    CustomViewPager viewPager;

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it with
     * the literal 0x123, while the camera prompt uses 0.
     */
    private final int requestCode = 0x123;
    /**
     * List order fixes the tab indexes: 0 home, 1 trends, 2 find, 3 study, which onClick and
     * onPageSelected both rely on.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private HomeFragment homeFragment;
    private NewTrendListFragment trendFragment;
    private NewBookFindFragment bookFindFragment;
    private StudyFragment studyFragment;
    private PagerAdapter pagerAdapter;


    private String TAG = SSFMainActivity.class.getSimpleName();
    /** What a screen opened from the older trend tabs handed back, until the tab reads it. */
    private Intent resultIntent;
    private boolean libraryEmpty;

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    /** The older home tab reports whether the shelf is empty. */
    public void setLibraryEmpty(boolean libraryEmpty) {
        this.libraryEmpty = libraryEmpty;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the requests below so the header string is already in its static fields and
        // preferences when they are sent.
        initKaiHttpHead();
        setContentView(R.layout.activity_ssf_main);
        // Needs the layout set on the line above, because binding looks the views up by id.
        ButterKnife.bind(this);
        // Posted before register, so this activity is not among the receivers of its own close
        // event.
        EventBus.getDefault().post(new OcrCloseEvent());
        // Registration is matched by unregister in onDestroy; showRattingDialog is the subscriber
        // it enables.
        EventBus.getDefault().register(this);

        checkStoragePermission();
        setupViewPager();
        loadInitialData();
        handleDeepLink();
        Beta.initDelay = 180L;
        registerPush();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRattingDialog(BookDataChangedEvent mBookRecordListEvent) {
       // The flag read here is written by loadRattingStatus, so no dialog appears until that
       // request has returned an evaluation of 1.
       boolean showDialog = PreferenceUtils.getBoolean2(PreferenceKey.SHOW_RATTING_DIALOG, false);
        if (showDialog){
            new RattingPopupWindow(mContext).showAtCenter(viewPager);
        }
    }

    /**
     * Other screens call this to raise a BookDataChangedEvent, which can end in the rating dialog
     * above.
     */
    public void postBookDataChanged(){
        BookDataChangedEvent.getInstance().post();
    }

    private void registerPush() {
        // Stays empty when the push client throws, and the bind request is still sent with that
        // empty id.
        String regId = "";
        try{
             regId = MiPushClient.getRegId(mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Binds the current uid to the push id; the response and any error are ignored, and the
        // subscription ends with the activity lifecycle.
        ApiServiceHolder.getService().bindPhone(uid,regId,"and","bind")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {
                        handleResult(result);
                    }


                    public void handleResult(HttpResult<Object> result){

                    }
                });

    }

    /**
     * When granted, cities load at once; otherwise the prompt's answer returns to
     * onRequestPermissionsResult, which calls this again only on a grant, so a denial leaves
     * cities unloaded.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            PlaceRepository.loadCities(this);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * 从deepLink
     */
    private void handleDeepLink() {
        // Only the intent that created the activity is read; intents delivered later through
        // onNewIntent are not checked for links.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            if ("shaishufang".equals(scheme)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    String bookuid = uri.getQueryParameter("uid");
                    String book_id = uri.getQueryParameter("bid");

                    // For example, scheme shaishufang with type=bookroom and uid=42 opens
                    // OthersHomeActivity with UserId "42"; type=book with bid=7 opens
                    // BookDetailActivity with bid "7"; a missing or empty id, or any other type,
                    // opens nothing.
                    if ("bookroom".equals(type) && !TextUtils.isEmpty(bookuid)) {
                        Intent homeIntent = new Intent(SSFMainActivity.this, OthersHomeActivity.class);
                        homeIntent.putExtra("UserId", bookuid);
                        startActivity(homeIntent);
                    } else if ("book".equals(type) && !TextUtils.isEmpty(book_id)) {
                        Intent detailIntent = new Intent(SSFMainActivity.this, BookDetailActivity.class);
                        detailIntent.putExtra("bid", book_id);
                        startActivity(detailIntent);
                    }

                }
            }
        }
    }

    /**
     * A start request carrying the boolean extra Exit set to true closes this instance; other
     * extras are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra("Exit", false);
            if (isExit) {
                this.finish();
            }
        }
    }

    @Override
    protected void initKaiHttpHead() {

        // Builds a space-separated client description; with release R, model M and a 1080 by 1920
        // screen it reads "shaishufang 10 3.9.7 R (M) 1080x1920 -".
        StringBuilder sb = new StringBuilder("");
        sb.append("shaishufang ");
        sb.append("10 3.9.7 ");
        sb.append(Build.VERSION.RELEASE + " ");
        sb.append("(" + Build.MODEL + ") ");
        int screenWidth = DisplayUtil.getScreenWidth(mContext);
        int screenHeight = DisplayUtil.getScreenHeight(mContext);

        sb.append(screenWidth).append("x").append(screenHeight);
        sb.append(" ");
        sb.append("-");
        /**
         * 1、当值大于等于1.5时，表示高清屏
         * 2、当值大于等于1，且小于1.5时（比如1.3、1.2等），表示标准屏
         * 3、当值小于1时（比如0.75），表示低清屏
         */
        float density = DisplayUtil.getDensity(mContext);
        // Only densities from 1 up to, but not including, 1.5 set the flag: 1.3 sets it, while
        // 0.75 and 1.5 leave it unchanged; nothing here sets it back to false.
        if (density >= 1 && density < 1.5) {
            Network.isHDPI = true;
        }
        SSFLog.e("Base", sb.toString());

        // The same string goes to both static holders and to preferences, so it is kept across
        // launches as well.
        HttpUtils.kai_head = sb.toString();
        Network.kai_head = sb.toString();
        PreferenceUtils.saveString(PreferenceKey.X_Kai_Client, sb.toString());
    }

    /**
     * The four requests run independently; their responses can arrive in any order and each
     * handles its own result.
     */
    private void loadInitialData() {
        loadUserNotices();
        checkUpgrade();
        loadHomeAd();
        loadRattingStatus();
    }

    private void loadRattingStatus() {
        ApiServiceHolder.getService().submitRating()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RattingResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<RattingResult> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<RattingResult> result) {
                        RattingResult ratingResult = result.getResult();
                        if (ratingResult != null){
                            // Only an evaluation of exactly 1 stores true; any other value stores
                            // false, and a null result leaves the stored flag as it was.
                            boolean shouldShow = 1 == ratingResult.getEvaluation();
                            PreferenceUtils.saveBoolean(PreferenceKey.SHOW_RATTING_DIALOG,shouldShow );
                        }

                    }
                });
    }

    private void loadHomeAd() {
        ApiServiceHolder.getService().getPromoDisplay()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<MallHomeAd>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<MallHomeAd> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<MallHomeAd> result) {
                        final MallHomeAd mallHomeAd = result.getResult();
                        // The popup shows only when display is 1 and the image differs from the
                        // one saved last; saving it first means each distinct image is shown at
                        // most once.
                        if (mallHomeAd.getDisplay() == 1 && !mallHomeAd.getImg().equals(PreferenceUtils.getHomeAd(PreferenceKey.HOMEADS,""))) {
                            PreferenceUtils.saveHomeAd(PreferenceKey.HOMEADS,mallHomeAd.getImg());
                            // Waits one second on a separate thread before opening the popup with
                            // a fade-in animation; an interrupt during the wait skips the popup.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        Intent intent = new Intent(mContext, MallAdPopupActivity.class);
                                        intent.putExtra("ImageUrl", mallHomeAd.getImg());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.alpha_show, 0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ).start();
                        }
                    }
                });
    }


    @Override
    @OnClick({R.id.myStudyRadioButton, R.id.dynamicRadioButton, R.id.scanImageView, R.id.findRadioButton, R.id.studyRadioButton})
    public void onClick(View view) {
        // Tapping the tab already shown does not change page; it scrolls that tab to the top, or
        // refreshes the current page for the study tab.
        int currentItem = viewPager.getCurrentItem();
        int offscreenPageLimit = viewPager.getOffscreenPageLimit();
        switch (view.getId()) {
            case R.id.myStudyRadioButton:
                // The isChecked test limits the action to the button the radio group has selected.
                if (myStudyRadioButton.isChecked()) {
                    if (currentItem != 0) {
                        viewPager.setCurrentItem(0);
                    } else {
                        homeFragment.scrollToTop();
                    }
                }
                break;
            case R.id.dynamicRadioButton:
                if (dynamicRadioButton.isChecked()) {
                    if (currentItem != 1) {
                        viewPager.setCurrentItem(1);
                    } else {
                        trendFragment.scrollToTop();

                    }
                }
                break;
            // Scan is not a page; it logs its event code and starts the camera permission flow.
            case R.id.scanImageView:
                setTDEvent("A03");
                openScanner();
                break;
            case R.id.findRadioButton:
                if (findRadioButton.isChecked()) {
                    if (currentItem != 2) {
                        viewPager.setCurrentItem(2);
                    } else {
                        bookFindFragment.scrollToTop();

                    }
                }
                break;
            case R.id.studyRadioButton:
                if (studyRadioButton.isChecked()) {
                    if (currentItem != 3) {
                        viewPager.setCurrentItem(3);
                    } else {
                        studyFragment.refreshCurrentPage();
                    }
                }
                break;
        }
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after
     * the user chose not to be asked again, so in both cases the settings dialog appears; the
     * system prompt with code 0 is shown only when the platform suggests a rationale.
     */
    private void openScanner() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                //show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("在设置中开启相机权限，以正常使用拍照，扫码等功能");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toAppDetail();
                    }
                });
                // Cancelling still opens the scanner, for result code 1, without the camera
                // permission.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(SSFMainActivity.this, MainScanActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        0);
            }
        } else {
            // Permission has already been granted
            startActivity(new Intent(this, MainScanActivity.class));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SSFLog.i(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            // Camera prompt: on a grant or a denial alike the scanner opens with the scan action
            // for result code 1; an empty result array, from a cancelled prompt, opens nothing.
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, MainScanActivity.class);
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    startActivityForResult(intent, 1);
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Intent intent = new Intent(this, MainScanActivity.class);
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    startActivityForResult(intent, 1);
                }
                break;
            }
            // Storage prompt: a grant re-runs checkStoragePermission, which now loads the cities;
            // the upgrade check skipped in onCreate is not repeated here.
            case 0x123:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                }
                break;
        }
        // The parent still sees every result after this activity has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back never reaches the default handler; confirming the dialog calls exit, which ends the
     * whole process, and cancelling leaves the app as it was.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.loginout_sure));
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();

    }

    /**
     * Fragments are created fresh on each onCreate and handed out by position from the list, so
     * getItem's index equals the tab index.
     */
    private void setupViewPager() {
        homeFragment = new HomeFragment();
        trendFragment = new NewTrendListFragment();
        bookFindFragment = new NewBookFindFragment();
        studyFragment = new StudyFragment();
        fragments.add(homeFragment);
        fragments.add(trendFragment);
        fragments.add(bookFindFragment);
        fragments.add(studyFragment);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the bottom buttons in step with swipes and logs an event code per tab;
            // positions outside 0 to 3 do nothing.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        myStudyRadioButton.setChecked(true);
                        setTDEvent("A01");
                        break;
                    case 1:
                        dynamicRadioButton.setChecked(true);
                        setTDEvent("A02");
                        break;
                    case 2:
                        findRadioButton.setChecked(true);
                        setTDEvent("A04");
                        break;
                    case 3:
                        studyRadioButton.setChecked(true);
                        setTDEvent("A05");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 5 exceeds the four pages, so every page stays alive and keeps its state when
        // off screen.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity and removes it from the event bus registered
        // in onCreate.
        HttpUtils.cancelAllRequests(this);
        EventBus.getDefault().unregister(this);
    }

    private void loadUserNotices() {
        ApiServiceHolder.getService().getUserNotices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserNoticeList>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<UserNoticeList> result) {
                        handleResult(result);
                    }


                    private void handleResult(HttpResult<UserNoticeList> result) {
                        final UserNoticeList notices = result.getResult();
                        List<UserNotice> list = notices.getNotices();
                        // A null or empty list does nothing; the first notice with id "1" opens
                        // the protocol screen once and stops the scan of the list.
                        if (list != null && list.size() > 0) {
                            for (UserNotice userNotice : list) {
                                if ("1".equals(userNotice.getN_id())) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, AgreeProtocolActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                    }
                });
    }


    @Override
    protected void exit() {
        CameraOperationHelper.releaseCamera();
        //退出要清空uid
        uid = null;
        for (Activity activity : sAllActivities) {
            activity.finish();
        }
        System.gc();
        System.exit(0);// 正常退出App
    }

    private void checkUpgrade() {
        // 获取当前应用
        String version = "";
        String name = "";
        PackageManager manager = mContext.getPackageManager();
        // If the package lookup fails, name and version both stay empty and are still sent to the
        // server.
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            name = info.versionName;
            version = info.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The check runs only with storage permission already granted, so a launch that is still
        // asking for it skips the check.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //每3天检查一次是否有新版本升级
            long lastUpGradeNoticeTime = PreferenceUtils.getLong2(PreferenceKey.LAST_UPGRADE_NOTICE_TIME,
                    0);
            // 259200000 ms is 3 × 86,400,000 ms, three days; with the default stored time of 0 the
            // first check always passes.
            if (System.currentTimeMillis() - lastUpGradeNoticeTime >= 259200000L) {
                ApiServiceHolder.getService().checkUpgrade("and",name, version)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.bindToLifecycle())
                        .subscribe(new Subscriber<HttpResult<UpgradeBean>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(HttpResult<UpgradeBean> result) {
                                handleResult(result);
                            }


                            private void handleResult(HttpResult<UpgradeBean> result) {
                                final UpgradeBean upgradeBean = result.getResult();
                                // Action "none" means no update; force_up "1" opens the upgrade
                                // screen directly, and otherwise a previously downloaded APK that
                                // still exists on disk is offered.
                                if (!"none".equals(upgradeBean.getAction())) {
                                    if (upgradeBean.getForce_up().equals("1")) {
                                        Intent intent = new Intent(SSFMainActivity.this, UpgradeActivity.class);
                                        intent.putExtra("UpgradeBean", upgradeBean);
                                        startActivity(intent);
                                    } else {
                                        String apkPath = PreferenceUtils.getString2(PreferenceKey.DOWNLOAD_APK_PATH, "");
                                        if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                                            //弹出升级按钮
                                            Intent intent = new Intent(SSFMainActivity.this, UpgradeActivity.class);
                                            intent.putExtra("ApkPath", apkPath);
                                            intent.putExtra("UpgradeBean", upgradeBean);
                                            startActivity(intent);
                                            return;
                                        }
                                        // With no ready APK, a download starts in the background
                                        // only on Wi-Fi; on other networks nothing happens until a
                                        // later check.
                                        if (NetworkReceiver.isWifi()) {
                                            Intent intent = new Intent(mContext, DownLoadService.class);
                                            intent.putExtra("Url", upgradeBean.getUrl());
                                            intent.putExtra("VersionName", upgradeBean.getVersion());
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        });
            }
        }


    }
}
