/*
 * Shows a paged, pull-to-refresh feed of posts filtered by one of three feed types, and routes
 * taps to the detail, not-interested, tag-picker and post-creation screens. onCreateView binds the
 * views, restores the saved feed type in initViews, then starts loadTrends and loadTags.
 * loadTrends reads the shared paging state (currentTrendType, loadDirection, pageNumber, hasMore,
 * loading) and merges each response into trendItems, which the adapter renders. Closing the filter
 * overlay with a changed type resets paging and reloads from page one. onActivityResult maps
 * deletions or edits returned by other screens back onto trendItems.
 */
package com.quarivio.client.shaishufang.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.SuccessResult;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.social.adapter.TrendListAdapter;
import com.quarivio.client.shaishufang.social.entity.TagsBean;
import com.quarivio.client.shaishufang.social.entity.TagsForChoose;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.social.entity.TrendListResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 社交圈模块
 */
public class NewTrendListFragment extends BaseFragment {

    private final int startTab = 1;
    //全部动态类型
    private final String allTrendType = "both";
    //好友动态类型
    private final String friendTrendType = "friend";
    //推荐动态类型
    private final String recommendTrendType = "recommend";
    //请求向上动态
    private final String loadUpDirection = "up";
    //请求向下动态
    private final String loadDownDirection = "down";

    //切换前的动态类型
    private String previousTrendType = "both";
    //本次动态类型
    private String currentTrendType = "both";
    //请求方向
    private String loadDirection = "up";
    //下次请求页码
    private int pageNumber = 1;
    //页长度
    private final int pageSize = 10;
    //是否有更多
    private boolean hasMore = true;
    //是否正在请求
    private boolean loading = false;
    //数据
    private ArrayList<TrendItem> trendItems = new ArrayList<>();
    //适配器
    private TrendListAdapter adapter;
    //上一次选中的动态位置
    private int selectedPosition = -1;
    //待选择的Tags
    private ArrayList<TagsBean> tagList;

