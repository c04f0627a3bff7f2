/*
 * Turns the DRM initialisation result code into a stored player security level, the shared
 * initialised flag, an error display and a tracking event. Codes -1000 and -1001 take the second
 * branch. Every other code takes the first branch, where only 0 counts as success.
 */
package com.melvero.mca.go.common.activities

import cl.movistarplay.R
import com.melvero.mca.drm.agent.DrmInitListener
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences

internal class DrmInitResultListener(private val loader: DrmInitLoader) : DrmInitListener {

    override fun onResult(code: Int) {
        var initialized = true
        // -1000: rooted device, -1001: insecure device, 0: success
        if (code != -1000 && code != -1001) {
            if (code != 0) {
                initialized = false
            }
            // Only in this branch does the flag follow the actual result code.
            BaseActivity.gvpInitialized = initialized
            if (initialized) {
                AppPreferences.setPlayerSecurity(loader.host, DrmLevel.SAFE)
            } else {
                AppPreferences.setPlayerSecurity(loader.host, DrmLevel.PERSONALISATION)
                loader.activity.showDrmError()
                BaseActivity.trackDrmInitialisationFailed(loader.host.applicationContext, "Failed personalisation", DrmLevel.PERSONALISATION)
            }
        } else {
            // In this branch the flag is set true even though an error is then shown and tracked.
            BaseActivity.gvpInitialized = true
            var message = "Playback disabled"
            var level = DrmLevel.PERSONALISATION
            if (code == -1000) {
                message = "Device rooted. $message"
                level = DrmLevel.ROOTED
                AppPreferences.setPlayerSecurity(loader.host, DrmLevel.ROOTED)
            } else if (code == -1001) {
                message = "Device insecure. $message"
                level = DrmLevel.INSECURE
                AppPreferences.setPlayerSecurity(loader.host, DrmLevel.INSECURE)
                // Only the insecure case opens a message dialog. The rooted case relies on the
                // shared error display below.
                AlertDialogHelper.showResourceMessage(loader.host, R.string.login_error_dialog_title, R.string.player_incompatible_drm_insecure)
            }

            // Both codes share the error display and tracking, using the prefixed message, such as
            // "Device rooted. Playback disabled" for -1000, together with the matching level.
            loader.activity.showDrmError()
            BaseActivity.trackDrmInitialisationFailed(loader.host.applicationContext, message, level)
        }
    }
}
