/*
 * Process-wide facade over PlaceDataBase that turns its City rows into PlaceBean objects. Lookups
 * by code, by name under a parent code, by first child and as child lists all pass through
 * toPlace, which returns null for rows without a code. Many public methods are alternative names
 * that delegate to one implementation. The municipality checks are static and go straight to
 * PlaceDataBase, so they need no instance.
 */
package com.quarivio.client.shaishufang.region;

import android.content.Context;

import com.quarivio.client.shaishufang.database.PlaceDataBase;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.vo.City;
import com.quarivio.client.shaishufang.vo.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities and districts of the region table (td_city: code, name, uppercode) that
 * PlaceDataBase opens. Provinces hang under "86"; a municipality (Beijing, Tianjin, Shanghai,
 * Chongqing) lists its districts in place of cities. Places come as PlaceBean, which is a Region,
 * and lists are typed as the caller keeps them.
 */
public class PlaceRepository {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PlaceRepository instance;
    private final PlaceDataBase dataBase;

    private PlaceRepository(Context context) {
        // The application context is used, so the singleton never holds an Activity.
        dataBase = PlaceDataBase.getPlaceDataBase(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first callers cannot build two instances; later calls ignore their
     * context argument.
     */
    public static synchronized PlaceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PlaceRepository(context);
        }
        return instance;
    }

    /** Copies the region table into place, ahead of the first lookup. */
    public static void init(Context context) {
        // init, initialize and loadCities behave the same: each only forces the singleton to
        // exist.
        getInstance(context);
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    public static void loadCities(Context context) {
        getInstance(context);
    }

    /**
     * isMunicipality, isDirectCity, isSpecialRegion and isSpecialCode all give the same answer,
     * from PlaceDataBase.ifDirectlyCity.
     */
    public static boolean isMunicipality(String code) {
        return PlaceDataBase.ifDirectlyCity(code);
    }

    public static boolean isDirectCity(String code) {
        return isMunicipality(code);
    }

    public static boolean isSpecialRegion(String code) {
        return isMunicipality(code);
    }

    public static boolean isSpecialCode(String code) {
        return isMunicipality(code);
    }

    public static String[] toNames(List<? extends Region> places) {
        // A null list gives a zero-length array rather than null.
        String[] names = new String[places == null ? 0 : places.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = places.get(i).getName();
        }
        return names;
    }

    public static Region[] toArray(List<? extends Region> places) {
        // Passing a zero-length array lets toArray size the result itself; null input gives an
        // empty array.
        return places == null ? new Region[0] : places.toArray(new Region[0]);
    }

    /** The place of that code, or null when the table has none. */
    public PlaceBean findByCode(String code) {
        return toPlace(dataBase.getCity(code));
    }

    /**
     * getRegion, getPlace, getPlaceByCode, queryPlace and the one-argument findPlace all delegate
     * to findByCode.
     */
    public PlaceBean getRegion(String code) {
        return findByCode(code);
    }

    public PlaceBean getPlace(String code) {
        return findByCode(code);
    }

    public PlaceBean getPlaceByCode(String code) {
        return findByCode(code);
    }

    public PlaceBean queryPlace(String code) {
        return findByCode(code);
    }

    public PlaceBean findPlace(String code) {
        return findByCode(code);
    }

    /**
     * The place under upperCode whose name matches, where one name may carry a suffix the other
     * lacks (the locator says "广东省", the table "广东").
     */
    public PlaceBean findByName(String name, String upperCode) {
        ArrayList<City> cities = dataBase.getCitys(upperCode);
        if (name == null || cities == null) {
            return null;
        }
        for (City city : cities) {
            // Matching is by prefix in both directions, and the first hit in table order wins: for
            // name "ABC" a row "AB" matches, and for name "AB" a row "ABC" matches; an empty name
            // matches the first row whose name is not null.
            if (city.getName() != null && (name.startsWith(city.getName()) || city.getName().startsWith(name))) {
                return toPlace(city);
            }
        }
        return null;
    }

    /**
     * The two-argument findPlace, queryPlace and getPlaceByName differ from the code lookups only
     * by arity, and all of them go to findByName.
     */
    public PlaceBean findPlace(String name, String upperCode) {
        return findByName(name, upperCode);
    }

    public PlaceBean queryPlace(String name, String upperCode) {
        return findByName(name, upperCode);
    }

    public PlaceBean getPlaceByName(String name, String upperCode) {
        return findByName(name, upperCode);
    }

    /** The first place under the code. */
    public PlaceBean getFirstChild(String code) {
        // Unlike getFirstDistrict, this method never takes the municipality path.
        return toPlace(dataBase.getFirstDistrict(code));
    }

    /** The first district: of a municipality its first district, else the first place under the code. */
    public PlaceBean getFirstDistrict(String code) {
        // The municipality check decides which database query runs; either row goes through
        // toPlace, so a missing row gives null.
        return toPlace(isMunicipality(code) ? dataBase.getDirectlyCityFirstDistrict(code) : dataBase.getFirstDistrict(code));
    }

    /** The places right under the code, or null when there are none. */
    public <T extends Region> ArrayList<T> getChildren(String code) {
        // The caller chooses T, but toPlaces always fills the list with PlaceBean, so T must be
        // PlaceBean or one of its supertypes for reads to succeed.
        return toPlaces(dataBase.getCitys(code));
    }

    public <T extends Region> ArrayList<T> getSubRegions(String code) {
        return getChildren(code);
    }

    public <T extends Region> ArrayList<T> getChildRegions(String code) {
        return getChildren(code);
    }

    /** The places right under the code; empty when there are none, as CityPickerLayout adds them all. */
    public <T extends Region> ArrayList<T> getRegionsByCode(String code) {
        ArrayList<T> places = getChildren(code);
        // Replaces null with an empty list, so callers can addAll without a check.
        return places == null ? new ArrayList<T>() : places;
    }

    /** The districts of a municipality, or null when there are none. */
    public <T extends Region> ArrayList<T> getDistricts(String code) {
        // Always uses the database's municipality query, without first checking isMunicipality.
        return toPlaces(dataBase.getDirectlyCitys(code));
    }

    /**
     * getDirectDistricts, getMunicipalityDistricts and getSpecialSubRegions all delegate to
     * getDistricts.
     */
    public <T extends Region> ArrayList<T> getDirectDistricts(String code) {
        return getDistricts(code);
    }

    public <T extends Region> ArrayList<T> getMunicipalityDistricts(String code) {
        return getDistricts(code);
    }

    public <T extends Region> ArrayList<T> getSpecialSubRegions(String code) {
        return getDistricts(code);
    }

    /** Stores the located place as the user's province, city and district settings. */
    public void updateLocation(String locationCode, Context context) {
        // Hands only the code to PlaceDataBase, which stores the saved position.
        dataBase.saveSetedPosition(locationCode);
    }

    private static PlaceBean toPlace(City city) {
        // A null row and a row with a null code both give null.
        if (city == null || city.getCode() == null) {
            return null;
        }
        PlaceBean place = new PlaceBean();
        place.setCode(city.getCode());
        place.setName(city.getName());
        return place;
    }

    /** Every element is a PlaceBean, so the list serves as a list of Region or of PlaceBean. */
    @SuppressWarnings("unchecked")
    private static <T extends Region> ArrayList<T> toPlaces(ArrayList<City> cities) {
        if (cities == null) {
            return null;
        }
        ArrayList<T> places = new ArrayList<>();
        for (City city : cities) {
            // A codeless row adds a null element rather than being skipped, so the returned lists
            // may hold nulls.
            places.add((T) toPlace(city));
        }
        return places;
    }
}
