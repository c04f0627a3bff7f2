package com.melvero.mca.go.common.widgets.preferences.listeners;

/**
 * Told what the user did in the new password dialog.
 */
public interface NewPasswordListener {

    /**
     * The user accepted the new password, typed twice alike.
     */
    void onSubmit(String password);

    void onCancel();
}
