package com.melvero.mca.go.common.user

import arrow.core.Option
import com.melvero.mca.gvpclient.model.User

/**
 *  A function which can (asynchronously) provide an optional GVP User
 *
 * @see SuspendSupplier
 */
interface UserProvider: SuspendSupplier<Option<User>>
