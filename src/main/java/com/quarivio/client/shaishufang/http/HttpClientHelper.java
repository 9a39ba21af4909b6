/*
 * Builds and sends HTTP requests through one shared Apache HttpClient that is created on first
 * use, and returns the response body as a UTF-8 string. sendRequest picks GET, POST or DELETE. GET
 * params go into a query string. POST params become either a url-encoded form or, when a file path
 * is given, a multipart body with the fields first and the file last, all sharing one boundary
 * made at class load. An interceptor adds language, gzip and basic-auth headers to every request,
 * with credentials read from preferences once setContext has been called. reset drops the cached
 * client and credentials so the next call rebuilds both.
 */
package com.quarivio.client.shaishufang.http;

import android.content.Context;
import android.text.TextUtils;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.util.INFO;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpClientHelper {
	/**
	 * 多文件部分的分隔字符串
	 */
	private static final String mBoundary = generateBoundary();
	private static final String BOUNDARY_START = "--" + mBoundary;
	private static final String BOUNDARY_END = "--" + mBoundary + "--";
	/**
	 * Only used as a gate: while it is null, the interceptor does not load credentials from
	 * preferences.
	 */
	private static Context mContext = null;
	/**
	 * Cached credentials. The interceptor fills them on the first request after a reset and reuses
	 * them afterwards.
	 */
	private static String mUsername;
	private static String mPassword;
	/**
	 * http客户端默认维护的终端对象（http request）
	 */
	private static DefaultHttpClient sHttpClient = null;

	/**
	 * Returns the body only for status 200. Any other status still reads the body and throws
	 * SSFHttpException with that body and the code. IO failures are wrapped in SSFBaseException.
	 * The method must be exactly "GET", "POST" or "DELETE"; any other value leaves request null.
	 */
	public static String sendRequest(final String url, final String method,
			final RequestParams params, final String file)
			throws SSFBaseException {
		String result = null;

		try {

			HttpClient client = getHttpClient();

			HttpRequestBase request = null;

			final HttpParams httpParams = client.getParams();
			// The proxy is written into the shared client params on every call, so it also applies
			// to every later request.
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					NetStateManager.getProxy());
			/** GET的请求 */
			if (method.equals("GET")) {
				String paramStr = buildQueryString(params);
				String urlStr = url + "?" + paramStr;
				request = new HttpGet(urlStr);

			} else if (method.equals("POST")) {
				/** POST的请求 */
				HttpPost newrequest = new HttpPost(url);
				request = newrequest;
				// In the form branch this entry is removed from the caller's params before
				// encoding, so it is sent as the header and not as a body field.
				String contentType = params.getValue("content-type");

				ByteArrayOutputStream os = new ByteArrayOutputStream();

				// Fields are written before the file because writeMultipartFile appends the
				// closing boundary.
				if (!TextUtils.isEmpty(file)) {
					writeMultipartFields(os, params);
					newrequest.setHeader("Content-Type",
							"multipart/form-data; boundary=" + mBoundary);
					writeMultipartFile(os, file);
				} else {
					if (contentType != null) {
						params.remove("content-type");
						newrequest.setHeader("Content-Type", contentType);

					} else {
						newrequest.setHeader("Content-Type",
								"application/x-www-form-urlencoded");
					}
					os.write(buildFormBody(params).getBytes("UTF-8"));
				}

				// The whole body, including any file, is held in memory before it is sent.
				byte[] postData = os.toByteArray();
				os.close();

				ByteArrayEntity entity = new ByteArrayEntity(postData);
				newrequest.setEntity(entity);
			} else if (method.equals("DELETE")) {
				// delete
				HttpDelete newrequest = new HttpDelete(url);
				request = newrequest;
			}

			HttpResponse response = null;

			response = client.execute(request);

			int rc = response.getStatusLine().getStatusCode();

			if (rc != HttpStatus.SC_OK) {

				// The error body is read first so it can travel as the exception message.
				result = readResponse(response);

				throw new SSFHttpException(result, rc);

			} else {

				result = readResponse(response);
			}

		} catch (IOException e) {
			throw new SSFBaseException(e);
		}

		return result;

	}

	/**
	 * 获取Http客户端对象,若不存在则创建
	 * 
	 * @return
	 */
	private static HttpClient getHttpClient() {

		// Runs on first use and again after each reset, which nulls the client.
		if (null == sHttpClient) {

			initHttpClient();
		}

		return sHttpClient;
	}

	/**
	 * 重置已使用的http client
	 */
	public static void reset() {

		// Clearing the credentials makes the interceptor reread UID and PASSWORD. Clearing the
		// client drops its connection pool.
		mUsername = null;
		mPassword = null;
		sHttpClient = null;
	}

	private static void initHttpClient() {

		// All timeouts are in ms: 30 s to connect, 50 s for reads, 30 s to wait for a pooled
		// connection.
		HttpParams params = new BasicHttpParams();

		// 连接超时
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(30000));

		// 读取超时
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(50000));

		// 取得连接的超时时间，默认为0一直等待
		ConnManagerParams.setTimeout(params, 30000);

		// 是否使用 Expect: 100-Continue握手。使用则为true。默认为true
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);

		// 设置传输数据的缓存区大小
		HttpConnectionParams.setSocketBufferSize(params, 1024 * 24);

		// 最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 200);

		// The pool allows 200 connections in total and 20 per route, raised to 50 for the app host
		// at INFO.HOST_PORT.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		HttpHost httpHost = new HttpHost("books-app.example", INFO.HOST_PORT);
		connPerRoute.setMaxForRoute(new HttpRoute(httpHost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		sHttpClient = new DefaultHttpClient(cm, params);

		sHttpClient.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {
			@Override
			public long getKeepAliveDuration(HttpResponse response,
					HttpContext context) {

				// The parent returns -1 when the response gives no keep-alive timeout. Idle
				// connections are then kept for 5000 ms instead of indefinitely.
				long keepAlive = super.getKeepAliveDuration(response, context);

				if (keepAlive == -1) {
					// 如果keepalive ,设置5秒timeout
					keepAlive = 5000;
				}
				return keepAlive;
			}
		});
		// Registered at index 0 so it runs first on every request sent by this client.
		sHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {

				Locale defLocale = Locale.getDefault();
				// Example: locale zh_CN gives "zh-cn". An empty country gives a trailing "-", as
				// in "en-".
				String locale = defLocale.getLanguage() + "-"
						+ defLocale.getCountry();
				request.setHeader("Accept-Language", locale.toLowerCase());
				// 支持gzip
				request.setHeader("Accept-Encoding", "gzip");

				// Putting a BasicScheme and credentials into the target auth state sends basic
				// auth preemptively, without waiting for a 401.
				AuthState authState = (AuthState) context
						.getAttribute(ClientContext.TARGET_AUTH_STATE);
				// Preferences are read only while mUsername is null and a context is set. If UID
				// is absent, the read repeats on every request.
				if (mUsername == null&&mContext!=null) {
					mUsername = PreferenceUtils.getString2(PreferenceKey.UID, null);
					SSFLog.e("TTTT", "name:"+mUsername);

					mPassword = PreferenceUtils.getString2(PreferenceKey.PASSWORD, null);
					SSFLog.e("TTTT", "pass:"+(mPassword != null ? "***" : null));

				}
				// With no UID the request goes without credentials. The password may still be null
				// when a UID exists.
				if(mUsername!=null){
					authState.setAuthScheme(new BasicScheme());
					authState
							.setCredentials(new UsernamePasswordCredentials(
									mUsername, mPassword));
				}


			}
		}, 0);
	}
	/**
	 * Must be called before requests are sent, or the interceptor never loads credentials.
	 */
	public static void setContext(Context context){
		mContext = context;
	}
	/**
	 * Writes the request fields to the request buffer.
	 * 
	 * @param os
	 * @param params
	 * @throws SSFBaseException
	 */
	private static void writeMultipartFields(OutputStream os,
			final RequestParams params) throws SSFBaseException {

		// 输出参数
		for (int i = 0; i < params.size(); i++) {

			String key = params.getKey(i);
			StringBuilder param = new StringBuilder(10);
			param.setLength(0);
			// Each field becomes a boundary line, a disposition header, a blank line, then the
			// value and CRLF. getBytes here uses the platform default charset.
			param.append(BOUNDARY_START).append("\r\n");
			param.append("content-disposition: form-data; name=\"").append(key)
					.append("\"\r\n\r\n");
			param.append(params.getValue(key)).append("\r\n");

			byte[] b = param.toString().getBytes();

			try {
				os.write(b);
			} catch (IOException e) {
				throw new SSFBaseException(e);
			}
		}
	}

	/**
	 * Writes the file (if any) to the request buffer.
	 * 
	 * @param os
	 * @param url
	 * @throws SSFBaseException 
	 */
	private static void writeMultipartFile(OutputStream os, final String url)
			throws SSFBaseException {
		// write the file and its parameters
		final String name = "news_image";
		// The file part always has field "pic", filename "news_image" and type image/png, whatever
		// the file contains.
		String type = "image/png";
		if (null != url) {
			InputStream is = null;
			try {

				final StringBuilder builder = new StringBuilder();
				builder.append(BOUNDARY_START).append("\r\n");
				builder.append("Content-Disposition: form-data; name=\"pic")
						.append("\"; filename=\"").append(name).append(
								"\"\r\n");
				builder.append("Content-Type: ").append(type).append(
						"\r\n\r\n");
				final String head = builder.toString();

				try {
					os.write(head.getBytes());
					// read file contents
					is = new FileInputStream(url);

					// The file is copied into os in chunks of up to 50 KB.
					final int chunkSize = 50 * 1024;
					byte[] data = new byte[chunkSize];
					for (int len = is.read(data); len != -1; len = is.read(data)) {
						os.write(data, 0, len);
					}
					os.write("\r\n".getBytes());

					// The CRLF above ends the file data. This extra CRLF and "--boundary--" close
					// the multipart body.
					os.write(("\r\n" + BOUNDARY_END).getBytes());
				} catch (IOException e) {
					throw new SSFBaseException(e);
				}
			}finally{
				// Closed in finally so the file is released on failure too. A close error is also
				// wrapped in SSFBaseException.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						throw new SSFBaseException(e);
					}
				}
			}

		}

	}

	/**
	 * 响应内容转换成字符串
	 * 
	 * @param response
	 * @return
	 */
	private static String readResponse(HttpResponse response) {

		// Never throws for read problems: IllegalStateException, IOException or OutOfMemoryError
		// all yield "".
		HttpEntity entity = response.getEntity();

		String result;
		try {
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			/**
			 * 如果是GZIP包，按照GZIP方式解压
			 */
			boolean isGzip = false;
			Header contentEncodingHeader = response
					.getFirstHeader(HTTP.CONTENT_ENCODING);
			// Only the first Content-Encoding header is checked, case-insensitively, for "gzip".
			// The interceptor always asks for gzip.
			if (null != contentEncodingHeader) {
				String encodingVal = contentEncodingHeader.getValue()
						.toLowerCase();
				if (encodingVal.indexOf("gzip") > -1) {
					isGzip = true;
				}
			}

			InputStream inputStream = in;
			if (isGzip) {
				inputStream = new GZIPInputStream(in);
			}

			byte[] buffer = new byte[512];
			int r = 0; // 读到Buffer中的数据长度

			while ((r = inputStream.read(buffer)) != -1) {

				out.write(buffer, 0, r);
			}

			// Decoded as UTF-8 whatever charset the response declares.
			result = new String(out.toByteArray(), "UTF-8");
		} catch (IllegalStateException e) {
			result = "";
		} catch (IOException e) {
			result = "";
		} catch (OutOfMemoryError e) {
			result = "";
		}
		return result;
	}

	/**
	 * Generates a boundary string from the current time.
	 * 
	 * @return generated string
	 */
	static String generateBoundary() {

		// Builds 11 characters, one for each i from 1 to 11, chosen by (time + i) mod 3: a digit
		// for 0, an uppercase letter for 1, lowercase for 2. Example: if c % 3 is 1 and c % 26 is
		// 5, the character is 'F'.
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i < 12; i++) {
			long c = System.currentTimeMillis() + i;
			if (c % 3L == 0) {
				buffer.append((char) c % 9);
			} else if (c % 3L == 1L) {
				buffer.append((char) (c % 26 + 65));
			} else {
				buffer.append((char) (c % 26 + 97));
			}
		}
		return buffer.toString();
	}

	/**
	 * Parameter 参数生成查询Query字符串
	 * 
	 * @param params 参数对
	 * @return
	 */
	private static String buildQueryString(final RequestParams params) {
		// null params give an empty query.
		if (params == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			String value = params.getValue(key);
			// Entries with null values are skipped. The one-argument URLEncoder.encode uses the
			// platform default charset and turns spaces into '+'.
			if (value != null) {
				buffer.append(URLEncoder.encode(key)).append("=").append(
						URLEncoder.encode(value)).append("&");
			}
		}
		String query = buffer.toString();
		if (query != null && query.length() > 1) {
			// Strips the trailing '&', e.g. "a=1&b=2&" becomes "a=1&b=2". An empty buffer stays
			// "".
			query = query.substring(0, query.length() - 1);
		}
		return query;

	}

	/**
	 * Parameter 参数生成form字符串
	 * 
	 * @param params 参数对
	 * @return
	 */
	private static String buildFormBody(final RequestParams params) {
		// Uses the same encoding rules as buildQueryString, but the result becomes the POST body.
		if (params == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			String key = params.getKey(i);
			String value = params.getValue(key);
			if (value != null) {
				buffer.append(URLEncoder.encode(key)).append("=").append(
						URLEncoder.encode(value)).append("&");
			}
		}
		String form = buffer.toString();
		if (form != null && form.length() > 1) {
			form = form.substring(0, form.length() - 1);
		}
		return form;
	}
}
