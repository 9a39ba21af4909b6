/*
 * Renders a book post as a shareable card and turns that card into an image file for sharing or
 * saving. onCreate reads a BookPostDetailModel from the Intent and fills the header views. It then
 * inflates one row per content item plus a closing row for the post's book. It also starts two
 * requests: one for the book's QR image, shown in that closing row, and one for the share URL,
 * kept in shareUrl. Each share or save button calls generateShareImage, which draws saveLayout
 * into a bitmap, writes it to external storage on a background thread and passes the path to a
 * callback. Share buttons then open ShareActivity with request code 1, and its result closes this
 * screen.
 */
package com.quarivio.client.shaishufang.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quarivio.client.shaishufang.model.BookPostContentItem;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.ShareModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.util.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class BookPostShareActivity extends BaseActivity {

    private final int shareType = 1;
    /**
     * Starts empty and is replaced only when the share-info request succeeds. A share made before
     * that, or after the request fails, sends the suffix text alone.
     */
    private String shareUrl = "";
    private BookPostDetailModel bookPostDetail;
    private ProgressDialog progressDialog;
    /**
     * Assigned when generateShareImage picks a file name. While it points to an existing file,
     * later taps reuse that image instead of drawing the card again.
     */
    private File pictureFile;

    @BindView(R.id.saveLayout)
    LinearLayout saveLayout;
    @BindView(R.id.userHeadImageView)
    CircleImageView userHeadImageView;
    @BindView(R.id.userNameTextView)
    TextView userNameTextView;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.checkedTextView)
    TextView checkedTextView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.weChatTextView)
    TextView weChatTextView;
    @BindView(R.id.weChatMomentTextView)
    TextView weChatMomentTextView;
    @BindView(R.id.qqTextView)
    TextView qqTextView;
    @BindView(R.id.weiboTextView)
    TextView weiboTextView;
    @BindView(R.id.saveTextView)
    TextView saveTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_post_share);
        ButterKnife.bind(this);

        // The status bar colour calls exist only from Lollipop on. #88000000 is black with alpha
        // 0x88, drawn as the system bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#88000000"));
        }

        // Precondition: the launching Intent must carry this model, because bindBookPost
        // dereferences it at once.
        bookPostDetail = (BookPostDetailModel)getIntent().getSerializableExtra("BookPostDetailModel");
        bindBookPost();
        loadShareUrl();
    }

    private void bindBookPost(){
        // Created here because generateShareImage shows and dismisses this dialog, so bindBookPost
        // must run before any button can be handled.
        progressDialog = new ProgressDialog(mContext);

        UserModel user = bookPostDetail.getUser();
        Glide.with(mContext).load(user.getHeadurl()).error(R.mipmap.icon_user_head).placeholder(R.mipmap.icon_user_head).into(userHeadImageView);
        userNameTextView.setText(user.getUsername());
        timeTextView.setText(bookPostDetail.getCreated_at());
        titleTextView.setText(bookPostDetail.getTitle());
        // isDisclose alone decides whether the checked label is visible.
        if(bookPostDetail.isDisclose()){
            checkedTextView.setVisibility(View.VISIBLE);
        }else{
            checkedTextView.setVisibility(View.GONE);
        }
        addContentItems(bookPostDetail.getContent());
    }

    /**
     * Rows are added in content order, and items whose type is none of the four handled strings
     * are skipped. Each layout is inflated with a null parent, so its root layout params are not
     * taken from a parent.
     */
    private void addContentItems(ArrayList<BookPostContentItem> content){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for(final BookPostContentItem item : content){
            switch (item.getType()){
                case "text":
                    TextView contentItemTextView = (TextView)inflater.inflate(R.layout.book_review_share_item_text, null);
                    contentItemTextView.setText(item.getText());
                    contentLayout.addView(contentItemTextView);
                    break;
                case "quote":
                    View quoteItemView = inflater.inflate(R.layout.book_review_share_item_quote, null);
                    TextView quoteContentTextView = (TextView)quoteItemView.findViewById(R.id.quoteContentTextView);
                    quoteContentTextView.setText(item.getText());
                    contentLayout.addView(quoteItemView);
                    break;
                case "image":
                    View picItemView = inflater.inflate(R.layout.book_review_share_item_pic, null);
                    ImageView pictureImageView = (ImageView) picItemView.findViewById(R.id.pictureImageView);
                    Glide.with(mContext).load(item.getImage().getUrl()).into(pictureImageView);
                    contentLayout.addView(picItemView);
                    break;
                case "book":
                    View relateBookView = inflater.inflate(R.layout.book_review_share_item_relate_book, null);
                    ImageView bookCoverImageView = (ImageView)relateBookView.findViewById(R.id.bookCoverImageView);
                    TextView relateBookNameTextView = (TextView)relateBookView.findViewById(R.id.bookNameTextView);
                    TextView relateBookAuthorTextView = (TextView)relateBookView.findViewById(R.id.bookAuthorTextView);
                    Glide.with(mContext).load(item.getBook().getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover)
                            .into(bookCoverImageView);
                    relateBookNameTextView.setText(item.getBook().getName());
                    relateBookAuthorTextView.setText(item.getBook().getAuthor());
                    contentLayout.addView(relateBookView);
                    break;
            }
        }

        // After all items, one fixed row for the post's own book is always appended last. Its QR
        // view stays empty until loadQrCode's request returns.
        View bookItemView = inflater.inflate(R.layout.book_review_share_item_book, null);
        ImageView bookCoverImageView = (ImageView)bookItemView.findViewById(R.id.bookCoverImageView);
        ImageView bookQrImageView = (ImageView)bookItemView.findViewById(R.id.bookQrImageView);
        TextView bookNameTextView = (TextView)bookItemView.findViewById(R.id.bookNameTextView);
        TextView bookAuthorTextView = (TextView)bookItemView.findViewById(R.id.bookAuthorTextView);
        Glide.with(mContext).load(bookPostDetail.getBook().getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover)
                .into(bookCoverImageView);
        bookNameTextView.setText(bookPostDetail.getBook().getName());
        bookAuthorTextView.setText(bookPostDetail.getBook().getAuthor());
        contentLayout.addView(bookItemView);

        loadQrCode(bookQrImageView, bookPostDetail.getBook().getBid());
    }

    @OnClick(value = {R.id.cancelTextView,
            R.id.weiboTextView,
            R.id.qqTextView,
            R.id.weChatTextView,
            R.id.weChatMomentTextView,
            R.id.saveTextView})
    public void onClick(View view){
        // Cancel closes the screen. Every other button first obtains the card image through
        // generateShareImage and does its work in the callback, which receives the file path.
        switch (view.getId()){
            case R.id.cancelTextView:
                onBackPressed();
                break;
            case R.id.weiboTextView:
                // Each share button passes its own ShareType value and the image path; in this
                // switch they are 1, 3, 2 and 4, in button order. Only this branch also adds
                // ShareText, which is shareUrl followed by a fixed suffix.
                generateShareImage(new ShareCallback() {
                    @Override
                    public void onResult(String imagePath) {
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("ShareType", 1);
                        intent.putExtra("PicturePath", imagePath);
                        intent.putExtra("ShareText", shareUrl + "--分享自'阅舍'");
                        // Request code 1 is what onActivityResult checks before closing this
                        // screen once sharing returns.
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.qqTextView:
                generateShareImage(new ShareCallback() {
                    @Override
                    public void onResult(String imagePath) {
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("ShareType", 3);
                        intent.putExtra("PicturePath", imagePath);
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.weChatTextView:
                generateShareImage(new ShareCallback() {
                    @Override
                    public void onResult(String imagePath) {
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("ShareType", 2);
                        intent.putExtra("PicturePath", imagePath);
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.weChatMomentTextView:
                generateShareImage(new ShareCallback() {
                    @Override
                    public void onResult(String imagePath) {
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("ShareType", 4);
                        intent.putExtra("PicturePath", imagePath);
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.saveTextView:
                generateShareImage(new ShareCallback() {
                    @Override
                    public void onResult(String imagePath) {
                        // Saving needs no further step because generateShareImage has already
                        // written the file; this callback only reports success.
                        mUpdatePopupWindow.showSuccess("图片保存成功");
                    }
                });
                break;
        }
    }

    /**
     * Takes one of two paths. A cached file is handed back synchronously on the caller's thread.
     * Otherwise the card is drawn now on the main thread, only the file write runs on a new
     * thread, and the callback is delivered on the main thread.
     */
    protected void generateShareImage(final ShareCallback callback){
        if(pictureFile != null && pictureFile.exists()){
            if(callback != null){
                callback.onResult(pictureFile.getAbsolutePath());
            }
        }else{
            progressDialog.setMessage("正在生成图片");
            progressDialog.show();

            // Uses saveLayout's current size, so the layout must already have been measured;
            // createBitmap throws if the width or height is zero. RGB_565 keeps no alpha and uses
            // two bytes per pixel, so a 1080 by 3000 card takes 1080 × 3000 × 2 = 6,480,000 bytes,
            // about 6.5 MB.
            final Bitmap bitmap = Bitmap.createBitmap(saveLayout.getWidth(), saveLayout.getHeight(), Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            saveLayout.draw(canvas);

            // This check runs after the card has been drawn. If storage is not mounted, the dialog
            // is dismissed and no file is made, so pictureFile keeps its earlier value.
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                progressDialog.dismiss();
                ToastUtils.showToast("");
                Toast.makeText(this, getString(R.string.no_sdcard),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, "阅舍");
            if (!dir.exists()) {
                // mkdir creates only the last path element, which is enough here because the
                // parent is the external storage root.
                if (!dir.mkdir()) {// 如果不存在SD根目录下就新建一个
                    progressDialog.dismiss();
                    Toast.makeText(this, "SD卡存储异常，请检查SD卡后重试",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The name is "SSF" followed by the current millisecond count and ".jpg", so images
            // generated at different moments get different names.
            String fileName = "SSF" + System.currentTimeMillis() + ".jpg";
            // pictureFile is assigned before the write happens. The cache check at the top also
            // tests exists(), so a file that was never written is not reused.
            pictureFile = new File(dir, fileName);
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(pictureFile);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        // The media-scanner broadcast asks the system to index the new file so
                        // that gallery apps can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(pictureFile));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        ToastUtils.showToast("图片生成失败，请稍后重试");
                        return;
                    }
                    // onNext is delivered before onCompleted, so the callback runs while the
                    // dialog is still showing, and the dialog is dismissed afterwards.
                    subscriber.onNext(pictureFile.getAbsolutePath());
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onNext(String path) {
                            if(callback != null){
                                callback.onResult(path);
                            }
                        }
                    });
        }
    }

    /**
     * The QR image is requested for the book id on an IO thread and handled on the main thread. A
     * failed request shows the exception's message through mUpdatePopupWindow.
     */
    private void loadQrCode(final ImageView imageView, String bookId){
        ApiClient.getInstance().getQRImg("book", "", bookId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber<HttpResult<QRImgModel>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<QRImgModel> result) {
                        handleQrResult(result, imageView);
                    }
                });
    }

    /**
     * Errors here are swallowed by an empty onError, which leaves shareUrl as the empty string.
     */
    private void loadShareUrl(){
        Map<String, String> params = new ArrayMap<>();
        params.put("type", "bookpost");
        params.put("book_post_id", bookPostDetail.getId());
        ApiClient.getInstance().getShareInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<HttpResult<ShareModel>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(HttpResult<ShareModel> result) {
                        handleShareResult(result);
                    }
                });
    }

    private void handleShareResult(HttpResult<ShareModel> result){
        ShareModel share = result.getResult();
        // Replaces the initial empty string; only the weibo share button reads shareUrl
        // afterwards.
        shareUrl = share.getUrl();
    }

    private void handleQrResult(HttpResult<QRImgModel> result, ImageView imageView){
        QRImgModel qrImg = result.getResult();
        // The image view passed in is the QR view of the closing book row built in
        // addContentItems.
        Glide.with(mContext).load(qrImg.getImg()).into(imageView);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_out_from_top);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1 closes this screen, whatever its resultCode.
        if(requestCode == 1){
            onBackPressed();
        }
    }
}
