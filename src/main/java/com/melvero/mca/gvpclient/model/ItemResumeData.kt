/*
 * Holds one resume record filled by the Google HTTP client's @Key field mapping and exposes it as
 * a ResumeItem; the interface properties only forward to the mutable item fields.
 */
package com.melvero.mca.gvpclient.model

import com.google.api.client.util.Key
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem
import java.io.Serializable

class ItemResumeData : ResumeItem, Serializable {

    @Key(USER_ID)
    var userId: Long = 0

    @Key(ITEM_TYPE)
    var itemType: Int = 0

    @Key(ITEM_ID)
    var itemId: Long = 0

    @Key(TIME)
    var itemTime: Int = 0

    @Key(AUDIO_CODE)
    var itemAudioCode: String? = null

    @Key(SUBTITLE_CODE)
    var itemSubtitleCode: String? = null

    @Key(DATE_INS)
    var itemDateIns: Int = 0

    override val time: Int
        get() = itemTime
    override val id: Long
        get() = itemId
    override val dateIns: Int
        get() = itemDateIns
    override val audioCode: String?
        get() = itemAudioCode
    override val subtitleCode: String?
        get() = itemSubtitleCode
    /**
     * Fixed at -2 for every instance; no response field sets it.
     */
    override val subtitleId: Int
        get() = -2

    /**
     * Reads through the interface getters, so it prints the same values as itemDateIns, itemTime
     * and the other item fields.
     */
    override fun toString(): String {
        return "ItemResumeData{" +
                "dateIns=" + dateIns +
                ", userId=" + userId +
                ", itemId=" + itemId +
                ", itemType=" + itemType +
                ", time=" + time +
                ", audioCode='" + audioCode + '\'' +
                ", subtitleCode='" + subtitleCode + '\'' +
                '}'
    }

    companion object {

        private const val USER_ID = "UserId"
        private const val ITEM_TYPE = "ItemType"
        private const val ITEM_ID = "ItemId"
        private const val TIME = "Time"
        private const val AUDIO_CODE = "AudioCode"
        private const val SUBTITLE_CODE = "SubtitleCode"
        private const val DATE_INS = "DateIns"
    }
}
