/*
 * Holds three wheels for province, city and district, which the caller fills with CityBean lists.
 * onFinishInflate inflates the wheels and installs their listeners. When a wheel finishes a
 * selection, its index, key and value are stored, and province or city changes go to the
 * OnSelectChangeListener, whose handler can supply the next level through setCityList or
 * setDistrictList. A code kept from an earlier selection or from setSelectedByCode decides the
 * wheel position when a new list arrives. The setters use the wheels, so onFinishInflate must have
 * run first.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.entity.CityBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * @Description 区域选择的滚轮view
 */
public class OnLineCityPickerLayout extends LinearLayout {

    private Context mContext;
    private WheelView mProvincePicker, mCityPicker, mDistrictPicker;
    /**
     * Starts as an empty Vector, so the first setProvinceList call is accepted. Once a non-empty
     * list is set, later calls are ignored.
     */
    private List<CityBean> mProvinceList = new Vector<>();

    /**
     * Codes hold CityBean keys. 0 means none chosen, and setSelectedByCode may store -1.
     */
    private int mSelectedProvinceCode;
    private int mSelectedCityCode;
    private int mSelectedDistrictCode;
    private String mSelectedProvinceName;
    private String mSelectedCityName;
    private String mSelectedDistrictName;

    private List<CityBean> mCityList = new Vector<>();
    private List<CityBean> mDistrictList = new Vector<>();

    /**
     * Wheel positions. Each list setter reuses its index and resets it to 0 when it no longer fits
     * the new list.
     */
    private int mSelectedProvinceIndex = 0;
    private int mSelectedCityIndex = 0;
    private int mSelectedDistrictIndex = 0;

    private OnSelectChangeListener mOnSelectChangeListener;

    public interface OnSelectChangeListener {
        void onProvinceChange(int provinceCode); // 省改变时实时调用

        void onCityChange(int provinceCode, int cityCode); // 市改变时实时调用
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    /**
     * Applies the three levels in order, and each setter handles a null or empty list on its own.
     */
    public void setData(ArrayList<CityBean> provinces, ArrayList<CityBean> cities, ArrayList<CityBean> areas) {
        setProvinceList(provinces);
        setCityList(cities);
        setDistrictList(areas);
    }

    //省列表设置
    public void setProvinceList(ArrayList<CityBean> provinceList) {
        // The list is replaced only while the current one is null or empty. A null or empty
        // argument is stored too: the wheel keeps its old data, and the next call can replace the
        // list.
        if (mProvinceList == null || mProvinceList.size() <= 0) {
            this.mProvinceList = provinceList;
            if (mProvinceList != null && mProvinceList.size() > 0) {
                // Example: an index of 5 with a 3-item list resets to 0, while an index of 2 is
                // kept.
                if (mSelectedProvinceIndex > mProvinceList.size() - 1) {
                    mSelectedProvinceIndex = 0;
                }
                mProvincePicker.setData(mProvinceList);
                mProvincePicker.setDefault(mSelectedProvinceIndex);
            }
        }
    }

    //市列表设置
    public void setCityList(ArrayList<CityBean> cityList) {
        // Stored even when null or empty, so the city endSelect handler always reads the newest
        // list.
        this.mCityList = cityList;
        if (mCityList != null && mCityList.size() > 0) {
            // The loop matches the city code kept from setSelectedByCode or from the last finished
            // selection. Otherwise the previous index is kept if it still fits.
            if (mCityPicker != null) {
                mCityPicker.setVisibility(View.VISIBLE);

                for (int i = 0; i < mCityList.size(); i++) {
                    if (mCityList.get(i).getKey() == mSelectedCityCode) {
                        mSelectedCityIndex = i;
                        break;
                    }
                }

                // Applies when no key matched and the old index lies past the end of the new list.
                if (mSelectedCityIndex > mCityList.size() - 1) {
                    mSelectedCityIndex = 0;
                }
                mCityPicker.setData(mCityList);
                mCityPicker.setDefault(mSelectedCityIndex);
                mCityPicker.trickSelectAction();
            }
        } else {
            // The code is cleared even when the wheel is missing, but the name is cleared only
            // when a wheel exists.
            mSelectedCityCode = 0;
            if (mCityPicker != null) {
                mCityPicker.setVisibility(View.INVISIBLE);
                mSelectedCityCode = 0;
                mSelectedCityName = "";
            }
        }
    }

    //县列表设置
    public void setDistrictList(ArrayList<CityBean> districtList) {
        this.mDistrictList = districtList;
        if (mDistrictList != null && mDistrictList.size() > 0) {
            // mDistrictPicker is used without a null check, so this method must only be called
            // after onFinishInflate.
            mDistrictPicker.setVisibility(View.VISIBLE);
            // Matches the same way as for cities: a kept district code picks the position;
            // otherwise the old index is kept if it still fits.
            for (int i = 0; i < mDistrictList.size(); i++) {
                if (mDistrictList.get(i).getKey() == mSelectedDistrictCode) {
                    mSelectedDistrictIndex = i;
                    break;
                }
            }
            if (mSelectedDistrictIndex > mDistrictList.size() - 1) {
                mSelectedDistrictIndex = 0;
            }
            mDistrictPicker.setData(mDistrictList);
            mDistrictPicker.setDefault(mSelectedDistrictIndex);
            mDistrictPicker.trickSelectAction();

        } else {
            // An empty or null list hides the district wheel, as for cities, and clears the
            // district, so neither the old districts nor the old choice outlive their city.
            mDistrictPicker.setVisibility(View.INVISIBLE);
            mSelectedDistrictCode = 0;
            mSelectedDistrictName = "";
        }
    }

