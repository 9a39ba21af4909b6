/*
 * Shows a book's short comments, taken from /api2/comments/short 10 at a time. Tapping a comment
 * opens TrendDetailActivity for that comment, and the comment is removed from the list if that
 * screen returns RESULT_OK. onCreate sets up the RecyclerView, starts the first request in
 * initData, and then creates the adapter in initAdapter. The response handler uses commentAdapter,
 * which is set in that same onCreate. The comments list is held here and handed to the adapter,
 * and each new page is appended to it in place.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.CommentAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookCommentModel;
import com.quarivio.client.shaishufang.model.BookCommentsModel;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class CommentListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String bookId;
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * Shared by the scroll listener and the response handler: loading blocks overlapping requests,
     * and endReached stops them after an empty page.
     */
    boolean endReached = false;
    boolean loading = false;
    /**
     * Stays null until the first non-empty page arrives, so the adapter is created with null.
     */
    private ArrayList<BookCommentModel> comments;
    private CommentAdapter commentAdapter;
    /**
     * Remembers the tapped row so that onActivityResult can remove it.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initRecyclerView();
        initData();
        initAdapter();
    }

    public void initRecyclerView() {
        layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The >= check lets a partly visible last row start a load. loading is set
                        // here, before the request is sent.
                        if (!loading && !endReached && layoutManager.findLastVisibleItemPosition() >= commentAdapter.getItemCount() - 1) {
                            loading = true;
                            SSFLog.i("CommentListActivity", layoutManager.findLastVisibleItemPosition() + "");
                            loadComments(pageIndex, pageSize);
                        }
                        break;
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        bookId = getIntent().getStringExtra("bid");
        // The first request is sent without setting loading.
        loadComments(pageIndex, pageSize);
    }

    private void initAdapter() {
        commentAdapter = new CommentAdapter(getLayoutInflater(), this, comments);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setCommentItemListener(
                new CommentAdapter.CommentItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectedPosition = position;
                        Intent intent = new Intent(mContext, TrendDetailActivity.class);
                        // The tapped comment's tid is passed as "TrendId". Request code 291 is
                        // matched again in onActivityResult.
                        intent.putExtra("TrendId", comments.get(position).getTid());
                        startActivityForResult(intent,291);

                    }
                }
        );
    }

    private void loadComments(int pageIndex, int pageSize) {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", bookId);
        params.add("page_index", String.valueOf(pageIndex));
        params.add("page_size", String.valueOf(pageSize));
        // Uses a plain TextHttpResponseHandler, so all handling of the response is done in the two
        // callbacks below.
        HttpUtils.get(this, "/api2/comments/short", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading = false;
                SSFLog.i("CommentListActivity", responseString);
                BaseModel<BookCommentsModel> responseResult = JsonUtils.fromJson(responseString,
                        new TypeToken<BaseModel<BookCommentsModel>>() {
                        });
                // A parse failure or a code other than "10000" changes nothing on screen, but
                // pageIndex is still advanced below.
                if (responseResult != null && "10000".equals(responseResult.getCode())) {
                    BookCommentsModel response = responseResult.getResult();
                    if (response!=null&&response.getComments() != null && response.getComments().size() > 0) {
                        // Each page is added to the end of the list, so all loaded pages are shown.
                        if (comments == null) {
                            comments = new ArrayList<BookCommentModel>();
                        }
                        comments.addAll(response.getComments());
                        commentAdapter.setComments(comments);
                    }else {
                        // A missing or empty comment list shows a fixed "all loaded" toast and
                        // stops further paging.
                        Toast.makeText(CommentListActivity.this,"全部加载完毕",Toast.LENGTH_SHORT ).show();
                        endReached =true;
                    }
                }
                // The qualifier is needed because the parameter pageIndex shadows the field;
                // incrementing the parameter would not carry over to the next request.
                CommentListActivity.this.pageIndex++;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure leaves pageIndex unchanged, so the next scroll to the end retries the
                // same page.
                loading = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 291 removes the row that was opened, with an
        // item-removed notification for that position.
        if (resultCode == RESULT_OK && requestCode == 291 ){
            comments.remove(selectedPosition);
            commentAdapter.notifyItemRemoved(selectedPosition);
        }
    }
}
