/*
 * Starts a change of the account password from the preferences. When the configuration reports
 * Oidc auth and the activity is live, it shows a dialog whose button opens the configured
 * password-change web page with an ACTION_VIEW intent, or it shows an error dialog if that URL is
 * absent or malformed. Otherwise it signs in the trusted device and hands control to
 * PasswordLoadCallback. That starts a chain of callbacks: field rules, then the current-password
 * dialog, the login check, the new-password dialog and the change request. The callbacks share
 * passwordRegex and preferenceManager through this instance and reach the activity through
 * getActivity.
 */
package com.melvero.mca.go.preferences.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.ConfigurationHolder;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.config.Global;

import java.lang.ref.WeakReference;

/**
 * Handles the password change started from the preferences
 */
public class PasswordChangeController {
    static final String TAG = PasswordChangeController.class.getSimpleName();
    /**
     * Held weakly so that pending network callbacks do not keep a destroyed activity alive; as a
     * result getActivity can return null.
     */
    private final WeakReference<Activity> activity;
    final PreferenceManager preferenceManager;
    /**
     * Written by PasswordFieldCallback from the PASSWORD registration field and read by
     * PasswordRequestCallback when it builds the new-password dialog; left unchanged when no
     * PASSWORD field arrives.
     */
    String passwordRegex;

    public PasswordChangeController(final Activity activity, final PreferenceManager preferenceManager) {
        this.activity = new WeakReference<>(activity);
        this.preferenceManager = preferenceManager;
    }

    /**
     * Password change action
     */
    public final void changePassword() {
        // If the activity is gone or finishing, control falls through to the trusted-device
        // sign-in even when Oidc auth is on.
        if (GvpConfigManager.INSTANCE.isOidcAuth() && getActivity() != null && !getActivity().isFinishing()) {
            /* External auth: the password is changed on a web page */
            ConfigurationHolder configHolder = (ConfigurationHolder) GvpConfigManager.INSTANCE;
            Global globalConfig = configHolder.getGlobal();
            String webUrl = "";
            if (globalConfig != null && globalConfig.sso != null && globalConfig.sso.externalAuthPasswordChangeUrl != null) {
                webUrl = globalConfig.sso.externalAuthPasswordChangeUrl;
            }

            // An absent URL and one that does not match DeviceUtils.URL_PATTERN both show the error
            // dialog; nothing is opened.
            if (!DeviceUtils.hasValue(webUrl) || !DeviceUtils.URL_PATTERN.matcher(webUrl).matches()) {
                AlertDialogHelper.showDialogWithTitleRes(getActivity(), -1, R.string.pref_password, getActivity().getString(R.string.pref_password_delegated_authentication_error), R.string.pref_password_close_button, null, true);
            } else {
                /* Show dialog indicating external authentication and delay external call until dialog button is clicked */
                final String url = webUrl;
                AlertDialogHelper.showDialogWithTitleRes(getActivity(), -1, R.string.pref_password, getActivity().getString(R.string.pref_password_delegated_authentication_message), R.string.pref_password_submit_button,
                        (dialog1, which) -> openPasswordChangeUrl(url, dialog1, which), true);
            }
        } else {
            signInTrustedDevice();
        }
    }

    private static void openPasswordChangeUrl(String url, DialogInterface dialog, int which) {
        ((Dialog) dialog).getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /*
    * Sign in trusted device
    */
    private void signInTrustedDevice() {
        Activity activity = getActivity();
        GVPClient.signInTrustedDevice(activity, new PasswordLoadCallback(this));
    }

    final Activity getActivity() {
        return activity.get();
    }
}
