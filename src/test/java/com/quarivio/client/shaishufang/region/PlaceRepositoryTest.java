package com.quarivio.client.shaishufang.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.vo.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaceRepositoryTest {

    @Test
    public void lookupsOverTheShippedTable() {
        PlaceRepository repo = PlaceRepository.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<Region> provinces = repo.getChildren("86");
        assertEquals(34, provinces.size());
        ArrayList<PlaceBean> cities = repo.getChildren("62000");
        assertEquals("嘉峪关市", cities.get(1).getName());
        assertEquals("城关区", repo.getFirstDistrict("620100").getName());
        // a city without districts (嘉峪关) gives the picker an empty list
        assertTrue(repo.getRegionsByCode("620200").isEmpty());
        assertEquals("南山区", repo.findByCode("440305").getName());
        assertNull(repo.findByCode("999999"));
        assertEquals("440300", repo.findByName("深圳", "44000").getCode());
        assertEquals("33000", repo.findPlace("浙江省", "86").getCode());
    }

    @Test
    public void municipalitiesListDistrictsInPlaceOfCities() {
        PlaceRepository repo = PlaceRepository.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(PlaceRepository.isMunicipality("11000"));
        assertTrue(PlaceRepository.isMunicipality("110105"));
        assertFalse(PlaceRepository.isMunicipality("44000"));
        ArrayList<Region> districts = repo.getDistricts("11000");
        assertEquals(16, districts.size());
        assertEquals("东城区", repo.getFirstDistrict("11000").getName());
        // its one city bears its name, as the geocoder's locality does
        assertEquals("110100", repo.findByName("北京市", "11000").getCode());
        assertEquals("荔湾区", repo.getFirstDistrict("440100").getName());
    }
}
