/*
 * Builds the book discovery screen: two custom text tabs, "新书" and "热门", drive a ViewPager holding
 * two BookFindPageItemFragment children, and a badge shows the cart count. onCreateView inflates
 * the layout and initViews wires tabs, pager, search icon and badge. onViewCreated then asks the
 * server for the cart count, which relies on the badge view already existing. updateCartCount
 * later moves the badge by one step locally and shows a short dialog. Tapping the tab already
 * shown, or calling onTabReselected, makes that child scroll to the top and refresh.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.SharingPagerAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.TotalBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.CustomViewPager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class BookFindPagerFragment extends Fragment {
    private static final String TAG = BookFindPagerFragment.class.getSimpleName();
    // 未选中标签的文字颜色
    private static final int TAB_TEXT_COLOR_UNSELECTED = 0xFFBEDDB2;
    private View rootView;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Cart badge. Its tag holds the real count as an Integer; updateCartCount reads the tag, not
     * the text.
     */
    private TextView cartCountView;

    private BookFindPageItemFragment newBooksFragment;
    private BookFindPageItemFragment hotBooksFragment;
    private View searchView;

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
        // Runs after onCreateView, so cartCountView is already set when the response arrives.
        loadCartCount();
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadCartCount() {
        // Fetches the cart total. The response must carry code "10000" and a numeric total string.
        HttpUtils.get(getActivity(), "/api2/cart/number?fmt=json", new SSFResponseHandler(null) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                BaseModel<TotalBean> data = JsonUtils.fromJson(responseBody, new TypeToken<BaseModel<TotalBean>>() {
                });
                if (data == null) {
                    Toast.makeText(BookFindPagerFragment.this.getActivity(), getString(R.string.data_parse_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Other codes leave the badge untouched but still reach super.onSuccess.
                if ("10000".equals(data.getCode())) {
                    TotalBean totalBook = data.getResult();
                    if (totalBook != null) {
                        String total = totalBook.getTotal();
                        // An empty total changes nothing and returns before super.onSuccess.
                        if (TextUtils.isEmpty(total)) {
                            return;
                        }
                        int count = Integer.parseInt(total);
                        // Zero or less hides the badge and stores tag 0. That early return also
                        // skips super.onSuccess.
                        if (count < 1) {
                            cartCountView.setVisibility(View.GONE);
                            cartCountView.setTag(0);
                            cartCountView.setText("0");
                            return;
                        } else {
                            cartCountView.setVisibility(View.VISIBLE);
                            cartCountView.setTag(count);
                        }
                        // The text is capped at "50" but the tag keeps the real count. For
                        // example, a total of 73 shows "50" with tag 73.
                        if (count < 50) {
                            cartCountView.setText(total);
                        } else {
                            cartCountView.setText("50");
                        }
                        // Two-digit counts get the wider background, single digits the narrow one.
                        // For example, 12 gets cart_count_num_bg and 7 gets cart_count_num_bg_one.
                        if (count > 9) {
                            cartCountView.setBackgroundResource(R.mipmap.cart_count_num_bg);
                        } else {
                            cartCountView.setBackgroundResource(R.mipmap.cart_count_num_bg_one);
                        }
                    }
                }
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_find_pager, container, false);
        initViews();
        return rootView;
    }

    /**
     * Moves the badge count by one: up when isBusiness is true, down otherwise. It returns false
     * when the badge view is missing or the step would leave the range 0..50; then a dialog or
     * toast is shown and the tag is unchanged. A non-Integer tag returns true without any change.
     * The badge is made visible before any check, even when the call fails.
     */
    public boolean updateCartCount(String title, boolean isBusiness) {
        boolean result = false;
        if (cartCountView != null) {
            if (cartCountView.getVisibility() != View.VISIBLE) {
                cartCountView.setVisibility(View.VISIBLE);
            }
            Object tagObj = cartCountView.getTag();
            if (tagObj instanceof Integer) {
                int tag = (Integer) tagObj;
                if (isBusiness) {
                    tag++;
                    // At a count of 50, adding one gives 51. That shows the cart-full dialog,
                    // returns false and keeps tag 50.
                    if (tag > 50) {
                        showCartFailedDialog(getString(R.string.cart_full), false);
                        return result;
                    } else {
                        showAddToCartSuccessDialog(title, true);
                    }
                } else {
                    tag--;
                    if (tag < 0) {
                        Toast.makeText(getActivity(), "操作异常", Toast.LENGTH_SHORT).show();
                        return result;
                    } else {
                        showAddToCartSuccessDialog(title, true);
                    }
                }
                // A server count above 50 can land here. For example, tag 73 decremented gives 72,
                // which is clamped to 50 and shown as "50".
                if (tag < 0) {
                    cartCountView.setVisibility(View.GONE);
                    tag = 0;
                } else if (tag > 50) {
                    tag = 50;
                }
                cartCountView.setTag(tag);
                cartCountView.setText(String.valueOf(tag));
                if (tag > 9) {
                    cartCountView.setBackgroundResource(R.mipmap.cart_count_num_bg);
                } else {
                    cartCountView.setBackgroundResource(R.mipmap.cart_count_num_bg_one);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Shows a dialog with a message and a "查看" button that opens CartActivity. The button uses
     * request code 10011, which onActivityResult matches. With autoCancle true, it closes itself
     * after 1500 ms.
     */
    private void showCartFailedDialog(String title, boolean autoCancle) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        // An AlertDialog installs its own layout when first shown. setContentView therefore comes
        // after show(), and the findViewById lookups below depend on that content.
        dialog.show();
        dialog.setContentView(R.layout.add_cart_failed);
        ImageView ivTop = (ImageView) dialog.findViewById(R.id.ivTop);
        ivTop.setImageResource(R.mipmap.star_yellow);
        View tvCanel = dialog.findViewById(R.id.tvCancel);
        tvCanel.setVisibility(View.GONE);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(title);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);
        tvConfirm.setText("查看");
        // Daemon timer, so it never keeps the process alive. The task cancels the timer after its
        // single run, which ends the timer thread.
        final Timer timer = new Timer(true);
        if (autoCancle) {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    SSFLog.i(TAG, "Timer--");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }, 1500);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the timer in case auto-close was scheduled, so it cannot act on the dialog
                // after it is closed.
                timer.cancel();
                dialog.cancel();
                Intent intent = new Intent(getActivity(), CartActivity.class);
                startActivityForResult(intent, 10011);
            }
        });

    }

    /**
     * Shows the added-to-cart message and closes it after 700 ms when autoCancle is true.
     * updateCartCount uses it for both increments and decrements. Tapping outside closes it early.
     */
    private void showAddToCartSuccessDialog(String title, boolean autoCancle) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.add_to_cart_success);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvText);
        tvMsg.setText(title);
        final Timer timer = new Timer(true);
        if (autoCancle) {
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    SSFLog.i(TAG, "Timer--");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }, 700);
        }
    }

    /**
     * Wires the screen in order: tabs, pager with its two children, page and tab listeners, search
     * icon, then the badge. The badge starts hidden with tag 0 until loadCartCount or
     * updateCartCount changes it.
     */
    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        //这样的写法 使 textview 的大小和tab的大小一致
        //tabTimeline
        final TabLayout.Tab tab = tabLayout.newTab();
        final TextView newTabView = new TextView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        newTabView.setText("新书");
        // The first tab starts white and the second in the unselected colour, matching page 0
        // being shown first.
        newTabView.setTextColor(Color.WHITE);
        newTabView.setGravity(Gravity.CENTER);
        newTabView.setLayoutParams(params);
        tab.setCustomView(newTabView);
        tabLayout.addTab(tab, 0);
        //tabRoom
        final TextView hotTabView = new TextView(getActivity());
        hotTabView.setText("热门");
        hotTabView.setTextColor(TAB_TEXT_COLOR_UNSELECTED);
        hotTabView.setGravity(Gravity.CENTER);
        hotTabView.setLayoutParams(params);
        final TabLayout.Tab tab2 = tabLayout.newTab().setCustomView(hotTabView);
        tabLayout.addTab(tab2, 1);

        searchView = rootView.findViewById(R.id.ivSearch);
        searchView.setVisibility(View.VISIBLE);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.vpSharre);
        // 设置是否允许viewpager滑动（true允许，false不允许）
        viewPager.setCanScroll(true);
        List<Fragment> viewpagerFramentArrayList = new ArrayList<>();
        newBooksFragment = new BookFindPageItemFragment();
        Bundle newBooksBundle = new Bundle();
        // Each child learns which list to show from its "src" argument: "new" or "hot".
        newBooksBundle.putString("src", "new");
        newBooksFragment.setArguments(newBooksBundle);
        viewpagerFramentArrayList.add(newBooksFragment);

        hotBooksFragment = new BookFindPageItemFragment();
        Bundle hotBundle = new Bundle();
        hotBundle.putString("src", "hot");
        hotBooksFragment.setArguments(hotBundle);
        viewpagerFramentArrayList.add(hotBooksFragment);

        SharingPagerAdapter viewpagerAdapter = new SharingPagerAdapter(
                getChildFragmentManager(), viewpagerFramentArrayList);
        viewPager.setAdapter(viewpagerAdapter);
        // A limit of 3 is more than the two pages, so both children stay alive when switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs an analytics event for the page and selects the matching tab. Swiping
                // therefore updates the tab colours through the tab listener below.
                switch (position) {
                    case 0:
                        TCAgent.onEvent(getActivity(), "A03030101");
                        tabLayout.getTabAt(0).select();
                        break;
                    case 1:
                        TCAgent.onEvent(getActivity(), "A03030102");
                        tabLayout.getTabAt(1).select();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The custom views handle taps themselves. A tap on another tab switches the page, and
        // onPageSelected then selects the tab. A tap on the current tab refreshes that list.
        tab.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    SSFLog.i(TAG, "tabTimeline");
                    newBooksFragment.scrollToTopAndRefresh();
                }
            }
        });
        tab2.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                } else {
                    SSFLog.i(TAG, "tabRoom");
                    hotBooksFragment.scrollToTopAndRefresh();
                }
            }
        });

        // Swaps text colours between the two tab views before the base listener moves the pager to
        // the chosen tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        newTabView.setTextColor(Color.WHITE);
                        hotTabView.setTextColor(TAB_TEXT_COLOR_UNSELECTED);
                        break;
                    case 1:
                        hotTabView.setTextColor(Color.WHITE);
                        newTabView.setTextColor(TAB_TEXT_COLOR_UNSELECTED);
                        break;
                    default:
                        break;
                }
                super.onTabSelected(tab);
            }
        });
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSFLog.i(TAG, v.getId() + "--id");
            }
        });
        // Same ivSearch view as searchView. Its tap logs an event and opens CartActivity.
        rootView.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "A07030000");
                Intent intent = new Intent(getActivity(), CartActivity.class);
                getActivity().startActivity(intent);
            }
        });

        cartCountView = (TextView) rootView.findViewById(R.id.tvCartNum);
        cartCountView.setTag(0);
        cartCountView.setVisibility(View.GONE);
    }


    /**
     * 当前标签被再次点击时，转给正在显示的子页面处理
     */
    public void onTabReselected() {
        // Does nothing before initViews has set the pager, when viewPager is still null.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 10011 comes from the "查看" button in showCartFailedDialog. Here the
            // result is only logged.
            case 10011:


                SSFLog.i(TAG, "onActivityResult");
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
