/*
 * Shows one paged timeline list in a pull-to-refresh RecyclerView, chosen by the "Type" argument.
 * onCreateView binds the views, sets up the refresh and scroll listeners through setupViews, and
 * fetches the first page with loadTimeline. loadTimeline appends each page to the shared timelines
 * list that the adapter draws. The page, hasMore and loading fields decide when refresh or
 * scrolling asks for another page. Tapping an item opens a detail screen for a result, and
 * onActivityResult uses clickedPosition to delete or update that row in place.
 */
package com.quarivio.client.shaishufang.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookPostDetailActivity;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.TrendListAdapter;
import com.quarivio.client.shaishufang.social.entity.TimelineBean;
import com.quarivio.client.shaishufang.social.entity.TrendListResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 动态列表Fragment
 */
public class TrendFragment extends BaseFragment{

    /**
     * Created in setupViews over the timelines list; each change to that list below is followed by
     * a notify call on this adapter.
     */
    private TrendListAdapter adapter;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 分页加载
     */
    private int page=1;
    /**
     * Items asked for per request, and also the bar handleResult uses to decide whether more pages
     * exist.
     */
    private final int pageSize = 10;//每页条数
    private boolean hasMore=true;//是否有更多timeline
    /**
     * Set true when a request starts and cleared in onCompleted or onError; the scroll listener
     * checks it, so repeated scroll events at the bottom start no extra page while one is loading.
     */
    private boolean loading=false;//是否正在加载中

    /**
     * Holds every fetched page in order; pull-to-refresh clears it, and onActivityResult removes
     * single rows from it.
     */
    private ArrayList<TimelineBean> timelines = new ArrayList<>();//timeline的集合

    /**
     * Read from the "Type" argument and passed unchanged to getTrendList; it stays null when no
     * arguments were set.
     */
    private String type;

