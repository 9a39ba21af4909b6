/*
 * Shows a paged grid of books from the server's lover search endpoint, lets the user tick books,
 * and sends the ticked bids to the lover add endpoint. Each network call runs on a plain
 * background thread and posts an integer message to the handler, which updates the shared books
 * list, the adapter and the progress bar on the UI thread. A selection is kept in two places that
 * must stay in step: the adapter's checkedViews, keyed by grid position, draws the tick icons, and
 * selectedBooks supplies the bids for the request. Paging state (pageIndex, loadingMore,
 * noMoreData) is shared by the scroll listener, the worker threads and the handler. Pressing Enter
 * in the search field opens a separate search activity instead of filtering this grid.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.parse.FavoriteAddParser;
import com.quarivio.client.shaishufang.parse.LoverListParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AddFavoriteBooksActivity extends BaseActivity {
    private EditText searchEditText;
    private ProgressBar progressBar;
    private GridView gridView;
    /**
     * Static, so it is shared by every instance; onResume reads it, clears it and finishes the
     * activity, so setting it true closes this screen the next time it comes to the front.
     */
    public static boolean finishOnResume = false;
    private View addOrDeleteButton;
    private View cancelButton;
    private View backButton;
    private View searchView;
    public static boolean searchLaunched = false;
    private View clearButton;
    private ScanBookAdapter adapter;
    /**
     * Prefix for both requests: "lover/search?..." for listing pages and "lover/add?bid=..." for
     * adding favourites.
     */
    private String baseUrl = "http://shaishufang.com/index.php/api2/bookroom/";
    /**
     * Starts with '&' so it can follow the page_index value directly; its 15 matches the
     * books.size() >= 15 check that gates paging in the scroll listener.
     */
    private String pageSizeParam = "&page_size=15";
    private int visibleCount = 0;
    private int firstVisibleItem = 0;
    /**
     * Holds the page that fetchNextPage read on the worker thread until message 4 appends it to
     * books on the UI thread.
     */
    private ArrayList<ScanBook> fetchedBooks;
    /**
     * Number of the last page loaded. loadMore raises it before fetching and lowers it again on
     * failure, so after page 1 a failed fetch of page 2 leaves it at 1 and the next scroll asks
     * for page 2 again.
     */
    private int pageIndex = 1;
    /**
     * Set on the UI thread before a load-more thread starts and cleared by loadMore on every path,
     * so the scroll listener starts at most one load-more at a time.
     */
    private boolean loadingMore = false;
    /**
     * Set by message 5 and blocks further paging until the dialog's keep-adding button resets it
     * along with pageIndex.
     */
    private boolean noMoreData = false;
    private LoverListParser listParser;
    /**
     * Comma-terminated bid list built on each add click; bids 12 and 34 give "12,34,", which is
     * sent as is.
     */
    private StringBuffer selectedBids;
    /**
     * Ticked books in the order they were ticked; message 8 removes them from books by object and
     * then empties it.
     */
    private Vector<ScanBook> selectedBooks = new Vector<ScanBook>();
    /**
     * Remaining count parsed from the add response; zero selects the one-button dialog in message
     * 8. A response without the count leaves the earlier value, which starts at 0.
     */
    private int favoriteLimit;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        findViewById(R.id.book_search_dialog).setVisibility(View.GONE);
        clearButton = findViewById(R.id.ivClear);
        clearButton.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.center_text)).setText(getString(R.string.favorite_books));
        findViewById(R.id.btnFlash).setVisibility(View.INVISIBLE);
        progressBar= (ProgressBar) findViewById(R.id.topbar_progress);
        progressBar.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchView = findViewById(R.id.book_search);
        // Returns false so the touch still reaches the view as usual; the listener only asks for
        // the soft keyboard on top of that.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText,0);
                return false;
            }
        });

        searchEditText  = (EditText) findViewById(R.id.book_search_et);
        searchEditText.setHint(getString(R.string.searchbookname_author));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, and the
                // static searchLaunched flag keeps them from opening the search screen twice.
                // onResume clears the flag.
                if(keyCode==KeyEvent.KEYCODE_ENTER){
                    // An empty query shows a toast and returns without launching the search
                    // screen.
                    String keywords = searchEditText.getText().toString();
                    if(keywords == null || "".equals(keywords)){
                        Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.search_keywords),Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if(!searchLaunched){
                        searchLaunched = true;
                        Intent intent = new Intent(AddFavoriteBooksActivity.this,AddFavoriteBooksSearchActivity.class);
                        intent.putExtra("shaishufang.keywords", keywords);
                        startActivity(intent);
                    }
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while there is text; clearing the field through it
                // sets "" which comes back here and hides the button again.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });


        findViewById(R.id.book_search_cancle).setVisibility(View.GONE);


        addOrDeleteButton = findViewById(R.id.addordelete);
        addOrDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both guards show a toast and stop: an empty grid, or books shown but none
                // ticked. No request is made in either case.
                if(books.size() == 0){
                    Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.nobook),Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                if(selectedBooks.size() == 0){
                    Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.nochoice),Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                selectedBids = new StringBuffer();
                for(int i=0;i<selectedBooks.size();i++){
                    selectedBids.append(selectedBooks.get(i).getBid() == null ? null : selectedBooks.get(i).getBid()+",");
                }
                // Set to 1 before the request starts, whatever its result turns out to be.
                HomeFragment.pendingAction = 1;
                // The request runs off the UI thread; its outcome reaches the handler as message
                // 2, 3 or 8.
                new Thread(){
                    public void run() {
                        addFavoriteBooks(selectedBids.toString());
                    }
                }.start();
            }
        });

        cancelButton = findViewById(R.id.cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(books.size() == 0){
                    Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.nobook),Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                if(selectedBooks.size() == 0){
                    Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.nochoice),Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Clears the adapter's ticks and selectedBooks together so both stay in step; the
                // redraw then hides every tick icon.
                adapter.clearChecked();
                adapter.notifyDataSetChanged();
                findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                selectedBooks.clear();
            }
        });

        // Created here but attached to the grid only when message 1 delivers the first page.
        adapter = new ScanBookAdapter(AddFavoriteBooksActivity.this);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Local to the listener; lastItem is one past the last visible position, so it equals
            // books.size() when the final item is on screen.
            int firstItem = 0;
            int lastItem = 0;
            @Override
            public void onScroll(AbsListView absListView, int firstItemLocal, int visibleItemCount, int totalItemCount) {
                firstItem = firstItemLocal;
                visibleCount = visibleItemCount;
                lastItem = firstItem + visibleItemCount;
                firstVisibleItem = firstItemLocal;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The image loader resumes while the grid is idle and pauses during scrolling;
                // paging is only checked once scrolling stops.
                if(scrollState == SCROLL_STATE_IDLE){
                    //resume
                    imageloader.resume();
                    if(!noMoreData){
                        // Paging needs a full first page and the last item on screen. With 15
                        // books and positions 0 to 14 visible, lastItem is 15, equal to
                        // books.size(), so page 2 is requested.
                        if(books.size() >= 15){
                            if(lastItem == books.size() && !loadingMore){
                                loadingMore = true;
                                progressBar.setVisibility(View.VISIBLE);
                                new Thread(){
                                    public void run() {
                                        loadMore();
                                    }
                                }.start();
                            }
                        }
                    }
                }else{
                    //pause
                    imageloader.pause();
                }
            }
        });
        // Created in onCreate, so it runs on the UI thread. Codes: 1 first page ready, 2 parser
        // error text, 3 server or not-found text, 4 next page fetched, 5 no more pages, 6 redraw
        // only, 7 hide progress, 8 add succeeded with the added count in obj. Every message first
        // hides the progress bar.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                progressBar.setVisibility(View.GONE);
                switch (msg.what){
                    case 1:
                        // setBooks stores this same list object, so later appends to books show in
                        // the grid; loadFirstPage replaces books with a new list, which is why
                        // this case points the adapter at it again.
                        adapter.setBooks(books);
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);
                        break;
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(AddFavoriteBooksActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        Toast.makeText(AddFavoriteBooksActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        // Appends to the list the adapter shares, so notifying is enough and the
                        // adapter need not be set again.
                        appendFetchedBooks();
                        adapter.notifyDataSetChanged();

                        break;
                    case 5:
                        noMoreData = true;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(AddFavoriteBooksActivity.this,getString(R.string.nextpage_nodata),Toast
                                .LENGTH_LONG).show();
                        break;
                    case 6:
                        adapter.notifyDataSetChanged();
                        break;
                    case 7:
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 8:
                        for(int i=0;i<selectedBooks.size();i++){
                            // ArrayList.remove(Object) matches by equals, so the removal works by
                            // object whatever the book's position; positions shift afterwards,
                            // which is why checkedViews is cleared next.
                            books.remove(selectedBooks.get(i));
                        }
                        adapter.clearChecked();
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        selectedBooks.clear();
                        // obj is the added count from the add response; a value isNumeric rejects
                        // becomes "0" before parseInt.
                        String limitation = (String)msg.obj;
                        if (!isNumeric(limitation)) {
                            limitation = "0";
                        }
                        // With no remaining allowance the dialog offers only the way back to the
                        // main screen; the message is the text resources joined with the added
                        // count.
                        if(favoriteLimit == 0){
                            new AlertDialog.Builder(AddFavoriteBooksActivity.this).setMessage(
                                    getString(R.string.set_favorite_books1)+Integer.parseInt(limitation)+ getString(R.string.set_favorite_books2)+
                                            getString(R.string.set_favorite_books5))
                                    .setNegativeButton(getString(R.string.return_to_main), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing main
                                            // activity to the front and drops the activities above
                                            // it; the "from" extra tells it which path led there.
                                            Intent intent = new Intent(AddFavoriteBooksActivity.this,SSFMainActivity.class);
                                            intent.putExtra("from","book_lover");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                            return;
                        }
                        // With allowance left the message also states favoriteLimit, and a second
                        // button stays here to keep adding.
                        new AlertDialog.Builder(AddFavoriteBooksActivity.this).setMessage(
                                getString(R.string.set_favorite_books1)+Integer.parseInt(limitation)+ getString(R.string.set_favorite_books2)+
                                        getString(R.string.set_favorite_books3)+favoriteLimit+getString(R.string.set_favorite_books4))
                                .setPositiveButton(getString(R.string.return_to_main), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(AddFavoriteBooksActivity.this,SSFMainActivity.class);
                                        intent.putExtra("from","book_lover");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.set_favorite_books_always), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // pageIndex and noMoreData are reset so later paging
                                        // continues from the reloaded first page.
                                        pageIndex = 1;
                                        noMoreData = false;
                                        new Thread(){
                                            public void run() {
                                                loadFirstPage();
                                            }
                                        }.start();
                                    }
                                })
                                .show();
                        break;
                }
            }
        };

        // The first page loads off the UI thread; the progress bar made visible above is hidden by
        // whichever message the load posts.
        new Thread(){
            public void run() {
                loadFirstPage();
            }
        }.start();
        adapter.clearChecked();
    }

    /**
     * Shared list behind the grid: loadFirstPage replaces it on a worker thread, the handler
     * appends to it and removes from it on the UI thread, and the adapter reads it.
     */
    private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
    /**
     * Always requests page 1 whatever pageIndex holds. The parser is read right after
     * httpGetUpdate, so the code relies on that call finishing the parse before it returns. A
     * parser error posts 2, a non-empty page replaces books and posts 1, and an empty page posts 3
     * with the not-found text while keeping the old list.
     */
    public void loadFirstPage(){
        //first page
        String url = baseUrl+"lover"+"/search?page_index="+1+"&"+pageSizeParam;
        listParser = new LoverListParser();
        Network.getNetwork(this).httpGetUpdate(url, listParser, AddFavoriteBooksActivity.this);
        ErrorInfo errorInfo = listParser.getError();
        if(errorInfo != null){
            sendMessage(2, errorInfo.getMessage());
        }else{
            if(listParser.getBooks().size()>0){
                books = listParser.getBooks();
                sendMessage(1,null);
            }else{
                sendMessage(3,getString(R.string.cannotfind));
            }
        }
    }

    /**
     * Returns true only when the page holds at least one book, leaving it in fetchedBooks. A
     * parser error posts message 2 alone, so the next scroll asks for the page again. In every
     * other case it posts message 5, which shows the no-more-data toast and stops further paging.
     */
    private boolean fetchNextPage(){
        boolean ret = true;
        // No '&' is added here because pageSizeParam starts with one; page 2 gives
        // "lover/search?page_index=2&page_size=15" after baseUrl.
        String url = baseUrl+"lover"+"/search?page_index="+pageIndex+pageSizeParam;
        listParser = new LoverListParser();
        Network.getNetwork(this).httpGetUpdate(url, listParser, AddFavoriteBooksActivity.this);
        ErrorInfo errorInfo = listParser.getError();
        if(errorInfo != null){
            sendMessage(2, errorInfo.getMessage());
            return false;
        }
        if(listParser.getBooks() !=null){
            fetchedBooks = listParser.getBooks();
            if(fetchedBooks != null){
                if(fetchedBooks.size() > 0){
                    ret = true;
                }else{
                    sendMessage(5, null);
                    ret = false;
                }
            }else{
                sendMessage(5, null);
                ret = false;
            }
        }else{
            sendMessage(5, null);
            ret = false;
        }

        return ret;
    }

    /**
     * Runs on the worker thread started by the scroll listener. On success message 4 appends the
     * page; on failure pageIndex is rolled back so a later scroll asks for the same page.
     * loadingMore is cleared on both paths, so the listener can start the next load.
     */
    private void loadMore(){
        pageIndex++;
        if(!fetchNextPage()){
            pageIndex--;
            loadingMore = false;
        }else{
            sendMessage(4,"");
            loadingMore = false;
        }
    }
    /**
     * Adds the page fetched last to the end of the shared list. Message 4 runs it on the UI thread
     * and then redraws the grid.
     */
    private void appendFetchedBooks(){
        for(int i=0;i<fetchedBooks.size();i++){
            if(books != null){
                books.add(fetchedBooks.get(i));
            }
        }
    }

    /**
     * The rids string is sent unchanged, trailing comma included. A parser error posts 2; a
     * non-empty server error message posts 3 with that text; a non-empty status means success and
     * posts 8 with the added count, after storing the remaining count when present; any other
     * response posts 3 with the generic failure text.
     */
    public void addFavoriteBooks(String rids){
        String url = baseUrl+"lover/add?bid="+rids;
        FavoriteAddParser favoriteAddParser = new FavoriteAddParser();
        Network.getNetwork(this).httpGetUpdate(url, favoriteAddParser, AddFavoriteBooksActivity.this);
        ErrorInfo errorInfo = favoriteAddParser.getError();
        if (errorInfo != null) {
            sendMessage(2, errorInfo.getMessage());
        }else{
            if (favoriteAddParser.getErrorMessage() != null && !"".equals(favoriteAddParser.getErrorMessage())) {
                sendMessage(3, favoriteAddParser.getErrorMessage());
            }else{
                if (favoriteAddParser.getStatus() != null && !"".equals(favoriteAddParser.getStatus())) {
                    if (favoriteAddParser.getRemainingCount() != null && !"".equals(favoriteAddParser.getRemainingCount())) {
                        favoriteLimit = Integer.parseInt(favoriteAddParser.getRemainingCount());
                    }
                    sendMessage(8, favoriteAddParser.getAddedCount());
                }else{
                    sendMessage(3, getString(R.string.set_favorite_books_wrong));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so that, after returning from the search screen, the next Enter can launch
        // a search again.
        searchLaunched = false;
        if(finishOnResume){
            finishOnResume = false;
            finish();
        }
        // The analytics page start here pairs with the page end in onPause, so each visible span
        // is counted once.
        TCAgent.onPageStart(this, TalkingDataConstants.AddFavoriteBooksActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, TalkingDataConstants.AddFavoriteBooksActivity);
    }

    /**
     * Binds the shared books list to grid cells and tracks ticks by position. Taps toggle both the
     * adapter's ticks and the activity's selectedBooks.
     */
    class ScanBookAdapter extends BaseAdapter {
        @Override
        public Object getItem(final int i) {
            return getBook(i);
        }
        private ArrayList<ScanBook> books;
        /**
         * A position being present marks it ticked; getView checks presence so recycled cells show
         * the right tick state.
         */
        private HashMap<Integer, View> checkedViews = new HashMap<Integer, View>();
        private LayoutInflater inflater;
        /**
         * The default cover stands in while loading, for an empty URL and on failure; images are
         * cached in memory and on disk, stretched to the view and decoded as RGB_565.
         */
        protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.book_default_corver)
                .showImageForEmptyUri(R.mipmap.book_default_corver).showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        View.OnClickListener itemClickListener;
        public ScanBookAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
            itemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // getView stores each cell's position under position_tag; -1 stays only if
                    // that tag is missing.
                    int position = -1;
                    Object obj = view.getTag(R.string.position_tag);
                    if (obj instanceof Integer) {
                        position = (Integer) obj;
                    }
                    // Toggles the tick: a ticked position leaves checkedViews and selectedBooks
                    // and hides its icon, an unticked one joins both and shows it.
                    if (checkedViews.containsKey(position)) {
                        checkedViews.remove(position);
                        selectedBooks.remove(getBook(position));
                        view.findViewById(R.id.choose).setVisibility(View.GONE);
                    } else {
                        checkedViews.put(position, view);
                        selectedBooks.add(getBook(position));
                        view.findViewById(R.id.choose).setVisibility(View.VISIBLE);
                    }
                }
            };


        }

        /**
         * A null list is ignored and the previous one kept; otherwise the reference itself is
         * stored, so changes to the activity's list show here.
         */
        public void setBooks(ArrayList<ScanBook> books) {
            if (books != null) {
                this.books = books;
            }
        }

        public void clearChecked() {
            checkedViews.clear();
        }

        @Override
        public int getCount() {
            // Zero until setBooks has been given a list, so the grid starts empty.
            return books!=null?books.size():0;
        }

        public ScanBook getBook(int position) {
            return books != null ?books.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myclass_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(R.string.position_tag, position);

            holder.mark.setVisibility(View.VISIBLE);
            holder.nameView.setText(getBook(position).getName());
            String url = getBook(position).getUrl();
            // A cover is loaded only for a non-empty URL that is not the fixed none.png address;
            // otherwise the name is drawn over a plain background with the default cover image.
            if(!"".equals(url) && url != null && !"http://shaishufang.com/assets/books/none.png".equals(url)){
                holder.noCoverBackground.setVisibility(View.GONE);
                imageloader.displayImage(url, holder.coverImage, displayOptions);
            }else{
                holder.titleView.setText(getBook(position).getName());
                holder.noCoverBackground.setVisibility(View.VISIBLE);
                holder.coverImage.setImageResource(R.mipmap.book_default_corver);
            }
            // Tick state comes from checkedViews on every bind, so a recycled cell never keeps the
            // previous position's tick.
            if (checkedViews.containsKey(position)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the child view lookups once per inflated cell; getView gets it back from the
         * cell's plain tag.
         */
        class ViewHolder {
            private View mark;
            private ImageView coverImage;
            private TextView nameView;
            private TextView titleView;
            private ImageView checkIcon;
            private View noCoverBackground;

            public ViewHolder(View convertView) {
                mark = convertView.findViewById(R.id.mark);
                coverImage = (ImageView) convertView.findViewById(R.id.picim);
                nameView = (TextView) convertView.findViewById(R.id.picname);
                checkIcon = (ImageView) convertView.findViewById(R.id.choose);
                titleView = (TextView) convertView.findViewById(R.id.book_detail_iv_bookname);
                noCoverBackground = convertView.findViewById(R.id.book_detail_iv_nocover_bg);
            }

        }
    }

}
