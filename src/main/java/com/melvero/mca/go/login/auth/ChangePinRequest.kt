/*
 * Marks a suspend supplier of Boolean as a PIN change request.
 */
package com.melvero.mca.go.login.auth

import com.melvero.mca.go.common.user.SuspendSupplier

interface ChangePinRequest : SuspendSupplier<Boolean>
