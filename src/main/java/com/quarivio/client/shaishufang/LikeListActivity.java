/*
 * Shows the users who liked an item as a fixed list, taken whole from the serializable
 * "likeUserList" extra and handed to LikeListAdapter. Nothing is loaded or paged here, and the
 * back icon simply calls onBackPressed.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.adapter.LikeListAdapter;

import java.util.ArrayList;

public class LikeListActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_list);

		initView();
	}

	private void initView() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.includeTvTitle)).setText("点赞的人");
		listView = (ListView) findViewById(R.id.listview);
		LikeListAdapter adapter = new LikeListAdapter(this);
		// An unchecked raw cast; if the extra is missing, setUserList receives null.
		ArrayList likeUserList = (ArrayList) getIntent()
				.getSerializableExtra("likeUserList");
		adapter.setUserList(likeUserList);
		listView.setAdapter(adapter);
		
	}
}
