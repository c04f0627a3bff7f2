/*
 * Start and stop notices for playback, with no return values.
 */
package com.melvero.mca.go.data.download

interface PlaybackCallbacks {

    fun onStart()
    fun onStop()

}
