package com.melvero.mca.gvpclient.di

import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import org.koin.core.qualifier.named
import org.koin.dsl.module

object GvpModule : KoinModuleProvider {
    val currentTimestampQualifier = named("NAMED_CURRENT_TIMESTAMP")
    val consumerSecretQualifier = named("NAMED_CONSUMER_SECRET")
    val consumerKeyQualifier = named("NAMED_CONSUMER_KEY")
    val deviceIdQualifier = named("NAMED_DEVICE_ID")
    val deviceTypeQualifier = named("NAMED_DEVICE_TYPE")
    val instanceIdQualifier = named("NAMED_INSTANCE_ID")

    override fun module() = module {
        // Each binding is a lambda, so values are read on every call rather than when the module
        // loads. Later configuration changes are therefore seen.
        single<() -> Any> (currentTimestampQualifier) {
            { GvpConfiguration.serverTimeSeconds }
        }

        single<() -> Any>(consumerSecretQualifier) {
            { GVPClient.getGVPConfiguration().consumerSecret }
        }
        single<() -> Any>(consumerKeyQualifier) {
            { GVPClient.getGVPConfiguration().consumerKey }
        }
        single<() -> Any>(deviceIdQualifier) {
            { GVPClient.getGVPConfiguration().deviceId }
        }
        // deviceType and instanceId are converted to strings. The other values are returned as
        // stored.
        single<() -> Any>(deviceTypeQualifier) {
            { GVPClient.getGVPConfiguration().deviceType.toString() }
        }
        single<() -> Any>(instanceIdQualifier) {
            { GVPClient.getGVPConfiguration().instanceId.toString() }
        }
    }
}
