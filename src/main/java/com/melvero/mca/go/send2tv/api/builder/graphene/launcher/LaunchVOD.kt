/*
 * Builds the on-demand launch command: construction fixes the command name, then chained setters
 * add content id, trailer flag, start, parental PIN and account as string entries.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder

class LaunchVOD: SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {

    init {
        commandMap[CommandKey.COMMAND.value] = "launchVoD"
    }


    fun setContentlId(contentId: String): LaunchVOD =
            apply { commandMap[CommandKey.CONTENT.value] = contentId }
    /**
     * The flag is stored as the text "true" or "false".
     */
    fun setIsTrailer(isTrailer: Boolean): LaunchVOD =
            apply { commandMap[CommandKey.IS_TRAILER.value] = isTrailer.toString() }
    /**
     * The value is written in decimal, so 90000 becomes "90000"; a later call overwrites the
     * earlier one.
     */
    fun setStart(start: Long): LaunchVOD =
            apply { commandMap[CommandKey.START.value] = start.toString() }
    fun setParentalPin(parentalPin: String): LaunchVOD =
            apply { commandMap[CommandKey.PARENTAL_PIN.value] = parentalPin }

}
