/*
 * Shows a bottom panel of share targets for one or more books passed in the intent, and sends each
 * tap either to a WeChat Moments post or to a partner share or bind screen. During creation,
 * background threads fetch which partner accounts are bound and, when no source page is given,
 * fetch book details and build a cover picture. When there are several books, their covers are
 * stacked vertically. The threads report back through the handler with numeric codes, which set
 * the bound flags, close the wait dialog and start the WeChat post. Partner buttons only show a
 * notice until the sync result has arrived.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.parse.DoubanSyncParser;
import com.quarivio.client.shaishufang.parse.MultiRequestParser;
import com.quarivio.client.shaishufang.util.NetConnection;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Partner;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareBooksToThirdActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Books being shared. The first entry alone supplies the bid and cover URL used in share
     * requests, and after loadBookInfo succeeds the list is replaced by the server's list.
     */
    private ArrayList<ScanBook> scanBooks;
    /**
     * Comma-joined ISBNs, so books with ISBNs 111 and 222 give "111,222". The titles below are
     * joined the same way with an ideographic comma.
     */
    private String isbns;
    private String bookTitles;
    private String fromPage;
	private View panelView;
	/**
	 * Written from a background thread in loadBookInfo. It stays null until covers arrive, and
	 * while it is null shareToPart caches nothing.
	 */
	private Bitmap shareBitmap;
	private final int retryCount = 3;
	private static final String WX_APP_KEY="YOUR_WECHAT_APP_ID"; 	//微信分享app id
	private IWXAPI wxApi;			//微信分享api
	/**
	 * Set only by handler case 3 from the partner list. A flag stays false when its partner is
	 * missing from the list.
	 */
	private boolean qqBound = false;//qq分享是否绑定
	private boolean doubanBound;
	private boolean sinaBound;
	/**
	 * Compared with the request code in onActivityResult to recognise the bind screen's result.
	 */
	private int bindRequestCode = 1;	//绑定请求代码
	/**
	 * Remembered so that a successful bind reopens the share page for the same partner.
	 */
	private String bindShareTo;	//绑定后分享的第三方
	private AlertDialog waitDialog;
	/**
	 * Set when code 3 is handled. loadSyncOptions sends that code even after errors, so this means
	 * the fetch finished, not that it succeeded.
	 */
	private boolean syncLoaded = false;		// 同步信息是否已加载
	int favoriteBooksNum = 0;
	private Button wechatButton;	//微信
	private Button doubanButton;
	private Button sinaButton;
	//同步列表解析类
	private MultiRequestParser syncParser;
	@SuppressLint("HandlerLeak") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which runs below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		/*微信分享*/
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_KEY, true);
		// The same key is used again when a fresh API instance sends the WeChat request.
		wxApi.registerApp(WX_APP_KEY);

		overridePendingTransition(R.anim.abc_fade_in, 0);
		setContentView(R.layout.activity_share_books_to_third);
		loadIntentData();
		bindViews();
		
		// The background threads started in loadIntentData post their results through this
		// handler.
		this.initHandler();
	}
	
	@SuppressLint("HandlerLeak") 
	private void initHandler() {
		
		this.handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				// Codes: 3 means sync loaded, 22 means the WeChat link failed, 23 means the WeChat
				// link is ready.
				switch (msg.what) {
	
				// The error text is carried in msg.obj and is shown here.
				case SEND_MESSAGE:

					SSFToast.cancelToast();
					SSFToast.showToast(getApplicationContext(), msg.obj + "");
					break;		
				
				case 3:// 同步options
					syncLoaded = true;
					if (syncParser.getPartners().size() > 0) {
						for (int i = 0; i < syncParser.getPartners().size(); i++) {
							Partner p = syncParser.getPartners().get(i);
							// For each partner, a login value of "1" sets its flag and any other
							// value clears it. If an id appears twice, the last entry wins.
							if ("qqsns".equals(p.getPartnerId()))
								if ("1".equals(p.getLogin()))
									qqBound = true;
								else
									qqBound = false;
							if("douban".equals(p.getPartnerId()))
								if ("1".equals(p.getLogin()))
									doubanBound = true;
								else
									doubanBound = false;
							if("sina".equals(p.getPartnerId()))
								if ("1".equals(p.getLogin()))
									sinaBound = true;
								else
									sinaBound = false;
						}

					}

					break;
				
				case 22:		//获取微信分享连接 失败
					
					// The wait dialog was shown in shareToWechat before the request thread
					// started, so it exists when code 22 or 23 arrives.
					waitDialog.dismiss();
					waitDialog.cancel();
					
					SSFToast.cancelToast();
					SSFToast.showToast(getApplicationContext(), "数据访问失败");
					break;
					
				case 23:		//获取微信分享连接 成功
					
					waitDialog.dismiss();
					waitDialog.cancel();
					
					// msg.obj carries the share URL returned by requestShareUrl.
					shareWebpageToWechat(msg);
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	private void loadIntentData(){
		
		//开启后台线程获取同步书房列表
		new Thread()
		{
			public void run() 
			{				
				loadSyncOptions();
			};			
		}.start();

		
		Intent in = getIntent();
		
		scanBooks = new ArrayList<ScanBook>();
		// This replaces the empty list and yields null when the extra is absent.
		scanBooks = (ArrayList<ScanBook>)in.getSerializableExtra("scanBooks");
		
		/*页面传入分享的单本*/
		ScanBook mScanBook = (ScanBook)in.getSerializableExtra("scanBook");
		favoriteBooksNum = in.getIntExtra("favoriteBooksNum", 0);
		
		// 来源页面
		fromPage = ShareBooksToThirdActivity.this.getIntent().getStringExtra("isFrom"); 
		
		/*分享一本书*/
		if(scanBooks == null && mScanBook != null){
			scanBooks = new ArrayList<ScanBook>();
			scanBooks.add(mScanBook);
		}
		// The joins start with the first book and add a separator before each later one, so a
		// single book gives no separator.
		if (scanBooks != null && scanBooks.size() > 0) {
			
			isbns = "";
			bookTitles = "";
			StringBuffer sbIsbns = new StringBuffer();
			sbIsbns.append(scanBooks.get(0).getIsbn());
			StringBuffer sbTitles = new StringBuffer();
			sbTitles.append(scanBooks.get(0).getName());
			
			for(int i = 1; i < scanBooks.size(); i++){
				sbIsbns.append(",");
				sbIsbns.append(scanBooks.get(i).getIsbn());
				
				sbTitles.append("、");
				sbTitles.append(scanBooks.get(i).getName());
				
			}
			
			isbns = sbIsbns.toString();
			bookTitles = sbTitles.toString();
		}
		
		
		fromPage = ShareBooksToThirdActivity.this.getIntent().getStringExtra("isFrom"); 
		
		/*根据isbn 获取图书信息及图片*/
		if(TextUtils.isEmpty(fromPage) && scanBooks != null){
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					loadBookInfo();
				}
			}).start();
		
		}
		
	}
	
	private void bindViews(){
		
		panelView = findViewById(R.id.ll);
		// Slides the panel up from the bottom. onBackPressed clears this animation before playing
		// the exit one.
		panelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_enter_from_bottom));
		findViewById(R.id.tvCancel).setOnClickListener(this);
		findViewById(R.id.llFinish).setOnClickListener(this);
		
		wechatButton = (Button) findViewById(R.id.btn_share_by_wechat);
		sinaButton = (Button) findViewById(R.id.btn_share_by_sina);
		doubanButton = (Button) findViewById(R.id.btn_share_by_douban);
		Button qzoneButton = (Button) findViewById(R.id.btn_share_by_qzone);
		
		wechatButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		doubanButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
	
	}

	@Override
	public void onBackPressed() {
		
		// Both close targets also route here, so every close plays the exit animation. The
		// activity finishes only when that animation ends.
		panelView.clearAnimation();
		Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_out_from_top);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				panelView.setVisibility(View.GONE);
				finish();
				// Called after finish so the closing transition fades out.
				overridePendingTransition(0, R.anim.abc_fade_out);

			}
		});
		panelView.startAnimation(outAnimation);
		
	}


	private void showToast(String text) {
		
		SSFToast.cancelToast();
		SSFToast.showToast(getApplicationContext(), text);
		
	}
	
	@Override
	public void onClick(View v) {
		
		Intent in = new Intent();
		
		switch (v.getId()) {
		
		case R.id.tvCancel:
		case R.id.llFinish:
			onBackPressed();
			break;
		case R.id.btn_add_favorite:
			in.setClass(ShareBooksToThirdActivity.this, AddFavoriteBooksActivity.class);
			startActivity(in);
			onBackPressed();
			break;
		case R.id.btn_remove_favorite:
			in.setClass(ShareBooksToThirdActivity.this, DelectFavoriteBooksActivity.class);
			startActivity(in);
			onBackPressed();
			break;
		
		case R.id.btn_share_by_douban:
			
			// Partner shares need the bound flags, so they wait until the sync result has been
			// handled.
			if( ! syncLoaded )
			{
				showToast("正在获取同步信息");
				return ;
			}
			if (doubanBound)
				shareToPart(in, "douban");
			else // 绑定 
				bindThirdParty(in, "douban", "douban");
			
			break;
		case R.id.btn_share_by_wechat:
			/**微信分享*/
			shareToWechat();
			break;
		case R.id.btn_share_by_qzone:
			
			if( ! syncLoaded )
			{
				showToast("正在获取同步信息");
				return ;
			}
			// QQ binds under the id "qqsns" but shares under "qq".
			if (qqBound)
				shareToPart(in, "qq");
			else // 绑定 
				bindThirdParty(in, "qqsns", "qq");
			break;
		
		case R.id.btn_share_by_sina: // 新浪微博
			
			if( ! syncLoaded )
			{
				showToast("正在获取同步信息");
				return ;
			}
			if (sinaBound) 
				shareToPart(in, "sina");
			else // 绑定
				bindThirdParty(in, "sina", "sina");
			break;
		}
		
	}

	/**
	 * Caches the cover picture under "sharePic" for the share screen, then passes the chosen
	 * partner, the first book's bid and cover URL, and all joined titles. This activity then
	 * closes.
	 */
	private void shareToPart(Intent in, String v) // 分享到第三方
	{
		// & 缓存与分享
		if (shareBitmap != null)
		{
			// 1 缓存分享图片
			byte [] bytes = PicUtil.Bitmap2Bytes(shareBitmap);
			if (PicUtil.saveBytesDataToCache(bytes, "sharePic"))
				System.out.println("缓存成功");
			else 
				System.out.println("缓存失败");
		}
		
		in.setClass(ShareBooksToThirdActivity.this, ShareToThirthPart.class);
		in.putExtra("com.shaishufang.shareTo", v);
		
		/*携带分享的书籍信息*/
		if(scanBooks != null){
			in.putExtra("com.shaishufang.favoritbook", scanBooks.get(0).getBid());
			in.putExtra("com.shaishufang.booktitle", bookTitles);
			in.putExtra("com.shaishufang.bookPicUrl", scanBooks.get(0).getUrl());
		}
		startActivity(in);
		this.finish();
	}

	private void bindThirdParty(Intent in, String fromID, String shareTo)
	{
		in.setClass(ShareBooksToThirdActivity.this, BindThirtyPartyWithOAuthActivity.class); //（第三方分享）统一打开授权页面
		// fromID picks which partner's authorisation page opens. shareTo is kept in bindShareTo
		// for onActivityResult.
		in.putExtra("shaishufang.authPage", "http://api.example/index.php/api2/setting/index?fromid=" + fromID);
		in.putExtra("shaishufang.from.id", shareTo);
		bindShareTo = shareTo;
		startActivityForResult(in , bindRequestCode);
	}
	
	/* 分享到微信 */
	private void shareToWechat() {
		// Scans installed packages for WeChat's package name and stops at the first match.
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				if ("com.tencent.mm".equals(packages.get(i).packageName)) {
					HAVE_WEIXIN = true;
					break;
				} else
					HAVE_WEIXIN = false;
			}
		}
		if (HAVE_WEIXIN) {

			// The dialog is built once and reused on later taps. Handler codes 22 and 23 close it.
			if (waitDialog == null)
				waitDialog = new AlertDialog.Builder(this).setMessage("请稍等...")
					.show();
			else
				waitDialog.show();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					requestShareUrl();
				}
			}).start();
			
			
			
		} else {

			// 没有微信应用
			SSFToast.cancelToast();
			SSFToast.showToast(getApplicationContext(), "未安装微信客户端");
		}
	}
	
	/**
	 * Runs on a worker thread. With books, it asks for a link to the first book. Without books, it
	 * asks for a link to all liked books. An error object leads to a toast, a non-empty fail
	 * message leads to code 22, and anything else sends the URL with code 23.
	 */
	private void requestShareUrl(){
		String url;

		if(scanBooks != null){
			url = "http://api.example/index.php/api2/bookroom/lover/wechat?type=book&bid=" + scanBooks.get(0).getBid() + "&platform=and";
		} else {		/*分享喜欢的所有书籍*/
			url = "http://api.example/index.php/api2/bookroom/lover/wechat?type=love&platform=and";
		}

		DoubanSyncParser parser  = new DoubanSyncParser();
		Network.getNetwork(this).httpGetUpdate(url, parser, this);
	
		ErrorInfo errorInfo = parser.getErrorInfo();
	
		if (errorInfo != null) 
		{
			sendMessage(SEND_MESSAGE, errorInfo.getMessage());
		} else if(parser.getFailMessage() != null && ! "".equals(parser.getFailMessage())){
	
			sendMessage(22, parser.getFailMessage());
		}else {
			
			sendMessage(23, parser.getShareUrl());
			
		}
	}
	
	public void loadBookInfo() {

		// Without a network connection it returns without any message, and the cover stays null.
		if (!NetConnection.checkNet(getApplicationContext())) 
		{
			return;
		}
		
		String url = "http://api.example/index.php/api2/books/list/isbn/" + isbns
				+ "?bid=" + null;
		
		final BookListParser2 bookListParser  = new BookListParser2();
		Network.getNetwork(this).httpGetUpdate(url, bookListParser, this);
	
		ErrorInfo errorInfo = bookListParser.getErrorInfo();
	
		if (errorInfo != null) 
		{
			sendMessage(SEND_MESSAGE, errorInfo.getMessage());
		}else {
			
			if(scanBooks != null && bookListParser.getBooks().size() > 0){
				
				/*获取到Booklist*/
				scanBooks = bookListParser.getBooks();
			 
				/*获取图片bitmap，多本时纵向拼接*/
						
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						scanBooks.get(0).setImage(getPicture(scanBooks.get(0).getUrl(), 0));
						shareBitmap = scanBooks.get(0).getImage();
						
						for(int i = 1; i < scanBooks.size(); i++){
							
							scanBooks.get(i).setImage(getPicture(scanBooks.get(i).getUrl(), 0));
							shareBitmap = mergeBitmaps(shareBitmap, scanBooks.get(i).getImage());
							
						}
					}
				}).start();
				
	
				
			}

			
		}
	
	}

	// 获取网络图片
	public static byte[] downloadBytes(String path) {
		byte[] bytes;
		InputStream inputStream = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			inputStream = conn.getResponseCode() == 200 ? conn.getInputStream()
					: null;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bytes = readStreamBytes(inputStream);

		return bytes;
	}

	// 把输入流读取为字节数组
	public static byte[] readStreamBytes(InputStream is) {
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;
		try {
			baos = new ByteArrayOutputStream();
			int b;
			// Copies one byte at a time until end of stream.
			while ((b = is.read()) != -1) {
				baos.write(b);
			}

			bytes = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Adds the platform suffix to the server link. Network and bitmap work happen on a new thread,
	 * and the request is sent with a freshly created API instance.
	 */
	private void shareWebpageToWechat(Message msg){
		
		
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = (String) msg.obj + "/platform/and";
		final WXMediaMessage msgMediaMessage = new WXMediaMessage(webpageObject);
		msgMediaMessage.title = "晒书房好书推荐";
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(scanBooks != null && scanBooks.get(0).getHavePic()){
					// The cover bytes are downloaded on a background thread, and the result is null
					// if the download fails.
					msgMediaMessage.thumbData = downloadBytes(scanBooks.get(0).getUrl());
				}else{
					// When the first book has no picture, or there are no books, a bundled image
					// is used instead. It is recycled after encoding.
					msgMediaMessage.thumbData = bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.share_to_weixin), true);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msgMediaMessage;
				req.scene = SendMessageToWX.Req.WXSceneTimeline; //消息目标：朋友圈
				WXAPIFactory.createWXAPI(ShareBooksToThirdActivity.this, WX_APP_KEY, true).sendReq(req);
			}
		}).start();

	}
	
	// 回执同步书房列表
	private void loadSyncOptions() {

		// A new parser is created for each call. The handler reads this field once code 3 arrives.
		syncParser = new MultiRequestParser();

		// One multi request combines the liked-books content and the partner settings for the
		// current user.
		String url = "http://api.example/index.php/api2" + "/multi?" + "requests=" + 
		"/api2/bookroom/lover/content?fmt=xml" + ","+
		"/api2/setting/partners?uid=" + BaseActivity.meID +"&fmt=xml";
				
		Network.getNetwork(this).httpGetUpdate(url, syncParser, this);
		ErrorInfo errorInfo = syncParser.getErrorInfo();
		if (errorInfo != null) 
		{
			String errorMsg = errorInfo.getMessage();
			sendMessage(SEND_MESSAGE, errorMsg == null?"error":errorMsg);
		}
		
		if( syncParser.getPartners().size() == 0)
			sendMessage(SEND_MESSAGE, "获取同步项失败");
			
		// Always sent, even after the error toasts above, so the partner buttons stop waiting.
		sendMessage(3, "");
	}
	
	/**
	 * The result is acted on only when it is RESULT_OK. A successful bind opens the share page
	 * for the partner whose button started the bind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		/*绑定成功的响应*/
		if(resultCode == RESULT_OK)
		{
			if(bindRequestCode == requestCode)
				// 成功进入分享界面
				shareToPart(new Intent(), bindShareTo != null ? bindShareTo : "qq");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The width is the larger of the two widths and the height is their sum, on a white
	 * background, with each picture centred horizontally. For example, 100x150 over 120x160 draws
	 * b1 at (10,10) and b2 at (0,170).
	 */
	private Bitmap mergeBitmaps(Bitmap b1, Bitmap b2){
		
		int w = Math.max(b1.getWidth(), b2.getWidth());
		int h = b1.getHeight() + b2.getHeight();
		Bitmap mergeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(mergeBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, w, h, paint);
		canvas.drawBitmap(b1, Math.abs((w - b1.getWidth()) / 2) , 10, null);
		canvas.drawBitmap(b2, Math.abs((w - b2.getWidth()) / 2) , b1.getHeight() + 20, null);
		
		return mergeBitmap;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Hides any pending toast once the screen is no longer visible.
		SSFToast.cancelToast();
	}

	

	/** The picture as PNG bytes (the thumbnail WeChat shows); the bitmap is recycled when asked. */
	private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
