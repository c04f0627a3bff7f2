/*
 * Describes how a command ended: either the single Done object, or an Error that carries the
 * GvpException that caused it.
 */
package com.melvero.mca.gvpclient.recording.schedule

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

sealed class CommandResult {
    object Done: CommandResult()
    class Error(val error: GvpException): CommandResult()
}
