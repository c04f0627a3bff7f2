/*
 * Describes permission checks and requests as a contract. The properties report whether a
 * permission is currently granted. Each request method takes the Activity to prompt from and a
 * callback that receives one Boolean. requestPermissions accepts any list of permission names.
 */
package com.melvero.mca.go.utils.permissions

import android.app.Activity

interface PermissionRequester {
    val hasBluetoothAdminPermission: Boolean
    val hasReadCalendarPermission: Boolean
    val hasReadPhoneStatePermission: Boolean
    val hasRecordAudioPermission: Boolean
    val hasWriteCalendarPermission: Boolean
    val hasWriteExternalStoragePermission: Boolean

    fun requestBluetoothAdminPermission(activity: Activity, callback: (Boolean) -> Unit)

    fun requestCoarseLocationPermission(activity: Activity, callback: (Boolean) -> Unit)

    /**
     * In PermissionManager the Boolean is true only when every permission in the list is granted.
     */
    fun requestPermissions(activity: Activity, permissions: List<String>, callback: (Boolean) -> Unit)

    fun requestReadCalendarPermission(activity: Activity, callback: (Boolean) -> Unit)

    fun requestRecordAudioPermission(activity: Activity, callback: (Boolean) -> Unit)

    fun requestWriteCalendarPermission(activity: Activity, callback: (Boolean) -> Unit)

    fun requestWriteExternalStoragePermission(activity: Activity, callback: (Boolean) -> Unit)
}
