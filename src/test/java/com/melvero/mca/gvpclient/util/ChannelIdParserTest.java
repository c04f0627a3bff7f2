/*
 * Checks ChannelIdParser's static helpers: reading numeric ids from pids, building pids and
 * comma-separated lists, splitting language orders, and building sorted, percent-encoded query
 * strings.
 */
package com.melvero.mca.gvpclient.util;

import static org.junit.Assert.assertEquals;

import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.type.MovieType;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pids, id lists and queries as the GVP and ITAAS APIs write them.
 */
public class ChannelIdParserTest {

    @Test
    public void idsAreReadFromPidsAndNumbers() {
        // parseId takes the digits after the letter prefix and stops at a suffix such as _HD; a
        // bare number is read as it stands, and a pid with no digits, or null, gives -1.
        assertEquals(123L, ChannelIdParser.parseId("LCH123"));
        assertEquals(45L, ChannelIdParser.parseId("MOV45_HD"));
        assertEquals(7L, ChannelIdParser.parseId("7"));
        assertEquals(-1L, ChannelIdParser.parseId("LCH"));
        assertEquals(-1L, ChannelIdParser.parseId(null));
        assertEquals(Arrays.asList(1L, 2L), ChannelIdParser.parseChannelIds("GEN1,GEN2"));
        assertEquals("SER12", ChannelIdParser.buildPid(12, MovieType.SERIES));
        // A movie type with no pid prefix gives null rather than a bare number.
        assertEquals(null, ChannelIdParser.buildPid(12, MovieType.UNKNOWN));
    }

    @Test
    public void channelPidListsKeepTheirOrderAndDropRepeatsOnRequest() {
        List<Long> ids = Arrays.asList(5L, 2L, 5L);
        // With true, repeats are dropped and first occurrences keep their order, so 5, 2, 5 gives
        // LCH5 and LCH2; the string form with false keeps all three.
        assertEquals(Arrays.asList("LCH5", "LCH2"), ChannelIdParser.joinPids(ids, true, "LCH"));
        assertEquals("LCH5,LCH2,LCH5", ChannelIdParser.joinPidsWithPrefix(ids, "LCH", false));
        assertEquals(3, ChannelIdParser.split("LCH5,LCH2,LCH5").length);
        // An empty string splits into no entries at all, not one empty entry.
        assertEquals(0, ChannelIdParser.split("").length);
        assertEquals("1,2,3", ChannelIdParser.join(new long[]{1, 2, 3}));
        assertEquals("a|b", ChannelIdParser.join(new String[]{"a", "b"}, "|"));
        // The sort ignores case: after "ca_", "c" comes before "D", so ca_channelmaps leads, while
        // a case-sensitive sort would put the upper-case name first.
        assertEquals("ca_channelmaps,CA_DeviceTypes_IsPlayback,pid",
                ChannelIdParser.joinAlphabetical("pid", "ca_channelmaps", "CA_DeviceTypes_IsPlayback"));
    }

    @Test
    public void languageOrdersAreSplitIntoAudioAndSubtitles() {
        // Entries are split on ";" and audio from subtitle on "|", so the second entry, "eng|",
        // has an empty subtitle.
        List<LanguageOrder> orders = ChannelIdParser.parseLanguageOrders("spa,eng|spa;eng|");
        assertEquals(2, orders.size());
        assertEquals("spa,eng", orders.get(0).audio);
        assertEquals("spa", orders.get(0).subtitle);
        assertEquals("", orders.get(1).subtitle);
    }

    @Test
    public void queriesAreSortedAndEncodedAndTheSignatureBaseEncodedOnceMore() {
        Map<String, String> params = new HashMap<>();
        params.put("term", "la casa");
        params.put("b", "x*y");
        params.put("a", "1");
        // Keys are sorted, a space becomes %20 and "*" becomes %2A. normalizedParams encodes the
        // whole string once more, turning "=" into %3D, "&" into %26 and "%" into %25.
        assertEquals("a=1&b=x%2Ay&term=la%20casa", ChannelIdParser.toQueryString(params));
        assertEquals("a%3D1%26b%3Dx%252Ay%26term%3Dla%2520casa", ChannelIdParser.normalizedParams(params));
    }
}
