/*
 * Login callback type that supplies an AuthResult through SuspendSupplier.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.common.user.SuspendSupplier

interface LoginCallback: SuspendSupplier<AuthResult>
