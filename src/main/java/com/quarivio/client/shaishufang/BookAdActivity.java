/*
 * Splash-style screen that shows the ad passed in the "ad" extra, counts down from 6 seconds, then
 * moves on to the main screen. Once the ad image finishes or fails to load, it fetches the current
 * startup ad from the server and stores it as JSON under "ad_cache" in AppPrefs. If that ad is
 * forced and differs from the one on screen, it also preloads its image. The countdown runs on a
 * background thread that loops while counting is true. Skipping, tapping the ad, back, or
 * destruction clears counting, and the loop ends within a second. enterMainScreen chooses
 * SSFMainActivity or MainActivity by the "login" pref and passes on the action and data of a VIEW
 * intent.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookAdModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.Header;

public class BookAdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BookAdActivity.class.getSimpleName();
    private TextView skipView;
    /**
     * Disk cache only, full size, ARGB_8888, with EXIF orientation applied. The preload in
     * loadStartupAd uses the same options, so it fills the disk cache for that image.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE_SAFE).bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).build();
    private ImageView backgroundView;
    /**
     * Must be present in the intent, because onCreate reads its image straight away.
     */
    private BookAdModel.AdModel ad;
    /**
     * Shared with the countdown thread as its only stop signal. Every way of leaving the screen
     * sets it to false.
     */
    private boolean counting = false;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ad);
        ad = (BookAdModel.AdModel) getIntent().getSerializableExtra("ad");
        backgroundView = ((ImageView) findViewById(R.id.ivBg));
        findViewById(R.id.tvMore).setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        skipView = ((TextView) findViewById(R.id.tvTime));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Hides the navigation bar for the whole window. IMMERSIVE keeps it hidden until the
            // user swipes it back.
            skipView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        skipView.setOnClickListener(this);
        imageloader.displayImage(ad.getImage(), backgroundView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                loadStartupAd();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Both outcomes call loadStartupAd, so the cached ad is refreshed once per display
                // whether or not the image loaded.
                loadStartupAd();
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        // The countdown starts at once and does not wait for the image.
        startCountdown();
    }


    private void loadStartupAd() {
        HttpUtils.get(this, "/api2/promotion/startup?platform=10&fmt=json", new SSFResponseHandler(null) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                BaseModel<BookAdModel> baseResult = JsonUtils.fromJson(response, new TypeToken<BaseModel<BookAdModel>>() {
                });
                if (baseResult != null && "10000".equals(baseResult.getCode())) {
                    BookAdModel result = baseResult.getResult();
                    if (result != null) {
                        BookAdModel.AdModel ad = result.getAd();
                        if (ad != null) {
                            // Whatever ad the server returns is cached, forced or not.
                            String adString = new Gson().toJson(ad);
                            AppPrefs.put(BookAdActivity.this, "ad_cache", adString);
                            // The preload runs only for a forced ad whose id differs from the one
                            // on screen. Its empty listener means it only warms the cache.
                            if (1 == ad.getForce_display()) {
                                if (BookAdActivity.this.ad.getId() != ad.getId()) {
                                    imageloader.loadImage(ad.getImage(), displayOptions, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Each tick posts a UI update that shows "跳过" followed by the seconds and "s", then decrements
     * the count. Example: the display reads 跳过6s, 5s ... 1s about a second apart, then at 0 the
     * loop calls enterMainScreen, which clears counting so the loop exits after its next sleep.
     */
    private void startCountdown() {
        counting = true;
        final Thread t = new Thread(new Runnable() {

            int countdownSeconds = 6;

            @Override
            public void run() {
                try {
                    while (counting) {
                        if (countdownSeconds > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    skipView.setText("跳过");
                                    skipView.append(String.valueOf(countdownSeconds));
                                    skipView.append("s");
                                    countdownSeconds--;
                                }
                            });
                        } else {
                            countdownSeconds = 0;
                            // This call runs on the countdown thread, not the UI thread. Clearing
                            // counting inside it ends the loop.
                            enterMainScreen();
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Logged-in users go to SSFMainActivity and everyone else to MainActivity. In both cases a
     * VIEW intent's action and data are carried over so that deep links still reach their target.
     */
    private void enterMainScreen() {
        TCAgent.onEvent(this, "A04010000");
        counting = false;
        Intent intent;
        if (AppPrefs.get(this, "login", false)) {
            intent = new Intent(this, SSFMainActivity.class);
            if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
            }
            // CLEAR_TOP removes any activities above an existing instance of the target in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            intent = new Intent(this, MainActivity.class);
            if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishing the ad screen means back from the main screen does not return to it.
        finish();
    }

    @Override
    public void onClick(View view) {
        // The countdown text acts as the skip button. Both the image and the "more" text open the
        // ad.
        switch (view.getId()) {
            case R.id.tvTime:
                enterMainScreen();
                break;
            case R.id.ivBg:
            case R.id.tvMore: {
                TCAgent.onEvent(this, "A04020000");
                openAd();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A book detail page opens only for a logged-in user and an ad of type 1. Every other case
     * opens the ad's URL in AdWebViewActivity.
     */
    private void openAd() {
        counting = false;
        Intent intent = new Intent();
        AppPrefs.get(this, "PASSWORD", null);
        if (AppPrefs.get(this, "login", false) && ad.getType() == 1) {
            intent.setClass(this, NewBookDetailActivity.class);
            intent.putExtra("bid", String.valueOf(ad.getBid()));
        } else {
            intent.setClass(this, AdWebViewActivity.class);
            intent.putExtra("url", ad.getUrl());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // Page start and page end use the same page id, so TCAgent can pair the two calls.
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
        // Stops the countdown loop so it cannot open the main screen after this activity is gone.
        counting = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without this, the countdown thread would keep running and open the main screen after the
        // user has backed out.
        counting = false;
        super.onBackPressed();
    }
}
