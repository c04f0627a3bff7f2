package com.melvero.mca.go.common.widgets.style;

/**
 * The kinds of placeholder that PlaceholderFactory draws where an image is missing.
 */
public enum BadgeStyle {
    JUST_AIR_LANDSCAPE,
    NO_CHANNEL_IMAGE,
    NO_COVER_EPG_UPCOMING
}
