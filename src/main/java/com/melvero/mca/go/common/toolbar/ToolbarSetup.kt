package com.melvero.mca.go.common.toolbar

/**
 * The ToolbarSetup interface is responsible to apply different settings for each toolbar
 *
 * */
interface ToolbarSetup {
    /**
     * Applies this setup's settings to the toolbar of the activity it was built with.
     */
    fun apply()
}
