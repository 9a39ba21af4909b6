/*
 * Lists the user's books grouped under date headers, each with its count of thoughts, in a
 * three-column grid loaded in pages of 20. setupViews builds the adapter over the shared items
 * list. It also adds a scroll listener that advances page and calls loadPage when the last row
 * comes into view. loadPage sets loading, fetches the page off the main thread, flattens its date
 * groups into header and book rows, appends them and refreshes the adapter. An empty page clears
 * hasMore, which stops further requests. Tapping the toolbar opens the search screen.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.TrendBookListAdapter;
import com.quarivio.client.shaishufang.social.entity.TrendBookListAdapterItemBean;
import com.quarivio.client.shaishufang.social.entity.TrendBookResult;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/***
 * 图书 已读，在读，想读下想法数量列表
 */
public class BookWithTrendNumActivity extends BaseActivity {


    @BindView(R.id.bookCountTextView)
    TextView bookCountTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    private TrendBookListAdapter adapter;

    /**
     * 1-based page number. The scroll listener increments it before a request, and onError steps
     * it back so the same page is asked for again on the next scroll.
     */
    private int page = 1;
    private final int pageSize = 20;
    /**
     * hasMore becomes false at the first page that yields no rows; loading blocks a second request
     * while one is in flight.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Handed to the adapter in setupViews; later pages are only appended to it, never swapped for
     * a new list.
     */
    private ArrayList<TrendBookListAdapterItemBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_with_trend_num);
        ButterKnife.bind(this);

        setupViews();
        loadPage();


    }

    /****
     * 请求接口加载图书及想法数量
     */
    private void loadPage() {

        // Set before the request, so scroll events during it cannot start another.
        this.loading = true;

       ApiServiceHolder.getService().getUserTrendBooks(page, pageSize)
               .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
               .compose(this.<HttpResult<TrendBookResult>>bindToLifecycle())
               .subscribe(new Subscriber<HttpResult<TrendBookResult>>() {
                   @Override
                   public void onCompleted() {
                       loading = false;
                   }
                   // Clears loading and undoes the scroll listener's increment: a failed page 3
                   // sets page back to 2, while a failed page 1 stays at 1.
                   @Override
                   public void onError(Throwable e) {
                       loading = false;
                       if(page > 1){
                           page--;
                       }
                   }
                   @Override
                   public void onNext(HttpResult<TrendBookResult> result) {
                       handleResult(result);
                   }

                   // The local items below shadows the field, which is why the append names
                   // BookWithTrendNumActivity.this.items.
                   public void handleResult(HttpResult<TrendBookResult> result){
                       TrendBookResult r = result.getResult();

                       //把分页获取到的结果整理成列表需要的格式
                       ArrayList<TrendBookListAdapterItemBean> items = buildItems(r.getDynamicBooks());
                       //追加到原列表中
                       BookWithTrendNumActivity.this.items.addAll(items);

                       // The total is taken from the first page only; for example, a total of 45
                       // shows "45本图书".
                       if(page == 1){
                           bookCountTextView.setText(r.getTotalBooks() + "本图书");
                       }
                       // Counts the rows of this page with headers included, so any page with a
                       // date group keeps hasMore true.
                       if(items.size() == 0){ //代表没有更多数据了
                           hasMore = false;
                       }

                       adapter.notifyDataSetChanged();

                   }
               });


    }


    /***
     * 处理所有ui
     */
    private void setupViews() {
        // Built over the same items list that loadPage appends to, so notifyDataSetChanged is
        // enough to show new pages.
        adapter = new TrendBookListAdapter(mContext, items);
        GridLayoutManager layoutManager = new WrapContentGridLayoutManager(mContext,3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is a date header spanning all 3 columns; any other type takes 1
                // column, so book rows fill three to a line.
                int itemViewType = adapter.getItemViewType(position);

                return itemViewType == 1 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Tapping the toolbar opens BookWithTrendNumSearchActivity; no result is expected back.
        customerToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,BookWithTrendNumSearchActivity.class));
            }
        });

        //列表滑到最后一项时，检测是否加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // findLastVisibleItemPosition counts partly shown rows, so the next page starts
                // loading as soon as the last row begins to appear.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // For example, with 30 rows, reaching position 29 requests the next page if
                // hasMore is true and loading is false.
                if(lastCompletelyVisibleItemPosition == items.size() - 1){
                    if(hasMore && !loading){
                        page++;
                        loadPage();
                    }
                }
            }
        });

    }

    /***
     * 把分页获取到的结果整理成列表需要的格式
     */
    private ArrayList<TrendBookListAdapterItemBean> buildItems(List<TrendBookResult.DynamicBooksBean> dynamicBooks) {

        ArrayList<TrendBookListAdapterItemBean> items = new ArrayList<>();
        // Each date group becomes a type-1 header row holding its formatted date, followed by one
        // type-2 row per book; two groups of 3 and 2 books give 7 rows.
        for(TrendBookResult.DynamicBooksBean bookewbean : dynamicBooks){
            items.add(new TrendBookListAdapterItemBean(1, bookewbean.getDateFormat()));
            List<TrendBookResult.DynamicBooksBean.BooksBean> books = bookewbean.getBooks();
            for(TrendBookResult.DynamicBooksBean.BooksBean book : books){
                items.add(new TrendBookListAdapterItemBean(2, book));
            }

        }
        return items;
    }



}
