/*
 * Lets the user choose tags for one or more books and sends only the difference to the server.
 * onCreate wires the views, reads the book ids and current tags from the intent, then downloads
 * the full tag list. showTags turns that list into adapter rows: a recent section, then
 * pinyin-sorted tags under letter headers. The rows are built on a worker thread and handed back
 * to the UI thread. selectedTags is shared by the list, the tag chip view and the save step, which
 * diffs it against originalTags. The save sends removals and additions as two requests and
 * finishes once both report back, while the search and create screens hand a tag back through
 * onActivityResult, which rebuilds the list and selects it.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.TagAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.EditTagActivity;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.NetConnection;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.AlphabetIndexView;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.PinYinHelper;
import com.quarivio.client.shaishufang.view.TagsGroupView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * 选择标签
 */
public class AddTagsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CustomerToolBar toolBar;

    private TagsGroupView tagsGroupView;

    private TagAdapter adapter;

    /**
     * Rows shown by the adapter, headers included. onItemClick indexes this list directly by
     * adapter position, so it must be exactly the list the adapter was given.
     */
    private ArrayList<TagModel> sortedTags;

    private View progressBar;

    private ListView listView;

    private AlphabetIndexView alphabetIndexView;

    /**
     * Letters, and possibly "#", that really have a header row in sortedTags. They are handed to
     * the alphabet index view.
     */
    private List<String> indexList;

    /**
     * Request codes that tell onActivityResult whether the tag came back from the search screen or
     * the create screen.
     */
    private final int searchRequestCode = 0x01;
    private final int editRequestCode = 0x02;

    /**
     * Join flags for saveChanges. Each is set once its request has answered or was not needed, and
     * whichever handler sees both set returns the result and finishes.
     */
    boolean addDone = false;
    boolean deleteDone = false;

    //当前已有标签列表
    private ArrayList<TagModel> selectedTags = new ArrayList<TagModel>();
    /**
     * Tags the books had on entry. It is not changed after readIntentExtras, so saveChanges can
     * diff selectedTags against it.
     */
    private List<TagModel> originalTags = new ArrayList<TagModel>();

    /**
     * Passed unchanged to both the add and the remove requests.
     */
    private String bookIds = null;

    /**
     * Server tags plus tags created or found new in child screens, newest first. Every showTags
     * rebuild starts from this list.
     */
    private ArrayList<TagModel> fetchedTags = new ArrayList<TagModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation; onBackPressed plays the matching exit.
        overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
        setContentView(R.layout.activity_add_tags);
        setPageCode("P140401");
        // initViews must run first, because readIntentExtras touches tagsGroupView and the tag
        // load ends in adapter and index view calls.
        initViews();
        readIntentExtras();
        loadTags();
    }

    public void initViews() {

        toolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        toolBar.setRight2ClickListener(new CustomerToolBar.OnRight2ClickListener() {
            @Override
            public void onRight2Click() {
                saveChanges();

                //TD记录
                setTDEvent("A01060120");
            }
        });
        toolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent();
                intent.setClass(AddTagsActivity.this, SearchTagsActivity.class);
                // The current selection goes along under SelectedTagList. The picked tag comes
                // back in onActivityResult under searchRequestCode.
                intent.putExtra("SelectedTagList", selectedTags);
                startActivityForResult(intent, searchRequestCode);

                //TD记录
                setTDEvent("A01060119");
            }
        });

        findViewById(R.id.createTagLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditTagActivity.class);
                intent.putExtra("PageType", 1);
                // The created tag comes back through onActivityResult under editRequestCode.
                startActivityForResult(intent, editRequestCode);
            }
        });

        tagsGroupView = (TagsGroupView) findViewById(R.id.tags_group_view);
        // Hidden until at least one tag is selected; readIntentExtras and refreshTagsVisibility
        // switch it.
        tagsGroupView.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.listView);
        alphabetIndexView = (AlphabetIndexView) findViewById(R.id.alphabetIndexView);

        TextView tvAlphbet = (TextView) findViewById(R.id.tvAlphbet);
        alphabetIndexView.setTvAlphabet(tvAlphbet);

        adapter = new TagAdapter(this, getLayoutInflater());
        listView.setAdapter(adapter);

        alphabetIndexView.setListView(listView);


        listView.setOnItemClickListener(this);
        tagsGroupView.setOnWordClickListener(new TagsGroupView.OnWordClickListener() {
            @Override
            public void onWordClicked(View view) {
                // Tapping a chip deselects it, and the list row is found by name. Recent rows
                // reuse the same TagModel objects as the letter sections, so clearing the flag
                // updates both rows.
                String tagName = ((TextView) view).getText().toString();
                tagsGroupView.removeTagByName(tagName);
                for (TagModel tagModel : sortedTags) {
                    if (tagName.equals(tagModel.getName())) {
                        selectedTags.remove(tagModel);
                        tagModel.setHasSelected(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                refreshTagsVisibility();
            }
        });
        tagsGroupView.setOnRemoveClickListener(new TagsGroupView.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(TagModel tagModel) {
                // Same as a word tap, but the chip hands over its model. Only the first row with
                // that name is touched.
                if (tagModel != null) {
                    tagsGroupView.removeTag(tagModel);
                    for (TagModel tag : sortedTags) {
                        if (tagModel.getName().equals(tag.getName())) {
                            selectedTags.remove(tag);
                            tag.setHasSelected(false);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    refreshTagsVisibility();
                }
            }
        });
    }

    private void readIntentExtras() {
        bookIds = getIntent().getStringExtra("BookIds");
        // TagModelList is optional; without it originalTags stays empty and nothing starts
        // selected.
        Serializable serializable = getIntent().getSerializableExtra("TagModelList");
        if (serializable != null) {
            originalTags = (ArrayList<TagModel>) serializable;
        }
        // selectedTags is a separate list holding the same objects, so edits to it leave
        // originalTags intact for the diff.
        selectedTags.addAll(originalTags);
        if (originalTags != null && originalTags.size() > 0) {
            tagsGroupView.setVisibility(View.VISIBLE);
        }
    }

    protected void saveChanges() {
        // Membership uses TagModel.equals through contains. Example: original [a, b] and selected
        // [b, c] give removed "a," and added "c,". The trailing commas are cut before sending, so
        // the server gets "a" and "c".
        StringBuffer removedTagNames = new StringBuffer();
        StringBuffer addedTagNames = new StringBuffer();
        for (TagModel tag : originalTags) {
            if (!selectedTags.contains(tag)) {
                removedTagNames.append(tag.getName()).append(",");
            }
        }
        for (TagModel tagAdd : selectedTags) {
            if (!originalTags.contains(tagAdd)) {
                addedTagNames.append(tagAdd.getName()).append(",");
            }
        }
        //删除标签
        if (!TextUtils.isEmpty(removedTagNames)) {
            removedTagNames.deleteCharAt(removedTagNames.length() - 1);
            deleteTags(removedTagNames.toString());
        } else {
            // No removals, so this side is marked done now and the add handler can finish on its
            // own.
            deleteDone = true;
        }
        if (!TextUtils.isEmpty(addedTagNames)) {
            addedTagNames.deleteCharAt(addedTagNames.length() - 1);
            addTags(addedTagNames.toString());
        } else {
            addDone = true;
        }
        // Nothing changed either way, so no request was sent and the screen closes without setting
        // a result.
        if (TextUtils.isEmpty(removedTagNames) && TextUtils.isEmpty(addedTagNames)) {
            ToastUtils.showToast("未修改标签");
            onBackPressed();
        }
    }

    private void addTags(String tagNames) {
        if (tagNames != null && tagNames.length() > 0) {
            showProgress(true);
            // Runs on the io scheduler and delivers on the main thread. bindToLifecycle ties the
            // subscription to this activity's lifecycle.
            ApiServiceHolder.getService()
                    .addTagsToBooks(bookIds, tagNames)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error message is shown over the toolbar; addDone stays false, so
                            // the activity does not finish.
                            mUpdatePopupWindow.showMessage(toolBar, e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult o) {
                            handleResult(o);
                        }

                        // The response body is not read, so any onNext counts as done. The
                        // activity finishes only if the delete side is also done, returning
                        // selectedTags under TagModelList.
                        private void handleResult(HttpResult<CountModel> result) {
                            addDone = true;
                            if (deleteDone) {
                                Intent intent = new Intent();
                                intent.putExtra("TagModelList", selectedTags);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Mirror of addTags for removals; it also shows a toast when the request completes.
     */
    private void deleteTags(String tagNames) {
        if (tagNames != null && tagNames.length() > 0) {
            showProgress(true);
            ApiServiceHolder.getService()
                    .removeTagsFromBooks(bookIds, tagNames)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(new Subscriber<HttpResult>() {
                        @Override
                        public void onCompleted() {
                            ToastUtils.showToast("删除成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            mUpdatePopupWindow.showMessage(toolBar, e.getMessage());
                        }

                        @Override
                        public void onNext(HttpResult o) {
                            handleResult(o);
                        }

                        private void handleResult(HttpResult<CountModel> result) {
                            // Same join as in addTags, with the two flags swapped.
                            deleteDone = true;
                            if (addDone) {
                                Intent intent = new Intent();
                                intent.putExtra("TagModelList", selectedTags);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
        }
    }

    // 请求全部标签
    private void loadTags() {
        // Without a connection nothing is requested and the list stays empty.
        if (!NetConnection.checkNet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请检查网络链接", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(true);
        // Asks for one page of up to 500 tags; tags beyond that are not requested.
        HttpUtils.get(this, "/api2/tags/list?fmt=json&page_index=1&page_size=500", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showProgress(false);
                Toast.makeText(getApplicationContext(), "请检查网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                BaseModel<ArrayList<TagModel>> baseModel = JsonUtils.fromJson(s, new TypeToken<BaseModel<ArrayList<TagModel>>>() {
                });
                // The body could not be parsed, so the progress bar is hidden and no rows are
                // shown.
                if (baseModel == null) {
                    showProgress(false);
                } else if ("10000".equals(baseModel.getCode())) {
                    ArrayList<TagModel> tagModels = baseModel.getResult();
                    if (tagModels != null ) {
                        if (tagModels.size() < 1) {
                            showProgress(false);
                            Toast.makeText(AddTagsActivity.this, "暂无标签", Toast.LENGTH_SHORT).show();
                        } else {
                            // Kept in fetchedTags so later rebuilds from onActivityResult include
                            // the server list. The progress bar is hidden by showTags once its
                            // rows are ready.
                            fetchedTags.addAll(tagModels);
                            showTags(tagModels);
                        }
                    }
                }
            }
        });
    }

    private void showTags(final ArrayList<TagModel> tags) {

        // A fresh copy on each call, so the header rows inserted below never reach fetchedTags.
        sortedTags = new ArrayList<TagModel>(tags);

        if (sortedTags != null && sortedTags.size() >= 1) {
            // Rows whose name matches an original tag start selected. The match is by name because
            // these objects are not the ones from the intent.
            if (originalTags != null) {
                for(TagModel tModel:originalTags){
                    if(tModel.getName()!=null && tModel.getName().length() >= 1){
                        for(TagModel tag : sortedTags){
                            if(tModel.getName().equals(tag.getName())){
                                tag.setHasSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first three tags in fetched order, taken before sorting, form the recent
                    // section. They are the same objects as in sortedTags, so each appears twice
                    // in the final list.
                    final List<TagModel> recentTags = new ArrayList<TagModel>();
                    for (int i = 0; i < sortedTags.size(); i++) {
                        if (i < 3) {
                            recentTags.add(sortedTags.get(i));
                            recentTags.get(i).setRecentTag(true);
                        } else {
                            break;
                        }
                    }
                    SSFLog.i("PinYinHelper", "begin" + System.currentTimeMillis());
                    final List<String> indexChars = new ArrayList<String>();

                    // Collections.sort is stable and the comparator looks only at the first index
                    // letter, so tags sharing a letter keep their fetched order.
                    Collections.sort(sortedTags, new TagPinyinComparator());
                    for (TagModel taModel : sortedTags) {
                        String tagIndex = PinYinHelper.converterToIndex(taModel.getName());
                        // indexChars stays aligned by position with sortedTags, which lets indexOf
                        // below give the insertion point.
                        indexChars.add(PinYinHelper.changeCharBig(tagIndex));
                        taModel.setTagIndex(tagIndex);
                    }
                    indexList = new ArrayList<String>();
                    int insertIndex = 0;
                    // Each letter's first position is where its header goes. Inserting the letter
                    // into indexChars too keeps both lists aligned for later letters. Example:
                    // letters [B, B, D] put B at 0, then D at 3, giving [B header, t1, t2, D
                    // header, t3], and t2, just before a header, gets type 4.
                    for (char i = 'A'; i <= 'Z'; i++) {                     //从A到Z依次添加到tags中
                        String targetChar = String.valueOf(i);
                        insertIndex = indexChars.indexOf(targetChar);
                        if (insertIndex != -1) {
                            indexList.add(targetChar);
                            indexChars.add(insertIndex, targetChar);
                            TagModel indexModel = new TagModel();
                            indexModel.setName(targetChar);
                            indexModel.setType(TagModel.TYPE_ALPHABET);

                            if (insertIndex > 0) {
                                sortedTags.get(insertIndex - 1).setType(4);
                            }
                            sortedTags.add(insertIndex, indexModel);
                        }
                    }

                    // A "#" header is added only when the first row's first character passes
                    // isNumeric. Index values outside A to Z get no header of their own.
                    if (sortedTags.size() > 0 && sortedTags.get(0).getName().length() > 0 ) {
                        Boolean contain = isNumeric("" + sortedTags.get(0).getName().charAt(0));
                        if(contain){
                            indexList.add(0, "#");
                            TagModel indexModel = new TagModel();
                            indexModel.setName("#");
                            indexModel.setType(TagModel.TYPE_ALPHABET);
                            sortedTags.add(0, indexModel);
                        }
                    }

                    if (recentTags.size() > 0) {
                        // Adds the 最近 title row above the recent tags unless the first recent tag
                        // already carries that name.
                        if (!"最近".equals(recentTags.get(0).getName())) {
                            TagModel recentTagTitle = new TagModel();
                            recentTagTitle.setName("最近");
                            recentTagTitle.setType(TagModel.TYPE_TITLE);
                            recentTags.add(0, recentTagTitle);
                        }
                    }

                    SSFLog.i("PinYinHelper", "end" + System.currentTimeMillis());

                    // The recent block goes in front, so adapter positions count it before the
                    // letter sections.
                    sortedTags.addAll(0, recentTags);

                    // The adapter and views are touched only on the UI thread, after the list is
                    // complete.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            if (selectedTags != null) {
                                tagsGroupView.setTagList(selectedTags);
                            }
                            adapter.setTags(sortedTags);
                            alphabetIndexView.setIndexList(indexList);
                            alphabetIndexView.setTags(sortedTags);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows, title and letter, cannot be selected.
        if (sortedTags.get(position).getType() != TagModel.TYPE_TITLE && sortedTags.get(position).getType() != TagModel.TYPE_ALPHABET) {
            toggleTag(sortedTags.get(position));
        }
    }

    private void toggleTag(TagModel tag) {
        // A tag already selected by name is left alone, so a list tap only ever selects;
        // deselecting goes through the chip view's listeners. selectedTags itself is not changed
        // in this method.
        for (TagModel tagModel : selectedTags) {
            if (tagModel.getName().equals(tag.getName())) {
                return;
            }
        }
        if (!selectedTags.contains(tag)) {
            tag.setHasSelected(true);
            tagsGroupView.addTag(tag);
        } else {
            tagsGroupView.removeTag(tag);
            tag.setHasSelected(false);
        }
        refreshTagsVisibility();
        adapter.notifyDataSetChanged();
    }

    private void refreshTagsVisibility() {
        // The chip area is visible only while selectedTags has entries.
        if (selectedTags != null && selectedTags.size() > 0) {
            tagsGroupView.setVisibility(View.VISIBLE);
        } else {
            tagsGroupView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // The search key toggles the soft keyboard, and the event still goes on to the
            // superclass.
            case KeyEvent.KEYCODE_SEARCH:
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_out_from_bottom);
    }

    private void showProgress(boolean showOrHide) {
        if (showOrHide) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Both child screens return the tag under Tag. It becomes a TagModel already marked
            // selected and recent.
            TagsItem serverTag = (TagsItem) data.getSerializableExtra("Tag");
            TagModel tagModel = new TagModel();
            tagModel.setId(serverTag.getId());
            tagModel.setName(serverTag.getName());
            tagModel.setLast_time(serverTag.getLast_time());
            tagModel.setHasSelected(true);
            tagModel.setFixed(serverTag.getFixed());
            tagModel.setRecentTag(true);

            if (requestCode == searchRequestCode) {//搜索添加
                // A found tag joins the list only when flagged IsNew. Prepending puts it among the
                // first three, so it shows in the recent section after showTags rebuilds.
                if (data.getBooleanExtra("IsNew", false)) {
                    fetchedTags.add(0, tagModel);
                    showTags(fetchedTags);
                }
                toggleTag(tagModel);
            } else if (requestCode == editRequestCode) {//创建新标签
                // A created tag is always new, so it is always prepended and the list rebuilt.
                fetchedTags.add(0, tagModel);
                showTags(fetchedTags);
                toggleTag(tagModel);
                try {
                    // Copies the selected flag onto the row with the same name, if sortedTags
                    // already holds one.
                    if (sortedTags != null) {
                        for (TagModel tag : sortedTags) {
                            if (tagModel.getName().equals(tag.getName())) {
                                tag.setHasSelected(tagModel.isHasSelected());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // tag拼音比较器
    class TagPinyinComparator implements Comparator {

        @Override
        public int compare(Object t0, Object t1) {
            return comparePinyin((TagModel) t0, (TagModel) t1);
        }

        /**
         * Orders by the first character of each name's index string only, so names with the same
         * initial compare equal, and if either string is null the result is 0. Example: "B"
         * against "D" gives -1.
         */
        public int comparePinyin(TagModel t0, TagModel t1) {
            int flag = 0;
            String pinyin0 = PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(t0.getName())); //得到第一个元素拼音格式
            String pinyin1 = PinYinHelper.changeCharBig(PinYinHelper.converterToIndex(t1.getName())); //得到第二个元素拼音格式


            if (pinyin0 != null && pinyin1 != null) {

                char c0 = pinyin0.charAt(0);
                char c1 = pinyin1.charAt(0);

                if (c0 < c1) {
                    flag = -1;
                } else if (c0 == c1) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            }
            return flag;
        }
    }
}
