/*
 * Looks up PurchaseCheckUseCase in the held Koin scope each time it is invoked.
 */
package com.melvero.mca.go.di

import com.melvero.mca.go.h.catchup.PurchaseCheckUseCase
import org.koin.core.scope.Scope

class KoinLazyResolver(private val scope: Scope) : () -> PurchaseCheckUseCase {
    override fun invoke(): PurchaseCheckUseCase = scope.get()
}
