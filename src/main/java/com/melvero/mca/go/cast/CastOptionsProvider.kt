package com.melvero.mca.go.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Hands the Cast framework the receiver application that the send-to-TV selector looks for.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder().setReceiverApplicationId("CC1AD845").build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
