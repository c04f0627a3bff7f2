/*
 * Collects account, polling and device-name settings through chained setters that write into the
 * inherited map, and reads them back through internal getters returning Option. A getter yields
 * None both when its key was never set and when the stored value has another type.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.configuration

import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.send2tv.api.builder.ConfigurationBuilder
import java.util.concurrent.TimeUnit

class STBConfiguration : ConfigurationBuilder() {

    fun setAccountId(userId: String) = apply {
        configurationMap[ConfigurationKey.ACCOUNT_ID.value] = userId
    }

    /**
     * Writes both keys together: for example (30, SECONDS) stores 30L under polling_time and
     * SECONDS under polling_timeunit, and a later call overwrites both.
     */
    fun setPollingInterval(time: Long, unit: TimeUnit) = apply {
        configurationMap[ConfigurationKey.POLLING_INTERVAL.value] = time
        configurationMap[ConfigurationKey.POLLING_INTERVAL_TIMEUNIT.value] = unit
    }

    fun setDeviceName(deviceName: String) = apply {
        configurationMap[ConfigurationKey.DEVICE_NAME.value] = deviceName
    }

    internal fun getAccountId() : Option<String> = configurationMap[ConfigurationKey.ACCOUNT_ID.value].run { this as? String }.toOption()

    internal fun getTime() : Option<Long> = configurationMap[ConfigurationKey.POLLING_INTERVAL.value].run { this as? Long }.toOption()

    internal fun getTimeUnit() : Option<TimeUnit> = configurationMap[ConfigurationKey.POLLING_INTERVAL_TIMEUNIT.value].run { this as? TimeUnit }.toOption()

    internal fun getDeviceName(): Option<String> = configurationMap[ConfigurationKey.DEVICE_NAME.value].run { this as? String }.toOption()

}
