/*
 * Lets an optional remote type answer isCC, where an empty Option counts as not CC.
 */
@file:JvmName("IsStartOverUseCaseKt")

package com.melvero.mca.go.send2tv.usecases

import arrow.core.Option
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.isCC

internal fun Option<RemoteType>.isCC() = fold({ false }, { remoteType -> remoteType.isCC() })
