/*
 * A download task joins download commands, playback control and readiness.
 */
package com.melvero.mca.go.data.download

interface DownloadTask : DownloadStateListener, PlaybackControl, Ready
