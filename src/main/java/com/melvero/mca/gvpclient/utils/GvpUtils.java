package com.melvero.mca.gvpclient.utils;

import java.util.List;

/**
 * Small conversions of the values the catalogue answers carry.
 */
public final class GvpUtils {

    private GvpUtils() {
    }

    /** The items joined with commas, or "null" for a null list, as String.valueOf writes it. */
    public static String listToString(List<String> items) {
        return items == null ? "null" : String.join(",", items);
    }

    /** The number the text holds, or -1 when it holds none. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}
