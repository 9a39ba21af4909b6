/*
 * Shows the users who praised a book post, fetched 20 at a time from /api2/bookpost/praiselist for
 * the post in the "id" extra. loadPraiseList runs once on create and again whenever scrolling
 * stops with the last item visible. The loading, hasMore and pageIndex fields guard against
 * overlapping requests and stop requests after the last page. The footer text set on the adapter
 * tells the user whether more are coming.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.LikeUserAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookPostLikeListModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class LikeListActivity2 extends AppCompatActivity implements
		View.OnClickListener {
	private String postId;
	/**
	 * The 1-based page to request next.
	 */
	private int pageIndex = 1;
	/**
	 * Cleared once a page comes back empty or null, or when the first page holds fewer than 20
	 * users.
	 */
	private boolean hasMore = true;
	/**
	 * True from the handler's onStart until onFinish, so scroll events during a request start no
	 * second one.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_list2);
		postId = getIntent().getStringExtra("id");
		initTitleBar();
		initRecyclerView();
		loadPraiseList();
	}

	private LikeUserAdapter adapter;

	private void initRecyclerView() {
		RecyclerView rv = (RecyclerView) findViewById(R.id.listview);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(layoutManager);
		adapter = new LikeUserAdapter(this);
		rv.setAdapter(adapter);
		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					int lastVisibleItemPosition = layoutManager
							.findLastVisibleItemPosition();
					// Loads the next page only when scrolling has come to rest with the final
					// adapter position visible.
					if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
						loadPraiseList();
					}
					break;

				default:
					break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}

	private void initTitleBar() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		((TextView) findViewById(R.id.includeTvTitle)).setText("点赞的人");
		ImageView ivUpdate = (ImageView) findViewById(R.id.ivUpdate);
		ivUpdate.setVisibility(View.GONE);
		// This icon is hidden, and ivUpdate2 below is hidden too, so the title bar shows only the
		// back button.
		ivUpdate.setImageResource(R.mipmap.icon_share);
		ImageView ivUpdate2 = (ImageView) findViewById(R.id.ivUpdate2);
		ivUpdate2.setImageResource(R.mipmap.icon_three_point);
		ivUpdate2.setVisibility(View.GONE);
		ivUpdate2.setOnClickListener(this);
	}

	private void loadPraiseList() {
		// Returns early during a request, after the last page, or when no post id was passed.
		if (!hasMore || loading || postId == null)
			return;

		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		params.add("id", postId);
		params.add("page_size", String.valueOf(20));
		params.add("page_index", String.valueOf(pageIndex));
		HttpUtils.get(this, "/api2/bookpost/praiselist", params,
				new SSFResponseHandler(this) {

					@Override
					public void onStart() {
						loading = true;
						super.onStart();
					}

					@Override
					public void onFinish() {
						loading = false;
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseModel<BookPostLikeListModel> model = JsonUtils
								.fromJson(
										responseString,
										new TypeToken<BaseModel<BookPostLikeListModel>>() {
										});
						// A null model means the JSON could not be parsed. The footer shows an
						// error, and pageIndex is not advanced, so the next scroll to the bottom
						// asks for the same page again.
						if (model == null) {
							adapter.setLoadComplete(false);
							adapter.setLoadError(true);
							adapter.setFooterText(getString(R.string.data_parse_error));
							adapter.notifyDataSetChanged();
							Toast.makeText(LikeListActivity2.this,
									getString(R.string.data_parse_error),
									Toast.LENGTH_SHORT).show();
						} else {
							if ("10000".equals(model
									.getCode())) {
								BookPostLikeListModel result = model
										.getResult();
								// This return and the one for an empty list skip the page
								// increment and super.onSuccess.
								if (result == null) {
									hasMore = false;
									adapter.setLoadComplete(true);
									adapter.setFooterText(getString(R.string.load_book_review_praise_complete));
									adapter.notifyDataSetChanged();
									return;
								}
								ArrayList<LikeUserModel> list = result
										.getList();
								if (list == null || list.size() < 1) {
									hasMore = false;
									adapter.setLoadComplete(true);
									adapter.setFooterText(getString(R.string.load_book_review_praise_complete));
									adapter.notifyDataSetChanged();
									return;
								}
								// Only the first page can detect the end by being short; later
								// pages always show "more". For example, with 45 likes, pages of
								// 20, 20 and 5 all say "more", and the empty fourth page marks the
								// end.
								if (pageIndex == 1) {
									if (list.size() < 20) {
										hasMore = false;
										adapter.setLoadComplete(true);
										adapter.setFooterText(getString(R.string.load_book_review_praise_complete));
									} else {
										adapter.setLoadComplete(false);
										adapter.setFooterText(getString(R.string.load_book_review_praise_more));
									}
								} else {
									adapter.setLoadComplete(false);
									adapter.setFooterText(getString(R.string.load_book_review_praise_more));
								}
								adapter.addData(list);
								adapter.notifyDataSetChanged();
							} else {
								if (!TextUtils.isEmpty(model.getError())) {
									Toast.makeText(LikeListActivity2.this,
											model.getError(),
											Toast.LENGTH_SHORT).show();
								}
							}
							// Advances after any parsed response that reaches here, including ones
							// whose code is not "10000".
							pageIndex++;
							super.onSuccess(statusCode, headers, responseString);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		}
	}

}
