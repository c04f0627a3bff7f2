package com.melvero.mca.go.send2tv.view.miniplayer

/**
 * What the mini player shows: the content and the control for the TV's state.
 */
abstract class MiniPlayerPlayerState(val miniplayerContent: MiniplayerContent)

/** The TV is loading: a spinner. */
class Loading(miniplayerContent: MiniplayerContent = MiniplayerContent()) : MiniPlayerPlayerState(miniplayerContent)

/** The TV is paused: the play control. */
class Play(miniplayerContent: MiniplayerContent) : MiniPlayerPlayerState(miniplayerContent)

/** The TV is playing: the pause control. */
class Pause(miniplayerContent: MiniplayerContent) : MiniPlayerPlayerState(miniplayerContent)
