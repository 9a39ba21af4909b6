/*
 * Lets the user create a shipping address, edit an existing one, or change the address of an
 * order, then sends it to the server and returns the saved address as the activity result. A
 * MallAddress extra in the intent prefills the form and the region codes. A non-empty OrderNumber
 * extra switches saving to the order-address call. Regions are chosen in a bottom-sheet picker
 * whose lists loadDistricts fetches on demand, and confirming copies the chosen codes into
 * provinceCode, cityCode and districtCode. Saving first runs validateInput, which fills the shared
 * params map that the submit calls send.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.RefreshEvent;
import com.quarivio.client.shaishufang.mall.entity.AddUpdateAddressResult;
import com.quarivio.client.shaishufang.mall.entity.CityBean;
import com.quarivio.client.shaishufang.mall.entity.LocationResult;
import com.quarivio.client.shaishufang.mall.entity.MallAddress;
import com.quarivio.client.shaishufang.mall.entity.OrderDetail;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.OnLineCityPickerLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:编辑收货地址界面
 */

public class EditAddressActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.districtTextView)
    TextView districtTextView;
    @BindView(R.id.detailAddressEditText)
    EditText detailAddressEditText;
    @BindView(R.id.postCodeEditText)
    EditText postCodeEditText;

    /**
     * Address passed in for editing. When it is null the form creates a new address.
     */
    private MallAddress editingAddress;
    private BottomSheetDialog districtDialog;
    private OnLineCityPickerLayout cityPicker;
    /**
     * Default province code used to preselect the picker when no address is being edited;
     * validation also rejects a zero city code, so this default alone does not pass.
     */
    private int provinceCode = 110000;
    /**
     * Zero means no city has been chosen yet, and validateInput rejects it.
     */
    private int cityCode = 0;
    /**
     * Zero until a county is chosen or loaded from the edited address. Validation does not check
     * it.
     */
    private int districtCode = 0;
    /**
     * Request body shared by both submit calls. validateInput rewrites its fields on each
     * successful check, while addressId is added only on the update path.
     */
    private ArrayMap<String, String> params = new ArrayMap<>();
    /**
     * When non-empty, saving changes this order's address instead of the address book entry.
     */
    private String orderNumber;
    /**
     * An empty provinces list means the first region response has not arrived yet. Both onClick
     * and handleLocation test for this.
     */
    private ArrayList<CityBean> provinces = new ArrayList<>();
    private ArrayList<CityBean> cities = new ArrayList<>();
    private ArrayList<CityBean> counties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        ButterKnife.bind(this);
        editingAddress = (MallAddress) getIntent().getSerializableExtra("MallAddress");
        orderNumber = getIntent().getStringExtra("OrderNumber");
        // initViews must run before showDistrictDialog, so the picker is preselected with the
        // edited address's codes rather than the defaults.
        initViews();
        showDistrictDialog();
    }

    /**
     * 初始化相关布局
     */
    private void initViews() {
        if (editingAddress == null) {
            customerToolBar.setTitleText("新建地址");
        } else {
            customerToolBar.setTitleText("修改地址");
            nameEditText.setText(editingAddress.getReceiverName());
            // Puts the cursor after the prefilled name.
            nameEditText.setSelection(editingAddress.getReceiverName().length());
            phoneEditText.setText(editingAddress.getContactPhone());
            detailAddressEditText.setText(editingAddress.getDetail());
            postCodeEditText.setText(editingAddress.getZipCode());
            CityBean provinceBean = editingAddress.getReceiverProvince();
            CityBean cityBean = editingAddress.getReceiverCity();
            CityBean countyBean = editingAddress.getReceiverCounty();
            // The stored codes drive both the picker preselection and the values sent on save.
            provinceCode = provinceBean.getKey();
            cityCode = cityBean.getKey();
            districtCode = countyBean.getKey();
            // Uses the same two-space format that the picker's confirm button writes.
            String districtName = provinceBean.getVal() + "  " + cityBean.getVal() + "  " + countyBean.getVal();
            districtTextView.setText(districtName);
        }
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The order number is checked before editingAddress, so an address opened for an
                // order always goes through the order update.
                if (validateInput()) {
                    if (!TextUtils.isEmpty(orderNumber)) {//修改订单地址
                        updateAddress();
                    } else if (editingAddress != null) {//修改地址
                        // addressId tells the server which entry to update. It stays in params for
                        // later saves in this activity.
                        params.put("addressId", editingAddress.getAddressId());
                        submitAddress("update");
                    } else {//创建新地址
                        submitAddress("add");
                    }
                }
            }
        });
    }

    /**
     * 初始化地区选择弹框
     */
    private void showDistrictDialog() {
        districtDialog = new BottomSheetDialog(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_online_district_dialog, null);
        districtDialog.setContentView(dialogView);
        districtDialog.setCancelable(false);
        districtDialog.setCanceledOnTouchOutside(true);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.cancelTextView);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.confirmTextView);
        cityPicker = (OnLineCityPickerLayout) dialogView.findViewById(R.id.cityPicker);
        // Before any data is loaded the picker may have nothing to select, so handleLocation
        // repeats this call after the first response.
        cityPicker.setSelectedByCode(provinceCode, cityCode, districtCode);
        cityPicker.setOnSelectChangeListener(new OnLineCityPickerLayout.OnSelectChangeListener() {
            @Override
            public void onProvinceChange(int provinceCode) {
                // Passing 0 as the level makes handleLocation replace both the city and county
                // lists.
                loadDistricts(provinceCode, 0);
            }

            @Override
            public void onCityChange(int provinceCode, int cityCode) {
                // cityCode is passed as the level argument, so any nonzero value makes
                // handleLocation replace only the county list.
                loadDistricts(provinceCode, cityCode);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                districtDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String province = cityPicker.getProvince();
                String city = cityPicker.getCity();
                String count = cityPicker.getDistrict();
                districtTextView.setText(province + "  " + city + "  " + count);
                // These codes are what validateInput sends. Cancelling the sheet leaves the
                // previous codes and text unchanged.
                provinceCode = cityPicker.getProvinceCode();
                cityCode = cityPicker.getCityCode();
                districtCode = cityPicker.getDistrictCode();
                districtDialog.dismiss();
            }
        });
    }

    /**
     * Requests region lists on an IO thread and applies them to the picker on the main thread.
     * bindToLifecycle ties the subscription to the activity's lifecycle, so a response that
     * arrives after the screen is gone is not delivered.
     */
    private void loadDistricts(int parentCode, final int level) {
        ApiServiceHolder.getService().getLocation(parentCode, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<LocationResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<LocationResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows the error message, and the picker keeps
                        // whatever lists it had.
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<LocationResult> locationResult) {
                        handleLocation(locationResult);
                    }

                    public void handleLocation(HttpResult<LocationResult> locationResult) {
                        LocationResult result = locationResult.getResult();
                        // The first response fills all three lists and reapplies the stored codes.
                        // Later responses keep the provinces. For example, a new form opened with
                        // 110000 and 0 fills everything, and picking a city then calls
                        // loadDistricts with a nonzero level, which replaces only the counties.
                        if (provinces == null || provinces.size() < 1) {
                            // These casts require the returned lists to be ArrayList instances.
                            provinces = (ArrayList<CityBean>) result.getProvinces();
                            cities = (ArrayList<CityBean>) result.getCities();
                            counties = (ArrayList<CityBean>) result.getCounties();
                            cityPicker.setData(provinces, cities, counties);
                            cityPicker.setSelectedByCode(provinceCode, cityCode, districtCode);
                        } else {
                            cities = (ArrayList<CityBean>) result.getCities();
                            counties = (ArrayList<CityBean>) result.getCounties();
                            if (level == 0) {
                                cityPicker.setCityList(cities);
                                cityPicker.setDistrictList(counties);
                            } else {
                                cityPicker.setDistrictList(counties);
                            }
                        }
                    }
                });
    }

    /**
     * 提交地址到服务器
     */
    private void submitAddress(String action) {
        // Sends params to the address endpoint with the action "add" or "update".
        ApiServiceHolder.getService().manageAddress(action, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<AddUpdateAddressResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<AddUpdateAddressResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is shown in the shared popup anchored at the toolbar, and the
                        // activity stays open.
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(final HttpResult<AddUpdateAddressResult> addUpdateAddressResult) {
                        handleSubmit(addUpdateAddressResult);
                    }

                    public void handleSubmit(final HttpResult<AddUpdateAddressResult> addUpdateAddressResult) {
                        // The result is returned only when the success popup is dismissed, so the
                        // screen stays until then.
                        mUpdatePopupWindow.showSuccess(customerToolBar, "地址保存成功");
                        mUpdatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                MallAddress mallAddress = addUpdateAddressResult.getResult().getAddress();
                                Intent data = new Intent();
                                data.putExtra("MallAddress", mallAddress);
                                setResult(RESULT_OK, data);
                                finish();
                                // Only this path posts the RefreshEvent; the order update path
                                // does not.
                                EventBus.getDefault().post(new RefreshEvent(1));
                            }
                        });
                    }
                });
    }

    /**
     * 修改订单中地址
     */
    private void updateAddress() {
        // Sends params to change the address of orderNumber. The address of the returned order
        // becomes the activity result.
        ApiServiceHolder.getService().updateOrderAddress(orderNumber, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<OrderDetail>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<OrderDetail>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(final HttpResult<OrderDetail> detailResult) {
                        handleUpdate(detailResult);
                    }

                    void handleUpdate(final HttpResult<OrderDetail> detailResult) {
                        mUpdatePopupWindow.showSuccess(customerToolBar, "更新地址成功");
                        mUpdatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The returned address comes from the order in the response, not
                                // from the form fields.
                                MallAddress mallAddress = detailResult.getResult().getOrder().getAddress();
                                Intent data = new Intent();
                                data.putExtra("MallAddress", mallAddress);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.districtTextView)
    public void onClick() {
        // The first opening loads the lists using the current codes. Later openings reuse the
        // loaded lists, because the picker's listeners keep them current.
        if (provinces == null || provinces.size() < 1) {
            loadDistricts(provinceCode, cityCode);
        }
        districtDialog.show();
    }

    /**
     * Checks the fields in order and shows a toast only for the first problem. On success it
     * writes every field into params and returns true. For example, the name "A" fails the length
     * check, so the phone is never looked at.
     */
    private boolean validateInput() {
        boolean statu = false;
        String userName = nameEditText.getText().toString();
        String userPhoneNumber = phoneEditText.getText().toString();
        String detailAddress = detailAddressEditText.getText().toString();
        String postCode = postCodeEditText.getText().toString();
        if (TextUtils.isEmpty(userName) || userName.length() < 2) {
            ToastUtils.showToast("请输入真实姓名");
        } else if (TextUtils.isEmpty(userPhoneNumber) || !RegularValidateUtils.isMobile(userPhoneNumber)) {
            ToastUtils.showToast("请输入正确手机号");
        } else if (provinceCode == -1 || cityCode == 0) {
            ToastUtils.showToast("请选择地区");
        } else if (TextUtils.isEmpty(detailAddress)) {
            ToastUtils.showToast("请输入详细地址");
        } else {
            params.put("name", userName);
            params.put("phone", userPhoneNumber);
            params.put("province", String.valueOf(provinceCode));
            params.put("city", String.valueOf(cityCode));
            params.put("county", String.valueOf(districtCode));
            // The postcode is optional and is sent even when empty.
            params.put("zipCode", postCode);
            params.put("detail", detailAddress);
            statu = true;
        }
        return statu;
    }
}
