/*
 * Starts DRM initialisation as a value loader. It marks player security as untested, creates the
 * shared DRM manager, and starts its asynchronous initialisation, with DrmInitResultListener
 * receiving the result code.
 */
package com.melvero.mca.go.common.activities

import android.app.Activity
import com.melvero.mca.drm.agent.DrmManager
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.gvpclient.async.ValueLoader

internal class DrmInitLoader(
        val activity: BaseActivity,
        val host: Activity
) : ValueLoader<Any?>() {

    override fun load() : Any? {
        val context = activity.applicationContext
        // The untested level is stored first, so it stays in place until the result listener
        // overwrites it.
        AppPreferences.setPlayerSecurity(host, DrmLevel.UNTESTED)
        // sets up the shared manager before it is fetched below
        DrmManager.getInstance(context)
        DrmManager.peekInstance()
                .initializeAsync(
                        context, true, true,
                        DrmInitResultListener(this))
        // Returns false at once. The real outcome arrives later through the listener, not as this
        // value.
        return false
    }
}
