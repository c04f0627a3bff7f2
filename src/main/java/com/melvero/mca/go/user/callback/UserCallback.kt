package com.melvero.mca.go.user.callback

import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

/**
 * Receives the user that a user request loads, or why it could not be loaded.
 */
interface UserCallback {
    fun onGetUserSuccess(user: User?)
    fun onGetUserFailure(exception: GvpException)
}
