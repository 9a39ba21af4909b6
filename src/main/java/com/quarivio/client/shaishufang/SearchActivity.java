/*
 * Lists the books matching the ISBNs and bids from the intent in a grid and loads their cover
 * bitmaps in windows around the visible items. onCreate starts loadBooks on a worker thread unless
 * the num extra is 0; loadBooks blocks on the network, stores the list and total, and signals the
 * Handler, which binds the adapter and clears the loading flag. Covers are then fetched by
 * loadMorePhotos and, each time scrolling stops, by addPhoto, with removePhoto run in parallel for
 * the same window. Each fetched cover sends a message that makes the adapter redraw.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索结果页
 */
public class SearchActivity extends BaseActivity {

    private View backButton;
    TextView countView;
    GridView gridView;
    /**
     * Replaced by the parser's list when loading succeeds; the adapter, the click listener and the
     * cover threads all read whichever list is current.
     */
    protected ArrayList<ScanBook> books = new ArrayList<ScanBook>();
    SearchBookAdapter bookAdapter;
    String isbns, bids, totalCount;
    /**
     * firstVisible holds the visible item count from onScroll, not a position; bookCount is the
     * size of the loaded list.
     */
    int bookCount, firstVisible = 0;
    /**
     * True from the start of loadBooks until the Handler binds the results or an error arrives;
     * while it is set, scrolling starts no cover loading.
     */
    boolean loading = false;
    private int page = 1;// 页数
    /**
     * First visible index, kept by onScroll and read by loadMorePhotos.
     */
    private int scrollPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Bundle bundle = getIntent().getExtras();
        isbns = bundle.getString("isbns");
        bids = bundle.getString("bids");
        ((TextView) findViewById(R.id.center_text)).setText(getString(R.string.searchresult));
        countView = (TextView) findViewById(R.id.search_count);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        bookAdapter = new SearchBookAdapter(this);
        gridView = (GridView) findViewById(R.id.gridview);
        AdapterView.OnItemClickListener bookClick = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, NewBookDetailActivity.class);
                // The grid position indexes books directly.
                intent.putExtra("bid", books.get(position).getBid());
                startActivity(intent);
            }

        };
        gridView.setOnItemClickListener(bookClick);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstItem = 0;

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int arg3) {
                // Each scroll stores the current window; the idle callback below passes it to the
                // worker threads.
                firstItem = firstVisibleItem;
                firstVisible = visibleItemCount;
                scrollPosition = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // Covers load only when scrolling stops, nothing is loading and there are books;
                // two threads start each time, one adding bitmaps and one removing them, for the
                // same window.
                if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && books != null && books.size() > 0) {
                    new Thread() {
                        public void run() {
                            addPhoto(books, firstItem, firstVisible);
                        }
                    }.start();
                    new Thread() {
                        public void run() {
                            removePhoto(books, firstItem, firstVisible);
                        }
                    }.start();
                }
            }
        });

        // A num of 0 shows the scan-first prompt and makes no request.
        if (bundle.getInt("num") == 0) {
            findViewById(R.id.topbar_progress).setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.scanfirst), Toast.LENGTH_SHORT).show();
        } else {
            new Thread() {
                public void run() {
                    // Set on the worker thread before the request so scrolling in the meantime
                    // starts no cover loading.
                    loading = true;
                    loadBooks();
                }
            }.start();
        }

        // Case 1 binds the results, 2 and 3 show an error text, 5 hides the progress bar after the
        // first cover batch, and 4 redraws after each cover.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        countView.setText("(" + totalCount + ")");
                        bookAdapter.setBooks(books);
                        bookAdapter.notifyDataSetChanged();
                        gridView.setAdapter(bookAdapter);
                        loading = false;
                        break;
                    case 5:
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        Toast.makeText(SearchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        Toast.makeText(SearchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Falls into the empty default case, so only the redraw happens.
                        bookAdapter.notifyDataSetChanged();
                    default:
                }
            }
        };
    }

    /**
     * Loads covers for 21 items from the current first visible position, then sends 5 to hide the
     * progress bar; from position 0 the window is indices 0 to 23, clipped to the list size.
     */
    public void loadMorePhotos() {
        new Thread() {
            public void run() {
                addPhoto(books, scrollPosition, 21);
                sendMessage(5, null);
            }
        }.start();
    }

    // 调用书库服务器接口 查询
    public void loadBooks() {
        // A null isbns or bids value is encoded as the text "null".
        String url = "http://books.example/index.php/api2/books/list/isbn/" + URLEncoder.encode(String.valueOf(isbns))
                + "?bid=" + URLEncoder.encode(String.valueOf(bids));
        BookListParser2 bookListParser = new BookListParser2();
        Network.getNetwork(this).httpGetUpdate(url, bookListParser, this);
        ErrorInfo error = bookListParser.getError();
        if (error != null) {
            loading = false;
            String message = error.getMessage();
            sendMessage(2, message);
        } else if (bookListParser.getBooks().size() > 0) {
            // On success the list and total are stored, bound through code 1, and the first cover
            // batch is started.
            books = bookListParser.getBooks();
            totalCount = bookListParser.getTotalCount();
            bookCount = books.size();
            sendMessage(1, null);
            loadMorePhotos();
        } else
            sendMessage(3, getString(R.string.cannotsee));
    }

    @Override
    public void addPhoto(ArrayList<ScanBook> list, int start, int len) {
        int first_num = start - 3;
        int startNum = 0;
        int last_num = list.size();
        int endNum = start + len + 3;
        if (first_num < 0)
            startNum = 0;
        else
            startNum = first_num;
        if (last_num > (start + len + 3))
            endNum = start + len + 3;
        else
            endNum = last_num;

        for (int i = startNum; i < endNum; i++) {
            {
                if (i < list.size()) {
                    ScanBook book = list.get(i);
                    String bookImg = book.getUrl();
                    // 空封面的图片的处理
                    if (bookImg == null || "".equals(bookImg) || "http://books.example/assets/books/none.png".equals(bookImg)) {
                        // Empty, missing or placeholder URLs get the bundled default cover, which
                        // also keeps the network fetch below from running for them.
                        book.setImage((((BitmapDrawable) getResources().getDrawable(R.mipmap.book_default_corver))).getBitmap());
                    }
                    // Books that already hold a bitmap are not fetched again.
                    if (book.getImage() == null && bookImg != null) {
                        book.setImage(this.getPicture(bookImg, 0));
                    }
                    // One redraw message per book in the window, whether or not its cover changed.
                    sendMessage(4, null);
                }
            }
        }
    }

    class SearchBookAdapter extends BaseAdapter {
        private ArrayList<ScanBook> books;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        public SearchBookAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list is ignored and the previous one kept.
         */
        public void setBooks(ArrayList<ScanBook> books) {
            if (books != null)
                this.books = books;
        }

        public int getCount() {
            // Zero items until setBooks is given a list.
            return this.books != null ? this.books.size() : 0;
        }

        public ScanBook getBook(int position) {
            return this.books != null ? this.books.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // No holder is kept; the views are looked up on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myclass_item, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.picim);
            TextView tv = (TextView) convertView.findViewById(R.id.picname);

            // Draws the bitmap that addPhoto stored on the book.
            iv.setBackgroundDrawable(new BitmapDrawable(getBook(position).getImage()));

            tv.setText(getBook(position).getName());
            String url = getBook(position).getUrl();

            TextView mTextView = (TextView) convertView.findViewById(R.id.book_detail_iv_bookname);
            View mBookNameView = convertView.findViewById(R.id.book_detail_iv_nocover_bg);

            // Books with no usable cover URL show their name over a no-cover background; the
            // others hide that overlay, which a recycled item may still show.
            if ("".equals(url) || url == null || "http://books.example/assets/books/none.png".equals(url)) {
                mTextView.setText(getBook(position).getName());
                mBookNameView.setVisibility(View.VISIBLE);
            } else {
                mBookNameView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
