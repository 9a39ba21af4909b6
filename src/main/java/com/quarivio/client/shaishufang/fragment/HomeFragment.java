/*
 * Shows the signed-in user's bookroom home screen and keeps it current. Opening the view or
 * pulling to refresh calls refreshData, which loads the user profile. A successful profile load
 * starts the message-count check and the first bookroom load. That first load renders the default
 * pages of the pager, then starts a second load that renders the tag pages. The static
 * pendingAction is read in onResume to re-run one of these loads. A failed login path shows a
 * dialog whose button runs onUserInvisible, which clears the session and returns to MainActivity.
 */
package com.quarivio.client.shaishufang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.MainActivity;
import com.quarivio.client.shaishufang.MessageBoxActivity;
import com.quarivio.client.shaishufang.MyClassActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.SearchResultActivity;
import com.quarivio.client.shaishufang.SetActivity;
import com.quarivio.client.shaishufang.UnKownBooksActivity;
import com.quarivio.client.shaishufang.adapter.PageListAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.model.AlertCountModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CategoriesBean;
import com.quarivio.client.shaishufang.model.CategoryBean;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.TotalBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.SearchActivity;
import com.quarivio.client.shaishufang.util.AccessTokenKeeper;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.MyViewPager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Pager heights for the two page kinds, kept in statics so every instance shares them; 800
     * applies only until renderCategories measures real rows and overwrites the matching value.
     */
    private static int defaultListHeight = 800;
    private static int tagListHeight = 800;
    // Handled and reset to -1 in onResume
    public static byte pendingAction = -1;
    private View rootView;
    private TextView titleView;
    private String userId;
    private ImageView messageIcon;
    private SwipeRefreshLayout refreshLayout;
    private UserModel userModel;
    /**
     * Two page dots placed in indicatorGroup; onPageSelected lights dot i when the pager position
     * equals i + 1.
     */
    private ImageView[] pageIndicators;
    private LinearLayout indicatorGroup;
    private LayoutInflater inflater;
    /**
     * Holds four pages: even positions 0 and 2 show tag data, odd positions 1 and 3 show default
     * data, and the pager height is switched to match the current kind.
     */
    private MyViewPager viewPager;
    /**
     * The number and name pages of each kind are filled side by side by renderCategories with the
     * same rows, one pair per category or status.
     */
    private LinearLayout tagNumberPage;
    private LinearLayout defaultNumberPage;
    private LinearLayout tagNamePage, defaultNamePage;
    private PageListAdapter pagerAdapter;
    private ScrollView scrollView;
    private View progressView;

    /**
     * Ten digit images indexed by digit value, so digitRes[7] draws a 7; each array gives one
     * colour set chosen by bindCategoryItem.
     */
    int[] defaultDigitRes = {R.mipmap.bnum0, R.mipmap.bnum1,
            R.mipmap.bnum2, R.mipmap.bnum3, R.mipmap.bnum4, R.mipmap.bnum5,
            R.mipmap.bnum6, R.mipmap.bnum7, R.mipmap.bnum8,
            R.mipmap.bnum9};
    int[] allDigitRes = {R.mipmap.gnum0, R.mipmap.gnum1,
            R.mipmap.gnum2, R.mipmap.gnum3, R.mipmap.gnum4, R.mipmap.gnum5,
            R.mipmap.gnum6, R.mipmap.gnum7, R.mipmap.gnum8, R.mipmap.gnum9};
    int[] statusDigitRes = {R.mipmap.ynum0, R.mipmap.ynum1,
            R.mipmap.ynum2, R.mipmap.ynum3, R.mipmap.ynum4, R.mipmap.ynum5,
            R.mipmap.ynum6, R.mipmap.ynum7, R.mipmap.ynum8,
            R.mipmap.ynum9};
    int[] cartDigitRes = {R.mipmap.cart_num0, R.mipmap.cart_num1, R.mipmap.cart_num2, R.mipmap.cart_num3, R.mipmap.cart_num4, R.mipmap.cart_num5,
            R.mipmap.cart_num6, R.mipmap.cart_num7, R.mipmap.cart_num8, R.mipmap.cart_num9};
    /**
     * Starts true; refreshData shows the progress view only when this is false, and a bookroom
     * response hides the progress view only while this is true.
     */
    private boolean active = true;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is kept because initViewPager and renderCategories inflate pages and rows
        // with it later; views must exist before refreshData starts network calls that touch them.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        this.inflater = inflater;
        initViews();
        refreshData();
        return rootView;
    }

    /**
     * Starts a full reload: reads the stored user id and asks for a profile load with the spinner
     * on, which chains the message and bookroom loads on success.
     */
    private void refreshData() {
        // 显示Loading
        if (!active) {
            active = true;
            progressView.setVisibility(View.VISIBLE);
        }

        // The user id read here is put into the profile URL, the header fragment's arguments, the
        // search screen and every category click, so it must be set before loadUserProfile runs.
        userId = AppPrefs.getString(getActivity(), "NAME", null);
        loadUserProfile(true, false);
    }

    /**
     * Search, swipe refresh, header and pager are set up here, and all of them must exist before
     * refreshData because its callbacks write to them.
     */
    private void initViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        View searchView = rootView.findViewById(R.id.search);
        searchView.setOnClickListener(this);
        initSwipeRefresh();
        initHeader();
        initViewPager();

    }

    /**
     * Pull-to-refresh reruns refreshData; above API level 14 it cycles four holo colours, and
     * below it uses the single toolbar colour.
     */
    @SuppressLint("InlinedApi")
    private void initSwipeRefresh() {
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.refresh);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            refreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        } else {
            refreshLayout.setColorSchemeResources(R.color.toolbar_bg_green);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HomeFragment.this.refreshData();
            }
        });

        progressView = rootView.findViewById(R.id.progress);
    }

    private void initViewPager() {
        viewPager = (MyViewPager) rootView.findViewById(R.id.listviews);

        tagNumberPage = (LinearLayout) inflater.inflate(R.layout.view, viewPager, false);
        defaultNumberPage = (LinearLayout) inflater.inflate(R.layout.view, viewPager, false);
        tagNamePage = (LinearLayout) inflater.inflate(R.layout.view, viewPager, false);
        defaultNamePage = (LinearLayout) inflater.inflate(R.layout.view, viewPager, false);
        // List order fixes page positions: 0 tag numbers, 1 default numbers, 2 tag names, 3
        // default names; the odd and even tests elsewhere rely on this order.
        ArrayList<View> list = new ArrayList<View>();
        list.add(tagNumberPage);
        list.add(defaultNumberPage);
        list.add(tagNamePage);
        list.add(defaultNamePage);

        pagerAdapter = new PageListAdapter(list);
        viewPager.setAdapter(pagerAdapter);
        // Tab指示的滑动
        viewPager.setCurrentItem(1); // 初始展示"按状态"的分类


        // 选中与未选中时viewPager标签的变换
        final RadioButton sortDefaultButton = (RadioButton) rootView
                .findViewById(R.id.tvSortDefault);
        sortDefaultButton.setOnClickListener(this);

        final RadioButton sortByTagButton = (RadioButton) rootView
                .findViewById(R.id.tvSortByTag);
        sortByTagButton.setOnClickListener(this);

        indicatorGroup = (LinearLayout) rootView.findViewById(R.id.floatGroup);
        pageIndicators = new ImageView[2];
        // Each dot is sized square to the intrinsic height of the float_on image so both images
        // fit the same box.
        int temp = getActivity().getResources()
                .getDrawable(R.mipmap.float_on)
                .getIntrinsicHeight();
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    temp, temp);
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            pageIndicators[i] = imageView;
            if (i == 0) {
                pageIndicators[i]
                        .setBackgroundResource(R.mipmap.float_on);
            } else {
                pageIndicators[i]
                        .setBackgroundResource(R.mipmap.float_off);
            }
            indicatorGroup.addView(pageIndicators[i]);
        }
        // 初始的indicatorGroup是隐藏的
        indicatorGroup.setVisibility(View.INVISIBLE);
        // The header's height is used as the scroll target so that, after a page change, the pager
        // sits at the top of the screen and the header is scrolled away.
        final View headerView = rootView.findViewById(R.id.llHead);

        viewPager
                .setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(final int position) {
                        TCAgent.onEvent(HomeFragment.this.getActivity(), "A01070000");
                        // The scroll waits 300 ms so it runs after the new page height set below
                        // has been laid out.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(10, headerView.getHeight());
                            }
                        }, 300);
                        // Positions 0 and 2 are tag pages: the tag button is checked and the pager
                        // takes tagListHeight; positions 1 and 3 use the default button and
                        // defaultListHeight.
                        if (position != 1 && position != 3) {
                            sortDefaultButton.setChecked(false);
                            sortByTagButton.setChecked(true);
                            ViewGroup.LayoutParams layoutParams = viewPager
                                    .getLayoutParams();
                            layoutParams.height = tagListHeight;
                            viewPager.setLayoutParams(layoutParams);

                        } else {
                            ViewGroup.LayoutParams layoutParams = viewPager
                                    .getLayoutParams();
                            layoutParams.height = defaultListHeight;
                            sortDefaultButton.setChecked(true);
                            sortByTagButton.setChecked(false);
                            viewPager.setLayoutParams(layoutParams);
                        }

                        // All dots are turned off and then at most one is turned on; for example,
                        // position 2 lights dot 1 and position 3 lights none, since 3 - 1 is
                        // outside 0..1.
                        for (int i = 0; i < 2; i++) {
                            pageIndicators[i]
                                    .setBackgroundResource(R.mipmap.float_off);
                            if (position - 1 == i) {
                                pageIndicators[i]
                                        .setBackgroundResource(R.mipmap.float_on);
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                });


        // Pull-to-refresh is turned off while a finger moves on the pager, so a horizontal swipe
        // is not read as a pull, and turned back on at up or cancel.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        setRefreshEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setRefreshEnabled(true);
                        break;
                }
                // Returning false leaves the touch unconsumed so the pager still gets it and pages
                // normally.
                return false;
            }
        });

    }

    /**
     * Enables or disables pull-to-refresh; the pager's touch listener calls this during swipes.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /**
     * Sets up the header: the left icon opens the message box and starts with the no-message image
     * until the counts arrive, and the settings image is hidden.
     */
    private void initHeader() {
        messageIcon = (ImageView) rootView.findViewById(R.id.ivBack);
        messageIcon.setImageResource(R.mipmap.icon_home_msg_none);
        messageIcon.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.includeTvTitle);

        ImageView updateView = (ImageView) rootView.findViewById(R.id.ivUpdate);
        updateView.setImageResource(R.mipmap.set);
        updateView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
    }

    private void setMessageIcon(boolean hasMessage) {
        if (hasMessage)
            messageIcon.setImageResource(R.mipmap.icon_home_msg);
        else
            messageIcon.setImageResource(R.mipmap.icon_home_msg_none);
    }

    /**
     * Checks the message count; a count above zero lights the message icon, otherwise the alert
     * count is asked next, so the icon reflects either source.
     */
    private void loadMessageCount(final boolean showRefresh) {
        if (showRefresh)
            setRefreshing(showRefresh);
        String url = "/index.php/api2/message/count?fmt=json";
        HttpUtils.get(getActivity(), url,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        if (showRefresh)
                            setRefreshing(false);
                        SSFLog.i(TAG, responseString);
                        BaseModel<CountModel> baseModel = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<CountModel>>() {
                                        });
                        if (baseModel != null) {
                            // The result is used only when the code equals "10000"; any other code
                            // leaves the icon unchanged.
                            if ("10000".equals(baseModel.getCode())) {
                                CountModel countModel = baseModel.getResult();
                                if (countModel != null && countModel.getCount() > 0) {
                                    setMessageIcon(true);
                                } else {
                                    // Passing false here turns the spinner off right away, because
                                    // loadAlertCount always calls setRefreshing with its argument
                                    // first.
                                    loadAlertCount(false);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        setRefreshing(false);
                    }

                });
    }

    /**
     * Lights the message icon when either the notify or the interaction count is above zero, and
     * clears it when both are zero.
     */
    private void loadAlertCount(final boolean showRefresh) {
        setRefreshing(showRefresh);
        String url = "/api2/alert/count?fmt=json";
        HttpUtils.get(getActivity(), url,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        setRefreshing(false);
                        BaseModel<AlertCountModel> baseModel = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<AlertCountModel>>() {
                                        }
                                );
                        if (baseModel != null) {
                            if ("10000".equals(baseModel.getCode())) {
                                AlertCountModel countModel = baseModel.getResult();
                                if (countModel != null) {
                                    String notifyCount = countModel.getNotify();
                                    String interactionCount = countModel.getInteraction();
                                    // Both counts come as strings and are parsed here; for
                                    // example, notify "0" and interaction "3" lights the icon.
                                    Integer notifyNum = Integer.valueOf(notifyCount);
                                    Integer interactionNum = Integer.valueOf(interactionCount);
                                    if (notifyNum > 0 || interactionNum > 0) {
                                        setMessageIcon(true);
                                    } else {
                                        setMessageIcon(false);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        setRefreshing(false);
                    }

                });
    }

    /**
     * Loads the profile of userId. On success it stores the user in preferences, sets the title
     * and creates or updates the header fragment. When fromCache is false it also starts the
     * message and bookroom loads; pendingAction 2 passes true to skip them.
     */
    private void loadUserProfile(final boolean showRefresh, final boolean fromCache) {
        setRefreshing(showRefresh);
        String url = "/api2/user/profile?fmt=json&uid=" + userId;
        HttpUtils.get(getActivity(), url,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {

                        if (showRefresh) {
                            setRefreshing(false);
                        }

                        BaseModel<UserModel> baseModel = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<UserModel>>() {
                                        });
                        if (baseModel != null) {
                            if ("10000".equals(baseModel.getCode())) {
                                // The bookroom load here passes showTag false, so the default
                                // pages are built first and renderCategories then starts the tag
                                // load.
                                if (!fromCache) {
                                    loadMessageCount(true);

                                    loadBookRoom(false, true);
                                }

                                // The spinner is stopped here even when showRefresh is false,
                                // because the chained loads above may have turned it on.
                                refreshLayout.setRefreshing(false);

                                userModel = baseModel.getResult();
                                if (userModel == null) {
                                    showReloginDialog();
                                } else {
                                    // The whole user is stored as JSON, and the head image, email
                                    // and password are also stored under their own keys for other
                                    // screens to read.
                                    String json_userinfo = new Gson().toJson(userModel);
                                    AppPrefs.putString(getActivity(), "json_userinfo", json_userinfo);
                                    AppPrefs.getString(getActivity(), "json_userinfo", null);
                                    AppPrefs.putString(getActivity(), "head_url", userModel.getHeadurl());
                                    AppPrefs.putString(getActivity(), "EMAIL", userModel.getEmail());
                                    AppPrefs.putString(getActivity(), "INPUT_PASSWORD",
                                            userModel.getPassword());
                                    // The title is the store name when the server returns one;
                                    // otherwise it is the user name followed by a fixed suffix.
                                    if (userModel.getStorename() != null) {
                                        titleView.setText(userModel.getStorename());
                                    } else {
                                        titleView.setText(userModel.getUsername());
                                        titleView.append("的书房");
                                    }
                                    // The header fragment is looked up by its class name, so only
                                    // one is ever added to llHead; later profile loads call
                                    // updateUser on it instead of adding a new one.
                                    String tag = HomeHeadFragment2.class.getSimpleName();
                                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                                    HomeHeadFragment2 homeHeadFragment = (HomeHeadFragment2) getChildFragmentManager().findFragmentByTag(tag);
                                    if (homeHeadFragment == null) {
                                        System.out.println("HomeHeadFragment创建");
                                        homeHeadFragment = new HomeHeadFragment2();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("uid", userId);
                                        bundle.putSerializable("user", userModel);
                                        homeHeadFragment.setArguments(bundle);
                                        transaction.replace(R.id.llHead,
                                                homeHeadFragment, tag);
                                        transaction.addToBackStack(tag);
                                        // State loss is allowed because this runs from a network
                                        // callback that may arrive after the activity has saved
                                        // its state, when a plain commit would throw.
                                        transaction.commitAllowingStateLoss();
                                    } else {
                                        System.out.println("HomeHeadFragment已存在");
                                        homeHeadFragment.updateUser(userModel, false);
                                    }
                                }
                            } else {
                                // A non-success code hides the progress view and shows the
                                // server's error text if it sent one.
                                progressView.setVisibility(View.GONE);
                                if (baseModel.getError() != null) {
                                    Toast.makeText(getActivity(), baseModel.getError(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        if (showRefresh)
                            setRefreshing(false);

                        // The fragment may be detached by the time the request fails, and then
                        // there is no activity for the progress view, toast or dialog.
                        if (getActivity() != null) {
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "code:" + statusCode,
                                    Toast.LENGTH_SHORT).show();
                            // A ClientProtocolException from the HTTP client is treated as a login
                            // failure and leads to the relogin dialog.
                            if (throwable instanceof ClientProtocolException) {
                                showReloginDialog();
                            }
                        }
                    }

                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button runs
     * onUserInvisible, which logs the user out.
     */
    private void showReloginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);
        builder.setTitle("密码验证失败，请重新登录");
        builder.setNegativeButton(
                "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int arg1) {
                        // logout
                        HomeFragment.this.onUserInvisible();
                    }
                });
        builder.show();
    }

    /**
     * Routes header, search and sort-button clicks; the sort buttons only move the pager, and
     * onPageSelected then updates buttons, height and dots.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                openMessageBox();
                break;
            case R.id.search:
                TCAgent.onEvent(getActivity(), "A01050000");
                Intent intent = new Intent();
                // The search result screen reads the user id from a static field, so it is set
                // before the search screen is opened.
                SearchResultActivity.userId = userId;
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tvSortDefault:
                TCAgent.onEvent(getActivity(), "A01070000");
                // Page 1 is the default number page; the tag button below moves to page 0, the tag
                // number page.
                viewPager.setCurrentItem(1);
                break;
            case R.id.tvSortByTag:
                TCAgent.onEvent(getActivity(), "A01070000");
                viewPager.setCurrentItem(0);
                break;
            case R.id.ivUpdate:
                openSettings();
                break;
        }
    }

    private void openMessageBox() {
        TCAgent.onEvent(getActivity(), "A01010000");
        Intent intent = new Intent(getActivity(), MessageBoxActivity.class);
        startActivity(intent);

    }

    /**
     * Opens settings; profile fields are added as extras only when a profile has loaded, otherwise
     * the screen starts with no extras.
     */
    private void openSettings() {
        TCAgent.onEvent(getActivity(), "A01020000");
        Intent intent = new Intent(getActivity(), SetActivity.class);
        if (userModel != null) {
            intent.putExtra("shaishufang.username", userModel.getUsername());
            intent.putExtra("shaishufang.storename", userModel.getStorename());
            intent.putExtra("shaishufang.placeProvince", userModel.getProvince());
            intent.putExtra("shaishufang.placeCity", userModel.getCity());
            intent.putExtra("shaishufang.placeCounty", userModel.getCounty());
            intent.putExtra("shaishufang.validateemail", userModel.getValidateemail());
            intent.putExtra("shaishufang.url", userModel.getHeadurl());
        }
        startActivity(intent);
    }

    /**
     * Asks for the bookroom summary: showTag adds show=tag, and every request asks for up to 100
     * items per page plus the undealt books. Success feeds renderCategories, which fills the tag
     * or default pages to match showTag.
     */
    private void loadBookRoom(final boolean showTag, final boolean showRefresh) {
        setRefreshing(showRefresh);
        RequestParams params = new RequestParams();
        if (showTag)
            params.add("show", "tag");
        params.add("page_size", "100");
        // 未处理的书籍
        params.add("undeal", "true");
        String url = "/api2/bookroom/profile?fmt=json";
        HttpUtils.get(getActivity(), url, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // The progress view is hidden only while active is true.
                        if (active) {
                            progressView.setVisibility(View.GONE);
                        }

                        // A dot group still hidden at startup is changed from INVISIBLE to GONE,
                        // so it no longer takes up layout space.
                        if (indicatorGroup.getVisibility() != View.VISIBLE) {
                            indicatorGroup.setVisibility(View.GONE);
                        }
                        SSFLog.i(TAG, responseString);
                        BaseModel<CategoriesBean> json = JsonUtils
                                .fromJson(
                                        responseString,
                                        new TypeToken<BaseModel<CategoriesBean>>() {
                                        });
                        if (json != null) {
                            if ("10000".equals(json.getCode())) {
                                CategoriesBean bean = json.getResult();
                                renderCategories(bean, showTag);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        setRefreshing(false);
                    }

                });
    }

    /**
     * Rebuilds one kind of page pair from a bookroom response. It adds category rows first, then
     * status rows, including cart and undealt entries. It sums row heights into that kind's pager
     * height. After default data it starts the tag load, so one refresh fills all four pages. A
     * null bean changes nothing.
     */
    protected void renderCategories(CategoriesBean categoriesBean,
                                    boolean showTag) {
        LinearLayout numberPage, namePage;
        if (categoriesBean != null) {
            ArrayList<CategoryBean> statuses = new ArrayList<CategoryBean>();
            ArrayList<CategoryBean> categories = categoriesBean.getCategories();
            // showTag chooses which pair is rebuilt; the pages of the other kind keep their rows.
            if (showTag) {
                numberPage = tagNumberPage;
                namePage = tagNamePage;
            } else {
                numberPage = defaultNumberPage;
                namePage = defaultNamePage;
            }
            // Old rows are removed first, so rendering the same data twice does not duplicate
            // rows.
            numberPage.removeAllViews();
            namePage.removeAllViews();
            // Only rows added to the name page are measured, so the pager height is the sum of one
            // page's row heights.
            int sHeight = 0;
            for (int i = 0; i < categories.size(); i++) {
                CategoryBean categoryBean = categories.get(i);
                SSFLog.i(TAG, categoryBean.getCategoryname() + " total:"
                        + categoryBean.getTotal());
                // Categories with total "0" are skipped, except "all", which still gets a row
                // showing a single placeholder book.
                if ("0".equals(categoryBean.getTotal())) {
                    if ("all".equals(categoryBean.getShortcategory())) {
                        ArrayList<BookModel> books = new ArrayList<BookModel>();
                        BookModel bookModel = new BookModel();
                        bookModel.setName("暂无藏书");
                        books.add(bookModel);
                        categoryBean.setBooks(books);
                        // A zero "all" category records zero books in preferences and tells
                        // SSFMainActivity that the library is empty; a non-zero one below records
                        // its total and clears that flag.
                        AppPrefs.putString(getActivity(), "total_books", "0");
                        View rootView = inflater.inflate(R.layout.main_t_item,
                                numberPage, false);
                        rootView = bindCategoryItem(rootView,
                                categories.get(i), showTag, false);
                        numberPage.addView(rootView);

                        rootView = inflater.inflate(R.layout.main_t_item,
                                namePage, false);
                        rootView = bindCategoryItem(rootView,
                                categories.get(i), showTag, false);
                        namePage.addView(rootView);
                        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the row reports
                        // the height its content wants before it is laid out.
                        rootView.measure(0, 0);
                        sHeight += rootView.getMeasuredHeight();
                        if (getActivity() instanceof SSFMainActivity) {
                            ((SSFMainActivity) getActivity()).setLibraryEmpty(true);
                        }
                    } else {
                        continue;
                    }
                } else {
                    if ("all".equals(categoryBean.getShortcategory())) {
                        AppPrefs.putString(getActivity(), "total_books", categoryBean.getTotal());
                        if (getActivity() instanceof SSFMainActivity) {
                            ((SSFMainActivity) getActivity()).setLibraryEmpty(false);
                        }
                    }
                    /** 按类别*/
                    View rootView = inflater.inflate(R.layout.main_t_item,
                            numberPage, false);
                    rootView = bindCategoryItem(rootView, categories.get(i),
                            showTag, false);
                    numberPage.addView(rootView);

                    rootView = inflater.inflate(R.layout.main_t_item,
                            namePage, false);
                    rootView = bindCategoryItem(rootView, categories.get(i),
                            showTag, false);
                    namePage.addView(rootView);
                    rootView.measure(0, 0);
                    sHeight += rootView.getMeasuredHeight();
                }
            }
            /**按状态 包含未处理*/
            statuses = categoriesBean.getStatuses();
            // The cart, when present, is renamed and given shortcategory "cart" so
            // bindCategoryItem picks the cart digits and the click opens CartActivity.
            CategoryBean cartBean = categoriesBean.getCart();
            if (cartBean != null) {
                cartBean.setCategoryname(getString(R.string.cart_list));
                cartBean.setStatusname(getString(R.string.cart_list));
                cartBean.setShortcategory("cart");
                // A cart with total "0" gets a placeholder book named after the cart.
                if ("0".equals(cartBean.getTotal())) {
                    BookModel bookModel = new BookModel();
                    bookModel.setName(getString(R.string.cart_list));
                    ArrayList<BookModel> books = new ArrayList<BookModel>();
                    books.add(bookModel);
                    cartBean.setBooks(books);
                }
                statuses.add(cartBean);
            }
            // Undealt books become a synthetic status row named with the unstated string; its
            // click test in bindCategoryItem compares against the same string to open
            // UnKownBooksActivity.
            TotalBean undealBean = categoriesBean.getUndeal();
            if (undealBean != null) {
                // 若有未处理的数据，则添加一个状态分类
                String undealTotal = undealBean.getTotal();
                CategoryBean categoryBean = new CategoryBean();
                categoryBean.setStatusname(getResources().getString(
                        R.string.unstated));
                categoryBean.setTotal(undealTotal);
                BookModel bookModel = new BookModel();
                bookModel.setName(getResources().getString(
                        R.string.unstated));
                ArrayList<BookModel> books = new ArrayList<BookModel>();
                books.add(bookModel);
                categoryBean.setBooks(books);
                statuses.add(categoryBean);
            }
            // Status rows with total "0" are skipped, so a status with no books gets no row.
            for (int i = 0; i < statuses.size(); i++) {
                if ("0".equals(statuses.get(i).getTotal())) {
                    continue;
                }
                View rootView = inflater.inflate(R.layout.main_t_item, numberPage,
                        false);
                rootView = bindCategoryItem(rootView, statuses.get(i),
                        showTag, true);
                numberPage.addView(rootView);

                rootView = inflater.inflate(R.layout.main_t_item, namePage,
                        false);
                rootView = bindCategoryItem(rootView, statuses.get(i),
                        showTag, true);
                namePage.addView(rootView);
                rootView.measure(0, 0);
                sHeight += rootView.getMeasuredHeight();
            }
            // The new height is applied at once only when the pager already shows a page of the
            // kind just rendered; otherwise onPageSelected applies the stored height later.
            int current = viewPager.getCurrentItem();
            if (!showTag) {
                // The adapter is told about the changed page contents so the pager redraws them.
                pagerAdapter.notifyDataSetChanged(); //切换时 动态更新数据
                defaultListHeight = sHeight;
                // Odd positions 1 and 3 are default pages; for example, a default render while
                // page 1 is shown resizes the pager at once.
                if (current == 1 || 3 == current) {
                    // 把这一项的高度放入到ViewPager
                    ViewGroup.LayoutParams linearParams = viewPager
                            .getLayoutParams();
                    linearParams.height = defaultListHeight;
                    viewPager.setLayoutParams(linearParams);
                }

            } else {
                pagerAdapter.notifyDataSetChanged();
                tagListHeight = sHeight;
                // Even positions 0 and 2 are tag pages.
                if (current == 2 || 0 == current) {
                    // 把这一项的高度放入到ViewPager
                    ViewGroup.LayoutParams linearParams = viewPager
                            .getLayoutParams();
                    linearParams.height = tagListHeight;
                    viewPager.setLayoutParams(linearParams);
                }
            }

            // Only a default render starts another load, and that load asks for tags, so the chain
            // stops after one tag render.
            if (!showTag) {
                loadBookRoom(true, false); //显示 标签
            }
        }
    }

    /**
     * Fills one row from a category or status bean and sets its click. isStatus picks the status
     * name over the category name. fromIcon is the showTag of the render; it decides which extras
     * the click sends. The bean's total, books and img are read directly and must be set.
     */
    private View bindCategoryItem(View view, final CategoryBean bean,
                                  final boolean fromIcon, final boolean isStatus) {
        final String itemName;
        if (isStatus) {
            itemName = bean.getStatusname();
        } else {
            itemName = bean.getCategoryname();
        }
        String numberStr = bean.getTotal().toString();
        // The five digit slots are filled right-aligned by showDigits; the digit colour set
        // depends on whether the item name matches all books, one of four reading statuses, the
        // cart, or none of these.
        ImageView number0, number1, number2, number3, number4;
        number0 = (ImageView) view.findViewById(R.id.num0);
        number1 = (ImageView) view.findViewById(R.id.num1);
        number2 = (ImageView) view.findViewById(R.id.num2);
        number3 = (ImageView) view.findViewById(R.id.num3);
        number4 = (ImageView) view.findViewById(R.id.num4);

        final ImageView bookview = (ImageView) view.findViewById(R.id.book);
        /***** icon **/
        if (itemName.equals(getString(R.string.allbooks))) {
            showDigits(number0, number1, number2, number3, number4,
                    allDigitRes, numberStr);
        } else if (itemName.equals(getString(R.string.havereadbooks))
                || itemName.equals(getString(R.string.wanttoreadbooks))
                || itemName.equals(getString(R.string.neverbooks))
                || itemName.equals(getString(R.string.readingbooks))) {
            showDigits(number0, number1, number2, number3, number4,
                    statusDigitRes, numberStr);
        } else if (getString(R.string.cart_list).equals(itemName)) {
            showDigits(number0, number1, number2, number3, number4,
                    cartDigitRes, numberStr);
        } else {
            showDigits(number0, number1, number2, number3, number4,
                    defaultDigitRes, numberStr);
        }

        /***** text *******/
        TextView name = (TextView) view.findViewById(R.id.name);// 按钮文本
        TextView names = (TextView) view.findViewById(R.id.names); // 书的名字
        name.setText(itemName);
        // Up to four book names are joined with "、" and the trailing separator is dropped; for
        // example, books A, B, C, D, E give "A、B、C、D" and one book gives just its name.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            if (bean.getBooks().size() > i) {
                buffer.append(bean.getBooks().get(i).getName() + "、");
            }
        }
        String namesStr = buffer.toString();
        if (namesStr != null && namesStr.length() > 0) {
            namesStr = namesStr.substring(0, namesStr.length() - 1);
            names.setText(namesStr);
        } else {
            names.setText("");
        }
        /***** book iamge *******/
        String bookName = bean.getBooks().size() > 0 ? bean.getBooks().get(0)
                .getName() : "";
        TextView textView;
        textView = (TextView) view.findViewById(R.id.book_detail_iv_bookname);
        View book_detail_iv_nocover_bg = view.findViewById(R.id.book_detail_iv_nocover_bg);
        // A real cover address is loaded with imageLoader; an empty, null or placeholder address
        // instead shows the default cover with the first book's name on it.
        String imgUrl = bean.getImg();
        if (!"".equals(imgUrl) && imgUrl != null && !"http://bookshelf.example/assets/books/none.png".equals(imgUrl)) {
            imageLoader.displayImage(imgUrl, bookview, coverOptions);
            book_detail_iv_nocover_bg.setVisibility(View.GONE);
        } else {
            textView.setText(bookName);
            bookview.setImageResource(R.mipmap.book_default_corver);
            book_detail_iv_nocover_bg.setVisibility(View.VISIBLE);
        }

        // The short category and status are read now, while the bean is at hand, and the click
        // uses these copies.
        final String shortCategory = bean.getShortcategory();
        final int status = bean.getStatus();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart row only opens CartActivity and skips the shared extras below.
                if("cart".equals(bean.getShortcategory())){
                    TCAgent.onEvent(HomeFragment.this.getActivity(), "A05010000");
                	Intent intent = new Intent(HomeFragment.this.getActivity(), CartActivity.class);
                    startActivity(intent);
                    return;
                }
                TCAgent.onEvent(HomeFragment.this.getActivity(), "A01060000");
                Intent intent;
                // Rows named with the unstated string open UnKownBooksActivity; all other rows
                // open MyClassActivity with the same extras.
                if (getResources().getString(R.string.unstated).equals(itemName)) {
                    intent = new Intent(HomeFragment.this.getActivity(), UnKownBooksActivity.class);
                } else {
                    intent = new Intent(HomeFragment.this.getActivity(), MyClassActivity.class);
                }
                intent.putExtra("shaishufang.uid", userId);
                // Rows from tag pages send the item name as both category name and short category,
                // while default rows send the bean's own short category when it has one.
                if (fromIcon) {
                    intent.putExtra("shaishufang.from", "icon");
                    if (itemName != null) {
                        intent.putExtra("shaishufang.categoryname", itemName);
                        intent.putExtra("shaishufang.shortcategory", itemName);
                    }
                } else {
                    intent.putExtra("shaishufang.categoryname", itemName);
                    if (shortCategory != null)
                        intent.putExtra("shaishufang.shortcategory",
                                shortCategory);
                }
                // A positive status marks the row as a status and passes the status as text; zero
                // or less marks it as a category.
                if (status > 0) {// 按状态
                    intent.putExtra("shaishufang.Category", "Status");
                    intent.putExtra("shaishufang.status",
                            String.valueOf(status));
                } else {
                    intent.putExtra("shaishufang.Category", "Category");
                }
                intent.putExtra("shaishufang.ismyroom", "true");

                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Draws numberStr with digit images, right-aligned, in num0 to num4; the slots to the left of
     * the number are hidden. For example, "123" hides num0 and num1 and shows 1, 2, 3 in num2,
     * num3, num4. num4 is never hidden here, so an empty or non-digit string shows digits[0]
     * there.
     */
    public void showDigits(ImageView num0, ImageView num1, ImageView num2,
                           ImageView num3, ImageView num4, int[] digits, String numberStr) {
        if (numberStr.length() == 0) {
            num0.setVisibility(View.GONE);
            num1.setVisibility(View.GONE);
            num2.setVisibility(View.GONE);
            num3.setVisibility(View.GONE);
            num4.setImageResource(digits[0]);
        } else if (isNumeric(numberStr)) {
            // A single digit is parsed and used directly as the image index.
            if (numberStr.length() == 1) {
                num0.setVisibility(View.GONE);
                num1.setVisibility(View.GONE);
                num2.setVisibility(View.GONE);
                num3.setVisibility(View.GONE);
                num4.setImageResource(digits[Integer.parseInt(numberStr
                        .substring(0))]);
            } else {
                // Each length fills its slots from the left of the string, and exactly one of
                // these blocks runs for any length of two or more.
                if (numberStr.length() == 2) {
                    num0.setVisibility(View.GONE);
                    num1.setVisibility(View.GONE);
                    num2.setVisibility(View.GONE);
                    num3.setVisibility(View.VISIBLE);
                    num3.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(0, 1))]);
                    num4.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(1, 2))]);
                }
                if (numberStr.length() == 3) {
                    num0.setVisibility(View.GONE);
                    num1.setVisibility(View.GONE);
                    num2.setVisibility(View.VISIBLE);
                    num3.setVisibility(View.VISIBLE);
                    num2.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(0, 1))]);
                    num3.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(1, 2))]);
                    num4.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(2, 3))]);
                }
                if (numberStr.length() == 4) {
                    num0.setVisibility(View.GONE);
                    num1.setVisibility(View.VISIBLE);
                    num2.setVisibility(View.VISIBLE);
                    num3.setVisibility(View.VISIBLE);
                    num1.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(0, 1))]);
                    num2.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(1, 2))]);
                    num3.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(2, 3))]);
                    num4.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(3, 4))]);
                }
                // Five or more digits use all five slots.
                if (numberStr.length() > 4) {
                    num0.setVisibility(View.VISIBLE);
                    num1.setVisibility(View.VISIBLE);
                    num2.setVisibility(View.VISIBLE);
                    num3.setVisibility(View.VISIBLE);
                    num0.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(0, 1))]);
                    num1.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(1, 2))]);
                    num2.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(2, 3))]);
                    num3.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(3, 4))]);
                    num4.setImageResource(digits[Integer.parseInt(numberStr
                            .substring(4, 5))]);
                }
            }
        } else {
            // A non-digit total such as "12a" shows as a single digits[0].
            num0.setVisibility(View.GONE);
            num1.setVisibility(View.GONE);
            num2.setVisibility(View.GONE);
            num3.setVisibility(View.GONE);
            num4.setImageResource(digits[0]);
        }
    }

    /**
     * Every load calls this, so the last call wins when loads run at the same time.
     */
    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * A queued pendingAction is run before the superclass resume, so its load starts when the
     * fragment returns to the screen.
     */
    @Override
    public void onResume() {
        if (pendingAction != -1) {
            handlePendingAction();
        }
        super.onResume();
    }

    /**
     * Maps pendingAction to a reload: 1 resumes the header fragment, 6 rechecks messages, 2 and 7
     * reload the profile with and without the chained loads, 4 reloads the tag pages, 3, 5 and 8
     * reload the default pages and then the tags, and 8 also resumes the header.
     */
    private void handlePendingAction() {
        switch (pendingAction) {
            case 1:
                String tag = HomeHeadFragment2.class.getSimpleName();
                Fragment homeHeadFragment = getChildFragmentManager().findFragmentByTag(tag);
                if (homeHeadFragment instanceof HomeHeadFragment2) {
                    ((HomeHeadFragment2) homeHeadFragment).onResume();
                }
                break;
            case 6:
                loadMessageCount(true);
                break;
            case 2:
                loadUserProfile(true, true);
                break;
            case 4:
                loadBookRoom(true, false);
                break;
            case 3:
                loadBookRoom(false, true);
                break;
            case 5:
                loadBookRoom(false, true);
                break;
            case 7:
                loadUserProfile(true, false);
                break;
            case 8:
                loadBookRoom(false, true);
                String tag2 = HomeHeadFragment2.class.getSimpleName();
                Fragment homeHeadFragment2 = getChildFragmentManager().findFragmentByTag(tag2);
                if (homeHeadFragment2 instanceof HomeHeadFragment2) {
                    ((HomeHeadFragment2) homeHeadFragment2).onResume();
                }
                break;
        }
        // The action is cleared after any value, including unknown ones, so each request runs at
        // most once.
        pendingAction = -1;
    }

    /**
     * Logs the user out: it clears cookies, the stored token, image caches, the API client and
     * login preferences, finishes every tracked activity and starts MainActivity.
     */
    protected void onUserInvisible() {

        // The cookie sync manager is created before cookies are removed, since older WebView
        // versions require that instance to exist.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        AccessTokenKeeper.clear(getActivity());
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader.clearDiskCache();
        ApiClient.reset();

        // These values are written over the stored login and location keys in one batch, leaving
        // the app in a logged-out state.
        HashMap<String, Object> datas = new HashMap<String, Object>();
        datas.put("EMAIL", "");
        datas.put("INPUT_PASSWORD", "");
        datas.put("login", false);
        datas.put("logining", false);
        datas.put("close_favorit", false);
        datas.put("province", "");
        datas.put("province_name", "");
        datas.put("city", "");
        datas.put("city_name", "");
        datas.put("district", "");
        datas.put("district_name", "");
        datas.put("boolean_add_first_book_notice", false);

        AppPrefs.putAll(getActivity(), datas);

        // Every tracked activity is finished and the list is cleared, so the back stack cannot
        // return to screens from the logged-out session.
        if (BaseActivity.sAllActivities != null) {
            for (Activity activity : BaseActivity.sAllActivities) {
                activity.finish();
            }
            BaseActivity.sAllActivities.clear();
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        // CLEAR_TOP drops any MainActivity already on the stack above its own record.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When the page becomes visible again it waits 300 ms, scrolls to the top, then waits another
     * 300 ms and reruns refreshData; both steps are skipped if the view was never created.
     */
    public void onUserVisible() {
        if (scrollView != null) {
            scrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    }, 300);
                }
            }, 300);
        }
    }

    /**
     * Accepts only digits and also matches the empty string; showDigits checks for empty first, so
     * here the match decides only between digits and other text.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Results are forwarded to the header child fragment when it exists, so its own requests get
     * their results through this parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SSFLog.i(TAG, "onActivityResult-requestCode:" + requestCode);
        SSFLog.i(TAG, "onActivityResult-resultCode:" + resultCode);
        String tag = HomeHeadFragment2.class.getSimpleName();
        Fragment homeHeadFragment = getChildFragmentManager().findFragmentByTag(tag);

        if (homeHeadFragment != null) {
            homeHeadFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
