/*
 * Shows a user's book room, chosen by the uid intent extra, as a list. The list's header rows are
 * a profile container plus optional same-books and want-to-read bars, followed by one row per book
 * group. onCreate wires the views and the main-thread handler, starts the profile request whose
 * callback fills the header fragment, and starts a worker thread running loadHomeData.
 * loadHomeData blocks on a combined request, stores the results in shared fields and posts
 * numbered messages back through sendMessage. Handler case 1 then binds the groups, drops empty
 * bars, raises headerCount and starts a second worker for loadLovers, while the click listener
 * uses headerCount to map list positions back to bars or groups.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.fragment.HomeHeadFragment2;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.LoverListParser;
import com.quarivio.client.shaishufang.parse.HomeProfileParser;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.BookGroup;
import com.quarivio.client.shaishufang.vo.Region;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Most fields below are written by the worker thread in loadHomeData and read on the main thread
 * once message 1 has arrived.
 */
public class OthersHomeActivity2 extends BaseActivity {
    private BookListAdapter bookAdapter;
    private ListView         bookListView;
    private ProgressBar      progressBar;
    private View             backButton;
    private View             settingButton;

    /**
     * Two copies of the same bar layout; wantBar gets its label replaced in onCreate, and either
     * bar is removed from the list when its count is null or "0".
     */
    private View             sameBar;
    private View             wantBar;
    /**
     * Built by resolveCategoryLabel from the three codes below; loadHomeData resets it to an empty
     * string before each resolution.
     */
    private String categoryLabel;
    private String categoryCode;
    private String fallbackCategoryCode;
    private String subCategoryCode;
    /**
     * Starts as the intent's uid and is overwritten with the uid the server returns in the
     * profile.
     */
    String          userId;
    String          nickname;
    String          avatarUrl;
    /**
     * Counts arrive as strings; null or "0" hides the matching bar and changes what a click at
     * list position 1 or 2 opens.
     */
    String          wantCount;
    String          sameCount;
    String          signature;
    String          introduction;
    Bitmap          avatarBitmap;
    /**
     * Groups kept after loadHomeData filters out empty ones; list position p maps to index p -
     * headerCount.
     */
    ArrayList<BookGroup> bookGroups;
    TextView        sameCountView;
    TextView        wantCountView;
    private ArrayList<ScanBook> loverBooks;
    
    /**
     * Digit images indexed 0 to 9, so each digit character's numeric value is used directly as the
     * index; getView uses green for the all-books row, yellow for the four status rows and blue
     * for other groups.
     */
    int[] yellowNumberImages = new int[] {
            R.mipmap.ynum0, R.mipmap.ynum1, R.mipmap.ynum2,
            R.mipmap.ynum3, R.mipmap.ynum4, R.mipmap.ynum5,
            R.mipmap.ynum6, R.mipmap.ynum7, R.mipmap.ynum8,
            R.mipmap.ynum9
    };
    
    int[] blueNumberImages = new int[] {
            R.mipmap.bnum0, R.mipmap.bnum1, R.mipmap.bnum2,
            R.mipmap.bnum3, R.mipmap.bnum4, R.mipmap.bnum5,
            R.mipmap.bnum6, R.mipmap.bnum7, R.mipmap.bnum8,
            R.mipmap.bnum9
    };
    
    int[] greenNumberImages = new int[] {
            R.mipmap.gnum0, R.mipmap.gnum1, R.mipmap.gnum2,
            R.mipmap.gnum3, R.mipmap.gnum4, R.mipmap.gnum5,
            R.mipmap.gnum6, R.mipmap.gnum7, R.mipmap.gnum8,
            R.mipmap.gnum9
    };
    
