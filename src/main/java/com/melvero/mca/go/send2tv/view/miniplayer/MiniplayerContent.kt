/*
 * Mutable data holder for what the miniplayer shows; its content type decides whether the action
 * button appears.
 */
package com.melvero.mca.go.send2tv.view.miniplayer

data class MiniplayerContent(
        var title: String = "",
        var deviceName: String = "",
        var contentType: ContentType = ContentType.DEFAULT
                            ) {
    
    enum class ContentType {
        LIVE,
        VOD,
        ATV,
        DEFAULT
}
}
