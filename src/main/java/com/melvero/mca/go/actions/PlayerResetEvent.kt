/*
 * Stateless singleton posted by postPlayerReset; subscribers match it by type alone.
 */
package com.melvero.mca.go.actions

object PlayerResetEvent
