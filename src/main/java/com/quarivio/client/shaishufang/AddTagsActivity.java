/*
 * Lets the user pick tags for a book from a server-fetched list, then submits only what changed
 * compared with the tags passed in. fetchTags loads up to 100 tags. showTags then builds one flat
 * list on a worker thread: a "recent" section of the first five fetched tags, followed by an "all"
 * section sorted by pinyin initial with letter header rows. It hands that list to the adapter and
 * alphabet index on the UI thread. Each toggle path updates selectedNames, selectedTags, the row
 * flags and the tag group view together. On confirm, submitChanges compares selectedNames with
 * originalNames, calls the remove and add endpoints, and finishes with result code 1001 once both
 * are done.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.TagListAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.NetConnection;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.AlphabetIndexView;
import com.quarivio.client.shaishufang.view.PinYinHelper;
import com.quarivio.client.shaishufang.view.TagsGroupView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

/**
 * 添加标签界面
 */
public class AddTagsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;// 标签列表

	private TagListAdapter adapter;// 标签列表适配器

	private AlphabetIndexView indexView;// 字母表索引

	private TagsGroupView tagsGroupView;// 显示标签的控件

	/**
	 * Names are the selection key: toggling, removal and the submit diff all test membership by
	 * name.
	 */
	private List<String> selectedNames;// 选中的标签名集合

	/**
	 * Tag objects returned to the caller under "tags" when submission finishes.
	 */
	private ArrayList<TagModel> selectedTags;// 选中的标签集合

	/**
	 * Letters that got a header row, in A–Z order, with "#" in front when the first sorted tag
	 * starts with a number; fed to the alphabet index.
	 */
	private List<String> indexList;

	/**
	 * Every row the list shows, title and header rows included; onItemClick reads it by position,
	 * so it must stay the same list the adapter holds.
	 */
	private ArrayList<TagModel> allTags;// 全部标签集合

	/**
	 * Tags passed in by the caller; they seed originalNames and selectedNames and are drawn in the
	 * tag group once the list is built.
	 */
	private List<TagModel> initialTags;// 初始标签

	/**
	 * Sent as "bids" by addTags and as "bid" by removeTags.
	 */
	private String bid;// 对应的图书ID
	
    private View progressBar;
	
	/**
	 * Used for the add request only when bid is null.
	 */
	private String bids = null;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tags_old);
		// 添加动画
		overridePendingTransition(R.anim.activity_enter_from_bottom,
				0);
		
		selectedTags = new ArrayList<TagModel>();
		// 初始化控件
		initViews();
		// 读取传过来的数据
		readIntentExtras();
	}

	public void initViews() {
		// 初始化标题栏
		initTitleBar();
        tagsGroupView = (TagsGroupView) findViewById(R.id.tags_group_view);
        // Hidden until there is a selection; readIntentExtras shows it when initial tags exist,
        // and updateTagsGroupVisibility keeps it in step afterwards.
        tagsGroupView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar1);

		listView = (ListView) findViewById(R.id.lvIcons);
		indexView = (AlphabetIndexView) findViewById(R.id.alphabetIndexView);
		indexView.setTvAlphabet((TextView) findViewById(R.id.tvAlphbet));
		adapter = new TagListAdapter(this, getLayoutInflater());
		listView.setAdapter(adapter);
		indexView.setListView(listView);
		listView.setOnItemClickListener(this);

		// Tapping a word deselects it: the name leaves the group and selectedNames, and the first
		// row in allTags with that name is cleared; recent and sorted rows share the same TagModel
		// object, so clearing one clears both.
		tagsGroupView.setOnWordClickListener(new TagsGroupView.OnWordClickListener() {
			@Override
			public void onWordClicked(View view) {
				String tagName = ((TextView) view).getText().toString();
				tagsGroupView.removeTagByName(tagName );
				// 取消ListView的tag选中效果
				for (TagModel tag : allTags) {
					if (tagName.equals(tag.getName())) {
						selectedNames.remove(tagName);
						selectedTags.remove( tag);
						tag.setHasSelected(false);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				updateTagsGroupVisibility();
			}
		});
		// 监听显示标签区域的标签的移除事件
		tagsGroupView.setOnTagRemoveListener(new TagsGroupView.OnTagRemoveListener() {
			@Override
			public void OnTagRemove(View view) {
				TagModel tag = (TagModel) view.getTag();
				if (tag != null) {
					tagsGroupView.removeTag(tag);
					// 取消ListView的tag选中效果
					for (TagModel tagModel : allTags) {
						if (tag.getName().equals(tagModel.getName())) {
							selectedNames.remove(tag.getName());
							selectedTags.remove(tagModel);
							tagModel.setHasSelected(false);
							adapter.notifyDataSetChanged();
							break;
						}
					}
					updateTagsGroupVisibility();
				}
			}
		});
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView text = (TextView) findViewById(R.id.includeTvTitle);
		text.setText("贴标签");

		ImageView imageView = (ImageView) findViewById(R.id.ivBack);
		imageView.setImageResource(R.mipmap.icon_close_x);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 对号按钮，提交更改
		imageView = (ImageView) findViewById(R.id.ivUpdate);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.mipmap.icon_close_y);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(AddTagsActivity.this, "A01060120");
				submitChanges();
			}
		});
		// 搜索标签
		findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(AddTagsActivity.this, "A01060119");
				Intent intent = new Intent();
				intent.setClass(AddTagsActivity.this,
						SearchTagsActivity.class);
				// 搜索过滤需要的标签
				intent.putExtra("tags", fetchedTags);
				// The request code is not checked in onActivityResult; only the result code
				// decides handling.
				startActivityForResult(intent, 100);
			}
		});
	}

	// 从网络获取到的所有可用标签
	private ArrayList<TagModel> fetchedTags = new ArrayList<TagModel>();
	/**
	 * Completion flags for the two requests; a side with nothing to send counts as done up front,
	 * and whichever callback finds the other flag already set returns the result and finishes.
	 */
	boolean addDone = false;
	boolean removeDone = false;

	/**
	 * 提交更改
	 */
	protected void submitChanges() {
		// Diff example: original [A, B], selected [B, C]; B is in both, so it is dropped from both
		// lists, leaving selectedNames [C] to add and originalNames [A] to delete. Both lists are
		// changed in place.
		StringBuffer deletedTagNames = new StringBuffer();
		StringBuffer addedTagNames = new StringBuffer();
		List<String> deleted = new ArrayList<String>();
		for (String tagName : originalNames) {
			if (selectedNames.contains(tagName)) {
				selectedNames.remove(tagName);
				deleted.add(tagName);
			}
		}
		// 删除未被改变的
		originalNames.removeAll(deleted);
		// 被选中的tag
		for (int i = 0; i < selectedNames.size(); i++) {
			// Joins with commas and none after the last: [C, D] gives "C,D".
			addedTagNames.append(selectedNames.get(i));
			if (i < selectedNames.size() - 1) {
				addedTagNames.append(",");
			}
		}
		// 被取消选中的tag
		for (int i = 0; i < originalNames.size(); i++) {
			deletedTagNames.append(originalNames.get(i));
			if (i < originalNames.size() - 1) {
				deletedTagNames.append(",");
			}
		}
		String delete = deletedTagNames.toString();
		String add = addedTagNames.toString();
		SSFLog.i("AddTagsActivity", "删除:" + delete);
		SSFLog.i("AddTagsActivity", "增加:" + add);

		if (delete == null || delete.length() <= 0) {
			// 删除为空
			removeDone = true;
		}

		if (add == null || add.length() <= 0) {
			addDone = true;
		}

		// Both strings empty means nothing changed, so no request is made and the screen closes
		// without setting a result.
		if (addDone && removeDone) {
			// 无改变
			Toast.makeText(getApplicationContext(),
					"未修改标签", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}else {
			// Only the non-empty side sends a request; the empty side returns at once, its flag
			// already set above.
			removeTags(delete);
			addTags(add);
		}
	}

	/**
	 * 添加标签到图书
	 */
	private void addTags(String tags) {
		if (tags == null || tags.length() <= 0) {
			return;
		}
		showProgress(true);
		RequestParams params = new RequestParams();
		// bid takes priority; bids goes under the same key only when no single bid was passed.
		if( bid!=null ){
			params.add("bids", bid);
		}else if( bids!=null ){
			params.add("bids", bids);
		}
		params.add("tags", tags);
		params.add("fmt", "json");
		HttpUtils.get(this, "/api2/tags/books/add", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						BaseModel<CountResult> result = JsonUtils.fromJson(
								response,
								new TypeToken<BaseModel<CountResult>>() {
								});
						// Completion below does not depend on the code or the count.
						if ("10000".equals(result.getCode())) {
							CountResult add = result.getResult();
							if (add.getCount() > 0) {
								// 添加成功
							}
						}
						// Finishing waits for removeDone; when removal had nothing to send,
						// submitChanges already set it, so this callback alone finishes.
						addDone = true;
						if (removeDone) {
							Intent intent = new Intent();
							intent.putExtra("tags", selectedTags);
							setResult(1001, intent);
							AddTagsActivity.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(AddTagsActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 从图书上移除标签
	 */
	private void removeTags(String tags) {
		if (tags == null || tags.length() <= 0) {
			return;
		}
		showProgress(true);
		RequestParams params = new RequestParams();
		// Only bid is sent here; bids plays no part in removal.
		params.add("bid", bid);
		params.add("tags", tags);
		params.add("fmt", "json");
		HttpUtils.get(this, "/api2/tags/books/remove", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						showProgress(false);
						BaseModel<CountResult> result = JsonUtils.fromJson(
								response,
								new TypeToken<BaseModel<CountResult>>() {
								});
						if ("10000".equals(result.getCode())) {
							CountResult add = result.getResult();
							if (add.getCount() > 0) {
								// 移除成功
							}
						}
						// Mirror of the add callback: it finishes only when addDone is already
						// set.
						removeDone = true;
						if (addDone) {
							Intent intent = new Intent();
							intent.putExtra("tags", selectedTags);
							setResult(1001, intent);
							AddTagsActivity.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
						Toast.makeText(AddTagsActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Names the book had on entry; submitChanges reduces it to the names that were deselected.
	 */
	private List<String> originalNames = new ArrayList<String>();

	/**
	 * 读取传递过来的数据
	 */
	@SuppressWarnings("unchecked")
	private void readIntentExtras() {
		// selectedNames starts with the names of the tags passed in, so it matches originalNames
		// even before the tag list arrives.
		selectedNames = new ArrayList<String>();
		// 传入的已有标签
		initialTags = (ArrayList<TagModel>) getIntent().getSerializableExtra(
				"tags");
		// A non-empty initial list shows the group right away, before the fetched list arrives.
		if (initialTags != null && initialTags.size() > 0) {
			tagsGroupView.setVisibility(View.VISIBLE);
			for (TagModel tag : initialTags) {
				originalNames.add(tag.getName());
				selectedNames.add(tag.getName());
			}
		}
		// 图书ID
		bid = getIntent().getStringExtra("bid");
		// Both extras are read; which one is used is decided per request in addTags and
		// removeTags.
		bids = getIntent().getStringExtra("bids");
		SSFLog.i("AddTagsActivity", "bid" + bid);
		SSFLog.i("AddTagsActivity", "bids" + bids);
		// 获取全部标签的列表
		fetchTags();
	}

	/**
	 * 获取所有标签列表
	 */
	private void fetchTags() {
		if (!NetConnection.checkNet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"请检查网络链接", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress(true);
		// A single request for page 1 with page_size 100, so at most 100 tags are listed.
		HttpUtils.get(this, "/api2/tags/list?fmt=json&page_index=1&page_size=100",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						BaseModel<ArrayList<TagModel>> result = JsonUtils
								.fromJson(
										response,
										new TypeToken<BaseModel<ArrayList<TagModel>>>() {
										});
						// An unparsed response only clears the spinner.
						if (result == null) {
							showProgress(false);
							return;
						}
						if ("10000".equals(result.getCode())) {
							ArrayList<TagModel> tags = result.getResult();
							if (tags != null) {
								if (tags.size() < 1) {
									showProgress(false);
									Toast.makeText(AddTagsActivity.this,
											"暂无标签", Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									// Kept unsorted and without header rows for the search screen;
									// the spinner stays until showTags finishes on the UI thread.
									fetchedTags.addAll(tags);
									showTags(tags);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showProgress(false);
						Toast.makeText(getApplicationContext(),
								"请检查网络链接", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 把全部标签显示
	 */
	private void showTags(final ArrayList<TagModel> tags) {
		// A copy, so sorting and header insertion below do not reorder fetchedTags or the caller's
		// list.
		allTags = new ArrayList<TagModel>(tags);
		if (allTags == null || allTags.size() < 1) {
			return;
		}
		// Each initial tag still in selectedNames marks its row; if it is missing from the fetched
		// list, no row gets marked.
		if (initialTags != null) {
			for (TagModel temp : initialTags) {
				if (temp.getName() != null && temp.getName().length() >= 1
						&& selectedNames.contains(temp.getName())) {
					for (TagModel tag : allTags) {
						if (temp.getName().equals(tag.getName())) {
							tag.setHasSelected(true);
							break;
						}
					}
				}
			}
		}
		// 解析汉字首字母
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Recent rows are the first five tags in server order, taken before sorting; they
				// are the same objects that appear again in the sorted section.
				List<TagModel> recentTags = new ArrayList<TagModel>();

				// recentTags数据初始化
				for (int i = 0; i < allTags.size() && i < 5; i++) {
					recentTags.add(allTags.get(i));
					recentTags.get(i).setRecentTag(true);
				}

				SSFLog.i("PinYinHelper", "begin" + System.currentTimeMillis());
				// 将allTags排序
				List<String> changeCharBigs = new ArrayList<String>();
				// The comparator looks only at the first upper-case letter; Collections.sort is
				// stable, so tags sharing a letter stay in server order.
				Collections.sort(allTags, new TagPinyinComparator());

				// changeCharBigs is built parallel to allTags, one upper-case index string per
				// row.
				for (TagModel model : allTags) {
					// 标签的拼音
					String indexString = PinYinHelper.converterToIndex(model
							.getName());
					// 首字母转大写
					changeCharBigs.add(PinYinHelper.changeCharBig(indexString));
					model.setTagIndex(indexString);
				}

				indexList = new ArrayList<String>();
				// Example: changeCharBigs [A, B, B]. For A, index 0: a header goes in at 0 in both
				// lists, giving [A, A, B, B]. For B, index 2: row 1, the last A tag, gets type 4,
				// and a header goes in at 2. Inserting into changeCharBigs too keeps both lists
				// aligned for later letters.
				for (char c = 'A'; c <= 'Z'; c++) {
					String oneWord = String.valueOf(c);
					int index = changeCharBigs.indexOf(oneWord);
					if (index != -1) {
						indexList.add(String.valueOf(c));
						changeCharBigs.add(index, oneWord);
						TagModel tempTag = new TagModel();
						tempTag.setName(oneWord);
						tempTag.setType(TagModel.TYPE_ALPHABET);
						if (index > 0) {
							allTags.get(index - 1).setType(4);
						}
						allTags.add(index, tempTag);
					}
				}

				// Checked after the letter headers are in, so "#" is added only when row 0 is
				// still a tag whose name starts with a character isNumeric accepts.
				if (allTags.size() > 0
						&& allTags.get(0).getName().length() > 0
						&& isNumeric(String.valueOf(allTags.get(0).getName()
								.charAt(0)))) {
					indexList.add(0, "#");
					TagModel tempTag = new TagModel();
					tempTag.setName("#");
					tempTag.setType(TagModel.TYPE_ALPHABET);
					allTags.add(0, tempTag);
				}

				TagModel tempTag = new TagModel();
				tempTag.setName("全部");
				tempTag.setType(TagModel.TYPE_TITLE);
				allTags.add(0, tempTag);

				// The "最近" title is skipped when the first recent tag is itself named that.
				if (recentTags.size() > 0
						&& !"最近".equals(recentTags.get(0).getName())) {
					tempTag = new TagModel();
					tempTag.setName("最近");
					tempTag.setType(TagModel.TYPE_TITLE);

					recentTags.add(0, tempTag);
				}

				SSFLog.i("PinYinHelper", "end" + System.currentTimeMillis());
				// Final order: "最近" title, up to five recent tags, "全部" title, optional "#"
				// header, then the lettered sections.
				allTags.addAll(0, recentTags);
				// The views are updated on the UI thread only after the list is complete.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(false);
						if (initialTags != null && initialTags.size() > 0) {
							// Initial tags are drawn here, after the fetch, rather than at
							// startup.
							tagsGroupView.addWords(initialTags);
						}
						adapter.setTags(allTags); // allTags中已包含recentTags
						indexView.setIndexList(indexList);
						indexView.setTags(allTags);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Orders tags by the first character of their upper-case pinyin index only; when either index
	 * is null they compare equal. Example: "A…" against "B…" gives -1.
	 */
	class TagPinyinComparator implements Comparator<Object> {

		public int compare(Object o1, Object o2) {
			return compareByPinyin((TagModel) o1, (TagModel) o2);
		}

		public int compareByPinyin(TagModel tag1, TagModel tag2) {
			int result = 0;

			String p1 = PinYinHelper.changeCharBig(
					PinYinHelper.converterToIndex(tag1.getName()));
			String p2 = PinYinHelper.changeCharBig(
					PinYinHelper.converterToIndex(tag2.getName()));
			// 此处都是大写
			if (p1 != null && p2 != null) {
				char c1 = p1.charAt(0);
				char c2 = p2.charAt(0);
				if (c1 < c2) {
					result = -1;
				} else if (c1 == c2) {
					result = 0;
				} else {
					result = 1;
				}
			}

			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 分类标题和字母索引项不可选
		if (allTags.get(position).getType() == TagModel.TYPE_TITLE
				|| allTags.get(position).getType() == TagModel.TYPE_ALPHABET) {
			return;
		}

		// 如果已经被选中，则取消选中
		toggleTag(allTags.get(position));
	}

	/**
	 * 标签和显示区域同步
	 */
	private void toggleTag(TagModel tag) {
		String tagName = tag.getName();
		// Keyed by name, so a tag object returned by the search screen toggles the same entry as
		// the list row with that name.
		if (!selectedNames.contains(tagName)) {
			tag.setHasSelected(true);
			// 否则，选中
			selectedNames.add(tagName);
			selectedTags.add(tag);
			// 添加显示选中的标签 并把其加入tag显示区域
			tagsGroupView.addTag(tag);
		} else {
			selectedNames.remove(tagName);
			tagsGroupView.removeTag(tag);
			selectedTags.remove(tag);
			tag.setHasSelected(false);
		}
		updateTagsGroupVisibility();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示或隐藏标签部分
	 */
	private void updateTagsGroupVisibility() {
		// Visibility follows selectedNames alone.
		if (selectedNames == null || selectedNames.size() <= 0) {
			tagsGroupView.setVisibility(View.GONE);
		} else {
			tagsGroupView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 软键盘自动弹出控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The search key toggles the soft keyboard, and the event still goes on to super.
		case KeyEvent.KEYCODE_SEARCH:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit slides toward the top, matching the from-bottom entry set in onCreate.
		overridePendingTransition(0, R.anim.activity_out_from_top);
	}

	private void showProgress(boolean show) {
		if (show) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * 添加标签返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 carrying a "tag" extra is handled; a missing tag returns without
		// calling super.
		switch (resultCode) {
		case 1:
			TagModel tag = (TagModel) data.getSerializableExtra("tag");
			if (tag != null) {
				SSFLog.i("AddTagsActivity", tag.getName());
				// 自添加标签
				if (tag.getType() == -1) {
					fetchedTags.add(tag);
					showTags(fetchedTags);
					toggleTag(tag);
					return;
				} else {
					// 更改选中效果
					for (TagModel tagModel : allTags) {
						if (tag.getName().equals(tagModel.getName())) {
							tagModel.setHasSelected(tag.isHasSelected());
							break;
						}
					}
					toggleTag(tag);
				}
			} else {
				return;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Payload of the add and remove responses, filled from the JSON "count" field through a Gson
	 * TypeToken.
	 */
	class CountResult {
		private int count;

		public int getCount() {
			return count;
		}
	}
}
