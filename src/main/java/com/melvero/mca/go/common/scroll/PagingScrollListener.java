package com.melvero.mca.go.common.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports the visible window of a horizontal list each time a swipe settles on another first
 * item.
 */
public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

    /** Swipe directions passed to onPageScrolled. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private int lastDx;
    private int firstVisible = -1;

    /**
     * @param firstVisible first visible position
     * @param direction    LEFT when the list moved forward, RIGHT when it moved back
     * @param visibleCount number of visible items
     */
    public abstract void onPageScrolled(int firstVisible, int direction, int visibleCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0) {
            lastDx = dx;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || first == firstVisible) {
            return;
        }
        firstVisible = first;
        onPageScrolled(first, lastDx > 0 ? LEFT : RIGHT, last - first + 1);
    }
}
