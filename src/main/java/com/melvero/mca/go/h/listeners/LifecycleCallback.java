package com.melvero.mca.go.h.listeners;

public interface LifecycleCallback {

    /**
     * Called when the Activity starts.
     */
    public void onStart();

    /**
     * Called when the Activity stops.
     */
    public void onStop();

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
