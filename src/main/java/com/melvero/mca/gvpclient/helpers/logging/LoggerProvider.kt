/*
 * Fetches the Logger2 instance registered in the ModuleRegistry Koin container.
 */
package com.melvero.mca.gvpclient.helpers.logging

import com.melvero.mca.gvpclient.di.ModuleRegistry

fun getLogger(): Logger2 = ModuleRegistry.koin.get()
