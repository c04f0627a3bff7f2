/*
 * Supplier of the next FTU ViewEvent that can also take a string first.
 */
package com.melvero.mca.go.common.ftu

import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.user.SuspendSupplier

interface FtuStatusSource: SuspendSupplier<ViewEvent> {
    suspend fun setValue(value: String): ViewEvent
}
