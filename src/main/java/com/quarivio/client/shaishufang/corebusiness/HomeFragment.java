/*
 * Builds the own-library tab from three independent requests: the profile, the favourite books and
 * the unread count. Each runs on the IO scheduler, is delivered on the main thread and is composed
 * with bindToLifecycle. The two shelf pages are child CategoryBookFragments made once in initViews
 * and reloaded through loadCategories on pull-to-refresh or on a RefreshEvent of count 4.
 * userModel is the shared state that the count and slogan clicks wait for, and the pager's height
 * is set only by the page showing when it reports. userId is read once in onCreate and passed to
 * every request and child page.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.MainSearchActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookListAdapter2;
import com.quarivio.client.shaishufang.corebusiness.entity.FavoriteBookResult;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.SettingActivity;
import com.quarivio.client.shaishufang.personal.entity.UnReadCountResult;
import com.quarivio.client.shaishufang.social.FriendShipsActivity;
import com.quarivio.client.shaishufang.social.UserTrendListActivity;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的书房(首页第一个tab): the logged-in user's own library, the twin of OthersHomeActivity. Profile
 * header, favourite books, and a pager of two CategoryBookFragments (by category, by tag) that sizes
 * the pager to its list through adjustViewPagerHeight. Its toolbar search is the app's book search
 * (MainSearchActivity: my library or all books), not the search of one user's shelf.
 */
public class HomeFragment extends BaseFragment {

