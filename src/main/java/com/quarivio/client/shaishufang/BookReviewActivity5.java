/*
 * Lets the user compose a book review as an ordered list of blocks (text, quote, image, book)
 * inside contentContainer, alongside a title, a star rating and a disclose checkbox, and posts it
 * to the server. Drafts pass through BookReviewRecoverModel: buildDraftModel reads the blocks back
 * into models, the model is kept as JSON under the prefs key BOOK_REVIEW_DRAFT or in the
 * instance-state Bundle, and restoreDraft and fillFromDraft rebuild blocks from it. Each block
 * view carries a String kind tag and its BookReviewModel under R.id.tag_view_object. That model
 * object is the state shared by draft saving, image upload and submission. New blocks go after the
 * focused text or quote block and split its text at the cursor, and removing a block merges the
 * text blocks on either side. While the screen is alive, a process-wide uncaught-exception handler
 * saves a crash draft before the process ends.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookReviewModel;
import com.quarivio.client.shaishufang.model.BookReviewPostModel;
import com.quarivio.client.shaishufang.model.BookReviewRecoverModel;
import com.quarivio.client.shaishufang.model.BookReviewTypeModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.UploadImageModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.corebusiness.AddBookBySearchActivity;
import com.quarivio.client.shaishufang.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.view.BottomPickerPopupWindow;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Implements OnClickListener so a single onClick switch serves the header, toolbar and shortcut
 * views; uid, imageloader, options and sAllActivities used below are inherited from BaseActivity.
 */
