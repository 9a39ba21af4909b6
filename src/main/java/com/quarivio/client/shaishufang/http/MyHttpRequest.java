/*
 * Sends form-encoded POST requests for the user status, book upload, login and book lookup calls,
 * and returns each reply as a string. Every public method takes the same path: build a POST to the
 * given URL, get a new client from initHttp, turn off expect-continue, encode the fields as UTF-8,
 * execute, and keep the body only on status 200. On any other status, or on a caught exception,
 * the method logs and returns an empty string, so callers cannot tell a failure from an empty
 * body. The one shared instance keeps no state between calls.
 */
package com.quarivio.client.shaishufang.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 发送POST请求，返回服务器响应内容的字符串，失败时返回空字符串.
 */
public class MyHttpRequest {
	private static final String TAG = MyHttpRequest.class.getSimpleName();

	/**
	 * HTTP请求最大请求时间.
	 */
	private static final int TIME_OUT_CONNECTION = 30 * 1000;
	/**
	 * 由于网络或者服务器端的问题，导致接收不到数据的时间。
	 */
	private static final int TIME_OUT_SOCKET = 30 * 1000;
	/**
	 * Created on first use by getInstance and reused after that; the instance carries no
	 * per-request state.
	 */
	private static MyHttpRequest http = null;

	private MyHttpRequest() {

	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized MyHttpRequest getInstance() {
		if (http == null) {
			http = new MyHttpRequest();
		}
		return http;
	}

	/**
	 * HttpClient 中，连接超时和读取超时设置，通过HttpParams设置.
	 * 
	 * @return 设置好超时的HttpClient
	 */
	private HttpClient initHttp() {
		// This client gets the two 30-second timeouts (30 * 1000 ms). The request methods below
		// each obtain a new client from here, so those timeouts apply there.
		HttpClient httpClient = new DefaultHttpClient();
		// SO_TIMEOUT limits how long a read may wait for data once connected, and
		// CONNECTION_TIMEOUT limits how long opening the connection may take. Both go into the
		// client's params, so they hold for every request that client runs.
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_SOCKET);
		httpClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT_CONNECTION);
		return httpClient;
	}

	/**
	 * @方法名: getUserLoginfoPostResult
	 * @功能描述: XML Request UserURL.
	 * @参数: @param userUrl
	 * @参数: @param phpSessionID
	 * @参数: @return
	 * @返回值: String
	 */
	public String getUserLoginfoPostResult(String userUrl, String phpSessionID) {
		String resultStr = null;
		try {
			// HttpPost parses the URL here. A malformed or null URL raises a runtime exception
			// that none of the catch blocks handle, so it reaches the caller.
			HttpPost httpPost = new HttpPost(userUrl);
			HttpClient httpClient = initHttp();
			// With expect-continue off, the headers and the form body go out together instead of
			// waiting for a 100 Continue reply.
			httpClient.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The session id is sent as a form field named PHPSESSID, not as a cookie.
			params.add(new BasicNameValuePair("PHPSESSID", phpSessionID));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResp = httpClient.execute(httpPost);
			// Only 200 counts as success. Any other status, such as 404 or 500, leaves resultStr
			// null, and the body is never read.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				// EntityUtils decodes with the charset named in the response Content-Type, or with
				// the library default when there is none; this call keeps carriage returns, unlike
				// the other three.
				String strResult = EntityUtils.toString(httpResp.getEntity());
				resultStr = strResult;
				Log.i(TAG, "POST Result for UserURL: " + resultStr);
			}
		} catch (UnsupportedEncodingException e) {
			// Each catch only logs, then falls through to the null check.
			// UnsupportedEncodingException and ClientProtocolException are subclasses of
			// IOException, so they must stay above it or the code does not compile.
			Log.e(TAG, "getUserLoginfoPostResult:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, "getUserLoginfoPostResult:" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "getUserLoginfoPostResult:" + e.getMessage());
		}
		// Every failure path ends here, so any call that returns gives a string, never null.
		if (resultStr == null) {
			Log.e(TAG, "Error: ServiceNode UserURL returns NULL!");
			resultStr = "";
		}
		return resultStr;
	}

	/**
	 * @方法名: getUploadBookPostResult
	 * @功能描述: XML Request UploadbookURL.
	 * @param uploadUrl
	 * @param isbn
	 * @param phpSessionID
	 * @return String
	 */
	public String getUploadBookPostResult(String uploadUrl, String isbn,
			String phpSessionID) {
		String resultStr = null;
		try {
			HttpPost httpPost = new HttpPost(uploadUrl);
			HttpClient httpClient = initHttp();
			httpClient.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("isbn", isbn));
			params.add(new BasicNameValuePair("PHPSESSID", phpSessionID));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				resultStr = strResult;
				// Carriage returns are removed, so a body ending in CR LF comes back ending in LF
				// only.
				resultStr = resultStr.replaceAll("\r", "");
				Log.i(TAG, "POST Result for UploadbookUrl: " + resultStr);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getUploadBookPostResult:" + e.getMessage());
		} catch (ParseException e) {
			// ParseException from EntityUtils is unchecked; here it is caught and yields the empty
			// result.
			Log.e(TAG, "getUploadBookPostResult:" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "getUploadBookPostResult:" + e.getMessage());
		}
		if (resultStr == null) {
			Log.e(TAG, "Error: ServiceNode UploadbookUrl returns NULL!");
			resultStr = "";
		}
		return resultStr;
	}

	/**
	 * Posts the account as the email field, together with the password and session id. It returns
	 * the reply without carriage returns, or an empty string on failure.
	 */
	public String getLoginPostResult(String loginUrl, String account,
			String pass, String phpSessID) {
		String resultStr = null;
		try {
			HttpPost httpPost = new HttpPost(loginUrl);
			HttpClient httpClient = initHttp();
			httpClient.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", account));
			params.add(new BasicNameValuePair("password", pass));
			params.add(new BasicNameValuePair("PHPSESSID", phpSessID));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				resultStr = strResult;
				resultStr = resultStr.replaceAll("\r", "");
				Log.i(TAG, "POST Result for Service LoginUrl: " + resultStr);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getLoginPostResult:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, "getLoginPostResult:" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "getLoginPostResult:" + e.getMessage());
		}
		if (resultStr == null) {
			Log.e(TAG, "Error: ServiceNode LoginUrl returns NULL!");
			resultStr = "";
		}
		return resultStr;
	}

	/**
	 * @方法名: getFindBookPostResult
	 * @功能描述: XML Request findUrl.
	 * @param findUrl
	 * @param isbn
	 * @param phpSessID
	 * @return String
	 */
	public String getFindBookPostResult(String findUrl, String isbn,
			String phpSessID) {
		String resultStr = null;
		try {
			HttpPost httpPost = new HttpPost(findUrl);
			HttpClient httpClient = initHttp();
			httpClient.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("isbn", isbn));
			params.add(new BasicNameValuePair("PHPSESSID", phpSessID));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResp.getEntity());
				resultStr = strResult;
				resultStr = resultStr.replaceAll("\r", "");
				Log.i(TAG, "POST Result for Service findUrl: " + resultStr);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getFindBookPostResult:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, "getFindBookPostResult:" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "getFindBookPostResult:" + e.getMessage());
		}
		if (resultStr == null) {
			Log.e(TAG, "Error: ServiceNode findUrl returns NULL!");
			resultStr = "";
		}
		return resultStr;
	}
}
