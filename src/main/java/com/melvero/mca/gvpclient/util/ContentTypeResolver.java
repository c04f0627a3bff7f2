package com.melvero.mca.gvpclient.util;

import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.MovieType;

/**
 * The kind of a catalogue item, read from the prefix of its pid.
 */
public final class ContentTypeResolver {

    private ContentTypeResolver() {
    }

    /** "LCH" live channel, "LSC" live programme, "CHA" channel, "SUB" subscription, else by MovieType. */
    public static CatalogItemType resolveType(String pid) {
        if (pid == null) {
            return CatalogItemType.UNKNOWN;
        }
        if (pid.startsWith("LCH")) return CatalogItemType.LIVECHANNEL;
        if (pid.startsWith("LSC")) return CatalogItemType.LIVEPROGRAM;
        if (pid.startsWith("CHA")) return CatalogItemType.VOD_CHANNEL;
        if (pid.startsWith("SUB")) return CatalogItemType.SUBSCRIPTION;
        return CatalogItemType.fromMovieType(MovieType.fromPid(pid));
    }

    public static CatalogItemType resolve(String pid) {
        return resolveType(pid);
    }
}
