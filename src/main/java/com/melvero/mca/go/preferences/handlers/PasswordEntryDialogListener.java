/*
 * Receives the current password typed in the password dialog and asks Analytics to fetch the user,
 * because the later login check needs the user's email; UserFetchCallback carries on with the
 * password and session.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.GvpSession;

final class PasswordEntryDialogListener implements PinListener {
    final PasswordChangeController controller;
    final GvpSession session;

    PasswordEntryDialogListener(PasswordChangeController controller, GvpSession session) {
        this.controller = controller;
        this.session = session;
    }

    @Override
    public void onSubmit(String password) {
        Analytics.getInstance().fetchUser(new UserFetchCallback(controller, session, password));
    }

    @Override
    public void onCancel() {
    }
}
