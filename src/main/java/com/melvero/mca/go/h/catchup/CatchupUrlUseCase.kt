/*
 * Contract for suspending lookup of a playback URL for a VoD item, null when none.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

interface CatchupUrlUseCase {
    suspend operator fun invoke(content: BFFVoDItem): String?
}
