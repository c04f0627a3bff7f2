/*
 * Turns a title into a lowercase, dash-separated ASCII slug used in shared item links.
 */
package com.melvero.mca.go.share;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Builds URL slugs from titles.
 */
public final class SlugUtils {

    static final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\p{ASCII}]+");
    /**
     * Any run of characters other than letters, digits and underscore becomes a single dash.
     */
    static final Pattern NON_WORD_PATTERN = Pattern.compile("[\\W\\s+]+");
    static final Pattern EDGE_DASH_PATTERN = Pattern.compile("^-|-$");

    /**
     * Null or blank input returns an empty string; NFKD splits accents off letters, so the ASCII
     * filter keeps the base letter.
     */
    public static String toSlug(String value) {
        // basic validation
        if (value == null || value.trim().isEmpty()) {
            return "";
        }

        // normalize characters
        String normalized = Normalizer.normalize(value.trim(), Normalizer.Form.NFKD);
        // remove non ASCII chars
        String asciiOnly = NON_ASCII_PATTERN.matcher(normalized).replaceAll("");
        // slug
        String slug = NON_WORD_PATTERN.matcher(asciiOnly).replaceAll("-");
        // Example: " Canción de Año! " becomes "Cancion-de-Ano-" and then "cancion-de-ano".
        slug = EDGE_DASH_PATTERN.matcher(slug).replaceAll("");
        return slug.toLowerCase();
    }

}
