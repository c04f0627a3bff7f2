/*
 * Handles the registration fields fetched after the trusted-device sign-in. It stores the
 * validation regex of the PASSWORD field on the controller, then opens the dialog that asks for
 * the current password. Success and failure both open the same dialog, so a failed field fetch
 * only leaves passwordRegex as it was and the flow still goes on. In both cases the dialog's
 * callback is a PasswordEntryDialogListener that shares this session.
 */
package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PasswordDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.Field;
import com.melvero.mca.gvpclient.model.type.FieldType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

final class PasswordFieldCallback extends GvpRequestListener<List<Field>> {
    final PasswordChangeController controller;
    final GvpSession session;

    PasswordFieldCallback(PasswordChangeController controller, GvpSession session) {
        this.controller = controller;
        this.session = session;
    }

    @Override
    public final void onGvpRequestSuccess(List<Field> fields) {
        if (fields != null && !fields.isEmpty()) {
            for (Field field : fields) {
                // If more than one entry is a PASSWORD field, the regex of the last one is kept.
                if (field.field == FieldType.PASSWORD.value()) {
                    controller.passwordRegex = field.validationRegex;
                }
            }
        }

        // The dialog is not created when the activity has been collected or is finishing, since a
        // preference dialog needs a live activity.
        if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
            String message = controller.getActivity().getString(R.string.pref_password_message);
            PasswordDialogPreference dialog = new PasswordDialogPreference(controller.getActivity());

            dialog.setPreferenceManager(controller.preferenceManager);
            dialog.setMessage(message);
            dialog.callback = new PasswordEntryDialogListener(controller, session);
            dialog.setValidState(true);
        }
    }

    /*
     * GvpRequestListener onFailure method
     */
    @Override
    public final void onGvpRequestFailure(GvpException error) {
        // Opens the same dialog as the success path, so the user can still enter the current
        // password even though no regex was stored.
        if (controller.getActivity() != null && !controller.getActivity().isFinishing()) {
            String message = controller.getActivity().getString(R.string.pref_password_message);
            PasswordDialogPreference dialog = new PasswordDialogPreference(controller.getActivity());

            dialog.setPreferenceManager(controller.preferenceManager);
            dialog.setMessage(message);
            dialog.callback = new PasswordEntryDialogListener(controller, session);
            dialog.setValidState(true);
        }
    }
}
