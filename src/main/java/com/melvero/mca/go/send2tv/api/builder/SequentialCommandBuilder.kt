package com.melvero.mca.go.send2tv.api.builder

/**
 * Commands sent one after the other.
 */
interface SequentialCommandBuilder : CommandBuilder {
    val commandsBuilderList: List<SimpleCommandBuilder>
}
