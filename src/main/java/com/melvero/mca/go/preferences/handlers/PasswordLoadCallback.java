/*
 * Waits for the trusted-device sign-in started by PasswordChangeController. When the session is
 * ready, it requests the registration fields and passes the session on to PasswordFieldCallback.
 * On a session error it shows the generic error, and the flow stops there.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.request.trusteddevice.GetRegistrationFieldsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PasswordLoadCallback implements GvpSessionListener {
    final PasswordChangeController controller;

    PasswordLoadCallback(PasswordChangeController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSessionError(GvpException error) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }

    @Override
    public final void onSessionReady(GvpSession session) {
        // This same session object is passed to every later step of the password flow.
        GVPClient.executeWithListener(new GetRegistrationFieldsRequest(session), new PasswordFieldCallback(controller, session));
    }
}
