/*
 * Shows a private conversation with one user whose id and name arrive as intent extras. On
 * creation it checks whether the current user's messaging is limited and loads one page of
 * history; it also lets the user send messages or clear the whole conversation. Each server call
 * is an RxJava chain that runs on the io scheduler, delivers on the main thread and is tied to the
 * activity lifecycle by bindToLifecycle. Every result writes into the shared messages list that
 * MessageAdapter displays, newest last.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.MsgLimitBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.MessageAdapter;
import com.quarivio.client.shaishufang.personal.entity.PrivateMessage;
import com.quarivio.client.shaishufang.popwindow.AlertPopupWindow;
import com.quarivio.client.shaishufang.popwindow.BookNoticePopupWindow;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.messageInputEditText)
    EditText messageInputEditText;
    @BindView(R.id.sendMessageButton)
    Button sendMessageButton;
    /**
     * Read from the UserId extra and used as the key of every request here; it stays null when the
     * intent has no extras.
     */
    private String userId;
    private String userName;
    private int page = 1;
    /**
     * With page left at 1, loadHistory asks for the first 10 entries only.
     */
    private int pageSize = 10;
    /**
     * Shared with MessageAdapter and kept with the newest entry last, so the last index is the
     * scroll target after every change.
     */
    private ArrayList<PrivateMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_detail);
        setPageCode("P180200");
        setTDEvent("A01010300");
        ButterKnife.bind(this);

        // readExtras must run first, because initViews puts userName in the title and the requests
        // use userId.
        readExtras();
        initViews();
        checkLimit();
        loadHistory();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("UserId");
            userName = extras.getString("UserName");
        }
    }

    private void initViews() {
        customerToolBar.setTitleText(userName);
        // The right toolbar action asks for confirmation first; only onConfirm calls clearHistory,
        // and both choices dismiss the popup.
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(mContext);
                popupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                    @Override
                    public void onConfirm(ConfirmPopupWindow target) {
                        target.dismiss();
                        clearHistory();
                        setTDEvent("A01010400");
                    }

                    @Override
                    public void onCancel(ConfirmPopupWindow target) {
                        target.dismiss();
                    }
                });
                popupWindow.showWithMessage(recyclerView, "清空聊天记录？");
            }
        });

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(new MessageAdapter(mContext, messages));
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared; the request runs asynchronously,
                // so the field is empty again whatever the outcome.
                sendMessage(messageInputEditText.getText().toString());
                messageInputEditText.setText("");
                setTDEvent("A03020701");
            }
        });
        // 父布局底部上移超过200时滚动到最底部
        View rootView = (View) recyclerView.getParent();
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a bottom edge moving from 1800 to 1000 rises by 800 and scrolls to the
                // newest message, while a rise of 150 does not.
                if (oldBottom - bottom > 200) {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            }
        });
    }

    /**
     * Asks the server for the current user's messaging limit and shows a notice with book and day
     * counts only when the returned status is 0; errors and completion are ignored.
     */
    private void checkLimit() {
        // 检查我是否受过私信限制
        ApiServiceHolder.getService().getMessageLimit()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<MsgLimitBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<MsgLimitBean> value) {
                        handleResult(value);
                    }

                    public void handleResult(HttpResult<MsgLimitBean> result) {
                        MsgLimitBean limitBean = result.getResult();
                        if (limitBean.getStatus() == 0) {
                            BookNoticePopupWindow bookNoticePopupWindow = new BookNoticePopupWindow(MessageDetailActivity.this);
                            // The numeric counts become strings by concatenation with "".
                            bookNoticePopupWindow.updateCounts(limitBean.getBooks_num() + "", limitBean.getDays_num() + "");
                            bookNoticePopupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
                        }
                    }
                });
    }

    /**
     * Requests page 1 of the conversation with userId and appends the entries in reverse order, so
     * the server list's first entry ends up last, at the bottom of the screen.
     */
    private void loadHistory() {
        ApiServiceHolder.getService()
                .getPrivateMessages(userId, page + "", pageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<PrivateMessage>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the exception message as a toast and logs it; messages
                        // is left unchanged.
                        ToastUtils.showToast(e.getMessage());
                        SSFLog.e("===", e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<ArrayList<PrivateMessage>> value) {
                        handleResult(value);
                    }

                    public void handleResult(HttpResult<ArrayList<PrivateMessage>> result) {
                        ArrayList<PrivateMessage> list = result.getResult();
                        if (list == null) {
                            return;
                        }
                        // 翻转list再放入messages
                        for (int i = list.size() - 1; i >= 0; --i) {
                            // Example: a response [c, b, a] is appended as a, b, c after any
                            // entries already present.
                            messages.add(list.get(i));
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.scrollToPosition(messages.size() - 1);
                        // A null list has already returned above, so only emptiness matters here.
                        if (list != null && list.size() > 0) {
                            // Replaces the title taken from the UserName extra with the name
                            // carried by the server list's first entry.
                            customerToolBar.setTitleText(list.get(0).getFuUsername());
                        }
                    }
                });
    }

    /**
     * Posts content to userId and, on success, appends the returned message at the end and scrolls
     * to it.
     */
    private void sendMessage(String content) {
        ApiServiceHolder.getService().sendPrivateMessage(userId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<PrivateMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A send failure shows the error text in an alert popup anchored to the
                        // list; nothing is added.
                        AlertPopupWindow popupWindow = new AlertPopupWindow(mContext);
                        popupWindow.showWithMessage(recyclerView, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<PrivateMessage> value) {
                        handleResult(value);
                    }

                    public void handleResult(HttpResult<PrivateMessage> result) {
                        messages.add(result.getResult());
                        // Notifies only the new last index rather than the whole list; it must
                        // follow the add so that the index matches.
                        recyclerView.getAdapter().notifyItemInserted(messages.size() - 1);
                        recyclerView.scrollToPosition(messages.size() - 1);
                    }
                });
    }

    /**
     * Deletes the conversation with userId on the server; the local list is emptied only after a
     * result arrives, and errors are ignored.
     */
    private void clearHistory() {
        ApiServiceHolder.getService().removeMessage(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CountModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<CountModel> value) {
                        handleResult(value);
                    }

                    // The CountModel payload is not read; any delivered result is treated as
                    // success.
                    public void handleResult(HttpResult<CountModel> result) {
                        mUpdatePopupWindow.showMessage(customerToolBar, "已清空聊天记录");
                        messages.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }
}
