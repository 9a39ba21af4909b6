/*
 * Lets the user write a short comment on a book, pick a reading status and a rating, and attach up
 * to four photos before posting it. Each photo comes back from a picker activity, is compressed,
 * shown in a fixed four-slot preview row and uploaded at once, and each finished upload records a
 * server file id under the photo's local path. photoPaths decides which slots are visible, so slot
 * i always shows photoPaths.get(i), while parallel lists hold the views of each slot. Submitting
 * sends the recorded file ids with the status, text and score, and after the success popup is
 * dismissed it opens the created trend's detail page. Leaving with unsaved text or photos asks for
 * confirmation first.
 */
package com.quarivio.client.shaishufang.corebusiness;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import image.compress.core.CompressListener;
import image.compress.core.ImageCompressor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.StatusChangeResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.UploadModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateBookShortCommentActivity extends BaseActivity {

    private BookModel bookModel;
    private TextView readingButton;     //在读
    private TextView readAlreadyButton; //已读
    private RatingBar ratingBar;
    private EditText commentEditText;   //评论内容
    private ImageView addPhotoButton;   //添加图片
    private LinearLayout photosLayout;  //照片预览
    /**
     * The five view lists are filled in slot order by initViews, so index i in each of them and
     * index i of photoPaths all refer to the same preview slot.
     */
    private List<FrameLayout> photoContainers = new ArrayList<>();
    private List<ImageView> photoImages = new ArrayList<>();    //照片
    private List<ImageView> removeButtons = new ArrayList<>();  //删除按钮
    private List<TextView> uploadTexts = new ArrayList<>();     //上传文字
    private List<ProgressBar> progressBars = new ArrayList<>(); //进度条
    /**
     * Paths of the compressed copies, in display order; it stays at four or fewer because
     * refreshPhotoViews hides the add button once four are present.
     */
    private List<String> photoPaths = new ArrayList<>();   //照片路径
    /**
     * Maps a local photo path to the file id the upload returned; a path being present is what
     * marks its photo as uploaded, and only the values are sent on submit.
     */
    private HashMap<String, String> uploadedFileIds = new HashMap<>();  //已上传的文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_from_bottom,0);
        setContentView(R.layout.activity_book_short_comment);
        // commentEditText is still null at this point, so onBackPressed skips its discard dialog
        // and goes straight to the default back handling.
        bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");
        if(bookModel==null) onBackPressed();
        else{
            // The status passed with the intent replaces whatever status the serialized model
            // carried.
            String status = getIntent().getStringExtra("status");
            bookModel.setStatus(status);
            // These two checks start closing the screen unless hold is "1" and the status is not
            // "4".
            if(!"1".equals(bookModel.getHold())) onBackPressed();
            if("4".equals(bookModel.getStatus())) onBackPressed();
            // initViews must run before refreshPhotoViews, because it fills the slot lists that
            // the refresh indexes from 0 to 3.
            initViews();
            refreshPhotoViews();
        }
    }

    private void initViews() {
        CustomerToolBar toolbar = findViewById(R.id.toolbar);
        toolbar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        toolbar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Posting only happens when the status check passes; the keyboard is hidden first
                // so it does not stay over the result popup.
                if (isStatusSelected()) {
                    KeyboardUtils.hideKeyboard(mContext, ratingBar);
                    submitComment();
                }
            }
        });

        readingButton = findViewById(R.id.tvReading);
        readAlreadyButton = findViewById(R.id.tvReadAlready);
        ratingBar = findViewById(R.id.ratingBar);
        commentEditText = findViewById(R.id.etComment);
        addPhotoButton = findViewById(R.id.ivAddPhoto);
        photosLayout = findViewById(R.id.llPhotos);

        // Draws the status passed in; any value other than "1" or "2" leaves both buttons selected
        // until the user picks one.
        updateStatusSelection();
        //选择在读状态
        readingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the status that is already chosen changes nothing; the other button
                // switches the model's status and redraws both.
                if (!"1".equals(bookModel.getStatus())) {
                    bookModel.setStatus("1");
                    updateStatusSelection();
                }
            }
        });
        //选择已读状态
        readAlreadyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"2".equals(bookModel.getStatus())) {
                    bookModel.setStatus("2");
                    updateStatusSelection();
                }
            }
        });
        //恢复评分
        final ImageView resetButton = findViewById(R.id.ivReSetRatingBar);
        resetButton.setVisibility(View.INVISIBLE);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the rating to 0 fires the change listener below, which hides this button
                // again while it is showing.
                ratingBar.setRating(0);
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0 && resetButton.getVisibility() == View.VISIBLE) {
                    resetButton.setVisibility(View.INVISIBLE);
                } else if (resetButton.getVisibility() != View.VISIBLE) {
                    resetButton.setVisibility(View.VISIBLE);
                }
            }
        });


        //添加图片
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicturePicker();
            }
        });

        //初始化各个相关视图
        for (int i = 0; i < 4; i++) {
            // Each listener captures the slot index, not a photo, so it always acts on whatever
            // photo currently fills that slot.
            final int position = i;
            // Relies on photosLayout having at least four FrameLayout children, each holding the
            // photo, remove, upload and progress views.
            FrameLayout container = (FrameLayout) photosLayout.getChildAt(i);
            ImageView ivPhoto = container.findViewById(R.id.ivCommentPhoto);
            ImageView ivRemove = container.findViewById(R.id.ivRemove);
            TextView tvUpload = container.findViewById(R.id.tvUpload);
            ProgressBar uploadProgress = container.findViewById(R.id.progressBar);

            photoContainers.add(container);
            photoImages.add(ivPhoto);
            removeButtons.add(ivRemove);
            uploadTexts.add(tvUpload);
            progressBars.add(uploadProgress);

            //预览图片
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(position);
                }
            });

            //删除当前照片
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已经上传的从map中删除对应数据
                    uploadedFileIds.remove(photoPaths.get(position));
                    //删除当前照片
                    photoPaths.remove(position);
                    refreshPhotoViews();
                }
            });

            //上传当前照片
            tvUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown only for photos without a file id, so tapping it retries the upload
                    // for the path now in this slot.
                    uploadPhoto(position, photoPaths.get(position));
                }
            });
        }
    }


    /**
     * 选择照片
     */
    private void openPicturePicker() {
        // 1012 is the request code onActivityResult checks for this picker.
        startActivityForResult(new Intent(this, PictureActivity.class), 1012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns no data and is ignored; the result code itself
        // is not checked.
        if (data == null) return;
        if (requestCode == 1012) {
            String photoPath = data.getStringExtra("path");
            //先压缩图片
            compressImage(photoPath);
        }
    }

    /**
     * 压缩图片
     */
    private void compressImage(final String photoPath) {
        // The dialog is dismissed in both the success and error callbacks, so it never outlives
        // the compression.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("图片压缩中...");
        progressDialog.show();
        File image = new File(photoPath);
        ImageCompressor.with(mContext)
                .quality(ImageCompressor.THIRD_GEAR)
                .load(image)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        progressDialog.dismiss();
                        String newPath = file.getAbsolutePath();
                        // The compressed copy, not the picked file, is stored and uploaded; after
                        // the refresh shows it, its slot is the last index, e.g. with two photos
                        // already present it goes into slot 2.
                        photoPaths.add(newPath);
                        refreshPhotoViews();
                        uploadPhoto(photoPaths.size() - 1, newPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // Nothing is added on failure, so the slots stay as they were.
                        ToastUtils.showToast(e.getMessage());
                    }
                }).launch();
    }

    /**
     * 刷新照片墙
     */
    private void refreshPhotoViews() {
        // Every one of the four slots is redrawn: slots with a photo become visible and show the
        // upload text only when their path has no file id, and the rest are hidden.
        for (int i = 0; i < 4; i++) {
            if (i < photoPaths.size()) {
                photoContainers.get(i).setVisibility(View.VISIBLE);
                if (uploadedFileIds.containsKey(photoPaths.get(i))) uploadTexts.get(i).setVisibility(View.GONE);
                else uploadTexts.get(i).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(photoPaths.get(i)).into(photoImages.get(i));
            } else {
                photoContainers.get(i).setVisibility(View.GONE);
            }
        }
        // At four photos the add button disappears, which keeps photoPaths within the four slots.
        if (photoPaths.size() == 4) addPhotoButton.setVisibility(View.GONE);
        else addPhotoButton.setVisibility(View.VISIBLE);
        addPhotoButton.requestLayout();
    }

    /**
     * 上传照片
     * @param path 照片路径
     */
    private void uploadPhoto(final int position, final String path) {
        // The upload text is hidden and the progress bar shown for as long as the request runs.
        uploadTexts.get(position).setVisibility(View.GONE);
        progressBars.get(position).setVisibility(View.VISIBLE);

        //上传图片
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The file is sent as a multipart form part named "file", using the file's own name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // The request runs on the IO scheduler and the callbacks run on the main thread, so they
        // can change the slot views directly.
        ApiServiceHolder.getService().uploadCommentImage(image)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Success only hides the progress bar; the upload text stays hidden
                        // because the photo now has a file id.
                        progressBars.get(position).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                        progressBars.get(position).setVisibility(View.GONE);
                        // On failure the upload text comes back, so the user can tap it to retry
                        // this slot.
                        uploadTexts.get(position).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object object) {
                        // The subscriber is raw, so the emitted value is cast to the upload result
                        // type here.
                        handleUploadResult((HttpResult<UploadModel>) object);
                    }

                    public void handleUploadResult(HttpResult<UploadModel> result) {
                        UploadModel uploadModel = result.getResult();
                        // Stored by path, so submitting later includes this photo; a photo removed
                        // before this arrives is not stored.
                        if (photoPaths.contains(path)) uploadedFileIds.put(path, uploadModel.getFileid());
                    }
                });
    }

    /**
     * 更新阅读状态
     */
    private void updateStatusSelection() {
        // "1" selects only the reading button and "2" only the read button; any other value
        // selects both.
        String status = bookModel.getStatus();
        if ("1".equals(status)) {
            readingButton.setSelected(true);
            readAlreadyButton.setSelected(false);
        } else if ("2".equals(status)) {
            readingButton.setSelected(false);
            readAlreadyButton.setSelected(true);
        } else {
            readingButton.setSelected(true);
            readAlreadyButton.setSelected(true);
        }
    }

    /**
     * 预览图片
     */
    private void previewImages(int position) {
        String[] mImageUrls = photoPaths.toArray(new String[photoPaths.size()]);

        for (int i = 0; i < mImageUrls.length; i++) {
            mImageUrls[i] = "file://" + mImageUrls[i];
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", mImageUrls);
        intent.putExtra("image_index", position);
        intent.putExtra("diskCache", false);
        startActivity(intent);
    }


    private boolean isStatusSelected() {
        boolean isSelected = true;
        // Only the status "0" blocks posting and shows the toast; every other value, null
        // included, passes.
        if ("0".equals(bookModel.getStatus())) {
            Toast.makeText(this, "请先选择在读或已读状态", Toast.LENGTH_LONG).show();
            isSelected = false;
        }
        return isSelected;
    }

    /**
     * 发表评论
     */
    private void submitComment() {
        //书籍id
        String bid = bookModel.getBid();
        //书籍状态
        String status = bookModel.getStatus();
        //评论内容
        String content = commentEditText.getText().toString();
        //评分
        String score = ratingBar.getRating() + "";
        //照片
        StringBuilder files = new StringBuilder();
        // The file ids are joined with commas and the trailing comma is dropped, e.g. ids a and b
        // give "a,b"; an empty map gives "". The order follows the HashMap, not the slot order.
        Collection<String> values = uploadedFileIds.values();
        for (String fileId : values) {
            files.append(fileId).append(",");
        }
        if (files.length() > 0)
            files.deleteCharAt(files.length() - 1);
        String photos = files.toString();

        // Posts the comment on the IO scheduler and handles the reply on the main thread; the raw
        // subscriber's value is cast in onNext.
        ApiServiceHolder.getService().createShortComment(bid, status, content, score, photos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed post shows both a toast and an error popup, and the screen
                        // stays open so the user can try again.
                        ToastUtils.showToast(e);
                        new UpdatePopupWindow(CreateBookShortCommentActivity.this).showError(e.getMessage());
                    }

                    @Override
                    public void onNext(Object object) {
                        handleSubmitResult((HttpResult<StatusChangeResult>) object);
                    }

                    public void handleSubmitResult(final HttpResult<StatusChangeResult> result) {
                        // The next screen opens only when the success popup is dismissed, so the
                        // message stays visible until then.
                        UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(CreateBookShortCommentActivity.this);
                        updatePopupWindow.showMessage("发布成功");
                        updatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The new trend's id from the reply is passed to the detail page,
                                // and finish removes this screen so back does not return to the
                                // posted form.
                                String TrendId = result.getResult().getTid();
                                Intent intent = new Intent(mContext, TrendDetailActivity.class);
                                intent.putExtra("TrendId", TrendId);
                                intent.putExtra("ShowFastOperation", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // The dialog is shown only after initViews has run and there is typed text or at least one
        // photo; otherwise the screen closes at once.
        if (commentEditText != null && (!TextUtils.isEmpty(commentEditText.getText()) || photoPaths.size() > 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("是否取消保存当前内容");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming calls the default back handling directly, since calling this
                    // override again would show the dialog again.
                    CreateBookShortCommentActivity.super.onBackPressed();
                    // The exit animation pairs with the slide-in animation set in onCreate.
                    overridePendingTransition(0,R.anim.activity_out_from_top);
                }
            });
            builder.show();
        } else super.onBackPressed();
    }
}
