/*
 * Builds the shared Retrofit instance that create2 uses to turn an API interface into a proxy,
 * creating it once in getInstance with double-checked locking. Each request passes through an
 * OkHttp client whose interceptors rewrite the URL, add fmt=json and auth headers, and choose
 * network or cache by NetworkReceiver.isConnected().
 */
package com.quarivio.client.shaishufang.myhttp;

import com.google.gson.GsonBuilder;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitClient {
    private static RetrofitClient instance;

    /**
     * Only the first call's baseUrl is used; later calls get the existing client whatever URL they
     * pass.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two clients.
            synchronized (RetrofitClient.class) {
                if (instance == null) instance = new RetrofitClient(baseUrl);
            }
        }
        return instance;
    }

    private Retrofit retrofit;

    private RetrofitClient(String baseUrl) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        //缓存设置路径
        File cacheFile = new File(SSFApplication.instance.getCacheDir(), "response");
        //最大缓存10M
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        //设置Cache的拦截器
        Interceptor cacheInterceptor = chain -> {
            Request request = chain.request();
            boolean connected = NetworkReceiver.isConnected();
            // Online, FORCE_NETWORK makes the request skip the cache; offline, FORCE_CACHE makes
            // OkHttp answer only from the disk cache, failing when nothing usable is stored.
            request = connected ? request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build() : request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            Response response = chain.proceed(request);
            if (connected) {
                //设置有网络读请求缓存60s无网络时用缓存的数据
                int maxAge = 60;
                // Replacing Cache-Control with max-age=60 lets the cache treat an online response
                // as fresh for 60 seconds, whatever header the server sent.
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 60*60*24*7 = 604800 seconds, so while offline, cached responses up to seven days
                // stale may be served.
                int maxStale = 60 * 60 * 24 * 7;
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        };
        // Application interceptors run in the order added: logging, then URL and header rewriting,
        // then caching, so the cache rules see the rewritten request. Added again as a network
        // interceptor, the cache interceptor runs between the cache and the server, so its
        // Cache-Control header is what the cache stores.
        OkHttpClient client = new OkHttpClient.Builder()
                //超时设置 60秒
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                //添加拦截器
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    // Rebuilds the URL from the original request, on the server of the server
                    // setting, and adds fmt=json to every request.
                    Request original = chain.request();
                    HttpUrl url = HttpUrl.get(ServerSetting.rewrite(original.url().toString()));
                    HttpUrl.Builder baseUrlBuilder = url.newBuilder()
                            .scheme(url.scheme())
                            .host(url.host())
                            //通用参数
                            .addQueryParameter("fmt", "json")
                            ;
                    //拼接token
                    String AUTHORIZAITON = PreferenceUtils.getString2(PreferenceKey.AUTHORIZATION, "");
                    String X_KAI_CLIENT = PreferenceUtils.getString2(PreferenceKey.X_Kai_Client, "");
                    SSFLog.e("X_Kai_Client", X_KAI_CLIENT);
                    // header() replaces any existing Authorization or X-Kai-Client value; method
                    // and body are copied over, so only the URL and these headers change.
                    Request request = original.newBuilder()
                            .header("Authorization", AUTHORIZAITON)
                            .header("X-Kai-Client", X_KAI_CLIENT)
                            .method(original.method(), original.body())
                            .url(baseUrlBuilder.build())
                            .build();
                    return chain.proceed(request);
                })
                //设置缓存路径
                .cache(cache)
                .addInterceptor(cacheInterceptor)
                .addNetworkInterceptor(cacheInterceptor)
                .build();
        //retrofit
        retrofit = new Retrofit.Builder()
                //设置Client
                .client(client)
                //设置域名
                .baseUrl(baseUrl)
                //设置gson数据转化
                .addConverterFactory(com.quarivio.client.shaishufang.myhttp.GsonConverterFactory.create(new GsonBuilder().create()))
                //添加RxJava转换支持
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

    }

    /**
     * Each method of the returned proxy runs through the client, converter and RxJava adapter
     * built in the constructor.
     */
    public <T> T create2(final Class<T> service) {
        return retrofit.create(service);
    }

}
