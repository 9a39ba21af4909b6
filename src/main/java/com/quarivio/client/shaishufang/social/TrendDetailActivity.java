/*
 * Shows one timeline trend with its comments and likes, and lets the logged-in user comment,
 * reply, like, share, edit, delete or report it. loadTrendDetail fetches the trend and hands it to
 * TrendDetailAdapter; scrolling to the last adapter item calls loadComments, which appends further
 * pages to the same trendItem comment list. sendComment and comment deletion change that list too.
 * Likes and comment deletions update trendItem locally before the server answers. dataChanged
 * records local changes so onBackPressed can return the updated trend, and an edit result from
 * NewCreateTrendActivity resets paging and reloads everything.
 */
package com.quarivio.client.shaishufang.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.RattingPopupWindow;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.social.adapter.TrendDetailAdapter;
import com.quarivio.client.shaishufang.social.entity.CommentItem;
import com.quarivio.client.shaishufang.social.entity.CommentResult;
import com.quarivio.client.shaishufang.social.entity.SendCommentResult;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uses mContext, bindToLifecycle, mUpdatePopupWindow and setTDEvent from BaseActivity; every
 * server call goes through ApiServiceHolder, runs on the io scheduler and delivers its callbacks
 * on the main thread.
 */
public class TrendDetailActivity extends BaseActivity {


    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.commentInputEditText)
    EditText commentInputEditText;
    @BindView(R.id.likeCheckBox)
    CheckBox likeCheckBox;
    @BindView(R.id.sendCommentButton)
    Button sendCommentButton;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.editTipImageView)
    ImageView editTipImageView;

    /**
     * Comment being replied to. It is set when the user taps another user's comment, and cleared
     * when the keyboard closes with an empty input. While it is non-null, the send button posts a
     * reply to that comment's author and id instead of a top-level comment.
     */
    private CommentItem replyTarget;
    /**
     * 当前登录的用户
     */
    private UserModel currentUser;
    /**
     * 该动态的Id
     */
    private String trendId;
    /**
     * 点击编辑时的requestCode
     */
    private final int editRequestCode = 1;
    /**
     * 加载更多需要的参数--评论
     */
    private final int pageSize = 12;
    /**
     * Page most recently requested for comments. The scroll listener raises it before each call to
     * loadComments, so the first scroll-triggered request is for page 2.
     */
    private int pageNumber = 1;
    /**
     * Set to false once a page returns fewer comments than pageSize, which stops further paging.
     */
    private boolean hasMoreComments = true;
    /**
     * 正在进行评论列表的网络请求
     */
    private boolean loadingComments = false;
    /**
     * 所有的动态数据
     */
    private TrendItem trendItem;
    /**
     * Renders trendItem. The activity edits trendItem's comment and like lists in place and then
     * calls notifyDataSetChanged, rather than handing the adapter new data.
     */
    private TrendDetailAdapter trendAdapter;
    /**
     * 数据有更新,返回时更新列表界面
     */
    private boolean dataChanged = false;
    /**
     * 是否显示新的动态
     */
    private boolean isNewTrend = false;

    /**
     * 键盘弹出时需要滚动到的评论位置
     */
    private int pendingScrollPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trend_detail);
        // Binding must follow setContentView so the annotated views can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        // The trend id from the launching intent is the key for every request this screen makes:
        // detail, comments, likes, report and delete.
        trendId = getIntent().getStringExtra("TrendId");
        //isNewTrend表示是否是刚拍摄的动态,后续ImageView是否显示编辑提示
        isNewTrend = getIntent().getBooleanExtra("IsNew", false);
        // initViews runs before loadTrendDetail so the adapter and loading layout exist when the
        // response arrives.
        initViews();
        loadTrendDetail();
    }

    /**
     * Sets up the reload handler and reads the logged-in user from the stored JSON. It then
     * attaches the adapter, a comment-click handler, a keyboard watcher, the paging scroll
     * listener and the like toggle. onActivityResult calls it again after an edit.
     */
    private void initViews() {
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // A reload shows the loading state again and repeats the detail request.
                // loadTrendDetail's callbacks then set the final status.
                loadingLayout.setStatus(LoadingLayout.Loading);
                loadTrendDetail();
            }
        });
        // The loading state stays until loadTrendDetail completes or fails.
        loadingLayout.setStatus(LoadingLayout.Loading);

        // Gson returns null for the empty default string, so a user that was never stored reaches
        // the null check below.
        currentUser = new Gson().fromJson(PreferenceUtils.getString(PreferenceKey.JSON_USERINFO, ""), UserModel.class);
        if (currentUser == null) {
            ToastUtils.showToast("参数异常");
            finish();
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        trendAdapter = new TrendDetailAdapter(mContext);
        trendAdapter.setCommentClickListener(new TrendDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(final CommentItem commentItem, final int position) {
                // Tapping someone else's comment (compared by uid) starts a reply: it sets
                // replyTarget, focuses the input and opens the keyboard. The scroll to the tapped
                // row is stored in pendingScrollPosition and carried out by the layout listener
                // once the keyboard is open. Tapping one's own comment offers deletion instead.
                if (!commentItem.getCommentUser().getUid().equals(currentUser.getUid())) {
                    replyTarget = commentItem;
                    commentInputEditText.requestFocus();
                    KeyboardUtils.showKeyboard(mContext, commentInputEditText);
                    pendingScrollPosition = position;
                } else {
                    final SelectItemDialog dialog = new SelectItemDialog(mContext);
                    dialog.addItem("删除", new SelectItemDialog.OnSelectItemListener() {
                        @Override
                        public void onItemSelected(SelectItemDialog selectDialog) {
                            // The comment is removed from the list and the count is lowered at
                            // once, without waiting for deleteComment's response.
                            deleteComment(commentItem.getId());
                            selectDialog.dismiss();
                            trendItem.getComments().remove(commentItem);
                            trendItem.setCommentCount(trendItem.getCommentCount() - 1);
                            trendAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
        });
        recyclerView.setAdapter(trendAdapter);
        // Detects the soft keyboard from the visible window height on each layout pass. The
        // keyboard counts as shown when the hidden part is more than a third of the screen.
        // Example: screen 1920 px, visible frame 1000 px, difference 920 > 640, so it counts as
        // visible. keyboardVisible keeps the last state, so each branch runs only when the state
        // changes.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int screenHeight = DisplayUtil.getScreenHeight(mContext);
            private boolean keyboardVisible;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int heightDifference = screenHeight - (rect.bottom - rect.top);
                boolean visible = heightDifference > screenHeight / 3;
                // On close, an empty input drops the reply target, while typed text keeps it for a
                // later send. The like box takes the send button's place again.
                if (keyboardVisible && !visible) {
                    keyboardVisible = false;
                    if (TextUtils.isEmpty(commentInputEditText.getText().toString())) {
                        replyTarget = null;
                    }
                    likeCheckBox.setVisibility(View.VISIBLE);
                    sendCommentButton.setVisibility(View.GONE);
                } else if (!keyboardVisible && visible) {
                    keyboardVisible = true;
                    if (replyTarget != null) {
                        commentInputEditText.setHint("回复" + replyTarget.getCommentUser().getUsername() + ":");
                    } else {
                        commentInputEditText.setHint("写评论...");
                    }
                    likeCheckBox.setVisibility(View.GONE);
                    sendCommentButton.setVisibility(View.VISIBLE);
                    if (pendingScrollPosition != -1) {
                        recyclerView.smoothScrollToPosition(pendingScrollPosition);
                        pendingScrollPosition = -1;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Reaching the last adapter item triggers the next page; loadingComments stays set
                // while a request runs, so further scroll events do not fire overlapping requests.
                if (lastVisibleItemPosition == trendAdapter.getItemCount() - 1) {//判断是否滑到了最后一个
                    if (hasMoreComments && !loadingComments) {
                        pageNumber++;
                        loadComments();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The checkbox's new checked state decides the action. Unchecked sends unlike and removes
        // the current user's entry from the like list by id. Checked sends like and appends a
        // LikeUserModel holding currentUser. updateLike adjusts hasLike and likeCount on
        // trendItem.
        likeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!likeCheckBox.isChecked()) {
                    updateLike(false, trendId);
                    // 更新点赞列表
                    List<LikeUserModel> userLikeList = trendItem.getUserLikeList();
                    // Only the first entry with the current user's id is removed. The break also
                    // stops the for-each right after the removal, since continuing to iterate a
                    // list changed during the loop would throw.
                    for (LikeUserModel likeUserModel : userLikeList) {
                        if (likeUserModel.getUser().getId().equals(currentUser.getId())) {
                            userLikeList.remove(likeUserModel);
                            break;
                        }
                    }
                    trendAdapter.notifyDataSetChanged();
                } else {
                    updateLike(true, trendId);
                    List<LikeUserModel> userLikeList = trendItem.getUserLikeList();
                    LikeUserModel likeUserModel = new LikeUserModel();
                    likeUserModel.setUser(currentUser);
                    userLikeList.add(likeUserModel);
                    trendAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载评论(下一页)
     */
    private void loadComments() {
        // Appends the page named by pageNumber to the trend's comments; errors show a toast and
        // roll pageNumber back, so the next scroll asks for the same page again.
        loadingComments = true;
        ApiServiceHolder.getService().getTrendComments(trendId, pageNumber, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CommentResult>>() {
                    @Override
                    public void onNext(HttpResult<CommentResult> commentResultHttpResult) {
                        handleComments(commentResultHttpResult);
                    }

                    @Override
                    public void onCompleted() {
                        // The flag is cleared on completion and on error, so a later scroll can
                        // request again.
                        loadingComments = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingComments = false;
                        // Page 1 is never lowered, so pageNumber stays at least 1.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleComments(HttpResult<CommentResult> result) {
                        // Assumes trendItem is already loaded and the result holds a comment list;
                        // a page shorter than pageSize marks that no more comments remain.
                        ArrayList<CommentItem> comments = result.getResult().getComments();
                        // With pageSize 12, a page of 7 comments turns paging off. A full page of
                        // 12 keeps it on, even if it was the last one; the next request then
                        // returns a shorter or empty page that turns it off.
                        if (comments.size() < pageSize) {
                            hasMoreComments = false;
                        }
                        trendItem.getComments().addAll(comments);
                        trendAdapter.notifyDataSetChanged();
                    }

                });
    }

    /**
     * Empty input shows a toast and sends nothing. A reply passes the target author's uid and the
     * comment id converted to a string. A top-level comment passes two empty strings. The input is
     * cleared and the keyboard hidden at once, before the request returns.
     */
    @OnClick({R.id.sendCommentButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendCommentButton:
                String commentString = commentInputEditText.getText().toString();
                if (TextUtils.isEmpty(commentString)) {
                    ToastUtils.showToast("请输入评论");
                    return;
                }
                if (replyTarget != null) {//回复评论
                    sendComment(commentString, replyTarget.getCommentUser().getUid(), replyTarget.getId() + "");
                } else {//发表评论
                    sendComment(commentString, "", "");
                }
                commentInputEditText.setText("");
                KeyboardUtils.hideKeyboard(mContext, commentInputEditText);
                break;
        }
    }

    /**
     * 获取动态详情包括第一页的评论
     */
    private void loadTrendDetail() {
        // The result replaces trendItem as a whole, so comments appended by earlier paging are
        // dropped and the list starts again from this response.
        ApiServiceHolder.getService().getTrendItem(trendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<TrendItem>>() {
                    @Override
                    public void onNext(HttpResult<TrendItem> trendItemHttpResult) {
                        handleTrendDetail(trendItemHttpResult);
                    }

                    @Override
                    public void onCompleted() {
                        // Success is set on completion, also when the trend turned out deleted and
                        // the screen is about to close.
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are checked in this order: no network, then ApiException, then a
                        // non-null message that lacks the fixed host text. That last case is shown
                        // as a tip over the toolbar while the layout switches to success. Anything
                        // else, including a null message, shows the error state.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (e.getMessage() != null && !e.getMessage().contains("app-server.example")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showErrorTip(customerToolBar, e.getMessage());
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                    }

                    // A null result means the trend is gone. A toast is shown and the activity
                    // finishes 500 ms later through a runnable posted on the toolbar.
                    public void handleTrendDetail(HttpResult<TrendItem> result) {
                        if (result.getResult() != null) {
                            //当且仅当如果发布的是刚拍摄的pk才显示编辑提示,也仅仅是第一次显示
                            if (PreferenceUtils.getBoolean(PreferenceKey.FIRST_TREND, true)
                                    && isNewTrend) {
                                editTipImageView.setVisibility(View.VISIBLE);
                                PreferenceUtils.saveBoolean(PreferenceKey.FIRST_TREND, false);
                            } else {
                                editTipImageView.setVisibility(View.GONE);
                            }
                            trendItem = result.getResult();
                            trendAdapter.setTrendItem(trendItem);
                            trendAdapter.notifyDataSetChanged();
                            // Toolbar actions and the like state are bound only after trendItem is
                            // set, because both read it.
                            bindToolbarActions();
                            // The rating popup needs both a new trend and SHOW_RATTING_DIALOG,
                            // which defaults to false.
                            boolean showRattingDialog = PreferenceUtils.getBoolean(PreferenceKey.SHOW_RATTING_DIALOG, false);
                            if (isNewTrend && showRattingDialog) {
                                new RattingPopupWindow(mContext).showAtCenter(customerToolBar);
                            }
                        } else {
                            ToastUtils.showToast("该动态已删除");
                            customerToolBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                    }
                });
    }

    /**
     * ToolBar上右侧两个按钮的功能
     */
    private void bindToolbarActions() {
        // hasLike equal to 1 means the current user already liked the trend; any other value
        // leaves the box unchecked.
        likeCheckBox.setChecked(trendItem.getHasLike() == 1);
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                editTipImageView.setVisibility(View.GONE);
                String myUid = PreferenceUtils.getString(PreferenceKey.UID, null);
                final String uid = trendItem.getUser().getUid();
                // The owner check compares the stored UID preference with the trend author's uid.
                // The owner gets edit (only when editable equals 1) and delete; everyone else gets
                // a single report item.
                if (myUid.equals(uid)) {
                    final SelectItemDialog dialog = new SelectItemDialog(mContext);
                    if (trendItem.getEditable() == 1) {
                        dialog.addItem("编辑", new SelectItemDialog.OnSelectItemListener() {
                            @Override
                            public void onItemSelected(SelectItemDialog selectDialog) {
                                selectDialog.dismiss();
                                Intent intent = new Intent(mContext, NewCreateTrendActivity.class);
                                intent.putExtra("TrendItem", trendItem);
                                // The edited trend comes back through onActivityResult under
                                // editRequestCode.
                                startActivityForResult(intent, editRequestCode);
                            }
                        });
                    }
                    dialog.addItem("删除", new SelectItemDialog.OnSelectItemListener() {
                        @Override
                        public void onItemSelected(SelectItemDialog selectDialog) {
                            selectDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("是否删除该动态");
                            // Deleting the trend needs a second confirmation; only the positive
                            // button calls deleteTrend, and the negative one just closes the
                            // dialog.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteTrend();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                    dialog.show();

                } else {//如果不是我的动态,点击右上角弹出举报按钮
                    final SelectItemDialog dialog = new SelectItemDialog(mContext);
                    dialog.addItem("举报", new SelectItemDialog.OnSelectItemListener() {
                        @Override
                        public void onItemSelected(SelectItemDialog selectDialog) {
                            reportTrend();
                            selectDialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        customerToolBar.setRight2ClickListener(new CustomerToolBar.OnRight2ClickListener() {
            @Override
            public void onRight2Click() {
                Intent intent = new Intent();
                intent.setClass(mContext, TrendShareActivity.class);
                intent.putExtra("TrendDetail", trendItem);
                startActivity(intent);
                setTDEvent("A03010202");
                // The parity of the numeric uid picks which of two share events is logged: uid 17
                // logs the B event, uid 18 the A event. The same rule is used for comments and
                // likes.
                int uid = Integer.parseInt(PreferenceUtils.getString(PreferenceKey.UID, ""));
                if (uid % 2 == 0) {
                    setTDEvent("test_timeline_share_A");
                } else {
                    setTDEvent("test_timeline_share_B");
                }
            }
        });
    }

    /**
     * 举报其他用户的动态
     */
    private void reportTrend() {
        // Only a success or error tip follows the report; trendItem and dataChanged are not
        // touched.
        ApiServiceHolder.getService().createReport(trendId, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onNext(HttpResult<Object> httpResult) {
                        handleReport(httpResult);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showErrorTip(customerToolBar, e.getMessage());
                    }

                    public void handleReport(HttpResult<Object> result) {
                        mUpdatePopupWindow.showSuccessTip(customerToolBar, "举报成功");

                    }
                });
    }

    protected void deleteTrend() {
        // Does nothing until the trend has loaded. On success it returns RESULT_OK with IsDeleted
        // true and closes, which skips onBackPressed and its result.
        if (trendItem != null) {
            ApiServiceHolder.getService().deleteTimelineItem(trendId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult<Object>>() {
                        @Override
                        public void onNext(HttpResult<Object> httpResult) {
                            handleDelete(httpResult);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            mUpdatePopupWindow.showErrorTip(customerToolBar, e.getMessage());
                        }

                        public void handleDelete(HttpResult<Object> result) {
                            //通知上一个界面删除该动态
                            setResult(RESULT_OK, new Intent().putExtra("IsDeleted", true));
                            finish();
                        }
                    });

        }
    }

    /**
     * 发表评论
     *
     * @param comment 如果commentId为空则是发表评论,否则是回复评论.
     */
    private void sendComment(String comment, String uid, String commentId) {
        // dataChanged is set before the request, so the caller is asked to refresh even if posting
        // fails.
        dataChanged = true;
        setTDEvent("A03010203");
        // Uid parity chooses the A or B comment event, e.g. uid 42 logs A.
        int myUid = Integer.parseInt(PreferenceUtils.getString(PreferenceKey.UID, ""));
        if (myUid % 2 == 0) {
            setTDEvent("test_timeline_comment_A");
        } else {
            setTDEvent("test_timeline_comment_B");
        }
        ApiServiceHolder.getService().postComment(trendId, comment, uid, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SendCommentResult>>() {
                    @Override
                    public void onNext(HttpResult<SendCommentResult> sendCommentResultHttpResult) {
                        handleCommentSent(sendCommentResultHttpResult);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showErrorTip(customerToolBar, e.getMessage());
                    }

                    public void handleCommentSent(HttpResult<SendCommentResult> result) {
                        // The comment object returned by the server is appended, not one built
                        // from the typed text. The count goes up by one, and the list scrolls
                        // toward its end to show the new comment.
                        trendItem.getComments().add(result.getResult().getComment());
                        trendItem.setCommentCount(trendItem.getCommentCount() + 1);
                        trendAdapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(trendAdapter.getItemCount());
                    }
                });
    }

    /**
     * Updates hasLike and likeCount on trendItem before the request, then sends "like" or "unlike"
     * as the operation to operateTimeline. Response and error are both ignored, so the local state
     * stays as toggled even if the call fails. Example: likeCount 5 becomes 6 on like and 5 again
     * on unlike.
     */
    private void updateLike(boolean like, String id) {
        String url;
        if (like) {
            url = "like";
            dataChanged = true;
            trendItem.setHasLike(1);
            trendItem.setLikeCount(trendItem.getLikeCount() + 1);
            setTDEvent("A03010201");
            int myUid = Integer.parseInt(PreferenceUtils.getString(PreferenceKey.UID, ""));
            if (myUid % 2 == 0) {
                setTDEvent("test_timeline_like_A");
            } else {
                setTDEvent("test_timeline_like_B");
            }
        } else {
            dataChanged = true;
            trendItem.setHasLike(0);
            trendItem.setLikeCount(trendItem.getLikeCount() - 1);
            url = "unlike";
        }
        ApiServiceHolder.getService().operateTimeline(url, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onNext(HttpResult<Object> objectHttpResult) {
                        handleLikeResult(objectHttpResult);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void handleLikeResult(HttpResult<Object> result) {
                    }

                });
    }

    private void deleteComment(int commentId) {
        // The caller has already removed the comment locally. This method only sends the request
        // and shows a success or error tip, and an error does not put the comment back.
        dataChanged = true;
        ApiServiceHolder.getService().uncomment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onNext(HttpResult<Object> objectHttpResult) {
                        handleCommentDeleted(objectHttpResult);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showErrorTip(customerToolBar, e.getMessage());
                    }

                    public void handleCommentDeleted(HttpResult<Object> result) {
                        mUpdatePopupWindow.showSuccessTip(customerToolBar, "评论已删除");
                    }
                });
    }

    /**
     * 返回到上一个界面时告知是否需要刷新动态
     */
    @Override
    public void onBackPressed() {
        // IsDeleted false tells the caller the trend still exists. The trend itself is attached
        // only when dataChanged is set, so an unchanged visit returns only the flag.
        Intent intent = new Intent();
        intent.putExtra("IsDeleted", false);
        if (dataChanged) {
            intent.putExtra("TrendItem", trendItem);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit, paging restarts at page 1 with more comments assumed, views are
        // set up again and the trend is reloaded. dataChanged makes back navigation return the
        // edited trend. trendId is read again from the same launching intent.
        if (resultCode == RESULT_OK && requestCode == editRequestCode) {
            trendId = getIntent().getStringExtra("TrendId");
            pageNumber = 1;
            hasMoreComments = true;
            initViews();
            loadTrendDetail();
            dataChanged = true;
        }
    }

}
