/*
 * Builds the slide-out action menu for a book detail screen and turns each tapped row into an
 * action: share, edit tags, add a note, change reading status, delete, or a toast for features not
 * yet offered. Most actions run only when the host is BookDetailNewActivity, and they read the
 * current book, detail parser and tag holder from it. The tag and note screens are opened for a
 * result, and onActivityResult then reloads tags or shows a success message. Deleting a book and
 * changing its status send ApiClient requests. Their static callback classes parse the JSON reply
 * and then either finish the screen or show a message.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.AddNoteActivity;
import com.quarivio.client.shaishufang.AddTagsActivity;
import com.quarivio.client.shaishufang.BookDetailNewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ReadingStatusActivity;
import com.quarivio.client.shaishufang.ShareToThirthPart;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookRemovedModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.parse.BookDetailParser;
import com.quarivio.client.shaishufang.parse.BookTagHolder;
import com.quarivio.client.shaishufang.util.ApiClient;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.vo.Icon;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/***
 * 图书详情页弹出菜单Fragment
 */
public class BookOperationMenuFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView tvAddIcon;
    private TextView tvAddNote;
    private TextView tvAddComment;
    private View tvDelete;
    TextView tvReadStatus;

    String tag = "BookOperationMenuFragment";
    private View llTags;
    private View llNote;
    private View llDelete;
    private View llShare;
    private View llReadStatus;
    private View llAddBook;
    private View llHistory;
    /**
     * Set from the host activity by setupMenu and by the share, note, tag and remove actions
     * before they use it; it stays null until one of these runs.
     */
    ScanBook book = null;

    /**
     * Request codes for the tag and note screens; onActivityResult matches on them to decide what
     * to refresh.
     */
    private final int requestTags = 1;
    private final int requestNote = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setupMenu, because setupMenu uses the views that initViews
        // looks up.
        rootView = inflater.inflate(R.layout.fragment_book_operation_menu,container,false);
        initViews();
        setupMenu();
        return rootView;
    }

    /**
     * Runs only for a BookDetailNewActivity host that already has a book. When tags are disabled,
     * the tag, note and delete rows are hidden and get no click listener; otherwise those three
     * rows are wired to onClick. The share, read-status, add-to-list and history rows are wired in
     * initViews in every case. The read-status label is replaced only when the shelf state is "0".
     */
    private void setupMenu() {
        if(getActivity() instanceof BookDetailNewActivity){
            BookDetailNewActivity activity = (BookDetailNewActivity) getActivity();
            book = activity.getBook();
            if(book!=null){
                BookDetailParser detailParser = activity.getDetailParser();
                if("0".equals(detailParser.getShelfState())){
                    tvReadStatus.setText(detailParser.getReadStatusText());
                }
                if(!activity.isTagsEnabled()){
                    llTags.setVisibility(View.GONE);
                    llNote.setVisibility(View.GONE);
                    tvAddIcon.setVisibility(View.GONE);
                    tvAddNote.setVisibility(View.GONE);
                    llDelete.setVisibility(View.GONE);
                    tvDelete.setVisibility(View.GONE);
                }else{
                    llTags.setOnClickListener(this);
                    llNote.setOnClickListener(this);
                    llDelete.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Maps the generic ids ll1 to ll7 to menu rows. onClick dispatches on the same ids, so the
     * pairings here and in onClick must stay in step.
     */
    public void initViews() {
        llTags = rootView.findViewById(R.id.ll1);
        llNote = rootView.findViewById(R.id.ll2);
        llShare = rootView.findViewById(R.id.ll3);
        llReadStatus = rootView.findViewById(R.id.ll4);
        llAddBook = rootView.findViewById(R.id.ll5);
        llHistory = rootView.findViewById(R.id.ll6);
        llDelete = rootView.findViewById(R.id.ll7);

        tvAddIcon = (TextView) rootView.findViewById(R.id.tvAddIcon);
        tvAddNote = (TextView) rootView.findViewById(R.id.tv_add_note);
        tvAddComment = (TextView) rootView.findViewById(R.id.tv_add_comment);

        llReadStatus.setOnClickListener(this);
        llShare.setOnClickListener(this);

        tvAddComment.setVisibility(View.GONE);
        tvReadStatus = (TextView) rootView.findViewById(R.id.tv_read_status);
        // ll5 and ll6 are the same views as llAddBook and llHistory found above.
        rootView.findViewById(R.id.ll5).setOnClickListener(this);
        rootView.findViewById(R.id.ll6).setOnClickListener(this);
        tvDelete = rootView.findViewById(R.id.tv_delete);
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Share, tags, note and read status break out of the switch, and the sliding menu then closes;
     * an id with no case also reaches that step. The add-to-list and history toasts and the delete
     * dialog return early, so the menu stays open behind them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll3:{
                shareBook();
                break;
            }
            case R.id.ll1:{
                openTags();
                break;
            }
            case R.id.ll2: {
                openNote();
                break;
            }
            case R.id.ll4: {
                changeReadStatus();
                break;
            }
            case R.id.ll5:{
                showAddBookTip();
                return;
            }
            case R.id.ll6:{
                showReadingHistoryTip();
                return;
            }
            case R.id.ll7:{
                // Confirming calls removeBook(true), which finishes the screen once the server
                // reports success; cancelling only dismisses the dialog.
                AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                adb.setTitle("确定要删除本书?");
                adb.setInverseBackgroundForced(true);
                adb.setNegativeButton("取消",new CancelDeleteListener(this))
                        .setPositiveButton("确定",new ConfirmDeleteListener(this))
                        .show();
                return;
            }
        }

        if(getActivity() instanceof BookDetailNewActivity)
            ((BookDetailNewActivity) getActivity()).hideSlidingMenu();

    }

    /**
     * isCancel chooses the outcome in RemoveBookCallback: true closes the screen with a result,
     * and false only shows a message. The ISBN from the parser is copied onto the shared book
     * before the request, while the request itself sends only the bid in JSON format.
     */
    final void removeBook(final boolean isCancel) {
        if (getActivity() instanceof BookDetailNewActivity) {
            final BookDetailNewActivity activity = (BookDetailNewActivity) getActivity();
            book = activity.getBook();
            BookDetailParser detailParser = activity.getDetailParser();
            book.setIsbn(detailParser.getIsbn());
            RequestParams p = new RequestParams();
            p.add("fmt", "json");
            p.add("bid",book.getBid());
            ApiClient.request(getContext(), "/api2/bookroom/remove", p, new RemoveBookCallback(this, activity,isCancel));
        }
    }

    /***
     * 显示阅读历史的提示信息
     */
    private void showReadingHistoryTip() {
        Toast.makeText(getActivity(), "阅读史功能还在开发中哦~",Toast.LENGTH_SHORT).show();
    }

    /***
     * 显示加入书单的提示信息
     */
    private void showAddBookTip() {
        Toast.makeText(getActivity(), "加入书单功能还在开发中哦！",Toast.LENGTH_SHORT).show();
    }

    /***
     * 改变图书阅读状态
     */
    private void changeReadStatus() {
        if (getActivity() instanceof BookDetailNewActivity) {
            BookDetailParser detailParser = ((BookDetailNewActivity) getActivity()).getDetailParser();
            if(detailParser==null) return;
            SSFLog.d(tag,detailParser.getStatus());
            // Shelf state "0" toggles want-to-read in place. Status "4" removes the book through
            // removeBook(false), and status "0" changes it to "4"; any other status does nothing.
            // Any other shelf state opens ReadingStatusActivity with a BookModel built from the
            // parser, including its current status.
            if("0".equals(detailParser.getShelfState())){
                if("4".equals(detailParser.getStatus())){
                    removeBook(false);      //已经是想读了，从书房移除
                }else if("0".equals(detailParser.getStatus())){     //加入到“想读”中
                    changeStatus(detailParser.getBid(), "4", "已加入到您的想读书单中");
                }
            }else{
                //跳转修改阅读状态的界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReadingStatusActivity.class);
                BookModel bookModel = new BookModel();
                bookModel.setDesc(detailParser.getDesc());
                bookModel.setBid(detailParser.getBid());
                bookModel.setImg(detailParser.getImg());
                bookModel.setName(detailParser.getName());
                bookModel.setStatus(detailParser.getStatus());
                intent.putExtra("book", bookModel);
                startActivity(intent);
            }
        }
    }

    /**
     * The reply goes to StatusChangeCallback, which shows msg only when the code is "10000" and
     * the fragment is still attached to a BookDetailNewActivity.
     */
    private void changeStatus(String bid, String status, final String msg) {
        RequestParams p = new RequestParams();
        p.add("bid", bid);
        p.add("status", status);
        ApiClient.request(getContext(), "/api2/book/statuschange?fmt=json", p,
                new StatusChangeCallback(this, msg));
    }

    /**
     * Takes the book from the activity when the host is BookDetailNewActivity; otherwise it uses
     * whatever an earlier action stored. The extras carry the bid, a hashtag-prefixed share title
     * and the cover URL.
     */
    private void shareBook() {
        if(getActivity() instanceof BookDetailNewActivity){
            BookDetailNewActivity activity = (BookDetailNewActivity) getActivity();
            book = activity.getBook();
        }
        Intent intent = new Intent(getActivity(),ShareToThirthPart.class);
        intent.putExtra("com.shaishufang.favoritbook",book.getBid());
        intent.putExtra("com.shaishufang.booktitle", "#晒书房好书推荐# 《"+ book.getName()+"》");
        intent.putExtra("com.shaishufang.bookPicUrl", book.getUrl());
        startActivity(intent);
        // Replaces the default transition so the share screen slides in from below.
        getActivity().overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
    }

    private void openNote() {
        if (getActivity() instanceof BookDetailNewActivity) {
            TCAgent.onEvent(getActivity(), PageNames.EVENT_ADD_NOTE);
            BookDetailNewActivity activity = (BookDetailNewActivity) getActivity();
            book = activity.getBook();
            BookDetailParser detailParser = activity.getDetailParser();
            // The note screen gets a BookModel with description, bid, cover and name copied from
            // the parser; unlike the read-status screen, it gets no status.
            BookModel bookModel = new BookModel();
            bookModel.setDesc(detailParser.getDesc());
            bookModel.setBid(detailParser.getBid());
            bookModel.setImg(detailParser.getImg());
            bookModel.setName(detailParser.getName());
            Intent intent1 = new Intent(getActivity(), AddNoteActivity.class);
            intent1.putExtra("book", bookModel);
            startActivityForResult(intent1, requestNote);
        }
    }

    private void openTags() {
        if(getActivity() instanceof BookDetailNewActivity){
            BookDetailNewActivity activity = (BookDetailNewActivity) getActivity();
            BookTagHolder tagHolder = activity.getTagParser();
            book = activity.getBook();
            // Every current tag name is passed to the tag screen with its boolean set to true; a
            // null icon list sends an empty list instead.
            ArrayList<Icon> tags = tagHolder.getIcons();
            ArrayList<TagModel> unPassTags = new ArrayList<>();
            if(tags!=null){
                for(Icon t:tags){
                    unPassTags.add(new TagModel(t.getName(),true));
                }
            }
            Intent i = new Intent(getActivity(), AddTagsActivity.class);
            i.putExtra("tags", unPassTags);
            i.putExtra("bid",book.getBid());
            startActivityForResult(i, requestTags);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A note counts as posted only when AddNoteActivity returns result code 3. Returning from
        // the tag screen reloads tags whatever the result code is.
        switch (requestCode){
            case requestNote:{
                if(resultCode==3&&getActivity() instanceof BookDetailNewActivity) {
                    ((BookDetailNewActivity) getActivity()).showUpdateSuccess("笔记发表成功,评论内容已复制到剪贴板");
                }
                break;
            }
            case requestTags:{
                if(getActivity() instanceof BookDetailNewActivity){
                    ((BookDetailNewActivity) getActivity()).loadTags();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores the fragment argument and keeps no reference; clicking only dismisses the dialog.
     */
    static class CancelDeleteListener implements DialogInterface.OnClickListener {
        CancelDeleteListener(BookOperationMenuFragment fragment) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        private final BookOperationMenuFragment fragment;

        ConfirmDeleteListener(BookOperationMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.removeBook(true);
        }
    }

    /** A deleted book closes the screen with result 1 and the bid; a removed want-to-read stays. */
    static class RemoveBookCallback extends SSFResponseHandler {
        private final BookOperationMenuFragment fragment;
        private final BookDetailNewActivity activity;
        private final boolean isCancel;

        RemoveBookCallback(BookOperationMenuFragment fragment, BookDetailNewActivity activity, boolean isCancel) {
            super(activity);
            this.fragment = fragment;
            this.activity = activity;
            this.isCancel = isCancel;
        }

        /**
         * Does nothing unless the JSON parses, the code is "10000" and the result status is "ok".
         * On a delete, the bid goes under the extra key "isbnStr" and is read from the fragment's
         * book, which removeBook set just before sending.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            BaseModel<BookRemovedModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookRemovedModel>>() {
            });
            if (baseModel == null || !"10000".equals(baseModel.getCode()) || baseModel.getResult() == null
                    || !"ok".equals(baseModel.getResult().getStatus()))
                return;
            if (isCancel) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("isbnStr", fragment.book.getBid());
                activity.setResult(1, resultIntent);
                activity.finish();
            } else {
                activity.showUpdateSuccess("已从想读书单中移除");
            }
        }
    }

    static class StatusChangeCallback extends SSFResponseHandler {
        private final BookOperationMenuFragment fragment;
        private final String msg;

        StatusChangeCallback(BookOperationMenuFragment fragment, String msg) {
            // Passes null as the handler's constructor argument, unlike RemoveBookCallback. The
            // fragment is kept so that its current activity can be looked up when the reply
            // arrives, rather than the one present at request time.
            super(null);
            this.fragment = fragment;
            this.msg = msg;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            BaseModel<BookModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookModel>>() {
            });
            if (baseModel != null && "10000".equals(baseModel.getCode())
                    && fragment.getActivity() instanceof BookDetailNewActivity)
                ((BookDetailNewActivity) fragment.getActivity()).showUpdateSuccess(msg);
        }
    }
}
