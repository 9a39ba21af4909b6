/*
 * Lets the user pick either a book category or a publisher and hands the choice back through the
 * activity result. The "shaishufang.from" extra is both the title and the mode switch. In category
 * mode the search bar is hidden and loadCategories fills the list once. In publisher mode the
 * search bar is shown and searchBooks refills the list as the user types. Both modes share
 * selectedIndex, which the adapters read to place the check mark. Tapping a row or the close
 * button sets result 1010 with category name and id, or 2020 with the press name, then leaves.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.KeywordParser;
import com.quarivio.client.shaishufang.parse.ManualBookParser;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.vo.ManualBook;

import java.util.ArrayList;

public class BookCategoryActivity extends BaseActivity {

	private ImageView searchClearIcon;
	private View backButton;
	private TextView titleText;
	private ListView listView;
	private ManualBookAdapter manualBookAdapter;
	private KeywordAdapter keywordAdapter;
	private EditText searchEditText;
	
	/**
	 * Compared with the book_category and book_press strings to choose the list, the click
	 * handlers and the result code; a value matching neither string gets the publisher layout but
	 * sets no result.
	 */
	private String fromPage;

	private ArrayList<ManualBook> manualBooks;
	private ArrayList<String> searchKeywords;
	private String categoryName;//传回的分类名
	private String pressName;//传回出版社名
	private String categoryId;
	
	private ProgressBar progressBar;

	private ManualBookParser categoryParser;
	private KeywordParser keywordParser;

	/**
	 * Index of the checked row; -1 checks no row, since getView compares every position with it.
	 */
	private int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_category);
		Intent from = getIntent();
		fromPage = from.getStringExtra("shaishufang.from");

		titleText = (TextView) findViewById(R.id.center_text);
		titleText.setText(fromPage);
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.GONE);
		backButton = findViewById(R.id.back_button);
		((ImageView)findViewById(R.id.back_button_iv)).setImageResource(R.mipmap.icon_close_x);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name and id are sent even if still null because no row was picked.
				Intent data = new Intent();
				if(getResources().getString(R.string.book_category).equals(fromPage)){ //传回分类 
					data.putExtra("categoryName", categoryName);
					data.putExtra("categoryID", categoryId);
					setResult(1010, data);
				}
				else if(getResources().getString(R.string.book_press).equals(fromPage)){
					data.putExtra("press", pressName);
					setResult(2020, data);
				}	
				onBackPressed();
			}
		});
		
		/***搜索出版社部分***/
		searchEditText = (EditText) findViewById(R.id.book_search_et);
		// The watcher uses searchClearIcon, which is assigned further down; this works because the
		// watcher only runs on later edits.
		searchEditText.addTextChangedListener(new TextWatcher() {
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
				selectedIndex = -1;//需清空之前选择的index
				String search = s.toString();
				if (search == null || "".equals(search)) {
					progressBar.setVisibility(View.GONE);
					searchClearIcon.setVisibility(View.GONE);//右边关闭小X
				} else {
					searchClearIcon.setVisibility(View.VISIBLE);
					// searchKeywords is the same ArrayList that keywordAdapter holds, so clearing
					// it and notifying blanks the visible list until a new result arrives.
					if(searchKeywords!=null && searchKeywords.size()>0){
					searchKeywords.clear();}
					if(keywordAdapter!=null){
					keywordAdapter.notifyDataSetChanged();}
					// A request needs at least two characters: typing "a" only clears the list,
					// "ab" starts a search.
					if (search.length() > 1) {
						progressBar.setVisibility(View.VISIBLE);
						searchBooks(search);
					}
					
				}
			}
		});
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!KeyboardUtils.isKeyboardShown(BookCategoryActivity.this)) {
					KeyboardUtils.showKeyboard(BookCategoryActivity.this,searchEditText);
				}
			}
		});
		searchClearIcon = (ImageView) findViewById(R.id.book_search_close_icon);
		searchClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also runs afterTextChanged, whose empty branch hides the
				// progress bar.
				searchEditText.setText("");
				selectedIndex = -1;
				searchClearIcon.setVisibility(View.GONE);
				if(searchKeywords!=null && searchKeywords.size()>0){
				searchKeywords.clear();}
				if(keywordAdapter!=null){
				keywordAdapter.notifyDataSetChanged();}
				
				
			}
		});
		
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		
		if(getResources().getString(R.string.book_category).equals(fromPage)){ //点分类进来
			manualBookAdapter = new ManualBookAdapter(BookCategoryActivity.this);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Tapping the row that is already checked keeps the earlier name and id.
					if (selectedIndex != position) {
						selectedIndex = position;
						categoryName = manualBooks.get(position).getCategoryname();
						categoryId = manualBooks.get(position).getBid();
					}

					// Redraw first so the check mark shows on the tapped row before the screen
					// closes.
					manualBookAdapter.notifyDataSetChanged();
					Intent data = new Intent();
					if(getResources().getString(R.string.book_category).equals(fromPage)){ //传回分类 
						data.putExtra("categoryName", categoryName);
						data.putExtra("categoryID", categoryId);
						setResult(1010, data);
					}
					else if(getResources().getString(R.string.book_press).equals(fromPage)){
						data.putExtra("press", pressName);
						setResult(2020, data);
					}
					BookCategoryActivity.this.onBackPressed();
				}
			});
				// Categories are a fixed list, so there is nothing to search.
				findViewById(R.id.searchview).setVisibility(View.GONE);//需要把搜索栏隐去
				loadCategories();
		}else{ //点击出版社部分
			keywordAdapter = new KeywordAdapter(BookCategoryActivity.this);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (selectedIndex != position) {
						selectedIndex = position;
						// The press name is the keyword text itself, which may be the user's own
						// input when the search found nothing.
						pressName = searchKeywords.get(position);
					}
					
					keywordAdapter.notifyDataSetChanged();
					Intent data = new Intent();
					if(getResources().getString(R.string.book_category).equals(fromPage)){ //传回分类 
						data.putExtra("categoryName", categoryName);
						data.putExtra("categoryID", categoryId);
						setResult(1010, data);
					}
					else if(getResources().getString(R.string.book_press).equals(fromPage)){
						data.putExtra("press", pressName);
						setResult(2020, data);
					}
					BookCategoryActivity.this.onBackPressed();
				}
			});
			findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
			
			findViewById(R.id.searchview).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a fresh ManualBookParser, passes it to fetchCategories, and in onSuccess reads the
	 * books from that parser rather than from the response argument.
	 */
	public void loadCategories() {
		categoryParser = new ManualBookParser();
		ApiClient.getInstance().fetchCategories(new ResponseCallback() {

			
			@Override
			public void onSuccess(ApiResponse response) {
				progressBar.setVisibility(View.GONE);
				if (categoryParser.getBooks() != null &&categoryParser.getBooks().size()>0) {
					manualBooks = categoryParser.getBooks();
					progressBar.setVisibility(View.GONE);
					
					manualBookAdapter.setManualBooks(manualBooks);
					manualBookAdapter.notifyDataSetChanged();
					listView.setAdapter(manualBookAdapter); 
				} else {
					// On an empty result the list and adapter stay as they were and only a short
					// notice is shown.
					Toast.makeText(BookCategoryActivity.this, "\u6ca1\u6709\u641c\u5230\u54e6~", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String content) {
				Toast.makeText(BookCategoryActivity.this, content,Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}, categoryParser);
	}

	public void searchBooks(String keyword) {
		// The callback reads this final local, not the field, so an answer to an older search
		// still reads its own parser even after a newer search has replaced keywordParser.
		final KeywordParser parser = new KeywordParser();
		keywordParser = parser;
		ApiClient.getInstance().searchKeywords(keyword,
				new ResponseCallback() {

					@Override
					public void onSuccess(ApiResponse response) {
						progressBar.setVisibility(View.GONE);
						if (parser.getKeywords() != null && parser.getKeywords().size()>0) {
							searchKeywords = parser.getKeywords();
						}else{
							if(searchKeywords == null){
								searchKeywords = new ArrayList<String>();
							}else{
								searchKeywords.clear();
							}
							if(searchEditText.getText().toString()!=null){
								searchKeywords.add(searchEditText.getText().toString());
							}
						}
						keywordAdapter.setKeywords(searchKeywords);
						keywordAdapter.notifyDataSetChanged();
						// The adapter is attached on every success, so the list shows nothing
						// until the first answer arrives.
						listView.setAdapter(keywordAdapter);
					}

					@Override
					public void onFailure(String content) {
                        Toast.makeText(BookCategoryActivity.this, content,Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}
				}, keywordParser);
	}

	/**
	 * Shows the search results in publisher mode, reusing rows through ViewHolder and checking the
	 * row equal to the activity's selectedIndex.
	 */
	private class KeywordAdapter extends BaseAdapter {

		private ArrayList<String> keywords;
		private LayoutInflater inflater;

		public KeywordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored, so the adapter keeps showing the previous list.
		 */
		public void setKeywords(ArrayList<String> keywords){
			if(keywords !=null){
				this.keywords =  keywords;
			}
			
		}
		@Override
		public int getCount() {
			return (keywords != null) ? keywords.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return keywordAt(position);
		}

		public String keywordAt(int position) {
			// Only called for positions below getCount, so a null list is never indexed.
			return keywords != null ? keywords.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_category_item,
						parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(keywordAt(position));
			// Recycled rows must have the check mark set either way, or a reused view would keep
			// the old row's mark.
			if (selectedIndex != position) {
				viewHolder.chooseView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.chooseView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView nameView;
			private View chooseView;

			public ViewHolder(View root) {
				nameView = (TextView) root.findViewById(R.id.book_name);
				chooseView = root.findViewById(R.id.book_choose);
			}
		}
	}

	/**
	 * Shows category names in category mode; each row is checked when its position equals
	 * selectedIndex.
	 */
	private class ManualBookAdapter extends BaseAdapter {

		private ArrayList<ManualBook> manualBooks;
		private LayoutInflater inflater;

		public ManualBookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setManualBooks(ArrayList<ManualBook> manualBooks){
			if(manualBooks !=null){
				this.manualBooks = manualBooks;
			}
			
		}
		
		@Override
		public int getCount() {
			return (manualBooks != null) ? manualBooks.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return bookAt(position);
		}

		public ManualBook bookAt(int position) {
			return manualBooks != null ? manualBooks.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.book_category_item, null);
			TextView bookName = (TextView) view.findViewById(R.id.book_name);
			bookName.setText(bookAt(position).getCategoryname());
			if (selectedIndex != position) {
				view.findViewById(R.id.book_choose)
						.setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.book_choose).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Hides the keyboard before finishing, and sets the exit animation after super so it replaces
	 * the default transition.
	 */
	@Override
	public void onBackPressed() {
		KeyboardUtils.hideKeyboard(this, searchEditText);
		super.onBackPressed();
		
		overridePendingTransition(0, R.anim.activity_out_from_top);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
