/*
 * Lets the user pick one book from a three-column grid and returns it to the caller as the
 * activity result. Books load fifteen per page. loadBooks turns the query into JSON, RSA-encrypts
 * it with the app's public key and sends it, then appends each page to books and refreshes the
 * grid. A scroll listener requests the next page once the last book is visible. hasMore and
 * isLoading stop it from asking past the end or sending overlapping requests.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.AppConstants;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.adapter.ChooseBookAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListParams;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.RSAUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseBookActivity extends BaseActivity {
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;

  private ChooseBookAdapter adapter;

  /**
   * A page shorter than this marks the end of the list.
   */
  private final int pageSize = 15;
  private int pageIndex = 1;
  private ArrayList<BookListResult.BooksBean> books = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_book);
    ButterKnife.bind(this);
    setupList();
    loadBooks();
  }

  private void setupList(){
    adapter = new ChooseBookAdapter(mContext, books);
    adapter.setListener(new ChooseBookAdapter.OnItemClickListener() {
      @Override public void onItemClick(int position) {
        // Only the four fields below are copied into the BookModel handed back to the caller.
        BookListResult.BooksBean book = books.get(position);
        BookModel model = new BookModel();
        model.setBid(book.getBid());
        model.setImg(book.getImg());
        model.setName(book.getName());
        model.setAuthor(book.getAuthor());
        // The caller reads the chosen book from the "BookModel" extra when it gets RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("BookModel", model));
        finish();
      }
    });
    GridLayoutManager manager = new WrapContentGridLayoutManager(mContext, 3);
    recyclerView.setLayoutManager(manager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Loading starts when the last book becomes visible; a scroll event while that holds
        // and hasMore is true asks for another page unless one is already loading.
        boolean isBottom = ((GridLayoutManager)recyclerView.getLayoutManager())
            .findLastVisibleItemPosition() == books.size() - 1;
        if(isBottom && hasMore && !isLoading){
          // The index is advanced before the request, so loadBooks sends the next page number.
          pageIndex++;
          loadBooks();
        }
      }
    });
  }

  private boolean hasMore = true;
  private boolean isLoading = false;
  private void loadBooks(){
    // Set before the request, so scroll events while it is in flight do not start another page.
    isLoading = true;
    String word = "all";
    BookListParams params = new BookListParams();
    BookListParams.ParamsBean p = new BookListParams.ParamsBean();
    params.setParams(p);
    params.setRoute("category");
    p.setWord(word);
    p.setUid(PreferenceUtils.getString(PreferenceKey.UID, ""));
    // Page index and size are sent as strings; page 2 becomes pageIndex "2" with pageSize "15".
    p.setPageIndex(pageIndex+"");
    p.setPageSize(pageSize+"");
    Gson gson = new Gson();
    String json = gson.toJson(params);
    byte[] bytes = json.getBytes();
    RSAPublicKey publicKey = (RSAPublicKey) RSAUtil.restorePublicKey(Base64.decode(AppConstants.encodedKey));
    // The whole serialized parameter object is encrypted, and the resulting string is the only
    // argument of the request.
    json = RSAUtil.RSAEncode(publicKey, bytes);
    ApiServiceHolder.getService().getBookListEntrance(json)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(new Subscriber<HttpResult<BookListResult>>() {
          @Override public void onCompleted() {
            // Also reached when the lifecycle binding ends the request early, e.g. on pause.
            isLoading = false;
          }

          @Override public void onError(Throwable e) {
            // A failure only shows the message; hasMore stays true, so scrolling can trigger
            // another attempt.
            isLoading = false;
            ToastUtils.showToast(e.getMessage());
          }

          @Override public void onNext(HttpResult<BookListResult> result) {
            isLoading = false;
            handleResult(result);
          }

          private void handleResult(HttpResult<BookListResult> result){
            BookListResult bookListResult = result.getResult();
            List<BookListResult.BooksBean> booksBeans = bookListResult.getBooks();
            // For example, 15 books keep paging on and 7 stop it. If the final page holds exactly
            // 15, one more request returns fewer (possibly 0) before paging stops.
            if(booksBeans.size()<pageSize)hasMore=false;
            // Appends, because each response holds only one page.
            books.addAll(booksBeans);
            recyclerView.getAdapter().notifyDataSetChanged();
          }
        });
  }
}
