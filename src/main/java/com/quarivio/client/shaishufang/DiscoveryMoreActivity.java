/*
 * Shows one discovery list screen chosen by an int intent extra. onCreate registers the activity
 * in BaseActivity.sAllActivities and onDestroy removes it. In between, initViews reads the type
 * and builds a single BookGridFragment whose "url" argument and tab label depend on that type,
 * then places it in a pager that cannot be swiped. onResume and onPause report page start and end
 * to TCAgent with a code picked from the same type, so those two switches must stay in step.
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
 * 发现页的"更多"页面，按传入的类型显示对应的图书列表
 */
public class DiscoveryMoreActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set once in initViews from the "intent_type" extra. Only 7, 8 and 9 are handled; a missing
     * extra gives -1, which matches no case in any switch.
     */
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseActivity.sAllActivities.add(this);//添加进入集合
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_more2);
        initViews();
    }

    /**
     * Looked up lazily on the first showProgress call rather than in initViews.
     */
    private View progressBar;

    private CustomViewPager viewPager;

    private void initViews() {
        pageType = getIntent().getIntExtra("intent_type", -1);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        // Swiping is off, so the page shown changes only through setCurrentItem.
        viewPager.setCanScroll(false);
        List<Fragment> fragmentList = new ArrayList<>();
        DiscoveryPagerAdapter pagerAdapter = new DiscoveryPagerAdapter(getSupportFragmentManager(), fragmentList);
        RadioButton button = (RadioButton) findViewById(R.id.rb1);
        BookGridFragment bookGridFragment = new BookGridFragment();
        Bundle bundle = new Bundle();
        // Each handled type gives the fragment its "url" argument and sets the label on rb1; for
        // example, type 8 loads "/api2/top/hot" under "热门榜单". Any other value leaves fragmentList
        // empty, so the pager has no page.
        switch (pageType) {
            case 7:
                bundle.putString("url", "/api2/top/new");
                bookGridFragment.setArguments(bundle);
                button.setText("新书消息");
                fragmentList.add(bookGridFragment);
                break;
            case 8:
                button.setText("热门榜单");
                bundle.putString("url", "/api2/top/hot");
                bookGridFragment.setArguments(bundle);
                fragmentList.add(bookGridFragment);
                break;
            case 9:
                button.setText("正在收录");
                bundle.putString("url", "/api2/top/collecting");
                bookGridFragment.setArguments(bundle);
                fragmentList.add(bookGridFragment);
                break;
            default:
                break;
        }
        // The fragment list is filled before the adapter is attached to the pager.
        viewPager.setAdapter(pagerAdapter);
        //返回
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        BaseActivity.sAllActivities.remove(this);//移出集合
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button that becomes checked acts; the event for the button losing its check is
        // ignored. rb1 to rb4 select pages 0 to 3 in order.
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
                default:
                    break;
            }
        }
    }

    /**
     * Visibility is VISIBLE when show is true and GONE otherwise, so a hidden bar takes no layout
     * space.
     */
    public void showProgress(boolean show) {
        if (progressBar == null)
            progressBar = findViewById(R.id.progressBar1);
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // The page code follows pageType; an unhandled type starts no tracked page.
        switch (pageType) {
            case 7:
                TCAgent.onPageStart(this, "P200101");
                break;
            case 8:
                TCAgent.onPageStart(this, "P200102");
                break;
            case 9:
                TCAgent.onPageStart(this, "P200103");
                break;
            default:
                break;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ends the same page code that onResume started for this pageType, so each start is paired
        // with an end.
        switch (pageType) {
            case 7:
                TCAgent.onPageEnd(this, "P200101");
                break;
            case 8:
                TCAgent.onPageEnd(this, "P200102");
                break;
            case 9:
                TCAgent.onPageEnd(this, "P200103");
                break;
            default:
                break;
        }
        super.onPause();
    }
}
