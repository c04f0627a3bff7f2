/*
 * Resolves a Logger from the Koin container on each call.
 */
package com.melvero.mca.go.send2tv.utils

import com.melvero.mca.go.send2tv.log.Logger

fun getLogger(): Logger = getKoin().get()
