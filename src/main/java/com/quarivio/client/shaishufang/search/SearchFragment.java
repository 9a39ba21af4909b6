/*
 * Fragment for the book search screen, acting as the view half of a presenter contract. It reads
 * the keyword and the room-or-all scope from its widgets and passes user actions (enter key, text
 * edits, scope toggles, suggestion taps, scrolling near the end) to the presenter. It then draws
 * what the presenter sends back: results, suggestions, empty state and errors. A scan button opens
 * the camera scanner after a runtime permission check, and the scanner's result code picks the
 * next screen to open. The presenter must be set through setPresenter before onResume, because
 * onResume and every listener call it.
 */
package com.quarivio.client.shaishufang.search;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity2;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ScanActivity2;
import com.quarivio.client.shaishufang.SearchWebViewActivity;
import com.quarivio.client.shaishufang.adapter.BaseRecyclerAdapter;
import com.quarivio.client.shaishufang.fragment.BaseFragment;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.search.add.SuggestAdapter;
import com.quarivio.client.shaishufang.ssfocr.RecentBooksFragment;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.util.ArrayList;

/**
 * 搜索书籍的页面
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, SearchContract.SearchView {
	private static final String TAG = SearchFragment.class.getSimpleName();

	/**
	 * Host activity cast in onAttach and cleared in onDetach; nothing else in this class reads it.
	 */
	private OnFragmentInteractionListener listener;

	private String uid;
	/**
	 * Set from the "from" argument; when it equals RecentBooksFragment's simple name, the scan
	 * button stays hidden.
	 */
	private String fromSource;
	private EditText searchEditText;
	private View clearView;
	private SearchResultAdapter bookAdapter;
	private RecyclerView resultList;
	private View emptyView;

	private RadioButton roomRadio;

	private RadioButton allRadio;

	private View scanView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Injected through setPresenter and not created here; a null value would fail at the first
	 * onResume.
	 */
	SearchContract.SearchPresenter presenter;

	private SuggestAdapter suggestAdapter;
	private RecyclerView suggestList;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the presenter is started again each time
		// the screen returns.
		presenter.start();
	}

	@Override
	public void loadData() {
	}

	/**
	 * Has no methods, but onAttach throws unless the host context implements it.
	 */
	public interface OnFragmentInteractionListener {
	}

	/**
	 * The "uid" and "from" keys written here are the ones onCreate reads back.
	 */
	public static SearchFragment newInstance(String uid, String from) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("from", from);
		fragment.setArguments(args);
		return fragment;
	}

	public SearchFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, uid and fromSource stay null, and the fromSource equality checks then
		// act as if the screen was not opened from recent books.
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
			fromSource = getArguments().getString("from");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		resultList = (RecyclerView) view.findViewById(R.id.rvList);
		// Three-column vertical grid; the spacing decoration below is given the same span count of
		// 3 so the gaps line up with the columns.
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		resultList.setLayoutManager(layoutManager);
		SpaceItemDecoration itemDecoration = new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_10), 3);
		resultList.addItemDecoration(itemDecoration);

		bookAdapter = new SearchResultAdapter(getActivity());
		bookAdapter.setFrom(fromSource);
		resultList.setAdapter(bookAdapter);
		resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Image loading is paused while the list moves and resumed once it settles; the
				// load-more check runs only in the settled state.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					imageLoader.resume();
					// Asks for more once the last visible item is within 15 of the end: with 60
					// items, position 45 or higher triggers it. With fewer than 15 items the
					// threshold is negative, so every settle calls loadMore and the presenter
					// decides whether more exists.
					if (layoutManager.findLastVisibleItemPosition() >= bookAdapter.getItemCount() - 15) { //加载更多
						presenter.loadMore(uid);
					}
				} else {
					imageLoader.pause();
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(this);
		searchEditText = (EditText) view.findViewById(R.id.etSearch);
		clearView = view.findViewById(R.id.ivClear);
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(this);

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter searches, so one press searches once; returning
				// false lets the edit text still handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					presenter.search(uid, false);
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while text exists; this also runs for setText calls in
				// clearSearch and on suggestion taps, so those reach presenter.onKeywordChanged
				// too.
				if (TextUtils.isEmpty(s)) {
					clearView.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.VISIBLE);
				}

				presenter.onKeywordChanged();
			}
		});

		emptyView = view.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		// Pull-to-refresh is turned off; the layout only serves as a busy indicator toggled by
		// onUserInvisible and onUserVisible.
		refreshLayout.setEnabled(false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
					android.R.color.holo_orange_light, android.R.color.holo_green_light);
		} else {
			refreshLayout.setColorSchemeResources(R.color.toolbar_bg_green);
		}

		// One listener serves both scope buttons and acts only on the button becoming checked, so
		// each toggle runs a single search. These searches pass true, while the Enter key and
		// suggestion taps pass false.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
					case R.id.rbSearchRoom:
						SSFLog.i(TAG, "rbSearchRoom-checked-" + isChecked);
						if (isChecked) {
							SSFLog.i(TAG, "rbSearchRoom-checked-2-" + buttonView.isChecked());
							// Keeps the room button checked so isRoomSearch, which the presenter
							// reads, reports room scope. The hint changes only while attached,
							// because getResources needs an attached fragment.
							roomRadio.setChecked(true);
							presenter.search(uid, true);
							if (isAdded()) {
								searchEditText.setHint(getResources().getString(R.string.searchbookname_author_in_room));
							}
						}
						break;
					case R.id.rbSearchAll:
						SSFLog.i(TAG, "rbSearchAll-checked-" + isChecked);
						if (isChecked) {
							SSFLog.i(TAG, "rbSearchRoom-checked-2-" + roomRadio.isChecked());
							// Unchecking the room button is what makes isRoomSearch return false
							// for an all-books search.
							roomRadio.setChecked(false);
							presenter.search(uid, true);
							if (isAdded()) {
								searchEditText.setHint(getResources().getString(R.string.search_books_all));
							}
						}
						break;

				}
			}
		};
		roomRadio = (RadioButton) view.findViewById(R.id.rbSearchRoom);
		roomRadio.setOnCheckedChangeListener(listener);
		allRadio = (RadioButton) view.findViewById(R.id.rbSearchAll);
		allRadio.setOnCheckedChangeListener(listener);


		scanView = view.findViewById(R.id.ivScan);

		// Scanning is hidden when the screen was opened from the recent-books fragment; the click
		// listener is still attached either way.
		if (RecentBooksFragment.class.getSimpleName().equals(fromSource)) {
			scanView.setVisibility(View.GONE);
		}
		scanView.setOnClickListener(this);

		int windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// A jump of more than a quarter of the screen height in the container's bottom edge is
		// treated as the keyboard opening or closing. On a 1920-pixel screen the threshold is 480,
		// so a bottom edge moving from 1800 to 1000 (shrinking by 800) shows the cursor.
		final int quarterScreenHeight = windowHeight / 4;
		view.findViewById(R.id.rlContainer).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (oldBottom - bottom > quarterScreenHeight) {
					SSFLog.i(TAG, "up");
					searchEditText.setCursorVisible(true);
				} else if (bottom - oldBottom > quarterScreenHeight) {
					SSFLog.i(TAG, "down");
					searchEditText.setCursorVisible(false);
				}
			}
		});

		initSuggestView(view);

		// Runs last, after every view is found, and focuses the search field so typing can begin
		// at once.
		showKeyboard();
	}

	private void initSuggestView(View view) {
		suggestList = (RecyclerView) view.findViewById(R.id.rvSuggestList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		suggestList.setLayoutManager(layoutManager);
		suggestAdapter = new SuggestAdapter(getActivity());
		suggestList.setAdapter(suggestAdapter);
		suggestAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				SSFLog.i(TAG, "position-" + position);
				// The clicked row carries its suggestion text as a view tag; rows whose tag is not
				// a String are ignored.
				Object object = view.getTag(R.id.tag_view_object);
				if (object instanceof String) {
					String key = (String) object;
					// Set before setText because setText fires afterTextChanged, which calls
					// onKeywordChanged; the presenter already knows the text came from a
					// suggestion at that point.
					presenter.setFromSuggestion(true);
					searchEditText.setText(key);//搜索结果的关键字
					presenter.search(uid, false);
				}
			}
		});


	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			// Any host context that does not implement the interface fails fast at attach time.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void setPresenter(SearchContract.SearchPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvCancel:
				getActivity().onBackPressed();
				break;
			case R.id.ivScan:
				startScan();
				break;
			case R.id.ivClear:
				clearSearch();
				break;
		}
	}


	/**
	 * If the camera permission is missing and no rationale is due, an explanatory dialog is shown
	 * and the request is made from its confirm button. If a rationale is due, the request is made
	 * directly. Request code 0 matches the case handled in onRequestPermissionsResult.
	 */
	private void startScan() {
		int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
		if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.permisson_camera_notice));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
					}
				});
				builder.show();
			} else {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
				SSFLog.i(TAG, "location is deny");
			}
		} else {
			Intent intent = new Intent();// 扫描二维码
			intent.setClass(getActivity(), ScanActivity2.class);
			// Request code 10050 marks scanner results for onActivityResult.
			startActivityForResult(intent, 10050);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		SSFLog.i(TAG, "onRequestPermissionsResult");
		switch (requestCode) {
			case 0: {
				// A cancelled request arrives with empty grantResults and matches neither branch,
				// so nothing happens.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//请求权限成功
					Intent intent = new Intent(getActivity(), ScanActivity2.class);
					intent.setAction("com.google.zxing.client.android.SCAN");
					startActivityForResult(intent, 10050);
				} else if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_DENIED) {

					// A denial does not open the scanner; the camera notice is shown instead.
					if (isAdded()) {
						Toast.makeText(getActivity(), getString(R.string.permisson_camera_notice), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onUserInvisible() {
		// Shows the refresh spinner; onUserVisible below hides it.
		refreshLayout.setRefreshing(true);
	}

	public void onUserVisible() {
		refreshLayout.setRefreshing(false);
	}

	public void clearSearch() {
		// Clearing the text fires afterTextChanged, which hides the clear icon and notifies the
		// presenter before the list and empty view are reset.
		searchEditText.setText("");
		// Passing null hides the result list and empties the adapter.
		showBooks((ArrayList<BookModel>) null);
		if (!RecentBooksFragment.class.getSimpleName().equals(fromSource)) {
			scanView.setVisibility(View.VISIBLE);
		}
		showKeyboard();
		showEmpty(false, null);
	}

	@Override
	public String getKeyword() {
		// Returns the raw text, untrimmed; an empty field gives an empty string.
		return searchEditText.getText().toString();
	}

	@Override
	public boolean isRoomSearch() {
		return roomRadio.isChecked();
	}

	@Override
	public void showError(String msg) {
		new UpdatePopupWindow(getActivity()).updateFailed(msg);
	}

	@Override
	public void appendBooks(ArrayList<BookModel> books) {
		// Adds to the existing list rather than replacing it, for load-more pages.
		bookAdapter.addBooks(books);
		bookAdapter.notifyDataSetChanged();
	}

	@Override
	public void showBooks(ArrayList<BookModel> books) {
		// A null or empty list hides the result view, yet the adapter still receives the value, so
		// it must accept null.
		if (books == null || books.size() < 1) {
			resultList.setVisibility(View.GONE);
		} else {
			resultList.setVisibility(View.VISIBLE);
		}
		bookAdapter.setBooks(books);
		bookAdapter.notifyDataSetChanged();
	}

	@Override
	public void showEmpty(boolean show, String msg) {
		if (show) {
			TextView emptyView2 = (TextView) emptyView.findViewById(R.id.tvEmpty);
			ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.ivEmpty);
			ivEmpty.setImageResource(R.mipmap.empty_search);
			emptyView.setVisibility(View.VISIBLE);
			// The msg argument is not used; the text shown depends only on the selected scope.
			if (roomRadio.isChecked()) {//暂时不用msg，先使用文字
				emptyView2.setText("家中藏书没有符合条件的结果");
			} else {
				emptyView2.setText("没有符合条件的结果");
			}

		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideKeyboard() {
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
	}

	public void showKeyboard() {
		searchEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void scrollToTop() {
		// Scrolls only when there is more than one item.
		if (bookAdapter.getItemCount() > 1) {
			resultList.scrollToPosition(0);
		}
	}

	@Override
	public void showAllDataLoaded() {
		if (isAdded()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.all_data_success), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateScanVisibility() {//展示搜索结果列表隐藏扫描，清空搜索列表显示扫描
		// While attached, the scan button always ends up hidden: the first check hides it for the
		// recent-books source, and the second hides it whenever it is visible.
		if (isAdded()) {
			if (RecentBooksFragment.class.getSimpleName().equals(fromSource)) {
				scanView.setVisibility(View.GONE);
			}

			if (scanView.getVisibility() == View.VISIBLE) {
				scanView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showSuggestions(ArrayList<String> suggestions) {
		// Suggestions and results take turns on screen: the result list is hidden here, and
		// hideSuggestions shows it again.
		if (suggestList.getVisibility() != View.VISIBLE) {
			suggestList.setVisibility(View.VISIBLE);
		}
		// The adapter gets the current keyword along with the list.
		suggestAdapter.setKeyword(getKeyword());
		suggestAdapter.setSuggestions(suggestions);
		suggestAdapter.notifyDataSetChanged();
		resultList.setVisibility(View.GONE);
	}

	@Override
	public void hideSuggestions() {
		if (suggestList.getVisibility() != View.GONE) {
			suggestList.setVisibility(View.GONE);
		}
		// Clears the adapter's data as well as hiding the view, so stale suggestions do not
		// reappear.
		suggestAdapter.setSuggestions((ArrayList<String>) null);
		suggestAdapter.notifyDataSetChanged();
		resultList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "requestCode--" + requestCode);
		SSFLog.i(TAG, "resultCode--" + resultCode);

		// Results with no data intent are dropped completely, including the super call.
		if (data != null) {
			switch (requestCode) {
				// Handles only the scanner request. Its result code picks the target: 10020 opens
				// book detail from a book object, 10040 opens detail from a bid, 10050 opens a URL
				// in the web view, and 10030 opens another user's home. Each path finishes the
				// host activity, and unknown codes do nothing.
				case 10050: {
					Intent intent = new Intent();
					BookModel book;
					String bid;
					String url;
					// This local uid hides the field of the same name; the 10030 branch uses the
					// value returned by the scanner.
					String uid;
					switch (resultCode) {
						case 10020:
							book = (BookModel) data.getSerializableExtra("book");
							// A missing book object leaves the search screen open and skips the
							// super call.
							if (book == null) {
								return;
							}
							intent.setClass(getActivity(), NewBookDetailActivity.class);
							intent.putExtra("bid", book.getBid());//跳转到详情页面
							intent.putExtra("book", book);
							startActivity(intent);
							getActivity().finish();
							break;
						case 10040:
							bid = data.getStringExtra("bid");//跳转到详情页面
							intent.setClass(getActivity(), NewBookDetailActivity.class);
							intent.putExtra("bid", bid);
							startActivity(intent);
							getActivity().finish();

							break;
						case 10050:
							url = data.getStringExtra("url");
							intent.setClass(getActivity(), SearchWebViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							getActivity().finish();
							break;
						case 10030:
							uid = data.getStringExtra("uid");
							intent.setClass(getActivity(), OthersHomeActivity2.class);
							// The user home screen reads the id under the "shaishufang.uid" key,
							// not plain "uid".
							intent.putExtra("shaishufang.uid", uid);
							startActivity(intent);
							getActivity().finish();
							break;

					}
					break;
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
