package com.melvero.mca.go.initialization

import com.melvero.mca.gvpclient.GvpSession

/**
 * Interface for handling the initialization logic of the application.
 * Provides methods to manage successful startups, network issues, and geo-blocking scenarios.
 */
interface ManageInitialization {

    /**
     * Handles the scenario where the application is successfully created and authenticated/initialized.
     * This method checks for network connectivity and handles the D2P flow or regular login flow.
     *
     * @param gvpSession The [GvpSession] object (can be null).
     * @param navigateToLoginCallback A callback to navigate to the login screen.
     * @param onD2pReady A callback to start the D2P screen.
     * @param showNetworkErrorCallback A callback to show a generic network error.
     */
    fun manageSuccess(
        gvpSession: GvpSession?,
        navigateToLoginCallback: (GvpSession, Boolean) -> Unit,
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    )

    /**
     * Handles the geo-blocking scenario.
     * Determines if the D2P screen should be shown based on whether D2P was previously active via [AppPreferences.isD2pActive].
     *
     * @param onD2pReady A callback to start the D2P screen if D2P was active.
     * @param showNetworkErrorCallback A callback to show a generic network error if not.
     */
    fun manageGeoBlocking(
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    )

    /**
     * Handles the scenario where there is no active network connection.
     * Determines D2P visibility based on [AppPreferences.isD2pActive] and attempts to construct a session.
     * If successful, it launches the D2P screen. Otherwise, it shows a network error.
     *
     * @param onD2pReady A callback to start the D2P screen.
     * @param showNetworkErrorCallback A callback to show a generic network error.
     */
    fun manageNotNetwork(
        onD2pReady: (GvpSession?, Boolean, Long?) -> Unit,
        showNetworkErrorCallback: () -> Unit
    )
}
