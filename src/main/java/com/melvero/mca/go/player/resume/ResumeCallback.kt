/*
 * Receives a resume item, possibly null, or an error message with an optional GvpException.
 */
package com.melvero.mca.go.player.resume

import com.melvero.mca.gvpclient.model.interfaces.ResumeItem
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

interface ResumeCallback {
    fun onResumeItem(resumeItem: ResumeItem?)

    /**
     * @param error GvpException Optional parameter
     */
    fun onError(errorMessage: String?, error: GvpException?)
}
