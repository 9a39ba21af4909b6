/*
 * Shows the result of sending scanned ISBNs and book ids to the server's bookroom add call, then
 * offers follow-up actions on the added books. onCreate wires the buttons and a Handler, then
 * starts a worker thread that runs loadScanResults. That method blocks on the network and reports
 * back through sendMessage codes, which the Handler turns into the list, a summary line and, when
 * some books are in the cart, a removal dialog. Tagging goes out through AddTagsActivity and comes
 * back into onActivityResult, which either shows the returned tags in the footer or sends icon
 * names to addTagsToBooks on another thread, using the bidList that the Handler built.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.CartMsgModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.parse.ScanResultParser;
import com.quarivio.client.shaishufang.parse.TagAddParser;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.RandomTagsTextView;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Icon;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public class ScanResultActivity extends BaseActivity {


	private ListView resultList = null;
	private ScanResultParser resultParser;
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	/**
	 * Comma-separated values taken from the intent extras and sent as the isbn and bid query
	 * parameters; onCreate overwrites the empty start value, with null if an extra is absent.
	 */
	private String isbns = "";
	private String bids = "";
	private ResultBookAdapter resultAdapter;
	private View backButton;
	private View footerView;
	private View gotoMypageButton;
	private View gotoAddIconButton;
	private RandomTagsTextView tagsTextView;


	private String iconNamesText;
	/**
	 * Names of icons already sent for tagging; onActivityResult checks it so a name returned again
	 * in a later result is not sent twice. It grows for the life of the activity alongside icons.
	 */
	private ArrayList<String> iconNameList=new ArrayList<String>();
	private ArrayList<Icon> icons = new ArrayList<Icon>();
	/**
	 * Books from the scan result whose in_cart value is "1", filled by loadScanResults and read by
	 * showRemoveFromCartDialog.
	 */
	private ArrayList<ScanBook> cartBooks = new ArrayList<>();
	/**
	 * Comma-joined bids of the result books that have a bid, rebuilt each time the Handler gets
	 * code 1 and passed to addTagsToBooks by the icon branch of onActivityResult; it is null until
	 * the first result arrives.
	 */
	private StringBuffer bidList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		((TextView) findViewById(R.id.center_text)).setText(getString(R.string.scanresult));
		// getExtras is read without a null check, so this screen expects to be started with its
		// extras present.
		Bundle bundle = getIntent().getExtras();
		isbns = bundle.getString("com.quarivio.client.shaishufang.isbns");
		bids = bundle.getString("com.quarivio.client.shaishufang.bids");

		backButton = findViewById(R.id.back_button);
		backButton.setVisibility(View.INVISIBLE);//去掉默认的返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
			});

		// Inflated with no parent and attached below the rows with addFooterView; it holds the
		// unadded-books notice and the tag area.
		footerView = getLayoutInflater().inflate(R.layout.scan_result_footer, null);

		gotoMypageButton = findViewById(R.id.goto_mypage_bt);
		gotoMypageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TCAgent.onEvent(ScanResultActivity.this,"A02050200");
				// Static state shared with HomeFragment, set before the main activity is brought
				// forward.
				HomeFragment.pendingAction = 5;

				Intent intent = new Intent(ScanResultActivity.this,SSFMainActivity.class);
				// CLEAR_TOP brings back an existing SSFMainActivity and finishes the activities
				// above it, this one included, when it is already in the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("from", "scanResult");
				startActivity(intent);
			}
		});

		gotoAddIconButton  = findViewById(R.id.goto_add_icon);
		gotoAddIconButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(ScanResultActivity.this,"A02050100");
			  Intent   intent = new Intent(ScanResultActivity.this, AddTagsActivity.class);
				// Each non-empty bid is appended with a leading comma and the first character is
				// then dropped, so bids 3 and 8 give ",3,8" and then "3,8". With no bids the extra
				// is not added.
				StringBuffer sBuffer =new StringBuffer();
				for (int i = 0; i < books.size(); i++) {
					if (books.get(i).getBid() != null&& !"".equals(books.get(i).getBid())) {
						sBuffer.append("," + books.get(i).getBid());
					}
				}
				if (sBuffer.toString().length()>0) {
					intent.putExtra("bids",sBuffer.toString().substring(1));
				}

				// The reply arrives in onActivityResult, which branches on the resultCode sent
				// back rather than on this request code.
				startActivityForResult(intent, 1001);

				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}
		});
		findViewById(R.id.read_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),"该功能尚未开发",Toast.LENGTH_SHORT).show();
			}
		});

		tagsTextView = (RandomTagsTextView) footerView.findViewById(R.id.random_bg_txtview);
		View bookDetailIcons = footerView.findViewById(R.id.book_detail_icons);
		bookDetailIcons.setVisibility(View.GONE);

		//结果书列表
		resultList = (ListView) findViewById(R.id.resultListView);
		// The footer is added before any adapter is set, which ListView on older Android versions
		// requires.
		resultList.addFooterView(footerView);
		tagsTextView.setVisibility(View.VISIBLE);
		// Runs on the main thread; the worker threads reach it through sendMessage, and its what
		// value picks the case below.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the top-bar progress, whatever its code.
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					// The adapter holds the same list object that loadScanResults put in books.
					resultAdapter = new ResultBookAdapter(ScanResultActivity.this, books);
					resultList.setAdapter(resultAdapter);
					// The summary places the parser's scanned, stated and unstated counts between
					// fixed string resources; the counts are text, so the zero test below compares
					// with "0".
					StringBuffer stat = new StringBuffer().append(getString(R.string.scanresult_ok)).append(
							resultParser.getScannedCount()).append(getString(R.string.scanresult_ok_stating1) + ","+
							getString(R.string.scanresult_ok_stating2)).append(resultParser.getStatedCount()).append(
							getString(R.string.scanresult_ok_stated)).append(resultParser.getUnstatedCount()).append(
							getString(R.string.scanresult_ok_unstate));
					//没有未添加的书时隐藏底部提示
					if ("0".equals(resultParser.getUnstatedCount())) {
						footerView.findViewById(R.id.tvNoticeFoot).setVisibility(View.GONE);
					}else{
						footerView.findViewById(R.id.tvNoticeFoot).setVisibility(View.VISIBLE);
					}
					((TextView) findViewById(R.id.update_result_sum)).setText(stat.toString());
					//去结果页给新扫到得书批量添加标签
					bidList = new StringBuffer();
					// Same filter as the add-icon button: only books with a non-empty bid
					// contribute, each prefixed by a comma.
					for (int i = 0; i < books.size(); i++) {
						if (books.get(i).getBid() != null&& !"".equals(books.get(i).getBid())) {
							bidList.append("," + books.get(i).getBid());
						}
					}

					//有需要（在购物单中的书）弹出对话框将书从购物车中移除
					if (bidList.toString().length()>0) {
						bidList.toString().substring(1);
					}
					// Does nothing when cartBooks is empty.
					showRemoveFromCartDialog();
					break;
				// Code 2 comes from addTagsToBooks once at least one book was tagged.
				case 2:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					break;
				// Falls through to default, so the no-result text from loadScanResults and code 3
				// from addTagsToBooks both end as a long toast of msg.obj.
				case SEND_MESSAGE:
				default:
					Toast.makeText(ScanResultActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};

		// loadScanResults blocks on the network, so it runs off the main thread and hands its
		// results back through the Handler.
		new Thread() {
			public void run() {
				loadScanResults(isbns, bids);
			}
		}.start();
	}

	/**
	 * Offers to remove the scanned books that are in the cart; the Yes button sends all of their
	 * bids in one request.
	 */
	private void showRemoveFromCartDialog() {
		if (cartBooks.size() >= 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Bids are joined with commas between them and none at the end, so bids 7, 9 and 12
			// become "7,9,12". The buffer is final so the Yes listener can read it later.
			final StringBuffer bidBuffer = new StringBuffer();
			int length = cartBooks.size();
			for (int i = 0; i < length; i++) {
				bidBuffer.append(cartBooks.get(i).getBid());
				if (i < length - 1) {
					bidBuffer.append(",");
				}
			}

			String message ;
			// One cart book uses a message with only its name; two or more use the first book's
			// name plus the total count.
			if (length <= 1) {
				message = String.format(Locale.getDefault(), getString(R.string.scan_result_remove_from_cart_one_book),
						cartBooks.get(0).getName());
			} else {
				message = String.format(Locale.getDefault(), getString(R.string.scan_result_remove_from_cart),
						cartBooks.get(0).getName(), String.valueOf(length));
			}

			builder.setMessage(message);
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
					removeFromCart(bidBuffer.toString());
				}
			}).show();
		}
	}

	/**
	 * Posts the comma-joined bids to the cart delete call; an empty or null value sends nothing.
	 */
	private void removeFromCart(String bid) {
		if (TextUtils.isEmpty(bid)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.add("bids", bid);

		final String url = "/api2/cart/delete?fmt=json";
		HttpUtils.post(this, url, params, new SSFResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				SSFLog.i("ScanResultActivity", content);
				TypeToken<BaseModel<CartMsgModel>> typeToken = new TypeToken<BaseModel<CartMsgModel>>() {
				};
				// The popup appears only when the reply parses, its code is "10000" and it carries
				// a result; otherwise the reply is only logged.
				BaseModel<CartMsgModel> baseModel = JsonUtils.fromJson(content, typeToken);
				if (baseModel != null) {
					if ("10000".equals(baseModel.getCode())) {
						CartMsgModel msgModel = baseModel.getResult();
						UpdatePopupWindow w =new UpdatePopupWindow(ScanResultActivity.this);
						if (msgModel != null) {
							// A positive success count shows a fixed removal notice; otherwise the
							// server's own message is shown.
							if (msgModel.getSuccess() > 0) {
								w.updateSuccessAutoDismiss("已从购书单移除");
							} else {
								w.updateSuccessAutoDismiss(msgModel.getMsg());
							}
						}
					}
				}
				// The base handler still runs after the popup logic on every successful reply.
				super.onSuccess(statusCode, headers, content);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
				// Shows the HTTP status code before passing the failure to the base handler.
				Toast.makeText(ScanResultActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, res, e);
			}
		});
	}

	// 结果书列表适配
	private class ResultBookAdapter extends BaseAdapter {

		/**
		 * Holds the list reference it was given, so rows read the parser's books directly.
		 */
		private ArrayList<ScanBook> books;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public ResultBookAdapter(Context context, ArrayList<ScanBook> books) {
			inflater = LayoutInflater.from(context);
			this.books = books;
		}

		public int getCount() {
			return this.books.size();
		}

		public ScanBook getBook(int position) {
			return this.books.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps the previous book's values, which is why the name and cover are
		 * always set first before the status branches.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ResultBookViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_result_books, null);
				viewHolder = new ResultBookViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ResultBookViewHolder) convertView.getTag();
			}
			String bookName = getBook(position).getName();
			viewHolder.nameView.setText(bookName);
			String bookImg = getBook(position).getUrl();
			if (bookImg != null) {
				ScanResultActivity.this.imageloader.displayImage(bookImg, viewHolder.coverView);
			} else {
				viewHolder.coverView.setImageResource(R.mipmap.book_default_corver) ;
			}

			// 0-未添加，1-添加成功，2-重复添加
			if (getBook(position).getUpdateResultStatus() == 0) {
				viewHolder.statusView.setTextColor(0xff555555);
				viewHolder.statusView.setText(getString(R.string.unstated));
				// An unadded book shows its ISBN in the name slot, replacing the name set above.
				viewHolder.nameView.setText(getBook(position).getIsbn());
			} else if (getBook(position).getUpdateResultStatus() == 1) {
				viewHolder.statusView.setTextColor(0xff7f9b73);
				viewHolder.statusView.setText(getString(R.string.statedok));
			} else if (getBook(position).getUpdateResultStatus() == 2) {
				viewHolder.statusView.setTextColor(0xffcc0000);
				viewHolder.statusView.setText(getString(R.string.restated));
				// A repeated book keeps its name and falls back to the ISBN only when the name is
				// null or empty.
				if (bookName == null || "".equals(bookName)) {
					viewHolder.nameView.setText(getBook(position).getIsbn());
				}
			}
			return convertView;
		}

		class ResultBookViewHolder {
			private TextView nameView ;
			private TextView statusView;
			private ImageView coverView;
			public ResultBookViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.scan_book_name);
				statusView = (TextView) view.findViewById(R.id.scan_book_status);
				coverView = (ImageView) view.findViewById(R.id.bookCover);
			}
		}
	}

	/**
	 * Runs on the worker thread: the network call fills resultParser before returning, and the
	 * parser's error, book list or empty result then picks the reply sent to the main thread.
	 */
	private void loadScanResults(String isbns, String bids) {
		resultParser = new ScanResultParser();
		// String.valueOf turns a null extra into the text "null" before encoding, so the request
		// is still sent.
		String url = "http://books.example/index.php/api2/bookroom/add" + "?isbn=" + URLEncoder.encode(String.valueOf(isbns))
				+ "&bid=" + URLEncoder.encode(String.valueOf(bids)) + "&fmt=xml";
		Network.getNetwork(this).httpGetUpdate(url, resultParser, this);
		ErrorInfo error = resultParser.getError();
		if (error != null) {
			final String message = error.getMessage();
			// The error path touches views directly, so it is posted with runOnUiThread instead of
			// going through the Handler.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ScanResultActivity.this, message, Toast.LENGTH_SHORT).show();
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				}
			});
		} else if (resultParser.getBooks().size() > 0) {
			books = resultParser.getBooks();
			for (ScanBook book : books) {
				// A book counts as in the cart only when its in_cart value is exactly "1"; null
				// entries are skipped.
				if (book != null && "1".equals(book.getIn_cart())) {
					cartBooks.add(book);
				}
			}
			sendMessage(1, "");
		} else {
			// An empty result with no error ends as a toast of the no-result text through the
			// default case.
			sendMessage(SEND_MESSAGE, getString(R.string.scanresult_no));
		}
	}

	/**
	 * Blocks on the network, so callers run it on a worker thread; bids and tags are comma-joined
	 * lists. A parser error, or a tagged count that is null or "0", sends code 3 with a message;
	 * anything else sends code 2, which only hides the progress bar.
	 */
	public void addTagsToBooks(String bids,String tags){
		String url = "http://books.example/index.php/api2/tags/books/add" + "?bids=" + URLEncoder.encode(String.valueOf(bids))+"&tags="+URLEncoder.encode(tags);
		TagAddParser tagAddParser = new TagAddParser();
		Network.getNetwork(this).httpGetUpdate(url, tagAddParser,this);
		ErrorInfo errorInfo = tagAddParser.getError();
		if (errorInfo != null) {
			sendMessage(3, errorInfo.getMessage());
		}else{
			if (tagAddParser.getTaggedCount() == null ||"0".equals(tagAddParser.getTaggedCount()) ) {
				sendMessage(3, "书本未识别，不能贴标签");

			}else{
				sendMessage(2, null);

			}
		}
  }


	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Icon names come back under resultCode 4040; only names not seen in an earlier result are
		// queued, so returning a and b, then b and c, sends "a,b" and then "c".
		if (resultCode == 4040) {
			HomeFragment.pendingAction = 5;
			ArrayList<Icon> iconList = (ArrayList<Icon>) intent
					.getSerializableExtra("iconNames");

			if (iconList != null && iconList.size() > 0) {
				StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < iconList.size(); i++) {
						if (!iconNameList.contains(iconList.get(i).getName())) {
							stringBuffer.append(iconList.get(i).getName() + ",");
							iconNameList.add(iconList.get(i).getName());
							icons.add(iconList.get(i));
						}
					}

				if (stringBuffer.toString() != null
						&& stringBuffer.toString().length() > 0) {

					footerView.findViewById(R.id.book_detail_icons).setVisibility(
							View.VISIBLE);
					findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
					// Drops the trailing comma, so "a,b," becomes "a,b"; the progress bar shown
					// above is hidden when addTagsToBooks reports back.
					iconNamesText = stringBuffer.toString().substring(0,stringBuffer.toString().length() - 1);
					new Thread() {
						public void run() {
							addTagsToBooks(bidList.toString(), iconNamesText);
						}
					}.start();

				}
			}


		}else if (resultCode == 1001){
			// In this branch the returned tags are only displayed: a null list shows a not-added
			// notice, otherwise the names are joined and added to the footer tag view.
			ArrayList<TagModel> tags = (ArrayList<TagModel>) intent.getSerializableExtra("tags");
			if (tags == null) {
				UpdatePopupWindow w =new UpdatePopupWindow(this);
				w.updateSuccessAutoDismiss("标签未添加");
			} else {
				StringBuffer buffer = new StringBuffer();
				for (TagModel tag : tags) {
					buffer.append(tag.getName()).append(",");
				}
				if (buffer.toString() != null && buffer.toString().length() > 0) {
					// Removes the comma left after the last name; an empty list leaves the buffer
					// empty and skips this.
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				UpdatePopupWindow w =new UpdatePopupWindow(this);
				w.updateSuccessAutoDismiss("已成功添加标签:"+buffer.toString());
				//滚动到列表末尾
				int count = resultAdapter == null ? 0 : resultAdapter.getCount();
				int position = count - 1;
				// Scrolls only when the list has at least two rows; with one row position is 0 and
				// nothing moves.
				if (position > 0) {
					resultList.setSelection(position);
				}
				footerView.findViewById(R.id.book_detail_icons).
						setVisibility(View.VISIBLE);

				tagsTextView.addWordsMore(tags);
				// requestLayout and invalidate make the tag view measure and draw the words just
				// added.
				tagsTextView.requestLayout();
				tagsTextView.invalidate();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end events are paired across onResume and onPause so the analytics time
		// covers only the visible period.
		TCAgent.onPageStart(this, TalkingDataConstants.ScanResultActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.ScanResultActivity);
	}
}
