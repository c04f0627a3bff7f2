/*
 * Serves a short subtitle body from a local JDK HttpServer and checks that FileUtils.downloadFile
 * writes it to the target path even when a ".tmp" sibling already exists. The TemporaryFolder rule
 * gives each run its own directory. The server is stopped in finally, so a failed assertion does
 * not leave it listening.
 */
package com.melvero.mca.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Downloading a subtitle file to the cache, as the player's DOWNLOAD_SRT operation does. */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 20000)
    public void aTemporaryFileLeftByAKilledDownloadIsOverwritten() throws Exception {
        byte[] body = "1\n00:00:01,000 --> 00:00:02,000\nHola\n".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; the real one is read back through getAddress()
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            File saved = new File(folder.getRoot(), "sub.srt");
            File leftover = new File(saved.getPath() + ".tmp");
            Files.write(leftover.toPath(), "1\n00:00".getBytes(StandardCharsets.UTF_8));
            // The leftover holds a cut-off cue and is backdated by 60000 ms; only a file replaced
            // in full matches the body below, since kept or appended content would not.
            leftover.setLastModified(System.currentTimeMillis() - 60000);

            assertTrue(FileUtils.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/sub.srt", saved.getPath()));
            assertEquals(new String(body, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
