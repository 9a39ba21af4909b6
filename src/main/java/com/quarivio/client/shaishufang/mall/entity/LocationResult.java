/*
 * Carries three lists of CityBean key/value pairs, for provinces, cities and counties. Any list
 * that is not filled stays null, so check it before iterating.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.List;

public class LocationResult {
    private List<CityBean> provinces;
    private List<CityBean> cities;
    private List<CityBean> counties;

    public List<CityBean> getProvinces() {
        return provinces;
    }

    public List<CityBean> getCities() {
        return cities;
    }

    public List<CityBean> getCounties() {
        return counties;
    }
}
