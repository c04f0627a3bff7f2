/*
 * Contract that shares one VoD item, with its return type left as Any.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

interface ShareUseCase {

    operator fun invoke(item: BFFVoDItem): Any
}
