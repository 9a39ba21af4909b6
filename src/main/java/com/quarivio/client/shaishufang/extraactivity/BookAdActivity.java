/*
 * Shows a full-screen launch ad, passed in the "ad" extra, behind a skip timer that counts down
 * from six once a second and then sends the user to SSFMainActivity if logged in or to
 * SplashActivity if not. Tapping the image or the "more" view opens the ad, either as a book
 * detail or as a web page, while tapping the timer skips at once. At the same time it fetches the
 * newest ad config, caches its JSON under AD_CACHE and, for forced ads, pre-fetches the image into
 * Glide's disk cache. The countingDown flag is shared by the timer thread and every exit path, and
 * clearing it ends the countdown.
 */
package com.quarivio.client.shaishufang.extraactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.SplashActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.tendcloud.tenddata.TCAgent;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


public class BookAdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BookAdActivity.class.getSimpleName();

    private ImageView bgView;
    private TextView timeView;

    /**
     * The ad now on screen; openAd reads its type, bid and url, and the config fetch compares its
     * id with the newly fetched ad.
     */
    private BookAdModel.AdModel adModel;

    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE_SAFE)
            .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
            .build();

    /**
     * Written on the UI thread and read by the countdown thread; each path that leaves the screen
     * sets it to false so the loop stops.
     */
    private boolean countingDown = false;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ad);

        adModel = (BookAdModel.AdModel) getIntent().getSerializableExtra("ad");
        bgView = (ImageView) findViewById(R.id.ivBg);
        findViewById(R.id.tvMore).setOnClickListener(this);
        bgView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.tvTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Asks for the navigation bar to stay hidden while the ad is showing.
            timeView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        timeView.setOnClickListener(this);

        Glide.with(mContext).load(adModel.getImage()).into(bgView);
        // The fetch runs in the background and does not hold up the countdown that starts on the
        // next line.
        loadAdConfig();
        startCountdown();
    }

    private void loadAdConfig(){
        // Network work runs on the io scheduler and results arrive on the main thread; errors and
        // completion are ignored, so a failed fetch leaves the cached ad as it was.
        ApiClient.getInstance().getBookAd("10").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
               handleAdResult((HttpResult) o);
            }

            // If the new ad has force_display == 1 and a different id from the one on screen,
            // Glide loads its image into a throwaway ImageView with SOURCE disk caching. The only
            // effect is to fill the disk cache, so a later load of the same URL can come from
            // disk.
            public void handleAdResult(HttpResult<BookAdModel> response){
                BookAdModel model = response.getResult();
                Gson gson;
                if (model != null) {
                    // 取得json数据
                    gson = new Gson();
                    String s = gson.toJson(model.getAd());
                    // 把最新的广告json数据进行缓存
                    PreferenceUtils.putString(PreferenceKey.AD_CACHE, s);
                    // 强制图片的缓存 并判断图片不是第一次展示广告的图片
                    if (model.getAd().getForce_display() == 1 && adModel.getId() != model.getAd().getId()) {
                        Glide.with(mContext).load(model.getAd().getImage())
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(new ImageView(mContext));
                    }
                }
            }
        });
    }

    private void startCountdown() {
        countingDown = true;
        new Thread(new Runnable() {
            // Seconds left. Trace: the first ticks show 6, 5, 4, 3, 2 and 1 a second apart; once
            // the UI thread has taken i down to 0, the next loop calls goToNextScreen, roughly six
            // seconds in.
            int i = 6;

            @Override
            public void run() {
                try {
                    while (countingDown) {
                        if (i > 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The label reads the skip text followed by the seconds left,
                                    // for example "跳过6s" on the first tick.
                                    timeView.setText("跳过");
                                    timeView.append(String.valueOf(i));
                                    timeView.append("s");
                                    i--;

                                }
                            });
                        } else {
                            i = 0;
                            // goToNextScreen clears countingDown, so the loop ends after this
                            // sleep.
                            goToNextScreen();
                        }
                        Thread.sleep(1000);
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared exit for the timeout and the skip tap. If the app was started with a VIEW action, the
     * action and its data URI are copied onto the next intent so that the link still reaches the
     * next screen.
     */
    private void goToNextScreen() {
        countingDown = false;
        if (PreferenceUtils.getBoolean(
                PreferenceKey.LOGINED, false)) {
            // 之前登录过
            Intent i = new Intent(BookAdActivity.this,
                    SSFMainActivity.class);
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                i.setAction(getIntent().getAction());
                i.setData(getIntent().getData());
            }
            // If the target activity is already in the task, the activities above it are removed
            // instead of a second copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        } else {
            // 未登录过
            Intent i = new Intent(BookAdActivity.this,
                    SplashActivity.class);
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                i.setAction(getIntent().getAction());
                i.setData(getIntent().getData());
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Finishing means back from the next screen never returns to the ad.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBg:
            case R.id.tvMore:
                openAd();
                break;
            case R.id.tvTime:
                goToNextScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users with a type 1 ad go to BookDetailActivity, with IsFromAd set and the bid as
     * a string. Every other case, including a type 1 ad when logged out, opens the ad's url in
     * AdWebViewActivity.
     */
    private void openAd() {
        countingDown = false;
        Intent i = new Intent();
        if (PreferenceUtils.getBoolean(
                PreferenceKey.LOGINED, false) && adModel.getType() == 1) {
            i.setClass(BookAdActivity.this, BookDetailActivity.class);
            i.putExtra("IsFromAd", true);
            i.putExtra("bid", String.valueOf(adModel.getBid()));
        } else {
            i.setClass(BookAdActivity.this, AdWebViewActivity.class);
            i.putExtra("url", adModel.getUrl());
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        // Reports the start of this page to TCAgent under the id P190100; onPause reports its end
        // with the same id.
        TCAgent.onPageStart(this, "P190100");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this, "P190100");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown when the activity is destroyed without going through one of the exit
        // paths.
        countingDown = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears the flag first so the timer thread does not open the next screen after the user
        // has left.
        countingDown = false;
        super.onBackPressed();
    }
}
