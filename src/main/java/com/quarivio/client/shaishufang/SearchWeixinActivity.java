/*
 * A search-entry screen that suggests names while the user types and opens the result screen for
 * the chosen text. Each edit of two or more characters starts a worker thread that calls
 * fetchSuggestions. That method runs a blocking request, stores the parsed list in suggestions and
 * posts code 1, 2 or SEND_MESSAGE through sendMessage to the handler built in onCreate. The
 * handler then shows or hides the suggestion list, or shows an error toast. Tapping a suggestion
 * or pressing Enter goes through startSearch, which passes the input text to
 * SearchWeixinResultActivity.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.SuggestParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索图书页面
 *
 */
public class SearchWeixinActivity extends BaseActivity {

	/**
	 * 输入联想词时的联动列表容器
	 */
	View nameListContainer;

	/**
	 * 联动列表
	 */
	private ListView suggestList;

	/**
	 * 获取用户输入的书名或者ISBN
	 */
	private EditText searchInput;

	private ImageView cancelButton;

	/**
	 * 删除用户输入的书名或者ISBN
	 */
	private ImageView clearButton;

	/**
	 * 从服务器端获取的联想词列表或者搜索的结果列表
	 */
	ArrayList<String> suggestions = new ArrayList<String>();

	/**
	 * While true, text edits are handled. A suggestion tap sets it false so that its own setText
	 * skips the fetch once, and afterTextChanged then sets it back to true.
	 */
	boolean suppressTextWatcher = true;

	/**
	 * Enter fires onKey for both key-down and key-up, so startSearch runs twice per press. This
	 * flag lets only the first launch through, and onResume clears it.
	 */
	boolean searchStarted = false;

	private boolean searching = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_inputsearch);
		findViewById(R.id.scan_top).setVisibility(View.GONE);

		searchInput = (EditText) findViewById(R.id.book_search_et);
		clearButton = (ImageView) findViewById(R.id.book_search_close_icon);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除搜索输入
				searchInput.setText("");

				clearButton.setVisibility(View.GONE);
				nameListContainer.setVisibility(View.GONE);
			}
		});
		searchInput.setHint("输入书名/书名首字母");

		nameListContainer = findViewById(R.id.nameListView);
		nameListContainer.setVisibility(View.GONE);
		suggestList = (ListView) findViewById(R.id.nameList);
		suggestList.setCacheColorHint(Color.TRANSPARENT);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 在联动列表上点击
				nameListContainer.setVisibility(View.GONE);

				// A tap whose position is past the current list size is ignored, since a worker
				// thread may have replaced the list meanwhile.
				if (suggestions.size() > position) {
					suppressTextWatcher = false;
					searchInput.setText(suggestions.get(position));
					startSearch();
				}
			}
		});

		// The cursor stays hidden until the field is touched; the touch listener shows it again.
		searchInput.setCursorVisible(false);
		cancelButton = (ImageView) findViewById(R.id.book_search_cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消图书搜索
				finish();
			}
		});
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 用户点击回车键的处理
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					startSearch();
				}
				// Returning false leaves the key to the EditText's own handling as well.
				return false;
			}
		});
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 用户选中要输入的搜索
				cancelButton.setVisibility(View.VISIBLE);
				searchInput.setCursorVisible(true);
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (suppressTextWatcher) {
					final String text = s.toString();
					if (text == null || "".equals(text)) {
						clearButton.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.VISIBLE);
						// One character clears and hides the list; two or more start a fetch. For
						// example, "a" hides the list and "ab" requests suggestions for "ab".
						if (text.length() > 1) {
							if (suggestions.size() > 0) {
								suggestions.clear();
							}

							// The request blocks, so it runs on its own thread and reports back
							// only through handler messages.
							Thread thread = new Thread() {
								public void run() {
									fetchSuggestions(text);
								}
							};
							thread.start();
						} else {
							if (suggestions.size() > 0) {
								suggestions.clear();
							}

							nameListContainer.setVisibility(View.GONE);
						}
					}
				} else {
					suppressTextWatcher = true;
				}
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1 wraps each suggestion in a map under the key "name", which the adapter
				// binds to the manul_book_name view.
				case 1:
					// 显示查询结果的联想词
					ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < suggestions.size(); i++) {
						HashMap<String, String> userMap = new HashMap<String, String>();
						userMap.put("name", suggestions.get(i));
						arrayList.add(userMap);
					}
					SimpleAdapter listAdapter = new SimpleAdapter(
							SearchWeixinActivity.this, arrayList,
							R.layout.manual_input_item,
							new String[] { "name" },
							new int[] { R.id.manul_book_name });
					listAdapter.notifyDataSetChanged();
					suggestList.setAdapter(listAdapter);
					nameListContainer.setVisibility(View.VISIBLE);

					break;
				case 2:
					nameListContainer.setVisibility(View.GONE);
					break;
				// SEND_MESSAGE carries the server's error text in msg.obj.
				case SEND_MESSAGE:
					Toast.makeText(SearchWeixinActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 打开查询结果的Activity
	 */
	public void startSearch() {
		if (!searchStarted) {
			if (searchInput.getText().toString() == null
					|| "".equals(searchInput.getText().toString())) {
				Toast.makeText(this, "请先输入查询的书房名或者昵称", Toast.LENGTH_SHORT).show();
			} else {
				searchStarted = true;

				Intent intent = new Intent(SearchWeixinActivity.this,
						SearchWeixinResultActivity.class);
				intent.putExtra("shaishufang.weixinsearch",
						searchInput.getText().toString());
				startActivity(intent);
			}
		}
	}

	/**
	 * 联想词服务
	 *
	 * @param keywords
	 *            用户输入的查询或者ISBN，联想词服务将根据此关键字查询到合适的搜索结果
	 */
	public void fetchSuggestions(String keywords) {
		// The single-argument URLEncoder.encode uses the platform default charset, and the keyword
		// is trimmed before encoding.
		String requestURL = "http://bookroom.example/index.php/api2/suggest?text="
				+ URLEncoder.encode(keywords.trim());

		SuggestParser parser = new SuggestParser();
		Network.getNetwork(this).httpGetUpdate(requestURL, parser, this);


		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(SEND_MESSAGE, error.getMessage());
		} else if (parser.getSuggestions() != null && parser.getSuggestions().size() > 0) {
			// The list reference is replaced rather than filled in, and the UI thread reads it
			// when message 1 arrives.
			suggestions = parser.getSuggestions();
			sendMessage(1, null);
		} else {
			sendMessage(2, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the result screen allows a new search to be launched.
		searchStarted = false;
	}
}
