/*
 * Shows one user's books as a paged three-column grid and lets the shelf owner select books and
 * act on them in bulk. The OuterType extra chooses the list route and InnerType gives the query
 * word for it. onCreate reads the extras, builds the views and requests page 1. loadBooks turns
 * the parameters into JSON, RSA-encrypts them and appends each returned page to the shared books
 * list, and a scroll listener asks for the following page. In edit mode the adapter collects picks
 * into selectedBooks; the bottom buttons join their ids, call a server action, then clear the
 * selection and leave edit mode, and dataChanged makes leaving the screen post a RefreshEvent.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.AppConstants;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookListAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListParams;
import com.quarivio.client.shaishufang.corebusiness.entity.BookListResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.corebusiness.entity.RemoveBookResult;
import com.quarivio.client.shaishufang.model.RowModel;
import com.quarivio.client.shaishufang.model.StatusModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.RSAUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.io.Serializable;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 书籍列表的公共页面，按OuterType区分分类、标签、阅读状态、私密等列表
 */
public class BookListActivity extends BaseActivity {
    /**
     * These views are null until ButterKnife.bind runs in onCreate, so initViews and every later
     * method that touches them must run after that call.
     */
    @BindView(R.id.customerToolBar) CustomerToolBar customerToolBar;
    @BindView(R.id.hintTextView) TextView hintTextView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.bottomFunctionLayout) LinearLayout bottomFunctionLayout;
    @BindView(R.id.addTagLayout) LinearLayout addTagLayout;
    @BindView(R.id.addCartLayout) LinearLayout addCartLayout;
    @BindView(R.id.changeReadingStatusLayout) LinearLayout changeReadingStatusLayout;
    @BindView(R.id.addPrivateLayout) LinearLayout addPrivateLayout;
    @BindView(R.id.deletePrivateLayout) LinearLayout deletePrivateLayout;
    @BindView(R.id.deleteBookLayout) LinearLayout deleteBookLayout;
    @BindView(R.id.loadingLayout) LoadingLayout loadingLayout;

    /**
     * These four fields are filled only by readIntentExtras, and missing extras become "".
     * Comparing userId with the stored UID decides whether the viewer owns this shelf, and only
     * the owner gets hints and edit controls.
     */
    private String userId;    //被查看人的UserId
    private String pageTitle; //页面标题
    private String outerType; //列表的路由类型
    private String innerType; //路由下的查询词

    //打开添加标签页面的请求码
    private final int tagRequestCode = 2;

    /**
     * The adapter is built with the books and selectedBooks lists themselves, so later edits to
     * either list reach the grid after a notify call.
     */
    private BookListAdapter adapter;
    /**
     * A reply shorter than pageSize marks the last page. For example, replies of 15, 15 and 7
     * books leave 37 books loaded and hasMore false after the third request.
     */
    private final int pageSize = 15;
    /**
     * pageIndex starts at 1 and only ever grows: the scroll listener increments it before each
     * next-page request.
     */
    private int pageIndex = 1;
    private ArrayList<BookListResult.BooksBean> books = new ArrayList<>();
    /**
     * The adapter fills this list while select mode is on, and every bottom-button action works on
     * its contents. Each successful action clears it.
     */
    private ArrayList<BookListResult.BooksBean> selectedBooks = new ArrayList<>();
    private boolean hasMore = true;
    private boolean editMode = false;
    /**
     * dataChanged is set by the onCompleted of every server action and is read only in
     * onBackPressed.
     */
    private boolean dataChanged = false;
    /**
     * isLoading is true from the start of loadBooks until onCompleted or onError. It keeps the
     * scroll listener from starting a second page request at the same time.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. The layout must be set before ButterKnife binds it, and the
        // extras must be read before initViews, which uses userId, pageTitle and outerType.
        // initViews must also run before loadBooks, whose callbacks use loadingLayout and the
        // adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setPageCode("P040000");//页面埋点
        setTDEvent("A01060000");//页面TD事件
        ButterKnife.bind(this);
        readIntentExtras();
        initViews();
        loadBooks();
    }

    //读取由Intent传递过来的信息
    private void readIntentExtras(){
        // The starting Intent must carry an extras Bundle, because getExtras returns null when
        // there are none. Only PageTitle has a non-empty default.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("UserId","");
        pageTitle = bundle.getString("PageTitle","未传递标题");
        outerType = bundle.getString("OuterType","");
        innerType = bundle.getString("InnerType","");
    }

    private void initViews(){
        // 设置当加载失败时，点击屏幕重新获取数据事件
        loadingLayout.setOnReloadListener((View view)-> {
            loadingLayout.setStatus(LoadingLayout.Loading);
            loadBooks();
        });
        loadingLayout.setStatus(LoadingLayout.Loading);

        //顶部功能区
        if (userId.equals(PreferenceUtils.getString2(PreferenceKey.UID, ""))) {
            if ("其它分类".equals(pageTitle)) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText("您可以在\"图书详情页-出版信息-纠错-分类\"中编辑分类");
            } else if ("暂无标签".equals(pageTitle)) {
                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText("您可以点击页面右上方\"编辑\"来分配标签");
            } else {
                hintTextView.setVisibility(View.GONE);
            }
        } else {
            hintTextView.setVisibility(View.GONE);
        }
        // The adapter must exist before setEditMode, because setEditMode calls
        // adapter.setSelectMode first.
        adapter = new BookListAdapter(mContext, books, selectedBooks);
        adapter.setSelectMode(false);
        setEditMode(false);
        customerToolBar.setTitleText(pageTitle);
        // The right toolbar action flips edit mode. setEditMode then decides whether that action
        // stays visible at all for this route.
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                setTDEvent("A01060200");
                setEditMode(!editMode);
            }
        });

        //中部列表区
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext,3));
        recyclerView.setAdapter(adapter);

        //滑动到最后一项时加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView_, int dx, int dy) {
                super.onScrolled(recyclerView_, dx, dy);
                // If the last loaded item is visible, the next page is requested. For example,
                // after page 1 books.size() is 15, so seeing position 14 moves pageIndex to 2 and
                // calls loadBooks.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView_.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // This fires on every scroll event while the last loaded item is visible; no new
                // page request starts while one is still loading. hasMore only turns false once a
                // page comes back short.
                if(lastVisibleItem == books.size() - 1&& hasMore && !isLoading ){
                    pageIndex++;
                    loadBooks();
                }
            }
        });
    }

    //根据编辑模式的状态，设置页面
    public void setEditMode(boolean editMode){
        // The flag and the adapter's select mode are updated first, then the toolbar and bottom
        // bar are set up for the route. For a viewer who is not the owner, only the right toolbar
        // action is cleared, and the bottom bar's visibility is left as it is.
        this.editMode = editMode;
        adapter.setSelectMode(this.editMode);

        if (!userId.equals(PreferenceUtils.getString2(PreferenceKey.UID, ""))) {
            customerToolBar.setRightText("");
            customerToolBar.setRightImageVisibility(View.GONE);
            // 设置不可编辑
        } else if (editMode) {
            // In edit mode, "status" with innerType "4" and the default routes show "取消" as the
            // way out. Other "status" words, "same" and "wish" leave no right action.
            switch (outerType) {
                case "status":
                    if(innerType.equals("4")){
                        customerToolBar.setRightImageVisibility(View.GONE);
                        customerToolBar.setRightText("取消");
                    } else {
                        customerToolBar.setRightImageVisibility(View.GONE);
                        customerToolBar.setRightText("");
                    }
                    break;
                // For "private" the bottom bar offers only the remove-private button, the same
                // setup as outside edit mode.
                case "private":
                    //私密列表，只显示取消私密按钮
                    customerToolBar.setRightImageVisibility(View.GONE);
                    deletePrivateLayout.setVisibility(View.VISIBLE);
                    addPrivateLayout.setVisibility(View.GONE);
                    addCartLayout.setVisibility(View.GONE);
                    break;
                case "same":
                case "wish":
                    customerToolBar.setRightImageVisibility(View.GONE);
                    customerToolBar.setRightText("");
                    break;
                // The default branch covers every route not listed above, such as "category" and
                // "tag". The add-to-cart button is hidden there.
                default:
                    //其它列表，隐藏加入购书单按钮
                    addCartLayout.setVisibility(View.GONE);
                    customerToolBar.setRightText("取消");
                    customerToolBar.setRightImageVisibility(View.GONE);
                    break;
            }
            // The bottom bar is shown for each route while the owner is in edit mode.
            bottomFunctionLayout.setVisibility(View.VISIBLE);
        } else {
            // Outside edit mode, only "status" with innerType "4" and the default routes offer a
            // right action to enter edit mode. That action is an image for the first and the text
            // "编辑" for the others. For the other routes, initViews' call to setEditMode(false)
            // leaves the toolbar with nothing to enter edit mode.
            switch (outerType) {
                case "status":
                    if(innerType.equals("4")){
                        customerToolBar.setRightImageVisibility(View.VISIBLE);
                        customerToolBar.setRightText("");
                    } else {
                        customerToolBar.setRightImageVisibility(View.GONE);
                        customerToolBar.setRightText("");
                    }
                    break;
                case "private":
                    customerToolBar.setRightImageVisibility(View.GONE);
                    deletePrivateLayout.setVisibility(View.VISIBLE);
                    addPrivateLayout.setVisibility(View.GONE);
                    addCartLayout.setVisibility(View.GONE);
                    break;
                case "same":
                case "wish":
                    customerToolBar.setRightImageVisibility(View.GONE);
                    customerToolBar.setRightText("");
                    break;
                default:
                    //其它列表，隐藏加入购书单按钮
                    addCartLayout.setVisibility(View.GONE);
                    customerToolBar.setRightText("编辑");
                    customerToolBar.setRightImageVisibility(View.GONE);
                    break;
            }
            // The bottom bar is hidden for every route once the owner leaves edit mode.
            bottomFunctionLayout.setVisibility(View.GONE);
        }
    }

    //根据pageIndex加载书籍
    private void loadBooks(){
        // isLoading is set before anything else so that scroll events arriving during this request
        // cannot start another one.
        isLoading = true;
        BookListParams params = new BookListParams();
        BookListParams.ParamsBean paramsBean = new BookListParams.ParamsBean();
        params.setParams(paramsBean);
        params.setRoute(outerType);
        // The query word is sent only for the six listed routes. Any other route sends its uid and
        // paging with no word set.
        switch (outerType){
            case "category":
            case "tag":
            case "status":
            case "wish":
            case "same":
            case "private":
                paramsBean.setWord(innerType);
        }
        paramsBean.setUid(userId);
        // Page index and page size are sent as strings.
        paramsBean.setPageIndex(""+ pageIndex);
        paramsBean.setPageSize(""+ pageSize);

        Gson gson=new Gson();
        String paramString=gson.toJson(params);

        // The public key is rebuilt from AppConstants.encodedKey on every call. The JSON bytes are
        // encrypted with it, and the resulting string is the only argument of the list request.
        RSAPublicKey publicKey = (RSAPublicKey) RSAUtil.restorePublicKey(Base64.decode(AppConstants.encodedKey));
        String encryptedBase64String = RSAUtil.RSAEncode(publicKey,paramString.getBytes());

        // The request runs on the IO scheduler and its callbacks run on the main thread, so they
        // may touch views. The subscription is composed with the base activity's bindToLifecycle.
        ApiServiceHolder.getService().getBookListEntrance(encryptedBase64String)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<BookListResult>>(){
                    @Override
                    public void onCompleted() {
                        // onCompleted shows the grid even when handleResult only showed a server
                        // message.
                        isLoading = false;
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }
                    @Override
                    public void onError(Throwable error) {
                        isLoading = false;
                        // Errors are checked in order. No network shows the no-network screen, and
                        // an ApiException shows the error screen, which retries on tap. Any other
                        // error shows the grid with a failure popup, unless its message contains
                        // the substring checked here. In that case the layout keeps its current
                        // status.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        }else if (error instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (error.getMessage() == null || !error.getMessage().contains("bookshelf.example")) {
                            // 其他错误，弹出窗口提示
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showFailure(customerToolBar, error.getMessage());
                        }
                    }
                    @Override
                    public void onNext(HttpResult<BookListResult> httpResult) {
                        handleResult(httpResult);
                    }
                    public void handleResult(HttpResult<BookListResult> httpResult) {
                        // A non-empty msg means the server declined the request. The message is
                        // toasted, and books and hasMore stay unchanged.
                        BookListResult result = httpResult.getResult();
                        if (TextUtils.isEmpty(result.getMsg())){
                            List<BookListResult.BooksBean> books_ = result.getBooks();
                            // A short page ends paging. A page of exactly 15 keeps hasMore true,
                            // so one more request is made, which may come back empty.
                            if(books_.size() < pageSize){
                                hasMore = false;
                            }
                            books.addAll(books_);
                            // The whole grid is redrawn, because the adapter is backed by the same
                            // books list that was just appended to.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }else{
                            ToastUtils.showToast(result.getMsg());
                        }
                    }
                });
    }

    //点击底部各个按钮触发的动作
    @OnClick({
            R.id.deleteBookLayout,
            R.id.addTagLayout,
            R.id.changeReadingStatusLayout,
            R.id.addCartLayout,
            R.id.addPrivateLayout,
            R.id.deletePrivateLayout})
    public void onClick(View view) {
            // Every action needs at least one selected book. This guard also keeps deleteCharAt
            // below from searching an empty builder.
            if(selectedBooks.size() == 0){
                ToastUtils.showToast("请先选择图书");
            }else{
            //读取选中的图书id，拼接字符串
            StringBuilder ids = new StringBuilder();
            for (BookListResult.BooksBean book:selectedBooks) {
                ids.append(book.getBid()).append(",");
            }
            ids.deleteCharAt(ids.lastIndexOf(","));
            //对选中的图书执行动作
            switch (view.getId()) {
                case R.id.deleteBookLayout:
                    // Deleting asks for confirmation first. Only the positive button calls
                    // deleteBooks, with the id string captured now.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage("你确定要删除所选图书吗")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteBooks(ids.toString());
                                    setTDEvent("A01060201");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                    break;
                case R.id.addTagLayout:
                    Intent intent = new Intent(mContext, AddTagsActivity.class);
                    intent.putExtra("BookIds", ids.toString());
                    //TAG页面进入标签编辑页面默认带入当前标签
                    if(outerType.equals("tag") && !innerType.equals("总藏书") && !innerType.equals("暂无标签")){
                        TagModel tagModel = new TagModel();
                        tagModel.setName(innerType);
                        ArrayList<TagModel> tagModelList = new ArrayList<>();
                        tagModelList.add(tagModel);
                        intent.putExtra("TagModelList", tagModelList);
                    }
                    // The editor's result comes back through onActivityResult, which is matched by
                    // tagRequestCode.
                    startActivityForResult(intent, tagRequestCode);
                    setTDEvent("A01060202");
                    break;
                case R.id.changeReadingStatusLayout:
                    showReadingStatusMenu(ids.toString());//修改阅读状态
                    break;
                // The hide and show actions both call setBooksPrivate, with "hide" or "show" and
                // the same id string.
                case R.id.addPrivateLayout://设置为私密状态
                    hideBooks(ids.toString());
                    break;
                case R.id.deletePrivateLayout://设置为公开状态
                    showBooks(ids.toString());
                    break;
                case R.id.addCartLayout://加入购书单
                    addToCart(ids.toString());
                    break;
                default:
                        break;
            }
        }
    }

    /**
     * Deletes the selected books on the server. While the request runs, a progress dialog is
     * shown, and onBackPressed checks it to block leaving the screen.
     */
    public void deleteBooks(String ids) {
        ApiServiceHolder.getService()
        .removeStudyBook(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RemoveBookResult>>(){

                    @Override
                    public void onStart() {
                        super.onStart();
                        mProgressDialog.setMessage("正在删除图书");
                        mProgressDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        mProgressDialog.dismiss();
                        // dataChanged is set on completion whether or not the server reported any
                        // removed books.
                        dataChanged = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressDialog.dismiss();
                        mUpdatePopupWindow.showFailure(customerToolBar,e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<RemoveBookResult> httpResult) {
                        handleResult(httpResult);
                    }

                    public void handleResult(HttpResult<RemoveBookResult> httpResult){
                        RemoveBookResult result = httpResult.getResult();
                        // Local state changes only when the server lists at least one removed
                        // book. Then every selected book is dropped from books, and the selection
                        // and edit mode are reset.
                        if (result.getRemoved().size() > 0){
                            ToastUtils.showToast("已删除");
                            books.removeAll(selectedBooks);
                            adapter.setSelectMode(false);
                            selectedBooks.clear();
                            setEditMode(false);
                        }
                    }
                });
    }

    /**
     * 修改阅读状态
     * @param bookIds 图书id，多个id以逗号分隔
     */
    private void showReadingStatusMenu(String bookIds){
        // Offers two reading states, which are sent to the server as the codes "1" and "2".
        SelectItemDialog dialog = new SelectItemDialog(mContext);
        dialog.addItem("在读", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                dialog.dismiss();
                changeReadingStatus(bookIds,"1");//在读
            }
        });
        dialog.addItem("已读", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                changeReadingStatus(bookIds,"2");//已读
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the status for the comma-separated ids. The books stay in the list; only the selection
     * and edit mode are reset.
     */
    private void changeReadingStatus(String id,String status) {
        ApiServiceHolder.getService()
        .markBooksStatus(id,status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<StatusModel>>(){

                    @Override
                    public void onCompleted() {
                        dataChanged = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar,e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<StatusModel> httpResult) {
                        handleResult(httpResult);
                    }

                    public void handleResult(HttpResult<StatusModel> httpResult){
                        // The success popup is shown for any reply that arrives, without looking
                        // at its contents.
                        mUpdatePopupWindow.showSuccess(customerToolBar, "阅读状态修改成功");
                        selectedBooks.clear();
                        setEditMode(false);
                    }
                });
    }

    /**
     * Adds the selected books to the purchase list through operateCart("add", ids).
     */
    public void addToCart(String ids) {
        ApiServiceHolder.getService()
        .operateCart("add",ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ListOperationCommonResult>>(){
                    @Override
                    public void onCompleted() {
                        dataChanged = true;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<ListOperationCommonResult> httpResult) {
                        handleResult(httpResult);
                    }

                    public void handleResult(HttpResult<ListOperationCommonResult> httpResult){
                        ListOperationCommonResult result = httpResult.getResult();
                        // A success count above zero counts as success and resets the selection.
                        // Otherwise a failure toast shows and the books stay selected.
                        if(result.getSuccess()>0){
                            new UpdatePopupWindow(BookListActivity.this).showSuccess(customerToolBar, "已加入购书单");
                            selectedBooks.clear();
                            setEditMode(false);
                        }else {
                            ToastUtils.showToast("加入购书单失败");
                        }
                    }
                });
    }

    /**
     * Marks the books private on the server. Locally, each selected book gets hide set to 1 but
     * stays in the grid.
     */
    public void hideBooks(String ids) {
        ApiServiceHolder.getService()
        .setBooksPrivate("hide",ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RowModel>>(){

                    @Override
                    public void onCompleted() {
                        dataChanged = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<RowModel> httpResult) {
                        handleResult(httpResult);
                    }

                    // hide is set on the selected book objects before the selection is cleared,
                    // because the books list holds those same objects.
                    public void handleResult(HttpResult<RowModel> httpResult){
                        for (BookListResult.BooksBean bookinfo:selectedBooks) {
                            bookinfo.setHide(1);
                        }
                        mUpdatePopupWindow.showSuccess(customerToolBar,"书籍已隐藏");
                        selectedBooks.clear();
                        setEditMode(false);
                    }
                });
    }

    /**
     * Makes the books public on the server. On the private list, the selected books are then
     * removed from books, since they no longer belong there.
     */
    public void showBooks(String ids) {
        ApiServiceHolder.getService()
        .setBooksPrivate("show",ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RowModel>>(){

                    @Override
                    public void onCompleted() {
                        dataChanged = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<RowModel> httpResult) {
                        handleResult(httpResult);
                    }

                    public void handleResult(HttpResult<RowModel> httpResult){
                        for (BookListResult.BooksBean bookinfo:selectedBooks) {
                            books.remove(bookinfo);
                        }
                        mUpdatePopupWindow.showSuccess(customerToolBar,"书籍已取消隐藏");
                        selectedBooks.clear();
                        setEditMode(false);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is refused while the progress dialog is showing, which happens only
        // during deleteBooks.
        if(mProgressDialog.isShowing()){
            ToastUtils.showToast("正在删除图书");
        }else{
            super.onBackPressed();
            // A refresh event is posted only after some server action has completed on this
            // screen.
            if(dataChanged){
                EventBus.getDefault().post(new RefreshEvent(4));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the tag editor request is handled. Other results leave the
        // selection and edit mode as they were.
        if (resultCode == RESULT_OK && requestCode == tagRequestCode ) {
            new UpdatePopupWindow(this).showSuccess(customerToolBar, "标签修改成功");
            if(  outerType.equals("tag")){
                // This reads the result data returned by the tag editor.
                Serializable extra = data != null ? data.getSerializableExtra("TagModelList") : null;
                if(extra != null){
                    ArrayList<TagModel> tagModelList = (ArrayList<TagModel>) extra;
                    // The selected books leave this tag's page only if the returned tags no longer
                    // include its name. For example, on page "A", a returned ["B"] removes them,
                    // while ["A","B"] keeps them.
                    boolean toDelete = true;
                    for (TagModel tag:tagModelList ) {
                        if (tag.getName().equals(innerType)){
                            toDelete = false;
                            break;
                        }
                    }
                    if(toDelete){
                        //标签列表中不含当前标签，将选中的图书移出本页
                        books.removeAll(selectedBooks);
                    }
                }
            }
            //结束编辑状态
            selectedBooks.clear();
            // Edit mode ends and a refresh event is posted after every successful tag edit,
            // without setting dataChanged.
            setEditMode(false);
            EventBus.getDefault().post(new RefreshEvent(4));
        }
    }
}
