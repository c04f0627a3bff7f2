package com.melvero.mca.go.send2tv.view.error

/** What the TV plays can't be played here. */
object CanNotPlay : ErrorState()

/** The TV plays advanced TV (start-over) of a channel that has none here. */
object CanNotPlayATVStartOver : ErrorState()

/** The live channel on the TV is not subscribed and playable here. */
object CanNotPlayLiveChannelSubscribed : ErrorState()

/** The programme the TV plays has already ended. */
object CanNotPlayLiveEndTimeBeforeNow : ErrorState()

/** The VoD item on the TV can't be played on this device. */
object CanNotPlayVOD : ErrorState()
