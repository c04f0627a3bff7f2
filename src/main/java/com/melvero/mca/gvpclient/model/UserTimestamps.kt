/*
 * Holds per-category Long timestamps from a server response, each mapped by @Key and null when
 * absent; getUserTimestampByType turns a category enum into one of these values, with 0 as the
 * fallback.
 */
package com.melvero.mca.gvpclient.model

import com.google.api.client.util.Key

class UserTimestamps {

    @Key(PINS)
    var pins: Long? = null

    @Key(RECORDINGS)
    var recordings: Long? = null

    @Key(RIGHTS)
    var rights: Long? = null

    @Key(SERVICES)
    var services: Long? = null

    @Key(TAGS)
    var tags: Long? = null

    @Key(RESUMES)
    var resumes: Long? = null

    override fun toString(): String {
        return "UserTimestamps(" +
                "pins=" + pins +
                ", recordings=" + recordings +
                ", rights=" + rights +
                ", services=" + services +
                ", tags=" + tags +
                ")"
    }

    /**
     * Picks the field matching type and returns it, or 0 when that field is null; for example
     * RECORDINGS with recordings = 1500 gives 1500, and with recordings null gives 0.
     */
    fun getUserTimestampByType(type: UserTimestampType): Long {
        var userTimestamp = 0L
        when(type) {
            UserTimestampType.PINS -> pins?.let {
                userTimestamp = it
            }
            UserTimestampType.RECORDINGS -> recordings?.let {
                userTimestamp = it
            }
            UserTimestampType.RIGHTS -> rights?.let {
                userTimestamp = it
            }
            UserTimestampType.SERVICES -> services?.let {
                userTimestamp = it
            }
            UserTimestampType.TAGS -> tags?.let {
                userTimestamp = it
            }
            UserTimestampType.RESUMES -> resumes?.let {
                userTimestamp = it
            }
            // UNKNOWN has no field, so it always yields 0.
            UserTimestampType.UNKNOWN -> {}
        }
        return userTimestamp
    }

    /**
     * Lists the timestamp categories, one per field plus UNKNOWN.
     */
    enum class UserTimestampType {
        PINS,
        RECORDINGS,
        RIGHTS,
        SERVICES,
        TAGS,
        RESUMES,
        UNKNOWN
    }

    companion object {

        private const val PINS = "Pins"
        private const val RECORDINGS = "Recordings"
        private const val RIGHTS = "Rights"
        private const val SERVICES = "Services"
        private const val TAGS = "Tags"
        private const val RESUMES = "Resumes"
    }

}
