/*
 * Shows a book's detail with an operations menu in a drawer on the end edge. onCreate fetches the
 * book view and then its tags on one worker thread. It then moves to the main thread, stores both
 * parsers, builds a ScanBook, and only after that puts BookOperationMenuFragment into the drawer,
 * so the fragment finds the data through the public getters. loadTags later refetches only the
 * tags for the same book. The fields are written only on the main thread.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.fragment.BookOperationMenuFragment;
import com.quarivio.client.shaishufang.parse.BookDetailParser;
import com.quarivio.client.shaishufang.parse.BookTagHolder;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.vo.ScanBook;

/**
 * Book detail of the sliding-menu generation: loads the book ("shaishufang.bid") and its tags the
 * old way and hosts fragment.BookOperationMenuFragment in a side drawer, which reads them back.
 */
public class BookDetailNewActivity extends BaseActivity {
	private ScanBook book;
	private BookDetailParser detailParser;
	/**
	 * Starts as an empty holder, so getTagParser never returns null, even before a load or after a
	 * failed one.
	 */
	private BookTagHolder tagParser = new BookTagHolder();
	private DrawerLayout drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail_new);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(GravityCompat.END);
			}
		});
		// The bid comes only from the intent. It is also the fallback when the detail answer
		// carries none.
		final String bid = getIntent().getStringExtra("shaishufang.bid");
		new Thread() {
			@Override
			public void run() {
				final BookDetailParser parser = new BookDetailParser();
				HttpManager.getInstance(BookDetailNewActivity.this).get(
						"http://203.0.113.10/index.php/api2/book/view?bid=" + bid, parser, BookDetailNewActivity.this);
				final BookTagHolder tags = new BookTagHolder();
				HttpManager.getInstance(BookDetailNewActivity.this).get(
						"http://203.0.113.10/index.php/api2/tags/books/tag?bid=" + bid, tags, BookDetailNewActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A finishing screen or a failed detail leaves book and detailParser null
						// and adds no menu. The tag result is then dropped as well, even if it
						// arrived.
						if (isFinishing() || parser.getError() != null)
							return;
						detailParser = parser;
						tagParser = tags;
						book = new ScanBook();
						// Prefers the bid the server returned and falls back to the one from the
						// intent.
						book.setBid(parser.getBid() != null ? parser.getBid() : bid);
						book.setName(parser.getName());
						book.setUrl(parser.getImg());
						((TextView) findViewById(R.id.book_name)).setText(parser.getName());
						// The fragment is added only after the fields are set, because it reads
						// them back. Allowing state loss lets the commit go through if the result
						// arrives after the activity has saved its state.
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.menu_container, new BookOperationMenuFragment()).commitAllowingStateLoss();
					}
				});
			}
		}.start();
	}

	public ScanBook getBook() {
		return book;
	}

	public BookDetailParser getDetailParser() {
		return detailParser;
	}

	public BookTagHolder getTagParser() {
		return tagParser;
	}

	/** Tags, notes and removal are for a book on the user's shelf. */
	public boolean isTagsEnabled() {
		// A null parser (not loaded yet, or the load failed) gives false. A shelf state of "0"
		// gives false. Any other value, null included, gives true.
		return detailParser != null && !"0".equals(detailParser.getShelfState());
	}

	public void hideSlidingMenu() {
		drawer.closeDrawers();
	}

	public void showUpdateSuccess(String msg) {
		new UpdatePopupWindow(this).updateSuccessAutoDismiss(msg);
	}

	/**
	 * Needs book, which only a successful load in onCreate sets. The new holder replaces tagParser
	 * on the main thread once the request call has returned.
	 */
	public void loadTags() {
		new Thread() {
			@Override
			public void run() {
				final BookTagHolder tags = new BookTagHolder();
				HttpManager.getInstance(BookDetailNewActivity.this).get(
						"http://203.0.113.10/index.php/api2/tags/books/tag?bid=" + book.getBid(), tags, BookDetailNewActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tagParser = tags;
					}
				});
			}
		}.start();
	}
}
