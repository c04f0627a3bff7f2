package com.melvero.mca.go.di

import org.koin.core.qualifier.named

/**
 * Koin qualifiers the detail view model looks its values up by. PLAYER_SAFE is the name the app
 * module binds the player-safe flag under.
 */
object Qualifiers {
    @JvmField
    val PLAYER_SAFE = named("IS_PLAYER_SAFE")
}
