/*
 * Singleton connect command builder that also implements ContentLauncher and NeedsAccount, so it
 * can be passed wherever those types are expected.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.ContentLauncher
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Connect command. */
object Connect : SimpleCommandBuilder by CommandBuilderImpl(), ContentLauncher, NeedsAccount {

  /**
   * Runs once, on first access, so all callers share this one map.
   */
  init {
    commandMap[CommandKey.COMMAND.value] = "connect"
  }
}
