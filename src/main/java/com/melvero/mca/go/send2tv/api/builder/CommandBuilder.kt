package com.melvero.mca.go.send2tv.api.builder

/**
 * A command to launch on the TV.
 */
interface CommandBuilder
