/*
 * Builds a three-level province, city and district picker from three WheelViews inflated in
 * onFinishInflate. The top list comes from PlaceRepository by a fixed code; each lower list is
 * loaded by the code of the row selected above it. Selection cascades through the wheels'
 * listeners: a province choice reloads the city wheel, and a city choice reloads the district
 * wheel. Codes passed to setSelectedByCode are kept in fields so that each reload can put the
 * matching row back. Before inflation finishes the pickers are null, so setSelectedByCode does
 * nothing and the getters return null.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.vo.Region;

import java.util.ArrayList;

public class CityPickerLayout extends LinearLayout {
    private Context mContext;
    private WheelView mProvincePicker;
    private WheelView mCityPicker;
    private WheelView mDistrictPicker;
    /**
     * Each list matches its wheel row for row; the city and district lists are cleared and
     * refilled in place, so the wheels get the same list objects back.
     */
    private ArrayList<Region> mProvinceList = new ArrayList<>();
    private ArrayList<Region> mCityList = new ArrayList<>();
    private ArrayList<Region> mDistrictList = new ArrayList<>();

    /**
     * Row indices start at 0 and are reset to 0 whenever they exceed the size of a freshly loaded
     * list.
     */
    private int mSelectedProvinceIndex = 0;
    private int mSelectedCityIndex = 0;
    private int mSelectedDistrictIndex = 0;

    /**
     * Codes wanted by setSelectedByCode; an empty code matches no row, so the earlier index or row
     * 0 is used.
     */
    private String mSelectedProvinceCode = "";
    private String mSelectedCityCode = "";
    private String mSelectedDistrictCode = "";

    public CityPickerLayout(Context context) {
        this(context, null);
    }

    public CityPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_city_picker, this);
        mProvincePicker = (WheelView) findViewById(R.id.province_wv);
        mCityPicker = (WheelView) findViewById(R.id.city_wv);
        mDistrictPicker = (WheelView) findViewById(R.id.district_wv);

        // With no top-level regions the method returns before any listener is attached, so no
        // wheel is filled and no cascade ever runs.
        mProvinceList = PlaceRepository.getInstance(mContext).getRegionsByCode("86");
        if (mProvinceList == null || mProvinceList.size() <= 0) {
            return;
        }
        if (mSelectedProvinceIndex > mProvinceList.size() - 1) {
            mSelectedProvinceIndex = 0;
        }
        mProvincePicker.setData(mProvinceList);
        mProvincePicker.setDefault(mSelectedProvinceIndex);
        mProvincePicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                // Empty text, as from a wheel with nothing in it, ends the cascade here.
                if (text.equals("")) {
                    return;
                }
                mSelectedProvinceIndex = id;
                mSelectedProvinceCode = mProvinceList.get(id).getCode();

                String provinceText = mProvincePicker.getSelectedText();
                if (provinceText == null || provinceText.equals("")) {
                    return;
                }
                String provinceCode = mProvinceList.get(id).getCode();
                mCityList.clear();
                // Loads the children of the chosen province by its code.
                mCityList.addAll(PlaceRepository.getInstance(mContext).getRegionsByCode(provinceCode));
                if (mCityList == null || mCityList.size() <= 0) {
                    // A province without cities in the table (Taiwan, Hong Kong, Macau) empties the wheels below.
                    mCityPicker.setData(mCityList);
                    mDistrictList.clear();
                    mDistrictPicker.setData(mDistrictList);
                    return;
                }

                // Finds the row of the wanted city code. If no row matches, the old index stays,
                // and the next check resets it to 0 when too large, e.g. index 7 in a 5-city list.
                for (int i = 0; i < mCityList.size(); i++) {
                    if (mCityList.get(i).getCode().equals(mSelectedCityCode)) {
                        mSelectedCityIndex = i;
                        break;
                    }
                }

                if (mSelectedCityIndex > mCityList.size() - 1) {
                    mSelectedCityIndex = 0;
                }

                mCityPicker.setData(mCityList);
                mCityPicker.setDefault(mSelectedCityIndex);
                // Lets the city wheel act on its new default; the district wheel is refilled only
                // by the city listener below.
                mCityPicker.trickSelectAction();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        mCityPicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                if (text.equals("")) {
                    return;
                }
                // Only the index is stored; mSelectedCityCode keeps the value from
                // setSelectedByCode, so later province changes still search for that code.
                mSelectedCityIndex = id;

                String cityText = mCityPicker.getSelectedText();
                if (cityText == null || cityText.equals("")) {
                    return;
                }
                String cityCode = mCityList.get(id).getCode();
                mDistrictList.clear();
                // Loads the districts of the chosen city by its code.
                mDistrictList.addAll(PlaceRepository.getInstance(mContext).getRegionsByCode(cityCode));
                if (mDistrictList == null || mDistrictList.size() <= 0) {
                    // So does a city without districts (Dongguan).
                    mDistrictPicker.setData(mDistrictList);
                    return;
                }

                // Same restore-by-code and reset-to-0 rule as for cities, using
                // mSelectedDistrictCode.
                for (int i = 0; i < mDistrictList.size(); i++) {
                    if (mDistrictList.get(i).getCode().equals(mSelectedDistrictCode)) {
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

                String cityText = mDistrictPicker.getSelectedText();
                if (cityText == null || cityText.equals("")) {
                    return;
                }

                int wheelSize = mDistrictPicker.getListSize();
                // A reported row past the wheel's size snaps the wheel to its last row.
                if (id > wheelSize) {
                    mDistrictPicker.setDefault(wheelSize - 1);
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        // Starts the first cascade from the province default, filling the city and district
        // wheels.
        mProvincePicker.trickSelectAction();
    }

    public void setSelectedByCode(
            final String selectedProvinceCode,
            final String selectedCityCode,
            final String selectedDistrictCode) {
        // Called before onFinishInflate, or after the top list came back null, the call is
        // ignored.
        if (mProvincePicker == null || mProvinceList == null || mCityPicker == null || mCityList == null || mDistrictPicker == null || mDistrictList == null) {
            return;
        }

        // The codes are stored even if the province is not found, so later reloads still look for
        // the city and district.
        mSelectedProvinceCode = selectedProvinceCode;
        mSelectedCityCode = selectedCityCode;
        mSelectedDistrictCode = selectedDistrictCode;

        // An empty province code leaves the current indices and wheels untouched.
        if (TextUtils.isEmpty(selectedProvinceCode)) {
            return;
        }

        for (int i = 0; i < mProvinceList.size(); i++) {
            if (mProvinceList.get(i).getCode().equals(selectedProvinceCode)) {
                mSelectedProvinceIndex = i;
                mSelectedProvinceCode = selectedProvinceCode;
                final int provinceIndex = i;
                // Posted to run later on the UI thread. The province wheel then takes the row and
                // starts the cascade, which picks the stored city and district codes.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mProvincePicker.setDefault(provinceIndex);
                        mProvincePicker.trickSelectAction();
                    }
                });
                // Only the first province with that code is used.
                return;
            }
        }

    }


    public String getProvince() {
        if (mProvincePicker == null) {
            return null;
        } else {
            // Getters read the wheels' current rows rather than the index fields.
            return mProvincePicker.getSelectedText();
        }
    }

    ;

    public String getProvinceCode() {
        if (mProvincePicker == null) {
            return null;
        } else {
            // The province, city and district code getters all go through the wheel's
            // getSelectedDistrictCode.
            return mProvincePicker.getSelectedDistrictCode();
        }
    }

    ;

    public String getCity() {
        if (mCityPicker == null) {
            return null;
        } else {
            return mCityPicker.getSelectedText();
        }
    }

    public String getCityCode() {
        if (mCityPicker == null) {
            return null;
        } else {
            return mCityPicker.getSelectedDistrictCode();
        }
    }

    public String getDistrict() {
        if (mDistrictPicker == null) {
            return null;
        } else {
            return mDistrictPicker.getSelectedText();
        }
    }

    public String getDistrictCode() {
        if (mDistrictPicker == null) {
            return null;
        } else {
            return mDistrictPicker.getSelectedDistrictCode();
        }
    }
}
