/*
 * Contract for a suspendable operation that returns a Boolean result of Send2TV configuration.
 */
package com.melvero.mca.go.send2tv.usecases

import com.melvero.mca.go.common.user.SuspendSupplier

interface ConfigureUseCase : SuspendSupplier<Boolean>
