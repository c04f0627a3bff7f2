package com.melvero.mca.go.aura.auth.config

import android.content.Context
import com.melvero.mca.aura.chat.AuthType

/**
 * How the app signs in to Aura: with the remote configuration's API key, as the client its
 * package names; there is no client secret.
 */
class AuraAuthConfig(context: Context) {
    val authType = AuthType.APIKEY
    val clientId: String = context.packageName
    val clientSecret = ""
}
