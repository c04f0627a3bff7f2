/*
 * Declares a listener that receives one Boolean result.
 */
package com.melvero.mca.go.utils.permissions

interface PermissionCallback {
	fun onResult(granted: Boolean)
}
