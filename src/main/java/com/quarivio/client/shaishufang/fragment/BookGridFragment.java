/*
 * Shows one paged book list from a server path in a three-column grid. The first page is fetched
 * once, when BaseFragment first reports the fragment visible. Later pages load when scrolling
 * stops near the end of the list. A successful response advances pageIndex, an empty page clears
 * hasMore, and loading blocks overlapping requests. The server path comes from the "url" argument,
 * so a recreated fragment keeps it.
 */
package com.quarivio.client.shaishufang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.DiscoveryMoreActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookGridAdapter2;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.TopBooksBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;

import org.apache.http.Header;

/*
* 发现页-最新上架 & 人气榜
*
* */
public class BookGridFragment extends BaseFragment {
    private BookGridAdapter2 adapter;
    private GridLayoutManager layoutManager;
    /**
     * Next page to request, starting at 1. It only advances after a response with code "10000".
     */
    private int pageIndex = 1, pageSize = 15;
    /**
     * Makes loadData fetch only on its first call, although BaseFragment calls it on every switch
     * to visible.
     */
    boolean dataRequested = false;
    private String apiUrl = "/api2/top/new";
    private boolean hasMore = true;
    private boolean loading = false;

    public BookGridFragment() {
    }

    /** The list at this server path; kept in the arguments, so a recreated fragment has it too. */
    public BookGridFragment(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public void loadData() {
        if (!dataRequested) {
            dataRequested = true;
            loadPage(pageIndex, pageSize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist but hold no "url" key, apiUrl becomes null. Only a fragment
            // without any arguments keeps the default path.
            apiUrl = args.getString("url");
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_grid, container, false);
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.gridview);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookGridAdapter2(getActivity());
        // Only these two paths set a source on the adapter; any other path leaves it unset.
        if ("/api2/top/hot".equals(apiUrl)) {
            adapter.setSource("hot");
        } else if ("/api2/top/new".equals(apiUrl)) {
            adapter.setSource("new");
        }
        // set our adapter
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 接近列表底部时加载下一页
                        if (!loading) {
                            if (hasMore) {
                                // Loads once the last visible item is within 6 of the end. For
                                // example, with 15 books loaded, seeing index 9 or higher triggers
                                // the next page. loading blocks a second request while one is in
                                // flight.
                                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 6) {
                                    loadPage(pageIndex, pageSize);
                                }
                            }
                        }
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The parameters shadow the fields. The success handler advances the field, so the next call
     * asks for the following page.
     */
    private void loadPage(final int pageIndex, final int pageSize) {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("page_index", String.valueOf(pageIndex));
        params.add("page_size", String.valueOf(pageSize));

        // The response handler gets the activity only for the first page and null for later pages.
        final FragmentActivity activity = pageIndex == 1 ? getActivity() : null;
        HttpUtils.get(getActivity(), apiUrl, params, new SSFResponseHandler(activity) {

            @Override
            public void onStart() {
                // Set here and cleared in onFinish. While a request runs, scroll events cannot
                // start another one.
                loading = true;
                if (BookGridFragment.this.getActivity() != null
                        && BookGridFragment.this.getActivity() instanceof DiscoveryMoreActivity) {
                    ((DiscoveryMoreActivity) BookGridFragment.this.getActivity()).showProgress(true);
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                loading = false;
                if (BookGridFragment.this.getActivity() != null
                        && BookGridFragment.this.getActivity() instanceof DiscoveryMoreActivity) {
                    ((DiscoveryMoreActivity) BookGridFragment.this.getActivity()).showProgress(false);
                }
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                BaseModel<TopBooksBean> data = JsonUtils.fromJson(responseBody, new TypeToken<BaseModel<TopBooksBean>>() {});
                if (data != null && "10000".equals(data.getCode())) {
                    // Advanced before the result is checked, so an empty last page still moves the
                    // index on. A response with another code leaves it, and the same page is asked
                    // for again on the next idle scroll.
                    BookGridFragment.this.pageIndex++;
                    TopBooksBean topBooksBean = data.getResult();
                    if (topBooksBean == null) {
                        return;
                    }
                    // An empty page ends paging: hasMore becomes false, and later idle scrolls
                    // stop requesting. This path and the null result return before
                    // super.onSuccess.
                    if (topBooksBean == null || topBooksBean.getBooks() == null || topBooksBean.getBooks().size() < 1) {
                        Toast.makeText(BookGridFragment.this.getActivity(), "已加载全部数据", Toast.LENGTH_SHORT).show();
                        hasMore = false;
                        return;
                    } else {
                        adapter.addBooks(topBooksBean.getBooks());
                    }
                }

                super.onSuccess(statusCode, headers, responseBody);
            }
        });

    }

}
