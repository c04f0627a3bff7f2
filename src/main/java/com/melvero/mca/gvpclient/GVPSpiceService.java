package com.melvero.mca.gvpclient;

import android.app.Application;
import android.os.Build;

import com.melvero.mca.gvpclient.request.OkHttpSpiceRequest;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The RoboSpice service that runs the GVP requests: it gives each request the shared OkHttp
 * client and keeps the answers of cached requests in memory.
 */
public class GVPSpiceService extends SpiceService {

    private static final LruCache<Object, CacheItem<Object>> CACHE = new LruCache<>(256);
    private static OkHttpClient httpClient;

    /** Answers kept under their request's cache key, whatever the request class. */
    private static final class MemoryPersister extends LruCacheObjectPersister<Object> {
        MemoryPersister() {
            super(Object.class, CACHE);
        }

        @Override
        public boolean canHandleClass(Class<?> clazz) {
            return true;
        }
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new MemoryPersister());
        return cacheManager;
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest<?>) request.getSpiceRequest()).httpClient = getHttpClient();
        }
        super.addRequest(request, listRequestListener);
    }

    static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /** Drops every cached answer. */
    public static void clearCache() {
        CACHE.evictAll();
    }

    /** "Android &lt;release&gt; &lt;device&gt;", the device as the GVP configuration names it. */
    public static String getUserAgent() {
        GvpConfiguration configuration = GVPClient.getConfiguration();
        String device = configuration != null ? configuration.getUserAgent() : Build.MODEL;
        return "Android " + Build.VERSION.RELEASE + " " + device;
    }
}
