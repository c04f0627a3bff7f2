package com.melvero.mca.go.user.resume

import android.util.LongSparseArray
import com.melvero.mca.gvpclient.model.ResumeData

/**
 * Hears the outcome of a sync of the user's movie resume points, keyed by movie id.
 */
interface ResumeDataListener {
    fun onResumeDataSuccess(resumeData: LongSparseArray<ResumeData?>?)

    fun onResumeDataFailure()
}
