/*
 * Checks that an image download goes through the app's own Glide setup. Glide.with must return
 * NetworkRequestManager. A JDK HttpServer on a loopback port serves fixed bytes and records the
 * User-Agent of each request. The download callback arrives asynchronously, so the test polls
 * until the file appears or ten seconds pass. It then compares the file's content with the served
 * bytes and the recorded header with GVPSpiceService's user agent.
 */
package com.melvero.mca.go.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.melvero.mca.go.common.networkimage.NetworkRequestManager;
import com.melvero.mca.gvpclient.GVPSpiceService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Images are fetched through the app's Glide module: its request managers and its OkHttp client,
 * which sends the app's User-Agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideImageLoaderTest {

    /**
     * The body served for every request; the file Glide writes must hold exactly these bytes.
     */
    private static final byte[] IMAGE = "imagen".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the
     * AtomicReference.
     */
    private final AtomicReference<String> userAgent = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress()
        // when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            userAgent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            // Content-Length equals the body's exact size, so the client reads the whole body and
            // no more.
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(IMAGE);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadGoesThroughTheAppsHttpClient() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        assertTrue(Glide.with(context) instanceof NetworkRequestManager);

        AtomicReference<File> downloaded = new AtomicReference<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
        new GlideImageLoader(context).downloadOnly(url, new ImageLoader.Callback<File>() {
            @Override
            public void onResourceReady(File resource) {
                downloaded.set(resource);
            }

            @Override
            public void onCleared() {
            }
        });

        // Idling the paused main looper lets work Glide posted to it run. If the callback never
        // fires, downloaded stays null and the read below throws.
        long deadline = System.currentTimeMillis() + 10_000;
        while (downloaded.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("imagen", new String(Files.readAllBytes(downloaded.get().toPath()), StandardCharsets.UTF_8));
        assertEquals(GVPSpiceService.getUserAgent(), userAgent.get());
    }
}
