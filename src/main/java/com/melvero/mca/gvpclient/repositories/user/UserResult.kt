/*
 * Result of fetchUser: Success with a User, Anonymous with no user, or Failure with a nullable
 * GvpException.
 */
package com.melvero.mca.gvpclient.repositories.user

import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

sealed class UserResult {
    class Success(val user: User): UserResult()
    object Anonymous: UserResult()
    class Failure(val error: GvpException?): UserResult()
}
