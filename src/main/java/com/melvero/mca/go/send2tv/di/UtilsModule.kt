/*
 * Supplies the Koin bindings for logging, XML parsing and connectivity: one shared logger, one
 * shared connectivity receiver looked up by name, and a new pull parser for each request.
 */
package com.melvero.mca.go.send2tv.di

import android.util.Xml
import com.melvero.mca.go.send2tv.log.AndroidLogger
import com.melvero.mca.go.send2tv.log.Logger
import com.melvero.mca.go.send2tv.network.ConnectivityReceiver
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.xmlpull.v1.XmlPullParser

object UtilsModule : KoinModuleProvider {

    val NAMED_CONNECTIVITY_RECEIVER = named("NAMED_CONNECTIVITY_RECEIVER")

    override fun module() = module {
        single<Logger> { AndroidLogger }

        factory<XmlPullParser> {
            Xml.newPullParser().apply {
                // With namespace processing off, prefixed tag names reach callers unsplit.
                setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            }
        }

        single(qualifier = NAMED_CONNECTIVITY_RECEIVER) { ConnectivityReceiver() }

    }

}
