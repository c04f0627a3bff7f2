package com.melvero.mca.go.player.fragments.live.cast

import androidx.annotation.StringRes

/**
 * A message the live player shows over the video: a title and a body, as string resources.
 */
data class PlayerMessage(@StringRes val title: Int, @StringRes val body: Int)
