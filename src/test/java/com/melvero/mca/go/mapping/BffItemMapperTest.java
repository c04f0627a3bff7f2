/*
 * Parses a BFF episode from JSON with Jackson's Kotlin-module mapper, maps it together with a
 * download record into a ContentItem, and checks the item's fields, its main media, its trailer
 * and its subtitle. Each test runs between KoinStarter.start on the Robolectric application and
 * KoinStarter.stop.
 */
package com.melvero.mca.go.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.module.kotlin.ExtensionsKt;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.gvpclient.KoinStarter;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.ItemType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A content of the BFF detail becomes the item the player plays and the downloads keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BffItemMapperTest {

    /**
     * Every asserted value comes from this JSON, which holds one landscape image, two device
     * types, one playback media with two audio codes, one subtitle and one trailer.
     */
    private static final String EPISODE = "{\"pid\":\"EPI3101\",\"title\":\"El regreso\",\"duration\":2700,"
            + "\"commercializationType\":1,\"distributor\":\"Andes Films\",\"deviceTypes\":[\"501\",\"601\"],"
            + "\"ageRating\":{\"pid\":\"AGR24\",\"code\":\"14\",\"age\":14,\"image\":{\"type\":\"icon\",\"url\":\"http://127.0.0.1/14.png\"}},"
            + "\"image\":{\"type\":\"landscape_cover\",\"url\":\"http://127.0.0.1/land.jpg\"},"
            + "\"playback\":{\"transparentProvider\":0,\"audioIsoCodes\":[\"es\",\"en\"],"
            + "\"medias\":[{\"pid\":\"MED77\",\"url\":\"http://127.0.0.1/77.mpd\",\"quality\":2}],"
            + "\"subtitles\":[{\"pid\":\"SUB5\",\"contentType\":\"vtt\",\"isoLanguageCode\":\"es\",\"url\":\"http://127.0.0.1/5.vtt\"}],"
            + "\"defaultLanguageOrders\":\"spa,eng|spa\",\"closingCreditsStartTime\":2600},"
            + "\"trailers\":[{\"pid\":\"MED78\",\"url\":\"http://127.0.0.1/78.mpd\"}]}";

    @Before
    public void startKoin() {
        KoinStarter.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopKoin() {
        KoinStarter.stop();
    }

    @Test
    public void episodeIsMappedToThePlayableAndDownloadableItem() throws Exception {
        // The Java code reaches the Kotlin top-level jacksonObjectMapper through its file class,
        // ExtensionsKt.
        BFFVoDItem bff = ExtensionsKt.jacksonObjectMapper().readValue(EPISODE, BFFVoDItem.class);
        DownloadItemInfo download = new DownloadItemInfo("ux", "track");

        ContentItem item = BffItemMapper.toPlayableItem(bff, download);

        // Ids are the digits of the pids. "EPI3101" gives 3101, "AGR24" gives 24 and "MED77" gives
        // 77.
        assertEquals(3101L, item.id);
        assertEquals(MovieType.EPISODE, item.movieType);
        assertEquals(ItemType.EPI, item.itemType);
        // The JSON's commercializationType 1 is expected as SVOD.
        assertEquals(CommercializationType.SVOD, item.commercializationType);
        assertEquals("14", item.ageRating.code);
        assertEquals(24L, item.ageRating.id);
        // The only image given is a landscape_cover, so it fills the landscape URL and the cover
        // URL stays null.
        assertEquals("http://127.0.0.1/land.jpg", item.landscapeImageUrl);
        assertNull(item.coverImageUrl);
        assertEquals("Andes Films", item.distributor.title);
        // The device types ["501","601"] are joined with a comma, and supportsDevice finds 601 in
        // them.
        assertEquals("501,601", item.deviceTypesIsPlayback);
        assertTrue(item.supportsDevice("601"));
        assertEquals(2600, item.closingCreditsStartTime);
        // From "spa,eng|spa", the first order's audio is the text before the bar.
        assertEquals("spa,eng", item.defaultLanguageOrders.get(0).audio);
        // assertSame checks that the item holds the very download record that was passed in.
        assertSame(download, item.download);

        // The main media is MED77, typed MOVIE. Its languages follow audioIsoCodes in order, so
        // index 1 is "en".
        Media media = item.getMedia();
        assertEquals(77L, media.id);
        assertEquals(MediaType.MOVIE.value(), media.type);
        assertEquals("http://127.0.0.1/77.mpd", media.mediaUrl.url);
        assertEquals(2, media.languages.size());
        assertEquals("en", media.languages.get(1).isoCode);
        // The trailer lies outside the playback block and is expected to carry no languages.
        assertEquals(MediaType.TRAILER.value(), item.getMediaList(MediaType.TRAILER).get(0).type);
        assertTrue(item.getMediaList(MediaType.TRAILER).get(0).languages.isEmpty());
        // The subtitle's language is taken from SUB5's isoLanguageCode.
        assertEquals("es", item.subtitles.get(0).language.isoCode);
    }
}