    String[] rankCodes = new String[] {
            "12", "5", "6", "8", "7", "3", "10", "9", "4", "2"
    };
    
    
    /**
     * Updated by the scroll listener with the number of rows currently visible, header rows
     * included.
     */
    int visibleItemCount = 0;
    /**
     * Number of header rows ahead of the first book group: 1 for the profile container, plus one
     * for each bar that handler case 1 keeps.
     */
    int headerCount = 1;	
	private String storeName = "";
	private boolean flagZ = true;	
    /**
     * Set once loadHomeData has any outcome, whether an error, an empty list or groups.
     */
    private boolean dataLoaded = false;
    private boolean wantVisible = true;
    private boolean sameVisible = true;
    private boolean hasIntroduction = false;
    private boolean flagE= false;
    private boolean isMyRoom = false;
    /**
     * True between onSaveInstanceState and the next onResume; loadProfile skips its fragment
     * transaction while it is set.
     */
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        // Read before the own-room check and before any request, since every URL and click extra
        // starts from this value.
        this.userId = getIntent().getStringExtra("shaishufang.uid");

    	// An inherited uid equal to the requested one means the viewer is in their own room, which
    	// hides the private-message button below.
    	if(uid != null && !"".equals(uid) && uid.equals(this.userId)){
    		isMyRoom = true;
    	}
        
        setContentView(R.layout.others_main_old);

