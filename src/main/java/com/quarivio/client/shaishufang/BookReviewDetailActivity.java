/*
 * Shows one book review as a single scrolling list: a header row, the review's content items, an
 * author-and-likes row, and then up to ten comments with a "more" row. It also lets the reader
 * like, comment on, reply to, share, report or delete the review. onCreate reads the review id and
 * calls loadDetail; its success handler calls bindDetailData, which builds the list and then
 * starts the like-list and comment-list requests. Those later responses change the shared
 * authorLikeItem, reviewList and commentList in place and refresh the one adapter. A layout
 * listener on the root view treats a large change in height as the soft keyboard opening or
 * closing, and switches the comment bar between its states.
 */
package com.quarivio.client.shaishufang;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.BookReviewDetailAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostCommentListModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.BookReviewDetailHeadModel;
import com.quarivio.client.shaishufang.model.BookReviewDetailModel;
import com.quarivio.client.shaishufang.model.BookReviewItemType;
import com.quarivio.client.shaishufang.model.BookPostLikeListModel;
import com.quarivio.client.shaishufang.model.BookReviewTypeModel;
import com.quarivio.client.shaishufang.model.CommentBookReviewResultModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.BottomPickerPopupWindow;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 书评详情
 */
public class BookReviewDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BookReviewDetailActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private BookReviewDetailAdapter adapter;
    private String bookId;//书评id
    private ArrayList<BookReviewTypeModel> reviewList;
    private BookReviewDetailModel detailModel;
    private AppCompatCheckBox likeCheckBox;
    private EditText commentEdit;
    /**
     * Row built in bindDetailData that both later responses update in place: loadLikeList sets its
     * like text and avatars, and loadComments and sendComment set its comment count. Until
     * bindDetailData runs it is null.
     */
    private BookReviewItemType authorLikeItem;
    /**
     * Comments currently shown in reviewList. loadComments keeps this reference so that on a
     * reload it can remove exactly these objects from reviewList before adding the fresh page.
     */
    private ArrayList<BookPostCommentModel> commentList;
    private View commentSendButton;
    private String replyToId = null;// 回复某条评论时记录该评论的id
    private int position;//来源的位置
    /**
     * Set in onBackPressed so that a load failure arriving after the user leaves does not open a
     * retry dialog on a closing screen.
     */
    private boolean isExiting = false;
    /**
     * Placeholder text for the comment box. replyToComment changes it to the replied-to user's
     * name, and the keyboard-hidden branch of the layout listener puts the default text back.
     */
    private String commentHint = "写评论...";
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_review_detail_old);
        // The review id is required, because every request on this screen sends it.
        bookId = getIntent().getStringExtra("id");
        // -1 when the caller passed no position. deleteReview returns it unchanged so the caller
        // can find its own row.
        position = getIntent().getIntExtra("position", -1);
        // Without an id the screen stays empty: no title bar, views or request are set up, and
        // only the toast is shown.
        if (bookId == null) {
            Toast.makeText(this, "id参数错误", Toast.LENGTH_SHORT).show();
        } else {
            initTitleBar();
            initViews();
            loadDetail();
        }
    }

    /**
     * Fetches the review itself. Its success path is the only route into bindDetailData, so the
     * like list and comments load only after the detail has loaded.
     */
    private void loadDetail() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("fmt", "json");
        requestParams.add("id", bookId);
        HttpUtils.get(BookReviewDetailActivity.this, "/api2/bookpost", requestParams, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<BookReviewDetailModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookReviewDetailModel>>() {
                });
                if (null != baseModel) {
                    String code = baseModel.getCode();
                    // "10000" is the success code every handler on this screen checks before it
                    // reads the result.
                    if ("10000".equals(code)) {
                        detailModel = baseModel.getResult();
                        if (null == detailModel) {
                            return;
                        }
                        titleView.setText(detailModel.getTitle());
                        bindDetailData();
                    } else {
                        // Any other code with a non-empty error message is treated as a deleted
                        // review. The non-cancelable dialog only leaves through onBackPressed, and
                        // the server's message is also shown as a toast.
                        if (!TextUtils.isEmpty(baseModel.getError())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewDetailActivity.this);
                            builder.setMessage("该书评已被删除");
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            }).show();
                            Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached only when the body parsed; the early return on a null result above
                    // skips it.
                    super.onSuccess(statusCode, headers, content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure offers a retry. showLoadFailedDialog calls loadDetail again,
                // so each failure can open another dialog.
                showLoadFailedDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Its "yes" button repeats the whole detail request; no dialog appears once isExiting is set.
     */
    private void showLoadFailedDialog() {
        if (!isExiting) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewDetailActivity.this);
            builder.setMessage("加载失败，点击是重试");
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadDetail();
                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        isExiting = true;
        super.onBackPressed();
    }

    /**
     * Rebuilds reviewList from scratch in a fixed order: header first, then the review's own
     * content items, then the author_like row. Comments are appended later by loadComments, so
     * they always follow the author_like row.
     */
    private void bindDetailData() {
        reviewList = new ArrayList<>();
        BookReviewDetailHeadModel head = new BookReviewDetailHeadModel();
        head.setType("head");
        head.setUser(detailModel.getUser());
        head.setTitle(detailModel.getTitle());
        head.setBook(detailModel.getBook());
        head.setChecked(detailModel.isDisclose());
        head.setCreated_at(detailModel.getCreated_at());
        // The score string becomes the header's star count; for example "4.5" gives 4.5 stars.
        head.setStartNums(Float.parseFloat(detailModel.getScore()));
        reviewList.add(head);
        // The content items go into the list as they are, after the header.
        ArrayList<BookReviewItemType> list = detailModel.getContent();
        reviewList.addAll(list);
        authorLikeItem = new BookReviewItemType();
        // The author's follow state is copied onto the shared user object before that object is
        // placed on the author_like row.
        detailModel.getUser().setFollower(detailModel.isFollowed());
        authorLikeItem.setUser(detailModel.getUser());
        // Placeholder count shown until loadComments replaces it with the server total.
        authorLikeItem.setCommentNums("0");
        authorLikeItem.setBook(detailModel.getBook());
        authorLikeItem.setType("author_like");
        reviewList.add(authorLikeItem);
        // The adapter is pointed at the new list, because initViews gave it the list value as it
        // was before any data loaded.
        adapter.setData(reviewList);
        adapter.notifyDataSetChanged();
        // Both requests run in parallel and each refreshes the adapter when its response arrives.
        loadLikeList();
        loadComments();
        // Sets the like box from the server's state. togglePraise is wired to clicks, not to check
        // changes, so this does not send a request.
        likeCheckBox.setChecked(detailModel.isPraised());
    }

    /**
     * Sets up the list and the comment bar. The layout listener added here drives the bar's
     * keyboard-open and keyboard-closed states.
     */
    private void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookReviewDetailAdapter(BookReviewDetailActivity.this);
        adapter.setData(reviewList);
        recyclerView.setAdapter(adapter);
        likeCheckBox = (AppCompatCheckBox) findViewById(R.id.cbLike);
        likeCheckBox.setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.etComment);
        // The comment box takes focus at once, but its cursor stays hidden until the listener sees
        // the keyboard open.
        commentEdit.requestFocus();
        commentSendButton = findViewById(R.id.ivCommentSend);
        commentSendButton.setOnClickListener(this);
        final View touchView = findViewById(R.id.touchHide);
        touchView.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        // Quarter of the display height, used as the smallest height change counted as the
        // keyboard. On a 1920-pixel display this is 480, so a root bottom dropping from 1800 to
        // 1000 (800 > 480) counts as opening, while a 200-pixel change does not.
        final int DEFAULT_KEYPAD_THRESHOLD = display.getHeight() / 4;
        View contentView = findViewById(R.id.activity_book_review_detail);
        // Compares old and new bottom edges on each relayout. Zero values are skipped, so the
        // first layout pass, where oldBottom is 0, never counts as a keyboard change.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Root view shrank by more than the threshold: the keyboard opened.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > DEFAULT_KEYPAD_THRESHOLD)) {// 显示
                    commentEdit.setCursorVisible(true);
                    SSFLog.i(TAG, "显示");
                    touchView.setVisibility(View.VISIBLE);
                    likeCheckBox.setVisibility(View.GONE);
                    likeCheckBox.requestLayout();
                    // When writing a plain comment and the list has more than three rows, the list
                    // jumps to its end where new comments go. When replying, replyToComment
                    // scrolls to the replied-to row instead, so this jump is skipped.
                    if (replyToId == null && adapter.getItemCount() > 3) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > DEFAULT_KEYPAD_THRESHOLD)) {// 隐藏
                    commentEdit.setCursorVisible(false);
                    commentEdit.setHint("写评论...");
                    SSFLog.i(TAG, "隐藏");
                    // Closing the keyboard ends reply mode, so the next comment is a top-level
                    // comment unless replyToComment runs again.
                    replyToId = null;
                    likeCheckBox.setVisibility(View.VISIBLE);
                    touchView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wires the back button and two header icons to onClick. The title says "书评" until loadDetail
     * replaces it with the review title.
     */
    private void initTitleBar() {
        findViewById(R.id.ivBack).setOnClickListener(BookReviewDetailActivity.this);
        titleView = (TextView) findViewById(R.id.includeTvTitle);
        titleView.setText("书评");
        ImageView shareIcon = (ImageView) findViewById(R.id.ivUpdate);
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.mipmap.icon_share);
        shareIcon.setOnClickListener(BookReviewDetailActivity.this);
        ImageView moreIcon = (ImageView) findViewById(R.id.ivUpdate2);
        moreIcon.setImageResource(R.mipmap.icon_three_point);
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setOnClickListener(BookReviewDetailActivity.this);
    }

    /**
     * isLike is the checkbox state after the click: true sends a like, false removes it. The
     * checkbox has already toggled locally before the server answers.
     */
    private void togglePraise(boolean isLike) {
        if (null == bookId) {
            return;
        }
        String url = "/api2/bookpost/praise?fmt=json";
        // Only liking records the analytics event; removing a like does not.
        if (!isLike) {
            url = "/api2/bookpost/delpraise?fmt=json";
        } else {
            TCAgent.onEvent(BookReviewDetailActivity.this, "A09020400");
        }
        RequestParams params = new RequestParams();
        params.add("book_post_id", bookId);
        HttpUtils.post(BookReviewDetailActivity.this, url, params, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<StatusModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<StatusModel>>() {
                });
                if (null != baseModel) {
                    String code = baseModel.getCode();
                    if ("10000".equals(code)) {
                        StatusModel statusModel = baseModel.getResult();
                        if (null == statusModel) {
                            return;
                        }
                        // On success the like row is refreshed from the server, not updated
                        // locally, so its total and avatars match the server.
                        loadLikeList();
                    } else {
                        if (!TextUtils.isEmpty(baseModel.getError())) {
                            Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onSuccess(statusCode, headers, content);
                }
            }
        });
    }

    /**
     * Posts the comment box text as a new comment, or as a reply when replyToId is set. The new
     * comment is added to the list locally instead of reloading all comments.
     */
    private void sendComment() {
        TCAgent.onEvent(BookReviewDetailActivity.this, "A09020300");
        // The keyboard is hidden first. The layout callback that clears replyToId runs on a later
        // layout pass, so the reply target read below is still the one set by replyToComment.
        hideKeyboard();
        if (detailModel == null) return;
        // The text is sent as typed. Only an empty string is rejected, with a failure popup.
        String comment = commentEdit.getText().toString();
        final UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(BookReviewDetailActivity.this);
        if (TextUtils.isEmpty(comment)) {
            updatePopupWindow.updateFailed("请输入评论内容");
        } else {
            RequestParams params = new RequestParams();
            //添加book_post_id和评论内容
            params.add("book_post_id", bookId);
            params.add("content", comment);
            // to_id is sent only for replies. Without it the server receives a top-level comment.
            if (replyToId != null) {
                params.add("to_id", replyToId);
            }
            HttpUtils.post(BookReviewDetailActivity.this, "/api2/bookpost/comment?fmt=json", params, new SSFResponseHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    BaseModel<CommentBookReviewResultModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<CommentBookReviewResultModel>>() {
                    });
                    if (null == baseModel) {
                        Toast.makeText(BookReviewDetailActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    } else {
                        String code = baseModel.getCode();
                        if ("10000".equals(code)) {
                            CommentBookReviewResultModel result = baseModel.getResult();
                            // Status 1 counts as posted. Any other status leaves the typed text in
                            // the box and the list unchanged.
                            if (null != result && result.getStatus() == 1) {
                                commentEdit.setText("");
                                BookPostCommentModel newComment = result.getComment();
                                if (null == commentList) {
                                    commentList = new ArrayList<>();
                                }
                                // Number of comments before this one. It decides where the new row
                                // goes, because a "comment_more" row is only present once ten
                                // comments are shown.
                                int posBeforeAddComment = commentList.size();
                                commentList.add(newComment);
                                if (posBeforeAddComment >= 10) {// 已有"更多"条目时插到它前面
                                    reviewList.add(reviewList.size() - 1, newComment);
                                } else {
                                    // Count after the add. If it has just reached ten (for example
                                    // from 9 to 10), a "more" row is appended after the new
                                    // comment, as loadComments would show for a full page.
                                    int posBeforeReviewListAdd = commentList.size();
                                    reviewList.add(newComment);
                                    if (posBeforeReviewListAdd >= 10) {
                                        BookReviewItemType moreEntity = new BookReviewItemType();
                                        moreEntity.setType("comment_more");
                                        reviewList.add(moreEntity);
                                    }
                                }
                                // Adds one to the author_like row's comment count, for example
                                // "12" becomes "13". An empty count is left as it is.
                                String commentNums = authorLikeItem.getCommentNums();
                                if (!TextUtils.isEmpty(commentNums)) {
                                    int oldNums = Integer.parseInt(commentNums);
                                    authorLikeItem.setCommentNums((++oldNums) + "");
                                }
                                adapter.notifyDataSetChanged();
                                // The scroll waits 200 ms so the refreshed adapter can lay out the
                                // new last row before it is scrolled to.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                    }
                                }, 200);
                            }
                        } else {
                            if (!TextUtils.isEmpty(baseModel.getError())) {
                                Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        super.onSuccess(statusCode, headers, content);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Called for a tapped comment row: puts the bar into reply mode, names the target in the hint,
     * and opens the keyboard. position is the adapter index of the tapped row.
     */
    public void replyToComment(BookPostCommentModel commentModel, final int position) {
        SSFLog.i(TAG, "Pos-" + position);
        commentEdit.setCursorVisible(true);
        replyToId = commentModel.getId();
        commentHint = "回复 " + commentModel.getUser().getUsername();
        commentEdit.setHint(commentHint);
        commentEdit.requestFocus();
        showKeyboard();
        // The 300 ms delay lets the keyboard resize the window first; scrolling before that would
        // aim at the list's old height.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        }, 300);
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Loads the first page of comments and replaces the comments shown in reviewList. It can run
     * again after the first load, so it first removes the comments and "more" row it added before.
     */
    public void loadComments() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("fmt", "json");
        requestParams.add("id", bookId);
        // Page size 10 matches the ten-comment limit used below and in sendComment.
        requestParams.add("page_size", String.valueOf(10));
        HttpUtils.get(BookReviewDetailActivity.this, "/api2/bookpost/commentlist", requestParams, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<BookPostCommentListModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookPostCommentListModel>>() {
                });
                if (null == baseModel) {
                    Toast.makeText(BookReviewDetailActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                } else {
                    String code = baseModel.getCode();
                    if ("10000".equals(code)) {
                        BookPostCommentListModel result = baseModel.getResult();
                        String total = result.getTotal();
                        authorLikeItem.setCommentNums(total);
                        // On a reload the old tail is cleared first: a trailing "comment_more" row
                        // is removed, then every object from the previous comment list, so the
                        // fresh page is not added twice.
                        if (commentList != null) {
                            BookReviewTypeModel moreEntity = reviewList.get(reviewList.size() - 1);
                            if ("comment_more".equals(moreEntity.getType())) {
                                reviewList.remove(reviewList.size() - 1);
                            }
                            reviewList.removeAll(commentList);
                        }
                        commentList = result.getList();
                        // A total of "0" refreshes the list, now without comments, and stops; the
                        // base success handler is not called on this path.
                        if ("0".equals(total)) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Above ten comments, the first ten rows are shown followed by a
                        // "comment_more" row, for example 25 comments give 10 rows plus "more".
                        // Otherwise the whole page is appended.
                        if (Integer.parseInt(total) > 10) {
                            for (int i = 0; i < 10; i++) {// 只取前10条数据
                                BookPostCommentModel commentModel = commentList.get(i);
                                reviewList.add(commentModel);
                            }
                            BookReviewItemType moreEntity = new BookReviewItemType();
                            moreEntity.setType("comment_more");
                            reviewList.add(moreEntity);
                        } else {
                            reviewList.addAll(commentList);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(baseModel.getError())) {
                            Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onSuccess(statusCode, headers, content);
                }
            }
        });
    }

    //赞数据
    private void loadLikeList() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("fmt", "json");
        requestParams.add("id", bookId);
        // Page size 7 limits how many liker avatars the author_like row receives; the text still
        // shows the full total.
        requestParams.add("page_size", 7 + "");
        HttpUtils.get(BookReviewDetailActivity.this, "/api2/bookpost/praiselist", requestParams, new SSFResponseHandler(null) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<BookPostLikeListModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookPostLikeListModel>>() {
                });
                if (null == baseModel) {
                    Toast.makeText(BookReviewDetailActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                } else {
                    String code = baseModel.getCode();
                    if ("10000".equals(code)) {
                        BookPostLikeListModel result = baseModel.getResult();
                        ArrayList<LikeUserModel> likeList = result.getList();
                        // The like text and avatars are set on the shared row object, so
                        // notifyDataSetChanged redraws that row with them.
                        authorLikeItem.setText("赞 " + result.getTotal());
                        authorLikeItem.setAvatarList(likeList);
                        adapter.setBookPostId(bookId);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(baseModel.getError())) {
                            Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onSuccess(statusCode, headers, content);
                }
            }
        });
    }

    /**
     * HIDE_NOT_ALWAYS lets the system keep a keyboard the user opened on purpose; the layout
     * listener reacts if it does close.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it. The comment box must already have
     * focus, as replyToComment ensures.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Single click handler for the title bar icons, the overlay, the send button and the like box,
     * told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.touchHide:
                // The overlay is visible only while the keyboard is open. Tapping it hides the
                // overlay at once, and the layout listener then restores the like box when the
                // keyboard closes.
                if (v.getVisibility() != View.GONE) {
                    v.setVisibility(View.GONE);
                }
                hideKeyboard();
                break;
            case R.id.ivCommentSend:
                sendComment();
                break;
            case R.id.cbLike:
                // The checkbox has already toggled by the time this click arrives, so its checked
                // state is the requested new state.
                togglePraise(likeCheckBox.isChecked());
                break;
            case R.id.ivUpdate:
                // Sharing needs the loaded detail for the id, title and book passed to
                // ShareBooksActivity.
                if (null == detailModel) {
                    break;
                }
                TCAgent.onEvent(BookReviewDetailActivity.this, "A09020200");
                Intent intent = new Intent();
                intent.setClass(BookReviewDetailActivity.this, ShareBooksActivity.class);
                intent.putExtra("from", "bookpost");
                // Sharing is ignored until the detail has loaded.
                intent.putExtra("book_post_id", detailModel.getId());
                intent.putExtra("title", detailModel.getTitle());
                intent.putExtra("book", detailModel.getBook());
                startActivity(intent);
                break;
            case R.id.ivUpdate2:
                showMoreMenu();
                break;
        }
    }

    /**
     * Opens the bottom menu once the detail has loaded. The review's author gets only a delete
     * action; any other user gets only a report action.
     */
    private void showMoreMenu() {
        if (null == detailModel) {
            return;
        }
        final BottomPickerPopupWindow picker = new BottomPickerPopupWindow(BookReviewDetailActivity.this);
        String reportConent = getString(R.string.report);
        String deleteContent = getString(R.string.book_review_delete);
        View.OnClickListener clickListener1 = null;
        View.OnClickListener clickListener2 = null;
        // Compares the logged-in uid held by BaseActivity with the review author's uid.
        if (BaseActivity.uid.equals(detailModel.getUser().getUid())) {//是当前用户(可以删除)
            clickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookReviewDetailActivity.this);
                    builder.setMessage("是否删除该书评");
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteReview();
                        }
                    });
                    builder.show();
                }
            };
        } else {
            clickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.dismiss();
                    reportReview();
                }
            };
        }
        // Both labels are always passed, but only one of the two listeners is non-null, depending
        // on the branch above.
        picker.showBottomChoice(
                clickListener1,
                reportConent,
                clickListener2,
                deleteContent,
                null,
                null
        );
    }

    /**
     * 举报本书评
     */
    private void reportReview() {
        // Sends type "1" with the review id to the report endpoint.
        TCAgent.onEvent(BookReviewDetailActivity.this, "A09020100");
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", bookId);
        requestParams.add("type", "1");
        HttpUtils.post(BookReviewDetailActivity.this, "/api2/report/create?fmt=json", requestParams, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                UpdatePopupWindow popup = new UpdatePopupWindow(BookReviewDetailActivity.this);
                BaseModel<StatusModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<StatusModel>>() {
                });
                // A response that does not parse is still shown as a successful report. With a
                // non-success code, the server's error text appears in the same auto-dismissing
                // popup.
                if (null == baseModel) {
                    popup.updateSuccessAutoDismiss(getString(R.string.report_success));
                } else {
                    String code = baseModel.getCode();
                    if ("10000".equals(code)) {
                        popup.updateSuccessAutoDismiss(getString(R.string.report_success));
                    } else {
                        if (!TextUtils.isEmpty(baseModel.getError())) {
                            popup.updateSuccessAutoDismiss(baseModel.getError());
                        }
                    }
                    super.onSuccess(statusCode, headers, content);
                }
            }
        });
    }

    /**
     * 删除本书评
     */
    private void deleteReview() {
        // Deletes this review on the server; on success it hands a refresh request back to the
        // caller and closes the screen.
        RequestParams requestParams = new RequestParams();
        requestParams.add("id", bookId);
        requestParams.add("type", "1");
        HttpUtils.post(BookReviewDetailActivity.this, "/api2/bookpost/delete?fmt=json", requestParams, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<StatusModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<StatusModel>>() {
                });
                if (null == baseModel) {
                    Toast.makeText(BookReviewDetailActivity.this, getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With a non-success code the screen stays open and only the server's error
                // message, if any, is shown.
                if (!"10000".equals(baseModel.getCode())) {
                    if (!TextUtils.isEmpty(baseModel.getError())) {
                        Toast.makeText(BookReviewDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                    }
                    super.onSuccess(statusCode, headers, content);
                    return;
                }
                // The result intent names this screen as its source and includes the position
                // received in onCreate.
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                intent.putExtra("from", BookReviewDetailActivity.class.getSimpleName());
                intent.putExtra("position", position);
                // The 100 result tells the caller to refresh, with position saying which row was
                // deleted. Only a response with the success code counts as success.
                setResult(100, intent);
                onBackPressed();
                super.onSuccess(statusCode, headers, content);
            }
        });
    }
}
