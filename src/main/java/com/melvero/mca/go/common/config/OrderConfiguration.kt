package com.melvero.mca.go.common.config

import com.melvero.mca.gvpclient.model.config.OrderDefinition

/**
 * Without an orders config, the checks below give false or null.
 */
interface OrderConfiguration :
    AnonymousModeConfig,
    ConfigProvider {

    /**
     * Checks if order is enabled in the current configuration
     *
     * @return True if order is enabled
     */
    fun isEnabled(): Boolean =  getGlobal()?.orders?.isEnabled ?: false

    /**
     * Get order definitions from the current configuration
     */
    fun getOrderDefinitions(): List<OrderDefinition>? =  getGlobal()?.orders?.orderDefinitions
    /**
     * Get order definitions from the current configuration which are default
     */
    fun getDefaultOrderDefinitions(): List<OrderDefinition>? = getOrderDefinitions()?.filter { it.isDefault }

}
