/*
 * Implements SimpleCommandBuilder by backing its commandMap with an empty mutable string-to-string
 * map.
 */
package com.melvero.mca.go.send2tv.api.builder

class CommandBuilderImpl : SimpleCommandBuilder {

    override val commandMap = mutableMapOf<String, String>()
}
