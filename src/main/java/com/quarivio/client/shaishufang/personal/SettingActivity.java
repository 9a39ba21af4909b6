package com.quarivio.client.shaishufang.personal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.setting.SetAboutContainerActivity;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.http.HttpClientHelper;
import com.quarivio.client.shaishufang.mall.OrderListActivity;
import com.quarivio.client.shaishufang.model.AuthModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.personal.adapter.SettingAdapter;
import com.quarivio.client.shaishufang.personal.entity.SettingItem;
import com.quarivio.client.shaishufang.personal.entity.UnReadCountResult;
import com.quarivio.client.shaishufang.popwindow.ManageFavoriteShelfPopupActivity;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.FileUtils;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Settings screen: a header with user info over a blurred image, grouped menu rows, a toolbar that
 * turns opaque on scroll, and unread badges on the first three rows.
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.fakeStatesBar)
    View fakeStatesBar;
    @BindView(R.id.toolbarLayout)
    RelativeLayout toolbarLayout;
    @BindView(R.id.toolbarLeftImageView)
    ImageView toolbarLeftImageView;
    @BindView(R.id.toolbarTitleTextView)
    TextView toolbarTitleTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private UserModel userModel;
    private int defaultColor, toolbarColor;
    private Bitmap blurBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        setTranslucentStatus(this);
        setPageCode("P140000");
        // defaultColor also serves as the "no swatch found" sentinel in the Palette fallback chain
        // in onResume.
        defaultColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
        toolbarColor = defaultColor;
        initSettingItems();
        initListeners();
    }

    /**
     * On API 19+ the status bar becomes translucent. The root child is set to clip to its padding,
     * and fakeStatesBar takes up the status bar's height instead.
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Assumes setContentView has already run, so that child 0 of the content view exists
            // and is a ViewGroup.
            ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
            ((ViewGroup) mContentView.getChildAt(0)).setClipToPadding(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read on every resume, not only once in onCreate, so that edits made on
        // other screens show in the header when returning.
        String userData = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");
        Gson gson = new Gson();
        userModel = gson.fromJson(userData, UserModel.class);
        blurBitmap = FileUtils.getBlurBitmap(mContext);
        if (blurBitmap != null) {
            // Generation is asynchronous, so toolbarColor keeps its previous value until
            // onGenerated runs. The scroll listener reads the field at scroll time, so it picks up
            // the new color once it is ready.
            Palette.from(blurBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // Each getter returns defaultColor when that swatch is missing, so equality
                    // with defaultColor means "not found, try the next one". A real swatch that
                    // happens to equal defaultColor is also skipped.
                    toolbarColor = palette.getLightVibrantColor(defaultColor);//柔和
                    if (toolbarColor == defaultColor) {
                        toolbarColor = palette.getVibrantColor(defaultColor);
                    }
                    if (toolbarColor == defaultColor) {
                        toolbarColor = palette.getDarkVibrantColor(defaultColor);
                    }
                    if (toolbarColor == defaultColor) {
                        toolbarColor = palette.getLightMutedColor(defaultColor);
                    }
                    if (toolbarColor == defaultColor) {
                        toolbarColor = palette.getMutedColor(defaultColor);
                    }
                    if (toolbarColor == defaultColor) {
                        toolbarColor = palette.getDarkMutedColor(defaultColor);
                    }
                    if (toolbarColor == defaultColor) {
                        // Last resort: take the first swatch of any kind. If the palette is empty,
                        // toolbarColor stays at defaultColor.
                        if (palette.getSwatches().size() > 0) {
                            Palette.Swatch swatch = palette.getSwatches().get(0);
                            if (swatch != null) {
                                toolbarColor = swatch.getRgb();
                            }
                        }
                    }
                    applyStatusBarColor(toolbarColor);
                }
            });
        } else {
            // With no blur bitmap, colorPrimary is used instead of the colorPrimaryDark default.
            toolbarColor = ContextCompat.getColor(mContext, R.color.colorPrimary);
            applyStatusBarColor(toolbarColor);
        }
        ((SettingAdapter) recyclerView.getAdapter()).setHeaderData(userModel, blurBitmap);
        // "message" fills row 3, and "alert" fills rows 1 and 2. See updateUnreadCounts.
        loadUnreadCount("message");
        loadUnreadCount("alert");
    }

    private void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    /**
     * The list is built as Head at 0, then the 15 items at 1..15. The titles are then inserted one
     * at a time, and each index counts the earlier inserts. "个人" at 4 goes before 我的订单, "藏书管理" at
     * 7 before 标签管理, "关于" at 12 before 关于晒书房, and "设置" at 17 before 清除缓存. The final size is 20.
     * Reordering these calls or the titles array shifts every later index, including the badge
     * rows 1–3.
     */
    private void initSettingItems() {
        settingItems.add(new SettingItem(SettingItem.SettingType.Head));
        // iconIds drives the loop and indexes titles, so both arrays must have the same length and
        // order.
        for (int i = 0; i < iconIds.length; i++) {
            SettingItem item = new SettingItem(SettingItem.SettingType.Item);
            item.setIconId(iconIds[i]);
            item.setTitle(titles[i]);
            settingItems.add(item);
        }
        settingItems.add(4, new SettingItem(SettingItem.SettingType.Title, "个人"));
        settingItems.add(7, new SettingItem(SettingItem.SettingType.Title, "藏书管理"));
        settingItems.add(12, new SettingItem(SettingItem.SettingType.Title, "关于"));
        settingItems.add(17, new SettingItem(SettingItem.SettingType.Title, "设置"));
    }

    private void initListeners() {
        // The fake status bar is sized to the real status bar height so that the toolbar sits
        // below the translucent status bar.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(mContext);
        fakeStatesBar.setMinimumHeight(statusBarHeight);
        toolbarLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        SettingAdapter adapter = new SettingAdapter(userModel, blurBitmap, settingItems, mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SettingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Dispatch is by the row's title text, so renaming an entry in titles also
                // requires changing its case here. Title rows such as "个人" match no case and do
                // nothing.
                switch (settingItems.get(position).getTitle()) {
                    case "新通知":
                        Intent messageListIntent = new Intent(mContext, NotifyListActivity.class);
                        startActivity(messageListIntent);
                        setTDEvent("A01010100");
                        break;
                    case "新回应":
                        Intent interactionIntent = new Intent(mContext, InteractionActivity.class);
                        startActivity(interactionIntent);
                        setTDEvent("A01010200");
                        break;
                    case "站内信":
                        Intent MessageBoxIntent = new Intent(mContext, MessageBoxActivity.class);
                        startActivity(MessageBoxIntent);
                        setTDEvent("A01010500");
                        break;
                    case "我的订单":
                        Intent orderListIntent = new Intent(mContext, OrderListActivity.class);
                        startActivity(orderListIntent);
                        setTDEvent("A08010000");
                        break;
                    case "分享我的书房/二维码":
                        Intent QRIntent = new Intent(mContext, QRHomeActivity.class);
                        startActivity(QRIntent);
                        setTDEvent("A01021200");
                        break;
                    case "标签管理":
                        Intent manageTag = new Intent(mContext, TagManageActivity.class);
                        mContext.startActivity(manageTag);
                        setTDEvent("A01020500");
                        break;
                    case "管理最爱书架":
                        Intent shelfIntent = new Intent();
                        shelfIntent.setClass(mContext, ManageFavoriteShelfPopupActivity.class);
                        // The target screen reads this extra to know where it was opened from.
                        shelfIntent.putExtra("isFrom", "HomeActivity");
                        startActivity(shelfIntent);
                        setTDEvent("A01030000");
                        break;
                    case "导入豆瓣图书":
                        importDoubanBooks();
                        setTDEvent("A01020400");
                        break;
                    case "导出我的书目":
                        Intent externalIntent = new Intent(mContext, ExportBookListActivity.class);
                        externalIntent.putExtra("shaishufang.exportbook.status", "1");
                        startActivity(externalIntent);
                        setTDEvent("A01020700");
                        break;
                    case "关于晒书房":
                        Intent aboutIntent = new Intent(mContext, SetAboutContainerActivity.class);
                        startActivity(aboutIntent);
                        setTDEvent("A01020800");
                        break;
                    case "常见问题":
                        Intent discoveryIntent = new Intent(mContext, SettingWebViewActivity.class);
                        discoveryIntent.putExtra("SetAboutPageType", SettingWebViewActivity.SetAboutPageType.COMMON_PROBLEM);
                        startActivity(discoveryIntent);
                        setTDEvent("A01021300");
                        break;
                    case "报bug、提建议":
                        Intent feedbackIntent = new Intent(mContext, SettingWebViewActivity.class);
                        feedbackIntent.putExtra("SetAboutPageType", SettingWebViewActivity.SetAboutPageType.SSF_FEEDBACK);
                        startActivity(feedbackIntent);
                        setTDEvent("A01021100");
                        break;
                    case "评分鼓励:)":
                        // The market: scheme needs an installed store app. Without one,
                        // startActivity throws ActivityNotFoundException, which is caught below.
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent startStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(startStoreIntent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToast("您尚未安装应用市场");
                        }
                        setTDEvent("A01020900");
                        break;
                    case "清除缓存":
                        clearCache();
                        setTDEvent("A01020600");
                        break;
                    case "退出登录":
                        exit();
                        setTDEvent("A01021000");
                        break;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of vertical scroll in pixels, summed from every dy since the listener
            // was added.
            private int scrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                SSFLog.e("==onScrolled", scrollY / DisplayUtil.getDensity(mContext) + "");
                // Converts pixels to dp, so the threshold is 105dp on any screen. For example, at
                // density 3.0, 315px of scroll gives 105dp, and the toolbar shows the username and
                // the color.
                if (((int) (scrollY / DisplayUtil.getDensity(mContext)) >= 105)) {
                    // Without a user model the toolbar stays transparent even past the threshold.
                    if (userModel != null) {
                        toolbarTitleTextView.setText(userModel.getUsername());
                        toolbarLayout.setBackgroundColor(toolbarColor);
                    }
                } else {
                    toolbarTitleTextView.setText("");
                    toolbarLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK matters here. The request code is not checked, and request 1 is the only
        // one this screen starts. A successful bind marks Douban as imported and opens the import
        // screen directly.
        if (resultCode == RESULT_OK) {
            doubanImported = true;
            Intent intent = new Intent(mContext, ImportDoubanBookActivity.class);
            mContext.startActivity(intent);
        }
        // The size is computed on a background scheduler, and the result is delivered on the main
        // thread so that the dialog can be shown.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        //rxjava 写法，计算文件缓存大小
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                computeCacheSize((Subscriber<? super String>) o);
            }

            /**
             * 计算缓存
             * @param subscriber 订阅者
             */
            public void computeCacheSize(Subscriber<? super String> subscriber) {
                File wlFile = new File(FileUtils.getUserDir(mContext));
                File apiCache = new File(SSFApplication.instance.getCacheDir(), "response");
                File imgCache = Glide.getPhotoCacheDir(mContext);
                // The total in bytes is the user file plus the response cache directory plus the
                // image cache directory.
                float totalSize= getFileSize(wlFile) + getDirSize(apiCache) + getDirSize(imgCache);
                // For example, 1572864 bytes gives 1572864/1024/1024 = 1.5, which is shown as
                // "1.5M".
                String result = String.format(Locale.getDefault(), "%.1f", totalSize / 1024 / 1024) + "M";
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String totalCacheSize) {
                        showClearCacheDialog(totalCacheSize);
                    }

                    /**
                     * 显示清除缓存对话框
                     */
                    public void showClearCacheDialog(final String totalCacheSize) {
                        if ( null != totalCacheSize) {
                            // Matches the formatted string exactly, so anything that rounds to 0.0
                            // counts as "no cache".
                            if ("0.0M".equals(totalCacheSize)) {
                                Toast.makeText(mContext, "暂无缓存", Toast.LENGTH_SHORT).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("是否清除缓存:" + totalCacheSize + "?");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs on its own thread, so the success popup
                                        // appears before the files are actually gone.
                                        clearCacheFiles();
                                        new UpdatePopupWindow(SettingActivity.this).showSuccess(recyclerView, "已清除缓存" + totalCacheSize);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                });
    }


    private void clearCacheFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes the "晒书房" directory under external storage, and then the response cache.
                File wlFile = new File(Environment.getExternalStorageDirectory(), "晒书房");
                File apiCache = new File(SSFApplication.instance.getCacheDir(), "response");
                Glide.getPhotoCacheDir(mContext);
                deleteRecursively(wlFile);
                deleteRecursively(apiCache);
                Glide.get(mContext).clearDiskCache();
            }
        }).start();
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为字节，出错时为0
     */
    private static long getDirSize(File file) {
        // Returns 0 for the whole directory on any exception. This includes a missing or
        // unreadable directory, where listFiles returns null.
        long totalSize = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                //递归调用本身
                if (fileList[i].isDirectory()) {
                    totalSize = totalSize + getDirSize(fileList[i]);
                } else {
                    totalSize = totalSize + getFileSize(fileList[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalSize = 0;
        }
        return totalSize;
    }

    /**
     * 获取单个文件的大小
     *
     * @param f 文件
     * @return 返回文件的大小
     */
    @SuppressWarnings("resource")
    private static long getFileSize(File f) {

        // Size comes from available() on a freshly opened stream, and is 0 when the file is
        // missing or cannot be opened. The stream is always closed in finally.
        long size = 0;
        FileInputStream fis = null;
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            SSFLog.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 递归删除文件夹
     * @param fileOrDirectory 文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory. A path
        // that does not exist is neither a file nor a directory, so it is left alone.
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else  if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null && files.length != 0) {
                for (File child : files) {
                    deleteRecursively(child);
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }
        }
    }

    @Override
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable: the user must choose either confirm or cancel.
        builder.setMessage(getString(R.string.loginout_sure))
                .setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logOut();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void logOut() {
        // CookieSyncManager.createInstance must run before CookieManager is used on older WebView
        // versions, or getInstance can fail.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        //清除已保存的accessToken
        AccessTokenKeeper.clear(mContext);
        //消除uid唯一标识
        uid = null;
        HttpClientHelper.reset();

        // Stored settings, including the saved user JSON read in onResume, are wiped before the
        // screens are closed.
        PreferenceUtils.clearSettings();
        MiPushClient.unregisterPush(mContext);
        // Every tracked activity, including this one, is finished before the login screen starts,
        // so back cannot return to a logged-in screen.
        if (sAllActivities != null) {
            for (Activity activity : sAllActivities) {
                activity.finish();// 退出程序
            }
            sAllActivities.clear();
        }
        Intent intent=new Intent();
        intent.setClass(mContext, LoginAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 导入豆瓣图书
     */
    private void importDoubanBooks() {
        // Once a bind or import is known to have happened during this screen's lifetime, the
        // partners request is skipped.
        if (doubanImported) {
            Intent intent = new Intent(mContext, ImportDoubanBookActivity.class);
            mContext.startActivity(intent);
        } else {
            RequestParams params = new RequestParams();
            params.add("fmt", "json");
            params.add("uid", uid);
            HttpUtils.get(mContext, "/api2/setting/partners", params, new SSFResponseHandler(mContext) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // 解析第三方绑定接口返回的数据
                    BaseModel<ArrayList<AuthModel>> loginModel = JsonUtils.fromJson(
                            responseString, new TypeToken<BaseModel<ArrayList<AuthModel>>>() {
                            }
                    );
                    if (loginModel == null) {
                        Toast.makeText(mContext, getString(R.string.data_parse_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // "10000" is the success code checked here. Only the entry whose fromid is
                        // "douban" is acted on, and its binded value "1" means already bound.
                        if ("10000".equals(loginModel.getCode())) {
                            ArrayList<AuthModel> authModels = loginModel.getResult();
                            for (AuthModel authModel : authModels) {
                                if ("douban".equals(authModel.getFromid())) {
                                    if ("1".equals(authModel.getBinded())) {
                                        doubanImported = true;
                                        Intent intent = new Intent(mContext, ImportDoubanBookActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, BindThirtyPartyWithOAuthActivity.class);
                                        intent.putExtra("shaishufang.authPage", "https://bookshelf.example/index.php/api2/setting/index?fromid=douban");
                                        intent.putExtra("shaishufang.from.id", "douban");
                                        // The request code 1 comes back to onActivityResult.
                                        startActivityForResult(intent, 1);
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(loginModel.getError())) {
                                Toast.makeText(mContext, loginModel.getError(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        super.onSuccess(statusCode, headers, responseString);
                    }
                }
            });
        }
    }

    private void loadUnreadCount(final String type) {
        // Only these two types are accepted, because updateUnreadCounts maps each one to fixed
        // rows.
        if (!type.equals("message") && !type.equals("alert")) {
            ToastUtils.showToast("参数错误");
            return;
        }
        ApiServiceHolder.getService().getUnreadCount(type).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UnReadCountResult>>() {
                    @Override public void onCompleted() {}

                    @Override public void onError(Throwable e) {}

                    @Override public void onNext(HttpResult<UnReadCountResult> userInfoAuthTokenHttpResult) {
                        updateUnreadCounts(userInfoAuthTokenHttpResult);
                    }

                    void updateUnreadCounts(HttpResult<UnReadCountResult> userInfoAuthTokenHttpResult) {
                        UnReadCountResult unReadInfo = userInfoAuthTokenHttpResult.getResult();
                        if (type.equals("message")) {
                            // Row 3 is 站内信 under the layout from initSettingItems, and it sits
                            // before the "个人" title at 4.
                            settingItems.get(3).setNotificationNum(unReadInfo.getCount() + "");
                            settingItems.get(3).setNotificationUrl(unReadInfo.getAvatar());
                            recyclerView.getAdapter().notifyItemChanged(3);
                        } else {
                            // Row 1 is 新回应 and shows the interaction count; row 2 is 新通知 and shows
                            // the notify count.
                            settingItems.get(1).setNotificationNum(unReadInfo.getInteraction()+"");
                            settingItems.get(1).setNotificationUrl(unReadInfo.getInteractionAvatar());
                            settingItems.get(2).setNotificationNum(unReadInfo.getNotify() + "");
                            settingItems.get(2).setNotificationUrl(unReadInfo.getNotifyAvatar());
                            recyclerView.getAdapter().notifyItemChanged(1);
                            recyclerView.getAdapter().notifyItemChanged(2);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super, so listeners are told to refresh as this screen closes.
        EventBus.getDefault().post(new RefreshEvent(5));
    }

    /**
     * Remembers a known Douban bind for the lifetime of this activity instance only.
     */
    private boolean doubanImported = false;
    private ArrayList<SettingItem> settingItems = new ArrayList<>();
    private final int[] iconIds = new int[]{
            R.mipmap.icon_set_comment, R.mipmap.icon_set_notice, R.mipmap.icon_set_message,
            R.mipmap.icon_set_list, R.mipmap.icon_set_qr, R.mipmap.icon_set_tag,
            R.mipmap.icon_set_fav, R.mipmap.icon_set_douban, R.mipmap.icon_set_daochu,
            R.mipmap.icon_set_about, R.mipmap.icon_set_question, R.mipmap.icon_set_suggestion,
            R.mipmap.icon_set_star, R.mipmap.icon_set_sweep, R.mipmap.icon_set_quit
    };
    private final String[] titles = new String[]{
            "新回应", "新通知", "站内信", "我的订单", "分享我的书房/二维码", "标签管理",
            "管理最爱书架", "导入豆瓣图书", "导出我的书目", "关于晒书房", "常见问题",
            "报bug、提建议", "评分鼓励:)", "清除缓存", "退出登录"
    };
}
