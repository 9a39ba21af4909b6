/*
 * Hosts two TrendFragment tabs in a ViewPager linked to a TabLayout: "recommend" at position 0 and
 * "friend" at position 1, each getting its type through the "Type" argument. setupViews builds
 * both fragments and gives the pager a FragmentPagerAdapter backed by the fragments list and a
 * titles array in the same order. It then links the tabs to the pager. The toolbar's right image
 * opens ChooseSSOrSZActivity, and scrollToTop passes the call on to whichever tab is current.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表，包括推荐和关注
 */
public class TrendPagerFragment extends BaseFragment{

    @BindView(R.id.tabLayout) TabLayout tabLayout;

    @BindView(R.id.toolbarRightImageView) ImageView toolbarRightImageView;

    @BindView(R.id.viewPager) ViewPager viewPager;

    /**
     * Order here decides tab position; getItem, getCount and the titles array all index by the
     * same position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Kept in fields so scrollToTop can reach each tab directly.
     */
    private TrendFragment recommendFragment;
    private TrendFragment friendFragment;

    public TrendPagerFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageCode("P160100");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_trend_list, container, false);

        ButterKnife.bind(this,view);

        setupViews();

        return view;
    }

    private void setupViews() {
        toolbarRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ChooseSSOrSZActivity.class));
                setTDEvent("A03010800");
            }
        });

        // Clearing first keeps the list at exactly two entries if setupViews runs again for a new
        // view.
        fragments.clear();
        recommendFragment = new TrendFragment();
        Bundle recommendArgs = new Bundle();
        recommendArgs.putString("Type","recommend");
        recommendFragment.setArguments(recommendArgs);
        fragments.add(recommendFragment);

        friendFragment = new TrendFragment();
        Bundle friendArgs = new Bundle();
        friendArgs.putString("Type","friend");
        friendFragment.setArguments(friendArgs);
        fragments.add(friendFragment);

        // getChildFragmentManager ties the tab fragments to this fragment instead of the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            // Must match the order of fragments: index 0 for the recommend tab, 1 for the friend
            // tab.
            String[] titles = new String[]{"推荐","关注"};

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // With two tabs, a limit of 1 keeps the other tab's fragment created while one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                //page切换了
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // setupWithViewPager takes tab labels from getPageTitle, so it has to run after the
        // adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * 回到顶部
     */
    public void scrollToTop(){
        if(viewPager != null){
            // Position 0 maps to recommendFragment and 1 to friendFragment, as in fragments; the
            // null check covers calls made before onCreateView has bound the views.
            switch (viewPager.getCurrentItem()){
                case 0:
                    recommendFragment.scrollToTop();
                    break;
                case 1:
                    friendFragment.scrollToTop();
                    break;
                default:
                    break;
            }
        }

    }
}
