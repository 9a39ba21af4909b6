/*
 * Shows a three-column grid of study rooms for a region chosen at country, province, city or
 * district level, loaded in pages of 15 from getNearbyStudyRooms. Each of the four region labels
 * keeps a region code in its view tag. selectRegionView highlights one label, resets paging and
 * calls loadBookrooms, which sends that label's tag as the region. The codes start from saved
 * preferences, and the bottom-sheet picker can replace the province, city and district labels and
 * tags. Paging state (pageIndex, hasMore, loading) is shared by pull-to-refresh, the scroll-to-end
 * listener and the network callbacks, and each new load unsubscribes the previous request.
 */
package com.quarivio.client.shaishufang.social.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.StudyAdapter;
import com.quarivio.client.shaishufang.social.entity.StudyResult;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CityPickerLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class DistrictStudyFragment extends BaseFragment {

    @BindView(R.id.districtCountryTextView)
    TextView countryTextView;

    @BindView(R.id.districtProvinceTextView)
    TextView provinceTextView;

    @BindView(R.id.districtCityTextView)
    TextView cityTextView;

    @BindView(R.id.districtAreaTextView)
    TextView areaTextView;

    @BindView(R.id.distractRelativeLayout)
    LinearLayout distractRelativeLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.loadMoreHintLayout)
    LinearLayout loadMoreHintLayout;

    /**
     * Starts at 1. A page-1 response replaces the list, while later pages are appended.
     */
    private int pageIndex = 1;
    /**
     * Also used to detect the last page: any response with fewer than 15 items sets hasMore to
     * false.
     */
    private final int pageSize = 15;

    /**
     * Null until selectRegionView first runs. loadBookrooms reads its tag, so initViews selects a
     * label through updateRegionLabels before any load can happen.
     */
    private TextView selectedView;
    private boolean hasMore = true;
    /**
     * True from showLoading(true) until onCompleted or onError clears it. While it is true, the
     * scroll listener will not request another page.
     */
    private boolean loading = false;
    private Subscription loadSubscription;

    /**
     * The same instance is handed to StudyAdapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the grid.
     */
    private ArrayList<StudyResult.BookroomsBean> bookrooms = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_district_study, container, false);
        // The binding must come before initViews, which uses the bound views right away.
        ButterKnife.bind(this, root);
        initViews();
        return root;
    }

    /**
     * Reads the saved province, city and district codes, using "all" when one is absent. Any code
     * that PlaceRepository cannot resolve is labelled "全国". It ends by selecting the district
     * label, which starts a page-1 load for that district.
     */
    public void updateRegionLabels() {
        String pCode = PreferenceUtils.getString2(PreferenceKey.PROVINCE_CODE, "all");
        String cCode = PreferenceUtils.getString2(PreferenceKey.CITY_CODE, "all");
        String dCode = PreferenceUtils.getString2(PreferenceKey.DISTRICT_CODE, "all");
        PlaceRepository dataManager = PlaceRepository.getInstance(getActivity());

        PlaceBean placeB = dataManager.getPlaceByCode(pCode);
        PlaceBean placeC = dataManager.getPlaceByCode(cCode);
        PlaceBean placeD = dataManager.getPlaceByCode(dCode);

        String pName = placeB == null ? "全国" : placeB.getName();
        String cName = placeC == null ? "全国" : placeC.getName();
        String dName = placeD == null ? "全国" : placeD.getName();

        provinceTextView.setText(pName);
        cityTextView.setText(cName);
        areaTextView.setText(dName);

        countryTextView.setTag("all");
        provinceTextView.setTag(pCode);
        cityTextView.setTag(cCode);
        areaTextView.setTag(dCode);

        selectRegionView(areaTextView);
    }

    private void initViews() {
        updateRegionLabels();
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Paging is reset and the labels are re-read from preferences, so a region picked
                // in the dialog, which is never saved there, is replaced by the saved one.
                // updateRegionLabels already starts a page-1 load through selectRegionView; the
                // call after it unsubscribes that request and sends the same one again.
                hasMore = true;
                pageIndex = 1;
                updateRegionLabels();
                loadBookrooms();
            }
        });

        // Three columns; the item width in StudyAdapter is not set here.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new StudyAdapter(getActivity(), bookrooms));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast assumes the manager set above is a LinearLayoutManager subclass;
                // another manager type would throw here.
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 检测滚动到最下方的Adapter刷新
                        if (!loading && hasMore && lastPosition == adapter.getItemCount() - 1) {
                            // Example: page 1 returns 15 items (indices 0–14), and scrolling stops
                            // with index 14 visible, so pageIndex becomes 2. It is incremented
                            // before the request, and onError undoes the increment so the same
                            // page is retried.
                            pageIndex++;
                            loadBookrooms();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });

        ((StudyAdapter) recyclerView.getAdapter()).setListener(new StudyAdapter.OnStudyClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the current list, such as a click that arrives after a
                // refresh cleared it.
                if (position >= 0 && position < bookrooms.size()) {
                    Intent intent = new Intent(getActivity(), OthersHomeActivity.class);
                    intent.putExtra("UserId", bookrooms.get(position).getUid());
                    startActivity(intent);

                    setTDEvent("A03020700");
                }
            }
        });
    }

    /**
     * Each of the four labels selects itself, which reloads page 1 for its code; the region layout
     * opens the picker instead.
     */
    @OnClick({R.id.districtCountryTextView, R.id.districtProvinceTextView, R.id.districtCityTextView, R.id.districtAreaTextView, R.id.distractRelativeLayout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.districtCountryTextView:
                selectRegionView(countryTextView);
                setTDEvent("A03020400");
                break;
            case R.id.districtProvinceTextView:
                selectRegionView(provinceTextView);
                setTDEvent("A03020400");
                break;
            case R.id.districtCityTextView:
                selectRegionView(cityTextView);
                setTDEvent("A03020400");
                break;
            case R.id.districtAreaTextView:
                selectRegionView(areaTextView);
                setTDEvent("A03020400");
                break;
            case R.id.distractRelativeLayout:
                showRegionDialog();
                setTDEvent("A03020500");
                break;
        }

    }

    /**
     * The picker opens at the codes currently stored in the three label tags. Confirm copies the
     * chosen names and codes onto the labels and selects the district label, which reloads page 1.
     * Cancel changes nothing. The choice is not written to preferences here.
     */
    private void showRegionDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_district_dialog, null);
        dialog.setContentView(root);
        TextView cancelTextView = (TextView) root.findViewById(R.id.cancelTextView);
        TextView confirmTextView = (TextView) root.findViewById(R.id.confirmTextView);
        final CityPickerLayout cityPickerLayout = (CityPickerLayout) root.findViewById(R.id.cityPicker);

        // The casts require the tags to be Strings; updateRegionLabels sets them from preference
        // strings.
        cityPickerLayout.setSelectedByCode((String)provinceTextView.getTag(), (String)cityTextView.getTag(), (String)areaTextView.getTag());
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                dialog.dismiss();
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = cityPickerLayout.getProvince();
                String city = cityPickerLayout.getCity();
                String district = cityPickerLayout.getDistrict();
                String pCode = cityPickerLayout.getProvinceCode();
                String cCode = cityPickerLayout.getCityCode();
                String dCode = cityPickerLayout.getDistrictCode();

                provinceTextView.setText(province);
                cityTextView.setText(city);
                areaTextView.setText(district);

                provinceTextView.setTag(pCode);
                cityTextView.setTag(cCode);
                areaTextView.setTag(dCode);

                selectRegionView(areaTextView);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears every label's selection and sets each to 12 (in sp, the unit setTextSize(float)
     * uses), then marks the chosen label at 14. It also resets paging to page 1 with hasMore true
     * and loads, so every label tap or region confirm refetches from the start.
     */
    private void selectRegionView(TextView textView) {
        countryTextView.setSelected(false);
        provinceTextView.setSelected(false);
        cityTextView.setSelected(false);
        areaTextView.setSelected(false);

        countryTextView.setTextSize(12);
        provinceTextView.setTextSize(12);
        cityTextView.setTextSize(12);
        areaTextView.setTextSize(12);

        textView.setSelected(true);
        textView.setTextSize(14);

        selectedView = textView;
        pageIndex = 1;
        hasMore = true;
        loadBookrooms();
    }

    private void loadBookrooms() {
        Object tag = selectedView.getTag();
        // A label without a tag queries with "all".
        String region = tag != null ? tag.toString() : "all";
        SSFLog.e("====", region);
        showLoading(true);
        // Cancelling the pending request keeps a late response for an older region or page from
        // being added to the list.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = ApiServiceHolder.getService()
                .getNearbyStudyRooms(false, region, String.valueOf(pageIndex), String.valueOf(pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<StudyResult>>() {
                    @Override
                    public void onCompleted() {
                        showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment made before a next-page request. Page 1 is never
                        // decremented.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // A message containing "cached" is shown as a fixed no-network toast; any
                        // other message is shown as it is.
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("cached")) {
                            ToastUtils.showToast("网络无法连接");
                            showLoading(false);
                        } else {
                            ToastUtils.showToast(e.getMessage());
                            showLoading(false);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<StudyResult> result) {
                        List<StudyResult.BookroomsBean> bookroomsBeen = result.getResult().getBookrooms();

                        // For example, pages of 15 and then 7 end paging. If the total is an exact
                        // multiple of 15, one more request is needed, and only its short or empty
                        // result stops paging.
                        if (bookroomsBeen.size() < pageSize) {
                            hasMore = false;
                        }

                        // Clearing happens only when the page-1 response arrives, so the old items
                        // stay on screen while a new region or refresh is loading.
                        if (pageIndex == 1) {
                            bookrooms.clear();
                        }
                        bookrooms.addAll(bookroomsBeen);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    /**
     * Jumps to the top only when the adapter holds more than two items.
     */
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 2) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Page 1 uses the swipe spinner and later pages show the footer hint. Hiding clears both, plus
     * the loading flag, whichever one was shown.
     */
    private void showLoading(boolean show) {
        if (show) {
            loading = true;
            if (pageIndex != 1) {
                loadMoreHintLayout.setVisibility(View.VISIBLE);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
            loadMoreHintLayout.setVisibility(View.GONE);
        }
    }
}
