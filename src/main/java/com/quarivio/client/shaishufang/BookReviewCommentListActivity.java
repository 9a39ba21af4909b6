/*
 * Shows the paged comment list of one book post and lets the user post a comment or reply to
 * another commenter. onCreate builds the header and list, then loadComments fetches pages as the
 * list is scrolled to its end, using the loading and noMoreData flags to keep one request in
 * flight and to stop once a page comes back empty. A layout listener on the root view reads soft
 * keyboard changes from height changes and shows or hides a touch layer and the input bar. replyTo
 * sets replyToId and replyToUser; sendComment adds them to the post request and to a locally built
 * comment that it hands to the adapter once the server reports success.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.BookReviewCommentAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostCommentListModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.CommentBookReviewResultModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

/**
 * onClick dispatches on view id for the back button, the touch layer and the send button, which
 * are registered in initHeader and initList.
 */
public class BookReviewCommentListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private BookReviewCommentAdapter commentAdapter;
    /**
     * The same id is sent as "id" when listing comments and as "book_post_id" when posting one.
     */
    private String bookPostId;
    private EditText commentInput;
    /**
     * This is the 1-based page number for the next list request. It advances only in onSuccess, so
     * a failed request leaves it unchanged and the next scroll to the bottom asks for the same
     * page again.
     */
    private int pageIndex = 1;
    /**
     * Once this is set, loadComments returns at once for the rest of the activity's life, because
     * no code sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * Uid of the user being answered, or null for a plain comment. sendComment sends it as
     * to_id, and the layout listener clears it when the keyboard closes.
     */
    private String replyToId = null;
    /**
     * This is true while a list request is in flight. Both callbacks clear it, so another load can
     * start after either outcome.
     */
    private boolean loading = false;
    /**
     * This holds the user being answered. It is copied into the local comment as to_user, but only
     * while replyToId is non-null.
     */
    private UserModel replyToUser = null;
    private View bottomLayout;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_review_comment_list);
        // If the intent has no "id" extra, a fixed id is used instead.
        bookPostId = getIntent().getStringExtra("id");
        if (bookPostId == null) {
            bookPostId = "16";
        }

        initHeader();
        // initList must run before loadComments, because the request callbacks write to
        // commentAdapter.
        initList();
        loadComments();
    }

    public void loadComments() {
        if (loading || noMoreData) return;
        loading = true;

        RequestParams requestParams = new RequestParams();
        requestParams.add("fmt", "json");
        requestParams.add("id", bookPostId);
        // Pages hold 20 comments.
        requestParams.add("page_size", String.valueOf(20));
        requestParams.add("page_index", String.valueOf(pageIndex));
        HttpUtils.get(this, "/api2/bookpost/commentlist", requestParams, new SSFResponseHandler(null) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                loading = false;
                super.onFailure(statusCode, headers, responseBytes, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading = false;
                // The page counter moves on before parsing, so an unparsable response or a
                // non-success code still skips to the next page. For example, the first load sends
                // page_index=1 and leaves pageIndex at 2.
                pageIndex++;

                BaseModel<BookPostCommentListModel> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<BookPostCommentListModel>>() {
                });
                if (result == null) {
                    Toast.makeText(BookReviewCommentListActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Only a result code of "10000" takes the list path. Any other code shows the
                    // server's error text, when there is one.
                    if ("10000".equals(result.getCode())) {
                        ArrayList<BookPostCommentModel> listModels = result.getResult().getList();
                        // An empty or missing list ends paging. The adapter is marked as having no
                        // more data and the method returns before super.onSuccess runs.
                        if (listModels == null || listModels.size() < 1) {
                            noMoreData = true;
                            commentAdapter.setNoMore(true);
                            commentAdapter.notifyDataSetChanged();
                            return;
                        }

                        if (pageIndex == 1 && listModels.size() < 20) {
                            noMoreData = true;
                            commentAdapter.setNoMore(true);
                        }

                        commentAdapter.addList(listModels);
                        commentAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(result.getError())) {
                        Toast.makeText(BookReviewCommentListActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
                    }
                    // The base handler is only reached for responses that parsed. A null result
                    // shows only the parse error toast.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }

    private void initHeader() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.includeTvTitle)).setText("评论");
        findViewById(R.id.iHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header scrolls back to the top, but only when the adapter has more
                // than three items.
                if (commentAdapter.getItemCount() > 3) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new BookReviewCommentAdapter(this);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The end of the list is checked only when scrolling stops. For example,
                        // with 21 adapter items, resting with position 20 visible calls
                        // loadComments, which its own guards may then ignore.
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = commentAdapter.getItemCount();

                        // 判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1)) {
                            loadComments();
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

        commentInput = (EditText) findViewById(R.id.etComment);
        // The comment box takes focus as soon as the list is set up.
        commentInput.requestFocus();

        final View touchHide = findViewById(R.id.touchHide);
        touchHide.setOnClickListener(this);

        final int listHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The threshold is one fifth of the display height, for example 384 px on a 1920 px
        // display. The root shrinking by more than this counts as the keyboard opening, and
        // growing by more counts as it closing. Smaller changes are ignored.
        final int diff = listHeight / 5;
        bottomLayout = findViewById(R.id.ll_bottom);
        divider = findViewById(R.id.line);

        View root = findViewById(R.id.activity_book_review_comment_list);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int newHeight, int oldLeft, int oldTop, int oldRight, int oldHeight) {
                // 如果老的布局高度大小是0，或者新的布局高度大小是0，说明是初始化UI状态，不需要做处理
                if (oldHeight != 0 && newHeight != 0) {
                    if (oldHeight - newHeight > diff) {
                        // 软键盘升上去了，显示隐藏布局
                        touchHide.setVisibility(View.VISIBLE);
                        // 评论框和输入框显示出来
                        bottomLayout.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        // 不是回复他人评论时，滚动到列表底部
                        if (replyToId == null && commentAdapter.getItemCount() > 3) {
                            recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
                        }
                    } else if (newHeight - oldHeight > diff) {
                        // When the keyboard closes, reply mode ends: the hint is reset and
                        // replyToId is cleared, so the next send is a plain comment. replyToUser
                        // keeps its value, but it is unused while replyToId is null.
                        commentInput.setHint(getString(R.string.hint_write_comment));
                        replyToId = null;
                        touchHide.setVisibility(View.GONE);
                    }
                }
            }
        });

        findViewById(R.id.ivCommentSend).setOnClickListener(this);
    }

    /**
     * This does nothing when the comment or its user is null. Otherwise it shows the input bar,
     * clears any typed text, sets the reply target and opens the keyboard. The scroll to the
     * answered comment is posted to run 300 ms later rather than at once.
     */
    public void replyTo(BookPostCommentModel commentModel, final int position) {
        if (commentModel != null) {
            UserModel user = commentModel.getUser();
            if (user != null) {
                // 显示评论框和输入框
                replyToUser = user;
                bottomLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                commentInput.setCursorVisible(true);
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                // The hint is built from the replay_someone format string and the answered user's
                // name.
                commentInput.setHint(String.format(Locale.getDefault(), getString(R.string.replay_someone), user.getUsername()));
                replyToId = user.getUid();
                commentInput.setText("");
                showKeyboard();

                // 延迟滚动到被回复的评论
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(position);
                    }
                }, 300);
            }
        }
    }

    private void hideKeyboard() {
        // 隐藏EditText的键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS tells the input method not to hide a keyboard the user opened
        // explicitly.
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit request to show the keyboard, not one made
        // directly by the user.
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.touchHide:
                // 隐藏触摸层
                v.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.ivCommentSend:
                sendComment();
                break;
        }

    }

    private void sendComment() {
        // The keyboard is hidden first, so the layout listener sees the root grow and clears
        // replyToId. The reply target is not read until after getText, so the order of these steps
        // matters for whether to_id is sent.
        hideKeyboard();
        final String commentContent = commentInput.getText().toString();
        final UpdatePopupWindow window = new UpdatePopupWindow(this);
        if (TextUtils.isEmpty(commentContent)) {
            // Empty text only shows a failure popup, and no request is made.
            window.updateFailed("请输入评论内容");
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.add("book_post_id", bookPostId);
            requestParams.add("content", commentContent);
            if (replyToId != null) {
                requestParams.add("to_id", replyToId);
            }

            // The local comment is built before the request, using a fixed created_at label and
            // the current user parsed from the json_userinfo preference. It reaches the adapter
            // only after a successful response.
            final BookPostCommentModel commentModel = new BookPostCommentModel();
            commentModel.setCreated_at("刚刚");
            UserModel userModel = JsonUtils.fromJson(AppPrefs.getString(this, "json_userinfo", null), UserModel.class);
            commentModel.setUser(userModel);
            commentModel.setContent(commentContent);
            if (replyToId != null) {
                commentModel.setTo_id(replyToId);
                commentModel.setTo_user(replyToUser);
            }

            HttpUtils.post(this, "/api2/bookpost/comment?fmt=json", requestParams, new SSFResponseHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    BaseModel<CommentBookReviewResultModel> result = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CommentBookReviewResultModel>>() {
                    });
                    if (result == null) {
                        Toast.makeText(BookReviewCommentListActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if ("10000".equals(result.getCode())) {
                            CommentBookReviewResultModel resultModel = result.getResult();
                            if (resultModel != null) {
                                // The input is cleared only when the status is 1. The comment
                                // itself is still added for any non-null result under the success
                                // code.
                                if (resultModel.getStatus() == 1) {
                                    commentInput.setText("");
                                }

                                // The local comment takes the id the server assigned to the new
                                // comment.
                                commentModel.setId(resultModel.getBook_post_comment_id());
                                commentAdapter.addComment(commentModel);
                                commentAdapter.notifyDataSetChanged();

                                if (commentAdapter.getItemCount() > 3) {
                                    // 延迟滚动到新添加的评论
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This scrolls to the second-to-last position, for
                                            // example position 8 when the adapter holds 10 items.
                                            recyclerView.scrollToPosition(commentAdapter.getItemCount() - 2);
                                        }
                                    }, 200);
                                }
                            }
                        } else if (!TextUtils.isEmpty(result.getError())) {
                            Toast.makeText(BookReviewCommentListActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
                        }
                        super.onSuccess(statusCode, headers, responseString);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBytes, Throwable throwable) {
                    // Failures are passed straight to the base handler; the input text is kept.
                    super.onFailure(statusCode, headers, responseBytes, throwable);
                }
            });
        }
    }
}
