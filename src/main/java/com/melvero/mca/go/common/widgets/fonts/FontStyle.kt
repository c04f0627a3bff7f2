package com.melvero.mca.go.common.widgets.fonts

/**
 * The weights of the app's font family; FontUtils loads one typeface per style.
 */
enum class FontStyle {
    LIGHT,
    REGULAR,
    SEMI_BOLD,
    EXTRA_BOLD,
    ITALIC
}
