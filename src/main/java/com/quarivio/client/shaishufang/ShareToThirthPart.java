/*
 * Lets the user write a short text of up to 140 characters and share it, with a book picture, to
 * any of three linked accounts identified as douban, sina and qqsns. onCreate wires the views,
 * then a background thread loads default content and each account's binding state, and the results
 * come back to the UI thread as numbered messages on handler. Code 3 sets the toggles, fills the
 * text and starts a picture download; the ready flag stays false until that download ends, so
 * toggles and submit ignore taps before then. Tapping an unbound account opens the binding screen
 * for a result, and a successful bind restarts this screen with the same extras. Submitting runs
 * submitShare off the UI thread, which reports success as code 5 (closing the screen) or failure
 * as code 2 or 6.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.MultiRequestParser;
import com.quarivio.client.shaishufang.parse.ShareResponseParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Partner;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;

public class ShareToThirthPart extends BaseActivity{
	private View cancelButton;
	private ImageView submitButton;
	private EditText contentEdit;
	private TextView countText;
	private MultiRequestParser syncData;

	
	private ImageView bookImage;
	/**
	 * Set to true from a worker thread once the picture fetch has run, whether or not it returned
	 * a bitmap; every tap handler checks it first.
	 */
	private boolean ready = false;
	/**
	 * Guards against a second submit while a share request is still running; it is set on the UI
	 * thread and cleared by the worker.
	 */
	private volatile boolean sharing = false;
	private ImageView doubanIcon, sinaIcon, qqIcon;
	/**
	 * The Bound flags start true and stay so for any account that the partners list does not
	 * mention; only a status other than "1" in that list makes them false.
	 */
	private boolean doubanBound = true;
	private boolean doubanChecked = false;
	private boolean sinaBound = true;
	private boolean sinaChecked = false;
	private boolean qqBound = true;
	private boolean qqChecked = false;
	/**
	 * Never null after onCreate: an absent or empty extra becomes "", and a non-empty value forces
	 * that single account to be selected once the partner states arrive.
	 */
	private String shareTo;
	private String favoritBookId = null;
	private String bookTitle = null;
	private String bookPicUrl = null;
	private Bitmap sharePicture;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_thirthpart);
		//可以直接调到某个界面
		shareTo = getIntent().getStringExtra("com.shaishufang.shareTo");
		if(TextUtils.isEmpty(shareTo)){
			shareTo = "";
		}else{
			// The picture bytes are read only when a target was given, and the cache entry is
			// removed after decoding so a later share does not reuse it.
			byte[] bytes = PicUtil.loadBytesDataFromCache("sharePic");
			if(bytes != null){
				sharePicture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				PicUtil.cleanCache("sharePic");
			}
		}
		
		//分享从收藏列表界面传过来的信息
		favoritBookId = getIntent().getStringExtra("com.shaishufang.favoritbook");
		bookTitle = getIntent().getStringExtra("com.shaishufang.booktitle");
		bookPicUrl = getIntent().getStringExtra("com.shaishufang.bookPicUrl");
		
		bookImage = (ImageView)findViewById(R.id.syn_book_im);
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View arg0) {
				finish();
				closeWithAnimation();
			}
		});
		submitButton = (ImageView) findViewById(R.id.btnFlash);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(ready){
					//分享
					if(doubanChecked||sinaChecked||qqChecked){
						// A share is sent only when the text has 1 to 140 characters and no share
						// is running; an empty or over-long text is ignored silently, without a
						// toast.
						if(contentEdit.getText().length()<=140&&contentEdit.getText().length()!=0&&!sharing){
							sharing = true;
							findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
							new Thread(){
								public void run(){
									try{
										submitShare();
									}finally{
										sharing = false;
									}
								}
							}.start();
						}
					}else{
						Toast.makeText(ShareToThirthPart.this, "请选择要分享的社交网络", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});
		
		countText = (TextView) findViewById(R.id.text_syn_count);
		contentEdit = (EditText) findViewById(R.id.syn_text_et);
		contentEdit.addTextChangedListener(new WordsCountWatcher(countText, submitButton, getResources().getDrawable(R.mipmap.share_submit_un), getResources().getDrawable(R.mipmap.share_submit)));
		handler = new Handler(){
			public void handleMessage(Message msg){
				// The top-bar progress is hidden for every message code, so any result of a share
				// or load stops the spinner.
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch(msg.what){
				case 2:
					Toast.makeText(ShareToThirthPart.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					findViewById(R.id.load_pic_progress).setVisibility(View.GONE);
					break;

				case 3:
					//处理同步选项
					if(syncData.getPartners().size()>0){
						for(int i = 0; i < syncData.getPartners().size();i++){
							Partner p = syncData.getPartners().get(i);
							if("douban".equals(p.getId())){
								if("1".equals(p.getStatus())){
									doubanBound = true;
									doubanChecked=true;
									doubanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_douban));
								}else{
									doubanBound = false;
									doubanChecked=false;
								}
							}
							if("sina".equals(p.getId())){
								if("1".equals(p.getStatus())){
									sinaBound = true;
									sinaChecked=true;
									sinaIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_sina));
								}else{
									sinaBound = false;
									sinaChecked=false;
								}
							}
							if("qqsns".equals(p.getId())){
								if("1".equals(p.getStatus())){
									qqBound = true;
									qqChecked=true;
									qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_qq));
								}else{
									qqBound = false;
									qqChecked=false;
								}
							}
						}
					}
					
			
					// The shareTo target overrides the server selection: only the named account is
					// selected and the other two are unselected, although their bound state is
					// left as the server set it. Note that the target "qq" matches the partner id
					// "qqsns".
					if(!TextUtils.isEmpty(shareTo)){
						if("sina".equals(shareTo)){
							sinaBound = true;
							sinaChecked = true;
							sinaIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_sina));
						}else{
							sinaChecked = false;
							sinaIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_sina_un));
						}
						if("qq".equals(shareTo)){
							qqBound = true;
							qqChecked = true;
							qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_qq));
						}else{
							qqChecked = false;
							qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_qq_un));
						}
						if("douban".equals(shareTo)){
							doubanBound = true;
							doubanChecked = true;
							doubanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_douban));
						}else{
							doubanChecked = false;
							doubanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_douban_un));
						}
					}
					
					// Opened from the favourites list: the book title becomes the default text and
					// the book picture is fetched, instead of the server's default content and
					// image.
					if(favoritBookId != null && !"".equals(favoritBookId)){//分享从收藏列表中传过来的书籍
						if(bookTitle != null && !"".equals(bookTitle)){
							contentEdit.setText(bookTitle);
							contentEdit.setSelection(bookTitle.length());
						}
						new Thread(){
							public void run(){
								final Bitmap bitmap = getPicture(bookPicUrl, 2);
								if(bitmap!=null){
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// The cached picture from onCreate takes priority over
											// the downloaded one, but it is only shown when the
											// download also returned a bitmap.
											if(sharePicture != null){
												bookImage.setImageBitmap(sharePicture);
											}else{
												bookImage.setImageBitmap(bitmap);
											}
											
											findViewById(R.id.load_pic_progress).setVisibility(View.GONE);
										}
										
									});
								}
								// Set whether or not the picture loaded, so a failed download
								// still unlocks the toggles and submit button.
								ready=true;
							}
						}.start();
						
					}else{
						if(syncData.getContent() !=null && !"".equals(syncData.getContent())){
							contentEdit.setText(syncData.getContent());
							contentEdit.setSelection(syncData.getContent().length());
						}
						new Thread(){
							public void run(){
								final Bitmap bitmap = getPicture(syncData.getImageUrl(), 1);
								if(bitmap!=null){
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											bookImage.setImageBitmap(bitmap);
											findViewById(R.id.load_pic_progress).setVisibility(View.GONE);
										}
										
									});
								}
								ready=true;
							}
						}.start();
					}
					break;

				case 4:
					break;
				
				case 5:
					Toast.makeText(ShareToThirthPart.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					finish();
					break;
					
				case 6:
					Toast.makeText(ShareToThirthPart.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(ShareToThirthPart.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		doubanIcon = (ImageView)findViewById(R.id.douban_syn_iv);
		doubanIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ready){
					if(doubanBound){//可以分享
						if(doubanChecked){
							doubanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_douban_un));
							doubanChecked = false;
						}else{
							doubanIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_douban));
							doubanChecked = true;
						}
					}else{
						//需要绑定
						Intent intent = new Intent(ShareToThirthPart.this,BindThirtyPartyWithOAuthActivity.class);
						// Each unbound account opens the same binding activity with request code
						// 1, which onActivityResult handles by restarting this screen.
						intent.putExtra("shaishufang.authPage", "http://shelf.example/index.php/api2/setting/index?fromid=douban");
						intent.putExtra("shaishufang.from.id", "douban");
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		sinaIcon = (ImageView)findViewById(R.id.sina_syn_iv);
		sinaIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ready){
					if(sinaBound){//可以分享
						if(sinaChecked){
							sinaIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_sina_un));
							sinaChecked = false;
						}else{
							sinaIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_sina));
							sinaChecked = true;
						}
					}else{
						//需要绑定
						Intent intent = new Intent(ShareToThirthPart.this,BindThirtyPartyWithOAuthActivity.class);
						intent.putExtra("shaishufang.authPage", "http://shelf.example/index.php/api2/setting/index?fromid=sina");
						intent.putExtra("shaishufang.from.id", "sina");
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		
		qqIcon = (ImageView)findViewById(R.id.qq_syn_iv);
		qqIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ready){
					if(qqBound){//可以分享
						if(qqChecked){
							qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_qq_un));
							qqChecked = false;
						}else{
							qqIcon.setImageDrawable(getResources().getDrawable(R.mipmap.share_qq));
							qqChecked = true;
						}
					}else{
						//需要绑定
						Intent intent = new Intent(ShareToThirthPart.this,BindThirtyPartyWithOAuthActivity.class);
						intent.putExtra("shaishufang.authPage", "http://shelf.example/index.php/api2/setting/index?fromid=qqsns");
						// The from id sent here is "qq", while the auth page query and the share
						// target use "qqsns".
						intent.putExtra("shaishufang.from.id", "qq");
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		// The partner load runs off the UI thread because it makes a blocking network call; its
		// results reach the UI only through handler messages.
		new Thread(){
			public void run(){
				loadSyncItems();
			}
		}.start();
	}
	

	// load sync items from net
	private void loadSyncItems(){
		// Parses one combined request holding two API calls: the default share content and the
		// user's partner list.
		syncData = new MultiRequestParser();
		// load the syncData
		String syncUrl = "http://shelf.example/index.php/api2/multi?requests=" +
				"/api2/bookroom/lover/content?fmt=xml," +
				"/api2/setting/partners?uid="+
				BaseActivity.meID+"&fmt=xml";
		Network.getNetwork(this).httpGetUpdate(syncUrl, syncData,this);
		ErrorInfo error = syncData.getError();
		if(error != null ){
			//error info
			sendMessage(2, error.getMessage());
		}
		
		// An empty partner list shows an error toast, yet code 3 is still sent below, so the text
		// and picture are filled in and the screen becomes ready with all accounts left at their
		// default bound state.
		if(syncData.getPartners().size() == 0){
			sendMessage(2, "获取同步项失败");
		}
		
		sendMessage(3, "");
	}
	
	/**
	 * submit share
	 */
	private void submitShare(){
		// Builds the target list in the fixed order douban, sina, qqsns. For example, with douban
		// and sina selected it builds "douban,sina,", which the trailing-comma check trims to
		// "douban,sina". With only qq selected it builds "qqsns", where lastIndexOf returns -1
		// against length-1 of 4, so nothing is trimmed.
		StringBuffer targetsSb = new StringBuffer();
		if(doubanChecked){
			targetsSb.append("douban");
			targetsSb.append(",");
		}
		if(sinaChecked){
			targetsSb.append("sina");
			targetsSb.append(",");
		}
		if(qqChecked){
			targetsSb.append("qqsns");
		}
		String targets = targetsSb.toString();
		// The submit handler only calls this method when at least one account is selected, so
		// targets is never empty here.
		if(targets.lastIndexOf(",") == targets.length()-1){
			targets = targets.substring(0, targets.lastIndexOf(","));
		}
		
		ShareResponseParser shareResponse = new ShareResponseParser();
		String shareUrl;
		// Favourite shares use the book-specific endpoint with the book id; other shares use the
		// default share endpoint, and both send the text URL-encoded as cause.
		if(favoritBookId != null && !"".equals(favoritBookId)){//从收藏列表进来的 share
			shareUrl = "http://shelf.example/index.php/api2/bookroom/share?fmt=xml&bid="+
				favoritBookId+"&targets="+URLEncoder.encode(targets)+"&cause="+URLEncoder.encode(contentEdit.getText().toString());
		}else{
			shareUrl = "http://shelf.example/index.php/api2/bookroom/lover/share?fmt=xml&targets="+
					URLEncoder.encode(targets)+"&cause="+URLEncoder.encode(contentEdit.getText().toString());
		}
		
		Network.getNetwork(this).httpGetUpdate(shareUrl, shareResponse,this);
		
		ErrorInfo error = shareResponse.getError();
		if(error != null ){
			//error info
			sendMessage(2, error.getMessage());
		}else{
			//check response ret
			if("1".equals(shareResponse.getResult())){
				//shareOK, close activity
				sendMessage(5, shareResponse.getMessage());
			}else{
				//some error
				sendMessage(6, shareResponse.getMessage());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 1:
			// A cancelled or failed bind leaves every toggle as it was.
			if (resultCode == RESULT_OK){ //用户同步页面返回更新好的数据
				// After a successful binding the screen restarts with the same extras, so shareTo
				// and the favourite extras are kept and the new screen reloads partner states.
				Intent i = new Intent(ShareToThirthPart.this,ShareToThirthPart.class);
				i.putExtras(getIntent());
				startActivity(i);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK)   { 
            // Back behaves like the cancel button: it finishes with the same downward closing
            // animation instead of the default transition.
            finish();
            closeWithAnimation();
            return true;  
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}  
	private void closeWithAnimation(){
		// Called right after finish() so the custom transition replaces the default closing
		// animation.
		overridePendingTransition(R.anim.in_from_up,R.anim.out_to_down);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent page start and page end reporting are paired across onResume and onPause under
		// the same page name.
		TCAgent.onPageStart(this, TalkingDataConstants.ShareToThirthPart);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.ShareToThirthPart);
	}
}
