package com.melvero.mca.gvpclient.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Product;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasSortType;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.SortOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ids and lists as the GVP and ITAAS APIs write them: a pid is a type prefix and the numeric id
 * ("LCH123" is live channel 123), lists travel as one comma separated value, and queries are
 * "key=value" pairs joined by '&'.
 */
public final class ChannelIdParser {
    private static final String TAG = "ChannelIdParser";
    public static final String SEPARATOR = ",";
    /** Prefix of live channel pids. */
    public static final String CHANNEL_PREFIX = "LCH";

    private ChannelIdParser() {
    }

    //region ids and pids

    /**
     * The numeric id of a pid or of a plain number: the first run of digits, so "LCH123",
     * "123" and "MOV123_HD" all give 123. Null, empty or digit-less text gives -1.
     */
    public static long parseId(String pid) {
        if (pid == null) {
            return -1L;
        }
        int start = 0;
        while (start < pid.length() && !Character.isDigit(pid.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < pid.length() && Character.isDigit(pid.charAt(end))) {
            end++;
        }
        if (start == end) {
            return -1L;
        }
        try {
            return Long.parseLong(pid.substring(start, end));
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static long parse(String pid) {
        return parseId(pid);
    }

    public static long parseChannelId(String pid) {
        return parseId(pid);
    }

    public static long getIdFromPid(String pid) {
        return parseId(pid);
    }

    public static long parseLong(String value) {
        return parseId(value);
    }

    public static long toChannelId(String channelPid) {
        return parseId(channelPid);
    }

    public static List<Long> parseChannelIds(List<String> pids) {
        List<Long> ids = new ArrayList<>();
        if (pids != null) {
            for (String pid : pids) {
                ids.add(parseId(pid));
            }
        }
        return ids;
    }

    /** The ids of a comma separated list of pids. */
    public static List<Long> parseChannelIds(String pids) {
        return parseChannelIds(Arrays.asList(split(pids)));
    }

    /** The numeric ids of the given pids, as text ("GEN12" gives "12"). */
    public static List<String> normalize(List<String> pids) {
        List<String> ids = new ArrayList<>();
        if (pids != null) {
            for (String pid : pids) {
                ids.add(String.valueOf(parseId(pid)));
            }
        }
        return ids;
    }

    /** The live channel pid of a channel id: 123 gives "LCH123". */
    public static String toPid(long channelId) {
        return CHANNEL_PREFIX + channelId;
    }

    public static String format(long channelId) {
        return toPid(channelId);
    }

    public static String formatChannelId(long channelId) {
        return toPid(channelId);
    }

    /** The pid of a content of the given kind: (12, SERIES) gives "SER12"; UNKNOWN gives null. */
    public static String buildPid(long id, MovieType type) {
        String prefix = pidPrefix(type);
        return prefix == null ? null : prefix + id;
    }

    public static String formatContentId(long id, MovieType type) {
        return buildPid(id, type);
    }

    private static String pidPrefix(MovieType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case MOVIE: return "MOV";
            case SERIES: return "SER";
            case SEASON: return "SEA";
            case EPISODE: return "EPI";
            default: return null;
        }
    }

    /** Ids of a comma separated list of pids or numbers; null gives null. */
    public static List<Long> parseIdList(String values) {
        if (values == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (String value : split(values)) {
            ids.add(parseId(value));
        }
        return ids;
    }

    /** The device types of a list as one comma separated value; null gives null. */
    public static String parseDeviceTypes(List<String> deviceTypes) {
        return deviceTypes == null ? null : joinWithSeparator(deviceTypes, SEPARATOR);
    }

    /**
     * Language orders written as "audio|subtitle" pairs separated by ';', each side a comma
     * separated list of codes: "spa,eng|spa;eng|" gives two orders. Null or empty gives none.
     */
    public static List<LanguageOrder> parseLanguageOrders(String orders) {
        List<LanguageOrder> result = new ArrayList<>();
        if (orders != null && !orders.isEmpty()) {
            for (String order : orders.split(";")) {
                String[] sides = order.split("\\|", -1);
                result.add(new LanguageOrder(sides[0], sides.length > 1 ? sides[1] : ""));
            }
        }
        return result;
    }

    public static List<String> formatIds(List<Long> ids) {
        List<String> values = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                values.add(String.valueOf(id));
            }
        }
        return values;
    }

    /** Each id with the prefix: ([1, 2], "LCH") gives [LCH1, LCH2]; with distinct, once each. */
    public static List<String> joinPids(List<Long> ids, boolean distinct, String prefix) {
        List<String> pids = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                String pid = prefix + id;
                if (!distinct || !pids.contains(pid)) {
                    pids.add(pid);
                }
            }
        }
        return pids;
    }

    public static List<String> joinIds(List<Long> ids, boolean distinct, String prefix) {
        return joinPids(ids, distinct, prefix);
    }

    /** The pids of joinPids as one value: ([1, 2], "LCH") gives "LCH1,LCH2". */
    public static String joinPidsWithPrefix(List<Long> ids, String prefix, boolean distinct) {
        return joinList(joinPids(ids, distinct, prefix), false);
    }

    /** The values of one comma separated list; null or empty text gives none. */
    public static String[] split(String values) {
        if (values == null || values.isEmpty()) {
            return new String[0];
        }
        return values.split(SEPARATOR);
    }

    //endregion

    //region lists

    /** Values joined by commas; null values are written as "null". */
    public static String join(Object... values) {
        return values == null ? "" : joinList(Arrays.asList(values), false);
    }

    public static String join(String[] values, String separator) {
        return joinWithSeparator(values == null ? null : Arrays.asList(values), separator);
    }

    public static String join(int[] values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int value : values) {
                if (builder.length() > 0) builder.append(SEPARATOR);
                builder.append(value);
            }
        }
        return builder.toString();
    }

    public static String join(long[] values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (long value : values) {
                if (builder.length() > 0) builder.append(SEPARATOR);
                builder.append(value);
            }
        }
        return builder.toString();
    }

    public static String join(Collection<?> values) {
        return joinList(values, false);
    }

    public static String join(Collection<?> values, boolean distinct) {
        return joinList(values, distinct);
    }

    /** Values joined by commas; with distinct, a repeated value is written once. */
    public static String joinList(Collection<?> values, boolean distinct) {
        List<String> texts = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                String text = String.valueOf(value);
                if (!distinct || !texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        return joinWithSeparator(texts, SEPARATOR);
    }

    public static String joinWithSeparator(Collection<?> values, String separator) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (builder.length() > 0) builder.append(separator);
                builder.append(value);
            }
        }
        return builder.toString();
    }

    public static String joinWithSeparator(String[] values, String separator) {
        return joinWithSeparator(values == null ? null : Arrays.asList(values), separator);
    }

    public static String joinArray(String[] values) {
        return joinWithSeparator(values, SEPARATOR);
    }

    public static String joinArrayWithSeparator(String[] values, String separator) {
        return joinWithSeparator(values, separator);
    }

    public static String joinOrderBy(String[] fields) {
        return joinWithSeparator(fields, SEPARATOR);
    }

    public static String joinValues(List<String> values) {
        return joinWithSeparator(values, SEPARATOR);
    }

    /** Genre names (or the values as text) joined by commas; null gives "". */
    public static String joinGenres(Collection<?> genres) {
        List<String> names = new ArrayList<>();
        if (genres != null) {
            for (Object genre : genres) {
                names.add(genre instanceof Genre ? ((Genre) genre).name : String.valueOf(genre));
            }
        }
        return joinWithSeparator(names, SEPARATOR);
    }

    public static String joinDescriptors(List<String> descriptors) {
        return joinWithSeparator(descriptors, SEPARATOR);
    }

    public static String descriptorsToString(List<String> descriptors) {
        return joinWithSeparator(descriptors, SEPARATOR);
    }

    public static String toCategory(String[] categories) {
        return joinWithSeparator(categories, SEPARATOR);
    }

    /** The names sorted case-insensitively and joined, so the same set always gives one text. */
    public static String joinAlphabetical(String... names) {
        List<String> sorted = new ArrayList<>(Arrays.asList(names));
        java.util.Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        return joinWithSeparator(sorted, SEPARATOR);
    }

    //endregion

    //region queries and signing

    /** "key=value" pairs sorted by key and joined by '&', each key and value URL-encoded. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (builder.length() > 0) builder.append('&');
                builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return builder.toString();
    }

    public static String buildQueryString(Map<String, String> params) {
        return toQueryString(params);
    }

    /** The signed parameters, oauth ones included, as the request's query. */
    public static String toHeaderValue(Map<String, String> authParams) {
        return toQueryString(authParams);
    }

    /**
     * The parameter part of an OAuth 1.0 signature base string: the sorted, encoded query,
     * encoded once more as a whole.
     */
    public static String normalizedParams(Map<String, String> params) {
        return encode(toQueryString(params));
    }

    /** Percent-encoding as OAuth wants it: a space is "%20", '*' "%2A" and '~' stays. */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    //endregion

    //region catalogue lists

    /** The orderBy value of a catalogue search: the sort key and its direction ("PublicationDate desc"). */
    public static String buildSortKey(ItaasSortType sortType, SortOrder order) {
        return sortType.value() + " " + order.value();
    }

    /**
     * The offers that include the item and that the user does not hold yet, in the order of the
     * offers; null offers give an empty list.
     */
    public static List<ItaasSubscription> filterSubscriptions(CommercializationItem item, List<Long> subscribedIds, List<ItaasSubscription> offers) {
        List<ItaasSubscription> result = new ArrayList<>();
        List<Long> included = item.getSubscriptions();
        if (offers != null && included != null) {
            for (ItaasSubscription offer : offers) {
                if (offer != null && included.contains(offer.getId()) && !subscribedIds.contains(offer.getId())) {
                    result.add(offer);
                }
            }
        }
        return result;
    }

    /** The user holds one of the subscriptions that include the channel. */
    public static boolean hasSubscription(com.melvero.mca.gvpclient.model.LiveChannel channel, List<Long> subscribedIds) {
        if (channel != null && channel.subscriptions != null) {
            for (Long id : channel.subscriptions) {
                if (subscribedIds.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The offers that include the channel and that the user does not hold yet, in their order. */
    public static List<ItaasSubscription> filterSubscriptions(com.melvero.mca.gvpclient.model.LiveChannel channel, List<Long> subscribedIds, List<ItaasSubscription> offers) {
        List<ItaasSubscription> result = new ArrayList<>();
        if (channel != null && channel.subscriptions != null && offers != null) {
            for (ItaasSubscription offer : offers) {
                if (offer != null && channel.subscriptions.contains(offer.getId()) && !subscribedIds.contains(offer.getId())) {
                    result.add(offer);
                }
            }
        }
        return result;
    }

    /** The rented products of a page as the items the "My TV" lists show. */
    public static List<SimpleItem> toSimpleItems(GVPPaginatedList<Product> products) {
        return products.list == null ? new ArrayList<SimpleItem>() : new ArrayList<SimpleItem>(products.list);
    }

    //endregion

    //region time

    /** The current time in milliseconds by the server's clock. */
    public static long now() {
        return GvpConfiguration.getServerTimeMillis();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long getCurrentTimeMillis() {
        return now();
    }

    public static long currentTime() {
        return now();
    }

    /** Midnight of today, in the device's time zone, by the server's clock. */
    public static long getTodayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //endregion

    //region device and logs

    /** A device whose smallest screen side is 600dp or more. */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String content) {
        Log.e(TAG, "Unreadable response: " + content);
    }

    //endregion
}
