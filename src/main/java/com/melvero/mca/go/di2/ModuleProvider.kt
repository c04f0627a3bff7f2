/*
 * Shared contract through which each module object returns its Koin definitions.
 */
package com.melvero.mca.go.di2

import org.koin.core.module.Module

interface ModuleProvider {
    fun createModule() : Module
}
