package com.melvero.mca.go.bus.events

import com.melvero.mca.gvpclient.model.LiveSchedule

/**
 * Asks for a calendar reminder of a live programme; BaseActivity asks the calendar permissions
 * and creates the event.
 */
class CalendarReminderEvent(@JvmField val schedule: LiveSchedule)
