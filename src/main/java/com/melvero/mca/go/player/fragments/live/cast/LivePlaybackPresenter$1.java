package com.melvero.mca.go.player.fragments.live.cast;

import com.melvero.mca.gvpclient.async.ValueLoader;

/**
 * Loads only the plain playable channel list, with no program info, no change check and no
 * loading-flag guard.
 */
public final class LivePlaybackPresenter$1 extends ValueLoader {
    final LivePlaybackPresenter presenter;

    public LivePlaybackPresenter$1(LivePlaybackPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public final Object load() {
        return this.presenter.database.getPlayableChannels();
    }
}
