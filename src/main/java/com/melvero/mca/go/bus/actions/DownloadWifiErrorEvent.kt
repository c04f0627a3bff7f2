package com.melvero.mca.go.bus.actions

/**
 * Posted by the download engine when a download is asked for on a mobile network and the
 * configuration allows downloads on Wi-Fi only; BaseActivity shows the Wi-Fi error.
 */
class DownloadWifiErrorEvent
