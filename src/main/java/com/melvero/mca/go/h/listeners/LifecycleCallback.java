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
     * Paired with onPause2; nothing more is stated about when either is called.
     */
    public void onResume2();

    public void onPause2();

    /**
     * Called when the Activity finishes.
     */
    public void onFinish();

}
