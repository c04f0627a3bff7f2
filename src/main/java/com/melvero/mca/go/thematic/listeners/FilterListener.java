package com.melvero.mca.go.thematic.listeners;

/**
 * Told when a row of a filter list is checked or unchecked.
 */
public interface FilterListener {

    void onCheckedChanged(long id, boolean selected);
}
