package com.melvero.mca.go.player.playback;

import static org.junit.Assert.assertTrue;

import com.melvero.mca.gvpclient.model.MediaUrl;

import org.junit.Test;

import java.util.Arrays;

/**
 * The check the VoD player makes on the media URLs the server sends before it plays them.
 */
public class PlaybackTrackUtilsTest {

    @Test
    public void aListWithAnEntryWithoutUrlCountsAsHavingNoUrls() {
        MediaUrl missing = new MediaUrl();
        MediaUrl present = new MediaUrl();
        present.url = "http://cdn/pelicula/Manifest";
        assertTrue(PlaybackTrackUtils.hasNoUrls(Arrays.asList(missing, present)));
    }
}
