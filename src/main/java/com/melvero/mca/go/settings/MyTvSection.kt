package com.melvero.mca.go.settings

import com.melvero.mca.go.mycontents.model.MyTvType

/**
 * The My TV sections as analytics names them.
 */
enum class MyTvSection {
    WATCHLOG,
    WISHLIST,
    FOLLOW,
    SCHEDULEDRECORDINGS,
    AVAILABLERECORDINGS,
    RENTAL,
    DOWNLOADS;

    companion object {
        /**
         * The section of a My TV tab; null for UNKNOWN.
         */
        @JvmStatic
        fun fromMyTvType(type: MyTvType?): MyTvSection? = when (type) {
            MyTvType.WATCHED -> WATCHLOG
            MyTvType.WISHLIST -> WISHLIST
            MyTvType.FOLLOW -> FOLLOW
            MyTvType.FUTURE_RECORDINGS -> SCHEDULEDRECORDINGS
            MyTvType.FINISHED_RECORDINGS -> AVAILABLERECORDINGS
            MyTvType.TRANSACTIONAL -> RENTAL
            MyTvType.D2P -> DOWNLOADS
            else -> null
        }

        @JvmStatic
        fun fromType(type: MyTvType?): MyTvSection? = fromMyTvType(type)
    }
}
