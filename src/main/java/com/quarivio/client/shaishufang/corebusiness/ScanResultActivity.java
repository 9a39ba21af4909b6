/*
 * Shows the outcome of adding a batch of scanned books and lets the user tag them or set their
 * reading status. onCreate reads an ISBN string and a book-id string from the launching intent and
 * sends the ISBNs to the server; the reply fills a summary line and the books list. The books and
 * tagModels lists are shared with the adapter, which draws a tag row at position books.size(),
 * just after the books, and that row is refreshed whenever tags change. Tags come back from
 * AddTagsActivity through onActivityResult and can be removed from the list, which also asks the
 * server to strip them. On destroy the screen posts events so other screens can reload.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.BookDataChangedEvent;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.corebusiness.adapter.ScanResultActivityAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.NewScanResult;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 扫描结果页面
 */

public class ScanResultActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the reply from AddTagsActivity.
     */
    private final int addTagRequestCode = 1;

    /**
     * Both come from the intent extras "ISBNs" and "BookIds"; isbns drives loadScanResult, while
     * bookIds is what the reading-status dialog sends.
     */
    private String isbns, bookIds;
    /**
     * Filled only by loadScanResult, and the same list object is handed to the adapter, so
     * appending to it and notifying redraws the list without passing a new list.
     */
    private ArrayList<NewScanResult.BooksBean> books = new ArrayList<>();
    private ScanResultActivityAdapter scanResultAdapter;
    /**
     * Tags currently on this batch: replaced in place by onActivityResult and shrunk by the
     * adapter's remove listener.
     */
    private ArrayList<TagModel> tagModels = new ArrayList<>();

    @BindView(R.id.scanSummaryTextView) TextView scanSummaryTextView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.addTagLayout) LinearLayout addTagLayout;
    @BindView(R.id.changeReadingStatusLayout) LinearLayout changeReadingStatusLayout;
    @BindView(R.id.toMainPageButton) Button toMainPageButton;
    @BindView(R.id.loadingLayout) LoadingLayout loadingLayout;
    @BindView(R.id.customerToolBar) CustomerToolBar customerToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_scan_result);
        setPageCode("P120000");
        // Binding must run before setupRecyclerView, which uses the recyclerView field that stays
        // null until bound.
        ButterKnife.bind(this);
        setupRecyclerView();
        isbns = getIntent().getStringExtra("ISBNs");
        bookIds = getIntent().getStringExtra("BookIds");
        loadScanResult(isbns);
    }

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        scanResultAdapter = new ScanResultActivityAdapter(mContext, books);
        // The tag is dropped locally first, then removeTag asks the server. With tags left, only
        // the tag row is redrawn (with 3 books that is position 3); when the last tag goes, the
        // adapter's tags are cleared and that row is removed.
        scanResultAdapter.setRemoveListener(new ScanResultActivityAdapter.OnTagRemoveListener() {
            @Override
            public void onTagRemoved(TagModel tagModel) {
                tagModels.remove(tagModel);
                removeTag(tagModel.getName());
                if (tagModels.size() > 0) {
                    scanResultAdapter.notifyItemChanged(books.size());
                } else {
                    scanResultAdapter.setTagModels(null);
                    scanResultAdapter.notifyItemRemoved(books.size());
                }
            }
        });
        recyclerView.setAdapter(scanResultAdapter);
    }

    @OnClick({R.id.addTagLayout, R.id.changeReadingStatusLayout, R.id.toMainPageButton})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addTagLayout:
                // Books exist only after loadScanResult's onNext, so clicks before then do
                // nothing.
                if (books.size() > 0) {
                    StringBuilder bookIds = new StringBuilder();
                    for (NewScanResult.BooksBean book : books) {
                        bookIds.append(book.getBid()).append(",");
                    }
                    // Drops the trailing comma: bids 11 and 12 build "11,12," and leave "11,12".
                    bookIds.deleteCharAt(bookIds.length() - 1);
                    Intent intent = new Intent(mContext, AddTagsActivity.class);
                    intent.putExtra("BookIds", bookIds.toString());
                    // The current tags go along so the next screen starts from them; its result
                    // replaces the whole list.
                    intent.putExtra("TagModelList", tagModels);
                    startActivityForResult(intent, addTagRequestCode);
                    setTDEvent("A02050100");
                }
                break;
            case R.id.changeReadingStatusLayout:
                showReadingStatusDialog();
                break;
            case R.id.toMainPageButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出选择阅读状态的对话框
     */
    private void showReadingStatusDialog() {
        SelectItemDialog dialog = new SelectItemDialog(mContext);
        dialog.addItem("在读", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                // The first option sends status "1" and the second sends "2", both for the ids
                // from the intent extra, not the bids in books.
                updateReadingStatus(bookIds, "1");
                dialog.dismiss();
            }
        });
        dialog.addItem("已读", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                updateReadingStatus(bookIds, "2");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the tags stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addTagRequestCode:
                    // Copied into the existing list instead of reassigning the field, so the
                    // adapter and the remove listener keep seeing the same object.
                    ArrayList<TagModel> resultTagModels = (ArrayList<TagModel>) data.getSerializableExtra("TagModelList");
                    tagModels.clear();
                    tagModels.addAll(resultTagModels);
                    scanResultAdapter.setTagModels(tagModels);
                    scanResultAdapter.notifyItemChanged(books.size());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 网络请求-获取扫描结果并展示
     */
    public void loadScanResult(String isbns) {
        // Work runs on the io scheduler and every callback on the main thread, so views can be
        // touched in onNext and onError.
        ApiServiceHolder.getService()
                .addStudyBook(isbns)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<NewScanResult>>() {
                    @Override
                    public void onCompleted() {
                        // The loading layout switches to success only in onCompleted; onError
                        // shows a popup and leaves it unchanged.
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<NewScanResult> result) {
                        NewScanResult scanResult = result.getResult();
                        int total = scanResult.getTotal();
                        int succeed = scanResult.getSucceed();
                        int aborted = scanResult.getAborted();
                        // Counts are passed as strings into scan_result_summary; total 5, succeed
                        // 3 and aborted 2 give the arguments "5", "3" and "2".
                        String scanResultDesc = String.format(getString(R.string.scan_result_summary),
                                total + "", succeed + "", aborted + "");
                        scanSummaryTextView.setText(scanResultDesc);
                        // With no successful book there is nothing to tag or mark; INVISIBLE keeps
                        // the space of both rows in the layout.
                        if (succeed == 0) {
                            addTagLayout.setVisibility(View.INVISIBLE);
                            changeReadingStatusLayout.setVisibility(View.INVISIBLE);
                        }
                        // The footer is shown only when some scans were aborted: aborted 2 shows
                        // it, 0 hides it.
                        boolean abortedFooter = (aborted != 0);

                        // Books are appended, not replaced, before the adapter is told to redraw
                        // everything.
                        books.addAll(scanResult.getBooks());
                        scanResultAdapter.setHasFooter(abortedFooter);
                        scanResultAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 网络请求-修改阅读状态
     */
    private void updateReadingStatus(String bookIds, final String readStatus) {
        ApiServiceHolder.getService()
                .markBooksStatus(bookIds, readStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<StatusModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<StatusModel> result) {
                        // Shows a success popup for each result the server returns.
                        mUpdatePopupWindow.showSuccess(customerToolBar, "修改阅读状态成功");
                    }
                });
    }

    /**
     * 网络请求-删除本批新增书籍的标签
     */
    private void removeTag(String tagName) {
        // Skipped when tagName is null; otherwise it goes ahead when the name is non-empty or
        // books exist.
        if (tagName != null && (tagName.length() > 0 || books.size() > 0)) {
            // Builds the same comma-separated bid list as onClick, for example "11,12" for bids 11
            // and 12.
            StringBuilder bookIds = new StringBuilder();
            for (NewScanResult.BooksBean book : books) {
                bookIds.append(book.getBid()).append(",");
            }
            bookIds.deleteCharAt(bookIds.length() - 1);
            // Asks the server to remove this one tag from every book of the batch.
            ApiServiceHolder.getService()
                    .removeTagsFromBooks(bookIds.toString(), tagName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult<CountModel>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult<CountModel> result) {
                            mUpdatePopupWindow.showSuccess(customerToolBar, "标签删除成功");
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted every time the screen closes, whether or not anything changed, so listeners
        // reload book data.
        EventBus.getDefault().post(new BookDataChangedEvent());
        EventBus.getDefault().post(new RefreshEvent(4));
    }
}
