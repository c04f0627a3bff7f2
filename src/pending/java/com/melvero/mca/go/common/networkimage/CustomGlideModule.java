package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.engine.b.f;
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

public class CustomGlideModule extends com.bumptech.glide.c.a_2 {

    private static final String TAG = "CustomGlideModule";

    @Override
    public final void a(Context context, d_2 builder) {
        // 1024 * 1024 * 20 = 20,971,520 bytes, stored under the name "image-cache".
        builder.h = new f(context,"image-cache", 1024 * 1024 * 20);
        builder.k = 3;
    }

    @Override
    public final void a(Context context, com.bumptech.glide.c_2 glide, Registry registry) {
        final OkHttpClient.Builder build = new OkHttpClient.Builder();

        CookieManager manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        build.cookieJar(new JavaNetCookieJar(manager));
        // This makes the manager the default for the whole process, not only for this client.
        CookieHandler.setDefault(manager);

        // Keeps at most 10 idle connections, and each is dropped after 100 ms idle.
        build.connectionPool(new ConnectionPool(10, 100, TimeUnit.MILLISECONDS));
        build.followRedirects(true);
        build.followSslRedirects(true);
        build.retryOnConnectionFailure(true);

        // As a network interceptor it also runs on each redirect hop, so every hop carries the
        // replaced header.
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


        // Changes made to the builder after this point do not reach the client.
        OkHttpClient client = build.build();

        glide.c.b(g.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.c_2.a_2(client));
    }
}
