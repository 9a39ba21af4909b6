/*
 * Runs a full-screen camera scanner that decodes preview frames with ZBar, requires three decoded
 * frames before accepting a code, and looks the code up as an ISBN on the server. Frames arrive in
 * onPreviewFrame. A code that passes the vote and the ISBN check goes to queryIsbn, whose response
 * either returns the book to the caller through setResult or shows a message. The decoding flag is
 * shared by both paths: it blocks frame work while a lookup runs, or for two seconds after a
 * rejected code. The camera is released in onPause and reopened in onResume, and the scanner is
 * rebuilt on each reopen.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.scan.ScanController;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.tendcloud.tenddata.TCAgent;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;

public class ScanActivity extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = ScanActivity.class.getSimpleName();

    private CameraPreview cameraPreview;
    private Camera camera;
    private ScanController scanController;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };

    /**
     * Each completed focus pass schedules the next one a second later through the handler, so
     * focusing repeats for as long as autoFocusRunnable still finds a camera.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(autoFocusRunnable, 1000L);
        }
    };

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // The camera can be released between posting and running, and this null check is what
            // ends the focus cycle after releaseCamera has cleared the field.
            if (camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };


    /**
     * While true, onPreviewFrame skips every frame. It is cleared by queryIsbn's onFinish, by
     * queryIsbn's empty-code branch, or by the two-second reset thread after a non-ISBN code.
     */
    private boolean decoding = false;
    private ImageScanner imageScanner = new ImageScanner();

    /**
     * scanCount is the slot (0 to 2) that the next decoded frame writes into. Slots are
     * overwritten round after round and never cleared, so a frame whose symbols are all empty
     * leaves the previous round's value in its slot.
     */
    private int scanCount = 0;
    private String[] scanResults = new String[]{"", "", ""};    // 连续三次扫描结果，用于判断

    private ImageView lightButton;
    private boolean flashOn = false;
    /**
     * Set by onPause so that onResume knows it must reopen the camera. It is still false at the
     * first onResume after onCreate, which has already opened the camera.
     */
    private boolean cameraReleased = false;

    /**
     * openCamera runs before initViews. This works because setContentView has already run, so
     * openCamera can look up the preview view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_top);
        setContentView(R.layout.activity_scan_old);

        openCamera();
        initViews();
    }

    private void initViews() {
        lightButton = (ImageView) findViewById(R.id.ivLight);
        lightButton.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * Density 3 on both axes makes ZBar scan every third pixel row and column. When the intent
     * carries SCAN_MODES, every symbology is disabled first and then only the listed ones are
     * enabled. Without that extra, the ZBar defaults stay.
     */
    public void initScanner() {
        imageScanner = new ImageScanner();
        imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

        Intent intent = getIntent();
        int[] modes = intent.getIntArrayExtra("SCAN_MODES");
        if (modes != null) {
            imageScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);

            for (int mode : modes) {
                imageScanner.setConfig(mode, Config.ENABLE, 1);
            }
        }

    }

    /**
     * If Camera.open throws, a toast is shown and camera stays null. No preview or ScanController
     * is then set up, and toggleFlash reports the missing camera permission.
     */
    private void openCamera() {
        initScanner();

        try {
            camera = Camera.open();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.camera_limit), Toast.LENGTH_LONG).show();
        }
        if (camera != null) {
            // Rotates only the on-screen preview for the portrait layout; the frame buffers passed
            // to onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);

            cameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);
            cameraPreview.init(this, this, autoFocusCallback);
            cameraPreview.setCamera(camera);
            cameraPreview.startPreview();

            scanController = new ScanController(this);
            scanController.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_top);
    }

    /**
     * The frame size is read from the current preview parameters. The Y800 format makes ZBar read
     * the first width*height bytes of the buffer as 8-bit grayscale.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = imageScanner.scanImage(barcode);
            if (!decoding && result != 0) {
                String isbnStr = "";
                if (scanCount < 3) {
                    SymbolSet syms = imageScanner.getResults();
                    for (Symbol sym : syms) {
                        String str = sym.getData();
                        if (!TextUtils.isEmpty(str)) {
                            scanResults[scanCount] = str;
                            break;
                        }
                    }
                    // The first two hits only fill slots 0 and 1 and return; the third hit decides
                    // by vote. For example, A, B, A fails the first two comparisons and takes slot
                    // 2, which equals slot 0. When all three reads differ, the latest read in slot
                    // 2 wins.
                    if (scanCount == 2) {
                        if (scanResults[0].equals(scanResults[1])) {
                            isbnStr = scanResults[0];
                        } else if (scanResults[1].equals(scanResults[2])) {
                            isbnStr = scanResults[1];
                        } else if (scanResults[0].equals(scanResults[2])) {
                            isbnStr = scanResults[2];
                        } else {
                            isbnStr = scanResults[2];
                        }
                        scanCount = 0;
                    } else {
                        scanCount++;
                        return;
                    }
                }
                // Set before the ISBN check, so frames that arrive while the toast shows or the
                // request runs are ignored.
                decoding = true;

                // 若非ISBN 直接给提示
                if (!SSFUtils.isIsbn(isbnStr)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScanActivity.this, "该条码不符合ISBN规则", Toast.LENGTH_LONG).show();
                        }
                    });
                    // For a rejected code, scanning is held off for two seconds on a background
                    // thread, so the same non-ISBN code does not raise a toast on every frame.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                            }
                            decoding = false;
                        }
                    }).start();
                } else {
                    queryIsbn(isbnStr);
                }
            }
        }
    }

    /**
     * Beeps and sends the code to /api2/book/scan. decoding stays true until onFinish, so no
     * second lookup starts while this one is pending. An empty code clears decoding at once
     * instead.
     */
    private void queryIsbn(String barcode) {
        if (!TextUtils.isEmpty(barcode) && !TextUtils.isEmpty(barcode.toString())) {
            SSFLog.i(TAG, "ISBN:" + barcode);
            scanController.beep();
            RequestParams params = new RequestParams();
            params.add("isbn", barcode);
            params.add("fmt", "json");

            HttpUtils.get(this, "/api2/book/scan", params, new SSFResponseHandler(this, "识别中...") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    BaseModel resp = JsonUtils.fromJson(body, new TypeToken<BaseModel<BookModel>>() {
                    });

                    if (resp != null) {
                        // Only response code "10000" leads to the book. Statuses "0", "-1" and "5"
                        // show a message and keep the screen open. Any other status hands the
                        // BookModel back with result code 10020 and closes the screen.
                        if ("10000".equals(resp.getCode())) {
                            BookModel bookModel = (BookModel) resp.getResult();
                            if (bookModel != null) {
                                String status = bookModel.getStatus();
                                if ("0".equals(status) || "-1".equals(status)) {
                                    Toast.makeText(ScanActivity.this, "抱歉，晒书房还不认识这本书", Toast.LENGTH_LONG).show();
                                } else if ("5".equals(status)) {
                                    Toast.makeText(ScanActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("book", bookModel);
                                    ScanActivity.this.setResult(10020, intent);
                                    ScanActivity.this.onBackPressed();
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(resp.getError())) {
                                Toast.makeText(ScanActivity.this, resp.getError(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(ScanActivity.this, "数据解析异常", Toast.LENGTH_LONG).show();
                    }
                    super.onSuccess(statusCode, headers, body);
                }

                @Override
                public void onFinish() {
                    // The flag is cleared here rather than inside onSuccess, so whichever branch
                    // the response took, scanning resumes after the request ends.
                    decoding = false;
                    super.onFinish();
                }
            });
        } else {
            decoding = false;
            Toast.makeText(ScanActivity.this, "返回编码为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the camera, detaches it from the preview and stops the scan controller; called from
     * onPause and onDestroy here.
     */
    private void releaseCamera() {
        // Nulling the fields lets toggleFlash and autoFocusRunnable see that no camera is held,
        // and lets openCamera create fresh objects on resume.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (cameraPreview != null) {
            cameraPreview.setCamera(null);
        }
        if (scanController != null) {
            scanController.release();
            scanController = null;
        }
    }

    /**
     * flashOn and the icon are reset to off, to match the newly opened camera on which no torch
     * mode has been set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cameraReleased) {
            cameraReleased = false;
            flashOn = false;
            lightButton.setImageResource(R.mipmap.icon_light_on);
            openCamera();
        }
    }

    /**
     * The camera is released on every pause. cameraReleased records this so that the next onResume
     * reopens the camera and rebuilds the scanner.
     */
    @Override
    protected void onPause() {
        releaseCamera();
        cameraReleased = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                onBackPressed();
                break;
            case R.id.ivLight:
                toggleFlash();
                break;
        }
    }

    /**
     * Reads the current parameters, switches only the flash mode between torch and off, writes
     * them back and swaps the icon. flashOn tracks which state was last applied.
     */
    private void toggleFlash() {
        if (camera == null) {
            Toast.makeText(getApplicationContext(), "使用此功能需要打开您的相机权限", Toast.LENGTH_LONG).show();
        } else {
            TCAgent.onEvent(this, "A02020000");
            Camera.Parameters parameters;
            if (!flashOn) {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                lightButton.setImageResource(R.mipmap.icon_light_off);
                flashOn = true;
            } else {
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                lightButton.setImageResource(R.mipmap.icon_light_on);
                flashOn = false;
            }
            camera.setParameters(parameters);
        }
    }
}
