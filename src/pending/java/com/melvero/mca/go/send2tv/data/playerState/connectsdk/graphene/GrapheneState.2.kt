package com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene

import arrow.core.getOrElse

import com.melvero.mca.go.send2tv.utils.isBlankOrEmpty

/**
 * Absent, blank or empty error text does not count as an error.
 */
fun GrapheneState.isError(): Boolean = error.map { !it.isBlankOrEmpty() }.getOrElse { false }
