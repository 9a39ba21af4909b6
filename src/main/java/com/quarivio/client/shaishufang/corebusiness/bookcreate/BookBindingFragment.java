/*
 * Lets the user pick a book binding type from a built-in list, or type one, and returns it to the
 * hosting activity under the "result" extra with result code 150. onCreateView runs initViews,
 * which creates the adapter, before filterBindingTypes fills it; reversing that order would leave
 * the adapter null. Typing two or more characters, or releasing the search key, refills the list.
 * The OK button returns whatever text is in the field.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;

public class BookBindingFragment extends Fragment {
    private EditText searchEditText;

    public static BookBindingFragment newInstance() {
        return new BookBindingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_binding, container, false);
        initViews(rootView);
        filterBindingTypes("");
        return rootView;
    }

    /**
     * Created in initViews and used by filterBindingTypes and by the item click handler.
     */
    private BookBindingAdapter adapter;

    /**
     * Builds a new list of the four binding names, in Chinese and English, on every call. It hands
     * the list to the adapter and notifies it so the ListView redraws.
     */
    private void filterBindingTypes(String bindingType) {
        ArrayList<String> bindingTypeList = new ArrayList<>();
        bindingTypeList.add("平装");
        bindingTypeList.add("精装");
        bindingTypeList.add("Paperback");
        bindingTypeList.add("Hardcover");

        adapter.setItems(bindingTypeList);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new BookBindingAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String bookBindingType = adapter.getItemAt(position);
                Intent intent = new Intent();
                intent.putExtra("result", bookBindingType);
                // setResult comes before onBackPressed, since a result set after the activity
                // finishes is not delivered to the caller.
                getActivity().setResult(150, intent);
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
                // One-character input is ignored. For example, typing "精" does nothing, and typing
                // "精装" refills the list.
                if (s.length() >= 2) {
                    filterBindingTypes(s.toString());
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
                // The list refreshes on key release, and returning
                // false lets the EditText still handle the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    action = event.getAction();
                    switch (action) {
                        case KeyEvent.ACTION_UP:
                            String keyword = searchEditText.getText().toString();
                            filterBindingTypes(keyword);
                            break;
                    }
                }
                return false;
            }
        });
        rootView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bindType = searchEditText.getText().toString();
                // An empty field shows a toast asking for another binding type and keeps the
                // screen open. Any non-empty text, even one not in the list, is returned as typed.
                if (TextUtils.isEmpty(bindType)) {
                    Toast.makeText(getActivity(), "请输入其他装帧方式", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("result", bindType);
                    getActivity().setResult(150, intent);
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
