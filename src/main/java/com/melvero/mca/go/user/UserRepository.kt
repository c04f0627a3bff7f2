package com.melvero.mca.go.user

import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.PinType

interface UserRepository {

    /**
     * getUser does not suspend, while loadUser and refreshUser do. All three may return null.
     */
    fun getUser(): User?
    /**
     * Hands the cached user, or the one loaded when none is cached, to the callback.
     */
    fun getUser(callback: UserCallback)
    suspend fun loadUser(): User?
    suspend fun refreshUser(): User?
    fun clearUser()

    fun setProfileIndex(index: Int)
    fun setPreference(callback: UserCallback)
    fun removePreference(callback: UserCallback)
    fun setPinRequired(pinRequired: Boolean, pinType: PinType)
}
