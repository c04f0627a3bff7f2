package com.melvero.mca.go.player.fragments.live.cast;

import java.util.List;

import com.melvero.mca.gvpclient.async.LoadCallback;

public final class LivePlaybackPresenter$2 implements LoadCallback {
    final LivePlaybackPresenter presenter;

    public LivePlaybackPresenter$2(LivePlaybackPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Delivers the plain list first, then rebinds the session and starts a reload with program
     * info that always delivers a list.
     */
    @Override
    public final void onSuccess(Object data) {
        List localChannels = (List) data;
        // With no fragment, nothing is delivered and no reload is started.
        if (this.presenter.fragment != null) {
            this.presenter.fragment.setChannels(localChannels);
            LivePlaybackPresenter.forwardSessionToStrategy(this.presenter, this.presenter.playbackModel);
            LivePlaybackPresenter.reloadChannelList(this.presenter);
        }
    }

    /**
     * Errors are ignored; the fragment keeps its current list.
     */
    @Override
    public final void onError() {
    }
}
