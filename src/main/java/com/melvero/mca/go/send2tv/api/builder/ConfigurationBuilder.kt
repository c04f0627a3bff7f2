/*
 * Base for configuration builders, holding settings as string-keyed values of any type.
 */
package com.melvero.mca.go.send2tv.api.builder

abstract class ConfigurationBuilder {
    val configurationMap = mutableMapOf<String, Any>()
}
