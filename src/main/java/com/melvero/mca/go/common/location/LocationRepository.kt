/*
 * Finds the device's postal code from its last known location, asking for coarse location
 * permission first and caching the result. fetchPostalCode checks the cache age, then the
 * permission, then reads the fused provider's last location and reverse-geocodes it on one
 * background thread. The completion listener sets updated, lastUpdateTime and postalCode, which
 * later calls read.
 */
package com.melvero.mca.go.common.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.utils.permissions.PermissionRequester
import org.koin.core.KoinComponent
import org.koin.core.get
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LocationRepository : PostalCodeProvider, KoinComponent {

    companion object {
        private val TAG = PostalCodeProvider::class.java.simpleName
    }

    private val geocoder: Geocoder by lazy {
        Geocoder(get())
    }
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(get<Context>())
    }
    private val lookupExecutor by lazy {
        Executors.newSingleThreadExecutor()
    }

    private var updated = false
    private var postalCode: String? = null
    private var lastUpdateTime = 0L
    private var locationDisabled = false

    override fun isUpdated() = updated

    override suspend fun fetchPostalCode(): String? {
        // This is cleared on every call, so isUpdated is true only when this call ran a location
        // lookup.
        updated = false
        val now = System.currentTimeMillis()
        // This is the elapsed time in seconds. For a lookup one hour ago it is 3600, below 7200,
        // so the cached code is returned with no permission request.
        val diffTime = (now - lastUpdateTime) / 1000L
        // The cached postal code is reused for two hours after the last lookup
        if (lastUpdateTime == 0L || diffTime >= 60 * 60 * 2) {
            val granted = suspendCoroutine<Boolean> { continuation ->
                if (locationDisabled) {
                    continuation.resume(false)
                } else {
                    val context = get<ActivityLifecycleTracker>().currentActivity
                    context?.let {
                        get<PermissionRequester>().requestCoarseLocationPermission(it) { granted ->
                            locationDisabled = !granted
                            continuation.resume(granted)
                        }
                    } ?: continuation.resume(false)
                }
            }
            // When permission is not granted, postalCode and lastUpdateTime stay unchanged, so the
            // next call tries again.
            if (granted) {
                postalCode = suspendCoroutine { continuation ->
                    fusedLocationClient.lastLocation.addOnCompleteListener(lookupExecutor) { task ->
                        updated = true
                        lastUpdateTime = System.currentTimeMillis()
                        // A failed task or a null location yields null, which overwrites any
                        // cached code.
                        continuation.resume(findPostalCode(if (task.isSuccessful) task.result else null))
                    }
                }
            }
        }
        return postalCode
    }

    private fun findPostalCode(location: Location?): String? {
        location?.let {
            var addresses: MutableList<Address>? = null
            try {
                // Geocoder exceptions are caught and treated as no addresses, giving a null
                // result.
                addresses = geocoder.getFromLocation(it.latitude, it.longitude, 4)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            addresses?.let { addressList ->
                return addressList.firstOrNull { address -> !address.postalCode.isNullOrEmpty() }?.postalCode
            }
        }
        return null
    }
}
