/*
 * Lets the user either add a new tag or rename an existing one. The mode depends on whether a
 * "shaishufang.iconName" extra arrives, which is then kept in originalName. The save button checks
 * the entered text, then starts a new thread that runs createTag or updateTag. Those methods post
 * the request and report an outcome code through sendMessage to messageHandler on the main thread.
 * The handler hides the progress bar and either shows a toast or, after a success, sets result
 * 6060 and closes with a slide-out animation.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.TagCreateParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LabelChangeActivity extends BaseActivity {
	private View searchCloseIcon, backButton;
	EditText searchEditText;
	private Handler messageHandler;
	private ProgressBar progressBar;
	/**
	 * An empty value means add mode and anything else means rename mode. It holds the untrimmed
	 * extra, so every comparison trims it first.
	 */
	String originalName = "";
	private View setButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
		setContentView(R.layout.icon_list_change);
		Bundle bundle = getIntent().getExtras();
		searchEditText = (EditText) findViewById(R.id.icon_search_et);
		searchEditText.setText("");
		// Only a non-null name switches to rename mode. The edit box shows the trimmed name, while
		// originalName keeps the raw extra.
		if (bundle.getString("shaishufang.iconName") != null) {
			String iconName = bundle.getString("shaishufang.iconName");
			if(!TextUtils.isEmpty(iconName)){
				searchEditText.setText(iconName.trim());
			}
			originalName = bundle.getString("shaishufang.iconName");
		} 
		searchCloseIcon = findViewById(R.id.icon_search_close_icon);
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
				// Shows the clear icon only while the box holds text, so the icon never appears
				// over an empty field.
				String txt = s.toString();
				if (txt != null && !"".equals(txt)) {
					searchCloseIcon.setVisibility(View.VISIBLE);
				} else {
					searchCloseIcon.setVisibility(View.GONE);
				}
			}
		});
		searchCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				searchCloseIcon.setVisibility(View.GONE);
			}
		});
		
		String from = getIntent().getStringExtra("from");
		String icon_change = getString(R.string.icon_change);

		// The title reads icon_change only when the "from" extra equals that same string. Any
		// other value, including a missing extra, gives the add-tag title.
		if(icon_change.equals(from)){
			((TextView)findViewById(R.id.center_text)).setText(icon_change);			
		}else{
			((TextView)findViewById(R.id.center_text)).setText(getString(R.string.add_new_tag));		
		}
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.INVISIBLE);
		backButton = findViewById(R.id.back_button);
		ImageView image = (ImageView) findViewById(R.id.back_button_iv);
		image.setImageResource(R.mipmap.icon_close_x);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.activity_out_from_top);
			}
		});
		setButton = findViewById(R.id.set_button);
		setButton.setVisibility(View.VISIBLE);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then unchanged (only in rename mode), then length,
				// then illegal characters. For example, with original "novel" and typed " novel ",
				// the trimmed texts match and the icon_same toast shows.
				if ("".equals(searchEditText.getText().toString().trim()) || searchEditText.getText().toString().trim() == null) {
					Toast.makeText(LabelChangeActivity.this, getString(R.string.icon_empty), Toast.LENGTH_SHORT).show();
				}else if((!"".equals(originalName.trim()) && originalName.trim().equals(searchEditText.getText().toString().trim()))){
					Toast.makeText(LabelChangeActivity.this, getString(R.string.icon_same), Toast.LENGTH_SHORT).show();
				}else{
					final String name = searchEditText.getText().toString();
					// The 20-character limit counts the untrimmed text, so surrounding spaces
					// count toward it even though the trimmed text is what gets sent.
					if(name.length() > 20){
						Toast.makeText(LabelChangeActivity.this, getString(R.string.icon_num_limited), Toast.LENGTH_SHORT).show();
					}else if(SSFUtils.isIllegalText(name)){
						Toast.makeText(LabelChangeActivity.this, getString(R.string.icon_format_limited), Toast.LENGTH_SHORT).show();
					}else{
						// Add mode with non-empty text calls createTag; every other case that
						// reaches here calls updateTag with the original and new names.
						if("".equals(originalName.trim()) && !"".equals(searchEditText.getText().toString().trim())){//添加
							new Thread(){public void run() {
								createTag(searchEditText.getText().toString().trim());
							}}.start();;
						}else{
							new Thread() {
								@Override
								public void run() {
									updateTag(originalName.trim(),searchEditText.getText().toString().trim());
								}
								}.start();
						}
						// The bar is shown after the thread starts; messageHandler hides it again
						// on every message it receives.
						progressBar.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
					}
				}
			}
		});
		
		ImageView setbuttonImage = (ImageView) findViewById(R.id.set_buttonimg);
		setbuttonImage.setImageResource(R.mipmap.icon_close_y);
		// Outcome codes: 1 add ok, 2 add failed, 3 rename ok, 4 rename failed, SEND_MESSAGE shows
		// the server text carried in msg.obj. Any other code only hides the progress bar.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				case 3:
					Toast.makeText(LabelChangeActivity.this, getString(R.string.change_icon_ok), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// Returns result code 6060 with an empty intent, both here and after an add.
					setResult(6060, intent);
					finish();
					overridePendingTransition(0 ,R.anim.activity_out_from_top);
					break;
				case 4:
					Toast.makeText(LabelChangeActivity.this, getString(R.string.change_icon_failed), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(LabelChangeActivity.this, getString(R.string.add_icon_ok), Toast.LENGTH_SHORT).show();
					Intent intenttag = new Intent();
					setResult(6060, intenttag);
					finish();
					overridePendingTransition(0 ,R.anim.activity_out_from_top);
					break;
				case SEND_MESSAGE:
					Toast.makeText(LabelChangeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(LabelChangeActivity.this, getString(R.string.add_icon_failed), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
	}

	@Override
	protected void sendMessage(int code, String error) {
		// Negative codes are folded into SEND_MESSAGE, so the error string is shown as a toast.
		if(code < 0){
			code = SEND_MESSAGE;
		}
		Message.obtain(messageHandler,code,error).sendToTarget();
	}

	/**
	 * 修改标签地址
	 * @param origName 原始标签名字
	 * @param newName 新标签名字
	 */
	public void updateTag(String origName,String newName){
		// Sends the old name as "tag" and the new one as "new", then reads the parser as soon as
		// the post call returns. A server error message takes priority. Otherwise the rename
		// counts as done only when the returned tag name equals the box's current trimmed text;
		// for example, if the server returns "Fiction" but the box holds "fiction", code 4 is
		// sent.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tag", origName.trim()));
		list.add(new BasicNameValuePair("new", newName.trim()));
		TagCreateParser parser = new TagCreateParser();
		Network.getNetwork(this).httpPostUpdate("http://bookshelf.example/index.php/api2/tags/update", list, parser,this);
		ErrorInfo errorInfo = parser.getErrorInfo();
		if(errorInfo!=null){
			sendMessage(SEND_MESSAGE, errorInfo.getMessage());
		}else{
			if(parser.getTag() != null){
				if (searchEditText.getText().toString().trim().equals(parser.getTag().getName())) {
					sendMessage(3, null);
				}else{
					sendMessage(4, null);
				}
			}else{
				sendMessage(4, null);
			}
		}
	}
	
	/**创建标签
	 * @param newName 新标签名字
	 * */
	public void createTag(String newName){
		// Same flow as updateTag but with codes 1 and 2. The name is sent as given, and the click
		// handler already trims it.
		TagCreateParser parser = new TagCreateParser();
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("tag", newName));
		Network.getNetwork(this).httpPostUpdate("http://bookshelf.example/index.php/api2/tags/create",list, parser,this);
		ErrorInfo errorInfo = parser.getErrorInfo();
		if(errorInfo!=null){
			sendMessage(SEND_MESSAGE, errorInfo.getMessage());
		}else{
			if(parser.getTag() != null){
				if (searchEditText.getText().toString().trim().equals(parser.getTag().getName())) {
					sendMessage(1, null);
				}else{
					sendMessage(2, null);
				}
			}else{
				sendMessage(2, null);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page timing, which onPause closes with the matching page end.
		TCAgent.onPageStart(this, TalkingDataConstants.LabelChangeActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.LabelChangeActivity);
	}
}
