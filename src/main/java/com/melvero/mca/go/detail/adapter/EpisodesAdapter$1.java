package com.melvero.mca.go.detail.adapter;

import android.util.LongSparseArray;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.data.download2.EpisodeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds, off the main thread, the playable content of each episode of the adapter with the
 * user's right to it.
 */
public final class EpisodesAdapter$1 implements Callable<LongSparseArray<ContentItem>> {

    private final List<EpisodeItem> items;
    private final EpisodesAdapter adapter;

    public EpisodesAdapter$1(EpisodesAdapter adapter) {
        this.adapter = adapter;
        this.items = new ArrayList<>(adapter.items);
    }

    @Override
    public LongSparseArray<ContentItem> call() {
        LongSparseArray<ContentItem> cache = new LongSparseArray<>();
        for (EpisodeItem episodeItem : items) {
            if (episodeItem.item != null) {
                cache.put(episodeItem.item.id, ContentItem.create(episodeItem.item, adapter.userRights));
            }
        }
        return cache;
    }
}
