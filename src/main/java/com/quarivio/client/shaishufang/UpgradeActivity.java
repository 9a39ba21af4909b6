/*
 * Shows an upgrade prompt built from an UpgradeBean passed in the launching intent, then either
 * installs an APK already on disk or downloads one and installs it. When the intent carries an
 * "ApkPath" extra, confirm hands that file to the system package installer, and cancel records the
 * current time under LAST_UPGRADE_NOTICE_TIME before closing. Otherwise confirm swaps the hint
 * layout for the progress layout and calls downloadApk. That method fetches the bean's URL on a
 * background thread, and saveApk writes the body to external storage and launches the installer.
 * ProgressManager events update the bar and labels meanwhile, and failures go through
 * downloadFailed, which restores the hint layout on the UI thread.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.UpgradeBean;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeActivity extends BaseActivity {
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.versionNameTextView)
    TextView versionNameTextView;
    @BindView(R.id.messageTextView)
    TextView messageTextView;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.dividerView)
    View dividerView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;
    @BindView(R.id.downloadHintLayout)
    LinearLayout downloadHintLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.downloadTextView)
    TextView downloadTextView;
    @BindView(R.id.downloadLayout)
    LinearLayout downloadLayout;
    @BindView(R.id.percentTextView)
    TextView percentTextView;

    /**
     * Read once in onCreate; when it is absent, no texts or click listeners are set, so the
     * buttons do nothing.
     */
    private UpgradeBean upgradeBean;
    /**
     * A non-null path selects the install-now branch instead of the download branch.
     */
    private String apkPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        ButterKnife.bind(this);
        // The check is strictly greater than LOLLIPOP, so the status bar color is applied only
        // from API 22 up, not on API 21 itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#60000000"));
        }
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);

        upgradeBean = (UpgradeBean) getIntent().getSerializableExtra("UpgradeBean");

        apkPath = getIntent().getStringExtra("ApkPath");

        if (upgradeBean != null) {
            versionNameTextView.setText(upgradeBean.getDisp_ver());
            // The message is parsed as HTML, so tags inside it render as formatting rather than
            // showing as text.
            messageTextView.setText(Html.fromHtml(upgradeBean.getMessage()));
            if (apkPath != null) {
                titleTextView.setText("安装包已WIFI预下载");
                cancelTextView.setText("稍后安装");
                confirmTextView.setText("立即安装");
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pre-downloaded branch stores this timestamp; cancel in the
                        // download branch just closes.
                        PreferenceUtils.saveLong(PreferenceKey.LAST_UPGRADE_NOTICE_TIME, System.currentTimeMillis());
                        finish();
                        overridePendingTransition(0,R.anim.abc_fade_out);
                    }
                });
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApk(new File(apkPath));
                    }
                });
            } else {
                downloadHintLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);

                // For a forced upgrade, cancel and its divider are hidden and back is ignored, so
                // confirm is the only way forward. force_up must be non-null here because equals
                // is called on it.
                if (upgradeBean.getForce_up().equals("1")) {
                    cancelTextView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }

                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0,R.anim.abc_fade_out);
                    }
                });
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swapping layouts before starting hides confirm, so it cannot be tapped
                        // again while this download runs; downloadFailed swaps them back.
                        downloadHintLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                        downloadApk();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored so the upgrade dialog cannot be dismissed this way
    }

    /**
     * Opens the file with ACTION_VIEW and the APK MIME type so the system installer handles it.
     * FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri apkUri =
                    FileProvider.getUriForFile(mContext, getString(R.string.provider_authority), apkFile);
            SSFLog.i("DOWNLOAD", apkUri.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive"); // 对应apk类型
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        startActivity(intent);
    }

    /**
     * The client is built through ProgressManager.with so its responses report progress to
     * listeners keyed by URL. The listener below is registered with the same upgradeBean URL as
     * the request, which is how its events are matched to this download.
     */
    private void downloadApk() {
        final OkHttpClient client =
                ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(upgradeBean.getUrl()).build();
                try {
                    // execute blocks until the response arrives, which is why the call runs on its
                    // own thread rather than the UI thread.
                    Response response = client.newCall(request).execute();
                    // A non-2xx response is closed here because its body is never read. Network
                    // errors land in the catch instead, and both paths end in downloadFailed.
                    if (!response.isSuccessful()) {
                        response.close();
                        downloadFailed();
                        return;
                    }
                    saveApk(response.body());
                } catch (IOException e) {
                    downloadFailed();
                }
            }
        }).start();

        ProgressManager.getInstance().addResponseListener(upgradeBean.getUrl(), new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                long totalSize = progressInfo.getContentLength();
                long downloadSize = progressInfo.getCurrentbytes();

                // Example: with a content length of 15728640 bytes and 5242880 received, the bar
                // gets max 15728640 and progress 5242880. The text below shows "5.0M/15.0M", since
                // each size is divided by 1024 twice and formatted to one decimal.
                progressBar.setMax((int) totalSize);
                progressBar.setProgress((int) downloadSize);

                DecimalFormat decimalFormat = new DecimalFormat("0.0");

                String totalSizeText = decimalFormat.format(totalSize / 1024f / 1024f) + "M";
                String downloadSizeText = decimalFormat.format(downloadSize / 1024f / 1024f) + "M";

                downloadTextView.setText(downloadSizeText + "/" + totalSizeText);
                percentTextView.setText("正在下载新版本:" + progressInfo.getPercent() + "%");
            }

            @Override
            public void onError(long id, Exception e) {
                ToastUtils.showToast(e.getMessage());
                SSFLog.e("===download==", "" + e.getMessage());
            }
        });
    }

    /**
     * Runs on the download thread. The APK goes into a folder at the external storage root and is
     * named by the current millisecond time, so each download gets a new file. It then launches
     * the installer with the same intent logic as installApk.
     */
    private void saveApk(ResponseBody responseBody) {
        String.valueOf(responseBody.contentType());
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "晒书房");
            // An existing folder is reused. If the folder cannot be created, the body is closed
            // unread and the failure is reported.
            if (file.exists() || file.mkdir()) {
                File apkFile = new File(file, System.currentTimeMillis() + ".apk");

                try {
                    byte[] buf = new byte[4096];
                    int length;
                    int downloadSize = 0;
                    int contentLength = (int) responseBody.contentLength();
                    inputStream = responseBody.byteStream();
                    fileOutputStream = new FileOutputStream(apkFile);
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((length = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, length);
                        downloadSize = downloadSize + length;
                    }
                    fileOutputStream.flush();
                    Intent intent = new Intent();

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                        Uri apkUri =
                                FileProvider.getUriForFile(mContext, getString(R.string.provider_authority), apkFile);
                        SSFLog.i("DOWNLOAD", apkUri.getPath());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive"); // 对应apk类型
                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }

                    startActivity(intent);
                } catch (IOException e) {
                    // On a read or write error, the partial file is deleted so a truncated APK is
                    // not left behind. The finally block closes both streams in every case.
                    apkFile.delete();
                    downloadFailed();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }
            } else {
                responseBody.close();
                downloadFailed();
            }
        } catch (IOException e) {

        }
    }

    /**
     * Called from the download thread, so the toast and layout changes are posted with
     * runOnUiThread. Restoring the hint layout shows confirm again, so the user can retry.
     */
    private void downloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.download_failed);
                downloadHintLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            }
        });
    }
}
