/*
 * Contract for code that receives each GlobalEvent.
 */
package com.melvero.mca.go.analytics

import com.melvero.mca.go.analytics3.GlobalEvent

interface EventListener {
    fun onEvent(event: GlobalEvent)
}
