package com.melvero.mca.go.h.listeners;

public interface LifecycleCallback {

    /**
     * The share button of a live detail.
     */
    public void onShareClicked();

    /**
     * The restart button of a live detail.
     */
    public void onLogoutClicked();

    /**
     * The record button of a live detail.
     */
    public void onRecButtonClicked();

    public void onPlayButtonClicked();

    /**
     * Called when the Activity finishes.
     */
    public void onFinish();

}
