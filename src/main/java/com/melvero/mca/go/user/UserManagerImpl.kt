/*
 * Keeps one cached User in memory and fetches it through UserDataRepository, passing a postal code
 * from PostalCodeProvider only when the blackout feature flag is on. loadUser always fetches and
 * overwrites the cache, while refreshUser returns the cache and loads only when it is empty; the
 * two callback methods run these on the main dispatcher and report through UserCallback. A
 * successful fetch also stores the user's identifier in AppPreferences, and an anonymous result
 * caches null. setPinRequired and setProfileIndex edit the cached user in place.
 */
package com.melvero.mca.go.user

import android.util.Log
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.location.PostalCodeProvider
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.repositories.user.UserDataRepository
import com.melvero.mca.gvpclient.repositories.user.UserResult
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

internal class UserManagerImpl : UserRepository, KoinComponent {

    private val locationRepository: PostalCodeProvider by inject()
    private val userRepository: UserDataRepository by inject()
    /**
     * Cache shared by every method; it is null before the first load, after an anonymous result,
     * or after clearUser.
     */
    private var user: User? = null

    init {
        // Each time the app becomes visible, the user is refetched in the IO scope on the main
        // dispatcher, so blackout postal-code changes reach the user.
        get<ActivityLifecycleTracker>().onVisibleCallback = {
            get<CoroutineScope>(DispatcherModule.ioScopeQualifier).launch(get<CoroutineContext>(DispatcherModule.mainDispatcherQualifier)) {
                getUserWithPostalCode()
            }
        }
    }

    companion object {
        /**
         * Log lines are tagged with the interface's simple name rather than this class's name.
         */
        val TAG: String = UserRepository::class.java.simpleName
    }

    override fun getUser() = user

    /**
     * Goes through refreshUser, so a cached user is returned without fetching.
     */
    override fun getUser(callback: UserCallback) = removePreference(callback)

    override fun setPinRequired(isEnabled: Boolean, type: PinType) {
        Log.d(TAG, "[updatePinStatus]: pinType[$type] value[$isEnabled]")
        user?.apply {
            // map hands back the same status objects, so matching pins are mutated in place; for
            // example, disabling a pin of the given type sets enabled=false and firstUse=true, and
            // other pin types are left untouched. Nothing happens when no user is cached.
            pins = pins?.map { status ->
                if (status.pinType == type.value()) {
                    status.apply {
                        this.enabled = isEnabled
                        firstUse = !isEnabled
                    }
                }
                status
            }
        }
    }

    override fun setProfileIndex(minimumAgeRating: Int) {
        user?.apply {
            this.minimumAgeRating = minimumAgeRating
        }
    }

    /**
     * The fetch runs only when the cache is null, and a cached anonymous result is also null, so
     * anonymous users are refetched on every call.
     */
    override suspend fun refreshUser(): User? = user?: loadUser()

    override fun removePreference(callback: UserCallback) {
        GlobalScope.launch(get<CoroutineContext>(DispatcherModule.mainDispatcherQualifier)) {
            try {
                callback.onGetUserSuccess(refreshUser())
            } catch (ex: GvpException) {
                Log.d(TAG, "[getLocalUser] exception: $ex")
                callback.onGetUserFailure(ex)
            }
        }
    }

    override suspend fun loadUser() : User?{
        try {
            // The postal code is only sent when the config is not local-only and blackout is enabled
            this.user = saveExternalUserId(
                if (GvpConfigManager.isLocalOnly() || !get<Boolean>(FeatureFlagsModule.blackoutEnabledKey)) null
                else locationRepository.fetchPostalCode())
        } catch (ex: GvpException) {
            // If the fetch throws, the assignment is skipped and the previously cached user is
            // returned unchanged.
            Log.e(TAG, "[getUser] exception: $ex")
        }
        return user
    }

    private suspend fun getUserWithPostalCode(): User? {
        val blackoutFlagEnabled: Boolean = get(FeatureFlagsModule.blackoutEnabledKey)
        if (!blackoutFlagEnabled){
            return this.user
        }
        val postalCode = locationRepository.fetchPostalCode()
        // Refetches only when the provider reports the postal code as updated; otherwise the cache
        // is returned as is.
        if (!locationRepository.isUpdated()){
            return this.user
        }
        try {
            this.user = saveExternalUserId(postalCode)
        }catch (ex: GvpException) {
            Log.e(TAG, "[getUserWithPostalCode] exception: $ex")
        }
        return this.user
    }

    override fun setPreference(callback: UserCallback) {
        GlobalScope.launch(get<CoroutineContext>(DispatcherModule.mainDispatcherQualifier)) {
            try {
                // Unlike removePreference, this always fetches again instead of reusing the cache.
                callback.onGetUserSuccess(loadUser())
            } catch (ex: GvpException) {
                Log.d(TAG, "[getUser] exception: $ex")
                callback.onGetUserFailure(ex)
            }
        }
    }

    private suspend fun saveExternalUserId(externalUserId: String?): User? {
        val result = userRepository.fetchUser(externalUserId)
        // Anonymous maps to null, which callers then store as the cached user.
        if (result == UserResult.Anonymous) {
            return null
        }
        if (result is UserResult.Success) {
            // The identifier is persisted only on success, before the user is returned.
            getUserIdentifier(result.user).also {
                Log.d(TAG, "[saveExternalUserId] externalUserId:$it")
            }.also { AppPreferences.setExternalUserId(it) }

            return result.user
        }
        if (result is UserResult.Failure) {
            // A failure that carries an error is rethrown to the caller; a failure without one
            // falls through to null.
            result.error?.let { throw it }
        }
        return null
    }

    override fun clearUser() {
        // The next refreshUser or getUser(callback) call fetches again.
        this.user = null
    }
}
