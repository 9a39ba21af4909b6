/*
 * Lists the user's books whose ISBN could not be matched, fetched page by page from the server and
 * shown as ISBN rows. The first page is loaded in onCreate and installs the adapter. Later pages
 * are appended as the user scrolls to the bottom. A tap opens book creation for that ISBN, and a
 * long press deletes the entry after confirmation. The fields books, total, page, loadingMore and
 * noMore are shared between the load, append and delete paths, so the displayed count and list
 * stay in step.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.BookApi2;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.BookListResult;
import com.quarivio.client.shaishufang.parse.DeleteResult;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.BookNoticePopupWindow;
import com.quarivio.client.shaishufang.vo.BookItem;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class UnKownBooksActivity extends BaseActivity {
  private TextView titleView;
  private TextView countView;
  private View backButton;
  private ListView listView;

  /**
   * The same list object is handed to the adapter, so appends and removals only need
   * notifyDataSetChanged; it stays null until a non-empty first page arrives.
   */
  private ArrayList<BookItem> books;
  private ArrayList<BookItem> moreBooks;

  private String uid;
  private String categoryName;
  private String total;

  private UnKownBookAdapter adapter;
  private BookListResult listParser;
  private DeleteResult deleteResult;
  private ProgressBar progressBar;

  /**
   * loadingMore blocks a second next-page request while one is pending; noMore is set once a later
   * page comes back empty or fails, and nothing clears it afterwards.
   */
  private boolean loadingMore = false;
  private boolean noMore = false;
  /**
   * The last page number requested, starting at 1.
   */
  private int page;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.unkown_books);
    // Extras are read without a null check, so the launching intent must carry the uid and
    // category name.
    Bundle bundle = getIntent().getExtras();
    uid = bundle.getString("shaishufang.uid");
    categoryName = bundle.getString("shaishufang.categoryname");
    titleView = (TextView) findViewById(R.id.center_text);
    titleView.setText(getString(R.string.unknownbook));
    TextView name = (TextView) findViewById(R.id.name);
    name.setText(categoryName);
    countView = (TextView) findViewById(R.id.num);
    progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
    // Stays visible until the first page request succeeds or fails.
    progressBar.setVisibility(View.VISIBLE);
    backButton = findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    adapter = new UnKownBookAdapter(this);

    listView = (ListView) findViewById(R.id.listview);
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        Intent intent = new Intent(UnKownBooksActivity.this, BookCreateActivity.class);
        // The position indexes books directly, so rows and list entries must stay in the same
        // order.
        intent.putExtra("shaishufang.isbn", books.get(position).getIsbn());
        startActivity(intent);
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Asks for confirmation before deleting; returning true consumes the long press so the tap
        // handler does not also open book creation.
        AlertDialog.Builder builder = new AlertDialog.Builder(UnKownBooksActivity.this);
        builder.setMessage(getString(R.string.delete_unknown_isbn)).setCancelable(false)
            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                // The row position captured at long-press time is passed along so the success path
                // removes that same entry.
                deleteBook(books.get(position).getId(), position);
              }
            }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
      }
    });
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load the next page once the list has stopped or flung to its last item
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            && !noMore && books.size() >= 15 && lastVisibleItem == books.size() && !loadingMore) {
          // Set before the thread starts so scroll events arriving while the request is pending
          // cannot start another load.
          loadingMore = true;
          progressBar.setVisibility(View.VISIBLE);
          // The thread only advances page and issues the request; results arrive through the
          // callback in loadMoreBooks.
          new Thread() {
            public void run() {
              loadNextPage();
            }
          }.start();
        }

      }

      // One past the last visible row; e.g. first visible 22 plus 8 visible gives 30, which equals
      // 30 loaded books and so counts as the bottom.
      int lastVisibleItem = 0;

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;

      }
    });
    page = 1;
    // Every request asks for 30 rows, but the scroll trigger needs only 15 loaded books.
    loadBooks(uid, page + "", "30");
  }

  private void showNotice(String content) {
    BookNoticePopupWindow bookNotice = new BookNoticePopupWindow(this);
    bookNotice.show(content);
  }

  public void loadBooks(String uid, String pageText, String pageSize) {
    listParser = new BookListResult();
    // The callback ignores response and reads the parsed list and total from listParser, the
    // object passed as the last argument.
    BookApi2.getInstance().getUnknownBooks(uid, pageText, pageSize, new ResponseCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        // Shown on every successful response, even when the list comes back empty.
        showNotice("您可以点击条目来创建新书");
        if (listParser.getBooks().size() > 0) { // 有书
          books = listParser.getBooks();
          // Kept as a string and parsed again by deleteBook when the count drops.
          total = listParser.getTotal();
          countView.setText("(" + total + ")");
          progressBar.setVisibility(View.GONE);
          adapter.setBooks(books);
          adapter.notifyDataSetChanged();
          // The adapter is attached only here, so an empty first page leaves the list without an
          // adapter and books null.
          listView.setAdapter(adapter);
        } else {
          progressBar.setVisibility(View.GONE);
          Toast.makeText(UnKownBooksActivity.this, getString(R.string.cannotfind), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(String errorMessage) {
        Toast.makeText(UnKownBooksActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
      }
    }, listParser);

  }

  private void loadNextPage() {
    page += 1;
    loadMoreBooks(uid, page + "", "30");
  }

  /**
   * On an empty page or a failure the page number is rolled back, e.g. a failed page 3 returns
   * page to 2, and noMore stops any further loading.
   */
  public void loadMoreBooks(String uid, String pageText, String pageSize) {
    listParser = new BookListResult();
    BookApi2.getInstance().getUnknownBooks(uid, pageText, pageSize, new ResponseCallback() {
      @Override
      public void onSuccess(ApiResponse response) {
        if (listParser.getBooks().size() > 0) { // 有书
          moreBooks = listParser.getBooks();
          appendBooks();
          progressBar.setVisibility(View.GONE);
          adapter.notifyDataSetChanged();
          loadingMore = false;
        } else {
          loadingMore = false;
          noMore = true;
          page -= 1;
          progressBar.setVisibility(View.GONE);
          Toast.makeText(UnKownBooksActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(String errorMessage) {
        loadingMore = false;
        page -= 1;
        noMore = true;
        Toast.makeText(UnKownBooksActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
      }
    }, listParser);
  }

  /**
   * Appends in place into the list the adapter already holds; does nothing when books is still
   * null.
   */
  private void appendBooks() {
    for (int i = 0; i < moreBooks.size(); i++) {
      if (books != null) {
        books.add(moreBooks.get(i));
      }
    }
  }

  /**
   * A result of "1" counts as deleted; the entry is removed and the total drops by one, e.g. "42"
   * becomes 41 in both the label and the field.
   */
  public void deleteBook(String id, final int position) {
    deleteResult = new DeleteResult();
    BookApi2.getInstance().deleteUnknownBook(id, new ResponseCallback() {
      @Override
      public void onSuccess(ApiResponse apiResponse) {
        progressBar.setVisibility(View.GONE);
        if ("1".equals(deleteResult.getResult())) {
          books.remove(position);
          countView.setText("(" + (Integer.parseInt(total) - 1) + ")");
          total = (Integer.parseInt(total) - 1) + "";
          adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(UnKownBooksActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(String errorMessage) {
        Toast.makeText(UnKownBooksActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
      }
    }, deleteResult);
  }

  /**
   * Holds a reference to the activity's list rather than a copy, so it sees changes made there.
   */
  private class UnKownBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<BookItem> books;

    @Override
    public Object getItem(int position) {
      return getBook(position);
    }

    public UnKownBookAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and the previous list is kept.
     */
    public void setBooks(ArrayList<BookItem> books) {
      if (null != books) {
        this.books = books;
      }
    }

    @Override
    public int getCount() {
      return null != books ? books.size() : 0;
    }

    public BookItem getBook(int i) {
      return null != books ? books.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // New rows inflate the layout and cache the ISBN view in a ViewHolder tag; recycled rows
      // reuse that holder.
      if (null == convertView) {
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.unkown_books_item, parent, false);
        viewHolder.isbnView = (TextView) convertView.findViewById(R.id.isbn);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      viewHolder.isbnView.setText(getBook(position).getIsbn());

      return convertView;
    }

    class ViewHolder {
      TextView isbnView;
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with onPageEnd in onPause so analytics time each visit to this screen.
    TCAgent.onPageStart(this, TalkingDataConstants.UnKownBooksActivity);
  }

  @Override
  protected void onPause() {
    super.onPause();
    TCAgent.onPageEnd(this, TalkingDataConstants.UnKownBooksActivity);
  }
}
