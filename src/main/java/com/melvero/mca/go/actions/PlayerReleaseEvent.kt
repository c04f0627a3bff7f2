/*
 * Stateless singleton posted by postPlayerRelease; subscribers match it by type alone.
 */
package com.melvero.mca.go.actions

object PlayerReleaseEvent