public class BookReviewActivity5 extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    /**
     * Disclose flag: sent as 1 when checked and 0 otherwise, and kept in drafts.
     */
    private CheckBox openCheck;
    /**
     * Star score; submission truncates the float rating to an int, drafts store it unchanged, and
     * a positive value shows the reset icon.
     */
    private RatingBar ratingBar;
    /**
     * Holds the review blocks in order; the loops that read, submit or remove blocks start at
     * index 1, so child 0 never counts as a block.
     */
    private LinearLayout contentContainer;
    private EditText titleEdit;
    /**
     * Book the review is about, taken from the "book" intent extra or adopted from a recovered
     * draft; submission refuses to post while it is null and parses its bid as an int.
     */
    private BookModel book;
    private ScrollView scrollView;
    /**
     * Display URL of each image block added so far; its size enforces the nine-image limit in
     * openImagePicker, and deleting an image removes its entry by value.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private static final String logTag = BookReviewActivity5.class.getSimpleName();
    /**
     * From the "isDifferentBook" extra; when it is set and both a current book and a draft book
     * exist, restoreDraft refills the draft without asking.
     */
    private boolean differentBook;
    /**
     * Marked selected whenever a quote block is created.
     */
    private View quoteButton;
    /**
     * Set by exitActivity so the next onBackPressed finishes the screen instead of offering to
     * save a draft.
     */
    private boolean exitConfirmed = false;
    /**
     * Handler installed before this screen; the crash handler chains to it, and onDestroy
     * reinstalls it.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private Thread.UncaughtExceptionHandler crashHandler;

    /**
     * Order matters here: the views must exist before a draft is applied, because restoring writes
     * into the rating bar, checkbox and container. On a fresh start, a draft passed in the intent
     * takes precedence over the one in prefs, and with neither an empty text block is appended.
     * When savedInstanceState is non-null nothing is restored here, because onRestoreInstanceState
     * rebuilds the blocks from the Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SSFLog.i(logTag, "onCreate");
        setContentView(R.layout.activity_book_review5);
        book = (BookModel)getIntent().getSerializableExtra("book");
        differentBook = getIntent().getBooleanExtra("isDifferentBook", false);

        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler until this screen is destroyed: on any uncaught
        // exception the current blocks are written out as a crash draft (saveType -1), then every
        // tracked activity is finished, the previous handler is called and the process is killed.
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                writeCrashLog();

                SSFLog.i(logTag, "uncaughtException-----------------------------------------------------------");
                e.printStackTrace();


                // A Toast needs a thread with a Looper, so a throwaway thread prepares one and
                // loops to show the message while the crashing thread goes on to finish the
                // activities.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(getApplicationContext(), "异常退出，已保存草稿" , Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }.start();


                // Tracked activities are finished before the previous handler runs; the kill and
                // exit below run only if that handler returns.
                finishAllActivities();
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(t, e);
                }
                //杀死进程
                android.os.Process.killProcess(android.os.Process.myPid());
                //退出虚拟机
                System.exit(0);

            }
        };
        // Installed before the views are built; onDestroy undoes this only while this handler is
        // still the default.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        initHeader();
        initViews();
        initBottomBar();

        if (savedInstanceState == null){

            BookReviewRecoverModel darftModel = (BookReviewRecoverModel)getIntent().getSerializableExtra("reviewRecoverModel");

            if (darftModel != null){
                restoreDraft(darftModel);
                return;
            }
            // An empty string means no stored draft. restoreDraft also accepts a null model and
            // then appends a blank text block.
            String stringValue = AppPrefs.getString(this, "BOOK_REVIEW_DRAFT", "");

            if (!TextUtils.isEmpty(stringValue)){

                SSFLog.i(logTag, "stringValue--" + stringValue);

                restoreDraft(JsonUtils.fromJson(stringValue, BookReviewRecoverModel.class));
            }else {

                AppPrefs.putString(this, "BOOK_REVIEW_DRAFT", "");

                appendText(null);
            }
        }

    }


    /**
     * Finishes every activity in the inherited static sAllActivities list and then clears it; if
     * the list changes during the loop, the ConcurrentModificationException ends the loop early
     * and the list is not cleared.
     */
    private void finishAllActivities(){
        LinkedList<Activity> allActivities = sAllActivities;
        try {
            if (allActivities != null){
                for (Activity activity : sAllActivities) {
                    activity.finish();
                }
                sAllActivities.clear();
            }
        }catch (ConcurrentModificationException e){
            return;
        }
    }

    /**
     * Runs after onCreate when the activity is re-created; the model that onSaveInstanceState
     * stored under "reviewRecoverModel" is filled in without a prompt.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SSFLog.i(logTag, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            BookReviewRecoverModel recoverModel = (BookReviewRecoverModel) savedInstanceState.getSerializable("reviewRecoverModel");
            fillFromDraft(recoverModel);
        }
    }



    /**
     * Decides how a stored draft comes back. A null draft, a draft with no blocks, or an
     * effectively empty one (zero stars, unchecked, no title and one empty text block) just gets a
     * blank text block. Crash drafts, and drafts where differentBook is set and both books exist,
     * are refilled silently. Otherwise the draft's book is adopted when none came in, and the user
     * is asked whether to continue.
     */
    private void restoreDraft(final BookReviewRecoverModel model){
        if (model == null){
            appendText(null);
            return;
        }
        final BookModel recoverBook = model.getBook();
        final ArrayList<BookReviewModel> list = model.getList();
        if (list == null || list.size() < 1){
            appendText(null);
            return;
        }

        if (model.getStarNum() == 0
                && !model.isChecked()
                && TextUtils.isEmpty(model.getTitle())
                && list.size() == 1){
            BookReviewModel draftModel = list.get(0);
            if ("text".equals(draftModel.getType_value().getType())
                    && TextUtils.isEmpty(draftModel.getType_value().getValue())){
                appendText(null);
                return;
            }
        }

        if (BookReviewRecoverModel.SAVE_BY_CRASH == model.getSaveType()){
            fillFromDraft(model);
            return;
        }

        if (recoverBook != null && book != null && differentBook){
            fillFromDraft(model);
            return;
        }else{
            // The draft's book is used only when the intent brought none, and the header is then
            // refreshed to show its name.
            if (book == null && recoverBook != null){
                book = recoverBook;
                updateHeaderTitle();
            }

            // The prompt adds the draft's save time as yyyy-MM-dd HH:mm:ss only when the stored
            // timestamp is positive, and it cannot be dismissed without a choice; choosing no
            // starts blank and does not clear prefs at this point.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("是否要继续编辑上一个草稿?" + ((model.getTimeStamp().longValue()>0)? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(model.getTimeStamp().longValue())) : ""))
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            appendText(null);
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fillFromDraft(model);
                        }
                    })
                    .show();

        }

    }

    /**
     * Sets the header controls and then appends one block per list entry in list order,
     * dispatching on the type string; entries of any other type are skipped. Blocks are appended,
     * not inserted at the focus point. The progress dialog opens and closes within this same
     * synchronous pass, and an empty list yields one blank text block.
     */
    private void fillFromDraft(BookReviewRecoverModel model){

        // Setting the rating fires the rating listener, so the reset icon's visibility follows the
        // restored score.
        ratingBar.setRating(model.getStarNum());
        openCheck.setChecked(model.isChecked());
        titleEdit.setText(model.getTitle());

        final ArrayList<BookReviewModel> list = model.getList();

        SSFLog.i(logTag, "rebuildList");

        if (list != null && list.size() > 0){
            ProgressDialog mProgressDialog = ProgressDialog.show(this, null, "恢复草稿中...");
            int size = list.size();
            for (int i = 0; i < size; i++){
                BookReviewModel reviewModel = list.get(i);
                SSFLog.d(logTag, reviewModel.toString());
                switch (reviewModel.getType_value().getType()){
                    case "text":
                        addEditItem(reviewModel);
                        break;
                    case "image":
                        // Restored images are shown without a progress dialog; an image whose
                        // model already holds a server id is not uploaded again, because
                        // uploadImage returns early for it.
                        addImageItem(reviewModel, false);
                        break;
                    case "book":
                        addBookItem(reviewModel);
                        break;
                    case "quote":
                        addQuoteItem(reviewModel);
                        break;
                }

            }
            mProgressDialog.cancel();
        }else{
            appendText(null);
        }
    }



    /**
     * The close icon goes through onBackPressed, the update icon submits, and tapping the header
     * bar itself scrolls the content near the top.
     */
    private void initHeader(){
        View includeHead = findViewById(R.id.iHead);
        includeHead.setOnClickListener(this);
        ImageView ivBack = (ImageView)includeHead.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivBack.setImageResource(R.mipmap.icon_close_x);
        titleView = (TextView)findViewById(R.id.includeTvTitle);
        updateHeaderTitle();

        ImageView ivUpdate = (ImageView)includeHead.findViewById(R.id.ivUpdate);
        ivUpdate.setImageResource(R.mipmap.icon_close_y);
        ivUpdate.setVisibility(View.VISIBLE);
        ivUpdate.setOnClickListener(this);
    }

    /**
     * Shows the book's name, or the fixed heading when no book is known; restoreDraft calls it
     * again after adopting a draft's book.
     */
    private void updateHeaderTitle(){
        SSFLog.i(logTag, "bookIntent--" + book);
        if (book != null){
            titleView.setText(book.getName());
        }else {
            titleView.setText("写书评");
        }

    }

    private void initViews(){
        contentContainer = (LinearLayout) findViewById(R.id.llContainer);
        openCheck = (CheckBox)findViewById(R.id.cbIsOpen);
        findViewById(R.id.llChecked).setOnClickListener(this);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        final View restBar = findViewById(R.id.ivRestRatingBar);
        restBar.setVisibility(View.INVISIBLE);
        restBar.setOnClickListener(this);
        // The reset icon is shown only for a positive rating; tapping it sets the rating back to 0
        // through onClick, which hides the icon again.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0){
                    restBar.setVisibility(View.INVISIBLE);
                }else {
                    restBar.setVisibility(View.VISIBLE);
                }

            }
        });
        titleEdit = (EditText)findViewById(R.id.etTitle);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns on every change once the title reaches 50 characters; the hard limit of 51
                // is enforced only in submitReview.
                if (s != null && s.toString().length() >= 50){
                    Toast.makeText(BookReviewActivity5.this, getString(R.string.book_review_title_length_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // While the title has focus, the bottom toolbar and its divider are hidden, so the
        // block-inserting buttons cannot be used from the title.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    findViewById(R.id.line).setVisibility(View.GONE);
                    findViewById(R.id.llBottom).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.line).setVisibility(View.VISIBLE);

                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollview);


        findViewById(R.id.tvKeyTitle).setOnClickListener(this);
        findViewById(R.id.tvKeyContent).setOnClickListener(this);

    }

    /**
     * Saves a safety draft both into the Bundle and into prefs, so it survives either re-creation
     * of the activity or loss of the process.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SSFLog.i(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        saveDraft(outState, BookReviewRecoverModel.SAVE_SAFETY);
    }

    /**
     * Clears the prefs draft, builds a new model from the current blocks, tags it with saveType
     * and writes it back as JSON; returns the result of the prefs write. A null outState means
     * only prefs are written.
     */
    private boolean saveDraft(Bundle outState, int saveType){


        AppPrefs.putString(getApplicationContext(), "BOOK_REVIEW_DRAFT", "");

        BookReviewRecoverModel model  = buildDraftModel();

        if (outState != null)
            outState.putSerializable("reviewRecoverModel", model);
        if (book != null)
            model.setBook(book);
        model.setSaveType(saveType);
        String json = new Gson().toJson(model);
        SSFLog.i(logTag, "BOOK_REVIEW_DRAFT--" + json);

        return AppPrefs.putString(this, "BOOK_REVIEW_DRAFT", json);
    }


    /**
     * Runs inside the uncaught-exception handler: stores the crash draft JSON (saveType -1) in
     * prefs, and also writes it as a file on external storage.
     */
    private String writeCrashLog(){
        // Returns the name of the file written, or null when external storage is not mounted or
        // any step throws. The prefs draft is written before the file, so it is kept even when
        // writing the file fails.
        String fileName = null;

        StringBuffer sb = new StringBuffer();
        AppPrefs.putString(getApplicationContext(), "BOOK_REVIEW_DRAFT", "");

        BookReviewRecoverModel model  = buildDraftModel();
        if (book != null)
            model.setBook(book);
        model.setSaveType(BookReviewRecoverModel.SAVE_BY_CRASH);
        String json = new Gson().toJson(model);
        AppPrefs.putString(getApplicationContext(), "BOOK_REVIEW_DRAFT", json);
        sb.append(json);
        SSFLog.e(logTag, sb.toString());
        FileOutputStream fos = null;
        try {
            // Both branches leave the crash directory in place, and mkdirs creates the parent
            // folder when it is absent. The one log file is overwritten on each crash.
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/shaishufang");
                if (!dir.exists()){
                    dir.mkdirs();
                    File logDir = new File(Environment.getExternalStorageDirectory() + "/shaishufang/crash");
                    if (!logDir.exists())
                        logDir.mkdir();
                } else {
                    File logDir = new File(Environment.getExternalStorageDirectory() + "/shaishufang/crash");
                    if (!logDir.exists())
                        logDir.mkdir();
                }

                fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/shaishufang/crash/crash-book-review.log");
                fos.write(sb.toString().getBytes());
                fos.close();
                fileName = "crash-book-review.log";
            }
        } catch (Exception e) {
            SSFLog.e(logTag, "an error occured while writing file..." + e);
        }
        return fileName;
    }


    /**
     * Wires the bottom toolbar; the key button's selected state follows whether the soft keyboard
     * appears to be open.
     */
    private void initBottomBar(){
        View ivPic = findViewById(R.id.ivPic);
        ivPic.setSelected(false);
        ivPic.setOnClickListener(this);
        findViewById(R.id.ivBook).setOnClickListener(this);
        quoteButton = findViewById(R.id.ivQuote);
        quoteButton.setSelected(false);
        quoteButton.setOnClickListener(this);
        final View ivKey = findViewById(R.id.ivKey);
        ivKey.setSelected(false);
        ivKey.setOnClickListener(this);

        final RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.activity_book_review);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as open when the layout is more than 200 px shorter than the
                // window's root view; for example, a 1920 px root with an 1100 px layout gives
                // 820, which selects the key button.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff > 200) {
                    SSFLog.d(logTag, "Up");
                    ivKey.setSelected(true);
                }else{
                    SSFLog.d(logTag, "Down");
                    ivKey.setSelected(false);
                }
            }
        });
    }

    /**
     * 打开相册
     * */
    protected void openImagePicker(){

        // The limit of nine is counted from imagePaths, which includes both restored and newly
        // picked images.
        if (imagePaths.size() >= 9){
            Toast.makeText(this, "最多允许添加9张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();

        // The pick comes back to onActivityResult under request code 10010.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 10010);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    /**
     * Single click dispatch for the header, toolbar, rating reset, disclose row and the two
     * shortcut labels; the TCAgent calls record an event before each toolbar action.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.iHead:
                scrollView.scrollTo(0, 10);
                break;
            case R.id.ivPic:
                TCAgent.onEvent(this, "A09010200");
                openImagePicker();
                break;
            case R.id.ivBook:
                TCAgent.onEvent(this, "A09010300");
                showBookSourcePicker();
                break;
            case R.id.ivQuote:
                TCAgent.onEvent(this, "A09010400");
                showQuoteOptions();
                break;
            case R.id.ivKey:
                toggleKeyboard();
                break;
            case R.id.ivRestRatingBar:
                ratingBar.setRating(0);
                break;
            case R.id.llChecked:
                // The whole row toggles the checkbox, not only the box itself.
                openCheck.setChecked(!openCheck.isChecked());
                break;
            case R.id.tvKeyTitle:
                titleEdit.requestFocus();
                InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.tvKeyContent:
                focusLastItem();
                break;

            case R.id.ivUpdate:
                TCAgent.onEvent(this, "A09010100");
                submitReview();
                break;

        }
    }

    /**
     * 获取引言
     * */
    private void showQuoteOptions(){
        // OCR returns through request code 1008 with result code 1009, while manual entry
        // immediately inserts an empty quote block at the focus point.
        hideKeyboard();
        final BottomPickerPopupWindow picker = new BottomPickerPopupWindow(this);
        picker.showBottomChoice(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TCAgent.onEvent(BookReviewActivity5.this, "A09010401");
                                        picker.dismiss();
                                        Intent intent = new Intent(BookReviewActivity5.this, OcrActivity.class);
                                        intent.putExtra("from", BookReviewActivity5.class.getSimpleName());

                                        startActivityForResult(intent, 1008);

                                    }
                                }, "文字识别",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(BookReviewActivity5.this, "A09010402");
                        picker.dismiss();
                        BookReviewModel quoteModel = new BookReviewModel("quote");
                        insertQuoteItem(quoteModel);
                    }
                }, "手动输入", null, null);
    }


    /**
     * 收放键盘
     * */
    private void toggleKeyboard() {
        // Toggles the keyboard only when the title or some child of the container has focus; with
        // nothing focused it does nothing.
        InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!titleEdit.hasFocus()){
            for (int i=0; i < contentContainer.getChildCount(); i++){
                View childView = contentContainer.getChildAt(i);
                if (childView.hasFocus()){
                    systemService.toggleSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    return;
                }
            }

        }else {
            systemService.toggleSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 聚焦最后一项并弹出键盘
     * */
    private void focusLastItem() {
        // Focuses the container's last child and asks for the keyboard; this needs the container
        // to have at least one child.
        InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View lastChild = contentContainer.getChildAt(contentContainer.getChildCount()-1);
        lastChild.requestFocus();
        systemService.showSoftInput(lastChild, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * 提交书评
     * */
    private void submitReview(){
        // Validates before any network call: the title must be present and at most 51 characters,
        // and there must be at least one block that is not a lone empty EditText. The blocks are
        // then gathered, their combined text and quote length must be 1 to 9999, and a book must
        // be set. Each failure shows its message through the popup and returns without posting.
        hideKeyboard();

        final UpdatePopupWindow window = new UpdatePopupWindow(this);
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)){
            window.updateFailed(getString(R.string.book_review_title_no_null));
            return;
        }
        if (title.length() > 51){
            window.updateFailed(getString(R.string.book_review_title_length_limit));
            return;
        }

        // childCount includes index 0, so fewer than 2 means no blocks at all; with exactly 2, a
        // lone empty EditText at index 1 also counts as no content.
        int childCount = contentContainer.getChildCount();
        if (childCount < 2){
            window.updateFailed(getString(R.string.book_review_content_empty));
            return;
        }else if (childCount == 2){
            View childAt = contentContainer.getChildAt(1);
            if (childAt instanceof EditText){
                EditText editText = (EditText)childAt;
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s)){
                    window.updateFailed(getString(R.string.book_review_content_empty));
                    return;
                }
            }

        }

        final ArrayList<BookReviewTypeModel> list = new ArrayList<>();

        BookReviewPostModel postModel = new BookReviewPostModel();

        int type_text_length = 0;

        // Walks the blocks in order and skips views without a String tag. Empty text and quote
        // blocks are left out and not sent. Image and book blocks are sent with whatever value
        // their model holds, which for an image is the server id stored by uploadImage.
        for (int m=1; m < childCount; m++){
            View childView = contentContainer.getChildAt(m);
            Object viewTag  = childView.getTag();
            if (viewTag instanceof String){
                String tagString = (String)viewTag;
                BookReviewModel model = null;
                if (getString(R.string.tag_book_review_item_edit).equals(tagString)){
                    EditText etContent = (EditText)childView.findViewById(R.id.etContent);
                    Object etContentObjTag = etContent.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        String s = etContent.getText().toString();
                        if (TextUtils.isEmpty(s)){
                            continue;
                        }

                        model = (BookReviewModel)etContentObjTag;
                        // Writes the current text into the model shared with the view, so later
                        // reads of that model see it.
                        model.getType_value().setValue(s);
                        type_text_length = type_text_length + s.length();

                        SSFLog.i(logTag, model.toString());
                    }
                }else if (getString(R.string.tag_book_review_item_quote).equals(tagString)){
                    EditText etContent = (EditText)childView.findViewById(R.id.etContent);
                    Object etContentObjTag = etContent.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        String s = etContent.getText().toString();

                        if (TextUtils.isEmpty(s)){
                            continue;
                        }

                        model = (BookReviewModel)etContentObjTag;
                        model.getType_value().setValue(s);
                        type_text_length = type_text_length + s.length();

                        SSFLog.i(logTag, model.toString());
                    }

                }else if (getString(R.string.tag_book_review_item_pic).equals(tagString)){
                    Object etContentObjTag = childView.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        model = (BookReviewModel)etContentObjTag;

                        SSFLog.i(logTag, model.toString());
                    }
                }else if (getString(R.string.tag_book_review_item_book).equals(tagString)){
                    Object etContentObjTag = childView.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        model = (BookReviewModel)etContentObjTag;

                        SSFLog.i(logTag, model.toString());
                    }
                }
                if (model != null){
                    list.add(model.getType_value());
                }
            }

        }

        // Only text and quote characters count. For example, blocks of 4000 and 6000 characters
        // total 10000 and are rejected, and a review with only images or books totals 0 and is
        // rejected too.
        if (type_text_length >= 10000){
            window.updateFailed(getString(R.string.book_review_content_length_limit));
            return;
        }else if (type_text_length < 1){
            window.updateFailed(getString(R.string.book_review_no_text));
            return;
        }


        if (book == null){
            window.updateFailed("书籍异常");
            return;
        }
        // Needs its bid to be numeric; otherwise this throws.
        postModel.setBid(Integer.parseInt(book.getBid()));
        // The float rating is cast, so 3.5 stars are sent as 3.
        postModel.setScore((int)ratingBar.getRating());
        postModel.setDisclose(openCheck.isChecked()? 1:0);
        postModel.setTitle(titleEdit.getText().toString());

        // content is a JSON array of the type/value pairs in block order, not the full
        // BookReviewModel objects.
        String json = new Gson().toJson(list);
        SSFLog.i(logTag, "json:" + json);

        postModel.setContent(json);

        postReview(postModel, window);
    }

    /**
     * Posts the form fields. On a response whose error is empty it shows an auto-dismissing
     * success popup and sets result 100 with refresh and the new post id; when the popup closes it
     * clears the prefs draft, empties the container and exits without the save prompt. A non-empty
     * error is shown as a toast, and a null parsed result skips super.onSuccess.
     */
    private void postReview(BookReviewPostModel postModel, final UpdatePopupWindow popup) {
        String url = "/api2/bookpost/create?fmt=json";
        SSFLog.i(logTag, url);
        RequestParams params = new RequestParams();
        params.add("bid", String.valueOf(postModel.getBid()));
        params.add("title", postModel.getTitle());
        params.add("disclose", String.valueOf(postModel.getDisclose()));
        params.add("score", String.valueOf(postModel.getScore()));
        params.add("content", postModel.getContent());

        HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                BaseModel<StatusModel> result = JsonUtils.fromJson(response, new TypeToken<BaseModel<StatusModel>>(){});
                if (result != null){
                    if (TextUtils.isEmpty(result.getError())) {
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                AppPrefs.putString(BookReviewActivity5.this, "BOOK_REVIEW_DRAFT", "");

                                contentContainer.removeAllViews();

                                exitActivity();
                            }
                        });
                        popup.updateSuccessAutoDismiss("发表成功");

                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        intent.putExtra("book_post_id", result.getResult().getBook_post_id());
                        // The result is set at once, before the popup dismisses and the screen
                        // exits.
                        setResult(100, intent);
                    }else {
                        Toast.makeText(BookReviewActivity5.this, result.getError(), Toast.LENGTH_LONG).show();
                    }

                    super.onSuccess(statusCode, headers, response);
                }
            }


        });
    }

    /**
     * Gives focus to the last child when that child is itself an EditText; otherwise appends a new
     * text block whose value is txt. Passing "" makes addEditItem clear the hint, while null keeps
     * it.
     */
    private synchronized void appendText(String txt){
        View targetView = contentContainer.getChildAt(contentContainer.getChildCount() - 1);
        if(targetView instanceof EditText){
            targetView.requestFocus();
        }else{
            BookReviewModel reviewModel = new BookReviewModel("text");
            reviewModel.getType_value().setValue(txt);
            addEditItem(reviewModel);
        }
    }
    /**
     * Appends a text block and stores its model on the inner EditText under R.id.tag_view_object,
     * where buildDraftModel and submitReview look for it. A null value leaves the layout hint, an
     * empty string clears the hint, and any other value becomes the text.
     */
    private void addEditItem(BookReviewModel reviewModel){

        View view = getLayoutInflater().inflate(R.layout.book_review_item_edit, contentContainer, false);

        final EditText editText = (EditText)view.findViewById(R.id.etContent);

        editText.requestFocus();

        contentContainer.addView(view);


        String text = reviewModel.getType_value().getValue();

        // On any focus change the hint is cleared once the container holds more than two children,
        // that is, at least two blocks after index 0.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int childCount = contentContainer.getChildCount();
                if(childCount > 2){
                    editText.setHint("");
                }
            }
        });

        if (text != null){
            if ("".equals(text)){
                editText.setHint("");
            }else {
                editText.setText(text);
            }

        }

        editText.setTag(R.id.tag_view_object,reviewModel);
    }

    /**
     * Builds an image block without adding it. When the local file is gone, it loads from the
     * server URL or else the raw path, with disk caching; an existing local file is loaded without
     * disk caching. The chosen URL is recorded in imagePaths and on the ImageView, where a tap
     * opens the viewer. After loading, the bitmap is scaled and cropped for display and the image
     * is uploaded.
     */
    private View createImageItem(final BookReviewModel model, boolean showProgress){
        String path = model.getImageLocal();
        DisplayImageOptions options;
        String url;
        if (!new File(path).exists()){
            if (!TextUtils.isEmpty(model.getImageNet()))
                url = model.getImageNet();
            else
                url = path;
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.book_default_corver)
                    .showImageOnFail(R.mipmap.book_default_corver)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }else{
            url = "file:/" + path;
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.book_default_corver)
                    .showImageOnFail(R.mipmap.book_default_corver)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }


        // Added for every block built, so restored and picked images both count toward the limit
        // of nine.
        imagePaths.add(url);

        final String imageKey = url;

        final View itemView = getLayoutInflater().inflate(R.layout.book_review_item_pic, contentContainer, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.ivPic);
        imageView.setTag(url);

        itemView.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewActivity5.this);
                builder.setMessage("是否移除该图片");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // imageKey is the same string added above, so exactly one matching entry
                        // is removed.
                        imagePaths.remove(imageKey);
                        deleteImage(itemView, model);
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object viewTag = view.getTag();
                if (viewTag instanceof String){
                    String tag = (String)viewTag;
                    openImageViewer(new String[]{tag});
                }
            }
        });

        // When showProgress is set, the dialog is cancelled on cancellation, on failure, or after
        // the loaded bitmap has been scaled.
        ProgressDialog mProgressDialog = null;

        if (showProgress)
            mProgressDialog = ProgressDialog.show(this, null, "处理中...");

        final ProgressDialog finalMProgressDialog = mProgressDialog;
        imageloader.loadImage(url, options, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (finalMProgressDialog != null)
                    finalMProgressDialog.cancel();
                super.onLoadingCancelled(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                if (finalMProgressDialog != null)
                    finalMProgressDialog.cancel();
                super.onLoadingFailed(imageUri, view, failReason);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          final Bitmap bitmap) {
                super.onLoadingComplete(imageUri, itemView, bitmap);
                // Scales the bitmap to the ImageView's width and crops it to at most 180 dp,
                // converted to pixels with +0.5 rounding. At density 3 the cap is 540.5, so a
                // 2000x3000 image in a 1080 px wide view becomes 1080x1620 and keeps its top 540
                // rows; when no crop is needed, the bottom gradient is hidden.
                int width= imageView.getWidth();
                int height= bitmap.getHeight();
                int oWidth = bitmap.getWidth();
                if (height > 0 && oWidth > 0){
                    Matrix matrix = new Matrix();
                    float scale= width/(1.0f*oWidth);
                    matrix.setScale(scale,scale);
                    float modHeight = Resources.getSystem().getDisplayMetrics().density * 180f + 0.5f;
                    Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,oWidth,height,matrix,true);
                    if (bmp.getHeight() > modHeight){
                        Bitmap bitmap1 = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),(int)modHeight);

                        if (!bmp.isRecycled()){
                            bmp.recycle();
                        }

                        imageView.setImageBitmap(bitmap1);

                    }else {
                        itemView.findViewById(R.id.ivBottomGrad).setVisibility(View.INVISIBLE);

                        imageView.setImageBitmap(bmp);
                    }
                    // The source bitmap is recycled once the scaled copy exists; memory caching is
                    // off in both option sets.
                    if (!bitmap.isRecycled()){
                        bitmap.recycle();
                    }

                    if (finalMProgressDialog != null)
                        finalMProgressDialog.cancel();

                    // Upload starts only after a successful scale; with a zero width or height the
                    // raw bitmap is shown and no upload happens.
                    uploadImage(model);

                }else {
                    imageView.setImageBitmap(bitmap);
                }

            }

        });

        // Image blocks keep their model on the root view, unlike text and quote blocks, which keep
        // it on the inner EditText.
        itemView.setTag(R.id.tag_view_object, model);

        return itemView;
    }

    /**
     * An image without a server id yet is removed locally. Otherwise the server delete request is
     * sent, and the block is removed whether that request succeeds or fails.
     */
    private void deleteImage(final View itemView, BookReviewModel model){

        BookReviewTypeModel type_value = model.getType_value();

        if (TextUtils.isEmpty(type_value.getValue())){
            removeItem(itemView);
            return;
        }

        String url = "/api2/bookpost/delimage?fmt=json";

        RequestParams params = new RequestParams();
        params.add("image_id", type_value.getValue());

        HttpUtils.post(BookReviewActivity5.this, url, params, new SSFResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response){
                removeItem(itemView);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                removeItem(itemView);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }

    /**
     * Uploads a block's local image at most once per value: it returns without doing anything when
     * the model already has a value (the server id) or has no local path. On code "10000" it
     * stores the returned id as the value and the URL as imageNet, which createImageItem falls
     * back to when the local file is gone.
     */
    private void uploadImage(final BookReviewModel model){
        if (model == null)
            return;

        BookReviewTypeModel type_value = model.getType_value();
        if (type_value == null)
            return;

        String value = type_value.getValue();
        String imageLocal = model.getImageLocal();

        if (!TextUtils.isEmpty(value) || TextUtils.isEmpty(imageLocal))
            return;

        File file = new File(imageLocal);
        if (!file.exists()){
            Toast.makeText(this, "图片加载失败，请重试", Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams params = new RequestParams();

        FileInputStream fisIn = null;
        try {
            fisIn = new FileInputStream(file);
            // available() on a freshly opened stream serves as the file size. Files over 1 MB are
            // downsampled and re-encoded as JPEG at quality 100, and smaller files are sent
            // unchanged; the stream is used only for this size and is closed in finally.
            float size = fisIn.available() / 1024.0f / 1024.0f;
            SSFLog.i(logTag, "size:" + size);

            if (size > 1){

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // The bounds-only decode fills outWidth and outHeight for calculateInSampleSize,
                // here with a 600 px minimum side and a 1,048,576-pixel budget.
                options.inSampleSize = calculateInSampleSize(options, 600, 1024 * 1024);
                SSFLog.i(logTag, "inSampleSize:" + options.inSampleSize);
                options.inJustDecodeBounds = false;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Bitmap bitmap =  BitmapFactory.decodeFile(file.getPath(), options);
                // A null decode returns before any request is made, so nothing is posted.
                if (bitmap == null){
                    SSFToast.showToast(this, "文件图片太大");
                    SSFLog.i(logTag, "bitmap is null");
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] appicon = baos.toByteArray();// 转为byte数组
                baos.close();

                ByteArrayInputStream bais = new ByteArrayInputStream(appicon);
                params.put("image", bais, "img1.jpg", "image/pjpeg");
            }else {
                try {
                    params.put("image", file, "image/pjpeg", "img1.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally{
            if(fisIn != null){
                try {
                    fisIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


        params.setForceMultipartEntityContentType(true);

        String url = "/api2/bookpost/image?fmt=json";

        HttpUtils.post(BookReviewActivity5.this, url, params, new SSFResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response){
                BaseModel<UploadImageModel> result = JsonUtils.fromJson(response, new TypeToken<BaseModel<UploadImageModel>>(){});

                if (result != null){
                    if ("10000".equals(result.getCode())){
                        UploadImageModel resImageInfo = result.getResult();
                        if (resImageInfo == null){
                            return;
                        }
                        model.getType_value().setValue(resImageInfo.getId());
                        model.setImageNet(resImageInfo.getUrl());
                    }else {
                        if (!TextUtils.isEmpty(result.getError())){
                            Toast.makeText(BookReviewActivity5.this, result.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onSuccess(statusCode, headers, response);
                }

            }

        });

    }


    /**
     * Rounds the result of computeSampleSize up to a power of two when it is 8 or less, and
     * otherwise up to a multiple of 8. Example: a 4000x3000 image gives 5, which rounds to 8 (1,
     * 2, 4, 8); 9 becomes 16 and 17 becomes 24.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that brings the pixel count within maxNumOfPixels, and
     * upperBound the largest that keeps both sides at least minSideLength; -1 disables either
     * bound. When the bounds do not overlap, the lower one wins. Example, 4000x3000 with 600 and
     * 1048576: lower is ceil(sqrt(11.44)) = 4 and upper is min(6, 5) = 5, giving 5; for 1200x900
     * the lower is 2 and the upper 1, giving 2.
     */
    private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        //NOTE: Bitmap width and height
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Removes a block at index 1 or later and merges the text blocks on either side. If the next
     * block is a text block, its text becomes the previous text, then a newline when both parts
     * are non-empty, then its own text, with the cursor at the end, and the previous text block is
     * removed. Example: "abc" and "def" become "abc\ndef" with the cursor at 7. A view not found
     * in the container is ignored.
     */
    private void removeItem(View view){

        int position = -1;
        for (int i = 1; i < contentContainer.getChildCount(); i ++){
            if (contentContainer.getChildAt(i) == view){
                position = i;
                break;
            }
        }

        if (position == -1){
            return;
        }

        View behindView = null;

        // position is at least 1, so a previous view always exists; its text is used only if it is
        // tagged as a text block.
        View frontView = contentContainer.getChildAt(position - 1);

        StringBuffer stringBuffer = new StringBuffer();
        if (frontView != null && getString(R.string.tag_book_review_item_edit).equals(frontView.getTag())){
            EditText frontEdit = (EditText)frontView.findViewById(R.id.etContent);
            stringBuffer.append(frontEdit.getText().toString());

        }else {
            frontView = null;
        }

        behindView = contentContainer.getChildAt(position + 1);
        if (behindView != null && getString(R.string.tag_book_review_item_edit).equals(behindView.getTag())){

            EditText behindEdit = (EditText)behindView.findViewById(R.id.etContent);
            String behindText = behindEdit.getText().toString();
            if (!TextUtils.isEmpty(behindText) && !TextUtils.isEmpty(stringBuffer.toString())){
                stringBuffer.append("\n");
            }

            stringBuffer.append(behindText);
            behindEdit.setText(stringBuffer.toString());
            behindEdit.requestFocus();
            behindEdit.setSelection(stringBuffer.length());
        }else {
            behindView = null;
        }



        contentContainer.removeView(view);

        if (behindView != null){
            contentContainer.removeView(frontView);
        }

    }

    /**
     * Appends at the end; used when rebuilding blocks from a draft.
     */
    private void addImageItem(final BookReviewModel reviewModel, boolean showProgress){

        View view = createImageItem(reviewModel, showProgress);
        if (view != null)
            contentContainer.addView(view);

    }

    /**
     * Inserts at the focus point with autofocus; used for newly picked images.
     */
    private void insertImageItem(final BookReviewModel reviewModel, boolean showProgress){
        View view = createImageItem(reviewModel, showProgress);
        if (view != null)
            insertItemAtFocus(view, true);
    }


    /**
     * Finds the first focused child. If it is a text block, the text after the cursor is cut off,
     * dropping one trailing newline from the kept part when that part is longer than one
     * character. The new view goes right after the text block, and the cut text goes into the text
     * block after that. After a focused quote block, the view goes at position + 2, capped at the
     * child count. With no focused child the view is appended.
     */
    private void insertItemAtFocus(View view, boolean autoFocus) {
        int position = -1;
        View focusItem = null;
        for (int i = 0; i < contentContainer.getChildCount(); i ++) {

            focusItem = contentContainer.getChildAt(i);
            if (focusItem.hasFocus()){
                position = i;

                break;
            }
        }

        if (focusItem != null && position != -1) {

            String behindContent = null;
            if (getString(R.string.tag_book_review_item_edit).equals(focusItem.getTag())) {
                EditText etContent = (EditText) focusItem.findViewById(R.id.etContent);
                String content = etContent.getText().toString();
                if (!TextUtils.isEmpty(content)){
                    int index = etContent.getSelectionEnd();
                    // Only a cursor before the end splits the text: "hello world" with the cursor
                    // at 5 keeps "hello" here and passes " world" on.
                    if (index < content.length()){
                        String subString = content.substring(0, index);
                        behindContent = content.substring(index, content.length());

                        if(subString.length() > 1 && subString.charAt(subString.length()-1)=='\n'){//判断是否在末尾,是否有回车符号.
                            SSFLog.i(logTag, "背后--回车");
                            subString=subString.substring(0,(subString.length())-1);
                        }

                        etContent.setText(subString);
                    }
                }
            }
            if (autoFocus){
                InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(focusItem, InputMethodManager.SHOW_IMPLICIT);
            }

            if (getString(R.string.tag_book_review_item_edit).equals(focusItem.getTag())){
                contentContainer.addView(view, position + 1);
                addEditTextAt(position+2, autoFocus, behindContent);
            }

            if (getString(R.string.tag_book_review_item_quote).equals(focusItem.getTag())) {
                contentContainer.addView(view, Math.min(position + 2, contentContainer.getChildCount()));
                addEditTextAt(position + 3, autoFocus, behindContent);
            }

        }else {
            contentContainer.addView(view);
        }
    }

    /**
     * Makes sure a text block at position receives the split-off text. When no text block is
     * there, a new one is created with its hint cleared and its own "text" model, one leading
     * newline is dropped from the text, and the block is appended when position is beyond the
     * child count. An existing text block there only gets focus when there is no split-off text.
     */
    private void addEditTextAt(int position, boolean autoFocus, String behindContent) {
        SSFLog.i(logTag, "addEditTextByPosition");

        View view = contentContainer.getChildAt(position);
        if (view == null || !getString(R.string.tag_book_review_item_edit).equals(view.getTag())){
            BookReviewModel bookReviewModel = new BookReviewModel("text");

            View bookReviewItem = getLayoutInflater().inflate(R.layout.book_review_item_edit, contentContainer, false);

            EditText etContent = (EditText) bookReviewItem.findViewById(R.id.etContent);
            etContent.setHint("");

            if (!TextUtils.isEmpty(behindContent)){
                char c = behindContent.charAt(0);
                SSFLog.i(logTag, "addEditTextByPosition--c:" + c);
                if(c=='\n'){
                    SSFLog.i(logTag, "前面--回车");
                    behindContent=behindContent.substring(1);
                }
                etContent.setText(behindContent);
            }

            etContent.setTag(R.id.tag_view_object, bookReviewModel);
            // addView with an index beyond getChildCount would be out of range, so such positions
            // append instead.
            if (contentContainer.getChildCount() < position) {
                contentContainer.addView(bookReviewItem);
            } else {
                contentContainer.addView(bookReviewItem, position);
            }

            if (autoFocus){
                etContent.requestFocus();
                InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }else {
            EditText etContent = (EditText) view.findViewById(R.id.etContent);
            if (TextUtils.isEmpty(behindContent)){
                if (autoFocus){
                    etContent.requestFocus();
                    InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }else {
                String frontAppendContent = etContent.getText().toString();
                if (TextUtils.isEmpty(frontAppendContent)){
                    // Merged text is trimmed. The split-off text goes before the block's existing
                    // text.
                    etContent.setText(behindContent.trim());
                }else {
                    etContent.setText(behindContent.trim() + frontAppendContent);
                }

                if (autoFocus){
                    etContent.requestFocus();
                    InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }

        }

    }

    /**
     * Builds a book block, or shows a toast and returns null when the model has no book. The
     * block's value is set to the book's bid, which is what submitReview sends for it. Removing
     * the block merges the surrounding text through removeItem, and tapping it opens the book
     * detail screen with the bid and the book.
     */
    private View createBookItem(BookReviewModel model){
        final BookModel bookModel = model.getBookModel();
        if (bookModel == null){
            Toast.makeText(BookReviewActivity5.this, "书籍异常", Toast.LENGTH_SHORT).show();
            return null;
        }
        model.getType_value().setValue(bookModel.getBid());

        final View itemView = getLayoutInflater().inflate(R.layout.book_review_item_book, contentContainer, false);

        ImageView ivCover = (ImageView) itemView.findViewById(R.id.ivBookCover);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        TextView tvAuthor = (TextView) itemView.findViewById(R.id.tvAuthor);

        // For this one fixed cover URL no image is loaded, and the book name is shown as the cover
        // title instead; other covers load with the inherited options.
        if ("http://bookshelf.example/assets/books/none.png".equals(bookModel.getImg())){
            TextView tvCoverTitle = (TextView) itemView.findViewById(R.id.ivBookCoverTitle);
            tvCoverTitle.setText(bookModel.getName());
        }else {
            imageloader.displayImage(bookModel.getImg(), ivCover, options);
        }

        tvTitle.setText(bookModel.getName());
        tvAuthor.setText(bookModel.getAuthor());

        itemView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewActivity5.this);
                builder.setMessage("是否移除该本书");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(itemView);
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(BookReviewActivity5.this, NewBookDetailActivity.class);
                intent.putExtra("bid", bookModel.getBid());
                intent.putExtra("book", bookModel);
                BookReviewActivity5.this.startActivity(intent);

            }
        });

        itemView.setTag(R.id.tag_view_object, model);

        return itemView;
    }
    private void addBookItem(final BookReviewModel model){
        View view = createBookItem(model);
        // createBookItem can return null, so the view is checked as on the image path.
        if (view != null)
            contentContainer.addView(view);
    }

    /**
     * Inserts a new book block at the focus point with autofocus; a null view from a book-less
     * model adds nothing.
     */
    private void insertBookItem(BookReviewModel model){
        View view = createBookItem(model);
        if (view != null)
            insertItemAtFocus(view, true);

    }

    /**
     * Builds a quote block, fills its text from the model when that text is non-empty, and keeps
     * the model on the inner EditText. Enter on key-down is consumed instead of typed, and
     * appendText("") moves focus to the last child when it is an EditText or to a new blank text
     * block.
     */
    private View createQuoteItem(BookReviewModel model){
        final View view = getLayoutInflater().inflate(R.layout.book_review_item_quote, contentContainer, false);
        EditText etContent = (EditText) view.findViewById(R.id.etContent);
        quoteButton.setSelected(true);

        if (!TextUtils.isEmpty(model.getType_value().getValue())){
            etContent.setText(model.getType_value().getValue());
        }

        etContent.setTag(R.id.tag_view_object, model);
        etContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
                    appendText("");
                    handled = true;
                }
                return handled;
            }
        });

        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewActivity5.this);
                builder.setMessage("是否移除该引言");
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeItem(view);
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        return view;

    }

    /**
     * Appends at the end; used only by fillFromDraft.
     */
    private void addQuoteItem(final BookReviewModel model){


        contentContainer.addView(createQuoteItem(model));
    }

    /**
     * Inserted without autofocus so that focus can go to the quote itself: its text is set again
     * from the model, and it gets focus and the keyboard.
     */
    private void insertQuoteItem(BookReviewModel model){

        View view = createQuoteItem(model);
        insertItemAtFocus(view, false);

        EditText etContent = (EditText)view.findViewById(R.id.etContent);

        BookReviewTypeModel type_value = model.getType_value();
        if (type_value != null){
            etContent.setText(type_value.getValue());
        }
        etContent.requestFocus();
        InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        systemService.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the pager on the single given image at index 0 with disk caching turned off.
     */
    private void openImageViewer(String[]images) {

        TCAgent.onEvent(this, "点击查看大封面");

        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("image_index", 0);
        intent.putExtra("diskCache", false);
        this.startActivity(intent);
    }


    /**
     * Restores the earlier handler only while this screen's handler is still the default, so a
     * handler installed later elsewhere stays in place.
     */
    @Override
    protected void onDestroy() {
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
        }
        super.onDestroy();
    }

    /**
     * Reads the blocks from index 1 into their models, copying the live text of text and quote
     * blocks into their models, empty ones included, and takes image and book models as they are.
     * It also records the rating, disclose flag, title, current time, the SAFETY save type, the
     * user parsed from the "json_userinfo" pref and the current book. The models are the same
     * objects the views hold, so building a draft updates them in place.
     */
    private BookReviewRecoverModel buildDraftModel(){
        ArrayList<BookReviewModel> list = new ArrayList<>();
        for (int m=1; m < contentContainer.getChildCount(); m++){
            View childView = contentContainer.getChildAt(m);
            Object viewTag  = childView.getTag();
            if (viewTag instanceof String){
                String tagString = (String)viewTag;
                BookReviewModel model = null;
                if (getString(R.string.tag_book_review_item_edit).equals(tagString)){
                    EditText etContent = (EditText)childView.findViewById(R.id.etContent);
                    Object etContentObjTag = etContent.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){

                        model = (BookReviewModel)etContentObjTag;
                        model.getType_value().setValue(etContent.getText().toString());

                        SSFLog.i(logTag, model.toString());
                    }
                }else if (getString(R.string.tag_book_review_item_quote).equals(tagString)){
                    EditText etContent = (EditText)childView.findViewById(R.id.etContent);
                    Object etContentObjTag = etContent.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){

                        model = (BookReviewModel)etContentObjTag;
                        model.getType_value().setValue(etContent.getText().toString());

                        SSFLog.i(logTag, model.toString());
                    }

                }else if (getString(R.string.tag_book_review_item_pic).equals(tagString)){
                    Object etContentObjTag = childView.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        model = (BookReviewModel)etContentObjTag;

                        SSFLog.i(logTag, model.toString());
                    }
                }else if (getString(R.string.tag_book_review_item_book).equals(tagString)){
                    Object etContentObjTag = childView.getTag(R.id.tag_view_object);
                    if (etContentObjTag instanceof BookReviewModel){
                        model = (BookReviewModel)etContentObjTag;

                        SSFLog.i(logTag, model.toString());
                    }
                }
                if (model != null){
                    list.add(model);
                }
            }

        }

        BookReviewRecoverModel draftModel = new BookReviewRecoverModel();
        draftModel.setList(list);
        draftModel.setStarNum(ratingBar.getRating());
        draftModel.setChecked(openCheck.isChecked());
        draftModel.setTitle(titleEdit.getText().toString());

        draftModel.setTimeStamp(System.currentTimeMillis());
        draftModel.setSaveType(BookReviewRecoverModel.SAVE_SAFETY);
        UserModel userModel = JsonUtils.fromJson(AppPrefs.getString(this, "json_userinfo", null), UserModel.class);
        draftModel.setUser(userModel);

        if (book != null)
            draftModel.setBook(book);

    return draftModel;
    }

    /**
     * Called on back. An effectively empty review (no stars, unchecked, no title and a single
     * empty text block) clears the stored draft and exits at once. Otherwise the user chooses
     * either to store the draft as JSON or to clear it, and the screen exits in both cases.
     */
    private void confirmSaveDraft(){
        final BookReviewRecoverModel draftModel = buildDraftModel();

        ArrayList<BookReviewModel> list = draftModel.getList();

        if (draftModel.getStarNum() == 0
                && !draftModel.isChecked()
                && TextUtils.isEmpty(draftModel.getTitle())
                && list.size() == 1){

            BookReviewModel model = list.get(0);

            if ("text".equals(model.getType_value().getType())
                    && TextUtils.isEmpty(model.getType_value().getValue())){
                AppPrefs.putString(this, "BOOK_REVIEW_DRAFT", "");
                exitActivity();
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否保存正在编辑的内容？");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String json = new Gson().toJson(draftModel);
                AppPrefs.putString(BookReviewActivity5.this, "BOOK_REVIEW_DRAFT", json);
                dialogInterface.cancel();
                exitActivity();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppPrefs.putString(BookReviewActivity5.this, "BOOK_REVIEW_DRAFT", "");
                dialogInterface.cancel();
                exitActivity();
            }
        });
        builder.show();
    }

    /**
     * Sets the flag first so that onBackPressed takes the default path instead of returning to
     * confirmSaveDraft.
     */
    private void exitActivity(){
        exitConfirmed = true;
        onBackPressed();
    }

    /**
     * Hides the keyboard from the window of the focused view, which is either the title or the
     * first focused child of the container; with neither focused it does nothing.
     */
    private void hideKeyboard(){
        InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!titleEdit.hasFocus()){
            for (int i=0; i < contentContainer.getChildCount(); i++){
                View childView = contentContainer.getChildAt(i);
                if (childView.hasFocus()){
                    systemService.hideSoftInputFromWindow(childView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return;
                }
            }
        }else {
            systemService.hideSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Offers three book sources that share request code 10020: the user's collection, a camera
     * scan, or a search screen. onActivityResult reads the chosen book from the "book" extra.
     */
    private void showBookSourcePicker(){
        hideKeyboard();
        final BottomPickerPopupWindow picker = new BottomPickerPopupWindow(this);
        picker.showBottomChoice(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TCAgent.onEvent(BookReviewActivity5.this, "A09010301");
                                        picker.dismiss();
                                        Intent intent = new Intent(BookReviewActivity5.this, MyClassActivity.class);
                                        intent.putExtra("shaishufang.uid", uid);
                                        intent.putExtra("shaishufang.categoryname", "总藏书");
                                        intent.putExtra("shaishufang.shortcategory", "all");
                                        intent.putExtra("shaishufang.Category", "Category");
                                        intent.putExtra("shaishufang.from", "bookreview");

                                        startActivityForResult(intent, 10020);
                                    }
                                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.dismiss();
                        TCAgent.onEvent(BookReviewActivity5.this, "A09010302");
                        checkCameraAndScan();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.dismiss();
                        TCAgent.onEvent(BookReviewActivity5.this, "A09010303");
                        Intent intent = new Intent();
                        intent.setClass(BookReviewActivity5.this, AddBookBySearchActivity.class);
                        intent.putExtra("from",BookReviewActivity5.class.getSimpleName());
                        startActivityForResult(intent,10020);
                    }
                }
        );
    }

    /**
     * Checks the camera permission before scanning. When no rationale is due, a notice dialog
     * comes first and its confirm button makes the request; when a rationale is due, the request
     * is made directly. The answer comes back in onRequestPermissionsResult under request code 0.
     */
    private void checkCameraAndScan(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.permisson_camera_notice));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // 申请授权。
                        ActivityCompat.requestPermissions(BookReviewActivity5.this, new String[]{Manifest.permission.CAMERA}, 0);

                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                SSFLog.i(logTag, "location is deny");
            }
        } else {
            startScan();
        }
    }
    /**
     * Starts ScanActivity with the scan action and this class's simple name as "from"; the result
     * comes back as request 10020, like the other book sources.
     */
    private void startScan()
    {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("from", BookReviewActivity5.class.getSimpleName());
        startActivityForResult(intent, 10020);
    }
    /**
     * For request 0, a non-empty answer leads to startScan whether it is granted or denied; an
     * empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SSFLog.i(logTag, "onRequestPermissionsResult");
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    // Permission Denied

                    startScan();
                }


                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only results that carry data. Request 10010 turns the picked URI into an absolute
     * path and inserts an image block with progress, and 10020 inserts a book block. Request 1008
     * inserts a quote only when the result code is 1009, using the text from the "quote" extra.
     * super is called only when data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null){
            switch (requestCode){
                case 10010:
                    String path = data.getData().getPath();
                    SSFLog.i(logTag, "path:" + path);

                    String imageAbsolutePath = PicUtil.getImageAbsolutePath(this, data.getData());

                    BookReviewModel reviewModel = new BookReviewModel();
                    reviewModel.getType_value().setType("image");
                    reviewModel.setImageLocal(imageAbsolutePath);
                    insertImageItem(reviewModel, true);
                    break;
                case 10020:
                    // A missing "book" extra gives a null book, which createBookItem reports with
                    // a toast.
                    BookModel bookModel = (BookModel)data.getSerializableExtra("book");
                    BookReviewModel reviewModel2 = new BookReviewModel("book");
                    reviewModel2.setBookModel(bookModel);
                    insertBookItem(reviewModel2);
                    break;

                case 1008:
                    if (1009 == resultCode){
                        String quote = data.getStringExtra("quote");
                        BookReviewModel reviewModel4 = new BookReviewModel("quote");
                        BookReviewTypeModel type_value = new BookReviewTypeModel();
                        type_value.setType("quote");
                        type_value.setValue(quote);
                        reviewModel4.setType_value(type_value);
                        insertQuoteItem(reviewModel4);

                    }


                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Back goes through confirmSaveDraft until exitActivity has set exitConfirmed.
     */
    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
        } else {
            confirmSaveDraft();
        }
    }
}
