/*
 * Shows the thoughts posted about one book, whose id arrives in the "BookId" intent extra.
 * onCreate binds the views and calls loadTrends. loadTrends fetches the book and its thoughts on
 * an IO thread and delivers them on the main thread, bound to the activity's lifecycle. showTrends
 * then fills the header texts and builds the adapter. Tapping a row remembers its position and
 * opens TrendDetailActivity for a result; onActivityResult uses that position to remove or replace
 * the row in place, without reloading the list.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.BookTrendListAdapter;
import com.quarivio.client.shaishufang.social.entity.BookTrendList;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/****
 * 书籍下的想法列表
 */
public class BookTrendListActivity extends BaseActivity {


    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.trendCountTextView)
    TextView trendCountTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private BookTrendListAdapter adapter;
    private String bookId;
    private List<TrendItem> trendItems;
    /**
     * Passed to startActivityForResult, but onActivityResult matches the literal 2, so the two
     * values must change together.
     */
    private final int requestCode = 2;

    /**
     * Stays -1 until a row is tapped, so a result that arrives earlier fails the greater-than-zero
     * check and changes nothing.
     */
    private int selectedPosition = -1; //当前选择的项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_trend_list);
        ButterKnife.bind(this);

        // Passed to the request as read; a missing extra gives null here.
        bookId = getIntent().getStringExtra("BookId");

        loadTrends();

    }

    /**
     * 加载想法列表
     */
    private void loadTrends() {
        // bindToLifecycle ends the subscription at the matching teardown event of the activity, so
        // a late response is not delivered after the screen goes away.
        ApiServiceHolder.getService().getBookTrends(bookId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<BookTrendList>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<BookTrendList>>() {
                    @Override
                    public void onCompleted() {
                    }
                    // Failures are dropped here: the views stay empty and no retry is made.
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onNext(HttpResult<BookTrendList> result) {
                        handleResult(result);
                    }
                    public void handleResult(HttpResult<BookTrendList> result){
                        // The user's score arrives beside the book rather than inside it, so it is
                        // stored onto the book before the adapter receives it.
                        BookModel book = result.getResult().getBook();
                        book.setMy_score(result.getResult().getBookScore());
                        BookTrendListActivity.this.showTrends(book, result.getResult().getDynamics());
                    }
                });

    }


    /***
     * 列表显示想法列表
     */
    private void showTrends(BookModel book, List<TrendItem> trends) {

        // Missing book data, or no trends at all, leaves the header texts and the adapter unset.
        if(book == null || trends == null || trends.size() == 0){

            return;
        }

        // Kept so that onActivityResult can edit the rows after the detail screen returns.
        trendItems = trends;
        bookNameTextView.setText(book.getName());
        // The count text is the list size; for example, 12 trends show "12条想法".
        trendCountTextView.setText(trends.size() + "条想法");
        adapter = new BookTrendListAdapter(mContext,book, trends);
        adapter.setOnTrendItemClickListener(new BookTrendListAdapter.OnTrendItemClickListener() {
            @Override
            public void onTrendItemClick(int index, TrendItem item) {
                // The index reported by the adapter is remembered so the detail screen's result
                // can be applied to this row.
                selectedPosition = index;
                Intent intent = new Intent(mContext,TrendDetailActivity.class);
                // The detail screen receives the id as a String in the "TrendId" extra.
                intent.putExtra("TrendId", "" + item.getTid());
                startActivityForResult(intent,requestCode);
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only a RESULT_OK return for request code 2 is handled; any other result leaves the list as
     * it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 2: { //想法详情页返回
                    // "IsDeleted" defaults to false when absent, so a missing flag is treated as
                    // an edit.
                    boolean isDeleted = intent.getBooleanExtra("IsDeleted", false);
                    TrendItem item = (TrendItem) intent.getSerializableExtra("TrendItem");
                    //刷新`selectedPosition`位置的想法
                    if(selectedPosition > 0 && selectedPosition < adapter.getItemCount()){
                        // selectedPosition is the adapter position; the book header takes 0, so the
                        // trend sits at selectedPosition - 1 in trendItems. A deletion removes the
                        // row and refreshes the count; otherwise a returned item replaces the row,
                        // and a null item changes nothing.
                        if (isDeleted) {
                            // For example, with 5 trends, tapping adapter position 3 removes
                            // trendItems[2], notifies position 3, and changes the count to "4条想法".
                            trendItems.remove(selectedPosition - 1);
                            adapter.notifyItemRemoved(selectedPosition);
                            trendCountTextView.setText(trendItems.size() + "条想法");
                        } else {
                            if (item != null) {
                                trendItems.set(selectedPosition - 1, item);
                                adapter.notifyItemChanged(selectedPosition);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
}
