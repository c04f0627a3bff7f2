package com.melvero.mca.go.mycontents.model

/**
 * The tabs of My TV. value is also the tab index the drawer items carry, and the first three
 * follow the entries of the menu_array_mytv array.
 */
enum class MyTvType(@JvmField val value: Int) {
    UNKNOWN(-1),
    WATCHED(0),
    WISHLIST(1),
    FOLLOW(2),
    FUTURE_RECORDINGS(3),
    FINISHED_RECORDINGS(4),
    TRANSACTIONAL(5),
    D2P(6);

    val tabIndex: Int get() = value

    companion object {
        /**
         * Unmatched or null values map to UNKNOWN.
         */
        @JvmStatic
        fun fromValue(value: Int?): MyTvType = values().firstOrNull { it.value == value } ?: UNKNOWN

        /**
         * The type at a position of menu_array_mytv, or null past the known types.
         */
        @JvmStatic
        fun fromIndex(index: Int): MyTvType? = values().firstOrNull { it.value == index }
    }
}
