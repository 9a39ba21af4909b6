/*
 * Renders a share card for a book passed as the "BookModel" extra and turns it into an image file
 * for saving or sharing. onCreate binds the views and fills the card with cover, name, author,
 * score, stars, description and a QR code image fetched from the API. Each share or save tap calls
 * generateSharePicture, which draws saveLayout into a bitmap, writes it on a background thread to
 * a folder on external storage and hands the path to a callback. The file is cached in savedFile,
 * so later taps reuse it. Share taps open ShareActivity with a type code and request code 1, and
 * any result for that code closes this screen.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ShareActivity;
import com.quarivio.client.shaishufang.ShareCallback;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 显示书籍的生成纪念封面，可以进行保存，分享
 */
public class BookShareActivity extends BaseActivity {

    /**
     * The card view that is drawn into the shared bitmap; its current on-screen size sets the
     * image size.
     */
    @BindView(R.id.saveLayout)
    LinearLayout saveLayout;

    @BindView(R.id.headBgView)
    View headBgView;
    @BindView(R.id.bookCoverFrameLayout)
    FrameLayout bookCoverFrameLayout;
    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookNameOnCoverTextView)
    TextView bookNameOnCoverTextView;
    @BindView(R.id.bookDescTextView)
    TextView bookDescTextView;
    @BindView(R.id.qrCodeImageView)
    ImageView qrCodeImageView;

    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.bookAuthorTextView)
    TextView bookAuthorTextView;
    @BindView(R.id.bookScoreTextView)
    TextView bookScoreTextView;

    @BindView(R.id.ratingBar)
    RatingBar ratingBar;

    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;

    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.weiboTextView)
    TextView weiboTextView;
    @BindView(R.id.qqTextView)
    TextView qqTextView;
    @BindView(R.id.weChatTextView)
    TextView weChatTextView;
    @BindView(R.id.weChatMomentTextView)
    TextView weChatMomentTextView;
    @BindView(R.id.saveTextView)
    TextView saveTextView;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    private BookModel book;

    /**
     * Path of the last generated image; while that file still exists, generateSharePicture reuses
     * it instead of redrawing the card.
     */
    private File savedFile;

    /**
     * Created in bindBookInfo before the null check on book, so generateSharePicture can use it
     * even when no book was passed.
     */
    private ProgressDialog progressDialog;

    private final int shareType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_share_book);
        ButterKnife.bind(this);
        // If the extra is missing, bindBookInfo leaves the card unfilled but the screen still
        // opens.
        book = (BookModel)getIntent().getSerializableExtra("BookModel");
        bindBookInfo();
    }

    private void bindBookInfo(){
        progressDialog = new ProgressDialog(mContext);
        if(book!=null){

            // Color.parseColor throws for a value it cannot parse, such as null or an unknown
            // name, so index_color must hold a valid color string.
            int bgColor = Color.parseColor(book.getIndex_color());
            headBgView.setBackgroundColor(bgColor);

            // With no image value, the default cover is shown with the book name drawn over it.
            // Otherwise the loaded cover replaces the name overlay, and the default cover stands
            // in while loading or on failure.
            if(TextUtils.isEmpty(book.getbImg())){
                Glide.with(mContext).load(R.mipmap.book_default_cover).into(bookCoverImageView);
                bookNameOnCoverTextView.setText(book.getName());
                bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            }else{
                Glide.with(mContext).load(book.getImg())
                        .error(R.mipmap.book_default_cover)
                        .placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
                bookNameOnCoverTextView.setVisibility(View.GONE);
            }

            bookNameTextView.setText(book.getName());
            bookAuthorTextView.setText(book.getAuthor());

            //只有分数为0时，才不显示分数
            if(book.getScore()==0){
                bookScoreTextView.setVisibility(View.GONE);
            }else{
                bookScoreTextView.setText(book.getScore()+"");
            }


            // The star value is truncated before the test, so 0.5 counts as zero and hides the
            // bar, while 1.5 shows 1.5 stars.
            if (((int)book.getStar()) != 0) {
                ratingBar.setRating(book.getStar());
            } else {
                ratingBar.setVisibility(View.GONE);
            }
            bookDescTextView.setText(book.getDesc());
            loadQrCode(qrCodeImageView,book.getBid());
        }
    }

    private void loadQrCode(final ImageView qrImageView , String bid){
        // Requests a QR image of kind "book" for this bid; the call runs on an IO thread and
        // results arrive on the main thread.
        Observable observable = ApiServiceHolder.getService().getQrImage("book","",bid);
         observable.observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                 .subscribeOn(Schedulers.io())
                 .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows its message in the popup anchored to the header,
                        // and the QR view stays empty.
                        mUpdatePopupWindow.showFailure(headBgView, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        showQrCode(httpResult);
                    }

                    // Reads the image location from the result, which is expected to carry a
                    // QRImgModel, and loads it into the given view.
                    private void showQrCode(HttpResult<QRImgModel> httpResult){
                        QRImgModel qrImgModel = httpResult.getResult();
                        Glide.with(mContext).load(qrImgModel.getImg()).into(qrImageView);
                    }
                });
    }


    @OnClick({R.id.cancelTextView,R.id.weiboTextView,R.id.qqTextView,R.id.weChatTextView,R.id.weChatMomentTextView,R.id.saveTextView})
    public void onClick(View view){
        // Each share button passes ShareActivity a type code: 1 for weibo, 2 for weChat, 3 for qq
        // and 4 for weChat moments. All four use request code 1, which onActivityResult uses to
        // close this screen after sharing.
        switch (view.getId()){
            case R.id.cancelTextView:{
                onBackPressed();
            }
            break;
            case R.id.weiboTextView:{
                generateSharePicture(new ShareCallback() {
                    @Override
                    public void onResult(String picturePath) {
                        Intent intent = new Intent(mContext,ShareActivity.class);
                        intent.putExtra("ShareType",1);
                        intent.putExtra("PicturePath",picturePath);
                        startActivityForResult(intent,1);
                    }
                });
                setTDEvent("A13020100");
            }break;
            case R.id.qqTextView:{
                generateSharePicture(new ShareCallback() {
                    @Override
                    public void onResult(String picturePath) {
                        Intent intent = new Intent(mContext,ShareActivity.class);
                        intent.putExtra("ShareType",3);
                        intent.putExtra("PicturePath",picturePath);
                        startActivityForResult(intent,1);
                    }
                });
                setTDEvent("A13020100");
            }break;
            case R.id.weChatTextView:{
                generateSharePicture(new ShareCallback() {
                    @Override
                    public void onResult(String picturePath) {
                        Intent intent = new Intent(mContext,ShareActivity.class);
                        intent.putExtra("ShareType",2);
                        intent.putExtra("PicturePath",picturePath);
                        startActivityForResult(intent,1);
                    }
                });
                setTDEvent("A13020100");
            }break;
            case R.id.weChatMomentTextView:{
                generateSharePicture(new ShareCallback() {
                    @Override
                    public void onResult(String picturePath) {
                        Intent intent = new Intent(mContext,ShareActivity.class);
                        intent.putExtra("ShareType",4);
                        intent.putExtra("PicturePath",picturePath);
                        startActivityForResult(intent,1);
                    }
                });
                setTDEvent("A13020100");
            }break;
            case R.id.saveTextView:{
                generateSharePicture(new ShareCallback() {
                    @Override
                    public void onResult(String picturePath) {
                        // Saving needs no further step, because the file is already written and
                        // announced to the media scanner by the time the callback runs.
                        mUpdatePopupWindow.showSuccess(headBgView,"图片保存成功");
                    }
                });
                setTDEvent("A13020200");
            }break;
        }
    }


    protected void generateSharePicture(final ShareCallback callback){
        // A cached file skips drawing and writing, and the callback runs at once on the calling
        // thread.
        if(savedFile!=null && savedFile.exists()){
            if(callback != null){
                callback.onResult(savedFile.getAbsolutePath());
            }
        }else{
            progressDialog.setMessage("正在生成图片");
            progressDialog.show();
            // saveLayout must already be laid out, because a zero width or height makes
            // createBitmap throw. RGB_565 stores no alpha, so transparent areas come out opaque.
            final Bitmap bitmap = Bitmap.createBitmap(saveLayout.getWidth(),saveLayout.getHeight(),Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            saveLayout.draw(canvas);

            String status = Environment.getExternalStorageState();
            // External storage must be mounted; otherwise the dialog is closed and a no-sdcard
            // toast is shown.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File parent = new File(Environment.getExternalStorageDirectory(), "晒书房");
                // The folder is created when absent; if it neither exists nor can be made, nothing
                // is written.
                if (parent.exists() || parent.mkdir()) {
                    // The current time in milliseconds makes each file name distinct: SSF, then
                    // the time, then .jpg.
                    String name = "SSF" + System.currentTimeMillis() + ".jpg";
                    // savedFile is assigned before the write, so it already points at the new file
                    // while the background work is still running.
                    savedFile = new File(parent, name);
                    Observable.create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(Subscriber<? super String> subscriber) {
                            try {
                                FileOutputStream fos = new FileOutputStream(savedFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();

                                // The media scanner broadcast makes the new image visible to
                                // gallery apps.
                                Intent intent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(savedFile);
                                intent.setData(uri);
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                ToastUtils.showToast("图片生成失败，请稍后重试");
                                return;
                            }
                            subscriber.onNext(savedFile.getAbsolutePath());
                            subscriber.onCompleted();
                        }
                    }).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    // On success the dialog closes here, after onNext has already
                                    // run the callback; the error path below closes it too.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onNext(String s) {
                                    onPathReady(s);
                                }

                                public void onPathReady(String path) {
                                    if (callback != null) {
                                        callback.onResult(path);
                                    }
                                }
                            });
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "SD卡存储异常，请检查SD卡后重试", Toast.LENGTH_SHORT).show();
                }

            } else {
                progressDialog.dismiss();
                ToastUtils.showToast("");
                Toast.makeText(this, this.getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling, then the slide-out animation; this is also the path taken
        // by the cancel button and after sharing.
        super.onBackPressed();
        overridePendingTransition(0,R.anim.activity_out_from_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from the share launches, and the result code is not checked,
        // so returning from ShareActivity always closes this screen.
        if(requestCode == 1){
            onBackPressed();
        }
    }
}
