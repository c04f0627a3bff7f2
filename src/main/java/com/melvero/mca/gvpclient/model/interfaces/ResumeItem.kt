package com.melvero.mca.gvpclient.model.interfaces

/**
 * Where the playback of an item was left: time in seconds and the tracks that were chosen.
 */
interface ResumeItem {
    val id: Long
    val time: Int
    val dateIns: Int
    val audioCode: String?
    val subtitleCode: String?
    val subtitleId: Int
}
