/*
 * Configures Glide for the whole app: a 20 MB disk cache in the app's internal cache directory,
 * and an OkHttp client with cookie handling and a replaced User-Agent that serves Glide's GlideUrl
 * fetches. Glide calls applyOptions and registerComponents while it initializes, before requests
 * run.
 */
package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.melvero.mca.gvpclient.GVPSpiceService;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CustomGlideModule extends AppGlideModule {

    private static final String TAG = "CustomGlideModule";

    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 1024 * 1024 * 20 = 20,971,520 bytes; "image-cache" names the subdirectory inside the
        // internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,"image-cache", 1024 * 1024 * 20));
        builder.setLogLevel(Log.DEBUG);
    }

    @Override
    public final void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        final OkHttpClient.Builder build = new OkHttpClient.Builder();

        CookieManager manager = new CookieManager();
        // Every cookie is accepted, and the same manager becomes the process-wide default
        // CookieHandler, so other java.net code shares this cookie store with image requests.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        build.cookieJar(new JavaNetCookieJar(manager));
        CookieHandler.setDefault(manager);

        // Keeps at most 10 idle connections, each evicted after 100 ms idle, so sockets are seldom
        // reused between images.
        build.connectionPool(new ConnectionPool(10, 100, TimeUnit.MILLISECONDS));
        build.followRedirects(true);
        build.followSslRedirects(true);
        build.retryOnConnectionFailure(true);

        // A network interceptor runs for each network request, redirect hops included; removing
        // the header before adding it leaves exactly one User-Agent value.
        build.networkInterceptors().add(new Interceptor() {
            @Override
            public final Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: replace the User-Agent header
                Request.Builder requestBuilder = original.newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", GVPSpiceService.getUserAgent());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });


        OkHttpClient client = build.build();

        // Replacing the GlideUrl-to-InputStream loader routes Glide's HTTP fetches through this
        // client instead of its default.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
