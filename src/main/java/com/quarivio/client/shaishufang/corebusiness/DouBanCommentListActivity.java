/*
 * Lists reviews of a book fetched from Douban by ISBN, fifteen per page, with a footer row that
 * loads the next page. Each fetch runs on a plain background thread, and the result is reported
 * through sendMessage with an integer code that the Handler built in onCreate acts on. The first
 * page replaces comments and creates the adapter over that same list. A later page is held in
 * nextPageComments and appended on the main thread. pageNumber and loadingNextPage let only one
 * next-page load start at a time, and they roll the page back when a fetch returns nothing.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.parse.BookCommentParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class DouBanCommentListActivity extends BaseActivity {
    private final static String TAG = DouBanCommentListActivity.class.getSimpleName();
    private ArrayList<BookComment> comments = new ArrayList<BookComment>();
    private CommentAdapter adapter;

    private ListView commentListView;
    private View footerView;

    private ArrayList<BookComment> nextPageComments;

    private BookCommentParser parser;

    /**
     * Set on the main thread when the footer is tapped and cleared by the loader thread once the
     * fetch ends, whether or not it found anything.
     */
    private boolean loadingNextPage = false; // whether the loading is going on
    /**
     * The last page loaded, counting from 1; fetchPage turns it into the start index of a request.
     */
    private int pageNumber = 1;

    private String isbn;
    private String bookId;
    private String bookName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douban_comment_list);
        bookId = getIntent().getStringExtra("bid");
        isbn = getIntent().getStringExtra("shaishufang.isbn");

        bookName = getIntent().getStringExtra("shaishufang.bookName");
        CustomerToolBar customerToolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        String title = bookName + "的豆瓣评论";
        customerToolBar.setTitleText(title);

        commentListView = (ListView) findViewById(R.id.comment_lsv);
        footerView = LayoutInflater.from(this).inflate(R.layout.next_page, null);
        footerView.setVisibility(View.GONE);
        commentListView.setDividerHeight(0);
        commentListView.addFooterView(footerView);

        commentListView.setOnItemClickListener((AdapterView<?> parent, View item, int pos, long id)->{
            // The footer sits after every comment row, so a tap at position comments.size() is a
            // tap on the footer; taps while a load is running are ignored.
            if (pos == comments.size() && loadingNextPage == false) { // touch next page
                loadingNextPage = true;
                visibleNextPageWaiting(footerView);

                new Thread() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }.start();
            }
        });

        // Codes: 1 first page ready, 2 error or no-data text, 3 next page fetched, 4 no further
        // page; any message also hides the initial progress bar.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                switch (msg.what) {
                    case 1:
                        adapter = new CommentAdapter(DouBanCommentListActivity.this, comments);
                        commentListView.setAdapter(adapter);
                        // The footer appears only when the first page came back full with fifteen
                        // reviews, since a shorter page leaves nothing more to load.
                        if (comments.size() >= 15)
                            {
                                footerView.setVisibility(View.VISIBLE);
                                visibleNextPage(footerView);
                            }
                        break;
                    case 2:
                        Toast.makeText(DouBanCommentListActivity.this, (String) msg.obj,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        visibleNextPage(footerView);
                        // Appending here on the main thread, right before notifyDataSetChanged,
                        // keeps the list and the adapter's count in step; the adapter holds this
                        // same list object.
                        appendNextPageComments();
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        visibleNextPage(footerView);
                        // After an empty page the footer is hidden, so it cannot be tapped for
                        // another load.
                        footerView.setVisibility(View.GONE);
                        Toast.makeText(DouBanCommentListActivity.this, getString(R.string.nextpage_nodata),
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(DouBanCommentListActivity.this, (String) msg.obj,
                                Toast.LENGTH_LONG).show();
                }

            }
        };

        new Thread() {
            @Override
            public void run() {
                loadFirstPage();
            }
        }.start();

    }

    /**
     * Reads straight from the list it was built with, so items appended to the activity's comments
     * show up after a data-change notification.
     */
    private class CommentAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<BookComment> comments;

        @Override
        public Object getItem(int pos) {
            return getComment(pos);
        }

        public CommentAdapter(Context context, ArrayList<BookComment> comments) {
            this.inflater = LayoutInflater.from(context);
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        public BookComment getComment(int pos) {
            return comments.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View contextView, ViewGroup parent) {

            // A row view is inflated only when the list has none to reuse.
            if (contextView == null)
                contextView = inflater.inflate(R.layout.listitem_book_detail_douban_comments_large, null);

            TextView tvName = (TextView) contextView.findViewById(R.id.comment_person_name);
            if (getComment(pos).getTitle() != null && !"".equals(getComment(pos).getTitle()))
                tvName.setText(getComment(pos).getTitle());

            TextView tvContent = (TextView) contextView.findViewById(R.id.comment_contents);
            if (getComment(pos).getText() != null && !"".equals(getComment(pos).getText()))
                tvContent.setText(getComment(pos).getText().trim());

            // The row's current position is stored as a tag, so the click listener opens the
            // comment now shown in a reused view; a missing tag gives -1.
            contextView.setTag(R.string.position_tag,pos);

            contextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag(R.string.position_tag);
                    int pos = tag instanceof Integer?(Integer)tag:-1;
                    Intent i = new Intent(DouBanCommentListActivity.this,DouBanCommentDetailActivity.class);
                    i.putExtra("BookName",bookName);
                    i.putExtra("CommentAuthor",getComment(pos).getAuthor());
                    i.putExtra("CommentTitle",getComment(pos).getTitle());
                    i.putExtra("CommentText",getComment(pos).getText());
                    i.putExtra("CommentTime",getComment(pos).getDate());
                    i.putExtra("CommentLink",getComment(pos).getLink());
                    startActivity(i);
                }
            });


            return contextView;
        }
    }

    private void loadFirstPage() {
        parser = new BookCommentParser();
        // The first page asks for up to fifteen reviews starting at index 1.
        String url = "http://api.douban.com/book/subject/isbn/" + isbn + "/reviews?start-index=1&max-results=15";
        Network.getNetwork(this).httpGetUpdate(url, parser, this);
        SSFLog.i(TAG, url);

        ErrorInfo error = parser.getError();
        // An error message and the no-data message can both be sent for the same failed fetch.
        if (error != null) sendMessage(2, error.getMessage());

        // comments is replaced with the parsed list; a null or empty result sends the no-data text
        // instead of building the adapter.
        comments = parser.getComments();
        if (comments != null && comments.size() > 0)
            sendMessage(1, "");
        else
            sendMessage(2, getString(R.string.nodata));
    }

    private boolean fetchPage() {
        boolean success = true;
        // Converts the page number to a 1-based start index, e.g. page 2 starts at 16 and page 3
        // at 31.
        int nextIndex = (pageNumber - 1) * 15 + 1;
        parser = new BookCommentParser();
        String url = "http://api.douban.com/book/subject/isbn/" + isbn + "/reviews?start-index=" + nextIndex + "&max-results=15";
        Network.getNetwork(this).httpGetUpdate(url, parser, this);

        ErrorInfo error = parser.getError();
        if (error != null) sendMessage(2, error.getMessage());

        nextPageComments = parser.getComments();
        // A null or empty page sends code 4 and reports failure, so loadNextPage rolls the page
        // number back.
        if (nextPageComments != null){
            if(nextPageComments.size()<=0){
                sendMessage(4,null);
                success = false;
            }
        }
        else {
            sendMessage(4,null);
            success = false;
        }
        return success;
    }

    private void loadNextPage() {
        // The number is raised before fetchPage reads it and lowered again on failure, so the next
        // footer tap asks for the same page.
        pageNumber = pageNumber + 1;
        boolean succ = fetchPage();
        if (!succ) {
            pageNumber = pageNumber - 1;
            loadingNextPage = false;
        } else {
            // Code 3 makes the main thread append nextPageComments and refresh the list.
            sendMessage(3, "");
            loadingNextPage = false;
        }
    }

    private void appendNextPageComments() {
        for (int i = 0; i < nextPageComments.size(); i++) {
            // Copies the held page into the shared list; it is called only from the main-thread
            // handler.
            if (comments != null)
                comments.add(nextPageComments.get(i));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts TCAgent page tracking under a fixed page id; onPause ends it with the same id.
        TCAgent.onPageStart(this,"P070000");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        TCAgent.onPageEnd(this,"P070000");
    }
}
