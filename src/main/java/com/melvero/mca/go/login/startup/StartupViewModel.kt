package com.melvero.mca.go.login.startup

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import android.Manifest
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.login.logout.Logout
import com.melvero.mca.go.login.auth.InitializationState
import com.melvero.mca.go.login.auth.LoginStateSource
import com.melvero.mca.go.login.auth.LandingState
import com.melvero.mca.go.login.auth.LandingUsecase
import com.melvero.mca.go.utils.permissions.PermissionRequester
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * ViewModel for the start part of the application, with multiple states, performs the following actions.
 *                   - Logout, if required.
 *                   - Requests permissions.
 *                   - Requests Initialization, then checks the landing state.
 */
class StartupViewModel(
        logout: Boolean
) : ViewModel(), KoinComponent {

    /** Tag for debug logs. */
    private val tag: String = javaClass.simpleName

    /** Private use-case instance. */
    private val initialization: LoginStateSource by inject()

    /** Private use-case instance. */
    private val landing: LandingUsecase by inject()

    /** Private utility instance. */
    private val permissionManager: PermissionRequester by inject()

    /** Mutable view model state. */
    private val mutableState = MutableLiveData<PermissionEvent>()

    /** Immutable view model state. */
    @JvmField
    val state: LiveData<PermissionEvent> = LiveDataUtils.toSingleEventLiveData(mutableState)

    /** Initialization state observer. */
    private val initializationObserver = Observer<InitializationState> {
        // Null states are ignored, so only non-null values reach the handler.
        it?.apply(::handleInitializationStatus)
    }

    /** Landing use-case state observer. */
    private val landingObserver = Observer<LandingState> {
        // Null states are ignored, so only non-null values reach the handler.
        it?.apply(::handleLandingStatus)
    }

    /**
     * View model creation method, performs the following actions.
     *      - Logout, if needed.
     *      - Checks permissions status.
     *      - Creates events for permissions requests or transitions to [startInitialization].
     */
    init {

        // Checks for logout before anything.
        if (logout) {
            // Runs before the permission checks, so the session is cleared even when permissions
            // are still pending.
            Logout.logout()
        }

        // Checks for permissions request.
        val permissions = mutableListOf<String>()

        // Checks for write external storage.
        if (!permissionManager.hasWriteExternalStoragePermission) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Checks for read phone status on Android P and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!permissionManager.hasReadPhoneStatePermission) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
        }

        // Checks for requests.
        if (permissions.isNotEmpty()) {
            // Initialization does not start here; startInitialization must be called once the
            // requested permissions are handled.
            mutableState.value = PermissionEvent.PermissionsRequired(permissions)
        } else {

            // Transition to next state.
            startInitialization()
        }
    }

    /** [ViewModel.onCleared] override to remove the use-case observers. */
    public override fun onCleared() {
        super.onCleared()
        // Observers added with observeForeverFresh are not bound to a lifecycle, so they must be
        // removed here or they keep receiving states after the view model is cleared.
        removeObservers()
    }

    /** Removes the use-case observers. */
    fun removeObservers() {
        initialization.state.removeObserver(initializationObserver)
        landing.state.removeObserver(landingObserver)
    }

    /**
     * Updates the view state to [PermissionEvent.Cancelled].
     */
    fun showIdle() {
        mutableState.value = PermissionEvent.Cancelled
    }

    /**
     * Private use-case usage, observes and refreshes the initialization state.
     */
    fun startInitialization() {

        // Updates to default idle.
        mutableState.value = PermissionEvent.Idle

        // Private use-case observation, check state, and forced first refresh.
        initialization.run {
            // Observing before refresh ensures the state produced by the refresh is delivered to
            // the observer.
            LiveDataUtils.observeForeverFresh(state, initializationObserver)
            refresh()
        }
    }

    /**
     * Checks the landing state for pictures and displays them if required.
     */
    fun checkLanding() {

        // Only with the external landing page enabled does the landing use case run; otherwise a
        // final pictures event is posted at once with false, meaning no pictures were loaded.
        if (GvpConfigManager.isExternalLandingPageEnabled()) {

            // Updates to default idle.
            mutableState.value = PermissionEvent.Idle

            // Private use-case observation, check state, and force first refresh.
            landing.run {
                LiveDataUtils.observeForeverFresh(state, landingObserver)
                start()
            }
        } else {
            // External landing state is disabled.
            if (GvpConfigManager.isOidcAuth) {

                // OIDC configurations get HidePictures and the rest get ShowPictures, matching
                // handleLandingStatus.
                mutableState.postValue(PermissionEvent.HidePictures(false))
            } else {

                mutableState.postValue(PermissionEvent.ShowPictures(false))
            }
        }
    }

    /**
     * Handles the initialization state.
     */
    private fun handleInitializationStatus(
            status: InitializationState
    ) {

        // Checking continues to the landing check, while the other states map to a single
        // permission event.
        when (status) {
            is InitializationState.ErrorState2 -> {
                mutableState.value = PermissionEvent.ErrorDialog(status.titleRes, status.message)
            }
            is InitializationState.ReadyState -> {

                // Checks landing.
                checkLanding()
            }
            is InitializationState.PanicModeState -> {

                // Checks status after success.
                status.isPanicMode
                        .also { "[showSuccess] $it" }
                        .let { success -> if (success) PermissionEvent.Retry else PermissionEvent.Dismissed }
                        .let { mutableState.value = it }
            }
            is InitializationState.ConnectedState -> {
                mutableState.value = PermissionEvent.Completed
            }
            is InitializationState.OfflineState -> {
                mutableState.value = PermissionEvent.Finished
            }
        }
    }

    /**
     * Handles the landing state.
     */
    private fun handleLandingStatus(
            status: LandingState
    ) {

        // TODO completely refactor!!
        if (GvpConfigManager.isOidcAuth) {
            // The flag is true only for PicturesLoaded; any other landing state reports false.
            mutableState.postValue(PermissionEvent.HidePictures(status == LandingState.ReadyState))
        } else {
            mutableState.postValue(PermissionEvent.ShowPictures(status == LandingState.ReadyState))
        }
    }
}
