package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.user.SuspendSupplier

/**
 * Requests an OICD Link for the AURA Authentication Flow
 */
interface AuraAuthenticationUseCase : SuspendSupplier<ViewEvent> {
    /**
     * Authenticate the user with key credentials from GVP
     */
    suspend fun authenticate(): ViewEvent
}
