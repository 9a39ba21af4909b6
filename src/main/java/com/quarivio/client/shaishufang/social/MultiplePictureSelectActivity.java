/*
 * Lets the user pick up to four device images, or take a new photo, and hands the chosen file
 * paths back to the caller. onCreate seeds the selection from the "SelectedData" extra, then
 * loadPictures fills the grid list from the media store. Both lists are passed by reference to the
 * adapter, so changes made here show up after a notify call. A camera capture writes to photoFile,
 * which survives activity recreation through the saved state and is consumed in onActivityResult.
 * The toolbar's right button returns the selection as the result.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.social.adapter.PictureSelectAdapter;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MultiplePictureSelectActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Request code shared by startActivityForResult and the check in onActivityResult.
     */
    private final int requestCode = 1;
    /**
     * Target file of the pending camera capture; null until the camera is first launched or a
     * saved path is restored.
     */
    private File photoFile;

    /**
     * Grid contents: index 0 holds a placeholder entry, and real image paths start at index 1.
     */
    private ArrayList<String> displayPaths = new ArrayList<>();
    /**
     * Paths the user has chosen, in selection order; this same list is returned as the result.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_picture_select);
        ButterKnife.bind(this);
        // Restores the pending capture target, because the activity can be recreated while the
        // camera app is in front, and onActivityResult then needs the file.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        // Must run before the notify below, because it creates and attaches the adapter;
        // getAdapter() would return null otherwise.
        setupViews();
        Serializable selectedData = getIntent().getSerializableExtra("SelectedData");
        if (selectedData instanceof ArrayList){
            selectedPaths.addAll(((ArrayList<String>) selectedData));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Runs after the selection is seeded, so selected paths that are missing from the media
        // store are still added to the grid.
        loadPictures();
    }

    private void setupViews() {
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Returns the launching intent itself, so any other extras it carried go back to
                // the caller as well.
                getIntent().putExtra("SelectedData", selectedPaths);
                setResult(RESULT_OK, getIntent());
                for (String path : selectedPaths) {
                    SSFLog.e("==path", path);
                }
                finish();
            }
        });
        PictureSelectAdapter adapter = new PictureSelectAdapter(mContext, displayPaths, selectedPaths);
        adapter.setListener(new PictureSelectAdapter.OnPictureCameraListener() {
            @Override
            public void onCameraClick() {
                // More than three already chosen means four, which is the limit; with three chosen
                // the camera opens and the capture becomes the fourth.
                if (selectedPaths.size()>3){
                    ToastUtils.showToast("您最多可以选择四张照片");
                }else {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File cacheFolder = new File(Environment.getExternalStorageDirectory(), "晒书房");
                    // Either the folder already exists or mkdir must succeed; otherwise nothing is
                    // launched and photoFile is left unchanged.
                    if (!cacheFolder.exists() && !cacheFolder.mkdir()) {
                        ToastUtils.showToast("SD卡存储异常，请检查SD卡后重试");
                        return;
                    }
                    // The millisecond timestamp keeps each capture's file name distinct.
                    String fileName = "Image_" + System.currentTimeMillis() + ".jpg";
                    photoFile = new File(cacheFolder, fileName);
                    // The camera app gets a FileProvider content URI under the authority from
                    // string resources, not a raw file path.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, getString(R.string.provider_authority), photoFile));
                    startActivityForResult(takePictureIntent, requestCode);
                    setTDEvent("A14010000");
                }
            }
        });
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, 4));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Rebuilds displayPaths from scratch on every call, so repeated calls do not duplicate
     * entries.
     */
    public void loadPictures() {
        displayPaths.clear();
        displayPaths.add("");
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor query = mContext.getContentResolver().query(externalContentUri, null, null, null, null);
        // With no cursor or no rows, the list keeps only the placeholder and the adapter is not
        // notified.
        if (query == null || query.getCount() <= 0) {
            if (query != null) {
                query.close();
            }
            return;
        }

        // start past the last row so the loop below also visits the last one
        query.moveToPosition(query.getCount());
        // Visits rows from last to first, so the grid shows them in reverse of the provider's row
        // order; rows whose file no longer exists on disk are skipped.
        while (query.moveToPrevious()) {
            String dataPath = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            File file = new File(dataPath);
            if (file.exists()){
                displayPaths.add(dataPath);
            }
        }
        query.close();

        // Adds selected paths that are absent from the media store right after the placeholder;
        // walking backwards keeps their order. For selection [a, b] with neither listed, b goes to
        // index 1, then a goes to index 1, giving ["", a, b, ...].
        for (int i = selectedPaths.size()-1; i >= 0; i--){
            String path = selectedPaths.get(i);
            if (!displayPaths.contains(path)){
                displayPaths.add(1, path);
            }
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Saves only the absolute path, which onCreate turns back into a File.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful capture from this activity's camera request; a cancelled
        // capture leaves both lists unchanged.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // The scanner broadcast adds the new file to the media store, so a later loadPictures
            // query can list it.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(photoFile));
            sendBroadcast(scanIntent);
            // The new photo goes right after the placeholder and is selected at once;
            // notifyItemInserted(1) matches that insertion index.
            displayPaths.add(1,photoFile.getAbsolutePath());
            selectedPaths.add(photoFile.getAbsolutePath());
            recyclerView.getAdapter().notifyItemInserted(1);
        }
    }
}
