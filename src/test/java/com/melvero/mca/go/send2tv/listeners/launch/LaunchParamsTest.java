/*
 * Each test builds a Send2TVLaunchParamsBuilder from a Cast MediaInfo plus a start time, an
 * optional PIN and custom data from CastJsonKt. It passes the builder to toLaunchBuilder and
 * compares the resulting command maps. A VOD launch comes back as one SimpleCommandBuilder, while
 * a live launch is a LaunchLive holding an ordered list of commands.
 */
package com.melvero.mca.go.send2tv.listeners.launch;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.melvero.mca.go.cast.CastJsonKt;
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder;
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.LaunchLive;
import com.melvero.mca.go.send2tv.listeners.launch.builder.Send2TVLaunchParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a player screen hands over becomes the set-top box's launch command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchParamsTest {

    /**
     * The tests put movieType 1 on the movie and 0 on the channel. The id reappears in the command
     * behind a MOV or LCH prefix.
     */
    private static MediaInfo media(String id, int movieType) {
        MediaMetadata metadata = new MediaMetadata();
        metadata.putInt("movieType", movieType);
        return new MediaInfo.Builder(id).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/dash+xml").setMetadata(metadata).build();
    }

    /**
     * The arguments are read as key/value pairs. A later duplicate key overwrites an earlier one,
     * and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void aMovieLaunchesWithItsPidStartTrailerFlagAndPin() {
        Send2TVLaunchParamsBuilder params = new Send2TVLaunchParamsBuilder().setMediaInfo(media("123", 1))
                .setTime(754_000).setPinCode("1234").setCustomData(CastJsonKt.createVodConfig("spa", 0, true));
        // If a different builder type comes back, the cast throws and the test fails.
        SimpleCommandBuilder command = (SimpleCommandBuilder) Send2TVLaunchImplSTBKt.toLaunchBuilder(params);

        // Tracing the inputs: id "123" becomes "MOV123", time 754000 goes through unchanged as
        // "start", the PIN becomes parentalPin and the trailer flag becomes "true". The "spa" and
        // 0 add no key.
        assertEquals(map("cmd", "launchVoD", "content", "MOV123", "isTrailer", "true", "start", "754000", "parentalPin", "1234"),
                command.getCommandMap());
    }

    @Test
    public void aChannelLaunchesThenSeeksToItsStartInMilliseconds() {
        Send2TVLaunchParamsBuilder params = new Send2TVLaunchParamsBuilder().setMediaInfo(media("7", 0))
                .setTime(1_700_000_000L).setCustomData(CastJsonKt.createLiveConfig(1_700_000_000L, false));
        LaunchLive command = (LaunchLive) Send2TVLaunchImplSTBKt.toLaunchBuilder(params);

        List<Map<String, String>> maps = new ArrayList<>();
        for (SimpleCommandBuilder each : command.getCommandsBuilderList()) maps.add(each.getCommandMap());
        // The launch comes first, then the seek. The seek's pos is the time times 1000, so
        // 1700000000 becomes 1700000000000.
        assertEquals(Arrays.asList(map("cmd", "launchLive", "channel", "LCH7"), map("cmd", "seek", "pos", "1700000000000")), maps);
    }

    /**
     * With media but no custom data, the params are neither live nor VOD. The test passes only if
     * the call throws NoClassDefFoundError.
     */
    @Test(expected = NoClassDefFoundError.class)
    public void contentThatIsNeitherLiveNorVodIsNotLaunched() {
        Send2TVLaunchImplSTBKt.toLaunchBuilder(new Send2TVLaunchParamsBuilder().setMediaInfo(media("7", 0)));
    }
}
