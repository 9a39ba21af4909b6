/*
 * Shows a paged two-column grid of book cards fetched through ApiClient.getFindBooks, 14 per
 * request, for the source string taken from the "src" argument. onCreateView builds the grid,
 * adapter and pull-to-refresh view, then asks for the first page; pull-to-refresh,
 * scrollToTopAndRefresh and the list coming to rest near its end all lead into loadBookPage. The
 * fields page, loading and hasMore are shared by these paths: loading blocks overlapping requests,
 * hasMore stops paging after an empty page, and page advances only after a non-empty result. The
 * attached flag, set in onAttach and cleared in onDetach, makes late results be dropped.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookGalleryAdapter;
import com.quarivio.client.shaishufang.model.BookGalleryCard;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.suggest.BookFindPagerFragment;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class BookFindPageItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private BookGalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    private View rootView;
    /**
     * Next page to request; while it is 1 a result replaces the adapter data, and higher values
     * append to it.
     */
    private int page = 1;
    /**
     * Used when the fragment has no arguments; if a bundle is present but holds no "src",
     * getString returns null and that null is what gets sent.
     */
    private String source = "new";
    private boolean attached = false;
    /**
     * Cleared when a page comes back empty, and set again only by onRefresh.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a request is sent until onCompleted or onError runs.
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            source = bundle.getString("src");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_find_item, container, false);
        initViews();
        loadBookPage();
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gridview);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once and reused if the view is rebuilt, so loaded cards survive
        // view recreation; the parent fragment is cast without a check, so a parent of another
        // type throws ClassCastException here.
        if (null == adapter) {
            adapter = new BookGalleryAdapter(getActivity(), (BookFindPagerFragment) getParentFragment());
            adapter.setSource(source);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new MyOnScrollListener());
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        } else {
            swipeRefresh.setColorSchemeResources(R.color.toolbar_bg_green);
        }
        swipeRefresh.setOnRefreshListener(this);
    }

    public void scrollToTopAndRefresh(){
        // Jumps to the top only when the list holds more than two items; the refresh runs either
        // way.
        if(null != adapter && adapter.getItemCount()>2){
            recyclerView.scrollToPosition(0);
        }
        onRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadBookPage() {
        // Drops the call while a request is in flight or after an empty page, so scroll events
        // cannot stack requests.
        if (loading || !hasMore)
            return;
        swipeRefresh.setRefreshing(true);
        loading = true;
        // The request runs on the io scheduler and its callbacks on the main thread, so adapter,
        // views and flags are only touched from the main thread.
        ApiClient.getInstance().getFindBooks(source, page + "", "14").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                swipeRefresh.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                swipeRefresh.setRefreshing(false);
                loading = false;
                // page and hasMore are left unchanged, so the next trigger asks for the same page
                // again.
                ToastUtils.showToast(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult<ArrayList<BookGalleryCard>>) o);
            }

            public void handleResult( HttpResult<ArrayList<BookGalleryCard>> result) {
                // Skips the update once detached, because getString needs the fragment to be
                // attached.
                if (!attached) {
                    return;
                }
                ArrayList<BookGalleryCard> results = result.getResult();
                // A null or empty list ends paging and switches the footer to the no-data text.
                if (null == results || results.size() < 1) {
                    hasMore = false;
                    adapter.setNoMoreData(true);
                    adapter.setFooterText(getString(R.string.load_book_find_nodata));
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Example: after a refresh page is 1, the cards replace the list and page becomes
                // 2, so the next scroll-triggered load appends page 2.
                if (page == 1) {
                    adapter.setData(results);
                } else {
                    adapter.addData(results);
                }
                adapter.setNoMoreData(false);
                adapter.setFooterText(getString(R.string.load_book_find_more));
                adapter.notifyDataSetChanged();
                page++;
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!attached) {
            return;
        }
        // Also asks the parent to reload its want count, but only when the parent is a
        // BookFindPagerFragment.
        if(getParentFragment() instanceof  BookFindPagerFragment){
            ((BookFindPagerFragment)getParentFragment()).loadWantCount();
        }
        hasMore = true;
        adapter.setNoMoreData(false);
        // If a request is already running, page is not reset and the loadBookPage call below
        // returns at once because loading is true; hasMore is still restored.
        if (!loading) {
            page = 1;
        }
        loadBookPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Despite its name, this holds the position of the last visible item, not a
                    // count.
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = adapter.getItemCount();
                    // Loads ahead when within six items of the end, e.g. with 20 items loading
                    // starts once the last visible position is 14 or more.
                    if (visibleItemCount >= totalItemCount - 6) {
                        loadBookPage();
                    }
                    break;
            }
            super.onScrollStateChanged(recyclerView, newState);

        }
    }
}
