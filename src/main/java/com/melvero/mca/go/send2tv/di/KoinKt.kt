/*
 * Gathers each provider's module into one list and loads them together; loadKoinModules needs an
 * already started Koin context.
 */
@file:JvmName("KoinKt")

package com.melvero.mca.go.send2tv.di

import org.koin.core.context.loadKoinModules

private val allModules = listOf(
    ObservableModule,
    ErrorModule,
    CoroutineModule,
    ApiModule,
    RepositoryModule,
    STBModule,
    ChromecastModule,
    UtilsModule
).map { it.module() }

fun initializeKoin(){
    loadKoinModules(allModules)
}
