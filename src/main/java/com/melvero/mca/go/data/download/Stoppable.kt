/*
 * One stop command with no result; DownloadCallbacks inherits it.
 */
package com.melvero.mca.go.data.download

interface Stoppable {
    fun stop()
}
