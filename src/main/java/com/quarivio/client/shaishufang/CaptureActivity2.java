/*
 * Turns camera preview frames into book barcodes, gathers up to 20 distinct books, looks each one
 * up over HTTP and shows the results in a horizontal row before passing the collected ISBNs and
 * bids to a result screen. Each decoded frame goes through a two-of-three vote in onPreviewFrame,
 * then a BarcodeLookupThread runs handleIsbn, which appends a pending ScanBook and calls
 * queryBookInfo on that worker thread. Results come back through sendResultMessage to
 * ScanMessageHandler on the UI thread, which fills in the last entry, stores it with saveBook and
 * recounts. Books picked on the search screen arrive in onActivityResult and are looked up by
 * ManualLookupThread. The camera exists only between onResume and onPause, so the torch and the
 * focus loop depend on that window.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.database.ISBNDatabase;
import com.quarivio.client.shaishufang.parse.BookInfoParser;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.scan.ScanController;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class CaptureActivity2 extends BaseActivity implements Camera.PreviewCallback, OnClickListener {

	/**
	 * Opened in onResume and set back to null in onPause and onDestroy; the torch toggle and the
	 * delayed focus loop use it only while it is open.
	 */
	Camera camera;
	private ImageScanner imageScanner;

	/**
	 * Torch state flipped by the light button; it decides which flash mode the next tap sets.
	 */
	private boolean flashOn;

	/**
	 * Cleared in onPause so a focus request already queued by AutoFocusListener does not restart
	 * focusing on a released camera.
	 */
	boolean cameraActive = true;

	private ImageView coverBgImage;
	private CameraPreview cameraPreview;

	private View addOldBooksButton;
	private View addNewBooksButton;

	private View uploadView;
	private View uploadButton;

	private TextView identifiedNumText;
	private TextView unidentifiedNumText;

	private ImageView lightButton;

	private TextView continueText;


	private RadioButton scanRadioButton;

	/**
	 * Cap on distinct books (bookCount, not list length); both handleIsbn and onActivityResult
	 * refuse new entries once it is reached.
	 */
	private final int maxBooks = 20;
	/**
	 * Every entry in arrival order, duplicates included; adapter positions index into it, and
	 * updateLastBook always edits its last element.
	 */
	ArrayList<ScanBook> scannedBooks = new ArrayList<ScanBook>();
	/**
	 * Entries that came from the camera, or manual ones without a bid; joinIsbns reads ISBNs from
	 * here.
	 */
	private ArrayList<ScanBook> scanBooks = new ArrayList<ScanBook>();
	/**
	 * Manual entries that carry a bid; joinBids reads from here.
	 */
	private ArrayList<ScanBook> manualBooks = new ArrayList<ScanBook>();
	
	/**
	 * Distinct-book count computed by recountBooks, which merges repeats by ISBN or bid, so it can
	 * be smaller than scannedBooks.size().
	 */
	private int bookCount = 0;
	/**
	 * Running number of entries; each lookup is tagged with scanCount + 1, so after reloading 3
	 * stored rows the next scan gets index 4.
	 */
	private int scanCount = 0;

	/**
	 * Once true, ScanMessageHandler drops any lookup result that arrives late.
	 */
	boolean exiting = false;

	/**
	 * Written on both the UI thread and lookup threads: set just before a lookup thread starts and
	 * cleared by that thread, and while true every preview frame is skipped.
	 */
	public boolean decoding = false;
	/**
	 * Slots for the last three decoded strings, filled in turn by recentCodeIndex (0 to 2) and
	 * compared once the third is in.
	 */
	private String[] recentCodes = new String[]{"", "", ""};
	private int recentCodeIndex = 0;

	private ISBNDatabase dbHelper;

	View maxScanBookView;

	private ProgressBar scanLoadingBar;

	RecyclerView horizontalRecyclerView;
	BookListAdapter bookAdapter;
	private LinearLayoutManager layoutManager;

	ScanController scanController;
	TextView uploadTextView;
	/**
	 * Static, so another screen can set it; onResume then wipes the list and the stored table
	 * after reopening the camera and clears the flag.
	 */
	public static boolean clearOnResume = false;

	Handler messageHandler;

	Runnable pendingTask = new LoadBooksTask(this);

	/**
	 * Handed to CameraPreview.init as the focus callback; each focus result schedules the next
	 * focus request.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves with a cancelled result before any layout is built when the device reports no
		// camera.
		if (!hasCamera()) {
			finishWithError();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		initScanner();
		dbHelper = new ISBNDatabase(this, "");
		initDatabase();
		// initViews must run before refreshBookList, which needs the adapter, the upload text and
		// the bottom panel views.
		initViews();
		initMessageHandler();
		refreshBookList();

		// A reloaded scan may already hold the maximum of distinct books, so the limit notice is
		// shown straight away.
		if (bookCount != 0 && bookCount == maxBooks) {
			maxScanBookView.setVisibility(View.VISIBLE);
		}
	}

	private void initMessageHandler() {
		// Created on the UI thread, so the handler uses the main looper and worker threads can
		// post results to it.
		messageHandler = new ScanMessageHandler(this);
	}

	private void initViews(){
		horizontalRecyclerView = (RecyclerView)findViewById(R.id.id_recyclerview_horizontal);
		layoutManager=new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizontalRecyclerView.setLayoutManager(layoutManager);
		bookAdapter = new BookListAdapter(this);
		horizontalRecyclerView.setAdapter(bookAdapter);

		coverBgImage = (ImageView) findViewById(R.id.bookCoverBg);
		coverBgImage.setVisibility(View.INVISIBLE);

		findViewById(R.id.ivClose).setOnClickListener(this);

		lightButton = (ImageView) findViewById(R.id.ivLight);
		lightButton.setOnClickListener(this);

		scanLoadingBar = (ProgressBar) findViewById(R.id.pbScanLoading);

		scanRadioButton = (RadioButton) findViewById(R.id.btnScan);

		scanController = new ScanController(this);

		cameraPreview = (CameraPreview) findViewById(R.id.random_bg_txtview);
		// The activity itself receives preview frames (onPreviewFrame) and the focus callback
		// drives continuous focusing.
		cameraPreview.init(this, this, autoFocusCallback);

		maxScanBookView = findViewById(R.id.maxScanBook);

		continueText = (TextView) findViewById(R.id.tvContinue);

		addOldBooksButton = findViewById(R.id.btnAddOldBooks);
		addNewBooksButton = findViewById(R.id.btnAddNewBooks);

		uploadView = findViewById(R.id.btnUploadView);
		uploadButton = findViewById(R.id.btnUpload);
		uploadTextView = (TextView) findViewById(R.id.btnUploadTextView);

		addOldBooksButton.setOnClickListener(this);
		addNewBooksButton.setOnClickListener(this);
		uploadView.setOnClickListener(this);
	}

	/**
	 * INVISIBLE rather than GONE keeps the spinner's space in the layout.
	 */
	private void setLoadingVisible(boolean show) {
		if (show) {
			scanLoadingBar.setVisibility(View.VISIBLE);
		} else {
			scanLoadingBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the row from the stored table; loadBooksFromDb appends to the lists without
	 * clearing them first.
	 */
	public void refreshBookList() {
		loadBooksFromDb();
		if (scannedBooks != null && scannedBooks.size() >= 1) {
			bookAdapter.notifyDataSetChanged();
			setBottomPanelVisible(true);
			// Continues the index numbering after the stored entries, e.g. 5 stored rows make the
			// next lookup index 6.
			scanCount = scannedBooks.size();
			recountBooks();
			if (bookCount > 0) {
				uploadTextView.setText(getString(R.string.set_liabrary));
				setLoadingVisible(false);
			}
		}
	}

	/**
	 * Configures ZBar: densities of 3 make it scan every third pixel row and column; without a
	 * SCAN_MODES extra the library's default symbologies stay enabled.
	 */
	public void initScanner() {
		imageScanner = new ImageScanner();
		imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
		imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
		int[] intArray = getIntent().getIntArrayExtra("SCAN_MODES");
		if (intArray == null) {
			return;
		}
		// When modes are given, every symbology is first switched off and then each listed one is
		// switched back on.
		imageScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
		int length = intArray.length;
		for (int i = 0; i < length; i++) {
			imageScanner.setConfig(intArray[i], Config.ENABLE, 1);
		}
	}

	/**
	 * Applies a lookup result to the newest entry: pos only guards against a list shorter than the
	 * index, and the entry edited is always the last one; bookbid carries the source tag that
	 * saveBook stores as isScan.
	 */
	final void updateLastBook(String pos, String title, String check, String imgUrl, String bookbid) {
		if (scannedBooks == null || scannedBooks.size() < Integer.parseInt(pos)) {
			return;
		}
		int index = scannedBooks.size() - 1;
		scannedBooks.get(index).setName(title);
		// Status 0 replaces the 1 set when the entry was created; the numeric check (the -1..5
		// lookup code) becomes its updateResultStatus.
		scannedBooks.get(index).setStatus(0);
		scannedBooks.get(index).setUpdateResultStatus(Integer.parseInt(check));
		scannedBooks.get(index).setUrl(imgUrl);
		saveBook(index, scannedBooks.get(index).getIsbn(), scannedBooks.get(index).getBid(), title, Integer.parseInt(check), imgUrl, bookbid);
	}

	/**
	 * Joins the distinct ISBNs of scanBooks with commas in first-seen order, e.g. A, B, A gives
	 * "A,B"; returns null for an empty list.
	 */
	private String joinIsbns() {
		StringBuffer sb = new StringBuffer();
		if (scanBooks.size() > 0) {
			ArrayList<String> isbns = new ArrayList<String>();
			for (int i = 0; i < scanBooks.size(); i++) {
				String isbn = scanBooks.get(i).getIsbn();
				boolean isbnExist = false;
				for (int j = 0; j < isbns.size(); j++) {
					if (isbn.equals(isbns.get(j))) {
						isbnExist = true;
					}
				}
				if (isbnExist == false) {
					// Each value is prefixed with a comma and substring(1) later strips the
					// leading one.
					sb.append("," + isbn);
					isbns.add(isbn);
				}
			}
			String result = sb.toString();
			return result.length() > 0 ? result.substring(1) : null;
		}
		return null;
	}

	/**
	 * Same joining as joinIsbns, applied to the bids of manualBooks.
	 */
	private String joinBids() {
		StringBuffer sb = new StringBuffer();
		if (manualBooks.size() > 0) {
			ArrayList<String> bids = new ArrayList<String>();
			for (int i = 0; i < manualBooks.size(); i++) {
				String bid = manualBooks.get(i).getBid();
				boolean bidExist = false;
				for (int j = 0; j < bids.size(); j++) {
					if (bid.equals(bids.get(j))) {
						bidExist = true;
					}
				}
				if (bidExist == false) {
					sb.append("," + bid);
					bids.add(bid);
				}
			}
			String result = sb.toString();
			return result.length() > 0 ? result.substring(1) : null;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageEnd(this, PageNames.SCAN_PAGE);

		// The scan tab is re-selected each time the screen comes back.
		if (!scanRadioButton.isChecked()) {
			scanRadioButton.setChecked(true);
		}

		if (scannedBooks == null || scannedBooks.size() <= 0) {
			setBottomPanelVisible(false);
		}

		/* 获得照相机 */
		try {
			// Camera.open() returns null when there is no back-facing camera and throws when the
			// camera cannot be connected, for example without permission or when it is busy.
			camera = Camera.open();
		} catch (Exception e) {
			onBackPressed();
			Toast.makeText(getApplicationContext(), "使用此功能需要打开您的相机权限", Toast.LENGTH_LONG).show();
		}
		if (camera == null) {
			finishWithError();
		} else {
			cameraPreview.setCamera(camera);
			if (camera != null) {
				// Rotates only the displayed preview for portrait; the frame bytes delivered to
				// onPreviewFrame keep the sensor orientation.
				camera.setDisplayOrientation(90);
			}
			cameraPreview.startPreview();
			cameraActive = true;
			scanController.start();
			// Runs after the camera is up, so a reset requested from elsewhere happens whenever
			// this screen resumes.
			if (clearOnResume) {
				resetState();
			}
		}
	}

	/**
	 * Clears the stored table, the three lists and both counters, and hides the limit notice;
	 * onClick relies on it running only after the ISBNs and bids have been joined.
	 */
	private void resetState() {
		clearDbTable();
		if (scanBooks != null) {
			scanBooks.clear();
		}
		if (manualBooks != null) {
			manualBooks.clear();
		}
		if (scannedBooks != null) {
			scannedBooks.clear();
		}
		scanCount = 0;
		clearOnResume = false;
		maxScanBookView.setVisibility(View.INVISIBLE);
		bookCount = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PageNames.SCAN_PAGE);

		/* 释放相机 */
		if (camera != null) {
			// Detach from the preview and drop the preview callback before stopping, so no frame
			// reaches onPreviewFrame for a camera about to be released.
			cameraPreview.setCamera(null);
			camera.cancelAutoFocus();
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			cameraPreview.stopPreview();
			// Stops the focus loop: a queued AutoFocusListener task sees cameraActive false or
			// camera null and does nothing.
			cameraActive = false;
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so handler messages still in the queue are ignored while resources are
		// released.
		exiting = true;

		if (dbHelper != null) {
			dbHelper.close();
		}
		if (camera != null) {
			camera.release();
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
		// With unsaved entries the user must confirm; confirming goes to DiscardPositiveListener,
		// which also deletes the stored table.
		if (scannedBooks != null && scannedBooks.size() != 0) {
			// 弹出对话框
			new AlertDialog.Builder(this).setMessage("当前有未保存的书籍，确定要不保存直接退出吗？")
					.setPositiveButton(getString(R.string.button_ok), new DiscardPositiveListener(this))
					.setNeutralButton(getString(R.string.cancle), new DiscardNeutralListener(this)).show();
		} else {
			exiting = true;
			scannedBooks.clear();
			finish();
			// Android requires overridePendingTransition directly after finish for the exit
			// animation to apply.
			overridePendingTransition(0, R.anim.activity_out_from_top);
		}
	}

	/**
	 * 判断有没有照相设备。
	 * 
	 */
	public boolean hasCamera() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void finishWithError() {
		Intent intent = new Intent();
		// The caller receives RESULT_CANCELED with an ERROR_INFO extra explaining the camera
		// failure.
		intent.putExtra("ERROR_INFO", "Camera unavailable");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview callbacks are delivered on the thread that opened the camera (here the UI
		// thread); frames are skipped while a lookup and its two-second pause are under way.
		if (decoding) {
			return;
		}
		Size size = camera.getParameters().getPreviewSize();

		Image barcode = new Image(size.width, size.height, "");
		barcode.setData(data);

		// scanImage returns how many symbols were found; 0 means nothing to record for this frame.
		int result = imageScanner.scanImage(barcode);

		if (!decoding && result != 0) {
			String resultCodeString = "";
			// The first non-empty symbol of the frame fills the current slot; a frame whose
			// symbols are all empty still advances the slot and keeps the old value.
			if (recentCodeIndex < 3) {
				for (Symbol sym : imageScanner.getResults()) {
					String symData = sym.getData();
					if (!TextUtils.isEmpty(symData)) {
						recentCodes[recentCodeIndex] = symData;
						break;
					}
				}
				// Only the third recorded code triggers a lookup: a code seen twice wins, else the
				// newest. E.g. "A","B","A" fails both first checks and str1 equals str3, so "A";
				// "A","B","C" gives "C".
				if (recentCodeIndex == 2) {
					String str1 = recentCodes[0];
					String str2 = recentCodes[1];
					String str3 = recentCodes[2];
					if (str1.equals(str2)) {
						resultCodeString = str1;
					} else if (str2.equals(str3)) {
						resultCodeString = str2;
					} else if (str1.equals(str3)) {
						resultCodeString = str3;
					} else {
						resultCodeString = str3;
					}
					recentCodeIndex = 0;
				} else {
					recentCodeIndex++;
					return;
				}
			}
			// Set before the thread starts so frames arriving in between are dropped.
			decoding = true;
			new BarcodeLookupThread(this, resultCodeString).start();
		}
	}

	/**
	 * Runs on BarcodeLookupThread, so every screen change goes through runOnUiThread; only trimmed
	 * codes of exactly 13 characters that pass isIsbn are accepted.
	 */
	private void handleIsbn(final String barcode) {
		String barCode = barcode.trim();
		if (barCode == null || "".equals(barCode)) {
			runOnUiThread(new EmptyCodeTask(this));
		} else if (barCode.length() != 13 || !RegularValidateUtils.isIsbn(barCode)) {
			runOnUiThread(new InvalidIsbnTask(this));
		} else {

			// bookCount is the distinct total from the last recount, so a repeat of a known ISBN
			// is still refused once 20 distinct books are listed.
			if (bookCount >= maxBooks) {
				//弹窗提示
				runOnUiThread(new MaxBooksReachedTask(this));
			} else {
				scanController.beep();
				// Index taken before scanCount is incremented, so it names this entry's 1-based
				// position.
				final int index = scanCount + 1;
				ScanBook scanBook = new ScanBook();
				scanBook.setIsbn(barCode);
				scanBook.setStatus(1);
				// Status 6 marks a pending lookup; the adapter hides such items and recountBooks
				// counts them neither as identified nor as unidentified.
				scanBook.setUpdateResultStatus(6);

				// Added to both lists before the lookup, so queryBookInfo finds this entry among
				// the same-ISBN matches.
				scannedBooks.add(scanBook);
				scanBooks.add(scanBook);
				runOnUiThread(new BookAddedTask(this));

				scanCount = scanCount + 1;
				// The network request runs synchronously on this worker thread;
				// BarcodeLookupThread's two-second pause only starts after it returns.
				queryBookInfo(barCode, index);
			}
		}
	}

	/**
	 * Merges entries into distinct books and refreshes the counts: an entry with an ISBN matches
	 * by ISBN, one without matches by bid, and an entry with neither is always counted as a new
	 * book.
	 */
	final void recountBooks() {
		ArrayList<ScanBook> scannedUniques = new ArrayList<ScanBook>();
		for (int m = 0; m < scannedBooks.size(); m++) {
			String isbSearch = scannedBooks.get(m).getIsbn();
			String bidSearch = scannedBooks.get(m).getBid();
			boolean exist = false;
			for (int n = 0; n < scannedUniques.size(); n++) {
				if (isbSearch == null || "".equals(isbSearch)) {
					if (bidSearch != null && !"".equals(bidSearch) && bidSearch.equals(scannedUniques.get(n).getBid())) {
						exist = true;
					}
				} else if (isbSearch.equals(scannedUniques.get(n).getIsbn())) {
					exist = true;
				}
			}
			if (exist == false) {
				ScanBook scanBook = new ScanBook();
				scanBook.setIsbn(scannedBooks.get(m).getIsbn());
				scanBook.setName(scannedBooks.get(m).getName());
				scanBook.setBid(scannedBooks.get(m).getBid());
				scanBook.setUpdateResultStatus(scannedBooks.get(m).getUpdateResultStatus());
				scannedUniques.add(scanBook);
			}
		}

		// Any entry with status 1 or 2 overwrites its merged copy's status, the later one winning,
		// so the merged status need not come from the first copy.
		for (int n = 0; n < scannedBooks.size(); n++) {
			int statusSearch = scannedBooks.get(n).getUpdateResultStatus();
			if (statusSearch == 1 || statusSearch == 2) {
				for (int i = 0; i < scannedUniques.size(); i++) {
					String isbnSearch = scannedBooks.get(n).getIsbn();
					if(isbnSearch == null || "".equals(isbnSearch)) {
						if (scannedBooks.get(n).getBid() != null && !"".equals(scannedBooks.get(n).getBid()) && scannedBooks.get(n).getBid().equals(scannedUniques.get(i).getBid())) {
							scannedUniques.get(i).setUpdateResultStatus(statusSearch);
							break;
						}
					} else if (scannedBooks.get(n).getIsbn().equals(scannedUniques.get(i).getIsbn())) {
						scannedUniques.get(i).setUpdateResultStatus(statusSearch);
						break;
					}
				}
			}
		}

		// E.g. [X status 1, X status 2, bid B status 0] gives two books: X ends at 2 and B stays
		// 0, so 1 identified and 1 unidentified.
		bookCount = scannedUniques.size();
		if (bookCount >= maxBooks) {
			maxScanBookView.setVisibility(View.VISIBLE);
		}

		int identifiedCount = 0;
		int notIdentifiedCount = 0;

		// Statuses 1 to 4 count as identified and -1 or 0 as unidentified; 5 (network failure) and
		// 6 (pending) are in neither count.
		for (int i = 0; i < scannedUniques.size(); i++) {
			if (scannedUniques.get(i).getUpdateResultStatus() == 1
					|| scannedUniques.get(i).getUpdateResultStatus() == 2
					|| scannedUniques.get(i).getUpdateResultStatus() == 3
					|| scannedUniques.get(i).getUpdateResultStatus() == 4) {
				identifiedCount = identifiedCount + 1;
			} else if (scannedUniques.get(i).getUpdateResultStatus() == -1 || scannedUniques.get(i).getUpdateResultStatus() == 0) {
				notIdentifiedCount = notIdentifiedCount + 1;
			}
		}

		updateCounts(identifiedCount, notIdentifiedCount);
	}

	/**
	 * Runs on a worker thread and reports through message type 1 with {title, status, index, isbn,
	 * bid, cover, source}; the new entry is already in scannedBooks, so a second match means an
	 * earlier copy of this ISBN exists.
	 */
	private void queryBookInfo(final String isbn, final int index) {

		String isbnSearch = isbn;
		String result = "-1";
		String title = "";

		int sameBookPos = 0;
		int count = 0;
		// sameBookPos remembers the first copy; its status decides 2 (earlier copy had status 1)
		// or 3 (any other status).
		for (int i = 0; i < scannedBooks.size(); i++) {
			String temp = scannedBooks.get(i).getIsbn();
			if (temp != null && !"".equals(temp) && temp.equals(isbnSearch)) {
				if (count == 0) {
					sameBookPos = i;
				}
				count = count + 1;
				if (count >= 2) {
					if (scannedBooks.get(sameBookPos).getUpdateResultStatus() == 1) {
						result = "2";
					} else {
						result = "3";
					}
					String sameTitle = scannedBooks.get(sameBookPos).getName();
					if (sameTitle != null && !"".equals(sameTitle)) {
						// An earlier copy that already has a title answers at once with its bid
						// and cover, without a request.
						String[] arguments = {sameTitle, result, index + "", isbn, scannedBooks.get(sameBookPos).getBid(), scannedBooks.get(sameBookPos).getUrl(), ""};
						System.out.println("index1 = " + sameBookPos + "  " + scannedBooks.get(sameBookPos).getUrl());
						sendResultMessage(1, arguments);
						return;
					}
				}
			}
		}

		// Without a titled copy the duplicate status "2"/"3" (or "-1") is kept and a request is
		// still made; the trailing "net" tags the reply as coming from the server.
		String[] arguments = {title, result, index + "", isbn, "", "", "net"};
		BookInfoParser bookInfoParser = new BookInfoParser();
		String url = "http://203.0.113.1/index.php/api2/book/scan/isbn/" + isbn;
		// The parser is read right after request returns, so the code depends on the call filling
		// it before returning.
		HttpManager.getInstance(this).request(url, bookInfoParser, this);

		bookInfoParser.setIsbn(isbn);
		// A request error reports status 5, which the adapter shows as a network-error label.
		if (bookInfoParser.getErrorMessage() != null) {
			arguments[1] = "5";
			sendResultMessage(1, arguments);
		} else {
			// Server code 0 gives 0 and code 1 gives 1 unless a duplicate was found, when code 0
			// keeps the duplicate status and code 1 becomes 4; code 2 always gives 2, and other
			// codes keep the prior value. E.g. earlier copy status 1 and code 1: "2" becomes "4".
			if (bookInfoParser.getResultCode() != null && !"".equals(bookInfoParser.getResultCode())) {
				if ("0".equals(bookInfoParser.getResultCode())) {
					if (!"2".equals(result) && !"3".equals(result)) {
						result = "0";
					}
				} else if ("1".equals(bookInfoParser.getResultCode())) {
					if (!"2".equals(result) && !"3".equals(result)) {
						result = "1";
					} else {
						result = "4";
					}
				} else if ("2".equals(bookInfoParser.getResultCode())) {
					result = "2";
				}
			}
			arguments[0] = bookInfoParser.getTitle();
			arguments[1] = result;
			arguments[4] = bookInfoParser.getBid();
			bookInfoParser.setUpdateResultStatus(Integer.valueOf(result));
			arguments[5] = bookInfoParser.getUrl();
			sendResultMessage(1, arguments);
		}
	}

	/**
	 * Lookup for a book chosen on the search screen, replied through message type 2 as {title,
	 * status, index}; msgodr is the bid and bids the entry's ISBN, as ManualLookupThread passes
	 * them.
	 */
	final void checkBookByBid(final String msgodr, final int index, final String bids) {
		String resultStatus = "-1";
		int sameBooksCount = 0;
		String isbnSearch = bids;
		// An entry counts when its ISBN equals the given ISBN, or, when it lacks that match, when
		// its bid equals msgodr; unlike queryBookInfo, the status comes from the entry where the
		// second match happens.
		for (int i = 0; i < scannedBooks.size(); i++) {
			String isbnSingle = scannedBooks.get(i).getIsbn();
			if (isbnSingle != null && !"".equals(isbnSingle) && isbnSingle.equals(isbnSearch)) {
				sameBooksCount = sameBooksCount + 1;
				if (sameBooksCount >= 2) {
					if (scannedBooks.get(i).getUpdateResultStatus() == 1) {
						resultStatus = "2";
					} else {
						resultStatus = "3";
					}
					if (scannedBooks.get(i).getName() != null && !"".equals(scannedBooks.get(i).getName())) {
						String[] argument = {scannedBooks.get(i).getName(), resultStatus, "" + index};
						sendResultMessage(2, argument);
						return;
					}
				}
			} else {
				String bidSingle = scannedBooks.get(i).getBid();
				if (bidSingle != null && !"".equals(bidSingle) && bidSingle.equals(msgodr)) {
					sameBooksCount = sameBooksCount + 1;
					if (sameBooksCount >= 2) {
						if (scannedBooks.get(i).getUpdateResultStatus() == 1) {
							resultStatus = "2";
						} else {
							resultStatus = "3";
						}
						if (scannedBooks.get(i).getName() != null && !"".equals(scannedBooks.get(i).getName())) {
							// 过滤ISBN相同的书籍后继续筛选编号是否相同
							String[] argument = {scannedBooks.get(i).getName(), resultStatus, "" + index};
							sendResultMessage(2, argument);
							return;
						}
					}
				}
			}
		}

		// On a request error the reply keeps an empty title and the status found so far, -1 or a
		// duplicate code, not 5.
		String[] arguments = {"", resultStatus, "" + index, ""};
		BookInfoParser bookInfoParser = new BookInfoParser();
		String url = "http://203.0.113.1/index.php/api2/book/check?bid=" + msgodr;
		HttpManager.getInstance(this).request(url, bookInfoParser, this);

		if (bookInfoParser.getErrorMessage() != null) {
			sendResultMessage(2, arguments);
		} else {

			// Server codes map to statuses just as in queryBookInfo.
			if (bookInfoParser.getResultCode() != null && !"".equals(bookInfoParser.getResultCode())) {
				if ("0".equals(bookInfoParser.getResultCode())) {
					if (!"2".equals(resultStatus) && !"3".equals(resultStatus)) {
						resultStatus = "0";
					}
				} else if ("1".equals(bookInfoParser.getResultCode())) {
					if (!"2".equals(resultStatus) && !"3".equals(resultStatus)) {
						resultStatus = "1";
					} else {
						resultStatus = "4";
					}
				} else if ("2".equals(bookInfoParser.getResultCode())) {
					resultStatus = "2";
				}
			}
			arguments[0] = bookInfoParser.getTitle();
			arguments[1] = resultStatus;
			System.out.println("" + bookInfoParser.toString());
			sendResultMessage(2, arguments);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2021 from the search screen is handled; the request code is not
		// checked.
		if (resultCode == 2021) {
			if (bookCount >= maxBooks) {
				maxScanBookView.setVisibility(View.VISIBLE);
			} else {
				String isbn = data.getStringExtra("");
				String bid = data.getStringExtra("");
				ScanBook scanBook = new ScanBook();
				if (isbn != null && !"".equals(isbn)) {
					scanBook.setIsbn(isbn);
				}
				if (bid != null && !"".equals(bid)) {
					scanBook.setBid(bid);
				}
				scanBook.setStatus(1);
				// A bid places the book in manualBooks, otherwise in scanBooks, which decides
				// whether joinBids or joinIsbns sends it on.
				if (bid != null && !"".equals(bid)) {
					manualBooks.add(scanBook);
				} else {
					scanBooks.add(scanBook);
				}
				scannedBooks.add(scanBook);

				// Called here directly since onActivityResult already runs on the UI thread.
				recountBooks();

				// Same index numbering as handleIsbn; the lookup then runs on its own thread.
				int index = scanCount + 1;
				scanCount = scanCount + 1;
				new ManualLookupThread(this, bid, index, isbn).start();
			}
		}
	}

	/**
	 * Posts a lookup reply to ScanMessageHandler on the main looper with the array as obj;
	 * negative types become -1, which the handler ignores.
	 */
	protected void sendResultMessage(int resultType, String[] arr) {
		int messageType = resultType;
		if (messageType < 0) {
			messageType = -1;
		}
		Message message = Message.obtain(messageHandler, messageType, arr);
		if (message != null) {
			message.sendToTarget();
		}
	}

	/**
	 * Opens the database through the helper when the table check reports no table.
	 */
	public void initDatabase() {
		if (!tableExists("")) {
			dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Stores one looked-up entry as a row; index and status are saved as text, and isScan holds
	 * the source tag ("scan" or "search") that loadBooksFromDb uses to choose a list.
	 */
	public void saveBook(int index, String isbn, String bid, String name, int isKnown, String imgUrl, String isScan) {
		ContentValues values = new ContentValues();

		values.put("", index + "");
		values.put("", isbn);
		values.put("", bid);
		values.put("name", name);
		values.put("ifKnown", isKnown + "");
		values.put("isScan", isScan);
		// The img column is written only when the helper's version is above 1, the same condition
		// loadBooksFromDb checks before reading it.
		if (dbHelper.getDbVersion() > 1) {
			values.put("img", imgUrl);
		}
		dbHelper.getWritableDatabase().insert("", null, values);
	}

	/**
	 * Recreates entries from every stored row in table order and appends each to scannedBooks plus
	 * scanBooks or manualBooks; a non-numeric ifKnown value makes parseInt throw.
	 */
	public void loadBooksFromDb() {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from isbn", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScanBook scanBook = new ScanBook();

			int indexIndex = cursor.getColumnIndex("");
			scanBook.setIsbn(cursor.getString(cursor.getColumnIndex("")));
			scanBook.setBid(cursor.getString(cursor.getColumnIndex("")));
			scanBook.setName(cursor.getString(cursor.getColumnIndex("name")));
			scanBook.setUpdateResultStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ifKnown"))));
			// Rows tagged "scan" return to scanBooks; every other tag goes to manualBooks.
			if ("scan".equals(cursor.getString(cursor.getColumnIndex("isScan")))) {
				scanBooks.add(scanBook);
			} else {
				manualBooks.add(scanBook);
			}
			// getColumnIndex returns -1 for a missing column, so the cover is read only when the
			// column exists; a null cover becomes "".
			int imgIndex = cursor.getColumnIndex("img");
			if (dbHelper.getDbVersion() > 1 && imgIndex >= 0) {
				String imgStr = cursor.getString(imgIndex);
				if (imgStr == null) {
					imgStr = "";
				}
				scanBook.setUrl(imgStr);
			}
			cursor.moveToNext();
			scannedBooks.add(scanBook);
		}
	}

	public void clearDbTable() {
		// A null where clause deletes every row of the table.
		dbHelper.getReadableDatabase().delete("", null, null);
	}

	/**
	 * Counts matching names in sqlite_master after trimming; a null name or any query exception
	 * yields false.
	 */
	public boolean tableExists(String table) {
		if (table != null) {
			try {
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select count(*) as c from sqlite_master where type ='table' and name = ? ", new String[]{table.trim()});
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						return true;
					}
				}
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * A count of 0 leaves its text as it was, since only positive counts are written.
	 */
	public void updateCounts(int ident, int notIdent) {
		identifiedNumText = (TextView) findViewById(R.id.tvIdentifiedNum);
		unidentifiedNumText = (TextView) findViewById(R.id.tvUnIdentifiedNum);
		showContinueButton(ident);
		if (ident > 0) {
			identifiedNumText.setText("" + ident + "");
		}
		if (notIdent > 0) {
			unidentifiedNumText.setText("" + notIdent + "");
		}
	}

	/**
	 * Receives the identified count, so the hint appears only when that count is exactly 1.
	 */
	private void showContinueButton(int status) {
		if (status == 1) {
			continueText.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new ContinueLoadThread(this));
			thread.start();
		}
	}

	/**
	 * Hides the edge line and shows the book box, shade, cover background and spinner; the spinner
	 * stays until a type-1 reply hides it.
	 */
	private void setBottomPanelVisible(boolean visible) {
		if (visible) {
			// 隐藏边线
			findViewById(R.id.activity_capture_bottom).setVisibility(View.INVISIBLE);
			// 显示扫描箱
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setBackgroundColor(getResources().getColor(R.color.scan_book_bg));
			findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
			findViewById(R.id.shade).setVisibility(View.VISIBLE);
			coverBgImage.setVisibility(View.VISIBLE);

			setLoadingVisible(true);
		} else {
			findViewById(R.id.activity_capture_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.llBottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.shade).setVisibility(View.GONE);
			coverBgImage.setVisibility(View.INVISIBLE);
			
			setLoadingVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		Parameters params;
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;

		// Changing flash mode needs an open camera, which exists only between onResume and
		// onPause.
		case R.id.ivLight:
			if (!flashOn) {
				params = camera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				lightButton.setImageResource(R.drawable.icon_light_off);
				flashOn = true;
			} else {
				params = camera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				lightButton.setImageResource(R.drawable.icon_light_on);
				flashOn = false;
			}
			camera.setParameters(params);
			break;

		case R.id.btnUploadView:
			// Joining the ISBNs and bids must happen before resetState, which empties the lists
			// they are built from.
			if (scannedBooks.size() > 0) {
				TCAgent.onEvent(CaptureActivity2.this, PageNames.ADD_BOOK_EVENT, PageNames.ADD_BOOK_EVENT);

				Intent intent = new Intent(CaptureActivity2.this, ScanResultActivity.class);
				String isbns = joinIsbns();
				String bids = joinBids();
				if (isbns == null) {
					isbns = "";
				}
				if (bids == null) {
					bids = "";
				}
				intent.putExtra("com.quarivio.client.shaishufang.isbns", isbns);
				intent.putExtra("com.quarivio.client.shaishufang.bids", bids);
				// Clears the stored table too, so this scan will not be reloaded when the screen
				// opens again.
				resetState();
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.scanfirst), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnAddOldBooks:
			startActivityForResult(new Intent(this, ManualSearchActivity.class), 2020);
			break;

		// onBackPressed may show the discard dialog when entries exist, on top of the create
		// screen just started.
		case R.id.btnAddNewBooks:
			startActivity(new Intent(this, BookCreateActivity.class));
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/** Loads the books of the unfinished scan kept in the database into the list. */
	static class LoadBooksTask implements Runnable {
		private final CaptureActivity2 activity;

		LoadBooksTask(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.refreshBookList();
		}
	}

	/** Mimics continuous focusing: each focus result asks for the next one a second later. */
	static class AutoFocusListener implements Camera.AutoFocusCallback {
		private final CaptureActivity2 activity;

		AutoFocusListener(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The next focus request is posted one second later on the UI thread through
			// messageHandler.
			activity.messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The camera may have been released during that second, so both fields are
					// checked first.
					if (activity.camera != null && activity.cameraActive) {
						activity.camera.autoFocus(AutoFocusListener.this);
					}
				}
			}, 1000);
		}
	}

	/**
	 * Lookup results on the UI thread: what 1 is a scanned ISBN {title, status, index, isbn, bid,
	 * cover, source}, what 2 a book added by search {title, status, index, ...}.
	 */
	static class ScanMessageHandler extends Handler {
		private final CaptureActivity2 activity;

		ScanMessageHandler(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies with another type (such as -1 from sendResultMessage) and anything arriving
			// after exit are dropped.
			if (activity.exiting || (msg.what != 1 && msg.what != 2)) {
				return;
			}
			String[] arr = (String[]) msg.obj;
			// Type 1 hides the spinner and stores the cover; type 2 has no cover and is tagged
			// "search".
			if (msg.what == 1) {
				activity.setLoadingVisible(false);
				activity.updateLastBook(arr[2], arr[0], arr[1], arr[5], "scan");
			} else {
				activity.updateLastBook(arr[2], arr[0], arr[1], "", "search");
			}
			activity.recountBooks();
			activity.uploadTextView.setText(activity.getString(R.string.set_liabrary));
			// updateLastBook changed the newest entry, so only the last item is redrawn and
			// scrolled to.
			int last = activity.bookAdapter.getItemCount() - 1;
			if (last >= 0) {
				activity.bookAdapter.notifyItemChanged(last);
				activity.horizontalRecyclerView.smoothScrollToPosition(last);
			}
		}
	}

	/** The row of scanned books: cover (or the default one with the title), and its state. */
	static class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
		private final CaptureActivity2 activity;

		BookListAdapter(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BookHolder(LayoutInflater.from(activity).inflate(R.layout.bookimages_item, parent, false));
		}

		@Override
		public void onBindViewHolder(BookHolder holder, int position) {
			ScanBook book = activity.scannedBooks.get(position);
			int status = book.getUpdateResultStatus();
			// A book still waiting for its lookup (6) stays hidden until the result arrives.
			holder.itemView.setVisibility(status == 6 ? View.GONE : View.VISIBLE);
			// Statuses 2 to 4 are repeats and get the rescan background; status 1 hides the title,
			// and other statuses show an empty title with a hint.
			holder.rescanBg.setVisibility(status >= 2 && status <= 4 ? View.VISIBLE : View.INVISIBLE);
			holder.titleView.setVisibility(status == 1 ? View.INVISIBLE : View.VISIBLE);
			holder.titleView.setText(status == 5 ? "网络异常" : status >= 2 && status <= 4 ? "重复扫描" : "");
			holder.titleView.setHint("未识别");
			String url = book.getUrl();
			// An empty address or the server's placeholder image falls back to the default cover,
			// labelled with the name or, when none, the ISBN.
			if (TextUtils.isEmpty(url) || "http://bookshelf.example/assets/books/none.png".equals(url)) {
				holder.coverView.setImageResource(R.mipmap.book_default_corver);
				holder.coverName.setVisibility(View.VISIBLE);
				holder.coverName.setText(TextUtils.isEmpty(book.getName()) ? book.getIsbn() : book.getName());
			} else {
				holder.coverName.setVisibility(View.INVISIBLE);
				activity.imageloader.displayImage(url, holder.coverView, activity.options);
			}
		}

		@Override
		public int getItemCount() {
			return activity.scannedBooks.size();
		}

		/**
		 * Holds the four views of one row item, looked up once at creation.
		 */
		static class BookHolder extends RecyclerView.ViewHolder {
			final ImageView coverView;
			final TextView titleView;
			final TextView coverName;
			final View rescanBg;

			BookHolder(View itemView) {
				super(itemView);
				coverView = (ImageView) itemView.findViewById(R.id.ivImageItem);
				titleView = (TextView) itemView.findViewById(R.id.tvTitle);
				coverName = (TextView) itemView.findViewById(R.id.tvCoverName);
				rescanBg = itemView.findViewById(R.id.reScanBg);
			}
		}
	}

	/** Leaving without saving: the kept scan is deleted and the screen closes. */
	static class DiscardPositiveListener implements DialogInterface.OnClickListener {
		private final CaptureActivity2 activity;

		DiscardPositiveListener(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The stored table is deleted before finishing, so the next start does not reload this
			// scan; exiting makes late replies drop.
			activity.clearDbTable();
			activity.exiting = true;
			activity.scannedBooks.clear();
			activity.finish();
			activity.overridePendingTransition(0, R.anim.activity_out_from_top);
		}
	}

	/** Staying: the dialog just closes. */
	static class DiscardNeutralListener implements DialogInterface.OnClickListener {
		DiscardNeutralListener(CaptureActivity2 activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Looks the scanned code up off the UI thread; frames stay dropped (decoding) for the lookup
	 * and two seconds more, so one code held up to the camera is not added on every frame.
	 */
	static class BarcodeLookupThread extends Thread {
		private final CaptureActivity2 activity;
		private final String code;

		BarcodeLookupThread(CaptureActivity2 activity, String code) {
			this.activity = activity;
			this.code = code;
		}

		@Override
		public void run() {
			activity.handleIsbn(code);
			// An interrupt only shortens the pause; decoding is still cleared afterwards.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			activity.decoding = false;
		}
	}

	/**
	 * Posted from handleIsbn when the trimmed code is empty; shows a long toast.
	 */
	static class EmptyCodeTask implements Runnable {
		private final CaptureActivity2 activity;

		EmptyCodeTask(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(activity, "返回编码结果为空!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posted when the code is not a 13-character valid ISBN; asks for a rescan.
	 */
	static class InvalidIsbnTask implements Runnable {
		private final CaptureActivity2 activity;

		InvalidIsbnTask(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Toast.makeText(activity, "不是有效的ISBN码，请重新扫描", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posted when bookCount has reached maxBooks; shows the limit notice instead of adding the
	 * book.
	 */
	static class MaxBooksReachedTask implements Runnable {
		private final CaptureActivity2 activity;

		MaxBooksReachedTask(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.maxScanBookView.setVisibility(View.VISIBLE);
		}
	}

	/** A new code joined the list: the bottom panel shows it while its lookup runs. */
	static class BookAddedTask implements Runnable {
		private final CaptureActivity2 activity;

		BookAddedTask(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The panel appears first, then the recount and a full refresh show the pending entry.
			activity.setBottomPanelVisible(true);
			activity.recountBooks();
			activity.bookAdapter.notifyDataSetChanged();
		}
	}

	/** Looks up a book added through search: by its bid when it has one, else by its ISBN. */
	static class ManualLookupThread extends Thread {
		private final CaptureActivity2 activity;
		private final String bid;
		private final int index;
		private final String isbn;

		ManualLookupThread(CaptureActivity2 activity, String bid, int index, String isbn) {
			this.activity = activity;
			this.bid = bid;
			this.index = index;
			this.isbn = isbn;
		}

		@Override
		public void run() {
			// The entry's ISBN goes in as checkBookByBid's third argument, used there to match
			// earlier entries.
			if (!TextUtils.isEmpty(bid)) {
				activity.checkBookByBid(bid, index, isbn);
			} else {
				activity.queryBookInfo(isbn, index);
			}
		}
	}

	/** The "continue scanning" hint stays a second, then fades out over three. */
	static class ContinueLoadThread implements Runnable {
		private final CaptureActivity2 activity;

		ContinueLoadThread(CaptureActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// The wait happens on this background thread; the fade must start on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Animation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(3000);
					activity.continueText.startAnimation(animation);
					activity.continueText.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
}
