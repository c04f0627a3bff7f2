/*
 * Contract for objects that expose a Koin module for registration.
 */
package com.melvero.mca.gvpclient.di

import org.koin.core.module.Module

interface KoinModuleProvider {
    val module: Module
}
