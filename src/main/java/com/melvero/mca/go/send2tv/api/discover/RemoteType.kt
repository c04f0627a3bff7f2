/*
 * Lists the two receiver kinds a discovered device is tagged with.
 */
package com.melvero.mca.go.send2tv.api.discover

enum class RemoteType {
    STB, CHROMECAST
}
