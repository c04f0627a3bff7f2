/*
 * Declares a use case that supplies a ViewEvent through a suspending call.
 */
package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.user.SuspendSupplier

interface AuraUserDataUseCase : SuspendSupplier<ViewEvent>
