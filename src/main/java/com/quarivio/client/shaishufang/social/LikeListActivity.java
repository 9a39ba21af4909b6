package com.quarivio.client.shaishufang.social;

import android.os.Bundle;
import android.widget.ListView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.LikeUserAdapter2;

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

    /**
     * The caller must put a serializable ArrayList under "LikeUserList". It is handed to the
     * adapter as a raw list, so its element type is whatever the caller passed.
     */
    private void initListView() {

        listView = (ListView) findViewById(R.id.listview);
        LikeUserAdapter2 WhoLikeAdapter2 = new LikeUserAdapter2(this);
        WhoLikeAdapter2.setData((ArrayList) getIntent().getSerializableExtra("LikeUserList"));
        listView.setAdapter(WhoLikeAdapter2);
    }
}