    @BindView(R.id.categoryLayout)
    LinearLayout categoryLayout;
    @BindView(R.id.userHeadImageView)
    CircleImageView userHeadImageView;
    @BindView(R.id.userNameTextView)
    TextView userNameTextView;
    @BindView(R.id.toolbarSearchImageView)
    ImageView toolbarSearchImageView;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.sloganTextView)
    TextView sloganTextView;
    @BindView(R.id.followedNumTextView)
    TextView followedNumTextView;
    @BindView(R.id.followedLayout)
    LinearLayout followedLayout;
    @BindView(R.id.followerNumTextView)
    TextView followerNumTextView;
    @BindView(R.id.followerLayout)
    LinearLayout followerLayout;
    @BindView(R.id.dynamicNumTextView)
    TextView dynamicNumTextView;
    @BindView(R.id.dynamicLayout)
    LinearLayout dynamicLayout;
    @BindView(R.id.favoriteBookRecyclerView)
    RecyclerView favoriteBookRecyclerView;
    @BindView(R.id.sortRadioButton)
    RadioButton sortRadioButton;
    @BindView(R.id.tagRadioButton)
    RadioButton tagRadioButton;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.studyNameTextView)
    TextView studyNameTextView;
    @BindView(R.id.notifyView)
    View notifyView;
    @BindView(R.id.userInfoLayout)
    LinearLayout userInfoLayout;

    /**
     * Empty until onCreate reads the stored uid; it is never reread, so a change of user needs a
     * new fragment.
     */
    private String userId = "";
    /**
     * Null until a profile arrives, and set to null again if a reply carries none; onClick ignores
     * the count and slogan views while it is null.
     */
    private UserModel userModel;
    /**
     * The very list BookListAdapter2 holds, so loads change it in place instead of replacing it.
     */
    private ArrayList<BookModel> favoriteBooks = new ArrayList<>();
    /**
     * Page 0 lists the shelf by category, page 1 by tag.
     */
    private List<CategoryBookFragment> bookFragments = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageCode(TalkingDataConstants.HomeFragment);
        // Read here, before onCreateView, because initViews puts it into both child pages'
        // arguments.
        userId = PreferenceUtils.getString2(PreferenceKey.UID, "");
        // Registered for the whole fragment life and paired with the unregister in onDestroy;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a fragment that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Another screen changed what this one shows: 1 the profile (and its counts), 3 the favourite
     * books, 4 the shelf, 5 the notices read in the settings screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        // Any other count, such as 2, is ignored by this screen.
        switch (event.getCount()) {
            case 1:
                loadUserInfo();
                break;
            case 3:
                loadFavoriteBooks();
                break;
            case 4:
                // Both pages reload, not only the one on show, since both stay alive in the pager.
                for (CategoryBookFragment fragment : bookFragments) {
                    fragment.loadCategories();
                }
                break;
            case 5:
                loadUnreadCount();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_new_home, container, false);
        ButterKnife.bind(this, v);
        // initViews sets the favourites adapter that loadFavoriteBooks later notifies, so it comes
        // first.
        initViews();
        loadUserInfo();
        loadFavoriteBooks();
        loadUnreadCount();
        return v;
    }

    private void initViews() {
        favoriteBookRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        favoriteBookRecyclerView.setAdapter(new BookListAdapter2(getActivity(), favoriteBooks));

        // pageType 1 and 2 become pager positions 0 and 1, category and tag; the child reads them
        // under the keys PageType and UserId.
        for (int pageType = 1; pageType <= 2; pageType++) {
            CategoryBookFragment fragment = new CategoryBookFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("PageType", pageType);
            bundle.putString("UserId", userId);
            fragment.setArguments(bundle);
            bookFragments.add(fragment);
        }
        // Child fragments, so that CategoryBookFragment finds this fragment as its parent.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Asked only for positions below getCount, here 0 and 1.
                return bookFragments.get(position);
            }

            @Override
            public int getCount() {
                return bookFragments.size();
            }
        });
        // Keeps the radio buttons in step with swipes; setChecked does not fire the OnClick
        // handler, so it does not loop back into setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? sortRadioButton : tagRadioButton).setChecked(true);
            }
        });
        // With two pages, a limit of 2 keeps both created, so neither is rebuilt when the user
        // switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only loadUserInfo clears the spinner, so it stops with the profile reply even if
                // the other loads are still running.
                loadUserInfo();
                loadFavoriteBooks();
                loadUnreadCount();
                for (CategoryBookFragment fragment : bookFragments) {
                    fragment.loadCategories();
                }
            }
        });
    }

    private void loadUserInfo() {
        // Shown here and cleared in both onCompleted and onError, so a failed call does not leave
        // it spinning.
        swipeRefreshLayout.setRefreshing(true);
        // Fetched on Schedulers.io and delivered on the main thread because onNext touches views;
        // it is composed with BaseFragment's bindToLifecycle.
        ApiServiceHolder.getService().getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<UserModel>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserModel>>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(HttpResult<UserModel> result) {
                        userModel = result.getResult();
                        // A reply without a result leaves the header as it was but clears
                        // userModel, which disables the profile-based clicks.
                        if (userModel == null) {
                            return;
                        }
                        // Glide shows the default head image while loading and on failure.
                        Glide.with(getActivity()).load(userModel.getHeadurl()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).into(userHeadImageView);
                        // An empty or null introduction hides the slogan line rather than leaving
                        // a blank row.
                        if (TextUtils.isEmpty(userModel.getIntroduction())) {
                            sloganTextView.setVisibility(View.GONE);
                        } else {
                            sloganTextView.setVisibility(View.VISIBLE);
                            sloganTextView.setText(userModel.getIntroduction());
                        }
                        studyNameTextView.setText(userModel.getStorename());
                        userNameTextView.setText(userModel.getUsername());
                        // Concatenating with an empty string turns each count into its text;
                        // setText(int) would treat the number as a resource id.
                        followedNumTextView.setText("" + userModel.getFollowing_num());
                        followerNumTextView.setText("" + userModel.getFollowers_num());
                        dynamicNumTextView.setText("" + userModel.getTimeline_num());
                    }
                });
    }

    private void loadFavoriteBooks() {
        ApiServiceHolder.getService().getFavoriteBooks(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<FavoriteBookResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<FavoriteBookResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // On failure, the previous list and its visibility stay as they were.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<FavoriteBookResult> result) {
                        favoriteBooks.clear();
                        // Replaced in place so the adapter, which holds this same list, sees the
                        // new books before it is notified.
                        favoriteBooks.addAll(result.getResult().getBooks());
                        // The favourites block, the RecyclerView's parent, is then hidden when the
                        // list is empty, e.g. after the last favourite is removed.
                        favoriteBookRecyclerView.getAdapter().notifyDataSetChanged();
                        ((ViewGroup) favoriteBookRecyclerView.getParent()).setVisibility(favoriteBooks.size() == 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * The dot on the head shows while new responses or notices wait in the settings screen.
     */
    private void loadUnreadCount() {
        ApiServiceHolder.getService().getUnreadCount("alert")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<UnReadCountResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UnReadCountResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Errors leave the dot in its last state.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<UnReadCountResult> result) {
                        UnReadCountResult unread = result.getResult();
                        // The dot shows when interaction plus notify is above zero: e.g. 0 and 2
                        // shows it, while 0 and 0 or a missing result hides it.
                        boolean hasUnread = unread != null && unread.getInteraction() + unread.getNotify() > 0;
                        notifyView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * A category page reports the height its list needs; the pager takes the height of the page
     * on show.
     */
    public void adjustViewPagerHeight(Fragment fragment, int height) {
        // indexOf gives -1 for a fragment not in the list, which never equals the current item, so
        // only the page on show resizes the pager. For example, page 1 reporting 900 while page 0
        // shows is ignored, and a null viewPager means the views are not bound.
        if (viewPager == null || bookFragments.indexOf(fragment) != viewPager.getCurrentItem()) {
            return;
        }
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager takes the reported height as is; setLayoutParams is needed so that the new
        // height triggers a layout pass.
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    public void scrollToTop() {
        // Animated scroll of the outer ScrollView to its top-left corner.
        scrollView.smoothScrollTo(0, 0);
    }

    @OnClick({R.id.userHeadImageView, R.id.toolbarSearchImageView, R.id.sloganTextView, R.id.followedLayout,
            R.id.followerLayout, R.id.dynamicLayout, R.id.sortRadioButton, R.id.tagRadioButton})
    public void onClick(View view) {
        // These four need nothing from the profile, so they act and return before the userModel
        // check.
        switch (view.getId()) {
            case R.id.sortRadioButton:
                // Selecting a radio button moves the pager; onPageSelected then checks the same
                // button again.
                viewPager.setCurrentItem(0);
                return;
            case R.id.tagRadioButton:
                viewPager.setCurrentItem(1);
                return;
            case R.id.userHeadImageView:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                return;
            case R.id.toolbarSearchImageView:
                startActivity(new Intent(getActivity(), MainSearchActivity.class));
                return;
        }
        // The rest read the loaded profile, so they wait for it.
        if (userModel == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.sloganTextView:
                // selected marks the collapsed state. The first tap selects it and cuts the
                // introduction to one line, and the next tap clears it and allows up to ten lines.
                if (sloganTextView.isSelected()) {
                    sloganTextView.setSelected(false);
                    sloganTextView.setMaxLines(10);
                } else {
                    sloganTextView.setSelected(true);
                    sloganTextView.setMaxLines(1);
                }
                break;
            case R.id.followedLayout:
                Intent followedIntent = new Intent(getActivity(), FriendShipsActivity.class);
                // PageType 1 opens the followings list with the following count, and the follower
                // case below uses 2 with the follower count; both pass this user's id.
                followedIntent.putExtra("PageType", 1);
                followedIntent.putExtra("FollowCount", userModel.getFollowing_num());
                followedIntent.putExtra("UserId", userId);
                startActivity(followedIntent);
                break;
            case R.id.followerLayout:
                Intent followerIntent = new Intent(getActivity(), FriendShipsActivity.class);
                followerIntent.putExtra("PageType", 2);
                followerIntent.putExtra("FollowCount", userModel.getFollowers_num());
                followerIntent.putExtra("UserId", userId);
                startActivity(followerIntent);
                break;
            case R.id.dynamicLayout:
                Intent trendIntent = new Intent(getActivity(), UserTrendListActivity.class);
                trendIntent.putExtra("UserId", userId);
                // The trend list gets the loaded user name, one more reason this case needs
                // userModel.
                trendIntent.putExtra("UserName", userModel.getUsername());
                startActivity(trendIntent);
                break;
        }
    }
}
