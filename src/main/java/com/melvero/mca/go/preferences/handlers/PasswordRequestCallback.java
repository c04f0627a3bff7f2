/*
 * Handles the login that checks the current password. On success it opens the new-password dialog,
 * which is built with the controller's passwordRegex and forwards to NewPasswordDialogListener
 * along with the checked current password. On failure it reopens the current-password dialog with
 * the error's message, or with the generic error text, so the user can retry. Both paths do
 * nothing when the activity is gone or finishing.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.NewPasswordDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.PasswordDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PasswordRequestCallback extends GvpRequestListener<Object> {
    final PasswordChangeController controller;
    final GvpSession session;
    final String password;

    PasswordRequestCallback(PasswordChangeController controller, GvpSession session, String password) {
        this.controller = controller;
        this.session = session;
        this.password = password;
    }

    @Override
    public final void onGvpRequestFailure(GvpException throwable) {
        if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
            String message = throwable.getMessageOr(controller.getActivity().getString(R.string.generic_error_message));
            PasswordDialogPreference dialog = new PasswordDialogPreference(controller.getActivity());

            dialog.setPreferenceManager(controller.preferenceManager);
            dialog.setMessage(message);
            dialog.callback = new PasswordEntryDialogListener(controller, session);
            dialog.setValidState(true);
        }
    }

    @Override
    public final void onGvpRequestSuccess(Object result) {
        if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
            // passwordRegex can still be null here if the field fetch failed or had no PASSWORD
            // entry.
            NewPasswordDialogPreference dialog = new NewPasswordDialogPreference(controller.getActivity(), controller.passwordRegex);
            dialog.setPreferenceManager(controller.preferenceManager);
            // password is the one the login just accepted; it is kept as the current password for
            // the change request.
            dialog.callback = new NewPasswordDialogListener(controller, session, password);
            dialog.setValidState(false);
        }
    }
}
