/*
 * Lets the user search the full tag list and either pick an existing tag or create a new one, then
 * returns it to the caller in the "Tag" result extra. onCreate loads the search history and the
 * names of tags already chosen (from the "SelectedTagList" extra), wires the listeners, then
 * fetches all tags into allTags. Typing or submitting a search runs filterTags, which rebuilds
 * filteredTags in place and notifies the adapter. Submitted keywords move to the front of history,
 * which is drawn as clickable chips and written back when cleared or when the activity is
 * destroyed.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.SearchTagsAdapter;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.social.entity.TagChangeResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 搜索标签
 */
public class SearchTagsActivity extends BaseActivity{
    /**
     * Filled by ButterKnife.bind in onCreate; these are null until then.
     */
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.historyLinearLayout)
    LinearLayout historyLinearLayout;
    @BindView(R.id.historyFlexboxLayout)
    FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView)
    ImageView clearhistoryImageView;
    /**
     * allTags holds what loadTags fetched; filteredTags is the very list handed to the adapter, so
     * it must be cleared and refilled, never reassigned.
     */
    private ArrayList<TagsItem> allTags = new ArrayList<>();
    private ArrayList<TagsItem> filteredTags = new ArrayList<>();
    /**
     * Names of tags the caller had already selected, passed to the adapter.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    /**
     * Most recent first, and kept to at most 10 entries by saveKeyword.
     */
    public ArrayList<String> history = new ArrayList<>();
    private String keyword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tags);
        setPageCode("P140402");
        // History is read before binding; no view is touched here.
        history= CommonUtils.getHistory(3);
        // Binding must come before initListeners, which dereferences every bound view.
        ButterKnife.bind(this);
        // The extra is optional: when it is null, selectedTags stays empty.
        ArrayList<TagModel> selectedList = (ArrayList<TagModel>) getIntent().getSerializableExtra("SelectedTagList");
        if (selectedList != null) {
            for (TagModel tagItem : selectedList) {
                selectedTags.add(tagItem.getName());
            }
        }
        // initListeners attaches the adapter, so filterTags can only call getAdapter() after this
        // point.
        initListeners();
        loadTags();
    }


    private void initListeners() {
        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // Saving comes before refreshHistory so the new chip appears; filterTags then
                // hides the panel, but the chips stay current for when cancel shows it again.
                SearchTagsActivity.this.keyword = keyword;
                saveKeyword();
                refreshHistory();
                filterTags(keyword);
            }
        });

        customerSearchTitle.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters live on every edit; emptying the box empties the result list.
                filterTags(editable.toString());
            }
        });

        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Only brings back the history panel; filteredTags is left as it was.
                historyLinearLayout.setVisibility(View.VISIBLE);
            }
        });

        SearchTagsAdapter adapter = new SearchTagsAdapter(mContext, filteredTags, selectedTags);
        adapter.setOnTagClickListener(new SearchTagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Rows copied from allTags are found by contains and returned at once. The create
                // row built in filterTags is a fresh object that is never added to allTags, so it
                // goes to the create branch.
                TagsItem tags = filteredTags.get(position);
                if (allTags.contains(tags)) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("Tag", tags));
                    onBackPressed();
                } else {
                    // Creates from the raw search text, not from the displayed "新建…标签" label.
                    createTag(customerSearchTitle.getSearchText());
                    setTDEvent("A01020501");
                }
            }
        });

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        clearhistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming empties history, persists it immediately and hides the panel;
                // cancelling changes nothing.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage("是否删除所有的搜索历史？");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        history.clear();
                        CommonUtils.saveHistory(3,history);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                dialog.create().show();
            }
        });
        // First render of the chips from the loaded history.
        refreshHistory();
    }


    /**
     * The panel shows only when history has entries; when it does, the chips are rebuilt from
     * scratch.
     */
    private void refreshHistory() {
        if (history.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            historyLinearLayout.setVisibility(View.VISIBLE);
            historyFlexboxLayout.removeAllViews();
        }
        for (int i = 0; i < history.size(); i++) {
            historyFlexboxLayout.addView(createHistoryTag(i,history));
        }
    }

    /**
     * i and the list are captured, so a click reads the entry at that index when it is clicked.
     */
    private TextView createHistoryTag(final int i, final List<String> history){
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(history.get(i));
        tv.setTextSize(14);
        tv.setLines(1);
        tv.setTextColor(getResources().getColor(R.color.textTitle));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = history.get(i);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // 15dp is converted to pixels; only the left and top margins are set, which spaces chips
        // that wrap onto new rows.
        int margin = DisplayUtil.dp2px(this, 15);
        params.setMargins(margin, margin, 0, 0);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Moves keyword to the front. It removes matching entries, drops index 9 when 10 or more
     * remain, then inserts at 0. Example: 10 entries without "a" become 9, then 10 with "a" first.
     * If "a" sat at index 4, removing it leaves 9, nothing is dropped, and the list is back to 10.
     */
    private void saveKeyword() {
        for (int i = 0; i < history.size(); i++) {
            if (keyword.equals(history.get(i)))
                history.remove(i);
        }
        if(history.size()>=10)history.remove(9);
        history.add(0,keyword);
    }

    public void loadTags() {
        // The fetch runs on the io scheduler and delivers on the main thread, bound to the
        // activity lifecycle. A filter run before it arrives searches an empty allTags.
        ApiServiceHolder.getService().getTagList("1", "500")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<TagsItem>>>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<ArrayList<TagsItem>> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<ArrayList<TagsItem>> result) {
                        // Appends to allTags rather than replacing it.
                        allTags.addAll(result.getResult());

                    }
                });
    }

    /**
     * The parameter shadows the keyword field, which this method leaves untouched.
     */
    private void filterTags(String keyword) {
        historyLinearLayout.setVisibility(View.GONE);
        // A null or all-whitespace keyword clears the results and stops.
        if (keyword == null || keyword.trim().length() < 1) {
            filteredTags.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            return;
        }

        boolean isEmpty = true;
        filteredTags.clear();
        // The first check is case-sensitive and the second compares lowercase forms. Example:
        // "Java" does not contain "jav", but "java" does, so it is added by the second branch.
        String lowerKeyword = keyword.toLowerCase();
        for (TagsItem tag : allTags) {
            if (tag.getName().contains(keyword)) {
                filteredTags.add(tag);
            } else if (tag.getName().toLowerCase().contains(lowerKeyword)) {
                filteredTags.add(tag);
            }

            // The exact match is case-sensitive: with only "Java" in allTags, the keyword "java"
            // still gets a create row.
            if (tag.getName().equals(keyword)) {
                isEmpty = false;
            }
        }

        // 没有完全相同的标签时，在首位加入新建项
        if (isEmpty) {
            TagsItem newTag = new TagsItem();
            // Only the name is set; the row carries no id.
            newTag.setName("新建\"" + keyword + "\"标签");
            filteredTags.add(0, newTag);
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sends changeTag with "create" and the name. On success it copies the id, name, fixed and
     * last_time fields into a TagsItem and returns it with IsNew true. On failure it shows the
     * error message.
     */
    public void createTag(String tagName) {
        ApiServiceHolder.getService().changeTag("create", tagName, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<TagChangeResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<TagChangeResult> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<TagChangeResult> result) {
                        TagsItem newTag = new TagsItem();
                        newTag.setId(result.getResult().getId());
                        newTag.setName(result.getResult().getName());
                        newTag.setFixed(result.getResult().getFixed());
                        newTag.setLast_time(result.getResult().getLast_time());
                        setResult(Activity.RESULT_OK, new Intent().putExtra("Tag", newTag).putExtra("IsNew", true));
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History changes from searches are saved only here; clearing saves at once.
        CommonUtils.saveHistory(3,history);
    }
}
