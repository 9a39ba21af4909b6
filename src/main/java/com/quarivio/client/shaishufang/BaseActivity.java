/*
 * Base activity for the app's screens. onCreate sets a light status bar, adds the activity to a
 * static list that exit and logOut walk to finish every screen, and reloads uid and username from
 * preferences when they are empty. A page code set before onResume makes TCAgent get a page start
 * on each resume and a page end in onDestroy. The rest are shared helpers: posting to a subclass's
 * handler, building the HTTP head string, image loading, freeing covers, the next-page footer and
 * the app settings page.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.StatusBarColorUtils;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity extends RxAppCompatActivity {
    public static final int SEND_MESSAGE = -1;

    /**
     * Static login fields are shared by every screen; onCreate and onRestoreInstanceState refill
     * uid and username from preferences, and logOut nulls them.
     */
    public static String uid;
    public static String username;
    public static String password;
    /** The signed-in reader's uid as the older screens read it. */
    public static String meID;
    /** Whether the WeChat client was found among the installed packages (the older share screens look). */
    public static boolean HAVE_WEIXIN = false;

    /**
     * Holds every live instance in creation order: added in onCreate, removed in onDestroy,
     * emptied by exit and logOut after they finish each entry.
     */
    public static LinkedList<Activity> sAllActivities = new LinkedList<Activity>();

    protected UpdatePopupWindow mUpdatePopupWindow;
    protected Context mContext;
    protected ProgressDialog mProgressDialog;
    protected View mTokenView;
    protected Handler handler;
    /** Image loading of the older screens (Universal Image Loader): book covers and avatars. */
    protected ImageLoader imageloader = ImageLoader.getInstance();
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.book_default_corver).showImageOnFail(R.drawable.book_default_corver)
            .cacheInMemory(true).cacheOnDisk(true).build();
    protected DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_user_head).showImageOnFail(R.mipmap.icon_user_head)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Empty means no page code, so onResume and onDestroy send no page events.
     */
    private String mPageCode = "";
    private boolean isActivityRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightStatusBar(true);

        sAllActivities.add(this);

        if (TextUtils.isEmpty(uid)) {
            username = PreferenceUtils
                    .getString2(PreferenceKey.USERNAME, "");

            uid = PreferenceUtils
                    .getString2(PreferenceKey.UID, "");
        }

        mContext = this;
        mUpdatePopupWindow = new UpdatePopupWindow(this);
        mProgressDialog = new ProgressDialog(mContext);
        mTokenView = new View(mContext);
    }

    protected final void setLightStatusBar(boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The || of two false checks means a true result from setMIUILightMode skips the other two
        // calls, and setAndroidMLightMode runs only when both vendor calls report false.
        if (StatusBarColorUtils.setMIUILightMode(this, isLight) == false && StatusBarColorUtils.setMZLightMode(this, isLight) == false) {
            StatusBarColorUtils.setAndroidMLightMode(this, isLight);
        }
    }

    /**
     * 设置统计页面名称
     */
    protected final void setPageCode(String pageCodeName) {
        mPageCode = pageCodeName;
    }

    /**
     * 设置自定义事件
     */
    protected final void setTDEvent(String eventLabel) {
        TCAgent.onEvent(mContext, eventLabel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        // setPageCode has to be called before this, in practice from the subclass's onCreate, or
        // the first resume is not counted.
        if (!mPageCode.isEmpty()) {
            TCAgent.onPageStart(mContext, mPageCode);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved bundle's "uid" entry is tried first, then preferences; username is reloaded
        // only on the preferences branch.
        if (TextUtils.isEmpty(uid)) {
            uid = savedInstanceState.getString("uid");
            if (TextUtils.isEmpty(uid)) {
                username = PreferenceUtils
                        .getString2(PreferenceKey.USERNAME, "");

                uid = PreferenceUtils
                        .getString2(PreferenceKey.UID, "");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the entry here keeps exit and logOut from calling finish on a destroyed screen.
        // Requests tied to this activity are cancelled, and any handler's queued work is dropped,
        // so no callback reaches the destroyed screen.
        sAllActivities.remove(this);
        HttpUtils.cancelAllRequests(this);
        if (this.handler != null) {
            // A null token makes removeCallbacksAndMessages drop every pending message and
            // Runnable on this handler.
            this.handler.removeCallbacksAndMessages(null);
        }
        isActivityRunning = false;
        System.gc();
        if (!mPageCode.isEmpty()) {
            TCAgent.onPageEnd(mContext, mPageCode);
        }
    }

    protected void sendMessage(int type, String content) {
        Handler handlerX;
        // Codes below SEND_MESSAGE are clamped to it: type -5 becomes -1, while 0 or 3 pass
        // through. With no handler assigned, the obtained message has no target and is not sent.
        if (type < SEND_MESSAGE) {
            type = SEND_MESSAGE;
        }

        handlerX = this.handler;

        Message msg = Message.obtain(handlerX, type, content);
        if (msg != null && msg.getTarget() != null) {
            msg.sendToTarget();
        }
    }

    protected void exit() {
        if (sAllActivities != null) {
            for (Activity activity : sAllActivities) {
                activity.finish();
            }
            sAllActivities.clear();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        CameraOperationHelper.releaseCamera();
        // System.exit ends the process, so the camera must be released and the home screen
        // launched before it.
        System.exit(0);

    }

    /**
     * Login state is cleared first (cookies, access token, HTTP client, preferences, static uid
     * and username). Then every registered screen, this one included, is finished before the
     * splash screen starts.
     */
    protected void logOut() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        AccessTokenKeeper.clear(getApplicationContext());
        HttpClientHelper.reset();
        PreferenceUtils.clearSettings();
        uid = null;
        username = null;
        if (sAllActivities != null) {
            for (Activity activity : sAllActivities) {
                activity.finish();
            }
            sAllActivities.clear();
        }
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The pattern also matches an empty string, so "" gives true and "12a" gives false; a null str
     * throws NullPointerException from matcher.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    protected void initKaiHttpHead() {
        StringBuilder useAgent = new StringBuilder();
        // The resulting head reads, for example, "shaishufang 10 3.9.7 7.0 (MODEL) 1080x1920 -",
        // and the same text is stored in both HttpUtils and Network.
        useAgent.append("shaishufang 10 ")
                .append("3.9.7" + " ");
        useAgent.append(android.os.Build.VERSION.RELEASE + " ");
        useAgent.append("(" + android.os.Build.MODEL + ") ");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        useAgent.append(dm.widthPixels).append("x")
                .append(dm.heightPixels);
        useAgent.append(" -");
        // Network.isHDPI is only ever set true here, never back to false. 720x1280 at 320 dpi sets
        // it; 480x800 at 160 dpi does not, because DENSITY_HIGH is 240.
        if (dm.widthPixels >= 480 && dm.heightPixels >= 800
                && dm.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            Network.isHDPI = true;
        }
        SSFLog.i("BaseActivity", useAgent.toString());
        HttpUtils.kai_head = useAgent.toString();
        Network.kai_head = useAgent.toString();
    }

    /** The picture at url, from the image loader's caches or the network; type 0 is an avatar, 1 a book cover. */
    protected Bitmap getPicture(String url, int type) {
        // loadImageSync blocks until the bitmap is ready, so call this off the main thread. Any
        // type other than 0 gets the cover options.
        return imageloader.loadImageSync(url, type == 0 ? optionsAvatar : options);
    }

    /** Loads the covers of the books around the visible part of a cover grid; grids override it. */
    public void addPhoto(ArrayList<ScanBook> list, int start, int len) {
    }

    /** Lets go of the covers more than three places outside the visible part, to free memory. */
    public void removePhoto(ArrayList<ScanBook> list, int start, int len) {
        // The kept range runs from start-3 to start+len+2: with start 10 and len 5, indices 7 to
        // 17 keep their image and all others are set to null.
        for (int i = 0; i < list.size(); i++) {
            if (i < start - 3 || i >= start + len + 3) {
                list.get(i).setImage(null);
            }
        }
    }

    /** The "next page" footer (layout next_page) shows its text again, the spinner goes. */
    protected void visibleNextPage(View footer) {
        footer.findViewById(R.id.nextPageTextView).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.nextPageProgressBar).setVisibility(View.GONE);
    }

    /** The "next page" footer shows its spinner while the next page loads. */
    protected void visibleNextPageWaiting(View footer) {
        footer.findViewById(R.id.nextPageTextView).setVisibility(View.GONE);
        footer.findViewById(R.id.nextPageProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Reads preferences each time rather than the static uid, and returns null when no UID is
     * stored.
     */
    protected String getUid() {
        return PreferenceUtils
                .getString2(PreferenceKey.UID, (String) null);
    }

    /**
     * Opens the system details page for this package; any exception, such as no activity handling
     * the action, is printed and swallowed.
     */
    protected void toAppDetail() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