		backButton = findViewById(R.id.back_button);
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
				
			}
		});

    	((ImageView)findViewById(R.id.set_buttonimg)).setImageResource(R.mipmap.search);
    	
        if(!isMyRoom){//自己的房间没有私信     
	        // Opens the private message thread with this user, passing the nickname and avatar URL
	        // that loadHomeData fills; tapped before loading finishes, those extras are still
	        // null.
	        findViewById(R.id.ivMsg).setOnClickListener(new View.OnClickListener() {//私信信息
				
				@Override
				public void onClick(View arg0) {	
					TCAgent.onEvent(OthersHomeActivity2.this, "A03020701");
					Intent intent=new Intent(OthersHomeActivity2.this, MyPrivateMessageDetailActivity.class);
					intent.putExtra("shaishufang.senderID", userId);
					intent.putExtra("shaishufang.senderName", nickname);
					intent.putExtra("shaishufang.senderImgUrl", avatarUrl);
					intent.putExtra("shaishufang.fromOtherhome", "true");					
					intent.putExtra("shaishufang.haveUnread", "NO");
					startActivity(intent);
				}
			});
        }else{
        	findViewById(R.id.ivMsg).setVisibility(View.GONE);
        }
        
        settingButton = findViewById(R.id.set_button);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(OthersHomeActivity2.this, "A03020703");
				// The search screen gets the user id from this static field rather than from the
				// intent, so it has to be set before startActivity.
				SearchResultActivity.userId = userId;
				Intent intent = new Intent();
				intent.setClass(OthersHomeActivity2.this, SearchResultActivity.class);
				startActivity(intent);
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.VISIBLE);		
		
		// Inflated without a parent because ListView.addHeaderView attaches them itself.
		sameBar = LayoutInflater.from(this).inflate(R.layout.same_book_bar,null);
		wantBar = LayoutInflater.from(this).inflate(R.layout.same_book_bar,null);
		sameCountView = (TextView)sameBar.findViewById(R.id.same_count);
		wantCountView = (TextView)wantBar.findViewById(R.id.same_count);
		TextView wantName = (TextView)wantBar.findViewById(R.id.same_book_third_text);
		wantName.setText(getString(R.string.wanttoread));
		bookAdapter = new BookListAdapter(this);
        bookListView = (ListView)findViewById(R.id.listview);
        bookListView.setDividerHeight(0);

		//添加头部个人资料界面
        View mHeadView= View.inflate(this, R.layout.home_head_container, null);
        // Added first, so the profile container always sits at position 0 and accounts for the
        // initial headerCount of 1.
        bookListView.addHeaderView(mHeadView);

		// The bars are added now, before setAdapter runs in case 1, so they sit between the
		// profile and the groups; case 1 removes the ones with no count.
		bookListView.addHeaderView(sameBar);
		bookListView.addHeaderView(wantBar);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the profile header and opens nothing.
				if(position == 0){
					return;
				}
				
				Intent intent = new Intent(OthersHomeActivity2.this, MyClassActivity.class);
				
				// Only positions 1 and 2 can be bars. Without a same-books bar, position 1 is the
				// want bar if that one is shown; otherwise position 1 is same-books and position 2
				// is want when its count is non-zero.
				if(sameCount == null || sameCount.equals("0")) {
					if(!"0".equals(wantCount)) {						
						if(position==1){
							intent.putExtra("shaishufang.Category", "want");
							intent.putExtra("shaishufang.categoryname", getString(R.string.wanttoread));
						}
					}
				} else {
					if(position==1){
						TCAgent.onEvent(OthersHomeActivity2.this, "A03020704");
						intent.putExtra("shaishufang.Category", "same");
						intent.putExtra("shaishufang.categoryname", getString(R.string.sametoread));
					}
					if(wantCount != null && !"0".equals(wantCount) && position==2){
						TCAgent.onEvent(OthersHomeActivity2.this, "A03020705");
						intent.putExtra("shaishufang.Category", "want");
						intent.putExtra("shaishufang.categoryname", getString(R.string.wanttoread));
					}
				}
					
				
				// Group rows begin after all headers. Example: sameCount "3" and wantCount "5"
				// make headerCount 3, so position 3 opens bookGroups.get(0); with both bars
				// removed headerCount is 1 and position 1 opens index 0. A group with a non-empty
				// status opens as a status list, any other as a category.
				if (position >= headerCount) {
	    	    	   if(bookGroups.get(position-headerCount).getStatus() !=null && !"".equals(bookGroups.get(position-headerCount).getStatus())){
	    	    		   intent.putExtra("shaishufang.Category", "Status");
	    	    	   }else{
	        	    	intent.putExtra("shaishufang.Category", "Category");	    	    		   
	    	    	   }	    	    	   
	    	    	   intent.putExtra("shaishufang.categoryname", bookGroups.get(position-headerCount).getName());
	    	    	   if(bookGroups.get(position-headerCount).getShortCategory() != null){
	    	    	   		intent.putExtra("shaishufang.shortcategory", bookGroups.get(position-headerCount).getShortCategory());
	    	    	   }
	    	    	   if(bookGroups.get(position-headerCount).getStatus() != null){
	    	    	   		intent.putExtra("shaishufang.status", bookGroups.get(position-headerCount).getStatus());
	    	    	   }
				}
				
				// Extras common to every target; this screen always passes ismyroom as "false" and
				// from as "label".
				intent.putExtra("shaishufang.uid", userId);
				intent.putExtra("shaishufang.ismyroom", "false");
				intent.putExtra("shaishufang.nickname", nickname);
				intent.putExtra("shaishufang.storename", storeName);
				intent.putExtra("shaishufang.from", "label");
				OthersHomeActivity2.this.startActivity(intent);
			}
        	
        });
        
        // Pauses the image loader during a fling so covers are not fetched for rows flying past,
        // and resumes it when the list is idle or scrolled by touch.
        bookListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int firstItem = 0;
                int lastItem = 0;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    firstItem = firstVisibleItem;
                    OthersHomeActivity2.this.visibleItemCount = visibleItemCount;
                    lastItem = firstVisibleItem + visibleItemCount;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
                            OthersHomeActivity2.this.imageloader.resume();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
                        default :
                            OthersHomeActivity2.this.imageloader.pause();
                    }
                }
            });
		
		// Created on the main thread before the worker below starts, because loadHomeData and
		// loadLovers post to it; every view change requested from those threads goes through here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Error path from either worker: stops the progress indicator and shows the
				// server's message.
				case SEND_MESSAGE:                      
					progressBar.setVisibility(View.GONE);
					Toast.makeText(OthersHomeActivity2.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break; 
				// Posted last by loadHomeData after the profile and groups are stored on the
				// worker thread.
				case 1:	
					progressBar.setVisibility(View.GONE);
					TextView titleText = (TextView)findViewById(R.id.center_text);
					// Without a store name the title becomes the nickname followed by the suffix
					// meaning "'s book room".
					if(TextUtils.isEmpty(storeName)){
						titleText.setText(nickname);
						titleText.append("的书房");
					}else{
						titleText.setText(storeName);		
					}
					// A null introduction also counts as present, because only the exact empty
					// string clears the flag.
					if(!"".equals(introduction)){
						hasIntroduction = true;
					}else{
						hasIntroduction = false;
					}
					// With no groups bookGroups stays null, setItems ignores it and the adapter
					// reports zero rows, leaving only the headers.
					bookListView.setAdapter(bookAdapter);        			
        			bookAdapter.setItems(bookGroups);
        			bookAdapter.notifyDataSetChanged();

        			// Each kept bar raises headerCount by one, so afterwards it is 1, 2 or 3;
        			// headerCount is not reset first, and loadHomeData is started only once from
        			// onCreate.
        			if(sameCount != null && !"0".equals(sameCount)){
        				sameVisible = true;
						sameCountView.setText(sameCount == null ? "" : sameCount);
						headerCount ++;		//种类增加
        			}else{
        				sameVisible = false;
						bookListView.removeHeaderView(sameBar);	//移除无数据的bar
        			}
					if(wantCount != null && !"0".equals(wantCount)){
						wantVisible = true;
						wantCountView.setText(wantCount == null ? "" : wantCount);
						headerCount ++;		//种类增加
					}else{
						wantVisible = false;
						bookListView.removeHeaderView(wantBar);
					}
					
					// Lover loading starts only here, after the home data has loaded without
					// error, and so uses the uid returned by the server.
					new Thread(){		
						public void run() {
							//加载圈子成员
							loadLovers();
						}				
				    }.start();
					
					break; 
					
				// Toast only, leaving the progress bar alone; loadHomeData pairs it with message 5
				// when no groups remain.
				case 2:		
					Toast.makeText(OthersHomeActivity2.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break; 
					
				// Redraws the rows from the adapter's current items.
				case 3:		
					bookAdapter.notifyDataSetChanged();
					break; 
					
				case 4:
				case 9:
					if(avatarBitmap != null){
						Bitmap bitmap = PicUtil.getRoundedCornerBitmap(avatarBitmap) ;

						if(bitmap == null){
							break;
						}
					}
					break;
				// Stops the progress indicator without showing any text.
				case 5:		
					progressBar.setVisibility(View.GONE);	
					break; 
				default:
					break;
				}
			}
		}; 
		
    	//用户信息
		this.loadProfile();
        // The profile request completes through a callback, while home data loads on this plain
        // thread that blocks inside loadHomeData.
        new Thread() {
    		public void run() {

    			loadHomeData(userId);
    		}
    	}.start();
    }

    /**
     * Fetches the profile as JSON; on code "10000" it puts a new HomeHeadFragment2, given the uid
     * and the UserModel, into R.id.llContainer under its class-name tag. Any other code that
     * carries an error text shows it as a toast, and a body that parses to null is ignored.
     */
    private void loadProfile(){
    	HttpUtils.get(this, "/api2/user/profile?fmt=json&uid=" + userId, new SSFResponseHandler(this){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, String responseString) {
    			SSFLog.i("OtherHomeActivity", responseString);
    			BaseModel<UserModel> baseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<UserModel>>(){});
    			
    			if(baseModel != null){
    				if("10000".equals(baseModel.getCode())){
						UserModel user = baseModel.getResult();

						FragmentManager fragmentManager_hhf = getSupportFragmentManager();
						String str_hhf = HomeHeadFragment2.class.getSimpleName();
						// When state has already been saved the header is not replaced at all;
						// commitAllowingStateLoss avoids the exception a plain commit throws if
						// the save lands between this check and the commit.
						if(!paused) {
							FragmentTransaction transaction = fragmentManager_hhf.beginTransaction();
							HomeHeadFragment2 head_fragment = new HomeHeadFragment2();
							Bundle bundles_hhf = new Bundle();
							bundles_hhf.putString("uid", userId);
							bundles_hhf.putSerializable("user", user);
							head_fragment.setArguments(bundles_hhf);
							transaction.replace(R.id.llContainer, head_fragment, str_hhf);
							transaction.commitAllowingStateLoss();
						}
    				}else if(baseModel.getError() != null){
    					Toast.makeText(OthersHomeActivity2.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
    				}
    			}
    		}
    		
    		
  
    	});
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Set before super so the profile callback stops touching fragments from here on; onResume
		// clears it again.
		paused = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds categoryLabel from region names and expects it to be "" beforehand, as loadHomeData
	 * sets it. A special categoryCode is looked up through fallbackCategoryCode instead, and the
	 * sub-region name is appended after a dash unless categoryCode is "980100". Example: names "A"
	 * and "B" give "A-B"; if the first lookup finds nothing the label becomes just "B", with no
	 * leading dash.
	 */
	private void resolveCategoryLabel() {
		if (categoryCode != null) {
			if(PlaceRepository.isSpecialCode(categoryCode)){
				Region r = PlaceRepository.getInstance(this).findByCode(fallbackCategoryCode);
				if (r != null) {
					categoryLabel = r.getName();
				}
			}else {
				Region r = PlaceRepository.getInstance(this).findByCode(categoryCode);
				if (r != null) {
					categoryLabel = r.getName();
				}
			}
		}
		if (subCategoryCode != null && !categoryCode.equals("980100")) {
			if (!"".equals(categoryLabel)) {
				categoryLabel += "-";
			}
			Region r = PlaceRepository.getInstance(this).findByCode(subCategoryCode);
			if (r != null) {
				categoryLabel += r.getName();
			}
		}
		if (categoryLabel != null && categoryLabel.length() > 0) {
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		// Page start and end events for the analytics agent are paired across onResume and
		// onPause.
		TCAgent.onPageStart(this, TalkingDataConstants.OthersHomeActivity);
		paused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.OthersHomeActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}

	/**
	 * Runs on the worker thread started in onCreate and blocks in httpGetUpdate, which fills the
	 * parser from one combined request for the user profile and the book-room profile. An error
	 * returns before message 1, so the list is never bound; on any other path message 1 is posted
	 * last.
	 */
	public void loadHomeData(String userId) {  		
		    String url="http://booksite.example/index.php/api2/multi?requests=/api2/user/profile?uid=" + userId + 
		    		",/api2/bookroom/profile?uid=" + userId;
		    HomeProfileParser parser = new HomeProfileParser();
		    Network.getNetwork(this).httpGetUpdate(url, parser, this);
    	    	
		    ErrorInfo errorInfo = parser.getError();
		    if (errorInfo != null) {		
		    	dataLoaded = true;
		    	sendMessage(SEND_MESSAGE, errorInfo.getMessage());
			    return;
		    }   
		    if(parser.getProfile()!=null){
		    	nickname = parser.getProfile().getNickname();
		    	avatarUrl = parser.getProfile().getAvatarUrl();
		    	// Replaces the uid from the intent, so later clicks and loadLovers use the
		    	// server's value.
		    	this.userId = parser.getProfile().getUid();
		    	storeName = parser.getProfile().getStoreName();
		    	signature = parser.getProfile().getSignature();
		    	introduction = parser.getProfile().getIntroduction();    
		    	subCategoryCode = parser.getProfile().getSubCategoryCode();
		    	fallbackCategoryCode = parser.getProfile().getFallbackCategoryCode();
		    	categoryCode = parser.getProfile().getCategoryCode();
		    	categoryLabel = "";
		    	resolveCategoryLabel();
		    }
						    	
		    // Keeps groups whose count parses above zero, and the all-books group even when empty.
		    // Example: counts all "0", read "3" and want "0" leave two groups, all and read; the
		    // all group gets one placeholder book named after the group plus the placeholder
		    // cover, which getView recognises.
		    if(parser.getBookGroups().size() > 0){
		    	dataLoaded = true;
		    	ArrayList<BookGroup> gooodbookGroups = new ArrayList<BookGroup>();
		    	for(int i=0;i<parser.getBookGroups().size();i++){
		    		BookGroup b = parser.getBookGroups().get(i);
		    		// A non-numeric or null book count is treated as zero.
		    		int bookCount;
		    		try {
		    			bookCount = Integer.parseInt(b.getBookCount());
		    		} catch (NumberFormatException e) {
		    			bookCount = 0;
		    		}
		    		if (bookCount > 0 || "all".equals(b.getShortCategory())){
		    			// Only an exact "0" gets the placeholder; an all group whose count fails
		    			// to parse is kept with its own books and cover.
		    			if ("all".equals(b.getShortCategory()) && "0".equals(b.getBookCount())) {
		    				ArrayList<ScanBook> books = new ArrayList<ScanBook>();
		    				ScanBook sb = new ScanBook();
		    				sb.setName(b.getName());
		    				sb.setUrl("http://booksite.example/assets/books/none.png");
		    				books.add(sb);
		    				b.setCoverUrl("http://booksite.example/assets/books/none.png");
		    				b.setBooks(books);
		    			}
		    			gooodbookGroups.add(parser.getBookGroups().get(i));
		    			
		    		}
		    	}
		    	bookGroups = gooodbookGroups;
		    	// Everything was filtered out: stop the progress bar and say there are no books;
		    	// message 1 still follows and binds an empty list.
		    	if(bookGroups.size() <= 0){
					sendMessage(5, null);
					sendMessage(2, getString(R.string.nobooksotherhome));	    		    		
		    	} 
		    	// Counts are read only when groups exist; otherwise both stay null and case 1
		    	// removes both bars.
		    	wantCount = parser.getWantCount();
		    	sameCount = parser.getSameCount();
		    	
		    }else{
		    	// No groups at all: bookGroups keeps its earlier value, null on the first load.
		    	dataLoaded = true;	    	
		    	sendMessage(5, null);
		    	sendMessage(2, getString(R.string.nobooksotherhome));    	
		    }		    
		    sendMessage(1, null); 								
    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent evt) {
	    	return super.onKeyDown(keyCode, evt);
	    }

	    @Override
	    protected void sendMessage(int what, String obj) {
			// Negative codes fall back to SEND_MESSAGE; because Message.obtain targets handler,
			// sendToTarget delivers the message on the main thread where handler was created.
			int iswhat = what < 0 ? SEND_MESSAGE : what;
			Message msg = Message.obtain(handler,iswhat,obj);
	    	if (msg != null) {
	    		msg.sendToTarget();
	    	}
		}    

	/**
	 * Binds bookGroups to rows: a coloured digit count, the group name, up to four book names and
	 * a cover loaded asynchronously.
	 */
	private class BookListAdapter extends BaseAdapter {	
		/**
		 * Rows are recycled while covers load, so a bitmap is applied only if the view's tag still
		 * equals the requested URL; a row reused for another group keeps its newer cover.
		 */
		SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				Object object = view.getTag();
				String url = null;
				if (object instanceof String) 
					url = (String)object;
				if (url != null && url.equals(imageUri)) { 
					((ImageView)view).setImageBitmap(bitmap);
				}
				super.onLoadingComplete(imageUri, view, bitmap);
			}
		};
		
        private ArrayList<BookGroup> items;
        private LayoutInflater inflater;

        public BookListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored, leaving the previous items, or none, in place.
		 */
		public void setItems(ArrayList<BookGroup> items) {
			if (items != null)
				this.items = items;
		}

		@Override
		public int getCount() {
        	return items != null ? items.size() : 0;
		}

		public BookGroup getBookGroup(int position) {
        	return items != null ? items.get(position) : null;
		}
		
		@Override
		public Object getItem(int arg0) {
			return getBookGroup(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.main_t_item, parent, false);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }	
	        String num = getBookGroup(position).getBookCount().toString();
	        // Colour is picked by comparing the group name with localised strings: green for all
	        // books, yellow for the four reading-status groups, blue for any other group.
	        if(getBookGroup(position).getName().equals(getString(R.string.allbooks))){
	        	setNumberImages(holder.num0Image, 
	        			holder.num1Image, 
	        			holder.num2Image,
	        			holder.num3Image, 
	        			holder.num4Image,  
	        			greenNumberImages, num);
	        }else{
	        	String bookname = getBookGroup(position).getName();
	        	if(bookname.equals(getString(R.string.havereadbooks))||
	        			bookname.equals(getString(R.string.wanttoreadbooks))||
	        			bookname.equals(getString(R.string.neverbooks))||
	        			bookname.equals(getString(R.string.readingbooks))){
		        	setNumberImages(holder.num0Image, 
		        			holder.num1Image, 
		        			holder.num2Image,
		        			holder.num3Image, 
		        			holder.num4Image,  
		        			yellowNumberImages, num);
	        	}else{//自定义分类书籍数    		
		        	setNumberImages(holder.num0Image, 
		        			holder.num1Image, 
		        			holder.num2Image,
		        			holder.num3Image, 
		        			holder.num4Image,  
		        			blueNumberImages, num);
	        	}
	        }	
	        
	        holder.nameText.setText(getBookGroup(position).getName());

	        StringBuffer names = new StringBuffer();

	        // Joins the first four book names with 、 and then drops the trailing separator.
	        // Example: books A and B give "A、B"; a group with no books gets an empty text.
	        for(int i =0 ; i<4;i++){
	        	if(getBookGroup(position).getBooks().size() > i){
	        		names.append(getBookGroup(position).getBooks().get(i).getName()+"、");
	        	}
	        }        
	        String bookNames = names.toString();
	        if (bookNames != null && bookNames.length() > 0) {
	        	holder.namesText.setText(bookNames.substring(0, bookNames.length()-1));
	        } else {
	        	holder.namesText.setText("");
	        }	
	        
	        String bookname = "";
	        
	        // The first book's name is shown over the placeholder cover; for the empty all-books
	        // group that is the group name set by loadHomeData.
	        if(getBookGroup(position).getBooks().size()>0){
	        	bookname = getBookGroup(position).getBooks().get(0).getName();
	        }
						
            final String url = getBookGroup(position).getCoverUrl();
            
			// The URL goes into the cover's tag before displayImage so imageLoadingListener can
			// tell whether a finished bitmap still belongs to this row.
			holder.bookCover.setTag(url);

			// The placeholder cover shows the text and the no-cover background; any other URL
			// clears the text and hides the background, since a recycled row may still have them
			// shown.
			if("http://booksite.example/assets/books/none.png".equals(url)){
				holder.bookNameText.setText(bookname);
				holder.noCoverBackground.setVisibility(View.VISIBLE);

			}else{
				holder.bookNameText.setText("");
				holder.noCoverBackground.setVisibility(View.GONE);

			}
			imageloader.displayImage(url, holder.bookCover,options,imageLoadingListener);	

	        
	        return convertView;
		}
		
		// ViewHolder
    	class ViewHolder
    	{
    		/**
    		 * Five digit slots, num0 leftmost and num4 rightmost, filled right-aligned by
    		 * setNumberImages.
    		 */
    		public ImageView num0Image;
    		public ImageView num1Image;
    		public ImageView num2Image;
    		public ImageView num3Image;
    		public ImageView num4Image; 
      		public ImageView bookCover;
    		public TextView nameText;
    		public TextView namesText;
    		public TextView bookNameText;
    		public View noCoverBackground;
    		/**
    		 * Looks up each view once per inflated row; getView then reuses the holder from the
    		 * row tag.
    		 */
    		public ViewHolder(View base){
    			num0Image = (ImageView) base.findViewById(R.id.num0);
    			num1Image = (ImageView) base.findViewById(R.id.num1);
    			num2Image = (ImageView) base.findViewById(R.id.num2);
    			num3Image = (ImageView) base.findViewById(R.id.num3);
    			num4Image = (ImageView) base.findViewById(R.id.num4);
    			bookCover = (ImageView) base.findViewById(R.id.book);
    			nameText = (TextView) base.findViewById(R.id.name);
    			namesText = (TextView) base.findViewById(R.id.names);
				bookNameText = (TextView) base.findViewById(R.id.book_detail_iv_bookname);
				noCoverBackground = base.findViewById(R.id.book_detail_iv_nocover_bg);
    		}
    	}
    	
	}
	
	/**
	 * Draws a count as digit images right-aligned in five slots: num4 always takes the last digit
	 * and is never hidden here, while the leading slots are shown only as the string needs them.
	 * Example: "128" hides num0 and num1 and shows 1, 2 and 8 in num2 to num4. Empty or
	 * non-numeric input shows a single zero.
	 */
	public void setNumberImages(ImageView num0, ImageView num1, ImageView num2,
			ImageView num3, ImageView num4, int[] imageArray, String string) {
		
		if(string.length() == 0){				
			num0.setVisibility(View.GONE);
			num1.setVisibility(View.GONE);
			num2.setVisibility(View.GONE);
			num3.setVisibility(View.GONE);
			num4.setImageResource(imageArray[0]);	
		}else if(isNumeric(string)){			
			if (string.length() == 1) {
				num0.setVisibility(View.GONE);	
				num1.setVisibility(View.GONE);	
				num2.setVisibility(View.GONE);	
				num3.setVisibility(View.GONE);	
				// substring(0) is the whole one-character string, so its value indexes imageArray
				// directly.
				num4.setImageResource(imageArray[Integer.parseInt(string.substring(0))]);			
			}
			if (string.length() == 2) {
				num0.setVisibility(View.GONE);	
				num1.setVisibility(View.GONE);	
				num2.setVisibility(View.GONE);	
				num3.setVisibility(View.VISIBLE);
				num3.setImageResource(imageArray[Integer.parseInt(string.substring(0, 1))]);
				num4.setImageResource(imageArray[Integer.parseInt(string.substring(1, 2))]);
			}
			if (string.length() == 3) {
				num0.setVisibility(View.GONE);	
				num1.setVisibility(View.GONE);	
				num2.setVisibility(View.VISIBLE);
				num3.setVisibility(View.VISIBLE);
				num2.setImageResource(imageArray[Integer.parseInt(string.substring(0, 1))]);
				num3.setImageResource(imageArray[Integer.parseInt(string.substring(1, 2))]);
				num4.setImageResource(imageArray[Integer.parseInt(string.substring(2, 3))]);
			}
			if (string.length() == 4) {
				num0.setVisibility(View.GONE);	
				num1.setVisibility(View.VISIBLE);
				num2.setVisibility(View.VISIBLE);
				num3.setVisibility(View.VISIBLE);
				num1.setImageResource(imageArray[Integer.parseInt(string.substring(0, 1))]);
				num2.setImageResource(imageArray[Integer.parseInt(string.substring(1, 2))]);
				num3.setImageResource(imageArray[Integer.parseInt(string.substring(2, 3))]);
				num4.setImageResource(imageArray[Integer.parseInt(string.substring(3, 4))]);
			}
			// Longer than five characters: only the first five digits are drawn and the rest are
			// not shown.
			if (string.length() > 4) {
				num0.setVisibility(View.VISIBLE);
				num1.setVisibility(View.VISIBLE);
				num2.setVisibility(View.VISIBLE);
				num3.setVisibility(View.VISIBLE);
				num0.setImageResource(imageArray[Integer.parseInt(string.substring(0,1))]);
				num1.setImageResource(imageArray[Integer.parseInt(string.substring(1,2))]);
				num2.setImageResource(imageArray[Integer.parseInt(string.substring(2,3))]);
				num3.setImageResource(imageArray[Integer.parseInt(string.substring(3,4))]);
				num4.setImageResource(imageArray[Integer.parseInt(string.substring(4,5))]);		
			}		
		}else{			
			num0.setVisibility(View.GONE);
			num1.setVisibility(View.GONE);
			num2.setVisibility(View.GONE);
			num3.setVisibility(View.GONE);
			num4.setImageResource(imageArray[0]);		
		}
		
	}
	
	   /**
	    * Runs on the thread started by handler case 1 and blocks on the lover list request for the
	    * current userId, parsed from XML. An error is shown as a toast; otherwise loverBooks is
	    * stored, and message 11 is posted only when the list is non-empty.
	    */
	   private void loadLovers(){
		   	String url="http://booksite.example/index.php/api2/bookroom/lover/list?uid="+userId+"&fmt=xml";

			LoverListParser parser = new LoverListParser();
			Network.getNetwork(this).httpGetUpdate(url, parser, this);
			
			ErrorInfo errorInfo = parser.getError();
			if (errorInfo != null) {
			    sendMessage(SEND_MESSAGE, errorInfo.getMessage());
			    return;
			} else {
				loverBooks = parser.getBooks();
				
				if(loverBooks != null && loverBooks.size() > 0){
					sendMessage(11,null);
				}
			}      
	    }
}