    //视图
    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    /**
     * Switched between up and down arrow icons by toggleFilter to mirror whether the filter
     * overlay is open.
     */
    @BindView(R.id.arrowImageView)
    ImageView arrowImageView;
    /**
     * The visibility of this view is the overlay's open state: the title click reads it to choose
     * the toggle direction, and it becomes GONE only after the exit animation ends.
     */
    @BindView(R.id.filterCoverLayout)
    LinearLayout filterCoverLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The panel that slides in from and out to the top while filterCoverLayout fades underneath
     * it.
     */
    @BindView(R.id.filterLayout)
    LinearLayout filterLayout;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    /**
     * Set to Empty or Success when a load completes, based on the whole accumulated list.
     */
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.allTrendTextView)
    TextView allTrendTextView;
    @BindView(R.id.recommendTrendTextView)
    TextView recommendTrendTextView;
    @BindView(R.id.friendTrendTextView)
    TextView friendTrendTextView;
    /**
     * Opens the post-creation screen; its result is not awaited.
     */
    @BindView(R.id.toolbarRightImageView)
    ImageView toolbarRightImageView;

    /**
     * Sets the page code once per fragment instance, before onCreateView runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统计
        setPageCode("P160100");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_trend_list, container, false);
        // Binding must come before initViews, which dereferences every bound view.
        ButterKnife.bind(this, view);
        //初始化
        initViews();
        //获取动态列表
        loadTrends();
        //获取Tags用于喜欢动态
        loadTags();
        return view;
    }

    /**
     * Called when the fragment's user-visible hint changes; if loadTags has not finished yet,
     * tagList is still null and nothing opens on this call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当Fragment变换可见性时候。如果可见并且tagList不为空，点开喜欢界面
        if (isVisibleToUser && tagList != null && tagList.size() > 0) {
            //点开喜欢界面
            Intent intent = new Intent(mActivity, SelectedTagActivity.class);
            // ArrayList is Serializable, so this selects the Serializable overload of putExtra.
            intent.putExtra("TagList", tagList);
            // Request code 1 routes the picker's result to the like branch of onActivityResult.
            startActivityForResult(intent, 1);
            // Clearing the list makes the picker open at most once per loaded tag set; later
            // visibility changes do nothing until loadTags stores tags again.
            tagList = null;
        }
    }

    //初始化视图
    private void initViews() {
        // 读取上次保存的动态类型
        currentTrendType = PreferenceUtils.getString2(PreferenceKey.DEFAULT_TREND_TYPE, allTrendType);
        // Starting with both types equal means closing the filter without changing the type
        // triggers no reload in toggleFilter.
        previousTrendType = currentTrendType;
        switch (currentTrendType) {
            case allTrendType:
                titleTextView.setText("全部动态");
                allTrendTextView.setSelected(true);
                break;
            case recommendTrendType:
                titleTextView.setText("推荐动态");
                recommendTrendTextView.setSelected(true);
                break;
            case friendTrendType:
                titleTextView.setText("好友动态");
                friendTrendTextView.setSelected(true);
                break;
        }
        //刷新设置
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always requests the down direction, so handleResult prepends the new
                // items instead of appending them.
                loadDirection = loadDownDirection;
                swipeRefreshLayout.setRefreshing(true);
                // The friend feed restarts at page one with hasMore reset; the other types advance
                // pageNumber and ask for the next page in the down direction.
                if (currentTrendType.equals(friendTrendType)) {
                    // With pageNumber at 1, handleResult clears trendItems first, so the friend
                    // refresh replaces the list instead of stacking copies.
                    pageNumber = 1;
                    hasMore = true;
                    loadTrends();
                } else {
                    pageNumber++;
                    loadTrends();
                }
            }
        });

        // 设置布局管理器
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Every later change to trendItems in this class is followed by a notify call on this
        // adapter.
        adapter = new TrendListAdapter(getActivity(), trendItems);
        adapter.setItemClickListener(new TrendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, TrendItem item) {
                // An adapter position, which can include ad and notice rows; onActivityResult
                // converts it to a trendItems index.
                selectedPosition = position;
                Intent intent = new Intent(getActivity(), TrendDetailActivity.class);
                // 传递动态ID
                intent.putExtra("TrendId", "" + item.getTid());
                // Request code 123 is neither 1 nor 2, so the result lands in the final branch of
                // onActivityResult.
                startActivityForResult(intent, 123);
                //统计
                if (Integer.parseInt(PreferenceUtils.getString2(PreferenceKey.UID, "")) % 2 == 0) {
                    setTDEvent("test_timeline_detail_A");
                } else {
                    setTDEvent("test_timeline_detail_B");
                }
            }
        });
        adapter.setRecommendClickListener(new TrendListAdapter.RecommendClickListener() {
            @Override
            public void onRecommendClick(int position, int innerPosition, TrendItem item) {
                selectedPosition = position;
                //统计
                setTDEvent("recommend_timeline_x");
                Intent intent = new Intent(mActivity, NotInterestedActivity.class);
                // innerPosition is forwarded unchanged so the not-interested screen knows which
                // inner entry was tapped.
                intent.putExtra("Position", innerPosition);
                intent.putExtra("TrendId", "" + item.getTid());
                // Request code 2 sends the result to the not-interested branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
                // Called right after starting the activity so the fade-in replaces the default
                // entry animation, with no exit animation for this screen.
                getActivity().overridePendingTransition(R.anim.alpha_show, 0);
            }
        });
        adapter.setNoticeClickListener(new TrendListAdapter.NoticeClickListener() {
            @Override
            public void onNoticeClick() {
                // 点击通知条加载下一页
                pageNumber++;
                // loadDirection is not set here, so this page is requested in whatever direction
                // the last refresh or scroll left.
                loadTrends();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //找到最后一个view的位置
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Matches only when the last data row is visible; loading blocks repeat calls
                // while a fetch is running and hasMore stops paging after a short page, e.g. with
                // 20 items it fires at position 19.
                if (lastVisiblePosition == (trendItems.size() - 1) && hasMore && !loading) {
                    //如果是最后一条，则加载更多
                    loadDirection = loadUpDirection;
                    // onError undoes this increment if the request fails.
                    pageNumber++;
                    loadTrends();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //获取动态列表
    private void loadTrends() {
        // Cleared in onCompleted or in onError.
        loading = true;
        // All four parameters are read at call time, so every caller sets the type, direction and
        // page before invoking this.
        ApiServiceHolder.getService().getRecommendedTrends(currentTrendType, loadDirection, pageNumber, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        // The raw Subscriber delivers Object, cast here to the expected response
                        // type; another payload type would throw ClassCastException.
                        handleResult((HttpResult<TrendListResult>) response);
                    }

                    @Override
                    public void onCompleted() {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        // Decided by the accumulated list, not by this page, e.g. an empty page
                        // after ten loaded items still shows Success.
                        if (trendItems.size() <= 0) {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A message containing "cached" is shown as a connection failure; any
                        // other message is shown as it is.
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("cached")) {
                            ToastUtils.showToast("网络无法连接");
                        } else {
                            ToastUtils.showToast(e.getMessage());
                        }
                        // Rolls back the increment made before the request so the same page is
                        // asked for again next time; e.g. a failed page 3 leaves pageNumber at 2,
                        // while page 1 is never decremented.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // Unlike onCompleted, the loading layout's status is left unchanged on
                        // failure.
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    public void handleResult(HttpResult<TrendListResult> result) {
                        TrendListResult trendListResult = result.getResult();
                        //如果请求为第一页，则清空数据并设置广告
                        if (pageNumber == 1) {
                            trendItems.clear();
                            adapter.setAds(trendListResult.getAds());
                        }

                        // A missing dynamics list is treated as an empty page, so the merges below
                        // never see null.
                        List<TrendItem> list = trendListResult.getDynamics();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Scrolling loads append to the end, keeping older items below newer ones.
                        if (loadDirection.equals(loadUpDirection)) {
                            trendItems.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            //下拉刷新：新动态插入顶部
                            if (currentTrendType.equals(friendTrendType)) {
                                adapter.setShowNotice(false);
                            } else {
                                adapter.setNoticeState(true, list.size());
                            }
                            // Inserting at index 0 keeps the returned order at the top of the
                            // list.
                            trendItems.addAll(0, list);
                            adapter.notifyDataSetChanged();
                            // Scrolls to the top so the prepended items are visible.
                            recyclerView.smoothScrollToPosition(0);
                        }
                        // Fewer than 10 items marks the end, in either direction, e.g. a 7-item
                        // refresh stops scroll paging too; only a friend refresh or a type switch
                        // sets hasMore back to true.
                        if (list == null || list.size() < 10) {
                            hasMore = false;
                        }
                    }
                });
    }

    //获取tags
    private void loadTags() {
        // Runs once from onCreateView; the result is held in tagList until the fragment becomes
        // visible.
        ApiServiceHolder.getService().getTagsForChoice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResult((HttpResult<TagsForChoose>) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<TagsForChoose> result) {
                        // Tags are stored only when display equals 1; any other value leaves
                        // tagList as it was.
                        if (result.getResult().getDisplay() == 1) {
                            //存储tags，可见时弹出选择界面
                            tagList = result.getResult().getTags();
                        }
                    }
                });
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // recyclerView is null before binding and after the view binding's unbind clears it.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                //喜欢动态
                int[] selected = data.getIntArrayExtra("SelectedTag");
                // Posts the picked tag ids as a like with an empty recommend value.
                likeTrend("like", selected, "");
                ToastUtils.showToast(selected);
            } else if (requestCode == 2) {
                //不感兴趣界面返回
                boolean isDeleted = data.getBooleanExtra("IsDeleted", false);

                // With no items there is no row to adjust, so the result is dropped.
                if (adapter == null || trendItems == null || trendItems.size() < 1) {
                    return;
                }

                // The loop keeps the last notice row it finds, or -1 when there is none.
                int noticePosition = -1;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // 2 为通知条目类型
                    if (adapter.getItemViewType(i) == 2) {
                        noticePosition = i;
                    }
                }
                //刷新数据，0 为广告条目类型
                boolean hasAd = adapter.getItemViewType(0) == 0;
                int fixPosition = selectedPosition;
                //当前点击的item在notice之上
                if (fixPosition < noticePosition) {
                    if (isDeleted) {
                        int trendNumberBeforeNotice = adapter.getNoticePosition() - 1;
                        adapter.setNoticeState(true, trendNumberBeforeNotice);
                    }
                }

                // Converts the adapter position to a trendItems index, e.g. ad at 0, notice at 4,
                // click at 6 gives 6 - 1 - 1 = 4.
                if (noticePosition != -1 && fixPosition > noticePosition) {
                    fixPosition--;
                }

                if (hasAd) {
                    fixPosition--;
                }

                // Indexes pushed below 0 or past the end leave the list untouched.
                if (fixPosition >= 0 && fixPosition < trendItems.size()) {
                    if (isDeleted) {
                        trendItems.remove(fixPosition);
                        // The item is removed at the list index but signalled at the adapter row
                        // that was tapped.
                        adapter.notifyItemRemoved(selectedPosition);
                    }
                }
            } else {
                //详情页返回：删除或更新动态
                boolean isDeleted = data.getBooleanExtra("IsDeleted", false);
                // May be null; then only a deletion can change the list.
                TrendItem trendItem = (TrendItem) data.getSerializableExtra("TrendItem");

                //刷新数据
                if (adapter == null || trendItems == null || trendItems.size() < 1) {
                    return;
                }

                // 换算为数据列表中的位置
                int fixPosition = selectedPosition - (adapter.getItemCount() - trendItems.size());

                // The subtraction above treats every row not backed by trendItems as lying before
                // the tapped one, e.g. 12 rows, 10 items and a tap at 5 give index 3.
                if (fixPosition >= 0 && fixPosition < trendItems.size()) {
                    if (isDeleted) {
                        trendItems.remove(fixPosition);
                        adapter.notifyItemRemoved(selectedPosition);
                    } else if (trendItem != null) {
                        trendItems.set(fixPosition, trendItem);
                        // The data is replaced at the list index, but the change is signalled at
                        // the adapter position the user clicked. The removal above does the same.
                        adapter.notifyItemChanged(selectedPosition);
                    }
                }
            }
        }
    }

    /**
     * 喜欢动态
     */
    private void likeTrend(String action, int[] tags, String recommend) {
        //统计
        setTDEvent("recommend_timeline_like");

        // The like event is recorded before the request, whatever its outcome.
        ApiServiceHolder.getService().operateTags(action, tags, recommend)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResult((HttpResult<SuccessResult>) response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<SuccessResult> result) {
                        // Only a success value of "1" shows the confirmation popup; other values
                        // are silent.
                        if (result.getResult().getSuccess().equals("1")) {
                            //喜欢成功
                            new UpdatePopupWindow(getActivity()).showSuccess(titleLayout, "提交成功");
                        }
                    }
                });
    }

    /**
     * All six bound views share this handler, which branches on the view id.
     */
    @OnClick({R.id.titleLayout, R.id.toolbarRightImageView, R.id.filterCoverLayout, R.id.allTrendTextView, R.id.recommendTrendTextView, R.id.friendTrendTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleLayout:
                //切换过滤层显示
                if (filterCoverLayout.getVisibility() == View.VISIBLE) {
                    toggleFilter(false);
                } else {
                    toggleFilter(true);
                }
                break;
            case R.id.filterCoverLayout:
                //切换过滤层隐藏
                toggleFilter(false);
                break;
            case R.id.allTrendTextView:
                //全部动态
                currentTrendType = allTrendType;
                // Saved immediately so initViews restores this type the next time the view is
                // created; the reload itself happens in toggleFilter.
                PreferenceUtils.saveString(PreferenceKey.DEFAULT_TREND_TYPE, currentTrendType);
                allTrendTextView.setSelected(true);
                recommendTrendTextView.setSelected(false);
                friendTrendTextView.setSelected(false);
                // Closing compares the new type with the one snapshotted when the overlay opened
                // and reloads only if they differ.
                toggleFilter(false);
                break;
            case R.id.toolbarRightImageView:
                // 跳转发布动态
                Intent creatTrend = new Intent(getActivity(), NewCreateTrendActivity.class);
                startActivity(creatTrend);
                //统计
                setTDEvent("A03010800");

                break;
            case R.id.recommendTrendTextView:
                //推荐动态
                currentTrendType = recommendTrendType;
                PreferenceUtils.saveString(PreferenceKey.DEFAULT_TREND_TYPE, currentTrendType);
                allTrendTextView.setSelected(false);
                recommendTrendTextView.setSelected(true);
                friendTrendTextView.setSelected(false);
                toggleFilter(false);
                break;
            case R.id.friendTrendTextView:
                //好友动态
                currentTrendType = friendTrendType;
                PreferenceUtils.saveString(PreferenceKey.DEFAULT_TREND_TYPE, currentTrendType);
                allTrendTextView.setSelected(false);
                recommendTrendTextView.setSelected(false);
                friendTrendTextView.setSelected(true);
                toggleFilter(false);
                break;
        }
    }

    /**
     * Opening snapshots currentTrendType into previousTrendType; closing updates the title and
     * reloads only when the type changed between open and close.
     */
    private void toggleFilter(boolean isShow) {
        if (isShow) {
            previousTrendType = currentTrendType;
            filterCoverLayout.setVisibility(View.VISIBLE);
            arrowImageView.setImageResource(R.mipmap.icon_trend_arrow_up);
            Animation animationIn = AnimationUtils.loadAnimation(mActivity, R.anim.view_enter_from_top);
            filterLayout.startAnimation(animationIn);
            Animation animationAlphaIn = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_up);
            filterCoverLayout.startAnimation(animationAlphaIn);
        } else {
            switch (currentTrendType) {
                case allTrendType:
                    titleTextView.setText("全部动态");
                    break;
                case recommendTrendType:
                    titleTextView.setText("推荐动态");
                    break;
                case friendTrendType:
                    titleTextView.setText("好友动态");
                    break;
            }
            arrowImageView.setImageResource(R.mipmap.icon_trend_arrow_down);
            Animation animationOut = AnimationUtils.loadAnimation(mActivity, R.anim.view_out_from_top);
            filterLayout.startAnimation(animationOut);
            Animation animationAlphaOut = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_hide);
            filterCoverLayout.startAnimation(animationAlphaOut);
            //动画结束后再隐藏
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the slide-out so the cover stays visible while it fades.
                    filterCoverLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // A type change clears the list and resets page, hasMore and direction so the new feed
            // loads from page one, appended in the up direction.
            if (!previousTrendType.equals(currentTrendType)) {
                //加载数据
                swipeRefreshLayout.setRefreshing(true);
                trendItems.clear();
                pageNumber = 1;
                hasMore = true;
                loadDirection = loadUpDirection;
                loadTrends();
            }
        }
    }
}
