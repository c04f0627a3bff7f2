/*
 * Checks and requests Android runtime permissions. The has… properties read the current grant
 * state through PermissionUtils with the constructor context, so they need no Activity. Each
 * request… method funnels through dispatchPermissionRequest, which runs one Dexter
 * multi-permission request on the given Activity. The callback gets true only when the report says
 * every listed permission is granted. A rationale prompt is passed straight back to Dexter to
 * continue, and a Dexter error is logged and reported as false. Logging goes through the Logger2
 * returned by getPreferences().
 */
package com.melvero.mca.go.utils.permissions

import android.app.Activity
import android.content.Context
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.melvero.mca.go.di2.getPreferences
import com.melvero.mca.gvpclient.helpers.logging.Logger2

class PermissionManager(private val context: Context) : PermissionRequester, Logger2 {
	/**
	 * The tag is the runtime class's simple name, used in the error log message.
	 */
	private val logTag: String = javaClass.getSimpleName()
	/**
	 * log forwards every call to this instance.
	 */
	private val logger: Logger2 = getPreferences()
	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasReadPhoneStatePermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasWriteExternalStoragePermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasRecordAudioPermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.RECORD_AUDIO")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasReadCalendarPermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.READ_CALENDAR")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasWriteCalendarPermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.WRITE_CALENDAR")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override val hasBluetoothAdminPermission: Boolean
		get() = PermissionUtils.hasPermission(context, "android.permission.BLUETOOTH_ADMIN")

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestWriteExternalStoragePermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestRecordAudioPermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.RECORD_AUDIO", callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestReadCalendarPermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.READ_CALENDAR", callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestWriteCalendarPermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.WRITE_CALENDAR", callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestBluetoothAdminPermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.BLUETOOTH_ADMIN", callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestCoarseLocationPermission(activity: Activity, callback: (Boolean) -> Unit) {
		requestSinglePermission(activity, "android.permission.ACCESS_COARSE_LOCATION", callback)
	}

	/**
	 * A single permission becomes a one-element list, so it takes exactly the same path and result
	 * rule as requestPermissions.
	 */
	private fun requestSinglePermission(activity: Activity, permission: String, callback: (Boolean) -> Unit) {
		dispatchPermissionRequest(activity, listOf(permission), callback)
	}

	// com.melvero.mca.go.utils.permissions.PermissionRequester
	override fun requestPermissions(activity: Activity, permissions: List<String>, callback: (Boolean) -> Unit) {
		// The list is passed on as given; the callback answers for all of it together, not per
		// permission.
		dispatchPermissionRequest(activity, permissions, callback)
	}

	private fun dispatchPermissionRequest(activity: Activity, permissions: List<String>, callback: (Boolean) -> Unit) {
		// The builder calls only configure the request; check() at the end starts it. The callback
		// is called from the listener on a report, or from the error listener.
		Dexter.withActivity(activity).withPermissions(permissions).withListener(object : MultiplePermissionsListener {
			// com.karumi.dexter.listener.multi.MultiplePermissionsListener
			override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest?>?, token: PermissionToken?) {
				// Continuing the token resumes the system request without showing any rationale of
				// its own. A null token does nothing.
				token?.continuePermissionRequest()
			}

			// com.karumi.dexter.listener.multi.MultiplePermissionsListener
			override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
				// A null report counts as denied, and any denied permission in the report makes
				// the whole result false.
				callback(report?.areAllPermissionsGranted() ?: false)
			}
		}).withErrorListener(object : PermissionRequestErrorListener {
			// com.karumi.dexter.listener.PermissionRequestErrorListener
			override fun onError(error: DexterError?) {
				// On a Dexter error the error is logged and the result counts as denied.
				log(logTag, "[requestPermissions.errorListener] $error")
				callback(false)
			}
		}).check()
	}

	// com.melvero.mca.go.utils.Logger2
	override fun log(tag: String, message: String, error: Throwable?) {
		// The error is passed through unchanged.
		logger.log(tag, message, error)
	}
}