    /**点击的那条动态对应adapter的position*/
    private int clickedPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            type = args.getString("Type");
        }

        setPageCode("P160100");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_commend_trend_list, container, false);

        // Binding has to come before setupViews, which uses swipeRefreshLayout and recyclerView
        // right away.
        ButterKnife.bind(this,view);

        setupViews();
        // Runs after setupViews because handleResult calls into the adapter created there.
        loadTimeline();

        return view;
    }

    private void setupViews() {

        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);

                //下拉刷新
                timelines.clear();
                // The adapter is told right after the clear, so the RecyclerView never lays out
                // rows that are gone.
                adapter.notifyDataSetChanged();
                // Resetting page and hasMore makes handleResult treat the reply as page 1, so the
                // ads are set again and load-more works once more.
                page = 1;
                hasMore = true;
                loadTimeline();
            }
        });

        //列表
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new TrendListAdapter(getActivity(),timelines);
        adapter.setOnItemClickListener(new TrendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int adpterPosition, TimelineBean timeline) {
                //记录下点击的那条动态对应的adapter的position
                clickedPosition = adpterPosition;

                // Timelines whose action type is "8" open BookPostDetailActivity with the book
                // post id; all others open TrendDetailActivity with the timeline's own id.
                if("8".equals(timeline.getAttributes().getAction_type())){
                    //跳转到晒书贴详情页
                    String id = timeline.getAttributes().getBook_post().getId();
                    Intent intent=new Intent(getActivity(), BookPostDetailActivity.class);
                    intent.putExtra("BookPostId",id);
                    // Both branches use request code 123; onActivityResult does not check the code
                    // and acts on clickedPosition.
                    startActivityForResult(intent,123);
                }else{
                    //跳转到动态的详情
                    String id = timeline.getId();
                    Intent intent = new Intent(getActivity(), TrendDetailActivity.class);
                    intent.putExtra("TrendId",id);
                    startActivityForResult(intent,123);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast needs the manager set above to be a LinearLayoutManager.
                int visibleItemPos =  ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Load-more fires only when the last timeline item is visible; with 10 items that
                // is position 9.
                if(visibleItemPos == timelines.size()-1){
                    if(hasMore && !loading){
                        //加载更多
                        page++;
                        loadTimeline();
                    }

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadTimeline() {
        loading=true;

        // The result is observed on the main thread and the request runs on the scheduler from
        // Schedulers.io(), so the callbacks below may touch views.
        ApiClient.getInstance().getTrendList(type,page,pageSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    // The Subscriber is untyped, so each emitted item is cast to the reply type
                    // before handling.
                    handleResult((HttpResult<TrendListResult>)o);
                }

                @Override
                public void onCompleted() {
                    // Clearing loading only after the result is handled lets the next bottom
                    // scroll ask for the following page.
                    loading=false;
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast(e.getMessage());
                    // Undoes the scroll listener's increment, so the next bottom scroll asks for
                    // the same page again; page never drops below 1.
                    if(page > 1){
                        page--;
                    }
                    loading=false;
                    swipeRefreshLayout.setRefreshing(false);
                }

                public void handleResult(HttpResult<TrendListResult> result){
                    TrendListResult ret = result.getResult();
                    //第一页的时候设置广告
                    if(page == 1){
                        // Ads are replaced only on the first page, which includes every
                        // pull-to-refresh.
                        adapter.setAds(ret.getAds());
                    }

                    //timeline数据如果少于一页的数据条数，说明没有更多数据了
                    List<TimelineBean> timelinesFetched =  ret.getTimeline();
                    // A short or missing page ends paging: with pageSize 10, a reply of 7 items
                    // sets hasMore to false, and 10 items leaves it true.
                    if(timelinesFetched == null || timelinesFetched.size() < pageSize){
                        hasMore=false;
                    }

                    if(timelinesFetched != null){
                        timelines.addAll(timelinesFetched);
                    }
                    // Redraws the whole list, since the new items are appended after the existing
                    // ones.
                    adapter.notifyDataSetChanged();
                }
        });
    }

    /**
     * 回到顶部
     */
    public void scrollToTop(){

        // Does nothing before onCreateView has created the adapter, or when the adapter has two
        // items or fewer.
        if(adapter != null && adapter.getItemCount() > 2){
            recyclerView.scrollToPosition(0);
        }
    }

    //从详情页返回时，同步动态的删除、点赞和评论
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //有改动
        if(resultCode == Activity.RESULT_OK){
            //动态是否被该用户删除
            boolean isDeleted =  data.getBooleanExtra("IsDeleted",false);
            //点赞用户的数量
            int likeUserNum = data.getIntExtra("LikeUserNum",1);
            //评论的数量
            int commentNum = data.getIntExtra("CommentNum",1);

            // A missing extra falls back to false for the delete flag and to 1 for both counts;
            // clickedPosition is the position the click listener recorded.
            if(isDeleted){
                //动态被删除了，需要删除adapter中对应的数据
                timelines.remove(clickedPosition);
                adapter.notifyItemRemoved(clickedPosition);
            } else{
                //动态的点赞数量和评论数量修改
                TimelineBean timeline = timelines.get(clickedPosition);
                // The comment count is taken straight from the detail screen.
                timeline.getAttributes().setCommentCount(commentNum);
                List<LikeUserModel> likeUsers =  timeline.getAttributes().getLike().getUserlist();
                // The local like list moves by at most one entry: with 3 users, LikeUserNum 2
                // removes the first entry and clears the me flag, and LikeUserNum 4 appends an
                // empty placeholder and sets the me flag.
                if(likeUsers.size() > likeUserNum){
                    //数量少了，移除第一个
                    likeUsers.remove(0);
                    timeline.getAttributes().getLike().setMe(false);
                }else if(likeUsers.size() < likeUserNum){
                    //数量多了，添加一个，并标记为自己已点赞
                    likeUsers.add(new LikeUserModel());//加入空的实体占位
                    timeline.getAttributes().getLike().setMe(true);
                }
                // Only the changed row is redrawn.
                adapter.notifyItemChanged(clickedPosition);
            }
        }
    }
}
