/*
 * Predicates on ContentMode, each in a plain form and an Option form. Each Option overload unwraps
 * its value, using NONE when the Option is empty, and then calls the plain predicate of the same
 * name.
 */
package com.melvero.mca.go.send2tv.api.playerState

import arrow.core.Option
import arrow.core.getOrElse

fun Send2TVContent.ContentMode.isLive(): Boolean {
	return (this == Send2TVContent.ContentMode.LIVE)
}

/**
 * An empty Option gives false here: it falls back to NONE, and NONE is not LIVE.
 */
fun Option<Send2TVContent.ContentMode>.isLive(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isLive()
}

fun Send2TVContent.ContentMode.isVod(): Boolean {
	return (this == Send2TVContent.ContentMode.VOD)
}

fun Option<Send2TVContent.ContentMode>.isVod(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isVod()
}

fun Send2TVContent.ContentMode.isRec(): Boolean {
	return (this == Send2TVContent.ContentMode.REC)
}

fun Option<Send2TVContent.ContentMode>.isRec(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isRec()
}

fun Send2TVContent.ContentMode.isApp(): Boolean {
	return (this == Send2TVContent.ContentMode.APP)
}

fun Option<Send2TVContent.ContentMode>.isApp(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isApp()
}

fun Send2TVContent.ContentMode.isAtv(): Boolean {
	return (this == Send2TVContent.ContentMode.ATV)
}

fun Option<Send2TVContent.ContentMode>.isAtv(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isAtv()
}

fun Send2TVContent.ContentMode.isNone(): Boolean {
	return (this == Send2TVContent.ContentMode.NONE)
}

/**
 * Because an empty Option falls back to NONE, this returns true both for an empty Option and for
 * Some(NONE).
 */
fun Option<Send2TVContent.ContentMode>.isNone(): Boolean {
	return this.getOrElse { Send2TVContent.ContentMode.NONE }.isNone()
}
