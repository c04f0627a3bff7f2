/*
 * Declares the dial queries that a ConfigExtension must answer. DialHelper derives the graphene
 * state from the Android dial settings and treats a missing dial block as disabled.
 */
package com.melvero.mca.go.common.config

interface DialSettings : ConfigExtension {
    fun isGrapheneEnabled() : Boolean
    fun isDialAvailable() : Boolean
    fun getUnsupportedManufacturers() : Array<String>
    fun getUnsupportedModelNames() : Array<String>
    fun getDialPollingTime() : Long

    object DialHelper {
        fun isGrapheneEnabled(dialSettings: DialSettings): Boolean {
            val dial = dialSettings.androidKeyValues?.dial
            return (dial != null) && dial.grapheneEnabled
        }
    }

}
