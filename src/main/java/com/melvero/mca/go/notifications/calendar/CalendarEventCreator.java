/*
 * Inserts a timed event for a live schedule item into the device calendar through the
 * CalendarContract provider, with a 15-minute alert reminder. The single static method first
 * checks read and write calendar permissions and returns silently without them. It then picks a
 * calendar by scanning the calendars table for the primary one and inserts the event. Finally it
 * uses the ID from the returned URI to attach the reminder.
 */
package com.melvero.mca.go.notifications.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.utils.permissions.PermissionRequester;
import com.melvero.mca.gvpclient.model.LiveSchedule;

import java.util.TimeZone;

/**
 * Calendar event creator.
 */
public class CalendarEventCreator {
	
	/** Event Calendar */
	private static final String[] CALENDAR_PROJECTION = new String[]{
		CalendarContract.Calendars._ID,
		CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
		CalendarContract.Calendars.IS_PRIMARY
	};
	
	/**
	 * Logger tag (just the class name).
	 */
	private static String TAG = CalendarEventCreator.class.getSimpleName();
	
	public static void addEventToCalendar(Context context, LiveSchedule itemCat) {
		String appName = context.getString(R.string.app_name);
		long startTime = itemCat.startTime;
		long endTime = itemCat.endTime;
		String title = itemCat.name;
		String description = itemCat.shortDescription;
		String location = appName;
		
		// Validar permisos
		PermissionRequester permissionsHelper = Analytics.getPermissionRequester();
		// Both read and write access are needed; without either one, the method returns before
		// touching the provider.
		boolean hasCalendarPermissions = permissionsHelper.getHasWriteCalendarPermission() && permissionsHelper.getHasReadCalendarPermission();
		
		// NO hay permisos
		if (!hasCalendarPermissions) {
			return;
		}

		// Default content resolver
		ContentResolver cr = context.getContentResolver();
		
		// Prepare calendar which is already present on this device
       int calendarId = 1;
       // Empty selection and sort strings ask for every calendar in provider order; if nothing
       // comes back, calendarId keeps its default of 1.
       Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, "", new String[]{}, "");
       if (cursor != null && cursor.moveToFirst()) {
           String calName;
           long calID;
           String isPrimary;
           // The loop stops at the first row whose IS_PRIMARY is "1", or after the last row, and
           // closes the cursor on either exit. calID then holds the row it stopped on, so with no
           // primary calendar the last listed one is used.
           do {
             calName = cursor.getString(1);
             calID = cursor.getLong(0);
             isPrimary = cursor.getString(2);
             
             // Si es el calendario primario, salgo del bucle
             if ("1".equals(isPrimary)) {
	             cursor.close();
	             break;
             }
             
             // si no quedan calendarios, cierro el cursor y salgo del bucle
             if (!cursor.moveToNext()) {
            	 cursor.close();
            	 break;
             }
           } while (true);
           calendarId = (int) calID;
       } else if (cursor != null) {
           cursor.close();
       }
       
       // Inserting a new event info into the Calendar instance
       ContentValues eventValues = new ContentValues();
       eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
       eventValues.put(CalendarContract.Events.TITLE, title);
       eventValues.put(CalendarContract.Events.DESCRIPTION, description);
       eventValues.put(CalendarContract.Events.EVENT_LOCATION, location);
       // Schedule times are in seconds and the provider wants milliseconds, so 3600 becomes
       // 3600000.
       eventValues.put(CalendarContract.Events.DTSTART, startTime*1000);
       eventValues.put(CalendarContract.Events.DTEND, endTime*1000);
       eventValues.put(CalendarContract.Events.ALL_DAY, 0);
       eventValues.put(CalendarContract.Events.HAS_ALARM, 1);
       String timeZone = TimeZone.getDefault().getID();
       // The provider requires a time zone for events that are not all-day; the device default
       // zone is used.
       eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
       
       Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, eventValues);
       if (eventUri == null) {
           return;
       }
       // The inserted event's row ID is the last segment of the returned URI, and it links the
       // reminder to that event.
       long eventId = Long.parseLong(eventUri.getLastPathSegment());
       
       ContentValues remindersValues = new ContentValues();
       remindersValues.put(CalendarContract.Reminders.MINUTES, "15");
       remindersValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
       remindersValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
       
       cr.insert(CalendarContract.Reminders.CONTENT_URI, remindersValues);
	}
}
