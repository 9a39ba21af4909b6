package com.quarivio.client.shaishufang.util;

import android.content.Context;

import com.quarivio.client.shaishufang.parse.BaseParser;

import org.apache.http.NameValuePair;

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
		isHighResolution = Network.isHDPI;
		return new HttpManager(context);
	}

	public void get(String url, BaseParser parser, Context context) {
		network.httpGetUpdate(url, parser, context);
	}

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
}