    public OnLineCityPickerLayout(Context context) {
        // Delegates with null attrs. The wheels exist only after onFinishInflate runs.
        this(context, null);
    }

    public OnLineCityPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the picker layout to this view, so the findViewById calls below find the three
        // wheels among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_online_city_picker, this);
        mProvincePicker = (WheelView) findViewById(R.id.province_wv);
        mCityPicker = (WheelView) findViewById(R.id.city_wv);
        mDistrictPicker = (WheelView) findViewById(R.id.district_wv);
        mProvincePicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                Log.e("===", "endSelect" + id + "text");
                // An empty text is ignored, and every stored province field stays unchanged.
                if (text.equals("")) {
                    return;
                }
                mSelectedProvinceIndex = id;
                if (id >= 0 && id <= mProvinceList.size()) {
                    // The chosen CityBean's key and value become the selected code and name, but
                    // the listener receives only the new code.
                    mSelectedProvinceCode = mProvinceList.get(id).getKey();
                    mSelectedProvinceName = mProvinceList.get(id).getVal();
                    if (mOnSelectChangeListener != null) {
                        mOnSelectChangeListener.onProvinceChange(mSelectedProvinceCode);
                    }
                }
            }

            @Override
            public void selecting(int offset, String text) {

            }
        });
        mCityPicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text.equals("")) {
                    return;
                }
                mSelectedCityIndex = id;
                if (id >= 0 && id <= mCityList.size()) {
                    mSelectedCityCode = mCityList.get(id).getKey();
                    mSelectedCityName = mCityList.get(id).getVal();

                    // The listener fires only for a non-empty city name, and it receives the
                    // province code stored at that moment.
                    if (!TextUtils.isEmpty(mSelectedCityName) && mOnSelectChangeListener != null) {
                        mOnSelectChangeListener.onCityChange(mSelectedProvinceCode, mSelectedCityCode);
                    }
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        mDistrictPicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text.equals("")) {
                    return;
                }
                mSelectedDistrictIndex = id;
                if (id >= 0 && id <= mDistrictList.size()) {
                    mSelectedDistrictCode = mDistrictList.get(id).getKey();
                    mSelectedDistrictName = mDistrictList.get(id).getVal();
                    if (!TextUtils.isEmpty(mSelectedDistrictName)) {
                        // If the reported index exceeds the wheel's getListSize, the wheel is set
                        // back to one less than that size. District changes reach no listener.
                        int gov = mDistrictPicker.getListSize();
                        if (id > gov) {
                            mDistrictPicker.setDefault(gov - 1);
                        }
                    }
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        mProvincePicker.trickSelectAction();
    }

    //设置选中区域地址
    public void setSelectedByCode(int selectedProvinceCode, int selectedCityCode, int selectedDistrictCode) {
        // Does nothing unless all three wheels and all three lists exist.
        if (mProvincePicker != null && mProvinceList != null && mCityPicker != null
                && mCityList != null && mDistrictPicker != null && mDistrictList != null) {
            // All three codes are stored before any lookup, even when no key matches, so a later
            // setCityList or setDistrictList picks the position of a stored code. Example: the
            // call (11, 1101, -1) stores a district code of -1, which matches only a key of -1.
            mSelectedProvinceCode = selectedProvinceCode;
            mSelectedCityCode = selectedCityCode;
            mSelectedDistrictCode = selectedDistrictCode;
            // -1 skips the lookup for that level. The loop has no break, so when keys repeat, the
            // last match decides the position.
            if (selectedProvinceCode != -1) {
                for (int i = 0; i < mProvinceList.size(); i++) {
                    if (mProvinceList.get(i).getKey() == selectedProvinceCode) {
                        mSelectedProvinceIndex = i;
                        mSelectedProvinceCode = selectedProvinceCode;
                        mProvincePicker.setDefault(i);
                        mProvincePicker.trickSelectAction();
                    }
                }
            }
            // The lookup uses the city list present now; a list loaded later is matched through
            // the stored code in setCityList.
            if (selectedCityCode != -1) {
                for (int i = 0; i < mCityList.size(); i++) {
                    if (mCityList.get(i).getKey() == selectedCityCode) {
                        mSelectedCityIndex = i;
                        mSelectedCityCode = selectedCityCode;
                        mCityPicker.setDefault(i);
                        mCityPicker.trickSelectAction();
                    }
                }
            }
            if (selectedDistrictCode != -1) {
                for (int i = 0; i < mDistrictList.size(); i++) {
                    if (mDistrictList.get(i).getKey() == selectedDistrictCode) {
                        mSelectedDistrictIndex = i;
                        mSelectedDistrictCode = selectedDistrictCode;
                        mDistrictPicker.setDefault(i);
                        mDistrictPicker.trickSelectAction();
                    }
                }

            }
        }
    }

    // 获取省级元素
    public String getProvince() {
        // Each name is null until a selection ends on its wheel. The city or district name becomes
        // "" when an empty list of them is set.
        return this.mSelectedProvinceName;
    }

    // 获取省级代码
    public int getProvinceCode() {
        // Returns the stored code: 0 at first, then a finished selection's key or the value passed
        // to setSelectedByCode, which may be -1.
        return mSelectedProvinceCode;
    }

    // 获取市级元素
    public String getCity() {
        return this.mSelectedCityName;
    }

    // 获取市级元素代码
    public int getCityCode() {
        // Becomes 0 when a null or empty city list is set.
        return mSelectedCityCode;
    }

    // 获取县级选中元素
    public String getDistrict() {
        return this.mSelectedDistrictName;
    }

    // 获取县级选中元素代码
    public int getDistrictCode() {
        // Becomes 0 when a null or empty district list is set.
        return mSelectedDistrictCode;
    }
}
