/*
 * Declares a ViewEvent supplier that is also a Koin component, so implementations can resolve
 * dependencies with get().
 */
package com.melvero.mca.go.aura.usecase

import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.user.SuspendSupplier
import org.koin.core.KoinComponent

interface UserDataUseCaseComponent: SuspendSupplier<ViewEvent>, KoinComponent {
}
