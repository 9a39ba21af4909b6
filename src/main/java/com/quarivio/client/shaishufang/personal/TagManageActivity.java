/*
 * Shows the user's tags as an alphabetic list with a title row before each initials group, and
 * lets the user add, rename or remove tags. loadTags fetches the tags and sorts them with
 * TagComparator, which also sets each item's initials, and then inserts the title rows. The
 * adapter and ListIndexView read the same tags list, so a change only needs a notify. Tapping a
 * row offers rename or removal: create and rename go through EditTagActivity and reload the list
 * on RESULT_OK, while removal edits the list locally and then asks the server to delete. Deletes
 * and RESULT_OK returns both post RefreshEvent(4) on EventBus.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.TagsAdapter;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.social.entity.TagChangeResult;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ListIndexView;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.view.PinYinHelper;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TagManageActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.touchingCharTextView)
    TextView touchingCharTextView;
    @BindView(R.id.listIndexView)
    ListIndexView listIndexView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Constant values, so onActivityResult can use them as case labels.
     */
    private final int newTagRequest = 1;
    private final int editTagRequest = 2;
    /**
     * The single list shared by TagsAdapter, ListIndexView and the loader. It holds both tag rows
     * (TYPE_ITEM) and title rows (TYPE_TITLE), and it is changed in place and never replaced, so
     * the adapter and index always read current data.
     */
    private ArrayList<TagsItem> tags = new ArrayList<>();
    /**
     * Maps each initials string to the index of its first tag. It is filled before the titles are
     * inserted and cleared on every load.
     */
    private SimpleArrayMap<String, Integer> initialsIndex = new SimpleArrayMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        ButterKnife.bind(this);
        initViews();
        // initViews must come first so that the adapter is attached by the time handleResult calls
        // recyclerView.getAdapter().
        loadTags();
    }

    private void initViews() {
        customerToolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {//新建标签
                Intent intent = new Intent(TagManageActivity.this, EditTagActivity.class);
                intent.putExtra("PageType", 1);
                startActivityForResult(intent, newTagRequest);
                setTDEvent("A01020501");
            }
        });
        final TagsAdapter adapter = new TagsAdapter(mContext, tags);
        adapter.setOnItemClickListener(new TagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The name is captured at tap time. The edit screen receives it as OldTag, and
                // deleteTag sends it to the server.
                final String tagName = tags.get(position).getName();
                final SelectItemDialog dialog = new SelectItemDialog(mContext);
                dialog.addItem("修改标签", new SelectItemDialog.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(SelectItemDialog selectedDialog) {//edit名字
                        Intent intent = new Intent(TagManageActivity.this, EditTagActivity.class);
                        intent.putExtra("PageType", 2);
                        intent.putExtra("OldTag", tagName);
                        startActivityForResult(intent, editTagRequest);
                        dialog.dismiss();
                    }
                });
                dialog.addItem("移除标签", new SelectItemDialog.OnSelectItemListener() {
                    @Override
                    public void onItemSelected(SelectItemDialog selectedDialog) {//删除
                        confirmRemoveTag(position, tagName);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // ListIndexView gets the same tags list and the floating letter TextView, and loadTags
        // calls its notifyDataChanged after each rebuild.
        listIndexView.setRecyclerView(recyclerView);
        listIndexView.setRecyclerViewData(tags);
        listIndexView.setTxtView(touchingCharTextView);

    }

    /**
     * Asks for confirmation, then removes the row at position and, when it was the only tag under
     * its title, that title too, and then calls deleteTag. The list is changed locally before the
     * server answers.
     */
    private void confirmRemoveTag(int position, final String tagName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_icon))
                .setCancelable(false);
        builder
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // Reads position-1, so it must be at least 1. After loadTags, index
                                // 0 is always a title row when any tags exist.
                                if (tags.get(position - 1).getTagsViewType() == TagsAdapter.TagsViewType.TYPE_TITLE) {//上一个item为标题时
                                    // This check comes before tags.get(position + 1) so the last row
                                    // never reads past the end of the list.
                                    if (position == tags.size() - 1) {
                                        tags.remove(position - 1);
                                        // The second remove at position-1 takes the tag row, which
                                        // shifted into that slot after the title was removed.
                                        tags.remove(position - 1);
                                    } else if (tags.get(position + 1).getTagsViewType() == TagsAdapter.TagsViewType.TYPE_TITLE) {//下一个item是标题
                                        // Example: in [title A, a1, title B, b1] with a1 at 1, the
                                        // previous row is a title and so is the next, so index 0
                                        // is removed twice, which leaves [title B, b1].
                                        tags.remove(position - 1);
                                        tags.remove(position - 1);
                                    } else {
                                        // The previous row is a title but the next is another tag
                                        // of the same group, so the title stays.
                                        tags.remove(position);//只移除当前标签
                                    }
                                } else {
                                    // A tag row just above means the group still has another tag,
                                    // so its title stays.
                                    tags.remove(position);
                                }
                                // The whole list is redrawn because up to two rows may have gone.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                deleteTag(tagName);
                            }
                        }
                );
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Replaces tags with the server list and rebuilds the title rows. Afterwards, onCompleted and
     * onError both show Success when any row exists and Empty otherwise.
     */
    public void loadTags() {
        ApiServiceHolder.getService().getTagList("1", "500")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<TagsItem>>>() {
                    @Override
                    public void onNext(HttpResult<ArrayList<TagsItem>> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (tags.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                        if (tags.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    public void handleResult(HttpResult<ArrayList<TagsItem>> result) {
                        // Both structures are cleared first, so a reload after a create or rename
                        // never keeps old rows or indexes.
                        tags.clear();
                        initialsIndex.clear();
                        tags.addAll(result.getResult());
                        TagComparator comparator = new TagComparator();
                        Collections.sort(tags, comparator);
                        // The sort never compares a one-item list, so that item's initials would
                        // stay unset; comparing it with itself sets them. An empty list needs
                        // neither step.
                        if (tags.size() == 1) {
                            comparator.compareTags(tags.get(0), tags.get(0));
                        }
                        // Each row is marked TYPE_ITEM, and the first index of every initials
                        // value is recorded. Example: initials [A, A, B] give {A:0, B:2}.
                        for (int i = 0; i < tags.size(); i++) {
                            tags.get(i).setTagsViewType(TagsAdapter.TagsViewType.TYPE_ITEM);
                            String index = tags.get(i).getInitials();
                            if (!initialsIndex.containsKey(index)) {
                                initialsIndex.put(index, i);
                            }
                        }
                        // Walking backwards means an insert at i shifts only the rows after it, so
                        // the indexes stored for earlier groups stay correct. With [A, A, B], i=2
                        // is B's first row, so a title goes in at 2. i=1 is skipped because A's
                        // first row is 0, and i=0 adds A's title, giving [A title, A, A, B title,
                        // B].
                        for (int i = tags.size() - 1; i >= 0; i--) {//逆序取出
                            String key = tags.get(i).getInitials();
                            // Every key was stored by the first loop, so the lookup always finds
                            // it, and only the first row of each group gets a title.
                            if (initialsIndex.get(key) != i) {
                                continue;
                            }
                            //加入title标题
                            TagsItem tagsItemTitle = new TagsItem();
                            SSFLog.e("===" + key, "==" + i);
                            tagsItemTitle.setName(key);
                            tagsItemTitle.setTagsViewType(TagsAdapter.TagsViewType.TYPE_TITLE);
                            tags.add(i, tagsItemTitle);
                        }
                        // Both views read tags directly, so notifying them is enough to redraw
                        // them.
                        listIndexView.notifyDataChanged();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks the server to destroy the named tag. The row is already gone from the list, so onNext
     * only shows a toast and posts RefreshEvent(4), and onCompleted shows Empty once the last row
     * is removed.
     */
    public void deleteTag(String tagname) {
        ApiServiceHolder.getService().changeTag("destroy", tagname, "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<TagChangeResult>>() {
                    @Override
                    public void onNext(HttpResult<TagChangeResult> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (tags.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<TagChangeResult> result) {
                        ToastUtils.showToast("删除成功");
                        EventBus.getDefault().post(new RefreshEvent(4));
                    }
                });
    }


    /**
     * TagsItem 比较
     */
    private class TagComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            TagsItem TagsItem1 = (TagsItem) object1;
            TagsItem TagsItem2 = (TagsItem) object2;
            return compareTags(TagsItem1, TagsItem2);
        }

        /**
         * Characters are compared by their raw value, so equal first letters return 0 and the
         * stable Collections.sort keeps the server order within a letter. A first character
         * outside A–Z gets the initials "#" but still sorts by its own value, so a digit comes
         * before 'A'. If either string is null, the pair counts as equal and neither item gets
         * initials.
         */
        public int compareTags(TagsItem TagsItem1, TagsItem TagsItem2) {
            int ret = 0;
            String pinyin1 = PinYinHelper.converterToIndex(TagsItem1.getName());
            String pinyin2 = PinYinHelper.converterToIndex(TagsItem2.getName());
            pinyin1 = PinYinHelper.changeCharBig(pinyin1);
            pinyin2 = PinYinHelper.changeCharBig(pinyin2);
            if (pinyin1 != null && pinyin2 != null) {
                char char1 = pinyin1.charAt(0);
                char char2 = pinyin2.charAt(0);
                if (char1 >= 'A' && char1 <= 'Z') {
                    TagsItem1.setInitials(pinyin1);
                } else {
                    TagsItem1.setInitials("#");
                }
                if (char2 >= 'A' && char2 <= 'Z') {
                    TagsItem2.setInitials(pinyin2);
                } else {
                    TagsItem2.setInitials("#");
                }
                if (char1 < char2) {
                    ret = -1;
                } else if (char1 == char2) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for newTagRequest or editTagRequest reloads the list and posts
        // RefreshEvent(4). Any other result, such as a cancel, changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case newTagRequest:
                    case editTagRequest:
                        loadTags();
                        EventBus.getDefault().post(new RefreshEvent(4));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the TCAgent page record after the base class teardown.
        TCAgent.onPageEnd(this, "P140400");
    }
}
