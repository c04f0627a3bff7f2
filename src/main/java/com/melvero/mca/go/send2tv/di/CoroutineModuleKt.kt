/*
 * Looks up the IO dispatcher through getKoin using the qualifier that CoroutineModule registers it
 * under.
 */
@file:JvmName("CoroutineModuleKt")

package com.melvero.mca.go.send2tv.di

import com.melvero.mca.go.send2tv.utils.getKoin
import kotlinx.coroutines.CoroutineDispatcher

fun DispatcherIO() = getKoin().get<CoroutineDispatcher>(CoroutineModule.NAMED_DISPATCHERS_IO)
