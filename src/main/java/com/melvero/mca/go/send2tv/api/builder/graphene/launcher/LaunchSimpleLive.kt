/*
 * Builds the live launch command, storing entries through CommandBuilderImpl and taking channel,
 * position and account setters from its two interfaces.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder

class LaunchSimpleLive : SimpleCommandBuilder by CommandBuilderImpl(),
                                      ContentLauncher,
                                      NeedsAccount {

    /**
     * The command name is written at construction, so it is in the map before any setter runs.
     */
    init {
        commandMap[CommandKey.COMMAND.value] = "launchLive"
    }

}
