/*
 * Event from postRenewLicenceError holding a nullable item, with a custom toString label.
 */
package com.melvero.mca.go.actions

import com.melvero.mca.go.common.media.ContentItem

data class RenewLicenceErrorEvent(@JvmField val item: ContentItem?) {
    override fun toString() = "D2PRenewLicenceError(item=$item)"
}
