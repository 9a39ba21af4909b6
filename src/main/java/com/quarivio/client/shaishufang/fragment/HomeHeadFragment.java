/*
 * Shows the home page header: the user's avatar, name and region, plus a collapsible gallery of
 * book covers fetched from the lover list endpoint. onCreateView inflates the layout, reads an
 * optional user from the arguments, wires the views, binds the user and starts the book request. A
 * successful reply reaches showBooks, which builds an adapter of empty slots and has a worker
 * thread load each cover in reordered order, posting every bitmap back to the UI thread. When the
 * last cover arrives, the gallery is refreshed, centred and made clickable. onResume reloads the
 * books when HomeFragment.pendingAction asks for it.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quarivio.client.shaishufang.MyTimeLineActivity;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SearchResultActivity;
import com.quarivio.client.shaishufang.ShareBooksActivity2;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.LoverListBean;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.GalleryFlow;
import com.quarivio.client.shaishufang.view.ImageAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class HomeHeadFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = HomeHeadFragment.class.getSimpleName(); 
	private View rootView;

	/**
	 * Starts true, so the first open_or_close click collapses the header; setHeaderCollapsed keeps
	 * it in step with what is visible.
	 */
	private boolean headerExpanded = true;
	private GalleryFlow galleryFlow;
	private View spaceView;
	private View bgHeadView;
	private String keyword = "";
	private UserModel user;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.include_home_head, container, false);
		this.inflater = inflater;
		if (getArguments() != null) user = (UserModel) getArguments().getSerializable("user");
		initViews();
		// The user is bound only if its creator passed one in the arguments, and books always load
		// when the view is created.
		onUserVisible();
		return rootView;
	}
	
	private void onUserVisible() {
		if (user != null) bindUser(user);
		loadLoverBooks();
	}

	private void initViews() {
		rootView.findViewById(R.id.open_or_close).setOnClickListener(this); 
		galleryFlow = (GalleryFlow) rootView.findViewById(R.id.gallery);
		spaceView = rootView.findViewById(R.id.space_temp);
		bgHeadView = rootView.findViewById(R.id.bg_home_head);

		rootView.findViewById(R.id.share_iv).setOnClickListener(this);
		rootView.findViewById(R.id.search).setOnClickListener(this);
		
		// Applies only when the parent is a HomeFragment: a move over the gallery turns its
		// refresh off, and up or cancel turns it back on. Returning false leaves the event to the
		// gallery's own scrolling.
		galleryFlow.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getParentFragment() instanceof HomeFragment) { 
					HomeFragment fragment = (HomeFragment)getParentFragment();
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						fragment.setRefreshEnabled(false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						fragment.setRefreshEnabled(true);
						break;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Gives the slot where reorderBooks puts the first book, so the gallery opens on it. With 4
	 * books, 4/2-1 = 1; with 5 books, 5/2 = 2; with 2 or fewer it is 0.
	 */
	private int  getCenterIndex(ArrayList<BookModel> books){
		int result = 0;
		if (books!=null&&books.size()>2) {
			int temp = books.size();
			if (temp%2==0) {
				result = temp/2-1;
			}else {
				result = (int)Math.floor(books.size()/2);
			}
		}
		return result;
	}
	/*****
	 * 书籍图片重新排序 依据centerIndex重新排列
	 */
	private ArrayList<BookModel> reorderBooks(ArrayList<BookModel> books){
		final int len = books.size();
		ArrayList<BookModel> books2 = new ArrayList<BookModel>();
		// Lists of two or fewer come back unchanged, which matches the centre index of 0.
		if (books==null||books.size()<=2) {
			return books;
		}
		// Even indexes go to the front and odd ones to the back, so books fan out around book 0.
		// For b0..b4 the result is [b4, b2, b0, b1, b3], with b0 at index 2.
		for (int i = 0; i < len; i++) {
			if (i==0) {
				books2.add(books.get(i));
			}else {
				if (i%2==0) {
					books2.add(0, books.get(i));
				}else {
					books2.add(books.get(i));
				}
			}
		}
		
		return books2;
	}

	@Override
	public void onClick(View v) {
		// The avatar case replaces this intent; the other cases only set its class.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.ivAvatar:
			// 个人主页
			intent = new Intent(getActivity(), MyTimeLineActivity.class);
			intent.putExtra("user", this.user);
			startActivity(intent);
			break;
			
		case R.id.search:
			// 搜索
			TCAgent.onEvent(getActivity(), "A01050000");
			// The keyword reaches the search screen through a static field, so this intent carries
			// no extra for it.
			SearchResultActivity.userId = keyword;
			intent.setClass(getActivity(), SearchResultActivity.class);
			startActivity(intent);
			break;
			
		case R.id.share_iv:
			// 分享
			TCAgent.onEvent(getActivity(), "A01030000");
			intent.setClass(getActivity(), ShareBooksActivity2.class);
			intent.putExtra("isFrom", "HomeActivity");
			startActivity(intent);
			break;

		case R.id.open_or_close:
			// 加载/关闭 书籍
			TCAgent.onEvent(getActivity(), "A01040000");
			// Passes the current expanded flag, so an expanded header collapses and a collapsed
			// one expands.
			setHeaderCollapsed(headerExpanded);
			break;
		}
	}
	
	/**
	 * Collapsing hides the spacer and the gallery and switches to the shorter background;
	 * expanding restores all three.
	 */
	private void setHeaderCollapsed(boolean collapsed) {
		if (collapsed) {
			headerExpanded = false;
			spaceView.setVisibility(View.GONE);
			galleryFlow.setVisibility(View.GONE);
			bgHeadView.setBackgroundResource(R.mipmap.mainback_head);
		} else {
			headerExpanded = true;
			spaceView.setVisibility(View.VISIBLE);
			galleryFlow.setVisibility(View.VISIBLE);
			bgHeadView.setBackgroundResource(R.mipmap.main_top);
		}
	}

	private void bindUser(UserModel user) {
		ImageView ivAvatar = (ImageView) rootView.findViewById(R.id.ivAvatar);
		imageLoader.displayImage(user.getHeadurl(), ivAvatar, avatarOptions);
		
		TextView tvUserName = (TextView) rootView.findViewById(R.id.username);
		tvUserName.setText(user.getUsername());
		
		TextView tvLocation = (TextView) rootView.findViewById(R.id.location);
		showLocation(user.getProvince(), user.getCity(), user.getCounty(), 
				tvLocation);
		// The avatar listener is set only here, so the avatar does nothing until a user is bound.
		ivAvatar.setOnClickListener(this);
	}
	
	/**
	 * Persists each code and resolved name to AppPrefs as it goes, then builds the label. The
	 * province is prefixed only when exactly one of city and district exists. Province, city and
	 * district give "city-district"; province and city give "province-city"; a province alone
	 * leaves the buffer empty and shows the placeholder text.
	 */
	private void showLocation(String province_code, String city_code, String district_code, TextView v) {
		StringBuffer buffer = new StringBuffer();
		PlaceBean province = null, city = null, district = null;

		PlaceRepository repo = PlaceRepository.getInstance(getActivity());
		if (province_code != null) {
			AppPrefs.putString(getActivity(), "province", province_code);
			province = repo.getPlace(province_code);
			if (province != null) {
				String name = province.getName();
				AppPrefs.putString(getActivity(), "province_name", name);
			}
		}
		if (city_code != null) {
			AppPrefs.putString(getActivity(), "city", city_code);
			city = repo.getPlace(city_code);
			if(city!=null){
				String name = city.getName();
				// A city name of one character or less counts as no city: its name pref is
				// cleared, the "no" flag becomes "yes", and the city is left out of the label.
				if (name!=null&&name.length()>1) {
					AppPrefs.putString(getActivity(), "no", "no");
					AppPrefs.putString(getActivity(), "city_name", name);
				}else{
					AppPrefs.putString(getActivity(), "city_name", null);
					AppPrefs.putString(getActivity(), "no", "yes");
					city = null;
				}
			}
		}
		if (district_code != null)
			district = repo.getPlace(district_code);

		if ((province != null && (city==null && district != null || city!=null && district==null)))
			buffer.append(province.getName()).append("-");
		if (city != null) {
			buffer.append(city.getName());	
			if(district != null)
				buffer.append("-");
		}		
		if (district != null) {
			// District prefs are written only when the district code resolves to a place.
			AppPrefs.putString(getActivity(), "district", district_code);	
			AppPrefs.putString(getActivity(), "district_name", district.getName());	
			buffer.append(district.getName());	
		}
		if (buffer.length() > 0)
			v.setText(buffer.toString());
		else
			v.setText("尚未设置地区");
	}
	
	private void loadLoverBooks() {
		//获取我的密友
		HttpUtils.get(getActivity(), "/api2/bookroom/lover/list?fmt=json",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						SSFLog.i(TAG, str);
						BaseModel baseModel = JsonUtils.fromJson(str, new TypeToken<BaseModel<LoverListBean>>(){});
						// Only a reply whose code equals "10000" updates the gallery; an
						// unparseable body yields null and is skipped.
						if (baseModel != null && "10000".equals(baseModel.getCode())) {
							LoverListBean loverListBean = (LoverListBean) baseModel
									.getResult();
							// A "10000" reply with a null result leaves the row as it was.
							if (loverListBean != null) {
								showBooks(loverListBean.getBooks());
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String msg,
							Throwable t) {
					}
				});
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	protected void showBooks(ArrayList<BookModel> books){
		// An empty or missing list only swaps the background and leaves the gallery's current
		// adapter in place.
		if(books==null || books.size()<1){
			bgHeadView.setBackgroundResource(R.mipmap.main_top_no);
			return;
		}
		final int len = books.size();
		// The adapter is sized to the list up front, and each slot is filled by index as its cover
		// arrives.
		final ImageAdapter adapter = new ImageAdapter(getActivity(), len);
		adapter.createReflectedImages();
		galleryFlow.setAdapter(adapter);
		
		// Target size used when decoding each cover.
		final ImageSize imageSize = new ImageSize(200, 400);
		// Captured on the UI thread so the worker can post results through it.
		final Activity activity = getActivity();
		
		// Covers load one by one with blocking calls, so this runs off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//查找中心图片
				final int centerIndex = getCenterIndex(books);
				final ArrayList<BookModel> reordered = reorderBooks(books);
				for (int j = 0; j < len; j++) {
					final BookModel book = reordered.get(j);
					final Bitmap bmp = imageLoader.loadImageSync(book.getImg(),
							imageSize, coverOptions);
					final int idx = j;
					activity.runOnUiThread(new Runnable() {
							public void run() {
								if (adapter != null) {
									adapter.createReflectedImages(idx, bmp,
											false, book.getName());
									// Refreshing, centring and the click listener all wait for the
									// last index. Until then, taps on covers start nothing.
									if (idx == len - 1) {
										adapter.notifyDataSetChanged();
										galleryFlow.setSelection(centerIndex);
										galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
												TCAgent.onEvent(getActivity(), "A01060100");
												 Intent intent = new Intent(getActivity(),
												 NewBookDetailActivity.class);
												 // Gallery positions follow the reordered list, the
												 // same order in which adapter slots were filled, so
												 // the position maps straight to the tapped book.
												 intent.putExtra("bid",reordered.get(position).getBid());
												 startActivity(intent);
											}

										});
									}
								}
							}
						});
				}
			}
		}).start();
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void onResume() {
		// Values 1 and 8 trigger a reload, and resetting to -1 makes it happen once per request.
		if (HomeFragment.pendingAction == 1
				|| HomeFragment.pendingAction == 8) {
			HomeFragment.pendingAction = -1;
			loadLoverBooks();
		}
		super.onResume();
	}
}
