package com.melvero.mca.go.bus.actions

/**
 * A download does not fit in the free space; BaseActivity shows the no-space error.
 */
class DownloadSizeErrorEvent
