/*
 * Miniplayer state for a parental PIN prompt, carrying the remote type that picks the subtitle
 * colour.
 */
package com.melvero.mca.go.send2tv.view.miniplayer

import com.melvero.mca.go.send2tv.api.discover.RemoteType

class PinRequest(
        miniplayerContent: MiniplayerContent = MiniplayerContent(),
        val remoteType: RemoteType
):
        MiniPlayerPlayerState(miniplayerContent)
