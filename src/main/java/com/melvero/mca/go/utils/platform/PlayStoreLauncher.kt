/*
 * Opens this app's store page. If Google Play services report SUCCESS, it tries the market link
 * for the context's package name and falls back to the web link when no activity can handle it. In
 * every other case it does nothing.
 */
package com.melvero.mca.go.utils.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melvero.mca.go.utils.StringUtils2

object PlayStoreLauncher {
    private var marketUrlTemplate: String = "market://details?id=%s"
    private var webUrlTemplate: String = "https://play.google.com/store/apps/details?id=%s"

    @JvmStatic
    fun openPlayStore(context: Context?) {
        val playServicesCodeConnection = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (playServicesCodeConnection == ConnectionResult.SUCCESS) {
            // Only the first startActivity is guarded: an ActivityNotFoundException from the web
            // fallback reaches the caller. A null context starts nothing.
            try {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(StringUtils2.format(marketUrlTemplate, context.packageName))
                    )
                )
            } catch (e: ActivityNotFoundException) {
                // No Play Store app installed, fall back to the web page
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(StringUtils2.format(webUrlTemplate, context.packageName))
                    )
                )
            }
        }
    }
}
