package com.melvero.mca.go.send2tv.utils

import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.send2tv.LoggerSend2TV

/**
 * Helper abstract class to build player launchers.
 */
abstract class LaunchPlayerBuilder : LoggerSend2TV {

    /**
     * Defaults used when the setters are never called. They are protected so subclasses can read
     * them.
     */
    protected var fromMiniplayer: Boolean = false
    protected var breadcrumb: Breadcrumb = Breadcrumb()

    /**
     * Set the breadcrumb.
     */
    @Suppress("RedundantVisibilityModifier")
    public fun setBreadcrumb(breadcrumb: Breadcrumb): LaunchPlayerBuilder = apply { this.breadcrumb = breadcrumb }

    /**
     * Set the miniplayer usage.
     */
    @Suppress("RedundantVisibilityModifier")
    public fun isFromMiniplayer(isFromMiniplayer: Boolean): LaunchPlayerBuilder = apply { this.fromMiniplayer = isFromMiniplayer }

    /**
     * Launch the player.
     */
    @Suppress("RedundantVisibilityModifier")
    public abstract operator fun invoke()
}
