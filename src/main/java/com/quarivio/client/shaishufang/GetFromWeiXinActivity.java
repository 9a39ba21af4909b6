/*
 * Shows two paged grids of books, a newest list and a recommended list, and lets the user share a
 * tapped book to a WeChat chat. Each list and share request runs on its own worker thread and
 * reports back through sendMessage codes. The handler built in onCreate turns those codes into UI
 * changes on the main thread: binding adapters, appending pages, refreshing covers, toasts and the
 * final WeChat send. The two tabs keep parallel state (list, page index, loading and no-more
 * flags, visible range), and scrolling to the end of a grid fetches the next page of 15. Sharing
 * runs from a grid tap to a detail dialog, then a share-URL request, then message 15, which reads
 * the book name and cover that the tap stored in fields.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.BookListParser2;
import com.quarivio.client.shaishufang.parse.DoubanSyncParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

public class GetFromWeiXinActivity extends BaseActivity {

	/**
	 * Latest page fetched by fetchNewBooksPage. When message 4 arrives, appendNewBooks copies it
	 * into newBookList, so the grid's list is changed only on the main thread.
	 */
	private ArrayList<ScanBook> newBooks;
	private GridView newBooksGrid;
	private GridView recommendGrid;
	private IWXAPI weixinApi;
	private Bitmap defaultCover;
	private View backButton;
	private View setButton;
	/**
	 * Does the same staging job for the recommended tab: fetchRecommendBooksPage fills it and
	 * appendRecommendBooks drains it on message 10.
	 */
	private ArrayList<ScanBook> recommendBooks;
	TextView newTab;
	TextView recommendTab;
	/**
	 * True while the recommended grid is showing. The tab listeners check it so that tapping the
	 * tab that is already active does nothing.
	 */
	boolean isRecommendTab = false;
	/**
	 * Backs the newest grid. After message 1 the adapter holds this same list object, so appended
	 * pages appear after notifyDataSetChanged without calling setBooks again. If the first load
	 * fails it stays empty, and the 15-item paging rule in the scroll listener never fires.
	 */
	ArrayList<ScanBook> newBookList=new ArrayList<>();
	ArrayList<ScanBook> recommendBookList=new ArrayList<>();
	private ProgressBar progressBar;
	/**
	 * Copied from the scroll callbacks so loadNewCovers and loadRecommendCovers start filling
	 * covers at the row the user is on.
	 */
	private int newFirstVisible=0;
	private int newVisibleCount=0;
	private int recommendFirstVisible=0;
	private int recommendVisibleCount=0;
	/**
	 * Last page loaded into each tab, starting at 1 from the first load. loadMore* raises it
	 * before a request and lowers it again when that request fails.
	 */
	private int newPageIndex=1;
	private int recommendPageIndex=1;
	/**
	 * Set on the main thread before a next-page thread starts. It is cleared by message 4 or by a
	 * failed fetch, so repeated scroll stops at the end of the grid start one request at a time.
	 */
	private boolean isNewLoading=false;
	BookAdapter newAdapter;
	BookAdapter recommendAdapter;
	/**
	 * Set by message 5 (or 11 for the recommended tab) once a page comes back empty. After that
	 * the scroll listener stops asking for further pages.
	 */
	private boolean newNoMore=false;
	private boolean initialFlag=true;
	private boolean isRecommendLoading=false;
	private boolean recommendNoMore=false;
	private AlertDialog shareDialog;
	/**
	 * Cover and name of the most recently tapped book. Message 15 reads them to build the WeChat
	 * thumbnail and description.
	 */
	Bitmap currentBitmap;
	/**
	 * Becomes true once the first recommended page returns, with or without books. An error leaves
	 * it false, so the next switch to the tab requests the page again.
	 */
	private boolean recommendFetched=false;
	String currentBookName;
	/**
	 * Created on the first share and reused after that; messages 15 and 16 close it.
	 */
	private AlertDialog waitDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getfromweixin);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
		weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		
		// Cover that addPhoto gives to books whose URL is empty, null or the none.png image. The
		// share dialog uses a separate default resource instead.
		defaultCover=((BitmapDrawable) getResources().getDrawable(R.mipmap.default_cover)).getBitmap();
        ((TextView)findViewById(R.id.center_text)).setText(getString(R.string.choosetoweixin));
        backButton=findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        ((ImageView)findViewById(R.id.set_buttonimg)).setImageResource(R.mipmap.search);
        setButton=findViewById(R.id.set_button);
        setButton.setVisibility(View.VISIBLE);
        setButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(GetFromWeiXinActivity.this, SearchWeixinActivity.class);
				startActivity(searchIntent);
				
			}
		});
        progressBar = (ProgressBar)findViewById(R.id.topbar_progress);
        // Stays hidden until a next-page request starts. Messages 2, 3, 4, 5, 7, 10 and 11 hide it
        // again.
        progressBar.setVisibility(View.INVISIBLE);
        
        newTab=(TextView)findViewById(R.id.toweixinnew);
        recommendTab=(TextView)findViewById(R.id.toweixinrecommend);
        newTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switching only swaps colors, icons and which grid container is visible; each
				// grid keeps its own list and scroll position.
				if(isRecommendTab){
					isRecommendTab=false;
					recommendTab.setTextColor(getResources().getColor(R.color.toweixin_gray));
					newTab.setTextColor(Color.WHITE);
					findViewById(R.id.toweixinnew_icon).setVisibility(View.VISIBLE);
					findViewById(R.id.toweixinrecommend_icon).setVisibility(View.INVISIBLE);
					findViewById(R.id.new_recommend).setVisibility(View.INVISIBLE);
					findViewById(R.id.new_in).setVisibility(View.VISIBLE);
				}				
			}
		});
        recommendTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isRecommendTab){
					isRecommendTab=true;
					recommendTab.setTextColor(Color.WHITE);
					newTab.setTextColor(getResources().getColor(R.color.toweixin_gray));
					findViewById(R.id.toweixinrecommend_icon).setVisibility(View.VISIBLE);
					findViewById(R.id.toweixinnew_icon).setVisibility(View.INVISIBLE);
					findViewById(R.id.new_recommend).setVisibility(View.VISIBLE);
					findViewById(R.id.new_in).setVisibility(View.INVISIBLE);
					// The recommended list loads lazily on the first switch to its tab. It runs on
					// a worker thread because loadRecommendBooks waits for the request and reads
					// the result right after.
					if(!recommendFetched){						
						new Thread() {

							public void run() {
								loadRecommendBooks();
							}
						}.start();
					}
				}				
			}
		});
        newAdapter = new BookAdapter(GetFromWeiXinActivity.this);
        newBooksGrid = (GridView) findViewById(R.id.new_ingridview);
        newBooksGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
            	
            	// A new dialog is built for each tap, and the button handlers below close this
            	// field's dialog, which is the one just shown.
            	shareDialog=new AlertDialog.Builder(GetFromWeiXinActivity.this).create();
            	View dialogView=LayoutInflater.from(GetFromWeiXinActivity.this).inflate(R.layout.getfromweixin_dialog, null);
            	shareDialog.setView(dialogView);
            	shareDialog.show();
            	// The book's own bitmap is used when addPhoto has already fetched it. Otherwise
            	// the none.png, empty or null URL gives the bundled default cover, and a real URL
            	// is fetched with getPicture(url, 0) in this click handler.
            	currentBitmap=newBookList.get(position).getImage();
            	currentBookName=newBookList.get(position).getName();
            	final String bid=newBookList.get(position).getBid();
            	final String url=newBookList.get(position).getUrl();
            	if(currentBitmap==null){
					if(url==null||"".equals(url)||("http://bookshelf.example/assets/books/none.png").equals(url)){
						currentBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.book_default_corver);					
					}else{
						currentBitmap=getPicture(url, 0);
					}
				}
            	((ImageView)dialogView.findViewById(R.id.getfromweixin_dialog_pic)).setImageBitmap(currentBitmap);
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_name)).setText(currentBookName);	
            	// Each detail line is filled only when its value is non-null; otherwise the
            	// layout's text stays.
            	if(newBookList.get(position).getCategoryname()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_class)).setText("分类："+newBookList.get(position).getCategoryname());
            	if(newBookList.get(position).getPress()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_press)).setText("出版社："+newBookList.get(position).getPress());
            	if(newBookList.get(position).getAuthor()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_author)).setText("作者："+newBookList.get(position).getAuthor()+"  著");
            	if(newBookList.get(position).getPublictime()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_time)).setText("出版时间："+newBookList.get(position).getPublictime());
            	dialogView.findViewById(R.id.share_weixin).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
						// Scans installed packages for WeChat's package name and stops at the
						// first match, so HAVE_WEIXIN ends true only when it is found. If the list
						// is null or empty, the loop does not run and HAVE_WEIXIN keeps its
						// earlier value.
						List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				        if (packages != null) {
				            for (int i = 0; i < packages.size(); i++) {
				                String pName = packages.get(i).packageName;
				                if("com.tencent.mm".equals(pName)){
				                	HAVE_WEIXIN=true;
				                	break;
				                } else {
				                	HAVE_WEIXIN=false;
				                }
				            }
				        }
						// The wait dialog covers the share-URL request on the worker thread. Its
						// outcome comes back as message 15, 16 or 2.
						if(HAVE_WEIXIN){							
							if(waitDialog==null){
								waitDialog = new AlertDialog.Builder(GetFromWeiXinActivity.this).setMessage("请稍等...").show();
							}else{
								waitDialog.show();
							}
						new Thread() {

							public void run() {
								fetchShareUrl(bid);
							}
						}.start();
						}else{
							Toast.makeText(GetFromWeiXinActivity.this, getString(R.string.no_weixin), Toast.LENGTH_SHORT).show();
						}
					}
				});
            	dialogView.findViewById(R.id.share_cancel).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						shareDialog.dismiss();
						
					}
				});
            	
            	
            }
        });
        
        // Tracks the visible range of the newest grid. When scrolling settles it fills covers for
        // that range, releases others, and at the end of the list asks for the next page.
        newBooksGrid.setOnScrollListener(new OnScrollListener() {
			int firstItem = 0;
			int lastItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				newVisibleCount=visibleItemCount;
				// lastItem is one past the last visible position; for example, first 9 with 6
				// visible gives 15.
				lastItem = firstVisibleItem + visibleItemCount;
				newFirstVisible=firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				// Work starts only when the scroll state becomes idle or fling, not on every
				// onScroll call, so covers and pages are not requested on every frame.
				if (state == OnScrollListener.SCROLL_STATE_IDLE || state == OnScrollListener.SCROLL_STATE_FLING) {

					if (newBookList != null
							&& newBookList.size() > 0) {
						// Adding and removing covers run on two separate threads over the same
						// range bounds.
						new Thread() {
							public void run() {
								addPhoto(newBookList, firstItem,
										newVisibleCount);
							}
						}.start();

						new Thread() {
							public void run() {
								 removePhoto(newBookList, firstItem,
										newVisibleCount);
							}
						}.start();
					}
					// 向后翻页
					if (!newNoMore && (newBookList.size() >= 15)
							&& (lastItem == newBookList.size())&&!isNewLoading) {
						// Paging fires only when the list holds at least one full page of 15, the
						// last visible item is the end of the list and no request is running. For
						// example, 30 books with 24 to 29 visible gives lastItem 30 and requests
						// page 3. The flag is set here before the thread starts, so a second
						// scroll stop cannot start another request.
						isNewLoading=true;
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {

								loadMoreNewBooks();
							}
						}.start();
					}

				}
			}
		});
        
        recommendAdapter=new BookAdapter(GetFromWeiXinActivity.this);
        recommendGrid=(GridView) findViewById(R.id.new_recommendgridview);
        recommendGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
            	
            	shareDialog=new AlertDialog.Builder(GetFromWeiXinActivity.this).create();
            	View dialogView=LayoutInflater.from(GetFromWeiXinActivity.this).inflate(R.layout.getfromweixin_dialog, null);
            	shareDialog.setView(dialogView);
            	shareDialog.show();
            	currentBitmap=recommendBookList.get(position).getImage();
            	currentBookName=recommendBookList.get(position).getName();
            	final String bid=recommendBookList.get(position).getBid();
            	final String url=recommendBookList.get(position).getUrl();
            	if(currentBitmap==null){
					if(url==null||"".equals(url)||("http://bookshelf.example/assets/books/none.png").equals(url)){
						currentBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.book_default_corver);					
					}else{
						currentBitmap=getPicture(url, 0);
					}
				}
            	((ImageView)dialogView.findViewById(R.id.getfromweixin_dialog_pic)).setImageBitmap(currentBitmap);
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_name)).setText(currentBookName);	
            	if(recommendBookList.get(position).getCategoryname()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_class)).setText("分类："+recommendBookList.get(position).getCategoryname());
            	if(recommendBookList.get(position).getPress()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_press)).setText("出版社："+recommendBookList.get(position).getPress());
            	if(recommendBookList.get(position).getAuthor()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_author)).setText("作者："+recommendBookList.get(position).getAuthor()+"  著");
            	if(recommendBookList.get(position).getPublictime()!=null)
            	((TextView)dialogView.findViewById(R.id.getfromweixin_dialog_time)).setText("出版时间："+recommendBookList.get(position).getPublictime());
            	dialogView.findViewById(R.id.share_weixin).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
						List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				        if (packages != null) {
				            for (int i = 0; i < packages.size(); i++) {
				                String pName = packages.get(i).packageName;
				                if("com.tencent.mm".equals(pName)){
				                	HAVE_WEIXIN=true;
				                	break;
				                } else {
				                	HAVE_WEIXIN=false;
				                }
				            }
				        }
						if(HAVE_WEIXIN){							
							if(waitDialog==null){
								waitDialog = new AlertDialog.Builder(GetFromWeiXinActivity.this).setMessage("请稍等...").show();
							}else{
								waitDialog.show();
							}
						new Thread() {

							public void run() {
								fetchShareUrl(bid);
							}
						}.start();
						}else{
							Toast.makeText(GetFromWeiXinActivity.this, getString(R.string.no_weixin), Toast.LENGTH_SHORT).show();
						}
					}
				});
            	dialogView.findViewById(R.id.share_cancel).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						shareDialog.dismiss();
						
					}
				});
            	
            	
            }
        });
        // Applies the same scroll logic to the recommended grid, with its own fields and message
        // codes 10 and 11.
        recommendGrid.setOnScrollListener(new OnScrollListener() {
			int firstItem = 0;
			int lastItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				recommendVisibleCount=visibleItemCount;
				lastItem = firstVisibleItem + visibleItemCount;
				recommendFirstVisible=firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				if (state == OnScrollListener.SCROLL_STATE_IDLE || state == OnScrollListener.SCROLL_STATE_FLING) {

					if (recommendBookList != null
							&& recommendBookList.size() > 0) {
						new Thread() {
							public void run() {
								addPhoto(recommendBookList, firstItem,
										recommendVisibleCount);
							}
						}.start();

						new Thread() {
							public void run() {
								 removePhoto(recommendBookList, firstItem,
										recommendVisibleCount);
							}
						}.start();
					}
					// 向后翻页
					if (!recommendNoMore && (recommendBookList.size() >= 15)
							&& (lastItem == recommendBookList.size())&&!isRecommendLoading) {
						isRecommendLoading=true;
						progressBar.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {

								loadMoreRecommendBooks();
							}
						}.start();
					}

				}
			}
		});
      
        // 初始化handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
                // Each code here matches a sendMessage call in this class. Worker threads post
                // them so that list, adapter and view changes happen on the main thread.
                switch (msg.what) {
                    case 1: // first page of new books loaded
                    	
                    	// Binding the adapter after setBooks makes the grid show page 1. The
                    	// adapter keeps a reference to newBookList, and later pages are appended
                    	// to that list.
                    	newAdapter.setBooks(newBookList);
                    	 newAdapter.notifyDataSetChanged();
                        newBooksGrid.setAdapter(newAdapter);
                        break;

                    case 6: { // a cover was updated
                    	// addPhoto does not say which list it changed, so both grids are
                    	// refreshed.
                    	if(newAdapter!=null){
                    		newAdapter.notifyDataSetChanged();
                    	}
                    	if(recommendAdapter!=null){
                    		 recommendAdapter.notifyDataSetChanged();
                    	}
                        break;
                    }
                    case 2: { // data error, falls through to the toast below
                        
                    	progressBar.setVisibility(View.GONE);
                        Toast.makeText(GetFromWeiXinActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    case 3: // failure message
                        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                        Toast.makeText(GetFromWeiXinActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 8: // first page of recommended books loaded
                    	
                    	// The recommended grid is bound only here, after the first page arrives,
                    	// so it stays empty until its tab is first opened.
                    	recommendAdapter.setBooks(recommendBookList);
                    	 recommendAdapter.notifyDataSetChanged();
                    	 recommendGrid.setAdapter(recommendAdapter);
                        break;
                    case 4: // next page of new books appended
                    	// The staged page is merged into the grid's list before covers load and
                    	// before the loading flag clears, so the next scroll check sees the new
                    	// size.
                    	appendNewBooks();
                    	loadNewCovers();
                    	isNewLoading=false;
                    	progressBar.setVisibility(View.GONE);
                    	newAdapter.notifyDataSetChanged();
                    	break;
                    case 5:{ // no further page of new books
                    	// Once this is set, the scroll listener stops requesting pages for this
                    	// tab.
                    	newNoMore=true;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(GetFromWeiXinActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
                    }
                    	break;
                    case 10: // next page of recommended books appended
                    	appendRecommendBooks();
                    	loadRecommendCovers();
                    	isRecommendLoading=false;
                    	progressBar.setVisibility(View.GONE);
                    	recommendAdapter.notifyDataSetChanged();
                    	break;
                    case 11:{ // no further page of recommended books
                    	recommendNoMore=true;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(GetFromWeiXinActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
                    }
                    	break;
                    
                    case 7: // covers loaded
                    	progressBar.setVisibility(View.GONE);
                    	
                    	break;
                    case 16: // status message from the share request
                    	// Closes the wait dialog opened by the share tap, then shows the server's
                    	// status text.
                    	waitDialog.dismiss();
                    	waitDialog.cancel();
                    	Toast.makeText(GetFromWeiXinActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    	break;
                    // Case 16 stops after the status toast, so here msg.obj is always the share URL.
                    case 15: // share the book page to WeChat
                    	WXWebpageObject webpage = new WXWebpageObject();
                		// The link sent to WeChat is the returned share URL with "/platform/and"
                		// appended. The title is fixed, and the description is the stored book
                		// name in title marks.
                		webpage.webpageUrl = (String)msg.obj+"/platform/and";
                		WXMediaMessage msg1 = new WXMediaMessage(webpage);
                		msg1.title = "晒书房好书推荐";
                		msg1.description = "《"+currentBookName+"》";
                		// The thumbnail comes from the cover stored when the book was tapped.
                		msg1.thumbData = PicUtil.bmpToWXByteArray(currentBitmap);
                		
                		SendMessageToWX.Req req = new SendMessageToWX.Req();
                		req.message = msg1;
                		// WXSceneSession sends the page to a chat rather than to the timeline.
                		req.scene = SendMessageToWX.Req.WXSceneSession;
                		weixinApi.sendReq(req);
                		waitDialog.dismiss();
                    	waitDialog.cancel();
                    
                        break;
                    default:
                        break;
                }

            }
        };
        new Thread() {
            public void run() {
                loadFirstNewBooks();
            }
        }.start();
        
    }
	   /**
	    * Runs on the main thread from message 4 and copies the staged page into the grid's list
	    * one item at a time.
	    */
	   private void appendNewBooks(){
			for (int i = 0; i < newBooks.size(); i++) {
				if (newBookList != null) {
					newBookList.add(newBooks.get(i));
				}
			}
		}
	   private void appendRecommendBooks(){
			for (int i = 0; i < recommendBooks.size(); i++) {
				if (recommendBookList != null) {
					recommendBookList.add(recommendBooks.get(i));
				}
			}
		}
        /**
         * Called on a worker thread. The page number is raised first so the request asks for the
         * next page, and lowered again on failure so a retry asks for the same page; for example,
         * 2 becomes 3 and returns to 2 when page 3 is empty or errors. The loading flag is cleared
         * here on failure because message 4 will not come, and the message 2 or 5 sent by the
         * fetch hides the progress bar.
         */
        private void loadMoreNewBooks() {
    		
    		newPageIndex+=1;
    		if(!fetchNewBooksPage()){
    			newPageIndex-=1;
    			isNewLoading=false;
    		}else{
        		sendMessage(4,"");	 
    		}

    		
    	}
        /**
         * Follows the same steps for the recommended tab, sending message 10 on success.
         */
        private void loadMoreRecommendBooks() {
    		
    		recommendPageIndex+=1;
    		if(!fetchRecommendBooksPage()){
    			recommendPageIndex-=1;
    			isRecommendLoading=false;
    		}else{
        		sendMessage(10,"");	   
    		}
    		
    	}
        /**
         * Returns true only when the page parsed and held at least one book. A null or empty list
         * posts message 5, which marks the tab as having no more pages. An error posts its message
         * alone and returns false, so the next scroll asks for the page again.
         */
        private boolean fetchNewBooksPage() {
    		
    		boolean ret = true;
    		
    		// page_size is 15, the same count the scroll listener uses to judge that a full page
    		// has loaded.
    		String V2NEW="http://bookshelf.example/index.php/api2"
    				+ "/bookroom/books/list?shortCategory=all&page_index="+newPageIndex+"&page_size=15";
    		Network network = Network.getNetwork(this);
    		BookListParser2 newBooksParser = new BookListParser2();
    		network.httpGetUpdate(V2NEW, newBooksParser, this);
    		
    		ErrorInfo errorInfo = newBooksParser.getErrorInfo();
    		if (errorInfo != null) {
                sendMessage(2, errorInfo.getMessage());
                return false;
            }
    		if(newBooksParser.getBooks()==null){
        		sendMessage(5,null);	        		
        		return false;
        	}
    		newBooks = newBooksParser.getBooks();
        	if(newBooks==null){
        		sendMessage(5,null);	        		
        		return false;
        	}
    		if(newBooks.size()<=0){
    			sendMessage(5,null);
    			ret=false;
    		}
    		
    		return ret;
    	}
        /**
         * Mirrors fetchNewBooksPage for the recommended endpoint. It posts 11 instead of 5 when
         * the page holds no books, and 2 on a server error.
         */
        private boolean fetchRecommendBooksPage() {
    		
    		boolean ret = true;
    		
    		String V2NEW="http://bookshelf.example/index.php/api2"
    				+ "/books/recommend?page_index="+recommendPageIndex+"&page_size=15";
    		Network network = Network.getNetwork(this);
    		BookListParser2 newBooksParser = new BookListParser2();
    		network.httpGetUpdate(V2NEW, newBooksParser, this);
    		
    		ErrorInfo errorInfo = newBooksParser.getErrorInfo();
    		if (errorInfo != null) {
                sendMessage(2, errorInfo.getMessage());
                return false;
            }
    		if(newBooksParser.getBooks()==null){
        		sendMessage(11,null);	        		
        		return false;
        	}
    		recommendBooks = newBooksParser.getBooks();
        	if(recommendBooks==null){
        		sendMessage(11,null);	        		
        		return false;
        	}
    		if(recommendBooks.size()<=0){
    			sendMessage(11,null);
    			ret=false;
    		}
    		
    		return ret;
    	}
    /**
     * Loads page 1 of the new books. A missing book list is treated like an empty one.
     * On success, the parsed list replaces newBookList before the adapter is bound by
     * message 1.
     */
    public void loadFirstNewBooks() {
        // 显示我的书房
        String V2NEW="http://bookshelf.example/index.php/api2" + "/bookroom/books/list?shortCategory=all&page_index="+1+"&page_size=15";
        Network network = Network.getNetwork(this);
        BookListParser2 newBooksParser = new BookListParser2();
        // Runs on the worker thread started in onCreate; the parser's results are read right after
        // the request returns.
        network.httpGetUpdate(V2NEW, newBooksParser,this);
        	ErrorInfo errorInfo = newBooksParser.getErrorInfo();
            if (errorInfo != null) {
                sendMessage(2, errorInfo.getMessage());
            } else {
                if (newBooksParser.getBooks() != null && newBooksParser.getBooks().size() > 0) {
                   // Message 1 is posted before the cover thread starts, so the bind comes ahead
                   // of the cover refreshes that thread posts.
                   newBookList = newBooksParser.getBooks();
                    sendMessage(1, null);
                    loadNewCovers();
                } else {
                    // 您还没有入库任何一本书，请先在晒书房晒出一本书吧！
                    sendMessage(3, "您还没有入库任何一本书，请先在晒书房晒出一本书吧！");
                }

            }
    }
    /**
     * Works like loadFirstNewBooks but for recommendations. Success binds the grid through message
     * 8 and then loads covers; an empty reply shows a notice through message 3.
     */
    public void loadRecommendBooks() {
          // 显示推荐的书房
          String V2NEW="http://bookshelf.example/index.php/api2" + "/books/recommend?page_index="+1+"&page_size=15";
          Network network = Network.getNetwork(this);
          BookListParser2 recommendBooksParser = new BookListParser2();
          network.httpGetUpdate(V2NEW, recommendBooksParser,this);
          	ErrorInfo errorInfo = recommendBooksParser.getErrorInfo();
              if (errorInfo != null) {
                  sendMessage(2, errorInfo.getMessage());
              } else {
                  if (recommendBooksParser.getBooks() != null && recommendBooksParser.getBooks().size() > 0) {
                     recommendBookList = recommendBooksParser.getBooks();
                      sendMessage(8, null);
                      loadRecommendCovers();
                      recommendFetched=true;
                  } else {
                	  recommendFetched=true;
                      sendMessage(3, "您还没有推荐过书籍。");
                  }

              }
      }
    /**
     * Fills covers for up to 12 books from the current first visible row on a new thread, then
     * posts message 7 to hide the progress bar. It can be called from the main thread, as message
     * 4 does.
     */
    public void loadNewCovers() {
        // 更新封面
    	new Thread() {
    		public void run() {				
    			addPhoto(newBookList, newFirstVisible, 12);
    			sendMessage(7, null);
    		}
    	}.start();    	
    }
    public void loadRecommendCovers() {

    	new Thread() {
    		public void run() {	
                // 更新封面
    			addPhoto(recommendBookList, recommendFirstVisible, 12);
    			sendMessage(7, null);
    		}
    	}.start();
    	
    	
    }
    /**
     * Clamps the range to the list: start is the first visible position or 0, and end is first
     * plus count but no more than the list size. With 20 books, first 12 and count 12, the loop
     * covers 12 to 19; with first -2 and count 5, it covers 0 to 2.
     */
    @Override
    public void addPhoto(ArrayList<ScanBook> books, int firstVisibleItem,
            int visibleItemCount) {
        int start = firstVisibleItem < 0 ? 0 : firstVisibleItem;
        int end = books.size();
        int toe = firstVisibleItem + visibleItemCount;
        if (toe <= end) {

            end = toe;
        }

        for (int i = start; i < end; i++) {
            if (i < books.size()) {
                ScanBook b = books.get(i);
                String cover_image_url = b.getUrl();
                
                // Books without a real cover URL share the default bitmap. Other books are fetched
                // only while their image is still null, so each cover is requested once until it
                // is cleared.
                if(cover_image_url==null||"".equals(cover_image_url)||("http://bookshelf.example/assets/books/none.png").equals(cover_image_url)){
                	b.setImage(defaultCover);                   
                    
                }else{
                if (b.getImage() == null && cover_image_url != null) {
                   // 显示封面
                    b.setImage(getPicture(cover_image_url, 1));
                    
                }
                }
                

				// A refresh is posted for every book in the range, whether or not its cover
				// changed.
				sendMessage(6, null);
			

            }
        }
    }
  
	/**
	 * Both grids use this adapter. It keeps the list passed to setBooks by reference, so the
	 * activity's appends show after notifyDataSetChanged.
	 */
	class BookAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<ScanBook> books;

        public BookAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);

        }

        /**
         * A null list is ignored and the current one is kept.
         */
        public void setBooks(ArrayList<ScanBook> books) {
            if (books != null) {
                this.books = books;
            }
        }

        @Override
        public int getCount() {
            // Returns 0 until a list is set, so a grid bound before its data shows nothing.
            int ret = 0;
            if (books != null) {
                ret = books.size();
            }
            return ret;
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        public ScanBook getBook(int position) {
            ScanBook ret = null;
            if (books != null) {
                ret = books.get(position);
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the grid has no recycled view to reuse.
			if(convertView == null) {
    			convertView = inflater.inflate(R.layout.myclass_item, null);
    		}
			
			ImageView v = (ImageView) convertView.findViewById(R.id.picim);
			TextView tv = (TextView) convertView.findViewById(R.id.picname);
			convertView.setTag(R.string.position_tag, position);
            
    		
    		v.setBackgroundDrawable(new BitmapDrawable(getBook(position).getImage()));
    		tv.setText(getBook(position).getName());
    		
    		final TextView tv_nocover_book = (TextView) convertView.findViewById(R.id.book_detail_iv_bookname);
    		final View nocover_bg = convertView.findViewById(R.id.book_detail_iv_nocover_bg);
    		String bcover_url = getBook(position).getUrl();
    		// The no-cover overlay with the book's name shows only when the URL is empty, null or
    		// the none.png image. A recycled row has the overlay hidden again when its new book
    		// has a real cover.
    		if(!"".equals(bcover_url) && bcover_url != null && !("http://bookshelf.example/assets/books/none.png").equals(bcover_url)) {
    			nocover_bg.setVisibility(View.GONE);
    		} else {
    			tv_nocover_book.setText(getBook(position).getName());
    			nocover_bg.setVisibility(View.VISIBLE);
    		}
    		
    		return convertView;
        }
    }
	/**
	 * Asks the server for the book's share link. A non-empty status becomes message 16, which
	 * only toasts. Otherwise the share URL is sent with message 15.
	 */
	private void fetchShareUrl(String bid) {
		
		// The book id goes into the query string as given.
		String shareUrl="http://bookshelf.example/index.php/api2"+"/bookroom/lover/wechat?type=book&bid="+bid+"&platform=and";
		Network network = Network.getNetwork(this);
		DoubanSyncParser shareUrlParser=new DoubanSyncParser();
		network.httpGetUpdate(shareUrl, shareUrlParser, this);
		ErrorInfo errorInfo = shareUrlParser.getErrorInfo();
		if (errorInfo != null) {
            sendMessage(2, errorInfo.getMessage());
		}else{
			String status=shareUrlParser.getStatus();
			// A non-empty status means the server returned a message instead of a link.
			if(status!=null&&(!("").equals(status))){
				sendMessage(16,shareUrlParser.getStatus());
				
			}else{
				sendMessage(15,shareUrlParser.getShareUrl());			
			}
		}

	}

}
