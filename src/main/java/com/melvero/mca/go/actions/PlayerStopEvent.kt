/*
 * Stateless singleton posted by postPlayerStop; subscribers match it by type alone.
 */
package com.melvero.mca.go.actions

object PlayerStopEvent
