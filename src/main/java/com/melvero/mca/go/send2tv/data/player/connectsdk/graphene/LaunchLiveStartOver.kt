/*
 * Builds the launchStartOver command; each instance gets its own CommandBuilderImpl delegate, so a
 * channel id set on one request does not carry into the next.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.ContentLauncher
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Launch Live Start Over Player command. */
class LaunchLiveStartOver : SimpleCommandBuilder by CommandBuilderImpl(), ContentLauncher, NeedsAccount {
  init {
    commandMap[CommandKey.COMMAND.value] = "launchStartOver"
  }
}
