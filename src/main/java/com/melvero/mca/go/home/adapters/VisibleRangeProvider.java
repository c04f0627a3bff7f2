package com.melvero.mca.go.home.adapters;

import java.util.List;

/**
 * This interface is to be implemented by those adapters that want to
 * provide their visible children/item_cover ids to allow for lazy-loading mechanisms
 */
public interface VisibleRangeProvider {

    /**
     * Return the IDs of those Items that are currently visible
     *
     * @return the ids of the visible items
     */
    List<Long> getVisibleItemIds();

    /**
     * Sets the currently visible positions of the Adapter
     *
     * @param firstChild first visible position
     * @param itemCount  number of visible items
     */
    void setVisiblePositions(int firstChild, int itemCount);
}
