/*
 * Lets the user pick a book category fetched from the server and returns its name and id to the
 * hosting activity with result code 140. Each search sends a GET request with the keyword as the
 * "text" parameter and shows a progress dialog until the request finishes. When the response
 * carries the success code, its list replaces the adapter's items. The first request is sent from
 * onCreateView with an empty keyword, after initViews has created the adapter that the response
 * handler fills.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CategoryItemBean;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookCategoryFragment extends Fragment {

    private EditText searchEditText;

    public static BookCategoryFragment newInstance() {
        return new BookCategoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_category, container, false);
        initViews(rootView);
        loadCategories("");
        return rootView;
    }

    /**
     * Created in initViews; the response handler and the item click handler both read it.
     */
    private CategoryItemAdapter adapter;

    private void loadCategories(String keyword) {
        // Each call opens its own dialog, which only this request's onFinish closes.
        final ProgressDialog progressDialog
                = ProgressDialog.show(getActivity(), null, "Loading...");
        progressDialog.show();
        RequestParams rp = new RequestParams();
        // The first load sends an empty string as the text parameter.
        rp.add("text", keyword);

        HttpUtils2.get("/api2/book/category?fmt=json", rp, new SSFResponseHandler2() {
            @Override
            public void onFinish() {
                // Closing the dialog here keeps it independent of which branch onSuccess takes.
                progressDialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                //result
                BaseModel<ArrayList<CategoryItemBean>> baseModel =
                        JsonUtils.fromJson(responseString, new TypeToken<BaseModel<ArrayList<CategoryItemBean>>>(){});
                if (baseModel == null) {
                    Toast.makeText(getActivity(), "data parse error", Toast.LENGTH_SHORT).show();
                } else if (!"10000".equals(baseModel.getCode())) {
                    Toast.makeText(getActivity(), "error:" + baseModel.getError(), Toast.LENGTH_SHORT).show();
                }
                else {
                    //category list
                    ArrayList<CategoryItemBean> list = baseModel.getResult();
                    if (list != null) {
                        adapter.setItems(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new CategoryItemAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItemBean bean = adapter.getItemAt(position);
                Intent intent = new Intent();
                // Both the display name and the category id go back, so the caller gets the label
                // and the key together.
                intent.putExtra("result", bean.getName());
                intent.putExtra("category_id", bean.getId());
                // The result is set before onBackPressed, because a result set after the activity
                // finishes is not delivered.
                getActivity().setResult(140, intent);
                getActivity().onBackPressed();
            }
        });
        searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below two characters nothing is sent. From then on, every text change sends a
                // new request, each with its own dialog; typing "小说" sends one request on the
                // second character.
                if (s.length() >= 2) {
                    loadCategories(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //搜索键
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action;
                // The query is sent on release, and false lets the
                // key through to the field.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    action = event.getAction();
                    switch (action) {
                        case KeyEvent.ACTION_UP:
                            String keyword = searchEditText.getText().toString();
                            loadCategories(keyword);
                            break;
                    }
                }
                return false;
            }
        });
    }
}
