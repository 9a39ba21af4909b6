/*
 * Downloads an APK in the background when started with a "Url" extra, writes it into a BookNook
 * folder on external storage, and names the file after the "VersionName" extra. The outcome is
 * recorded in preferences under DOWNLOAD_APK_PATH, and that key is the only result other code can
 * read. onStartCommand passes the extras to startDownload. That method subscribes on the io
 * scheduler and also delivers its callbacks there, so writeApkFile's blocking stream copy stays
 * off the main thread. The stored value is the file's absolute path on success and an empty string
 * on every failure branch.
 */
package com.quarivio.client.shaishufang;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownLoadService extends Service {

    public DownLoadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding yields no interface and the service is driven only through
        // start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty Url starts nothing. VersionName is not checked, so a missing
        // one gives a file named "Vnull.apk".
        if (intent != null) {
            String versionName = intent.getStringExtra("VersionName");
            String url = intent.getStringExtra("Url");
            if (!TextUtils.isEmpty(url)) {
                startDownload(versionName, url);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final String versionName, String url) {
        // observeOn(io) rather than the main thread matters because onNext reads the response body
        // and writes the file synchronously.
        ApiServiceHolder.getService()
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the path tells readers of DOWNLOAD_APK_PATH that no usable file
                        // exists for this attempt.
                        PreferenceUtils.putString(PreferenceKey.DOWNLOAD_APK_PATH, "");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        writeApkFile(versionName, responseBody);
                    }
                });
    }

    /**
     * Copies the body to the BookNook folder in 4096-byte chunks. It stores the file's absolute
     * path only after the loop reaches end of stream and the output is flushed; otherwise it
     * stores an empty string.
     */
    private void writeApkFile(final String versionName, ResponseBody responseBody) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "BookNook");
            // Continues only if the folder exists or was just created. If mkdir fails, the method
            // returns without touching the preference.
            if (file.exists() || file.mkdir()) {
                File apkFile = new File(file, "V" + versionName + ".apk");
                // Compares canonical paths so that a versionName containing separators or ".."
                // cannot place the file outside the folder. Such a name clears the stored path
                // instead.
                File apkParent = apkFile.getCanonicalFile().getParentFile();
                if (apkParent == null || !apkParent.equals(file.getCanonicalFile())) {
                    PreferenceUtils.putString(PreferenceKey.DOWNLOAD_APK_PATH, "");
                    return;
                }
                // Remove an earlier copy of the same version before writing
                File oldFile = new File(file, "V" + versionName + ".apk");
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte[] fileReader = new byte[4096];
                    // contentLength is used only for the log line. The loop ends on read returning
                    // -1, so an unknown length does not affect the copy.
                    long fileSize = responseBody.contentLength();
                    long fileSizeDownloaded = 0;
                    inputStream = responseBody.byteStream();
                    outputStream = new FileOutputStream(apkFile);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                        fileSizeDownloaded += read;
                        // Sizes are logged in whole megabytes by integer division. For example,
                        // 3,500,000 bytes is 3417 KB, which logs as 3.
                        SSFLog.e("===downloaded==", fileSizeDownloaded / 1024 / 1024 + " //of// " + (fileSize / 1024 / 1024));
                    }
                    outputStream.flush();
                    // The path is published only after every byte has been written and flushed, so
                    // readers never see the path of a partial file from this branch.
                    PreferenceUtils.putString(PreferenceKey.DOWNLOAD_APK_PATH, apkFile.getAbsolutePath());
                    return;
                } catch (IOException e) {
                    PreferenceUtils.putString(PreferenceKey.DOWNLOAD_APK_PATH, "");
                    SSFLog.e("error", "" + e.getMessage());
                } finally {
                    // An IOException from either close is not caught here. It reaches the outer
                    // catch, which stores an empty path.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            PreferenceUtils.putString(PreferenceKey.DOWNLOAD_APK_PATH, "");
            SSFLog.e("error", "" + e.getMessage());
        }
    }

}
