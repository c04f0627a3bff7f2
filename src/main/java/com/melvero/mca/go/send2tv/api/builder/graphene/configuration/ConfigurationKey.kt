/*
 * Maps each configuration setting to the string key under which STBConfiguration stores it.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.configuration

enum class ConfigurationKey(val value: String) {
    ACCOUNT_ID("account_id"),
    POLLING_INTERVAL("polling_time"),
    POLLING_INTERVAL_TIMEUNIT("polling_timeunit"),
    DEVICE_NAME("device_name")
}
