/*
 * Lets the user pick or create a tag by typing: the tags come in the intent or are fetched, each
 * text change filters them, and a synthetic row offers to create the typed name. Tapping an
 * existing tag toggles its selected flag and returns it under "tag" with result code 1; tapping
 * the create row calls the create endpoint and returns the new tag the same way. tagList holds
 * every tag, while filteredTags is the list the adapter shows and is refilled in place on each
 * change.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.TagListAdapter2;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.NetConnection;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class SearchTagsActivity extends BaseActivity {

	private final String logTag = "SearchTagsActivity";

	private ArrayList<TagModel> tagList;
	private ArrayList<TagModel> filteredTags;
	private TagListAdapter2 tagAdapter;
	private ListView listView;
	private EditText searchEdit;
	private View progressBar;
	private View clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tags);
		initViews();

	}

	private void initViews() {
		// Unchecked cast of the "tags" extra; null when the caller sent none.
		tagList = (ArrayList<TagModel>) getIntent().getSerializableExtra("tags");
		filteredTags = new ArrayList<TagModel>();

		progressBar=findViewById(R.id.progressBar1);
		showProgress(false);
		// If no tags came with the intent, they are fetched; until that finishes, tagList is
		// an empty list.
		if(tagList==null){
			tagList = new ArrayList<TagModel>();
			loadTags();
		}
		listView = (ListView) findViewById(R.id.lv_search);
		tagAdapter = new TagListAdapter2(this, getLayoutInflater());
		// The adapter starts on the empty filtered list, so nothing shows until text is typed.
		tagAdapter.setTags(filteredTags);
		listView.setAdapter(tagAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyboardUtils.hideKeyboard(SearchTagsActivity.this, searchEdit);
				if (filteredTags != null) {
					// The tapped entry decides the action: type -1 marks the synthetic
					// "new tag" row, which is then created.
					TagModel tag = filteredTags.get(position);
					if(tag.getType()==-1){
						createTag(tag);
					}else{
						Intent it = new Intent();
						TagModel tagModel=filteredTags.get(position);
						// The flag is flipped on the model that goes back to the caller, so the
						// caller learns whether the tag is now selected or not.
						if(tagModel.isHasSelected()){
							tagModel.setHasSelected(false);
						}else{
							tagModel.setHasSelected(true);
						}
						
						it.putExtra("tag", tagModel);
						// Result code 1 with a "tag" extra is the same reply createTag gives.
						setResult(1, it);
						finish();

					}
					
				}
								
			}
		});
		searchEdit = (EditText) findViewById(R.id.etSearch);
		clearButton = findViewById(R.id.ivClear);
		clearButton.setVisibility(View.INVISIBLE);

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");

			}
		});
		findViewById(R.id.tvCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();

					}
				});
		// 添加搜索按下键盘搜索按钮的逻辑
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							KeyboardUtils.hideKeyboard(SearchTagsActivity.this,searchEdit);
							String key = searchEdit.getText().toString();
							final UpdatePopupWindow menu = new UpdatePopupWindow(SearchTagsActivity.this);
							
							if (key == null || key.trim().length() < 1) {
								menu.updateFailed("请先输入待查找的标签");
								return false;

							} else {
								boolean found = false;
								
								// Here the raw typed text is matched with case, unlike filterTags,
								// which trims and lowercases; only a failure message is shown,
								// since the list was already filtered while typing.
								for (TagModel tag : tagList) {
									String tagName=tag.getName();
									
									if(tagName.contains(key)){
										found = true;
										break;
									}
								}
								if(!found){
									menu.updateFailed("没有符合条件的标签");
								}
							
								return false;
							}

						}
						return false;
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {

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
				filterTags();

			}
		});
	}

	/**
	 * Sends the name stored by setFixed, which is the trimmed lowercase key from filterTags. Only
	 * the code "10000" with a non-null tag returns it, marked selected and typed -1; another code
	 * shows the server's error in a popup, and an HTTP failure toasts the status code.
	 */
	private void createTag(final TagModel tagModel){
		String name=tagModel.getFixed();
		showProgress(true);
		
		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		params.add("tag", name);
		HttpUtils.get(this, "/api2/tags/create", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				showProgress(false);
				BaseModel result=JsonUtils.fromJson(responseBody,new TypeToken<BaseModel<TagModel>>(){});
				SSFLog.i(logTag, responseBody);
				if(result!=null){
					if("10000".equals(result.getCode())){
						TagModel tag=(TagModel) result.getResult();
						if(tag!=null){
							Intent it = new Intent();
							tag.setHasSelected(true);
							tag.setType(-1);
							it.putExtra("tag", tag);
							setResult(1, it);
							finish();
						}
					}else{
						if(result.getError()!=null){
							new UpdatePopupWindow(SearchTagsActivity.this).updateFailed(result.getError());
						}
						
					}
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showProgress(false);
				Toast.makeText(SearchTagsActivity.this, String.valueOf(statusCode), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Needs a connection, or it only toasts and returns. Fetches up to 100 tags from page 1 and
	 * replaces tagList; a null list closes the screen. filteredTags is not refilled here, so the
	 * new tags show on the next text change.
	 */
	private void loadTags() {
		if (!NetConnection.checkNet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请检查网络链接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress(true);
		HttpUtils.get(this, "/api2/tags/list?fmt=json&page_index=1&page_size=100", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				showProgress(false);
				BaseModel result=JsonUtils.fromJson(responseBody,new TypeToken<BaseModel<ArrayList<TagModel>>>(){});
				if(result!=null){
					if("10000".equals(result.getCode())){
						ArrayList<TagModel> tags=(ArrayList<TagModel>) result.getResult();
						if(tags!=null){
							tagList = tags;
						}else{
							onBackPressed();
						}
						
					}
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showProgress(false);
				Toast.makeText(getApplicationContext(), "请检查网络链接",Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Trims and lowercases the key, e.g. " Art " becomes "art", and keeps tags whose names contain
	 * it. Blank text clears the list instead and hides the clear button.
	 */
	private void filterTags() {
		String key = searchEdit.getText().toString();
		if (key != null && key.trim().length() >= 1) {
			clearButton.setVisibility(View.VISIBLE);
			key=key.trim();
			key = key.toLowerCase(Locale.getDefault());
			tagAdapter.setKeyword(key);

			// Removing the list from itself empties it while keeping the same object the adapter
			// holds.
			filteredTags.removeAll(filteredTags);
			// Stays true until a tag name equals the key exactly; while true, the create row is
			// added.
			boolean hasExisted=true;
			

			for (TagModel tag : tagList) {
				String tagName=tag.getName();
				
				if (tagName.contains(key)) {
					filteredTags.add(tag);
					if(tagName.equals(key)){
						hasExisted=false;
					}
					

				}
			}

			if (hasExisted||filteredTags.size()<1) {
				StringBuffer result = new StringBuffer();
				result.append("新建").append("\"").append(key).append("\"")
						.append("标签");
				TagModel tg = new TagModel(result.toString(), -1);
				tg.setFixed(key);
				// The create row goes last, with type -1 so a tap on it calls createTag, and the
				// bare key saved in fixed.
				filteredTags.add(filteredTags.size(), tg);
			}

			tagAdapter.setTags(filteredTags);
			tagAdapter.notifyDataSetChanged();
		} else {
			clearButton.setVisibility(View.INVISIBLE);
			tagAdapter.setTags(null);
			tagAdapter.notifyDataSetChanged();
		}
	}
	
	private void showProgress(boolean isShow) {
		if (isShow) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
}
