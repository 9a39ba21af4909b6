/*
 * Shows the signed-in user's study card: a profile read from stored preferences, a QR image
 * fetched from the server and a horizontal list of favourite books. From the card the user can
 * view the QR full screen, save or share a snapshot of the card, or open the scanner. onCreate
 * calls bindUserInfo, loadQrCode and loadFavoriteBooks in that order, so userId is read before
 * either request uses it. Both save paths go through saveQrImage and differ only in saveToAlbum. A
 * worker thread draws cartView into a bitmap and writes it to external storage, and QrSaveHandler
 * then reads saveToAlbum on the main thread. qrImageUrl is filled by the QR request and gates
 * saving.
 */
package com.quarivio.client.shaishufang.personal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ShareActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.corebusiness.ScanBookAndStudyActivity;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookListAdapter2;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class QRHomeActivity extends BaseActivity {
    private static final String logTag = QRHomeActivity.class.getSimpleName();

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.userHeadImageView)
    CircleImageView userHeadImageView;
    @BindView(R.id.userNameTextView)
    TextView userNameTextView;
    @BindView(R.id.baseInfoTextView)
    TextView baseInfoTextView;
    @BindView(R.id.qrCodeImageView)
    ImageView qrCodeImageView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cartView)
    FrameLayout cartView;
    @BindView(R.id.showFavoriteCheckBox)
    CheckBox showFavoriteCheckBox;
    @BindView(R.id.shareStudyButton)
    Button shareStudyButton;

    /**
     * Sent as the "PageType" extra when the scanner is opened.
     */
    private final int defaultPageType = 2;
    private UserModel userModel;
    private String userId;
    /**
     * Handed to the adapter in bindUserInfo; loadFavoriteBooks appends into this same instance and
     * then calls notifyDataSetChanged, so the field is never reassigned.
     */
    private ArrayList<BookModel> books = new ArrayList<>();
    /**
     * Empty until the QR request succeeds; saveQrImage refuses to run while it is empty, and the
     * full-screen viewer is given whatever value it holds at click time.
     */
    private String qrImageUrl = "";
    /**
     * Written by the save worker thread with the absolute path of the most recent saved image.
     */
    private String savedFilePath;
    /**
     * Public so the static QrSaveHandler can read it: true from the menu's save item (toast only),
     * false from the share button (share dialog).
     */
    public boolean saveToAlbum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrhome);
        ButterKnife.bind(this);

        bindUserInfo();
        loadQrCode();
        loadFavoriteBooks();
    }

    private void bindUserInfo() {
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                showMoreMenu();
            }
        });

        // The UID and the cached user JSON both come from preferences; when the JSON does not
        // parse into a UserModel the activity shows a toast and finishes.
        this.userId = PreferenceUtils.getString2(PreferenceKey.UID, "");
        String userInfo = PreferenceUtils.getString2(PreferenceKey.JSON_USERINFO, "");
        userModel = JsonUtils.fromJson(userInfo, UserModel.class);
        if (userModel == null) {
            ToastUtils.showToast("获取用户信息失败，请稍后重试");
            finish();
        } else {
            Glide.with(mContext).load(userModel.getHeadurl())
                    .placeholder(R.mipmap.icon_user_head)
                    .error(R.mipmap.icon_user_head)
                    .into(userHeadImageView);
            userNameTextView.setText(userModel.getUsername());

            PlaceRepository cityDataManager = PlaceRepository.getInstance(mContext);
            PlaceBean province = cityDataManager.getPlace(userModel.getProvince());
            PlaceBean city = cityDataManager.getPlace(userModel.getCity());
            PlaceBean county = cityDataManager.getPlace(userModel.getCounty());

            // A region is shown only when all three codes resolve to places. For a municipality
            // the text is province plus county, e.g. "A-C"; for any other province it is province
            // plus city, e.g. "A-B".
            if (province != null && city != null && county != null) {
                if (PlaceRepository.isMunicipality(userModel.getProvince())) {
                    String region = province.getName() + "-" + county.getName();
                    baseInfoTextView.setText(region);
                } else {
                    String region = province.getName() + "-" + city.getName();
                    baseInfoTextView.setText(region);
                }
            } else {
                baseInfoTextView.setText("尚未设置地区");
            }

            // Appended after the region or the not-set text, so the line reads like "A-B | 12册藏书 |
            // <create time>入驻".
            baseInfoTextView.append(" | ");
            baseInfoTextView.append(userModel.getTotalCollections() + "册藏书");
            baseInfoTextView.append(" | ");
            baseInfoTextView.append(userModel.getCreate_time() + "入驻");

            // Horizontal list backed by the shared books field; the adapter is switched into its
            // QR mode before being attached.
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
            BookListAdapter2 adapter = new BookListAdapter2(mContext, books);
            adapter.setQrMode(true);
            recyclerView.setAdapter(adapter);

            // Checked before the listener is attached, so this initial state does not fire the
            // tracking event or touch visibility.
            showFavoriteCheckBox.setChecked(true);
            showFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setTDEvent("A01040000");
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @OnClick({R.id.qrCodeImageView, R.id.shareStudyButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qrCodeImageView:
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                // Double-brace subclass giving a one-element list; the viewer opens at index 0
                // with disk caching turned off.
                ArrayList<String> urls = new ArrayList<String>() {{
                    this.add(qrImageUrl);
                }};
                intent.putExtra("images", urls);
                intent.putExtra("diskCache", false);
                intent.putExtra("image_index", 0);
                startActivity(intent);
                break;
            case R.id.shareStudyButton:
                // Share path: the handler will open the share dialog instead of only confirming
                // the save.
                saveToAlbum = false;
                saveQrImage();
                break;
        }
    }

    private void showMoreMenu() {
        final SelectItemDialog selectDialog = new SelectItemDialog(mContext);
        selectDialog.addItem("保存为图片", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                // Album path: the handler only confirms the save with a toast.
                saveToAlbum = true;
                saveQrImage();
                selectDialog.dismiss();
            }
        });
        selectDialog.addItem("扫码他人书房", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                // The permission check decides whether to open the scanner now or after a request
                // or settings dialog.
                checkCameraPermission();
                selectDialog.dismiss();
            }
        });
        selectDialog.show();
    }

    private void loadQrCode() {
        // Requests the "bookroom" QR for this user with an empty third argument. subscribeOn
        // applies to the source wherever it is placed, so the call still runs on the io scheduler
        // and results arrive on the main thread.
        ApiServiceHolder.getService().getQrImage("bookroom", userId, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are shown as a message anchored on the toolbar; qrImageUrl stays
                        // empty, so saving keeps being refused.
                        mUpdatePopupWindow.showMessage(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(Object obj) {
                        // The subscriber is raw, so onNext receives Object and the cast to the
                        // expected result type is unchecked.
                        handleResult((HttpResult<QRImgModel>) obj);
                    }

                    private void handleResult(HttpResult<QRImgModel> result) {
                        QRImgModel data = result.getResult();
                        // Stored before loading the image so the viewer and saveQrImage can use
                        // the URL as soon as it is known.
                        qrImageUrl = data.getImg();
                        Glide.with(mContext).load(data.getImg()).into(qrCodeImageView);
                    }
                });
    }

    private void loadFavoriteBooks() {
        // Same threading as loadQrCode: network on io, handleResult on the main thread where the
        // adapter can be touched.
        ApiServiceHolder.getService().getFavoriteBooks(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleResult((HttpResult<FavoriteBookResult>) obj);
                    }

                    private void handleResult(HttpResult<FavoriteBookResult> result) {
                        List<BookModel> books = result.getResult().getBooks();
                        if (books != null && books.size() > 7) {
                            QRHomeActivity.this.books.addAll(books.subList(0, 6));
                        } else if (books != null) {
                            QRHomeActivity.this.books.addAll(books);
                        }
                        // The adapter sees the appended items only after this notification; a list
                        // that stays empty is hidden instead of showing a blank strip.
                        recyclerView.getAdapter().notifyDataSetChanged();
                        if (QRHomeActivity.this.books.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Shows a progress dialog first, then either aborts with a toast when the QR URL is still
     * empty, or hands the rendering and file writing to a new thread.
     */
    private void saveQrImage() {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("正在生成图片");
        dialog.show();

        if (qrImageUrl.isEmpty()) {
            dialog.dismiss();
            ToastUtils.showToast("二维码未加载，请稍后重试...");
            return;
        }

        // Created here on the main thread, so the handler is bound to the main looper and its
        // handleMessage runs on the UI thread. It holds the activity only weakly. The single
        // Message is sent at most once per call.
        final QrSaveHandler qrSaveHandler = new QrSaveHandler(this);
        final Message message = new Message();

        // Renders the card view into a bitmap and writes it to external storage off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // cartView must already be laid out: Bitmap.createBitmap throws for a zero width
                // or height, which is why this runs from clicks and not from onCreate.
                Bitmap bitmap = Bitmap.createBitmap(cartView.getWidth(), cartView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                cartView.draw(canvas);
                if (bitmap.isRecycled()) {
                    ToastUtils.showToast("无法获取图像，保存失败");
                    return;
                }

                // Only a mounted external storage proceeds; any other state sends code -1 to the
                // handler.
                switch (Environment.getExternalStorageState()) {
                    case Environment.MEDIA_MOUNTED: {
                        // mkdir creates just this one folder under the storage root; if it does
                        // not exist and cannot be created, code -1 is sent and the switch is left.
                        File cacheDir = new File(Environment.getExternalStorageDirectory(), "晒书房");
                        if (!cacheDir.exists()) {
                            boolean success = cacheDir.mkdir();
                            if (!success) {
                                message.what = -1;
                                qrSaveHandler.sendMessage(message);
                                dialog.dismiss();
                                break;
                            }
                        }
                        // The millisecond timestamp keeps names distinct across saves, e.g.
                        // SSF_1700000000000.jpeg.
                        String fileName = "SSF_" + System.currentTimeMillis() + ".jpeg";
                        File imgFile = new File(cacheDir, fileName);

                        // A failed open or write sends code -1 and returns before the scanner
                        // broadcast or any success message.
                        try {
                            FileOutputStream out = new FileOutputStream(imgFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            message.what = -1;
                            qrSaveHandler.sendMessage(message);
                            dialog.dismiss();
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Asks the media scanner to index the new file so it appears in the device
                        // gallery.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile)));
                        if (!bitmap.isRecycled()) {
                            bitmap.isRecycled();
                        }

                        // Success message: code 1 with the absolute path under "FilePath",
                        // matching the key the handler reads.
                        savedFilePath = imgFile.getAbsolutePath();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("FilePath", savedFilePath);
                        message.setData(bundle);
                        qrSaveHandler.sendMessage(message);

                        dialog.dismiss();
                        break;
                    }
                    default:
                        message.what = -1;
                        qrSaveHandler.sendMessage(message);
                        dialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Granted means the scanner opens directly. When a rationale should be shown, the permission
     * is requested with request code 1. Otherwise a dialog offers the app settings page, and
     * cancelling still opens the scanner.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 1);
                SSFLog.i(logTag, "location is deny");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("在设置中开启相机权限，以正常使用拍照，扫码等功能");
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        toAppDetail();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startScanActivity();
                    }
                });
                builder.show();
            }
        } else {
            startScanActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startScanActivity();
    }

    private void startScanActivity() {
        // Every route to the scanner ends here, with defaultPageType as its "PageType" extra.
        Intent intent = new Intent(mContext, ScanBookAndStudyActivity.class);
        intent.putExtra("PageType", defaultPageType);
        startActivity(intent);
    }

    // Message.what: 1 = image saved (path in "FilePath"), -1 = saving failed
    private static class QrSaveHandler extends Handler {
        /**
         * Weak so a save finishing after the activity is gone does not keep it alive;
         * handleMessage checks for a cleared reference.
         */
        WeakReference<QRHomeActivity> activityRef;

        private QrSaveHandler(QRHomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Code -1 shows a failure toast. Code 1 either confirms the album save or opens the share
         * dialog with the saved path, depending on the activity's saveToAlbum at the time the
         * message is handled.
         */
        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            final QRHomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            int type = msg.what;
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            switch (type) {
                case -1:
                    ToastUtils.showToast("文件创建失败");
                    break;
                case 1:
                    final String picturePath = (String) bundle.get("FilePath");
                    if (activity.saveToAlbum) {
                        ToastUtils.showToast("图片已经存入相册");
                    } else {
                        showShareDialog(activity, picturePath);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        /**
         * Each share view starts ShareActivity for result with request code 2 and the picture
         * path. The share types are weiboTextView 1, qqTextView 3, weChatTextView 2 and
         * weChatMomentTextView 4. Each of these closes the dialog.
         */
        private void showShareDialog(final QRHomeActivity activity, final String picturePath) {
            final SelectItemDialog shareDialog = new SelectItemDialog(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View shareDialogView = inflater.inflate(R.layout.activity_share, null);
            shareDialogView.findViewById(R.id.weiboTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("ShareType", 1);
                    intent.putExtra("PicturePath", picturePath);
                    activity.startActivityForResult(intent, 2);
                    shareDialog.dismiss();
                }
            });
            shareDialogView.findViewById(R.id.qqTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("ShareType", 3);
                    intent.putExtra("PicturePath", picturePath);
                    activity.startActivityForResult(intent, 2);
                    shareDialog.dismiss();
                }
            });
            shareDialogView.findViewById(R.id.weChatTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("ShareType", 2);
                    intent.putExtra("PicturePath", picturePath);
                    activity.startActivityForResult(intent, 2);
                    shareDialog.dismiss();
                }
            });
            shareDialogView.findViewById(R.id.weChatMomentTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("ShareType", 4);
                    intent.putExtra("PicturePath", picturePath);
                    activity.startActivityForResult(intent, 2);
                    shareDialog.dismiss();
                }
            });
            shareDialogView.findViewById(R.id.saveTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a toast: the image was already written to storage before this dialog
                    // was opened.
                    ToastUtils.showToast("图片保存成功");
                }
            });
            shareDialogView.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            shareDialog.setContentView(shareDialogView);
            shareDialog.show();
        }
    }
}
