/*
 * Shows a paged list of a book's excerpts, using the book id and name passed in the intent extras
 * "bid" and "BookName". onCreate wires the RecyclerView and toolbar, then fetches page 1. A scroll
 * listener asks for the next page when scrolling stops on the last row, guarded by the loading and
 * hasMore flags. Each response is appended to the shared excerpts list that the adapter renders.
 * Tapping a row opens a detail screen for a result, and a returned deletion flag removes that row.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookExtractAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookExtractListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BookExtractAdapter adapter;
    private String bookId;
    private String bookName;
    /**
     * One-based page number; the scroll listener increments it before each follow-up request, and
     * onError rolls it back.
     */
    private int page = 1;
    private final int pageSize = 10;
    /**
     * Becomes false once a page comes back null or empty, and after that the scroll listener never
     * requests again.
     */
    boolean hasMore = true;
    /**
     * Set by the scroll listener before a request and cleared by either callback, so repeated idle
     * events cannot start a second request while one is running.
     */
    boolean loading = false;
    /**
     * Same list instance the adapter was built with, so appending to it and notifying the adapter
     * is how new rows appear.
     */
    private ArrayList<BookExtracts.ExcerptsBean> excerpts = new ArrayList<>();
    /**
     * Remembers the tapped row so onActivityResult knows which entry to remove; stays -1 until the
     * first tap.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_extract_list);
        bookId = getIntent().getStringExtra("bid");
        bookName = getIntent().getStringExtra("BookName");
        initViews();
        loadExcerpts();
    }

    public void initViews() {
        layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookExtractAdapter(getLayoutInflater(), this, excerpts);
        adapter.setItemClickListener(new BookExtractAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stored before the detail screen starts, because the result arrives later with no
                // position of its own.
                selectedPosition = position;
                String id = excerpts.get(position).getTid();
                Intent intent = new Intent(mContext, TrendDetailActivity.class);
                intent.putExtra("TrendId", id);
                // request code checked again in onActivityResult
                startActivityForResult(intent, 291);
            }
        });
        recyclerView.setAdapter(adapter);

        CustomerToolBar customerToolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        customerToolBar.setTitleText(bookName + "的书摘");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!loading && hasMore) {
                            // Only loads when the last row is on screen; with 10 items,
                            // getItemCount() - 1 is 9, so the load starts once position 9 is
                            // visible.
                            if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                                loading = true;
                                SSFLog.i("CommentListActivity", layoutManager.findLastVisibleItemPosition() + "");
                                page++;
                                loadExcerpts();
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }


    private void loadExcerpts() {
        // Page size and page number are sent as strings; work runs on the io scheduler and results
        // arrive on the main thread, so handleResult can touch the adapter.
        ApiServiceHolder.getService().getBookExcerpts(bookId, pageSize + "", page + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BookExtracts>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        // Undoes the increment so the next idle scroll retries the same page; page
                        // 1 is never lowered below 1.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onNext(HttpResult<BookExtracts> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<BookExtracts> result) {
                        loading = false;
                        List<BookExtracts.ExcerptsBean> list = result.getResult().getExcerpts();
                        // An empty page is the end marker: it shows a toast and turns hasMore off
                        // instead of appending.
                        if (list != null && list.size() > 0) {
                            excerpts.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(BookExtractListActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
                            hasMore = false;
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 291 that carries IsDeleted true removes the row
        // remembered in selectedPosition.
        if (RESULT_OK == resultCode && requestCode == 291 && data.getBooleanExtra("IsDeleted", false)) {
            excerpts.remove(selectedPosition);
            adapter.notifyItemRemoved(selectedPosition);
        }
    }
}
