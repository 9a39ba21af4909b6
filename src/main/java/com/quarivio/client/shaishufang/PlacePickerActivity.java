/*
 * Lets the user choose a province, city and district on three chained wheels and returns the
 * choice to the caller. The caller passes a "placeMap" HashMap with "province", "city" and
 * "subcity" entries; that earlier choice is restored onto the wheels. Changing the province
 * reloads the cities; for a province where PlaceRepository.isDirectCity is true, it instead hides
 * the city wheel and loads districts directly. Changing the city reloads the districts. The lists
 * held in fields are what submit reads, and it returns the updated map with result code 10010
 * before the animated exit.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.ArrayWheelAdapter;
import com.quarivio.client.shaishufang.view.OnWheelChangedListener;
import com.quarivio.client.shaishufang.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址选择界面
 */
public class PlacePickerActivity extends BaseActivity implements View.OnClickListener {

	private static final String logTag = PlacePickerActivity.class.getSimpleName();
	
	/**
	 * Despite its name, this wheel holds the provinces.
	 */
	private WheelView countryWheel;//省份选择器
	private WheelView cityWheel;//市选择器
	private WheelView districtWheel;//县选择器
	/**
	 * The same map object is updated by the wheel listeners and by submit, then sent back as the
	 * result.
	 */
	private HashMap<String, PlaceBean> selectedPlaces;//上次已经选择的地址对象
	private ArrayList<PlaceBean> provinces;//省份list
	/**
	 * null whenever the city wheel is hidden; submit then stores null under "city".
	 */
	ArrayList<PlaceBean> cities;//市list
	private ArrayList<PlaceBean> districts;//县list
	private boolean exiting = false;//退出标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.abc_fade_in, 0);
		setContentView(R.layout.activity_place_picker);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_enter_from_bottom);
		
		// The caller must supply this extra; it is logged straight away.
		selectedPlaces = (HashMap<String, PlaceBean>) getIntent().getSerializableExtra("placeMap");
		SSFLog.i(logTag, selectedPlaces.toString());
		
		//弹出动画
		findViewById(R.id.wheel_container).setAnimation(animation);
		findViewById(R.id.flBg).setOnClickListener(this);
		findViewById(R.id.cancel_wheel_top_bg).setOnClickListener(this);
		findViewById(R.id.submit_wheel_top_bg).setOnClickListener(this);
		
		setupWheels();
	}

	
	private void setupWheels() {
		//省、市、县三级地址选择.先获取编码"86"下所有省份的list
		provinces = PlaceRepository.getInstance(this).getChildren("86");
		countryWheel = (WheelView)findViewById(R.id.country);
		cityWheel = (WheelView) findViewById(R.id.city);
		districtWheel = (WheelView)findViewById(R.id.distract);
		//默认取第一个省份下的县列表,隐藏市选择器
		if (provinces != null) {
			// The first state matches the direct-city branch: the city wheel is hidden, districts
			// come straight from the first province, and cities stays null.
			String provCode = provinces.get(0).getCode();
			districts = PlaceRepository.getInstance(this).getDirectDistricts(provCode);
			cityWheel.setVisibility(View.GONE);
			districtWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(districts)));
			districtWheel.setCurrentItem(0);
		}
		countryWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		
		// 设置省份适配器并添加滑动监听器
		countryWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository
				.toNames(provinces)));
		countryWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Skips the update when the list, the entry or its code is missing.
				if (provinces != null && provinces.get(newValue) != null && provinces.get(newValue).getCode() != null) {
					//选择的省份值变化时，刷新该省辖下的市级数据列表
					selectedPlaces.put("province", provinces.get(newValue));
					String provinceCode = provinces.get(newValue).getCode();
					if(PlaceRepository.isDirectCity(provinceCode))
					{
						//这类省份没有市级，直接选择县
						cityWheel.setVisibility(View.GONE);
						// Clearing cities makes submit and the restore step skip the city level.
						cities = null;
						districts = PlaceRepository.getInstance(PlacePickerActivity.this).getDirectDistricts(provinceCode);
						if (districts != null) {
							districtWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(districts)));
							districtWheel.setCurrentItem(0);
						}
					}
					else
					{
						//选择省份之后，默认选中第一个城市并刷新对应的县列表
						cityWheel.setVisibility(View.VISIBLE);
						cities = PlaceRepository.getInstance(PlacePickerActivity.this).getChildren(provinceCode);
						if (cities != null) {
							cityWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(cities)));
							// The city wheel is reset to its first entry, and districts are loaded
							// here for that first city.
							cityWheel.setCurrentItem(0);
							String cityCode = cities.get(0).getCode();
							districts = PlaceRepository.getInstance(PlacePickerActivity.this).getChildren(cityCode);
							if (districts != null) {
								districtWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(districts)));
								districtWheel.setCurrentItem(0);
							}
						}
					}
				}
			}
		});
		
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps selectedPlaces and the district list in step with the chosen city.
				if (cities != null && cities.get( newValue) != null && cities.get( newValue).getCode() != null) {
					//选择的市变化时，刷新该市下的县级数据列表
					selectedPlaces.put("city", cities.get(newValue));
					String cityCode = cities.get(newValue).getCode();
					districts = PlaceRepository.getInstance(PlacePickerActivity.this).getChildren(cityCode);
					if (districts != null) {
						districtWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(districts)));
						districtWheel.setCurrentItem(0);
					}
				}
			}
		});
		
		districtWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (districts != null && districts.get( newValue) != null && districts.get( newValue).getCode() != null) {
					//选择县的变化,记下当前的地址
					selectedPlaces.put("subcity", districts.get(newValue));
				}
			}
		});
		
		//显示上次选择的地址
		PlaceBean pp = selectedPlaces.get("province");
		// Saved entries are matched by getCode(), so the beans from the caller need not be the
		// same objects as those in the lists.
		PlaceBean cp = selectedPlaces.get("city");
		PlaceBean dp = selectedPlaces.get("subcity");
		// The nested city and district searches use cities and districts as they stand after
		// countryWheel.setCurrentItem(i), and only run once a matching province is found.
		if (pp != null && provinces != null) {
			for (int i = 0; i < provinces.size(); i++) {
				PlaceBean p = provinces.get(i);
				if (pp.getCode().equals(p.getCode())) {
					countryWheel.setCurrentItem(i);
					if (cp != null && cities != null) {
						for (int j = 0; j < cities.size(); j++) {
							PlaceBean c = cities.get(j);
							if (cp.getCode().equals(c.getCode())) {
								cityWheel.setCurrentItem(j);
								break;
							}
						}
					}
					if (dp != null && districts != null) {
						for (int k = 0; k < districts.size(); k++) {
							PlaceBean d = districts.get(k);
							if (dp.getCode().equals(d.getCode())) {
								districtWheel.setCurrentItem(k);
								break;
							}
						}
					}
					break;
				}
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		if (!exiting) {
			exiting = true;
			//退出动画
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_out_from_top);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					overridePendingTransition(0, R.anim.abc_fade_out);
				}
			});
			// The listener is attached before the animation starts, so the finish in
			// onAnimationEnd cannot be missed.
			findViewById(R.id.wheel_container).startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The background and cancel button both leave without setting a result.
		case R.id.flBg:
		case R.id.cancel_wheel_top_bg:
			//点击关闭按钮或者点击背景，都退出当前Activity
			onBackPressed();
			break;
		case R.id.submit_wheel_top_bg:
			//提交按钮。将地址信息返回给发起Activity
			Intent data = new Intent();
			// Submit reads each wheel's current position from the field lists and overwrites
			// whatever the listeners stored; a null list stores a null entry.
			if (provinces != null) {
				selectedPlaces.put("province", provinces.get(countryWheel.getCurrentItem()));
			}else{
				selectedPlaces.put("province", null);
			}
			if (cities != null) {
				selectedPlaces.put("city", cities.get(cityWheel.getCurrentItem()));
			}
			else{
				selectedPlaces.put("city", null);
			}
			if (districts != null) {
				selectedPlaces.put("subcity", districts.get(districtWheel.getCurrentItem()));
			}
			else{
				selectedPlaces.put("subcity", null);
			}
			
			data.putExtra("placeMap", selectedPlaces);
			// The result code and data are set before the exit animation, and the finish at its
			// end delivers them to the caller.
			setResult(10010, data);
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
