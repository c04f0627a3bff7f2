/*
 * Adds one boolean flag that implementers store and report.
 */
package com.melvero.mca.go.common.config

interface ConfigurationFlags : ConfigProvider {

    fun setFlag(flag: Boolean)
    fun isFlagSet(): Boolean

}
