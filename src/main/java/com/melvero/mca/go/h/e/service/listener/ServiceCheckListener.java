/*
 * Reports a service check result as an enabled flag, or a failure.
 */
package com.melvero.mca.go.h.e.service.listener;

public interface ServiceCheckListener {
    void onServiceEnabled(boolean enabled);
    void onError();
}
