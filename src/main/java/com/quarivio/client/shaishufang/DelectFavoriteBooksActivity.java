/*
 * Shows the user's favorite books in a grid, lets them tick several, and removes those favorites
 * through the server after a confirmation dialog. Network calls run on plain threads and report
 * back with numeric codes that the handler built in onCreate turns into UI changes: 1 binds the
 * loaded list, 2 and 3 show a toast, 5 drops the removed books and clears the selection. The
 * activity and its adapter share the books list and the selectedBooks vector; the adapter's click
 * listener adds and removes entries in selectedBooks, which the remove button then reads.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.parse.RemoveFavoriteParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DelectFavoriteBooksActivity extends BaseActivity {
	/**
	 * Comma-terminated list of selected bids, rebuilt on each confirmed removal and read by the
	 * worker thread.
	 */
	private StringBuffer selectedIds;

	private BookListParser2 listParser;
	private GridView gridView;

	/**
	 * Books currently ticked in the grid; cleared only after a successful removal.
	 */
	private Vector<ScanBook> selectedBooks = new Vector<ScanBook>();

	private ProgressBar progressBar;
	private FavoriteBookAdapter adapter;

	private View backButton;
	private View removeButton;
	/**
	 * Replaced on the loader thread by the parser's list and then handed to the adapter on code 1,
	 * so both refer to the same list and removals here show up in the grid.
	 */
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.delect_favorite);
		getIntent().getExtras();
		TextView centerTV = (TextView) findViewById(R.id.center_text);
		centerTV.setText(getString(R.string.favorite_remove));
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		adapter = new FavoriteBookAdapter(this);
		gridView = (GridView) findViewById(R.id.gridview);

		removeButton = findViewById(R.id.remover);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, an empty grid first and then an empty selection, each with
				// its own toast; only then is the count confirmed in a dialog.
				if (books.size() == 0) {

					Toast.makeText(DelectFavoriteBooksActivity.this, getString(R.string.nobook),
							Toast.LENGTH_SHORT).show();
				} else {

					if (selectedBooks.size() == 0) {

						Toast.makeText(DelectFavoriteBooksActivity.this, getString(R.string.nochoice),
								Toast.LENGTH_SHORT).show();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DelectFavoriteBooksActivity.this);
						builder.setMessage(
								getString(R.string.remove_from_favorite1) + selectedBooks.size() + getString(R.string.remove_from_favorite2))
								.setCancelable(false).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										progressBar.setVisibility(View.VISIBLE);
										selectedIds = new StringBuffer();
										for (int i = 0; i < selectedBooks.size(); i++) {
											// Each bid is followed by a comma, so bids 12 and 34
											// give "12,34,"; a null bid appends the text "null",
											// because StringBuffer.append of a null String writes
											// that literal.
											selectedIds.append(selectedBooks.get(i).getBid() == null ? null : selectedBooks.get(i).getBid() + ",");
										}
										// The flag is set as soon as the removal starts, before
										// the server result is known.
										HomeFragment.pendingAction = 1;
										// The request runs off the main thread; its outcome comes
										// back as code 5 or code 2.
										new Thread() {
											public void run() {

												removeFavoriteBooks(selectedIds.toString());
											}
										}.start();
									}
								}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();

						alert.show();
					}
				}

			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Every message hides the progress bar, so the hide calls inside the cases repeat
				// it.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {

				case 1:
					// Binding happens here rather than in onCreate because books only holds data
					// once the loader thread has finished.
					adapter.setBooks(books);
					adapter.notifyDataSetChanged();
					gridView.setAdapter(adapter);

					break;

				case 2:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DelectFavoriteBooksActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DelectFavoriteBooksActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// Removes by object from the shared list; clearBooks then forgets the
					// position-keyed ticks, so positions that shift after removal keep no stale
					// ticks.
					for (int i = 0; i < selectedBooks.size(); i++) {
						books.remove(selectedBooks.get(i));
					}
					adapter.clearBooks();
					adapter.notifyDataSetChanged();
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);

					Toast.makeText(DelectFavoriteBooksActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

					selectedBooks.clear();

					break;
				case 6:
					adapter.notifyDataSetChanged();
					break;

				case 7:
					progressBar.setVisibility(View.GONE);
					break;

				}

			}
		};

		// The first load runs on a worker thread started after the handler above is in place.
		new Thread() {
			public void run() {
				loadFavoriteBooks();
			}
		}.start();

		adapter.clearBooks();
		}



		/**
		 * Runs on a worker thread: a parser error gives code 2, a non-empty list gives code 1, and
		 * an empty list gives code 3 with a not-found message.
		 */
		public void loadFavoriteBooks() {
		String url;

		listParser = new BookListParser2();
		url = "http://books.example/index.php/api2/bookroom/lover/list?fmt=xml";

		Network.getNetwork(this).httpGetUpdate(url, listParser, this);

		ErrorInfo info = listParser.getErrorInfo();
		if (info != null) {
			sendMessage(2, info.getMessage());
		} else {
			if (listParser.getBooks().size() > 0) {
				books = listParser.getBooks();
				sendMessage(1, null);

			} else {
				sendMessage(3, getString(R.string.cannotfind));
			}
		}
	}

	/**
	 * bookIds goes into the bid query parameter exactly as built, trailing comma included. The
	 * result counts as success only when it is numeric, non-empty and greater than zero, so "3"
	 * gives code 5 while "0" or a non-numeric result gives code 2.
	 */
	public void removeFavoriteBooks(String bookIds) {
		String url;

		url = "http://books.example/index.php/api2/bookroom/lover/remove?bid=" + bookIds + "&fmt=xml";

		RemoveFavoriteParser removeParser = new RemoveFavoriteParser();

		Network.getNetwork(this).httpGetUpdate(url, removeParser, this);
		ErrorInfo info = removeParser.getErrorInfo();

		if (info != null) {
			sendMessage(2, info.getMessage());
		} else {
			if (isNumeric(removeParser.getResult())) {
				if (removeParser.getResult() != null && !"".equals(removeParser.getResult())) {
					if (Integer.parseInt(removeParser.getResult()) > 0) {
						sendMessage(5, getString(R.string.remove_favorite_booksall));
					} else {
						sendMessage(2, getString(R.string.remove_favorite_books_wrong));
					}
				} else {
					sendMessage(2, getString(R.string.remove_favorite_books_wrong));
				}
			} else {
				sendMessage(2, getString(R.string.remove_favorite_books_wrong));
			}

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause so the analytics agent sees each period the screen is in
		// front.
		TCAgent.onResume(this);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	/**
	 * Grid adapter that tracks ticked cells by position in selectedViews and mirrors the ticked
	 * books into the activity's selectedBooks.
	 */
	class FavoriteBookAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ScanBook> books;

		private HashMap<Integer, View> selectedViews = new HashMap<Integer, View>();

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public FavoriteBookAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position stays -1 when the view carries no Integer position tag.
					int position = -1;
					Object tag = v.getTag(R.string.position_tag);
					if (tag instanceof Integer) {
						position = (Integer) tag;
					}

					// A second tap on the same position unticks it and removes the book from
					// selectedBooks by equality.
					if (selectedViews.containsKey(position)) {
						selectedViews.remove(position);
						selectedBooks.remove(getBook(position));
						((ImageView) v.findViewById(R.id.choose)).setVisibility(View.GONE);

					} else {

						selectedViews.put(position, v);
						selectedBooks.add(getBook(position));
						((ImageView) v.findViewById(R.id.choose)).setVisibility(View.VISIBLE);

					}

				}
			};
		}

		/**
		 * A null argument is ignored and the current list kept; the list is stored by reference,
		 * not copied.
		 */
		public void setBooks(ArrayList<ScanBook> books) {
			if (books != null)
				this.books = books;
		}

		/**
		 * Only clears the tick state; the book list itself is left as it is.
		 */
		public void clearBooks() {
			selectedViews.clear();
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		public ScanBook getBook(int position) {
			// Returns null only when no list has been set; an out-of-range position throws, as
			// ArrayList.get does.
			return books != null ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			if (convertView == null) {
				view = inflater.inflate(R.layout.myclass_item, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Listener and position tag are reset on every bind because recycled views move
			// between positions.
			view.setOnClickListener(itemClickListener);
			view.setTag(R.string.position_tag, position);
			holder.markView.setVisibility(View.VISIBLE);

			holder.nameText.setText(getBook(position).getName());

			String covUrl = getBook(position).getUrl();

			// Empty, null or placeholder cover URLs show the default cover with the book name over
			// it instead of loading an image.
			if ("".equals(covUrl) || covUrl == null
					|| "http://books.example/assets/books/none.png".equals(covUrl)) {
				holder.bookNameText.setText(getBook(position).getName());
				holder.noCoverBg.setVisibility(View.VISIBLE);
				holder.coverImage.setImageResource(R.mipmap.book_default_corver);

			} else {
				holder.noCoverBg.setVisibility(View.GONE);
				imageloader.displayImage(covUrl, holder.coverImage, displayOptions);
			}

			// Tick visibility is restored from selectedViews so a recycled view does not carry
			// another position's tick.
			if (selectedViews.containsKey(position)) {
				holder.chooseImage.setVisibility(View.VISIBLE);
			} else {
				holder.chooseImage.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Loading, empty-URI and failed loads all show the default cover; images are cached in
		 * memory and on disk and decoded as RGB_565.
		 */
		protected DisplayImageOptions displayOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(R.mipmap.book_default_corver)
				.showImageForEmptyUri(R.mipmap.book_default_corver).showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

		/**
		 * Caches a cell's child views, found once per inflated view and reused through the view's
		 * default tag.
		 */
		class ViewHolder {
			private TextView bookNameText;
			private TextView nameText;

			private View noCoverBg;
			private View markView;

			private ImageView coverImage;
			private ImageView chooseImage;

			public ViewHolder(View view) {
				markView = view.findViewById(R.id.mark);

				coverImage = (ImageView) view.findViewById(R.id.picim);
				nameText = (TextView) view.findViewById(R.id.picname);

				chooseImage = (ImageView) view.findViewById(R.id.choose);

				bookNameText = (TextView) view.findViewById(R.id.book_detail_iv_bookname);
				noCoverBg = view.findViewById(R.id.book_detail_iv_nocover_bg);

			}
		}

		private View.OnClickListener itemClickListener;
	}

}
