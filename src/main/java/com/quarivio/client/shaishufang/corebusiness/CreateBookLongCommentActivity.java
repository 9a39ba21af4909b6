/*
 * Drives a long-review editor made of a title field, a star rating, a disclose checkbox and a
 * vertical container of review items (text, quote, image, book), where new items are inserted
 * after the focused text. On start it restores a draft passed in the intent, or a JSON draft kept
 * in preferences, or else begins with one empty text item. Images upload as soon as they load, so
 * an uploaded item already holds its server id when the review is submitted. Submitting walks the
 * container, turns each item's type model into a JSON array and posts it. Back presses are
 * intercepted to offer saving a draft, and exitActivity sets allowExit so the next back press
 * finishes the screen.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.corebusiness.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookReviewModel;
import com.quarivio.client.shaishufang.model.BookReviewPostModel;
import com.quarivio.client.shaishufang.model.BookReviewRecoverModel;
import com.quarivio.client.shaishufang.model.BookReviewTypeModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.UploadImageModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.popwindow.OptionPopupWindow;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 写长评界面
 */
public class CreateBookLongCommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CreateBookLongCommentActivity.class.getSimpleName();
    /**
     * The book under review. It is read from the intent and replaced by the draft's book in
     * restoreReview when missing. submitReview requires it because its bid is posted.
     */
    private BookModel book;
    /**
     * Holds review items in display order. The submit, draft and remove loops start at index 1, so
     * index 0 is never read as a review item.
     */
    private LinearLayout container;
    private CustomerToolBar toolBar;
    private EditText titleEdit;
    private CheckBox openCheckBox;
    private RatingBar ratingBar;
    /**
     * Display paths of the image items added so far. pickImage refuses another image once this
     * holds 9 entries. Entries are added in createImageItem and removed when the user confirms
     * deleting that image.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ScrollView scrollView;
    /**
     * Quote toolbar button. createQuoteItem marks it selected whenever a quote item is built.
     */
    private View quoteIcon;
    /**
     * Stays false until exitActivity sets it. While false, onBackPressed prompts to save a draft
     * instead of finishing.
     */
    private boolean allowExit = false;
    /**
     * Intent flag. When it is true and both this screen and the draft have a book, restoreReview
     * rebuilds the draft without asking.
     */
    private boolean differentBook;

    /**
     * Start-up order matters: the book and the flag are read first, then views are bound, then one
     * restore source is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_book_comment);
        setPageCode("P220101");
        // Both extras are optional. A null book leaves the toolbar with a generic title, and it
        // may later be filled from a draft's book.
        book = (BookModel) getIntent().getSerializableExtra("BookModel");
        differentBook = getIntent().getBooleanExtra("isDifferentBook", false);
        // Views must be bound before any restore path, because restoreReview and rebuildList write
        // to ratingBar, openCheckBox, titleEdit and container.
        initViews();
        BookReviewRecoverModel reviewRecoverModel = (BookReviewRecoverModel) getIntent().getSerializableExtra("reviewRecoverModel");

        // A draft handed over in the intent takes priority over the one stored in preferences.
        if (reviewRecoverModel != null) {
            restoreReview(reviewRecoverModel);
        } else {//从本地保存的草稿恢复
            // The stored value is the JSON written by confirmSaveDraft. An empty string means no
            // draft.
            String stringValue = PreferenceUtils.getString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
            if (!TextUtils.isEmpty(stringValue)) {
                SSFLog.i(TAG, "stringValue--" + stringValue);
                BookReviewRecoverModel recoverModel = JsonUtils.fromJson(stringValue, BookReviewRecoverModel.class);
                restoreReview(recoverModel);
            } else {
                PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
                // With no draft at all, the body starts as one empty text item, so there is always
                // a field to type into.
                focusOrAddText(null);
            }
        }
    }

    /**
     * Decides whether to rebuild a draft silently, ask first, or drop it. The checks run in this
     * order: a null model or empty list gives a fresh text item; an empty draft (no stars,
     * unchecked, no title, a single text item with no value) also gives a fresh item; a
     * crash-saved draft or a draft for a different book is rebuilt at once; otherwise the user is
     * asked.
     */
    private void restoreReview(BookReviewRecoverModel reviewRecoverModel) {
        if (reviewRecoverModel == null) {
            focusOrAddText(null);
            return;
        }
        // This local holds the draft's book and shadows the field. this.book is the one taken from
        // the intent.
        BookModel book = reviewRecoverModel.getBook();
        ArrayList<BookReviewModel> list = reviewRecoverModel.getList();
        if (list == null || list.size() < 1) {
            focusOrAddText(null);
            return;
        }
        //草稿内容为空
        if (reviewRecoverModel.getStarNum() == 0 && !reviewRecoverModel.isChecked() && TextUtils.isEmpty(reviewRecoverModel.getTitle())
                && list.size() == 1) {
            BookReviewModel beans = list.get(0);
            if ("text".equals(beans.getType_value().getType()) && TextUtils.isEmpty(beans.getType_value().getValue())) {
                focusOrAddText(null);
                return;
            }
        }
        //保存类型为-1时 直接从草稿中恢复
        if (BookReviewRecoverModel.SAVE_BY_CRASH == reviewRecoverModel.getSaveType()) {
            rebuildList(reviewRecoverModel);
            return;
        }
        //草稿是另一本书时 直接从草稿中恢复
        if (book != null && this.book != null && differentBook) {
            rebuildList(reviewRecoverModel);
            return;
        }

        if (this.book == null && book != null) {//保证 this.book不空
            // Adopting the draft's book lets submitReview post a bid even when the screen was
            // opened without a book.
            this.book = book;
            toolBar.setRightText(this.book.getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Long timeStamp = reviewRecoverModel.getTimeStamp();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = "";
        // A timestamp of 0 or less leaves the time text empty, so the prompt then shows no date.
        if (timeStamp > 0) {
            time =  sdf.format(new Date(timeStamp));
        }
        // The dialog cannot be cancelled, so the user must pick a button. Either branch leaves the
        // editor with the draft's content or with a fresh text item.
        builder.setCancelable(false);
        builder.setMessage("是否要继续编辑上一个草稿?" + time);
        //不继续编辑草稿
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                focusOrAddText(null);
            }
        })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rebuildList(reviewRecoverModel);
                    }
                }).show();

    }


    /**
     * Restores the rating, the checkbox and the title, then appends items in list order with the
     * add methods, not the insert ones, so each lands at the container's end whatever has focus.
     * Unknown types are skipped. Images are added with showInput false, so no per-image progress
     * dialog opens. An image without a server id is still uploaded after it loads.
     */
    private void rebuildList(BookReviewRecoverModel reviewRecoverModel) {
        ratingBar.setRating(reviewRecoverModel.getStarNum());
        openCheckBox.setChecked(reviewRecoverModel.isChecked());
        titleEdit.setText(reviewRecoverModel.getTitle());
        ArrayList<BookReviewModel> list = reviewRecoverModel.getList();
        SSFLog.i(TAG, "rebuildList");
        if (list != null && list.size() > 0) {
            // The dialog is shown and then cancelled on the same thread, around a loop that runs
            // synchronously.
            ProgressDialog dialog = ProgressDialog.show(this, null, "恢复草稿中...");
            for (int i = 0, length = list.size(); i < length; i++) {
                BookReviewModel beans = list.get(i);
                SSFLog.d(TAG, beans.toString());
                String type = beans.getType_value().getType();
                switch (type) {
                    case "text":
                        addEditItem(beans);
                        break;
                    case "image":
                        addImageItem(beans, false);
                        break;
                    case "book":
                        addBookItem(beans);
                        break;
                    case "quote":
                        addQuoteItem(beans);
                        break;
                    default:
                        break;
                }
            }
            dialog.cancel();
            return;
        }
        // Reached only with a null or empty list. It leaves one empty text item so the body is
        // editable.
        focusOrAddText(null);
    }


    /**
     * Binds views and wires listeners. It reads the book field for the toolbar title, which is why
     * onCreate sets book before calling it.
     */
    private void initViews() {
        toolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        if (book != null) {
            toolBar.setTitleText(book.getName());
        } else {
            toolBar.setTitleText("写书评");
        }
        // The toolbar's right action is the submit button.
        toolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                //提交长评
                submitReview();
            }
        });
        container = (LinearLayout) findViewById(R.id.llContainer);
        openCheckBox = (CheckBox) findViewById(R.id.cbIsOpen);
        findViewById(R.id.llChecked).setOnClickListener(this);
        // Reset-rating button. It is visible only while the rating is above zero, and it starts
        // hidden to match the initial zero rating.
        final View ivRestRatingBar = findViewById(R.id.ivRestRatingBar);
        ivRestRatingBar.setVisibility(View.INVISIBLE);
        ivRestRatingBar.setOnClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    ivRestRatingBar.setVisibility(View.INVISIBLE);
                } else {
                    ivRestRatingBar.setVisibility(View.VISIBLE);
                }
            }
        });
        titleEdit = (EditText) findViewById(R.id.etTitle);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns once the title reaches 50 characters. submitReview separately rejects
                // titles longer than 51.
                if (s != null && s.toString().length() >= 50) {
                    Toast.makeText(CreateBookLongCommentActivity.this, getString(R.string.book_review_title_length_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the title has focus, the bottom toolbar and its divider are hidden. Items
                // can therefore only be inserted while editing the body.
                if (hasFocus) {
                    findViewById(R.id.line).setVisibility(View.GONE);
                    findViewById(R.id.llBottom).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        findViewById(R.id.tvKeyTitle).setOnClickListener(this);
        findViewById(R.id.tvKeyContent).setOnClickListener(this);
        final View ivPic = findViewById(R.id.ivPic);
        ivPic.setSelected(false);
        ivPic.setOnClickListener(this);
        findViewById(R.id.ivBook).setOnClickListener(this);
        quoteIcon = findViewById(R.id.ivQuote);
        quoteIcon.setSelected(false);
        quoteIcon.setOnClickListener(this);
        final View ivKey = findViewById(R.id.ivKey);
        ivKey.setSelected(false);
        ivKey.setOnClickListener(this);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_book_review);
        // The keyboard is treated as open when the root view is more than 200 px taller than this
        // layout. The key icon reflects that state; a new layout is asked for only when it changes.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean up = layout.getRootView().getHeight() - layout.getHeight() > 200;
                if (up != ivKey.isSelected()) {
                    SSFLog.d(TAG, up ? "Up" : "Down");
                    ivKey.setSelected(up);
                    container.requestLayout();
                }
            }
        });
    }

    /**
     * Caps the images at 9 by the size of imagePaths, then opens the system image picker. The
     * result returns to onActivityResult with request code 10010.
     */
    protected void pickImage() {
        if (imagePaths.size() >= 9) {
            Toast.makeText(this, "最多允许添加9张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden before the picker opens.
        hideKeyboard();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 10010);
    }


    @Override
    public void onClick(View v) {
        // Dispatches the toolbar taps. The picture, book and quote actions start their flow first
        // and then record an analytics event.
        switch (v.getId()) {
            case R.id.ivPic:
                pickImage();
                setTDEvent("A09010200");//图片
                break;
            case R.id.ivBook:
                showBookChooser();
                setTDEvent("A09010300");//图书
                break;
            case R.id.ivQuote:
                showQuoteMenu();
                setTDEvent("A09010400");//引言
                break;
            case R.id.ivKey:
                toggleKeyboard();
                break;
            case R.id.ivRestRatingBar:
                // Setting the rating to zero also hides this reset button through the rating
                // listener.
                ratingBar.setRating(0);
                break;
            case R.id.llChecked:
                // The whole row toggles the checkbox, so a tap anywhere on it counts.
                openCheckBox.setChecked(!openCheckBox.isChecked());
                break;
            case R.id.tvKeyTitle:
                titleEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.tvKeyContent:
                // Jumps straight to the body by focusing its last item.
                focusLastChild();
                break;
            default:
                break;
        }
    }

    /**
     * Offers two ways to add a quote. OCR returns its text through onActivityResult with code 1008
     * and the extra Quote. Manual entry inserts an empty quote item at once.
     */
    private void showQuoteMenu() {
        hideKeyboard();
        final OptionPopupWindow popupWindow = new OptionPopupWindow(mContext);
        popupWindow.addItem("文字识别", new OptionPopupWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(OptionPopupWindow popupWindow) {
                popupWindow.dismiss();
                Intent intent = new Intent(mContext, OcrActivity.class);
                intent.putExtra("PageType", 1);
                startActivityForResult(intent, 1008);
                setTDEvent("A09010401");//文字识别
            }
        });
        popupWindow.addItem("手动输入", new OptionPopupWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(OptionPopupWindow popupWindow) {
                popupWindow.dismiss();
                BookReviewModel review = new BookReviewModel("quote");
                insertQuoteItem(review);
                setTDEvent("A09010402");//手动输入
            }
        });
        popupWindow.show();
    }


    /**
     * Toggles the soft keyboard only when the title or some container child has focus; with
     * nothing focused it does nothing. The title's window token is used in both cases, since these
     * views share the activity's window.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!titleEdit.hasFocus()) {
            for (int i = 0, length = container.getChildCount(); i < length; i++) {
                View child = container.getChildAt(i);
                if (child.hasFocus()) {
                    imm.toggleSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                }
            }
        } else {
            imm.toggleSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Focuses the container's last child and shows the keyboard for it. It expects the container
     * to hold at least one child.
     */
    private void focusLastChild() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View childAt = container.getChildAt(container.getChildCount() - 1);
        childAt.requestFocus();
        imm.showSoftInput(childAt, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Validates the form, then builds the post. Checks run in this order: a title is present, the
     * title is at most 51 characters, there is at least one item beyond index 0, and a lone empty
     * text field is rejected. Items are then collected from index 1 by their String tag.
     */
    private void submitReview() {//发表长评
        hideKeyboard();
        final UpdatePopupWindow popup = new UpdatePopupWindow(this);
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            popup.showError(getString(R.string.book_review_title_no_null));
            return;
        }
        if (title.length() > 51) {
            popup.showError(getString(R.string.book_review_title_length_limit));
            return;
        }
        int childCount = container.getChildCount();
        // Fewer than two children means there is no item beyond index 0.
        if (childCount < 2) {
            popup.showError(getString(R.string.book_review_content_empty));
            return;
        }
        if (childCount == 2) {
            // When the only item is itself an EditText with no text, the review counts as empty.
            // Any other single item passes on to the word-count check.
            View child = container.getChildAt(1);
            if (child instanceof EditText) {
                if (TextUtils.isEmpty(((EditText) child).getText().toString())) {
                    popup.showError(getString(R.string.book_review_content_empty));
                    return;
                }
            }
        }
        // Only each item's type-and-value model goes into the posted JSON. Other data on the item
        // model, such as local paths, is not sent.
        ArrayList<BookReviewTypeModel> typeModels = new ArrayList<>();
        final BookReviewPostModel postModel = new BookReviewPostModel();
        String tag;
        // Sums the characters of the text and quote items that are kept. Images and books add
        // nothing. For example, a 120-character text and a 30-character quote give 150.
        int wordNum = 0;
        for (int i = 1; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            Object childTag = childAt.getTag();
            // A view without a String tag is not a review item and is skipped.
            if (childTag instanceof String == false) continue;
            tag = (String) childTag;
            BookReviewModel tempModel = null;
            EditText etContent;
            if (getString(R.string.tag_book_review_item_edit).equals(tag)) {
                View etEdit = childAt.findViewById(R.id.etContent);
                etContent = (EditText) etEdit;
                Object tagValue = etContent.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    String text = etContent.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        // Empty text and quote items are dropped from the post, but they still
                        // exist on screen.
                        continue;
                    }
                    tempModel = (BookReviewModel) tagValue;
                    // Writes the current text back onto the item's model, so the posted value
                    // matches what is on screen.
                    tempModel.getType_value().setValue(text);
                    wordNum += text.length();//统计字数
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_quote).equals(tag)) {
                View etQuote = childAt.findViewById(R.id.etContent);
                EditText etQuoteText = (EditText) etQuote;
                Object tagValue = etQuoteText.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    String text = etQuoteText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }
                    tempModel = (BookReviewModel) tagValue;
                    tempModel.getType_value().setValue(text);
                    wordNum += text.length();//统计字数
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_pic).equals(tag)) {
                Object tagValue = childAt.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    // Image items are posted with whatever value uploadImage stored on them. That
                    // value is empty if the upload has not finished.
                    tempModel = (BookReviewModel) tagValue;
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_book).equals(tag)) {
                Object tagValue = childAt.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    // For book items, the value is the bid that createBookItem stored.
                    tempModel = (BookReviewModel) tagValue;
                    SSFLog.i(TAG, tempModel.toString());
                }
            }
            if (tempModel != null) {
                typeModels.add(tempModel.getType_value());
            }

        }

        // Anything at or above 10000 characters is rejected. The check below also rejects a review
        // made only of images and books, which counts 0 characters.
        if (wordNum >= 10000) {
            popup.showError(getString(R.string.book_review_content_length_limit));
            return;
        }

        if (wordNum < 1) {
            popup.showError(getString(R.string.book_review_no_text));
            return;
        }
        if (book == null) {
            popup.showError("书籍异常");
            return;
        }
        // The book id is parsed as an int. A non-numeric bid throws here.
        postModel.setBid(Integer.parseInt(book.getBid()));
        // The rating is truncated, so 3.5 stars posts a score of 3.
        postModel.setScore((int) ratingBar.getRating());
        // The checkbox maps to 1 when checked and 0 otherwise.
        postModel.setDisclose(openCheckBox.isChecked() ? 1 : 0);
        postModel.setTitle(titleEdit.getText().toString());
        // Gson writes the list of type models as a JSON array, which is sent as the content field.
        String json = new Gson().toJson(typeModels);
        SSFLog.i(TAG, "json:" + json);
        postModel.setContent(json);
        postReview(postModel, popup);
    }

    /**
     * Posts the review as form parameters. If the parsed response carries an error, the message is
     * toasted and the screen stays open. On success, a result is set for the caller, and
     * dismissing the success popup clears the draft, finishes the screen and opens the new post's
     * detail.
     */
    private void postReview(final BookReviewPostModel postModel, final UpdatePopupWindow popup) {
        String url = "/api2/bookpost/create?fmt=json";
        SSFLog.i(TAG, url);
        RequestParams params = new RequestParams();
        // Every value is sent as a form string. content carries the JSON array built in
        // submitReview.
        params.add("bid", String.valueOf(postModel.getBid()));
        params.add("title", postModel.getTitle());
        params.add("disclose", String.valueOf(postModel.getDisclose()));
        params.add("score", String.valueOf(postModel.getScore()));
        params.add("content", postModel.getContent());

        HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                final BaseModel<StatusModel> response = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<StatusModel>>() {
                });
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getError())) {
                        Toast.makeText(CreateBookLongCommentActivity.this, response.getError(), Toast.LENGTH_LONG).show();
                    } else {//发表成功 提示关闭后跳转到书评详情
                        // Navigation waits for the success popup to close, so the user sees the
                        // confirmation first.
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                //清除草稿
                                PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
                                container.removeAllViews();
                                finish();
                                Intent intent = new Intent();
                                intent.setClass(CreateBookLongCommentActivity.this, BookPostDetailActivity.class);
                                intent.putExtra("BookPostId", response.getResult().getBook_post_id());
                                startActivity(intent);
                            }
                        });
                        popup.showSuccess("发表成功");

                        //返回结果
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        intent.putExtra("book_post_id", response.getResult().getBook_post_id());
                        // The result is set before the popup closes, so it is already in place
                        // when finish runs in onDismiss.
                        setResult(100, intent);
                    }
                    // The base handler is notified only for a response that parsed. A null parse
                    // result returns without calling it.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }

    /**
     * Handles results only when data is present and the result is RESULT_OK. Code 10010 is a
     * picked image; 10020 is a book from the library chooser, the title search or the scanner;
     * 1008 is OCR quote text. The base method is called only when data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == RESULT_OK) {
                String result;
                switch (requestCode) {
                    case 10010:
                        String stringUri = data.getData().getPath();
                        SSFLog.i(TAG, "path:" + stringUri);
                        // The content URI is resolved to a file path, so createImageItem can test
                        // the file and uploadImage can read it.
                        String filePath = PicUtil.getImageAbsolutePath(this, data.getData());
                        BookReviewModel model = new BookReviewModel();
                        model.getType_value().setType("image");
                        model.setImageLocal(filePath);
                        // Passing true opens a progress dialog until the image loads, and the item
                        // is placed after the focused text.
                        insertImageItem(model, true);

                        break;
                    case 10020:
                        BookModel bookModel = (BookModel) data.getSerializableExtra("BookModel");
                        BookReviewModel reviewModelB = new BookReviewModel("book");
                        reviewModelB.setBookModel(bookModel);
                        insertBookItem(reviewModelB);
                        break;
                    case 1008:
                        result = data.getStringExtra("Quote");
                        BookReviewModel reviewModelQ = new BookReviewModel("quote");
                        BookReviewTypeModel typeModelQ = new BookReviewTypeModel();
                        typeModelQ.setType("quote");
                        typeModelQ.setValue(result);
                        reviewModelQ.setType_value(typeModelQ);
                        // The OCR text rides on a fresh type model. insertQuoteItem then puts it
                        // into the quote field.
                        insertQuoteItem(reviewModelQ);
                        break;
                    default:
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }




    /**
     * Keeps the end of the container editable. If the last child is itself an EditText it gets
     * focus; otherwise a new text item holding value is appended. It is called with null on a
     * fresh start and with an empty string from a quote's Enter key, and addEditItem treats those
     * two values differently for the hint.
     */
    private synchronized void focusOrAddText(String value) {
        View childAt = container.getChildAt(container.getChildCount() - 1);
        if (childAt instanceof EditText) {
            childAt.requestFocus();
        } else {
            BookReviewModel reviewModel = new BookReviewModel("text");
            reviewModel.getType_value().setValue(value);
            addEditItem(reviewModel);
        }
    }

    /**
     * Inflates a text item, appends it, and binds its model through the tag_view_object tag, which
     * submitReview and buildDraft read back. A null value keeps the layout's hint, an empty string
     * clears it, and any other value becomes the text.
     */
    private void addEditItem(BookReviewModel reviewModel) {
        final View view = getLayoutInflater().inflate(R.layout.book_review_item_edit, container, false);
        final EditText editText = (EditText) view.findViewById(R.id.etContent);
        editText.requestFocus();
        container.addView(view);
        String value = reviewModel.getType_value().getValue();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Once the container has more than two children, any focus change clears this
                // field's hint, so only a lone first text item keeps it.
                if (container.getChildCount() > 2) {
                    editText.setHint("");
                }
            }
        });
        if (value != null) {
            if ("".equals(value)) {
                editText.setHint("");
            } else {
                editText.setText(value);
            }
        }
        editText.setTag(R.id.tag_view_object, reviewModel);
    }

    //创建图片控件
    private View createImageItem(BookReviewModel reviewModel, boolean showInput) {
        // Picks a source and a cache policy for the image. An existing local file is shown from a
        // file URI with no disk cache. Otherwise the network URL is used if set, or else the raw
        // local path, with disk caching on. After loading, the bitmap is scaled to the view's
        // width and cut to 180dp high, and only then is the image uploaded.
        final String imageLocal = reviewModel.getImageLocal();
        final String imagePath;
        final DisplayImageOptions options;
        final File file = new File(imageLocal);
        if (file.exists() == false) {
            if (!TextUtils.isEmpty(reviewModel.getImageNet())) {
                imagePath = reviewModel.getImageNet();
            } else {
                imagePath = imageLocal;
            }
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.book_default_cover)
                    .showImageOnFail(R.mipmap.book_default_cover)
                    .cacheInMemory(false).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        } else {
            // The prefix turns the path into a file URI for the loader. The click handler strips
            // it again before opening the viewer.
            imagePath = "file:/" + imageLocal;
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.book_default_cover)
                    .showImageOnFail(R.mipmap.book_default_cover)
                    .cacheInMemory(false).cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        }
        // The display path is the string counted in imagePaths. The delete handler captures it to
        // remove the same entry.
        imagePaths.add(imagePath);
        final View imageItem = getLayoutInflater().inflate(R.layout.book_review_item_pic, container, false);
        final ImageView imageView = (ImageView) imageItem.findViewById(R.id.ivPic);
        imageView.setTag(imagePath);
        imageItem.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateBookLongCommentActivity.this);
                builder.setMessage("是否移除该图片");

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The path is removed from imagePaths as soon as the user
                                // confirms, before any server delete finishes.
                                imagePaths.remove(imagePath);
                                deleteImage(imageItem, reviewModel);
                            }
                        }
                ).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //不移除
                    }
                });
                builder.show();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag holds the display path set above.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    String showPath = (String) tag;
                    showImages(new String[]{showPath.replace("file:/", "")});
                }
            }
        });

        // The dialog opens only for newly picked images. It closes on cancel, on failure, or after
        // a successful scale.
        ProgressDialog dialog = null;
        if (showInput) {
            dialog = ProgressDialog.show(this, null, "处理中...");
        }
        final ProgressDialog finalDialog = dialog;
        ImageLoader.getInstance().loadImage(imagePath, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (finalDialog != null) {
                    finalDialog.cancel();
                }
                super.onLoadingCancelled(imageUri, view);
            }


            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (finalDialog != null) {
                    finalDialog.cancel();
                }
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, imageItem, loadedImage);
                int imageViewWeFixed = imageView.getWidth();  // 获取imageview的宽度
                int loadImageHeight = loadedImage.getHeight(); // 获取图片的高度
                int loadImageWidth = loadedImage.getWidth(); // 获取图片的宽度
                // Only a bitmap with positive dimensions is scaled, cut and uploaded. Otherwise it
                // is shown as loaded, with no upload.
                if (loadImageHeight > 0 && loadImageWidth > 0) {
                    // 两者相除得到缩放倍数
                    float dx = imageViewWeFixed / (loadImageWidth * 1.0f);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.setScale(dx, dx); //以imageview宽度为准
                    float scale = Resources.getSystem().getDisplayMetrics().density;
                    // This is 180dp in pixels. At density 3.0 it is 540.5, so the 1080×1800
                    // example is cut to 1080×540 and the bottom gradient stays visible.
                    float height = 180 * scale + 0.5f;
                    Bitmap imageBitmap = loadedImage;
                    Bitmap newImageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
                            loadImageWidth, loadImageHeight, scaleMatrix, true);
                    /**
                     * 1、高度大于180dp 截取
                     * 2、高度小于等于180
                     */
                    if (newImageBitmap.getHeight() > height) {
                        Bitmap bitmap = Bitmap.createBitmap(newImageBitmap, 0, 0, newImageBitmap.getWidth(), (int) height);
                        if (!newImageBitmap.isRecycled()) {
                            newImageBitmap.recycle();
                        }
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // A short image needs no cut, so the bottom gradient is hidden.
                        imageItem.findViewById(R.id.ivBottomGrad).setVisibility(View.INVISIBLE);
                        imageView.setImageBitmap(newImageBitmap);
                    }

                    // 回收原图内存
                    if (newImageBitmap != loadedImage && !loadedImage.isRecycled()) {
                        loadedImage.recycle();
                    }
                    if (finalDialog != null) {
                        finalDialog.cancel();
                    }
                    // The upload starts only after a successful load and scale.
                    uploadImage(reviewModel);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
        imageItem.setTag(R.id.tag_view_object, reviewModel);
        return imageItem;
    }

    /**
     * An empty value means the image has no server id yet, so it is only removed locally.
     * Otherwise the server is asked to delete that id, and the item is removed on success and on
     * failure alike.
     */
    private void deleteImage(final View itemView, BookReviewModel reviewModel) {
        BookReviewTypeModel type_value = reviewModel.getType_value();
        if (TextUtils.isEmpty(type_value.getValue())) {
            removeItem(itemView);
            return;
        }
        String url = "/api2/bookpost/delimage?fmt=json";
        RequestParams params = new RequestParams();
        params.add("image_id", type_value.getValue());
        HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                removeItem(itemView);
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                removeItem(itemView);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Uploads each item at most once. It is skipped when the item already has a value (a server
     * id) or has no local path. Files over 1 MB are decoded with a sample size and recompressed to
     * JPEG at quality 100; smaller files are sent as they are.
     */
    private void uploadImage(final BookReviewModel reviewModel) {
        if (reviewModel == null) {
            return;
        }
        final BookReviewTypeModel type_value = reviewModel.getType_value();
        if (type_value == null) {
            return;
        }
        String value = type_value.getValue();
        String imageLocal = reviewModel.getImageLocal();
        if (!TextUtils.isEmpty(value)|| TextUtils.isEmpty(imageLocal)) {
            return;
        }
        File file = new File(imageLocal);
        if (!file.exists()) {
            Toast.makeText(this, "图片加载失败，请重试", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        float size;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // available() on a freshly opened file stream is taken as the file size, converted to
            // MB. For example, 2,621,440 bytes gives 2.5, which takes the compress path.
            size = fis.available() / 1024.0F / 1024.0F;
            SSFLog.i(TAG, "size:" + size);
            if (size > 1) {
                // 压缩图片
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                // which calculateSampleSize needs.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), opts);

                // 限制内存大小
                opts.inSampleSize = calculateSampleSize(opts, 600, 1048576);
                SSFLog.i(TAG, "inSampleSize:" + opts.inSampleSize);
                opts.inJustDecodeBounds = false;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
                // A null decode stops the upload with a toast, and the item keeps no value.
                if (bitmap == null) {
                    SSFToast.showToast(this, "文件图片太大");
                    SSFLog.i(TAG, "bitmap is null");
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] heapByte = baos.toByteArray();
                baos.close();
                // The recompressed bytes are uploaded in place of the original file.
                ByteArrayInputStream newBaos = new ByteArrayInputStream(heapByte);
                params.put("image", newBaos, "img1.jpg", "image/pjpeg");
            } else {
                try {
                    params.put("image", file, "image/pjpeg", "img1.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Forces a multipart request body for the image part.
        params.setForceMultipartEntityContentType(true);
        String url = "/api2/bookpost/image?fmt=json";
        HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<UploadImageModel> responseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<UploadImageModel>>() {
                });
                if (responseModel == null) {
                    return;
                }
                // Only code 10000 counts as success. The returned id becomes the item's value,
                // which submitReview posts and deleteImage sends, and the returned URL becomes its
                // network image for later drafts.
                if ("10000".equals(responseModel.getCode())) {
                    UploadImageModel result = responseModel.getResult();
                    if (result == null) {
                        return;
                    }
                    reviewModel.getType_value().setValue(result.getId());
                    reviewModel.setImageNet(result.getUrl());
                } else if (!TextUtils.isEmpty(responseModel.getError())) {
                    Toast.makeText(CreateBookLongCommentActivity.this, responseModel.getError(), Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, headers, responseString);
            }
        });

    }

    /**
     * 按图片最大长宽的方式压缩，减少OOM发生
     *
     * @param options       BitmapFactory.Options对象
     * @param minSideLength 图片最短边的限制
     * @param maxNumOfPixels 图片最大允许像素, 如1024*1024
     * @return inSampleSize
     */
    private int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

        // Rounds the raw estimate. A value of 8 or less goes up to the next power of two; a larger
        // value goes up to a multiple of 8. For example, 3 becomes 4, 5 becomes 8, and 11 becomes
        // 16.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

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
     * lowerBound is the smallest factor that brings the pixel count within maxNumOfPixels.
     * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
     * turns either limit off, and if upperBound is below lowerBound the pixel limit wins. For
     * 4000×3000 with 600 and 1048576: lower = ceil(sqrt(11.44)) = 4, upper = min(6, 5) = 5, so 5
     * is returned.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        if (upperBound < lowerBound) {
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
     * Removes an item and merges the text items on either side. Index 0 is not searched, so it
     * cannot be removed here. If both neighbours are text items, their texts join into the next
     * one, with a newline only when both are non-empty, and the previous one is removed. For
     * example, 'abc' and 'def' become 'abc\ndef'.
     */
    private void removeItem(View view) {
        //移除条目
        int position = -1;
        //0不移除
        for (int i = 1, length = container.getChildCount(); i < length; i++) {
            View childAt = container.getChildAt(i);
            if (childAt == view) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            View preChild = null;
            //判断前面一个条目是否是富文本控件
            preChild = container.getChildAt(position - 1);
            //记录并保留前后两个文本控件里的文字 但是前后两项控件要是文本控件才记录
            StringBuffer textBuffer = new StringBuffer();
            boolean mergeStatus = false;
            if (preChild != null && getString(R.string.tag_book_review_item_edit).equals(preChild.getTag())) {
                EditText etContent = (EditText) preChild.findViewById(R.id.etContent);
                String trim = etContent.getText().toString();
                textBuffer.append(trim);
            } else {
                preChild = null;
            }
            //判断后面一个条目是否是富文本控件
            View nextChild = container.getChildAt(position + 1);
            if (nextChild != null && getString(R.string.tag_book_review_item_edit).equals(nextChild.getTag())) {
                EditText etContent = (EditText) nextChild.findViewById(R.id.etContent);
                String trim = etContent.getText().toString();
                if (!TextUtils.isEmpty(trim) && !TextUtils.isEmpty(textBuffer.toString())) {
                    textBuffer.append("\n");
                }
                textBuffer.append(trim);
                // The next text item takes the merged text and focus, with the caret at the end of
                // the joined text.
                etContent.setText(textBuffer.toString());
                etContent.requestFocus();
                etContent.setSelection(textBuffer.length());
                mergeStatus = true;
            }
            container.removeView(view);
            if (mergeStatus) {
                container.removeView(preChild);
            }
        }
    }


    /**
     * Appends the image item to the end, which is what draft rebuilds use. insertImageItem is the
     * user path that places it after the focused text.
     */
    private void addImageItem(BookReviewModel reviewModel, boolean showInput) {
        final View imageItem = createImageItem(reviewModel, showInput);
        if (imageItem != null) {
            container.addView(imageItem);
        }
    }

    private void insertImageItem(BookReviewModel reviewModel, boolean showInput) {
        final View imageItem = createImageItem(reviewModel, showInput);
        if (imageItem != null) {
            insertItemAfterFocus(imageItem, true);
        }
    }

    /**
     * Finds the first child that holds focus; with none, the new item is appended. If the focused
     * child is a text item with text and the caret is not at its end, the text is split at the
     * caret. The part before the caret stays, dropping one trailing newline when it is longer than
     * one character, and the rest is passed to addEditTextAt. For example, 'abc\ndef' with the
     * caret at 4 keeps 'abc' and carries 'def'.
     */
    private void insertItemAfterFocus(View childAdd, boolean showKeyboard) {
        String preText = null;
        View childAt = null;
        int position = -1;
        for (int i = 0, length = container.getChildCount(); i < length; i++) {
            childAt = container.getChildAt(i);
            if (childAt.hasFocus()) {
                position = i;
                break;
            }
        }
        //未找到获得焦点的控件 只能加在底部
        if (childAt == null || position == -1) {
            container.addView(childAdd);
            return;
        }
        if (getString(R.string.tag_book_review_item_edit).equals(childAt.getTag())) {
            EditText etContent = (EditText) childAt.findViewById(R.id.etContent);
            String trim = etContent.getText().toString();
            if (!TextUtils.isEmpty(trim)) {
                int selectionEnd = etContent.getSelectionEnd();
                //插入的位置在末尾不管
                if (selectionEnd < trim.length()) {
                    String textPre = trim.substring(0, selectionEnd);
                    preText = trim.substring(selectionEnd, trim.length());
                    //去掉前半部分末尾的回车
                    if (textPre.length() > 1 && textPre.charAt(textPre.length() - 1) == '\n') {
                        SSFLog.i(TAG, "背后--回车");
                        textPre = textPre.substring(0, textPre.length() - 1);
                    }
                    etContent.setText(textPre);
                }
            }
        }

        // The keyboard is shown for the focused child before the insert. addEditTextAt may then
        // move focus to the following text item.
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(childAt, InputMethodManager.SHOW_IMPLICIT);
        }

        // Placement depends on the type of the focused child. After a text item, the new item goes
        // at position + 1 and the text goes at position + 2. After a quote, the same positions
        // are used. Any other focused child type inserts nothing, and childAdd is never added
        // to the container.
        if (getString(R.string.tag_book_review_item_edit).equals(childAt.getTag())) {
            container.addView(childAdd, position + 1);
            addEditTextAt(position + 2, showKeyboard, preText);
        }
        if (getString(R.string.tag_book_review_item_quote).equals(childAt.getTag())) {
            container.addView(childAdd, position + 1);
            addEditTextAt(position + 2, showKeyboard, preText);
        }
    }

    /**
     * 添加富文本控件 做了两件事
     * 1、插入图片时候 如果图片下面有控件就直接在子项中获取focus
     * 2、图片下有控件 将第二个控件中删除后剩余文字 继续添加到下面
     *
     * @param positionItem 插入文本编辑框的位置
     * @param showKeyboard 是否显示键盘
     * @param preText      后半部分文字
     */
    private void addEditTextAt(int positionItem, boolean showKeyboard, String preText) {
        // If the child at positionItem is already a text item it is reused: carried text is
        // trimmed and placed before its existing text with no separator, so 'def' before 'ghi'
        // gives 'defghi'. Otherwise a new text item with no hint is made, holding the carried text
        // minus one leading newline.
        SSFLog.i(TAG, "addEditTextByPosition");
        View textItem = container.getChildAt(positionItem);
        EditText etContent;
        //是富文本控件
        if (textItem != null && getString(R.string.tag_book_review_item_edit).equals(textItem.getTag())) {
            //显示键盘、字符串有值 就设置文字
            etContent = (EditText) textItem.findViewById(R.id.etContent);
            if (TextUtils.isEmpty(preText)) {
                if (showKeyboard) {
                    etContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textItem, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                String trim = etContent.getText().toString();
                if (TextUtils.isEmpty(trim)) {
                    etContent.setText(preText.trim());
                } else {//后面拼接文字
                    etContent.setText(preText.trim());
                    etContent.append(trim);
                }
                if (showKeyboard) {
                    etContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textItem, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            return;
        }
        //后半部分文字添加到插入的控件下面 同时添加一个富文本框
        BookReviewModel reviewModel = new BookReviewModel("text");
        View view = getLayoutInflater().inflate(R.layout.book_review_item_edit, container, false);
        etContent = (EditText) view.findViewById(R.id.etContent);
        etContent.setHint("");
        if (!TextUtils.isEmpty(preText)) {
            char c = preText.charAt(0);
            SSFLog.i(TAG, "addEditTextByPosition--c:" + c);
            if (c == '\n') {
                SSFLog.i(TAG, "前面--回车");
                preText = preText.substring(1);
            }
            etContent.setText(preText);
        }
        etContent.setTag(R.id.tag_view_object, reviewModel);
        //位置超出时添加到最底部
        if (container.getChildCount() < positionItem) {
            container.addView(view);
        } else {
            container.addView(view, positionItem);
        }
        if (showKeyboard) {
            etContent.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a book card from the item's BookModel and stores the book's bid as the item's value,
     * which is what submitReview posts. Tapping the card opens the book's detail. The close button
     * asks first, then removeItem merges the surrounding text.
     */
    private View createBookItem(BookReviewModel bookModel) {
        final BookModel reviewBookModel = bookModel.getBookModel();
        bookModel.getType_value().setValue(reviewBookModel.getBid());
        if (reviewBookModel == null) {
            Toast.makeText(this, "书籍异常", Toast.LENGTH_SHORT).show();
            return null;
        }
        final View bookView = getLayoutInflater().inflate(R.layout.book_review_item_book, container, false);
        ImageView coverView = (ImageView) bookView.findViewById(R.id.ivBookCover);
        TextView titleView = (TextView) bookView.findViewById(R.id.tvTitle);
        TextView authorView = (TextView) bookView.findViewById(R.id.tvAuthor);
        // A fixed placeholder cover URL means there is no real cover. The name then goes into the
        // cover title view instead of loading an image.
        if ("https://bookshelf.example/assets/books/none.png".equals(reviewBookModel.getImg())) {
            ((TextView) bookView.findViewById(R.id.ivBookCoverTitle)).setText(reviewBookModel.getName());
        } else {
            Glide.with(mContext).load(reviewBookModel.getImg())
                    .into(coverView);
        }
        titleView.setText(reviewBookModel.getName());
        authorView.setText(reviewBookModel.getAuthor());
        bookView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateBookLongCommentActivity.this);
                builder.setMessage("是否移除该本书");

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeItem(bookView);
                            }
                        }
                ).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到书籍详情界面
                Intent intent = new Intent();
                intent.setClass(CreateBookLongCommentActivity.this, BookDetailActivity.class);
                intent.putExtra("bid", reviewBookModel.getBid());
                intent.putExtra("BookModel", reviewBookModel);
                startActivity(intent);
            }
        });
        bookView.setTag(R.id.tag_view_object, bookModel);
        return bookView;
    }

    /**
     * Appends the card for a draft rebuild. insertBookItem places it after the focused text
     * instead.
     */
    private void addBookItem(BookReviewModel reviewModel) {
        View view = createBookItem(reviewModel);
        container.addView(view);
    }

    private void insertBookItem(BookReviewModel reviewModel) {
        View bookItem = createBookItem(reviewModel);
        insertItemAfterFocus(bookItem, true);

    }

    /**
     * Builds a quote item bound to its model through tag_view_object, filled with any existing
     * value, and marks the quote toolbar button selected. Its close button removes it through
     * removeItem, so neighbouring text items merge.
     */
    private View createQuoteItem(BookReviewModel reviewModel) {
        final View view = getLayoutInflater().inflate(R.layout.book_review_item_quote, container, false);
        EditText etContent = (EditText) view.findViewById(R.id.etContent);
        quoteIcon.setSelected(true);
        if (!TextUtils.isEmpty(reviewModel.getType_value().getValue())) {
            etContent.setText(reviewModel.getType_value().getValue());
        }
        etContent.setTag(R.id.tag_view_object, reviewModel);
        etContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing Enter in a quote does not insert a
                // newline; it moves to, or creates, a text item after the last child. Returning
                // true consumes the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusOrAddText("");
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateBookLongCommentActivity.this);
                builder.setMessage("是否移除该引言");

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeItem(view);
                            }
                        }
                ).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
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
     * Appends the quote for a draft rebuild, whatever has focus.
     */
    private void addQuoteItem(BookReviewModel reviewModel) {
        View view = createQuoteItem(reviewModel);
        container.addView(view);
    }

    /**
     * Inserts with showKeyboard false, so addEditTextAt does not take focus. It then sets the
     * quote text again and focuses the quote field, so typing goes into the quote.
     */
    private void insertQuoteItem(BookReviewModel reviewModel) {
        View view = createQuoteItem(reviewModel);
        insertItemAfterFocus(view, false);
        EditText etContent = (EditText) view.findViewById(R.id.etContent);
        BookReviewTypeModel type_value = reviewModel.getType_value();
        if (type_value != null) {
            etContent.setText(type_value.getValue());
        }
        etContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the image pager on a single path at index 0, with disk cache off. The TCAgent call
     * records the view event.
     */
    private void showImages(String[] paths) {
        TCAgent.onEvent(this, "点击查看大封面");
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", paths);
        intent.putExtra("image_index", 0);
        intent.putExtra("diskCache", false);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //根据当前编辑内容生成草稿
    private BookReviewRecoverModel buildDraft() {
        // Captures the editor as a recover model. Unlike submitReview, it keeps empty text and
        // quote items and stores whole item models, including local path, network URL and book, so
        // rebuildList can recreate each item.
        View childAt;
        String tag;
        ArrayList<BookReviewModel> reviewModelList = new ArrayList<>();
        for (int i = 1, length = container.getChildCount(); i < length; i++) {
            childAt = container.getChildAt(i);
            Object childTag = childAt.getTag();
            if (childTag instanceof String == false) continue;
            tag = (String) childTag;
            BookReviewModel tempModel = null;
            EditText etContent;
            if (getString(R.string.tag_book_review_item_edit).equals(tag)) {
                View etEdit = childAt.findViewById(R.id.etContent);
                etContent = (EditText) etEdit;
                Object tagValue = etContent.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    String text = etContent.getText().toString();
                    tempModel = (BookReviewModel) tagValue;
                    // The live text is copied onto the model, so the saved draft matches the
                    // screen.
                    tempModel.getType_value().setValue(text);
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_quote).equals(tag)) {
                etContent = (EditText) childAt.findViewById(R.id.etContent);
                Object tagValue = etContent.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    String text = etContent.getText().toString();
                    tempModel = (BookReviewModel) tagValue;
                    tempModel.getType_value().setValue(text);
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_pic).equals(tag)) {
                Object tagValue = childAt.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    tempModel = (BookReviewModel) tagValue;
                    SSFLog.i(TAG, tempModel.toString());
                }
            } else if (getString(R.string.tag_book_review_item_book).equals(tag)) {
                Object tagValue = childAt.getTag(R.id.tag_view_object);
                if (tagValue instanceof BookReviewModel) {
                    tempModel = (BookReviewModel) tagValue;
                    SSFLog.i(TAG, tempModel.toString());
                }
            }
            if (tempModel != null) {
                reviewModelList.add(tempModel);
            }
        }
        //生成数据类
        BookReviewRecoverModel reviewRecoverModel = new BookReviewRecoverModel();
        reviewRecoverModel.setList(reviewModelList);
        reviewRecoverModel.setStarNum(ratingBar.getRating());
        reviewRecoverModel.setChecked(openCheckBox.isChecked());
        reviewRecoverModel.setTitle(titleEdit.getText().toString());
        // This save time is what restoreReview shows in its prompt.
        reviewRecoverModel.setTimeStamp(System.currentTimeMillis());
        // SAVE_SAFETY means restoreReview asks before rebuilding, unless the different-book rule
        // applies. SAVE_BY_CRASH skips the question.
        reviewRecoverModel.setSaveType(BookReviewRecoverModel.SAVE_SAFETY);
        String userJsonStr = PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, null);
        // The user is parsed from the stored user JSON and kept with the draft.
        UserModel user = JsonUtils.fromJson(userJsonStr, UserModel.class);
        reviewRecoverModel.setUser(user);
        if (book != null) {
            reviewRecoverModel.setBook(book);
        }
        return reviewRecoverModel;
    }


    /**
     * Runs on each back press until allowExit is set. A draft with no rating, no disclose, no
     * title and a single empty text item is dropped without asking. Otherwise, yes stores the
     * draft as JSON under BOOK_REVIEW_DRAFT and no clears it; both then leave through
     * exitActivity.
     */
    private void confirmSaveDraft() {
        final BookReviewRecoverModel draft = buildDraft();
        ArrayList<BookReviewModel> list = draft.getList();
        if (draft.getStarNum() == 0 && !draft.isChecked() && TextUtils.isEmpty(draft.getTitle())
                && list.size() == 1) {
            BookReviewModel reviewModel = list.get(0);
            if ("text".equals(reviewModel.getType_value().getType())) {
                if (TextUtils.isEmpty(reviewModel.getType_value().getValue())) {//没有内容 不保存草稿直接退出
                    PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
                    exitActivity();
                    return;
                }//否则弹出选择框
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否保存正在编辑的内容？");

        //保存草稿
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String writePostDraft = new Gson().toJson(draft);
                PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, writePostDraft);
                dialog.cancel();
                exitActivity();
            }
        })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtils.putString(PreferenceKey.BOOK_REVIEW_DRAFT, "");
                        dialog.cancel();
                        exitActivity();
                    }
                }).show();
    }

    /**
     * The flag is set first, so this onBackPressed call takes the default back handling instead of
     * looping into confirmSaveDraft.
     */
    private void exitActivity() {
        allowExit = true;
        onBackPressed();
    }

    /**
     * Hides the keyboard using the window token of the focused view: the title, or else the first
     * focused container child. Nothing happens if neither has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!titleEdit.hasFocus()) {
            for (int i = 0, length = container.getChildCount(); i < length; i++) {
                View child = container.getChildAt(i);
                if (child.hasFocus()) {
                    imm.hideSoftInputFromWindow(child.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                }
            }
        } else {
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * All three choices return through request code 10020, handled in onActivityResult as a
     * BookModel extra. The scan option goes through the camera permission check first.
     */
    private void showBookChooser() {
        hideKeyboard();
        final OptionPopupWindow popupWindow = new OptionPopupWindow(mContext);
        popupWindow.addItem("从书库中选择", new OptionPopupWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(OptionPopupWindow popupWindow) {
                popupWindow.dismiss();
                Intent intent = new Intent(mContext, ChooseBookActivity.class);
                startActivityForResult(intent, 10020);
                setTDEvent("A09010301");//从书库中选择
            }
        });
        popupWindow.addItem("扫描条形码", new OptionPopupWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(OptionPopupWindow popupWindow) {
                popupWindow.dismiss();
                requestCameraScan();
                setTDEvent("A09010302");//扫描条形码
            }
        });
        popupWindow.addItem("书名查找", new OptionPopupWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(OptionPopupWindow popupWindow) {
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, ChooseBookBySearchActivity.class);
                startActivityForResult(intent, 10020);
                setTDEvent("A09010303");//书名查找
            }
        });
        popupWindow.show();
    }


    /**
     * With the camera permission already granted, the scanner starts at once. Otherwise the
     * permission is requested with request code 0. A notice dialog comes first when
     * shouldShowRequestPermissionRationale returns false. onRequestPermissionsResult receives the
     * outcome.
     */
    private void requestCameraScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.permisson_camera_notice));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(CreateBookLongCommentActivity.this, new String[]{android.Manifest.permission.CAMERA}, 0);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 0);
                SSFLog.i(TAG, "location is deny");
            }
            return;
        }
        startScanner();
    }

    /**
     * The from extra names this screen to the scanner. Its result comes back with code 10020, like
     * the other book sources.
     */
    private void startScanner() {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("from", CreateBookLongCommentActivity.class.getSimpleName());
        startActivityForResult(intent, 10020);
    }

    /**
     * Request code 0 is the camera request. startScanner runs for both a granted and a denied
     * result, and nothing happens when the result array is empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SSFLog.i(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //拒绝
                    startScanner();
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Intercepts back to offer saving a draft. It finishes normally only after exitActivity has
     * set allowExit.
     */
    @Override
    public void onBackPressed() {
        if (allowExit) {
            super.onBackPressed();
        } else {
            confirmSaveDraft();
        }
    }

    /**
     * A recover model found under reviewRecoverModel in the saved state is rebuilt with no prompt.
     * rebuildList appends, so its items follow any that onCreate already added.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SSFLog.i(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            BookReviewRecoverModel recoverModel = (BookReviewRecoverModel) savedInstanceState.getSerializable("reviewRecoverModel");
            if (recoverModel != null) {
                rebuildList(recoverModel);
            }
        }
    }
}
