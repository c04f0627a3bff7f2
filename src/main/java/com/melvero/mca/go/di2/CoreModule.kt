/*
 * Builds a Koin module for analytics: one shared event listener, two parser singletons told apart
 * by string qualifiers, and dispatchers built fresh on each lookup. The static getters let Java
 * callers reach the qualifiers needed to resolve a parser or the dispatcher list.
 */
package com.melvero.mca.go.di2

import com.melvero.mca.go.analytics.AnalyticsGlobalImpl
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.analytics.dispatch.FirebaseAnalyticsDispatcher
import com.melvero.mca.go.analytics.dispatch.SwrveAnalyticsDispatcher
import com.melvero.mca.go.analytics.parser.AnalyticsParser
import com.melvero.mca.go.analytics.parser.SwrveAnalyticsParser
import com.melvero.mca.go.analytics.parser.UniversalAnalyticsParser
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

object CoreModule : ModuleProvider {

    private val ANALYTICS_DISPATCHERS_QUALIFIER = named("NAMED_ANALYTICS_DISPATCHERS")

    private val UNIVERSAL_PARSER_QUALIFIER = named("NAMED_UNIVERSAL_PARSER")

    private val SWRVE_PARSER_QUALIFIER = named("NAMED_SWRVE_PARSER")

    override fun createModule(): Module {
            return org.koin.dsl.module {
                // Analytics
                single<EventListener> { AnalyticsGlobalImpl() }
                // Both parsers are bound as AnalyticsParser, so a lookup must pass one of these
                // qualifiers to pick one.
                single<AnalyticsParser>(getUniversalParserQualifier()) { UniversalAnalyticsParser() }
                single<AnalyticsParser>(getSwrveParserQualifier()) { SwrveAnalyticsParser() }
                factory { FirebaseAnalyticsDispatcher() }
                factory { SwrveAnalyticsDispatcher() }
                // As a factory, each lookup returns a new list holding newly built dispatchers,
                // with Firebase first and then Swrve.
                factory(getAnalyticsDispatchersQualifier()) { listOf(get<FirebaseAnalyticsDispatcher>(), get<SwrveAnalyticsDispatcher>()) }
            }
        }

    @JvmStatic
    fun getAnalyticsDispatchersQualifier(): StringQualifier {
        return ANALYTICS_DISPATCHERS_QUALIFIER
    }

    @JvmStatic
    fun getUniversalParserQualifier(): StringQualifier {
        return UNIVERSAL_PARSER_QUALIFIER
    }

    @JvmStatic
    fun getSwrveParserQualifier(): StringQualifier {
        return SWRVE_PARSER_QUALIFIER
    }
}
