/*
 * Returns the user's extId, or else an Md5Hasher hash of its id.
 */
package com.melvero.mca.go.user

import com.melvero.mca.go.common.util.Md5Hasher
import com.melvero.mca.gvpclient.model.User

fun getUserIdentifier(user: User): String {
    return user.extId ?: Md5Hasher.md5(user.id.toString())
}
