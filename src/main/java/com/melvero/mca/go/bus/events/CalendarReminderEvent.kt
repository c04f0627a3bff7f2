package com.melvero.mca.go.bus.events

import com.melvero.mca.go.events.ScheduleEvent

/**
 * Asks for a calendar reminder of a live programme; BaseActivity asks the calendar permissions
 * and creates the event. It is the event the push's reminder posts (BaseActions.postSchedule).
 */
typealias CalendarReminderEvent = ScheduleEvent
