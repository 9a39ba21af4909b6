/*
 * Runs a barcode-scanning screen that collects up to 20 distinct books per session by ISBN from
 * the camera or by ISBN/BID returned from a search screen, then hands their joined IDs to a
 * results screen. Camera frames go to onPreviewFrame, which votes over three decoded frames, then
 * a background thread runs handleScannedCode and lookupIsbn (or lookupBid), which post String
 * arrays through sendResult to the main-thread handler. The handler patches the last entry of
 * books via updateLastBook, which also persists it through saveBook. The shared lists books,
 * scannedBooks and bidBooks plus the isbn table let loadBooks restore a session in onCreate.
 * resetScan empties both the lists and the table.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.BookQueryResult;
import com.quarivio.client.shaishufang.database.ISBNDatabase;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.scan.ScanController;
import com.quarivio.client.shaishufang.corebusiness.AddBookBySearchActivity;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.util.ZBarConstants;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * 扫描相关
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, View.OnClickListener, ZBarConstants {
	private static final String logTag = CaptureActivity.class.getSimpleName();
	// 扫码器
	private ImageScanner imageScanner;
	// 自动聚焦
	private boolean autoFocusEnabled = true;
	// 扫光、切换关闭
	private ImageView lightButton;
	/**
	 * Tracks the torch state so the light button toggles between torch and off; it starts false,
	 * matching a freshly opened camera.
	 */
	private boolean flashOn;

	// 图书展示区域
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private BookAdapter bookAdapter;

	// 上传部分
	private View uploadView, uploadButton, addNewBooksButton, addOldBooksButton;

	// 相机
	private ScanController scanController;
	private CameraPreview cameraPreview;
	private Camera camera;
	private View maxScanBookView;
	private TextView continueView;
	private TextView uploadTextView;
	private TextView identifiedNumView;
	private TextView unidentifiedNumView;
	/**
	 * Cap on distinct books, compared against uniqueBookCount (the deduplicated count from
	 * refreshCounts), not against books.size().
	 */
	private final int maxBooks = 20;
	private ImageView coverBackground;
	private ProgressBar scanProgress;

	/**
	 * When set, the next openCamera call runs resetScan and clears this flag again.
	 */
	public static boolean pendingReset = false;

	// all books scanned or added in this session
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	// books found by ISBN
	private ArrayList<ScanBook> scannedBooks = new ArrayList<ScanBook>();

	// books added by BID
	private ArrayList<ScanBook> bidBooks = new ArrayList<ScanBook>();

	// dbhelper
	private ISBNDatabase dbHelper;
	/**
	 * Number of distinct books by ISBN (or BID when the ISBN is empty), recomputed by
	 * refreshCounts; it drives the max-books limit.
	 */
	private int uniqueBookCount = 0;

	private Handler handler;
	/**
	 * Running count of books added; each new book gets scanCounter + 1 as its index, which the
	 * handler later compares against books.size().
	 */
	private int scanCounter = 0;
	/**
	 * Message codes for the handler; their arrays differ, with the ISBN array carrying a cover URL
	 * at index 5 and the BID array carrying none.
	 */
	private final static int UPDATE_BOOK_ISBN = 1;
	private final static int UPDATE_BOOK_BID = 2;

	// set once the activity is closing; stops further result updates
	boolean finished = false;

	private boolean permissionChecked = false;
	private RadioButton scanButton;

	private static final int PERMISSION_REQUEST_CODE = 0;

	/**
	 * Gate for onPreviewFrame; set before a code is handled and cleared by a worker thread after a
	 * 2 second pause, so one code is not taken on every frame.
	 */
	public boolean busy = false;
	/**
	 * Holds the first non-empty decode from each of the last three scanned frames, indexed by
	 * frameCount; a slot keeps its old value if its frame yielded no usable text.
	 */
	private String[] recentCodes = new String[]{"", "", ""};
	private int frameCount = 0;


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// finishWithCameraError only requests finishing; onCreate still goes on to build the views
		// below.
		if (!hasCamera()) {
			finishWithCameraError();
		}
		//屏幕永动
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);

		initScanner();

		// Builds the helper before ensureTable and restoreBooks, which both read through dbHelper.
		dbHelper = new ISBNDatabase(this, "isbn");
		ensureTable();

		initViews();

		initHandler();

		restoreBooks();

		// restoreBooks has already run refreshCounts; a restored session that sits exactly at the
		// cap shows the limit notice at once.
		if (uniqueBookCount != 0) {
			if (uniqueBookCount == maxBooks) {
				maxScanBookView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		SSFLog.i(logTag, "onRequestPermissionsResult");
		switch (requestCode) {
			// A denial shows a notice dialog; a grant needs no action here because openCamera runs
			// on every resume.
			case PERMISSION_REQUEST_CODE: {
				permissionChecked = true;
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.permisson_camera_notice));
					builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				}
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	}

	private void openCamera() {
		// Keeps the scan tab selected whenever the camera is reopened.
		if (!scanButton.isChecked()) {
			scanButton.setChecked(true);
		}
		// The bottom result panel stays hidden until at least one book exists.
		if (books == null || books.size() <= 0) {
			setBottomVisible(false);
		}

		try {
			camera = Camera.open();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),getString(R.string.camera_limit),Toast.LENGTH_LONG).show();
		}
		// A failed Camera.open leaves camera null, so this branch ends the screen with the error
		// result.
		if (camera != null) {
			try {
				if (camera != null) {
					// Rotates the preview 90 degrees for a portrait layout; the frames handed to
					// onPreviewFrame are not rotated by this call.
					camera.setDisplayOrientation(90);
				}
				cameraPreview.setCamera(camera);
				cameraPreview.startPreview();
				// Re-arms the focus loop that onPause turned off.
				autoFocusEnabled = true;
				scanController.start();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "相机不可用", Toast.LENGTH_LONG).show();
			}

			if (pendingReset) {
				resetScan();
			}
		} else {
			finishWithCameraError();
		}
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so lookup threads deliver results to the UI
		// through sendResult and this handler; the finished check drops results that arrive after
		// the screen began closing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPDATE_BOOK_BID:
						if (!finished) {
							String[] toUpdate = (String[]) msg.obj;
							// The BID array carries no cover URL, so an empty one is stored and
							// the row is tagged "search", which loadBooks later sorts into
							// bidBooks.
							updateLastBook(toUpdate[2], toUpdate[0], toUpdate[1], "", "search");
							bookAdapter.notifyDataSetChanged();
							showProgress(false);

							refreshCounts();
							uploadTextView.setText(getString(R.string.set_liabrary));
						}
						break;
					case UPDATE_BOOK_ISBN:
						if (!finished) {
							showProgress(false);
							String[] toUpdate = (String[]) msg.obj;

							// Index 2 is the book's running index, index 0 the title, index 1 the
							// status code and index 5 the cover URL; "scan" makes loadBooks place
							// the row in scannedBooks.
							updateLastBook(toUpdate[2], toUpdate[0], toUpdate[1], toUpdate[5], "scan");
							refreshCounts();
							uploadTextView.setText(getString(R.string.set_liabrary));

						}

						// Redraws and scrolls to the last card, which is the entry updateLastBook
						// just changed.
						int index = bookAdapter.getItemCount() - 1;
						if (bookAdapter.getItemCount() > 0) {

							bookAdapter.notifyItemChanged(index);
							recyclerView.smoothScrollToPosition(index);
						}
						break;
					default:
						break;
				}

			}
		};
	}

	/**
	 * 初始化界面的控件和相关变量
	 */
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		bookAdapter = new BookAdapter();
		recyclerView.setAdapter(bookAdapter);

		coverBackground = (ImageView) findViewById(R.id.bookCoverBg);
		coverBackground.setVisibility(View.INVISIBLE);

		findViewById(R.id.ivClose).setOnClickListener(this);
		lightButton = (ImageView) findViewById(R.id.ivLight);
		lightButton.setOnClickListener(this);
		
		scanProgress = (ProgressBar) findViewById(R.id.pbScanLoading);

		scanButton = (RadioButton) findViewById(R.id.btnScan);
		scanController = new ScanController(this);
		cameraPreview = (CameraPreview) findViewById(R.id.random_bg_txtview);
		cameraPreview.init(this, this, autoFocusCallback);
		maxScanBookView = findViewById(R.id.maxScanBook);
		
		continueView = (TextView) findViewById(R.id.tvContinue);
		addOldBooksButton = findViewById(R.id.btnAddOldBooks);
		addNewBooksButton = findViewById(R.id.btnAddNewBooks);
		uploadView = findViewById(R.id.btnUploadView);
		uploadButton = findViewById(R.id.btnUpload);
		uploadTextView = (TextView) findViewById(R.id.btnUploadTextView);
		addOldBooksButton.setOnClickListener(this);
		addNewBooksButton.setOnClickListener(this);
		uploadView.setOnClickListener(this);
	}
	private void showProgress(boolean show) {
		if (show) {
			scanProgress.setVisibility(View.VISIBLE);
		} else {
			scanProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void restoreBooks() {
		loadBooks();
		if (books == null || books.size() < 1) {
		} else {
			bookAdapter.notifyDataSetChanged();
			setBottomVisible(true);
			// Continues indexing after the restored entries, so the next book's index is
			// books.size() + 1 and passes updateLastBook's size check.
			scanCounter = books.size();
			refreshCounts();
			if (uniqueBookCount > 0) {
				uploadTextView.setText(getString(R.string.set_liabrary));
				showProgress(false);
			}
		}
	}

	/**
	 * Sets up the ZBar scanner. If the intent carries scan modes, only those
	 * symbologies are enabled.
	 */
	public void initScanner() {
		imageScanner = new ImageScanner();
		// Density 3 on both axes makes ZBar sample every third pixel line; Symbol.NONE is used as
		// the target symbology for the setting.
		imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
		imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

		int[] scanModes = getIntent().getIntArrayExtra("SCAN_MODES");
		if (scanModes != null) {
			// When SCAN_MODES is supplied, all symbologies are switched off first so only the
			// listed ones stay enabled.
			imageScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			for (int scanMode : scanModes) {
				imageScanner.setConfig(scanMode, Config.ENABLE, 1);
			}
		}
	}

	/**
	 * Always writes to the last entry of books, and only when the list holds at least totalCount
	 * entries; e.g. index "3" with 3 books updates books[2], while index "4" with 3 books is
	 * ignored. parseInt on a non-numeric count or key throws.
	 */
	private void updateLastBook (final String totalCount, String title, String key, String coverUrl, String type) {
		if (books != null && books.size() >= Integer.parseInt(totalCount)) {
			int lastIndex = books.size() - 1;
			books.get(lastIndex).setName(title);
			books.get(lastIndex).setStatus(0);
			books.get(lastIndex).setUpdateResultStatus(Integer.parseInt(key));
			books.get(lastIndex).setUrl(coverUrl);
			// Persists the updated entry as a new row, so a restored session includes only books
			// whose lookup result reached the handler.
			saveBook(lastIndex, books.get(lastIndex).getIsbn(), books.get(lastIndex).getBid(), title, Integer.parseInt(key), coverUrl, type);
		}
	}

	/**
	 * Returns the ISBNs of scannedBooks, comma-joined without duplicates in first-seen order, or
	 * null when the list is empty; e.g. [a, b, a] gives "a,b". Each ID is prefixed with a comma
	 * and substring(1) drops the first one.
	 */
	private String joinIsbns() {
		StringBuffer sbuf = new StringBuffer();
		String ISBNs = null;
		if (scannedBooks.size() > 0) {
			ArrayList<String> tem = new ArrayList<String>();
			for (int i = 0; i < scannedBooks.size(); i++) {
				boolean b = false;
				String isbn = scannedBooks.get(i).getIsbn();
				for (int j = 0; j < tem.size(); j++) {
					if (isbn.equals(tem.get(j))) {
						b = true;
					}
				}
				if (b == false) {
					sbuf.append("," + isbn);
					tem.add(isbn);
				}
			}

			if (sbuf.toString().length() > 0) {
				ISBNs = sbuf.toString().substring(1);
			}
		}
		return ISBNs;
	}

	/**
	 * Same joining rule as joinIsbns, applied to the BIDs of bidBooks; returns null when there are
	 * none.
	 */
	private String joinBids() {
		StringBuffer sbuf = new StringBuffer();
		String BIDs = null;
		if (bidBooks.size() > 0) {
			ArrayList<String> tem = new ArrayList<String>();
			for (int i = 0; i < bidBooks.size(); i++) {
				boolean b = false;
				String bid = bidBooks.get(i).getBid();
				for (int j = 0; j < tem.size(); j++) {
					if (bid.equals(tem.get(j))) {
						b = true;
					}
				}
				if (b == false) {
					sbuf.append("," + bid);
					tem.add(bid);
				}
			}

			if (sbuf.toString().length() > 0) {
				BIDs = sbuf.toString().substring(1);
			}
		}
		return BIDs;
	}

	@Override
	protected void onResume() {
		SSFLog.i(logTag, "onResume");
		TCAgent.onPageStart(this, TalkingDataConstants.CaptureActivity2);
		super.onResume();
		// The camera is opened on every resume and released in onPause, so it is held only while
		// the screen is in front.
		openCamera();
	}

	private void resetScan() {
		// Wipes the stored rows as well as the in-memory lists, so a later onCreate restores
		// nothing.
		clearDb();
		if (scannedBooks != null)
			scannedBooks.clear();

		if (bidBooks != null)
			bidBooks.clear();

		if (books != null)
			books.clear();

		scanCounter = 0;
		pendingReset = false;
		maxScanBookView.setVisibility(View.INVISIBLE);
		uniqueBookCount = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SSFLog.i(logTag, "onPause");
		TCAgent.onPageEnd(this, TalkingDataConstants.CaptureActivity2);
		// Release order matters: the preview loses its camera, focus is cancelled and the frame
		// callback removed before stopPreview and release, so no callback reaches a released
		// camera. Clearing autoFocusEnabled also ends the focus loop in autoFocusRunnable.
		if (camera != null) {
			SSFLog.i(logTag, "mCamera is not null");
			cameraPreview.setCamera(null);
			camera.cancelAutoFocus();
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			cameraPreview.stopPreview();
			autoFocusEnabled = false;
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so handler messages still queued from lookup threads are ignored during
		// teardown.
		finished = true;
		if (dbHelper != null) {
			dbHelper.close();
		}

		if (camera != null) {
			SSFLog.i(logTag, "mCamera is not null");
			cameraPreview.setCamera(null);
			camera.cancelAutoFocus();
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			cameraPreview.stopPreview();
			autoFocusEnabled = false;
			camera = null;
		}
		if (scanController != null) {
			scanController.release();
			scanController = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With no books the screen closes directly; otherwise confirming discards both the list
		// and the stored rows, so they are not restored next time.
		if (books == null || books.size() == 0) {
			finished = true;
			books.clear();
			finish();
			overridePendingTransition(0, R.anim.activity_out_from_top);
		} else {
			new AlertDialog.Builder(this)
					.setMessage("当前有未保存的书籍，确定要不保存直接退出吗？")
					.setPositiveButton(getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 删除数据库中现有数据
									clearDb();
									finished = true;
									books.clear();
									finish();
									overridePendingTransition(0, R.anim.activity_out_from_top);
								}
							})
					.setNeutralButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							})
					.show();
		}
	}

	public boolean hasCamera() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void finishWithCameraError() {
		Intent intent = new Intent();
		intent.putExtra("ERROR_INFO", "Camera unavailable");
		// Reports failure to the caller through the result intent's ERROR_INFO extra with
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Each run requests one focus pass; together with autoFocusCallback this repeats about once
	 * per second until the camera is gone or autoFocusEnabled is false.
	 */
	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera == null || !autoFocusEnabled)
				return;
			camera.autoFocus(autoFocusCallback);
		}
	};
	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera _camera) {
			// Reposts the focus request 1000 ms after every focus result, success or failure,
			// which keeps focusing in a loop.
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	/**
	 * Scans a preview frame. A code is taken only after three frames were read;
	 * a value seen twice wins, otherwise the latest one is used.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Checked before decoding to skip work while a code is in flight, and again after
		// scanImage because another thread may have set it meanwhile.
		if (busy)
			return;
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();
		// Y800 tells ZBar the frame is 8-bit luminance; the NV21 preview buffer starts with that Y
		// plane, so the raw bytes can be passed directly.
		Image barcode = new Image(size.width, size.height, "Y800");
		barcode.setData(data);

		int result = imageScanner.scanImage(barcode);
		if (busy || result == 0) {
			return;
		}


		String barcodeScanned = "";
		if (frameCount<3) {
			for (Symbol symbol : imageScanner.getResults()) {
				String contents = symbol.getData();
				if (!TextUtils.isEmpty(contents)) {
					recentCodes[frameCount] = contents;
					break;
				}
			}
			// The first two frames with a result only fill slots 0 and 1; the vote runs on the
			// third and frameCount then returns to 0.
			if (frameCount!=2) {
				frameCount ++;
				return;
			}
			// Majority vote over the three slots, with slot 2 as the fallback; e.g. "A","B","A"
			// fails the first two tests, matches 0 and 2, and yields "A", while "A","B","C" yields
			// "C".
			if (recentCodes[0].equals(recentCodes[1])) {
				barcodeScanned = recentCodes[0];
			} else if (recentCodes[1].equals(recentCodes[2])) {
				barcodeScanned = recentCodes[1];
			} else if (recentCodes[0].equals(recentCodes[2])) {
				barcodeScanned = recentCodes[2];
			} else {
				barcodeScanned = recentCodes[2];
			}
			frameCount =  0;
		}


		busy = true;

		// A code that fails the ISBN check shows a toast and blocks scanning for 2 seconds, so the
		// same invalid code is not reported on every frame.
		if(!SSFUtils.isIsbn(barcodeScanned)) {
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(CaptureActivity.this, "不是有效的ISBN码，请重新扫描", Toast.LENGTH_LONG).show();
				}});
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

					}
					busy = false;
				}
			}).start();
		} else {
			final String captured = barcodeScanned;
			// Lookup runs on a worker thread because lookupIsbn makes a network request; busy is
			// cleared only after the lookup and a further 2 second pause.
			new Thread() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(captured)) {
						handleScannedCode(captured);
					}

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

					}
					busy = false;
				}

			}.start();
		}

	}

	private void handleScannedCode(String code) {
		String barcodeScanned = code.trim();
		if (barcodeScanned != null && !"".equals(barcodeScanned)) {
			if (SSFUtils.isIsbn(barcodeScanned)) {
				// Runs on the worker thread, so view changes are posted with runOnUiThread; at the
				// cap the scan is dropped and only the limit notice is shown.
				if (uniqueBookCount >= maxBooks) {
					runOnUiThread(new Runnable() {
						public void run() {
							maxScanBookView.setVisibility(View.VISIBLE);
						}
					});
				} else {
					scanController.beep();

					ScanBook b = new ScanBook();
					b.setIsbn(barcodeScanned);
					// Status 6 makes bindBook hide the card (GONE) until the lookup result
					// replaces the status through the handler.
					b.setStatus(1);
					b.setUpdateResultStatus(6);

					books.add(b);
					scannedBooks.add(b);

					runOnUiThread(new Runnable() {
						public void run() {
							showProgress(true);
							refreshCounts();
							setBottomVisible(true);
						}
					});
					// Index is taken before the increment, so the first book gets 1, which equals
					// books.size() once the book is in the list.
					int index = scanCounter + 1;
					scanCounter++;

					lookupIsbn(barcodeScanned, index);
				}

			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CaptureActivity.this, "返回编码结果为空!", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Deduplicates books by ISBN, or by BID when the ISBN is empty, keeping a copy of the first
	 * occurrence. A second pass lets any later copy with status 1 or 2 overwrite the status of the
	 * unique entry. Only statuses 1 to 4 count as identified and -1 or 0 as unidentified; 5 and 6
	 * count as neither.
	 */
	private void refreshCounts() {
		ArrayList<ScanBook> tem = new ArrayList<ScanBook>();
		for (int i = 0; i < books.size(); i++) {
			boolean b = false;
			String isbn = books.get(i).getIsbn();
			String bid = books.get(i).getBid();
			for (int j = 0; j < tem.size(); j++) {
				if (isbn != null && ! "".equals(isbn)) {
					if (isbn.equals(tem.get(j).getIsbn())) {
						b = true;
					}
				} else {
					if (bid != null && ! "".equals(bid)) {
						if (bid.equals(tem.get(j).getBid())) {
							b = true;
						}
					}
				}
			}
			if (b == false) {
				ScanBook _book = new ScanBook();
				_book.setIsbn(books.get(i).getIsbn());
				_book.setName(books.get(i).getName());
				_book.setBid(books.get(i).getBid());
				_book.setUpdateResultStatus(books.get(i).getUpdateResultStatus());
				tem.add(_book);
			}
		}

		// E.g. [A:1, A:2, B:0] dedupes to A:1 and B:0, then A's later copy sets A to 2, giving 2
		// unique books with 1 identified and 1 unidentified.
		for (int i = 0; i < books.size(); i++) {
			int status = books.get(i).getUpdateResultStatus();
			if (status == 1 || status == 2) {
				for (int j = 0; j < tem.size(); j++) {
					if (books.get(i).getIsbn() != null && ! "".equals(books.get(i).getIsbn())) {
						if(books.get(i).getIsbn().equals(tem.get(j).getIsbn())) {
							tem.get(j).setUpdateResultStatus(status);
							break;
						}
					} else {
						if (books.get(i).getBid() != null && ! "".equals(books.get(i).getBid())) {
							if(books.get(i).getBid().equals(tem.get(j).getBid())) {
								tem.get(j).setUpdateResultStatus(status);
								break;
							}
						}
					}
				}
			}
		}

		uniqueBookCount = tem.size();

		if (uniqueBookCount >= maxBooks) {
			maxScanBookView.setVisibility(View.VISIBLE);
		}

		int identifiedNum = 0;
		int unIdentifiedNum = 0;

		for (int i = 0; i < tem.size(); i++) {
			if (tem.get(i).getUpdateResultStatus() == -1 || tem.get(i).getUpdateResultStatus() == 0) {
				unIdentifiedNum ++;
			} else if (tem.get(i).getUpdateResultStatus() == 1
					|| tem.get(i).getUpdateResultStatus() == 2
					|| tem.get(i).getUpdateResultStatus() == 3
					|| tem.get(i).getUpdateResultStatus() == 4) {
				identifiedNum ++;
			}
		}

		updateCounts(identifiedNum , unIdentifiedNum);
	}

	/**
	 * Runs off the main thread. It first looks for an earlier copy of the ISBN in books, and
	 * because the new book is already in the list, a second match means a repeat scan. A repeat
	 * takes status "2" if the first copy had status 1 and "3" otherwise, and if the first copy has
	 * a name the cached data is sent without a network call. The result array layout is [name,
	 * status, index, isbn, bid, coverUrl, source].
	 */
	private void lookupIsbn(final String isbn, final int index) {

		// search for book information, first in the local list
		String status = "-1";
		int firstIndex = 0;
		int _inum = 0;
		for (int i = 0; i < books.size(); i++) {
			String isbnToScan = books.get(i).getIsbn();
			if (isbnToScan!=null && !"".equals(isbnToScan)) {
				if (isbnToScan.equals(isbn)){
					_inum++;
					if (_inum == 1) {
						firstIndex = i;
					}

					if (_inum >=2 ) {
						if (books.get(firstIndex).getUpdateResultStatus() == 1) {
							status = "2";
						} else {
							status = "3";
						}

						if (books.get(firstIndex).getName() != null && ! "".equals(books.get(firstIndex).getName())) {
							String[] msg = new String[]{
									books.get(firstIndex).getName(),
									status,
									"" + index,
									isbn,
									books.get(firstIndex).getBid(),
									books.get(firstIndex).getUrl(),
									""
							};
							System.out.println("index1 = " + firstIndex + "  " + books.get(firstIndex).getUrl());
							sendResult(UPDATE_BOOK_ISBN, msg);
							return;
						}
					}
				}
			}
		}
		final String[] sendDataScan = new String[] { "", status, "" + index,
				isbn, "", "", "net" };

		BookQueryResult qr = new BookQueryResult();
		String dbItemUrl = "http://bookshelf.example/index.php/api2/book/scan/isbn/"
				+ isbn;
		// qr is read straight after this call, so the code relies on it having filled qr with the
		// response or an error before returning.
		Network.getNetwork(this).httpGetUpdate(dbItemUrl, qr, this);
		qr.setIsbn(isbn);


		// Any request error becomes status 5, which bindBook shows as a network failure.
		if (qr.getError() != null) {
			sendDataScan[1] = "5";
			sendResult(UPDATE_BOOK_ISBN, sendDataScan);
		} else {

			if (qr.getStatus() == null || "".equals(qr.getStatus())) {
			} else {
				// Maps the server status onto the local code: "0" gives 0 unless already a repeat,
				// "1" gives 1 (or 4 when a repeat) and "2" gives 2. An empty server status keeps
				// -1 or the repeat code. E.g. a repeat ("3") answered with "1" becomes "4".
				if ("0".equals(qr.getStatus())) {
					if ("2".equals(status) || "3".equals(status)) {

					} else {
						status = "0";
					}
				} else if ("1".equals(qr.getStatus())) {
					if ("2".equals(status) || "3".equals(status)) {
						status = "4";
					} else {
						status = "1";
					}
				} else if ("2".equals(qr.getStatus())) {
					status = "2";
				}
			}

			sendDataScan[0] = qr.getName();
			sendDataScan[1] = status;
			sendDataScan[4] = qr.getBid();
			// Integer.valueOf would throw if status were not numeric; every branch above leaves a
			// numeric string.
			qr.setUpdateResultStatus(Integer.valueOf(status));
			sendDataScan[5] = qr.getCoverUrl();
			sendResult(UPDATE_BOOK_ISBN, sendDataScan);
		}

	}

	/**
	 * Mirrors lookupIsbn for a book picked by BID, and counts an entry as a match when its ISBN
	 * equals the given ISBN or, failing that, its BID equals the given BID. Unlike lookupIsbn, the
	 * repeat status comes from the matching entry itself. The result array is [name, status,
	 * index, isbn] with no cover URL. On a request error the status is left unchanged rather than
	 * set to 5.
	 */
	private void lookupBid(final String bid, final int index,final String isbn) {
		String status = "-1";
		int _inum = 0;
		for (int i = 0; i < books.size(); i++) {
			String isbnToScan = books.get(i).getIsbn();
			if (isbnToScan!=null && !"".equals(isbnToScan) && isbnToScan.equals(isbn)) {
				_inum++;
				if (_inum >=2 ) {
					if (books.get(i).getUpdateResultStatus() == 1) {
						status = "2";
					} else {
						status = "3";
					}

					if (books.get(i).getName() != null && ! "".equals(books.get(i).getName())) {
						String[] msg = new String[]{books.get(i).getName(), status, "" + index};
						sendResult(UPDATE_BOOK_BID, msg);
						return;
					}
				}
			} else {
				String bidToScan = books.get(i).getBid();
				if (bidToScan!=null && !"".equals(bidToScan)) {
					if (bidToScan.equals(bid)) {
						_inum ++;
						if (_inum >=2 ) {
							if (books.get(i).getUpdateResultStatus() == 1) {
								status = "2";
							} else {
								status = "3";
							}

							if (books.get(i).getName() != null && ! "".equals(books.get(i).getName())) {
								String[] msg = new String[]{books.get(i).getName(), status, "" + index};
								sendResult(UPDATE_BOOK_BID, msg);
								return;
							}
						}
					}
				}
			}
		}

		final String[] sendDataBid = new String[] { "", status, "" + index, "" };

		BookQueryResult qr = new BookQueryResult();
		String url = "http://bookshelf.example/index.php/api2/book/check?bid="
				+ bid;
		Network.getNetwork(this).httpGetUpdate(url, qr, this);

		if (qr.getError() != null) {
			sendResult(UPDATE_BOOK_BID, sendDataBid);
		} else {

			if (qr.getStatus() == null || "".equals(qr.getStatus())) {

			} else {
				if ("0".equals(qr.getStatus())) {
					if ("2".equals(status) || "3".equals(status)) {

					} else {
						status = "0";
					}
				} else if ("1".equals(qr.getStatus())) {
					if ("2".equals(status) || "3".equals(status)) {
						status = "4";
					} else {
						status = "1";
					}
				} else if ("2".equals(qr.getStatus())) {
					status = "2";
				}
			}

			sendDataBid[0] = qr.getName();
			sendDataBid[1] = status;
			System.out.println("dev--getBookBid  " + qr.toString());
			sendResult(UPDATE_BOOK_BID, sendDataBid);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2021 adds a book; the search screen's intent supplies isbnStr and/or
		// bidStr, and a non-empty BID decides that the entry goes into bidBooks and is looked up
		// by BID.
		if (resultCode==2021) {
			if (uniqueBookCount >= maxBooks) {
				maxScanBookView.setVisibility(View.VISIBLE);
			} else {
				final String isbn = data.getStringExtra("isbnStr");
				final String bid = data.getStringExtra("bidStr");

				ScanBook b = new ScanBook();
				if (isbn != null && !"".equals(isbn)) {
					b.setIsbn(isbn);
				}

				if (bid != null && !"".equals(bid)) {
					b.setBid(bid);
				}

				b.setStatus(1);
				if (bid != null && !"".equals(bid)) {
					bidBooks.add(b);
				} else {
					scannedBooks.add(b);
				}
				books.add(b);
				// Unlike a camera scan, this entry is inserted and counted right away on the main
				// thread, while the lookup runs on a new thread and reports through the handler.
				bookAdapter.notifyItemInserted(books.size() - 1);
				setBottomVisible(true);
				refreshCounts();
				final int index = scanCounter + 1;
				scanCounter++;
				new Thread() {
					@Override
					public void run() {
						if (bid != null && !"".equals(bid)) {
							lookupBid(bid, index,isbn);
						} else {
							lookupIsbn(isbn, index);
						}
					}

				}.start();
			}
		}
	}

	/**
	 * Negative codes are mapped to -1, which the handler's default branch ignores; the message is
	 * bound to handler, so sendToTarget delivers it on the handler's thread.
	 */
	protected void sendResult(int what, final String[] msg) {

		final int _what = what >= 0 ? what : -1;
		Message msgResult = Message.obtain(handler, _what, msg);
		if (msgResult != null) {
			msgResult.sendToTarget();
		}

	}

	public void ensureTable() {

		// The helper is only opened when the isbn table is missing; creating the table is left to
		// the helper's open path.
		if (!tableExists("isbn")) {
			dbHelper.getReadableDatabase();
		}
	}

	// 将扫面获得的书籍存入数据库
	public void saveBook(int index, String isbn, String bid, String title, int status, String coverUrl, String type) {

		ContentValues values = new ContentValues();
		// id stores the list position, ifKnown the numeric status as text, and isScan the source
		// tag that loadBooks uses to pick the list; the img column is written only when the helper
		// reports version 2 or later.
		values.put("id", index + "");
		values.put("isbn", isbn);
		values.put("bid", bid);
		values.put("name", title);
		values.put("ifKnown", status + "");
		values.put("isScan", type);

		if (dbHelper.getDbVersion() > 1) {
			values.put("img", coverUrl);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("isbn", null, values);
	}

	// 读取数据库中的数据
	public void loadBooks() {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from isbn", null);
		ScanBook b = null;

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			b = new ScanBook();
			c.getColumnIndex("id");
			b.setIsbn(c.getString(c.getColumnIndex("isbn")));
			b.setBid(c.getString(c.getColumnIndex("bid")));
			b.setName(c.getString(c.getColumnIndex("name")));
			b.setUpdateResultStatus(Integer.parseInt(c.getString(c.getColumnIndex("ifKnown"))));
			if ("scan".equals(c.getString(c.getColumnIndex("isScan")))) {
				scannedBooks.add(b);
			} else {
				bidBooks.add(b);
			}

			// 对于老版本数据库
			int img = c.getColumnIndex("img");
			if (dbHelper.getDbVersion() > 1 && img >= 0) {
				String url = c.getString(img);
				b.setUrl(url!=null?url:"");
			}

			books.add(b);
		}
	}

	// 删除数据库中的数据
	public void clearDb() {
		// Deleting with a null where clause removes every row of the table.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("isbn", null, null);
	}

	public boolean tableExists(String table) {
		boolean result = false;
		if (table == null) {
			return false;
		}
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// sqlite_master lists the database's tables; the name is bound as a parameter and
			// trimmed. Any exception, including a failed open, yields false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			Cursor c = db.rawQuery(sql, new String[]{table.trim()});
			if (c.moveToNext()) {
				if (c.getInt(0) > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public void updateCounts(final int i, final int un) {
		identifiedNumView = (TextView) findViewById(R.id.tvIdentifiedNum);
		unidentifiedNumView = (TextView) findViewById(R.id.tvUnIdentifiedNum);

		// Called with the identified count, so the continue hint appears only when exactly one
		// book is identified.
		showContinueHint(i);

		// Texts are written only for positive counts, so a count of zero leaves whatever text the
		// view held before.
		if (i > 0) {
			identifiedNumView.setText("已识别" + i + "本书 , ");
		}

		if (un > 0) {
			unidentifiedNumView.setText("未识别" + un + "本书");
		}
	}

	private void showContinueHint(int i) {

		if (i == 1) {
			continueView.setVisibility(View.VISIBLE);
			// Waits 1 second off the main thread, then fades the hint out over 3 seconds; it is
			// set INVISIBLE right after the fade starts, which does not cut the running animation
			// short.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Animation animation = new AlphaAnimation(1.0f,0.0f);
							animation.setDuration(3000);
							findViewById(R.id.tvContinue).startAnimation(animation);
							findViewById(R.id.tvContinue).setVisibility(View.INVISIBLE);
						}});

				}
			}).start();
		}
	}

	/**
	 * Switches between the empty-state bottom bar and the result panel with its shade and cover
	 * background; showing the panel also turns the progress spinner on.
	 */
	private void setBottomVisible(boolean b) {

		if (b) {
			findViewById(R.id.activity_capture_bottom).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setBackgroundColor(
					getResources().getColor(R.color.scan_book_bg));
			findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
			findViewById(R.id.shade).setVisibility(View.VISIBLE);
			coverBackground.setVisibility(View.VISIBLE);
			showProgress(true);
		} else {
			findViewById(R.id.activity_capture_bottom).setVisibility(
					View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.llBottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.shade).setVisibility(View.GONE);
			coverBackground.setVisibility(View.INVISIBLE);
			showProgress(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			TCAgent.onEvent(this,"A02010000");
			onBackPressed();
			break;
		case R.id.ivLight:
			if (camera == null) {
				Toast.makeText(getApplicationContext(),"使用此功能需要打开您的相机权限", Toast.LENGTH_LONG).show();
			} else {
				TCAgent.onEvent(this,"A02020000");
				Camera.Parameters parameters;
				if (!flashOn) {
					parameters = camera.getParameters();
					// Torch mode keeps the flash lit during preview; the new mode takes effect
					// only once setParameters below is applied.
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
			break;
		case R.id.btnUploadView:
			TCAgent.onEvent(this,"A02050000");
			if (books.size() > 0) {
				Intent intent = new Intent(this, ScanResultActivity.class);

				// The IDs are joined before resetScan because resetScan clears scannedBooks and
				// bidBooks as well as the stored rows.
				String isbns = joinIsbns();

				String bids = joinBids();

				intent.putExtra("com.quarivio.client.shaishufang.isbns", isbns == null ? "" : isbns);
				intent.putExtra("com.quarivio.client.shaishufang.bids", bids == null ? "" : bids);
				resetScan();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.scanfirst), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnAddOldBooks:
			TCAgent.onEvent(this,"A02030000");
			Intent intent = new Intent(this, AddBookBySearchActivity.class);
			startActivityForResult(intent, 2020);
			break;
		case R.id.btnAddNewBooks:
			TCAgent.onEvent(this,"A02040000");
			Intent i = new Intent(this, BookCreateActivity.class);
			startActivity(i);
			// Goes through onBackPressed, so with books present the discard dialog appears over
			// the create screen that was just started.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the activity's books list, so each change to that list must be followed by a
	 * notify call on the main thread. It uses a single shared slide-in animation for whichever
	 * card is last.
	 */
	class BookAdapter extends RecyclerView.Adapter {
		private LayoutInflater inflater = LayoutInflater
				.from(CaptureActivity.this.getApplicationContext());
		// translation in the X Axis from 70f to 0f
		TranslateAnimation slideAnimation = new TranslateAnimation(70f, 0f, 0f, 0f);

		public BookAdapter() {
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindBook((BookViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			return books.size();
		}

		/**
		 * Child views are looked up once in createHolder and cached here for binding.
		 */
		public class BookViewHolder extends RecyclerView.ViewHolder {

			private TextView titleView;
			private ImageView coverView;
			private RelativeLayout itemLayout;
			private View rescanBg;
			private TextView coverName;
			public BookViewHolder(View itemView) {
				super(itemView);
			}
		}

		public void bindBook(BookViewHolder holder, int position) {
			ScanBook b = books.get(position);
			int status = b.getUpdateResultStatus();

			holder.itemView.setVisibility(View.VISIBLE);
			holder.rescanBg.setVisibility(View.INVISIBLE);
			// Status -1 or 0 shows an unidentified hint, 1 hides the title, 2 to 4 show the repeat
			// overlay and label, 5 shows the network-failure label and 6 hides the whole card.
			switch (status) {
				case -1:
				case 0:
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText("");
					holder.titleView.setHint("未识别");
					break;
				case 1:
					holder.titleView.setVisibility(View.INVISIBLE);
					break;
				case 2:
				case 3:
				case 4:
					holder.rescanBg.setVisibility(View.VISIBLE);
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText("重复扫描");
					break;
				case 5:
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText("网络异常");
					break;
				case 6:
					holder.itemView.setVisibility(View.GONE);
				default:
					break;
			}

			String urlStr = b.getUrl();
			String title = b.getName();
			String isbn = b.getIsbn();
			// An empty, null or placeholder cover URL shows the default cover with the title, or
			// the ISBN when the title is empty, written over it.
			if ("".equals(urlStr)
					|| urlStr == null
					|| "http://bookshelf.example/assets/books/none.png"
					.equals(urlStr)) {
				holder.coverView
				.setImageResource(R.mipmap.book_default_corver);
				holder.coverName.setVisibility(View.VISIBLE);
				if (title != null && !"".equals(title)) {
					holder.coverName.setText(title);
				} else {
					holder.coverName.setText(isbn);
				}
			} else {
				holder.coverName.setVisibility(View.INVISIBLE);
				holder.coverView.setVisibility(View.VISIBLE);
				imageloader.displayImage(b.getUrl(), holder.coverView, options);
			}

			// Only the last card slides in from 70 px to the right, over 300 ms, and a hidden
			// status-6 card is skipped.
			if (status != 6) {
				if (position == books.size() -1) {
					slideAnimation.setDuration(300);
					holder.itemLayout.startAnimation(slideAnimation);
				}
			}
		}

		public BookViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(
					R.layout.bookimages_item, parent, false);

			BookViewHolder holder = new BookViewHolder(view);

			holder.coverView = (ImageView) view.findViewById(R.id.ivImageItem);
			holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
			holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
			holder.rescanBg = view.findViewById(R.id.reScanBg);
			holder.coverName = (TextView) view.findViewById(R.id.tvCoverName);
			return holder;
		}
	}
}
