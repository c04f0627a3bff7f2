/*
 * Receives the new password from the new-password dialog and sends a ChangePasswordRequest with
 * the session and the current password captured earlier; PasswordChangeCallback reports the
 * result.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.widgets.preferences.listeners.NewPasswordListener;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.request.trusteddevice.ChangePasswordRequest;

final class NewPasswordDialogListener implements NewPasswordListener {
    final PasswordChangeController controller;
    final GvpSession session;
    final String password;

    NewPasswordDialogListener(PasswordChangeController controller, GvpSession session, String password) {
        this.controller = controller;
        this.session = session;
        this.password = password;
    }

    @Override
    public void onSubmit(String password) {
        // The parameter shadows the field: this.password is the current password that was checked
        // by the login, and the bare password is the new one just typed.
        GVPClient.executeWithListener(new ChangePasswordRequest(session, this.password, password),
                new PasswordChangeCallback(controller));
    }

    @Override
    public void onCancel() {
    }
}
