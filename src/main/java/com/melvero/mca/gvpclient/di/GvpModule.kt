/*
 * Builds a Koin module of six singleton suppliers under named qualifiers that read the server time
 * or fields of GVPClient's configuration. Each singleton is a lambda, so the value is read again
 * at every call rather than fixed when loaded. Each read of module builds a fresh Module.
 */
package com.melvero.mca.gvpclient.di

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import org.koin.core.qualifier.named
import org.koin.core.module.Module
import org.koin.dsl.module

object GvpModule : KoinModuleProvider {
    val currentTimestampQualifier = named("NAMED_CURRENT_TIMESTAMP")
    val consumerSecretQualifier = named("NAMED_CONSUMER_SECRET")
    val consumerKeyQualifier = named("NAMED_CONSUMER_KEY")
    val deviceIdQualifier = named("NAMED_DEVICE_ID")
    val deviceTypeQualifier = named("NAMED_DEVICE_TYPE")
    val instanceIdQualifier = named("NAMED_INSTANCE_ID")

    override val module: Module get() = module {
        single<() -> Any> (currentTimestampQualifier) {
            { GvpConfiguration.getServerTimeSeconds() }
        }

        // Resolving consumerSecretQualifier yields partnerCode, and consumerKeyQualifier yields
        // contentType.
        single<() -> Any>(consumerSecretQualifier) {
            { GVPClient.getConfiguration().partnerCode }
        }
        single<() -> Any>(consumerKeyQualifier) {
            { GVPClient.getConfiguration().contentType }
        }
        single<() -> Any>(deviceIdQualifier) {
            { GVPClient.getConfiguration().deviceId }
        }
        // deviceType and instanceId are converted to strings, while the other suppliers return
        // their values unconverted.
        single<() -> Any>(deviceTypeQualifier) {
            { GVPClient.getConfiguration().deviceType.toString() }
        }
        single<() -> Any>(instanceIdQualifier) {
            { GVPClient.getConfiguration().instanceId.toString() }
        }
    }
}
