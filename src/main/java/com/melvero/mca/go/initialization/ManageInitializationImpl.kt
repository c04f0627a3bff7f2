/*
 * Sends app startup to one of three outcomes (login, the D2P screen or a network error), based on
 * the given session, current connectivity and D2P state kept in AppPreferences. The online branch
 * of manageSuccess stores the configured D2P flag and the spotlight host. The offline and
 * geo-blocking paths read these back, put the host into ImageUrlBuilder, restore a session and
 * then call onD2pReady. Context and preferences are resolved through Koin's get().
 */
package com.melvero.mca.go.initialization

import android.content.Context
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.util.ImageUrlBuilder
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Implementation of [ManageInitialization] to handle app initialization and D2P logic.
 */
class ManageInitializationImpl : ManageInitialization, KoinComponent {

    companion object {
        private val TAG = ManageInitializationImpl::class.java.simpleName
    }

    /**
     * Determines the navigation flow when initialization is successful.
     */
    override fun manageSuccess(
        gvpSession: GvpSession?,
        navigateToLoginCallback: (GvpSession, Boolean) -> Unit,
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    ) {
        // The null check comes first so that the login branch can pass gvpSession as non-null
        // through a smart cast.
        when {
            gvpSession == null -> {
                showNetworkErrorCallback()
            }

            !NetworkUtils.isNetworkConnected(get<Context>()) -> {
                // Offline with a live session, D2P opens only if the stored flag is true.
                // Otherwise the error callback runs.
                if (AppPreferences.isD2pActive(get())) {
                    onD2pReady(
                        gvpSession,
                        AppPreferences.isD2pActive(get()),
                        AppPreferences.getD2pUserId(get())
                    )
                } else {
                    showNetworkErrorCallback()
                }
            }

            else -> {
                // The config flag is saved so that later offline starts can reuse it. For example,
                // isDtpEnabled true stores true, and the login callback also receives true.
                val d2pActive = GvpConfigManager.isDtpEnabled
                AppPreferences.setD2pActive(get(), d2pActive)
                val host = ImageUrlBuilder.getSpotlightHost()
                AppPreferences.setD2pSpotlightHost(get(), host)

                // Navigation runs only after both preferences are written.
                navigateToLoginCallback(gvpSession, d2pActive)
            }
        }
    }

    /**
     * Determines the navigation flow when there is no internet connection.
     */
    override fun manageNotNetwork(
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    ) {
        // A false stored flag goes straight to the error callback without trying to restore a
        // session.
        if (AppPreferences.isD2pActive(get())) {
            val host = AppPreferences.getD2pSpotlightHost(get())
            // The stored host is set before restoring, so image URLs built for D2P use it.
            ImageUrlBuilder.setSpotlightHost(host)
            val gvpSession: GvpSession? = GvpSession.restore(
                get<Context>(),
                GvpConfigManager.getGvpConfiguration(),
                null
            )
            if (gvpSession != null) {
                onD2pReady(
                    gvpSession,
                    AppPreferences.isD2pActive(get()),
                    AppPreferences.getD2pUserId(get())
                )
            } else {
                showNetworkErrorCallback()
            }
        } else {
            showNetworkErrorCallback()
        }
    }

    /**
     * Determines the navigation flow when a geo-blocking error occurs.
     */
    override fun manageGeoBlocking(
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    ) {
        // Uses the same flag, host and restore sequence as manageNotNetwork, so a null restored
        // session also leads to the error callback.
        if (AppPreferences.isD2pActive(get())) {
            val host = AppPreferences.getD2pSpotlightHost(get())
            ImageUrlBuilder.setSpotlightHost(host)
            val gvpSession: GvpSession? = GvpSession.restore(
                get<Context>(),
                GvpConfigManager.getGvpConfiguration(),
                null
            )
            if (gvpSession != null) {
                onD2pReady(
                    gvpSession,
                    AppPreferences.isD2pActive(get()),
                    AppPreferences.getD2pUserId(get())
                )
            } else {
                showNetworkErrorCallback()
            }
        } else {
            showNetworkErrorCallback()
        }
    }
}
