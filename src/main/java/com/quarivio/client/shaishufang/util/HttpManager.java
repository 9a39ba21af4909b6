/*
 * Passes the older screens' HTTP calls, with their BaseParser, to the shared Network object, and
 * turns a device location into a region code. Each getInstance call builds a new wrapper and first
 * refreshes the static isHighResolution from Network.isHDPI. locate runs the geocoder, then walks
 * the region table from province to city to district and keeps the deepest code found.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.vo.LocationResult;
import com.quarivio.client.shaishufang.model.PlaceBean;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The XML calls of the oldest screens, made through Network (which applies the server setting).
 */
public class HttpManager {
	/** Same as Network.isHDPI. */
	public static boolean isHighResolution = Network.isHDPI;

	private final Network network;

	private HttpManager(Context context) {
		network = Network.getNetwork(context);
	}

	public static HttpManager getInstance(Context context) {
		// Copied on every call so readers of the static field see Network's current value.
		isHighResolution = Network.isHDPI;
		return new HttpManager(context);
	}

	public void get(String url, BaseParser parser, Context context) {
		network.httpGetUpdate(url, parser, context);
	}

	/**
	 * get and this two-argument request both send a GET; the list form of request and post both
	 * send a POST.
	 */
	public void request(String url, BaseParser parser, Context context) {
		network.httpGetUpdate(url, parser, context);
	}

	public void request(String url, List<NameValuePair> params, BaseParser parser, Context context) {
		network.httpPostUpdate(url, params, parser, context);
	}

	public void post(String url, List<NameValuePair> params, BaseParser parser, Context context) {
		network.httpPostUpdate(url, params, parser, context);
	}

	public void upload(String url, Map<String, String> params, byte[] data, String fileName,
			BaseParser parser, String fieldName) {
		network.httpPostMultiPart(url, params, data, fileName, parser, fieldName);
	}

	/**
	 * The region code of a place as PlaceRepository.updateLocation takes it (a municipality or its
	 * district, or a city of another province), from the platform's geocoder and the region table;
	 * null when the place or its region is unknown.
	 */
	public LocationResult locate(Location location, Context context) {
		if (location == null) return null;
		try {
			// Asks for one address only; the geocoder call is synchronous and its IOException
			// gives null below.
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) return null;
			String code = null;
			PlaceRepository places = PlaceRepository.getInstance(context);
			// Looks up the province by the address's admin area, with "86" as the parent code.
			PlaceBean place = places.findPlace(found.get(0).getAdminArea(), "86");
			boolean municipality = place != null && PlaceRepository.isMunicipality(place.getCode());
			// Walks at most three levels: after the province comes the locality, then the
			// sub-locality only for a municipality. The last null entry lets the deepest found
			// place's code be kept before the walk stops.
			for (String name : new String[] {found.get(0).getLocality(), municipality ? found.get(0).getSubLocality() : null, null}) {
				if (place == null) break;
				code = place.getCode();
				place = name == null ? null : places.findPlace(name, code);
			}
			// && binds tighter than ||, so this is null when nothing matched, or when the code has
			// five characters and the place is no municipality.
			return code == null || code.length() == 5 && !municipality ? null : new LocationResult(code);
		} catch (IOException e) {
			return null;
		}
	}
}
