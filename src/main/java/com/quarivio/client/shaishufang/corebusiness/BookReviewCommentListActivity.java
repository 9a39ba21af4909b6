/*
 * Shows the comments on one book post, taken from /api2/bookpost/commentlist 20 at a time, and
 * lets the user post a comment or a reply from the bottom input bar. loadComments and the scroll
 * listener share the paging state pageIndex, endReached and loading. replyToComment sets the reply
 * target and opens the keyboard, and sendComment sends that target as "to_id". A layout-change
 * listener treats large changes in the root's height as the keyboard opening or closing. When the
 * keyboard closes, the listener resets the reply target and the hint. After a successful post, the
 * locally built comment is added to the adapter and the list is not reloaded.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookReviewCommentAdapter;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostCommentListModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.CommentBookReviewResultModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class BookReviewCommentListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "id" extra. If the extra is missing, a fixed default id is used.
     */
    private String bookPostId;
    /**
     * 1-based page to request next. It advances on every successful HTTP response, even one that
     * fails to parse.
     */
    private int pageIndex = 1;
    /**
     * Set when an empty page arrives, or when the first page holds fewer than 20 items. After
     * that, loadComments does nothing.
     */
    private boolean endReached = false;
    private BookReviewCommentAdapter commentAdapter;
    private RecyclerView recyclerView;
    /**
     * Null means a plain comment. Otherwise it holds the uid of the user being replied to and is
     * sent as "to_id". It is reset when the keyboard closes.
     */
    private String replyToId = null;
    /**
     * Set while a page request is running, so the check in loadComments stops two requests from
     * overlapping.
     */
    private boolean loading = false;
    /**
     * Sent with a reply as the local comment's to_user, so that the added comment can show who it
     * answers.
     */
    private UserModel replyToUser = null;

    private EditText commentInput;
    private View bottomLayout;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_review_comment_list);
        bookPostId = getIntent().getStringExtra("id");
        bookPostId = bookPostId == null ? "16" : bookPostId;
        initViews();
        loadComments();
    }

    public void loadComments() {
        if (loading || endReached) return;
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("id", bookPostId);
        params.add("page_size", String.valueOf(20));
        params.add("page_index", String.valueOf(pageIndex));
        // loading is set before the call and cleared in both onFailure and onSuccess, so a failed
        // request does not block later ones.
        loading = true;
        HttpUtils.get(this, "/api2/bookpost/commentlist", params, new SSFResponseHandler(null) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                loading = false;
                super.onFailure(statusCode, headers, errorResponse, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loading = false;
                // pageIndex is advanced before parsing, so a parse failure or a non-"10000" code
                // still moves on to the next page.
                pageIndex++;
                BaseModel<BookPostCommentListModel> responseResult = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<BookPostCommentListModel>>() {
                });
                if (responseResult == null) {
                    Toast.makeText(BookReviewCommentListActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                } else {
                    if ("10000".equals(responseResult.getCode())) {
                        BookPostCommentListModel response = responseResult.getResult();
                        // Code "10000" with no result is treated like an empty page.
                        ArrayList<BookPostCommentModel> bookReviewList = response == null ? null : response.getList();
                        // A null or empty list ends paging and shows the adapter's no-more state.
                        if (bookReviewList == null || bookReviewList.size() < 1) {
                            endReached = true;
                            commentAdapter.setNoMore(true);
                            commentAdapter.notifyDataSetChanged();
                            return;
                        }
                        // pageIndex was already advanced, so 2 means the first page just arrived
                        if (pageIndex == 2 && bookReviewList.size() < 20) {
                            endReached = true;
                            commentAdapter.setNoMore(true);
                        }
                        // Pages are appended through the adapter, so earlier pages stay on screen.
                        commentAdapter.addList( bookReviewList);
                        commentAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(responseResult.getError())) {
                        Toast.makeText(BookReviewCommentListActivity.this, responseResult.getError(), Toast.LENGTH_SHORT).show();
                    }
                    // super.onSuccess runs only when the body parsed. On a parse failure, only the
                    // toast is shown.
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        final WrapContentLinearLayoutManager layoutManager = (new WrapContentLinearLayoutManager(this));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new BookReviewCommentAdapter(this);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // findLastVisibleItemPosition also counts a partly visible item, so a
                        // request starts as soon as the last row shows at all.
                        if (layoutManager.findLastVisibleItemPosition() == commentAdapter.getItemCount() - 1)
                            loadComments();
                        break;
                    default:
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
        // Focus is given to the input at start-up. The layout listener below then reacts to the
        // keyboard if it opens.
        commentInput.requestFocus();
        final View touchHideView = findViewById(R.id.touchHide);
        touchHideView.setOnClickListener(this);
        // For example, on a display 1920 px high, the threshold is 384 px.
        final int heightThreshold = getWindowManager().getDefaultDisplay().getHeight() / 5;
        bottomLayout = findViewById(R.id.ll_bottom);
        divider = findViewById(R.id.line);
        // A layout height change of more than a fifth of the screen is taken as the soft keyboard opening or closing
        findViewById(R.id.activity_book_review_comment_list)
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // A zero bottom on either side is skipped, so the first layout pass is
                        // never mistaken for the keyboard. When the keyboard opens, the list jumps
                        // to its end only for a plain comment; a reply scrolls to its own target
                        // in replyToComment.
                        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > heightThreshold)) {
                            touchHideView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            if (replyToId == null && commentAdapter.getItemCount() > 3)
                                recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);

                        } else if ((oldBottom != 0) && (bottom != 0) && (bottom - oldBottom > heightThreshold)) {
                            commentInput.setHint(getString(R.string.hint_write_comment));
                            replyToId = null;
                            touchHideView.setVisibility(View.GONE);
                        }
                    }
                });
        findViewById(R.id.ivCommentSend).setOnClickListener(this);

    }

    /**
     * Ignored when the comment or its user is null. position is the adapter position to bring into
     * view once the keyboard is up.
     */
    public void replyToComment(BookPostCommentModel comment, final int position) {
        if (comment==null)return;
        UserModel user = comment.getUser();
        if (user == null) return;
        replyToUser = user;

        bottomLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        commentInput.setCursorVisible(true);
        commentInput.setFocusable(true);
        commentInput.requestFocus();

        // The hint is built from a string resource using the replied-to user's name.
        commentInput.setHint(String.format(Locale.getDefault(), getString(R.string.replay_someone), user.getUsername()));
        // replyToId is set before showKeyboard, so when the keyboard opens, the layout listener
        // sees a non-null value and does not jump to the end of the list.
        replyToId = user.getUid();
        commentInput.setText("");
        showKeyboard();
        // The scroll is delayed by 300 ms so that it runs after the layout change caused by the
        // keyboard.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        }, 300);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, so HIDE_NOT_ALWAYS can close
        // it again.
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);

    }

    private void sendComment() {
        hideKeyboard();
        String content = commentInput.getText().toString();
        final UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(this);
        // Empty input shows a popup message and sends nothing.
        if (TextUtils.isEmpty(content)) {
            updatePopupWindow.showMessage("请输入评论内容");
            return;
        }
        // The comment shown after a successful post is built here from the typed text, a fixed
        // relative-time label and the user stored in preferences.
        final BookPostCommentModel comment = new BookPostCommentModel();
        comment.setCreated_at("刚刚");
        comment.setUser(JsonUtils.fromJson(PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, null), UserModel.class));
        comment.setContent(content);

        // fmt goes in the query string, while the other fields go in the POST body.
        String url = "/api2/bookpost/comment" + "?fmt=json";
        RequestParams params = new RequestParams();
        params.add("book_post_id", bookPostId);
        params.add("content", content);
        // "to_id" and the reply fields are added only when a reply target is set.
        if (replyToId != null) {
            params.add("to_id", replyToId);
            comment.setTo_id(replyToId);
            comment.setTo_user(replyToUser);
        }
        HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<CommentBookReviewResultModel> responseResult = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<CommentBookReviewResultModel>>() {
                });
                if (responseResult == null) {
                    Toast.makeText(BookReviewCommentListActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                } else {
                    if ("10000".equals(responseResult.getCode())) {
                        CommentBookReviewResultModel response = responseResult.getResult();
                        if (response != null) {
                            // The input is cleared only for status 1, but the comment is added for
                            // any status once a result is present.
                            if (response.getStatus() == 1) {
                                commentInput.setText("");
                            }
                            comment.setId(response.getBook_post_comment_id());
                            commentAdapter.addComment(comment);
                            commentAdapter.notifyDataSetChanged();
                            // With more than 3 items, the list scrolls to count minus 2 after 200
                            // ms. For example, with 10 items it scrolls to position 8.
                            if (commentAdapter.getItemCount() > 3)
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.scrollToPosition(commentAdapter.getItemCount() - 2);
                                    }
                                }, 200);
                        }
                    } else if (!TextUtils.isEmpty(responseResult.getError())) {
                        Toast.makeText(BookReviewCommentListActivity.this, responseResult.getError(), Toast.LENGTH_SHORT).show();
                    }
                    super.onSuccess(statusCode, headers, responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // Tapping the overlay hides both the overlay and the keyboard.
            case R.id.touchHide:
                v.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.ivCommentSend:
                sendComment();
                break;
        }
    }
}
