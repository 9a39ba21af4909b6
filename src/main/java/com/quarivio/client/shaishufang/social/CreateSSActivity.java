/*
 * Composes a post of up to four photos plus text. Photo paths arrive in the "SelectedData" extra,
 * and each path with no entry in compressedPaths is compressed in the background. The thumbnails
 * are redrawn once every selected path has a compressed copy, or after any compression fails.
 * Tapping a thumbnail opens a pager, its remove icon drops that path, and the add button reopens
 * the picker, whose result replaces the list. The tool bar's right button uploads the text and
 * photos as multipart parts, preferring compressed files, then opens TrendDetailActivity for the
 * returned id and finishes.
 */
package com.quarivio.client.shaishufang.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.social.entity.ShowBookResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import image.compress.core.ImageCompressor;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * 创建晒书页面
 */

public class CreateSSActivity extends BaseActivity {

    @BindView(R.id.addPhotoImageView)
    ImageView addPhotoImageView;
    @BindView(R.id.photoLayout)
    LinearLayout photoLayout;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.editText)
    EditText editText;

    /**
     * Request code for the picker; onActivityResult handles only results that carry this code.
     */
    private final int selectPhotoRequestCode = 1;
    /**
     * The three lists are filled together in setupViews, so index i in each one refers to the same
     * one of the four photo slots.
     */
    private List<FrameLayout> photoFrames= new ArrayList<>();
    private List<ImageView> photoImageViews= new ArrayList<>();
    private List<ImageView> photoRemoveViews= new ArrayList<>();
    //选择的图片
    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();
    //原图片和压缩图片对应
    private ArrayMap<String,String> compressedPaths=new ArrayMap<>();
    //压缩失败
    private boolean compressFailed=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ss);
        ButterKnife.bind(this);
        setupViews();
        // The extra must be an ArrayList of path strings; if it is missing, the loop in
        // loadSelectedPhotos throws NullPointerException. setupViews has already built the slots
        // that the compression callbacks redraw later.
        selectedPhotoPaths = (ArrayList<String>) getIntent().getSerializableExtra("SelectedData");
        loadSelectedPhotos();
    }

    /**
     * Starts one compression for each path that has no compressed copy yet. Results arrive later
     * on the main thread, so nothing is drawn here.
     */
    private void loadSelectedPhotos() {
        for (String path:selectedPhotoPaths){
            if (!compressedPaths.containsKey(path)){
                compressPhoto(path);
            }
        }
    }

    /**
     * Expects the first four children of photoLayout to be FrameLayouts, each holding
     * ivCommentPhoto, ivRemove, tvUpload and progressBar. The upload label and progress bar are
     * hidden in every slot.
     */
    private void setupViews() {
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Posting needs at least one photo; text alone is not sent.
                if (selectedPhotoPaths.size() < 1) {
                    ToastUtils.showToast("请选择晒书图片");
                    return;
                }
                uploadShowBook();
                setTDEvent("A14020000");
            }
        });
        for (int index = 0; index < 4; index++) {
            FrameLayout frameLayout = (FrameLayout) photoLayout.getChildAt(index);
            ImageView iv = (ImageView) frameLayout.findViewById(R.id.ivCommentPhoto);
            ImageView ivRemove = (ImageView) frameLayout.findViewById(R.id.ivRemove);
            frameLayout.findViewById(R.id.tvUpload).setVisibility(View.GONE);
            frameLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
            photoFrames.add(frameLayout);
            photoImageViews.add(iv);
            photoRemoveViews.add(ivRemove);
            // The handlers capture the slot position, not a path, so they act on whatever path
            // sits at that index now. With paths [a, b, c], removing slot 1 leaves [a, c] and the
            // redraw hides slot 2.
            final int finalIndex = index;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openImagePager(finalIndex);

                }
            });
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPhotoPaths.remove(finalIndex);
                    refreshPhotoViews();
                }
            });
        }
    }

    private void openImagePager(int index) {
        String[] imges = selectedPhotoPaths.toArray(new String[selectedPhotoPaths.size()]);
        for (int i = 0; i < imges.length; i++) {
            imges[i] = "file://" + imges[i];
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", imges);
        intent.putExtra("image_index", index);
        intent.putExtra("diskCache", false);
        startActivity(intent);
    }

    /**
     * Shows slot i when there is an i-th path, loading its compressed file if one is mapped and
     * the original otherwise, and hides the other slots. With two paths, slots 0 and 1 show, slots
     * 2 and 3 are gone, and the add button stays visible; it hides only at exactly four.
     */
    private void refreshPhotoViews() {
        for (int i = 0; i < 4; i++) {
            if (i < selectedPhotoPaths.size()) {
                photoFrames.get(i).setVisibility(View.VISIBLE);
                String picPath=selectedPhotoPaths.get(i);
                if (compressedPaths.containsKey(picPath)){
                    Glide.with(mContext).load(compressedPaths.get(picPath))
                            .into(photoImageViews.get(i));
                }else {
                    Glide.with(mContext).load(selectedPhotoPaths.get(i))
                            .into(photoImageViews.get(i));
                }
            } else {
                photoFrames.get(i).setVisibility(View.GONE);
            }
        }
        if (selectedPhotoPaths.size() == 4) {
            addPhotoImageView.setVisibility(View.GONE);
        } else {
            addPhotoImageView.setVisibility(View.VISIBLE);
        }
        addPhotoImageView.requestLayout();
    }

    private MultipartBody.Part buildMultipartPart(String partName, Object partValue) {
        MultipartBody.Part part = null;
        if (partValue instanceof String) {
            part = MultipartBody.Part.createFormData(partName, (String) partValue);
        } else {
            File value = (File) partValue;
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), value);
            part = MultipartBody.Part.createFormData(partName, value.getName(), fileBody);
        }
        return part;
    }

    /**
     * The dialog is shown before any work and is closed only by onCompleted or onError.
     */
    private void uploadShowBook() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("发布中...");
        pd.show();
        for (Map.Entry<String,String> entry:compressedPaths.entrySet()){
            Log.e(entry.getKey()+"=",entry.getValue());
        }
        List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
        String content = editText.getText().toString();
        // The text goes first as "content", then the photos as img1, img2 and so on in list order;
        // three photos give content, img1, img2, img3.
        parts.add(buildMultipartPart("content", content));
        for (int i = 0; i < selectedPhotoPaths.size(); i++) {
            String originPath=selectedPhotoPaths.get(i);
            String partName = "img" + (i + 1);
            // A photo with no compressed copy, such as one added through the picker or one whose
            // compression failed, is uploaded from its original file.
            if (compressedPaths.containsKey(originPath)){
                File value=new File(compressedPaths.get(originPath));
                parts.add(buildMultipartPart(partName, value));
            }else {
                File value=new File(selectedPhotoPaths.get(i));
                parts.add(buildMultipartPart(partName, value));
            }
        }

        // The request runs on the io scheduler while callbacks return on the main thread, where
        // the dialog, toasts and the next activity can be touched.
        ApiClient.getInstance().createShowBook(parts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        HttpResult<ShowBookResult> showBookResult = (HttpResult<ShowBookResult>) o;
                        showResult(showBookResult);
                    }

                    @Override
                    public void onCompleted() {
                        pd.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog closes and the exception's message is shown, and
                        // the composer stays open with its content.
                        pd.dismiss();
                        ToastUtils.showToast(e.getMessage());
                    }

                    // Opens TrendDetailActivity with the returned tid as "TrendId" and
                    // "ShowFastOperation" set to true, then finishes so that back does not return
                    // to the composer.
                    public void showResult(HttpResult<ShowBookResult> showBookResult) {
                        ToastUtils.showToast("晒书成功");
                        Intent intent = new Intent(mContext, TrendDetailActivity.class);
                        intent.putExtra("TrendId", showBookResult.getResult().getTid());
                        intent.putExtra("ShowFastOperation", true);
                        startActivity(intent);
                        finish();
                    }

                });
    }

    /**
     * Each call shows its own dialog, compresses on a new thread and delivers the compressed File
     * on the main thread. The path is captured as the key under which the result is stored.
     */
    private void compressPhoto(final String path) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("图片压缩中...");
        pd.show();
        File originFile=new File(path);
        ImageCompressor.with(mContext)
                .quality(ImageCompressor.THIRD_GEAR)
                .load(originFile)
                .asObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        File compressedFile=(File)o;
                        onPhotoCompressed(compressedFile);
                    }

                    @Override
                    public void onCompleted() {
                        pd.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure flag is set only here and never cleared, so after a failure
                        // every successful compression redraws at once instead of waiting for all
                        // paths. This redraw uses the original file for any unmapped path.
                        compressFailed=true;
                        refreshPhotoViews();
                        pd.dismiss();
                        ToastUtils.showToast(e.getMessage());
                    }

                    //图片压缩成功
                    public void onPhotoCompressed(File compressedFile){
                        compressedPaths.put(path,compressedFile.getAbsolutePath());
                        //如果没有压缩失败
                        if (!compressFailed){
                            boolean completed = true;
                            for (String temPath:selectedPhotoPaths) {
                                //有一个未压缩，就不刷新图片显示
                                if (!compressedPaths.containsKey(temPath)) {
                                    completed = false;
                                    break;
                                }
                            }
                            if (completed) {
                                refreshPhotoViews();
                            }
                        }else {
                            refreshPhotoViews();
                        }
                    }
                });
    }

    /**
     * Passes the current list so the picker starts from it; the new selection comes back through
     * onActivityResult.
     */
    @OnClick(R.id.addPhotoImageView)
    public void onClick() {
        Intent intent = new Intent(mContext, MultiplePictureSelectActivity.class);
        intent.putExtra("SelectedData", selectedPhotoPaths);
        startActivityForResult(intent, selectPhotoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only a successful result for the picker's request code is used. The list is replaced
        // only when the extra is an ArrayList, but the slots are redrawn either way.
        if (resultCode == RESULT_OK) {
            if (requestCode == selectPhotoRequestCode) {
                Serializable s = imageReturnedIntent.getSerializableExtra("SelectedData");
                if (s instanceof ArrayList) {
                    selectedPhotoPaths = (ArrayList<String>) s;
                }
                // Newly picked paths are not compressed here, so they are shown and uploaded from
                // their original files.
                refreshPhotoViews();
            }
        }
    }
}
