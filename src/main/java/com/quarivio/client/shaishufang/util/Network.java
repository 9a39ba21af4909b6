/*
 * Gives the app one shared Apache HttpClient for fetching XML from the server into BaseParser
 * handlers, and a background download of a new version with a progress notification. getNetwork
 * must run first: it loads the stored credentials, builds the client once through httpInit and
 * fetches the ConnectivityManager that wapIf reads. The request methods rewrite the URL with
 * ServerSetting, build an HttpGet or HttpPost and hand it to execute, which either streams the XML
 * through the parser or stores an ErrorInfo in it. The client, proxy and credential state is
 * static, so every caller shares it. DownloadNewVersion writes its progress into
 * DownloadActivity's static fields and redraws the notification through Notifi while notifying is
 * set.
 */
package com.quarivio.client.shaishufang.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.quarivio.client.shaishufang.R;

import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.extraactivity.DownloadActivity;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Network {
    /**
     * Loaded from preferences by getNetwork while username is null, or set through the setters.
     * The preemptiveAuth interceptor reads them on every request and sends Basic credentials
     * whenever username is not null.
     */
    private static String username, password;

    /**
     * wapIf sets this to 1 when the active network is WIFI. No code here sets any other value.
     */
    public static int nowNetworkType = 0;

    /**
     * The single instance that getNetwork returns. It is created on the first call and never
     * replaced.
     */
    private static Network network = null;

    /**
     * Built once by httpInit and null until getNetwork first runs. wapIf returns false while it is
     * null. The request methods call it directly, so calling them before getNetwork throws a
     * NullPointerException.
     */
    static DefaultHttpClient defaultHttpClient = null;

    /**
     * Holds the proxy that wapIf installs as the client's default proxy when the system proxy host
     * is 10.0.0.200. It is set back to null in every other case, so a later return to that proxy
     * installs it again.
     */
    private static HttpHost ctWAPProxy;

    /**
     * wapIf overwrites these with the system default proxy host and port. httpGetUpdate puts the
     * host in place of the URL's host when wapIf returns true.
     */
    public static String CMWAP_GATEWAY = "10.0.0.172";
    public static int CMWAP_GATEWAY_PORT = 8080;

    /**
     * 是否电信wap
     */
    public static boolean is_ctwap = false;

    /**
     * 移动电话apn
     */
    public static String apnString = "";

    /**
     * Sent as the X-Kai-Client header on every request that passes through execute.
     */
    public static String kai_head = "kai";

    public static boolean isHDPI = false;// 是否是高分辨率手机

    private static ConnectivityManager conManager;

    public Handler handler;

    /**
     * getNetwork stores the application context here and refreshes it on every call. Notifi needs
     * it, so getNetwork must have run before a notification is shown.
     */
    private static Context appContext;

    /**
     * Notifi and cancelNotification both use this id. Each progress update therefore replaces the
     * same notification, and cancel removes it.
     */
    private static final int DOWNLOAD_NOTIFICATION = 1;

    /**
     * Notifi sets this and cancelNotification clears it. DownloadNewVersion redraws the
     * notification only while it is true, so progress alone never brings a notification up until
     * Notifi has been called once.
     */
    private static boolean notifying = false;

    /**
     * Uses a thread-safe pooled connection manager so the download task and the request threads
     * can share one client. The timeouts are 30 s to connect, 50 s to wait for data and 30 s to
     * wait for a free pooled connection.
     */
    private static void httpInit() {
        HttpParams connectionParams = new BasicHttpParams();
        connectionParams.setParameter("http.connection.timeout", new Integer(
                30 * 1000));
        connectionParams.setParameter("http.socket.timeout", new Integer(
                50 * 1000));

        connectionParams.setLongParameter("http.conn-manager.timeout",
                30 * 1000);

        // With expect-continue off, a POST body is sent in the first round trip instead of waiting
        // for a 100 Continue reply.
        connectionParams.setBooleanParameter("http.protocol.expect-continue",
                false);

        connectionParams.setParameter("http.socket.buffer-size", new Integer(
                24 * 1024));

        // The pool allows 200 connections in total, 20 per route by default, and 50 for
        // bookapp.example at INFO.HOST_PORT. The port is read here once, so a later change to
        // INFO.HOST_PORT does not move this 50-connection limit.
        ConnManagerParams.setMaxTotalConnections(connectionParams, 200); // 一共建立多少连接
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        HttpHost localhost = new HttpHost("bookapp.example", INFO.HOST_PORT);
        connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);// 对某一host最多建多少连接
        ConnManagerParams.setMaxConnectionsPerRoute(connectionParams,
                connPerRoute); // 对每一路由允许的最大连接数

        // Only http on port 80 and https on port 443 are registered, so a URL with any other
        // scheme fails when executed.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
                connectionParams, schemeRegistry);
        defaultHttpClient = new DefaultHttpClient(connectionManager,
                connectionParams);

        defaultHttpClient
                .setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {

                    @Override
                    public long getKeepAliveDuration(HttpResponse response,
                            HttpContext context) {
                        // Uses the timeout from the server's Keep-Alive header. When the response
                        // gives none (-1), an idle pooled connection is kept for 5000 ms instead
                        // of indefinitely.
                        long durationTime = super.getKeepAliveDuration(
                                response, context);
                        if (durationTime == -1) {
                            durationTime = 5000;
                        }
                        return durationTime;
                    }
                });
        // Index 0 puts this interceptor first, so the language, gzip and credentials are set on
        // every request this client sends.
        defaultHttpClient.addRequestInterceptor(preemptiveAuth, 0);
        defaultHttpClient
                .setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
                    // executionCount counts attempts starting from 1. A first failure (count 1)
                    // may be retried, and the failure of that retry (count 2) stops here, so no
                    // request is sent more than twice.
                    @Override
                    public boolean retryRequest(IOException exception,
                            int executionCount, HttpContext context) {
                        // retry at most once
                        if (executionCount >= 2) {
                            return false;
                        }

                        if (exception instanceof NoHttpResponseException) {
                            return true;
                        } else if (exception instanceof UnknownHostException) {
                            // On a host-lookup or unknown-service failure, INFO.HOST_PORT is
                            // switched to 8080 before the retry.
                            INFO.HOST_PORT = 8080;
                            return true;
                        } else if (exception instanceof UnknownServiceException) {
                            INFO.HOST_PORT = 8080;

                            return true;
                        } else if (exception instanceof SocketException) {
                            // Plain socket failures are retried whatever the method.
                            return true;
                        } else if (exception instanceof SSLHandshakeException) {
                            // SSL handshake exception
                            return false;
                        }
                        // Any other IOException is retried only for requests without a body, such
                        // as GET. Sending a POST again could submit it twice.
                        HttpRequest request = (HttpRequest) context
                                .getAttribute(ExecutionContext.HTTP_REQUEST);
                        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

                        if (idempotent) {
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Runs before every request on the shared client, including downloads and httpGetUpdateString.
     * The default locale gives the Accept-Language value: en_US yields "en-us", and a locale with
     * no country yields "en-". Only execute inflates gzip bodies itself.
     */
    private static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
        @Override
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
            Locale r = Locale.getDefault();
            request.setHeader("Accept-Language", (r.getLanguage() + "-" + r
                    .getCountry()).toLowerCase());
            request.setHeader("Accept-Encoding", "gzip");
            AuthState authState = (AuthState) context
                    .getAttribute(ClientContext.TARGET_AUTH_STATE);
            // Sets the Basic scheme and credentials on the target auth state before any challenge,
            // so the server receives them with the first request.
            if (username != null) {
                authState.setAuthScheme(new BasicScheme());
                Credentials creds = new UsernamePasswordCredentials(username,
                        password);
                authState.setCredentials(creds);
            }
        }
    };

    /**
     * Changes the shared client, so every later request from every caller uses these values. The
     * values are in milliseconds. The call does nothing if getNetwork has not yet built the
     * client.
     */
    public void setHttpTimeOutParameter(int connectionTimeOut, int soTimeOut) {
        if (defaultHttpClient != null) {
            defaultHttpClient.getParams().setIntParameter(
                    "http.connection.timeout", connectionTimeOut);// 连接超时
            defaultHttpClient.getParams().setIntParameter(
                    "http.socket.timeout", soTimeOut);// 请求超时
            defaultHttpClient.getParams().setLongParameter(
                    "http.conn-manager.timeout", connectionTimeOut);// 获取连接超时
        }
    }

    /**
     * Credentials load only while username is null, so a value set through setUsername is kept. If
     * no UID is stored, username stays null and the lookup runs again on the next call. The client
     * and the ConnectivityManager are created together, once.
     */
    public static Network getNetwork(Context context) {
        if (username == null) {
            username = PreferenceUtils.getString2(PreferenceKey.UID, null);
            password = PreferenceUtils.getString2(PreferenceKey.PASSWORD, null);
        }
        if (network == null) {
            network = new Network();
        }
        appContext = context.getApplicationContext();
        if (defaultHttpClient == null) {
            httpInit();
            conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return network;
    }

    public void httpGetUpdate(String url, BaseParser baseParser,
            Context context) {
            // A null or empty URL returns at once without touching the parser, so the parser keeps
            // whatever state it had.
            if (url == null || "".equals(url)) {
                return;
            }
            url = ServerSetting.rewrite(url);
            if (wapIf()) {
                url = "http://"
                        + CMWAP_GATEWAY
                        + url
                                .substring(url.indexOf("/", 8));
            }
            HttpGet get = new HttpGet(url);
            // The real host goes to the gateway in X-Online-Host, because the URL now names the
            // gateway.
            if (wapIf()) {
                get.setHeader("X-Online-Host", "bookapp.example" + ":"
                        + INFO.HOST_PORT);
            }
            execute(get, url, baseParser);
    }

    /**
     * Sends the request and parses its XML answer into baseParser. A failed request or an answer
     * that is no XML becomes the parser's ErrorInfo.
     */
    private void execute(HttpUriRequest get, String url, BaseParser baseParser) {
        // Every outcome is left in baseParser: either the parse results or one ErrorInfo. Nothing
        // is returned, and most exceptions do not reach the caller.
        try {
            Locale r = Locale.getDefault();
            get.setHeader("Accept-Language", (r.getLanguage() + "-" + r
                    .getCountry()).toLowerCase());
            get.setHeader("X-Kai-Client", kai_head);
            HttpResponse httpResponse = defaultHttpClient.execute(get);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A status other than 200 aborts the request so the connection is released, then
            // records error.server.response. The message is English only when the default language
            // is "en", and Chinese for every other language.
            if (statusCode != HttpStatus.SC_OK) {
                get.abort();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setUrl(url);
                errorInfo.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase())) {
                    errorInfo.setMessage("server error:" + statusCode);
                } else {
                    errorInfo.setMessage("服务器错误:" + statusCode);
                }
                baseParser.setHash(errorInfo);
            } else {
                // 响应内容
                if (httpResponse.getEntity().getContentType() != null
                        && httpResponse.getEntity().getContentType().getValue()
                                .toLowerCase().indexOf("text/xml") >= 0) {
                    InputStream in = null;
                    HttpEntity entity = httpResponse.getEntity();
                    byte[] bytes;
                    // The whole entity is first read into memory with EntityUtils.toByteArray. A
                    // gzip body is then inflated through readInStream, and other bodies are copied
                    // as they are.
                    if (httpResponse.getEntity().getContentEncoding() != null
                            && httpResponse.getEntity().getContentEncoding()
                                    .getValue().toLowerCase().indexOf("gzip") >= 0) {
                        in = new GZIPInputStream(new ByteArrayInputStream(
                                EntityUtils.toByteArray(entity)));
                        bytes = readInStream(in);
                    } else {
                        in = new ByteArrayInputStream(
                                EntityUtils.toByteArray(entity));
                        bytes = readInStream(in);
                    }
                    // readInStream returns null after a read error or running out of memory.
                    // Throwing an IOException here sends that case to the network-error report
                    // below.
                    if (bytes == null) {
                        throw new IOException("response could not be read");
                    }
                    new String(bytes);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    try {
                        // do not resolve external entities in server responses
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException e) {
                        // parser does not know these features
                    }
                    // createHandler is called twice, so the content handler and the error handler
                    // may be different objects. The parse runs synchronously, so the parser holds
                    // its results when execute returns.
                    xr.setContentHandler(baseParser.createHandler());
                    xr.setErrorHandler(baseParser.createHandler());
                    xr.parse(new InputSource(new ByteArrayInputStream(bytes)));

                } else {
                    get.abort();
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setUrl(url);
                    errorInfo.setErrorCode("error.server.response");
                    if ("en".equals(Locale.getDefault().getLanguage()
                            .toLowerCase())) {
                        errorInfo.setMessage("server error:" + statusCode);
                    } else {
                        errorInfo.setMessage("服务器错误:" + statusCode);
                    }
                    baseParser.setHash(errorInfo);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            ErrorInfo errorInfo = new ErrorInfo();
            // A SocketTimeoutException gets error.client.socket_timeout. Every other IOException,
            // such as a failed host lookup or an unreadable body, gets error.client.timeout.
            if (e instanceof SocketTimeoutException) {
                errorInfo.setUrl(url);
                errorInfo.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                    errorInfo.setMessage("socket_timeout");
                } else {
                    errorInfo.setMessage("网络连接请求超时");
                }
                baseParser.setHash(errorInfo);
            } else {
                errorInfo.setUrl(url);
                errorInfo.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                    errorInfo.setMessage("connectionless network service");
                } else {
                    errorInfo.setMessage("网络不通，请设置后尝试手动刷新");
                }
                baseParser.setHash(errorInfo);
            }
        } catch (SAXException e) {
            // Malformed XML, or a handler that throws, ends here as error.client.parser. The
            // handler may already have filled in part of its data before the failure.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setUrl(url);
            errorInfo.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase())) {
                errorInfo.setMessage("SAX error");
            } else {
                errorInfo.setMessage("SAX未知错误");
            }
            baseParser.setHash(errorInfo);
        } catch (ParserConfigurationException e) {
        } catch (FactoryConfigurationError e) {

        }
    }

    /**
     * Copies the stream into memory in 30 KB chunks. It returns null on an IOException or
     * OutOfMemoryError, and closes both streams in every case, so callers must not reuse inStream.
     */
    private byte[] readInStream(InputStream inStream) {
        ByteArrayOutputStream outStream = null;
        int len = -1;
        try {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 30];
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();

            return data;
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
        return null;

    }

    /**
     * Takes effect on the next request, because the interceptor reads the static fields each time.
     * Setting username to null stops Basic auth and makes getNetwork reload it from preferences.
     */
    public static void setUsername(String username) {
        Network.username = username;
    }

    public static void setPassword(String password) {
        Network.password = password;
    }

    public static boolean wapIf() {
        boolean is_wap = false;
        if (defaultHttpClient == null || conManager == null) {
            return is_wap;
        }
        is_ctwap = false;
        String proxyHost = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        // With no active network, a system proxy is still taken up exactly as in the mobile branch
        // below.
        if (conManager.getActiveNetworkInfo() == null) {
            if (proxyHost == null) {
                ctWAPProxy = null;
            } else {
                CMWAP_GATEWAY = proxyHost;
                CMWAP_GATEWAY_PORT = proxyPort;
                if ("10.0.0.200".equals(CMWAP_GATEWAY)) {
                    // 电信wap
                    if (ctWAPProxy == null) {
                        // The proxy is installed only while ctWAPProxy is null, so repeated calls
                        // do not set it again. The port is whatever Proxy.getDefaultPort returned.
                        ctWAPProxy = new HttpHost(CMWAP_GATEWAY,
                                CMWAP_GATEWAY_PORT);
                        if (defaultHttpClient.getParams() != null
                                && ConnRoutePNames.DEFAULT_PROXY != null) {
                            defaultHttpClient.getParams().setParameter(
                                    ConnRoutePNames.DEFAULT_PROXY,
                                    ctWAPProxy);
                        }
                    }
                    is_ctwap = true;
                } else {
                    ctWAPProxy = null;
                    is_wap = true;
                }
            }
        } else {
            String extraInfo = null;
            // The network's extra info is copied to apnString when present. The WIFI branch then
            // replaces it with "WIFI".
            if ((extraInfo = conManager.getActiveNetworkInfo()
                    .getExtraInfo()) != null) { // 得到移动电话的apn
                apnString = extraInfo;
            }
            NetworkInfo ni = conManager.getActiveNetworkInfo();
            if (ni != null) {
                // On WIFI the default proxy is removed so requests go direct. Only this branch
                // removes DEFAULT_PROXY from the client's parameters.
                if ("WIFI".equalsIgnoreCase(ni.getTypeName())) {
                    if (defaultHttpClient.getParams() != null
                            && ConnRoutePNames.DEFAULT_PROXY != null) {
                        defaultHttpClient.getParams().removeParameter(
                                ConnRoutePNames.DEFAULT_PROXY);
                    }
                    ctWAPProxy = null;
                    apnString = "WIFI";
                    nowNetworkType = 1;
                } else {
                    // A mobile network with no system proxy clears only ctWAPProxy and returns
                    // false.
                    if (proxyHost == null) {
                        ctWAPProxy = null;
                    } else {
                        CMWAP_GATEWAY = proxyHost;
                        CMWAP_GATEWAY_PORT = proxyPort;

                        if ("10.0.0.200".equals(CMWAP_GATEWAY)) {
                            // 电信wap
                            if (ctWAPProxy == null) {
                                ctWAPProxy = new HttpHost(CMWAP_GATEWAY,
                                        CMWAP_GATEWAY_PORT);
                                if (defaultHttpClient.getParams() != null
                                        && ConnRoutePNames.DEFAULT_PROXY != null) {
                                    defaultHttpClient
                                            .getParams()
                                            .setParameter(
                                                    ConnRoutePNames.DEFAULT_PROXY,
                                                    ctWAPProxy);
                                }
                            }
                            is_ctwap = true;
                        } else {
                            ctWAPProxy = null;
                            is_wap = true;
                        }
                    }

                }
            }
        }
        return is_wap;
    }

    /** Posts the form and parses the XML answer as httpGetUpdate does. */
    public void httpPostUpdate(String url, List<NameValuePair> params,
            BaseParser baseParser, Context context) {
        // Encodes params as a UTF-8 url-encoded form. Unlike httpGetUpdate, it has no empty-URL
        // check and no gateway rewrite.
        url = ServerSetting.rewrite(url);
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        execute(post, url, baseParser);
    }

    /**
     * Posts the fields and the file data as multipart/form-data (the file under fieldName) and
     * parses the XML answer.
     */
    public void httpPostMultiPart(String url, Map<String, String> params,
            byte[] data, String fileName, BaseParser baseParser, String fieldName) {
        // Wraps the single byte array in a one-element list and hands it to the list overload.
        httpPostMultiPart(url, params, Collections.singletonList(data), fileName, baseParser, fieldName);
    }

    /** As above, with each file of the list under the same field name. */
    public void httpPostMultiPart(String url, Map<String, String> params,
            List<byte[]> files, String fileName, BaseParser baseParser, String fieldName) {
        // The boundary comes from the clock, for example "----ssf12345". Each field becomes
        // "--boundary", a Content-Disposition line with its name, an empty line, the value and
        // CRLF. Every file part carries the same fileName and Content-Type image/jpeg.
        // "--boundary--" closes the body, which is built entirely in memory.
        url = ServerSetting.rewrite(url);
        String boundary = "----ssf" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n")
                        .getBytes("UTF-8"));
            }
            for (byte[] data : files) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + fieldName + "\"; filename=\"" + fileName
                        + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                body.write(data);
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
        }
        HttpPost post = new HttpPost(url);
        // The Content-Type is set by hand because ByteArrayEntity carries no type, and the server
        // needs the boundary to split the parts.
        post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        post.setEntity(new ByteArrayEntity(body.toByteArray()));
        execute(post, url, baseParser);
    }

    /** The body of a page as text, or null when it cannot be read. */
    public String httpGetUpdateString(String url) {
        try {
            // There is no status check, so the body of an error page is returned as well.
            // EntityUtils uses the charset from the Content-Type and falls back to UTF-8. No
            // gateway rewrite is applied.
            HttpResponse response = defaultHttpClient.execute(new HttpGet(ServerSetting.rewrite(url)));
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Shows the download's progress in a notification that leads back to the download screen. */
    public void Notifi() {
        // On Android 8 and later, the channel is created on every call; creating a channel that
        // already exists changes nothing.
        NotificationManager manager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("download",
                    appContext.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open = PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, DownloadActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The title prefers success, then failure, then "downloading". The notification stays
        // ongoing, and cannot be swiped away, until one of the two end flags is set.
        boolean done = DownloadActivity.downloadSucceeded || DownloadActivity.downloadFailed;
        manager.notify(DOWNLOAD_NOTIFICATION, new NotificationCompat.Builder(appContext, "download")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appContext.getString(DownloadActivity.downloadSucceeded
                        ? R.string.download_succeed : DownloadActivity.downloadFailed
                        ? R.string.download_failed : R.string.downloading))
                .setProgress(100, DownloadActivity.progress, false)
                .setOngoing(!done)
                .setContentIntent(open)
                .build());
        notifying = true;
    }

    public void cancelNotification(Context context) {
        // Cleared before cancelling, so later progress messages stop posting the notification
        // again.
        notifying = false;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(DOWNLOAD_NOTIFICATION);
    }

    /**
     * Downloads the new version (execute(url, context, handler)) to shaishufang/cache/ktemp.kpg
     * on the external storage. Each chunk sends the handler a message: what the total size,
     * arg1 the percent, arg2 the bytes read; the last one follows the download's end, which
     * DownloadActivity's flags tell.
     */
    public class DownloadNewVersion extends AsyncTask<Object, Integer, Boolean> {
        /**
         * This value is replaced by params[2] when the task runs, so the handler passed to execute
         * wins over setHandler.
         */
        private Handler handler;
        /**
         * volatile because myCancel runs on another thread than the download loop that reads it.
         */
        private volatile boolean cancelled;
        /**
         * Written on the background thread and read by send on the UI thread, as message.what and
         * arg2.
         */
        private int total, read;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void myCancel() {
            cancelled = true;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            handler = (Handler) params[2];
            File file = new File(Environment.getExternalStorageDirectory(), "shaishufang/cache/ktemp.kpg");
            // Creates the cache folders if needed. The result of mkdirs is not checked, and a
            // failure shows up when the FileOutputStream is opened.
            file.getParentFile().mkdirs();
            InputStream in = null;
            OutputStream out = null;
            try {
                HttpResponse response = defaultHttpClient.execute(
                        new HttpGet(ServerSetting.rewrite((String) params[0])));
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                // getContentLength gives -1 when the size is unknown, and the percent then stays
                // 0. The long product keeps read*100 from overflowing: 500,000 bytes of 2,000,000
                // gives 50,000,000 / 2,000,000 = 25.
                total = (int) response.getEntity().getContentLength();
                in = response.getEntity().getContent();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8 * 1024];
                // cancelled is checked after each read, so a cancel stops the download within one
                // 8 KB chunk. The file written so far is left on disk.
                for (int len = in.read(buffer); len != -1 && !cancelled; len = in.read(buffer)) {
                    out.write(buffer, 0, len);
                    read += len;
                    publishProgress(total > 0 ? (int) (read * 100L / total) : 0);
                }
                // A cancelled download counts as failed.
                return !cancelled;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... percent) {
            // Runs on the UI thread for each percent that doInBackground published.
            send(percent[0]);
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            // The flags are set before send, so Notifi shows the final title. A failure keeps the
            // last percent reached instead of showing 100.
            DownloadActivity.downloadSucceeded = succeeded;
            DownloadActivity.downloadFailed = !succeeded;
            send(succeeded ? 100 : DownloadActivity.progress);
        }

        /**
         * Stores the percent for DownloadActivity, then sends the handler a message with what =
         * total, arg1 = percent and arg2 = read.
         */
        private void send(int percent) {
            DownloadActivity.progress = percent;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(total, percent, read));
            }
            if (notifying) {
                Notifi();
            }
        }
    }
}
