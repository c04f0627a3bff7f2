/*
 * Stateless marker whose type alone carries the information.
 */
package com.melvero.mca.go.player.ui.events

class TimeShiftEnabledEvent
