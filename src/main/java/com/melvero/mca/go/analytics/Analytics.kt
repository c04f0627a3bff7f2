package com.melvero.mca.go.analytics

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.NetworkModule
import com.melvero.mca.go.send2tv.usecases.GetContentByIDUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteLiveContentUseCase
import com.melvero.mca.go.send2tv.usecases.canControlRemoteContent.CanControlRemoteVoDContentUseCase
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.go.utils.permissions.PermissionRequester
import com.melvero.mca.go.utils.network.ConnectionStatus
import com.melvero.mca.gvpclient.model.type.PinType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Where any class, Java or Kotlin, reaches the app's shared services held by Koin: the context, the
 * analytics event listener, the user and its PINs, the permission requester, a coroutine scope and
 * a background executor. Screens call the same service by several names; each is an alias below.
 */
object Analytics : EventListener, KoinComponent {

    private val jobs: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun getInstance(): Analytics = this

    @JvmStatic
    fun getContext(): Context = get()

    @JvmStatic
    fun getAppContext(): Context = get()

    // --- Analytics events: every name hands the event to the listener Koin holds ---

    @JvmStatic
    fun getEventListener(): Analytics = this

    @JvmStatic
    fun getTracker(): Analytics = this

    @JvmStatic
    fun getEventManager(): Analytics = this

    @JvmStatic
    fun getAnalyticsService(): Analytics = this

    @JvmStatic
    fun getAnalyticsManager(): Analytics = this

    override fun onEvent(event: GlobalEvent) = get<EventListener>().onEvent(event)

    fun track(event: GlobalEvent) = onEvent(event)

    fun trackEvent(event: GlobalEvent) = onEvent(event)

    fun send(event: GlobalEvent) = onEvent(event)

    fun sendGlobalEvent(event: GlobalEvent) = onEvent(event)

    fun dispatch(event: GlobalEvent) = onEvent(event)

    // --- The user ---

    @JvmStatic
    fun getUserService(): Analytics = this

    @JvmStatic
    fun getUserManager(): Analytics = this

    @JvmStatic
    fun getUserProvider(): Analytics = this

    @JvmStatic
    fun getUserUseCase(): Analytics = this

    /**
     * The user held in memory, loaded first when there is none; the callback gets it on the main
     * thread. loadUser, fetchUser and requestUser do the same.
     */
    fun getUser(callback: UserCallback) = get<UserRepository>().getUser(callback)

    fun loadUser(callback: UserCallback) = getUser(callback)

    fun fetchUser(callback: UserCallback) = getUser(callback)

    fun requestUser(callback: UserCallback) = getUser(callback)

    fun execute(callback: UserCallback) = getUser(callback)

    /**
     * The user loaded again from the backend, for screens that show what may have changed.
     */
    fun refreshUser(callback: UserCallback) = get<UserRepository>().setPreference(callback)

    /**
     * Records on the user in memory that a PIN was enabled or disabled.
     */
    fun setPinEnabled(enabled: Boolean, type: PinType) = get<UserRepository>().setPinRequired(enabled, type)

    fun trackPinEnabled(enabled: Boolean, type: PinType) = setPinEnabled(enabled, type)

    fun onPinEnabled(enabled: Boolean, type: PinType) = setPinEnabled(enabled, type)

    fun onMinimumAgeRatingSet(minimumAgeRating: Int) = get<UserRepository>().setProfileIndex(minimumAgeRating)

    // --- Other services ---

    @JvmStatic
    fun getPermissionRequester(): PermissionRequester = get()

    /** The connection status the network monitor posts. */
    @JvmStatic
    fun getNetworkStatus(): MutableLiveData<ConnectionStatus> = get(NetworkModule.networkLiveDataKey)

    /** Whether the live channel the TV plays can be played here (cast). */
    @JvmStatic
    fun getLiveChannelUseCase(): CanControlRemoteLiveContentUseCase = get()

    /** Whether the VoD item the TV plays can be played here (cast). */
    @JvmStatic
    fun canControlRemoteContent(): CanControlRemoteVoDContentUseCase = get()

    /** The VoD item of an id (cast). */
    @JvmStatic
    fun getVodContentUseCase(): GetContentByIDUseCase = get()

    @JvmStatic
    fun getDefaultCoroutineScope(): CoroutineScope = get(DispatcherModule.defaultScopeQualifier)

    /** Runs background jobs; getJobExecutor is the same executor. */
    @JvmStatic
    fun getExecutor(): ExecutorService = jobs

    @JvmStatic
    fun getJobExecutor(): ExecutorService = jobs
}
