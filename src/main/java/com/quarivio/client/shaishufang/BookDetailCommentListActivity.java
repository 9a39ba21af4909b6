/*
 * Shows a paged list of comments for one book, taken either from Douban reviews by ISBN or from
 * the bookshelf API by book id, as chosen by the "shaishufang.to" extra. onCreate starts a worker
 * thread that fetches the first 15 entries into comments and posts a code to the handler, which
 * builds the matching adapter on the UI thread. Tapping the footer starts another thread that
 * advances pageIndex and fetches into pageComments. The handler then appends those entries to the
 * same list the adapter holds and refreshes it. loadingNextPage keeps a second page load from
 * starting while one is running.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.CommentListParser;
import com.quarivio.client.shaishufang.parse.DoubanCommentsResult;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class BookDetailCommentListActivity extends BaseActivity {

	private static final String TAG = BookDetailCommentListActivity.class.getSimpleName();
	
	/**
	 * Book id sent as bid to the bookshelf API.
	 */
	private String bookId;
	/**
	 * ISBN placed in the Douban review URL.
	 */
	private String isbn;

	private CommentListParser commentParser;
	private DoubanCommentsResult doubanParser;
	
	private ListView commentListView;
	private CommentAdapter commentAdapter;
	private DoubanCommentAdapter doubanAdapter;

	private View backButton;
	private View nextPageFooter;


	/**
	 * Filled by the first load on a worker thread, then shared with whichever adapter message 1
	 * creates. Later pages are added to this same instance.
	 */
	private ArrayList<BookComment> comments = new ArrayList<BookComment>();
	/**
	 * Last page fetched, written by the worker thread and read by appendPageComments on the UI
	 * thread.
	 */
	private ArrayList<BookComment> pageComments;
	
	/**
	 * Set on the UI thread when a load starts and cleared on the worker thread when it ends,
	 * whatever the outcome.
	 */
	private boolean loadingNextPage = false;
	/**
	 * 1-based number of the last page loaded. loadNextPage raises it before fetching and lowers it
	 * again on failure.
	 */
	private int pageIndex = 1;

	private String source = "";// 数据来源

	private String bookName = ""; // 书名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_comment_list);
		
		bookId = getIntent().getStringExtra("shaishufang.bid");
		isbn = getIntent().getStringExtra("shaishufang.isbn");
        source = getIntent().getStringExtra("shaishufang.to");
        bookName = getIntent().getStringExtra("shaishufang.bookName");

        // Any value other than "douban" selects the bookshelf source. The same test later picks
        // the loader, the adapter and the pager.
        if(source.equals("douban"))
        	((TextView)findViewById(R.id.center_text)).setText(bookName + getString(R.string.comment_douban));
        else 
        	((TextView)findViewById(R.id.center_text)).setText(bookName + getString(R.string.comment));
        
		commentListView = (ListView) findViewById(R.id.comment_lsv);
		// The footer stays hidden until the first page shows there may be more.
		nextPageFooter = LayoutInflater.from(this).inflate(R.layout.next_page,null);
		nextPageFooter.setVisibility(View.GONE);
		commentListView.setDividerHeight(0);
        commentListView.addFooterView(nextPageFooter);
        
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// footer
				if(position == comments.size() && !loadingNextPage)
				{
					loadingNextPage = true;
					visibleNextPageWaiting(nextPageFooter);
					
					// Network calls run off the UI thread, and their results come back only
					// through the handler.
					new Thread() {			
						public void run() {
							BookDetailCommentListActivity.this.loadNextPage();
						};
					}.start();
				}
			}
        	
		});
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Message codes: 1 means the first page is loaded and the adapter is built; 2 shows
		// msg.obj as an error toast and the footer offers the next page again; 3 means a page was
		// appended; 4 means there is no more data and the footer is hidden.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message ends a load, so the top-bar spinner is hidden first.
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				
				switch (msg.what) {
				case 1:
					
					if (!source.equals("douban"))
					{
						// Both adapters receive the comments list itself, so appendPageComments
						// changes what they display.
						commentAdapter = new CommentAdapter(BookDetailCommentListActivity.this, comments);
						commentListView.setAdapter(commentAdapter);//
					}
					else
					{
						doubanAdapter = new DoubanCommentAdapter(BookDetailCommentListActivity.this, comments);
						commentListView.setAdapter(doubanAdapter);//
					}

					// 15 is the page size in both URLs. A shorter first page means there is
					// nothing more to load, so the footer stays hidden.
					if(comments.size() >= 15)
					{
						nextPageFooter.setVisibility(View.VISIBLE);
						visibleNextPage(nextPageFooter);
					}
					break;
				case 2:
					visibleNextPage(nextPageFooter);
					Toast.makeText(BookDetailCommentListActivity.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 3:
					visibleNextPage(nextPageFooter);
					// Appending on the UI thread just before notifyDataSetChanged keeps the list
					// and the adapter's count in step.
					appendPageComments();
					if (!source.equals("douban"))
						commentAdapter.notifyDataSetChanged();
					else
						doubanAdapter.notifyDataSetChanged();
					break;
				case 4:
					visibleNextPage(nextPageFooter);
			    	// Once a page comes back empty the footer is hidden, so no further page can be
			    	// requested.
			    	nextPageFooter.setVisibility(View.GONE);
					Toast.makeText(BookDetailCommentListActivity.this, getString(R.string.nextpage_nodata), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(BookDetailCommentListActivity.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};

		new Thread() {

			@Override
			public void run() {
				if (!source.equals("douban"))
					loadShaishufangComments();
				else 
					loadDoubanComments();
			}

		}.start();
	}
	/**
	 * Loads page 1, up to 15 entries, into comments. An error posts code 2, but the list is still
	 * checked, so an empty result posts code 2 again with the no-data text. Only a non-empty list
	 * posts code 1.
	 */
	private void loadShaishufangComments() {
		commentParser = new CommentListParser();
		String url = "http://bookshelf.example/index.php/api2/comments/list?bid=" + this.bookId + 
						"&page_index=1&page_size=15&fmt=xml";
		Network network = Network.getNetwork(this);
		network.httpGetUpdate(url, commentParser, this);

		ErrorInfo error = commentParser.getError();
		if(error != null)
		{
			sendMessage(2,error.getMessage());
		}
		comments = commentParser.getComments();
		if (comments != null && comments.size() > 0) {
			sendMessage(1, "");
		} else {
			sendMessage(2, getString(R.string.nodata));
		}
	}
	/**
	 * Same flow as loadShaishufangComments, for Douban reviews, whose start-index counts from 1.
	 */
	private void loadDoubanComments() {
		doubanParser = new DoubanCommentsResult();
		String url = "http://api.douban.com/book/subject/isbn/" + this.isbn + "/reviews?start-index=1&max-results=15";
		Network network = Network.getNetwork(this);
		network.httpGetUpdate(url, doubanParser, this);
		SSFLog.i(TAG, url);
		
		ErrorInfo error = doubanParser.getError();
		if(error != null)
		{
			sendMessage(2,error.getMessage());
		}
		comments = doubanParser.getReviews();
		if (comments != null && comments.size() > 0) {
			sendMessage(1, "");
		} else {
			sendMessage(2, getString(R.string.nodata));
		}

	}

	/**
	 * 用于提取评论的信息
	 */	
    private class CommentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<BookComment> comments;

   		@Override
   		public Object getItem(int position) {
   			return getComment(position);
   		}
           /**
            * Keeps the list passed in rather than a copy, so rows reflect later additions once
            * notifyDataSetChanged runs.
            */
           public CommentAdapter(Context context, ArrayList<BookComment> comments) {
               inflater = LayoutInflater.from(context);
               this.comments = comments;
           }

           @Override
           public int getCount() {
               return comments.size();
           }

           public BookComment getComment(int position) {
               return comments.get(position);
           }

           @Override
           public long getItemId(int position) {
               return position;
           }

           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
           	
               // A recycled row is reused; the layout is inflated only for a new one.
               if(convertView == null)
            	   convertView = inflater.inflate(R.layout.listitem_book_detail_comments, null);
          
        		TextView personName = (TextView)convertView.findViewById(R.id.comment_person_name);
            	// The name is set and made clickable only for a non-empty author. The uid captured
            	// here goes to OthersHomeActivity2 as shaishufang.uid.
            	if(getComment(position).getAuthor()!=null&&!"".equals(getComment(position).getAuthor()) ){
            		personName.setText(getComment(position).getAuthor());
            		//设置点击事件
            		final String uid = getComment(position).getUid();
            		personName.setOnClickListener(new View.OnClickListener() {
        				
						@Override
						public void onClick(View v) {
	                        Intent nextPage = new Intent(BookDetailCommentListActivity.this,OthersHomeActivity2.class);
	                        nextPage.putExtra("shaishufang.uid", uid);
		                    startActivity(nextPage);
						}
					});
            	}

        		TextView contents = (TextView)convertView.findViewById(R.id.comment_contents);
            	// A null text or date leaves the view's current text; the + "" turns the value
            	// into a string.
            	if(getComment(position).getText()!= null)
            		contents.setText(getComment(position).getText() + "");
            	
            	TextView contentsTime = (TextView)convertView.findViewById(R.id.comment_contents_time);
            	if(getComment(position).getDate() != null)
            		contentsTime.setText(getComment(position).getDate()+"");

               return convertView;
           }

       }
    
    /**
     * 用于提取豆瓣书评信息
     *
     */
    private class DoubanCommentAdapter extends BaseAdapter{
    	private LayoutInflater inflater;
        private ArrayList<BookComment> comments;

   		@Override
   		public Object getItem(int position) {
   			return getComment(position);
   		}
           /**
            * Holds the same shared list as CommentAdapter, but its rows show the review title and
            * open a detail screen.
            */
           public DoubanCommentAdapter(Context context, ArrayList<BookComment> comments) {
               inflater = LayoutInflater.from(context);
               this.comments = comments;
           }

           @Override
           public int getCount() {
               return comments.size();
           }

           public BookComment getComment(int position) {
               return comments.get(position);
           }

           @Override
           public long getItemId(int position) {
               return position;
           }

           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
           	
               if(convertView == null)
            	   convertView = inflater.inflate(R.layout.listitem_book_detail_douban_comments_large, null);
          
        		TextView personName = (TextView)convertView.findViewById(R.id.comment_person_name);
            	// The review title is shown in the name view; an empty or null title leaves it as
            	// it was.
            	if(getComment(position).getTitle()!=null&&!"".equals(getComment(position).getTitle()) )
            		personName.setText(getComment(position).getTitle());

        		TextView contents = (TextView)convertView.findViewById(R.id.comment_contents);
            	if(getComment(position).getText()!=null&&!"".equals(getComment(position).getText()) )
            		contents.setText(getComment(position).getText().trim()+"");

				// The row's position is stored on the view and read back on click. A tag that is
				// not an Integer gives -1.
				convertView.setTag(R.string.position_tag, Integer.valueOf(position));
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Object id = v.getTag(R.string.position_tag);
						int position = id instanceof Integer ? (Integer)id : -1;
						
						// Passes the review's author, title, text, date and link, plus the book
						// name, to the detail screen.
						Intent nextPage = new Intent(BookDetailCommentListActivity.this, BookDetailDoubanCommentDetailActivity.class);
						nextPage.putExtra("shaishufang.bookAuthor", getComment(position).getAuthor());
						nextPage.putExtra("shaishufang.bookTitle", getComment(position).getTitle());
						nextPage.putExtra("shaishufang.bookText", getComment(position).getText());
						nextPage.putExtra("shaishufang.bookTime", getComment(position).getDate());
						nextPage.putExtra("shaishufang.bookLink", getComment(position).getLink());
						nextPage.putExtra("shaishufang.bookName", bookName);
						startActivity(nextPage);
						
					}
				});

               return convertView;
           }
    }

	/**
	 * Fetches the page at pageIndex. It returns false and posts code 4 when the page is null or
	 * empty, so the caller keeps the old list; after an error it posts code 2 alone.
	 */
	private boolean fetchShaishufangPage(){
		boolean getComment = true;

		commentParser = new CommentListParser();
		String url = "http://bookshelf.example/index.php/api2/comments/list?bid=" + this.bookId + 
				"&page_index=" + pageIndex + "&page_size=15&fmt=xml";
		Network network = Network.getNetwork(this);
		network.httpGetUpdate(url, commentParser, this);

		ErrorInfo error = commentParser.getError();
		if(error != null)
		{
			sendMessage(2,error.getMessage());
			return false;
		}
		// Kept in a field because appendPageComments reads it later on the UI thread.
		pageComments = commentParser.getComments();
		if (pageComments != null) {
			if(pageComments.size() <= 0)
			{
				sendMessage(4, null);
				getComment = false;
			}
		} else {
			sendMessage(4, null);
			getComment = false;
		}

		return getComment;
	}
	
	private boolean fetchDoubanPage(){
		boolean getComment = true;
		// Douban counts from 1, so page n starts at (n - 1) * 15 + 1. Page 2 asks for entries 16
		// to 30.
		int startIndex = (pageIndex - 1) * 15 + 1;
		doubanParser = new DoubanCommentsResult();
		String url = "http://api.douban.com/book/subject/isbn/" + this.isbn + "/reviews?" +
				"start-index=" + startIndex + "&max-results=15";
		Network network = Network.getNetwork(this);
		network.httpGetUpdate(url, doubanParser, this);
		
		ErrorInfo error = doubanParser.getError();
		if(error != null)
		{
			sendMessage(2,error.getMessage());
			return false;
		}
		pageComments = doubanParser.getReviews();
		if (pageComments != null) {
			if(pageComments.size() <= 0)
			{
				sendMessage(4, null);
				getComment = false;
			}
		} else {
			sendMessage(4, null);
			getComment = false;
		}


		return getComment;
		
	}
    /**
     * Runs on a worker thread. pageIndex rises before the fetch so the URL asks for the new page,
     * and falls back on failure so the next tap retries that page. For example, 1 becomes 2, a
     * failed fetch returns it to 1, and the next tap asks for page 2 again. Success posts code 3.
     */
    private void loadNextPage()
    {
    	pageIndex++;

		if (!source.equals("douban")){
			if(!fetchShaishufangPage() )
			{
				pageIndex --;
				loadingNextPage = false;
			}
			else
			{
				sendMessage(3, "");
				loadingNextPage = false;
			}
		}
		else{
			if(!fetchDoubanPage() )
			{
				pageIndex --;
				loadingNextPage = false;
			}
			else{
				sendMessage(3, "");
				loadingNextPage = false;
			}
		}
		

    }

	/**
	 * Appends into the list the adapter holds. Message 3 runs it on the UI thread just before
	 * notifyDataSetChanged.
	 */
	private void appendPageComments() {
		// Nothing is added when comments is null. pageComments is non-null here, because the fetch
		// methods return false when it is null, so code 3 is never posted in that case.
		for(int i = 0 ; i < pageComments.size() ; i++)
		{
			if(comments != null)
				comments.add(pageComments.get(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the start and end of this screen's visit for TalkingData page tracking, using this
		// screen's constant.
		TCAgent.onPageStart(this, TalkingDataConstants.BookDetailCommentListActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, TalkingDataConstants.BookDetailCommentListActivity);
	}

	


}
