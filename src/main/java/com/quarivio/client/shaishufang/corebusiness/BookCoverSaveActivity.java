/*
 * Shows one book's cover on its own screen and can save it as an image in external storage.
 * onCreate prefers the bImg URL, falls back to img, and shows the book name when neither can be
 * loaded. saveCover draws the ImageView into a bitmap on a worker thread and writes it to a folder
 * in external storage. It then registers the file with the media store and the media scanner and
 * reports each outcome on the UI thread.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BookCoverSaveActivity extends BaseActivity {

    private View coverView;
    private ImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_cover_save);
        // Without a BookModel extra the screen leaves at once and no views are wired.
        final BookModel book = (BookModel)getIntent().getSerializableExtra("BookModel");
        if(book==null){
            Toast.makeText(this, "book can not be null", Toast.LENGTH_LONG).show();
            onBackPressed();
        }else{
            coverImage = (ImageView)findViewById(R.id.ivBookCover);
            TextView tvBookName = (TextView)findViewById(R.id.tvBookName);
            // The name text is cleared and filled only when no cover URL can be loaded.
            tvBookName.setText("");
            String  bImgUrl = book.getbImg();
            String  whImgUrl;
            // A URL is used only if it is non-empty and does not contain "none"; bImg wins over
            // img.
            if(!TextUtils.isEmpty(bImgUrl) && !bImgUrl.contains("none")){
                Glide.with(mContext).load(bImgUrl).into(coverImage);
            }else{
                whImgUrl = book.getImg();
                if(!TextUtils.isEmpty(whImgUrl) && !whImgUrl.contains("none")){
                    Glide.with(mContext).load(whImgUrl).into(coverImage);
                }else{
                    tvBookName.setText(book.getName());
                }
            }
            findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            coverView = findViewById(R.id.flCover);
            // Setting a listener makes the cover clickable, so taps on it are consumed and do
            // nothing.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCover(book);
                }
            });
        }
    }
    private void saveCover(final BookModel book) {
        // Saving is blocked only when both URLs are empty. A "none" URL passes, and what is saved
        // is whatever the ImageView currently shows.
        if(TextUtils.isEmpty(book.getImg()) && TextUtils.isEmpty(book.getbImg())){
            Toast.makeText(this, "暂无封面信息", Toast.LENGTH_LONG).show();
        }else{
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, "处理中...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap takes the ImageView's current laid-out size.
                    final Bitmap viewShot = Bitmap.createBitmap(coverImage.getWidth(),
                            coverImage.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(viewShot);
                    coverImage.draw(canvas);
                    String sdStatus = android.os.Environment.getExternalStorageState();

                    // Any state other than MEDIA_MOUNTED goes to the default branch and reports
                    // that no storage was found.
                    switch (sdStatus) {
                        case android.os.Environment.MEDIA_MOUNTED:
                            File  storageDir = new File(android.os.Environment.getExternalStorageDirectory(), "晒书房");
                            // Goes on only if the folder exists or mkdir creates it. Each failure
                            // path dismisses the dialog before returning.
                            if (!storageDir.exists() && !storageDir.mkdir()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();

                                        Toast.makeText(BookCoverSaveActivity.this, "mkdir error", Toast.LENGTH_LONG).show();
                                    }
                                });

                                return;
                            }
                            // The file name combines uid and the book id, so saving the same book
                            // again overwrites the same file.
                            String title = uid+"_"+book.getBid()+"_book_cover.jpeg";
                            File sImg = new File(storageDir, title);
                            try {
                                FileOutputStream out = new FileOutputStream(sImg);
                                // Written as PNG, a lossless format, so the quality value of 100
                                // has no effect.
                                viewShot.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast("保存失败");
                                    }
                                });
                                return;
                            }
                            try {
                                // insertImage adds a copy to the media store; a failure here is
                                // only logged and the save still reports success.
                                MediaStore.Images.Media.insertImage(getContentResolver(),
                                        sImg.getAbsolutePath(), title, null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The scanner broadcast makes the written file itself visible to media
                            // apps.
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(sImg));
                            sendBroadcast(scanIntent);
                            sImg.getAbsolutePath();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("保存成功");
                                    progressDialog.dismiss();
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast("未找到SD卡，保存失败");
                                    progressDialog.dismiss();
                                }
                            });
                            break;
                    }
                    if (!viewShot.isRecycled()) {
                        viewShot.isRecycled();
                    }
                }
            }).start();
        }
    }
}
