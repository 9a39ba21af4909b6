/*
 * Launch screen that decides where a start goes next: it builds the request header string, asks
 * for camera, storage and location access, and fires a warm-up request. Once permissions are
 * settled, routeByLoginState sends a fresh logged-out start to login, a view intent or an offline
 * start straight to SSFMainActivity, and an online logged-in start into the ad flow. The ad flow
 * reads the AD_CACHE preference, shows a cached or freshly fetched ad with a six-second skip
 * countdown, and refreshes the cache for the next launch. adModel and countDownTimer are shared by
 * the ad display, the click handler and onDestroy.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.LoginAccountActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * Title: 闪屏、启动页<br>
 */
public class SplashActivity extends BaseActivity {
    private final int splashMode = 1;
    /**
     * Views bound by SplashActivity_ViewBinding during ButterKnife.bind; showAdView makes all
     * three visible.
     */
    @BindView(R.id.adImageView)
    ImageView adImageView;
    @BindView(R.id.seeDetailTextView)
    TextView seeDetailTextView;
    @BindView(R.id.timerTextView)
    TextView timerTextView;

    /**
     * Running ad countdown; nulled once cancelled so the click handler and onDestroy cancel it at
     * most once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Ad being shown; set by showCachedAd or fetchAdFromServer right before showAdView, and read
     * by openAdTarget.
     */
    private BookAdModel.AdModel adModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏，隐藏状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_splash);
        // Binding must follow setContentView so the ad and timer views can be found.
        ButterKnife.bind(this);

        // The header is built before any request, including the warm-up call and the ad requests
        // routing may trigger.
        initKaiHttpHead();
        checkPermissions();
        warmUpNetwork();
    }

    /**
     * 启动时发送一次请求，忽略结果
     */
    private void warmUpNetwork() {
        // All three callbacks are empty, so the reply and any error are dropped.
        ApiServiceHolder.getService().initRecommendation().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * 检查并申请权限
     */
    private void checkPermissions() {
        // If any of the three is missing, all three are requested with code 1 and routing waits
        // for onRequestPermissionsResult; otherwise routing happens at once.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            routeByLoginState();
        }
    }

    /**
     * 根据登录状态进行路由
     */
    private void routeByLoginState() {
        // The LOGINED preference splits the flow; the ApplicationResume extra marks a start where
        // this screen only checks state and closes instead of opening another one.
        if (PreferenceUtils.getBoolean2(PreferenceKey.LOGINED, false)) {
            if (getIntent().getBooleanExtra("ApplicationResume", false)) {
                // On a resumed start without storage access the user must choose between the app
                // settings page and exit; the settings path also closes this screen.
                if (ContextCompat.checkSelfPermission(SplashActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("程序运行需要SD权限,请在设置中开启该权限");
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            toAppDetail();
                            finish();
                        }
                    });
                    builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exit();
                        }
                    });
                    builder.create().show();
                } else {
                    finish();
                }
            } else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                goToMainActivity();
            } else if (NetworkReceiver.isConnected()) {
                showCachedAd();
            } else {
                goToMainActivity();
            }
        } else {
            if (getIntent().getBooleanExtra("ApplicationResume", false)) {
                finish();
            } else {
                startActivity(new Intent(this, LoginAccountActivity.class));
                finish();
            }
        }
    }

    /**
     * 跳转到主Activity
     */
    private void goToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, SSFMainActivity.class);
        // A link's action and data are copied onto the main intent so SSFMainActivity receives the
        // link.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            intent.setAction(getIntent().getAction());
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    /**
     * 取缓存。若有缓存优先使用缓存的广告；否则联网获取广告
     */
    private void showCachedAd() {
        // The cached JSON is written by cacheAdFromServer on an earlier launch.
        String bookAdModelCacheJson = PreferenceUtils.getString2(PreferenceKey.AD_CACHE, null);
        if (!TextUtils.isEmpty(bookAdModelCacheJson)) {
            BookAdModel.AdModel bookAdModel = JsonUtils.fromJson(bookAdModelCacheJson, BookAdModel.AdModel.class);
            // Only a parsed ad with force_display 1 is shown; an unreadable or non-forced cache
            // starts a background refresh and opens the main screen without waiting for it.
            if (bookAdModel != null && bookAdModel.getForce_display() == 1) {
                adModel = bookAdModel;
                showAdView();
            } else {
                cacheAdFromServer();
                goToMainActivity();
            }
        } else {
            // With no cache this launch waits for the server reply in fetchAdFromServer.
            fetchAdFromServer();
        }
    }

    /**
     * 展示广告界面
     */
    private void showAdView() {
        adImageView.setVisibility(View.VISIBLE);
        seeDetailTextView.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.VISIBLE);
        //加载图片
        Glide.with(mContext).load(adModel.getImage()).into(adImageView);

        // Six seconds with one tick per second; onTick shows whole seconds by integer division, so
        // 4998 ms left reads 跳过4秒, and onFinish opens the main screen unless a click cancelled the
        // timer first.
        countDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTextView.setText("跳过" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                goToMainActivity();
            }
        };
        countDownTimer.start();
        // Sets the starting label directly; it matches a first tick with just under 6000 ms left,
        // which divides down to 5.
        timerTextView.setText("跳过5秒");
        // The cache is refreshed while the ad shows, so the next launch reads the newest ad.
        cacheAdFromServer();
    }

    /**
     * 从服务器获取广告
     */
    public void fetchAdFromServer() {
        SSFLog.e("===", "本地没有缓存，广告是临时从服务器获取的");
        // bindToLifecycle ties this request to the activity, unlike cacheAdFromServer; an error
        // opens the main screen instead of an ad.
        ApiServiceHolder.getService().getStartupAd("10").subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable t) {
                goToMainActivity();
            }

            @Override
            public void onNext(Object result) {
                handleAdResult((HttpResult<BookAdModel>) result);
            }

            public void handleAdResult(HttpResult<BookAdModel> result) {
                BookAdModel bookAdModel = result.getResult();
                // A reply without an ad falls through to the main screen; a present ad is shown
                // whatever its force_display value.
                if (bookAdModel != null && bookAdModel.getAd() != null) {
                    adModel = bookAdModel.getAd();
                    showAdView();
                } else {
                    goToMainActivity();
                }
            }
        });
    }

    /**
     * 缓存下次显示的广告
     */
    public void cacheAdFromServer() {
        // Runs without a lifecycle binding and ignores errors; it only updates what the next
        // launch reads.
        ApiServiceHolder.getService().getStartupAd("10").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onNext(Object result) {
                handleAdResult((HttpResult<BookAdModel>) result);
            }

            public void handleAdResult(HttpResult<BookAdModel> result) {
                BookAdModel bookAdModel = result.getResult();
                if (bookAdModel != null && bookAdModel.getAd() != null) {
                    // Every ad reply overwrites AD_CACHE, a non-forced one too, which makes
                    // showCachedAd skip the ad on the next launch.
                    BookAdModel.AdModel ad = bookAdModel.getAd();
                    Gson gson = new Gson();
                    String json = gson.toJson(ad);
                    PreferenceUtils.saveString(PreferenceKey.AD_CACHE, json);
                    // For a forced ad the image is preloaded into Glide's disk cache as source
                    // data through a throwaway ImageView that is never shown.
                    if (ad.getForce_display() == 1) {
                        SSFLog.e("===", "下载图片");
                        Glide.with(SSFApplication.getContext())
                                .load(ad.getImage())
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(new ImageView(mContext));
                    }
                }
            }
        });
    }

    /**
     * The ad image and details text open the ad target, while the timer text skips to the main
     * screen; both cancel the countdown first so onFinish cannot start the main screen again.
     */
    @OnClick({R.id.adImageView, R.id.seeDetailTextView, R.id.timerTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adImageView:
            case R.id.seeDetailTextView:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                openAdTarget();
                break;
            case R.id.timerTextView:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                goToMainActivity();
                break;
        }
    }

    /**
     * 打开广告目标页(BookDetailActivity或CommonWebViewActivity)
     */
    private void openAdTarget() {
        // Type 1 opens the book page with its bid as a string; any other type starts the main
        // screen and then the web page on top of it, so going back from the page lands on the main
        // screen.
        if (adModel.getType() != 1) {
            startActivity(new Intent(SplashActivity.this, SSFMainActivity.class));
            Intent webIntent = new Intent(this, CommonWebViewActivity.class);
            webIntent.putExtra("Url", adModel.getUrl());
            startActivity(webIntent);
        } else {
            Intent startIntent = new Intent();
            startIntent.setClass(this, BookDetailActivity.class);
            startIntent.putExtra("IsFromAd", true);
            startIntent.putExtra("bid", String.valueOf(adModel.getBid()));
            startActivity(startIntent);
        }
        finish();
    }

    @Override
    protected void initKaiHttpHead() {
        // Header reads "shaishufang 10 3.9.7 ", then the OS release, the device model in brackets,
        // the display size as width x height, and a closing " -".
        StringBuilder kaiHead = new StringBuilder();
        kaiHead.append("shaishufang 10 3.9.7 ");
        kaiHead.append(android.os.Build.VERSION.RELEASE + " ");
        kaiHead.append("(" + android.os.Build.MODEL + ") ");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int window_width = dm.widthPixels;
        int window_height = dm.heightPixels;
        int density_dpi = dm.densityDpi;
        kaiHead.append(window_width).append("x").append(window_height);
        kaiHead.append(" -");
        // This method only ever sets isHDPI to true: 720x1280 at 320 dpi sets it, while 480x800 at
        // 160 dpi leaves it as it was.
        if (window_width >= 480 && window_height >= 800) {
            if (density_dpi >= 240) {
                Network.isHDPI = true;
            }
        }
        SSFLog.i("BaseActivity", kaiHead.toString());
        // Both HTTP helpers get the same string so they send an identical header.
        HttpUtils.kai_head = kaiHead.toString();
        Network.kai_head = kaiHead.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches checkPermissions; routing goes on whether or not anything was granted,
        // and only the resumed-start path checks storage access again.
        switch (requestCode) {
            case 1:
                routeByLoginState();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending onFinish from opening the main screen after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
