/*
 * Marks a SuspendSupplier of Boolean as the session validator contract.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.common.user.SuspendSupplier

interface SessionValidator : SuspendSupplier<Boolean>
