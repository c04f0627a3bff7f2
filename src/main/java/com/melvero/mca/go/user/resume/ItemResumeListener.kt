package com.melvero.mca.go.user.resume

import com.melvero.mca.gvpclient.model.ItemResumeData

/**
 * Hears the outcome of a sync of the user's item (recording) resume points, keyed by item id.
 */
interface ItemResumeListener {
    fun onItemResumeSuccess(itemResume: HashMap<String?, ItemResumeData?>?)

    fun onItemResumeFailure()
}
