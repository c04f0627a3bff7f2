package com.melvero.mca.go.common.activities.listeners;

/**
 * Hears how a purchase or cancellation flow ended: confirmed, dismissed, or cancelled by the user.
 */
public interface ActivityListener {

    void onConfirm();

    void onDismiss();

    void onCancelled();
}
