package com.melvero.mca.gvpclient.util;

/**
 * Text made safe for an HTTP header: characters outside printable ASCII become '_'.
 */
public final class StringEncoder {

    private StringEncoder() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return builder.toString();
    }
}
