/*
 * Shows a single grid of books inside a pager that cannot be swiped. The "intent_type" extra (7, 8
 * or 9) picks the grid's API path, the label on the first tab, and the TCAgent page code. onResume
 * and onPause report the start and end of that same page code. The activity adds itself to
 * BaseActivity.sAllActivities when created and removes itself when destroyed.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quarivio.client.shaishufang.adapter.DiscoveryPagerAdapter;
import com.quarivio.client.shaishufang.fragment.BookGridFragment;
import com.quarivio.client.shaishufang.view.CustomViewPager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面点击进来的更多界面
 * 
 */
public class DiscoveryMoreActivity2 extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Swiping is turned off in initViews, so the page changes only through setCurrentItem in
	 * onCheckedChanged.
	 */
	private CustomViewPager viewPager;
	/**
	 * Holds -1 when the extra is missing. Any value other than 7, 8 or 9 adds no fragment, keeps
	 * the layout's tab text and sends no TCAgent event.
	 */
	private int type;
	/**
	 * Looked up lazily on the first setProgressVisible call and cached after that.
	 */
	private View progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate; onDestroy removes it again so the shared list does not
		// keep a finished activity.
		BaseActivity.sAllActivities.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_more2);
		initViews();
	}

	private void initViews() {
		type = getIntent().getIntExtra("intent_type", -1);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		// Keeps at most one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setCanScroll(false);//设置不能滑动
		List<Fragment> list=new ArrayList<Fragment>();
		// The adapter gets the list while it is still empty. The switch below fills the list
		// before setAdapter, so the pager sees the fragment when it first lays out.
		DiscoveryPagerAdapter adapter=new DiscoveryPagerAdapter(getSupportFragmentManager(),list);
		RadioButton button=(RadioButton) findViewById(R.id.rb1);
		// For example, type 8 sets the tab text to the hot-list label and loads "/api2/top/hot"
		// into the only page.
		switch (type) {
		case 7://新书消息
			button.setText("新书消息");
			list.add(new BookGridFragment("/api2/top/new"));
			break;
		case 8://热门榜单
			button.setText("热门榜单");
			list.add(new BookGridFragment("/api2/top/hot"));
			break;
		case 9://正在收录
			button.setText("正在收录");
			list.add(new BookGridFragment("/api2/top/collecting"));
			break;
		}
		viewPager.setAdapter(adapter);
		// The back arrow behaves like the system Back key.
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		BaseActivity.sAllActivities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only the newly checked button moves the pager. Buttons
		// rb1 to rb4 map to pages 0 to 3.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rb2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rb3:
				viewPager.setCurrentItem(2);
				break;
			case R.id.rb4:
				viewPager.setCurrentItem(3);
				break;
			}
		}
	}
	
	public void setProgressVisible(boolean isVisible){
		// The view is found once and reused on every later call.
		if (progressBar==null) {
			progressBar=findViewById(R.id.progressBar1);
		}
		if (isVisible) {
			progressBar.setVisibility(View.VISIBLE);
		}else {
			progressBar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		// Each page code here matches the one ended in onPause, so every start reported to TCAgent
		// has an end.
		switch (type) {
		case 7://新书消息
			TCAgent.onPageStart(this, "P200101");
			break;
		case 8://热门榜单
			TCAgent.onPageStart(this, "P200102");
			break;
		case 9://正在收录
			TCAgent.onPageStart(this, "P200103");
			break;
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		switch (type) {
		case 7://新书消息
			TCAgent.onPageEnd(this, "P200101");
			break;
		case 8://热门榜单
			TCAgent.onPageEnd(this, "P200102");
			break;
		case 9://正在收录
			TCAgent.onPageEnd(this, "P200103");
			break;
		}
		super.onPause();
	}
}
