/*
 * Shows the users who liked one book post, fetched page by page from the praiselist endpoint with
 * the post id passed in the launching intent under "id". onCreate builds the list and requests the
 * first page. After that, each time scrolling stops with the last adapter position visible,
 * loadLikeList asks for the next page. The page, hasMore and loading fields are shared by the
 * scroll listener and the response handler: loading blocks overlapping requests, hasMore stops
 * requests once the list has ended, and page moves forward after a parsed response that does not
 * end the list.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.LikeUserAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostLikeListModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 点赞列表页
 */

public class LikeListActivity2 extends AppCompatActivity implements View.OnClickListener {
    private LikeUserAdapter likeAdapter;
    private int page = 1; // 点赞用户加载的页码，第一页之后翻页
    private boolean hasMore = true;// 是否还有更多的点赞用户
    private boolean loading = false;// 是否正在加载更多
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_like_list2);
        postId = getIntent().getStringExtra("id");
        initViews();
        loadLikeList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listview);
        // Declared final so the scroll listener below can ask it for the last visible position.
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        likeAdapter = new LikeUserAdapter(this);
        recyclerView.setAdapter(likeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Fires only when scrolling comes to rest with the last adapter position
                        // on screen. Repeated idle events at the bottom send no extra requests,
                        // because loadLikeList returns at once while a request is running or after
                        // hasMore has gone false.
                        if (layoutManager.findLastVisibleItemPosition() == likeAdapter.getItemCount() - 1) {
                            // 加载更多
                            loadLikeList();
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

    /**
     * 加载更多点赞列表
     */
    private void loadLikeList() {
        // Both flags must allow it, and a null post id also sends nothing, so hasMore and loading
        // stay as they were.
        if (hasMore && !loading) {
            // 获取一页点赞列表
            if (postId == null) {
                //如果没有书评id
                return;
            }
            RequestParams params = new RequestParams();
            params.add("fmt", "json");
            params.add("id", postId);
            // The page size of 20 must match the 20 in the first-page check below, which decides
            // that the list has already ended.
            params.add("page_size", String.valueOf(20));
            params.add("page_index", String.valueOf(page));
            HttpUtils.get(this, "/api2/bookpost/praiselist", params, new SSFResponseHandler(this) {
                @Override
                public void onStart() {
                    // loading is raised when the request starts and cleared in onFinish, which
                    // loopj's handler calls after both success and failure. A failed request
                    // leaves page unchanged, so the next scroll to the bottom asks for the same
                    // page again.
                    loading = true;
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    loading = false;
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    final TypeToken<BaseModel<BookPostLikeListModel>> likeList = new TypeToken<BaseModel<BookPostLikeListModel>>() {
                    };
                    // A null result is treated as unparseable JSON. The footer switches to its
                    // failed state and page is not advanced, so the same page is requested again
                    // on the next scroll to the bottom.
                    BaseModel<BookPostLikeListModel> likes = JsonUtils.fromJson(responseBody, likeList);
                    if (likes == null) {
                        // 解析错误
                        likeAdapter.setNoMoreData(false);
                        likeAdapter.setLoadFailed(true);
                        likeAdapter.setFooterText(getString(R.string.data_parse_error));
                        likeAdapter.notifyDataSetChanged();
                        Toast.makeText(LikeListActivity2.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only code "10000" counts as success. Any other code shows the server's
                        // error text, if there is any, and still advances page.
                        if ("10000".equals(likes.getCode())) {
                            // 获取到点赞列表
                            BookPostLikeListModel r = likes.getResult();
                            // A missing result and an empty list both end the list. They return
                            // before page++, so page keeps its value.
                            if (r == null) {
                                // 到这里，说明没有数据了
                                hasMore = false;
                                likeAdapter.setNoMoreData(true);
                                likeAdapter.setFooterText(getString(R.string.load_book_review_praise_complete));
                                likeAdapter.notifyDataSetChanged();
                                return;
                            }
                            ArrayList<LikeUserModel> list = r.getList();
                            if (list == null || list.size() < 1) {
                                // 到这里，说明没有数据了
                                hasMore = false;
                                likeAdapter.setNoMoreData(true);
                                likeAdapter.setFooterText(getString(R.string.load_book_review_praise_complete));
                                likeAdapter.notifyDataSetChanged();
                                return;
                            } else {
                                // Example: if page 1 returns 12 users, 12 < 20 ends the list at
                                // once. If page 3 returns 5 users, the footer still offers more
                                // and page becomes 4. The empty reply for page 4 then ends the
                                // list.
                                if (page == 1 && list.size() < 20) {
                                    hasMore = false;
                                    likeAdapter.setNoMoreData(true);
                                    likeAdapter.setFooterText(getString(R.string.load_book_review_praise_complete));
                                } else {
                                    likeAdapter.setNoMoreData(false);
                                    likeAdapter.setFooterText(getString(R.string.load_book_review_praise_more));
                                }
                            }
                            // The new page is appended after the users already in the adapter and
                            // is never swapped in for them.
                            likeAdapter.addData(list);
                            likeAdapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(likes.getError())) {
                            Toast.makeText(LikeListActivity2.this, likes.getError(), Toast.LENGTH_SHORT).show();
                        }
                        page++;
                        // The base handler is reached only on parsed responses that do not end the
                        // list; the early returns above skip it.
                        super.onSuccess(statusCode, headers, responseBody);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The ivBack view acts like the system back button.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }
}
