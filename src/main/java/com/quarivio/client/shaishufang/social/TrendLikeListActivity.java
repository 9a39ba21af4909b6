/*
 * Shows, in a RecyclerView, the list passed under the "LikeUserList" intent extra. onCreate
 * inflates the layout and binds the toolbar and the list through ButterKnife. It then calls
 * loadLikeList, which builds a TrendLikeListAdapter over that list.
 */
package com.quarivio.client.shaishufang.social;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.TrendLikeListAdapter;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * 喜欢列表
 */

public class TrendLikeListActivity extends BaseActivity {

	@BindView(R.id.customerToolBar)
	CustomerToolBar customerToolBar;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_list);
		// Binding has to come after setContentView, because the bound views are looked up in the
		// inflated layout, and loadLikeList needs recyclerView to be set.
		ButterKnife.bind(this);
		loadLikeList();
	}

	private void loadLikeList() {
		// If the extra is absent, getSerializableExtra returns null, and that null goes to the
		// adapter unchanged.
		ArrayList likeModels = (ArrayList) getIntent().getSerializableExtra("LikeUserList");
		TrendLikeListAdapter adapter = new TrendLikeListAdapter(this, likeModels);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
		recyclerView.setAdapter(adapter);
	}
}
