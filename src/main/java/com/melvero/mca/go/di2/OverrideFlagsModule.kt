/*
 * Registers two named Boolean flags, both false. Consumers read them with the qualifiers declared
 * here.
 */
package com.melvero.mca.go.di2

import org.koin.dsl.module

object OverrideFlagsModule : ModuleProvider {

    @JvmField
    val namedTechEventsBlockedOverrideEnabled =
        org.koin.core.qualifier.named("NAMED_TECH_EVENTS_BLOCKED_OVERRIDE_ENABLED")

    @JvmField
    val namedBlackoutOverrideEnabled =
        org.koin.core.qualifier.named("NAMED_BLACKOUT_OVERRIDE_ENABLED")

    override fun createModule() = module {
        single(namedTechEventsBlockedOverrideEnabled) { false }
        single(namedBlackoutOverrideEnabled) { false }
    }
}
