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
     * Only the first call's baseUrl is used. Later calls return the same client whatever URL they
     * pass.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        if (instance == null) {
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
            // Connectivity is checked once per request, and the same result picks both the
            // request's cache rule and the rewritten response header.
            Request request = chain.request();
            boolean connected = NetworkReceiver.isConnected();
            request = connected ? request.e().cacheControl(CacheControl.a).a() : request.e().cacheControl(CacheControl.b).a();
            Response response = chain.proceed(request);
            if (connected) {
                //设置有网络读请求缓存60s无网络时用缓存的数据
                int maxAge = 60;
                return response.i()
                        .b("Pragma")
                        .a("Cache-Control", "public, max-age=" + maxAge)
                        .a();
            } else {
                // 60 * 60 * 24 * 7 = 604800 seconds, so cached data up to seven days old can still
                // be served offline.
                int maxStale = 60 * 60 * 24 * 7;
                return response.i()
                        .b("Pragma")
                        .a("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .a();
            }
        };
        // All three timeouts are 60 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                //超时设置 60秒
                .a(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                //添加拦截器
                .a(loggingInterceptor)
                .a(chain -> {
                    // Rebuilds the URL from the original request and adds fmt=json to every
                    // request.
                    Request original = chain.request();
                    HttpUrl.Builder baseUrlBuilder = original.a().o()
                            .a(original.a().b())
                            .d(original.a().f())
                            //通用参数
                            .a("fmt", "json")
                            ;
                    //拼接token
                    String AUTHORIZAITON = PreferenceUtils.getString2(PreferenceKey.AUTHORIZATION, "");
                    // When nothing is stored, an empty string is sent, so these headers are always
                    // present, possibly empty.
                    String X_KAI_CLIENT = PreferenceUtils.getString2(PreferenceKey.X_Kai_Client, "");
                    SSFLog.e("X_Kai_Client", X_KAI_CLIENT);
                    Request request = original.e()
                            .a("Authorization", AUTHORIZAITON)
                            .a("X-Kai-Client", X_KAI_CLIENT)
                            .a(original.b(), original.d())
                            .a(baseUrlBuilder.c())
                            .a();
                    // This interceptor is added before the cache interceptor, so the headers and
                    // the fmt parameter are already on the request when cache handling runs.
                    return chain.proceed(request);
                })
                //设置缓存路径
                .cache(cache)
                .a(cacheInterceptor)
                .b(cacheInterceptor)
                .a();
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

    public <T> T create2(final Class<T> service) {
        return retrofit.create(service);
    }

}
