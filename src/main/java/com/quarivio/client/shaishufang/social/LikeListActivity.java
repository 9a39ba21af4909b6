/*
 * Shows a list of users built by LikeListAdapter from the list passed in the "LikeUserList" extra.
 */
package com.quarivio.client.shaishufang.social;

import android.os.Bundle;
import android.widget.ListView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.LikeListAdapter;

import java.util.ArrayList;

/**
 * 点赞列表
 */
public class LikeListActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        initListView();
    }

    private void initListView() {

        listView = (ListView) findViewById(R.id.listview);
        LikeListAdapter WhoLikeAdapter2 = new LikeListAdapter(this);
        // The extra is cast to a raw ArrayList: any other Serializable type throws
        // ClassCastException, and a missing extra passes null to the adapter.
        WhoLikeAdapter2.setUserList((ArrayList) getIntent().getSerializableExtra("LikeUserList"));
        listView.setAdapter(WhoLikeAdapter2);
    }
}
