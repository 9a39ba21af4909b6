/*
 * Shows a horizontal list of recently added books and lets the user search for a book to link to a
 * recognition result passed in through the arguments. The first page is loaded when the host
 * activity is created. The search screen returns a book through onActivityResult with request code
 * 10060. That book is shown in a confirm dialog, and confirming attaches it to the result and
 * posts the excerpt. On success the new trend's detail screen opens. The host activity must
 * implement OnFragmentInteractionListener, or attaching throws.
 */
package com.quarivio.client.shaishufang.ssfocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity3;
import com.quarivio.client.shaishufang.fragment.BaseFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookDigestResultModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BooksListBean;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.SearchActivity;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class RecentBooksFragment extends BaseFragment {
    private static final String TAG = RecentBooksFragment.class.getSimpleName();
    /**
     * Only read in this class, so every load asks for page 1.
     */
    private int pageIndex = 1;

    private RecentBooksAdapter adapter;


    /**
     * Held only between onAttach and onDetach. The interface declares no methods.
     */
    private OnFragmentInteractionListener listener;
    private TextView emptyView;
    private View loadingView;
    /**
     * From the "param1" argument. Forwarded as the "from" extra to the trend detail screen.
     */
    private String from;
    /**
     * From the "param2" argument. Its book is set when the user confirms a searched book, and it
     * is then posted.
     */
    private OcrResultModel ocrResult;

    @Override
    public void loadData() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param param1    Parameter 1.
     * @param ocrResult 识别结果
     * @return A new instance of fragment RecentBooksFragment.
     */
    public static RecentBooksFragment newInstance(String param1,  OcrResultModel ocrResult) {
        // Values go into the arguments Bundle under "param1" and "param2", which onCreate reads
        // back. Fragment arguments are kept by the framework when the fragment is recreated.
        RecentBooksFragment fragment = new RecentBooksFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putSerializable("param2", ocrResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, from and ocrResult stay null.
        if (getArguments() != null) {
            from = getArguments().getString("param1");
            ocrResult = (OcrResultModel) getArguments().getSerializable("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent_books, container, false);
        initViews(view);
         return view;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvBooks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Books scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentBooksAdapter(getActivity());
        recyclerView.setAdapter(adapter);
         // The empty view is only ever made visible here, never hidden again.
         emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        loadingView = view.findViewById(R.id.pbLoading);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                // Passes the shared user id from BaseActivity, and this class's simple name as
                // "from".
                intent.putExtra("uid", BaseActivity.uid);
                intent.putExtra("from", RecentBooksFragment.class.getSimpleName());
                // 10060 is the request code matched in onActivityResult.
                startActivityForResult(intent, 10060);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Starts the request before calling super, and again each time the host activity is
        // recreated.
        onUserVisible();
        super.onActivityCreated(savedInstanceState);
    }

    private void onUserVisible() {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");               // 数据类型
        // Sends page_index from the field and a fixed page size of 20.
        params.add("page_index", String.valueOf(pageIndex));       // 翻页索引
        params.add("page_size", String.valueOf(20));       // 每页大小
        HttpUtils2.get("/api2/recent/added", params, new SSFResponseHandler2() {
            @Override
            public void onStart() {
                // The indicator is shown on start and hidden in onFinish, which runs after both
                // success and failure.
                loadingView.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the HTTP status code in the empty view.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("网络请求异常:" + statusCode);
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                SSFLog.i(TAG, "json:" + responseString);
                BaseModel<BooksListBean> responseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<BooksListBean>>() {
                });
                // An unparsable response returns without showing the empty view and without
                // calling the base handler.
                if (responseModel == null) {
                    return;
                }
                // Only code "10000" replaces the adapter's books. Other codes keep the current
                // list.
                if ("10000".equals(responseModel.getCode())) {
                    BooksListBean result = responseModel.getResult();
                    ArrayList<BookModel> books = result.getBooks();
                    adapter.setBooks(books);
                    adapter.notifyDataSetChanged();
                }
                // The empty view is shown whenever the adapter has no items after the response,
                // including non-success codes.
                if (adapter.getItemCount() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SSFLog.i(TAG, "requestCode:" + requestCode);
        // For 10060 with RESULT_OK: a returned book opens the dialog and then reaches super, but a
        // missing book returns without calling super. Any other result code, or any other request
        // code, goes straight to super.
        switch (requestCode) {
            case 10060:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final BookModel book = (BookModel) data.getSerializableExtra("book");
                        if (book != null) {
                            showRelateBookDialog(book);
                            break;
                        }
                    }
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示是否关联图书对话框
     */
    private void showRelateBookDialog(@NonNull final BookModel book) {
        // Cancelable, so back or an outside tap dismisses it without linking.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // Makes the window background transparent so only the inflated layout's own background
            // shows.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ocr_book, null);
        ((TextView) view.findViewById(R.id.tvHeadTitle)).setText("是否与本书做关联");
        ImageView ivCover = (ImageView) view.findViewById(R.id.ivCover);
        TextView tvCoverName = (TextView) view.findViewById(R.id.tvCoverName);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        String url = book.getImg();
        // An empty URL or one containing "none" uses the default cover with the book name drawn
        // over it. Otherwise the cover is loaded with the inherited image loader.
        if (TextUtils.isEmpty(url) || url.contains("none")) {
            ivCover.setImageResource(R.mipmap.book_default_corver);
            tvCoverName.setVisibility(View.VISIBLE);
            tvCoverName.setText(book.getName());
        } else {
            imageLoader.displayImage(url, ivCover, coverOptions);
            tvCoverName.setVisibility(View.GONE);
        }

        tvTitle.setText(book.getName());
        tvAuthor.setText(book.getAuthor());
        view.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event before linking.
                TCAgent.onEvent(getActivity(), "A06010100");

                dialog.cancel();
                //与该书做关联
                ocrResult.setBook(book);
                postExcerpt(ocrResult);
                dialog.cancel();
            }
        });
        // Cancel only closes the dialog, and the result stays unlinked.
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void postExcerpt(OcrResultModel excerpt) {

        // Checks the quote before any dialog is created, so an empty quote shows only a toast and
        // sends nothing.
        String quote = excerpt.getQuote();
        if (TextUtils.isEmpty(quote)) {
            Toast.makeText(getActivity(), "未识别的引言，请重新识别或输入引言", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        // The book was just set by the confirm dialog, so the bid comes from the chosen book.
        params.add("bid", excerpt.getBook().getBid());  //书籍id
        params.add("content", excerpt.getContent());  //书摘内容
        params.add("quote", quote);  //引言

        // ProgressDialog.show displays it at once, and onStart shows the same dialog again.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "提交中...");
        HttpUtils2.post("/api2/excerpt/create?fmt=json", params, new SSFResponseHandler2() {
            @Override
            public void onStart() {
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                // Dismissed in onFinish, which covers both success and failure.
                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), "code:" + statusCode, Toast.LENGTH_LONG).show();

                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<BookDigestResultModel> responseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<BookDigestResultModel>>() {
                });
                if (responseModel == null) {
                    Toast.makeText(getActivity(), "数据解析异常", Toast.LENGTH_LONG).show();
                } else {
                    // "10000" means the excerpt was created. Any other code shows the server's
                    // error text.
                    if ("10000".equals(responseModel.getCode())) {
                        Intent intent = new Intent(getActivity(), TrendsDetailActivity3.class);
                        BookDigestResultModel result = responseModel.getResult();
                        if (result == null) {
                            Toast.makeText(getActivity(), "数据解析异常,result is null", Toast.LENGTH_LONG).show();
                            // A missing result returns early and skips the base onSuccess.
                            return;
                        }
                        FriendsTrendModel trendsModel = new FriendsTrendModel();
                        // The detail screen receives a trend model carrying only the new trend id.
                        trendsModel.setId(result.getTid());
                        intent.putExtra("from", from);
                        intent.putExtra("trends", trendsModel);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "网络访问:" + responseModel.getError(), Toast.LENGTH_LONG).show();
                    }
                    super.onSuccess(statusCode, headers, responseString);
                }
            }
        });
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
