package com.melvero.mca.go.send2tv.data.player.connectsdk.graphene

import com.melvero.mca.go.send2tv.api.builder.CommandBuilderImpl
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.CommandKey
import com.melvero.mca.go.send2tv.api.builder.graphene.launcher.NeedsAccount

/** Represents Seek command. */
class Seek : SimpleCommandBuilder by CommandBuilderImpl(), NeedsAccount {
  /**
   * A class rather than an object, so one call's position never carries over into the next seek.
   */
  init {
    commandMap[CommandKey.COMMAND.value] = "seek"
  }

  /** Sets the [position] to seek to and returns this command.*/
  fun setPosition(position: Long): Seek {
    // The position is sent as its decimal string, e.g. 90000L becomes "90000". Calling this again
    // overwrites the earlier value.
    commandMap[CommandKey.POSITION.value] = position.toString()
    return this
  }
}
