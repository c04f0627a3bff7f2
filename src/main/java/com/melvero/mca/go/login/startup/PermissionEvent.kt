/*
 * Lists the permission-flow events as a sealed set: singleton objects for events without data, and
 * classes for events that carry permissions, a string-resource title with a message, or a
 * pictures-loaded flag.
 */
package com.melvero.mca.go.login.startup

import androidx.annotation.StringRes

sealed class PermissionEvent {

    object Idle : PermissionEvent()

    class PermissionsRequired(val permissions: List<String>) : PermissionEvent()

    class ErrorDialog(@StringRes val title: Int, val message: String) : PermissionEvent()

    class ShowPictures(val picturesLoaded: Boolean) : PermissionEvent()

    object Dismissed : PermissionEvent()

    object Retry : PermissionEvent()

    object Cancelled : PermissionEvent()

    object Completed : PermissionEvent()

    object Finished : PermissionEvent()

    class HidePictures(val picturesLoaded: Boolean) : PermissionEvent()
}
