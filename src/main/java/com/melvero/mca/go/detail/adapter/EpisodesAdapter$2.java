package com.melvero.mca.go.detail.adapter;

import android.util.LongSparseArray;
import androidx.core.util.Consumer;

import com.melvero.mca.go.common.media.ContentItem;

/**
 * Hands the playable contents built by EpisodesAdapter$1 to the adapter and redraws its rows.
 */
public final class EpisodesAdapter$2 implements Consumer<LongSparseArray<ContentItem>> {

    private final EpisodesAdapter adapter;

    public EpisodesAdapter$2(EpisodesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void accept(LongSparseArray<ContentItem> cache) {
        adapter.rightsCache = cache;
        adapter.notifyDataSetChanged();
    }
}
