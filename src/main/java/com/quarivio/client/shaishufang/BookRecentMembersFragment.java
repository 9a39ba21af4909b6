/*
 * Shows a book's recent readers in a vertical list and loads them in pages of ten. onCreate takes
 * the book id and the since id from the arguments. onCreateView builds the list and fetches page
 * 1. A scroll listener fetches the next page when the second-to-last row comes into view. Each
 * response appends its users to the shared list behind the adapter. isLoading blocks overlapping
 * requests, and hasMore ends paging after a short page.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.adapter.UserListAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.BookCollectUser;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BookRecentMembersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookRecentMembersFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * param1 carries the book id and param2 the since id; both go unchanged into every request.
     */
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = BookRecentMembersFragment.class.getSimpleName();

    private String bookId;
    /**
     * Keeps "0" only when no arguments bundle is set; otherwise it is taken from param2, which is
     * null if that entry is missing.
     */
    private String sinceId="0";

    private UserListAdapter adapter;

    private View emptyLayout;
    private TextView emptyTextView;

    private ArrayList<BookCollectUser.UsersBean> users=new ArrayList<>();

    private final int pageSize =10;
    /**
     * 1-based page number, incremented by the scroll listener just before each further load.
     */
    private int pageIndex=1;

    private boolean hasMore=true;

    private boolean isLoading=false;


    public BookRecentMembersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookRecentMembersFragment.
     */

    public static BookRecentMembersFragment newInstance(String param1, String param2) {
        BookRecentMembersFragment fragment = new BookRecentMembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookId = getArguments().getString(ARG_PARAM1);
            sinceId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_book_recent_members, container, false);

        initRecyclerView(root);

        loadUsers(bookId);

        return root;
    }

    private void initRecyclerView(View root) {
        RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new UserListAdapter(getActivity(), users);
        recyclerView.setAdapter(adapter);

        // With 10 users loaded, reaching position 8 as the last visible row triggers page 2, but
        // only if the last page was full and no request is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                recyclerView.getAdapter();

                //判断是否还有下一页数据
                if (lastVisibleItemPosition == users.size() - 2 && hasMore && !isLoading) {
                    pageIndex++;
                    loadUsers(bookId);
                }
            }
        });


        ImageView ivEmpty=(ImageView)root.findViewById(R.id.ivEmpty);
        ivEmpty.setImageResource(R.mipmap.following_empty);
        emptyTextView=(TextView)root.findViewById(R.id.tvEmpty);
        emptyLayout=root.findViewById(R.id.llEmpty);

        emptyLayout.setVisibility(View.GONE);
        emptyTextView.setText("没有发现数据");
    }

    private void loadUsers(String bookId) {

        // Set before subscribing and cleared in onNext or onError, so the scroll listener cannot
        // start a second request for the same page.
        isLoading=true;
        ApiServiceHolder.getService().getRecentBookReaders(bookId,sinceId, String.valueOf(pageSize), String.valueOf(pageIndex))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber(){

                    @Override
                    public void onNext(Object o) {
                        isLoading=false;
                        handleResult((HttpResult<BookCollectUser>)o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading=false;
                        // Appending "" turns a null error message into the text "null" instead of
                        // passing null.
                        ToastUtils.showToast(e.getMessage()+"");
                    }

                    public void handleResult(HttpResult<BookCollectUser> bookCollectUserHttpResult) {

                        List<BookCollectUser.UsersBean> list=bookCollectUserHttpResult.getResult().getUsers();

                        // A page shorter than pageSize, or no list at all, is taken as the last
                        // one: 7 users sets hasMore false, while exactly 10 allows one more
                        // request.
                        if(list==null||list.size()<pageSize){
                            hasMore=false;
                        }

                        if (list != null) {
                            users.addAll(list);
                        }
                        // The adapter shares the users list itself, so appending and then
                        // notifying is enough to show the new rows.
                        adapter.notifyDataSetChanged();
                    }
                });

    }


}
