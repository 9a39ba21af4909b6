/*
 * Lets the user build a quote from book pages. A tap on the pick view opens PictureActivity. The
 * image path it returns is uploaded as a multipart request to the recognition service, and the
 * recognized text is appended to the edit field. Any other click returns the field's text as the
 * "Quote" extra with RESULT_OK and closes the screen. The request runs on an io thread, reports on
 * the main thread, and is bound to the activity's lifecycle, so results arriving after the
 * activity ends are not delivered.
 */
package com.quarivio.client.shaishufang.corebusiness.ssfocr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 文字识别（书摘）：拍下或选取书页，由服务器识别文字，修改后以 "Quote" 返回。
 */
public class OcrActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to tell the picture pick apart from other results.
     */
    private static final int REQUEST_PICTURE = 1;
    private EditText quoteEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_quote);
        quoteEditText = (EditText) findViewById(R.id.quoteEditText);
        findViewById(R.id.pickPictureTextView).setOnClickListener(this);
        findViewById(R.id.confirmTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the pick view is checked. Every other view with this listener, here the confirm
        // view, falls to the else branch, so any new view wired to this listener would also
        // confirm.
        if (v.getId() == R.id.pickPictureTextView) {
            startActivityForResult(new Intent(this, PictureActivity.class), REQUEST_PICTURE);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("Quote", quoteEditText.getText().toString()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a different request code leaves the text unchanged and sends
        // nothing.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            // PictureActivity hands back the chosen image's file path under the "path" extra.
            File file = new File(data.getStringExtra("path"));
            // The image goes in the "img" form part with the file's own name and a generic image
            // type. "deviceType" travels as a separate form part.
            MultipartBody.Part image = MultipartBody.Part.createFormData("img", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
            ApiServiceHolder.getService().recognizeOcr(MultipartBody.Part.createFormData("deviceType", "android"), image)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<HttpResult<OcrResult>>bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult<OcrResult>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the text field is left unchanged and only the exception
                            // message is shown in a toast.
                            ToastUtils.showToast("图片识别失败：" + e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult<OcrResult> result) {
                            // append rather than setText, so each recognized page adds to what is
                            // already in the field and several pages can form one quote.
                            quoteEditText.append(result.getResult().getWordsResult());
                        }
                    });
        }
    }
}
