/*
 * Shows one book post, identified by the "BookPostId" extra, as a flat list of typed rows in the
 * shared items list. Loading runs as a chain: loadDetail fills bookPost, and buildItemList adds
 * the head, content and book rows. It then starts loadLikes, which adds the like row and then
 * calls loadComments to add the first 20 comments. User actions call the service and update items,
 * likeUsers and the like and comment counters locally. These actions are liking, commenting or
 * replying, deleting one's own comment, and reporting or deleting the post. onBackPressed returns
 * the counters to the caller, and a successful post deletion returns IsDeleted true. A global
 * layout listener watches the keyboard and swaps the like checkbox for the send button while the
 * keyboard is open.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookPostDetailAdapter;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.BookPostCommentListModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.BookPostContentItem;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.BookPostLikeListModel;
import com.quarivio.client.shaishufang.model.CommentBookReviewResultModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.OptionPopupWindow;
import com.quarivio.client.shaishufang.social.BookPostShareActivity;
import com.quarivio.client.shaishufang.social.entity.BookPostListItem;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookPostDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until loadDetail succeeds; the toolbar menu returns early while it is null.
     */
    private BookPostDetailModel bookPost;
    private String bookPostId;

    private BookPostDetailAdapter adapter;
    /**
     * Rows the adapter renders, in the order the load chain appends them: head, content blocks,
     * post book, like list, comments, then an optional "more" marker.
     */
    private ArrayList<BookPostListItem> items = new ArrayList<>();

    /**
     * Shared with the like-list row through setLikeUserModels, so local adds and removals show
     * after notifyDataSetChanged.
     */
    private ArrayList<LikeUserModel> likeUsers = new ArrayList<>();
    /**
     * Both counters are only reported back to the caller in onBackPressed.
     */
    private int likeCount = 0;
    private int commentCount = 0;

    /**
     * The comment being replied to; null means the next send is a top-level comment. It is cleared
     * after sending, or when the keyboard closes with an empty input.
     */
    private BookPostCommentModel replyTarget;

    /**
     * Parsed from the stored user JSON and used for every ownership check: the toolbar menu,
     * comment taps and removing the user's own like.
     */
    private UserModel currentUser;

    @BindView(R.id.customerToolBar) CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    @BindView(R.id.bottomLayout) LinearLayout bottomLayout;
    @BindView(R.id.likeCheckBox) CheckBox likeCheckBox;
    @BindView(R.id.commentInputEditText) EditText commentInputEditText;
    @BindView(R.id.sendCommentButton) Button sendCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_review_detail);
        ButterKnife.bind(this);
        bookPostId = getIntent().getStringExtra("BookPostId");
        setupViews();
        loadDetail();
    }

    private void setupViews() {
        String userInfoJson = PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, "");
        currentUser = new Gson().fromJson(userInfoJson, UserModel.class);
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                if (bookPost == null) {
                    return;
                }
                // The post's author gets a delete option behind a confirmation dialog; any other
                // user gets a report option.
                if (currentUser.getUid().equals(bookPost.getUser().getUid())) {
                    OptionPopupWindow optionPopupWindow = new OptionPopupWindow(mContext);
                    optionPopupWindow.addItem("删除", new OptionPopupWindow.PopupItemClickListener() {
                        @Override
                        public void onItemClick(final OptionPopupWindow popupWindow) {
                            popupWindow.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("是否删除该书评");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                    deletePost();
                                }
                            })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                    });
                    optionPopupWindow.show();
                } else {
                    OptionPopupWindow optionPopupWindow = new OptionPopupWindow(mContext);
                    optionPopupWindow.addItem("举报", new OptionPopupWindow.PopupItemClickListener() {
                        @Override
                        public void onItemClick(OptionPopupWindow popupWindow) {
                            reportPost();
                            popupWindow.dismiss();
                        }
                    });
                    optionPopupWindow.show();
                }
            }
        });
        customerToolBar.setRight2ClickListener(new CustomerToolBar.OnRight2ClickListener() {
            @Override
            public void onRight2Click() {
                Intent intent = new Intent(mContext, BookPostShareActivity.class);
                intent.putExtra("BookPostDetailModel", bookPost);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new BookPostDetailAdapter(mContext, items);
        adapter.setCommentClickListener(new BookPostDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(final BookPostListItem item, final BookPostCommentModel comment) {
                // Tapping someone else's comment makes it the reply target and opens the keyboard;
                // tapping one's own comment offers deletion instead.
                if (!comment.getUser().getUid().equals(currentUser.getUid())) {
                    replyTarget = comment;
                    commentInputEditText.requestFocus();
                    KeyboardUtils.showKeyboard(mContext, commentInputEditText);
                } else {
                    OptionPopupWindow optionPopupWindow = new OptionPopupWindow(mContext);
                    optionPopupWindow.addItem("删除", new OptionPopupWindow.PopupItemClickListener() {
                        @Override
                        public void onItemClick(OptionPopupWindow popupWindow) {
                            // The row is removed locally straight away, while commentCount only
                            // drops when the server's response arrives in deleteComment.
                            deleteComment(comment.getId());
                            popupWindow.dismiss();
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    optionPopupWindow.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        likeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener reads the checkbox's already toggled state: checked sends
                // "praise", unchecked sends "delpraise", and likeUsers is then patched locally to
                // match.
                updatePraise(likeCheckBox.isChecked());
                if (!likeCheckBox.isChecked()) {
                    // Removes the first entry for the current user; the break is required because
                    // removing during a for-each and then continuing would throw
                    // ConcurrentModificationException.
                    for (LikeUserModel likeUserModel : likeUsers) {
                        if (likeUserModel.getUser().getUid().equals(currentUser.getUid())) {
                            likeUsers.remove(likeUserModel);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The local entry carries only the user, which is enough for the ownership
                    // match used when unliking.
                    LikeUserModel likeUserModel = new LikeUserModel();
                    likeUserModel.setUser(currentUser);
                    likeUsers.add(likeUserModel);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        likeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Remembers the last detected state so the view swap runs only on a change, not on
            // every layout pass.
            private boolean keyboardVisible;
            // Screen height is read once, when the listener is created.
            int screenHeight = DisplayUtil.getScreenHeight(mContext);

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Treats the keyboard as open when the visible frame is shorter than the screen by
                // more than a third; with screenHeight 1920 and a visible frame of 1100, the gap
                // is 820, which is over 640, so it counts as open.
                boolean isKeyboard = screenHeight - (rect.bottom - rect.top) > screenHeight / 3;
                if (keyboardVisible && !isKeyboard) {
                    keyboardVisible = false;
                    // A typed draft keeps the reply target, so closing the keyboard mid-reply does
                    // not turn the reply into a top-level comment.
                    if (TextUtils.isEmpty(commentInputEditText.getText().toString())) {
                        replyTarget = null;
                    }
                    likeCheckBox.setVisibility(View.VISIBLE);
                    sendCommentButton.setVisibility(View.GONE);
                } else if (!keyboardVisible && isKeyboard) {
                    keyboardVisible = true;
                    if (replyTarget != null) {
                        commentInputEditText.setHint("回复" + replyTarget.getUser().getUsername() + ":");
                    } else {
                        commentInputEditText.setHint("写评论...");
                    }
                    likeCheckBox.setVisibility(View.GONE);
                    sendCommentButton.setVisibility(View.VISIBLE);
                    // The short delay lets the layout settle around the keyboard before jumping to
                    // the end of the list.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(items.size());
                        }
                    }, 100);
                }

            }
        });
    }

    private void buildItemList() {
        // setChecked does not fire the OnClickListener, so restoring the server's like state sends
        // no praise request.
        likeCheckBox.setChecked(bookPost.isPraised());
        adapter.setDetailModel(bookPost);
        BookPostListItem first = new BookPostListItem(BookPostListItem.TYPE_HEAD);
        first.setUserModel(bookPost.getUser());
        items.add(first);
        // Content blocks keep the server's order; a type other than the four strings handled here
        // adds no row, and "quote" takes its text from getText.
        for (BookPostContentItem model : bookPost.getContent()) {
            switch (model.getType()) {
                case "text":
                    BookPostListItem item3 = new BookPostListItem(BookPostListItem.TYPE_TEXT);
                    item3.setText(model.getText());
                    items.add(item3);
                    break;
                case "image":
                    BookPostListItem item2 = new BookPostListItem(BookPostListItem.TYPE_IMAGE);
                    item2.setImageModel(model.getImage());
                    items.add(item2);
                    break;
                case "book":
                    BookPostListItem item1 = new BookPostListItem(BookPostListItem.TYPE_BOOK);
                    item1.setBookModel(model.getBook());
                    items.add(item1);
                    break;
                case "quote":
                    BookPostListItem item4 = new BookPostListItem(BookPostListItem.TYPE_QUOTE);
                    item4.setQuote(model.getText());
                    items.add(item4);
                    break;
            }
        }
        BookPostListItem last = new BookPostListItem(BookPostListItem.TYPE_POST_BOOK);
        last.setBookModel(bookPost.getBook());
        items.add(last);
        adapter.notifyDataSetChanged();
        // Likes, and then comments, are requested only after the content rows exist, so their rows
        // always land below the post.
        loadLikes();
    }

    private void deleteComment(String id) {
        ApiServiceHolder.getService().deleteBookPostComment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<Object> result) {
                        // Only the counter changes here, because the row was already removed when
                        // the delete option was chosen.
                        commentCount--;
                    }
                });
    }

    /**
     * The counter moves before the request is sent, and neither callback changes it afterwards.
     */
    private void updatePraise(boolean b) {
        String action;
        if (b) {
            action = "praise";
            likeCount++;
        } else {
            action = "delpraise";
            likeCount--;
        }
        ApiServiceHolder.getService().praiseBookPost(action, bookPostId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<Object> result) {

                    }
                });
    }

    /**
     * An empty to_uid sends a top-level comment; a user id makes it a reply to that user.
     */
    private void sendComment(final String to_uid, String text) {
        ApiServiceHolder.getService().commentBookPost(bookPostId, to_uid, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<CommentBookReviewResultModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<CommentBookReviewResultModel> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<CommentBookReviewResultModel> result) {
                        commentCount++;
                        BookPostListItem listItem = new BookPostListItem(BookPostListItem.TYPE_COMMENT);
                        listItem.setBookPostCommentModel(result.getResult().getComment());
                        // For a top-level comment the returned model's to_user is set to null, so
                        // the new row carries no reply target.
                        if (TextUtils.isEmpty(to_uid)) {
                            listItem.getBookPostCommentModel().setTo_user(null);
                        }
                        items.add(listItem);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the end so the newly added comment, which is always the last
                        // row, is visible.
                        recyclerView.scrollToPosition(adapter.getItemCount());
                    }
                });
    }

    public void loadComments() {
        // Fetches only page 1 with 20 comments.
        ApiServiceHolder.getService().getBookPostComments(bookPostId, 1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BookPostCommentListModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookPostCommentListModel> bookPostCommentListModelHttpResult) {
                        handleResult(bookPostCommentListModelHttpResult);
                    }

                    public void handleResult(HttpResult<BookPostCommentListModel> result) {
                        BookPostCommentListModel resultModel = result.getResult();
                        // The counter is replaced by the server's total, not by the number of rows
                        // loaded; a total of 57 with 20 rows gives commentCount 57.
                        commentCount = Integer.parseInt(resultModel.getTotal());
                        adapter.setCommentCount(commentCount);
                        for (BookPostCommentModel model : resultModel.getList()) {
                            BookPostListItem item = new BookPostListItem(BookPostListItem.TYPE_COMMENT);
                            item.setBookPostCommentModel(model);
                            items.add(item);
                        }
                        // a full page means more comments may exist
                        if (resultModel.getList().size() == 20) {
                            BookPostListItem moreItem = new BookPostListItem(BookPostListItem.TYPE_COMMENT_MORE);
                            moreItem.setHasMoreComment(true);
                            items.add(moreItem);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadLikes() {
        // A page size of 10000 fetches the like list in a single request.
        ApiServiceHolder.getService().getBookPostLikeUsers(bookPostId, 1, 10000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BookPostLikeListModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookPostLikeListModel> bookPostCommentListModelHttpResult) {
                        handleResult(bookPostCommentListModelHttpResult);
                    }

                    public void handleResult(HttpResult<BookPostLikeListModel> result) {
                        BookPostLikeListModel resultModel = result.getResult();
                        // New users are appended to the shared list, and likeCount is then taken
                        // from the list size; the like row is added only when someone has liked
                        // the post.
                        likeUsers.addAll(resultModel.getList());
                        if (likeUsers != null && likeUsers.size() > 0) {
                            likeCount = likeUsers.size();
                            BookPostListItem listItem = new BookPostListItem(BookPostListItem.TYPE_LIKE_LIST);
                            listItem.setLikeUserModels(likeUsers);
                            items.add(listItem);
                            adapter.notifyDataSetChanged();
                        } else {
                            likeCount = 0;
                        }
                        // Comments load only after the like response, which keeps the like row
                        // above the comment rows.
                        loadComments();
                    }
                });
    }

    private void reportPost() {
        ApiServiceHolder.getService().createReport(bookPostId, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<Object> objectHttpResult) {
                        handleResult(objectHttpResult);
                    }

                    public void handleResult(HttpResult<Object> result) {
                        mUpdatePopupWindow.showSuccess("举报成功");
                    }
                });
    }

    private void deletePost() {
        ApiServiceHolder.getService().deleteBookPost(bookPostId, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<Object> objectHttpResult) {
                        handleResult(objectHttpResult);
                    }

                    public void handleResult(HttpResult<Object> result) {
                        // IsDeleted true tells the caller that this post is gone, and finish
                        // closes the screen.
                        setResult(RESULT_OK, new Intent().putExtra("IsDeleted", true));
                        finish();
                    }
                });
    }

    private void loadDetail() {
        ApiServiceHolder.getService().getBookPostDetail(bookPostId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BookPostDetailModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showError(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookPostDetailModel> bookPostCommentListModelHttpResult) {
                        handleResult(bookPostCommentListModelHttpResult);
                    }

                    public void handleResult(HttpResult<BookPostDetailModel> result) {
                        bookPost = result.getResult();
                        // A null result leaves the screen empty, and the like and comment loads
                        // never start.
                        if (bookPost != null) {
                            customerToolBar.setTitleText(bookPost.getTitle());
                            buildItemList();
                        }
                    }
                });
    }

    @OnClick({R.id.sendCommentButton})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendCommentButton:
                String input = commentInputEditText.getText().toString();
                // Empty input is rejected with a toast, and nothing is sent.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showToast("请输入评论内容");
                    return;
                }
                KeyboardUtils.hideKeyboard(mContext, commentInputEditText);
                // The input is cleared before the request. replyTarget is reset right after
                // sending, so the next comment defaults to top level.
                commentInputEditText.setText("");
                if (replyTarget != null) {
                    // A reply is addressed to the uid of the tapped comment's author.
                    sendComment(replyTarget.getUser().getUid(), input);
                    replyTarget = null;
                } else {
                    sendComment("", input);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation always reports the current like and comment counts, and IsDeleted false,
        // as a successful result.
        Intent intent = new Intent();
        intent.putExtra("LikeUserNum", likeCount);
        intent.putExtra("CommentNum", commentCount);
        intent.putExtra("IsDeleted", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
