/*
 * Shows another user's profile page: avatar, slogan, region, join date, follow state, counts, a
 * horizontal strip of favorite books, shared/wish book hints and a single-page pager holding a
 * CategoryBookFragment for that user. onCreate reads the target user id from the intent, wires
 * every listener in initViews, then starts two independent requests, one for the profile and one
 * for favorite books, whose results fill the views on the main thread. The reload button and
 * pull-to-refresh repeat both requests, and the refresh also asks the fragment to reload its
 * categories. The following and follower fields mirror the follow button, and toggleFocus reads
 * following to choose which friendship action to send.
 */
package com.quarivio.client.shaishufang.corebusiness;

import com.bumptech.glide.Glide;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.OtherHomeSearchActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookListAdapter2;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.MessageDetailActivity;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.social.FriendShipsActivity;
import com.quarivio.client.shaishufang.social.UserTrendListActivity;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;


/**
 * 此类的作用  进入好友首页
 */
public class OthersHomeActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.userHeadImageView)
    CircleImageView userHeadImageView;
    @BindView(R.id.userNameTextView)
    TextView userNameTextView;
    @BindView(R.id.sloganTextView)
    TextView sloganTextView;
    @BindView(R.id.districtTextView)
    TextView districtTextView;
    @BindView(R.id.registerTimeTextView)
    TextView registerTimeTextView;
    @BindView(R.id.focusTextView)
    TextView focusTextView;
    @BindView(R.id.privateMessageTextView)
    TextView privateMessageTextView;
    @BindView(R.id.sameBookHitTextView)
    TextView sameBookHitTextView;
    @BindView(R.id.sameBookLayout)
    LinearLayout sameBookLayout;
    @BindView(R.id.wishBookHitTextView)
    TextView wishBookHitTextView;
    @BindView(R.id.wishBookLayout)
    LinearLayout wishBookLayout;
    @BindView(R.id.favoriteBookRecyclerView)
    RecyclerView favoriteBookRecyclerView;
    @BindView(R.id.followerNumTextView)
    TextView followerNumTextView;
    @BindView(R.id.followerLayout)
    LinearLayout followerLayout;
    @BindView(R.id.followedNumTextView)
    TextView followedNumTextView;
    @BindView(R.id.followedLayout)
    LinearLayout followedLayout;
    @BindView(R.id.dynamicNumTextView)
    TextView dynamicNumTextView;
    @BindView(R.id.dynamicLayout)
    LinearLayout dynamicLayout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Target user's id, read from the "UserId" extra in onCreate; every request, the fragment
     * arguments and the own-page check use it.
     */
    private String userId = "";
    /**
     * Single fragment instance built in initViews; the pager hands it out as its only page and
     * pull-to-refresh calls loadCategories on it.
     */
    CategoryBookFragment bookFragment;

    /**
     * Null until the first profile response arrives; onClick ignores every tap while it is null,
     * so no screen opens with missing data.
     */
    private UserModel userModel;

    /**
     * Shared by reference with the adapter built in initViews, so loadFavoriteBooks changes this
     * list in place and then notifies the adapter instead of creating a new one.
     */
    private ArrayList<BookModel> favoriteBooks = new ArrayList<>();//好友喜欢的书

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_main);
        // Views must be bound before initViews and the loaders touch any field annotated with
        // BindView.
        ButterKnife.bind(this);
        // Read before initViews because the fragment bundle, the search intent and the own-page
        // check all copy userId at that point.
        userId = getIntent().getStringExtra("UserId");
        initViews();
        loadUserInfo();
        loadFavoriteBooks();
    }

    private void initViews() {

        // Retry from the error or no-network state shows the loading state again and repeats both
        // requests; the fragment is not reloaded here.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadingLayout.setStatus(LoadingLayout.Loading);
                loadUserInfo();
                loadFavoriteBooks();
            }
        });
        // Stays in the loading state until the profile request completes or fails.
        loadingLayout.setStatus(LoadingLayout.Loading);
        // Viewing one's own page: the stored UID equals the target id, so private message and
        // follow are hidden.
        if (PreferenceUtils.getString(PreferenceKey.UID, "").equals(userId)) {
            privateMessageTextView.setVisibility(View.GONE);
            focusTextView.setVisibility(View.GONE);
        }
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Opens a search scoped to this user's books with the same id and records an
                // analytics event.
                Intent intent = new Intent(mContext, OtherHomeSearchActivity.class);
                intent.putExtra("UserId", userId);
                startActivity(intent);
                setTDEvent("A03020702");
            }
        });
        // The fragment gets PageType 1 and the user id through its arguments, set before it is
        // attached by the pager.
        bookFragment = new CategoryBookFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PageType", 1);
        bundle.putString("UserId", userId);
        bookFragment.setArguments(bundle);
        // Favorite books scroll horizontally in a strip.
        favoriteBookRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        BookListAdapter2 bookListAdapter = new BookListAdapter2(mContext, favoriteBooks);
        favoriteBookRecyclerView.setAdapter(bookListAdapter);

        // The adapter has exactly one page, and position 0 always maps to the same bookFragment
        // instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return bookFragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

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
        // With one page, an offscreen limit of 1 keeps the fragment alive regardless of swipes.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);


        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        // Unlike reload, refresh does not reset the loading layout, so current content stays
        // visible while all three loads run.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadUserInfo();
                loadFavoriteBooks();
                bookFragment.loadCategories();
            }
        });
    }

    private void loadUserInfo() {//获取基本信息、关注数、关注者数
        // Shows the spinner; each terminal callback below clears it.
        swipeRefreshLayout.setRefreshing(true);

        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // view updates below are safe to make there.
        ApiServiceHolder.getService().getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserModel>>() {
                    @Override
                    public void onCompleted() {
                        // Reached only on success; this is where the loading layout switches to
                        // content.
                        swipeRefreshLayout.setRefreshing(false);
                        loadingLayout.setStatus(LoadingLayout.Success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are checked in order: no connectivity first, then ApiException,
                        // then any other error. When the message is null or lacks the marker text,
                        // the content is shown and the message pops up. When the message contains
                        // the marker text, the loading layout keeps whatever status it had, for
                        // example Loading on first launch.
                        swipeRefreshLayout.setRefreshing(false);
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if(e.getMessage() == null || !e.getMessage().contains("bookshelf.example")){
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(customerToolBar, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult<UserModel> result) {
                        // A response with no user closes the page after a toast, so none of the
                        // views below is filled from null.
                        userModel = result.getResult();
                        if (userModel == null) {
                            ToastUtils.showToast("获取用户信息失败");
                            finish();
                            return;
                        }
                        //图像
                        Glide.with(mContext).load(userModel.getHeadurl()).error(R.mipmap.icon_user_head).fallback(R.mipmap.icon_user_head).into(userHeadImageView);
                        //个性签名
                        if (TextUtils.isEmpty(userModel.getIntroduction())) {
                            // An empty slogan hides the view, which also makes it untappable.
                            sloganTextView.setVisibility(View.GONE);
                        } else {
                            sloganTextView.setText(userModel.getIntroduction());
                        }
                        //地区
                        PlaceRepository dataManager = PlaceRepository.getInstance(mContext);
                        // Region codes are resolved to names; if any of the three lookups fails, a
                        // placeholder text is shown instead of a partial name.
                        PlaceBean province = dataManager.getPlace(userModel.getProvince());
                        PlaceBean city = dataManager.getPlace(userModel.getCity());
                        PlaceBean area = dataManager.getPlace(userModel.getCounty());
                        if (province == null || city == null || area == null) {
                            districtTextView.setText("尚未设置地区");
                        } else {
                            // For a municipality the province name is shown with the district,
                            // because the city level adds nothing there; elsewhere city and
                            // district are shown.
                            if (PlaceRepository.isMunicipality(userModel.getProvince())) {
                                districtTextView.setText(province.getName() + "-" + area.getName());//直辖市就显示省-区
                            } else {
                                districtTextView.setText(city.getName() + "-" + area.getName());//其他就显示市-区
                            }
                        }
                        //入驻时间、关注状态、用户名
                        registerTimeTextView.setText(userModel.getCreate_time() + "入驻");
                        // Stores both relation flags and sets the button label; later follow taps
                        // depend on these stored values.
                        updateFocusButton(userModel.isFollowing(),userModel.isFollower());
                        customerToolBar.setTitleText(userModel.getStorename());
                        userNameTextView.setText(userModel.getUsername());
                        //关注数量
                        followedNumTextView.setText("" + userModel.getFollowing_num());
                        followerNumTextView.setText("" + userModel.getFollowers_num());
                        dynamicNumTextView.setText("" + userModel.getTimeline_num());
                    }
                });
    }

    /**
     * Cached relation with the viewed user: following means the current user follows them,
     * follower means they follow back. following decides the friendship action; follower only
     * affects the label.
     */
    private boolean following, follower;

    /**
     * Three states: both flags give the selected mutual label, following alone gives the selected
     * followed label, and anything else, including follower alone, gives the unselected follow
     * label. Stores the flags first so callers can read the new state.
     */
    private void updateFocusButton(boolean following, boolean follower) {
        this.follower = follower;
        this.following = following;
        if (follower && following) {
            focusTextView.setSelected(true);
            focusTextView.setText("互相关注");
        } else if (following) {
            focusTextView.setSelected(true);
            focusTextView.setText("已关注");
        } else {
            focusTextView.setSelected(false);
            focusTextView.setText("关注");
        }
    }

    private void loadFavoriteBooks() {
        // Completion and errors are ignored, so a failed load leaves the strip as it was.
        ApiServiceHolder.getService().getFavoriteBooks(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<FavoriteBookResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<FavoriteBookResult> result) {
                        // The list is replaced whole, so a refresh does not append duplicates.
                        favoriteBooks.clear();
                        favoriteBooks.addAll(result.getResult().getBooks());
                        favoriteBookRecyclerView.getAdapter().notifyDataSetChanged();
                        // An empty result hides the strip's whole parent container; this method
                        // never shows it again.
                        if (favoriteBooks.size() == 0) {
                            ((ViewGroup) favoriteBookRecyclerView.getParent()).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sets an exact pixel height on the pager's layout params and reassigns them so the new height
     * is laid out.
     */
    public void setViewPagerHeight(Fragment fragment, int height) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    /**
     * Counts arrive as strings and only the exact text "0" counts as none. Example: same = "0",
     * want = "3" hides the same-book row and child 1 of the shared parent, keeps the wish row, and
     * leaves the container visible. Both "0" hide the whole container. A null argument throws at
     * equals.
     */
    public void updateBookHits(String same, String want) {
        sameBookHitTextView.setText("有" + same + "本相同的藏书");
        wishBookHitTextView.setText("有" + want + "本你想读的藏书");
        boolean hasSame = !same.equals("0");
        boolean hasWant = !want.equals("0");

        if (!hasSame) {
            sameBookLayout.setVisibility(View.GONE);
            ((ViewGroup) sameBookLayout.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        if (!hasWant) {
            wishBookLayout.setVisibility(View.GONE);
            ((ViewGroup) sameBookLayout.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        if (!hasSame && !hasWant) {
            ((ViewGroup) sameBookLayout.getParent()).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.followedLayout, R.id.followerLayout,
            R.id.sloganTextView, R.id.privateMessageTextView, R.id.focusTextView,
            R.id.sameBookLayout, R.id.wishBookLayout, R.id.dynamicLayout})
    public void onClick(View view) {
        // Ignores taps until the profile has loaded.
        if (userModel == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.sloganTextView://点击个性签名
                // The selected state marks a collapsed slogan: a tap on a collapsed slogan expands
                // it to 10 lines, and a tap on an expanded one collapses it to a single line.
                if (sloganTextView.isSelected()) {
                    sloganTextView.setSelected(false);
                    sloganTextView.setMaxLines(10);
                } else {
                    sloganTextView.setSelected(true);
                    sloganTextView.setMaxLines(1);
                }
                break;
            case R.id.followedLayout://点击关注
                // Both friendship lists open the same activity, told apart by PageType 1
                // (following) or 2 (followers), with the matching count and request code 100.
                Intent followedIntent = new Intent(mContext, FriendShipsActivity.class);
                followedIntent.putExtra("PageType", 1);
                followedIntent.putExtra("FollowCount", userModel.getFollowing_num());
                followedIntent.putExtra("UserId", userId);
                startActivityForResult(followedIntent, 100);
                break;
            case R.id.followerLayout://点击关注者
                Intent followerIntent = new Intent(mContext, FriendShipsActivity.class);
                followerIntent.putExtra("PageType", 2);
                followerIntent.putExtra("FollowCount", userModel.getFollowers_num());
                followerIntent.putExtra("UserId", userId);
                startActivityForResult(followerIntent, 100);
                break;
            case R.id.dynamicLayout://动态
                Intent intent = new Intent(mContext, UserTrendListActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("UserName", userModel.getUsername());
                // A relation in either direction counts.
                intent.putExtra("HasRelation", userModel.isFollowing() || userModel.isFollower());
                startActivity(intent);
                break;
            case R.id.privateMessageTextView://私信
                Intent messageIntent = new Intent(mContext, MessageDetailActivity.class);
                // Uses the uid from the loaded profile rather than the intent's id.
                messageIntent.putExtra("UserId", userModel.getUid());
                messageIntent.putExtra("UserName", userModel.getUsername());
                startActivity(messageIntent);
                break;
            case R.id.focusTextView://关注
                // Unfollowing needs confirmation in a popup anchored to the toolbar; following
                // happens at once.
                if (following) {
                    ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(mContext);
                    confirmPopupWindow.setMessage("取消关注？");
                    confirmPopupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                        @Override
                        public void onConfirm(ConfirmPopupWindow window) {
                            window.dismiss();
                            // toggleFocus must run before updateFocusButton, because it reads
                            // following to pick the action; the button is then flipped
                            // optimistically without waiting for the server.
                            toggleFocus();
                            setTDEvent("A03020703");
                            updateFocusButton(!following,follower);
                        }

                        @Override
                        public void onCancel(ConfirmPopupWindow window) {
                            window.dismiss();
                        }
                    });
                    confirmPopupWindow.showAtAnchor(customerToolBar);
                } else {
                    toggleFocus();
                    setTDEvent("A03020703");
                    updateFocusButton(!following,follower);
                }
                break;
            case R.id.sameBookLayout:
                // Same-book and wish lists open one activity, told apart by OuterType "same" or
                // "wish" and a page title, each with its own analytics event.
                Intent sameBookIntent = new Intent(mContext, BookListActivity.class);
                sameBookIntent.putExtra("UserId", userId);
                sameBookIntent.putExtra("PageTitle", "相同的藏书");
                sameBookIntent.putExtra("OuterType", "same");
                startActivity(sameBookIntent);
                setTDEvent("A03020704");
                break;
            case R.id.wishBookLayout:
                Intent wishBookIntent = new Intent(mContext, BookListActivity.class);
                wishBookIntent.putExtra("UserId", userId);
                wishBookIntent.putExtra("PageTitle", "我的想读");
                wishBookIntent.putExtra("OuterType", "wish");
                startActivity(wishBookIntent);
                setTDEvent("A03020705");
                break;
            default:
                break;
        }
    }

    /**
     * The action mirrors the state before the optimistic flip: following true sends "destroy",
     * false sends "create".
     */
    private void toggleFocus() {
        String action = following ? "destroy" : "create";
        ApiServiceHolder.getService().manageFriendship(action, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<FocusModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Flips following back, undoing the optimistic change made after the call;
                        // follower is left as it was.
                        ToastUtils.showToast(e.getMessage());
                        updateFocusButton(!following,follower);
                    }

                    @Override
                    public void onNext(HttpResult<FocusModel> httpResult) {
                        // Success only shows the server's message; the button already shows the
                        // new state.
                        ToastUtils.showToast(httpResult.getResult().getMsg());
                    }
                });
    }
}
