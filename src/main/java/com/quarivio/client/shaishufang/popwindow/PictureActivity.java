/*
 * Shows a choice between taking a photo and picking one from the gallery, then returns the
 * picture's absolute file path to the caller with RESULT_OK. A camera shot is written straight
 * into photoFile through a FileProvider URI. A gallery pick is first copied from its content URI
 * into the cache directory. When the starting intent asks for cropping, crop produces a new
 * centre-cut, rescaled JPEG, and that file's path is returned instead.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选取照片：拍照或从相册选取，返回图片路径（"path"）。"NeedCrop" 时按 "CropWidth" x "CropHeight"（默认正方形）
 * 居中裁剪并缩放。
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the two sources apart; any code other than
     * REQUEST_CAMERA is handled as a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * The file the camera writes into; it is set on each take-photo click and read back in
     * onActivityResult.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        findViewById(R.id.takePhotoTextView).setOnClickListener(this);
        findViewById(R.id.choosePhotoTextView).setOnClickListener(this);
        findViewById(R.id.cancelTextView).setOnClickListener(this);
        // Restores the camera's target after the activity is recreated; without it, a
        // REQUEST_CAMERA result would have no file to return.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhotoTextView:
                // Photos go into a folder at the root of external storage; the toast and early
                // return cover a folder that neither exists nor can be made.
                File cacheFolder = new File(Environment.getExternalStorageDirectory(), "晒书房");
                if (!cacheFolder.exists() && !cacheFolder.mkdir()) {
                    ToastUtils.showToast("SD卡存储异常，请检查SD卡后重试");
                    return;
                }
                photoFile = new File(cacheFolder, "Image_" + System.currentTimeMillis() + ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app gets a content URI for the file, plus write permission on it,
                // rather than a raw file path.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getString(R.string.provider_authority), photoFile));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, REQUEST_CAMERA);
                break;
            case R.id.choosePhotoTextView:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
                break;
            default:
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves this activity open, so the user can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            File picture;
            if (requestCode == REQUEST_CAMERA) {
                picture = photoFile;
            } else {
                // The picked image is copied into a private cache file so that the later steps,
                // including crop, can work on a plain file path; the millisecond timestamp keeps
                // file names apart.
                picture = new File(getCacheDir(), "Picked_" + System.currentTimeMillis() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(picture);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            // When the caller gives no size, the crop size defaults to 600 by 600.
            if (getIntent().getBooleanExtra("NeedCrop", false)) {
                picture = crop(picture, getIntent().getIntExtra("CropWidth", 600), getIntent().getIntExtra("CropHeight", 600));
            }
            Intent result = new Intent();
            result.putExtra("path", picture.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast("图片读取失败");
        }
    }

    /**
     * 按目标宽高比居中裁剪，缩放到目标尺寸，另存为 JPEG。
     */
    private File crop(File source, int width, int height) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        // These two lines find the largest region with the target's aspect ratio that fits the
        // bitmap: for a 1000x800 image and a 600x400 target, cropWidth = min(1000, 800*600/400 =
        // 1200) = 1000 and cropHeight = min(800, 1000*400/600 = 666) = 666.
        int cropWidth = Math.min(bitmap.getWidth(), bitmap.getHeight() * width / height);
        int cropHeight = Math.min(bitmap.getHeight(), bitmap.getWidth() * height / width);
        // The region is centred; in that example it starts at x 0 and y (800-666)/2 = 67.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        // The cropped picture goes to a new cache file, and the source file is left in place.
        File file = new File(getCacheDir(), "Crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
