/*
 * Shows a paged list of the users that a given user follows, or of those following them, and lets
 * the viewer follow or unfollow each entry. onCreate reads the intent extras, sets up the views
 * and then loads the first page; scrolling near the end raises page and loads the next one. Each
 * page response replaces followCount with the server total, retitles the toolbar and appends the
 * entries. A follow tap calls manageFriendship, changes the count by one and updates that row's
 * follow state. Leaving with back posts a RefreshEvent on EventBus.
 */
package com.quarivio.client.shaishufang.social;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.FriendsResult;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.social.adapter.FriendAdapter;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendShipsActivity extends BaseActivity {
    @BindView(R.id.customerToolBar) CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.loadingLayout) LoadingLayout loadingLayout;

    // 从intent中获得的信息
    private int pageType = 1; // 1：关注了谁，其他：被谁关注
    private String userId; // 要查看关注中人物的 uid
    /**
     * Replaced by the server total on every page response and changed by one after each follow or
     * unfollow.
     */
    private int followCount; // 关注或被关注的总数

    private final int pageSize = 20;
    private int page = 1;
    /**
     * Turned false once a page returns fewer than pageSize entries, which stops scroll paging for
     * good.
     */
    private boolean hasMore = true;
    private boolean isLoading = false;
    /**
     * Shared by reference with FriendAdapter; tap positions index straight into this list.
     */
    private ArrayList<FriendsResult.ListBean> friends = new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_ship);
        ButterKnife.bind(this);

        readIntentExtras();
        initViews();
        loadFriends();
    }

    private void readIntentExtras() {
        // A missing extra gives 0, which is treated as the followers list, not the field's default
        // of 1.
        pageType = getIntent().getIntExtra("PageType", 0);
        userId = getIntent().getStringExtra("UserId");
        followCount = getIntent().getIntExtra("FollowCount",0);
        // An empty or missing UserId closes the screen.
        if (TextUtils.isEmpty(userId)){
            finish();
        }
    }

    private void initViews() {
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Shows the loading state again before repeating the request for the current page.
                loadingLayout.setStatus(LoadingLayout.Loading);
                loadFriends();
            }
        });
        loadingLayout.setStatus(LoadingLayout.Loading);
        loadingLayout.setEmptyImage(R.mipmap.img_people_empty);
        // Compares the stored login uid, defaulting to an empty string, with userId to word the
        // empty message for the viewer or for someone else.
        if (PreferenceUtils.getString2(PreferenceKey.UID, "").equals(userId)) { // 登陆用户自己查看
            if (pageType == 1) {
                loadingLayout.setEmptyText("您还没有关注他人");
            } else {
                loadingLayout.setEmptyText("您还没有被他人关注");
            }
        } else { // 其他人
            if (pageType == 1) {
                loadingLayout.setEmptyText("他还没有关注别人");
            } else {
                loadingLayout.setEmptyText("他还没有被别人关注");
            }
        }

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        FriendAdapter adapter = new FriendAdapter(mContext, friends);
        adapter.setFocusListener(new FriendAdapter.OnFriendFocusListener() {
            @Override
            public void onFocusClick(final int position) {
                // item and position are final so the popup callbacks can still reach them after
                // this method returns.
                final FriendsResult.ListBean item = friends.get(position);
                // "0" follows at once; "1" and "2" ask for confirmation before unfollowing; any
                // other value ignores the tap.
                switch (item.getFollow()) {
                    case "0":
                        toggleFollow("create", item.getUid(), position);
                        break;
                    case "1":
                    case "2":
                        ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(mContext);
                        confirmPopupWindow.setMessage("取消关注？");
                        confirmPopupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                            @Override
                            public void onConfirm(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                                toggleFollow("destroy", item.getUid(), position);
                            }
                            @Override
                            public void onCancel(ConfirmPopupWindow popupWindow) {
                                popupWindow.dismiss();
                            }
                        });
                        confirmPopupWindow.showAtAnchor(recyclerView);
                        break;

                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int distanceX, int distanceY) {
                super.onScrolled(recyclerView, distanceX, distanceY);
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // With the first 20 entries loaded, the next page loads when position 18 becomes
                // the last visible item.
                if (lastVisibleItemPosition == friends.size() - 2 && hasMore && !isLoading){
                    page ++;
                    loadFriends();
                }
            }
        });
    }

    /**
     * Besides the title, sets a page code that differs between the two list types; it runs on
     * every page response and follow change.
     */
    private void updateTitle(int count) {
        String title;
        if (pageType == 1){
            title = "关注" + count + "人";
            setPageCode("P210102");
        } else {
            title = "被" + count + "人关注";
            setPageCode("P210103");
        }
        customerToolBar.setTitleText(title);
    }


    private void loadFriends() {
        String type;
        if (pageType == 1) { // 关注了谁
            type = "followings";
        } else { // 被谁关注
            type = "followers";
        }
        isLoading = true;
        // Arguments go as type, userId, page, page size; subscribeOn still moves the request to io
        // even though it comes after observeOn, and callbacks run on the main thread.
        ApiServiceHolder.getService().getFriendList(type, userId, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        if (friends.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (e.getMessage() != null && !e.getMessage().contains("app-host.example")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(customerToolBar, e.getMessage());
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleFriendsResult((HttpResult) o);
                    }
                });
    }

    private void handleFriendsResult(HttpResult<FriendsResult> httpResult){
        FriendsResult friendsResult = httpResult.getResult();
        // The server total, not the number loaded so far, drives the title.
        followCount = friendsResult.getTotal();
        updateTitle(followCount);
        List<FriendsResult.ListBean> beans = friendsResult.getList();
        friends.addAll(beans);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Example: a page of 7 entries with pageSize 20 marks the list as finished.
        if (beans.size() < pageSize) {
            hasMore = false;
        }
    }

    /**
     * action is "create" or "destroy"; onError does nothing, so a failed request leaves the row
     * and the count unchanged.
     */
    private void toggleFollow(final String action, final String uid, final int position) {
        ApiServiceHolder.getService().manageFriendship(action, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleFocusResult(action, position, (HttpResult) o);
                    }
                });
    }

    /**
     * Only "create" and "destroy" change the count; the row's new follow value comes from the
     * server result, and only that row is redrawn.
     */
    private void handleFocusResult(String action, int position, HttpResult<FocusModel> httpResult) {
        if (action.equals("create")){
            followCount = followCount + 1;
            updateTitle(followCount);
        } else if (action.equals("destroy")) {
            followCount = followCount - 1;
            updateTitle(followCount);

        }
        friends.get(position).setFollow(httpResult.getResult().getFollow());
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling, on every back press.
        EventBus.getDefault().post(new RefreshEvent(1));
    }
}
