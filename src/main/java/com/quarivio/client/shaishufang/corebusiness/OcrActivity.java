/*
 * Hosts a single text-scanning page together with the camera it uses. onResume opens the camera
 * through CameraOperationHelper and then starts the page. onPause closes the page before releasing
 * the camera, and the fragment reads the camera through getCamera. The activity stays registered
 * with the default EventBus from onCreate to onDestroy, so a CloseOcrEvent posted during that time
 * finishes it on the main thread.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.hardware.Camera;
import android.os.Bundle;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书摘拍照识别: hosts ScanTextFragment alone, with the camera it owns, as MainScanActivity does for its
 * text page. The intent's extras (a "BookModel" to link the excerpt to) are the fragment's
 * arguments. It closes when a CloseOcrEvent says the excerpt has reached its trend.
 */
public class OcrActivity extends BaseActivity {

    private Camera camera;
    private ScanTextFragment scanTextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        scanTextFragment = new ScanTextFragment();
        scanTextFragment.setArguments(getIntent().getExtras());
        // commitNow attaches the fragment synchronously, so it already exists when onResume calls
        // openCamera on it.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanTextFragment).commitNow();
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = CameraOperationHelper.getCameraInstance();
        scanTextFragment.openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanTextFragment.closeCamera();
        CameraOperationHelper.releaseCamera();
        camera = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(CloseOcrEvent closeOcrEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate. Without it the bus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
