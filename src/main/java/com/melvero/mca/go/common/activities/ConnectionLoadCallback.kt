/*
 * Serves as the callback for an asynchronous load. The loaded value is ignored, and only the error
 * path acts.
 */
package com.melvero.mca.go.common.activities

import android.app.Activity
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.gvpclient.async.LoadCallback

internal class ConnectionLoadCallback(
        private val activity: BaseActivity,
        private val host: Activity
) : LoadCallback<Any?> {
    override fun onSuccess(value: Any?) {
    }

    /**
     * An error shows the connection dialog on the host only when the activity reports no
     * connectivity. Errors that happen while connected are silent.
     */
    override fun onError() {
        if (!BaseActivity.isConnected) {
            AlertDialogHelper.showConnectionError(host)
        }
    }
}
