package com.melvero.mca.go.home.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * When the rows of a home screen stop scrolling: tracks the rows seen, and loads the rows now
 * visible if the window moved.
 */
final class ScrollListener extends RecyclerView.OnScrollListener {

    private final HomeBaseFragment fragment;
    private final LinearLayoutManager layoutManager;

    ScrollListener(HomeBaseFragment fragment, LinearLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        HomeBaseFragment.trackVisibleChannels(fragment);
        int firstChild = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        if (firstChild != fragment.firstChild || visibleItemCount != fragment.visibleItemCount) {
            fragment.firstChild = firstChild;
            fragment.visibleItemCount = visibleItemCount;
            fragment.downloadVisibleChannels();
        }
    }
}
