package com.melvero.mca.gvpclient.util;

import com.melvero.mca.gvpclient.model.interfaces.Item;

import java.util.List;

/**
 * Checks of an id against lists of catalogue items and ids.
 */
public final class IdChecker {

    private IdChecker() {
    }

    /**
     * Whether one of the items has the id and the id is not among the excluded ids: a
     * subscription the user does not hold is offered when it is among the offers for the user.
     */
    public static boolean matches(long id, List<Long> excludedIds, List<? extends Item> items) {
        if (items == null || (excludedIds != null && excludedIds.contains(id))) {
            return false;
        }
        for (Item item : items) {
            if (item != null && item.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
