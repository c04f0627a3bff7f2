package com.melvero.mca.gvpclient.repositories.user

import com.melvero.mca.gvpclient.model.CurrentEpisode
import com.melvero.mca.gvpclient.model.UserTimestamps

/**
 * Every call suspends, so it must be made from a coroutine.
 */
internal interface UserDataRepository {
    /**
     * # getUserTimestamps
     * Retrieves the timestamps for the current user.
     *
     * @return Resource<UserTimestamps>
     *
     */
    suspend fun getUserTimestamps(): Resource<UserTimestamps>

    /**
     * # getCurrentEpisodes
     * Retrieves the current episodes for the user.
     *
     * @return List<CurrentEpisode>
     *
     */
    suspend fun getCurrentEpisodes(): List<CurrentEpisode>?

    /**
     * # fetchUser
     * Retrieves the user.
     *
     * @return UserResult
     *
     * For more information, take a look to [UserResult]
     */
    suspend fun fetchUser(userToken: String?): UserResult

    /**
     * # checkParentalPin
     * Checks the user's parental PIN
     *
     * @return Boolean
     *
     */
    suspend fun checkParentalPin(pin: String): Boolean
    /**
     * The last sync time comes wrapped in a Resource, so callers can tell Empty apart from a real
     * value.
     */
    suspend fun getLastSyncTime(): Resource<Long>
}
