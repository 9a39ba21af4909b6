// Working replacement for ProgressManager (me.jessyan.progressmanager), which no registry serves:
// an OkHttp interceptor counts the bytes read from each response body and reports them, on the
// main thread, to the listeners added for the request's URL.
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    /**
     * A plain HashMap with nothing ever removed, so listeners stay for the life of the process,
     * whereas the library keys them in a WeakHashMap.
     */
    private final Map<String, List<ProgressListener>> responseListeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                String url = chain.request().url().toString();
                if (response.body() == null) {
                    return response;
                }
                return response.newBuilder().body(new CountingBody(response.body(), url)).build();
            }
        });
    }

    public synchronized void addResponseListener(String url, ProgressListener listener) {
        List<ProgressListener> list = responseListeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            responseListeners.put(url, list);
        }
        list.add(listener);
    }

    private synchronized List<ProgressListener> listenersOf(String url) {
        List<ProgressListener> list = responseListeners.get(url);
        return list == null ? new ArrayList<ProgressListener>() : new ArrayList<>(list);
    }

    private class CountingBody extends ResponseBody {
        private final ResponseBody body;
        private final String url;
        private final ProgressInfo info = new ProgressInfo(System.currentTimeMillis());
        private BufferedSource source;

        CountingBody(ResponseBody body, String url) {
            this.body = body;
            this.url = url;
            info.setContentLength(body.contentLength());
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read;
                        try {
                            read = super.read(sink, byteCount);
                        } catch (final IOException e) {
                            for (final ProgressListener l : listenersOf(url)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onError(info.getId(), e);
                                    }
                                });
                            }
                            throw e;
                        }
                        if (read > 0) {
                            info.setCurrentbytes(info.getCurrentbytes() + read);
                        }
                        final long current = info.getCurrentbytes();
                        // Every read posts an update to each listener, whereas the library sends
                        // at most one per refresh interval.
                        for (final ProgressListener l : listenersOf(url)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressInfo snapshot = new ProgressInfo(info.getId());
                                    snapshot.setContentLength(info.getContentLength());
                                    snapshot.setCurrentbytes(current);
                                    l.onProgress(snapshot);
                                }
                            });
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
