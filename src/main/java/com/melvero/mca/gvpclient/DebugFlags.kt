/*
 * Holds one process-wide mutable switch that starts off.
 */
package com.melvero.mca.gvpclient

object DebugFlags {
    var enabled = false
}
