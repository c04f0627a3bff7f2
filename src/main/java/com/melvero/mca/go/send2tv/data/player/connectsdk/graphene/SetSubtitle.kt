/*
 * Builds the changeSubtitle command, mirroring SetAudio but under its own command name; each
 * instance carries its own map.
 */
package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents SetSubtitle command. */
class SetSubtitle : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {
  init {
    commandMap[CommandKey.COMMAND.value] = "changeSubtitle"
  }

  /** Sets the subtitle [language] and returns this command.*/
  fun setLanguage(language: String): SetSubtitle {
    commandMap[CommandKey.LANGUAGE.value] = language
    // Returns the same instance so the call can be chained straight into launch.
    return this
  }
}
