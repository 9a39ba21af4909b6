/*
 * Lets the user edit a book excerpt made of a quote and their own content, prefilled from a
 * recognition result passed in the intent, and submit it. The book it links to comes from the
 * intent. If no book is linked, submitting opens a book picker and hands it the draft. Otherwise
 * the excerpt is posted and, on success, the resulting trend detail screen is opened. While this
 * screen is alive, a process-wide crash handler saves the current text as a JSON draft on external
 * storage before the app exits.
 */
package com.quarivio.client.shaishufang.ssfocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity3;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookDigestResultModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.corebusiness.ssfocr.OcrRelatedBookActivity;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 编辑书摘
 */
public class OcrResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OcrResultActivity.class.getSimpleName();
    /**
     * Passed through unchanged as the "from" extra to the picker or the trend detail screen.
     */
    private String from;

    /**
     * Recognition result from the intent. It is null when the screen is opened without one, and
     * then the edit fields start empty.
     */
    private OcrResultModel ocrResult;


    private EditText quoteEdit;
    private EditText contentEdit;
    /**
     * A null book means the excerpt is not linked yet, so submit routes to the picker instead of
     * posting.
     */
    private BookModel book;
    /**
     * Handler that was installed before this screen's one; it is called after saving the draft and
     * restored in onDestroy.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    /**
     * Kept so onDestroy can check whether this screen's handler is still the installed default.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result_old);

        // This value is replaced at the next step whenever a recognition result is present.
        book = (BookModel) getIntent().getSerializableExtra("book");
        from = getIntent().getStringExtra("from");

        setCrashHandler();
        ocrResult = (OcrResultModel) getIntent().getSerializableExtra("OcrResultModel");
        if (ocrResult != null) {
            // The result's book wins over the "book" extra, even when the result carries no book.
            book = ocrResult.getBook();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Restores only if this screen's handler is still the default, so a handler installed
        // later by another screen is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
        }
        super.onDestroy();
    }


    /**
     * Writes the current quote, content, book, screen name and time as JSON to
     * shaishufang/crash/crash-book-digest.log. If storage is not mounted or the folder or file
     * cannot be created, it shows a toast where the code has one and returns without writing.
     */
    private void saveCrashDraft() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(getApplicationContext(), "内存卡不存在，保存失败", Toast.LENGTH_LONG).show();
            return;
        }

        File crashDir = new File(Environment.getExternalStorageDirectory(), "shaishufang/crash");
        // mkdirs runs only when the folder is missing, and a failed mkdirs stops the save.
        if (!crashDir.exists() && !crashDir.mkdirs()) {
            Toast.makeText(getApplicationContext(), "文件夹创建失败", Toast.LENGTH_LONG).show();
            return;
        }

        File crashLog = new File(crashDir, "crash-book-digest.log");
        // An existing file is reused. Opening the stream below truncates it, so only the latest
        // draft is kept.
        if (!crashLog.exists()) {
            try {
                if (!crashLog.createNewFile()) {
                    Toast.makeText(getApplicationContext(), "Crash文件创建失败", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        String content = contentEdit.getText().toString();
        String quote = quoteEdit.getText().toString();
        OcrResultModel ocrResultModel = new OcrResultModel();
        ocrResultModel.setQuote(quote);
        ocrResultModel.setContent(content);
        ocrResultModel.setBook(book);
        //崩溃的页面类名
        ocrResultModel.setCrashActivity(getClass().getSimpleName());
        // Milliseconds since the epoch, stored as a string.
        ocrResultModel.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        String json = new Gson().toJson(ocrResultModel);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(crashLog.getAbsolutePath());
            fos.write(json.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the process-wide default handler. The previous handler is called after the draft is
     * saved, and it is restored when this screen is destroyed.
     */
    private void setCrashHandler() {
        // Captured before replacing it, so the new handler can chain to it.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                //保存草稿
                saveCrashDraft();
                SSFLog.i(TAG, "uncaughtException-----------------------------------------------------------");
                e.printStackTrace();
                // The toast is shown from a fresh thread that prepares its own Looper, because
                // Toast needs a Looper on the calling thread.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(getApplicationContext(), "异常退出，已保存草稿", Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }.start();

                finishAllActivities();

                // Chains to the previous handler with the same thread and throwable, if there was
                // one.
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(t, e);
                }

                // Ends the process explicitly after chaining, whatever the previous handler did.
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * 关闭所有Activity
     */
    private void finishAllActivities() {
        // Uses the activity list inherited from BaseActivity. It finishes every entry and then
        // empties the list. If the list changes during the loop, the exception is swallowed, later
        // entries are not finished and the list is not cleared.
        LinkedList<Activity> list = sAllActivities;
        try {
            if (list != null) {
                for (Activity activity : sAllActivities) {
                    activity.finish();
                }
                sAllActivities.clear();
            }
        } catch (ConcurrentModificationException e) {
            // 遍历时列表被修改，忽略
        }
    }

    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.includeTvTitle)).setText("编辑书摘");
        findViewById(R.id.tvUpdate).setOnClickListener(this);
        // The quote field is bound to etContent and the content field to etEdit.
        quoteEdit = (EditText) findViewById(R.id.etContent);
        contentEdit = (EditText) findViewById(R.id.etEdit);
        if (ocrResult != null) {
            quoteEdit.setText(ocrResult.getQuote());
            contentEdit.setText(ocrResult.getContent());
            // Focus goes to the content field because the quote is already filled from
            // recognition.
            contentEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvUpdate:
                submit();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the content field's window token, so it works no matter which field has focus.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void submit() {
        hideKeyboard();
        String content = contentEdit.getText().toString();
        // Content of up to 9999 characters passes. For example, 10000 characters shows the popup
        // and nothing is sent.
        if (content.length() > 9999) {
            new UpdatePopupWindow(this).updateFailed("最大字数限制为10000字");
        } else {
            String quote = quoteEdit.getText().toString();
            OcrResultModel excerpt = new OcrResultModel();
            excerpt.setQuote(quote);
            excerpt.setContent(content);
            excerpt.setBook(book);
            // With no book, the draft goes to the picker and no request is made here.
            if (book == null) {
                // 未关联书籍，先去选择要关联的书
                Intent intent = new Intent(this, OcrRelatedBookActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("OcrResultModel", excerpt);
                startActivity(intent);
            } else {
                //提交书摘
                postExcerpt(excerpt);
            }
        }
    }


    private void postExcerpt(OcrResultModel excerpt) {
        // Shown before validation, so the empty-quote branch must dismiss it itself.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "加载中...");
        progressDialog.show();
        String quote = excerpt.getQuote();
        // An empty or null quote is rejected locally with a toast, and no request is sent.
        if (TextUtils.isEmpty(quote)) {
            progressDialog.dismiss();
            Toast.makeText(this, "未识别的引言，请重试或输入引言", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        // book is non-null here because submit only calls this when a book is set.
        params.add("bid", book.getBid());  //书籍id
        params.add("content", excerpt.getContent());  //书摘内容
        params.add("quote", quote);  //引言
        HttpUtils2.post("/api2/excerpt/create?fmt=json", params, new SSFResponseHandler2() {
            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so this is the only dismiss needed
                // for requests that were sent.
                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(OcrResultActivity.this, "code:" + statusCode, Toast.LENGTH_LONG).show();

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<BookDigestResultModel> responseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<BookDigestResultModel>>() {
                });
                if (responseModel == null) {
                    Toast.makeText(OcrResultActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                } else {
                    // "10000" is the success code. Any other code shows the server's error text.
                    if ("10000".equals(responseModel.getCode())) {
                        Intent intent = new Intent(OcrResultActivity.this, TrendsDetailActivity3.class);
                        BookDigestResultModel result = responseModel.getResult();
                        // A missing result returns early and skips the base onSuccess.
                        if (result == null) {
                            Toast.makeText(OcrResultActivity.this, "数据解析异常,result is null", Toast.LENGTH_LONG).show();
                            return;
                        }
                        FriendsTrendModel trendsModel = new FriendsTrendModel();
                        // The detail screen gets a trend model carrying only the new trend id.
                        trendsModel.setId(result.getTid());
                        intent.putExtra("from", from);
                        intent.putExtra("trends", trendsModel);
                        startActivity(intent);
                    } else {
                        Toast.makeText(OcrResultActivity.this, "网络访问:" + responseModel.getError(), Toast.LENGTH_LONG).show();
                    }
                    // The base handler runs for every parsed response except the missing-result
                    // case.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }
}
