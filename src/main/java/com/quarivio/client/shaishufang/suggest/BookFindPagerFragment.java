/*
 * Shows a two-tab pager of book lists, new and hot, plus a cart icon with a count badge. Each tab
 * is a BookFindPageItemFragment that learns its list through a "src" argument. onCreateView binds
 * the views and builds the pages. Every onResume then fetches the cart total from the server and
 * writes it into the badge, whose tag holds the count as an Integer. updateWantCount lets outside
 * code move that tag up or down by one and redraw the badge, so it depends on the tag set in
 * setupPages or loadWantCount. refreshCurrentPage passes a refresh to whichever child page is
 * showing, and the cart icon opens CartActivity.
 */
package com.quarivio.client.shaishufang.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.fragment.BookFindPageItemFragment;
import com.quarivio.client.shaishufang.model.TotalBean;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Intro: 发现-图书
 */

public class BookFindPagerFragment extends BaseFragment {
    private static final String TAG = BookFindPagerFragment.class.getSimpleName();
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.wantListImageView)
    ImageView wantListImageView;
    @BindView(R.id.wantNumTextView)
    TextView wantNumTextView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * The pager adapter reads this list directly, so its order, new then hot, must match the
     * titles array and the indices used in refreshCurrentPage.
     */
    private List<Fragment> pageFragments = new ArrayList<>();
    private BookFindPageItemFragment newBooksFragment;          // 新书fragment
    private BookFindPageItemFragment hotBooksFragment;          // 热门fragment

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the badge is fetched again after returning from
        // CartActivity or any other screen.
        loadWantCount();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageCode("P200100");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_find_pager, container, false);
        // Binding must come before setupPages, which uses every bound view, and the binder throws
        // if any of the four ids is missing from the layout.
        ButterKnife.bind(this, view);
        setupPages();

        return view;
    }

    // 更新购书单数量
    public boolean updateWantCount(String str) {
        // Returns false when the views are not bound (before onCreateView or after unbinding),
        // when the tag is not an Integer, or when adding would pass 50. str must be non-null
        // because equals is called on it. Values other than "add" or "delete" leave the count
        // unchanged and only redraw it.
        if (wantNumTextView == null) {
            return false;
        }
        if (wantNumTextView.getVisibility() != View.VISIBLE){   // 数量未显示时，将其设置为显示
            wantNumTextView.setVisibility(View.VISIBLE);
        }
        UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(getActivity());
        int mark = 0;
        // The badge is already made visible at this point, so it stays visible even when a
        // non-Integer tag makes the method return false.
        Object tag = wantNumTextView.getTag();
        if (!(tag instanceof Integer)) {
            return false;
        }
        mark = (int) tag; //当前购书单数量
        // Example: a tag of 50 with "add" gives 51, so the warning shows, false is returned and
        // the tag stays 50. A tag of 9 gives 10, which is stored and drawn on the big background.
        if (str.equals("add")) {
            mark += 1;
            if (mark > 50) {
                updatePopupWindow.showWarning(wantNumTextView, "您的购书单中已有50本书，请先移除部分图书");
                return false;
            } else {
                updatePopupWindow.showTip(wantNumTextView, "已加入购书单");
            }

        // 从购书单移除
        } else if (str.equals("delete")) {
            mark -= 1;
            // Reaching zero or below shows no tip; if mark is exactly 0 the badge stays visible
            // and reads 0.
            if (mark <= 0) {

            } else {
                updatePopupWindow.showTip(wantNumTextView, "已从购书单移除");
            }
        }
        // Only a delete from 0 reaches this branch: the badge hides and the tag keeps its old
        // value 0 instead of -1.
        if (mark < 0) {
            wantNumTextView.setVisibility(View.GONE);
            return true;
        }
        wantNumTextView.setTag(mark);
        String text = String.valueOf(mark);
        wantNumTextView.setText(text);
        // Any count of two digits or more uses the wider background.
        if (mark > 9) {
            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num_big);
        } else {
            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num);
        }
        return true;
    }

    // 填充页面内容
    private void setupPages() {
        // Clearing first stops a second onCreateView from adding duplicate pages to the list.
        pageFragments.clear();
        newBooksFragment = new BookFindPageItemFragment();//新书
        Bundle bundle0 = new Bundle();
        bundle0.putString("src", "new");
        newBooksFragment.setArguments(bundle0);
        pageFragments.add(newBooksFragment);

        hotBooksFragment = new BookFindPageItemFragment();//热门
        Bundle bundle1 = new Bundle();
        bundle1.putString("src", "hot");
        hotBooksFragment.setArguments(bundle1);
        pageFragments.add(hotBooksFragment);

        // The child fragment manager is used because these pages live inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            String[] titles = {"新书", "热门"};

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // With only two pages, a limit of one keeps both alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        wantListImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CartActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The tabs take their labels from getPageTitle, which is why the adapter is set above
        // before this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Sets the Integer tag that updateWantCount requires, and keeps the badge hidden until
        // loadWantCount reports a count of at least one.
        wantNumTextView.setTag(0);
        wantNumTextView.setVisibility(View.GONE);
    }

    /**
     * 刷新发现当前页
     */
    public void refreshCurrentPage() {
        // The pager is null until onCreateView binds it, and any index other than 0 or 1 does
        // nothing.
        if (viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    newBooksFragment.scrollToTopAndRefresh();
                    break;
                case 1:
                    hotBooksFragment.scrollToTopAndRefresh();
                    break;
            }
        }
    }

    /**
     * 读取购书单中图书数目
     */
    public void loadWantCount(){
        // The request runs on an io thread and its result arrives on the main thread, where the
        // badge can be changed. Errors are ignored and leave the badge as it was.
        ApiClient.getInstance().getCartTotal().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                HttpResult<TotalBean> httpResult = (HttpResult<TotalBean>) o;
                handleTotal(httpResult);
            }

            private void handleTotal(HttpResult<TotalBean> httpResult) {
                // An empty total changes nothing. Otherwise the tag receives the real count while
                // the shown text is capped at 50.
                String total = httpResult.getResult().getTotal();
                if (!TextUtils.isEmpty(total)) {
                    int total_int = Integer.parseInt(total);
                    if (total_int < 1) {
                        wantNumTextView.setVisibility(View.GONE);
                        wantNumTextView.setTag(0);
                        wantNumTextView.setText("0");
                    } else {
                        wantNumTextView.setVisibility(View.VISIBLE);
                        wantNumTextView.setTag(total_int);
                        // Example: a total of "73" stores tag 73 and shows "50" on the big
                        // background. A later updateWantCount("add") then computes 74, so it warns
                        // and returns false.
                        if (total_int >= 50){
                            wantNumTextView.setText("50");
                        }else {
                            wantNumTextView.setText(total);
                        }

                        if (total_int > 9) {
                            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num_big);
                        } else {
                            wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10011 is only logged, and every request still reaches the superclass.
        switch (requestCode) {
            case 10011:
                SSFLog.i(TAG, "onActivityResult");

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
