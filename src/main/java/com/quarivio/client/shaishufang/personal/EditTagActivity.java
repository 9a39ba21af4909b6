/*
 * Lets the user create a tag or rename one, depending on the PageType extra: 1 for a new tag, 2
 * for editing. An optional OldTag extra fills the input. The toolbar's right action sends
 * changeTag, either as "create" with the new name or as "update" with the old and new names. On
 * success it copies the reply into a TagsItem, returns it as the "Tag" extra with RESULT_OK and
 * finishes. Errors only show a toast and keep the page open.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.TagsItem;
import com.quarivio.client.shaishufang.social.entity.TagChangeResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//新建和编辑用户标签页面
public class EditTagActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.tagNameEditText)
    EditText tagNameEditText;

    //页面类型：1表示添加标签,2表示编辑标签
    private int pageType;

    /**
     * Name before editing; it is sent as the tag to update and used to fill the input.
     */
    private String oldTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_label);
        ButterKnife.bind(this);

        //获取页面类型,1表示添加，2表示修改
        pageType = getIntent().getIntExtra("PageType", 1);
        oldTag = getIntent().getStringExtra("OldTag");

        initView();
    }

    private void initView() {
        if (pageType == 2) {
            customerToolBar.setTitleText("修改标签");
        } else {
            customerToolBar.setTitleText("添加新标签");
        }

        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveTag();
            }
        });

        // The cursor is moved to the end of the filled text so typing continues after it.
        if (!TextUtils.isEmpty(oldTag)) {
            tagNameEditText.setText(oldTag);
            tagNameEditText.setSelection(tagNameEditText.getText().length());
        }
    }

    public void saveTag() {
        // Surrounding spaces are removed before the name is sent.
        String tag = tagNameEditText.getText().toString().trim();
        Observable<HttpResult<TagChangeResult>> observable;
        // Create passes an empty third argument; update passes the old name first, then the new
        // one.
        if (pageType == 1) {
            observable = ApiServiceHolder.getService().changeTag("create", tag, "");
        }
        else {
            observable =  ApiServiceHolder.getService().changeTag("update", oldTag, tag);
        }
        observable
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
                // The toast wording follows pageType, matching the request that was sent.
                ToastUtils.showToast(pageType == 1 ? "新建标签成功" : "修改标签成功");
                // The reply's id, name, fixed flag and last time are copied, so the caller gets
                // the tag as the server returned it rather than the typed text.
                TagsItem item = new TagsItem();
                item.setId(result.getResult().getId());
                item.setName(result.getResult().getName());
                item.setFixed(result.getResult().getFixed());
                item.setLast_time(result.getResult().getLast_time());
                setResult(RESULT_OK, new Intent().putExtra("Tag", item));
                finish();
            }
        });
    }
}
