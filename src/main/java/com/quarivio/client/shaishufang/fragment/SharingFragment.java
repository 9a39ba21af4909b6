/*
 * Hosts a two-page swipeable pager under a TabLayout: page 0 is the timeline, backed by
 * FriendsTrendsFragment3, and page 1 is the room page, backed by FriendsRoomsFragment.
 * onCreateView inflates the layout and setupViews wires the views together. The pager's
 * page-change listener selects the matching tab and toggles the search icon. The tab listener
 * recolours the labels and forwards the selection to the pager, so swiping and tapping stay in
 * step. Tapping the tab that is already active, or calling refresh, makes the page on screen
 * reload. viewPager and both page fields are set only in setupViews, so the refresh entry points
 * do nothing useful before onCreateView has run.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SearchBookStoreActivity;
import com.quarivio.client.shaishufang.adapter.SharingPagerAdapter;
import com.quarivio.client.shaishufang.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomViewPager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class SharingFragment extends Fragment {
    private static final String logTag = SharingFragment.class.getSimpleName();

    /**
     * Kept so that tab clicks and refreshCurrentTab can reach the pages directly. Both are created
     * in setupViews and also given to the pager adapter, so they are the same instances the pager
     * shows.
     */
    private FriendsTrendsFragment3 trendsFragment;
    private FriendsRoomsFragment roomsFragment;

    private View rootView;
    private TabLayout tabLayout;
    private ImageView searchIcon;
    private CustomViewPager viewPager;

    public SharingFragment() {
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sharing_main, container, false);

        setupViews();
        return rootView;
    }

    private void setupViews() {
        //tabs
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The timeline tab uses a custom TextView instead of plain tab text, so its colour can be
        // switched by hand and a click listener can be attached to it further down. It starts
        // white because it is added at index 0, which is the position selected at start.
        TabLayout.Tab tabTimeline = tabLayout.newTab();
        final TextView timelineText = new TextView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        timelineText.setText("动态");
        timelineText.setTextColor(Color.WHITE);
        timelineText.setGravity(Gravity.CENTER);
        timelineText.setLayoutParams(params);
        tabTimeline.setCustomView(timelineText);
        tabTimeline.setText("动态");
        tabLayout.addTab(tabTimeline, 0);
        final TextView roomText = new TextView(getActivity());
        roomText.setText("书房");
        // The room label starts in the unselected colour 0xffbeddb2, and onTabSelected swaps it
        // with white on each selection.
        roomText.setTextColor(0xffbeddb2);
        roomText.setGravity(Gravity.CENTER);
        roomText.setLayoutParams(params);
        TabLayout.Tab roomTab = tabLayout.newTab().setCustomView(roomText);
        tabLayout.addTab(roomTab, 1);
        searchIcon = (ImageView) rootView.findViewById(R.id.ivSearch);
        // Search starts hidden because the pager opens on page 0, and onPageSelected shows it only
        // for page 1.
        searchIcon.setVisibility(View.GONE);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.vpSharre);
        viewPager.setCanScroll(true);
        List<Fragment> fragments = new ArrayList<>();
        trendsFragment = new FriendsTrendsFragment3();
        fragments.add(trendsFragment);
        roomsFragment = new FriendsRoomsFragment();
        fragments.add(roomsFragment);
        // The order of this list fixes the positions used everywhere else: index 0 is the timeline
        // and 1 is the room page. Using getChildFragmentManager nests both pages under this
        // fragment.
        SharingPagerAdapter pagerAdapter = new SharingPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // There are only two pages, so a limit of 3 keeps both alive while off screen, and
        // switching pages does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  // A swipe reports an analytics event through
                                                  // TCAgent, sets the search icon's visibility and
                                                  // image, and selects the matching tab so the header
                                                  // follows the swipe. The getTabAt(1) and getTabAt(0)
                                                  // calls rely on both tabs having been added above.
                                                  switch (position) {
                                                      case 2:
                                                          searchIcon.setVisibility(View.GONE);
                                                          break;
                                                      case 1://书房
                                                          TCAgent.onEvent(getActivity(),"A03020000");
                                                          searchIcon.setVisibility(View.VISIBLE);
                                                          searchIcon.setImageResource(R.mipmap.search);
                                                          if (tabLayout != null) {
                                                              tabLayout.getTabAt(1).select();
                                                          }
                                                          break;
                                                      case 0:
                                                        TCAgent.onEvent(getActivity(),"A03010000");//动态
                                                          searchIcon.setVisibility(View.GONE);
                                                          searchIcon.setImageResource(R.drawable.enter_ocr);
                                                          if (tabLayout != null) {
                                                              tabLayout.getTabAt(0).select();
                                                          }
                                                          break;
                                                      default:
                                                          break;
                                                  }
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {
                                              }
                                          }

        );
        // The listener sits on the custom view, so it receives every tap, including taps on a tab
        // that is already selected. If the pager is on another page it jumps to page 0. If the
        // timeline is already showing, the trends fragment's onUserInvisible is called, which this
        // code uses as its reload trigger.
        tabTimeline.getCustomView().setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {

                                                               if (viewPager.getCurrentItem() != 0) {
                                                                   viewPager.setCurrentItem(0);
                                                               } else {
                                                                   // 当前正显示动态时点击则刷新
                                                                   SSFLog.i(logTag, "tabTimeline");
                                                                   if (trendsFragment != null) {
                                                                       trendsFragment.onUserInvisible();
                                                                   }
                                                               }
                                                           }
                                                       }

        );
        // The room tab follows the same pattern: it switches to page 1, or, if page 1 is already
        // showing, calls onUserVisible on the rooms fragment to reload it.
        roomTab.getCustomView().

                setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {

                                           if (viewPager.getCurrentItem() != 1) {
                                               viewPager.setCurrentItem(1);
                                           } else {
                                               SSFLog.i(logTag, "tabRoom");
                                               if (roomsFragment != null) {
                                                   roomsFragment.onUserVisible();
                                               }
                                           }
                                       }
                                   }

                );
        // Extending ViewPagerOnTabSelectedListener keeps its behaviour of moving the pager to the
        // tapped tab. The override first recolours the labels, making the selected one white and
        // the other 0xffbeddb2, and then calls super. When the selection came from onPageSelected,
        // the pager is already on that item, so the super call does not change the page again.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                                   switch (tab.getPosition()) {
                                                       case 0:
                                                           timelineText.setTextColor(Color.WHITE);
                                                           roomText.setTextColor(0xffbeddb2);
                                                           break;
                                                       case 1:
                                                           roomText.setTextColor(Color.WHITE);
                                                           timelineText.setTextColor(0xffbeddb2);
                                                           break;
                                                       default:
                                                           break;
                                                   }
                                                   super.onTabSelected(tab);
                                               }
                                           }
        );
        tabLayout.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             SSFLog.i(logTag, v.getId() + "--id");
                                         }
                                     }

        );
        // The search click opens SearchBookStoreActivity only when the pager is off page 0, and it
        // logs an analytics event first. The check also covers a click that arrives while the
        // timeline is showing, where the icon is meant to be hidden.
        rootView.findViewById(R.id.ivSearch).

                setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {

                                           if (viewPager.getCurrentItem() != 0) {
                                               TCAgent.onEvent(getActivity(),"A03020100");
                                               Intent intent = new Intent(getActivity(), SearchBookStoreActivity.class);
                                               getActivity().startActivity(intent);
                                           }
                                       }
                                   }

        );
    }

    /**
     * 打开拍照界面
     */
    private void openOcrActivity() {
        // The 'from' extra hands OcrActivity a fixed string value along with the launch.
        Intent intent = new Intent(getActivity(), OcrActivity.class);
        intent.putExtra("from", "ocr_create_from_timeline");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SSFLog.i(logTag, "onRequestPermissionsResult");
        // Only request code 1020 is handled. Whenever the result array is non-empty the OCR screen
        // is opened, whether the first permission was granted or denied. An empty array, which
        // Android delivers when a request is interrupted, opens nothing.
        switch (requestCode) {
            case 1020:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openOcrActivity();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    openOcrActivity();
                }
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Brings the timeline to the front and reloads it. If another page is showing, the pager first
     * jumps to page 0, and the reload is posted on the pager's handler to run 300 ms later, after
     * the page change. If page 0 is already current, it reloads at once. A null viewPager, meaning
     * the view was never created, makes this a no-op.
     */
    public void refreshCurrentTab() {
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trendsFragment.onUserInvisible();
                    }
                }, 300);
            } else {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        trendsFragment.onUserInvisible();
                        break;
                    case 1:
                        roomsFragment.onUserVisible();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新当前页
     */
    public void refresh() {
        refreshCurrentTab();
    }
}
