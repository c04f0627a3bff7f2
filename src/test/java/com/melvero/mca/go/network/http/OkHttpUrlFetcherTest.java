/*
 * Checks that OkHttpUrlFetcher.fetch, given a MockWebServer that answers 400 with a JSON body,
 * throws IOException instead of returning that body.
 */
package com.melvero.mca.go.network.http;

import static org.junit.Assert.fail;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

/** Fetching the string bundle's files, as I18nManager does. */
public class OkHttpUrlFetcherTest {

    @Test
    public void aBadRequestIsAFailureNotABody() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"bad request\"}"));
        server.start();
        try {
            new OkHttpUrlFetcher().fetch(server.url("/i18n/version.json").toString());
            fail("a 400 answer was returned as the body");
        } catch (IOException expected) {
        } finally {
            // Runs in finally, so the server also shuts down when fail raises its AssertionError,
            // which the IOException catch does not take.
            server.shutdown();
        }
    }
}
