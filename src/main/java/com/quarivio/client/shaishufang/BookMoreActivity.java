/*
 * Shows a book's publication details from the "book" extra in a RecyclerView. For a book whose
 * hold is "1" it offers a correction action that opens EditBookActivity. onCreate runs setupViews
 * before bindBook, because bindBook uses the adapter that setupViews creates.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.adapter.BookMoreAdapter;
import com.quarivio.client.shaishufang.model.BookModel;
import com.tendcloud.tenddata.TCAgent;

/**
 * 书籍出版信息页
 */
public class BookMoreActivity extends BaseActivity {

	private BookModel book;
	private BookMoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.include_book_more_body);
		// setupViews calls book.getHold() straight away, so the extra is expected to be present.
		book = (BookModel) getIntent().getSerializableExtra("book");
		setupViews();
		bindBook();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setupViews() {
		// title
		((TextView) findViewById(R.id.includeTvTitle)).setText("出版信息");

		// back button
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});

		// Comparing on the literal means a null hold counts as not "1". INVISIBLE hides the button
		// but keeps its space in the title bar.
		if ("1".equals(book.getHold())) {
			TextView tvUpdate = ((TextView) findViewById(R.id.tvUpdate));
			tvUpdate.setText("纠错");
			tvUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAgent.onEvent(BookMoreActivity.this, "A01060103");
					openEditActivity();
				}
			});
		} else {
			findViewById(R.id.tvUpdate).setVisibility(View.INVISIBLE);
		}

		// 出版信息列表
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		RecyclerView rv = (RecyclerView) findViewById(R.id.rv_motify_book);
		rv.setLayoutManager(layoutManager);
		adapter = new BookMoreAdapter(getLayoutInflater(),
				BookMoreActivity.this);
		rv.setAdapter(adapter);

	}

	private void bindBook(){
		adapter.setBook(book);
		// Only position 0 is refreshed after the book is handed to the adapter.
		adapter.notifyItemChanged(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void openEditActivity(){
		Intent intent = new Intent();
		intent.setClass(BookMoreActivity.this, EditBookActivity.class);
		// The editor receives the main fields under "shaishufang." keys plus the whole model. The
		// transition is set after startActivity so it applies to this launch.
		intent.putExtra("shaishufang.bid", book.getBid());
		intent.putExtra("shaishufang.name", book.getName());
		intent.putExtra("shaishufang.author", book.getAuthor());
		intent.putExtra("shaishufang.category", book.getCategoryname());
		intent.putExtra("shaishufang.press", book.getPress());
		intent.putExtra("shaishufang.press_time", book.getPublictime());
		intent.putExtra("book", book);
		intent.putExtra("from", getString(R.string.alter_book));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
	}
}
