package com.melvero.mca.go.epg.listener;

/**
 * Listener notified when a date is selected.
 */
public interface OnDateSelectedListener {

    /**
     * Receives the chosen date, whether it is today, and whether the change should scroll
     * smoothly.
     */
    void onDateSelected(long date, boolean isToday, boolean isSmoothScroll);
}
