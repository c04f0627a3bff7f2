package com.melvero.mca.go.send2tv.di

import org.koin.core.module.Module

/**
 * Each module object of the send-to-TV library builds its Koin module here.
 */
interface KoinModuleProvider {
    fun module(): Module
}
