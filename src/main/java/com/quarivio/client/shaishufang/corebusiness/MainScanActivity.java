/*
 * Runs a two-page scanner that shares one Camera. onResume obtains the camera from
 * CameraOperationHelper and then starts whichever page is showing. onPause stops that page first
 * and only then releases the camera; the fragments read it through getCamera in between. Both
 * fragments sit in scanContainer at the same time, and textPage records which one is visible.
 * showPage stops the old page, swaps visibility, updates the two tab labels and starts the new
 * page, in that order.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;

/**
 * 扫一扫: the scan screen of the main shell. It owns the camera and hands it to its two pages,
 * scanning books (ScanBookFragment) and scanning text (ScanTextFragment); only the page shown
 * uses it.
 */
public class MainScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView scanBookTextView;
    private TextView scanTextTextView;

    private Camera camera;
    private ScanBookFragment scanBookFragment;
    private ScanTextFragment scanTextFragment;
    /**
     * False means the book page is showing. After recreation it is rebuilt from the text
     * fragment's hidden state instead of being saved in the bundle.
     */
    private boolean textPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_scan);
        scanBookTextView = (TextView) findViewById(R.id.scanBookTextView);
        scanTextTextView = (TextView) findViewById(R.id.scanTextTextView);
        findViewById(R.id.backImageView).setOnClickListener(this);
        scanBookTextView.setOnClickListener(this);
        scanTextTextView.setOnClickListener(this);
        if (savedInstanceState == null) {
            scanBookFragment = new ScanBookFragment();
            scanTextFragment = new ScanTextFragment();
            // Only the text page receives the intent extras; the book page is created without
            // arguments.
            scanTextFragment.setArguments(getIntent().getExtras());
            // The text page is added already hidden, so a fresh start always opens on the book
            // page.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.scanContainer, scanBookFragment, "scanBook")
                    .add(R.id.scanContainer, scanTextFragment, "scanText")
                    .hide(scanTextFragment)
                    .commit();
        } else {
            scanBookFragment = (ScanBookFragment) getSupportFragmentManager().findFragmentByTag("scanBook");
            scanTextFragment = (ScanTextFragment) getSupportFragmentManager().findFragmentByTag("scanText");
            // The fragment manager restores each fragment's hidden state across recreation, so the
            // text fragment's visibility tells which tab was active.
            textPage = !scanTextFragment.isHidden();
        }
        scanBookTextView.setSelected(!textPage);
        scanTextTextView.setSelected(textPage);
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is fetched before startPage, so the page that starts can already get it
        // through getCamera.
        camera = CameraOperationHelper.getCameraInstance();
        startPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume in reverse order: the page stops using the camera before the camera is
        // released and the field is cleared.
        stopPage();
        CameraOperationHelper.releaseCamera();
        camera = null;
    }

    private void startPage() {
        if (textPage) {
            scanTextFragment.openCamera();
        } else {
            scanBookFragment.startCamera();
        }
    }

    private void stopPage() {
        if (textPage) {
            scanTextFragment.closeCamera();
        } else {
            scanBookFragment.stopCamera();
        }
    }

    private void showPage(boolean text) {
        // Tapping the tab that is already shown returns here, so the camera is not stopped and
        // restarted for nothing.
        if (text == textPage) {
            return;
        }
        // stopPage must run while textPage still names the old page. Assigning textPage first
        // would stop the wrong fragment.
        stopPage();
        textPage = text;
        // commitNow applies the hide and show synchronously, so the new page is already visible
        // when startPage opens its camera.
        getSupportFragmentManager().beginTransaction()
                .hide(text ? scanBookFragment : scanTextFragment)
                .show(text ? scanTextFragment : scanBookFragment)
                .commitNow();
        scanBookTextView.setSelected(!text);
        scanTextTextView.setSelected(text);
        startPage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.scanBookTextView:
                showPage(false);
                break;
            case R.id.scanTextTextView:
                showPage(true);
                break;
        }
    }

    /** Scanned books not yet put on the shelf are lost on leaving, so that is asked first. */
    @Override
    public void onBackPressed() {
        // Only the book page is checked, so scanned text never triggers the prompt. The cancel
        // button has no listener and just dismisses the dialog, leaving the screen open.
        if (scanBookFragment.hasScannedBooks()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.scan_discard_message)
                    .setPositiveButton(R.string.scan_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming closes the screen directly, and the scanned books are
                            // discarded with it.
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
