/*
 * Saves recovery data as JSON in shaishufang/crash on external storage and reads it back: a book
 * review recovery model goes to crash-book-review.log and an OCR result model to
 * crash-book-digest.log. saveCommentFile pairs with getCrashCommentDraft, and saveOcrResult pairs
 * with getCrashExtractModel. Each reader deletes the file once it has read it. Each writer
 * replaces any earlier content, so only the latest record of each kind is kept. readTxtFile is the
 * text reader that getCrashCommentDraft uses.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookReviewRecoverModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Crash文件工具类
 */
public class CrashFileUtils {

    /**
     * 生成书评crash文件
     */
    public static boolean saveCommentFile(Context context, BookModel book, BookReviewRecoverModel model) {
        boolean isSuccess = false;
        StringBuffer stringBuffer = new StringBuffer();
        // The preference draft is emptied first, even when the file write below then fails.
        PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
        // model must be non-null, and it is changed in place: a non-null book replaces its book,
        // and its save type becomes SAVE_BY_CRASH, which getCrashCommentDraft checks when reading.
        if (null != book) {
            model.setBook(book);
        }
        model.setSaveType(BookReviewRecoverModel.SAVE_BY_CRASH);
        stringBuffer.append(new Gson().toJson(model));
        try {
            // When storage is not mounted, nothing is written and false is returned. Any exception
            // from opening or writing the file is logged and also yields false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = new File(Environment.getExternalStorageDirectory() + "/shaishufang");
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                    File crashDir = new File(Environment.getExternalStorageDirectory() + "/shaishufang/crash");
                    if (!crashDir.exists()) {
                        crashDir.mkdir();
                    }

                } else {
                    File crashDir = new File(Environment.getExternalStorageDirectory() + "/shaishufang/crash");
                    if (!crashDir.exists()) {
                        crashDir.mkdir();
                    }
                }
                // Opening with FileOutputStream truncates any earlier review record.
                FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/shaishufang/crash/"+"crash-book-review.log");
                fos.write(stringBuffer.toString().getBytes());
                fos.close();
                isSuccess = true;
            }
        } catch (Exception e) {
            SSFLog.e("error file", "an error occured while writing file..." + e);
        }

        return isSuccess;
    }

    /**
     * 读取书评crash恢复
     */
    public static BookReviewRecoverModel getCrashCommentDraft() {
        BookReviewRecoverModel result = null;
        String path = Environment.getExternalStorageDirectory() + "/shaishufang/crash/" + "crash-book-review.log";
        SSFLog.i("RoundedDrawable", "path--"+path);
        File crashFile = new File(path);
        if (!crashFile.exists()) {
            return result;
        } else {
            String json = readTxtFile(path);
            // The file is deleted right after reading and before parsing, so an empty or unusable
            // record is discarded as well.
            boolean isdelete = crashFile.delete();
            SSFLog.i("RoundedDrawable", "delete-" + isdelete);
            if (!TextUtils.isEmpty(json)) {
                result = JsonUtils.fromJson(json, BookReviewRecoverModel.class);
                // Only records marked SAVE_BY_CRASH are returned; any other record, or an empty
                // file, gives null.
                if (result != null && result.getSaveType() == BookReviewRecoverModel.SAVE_BY_CRASH){
                   return result;
                }else {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * 读取指定文件的文本内容
     * @param filePath  文件路径
     */
    public static String readTxtFile(String filePath) {
        // Returns all lines joined with no line breaks. A directory, a missing file or a read
        // error gives the empty string, and lines read before an IOException are still returned.
        String content = "";
        File file = new File(filePath);
        if(file.isDirectory()) {
            SSFLog.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while((line = buffreader.readLine()) != null) {
                        content += line;
                    }
                    instream.close();
                }

                return content;
            } catch (FileNotFoundException e) {
                SSFLog.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                SSFLog.d("TestFile", e.getMessage());
            }
        }
        return content;
    }


    /**
     * 书摘保存至文件
     */
    public static boolean saveOcrResult(Context context, OcrResultModel model) {
        boolean result = false;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Each failure below shows a toast
        // and returns false.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, "内存卡不存在，保存失败", Toast.LENGTH_LONG).show();
            return result;
        }
        File destDir = new File(Environment.getExternalStorageDirectory(), "shaishufang/crash");
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                Toast.makeText(context, "文件夹创建失败", Toast.LENGTH_LONG).show();
                return result;
            }
        }
        File crashFile = new File(destDir, "crash-book-digest.log");
        if (!crashFile.exists()) {
            try {
                if (!crashFile.createNewFile()) {
                    Toast.makeText(context, "Crash文件创建失败", Toast.LENGTH_LONG).show();
                    return result;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
        }

        String json;
        json = new Gson().toJson(model);

        try {
            // The write replaces the whole file, and true is returned only after it has been
            // flushed and closed.
            FileOutputStream fos = new FileOutputStream(crashFile.getAbsolutePath());
            fos.write(json.getBytes());
            fos.flush();
            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取书摘crash文件内容，读取后删除文件
     */
    public static OcrResultModel getCrashExtractModel() {
        OcrResultModel result;
        File crashFile = new File(Environment.getExternalStorageDirectory() + "/shaishufang/crash/crash-book-digest.log");
        if (!crashFile.exists()) {
            return null;
        } else {
            try {
                FileInputStream fis = new FileInputStream(crashFile.getAbsolutePath());
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line = "";
                StringBuffer strBuffer = new StringBuffer("");
                while ((line = br.readLine()) != null) {
                    strBuffer.append(line);
                }
                br.close();
                isr.close();
                fis.close();
                // Lines are joined without line breaks, as in readTxtFile, before parsing.
                result = JsonUtils.fromJson(strBuffer.toString(), OcrResultModel.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block deletes the file after a successful parse and also after an
                // IOException, so a record that cannot be read is not tried again.
                if (crashFile.exists()) {
                    boolean delete = crashFile.delete();
                    SSFLog.i("RoundedDrawable", "书摘：" + delete);
                }
            }
        }
        if (null != result) {
            return result;
        } else {
            return null;
        }
    }
}
