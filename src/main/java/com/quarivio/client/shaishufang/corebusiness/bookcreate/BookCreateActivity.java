/*
 * Runs the form that either creates a new book record or edits an existing one, in edit mode when
 * the incoming BookModel carries a non-empty bid. Fields are filled by typing, by prefill from
 * that model, by BookCreateInfoActivity picker results, by a camera ISBN scan, and by a cropped
 * cover that is then compressed. The toolbar's right button runs validateForm, which copies every
 * field into formParams, then submitBook sends those entries plus the cover file as multipart
 * parts. On success it shows a popup, posts BookAddedEvent, and finishes or opens the book's
 * detail page when the popup is dismissed. In create mode, typing a name and author queries
 * similar books, so an existing record can be added to the shelf instead of creating a new one.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.ScanBookAndStudyActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.AddBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SimilarBookResult;
import com.quarivio.client.shaishufang.event.BookAddedEvent;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ChooseBookPopupWindow;
import com.quarivio.client.shaishufang.popwindow.NoticePopupWindow;
import com.quarivio.client.shaishufang.popwindow.PictureActivity;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import image.compress.core.CompressListener;
import image.compress.core.ImageCompressor;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class BookCreateActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookNameOnCoverTextView)
    TextView bookNameOnCoverTextView;
    @BindView(R.id.bookNameEditText)
    EditText bookNameEditText;
    @BindView(R.id.changeCoverTextView)
    TextView changeCoverTextView;
    @BindView(R.id.bookAuthorEditText)
    EditText bookAuthorEditText;
    @BindView(R.id.bookISBNEditText)
    EditText bookISBNEditText;
    /**
     * The publisher, publish time, category and binding views are not typed into; they change only
     * through prefill in setupViews or through picker results in onActivityResult.
     */
    @BindView(R.id.bookPublisherTextView)
    TextView bookPublisherTextView;
    @BindView(R.id.bookPublishTimeTextView)
    TextView bookPublishTimeTextView;
    /**
     * Holds the category name as its text and the category id as its tag; validateForm sends the
     * tag, not the text.
     */
    @BindView(R.id.bookCategoryTextView)
    TextView bookCategoryTextView;
    @BindView(R.id.bookBoundTypeTextView)
    TextView bookBoundTypeTextView;
    @BindView(R.id.bookPageSizeEditText)
    EditText bookPageSizeEditText;
    @BindView(R.id.bookPriceEditText)
    EditText bookPriceEditText;
    @BindView(R.id.currencyTypeTextView)
    TextView currencyTypeTextView;
    @BindView(R.id.logByScanTextView)
    TextView logByScanTextView;

    /**
     * The hint banner, its spinner and its text are used only by searchSimilarBooks to report the
     * progress and outcome of a similar-book lookup.
     */
    @BindView(R.id.hintLayout)
    LinearLayout hintLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.hintTextView)
    TextView hintTextView;

    /**
     * Null means a blank create form. Non-null with a bid means edit mode. Non-null without a bid
     * means a create form with prefilled fields.
     */
    private BookModel bookModel;
    /**
     * Set once any picker returns data; hasUnsavedInput counts it as unsaved input even if the
     * chosen value matches what was shown before.
     */
    private boolean hasPicked;

    /**
     * Form field names used in the multipart body; imgKey names the cover file part, and every
     * other key names a plain text part filled from formParams.
     */
    private final String bidKey = "bid";
    private final String bookNameKey = "book_name";
    private final String authorKey = "author";
    private final String isbnKey = "isbn";
    private final String pressKey = "press";
    private final String pressTimeKey = "press_time";
    private final String categoryKey = "category";
    private final String sizeKey = "size";
    private final String pageKey = "page";
    private final String priceKey = "price";
    private final String priceUnitKey = "aPrice_unit";
    private final String imgKey = "img";


    /**
     * Decided once in setupViews and read for the toolbar title, the endpoint choice and whether
     * the similar-book watchers are installed.
     */
    private boolean isCreateMode = true;

    /**
     * Filled by validateForm just before a submit; entries persist between submit attempts, and
     * each call overwrites only the keys it puts.
     */
    private Map<String, String> formParams = new HashMap<>();
    /**
     * Null until a cover is picked (request 109); it first points at the picked file and may later
     * be replaced by a compressed copy in compressCover.
     */
    private String coverPath = null;
    /**
     * Gate for onClick: set false after each handled click and back to true in onResume, so only
     * one activity is launched per return to this screen.
     */
    private boolean clickEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bottom-entry animation; every finish path below pairs it with activity_out_from_bottom.
        overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
        setContentView(R.layout.activity_book_create);
        setPageCode("P100000");

        // Must be read before setupViews, which uses it to choose the mode and prefill the fields.
        bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");

        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-opens the onClick gate after returning from a picker, scanner or cover chooser, and
        // also on first show.
        clickEnabled = true;
    }

    private void setupViews() {
        // Only a model with a non-empty bid turns edit mode on; a model without a bid stays in
        // create mode but still prefills the form.
        if (bookModel != null && !TextUtils.isEmpty(bookModel.getBid())) //编辑图书流程
            isCreateMode = false;

        customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        customerToolBar.setTitleText(isCreateMode ? "创建新书" : "编辑图书");
        // The right toolbar button is the submit action: validate, build the parts, then post them
        // to the endpoint chosen by mode.
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                setTDEvent("A02040100");
                // Hides the keyboard first so the toast or result popup is not covered.
                KeyboardUtils.hideKeyboard(mContext, customerToolBar);
                // validateForm both checks the input and fills formParams; when it returns false,
                // nothing is sent and its toast is the only feedback.
                if (validateForm()) {
                    // Create mode posts to addbookbyuser2 and edit mode to editbookbyuser; both
                    // receive the same set of parts.
                    String endPoint = isCreateMode ? "addbookbyuser2" : "editbookbyuser";
                    //封面图片与表单字段一起以multipart提交
                    final List<MultipartBody.Part> formParts = new ArrayList<>();
                    // The cover part is added only when coverPath is set and the file still
                    // exists; otherwise the request carries no img part.
                    if (!TextUtils.isEmpty(coverPath)) {
                        File coverFile = new File(coverPath);
                        if (coverFile.exists())
                            formParts.add(buildFormPart(imgKey, coverFile));
                    }
                    // Every formParams value is a String, so buildFormPart takes its text branch
                    // for each one.
                    for (Map.Entry entry : formParams.entrySet()) {
                        formParts.add(buildFormPart((String) entry.getKey(), entry.getValue()));
                    }

                    submitBook(endPoint, formParts);
                }
            }
        });

        // Both watchers run the same rule, so a similar-book search fires after an edit to either
        // field once both are long enough.
        if (isCreateMode) { //添加新书流程下，动态检测书名与作者的相似图书
            bookNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Both fields need at least two characters; for example, name "AB" with author
                    // "C" sends nothing, and adding "D" to the author sends a request. Each
                    // qualifying keystroke starts a new request.
                    if (!TextUtils.isEmpty(bookAuthorEditText.getText())) {
                        String bookName = bookNameEditText.getText().toString();
                        String bookAuthor = bookAuthorEditText.getText().toString();
                        if (bookName.length() > 1 && bookAuthor.length() > 1)
                            searchSimilarBooks(bookName, bookAuthor);
                    }
                }
            });
            bookAuthorEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(bookNameEditText.getText())) {
                        String bookName = bookNameEditText.getText().toString();
                        String bookAuthor = bookAuthorEditText.getText().toString();
                        if (bookName.length() > 1 && bookAuthor.length() > 1)
                            searchSimilarBooks(bookName, bookAuthor);
                    }
                }
            });
        }
        //预填充流程
        if (bookModel != null) {
            // With no cover URL, the default cover is drawn with the book name overlaid on it, so
            // the cover still shows which book this is.
            if (TextUtils.isEmpty(bookModel.getImg())) {
                Glide.with(mContext).load(Integer.valueOf(R.mipmap.book_default_cover)).placeholder(R.mipmap.book_default_cover).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
                bookNameOnCoverTextView.setText(bookModel.getName());
                bookNameOnCoverTextView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).load(bookModel.getImg()).placeholder(R.mipmap.book_default_cover).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
                bookNameOnCoverTextView.setVisibility(View.GONE);
            }
            // Shown on every prefill so the user can replace the existing or default cover.
            changeCoverTextView.setVisibility(View.VISIBLE);
            // Empty model values become hints instead of text, so validateForm reads those fields
            // as empty strings.
            setTextOrHint(bookNameEditText, bookModel.getName());
            setTextOrHint(bookAuthorEditText, bookModel.getAuthor());
            setTextOrHint(bookISBNEditText, bookModel.getIsbn());
            setTextOrHint(bookPublisherTextView, bookModel.getPress());
            setTextOrHint(bookPublishTimeTextView, bookModel.getPublictime());
            setTextOrHint(bookCategoryTextView, bookModel.getCategoryname());
            setTextOrHint(bookBoundTypeTextView, bookModel.getSize());
            setTextOrHint(bookPriceEditText, bookModel.getPrice());
        }
    }

    /**
     * Copies the current field values into formParams, then checks in order: cover (only with no
     * bookModel), name, author, and ISBN format. The first failure shows a toast and returns
     * false; formParams is filled even when validation fails.
     */
    private boolean validateForm() {
        //添加图书流程，不存在bid
        if (bookModel != null && !TextUtils.isEmpty(bookModel.getBid()))
            formParams.put(bidKey, bookModel.getBid());
        formParams.put(bookNameKey, bookNameEditText.getText().toString());
        formParams.put(authorKey, bookAuthorEditText.getText().toString());
        formParams.put(isbnKey, bookISBNEditText.getText().toString());
        formParams.put(pressKey, bookPublisherTextView.getText().toString());
        formParams.put(pressTimeKey, bookPublishTimeTextView.getText().toString());
        // Sends the picked category id kept in the tag, or an empty string when no category was
        // picked or prefilled.
        formParams.put(categoryKey, bookCategoryTextView.getTag() == null ? "" : bookCategoryTextView.getTag().toString());
        formParams.put(sizeKey, bookBoundTypeTextView.getText().toString());
        formParams.put(pageKey, bookPageSizeEditText.getText().toString());

        // A price that parses as a number is normalised to two decimals, e.g. "12.5" becomes
        // "12.50" and "3" becomes "3.00". Unparsable input is only logged, so no new price is put
        // for that call.
        if (!TextUtils.isEmpty(bookPriceEditText.getText())) {
            try {
                Float fPrice = Float.parseFloat(bookPriceEditText.getText().toString());
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String lPrice = decimalFormat.format(fPrice);
                formParams.put(priceKey, lPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        formParams.put(priceUnitKey, currencyTypeTextView.getText().toString());

        // In each failure branch, the label is the first child of the field's parent LinearLayout.
        // The failing field's label turns red and the other two are reset to textTitle, so only
        // one label is highlighted at a time.
        if (TextUtils.isEmpty(coverPath) && bookModel == null) {
            ToastUtils.showToast("请选择图书封面");
            return false;
        } else if (TextUtils.isEmpty(formParams.get(bookNameKey))) {
            ((TextView) ((LinearLayout) bookNameEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.red));
            ((TextView) ((LinearLayout) bookAuthorEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ((TextView) ((LinearLayout) bookISBNEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ToastUtils.showToast("请输入图书名称");
            return false;
        } else if (TextUtils.isEmpty(formParams.get(authorKey))) {
            ((TextView) ((LinearLayout) bookNameEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ((TextView) ((LinearLayout) bookAuthorEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.red));
            ((TextView) ((LinearLayout) bookISBNEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ToastUtils.showToast("请输入作者");
            return false;
        } else if (!TextUtils.isEmpty(formParams.get(isbnKey)) && !RegularValidateUtils.isIsbn(formParams.get(isbnKey))) {
            ((TextView) ((LinearLayout) bookNameEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ((TextView) ((LinearLayout) bookAuthorEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            ((TextView) ((LinearLayout) bookISBNEditText.getParent()).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.red));
            // The ISBN is optional; its format is checked by RegularValidateUtils.isIsbn only when
            // something was entered.
            ToastUtils.showToast("ISBN号码不正确，请确认");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null or empty text sets only the hint and leaves any existing text in place.
     */
    private void setTextOrHint(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setHint("暂无信息");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Every picker uses request code 107; the Type extra tells BookCreateInfoActivity which list
     * to show. The picker reports which field it filled through its result code (120 to 160),
     * which onActivityResult maps back to a view.
     */
    private void openInfoPicker(String type) {
        Intent intent = new Intent(this, BookCreateInfoActivity.class);
        intent.putExtra("Type", type);
        intent.putExtra("PublishTime", bookPublishTimeTextView.getText().toString());
        startActivityForResult(intent, 107);
    }

    /**
     * When the camera is already granted, the scanner opens directly with request 108; otherwise
     * permission is requested with code 0, and onRequestPermissionsResult continues the flow.
     */
    private void startScan() {
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            case PackageManager.PERMISSION_GRANTED:
                Intent intent = new Intent(this, ScanBookAndStudyActivity.class);
                intent.putExtra("PageType", 1);
                startActivityForResult(intent, 108);
                break;
            case PackageManager.PERMISSION_DENIED:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                break;
        }
    }

    //权限结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // On grant it opens the same scanner intent as startScan; on denial it shows an
                // explanation dialog. An empty grantResults array, as when the prompt is
                // cancelled, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //跳转到扫描界面
                    Intent intent = new Intent(this, ScanBookAndStudyActivity.class);
                    intent.putExtra("PageType", 1);
                    startActivityForResult(intent, 108);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookCreateActivity.this);
                    builder.setTitle(getString(R.string.permissionTitle));
                    builder.setMessage(getString(R.string.permisson_camera_notice));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @SuppressLint("InlinedApi")
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    private MultipartBody.Part buildFormPart(String name, Object value) {
        if (value instanceof String) {
            return MultipartBody.Part.createFormData(name, (String) value);
        } else {
            File file = (File) value;
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), file);
            return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
        }

    }

    /**
     * The request runs on the IO scheduler, and its callbacks are delivered on the main thread
     * because they update views and popups.
     */
    private void submitBook(String subPath, final List<MultipartBody.Part> formParts) {
        ApiServiceHolder.getService().submitBookForm(subPath, formParts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<BookModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors whose message contains "ISBN" open a notice popup anchored to the
                        // toolbar, other messages go to a toast, and an error with no message
                        // shows nothing.
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            if (e.getMessage().contains("ISBN")) {
                                NoticePopupWindow popup = new NoticePopupWindow(mContext);
                                popup.setContent("添加图书失败", e.getMessage());
                                popup.showAt(customerToolBar);
                            } else {
                                ToastUtils.showToast(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(final HttpResult<BookModel> result) {
                        handleSubmitResult(result);
                    }

                    // Branches on bookModel being non-null, not on isCreateMode, so a prefilled
                    // create form gets the edit success text and simply finishes, without the
                    // detail page. Both branches post BookAddedEvent.
                    public void handleSubmitResult(final HttpResult<BookModel> result) {
                        if (bookModel != null) {
                            mUpdatePopupWindow.showSuccess(customerToolBar, getResources().getString(R.string.edit_book_success));
                            EventBus.getDefault().post(new BookAddedEvent());
                        } else {
                            mUpdatePopupWindow.showSuccess(customerToolBar, getResources().getString(R.string.create_book_success));
                            EventBus.getDefault().post(new BookAddedEvent());
                        }
                        // The listener is attached right after the success popup is shown, so
                        // leaving the screen waits until the user or the popup dismisses it.
                        mUpdatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (bookModel != null) {
                                    finish();
                                    overridePendingTransition(0, R.anim.activity_out_from_bottom);
                                } else {
                                    // After a create, the detail page is opened with the bid and
                                    // the full model returned by the server, and this form then
                                    // finishes.
                                    Intent intent = new Intent(BookCreateActivity.this, BookDetailActivity.class);
                                    intent.putExtra("bid", result.getResult().getBid());
                                    intent.putExtra("BookModel", result.getResult());
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, R.anim.activity_out_from_bottom);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Leaving with unsaved input asks for confirmation: the negative button keeps editing, and the
     * positive button discards the input and finishes with the exit animation.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedInput()) {
            AlertDialog alertDialog = new AlertDialog.Builder(BookCreateActivity.this).create();
            alertDialog.setMessage(getString(R.string.edit_giveup));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.edit_goon), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.giveup), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.activity_out_from_bottom);
                }
            });
            alertDialog.show();
        } else {
            finish();
            overridePendingTransition(0, R.anim.activity_out_from_bottom);
        }
    }

    /**
     * True when there is a cover, a name, an ISBN, a page count, a price, or any picker choice.
     * The author field is not checked, and a name prefilled from the model counts as input.
     */
    private boolean hasUnsavedInput() {
        return !TextUtils.isEmpty(coverPath)
                || !TextUtils.isEmpty(bookNameEditText.getText())
                || !TextUtils.isEmpty(bookISBNEditText.getText())
                || !TextUtils.isEmpty(bookPageSizeEditText.getText())
                || !TextUtils.isEmpty(bookPriceEditText.getText())
                || hasPicked;
    }

    /**
     * The first switch handles only RESULT_OK results (the scan). The second ignores RESULT_OK,
     * because the info picker reports through its own result codes and the cover picker is judged
     * only by whether it returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 108: //扫描
                    String isbn = data.getStringExtra("Isbn");
                    bookISBNEditText.setText(isbn);
                    break;
            }
        }
        switch (requestCode) {
            case 107: //信息选取
                if (data != null) {
                    // Marked as picked for any returned data, even when the result code matches
                    // none of the cases below.
                    hasPicked = true;
                    String result = data.getStringExtra("result");
                    switch (resultCode) {
                        case 120:
                            bookPublisherTextView.setText(result);
                            break;
                        case 130:
                            bookPublishTimeTextView.setText(result);
                            break;
                        case 140:
                            // The category id goes into the tag so validateForm can send the id
                            // while the text shows the name.
                            String id = data.getStringExtra("category_id");
                            bookCategoryTextView.setText(result);
                            bookCategoryTextView.setTag(id);
                            break;
                        case 150:
                            bookBoundTypeTextView.setText(result);
                            break;
                        case 160:
                            currencyTypeTextView.setText(result);
                            break;
                    }
                }
                break;
            case 109: //图片选取
                if (data != null) {
                    String filePath = data.getStringExtra("path");
                    // The uncompressed pick is used right away; compressCover may swap in a
                    // smaller file later.
                    coverPath = filePath;
                    File file = new File(filePath);
                    // Logs the size in kilobytes using integer division, e.g. 2,500,000 bytes
                    // gives 2441.
                    SSFLog.e("===file length", file.length() / 1024 + "");
                    changeCoverTextView.setVisibility(View.VISIBLE);
                    // The preview always shows the picked file, even after coverPath is replaced
                    // with the compressed copy.
                    Glide.with(mContext).load(coverPath).into(bookCoverImageView);

                    compressCover(file);
                }
                break;
        }
    }

    /**
     * Each of the eight bound views passes through the clickEnabled gate. After any click the gate
     * stays closed until onResume, so a fast second tap cannot launch a second activity.
     */
    @OnClick({R.id.bookCoverImageView, R.id.changeCoverTextView, R.id.logByScanTextView, R.id.bookPublisherTextView,
            R.id.bookPublishTimeTextView, R.id.bookCategoryTextView, R.id.bookBoundTypeTextView, R.id.currencyTypeTextView})
    @Override
    public void onClick(View v) {
        if (clickEnabled) {
            switch (v.getId()) {
                case R.id.bookCoverImageView:
                case R.id.changeCoverTextView: //自定义封面
                    Intent intent = new Intent(this, PictureActivity.class);
                    intent.putExtra("NeedCrop", true);
                    // Asks the cover picker for a 600 by 800 crop, a 3:4 portrait cover.
                    intent.putExtra("CropWidth", 600);
                    intent.putExtra("CropHeight", 800);
                    startActivityForResult(intent, 109);
                    break;
                case R.id.logByScanTextView: //添加自定义图书（扫描）
                    startScan();
                    setTDEvent("A01070101");
                    break;
                case R.id.bookPublisherTextView: //出版社
                    openInfoPicker("press");
                    break;
                case R.id.bookPublishTimeTextView: //出版时间
                    openInfoPicker("date");
                    break;
                case R.id.bookCategoryTextView: //书籍类型
                    openInfoPicker("category");
                    break;
                case R.id.bookBoundTypeTextView: //装订方式
                    openInfoPicker("binding");
                    break;
                case R.id.currencyTypeTextView: //币种
                    openInfoPicker("currency");
                    break;
            }
            clickEnabled = false;
        }
    }

    //压缩封面，结果仍不小于4MB时继续压缩
    public void compressCover(File file) {
        // Compresses the cover through the image compressor. When the result is still at
        // least 4 MB (4 * 1024 * 1024 = 4194304 bytes), the same step runs again on the output
        // file. Only a result under that limit replaces coverPath. Until the callback fires,
        // coverPath still points at the uncompressed pick, so a submit in the meantime uploads the
        // original file.
        ImageCompressor.with(mContext)
                .quality(ImageCompressor.THIRD_GEAR)
                .load(file)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Compares against 4 * 1024 * 1024 = 4194304 bytes; a 5 MB result goes
                        // through compressCover again, while a 3 MB result becomes the upload
                        // file.
                        if (Long.valueOf(file.length()) >= 1024 * 1024 * 4) {
                            compressCover(file);
                        } else {
                            // On failure (onError), coverPath is left at whichever
                            // file was set last, either the picked one or an earlier compression
                            // result.
                            coverPath = file.getAbsolutePath();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only toast their message; the picked file stays usable for
                        // upload.
                        ToastUtils.showToast(e.getMessage());
                    }
                }).launch();
    }

    /**
     * Looks up existing books matching the typed name and author so the user can add one of them
     * instead of creating a duplicate.
     */
    public void searchSimilarBooks(String name, String author) {
        ApiServiceHolder.getService().getSimilarBooks(name, author, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<SimilarBookResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hintLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(final HttpResult<SimilarBookResult> result) {
                        handleSimilarResult(result);
                    }

                    // onStart runs on subscribe, before the response, so the banner with its
                    // spinner slides in while the request is in flight.
                    @Override
                    public void onStart() {
                        super.onStart();
                        hintLayout.setVisibility(View.VISIBLE);
                        Animation showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_enter_from_top);
                        hintLayout.startAnimation(showAnimation);
                    }

                    // With matches, the keyboard is hidden, the chooser popup is shown and the
                    // banner slides out at once. With no matches, the spinner is hidden, the
                    // banner shows a text, and it slides out after 2000 ms. In both cases the
                    // animation's end hides the layout.
                    public void handleSimilarResult(final HttpResult<SimilarBookResult> result) {
                        final List<SimilarBookResult.BooksBean> booksBeans = result.getResult().getBooks();

                        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_out_from_top);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hintLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (booksBeans != null && booksBeans.size() > 0) {
                            KeyboardUtils.hideKeyboard(mContext, bookNameEditText);
                            ChooseBookPopupWindow popupWindow = new ChooseBookPopupWindow(mContext);
                            popupWindow.setOnBookSelectListener(new ChooseBookPopupWindow.OnBookSelectListener() {
                                @Override
                                public void onSelect(ChooseBookPopupWindow window, String bid) {
                                    // Picking a match adds that existing book to the shelf by its
                                    // bid rather than creating a new record.
                                    addBookToShelf(bid);
                                    window.dismiss();
                                }

                                @Override
                                public void onCancel(ChooseBookPopupWindow window) {
                                    window.dismiss();
                                }
                            });
                            // Casts the list to ArrayList because showBooks takes that type.
                            popupWindow.showBooks(customerToolBar, (ArrayList<SimilarBookResult.BooksBean>) booksBeans);
                            hintLayout.startAnimation(animation);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            hintTextView.setText("晒书房暂无此书，请继续创建");
                            hintLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hintLayout.startAnimation(animation);
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Adds an existing book to the user's shelf by bid and reports the outcome through the shared
     * popup; dismissing that popup after a result finishes this screen.
     */
    private void addBookToShelf(String bid) {
        //添加图书
        ApiServiceHolder.getService().addBookToStoreBySid(bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<AddBookResult>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows its message in the failure popup; no dismiss
                        // listener is set on this path here.
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(final HttpResult<AddBookResult> result) {
                        handleAddResult(result);
                    }

                    public void handleAddResult(final HttpResult<AddBookResult> result) {
                        // A hold value of "1" counts as newly added, and only then are
                        // RefreshEvent(4) and BookAddedEvent posted. Any other value reports the
                        // book as already on the shelf.
                        if (result.getResult().getHold().equals("1")) {
                            mUpdatePopupWindow.showSuccess(customerToolBar, "已将图书放入您的书库");
                            EventBus.getDefault().post(new RefreshEvent(4));
                            EventBus.getDefault().post(new BookAddedEvent());
                        } else {
                            mUpdatePopupWindow.showFailure(customerToolBar, "图书已经在您的书库中");
                        }
                        mUpdatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                });
    }
}
