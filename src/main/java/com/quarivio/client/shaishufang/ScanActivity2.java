/*
 * Runs a camera scanner that decodes preview frames with ZBar and turns a code confirmed over
 * three frames into a result for the calling screen. Codes that pass the ISBN check are looked up
 * on the server and, when the book is known, returned as a BookModel. Other codes go through
 * handleUrl. It accepts only http links whose host has shaishufang as its second-to-last label,
 * and returns a uid, a bid or the whole link depending on the link's type query parameter. The
 * decoding flag pauses frame work for two seconds after each handled code. The finished flag stops
 * frame work for good once a brand link passes its checks or a book is returned. The preview size
 * is chosen to match the screen's aspect ratio, and the camera is opened in every onResume and
 * released in every onPause.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.RuleBean;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.scan.ScanController;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.Header;

public class ScanActivity2 extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener {

    private static final String TAG = ScanActivity2.class.getSimpleName();

    private CameraPreview cameraPreview;
    private Camera camera;
    private ScanController scanController;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };

    /**
     * Once true, onPreviewFrame returns at once. It is set by handleUrl as soon as a link passes
     * the host check and by queryIsbn when a book is returned, and nothing in this class clears
     * it.
     */
    private boolean finished = false;   // 已经处理成功 true

    /**
     * Each completed focus pass schedules the next one a second later. The cycle ends once
     * releaseCamera has set camera to null.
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
            if (camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };


    /**
     * After a code is handled, only the two-second reset thread started in onPreviewFrame clears
     * this flag; neither handleUrl nor queryIsbn touches it.
     */
    private boolean decoding = false;
    private ImageScanner imageScanner = new ImageScanner();

    /**
     * scanCount is the slot (0 to 2) that the next decoded frame fills. Slots are never cleared,
     * so a frame with only empty symbols keeps the previous round's value in its slot.
     */
    private int scanCount = 0;
    private String[] scanResults = new String[]{"", "", ""};    // 连续三次扫描结果，用于判断

    private ImageView lightButton;
    private ImageView scanView;
    private boolean flashOn = false;
    /**
     * Starts as a default RuleBean and is replaced only when fetchRule receives code "10000" with
     * a non-null result. A failed or still-pending fetch leaves the default in place.
     */
    private RuleBean rule;

    /**
     * The scanner is built once here, not in openCamera, so the same ImageScanner serves every
     * resume. The rule fetch runs asynchronously while onResume opens the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_top);
        setContentView(R.layout.activity_scan2);
        initViews();
        rule = new RuleBean();
        fetchRule();
        initScanner();
    }

    /**
     * Opening on every resume pairs with releaseCamera on every pause, including the first resume
     * after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    /**
     * 获取当前二维码规则
     */
    private void fetchRule() {
        // The rule is fetched once per screen. super.onSuccess is reached only when the body
        // parses, so an unparseable body skips it.
        HttpUtils2.get("/api2/qr/rule?fmt=json", new SSFResponseHandler2() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                BaseModel resp = JsonUtils.fromJson(body, new TypeToken<BaseModel<RuleBean>>() {
                });
                if (resp != null) {
                    if ("10000".equals(resp.getCode())) {
                        RuleBean model = (RuleBean) resp.getResult();
                        if (model != null) {
                            rule = model;
                        }
                    }
                    super.onSuccess(statusCode, headers, body);
                }
            }
        });
    }

    private void initViews() {
        lightButton = (ImageView) findViewById(R.id.ivLight);
        lightButton.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        scanView = (ImageView) findViewById(R.id.ivScan);


    }

    /**
     * Density 3 on both axes makes ZBar scan every third row and column. A SCAN_MODES intent extra
     * disables all symbologies and then enables only the listed ones; without it, the ZBar
     * defaults stay.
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
     * The preview size from choosePreviewSize is applied before the preview starts, so every frame
     * that onPreviewFrame reads has that size. If Camera.open throws, only a toast is shown and
     * camera stays null.
     */
    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.camera_limit), Toast.LENGTH_LONG).show();
        }
        if (camera != null) {

            camera.setDisplayOrientation(90);
            final Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size bestSize = choosePreviewSize(sizes);
            parameters.setPreviewSize(bestSize.width, bestSize.height);
            camera.setParameters(parameters);

            cameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);
            cameraPreview.init(this, this, autoFocusCallback);
            cameraPreview.setCamera(camera);
            cameraPreview.startPreview();

            scanController = new ScanController(this);
            scanController.start();
        }
    }

    /**
     * Returns the display's height divided by its width in pixels, for example 1920 / 1080 = 1.78
     * on a 1080x1920 portrait screen.
     */
    private double getScreenRatio() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double device_width = dm.widthPixels;
        SSFLog.i(TAG, "dm.widthPixels:" + dm.widthPixels);
        SSFLog.i(TAG, "dm.heightPixels:" + dm.heightPixels);
        SSFLog.i(TAG, "dm.density:" + dm.density);
        double device_height = dm.heightPixels;
        SSFLog.i(TAG, "get Display width and height：" + device_width + " x " + device_height);
        double device_screenRatio = device_height / device_width;
        return device_screenRatio;
    }

    /**
     * Keeps the supported sizes whose width/height lies within 0.15 of the screen's height/width,
     * and returns the largest kept size by area. If no size qualifies, it returns the largest size
     * overall. On a 1.78 screen, 1280x720 (1.78) and 1920x1080 are kept, 640x480 (1.33) is
     * dropped, and 1920x1080 is returned. sizes must not be empty, because sizes.get(0) seeds the
     * search.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        double device_screenRatio = getScreenRatio();
        SSFLog.i(TAG, "屏幕高宽比:" + device_screenRatio);
        List<Camera.Size> selectSizes = new ArrayList<>();

        Camera.Size largestSize = sizes.get(0);
        int maxValue = largestSize.height * largestSize.width;

        // 只保留宽高比接近屏幕高宽比的预览尺寸
        for (Camera.Size tempSize : sizes) {
            double tempScreenRatio = (double) tempSize.width / tempSize.height;
            double jueduizhi = Math.abs(tempScreenRatio - device_screenRatio);

            SSFLog.i(TAG, "tempRatio:" + tempScreenRatio);
            if (jueduizhi <= 0.15) {
                SSFLog.i(TAG, "abs:" + jueduizhi);
                selectSizes.add(tempSize);
            }

        }
        // Only a strictly larger area replaces the current pick, so among sizes with equal area
        // the earlier one in the list is kept.
        if (selectSizes.size() > 0) {

            largestSize = selectSizes.get(0);
            int selectValue = largestSize.height * largestSize.width;
            for (Camera.Size tempSize : selectSizes) {
                int tempValue = tempSize.width * tempSize.height;
                SSFLog.i(TAG, "width:" + tempSize.width);
                SSFLog.i(TAG, "height:" + tempSize.height);
                if (tempValue > selectValue) {
                    selectValue = tempValue;
                    largestSize = tempSize;
                }
            }

        } else {
            for (Camera.Size tempSize : sizes) {
                int tempValue = tempSize.width * tempSize.height;
                SSFLog.i(TAG, "width:" + tempSize.width);
                SSFLog.i(TAG, "height:" + tempSize.height);
                if (tempValue > maxValue) {
                    maxValue = tempValue;
                    largestSize = tempSize;
                }
            }

        }
        SSFLog.i(TAG, "largestSize width=" + largestSize.width);
        SSFLog.i(TAG, "largestSize height=" + largestSize.height);
        return largestSize;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_top);
    }

    /**
     * finished is checked before anything else, so once a result is being returned no further
     * frame is decoded.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (finished) {
            return;
        }

        if (!decoding) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = imageScanner.scanImage(barcode);
            if (!decoding && result != 0) {
                String scanResult = "";

                if (scanCount < 3) {
                    SymbolSet syms = imageScanner.getResults();
                    for (Symbol sym : syms) {
                        String str = sym.getData();
                        if (!TextUtils.isEmpty(str)) {
                            scanResults[scanCount] = str;
                            break;
                        }
                    }
                    // On the third hit the vote runs. For example, A, B, A fails the first two
                    // comparisons and takes slot 2, which equals slot 0. When all three differ,
                    // the latest read in slot 2 is used.
                    if (scanCount == 2) {
                        if (scanResults[0].equals(scanResults[1])) {
                            scanResult = scanResults[0];
                        } else if (scanResults[1].equals(scanResults[2])) {
                            scanResult = scanResults[1];
                        } else if (scanResults[0].equals(scanResults[2])) {
                            scanResult = scanResults[2];
                        } else {
                            scanResult = scanResults[2];
                        }
                        scanCount = 0;
                    } else {
                        scanCount++;
                        return;
                    }
                }

                // Both paths leave decoding true and rely on the thread below to clear it two
                // seconds later, whatever they produced. An ISBN lookup still pending after two
                // seconds therefore no longer blocks new frames.
                decoding = true;
                // 若非ISBN 走普通处理流程
                if (!SSFUtils.isIsbn(scanResult)) {
                    handleUrl(scanResult);
                } else {
                    queryIsbn(scanResult);
                }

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
            }
        }
    }

    /**
     * Each rejection shows a toast and leaves finished false, so scanning resumes after the
     * two-second pause. A link on host x.shaishufang.y with type=book and bid=7 passes the prefix,
     * scheme and host checks, and returns bid 7 with result code 10040.
     */
    private void handleUrl(String codeResult) {

        SSFLog.i(TAG, "url--" + codeResult);
        if (TextUtils.isEmpty(codeResult)) {
            Toast.makeText(this, "返回编码为空", Toast.LENGTH_SHORT).show();
        } else {

            if (rule == null || rule.getRule() == null ||
                    TextUtils.isEmpty(rule.getRule().getScheme())) {
                rule = new RuleBean();
            }

            // The prefix test accepts any text starting with http, which includes https. The
            // parsed scheme is checked again below.
            if (!codeResult.startsWith("http") && !codeResult.startsWith("https")) {
                Toast.makeText(this, getString(R.string.scan_no_isbn), Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = Uri.parse(codeResult);
                if (uri == null) {
                    Toast.makeText(this, getString(R.string.scan_no_isbn), Toast.LENGTH_SHORT).show();
                } else {

                    String _scheme = uri.getScheme();
                    if (TextUtils.isEmpty(_scheme) || !_scheme.contains("http")) {
                        Toast.makeText(this, getString(R.string.sacn_no_book_room_url) + codeResult,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String host = uri.getHost();
                        if (TextUtils.isEmpty(host) || !isBrandHost(host)) {
                            Toast.makeText(this, getString(R.string.sacn_no_book_room_url2) + codeResult,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String uid = uri.getQueryParameter("uid");
                            // finished is set before the type checks. Even a bookroom link without
                            // a uid, or a book link without a bid, therefore ends all further
                            // decoding after its toast.
                            finished = true;
                            String type = uri.getQueryParameter("type");
                            // A bookroom link returns its uid with result code 10030 and a book
                            // link returns its bid with 10040. A link of any other type, or with
                            // no type, returns the whole link with 10050.
                            if ("bookroom".equals(type)) {
                                if (TextUtils.isEmpty(uid)) {
                                    SSFLog.i(TAG, "uid");
                                    Toast.makeText(this, getString(R.string.scan_is_not_bookroom), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("uid", uid);
                                    setResult(10030, intent);
                                    onBackPressed();
                                }
                            } else if ("book".equals(type)) {
                                String bid = uri.getQueryParameter("bid");
                                if (TextUtils.isEmpty(bid)) {
                                    Toast.makeText(this, getString(R.string.scan_is_not_book), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("bid", bid);
                                    setResult(10040, intent);
                                    onBackPressed();
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("url", codeResult);
                                setResult(10050, intent);
                                onBackPressed();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only the second-to-last dot-separated label. x.shaishufang.y passes, while the single
     * label shaishufang and shaishufang.y.z fail. host must be non-null; handleUrl checks it is
     * non-empty before calling.
     */
    public static boolean isBrandHost(String host) {
        String[] labels = host.split("\\.");
        return labels.length >= 2 && "shaishufang".equals(labels[labels.length - 2]);
    }

    /**
     * No beep is played on this path. Only a returned book sets finished; every other outcome lets
     * scanning resume once the reset thread clears decoding.
     */
    private void queryIsbn(final String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            Toast.makeText(this, "返回编码为空", Toast.LENGTH_SHORT).show();
        } else {
            SSFLog.i(TAG, "ISBN:" + barcode);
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
                        // show a message, and any other status returns the BookModel with result
                        // code 10020 and closes the screen.
                        if ("10000".equals(resp.getCode())) {
                            BookModel bookModel = (BookModel) resp.getResult();
                            if (bookModel != null) {
                                String status = bookModel.getStatus();
                                if ("0".equals(status) || "-1".equals(status)) {
                                    Toast.makeText(ScanActivity2.this, "抱歉，晒书房还不认识这本书", Toast.LENGTH_LONG).show();
                                } else if ("5".equals(status)) {
                                    Toast.makeText(ScanActivity2.this, "网络异常", Toast.LENGTH_LONG).show();
                                } else {
                                    finished = true;
                                    Intent intent = new Intent();
                                    intent.putExtra("book", bookModel);
                                    ScanActivity2.this.setResult(10020, intent);
                                    ScanActivity2.this.onBackPressed();
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(resp.getError())) {
                                Toast.makeText(ScanActivity2.this, resp.getError(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(ScanActivity2.this, "数据解析异常", Toast.LENGTH_LONG).show();
                    }
                    super.onSuccess(statusCode, headers, body);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    boolean active = true;

    /**
     * Autofocus is cancelled and the preview callback is cleared before the preview stops, so no
     * more frames are delivered to onPreviewFrame. The preview view is released before the camera.
     * cameraPreview is touched only when camera is non-null, which means openCamera has assigned
     * it.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            cameraPreview.release();
            active = false;
            camera.release();
            camera = null;
        }

        if (scanController != null) {
            scanController.release();
            scanController = null;
        }
    }

    /**
     * Releasing on every pause pairs with onResume, which opens the camera again each time.
     */
    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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
     * them back and swaps the icon. flashOn records the state that was last applied.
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
