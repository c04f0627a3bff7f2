package com.melvero.mca.go.search

/**
 * How a search matches its term. The code travels in the search fragments' arguments; an unknown
 * code, as the 0 of a search never run, is an exact search.
 */
enum class SearchMode(@JvmField val code: Int) {
    EXACT(0),
    FUZZY(1),
    GHOST(2);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): SearchMode = values().firstOrNull { it.code == code } ?: EXACT
    }
}
