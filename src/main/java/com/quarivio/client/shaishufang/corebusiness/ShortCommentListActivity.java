/*
 * Lists the short comments for one book, whose id and name come from the launching intent under
 * "bid" and "BookName". It fetches 10 comments per page through an RxJava call that runs on the io
 * scheduler and delivers results on the main thread. The scroll listener moves page forward and
 * calls loadComments when scrolling stops at the bottom. The subscriber appends each page to the
 * comments list it shares with the adapter, clears loading, and steps page back after an error.
 * Tapping a comment opens its trend detail for a result, and if that screen reports the comment
 * deleted, the remembered row is removed.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.ShortCommentAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 评论列表
 * 显示某本书的评论
 */

public class ShortCommentListActivity extends BaseActivity {
    /**
     * The adapter receives this same list instance, so the addAll and remove calls below change
     * what it shows once a notify call follows.
     */
    private ArrayList<ShortComment.CommentsBean> comments = new ArrayList<>();
    private ShortCommentAdapter commentAdapter;
    private RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    private int page = 1;// 评论列表页码，1开始页码
    private final int pageSize = 10;// 默认一页10条数据
    private String bookId;// 书Id
    private String bookName;// 书名
    boolean hasMore = true;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        bookId = getIntent().getStringExtra("bid");
        bookName = getIntent().getStringExtra("BookName");
        initViews();
        loadComments();
    }

    public void initViews() {
        layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        commentList = (RecyclerView) findViewById(R.id.rv_comment);
        commentList.setLayoutManager(layoutManager);
        // Hands the adapter the shared comments list, not a copy made here.
        commentAdapter = new ShortCommentAdapter(getLayoutInflater(), this, comments);
        commentAdapter.setOnItemClickListener(new ShortCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //打开DetailActivity
                selectedIndex = position;
                Intent intent = new Intent(mContext, TrendDetailActivity.class);
                intent.putExtra("TrendId", comments.get(position).getTid());
                // Request code 291 is the one onActivityResult checks for.
                startActivityForResult(intent, 291);
            }
        });
        commentList.setAdapter(commentAdapter);
        CustomerToolBar customerToolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        customerToolBar.setTitleText(bookName + "的评论");
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 停止状态
                        if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() >= commentAdapter.getItemCount() - 1) {
                            loading = true;
                            SSFLog.i("CommentListActivity", "" + layoutManager.findLastVisibleItemPosition());
                            // Incremented before the request; a failed load steps it back so the
                            // next scroll asks for the same page again.
                            page += 1;
                            loadComments();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 加载评论方法
     */
    private void loadComments() {
        // The page size and page number are sent as strings. The raw Subscriber forces onNext to
        // cast its value to HttpResult.
        ApiServiceHolder.getService().getShortComments(bookId, "" + pageSize, page + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // The page > 1 guard keeps page at 1 or above. Example: if page 3 fails, page goes
                // back to 2, and the next scroll to the bottom raises it to 3 again.
                if (page > 1) {
                    page -= 1;
                }
                loading = false;
            }

            @Override
            public void onNext(Object o) {
                showComments((HttpResult) o);
            }

            public void showComments(HttpResult<ShortComment> shortCommentHttpResult) {
                List<ShortComment.CommentsBean> comment = shortCommentHttpResult.getResult().getComments();
                // An empty or missing page shows a toast and clears hasMore, so later scrolls to
                // the bottom make no more requests.
                if (comment == null || comment.size() <= 0) {
                    //到头了
                    Toast.makeText(ShortCommentListActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
                    hasMore = false;
                    return;
                }
                // New comments are appended, and the whole list is refreshed with
                // notifyDataSetChanged.
                comments.addAll(comment);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stays at -1 until a row is tapped.
     */
    int selectedIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            // The IsDeleted extra marks a comment deleted on the detail screen. That row is
            // removed from the shared list and from the adapter by the position remembered at tap
            // time.
            if (result.getBooleanExtra("IsDeleted", false)) {
                comments.remove(selectedIndex);
                commentAdapter.notifyItemRemoved(selectedIndex);
            }
        }
    }
}
