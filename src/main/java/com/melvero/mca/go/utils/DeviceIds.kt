package com.melvero.mca.go.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Identifiers of this device.
 */
object DeviceIds : KoinComponent {

    /**
     * The phone's IMEI, or null when the device has no phone or the app may not read it.
     */
    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getImei(): String? = try {
        (get<Context>().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId
    } catch (e: SecurityException) {
        null
    }
}
