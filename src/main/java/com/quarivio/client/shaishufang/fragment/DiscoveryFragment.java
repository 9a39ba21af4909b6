/*
 * Builds the discovery screen from two server lists, a new-books grid and a hot-books list, each
 * filled into its own included section of the layout. Creating the view sets up the title bar and
 * starts the "/api2/top/new" request, and only a successful result from it starts the
 * "/api2/top/hot" request, so the two loads always run one after the other. Each section's "more"
 * link logs an analytics event and opens DiscoveryMoreActivity with intent_type 7 for new books or
 * 8 for hot books. The back arrow hands control to the host activity's back handling.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.DiscoveryMoreActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BookGridAdapter;
import com.quarivio.client.shaishufang.adapter.BookListAdapter;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.TopBookBean;
import com.quarivio.client.shaishufang.model.TopBooksBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.MyListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DiscoveryFragment.class.getSimpleName();
    /**
     * Set in initViews and scrolled back to the top once the new-books grid has been filled.
     */
    private ScrollView scrollView;

    public DiscoveryFragment() {
        // Required empty public constructor
    }

    /**
     * Empty here; this screen's requests start from initViews when the view is created.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Kept after onCreateView so the response callbacks can find the included sections later, when
     * the data arrives.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        // Views are set up and the first request is sent before the root view is returned.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View rvDiscovery) {
        scrollView = (ScrollView) rvDiscovery.findViewById(R.id.scrollview);

        initTitleBar(rvDiscovery);

        scrollView = (ScrollView) rvDiscovery.findViewById(R.id.scrollview);
        // Starts the chained loads: new books first, then hot books from inside its success
        // callback.
        onUserInvisible();
    }

    private void initTitleBar(View rvDiscovery) {
        View goBack = rvDiscovery.findViewById(R.id.ivBack);
        TextView title = (TextView) rvDiscovery.findViewById(R.id.includeTvTitle);
        title.setText("发现");
        goBack.setOnClickListener(this);
    }


    /**
     * 热门排行榜
     *
     * @param objects
     */
    private void showHotBooks(ArrayList<TopBookBean> objects) {
        // The hot-books section is the include3 block of fragment_discovery.
        final View rvBookInHot = rootView.findViewById(R.id.include3);

        // 列表
        MyListView mHotList = (MyListView) rvBookInHot.findViewById(R.id.listview);
        // A new adapter is built on each call and given the response list as it is.
        BookListAdapter hotListAdapter = new BookListAdapter(getActivity());
        hotListAdapter.setBooks(objects);
        mHotList.setAdapter(hotListAdapter);


        TextView title = (TextView) rvBookInHot.findViewById(R.id.tvTitle);
        title.setText("热门榜单");

        // The hot section shows no subtitle.
        rvBookInHot.findViewById(R.id.tvSubTitle).setVisibility(View.GONE);

        View more = rvBookInHot.findViewById(R.id.tvMore);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the activity starts, and intent_type 8 tells
                // DiscoveryMoreActivity to show the hot list.
                TCAgent.onEvent(getActivity(),"A03030102");
                Intent intent = new Intent();
                intent.setClass(getActivity(), DiscoveryMoreActivity.class);
                intent.putExtra("intent_type", 8);
                startActivity(intent);
            }
        });
    }


    /**
     * Fills the include1 block with a grid; the grid adapter is marked with type "new".
     */
    private void showNewBooks(final ArrayList<TopBookBean> objects) {
        final View rvSubscribe = rootView.findViewById(R.id.include1);

        GridView mHotList = (GridView) rvSubscribe.findViewById(R.id.gridview);
        // 列表
        BookGridAdapter hotListAdapter = new BookGridAdapter(getActivity(), true);
        hotListAdapter.setType("new");
        hotListAdapter.setBooks(objects);
        mHotList.setAdapter(hotListAdapter);


        TextView title = (TextView) rvSubscribe.findViewById(R.id.tvTitle);
        title.setText("新书消息");
        TextView tvSubTitle = (TextView) rvSubscribe.findViewById(R.id.tvSubTitle);
        rvSubscribe.findViewById(R.id.tvSubTitle).setVisibility(View.GONE);

        View more = rvSubscribe.findViewById(R.id.tvMore);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the hot section, but with its own event id and intent_type 7.
                TCAgent.onEvent(getActivity(),"A03030101");
                Intent intent = new Intent();
                intent.setClass(getActivity(), DiscoveryMoreActivity.class);
                intent.putExtra("intent_type", 7);
                startActivity(intent);
            }
        });


        /* 将 ScrollView 滚动到顶部 */
        scrollView.scrollTo(0, 0);
    }


    /**
     * 新书消息，加载完成后再加载热门排行榜
     */
    private void onUserInvisible() {
        // Asks for the first page (index 0) with 6 books.
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("page_index", "0");
        params.add("page_size", "6");
        HttpUtils.get(getActivity(), "/api2/top/new", params, new SSFResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<TopBooksBean> baseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<TopBooksBean>>() {
                });
                // Only code "10000" fills the grid. Any other code shows nothing and never sends
                // the hot request, so both sections stay empty.
                if ("10000".equals(baseModel.getCode())) {
                    TopBooksBean model = baseModel.getResult();
                    // A null result returns before super.onSuccess, so the base handler does not
                    // see that response.
                    if (model == null) {
                        return;
                    }
                    showNewBooks(model.getBooks());

                    // The hot list is requested only after the new-books grid has been filled.
                    onUserVisible();
                }
                super.onSuccess(statusCode, headers, responseString);
            }

        });
    }

    //热门排行榜
    private void onUserVisible() {

        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("page_index", "0");
        // The hot list asks for page 0 with 5 entries, one fewer than the new-books grid.
        params.add("page_size", "5");
        HttpUtils.get(getActivity(), "/api2/top/hot", params, new SSFResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseModel<TopBooksBean> baseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<TopBooksBean>>() {
                });
                if ("10000".equals(baseModel.getCode())) {
                    TopBooksBean model = baseModel.getResult();
                    if (model == null) {
                        return;
                    }
                    showHotBooks(model.getBooks());
                }
                // The base handler runs after the list is shown, and for any non-"10000" code.
                super.onSuccess(statusCode, headers, responseString);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back arrow is registered with this listener.
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
        }
    }
}
