/*
 * Checks the current password after the user has been fetched. It logs in with the user's email
 * and the typed password, using the session's configuration. PasswordRequestCallback then either
 * opens the new-password dialog or asks for the password again. A failed user fetch shows the
 * generic error and ends the flow.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.request.auth.LoginUserPasswordRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class UserFetchCallback implements UserCallback {
    final PasswordChangeController controller;
    final GvpSession session;
    final String password;

    UserFetchCallback(PasswordChangeController controller, GvpSession session, String password) {
        this.controller = controller;
        this.session = session;
        this.password = password;
    }

    @Override
    public final void onGetUserFailure(GvpException exception) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }

    @Override
    public final void onGetUserSuccess(User user) {
        // The password is also passed on so that the later change request can send it as the
        // current password.
        GVPClient.executeWithListener(
                new LoginUserPasswordRequest(session.gvpConfiguration, user.email, password),
                new PasswordRequestCallback(controller, session, password));
    }
}
