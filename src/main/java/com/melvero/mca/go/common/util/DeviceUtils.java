package com.melvero.mca.go.common.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cl.movistarplay.R;

import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.type.MovieType;

import org.koin.java.KoinJavaComponent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A television: the UI runs in television mode or the device has a leanback launcher. */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** A web address, as the external links of the channels and partners must be. */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    /** A tablet: the smallest side of the screen is 600 dp or more. */
    /** The icon of the app's alert dialogs. */
    public static int getAlertIcon(Context context) {
        return android.R.drawable.ic_dialog_alert;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Offers the text to another application through the system chooser.
     */
    public static void shareText(String text, android.app.Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Pixels: the shorter side of the screen. */
    public static int getSmallestScreenWidth(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /** Pixels: the longer side of the screen. */
    public static int getLargestScreenWidth(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A time in seconds as the schedules show it, HH:mm. */
    public static String formatStartTime(long seconds) {
        return new java.text.SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date(seconds * 1000L));
    }

    /** The day a programme is on, dd/MM/yyyy. */
    public static String formatScheduleDate(LiveSchedule schedule) {
        return new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new java.util.Date(schedule.startTime * 1000L));
    }

    /** A time in seconds as its day, dd/MM/yyyy. */
    public static String formatTimestampSeconds(long seconds) {
        return new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new java.util.Date(seconds * 1000L));
    }

    /** A time in milliseconds as its hour, HH:mm. */
    public static String formatTimestampMillis(long millis) {
        return new java.text.SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** A season or an episode as the purchase dialogs name it, with its season and episode numbers. */
    public static String formatSerieItemTitle(com.melvero.mca.gvpclient.model.interfaces.SerieItem item, Context context) {
        if (item.getMovieType() == com.melvero.mca.gvpclient.model.type.MovieType.EPISODE) {
            return item.getTitle() + " " + context.getString(cl.movistarplay.R.string.purchase_episode,
                    String.valueOf(item.getOrderEpisode()), String.valueOf(item.getSeasonNumber()));
        }
        return item.getSerieName() + " " + context.getString(cl.movistarplay.R.string.purchase_season, String.valueOf(item.getSeasonNumber()));
    }

    /** Lets go of the images a view that left the screen still holds, and of its children's. */
    public static void releaseView(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
        }
    }

    /** Both null, or the same elements in the same order. */
    public static boolean areListsEqual(List<?> first, List<?> second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The first max items in a new list; null stays null. */
    public static <T> List<T> limitItems(List<T> items, int max) {
        if (items == null) {
            return null;
        }
        return new ArrayList<>(items.size() > max ? items.subList(0, Math.max(max, 0)) : items);
    }

    /** The schedules that have not ended at now (server seconds), in order. */
    public static <T extends LiveSchedule> List<T> filterSchedules(Context context, List<T> schedules, long now) {
        List<T> result = new ArrayList<>();
        if (schedules != null) {
            for (T schedule : schedules) {
                if (schedule != null && schedule.endTime > now) {
                    result.add(schedule);
                }
            }
        }
        return result;
    }

    /** The items that can be watched at now (server seconds): on-demand ones, and live ones not yet ended. */
    public static List<ItaasGenericCatalogItem> filterAvailable(Context context, List<ItaasGenericCatalogItem> items, long now) {
        List<ItaasGenericCatalogItem> result = new ArrayList<>();
        if (items != null) {
            for (ItaasGenericCatalogItem item : items) {
                if (item != null && (!item.isLive() || item.endTime > now)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The schedules on now, at most max of them, in order. */
    public static List<LiveSchedule> getOnNowPrograms(List<LiveSchedule> schedules, int max) {
        List<LiveSchedule> result = new ArrayList<>();
        for (LiveSchedule schedule : schedules) {
            if (result.size() < max && LiveSchedule.isOnNowProgram(schedule)) {
                result.add(schedule);
            }
        }
        return result;
    }

    /**
     * The name of a language from its ISO code ("es" or "spa"), capitalised; the code itself
     * when the device knows no name for it, and "" for no code.
     */
    public static String getLanguageName(String isoCode) {
        if (isoCode == null || isoCode.isEmpty()) {
            return "";
        }
        String name = new Locale(isoCode).getDisplayLanguage();
        if (name.isEmpty() || name.equalsIgnoreCase(isoCode)) {
            return isoCode;
        }
        return name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
    }

    /** The name of a language as getLanguageName gives it; null for no code, a language that cannot be named. */
    public static String languageName(String isoCode) {
        return isoCode == null || isoCode.isEmpty() ? null : getLanguageName(isoCode);
    }

    /** A copy of the bitmap painted in the colour, keeping the bitmap's transparency. */
    public static Bitmap tint(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Not a tablet. */
    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /** Pixels: the width the screens lay their content out in, the whole screen width. */
    public static int getContentWidth(Context context) {
        return getScreenWidth(context);
    }

    /** How many cover columns of 120dp fit across the screen; at least one. */
    public static int getColumnCount(Context context) {
        float columnPx = 120 * context.getResources().getDisplayMetrics().density;
        return Math.max(1, (int) (getScreenWidth(context) / columnPx));
    }

    /** Pixels: the width of one of the given number of columns across the screen. */
    public static int getItemWidth(int columns, Context context) {
        return getScreenWidth(context) / Math.max(1, columns);
    }

    /** Not null and not empty. */
    public static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    /** Opens the address in the app that shows web pages. */
    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The icon of the dialogs: the app's icon. */
    public static int getDialogIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** A language code as the tracks and the settings compare them: trimmed, lower case, three letters. */
    public static String normalizeLanguageCode(String code) {
        if (code == null) {
            return "";
        }
        String normalized = code.trim().toLowerCase(Locale.ROOT);
        if (normalized.length() == 2) {
            try {
                return new Locale(normalized).getISO3Language();
            } catch (MissingResourceException e) {
                return normalized;
            }
        }
        return normalized;
    }

    /** The name of a track's language; "zxx", no language, is the entry that turns subtitles off. */
    public static String getLanguageTitle(String code) {
        if ("zxx".equalsIgnoreCase(code)) {
            return KoinJavaComponent.get(Context.class).getString(R.string.subtitles_off);
        }
        return getLanguageName(code);
    }

    /** Of the codes of one language ("spa|es"), the one of the device's language, else the first one given. */
    public static String findPreferredLanguage(List<String> languages) {
        String first = null;
        Locale device = Locale.getDefault();
        for (String language : languages) {
            String code = language == null ? "" : language.trim();
            if (code.isEmpty()) {
                continue;
            }
            if (code.equalsIgnoreCase(device.getLanguage()) || code.equalsIgnoreCase(normalizeLanguageCode(device.getLanguage()))) {
                return code;
            }
            if (first == null) {
                first = code;
            }
        }
        return first;
    }

    /** Day of a time in seconds, as dd/MM/yyyy. */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    private static String formatHour(long seconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** Times in milliseconds, as HH:mm - HH:mm. */
    public static String formatTimeRange(long startMillis, long endMillis) {
        return formatHour(startMillis / 1000L) + " - " + formatHour(endMillis / 1000L);
    }

    public static String getStartTimeText(LiveSchedule schedule) {
        return formatHour(schedule.startTime);
    }

    public static String getEndTimeText(LiveSchedule schedule) {
        return formatHour(schedule.endTime);
    }

    /** A programme's hours; the programme on now (now in seconds) says so first, unless the next one is shown. */
    public static String formatEpgTime(Context context, LiveSchedule schedule, long now, boolean showNextProgram) {
        String range = formatHour(schedule.startTime) + " - " + formatHour(schedule.endTime);
        if (!showNextProgram && schedule.startTime <= now && now < schedule.endTime) {
            return context.getString(R.string.epg_time_now, range);
        }
        return range;
    }

    /** Where and when a programme was on: after an arrow in short, else in a sentence. */
    public static String formatEmitted(Context context, LiveSchedule schedule, LiveChannel channel, Boolean byArrow) {
        String day = new SimpleDateFormat("dd/MM", Locale.getDefault()).format(new Date(schedule.startTime * 1000L));
        if (Boolean.TRUE.equals(byArrow)) {
            return context.getString(R.string.emitted_by_arrow, channel.getTitle(), day, formatHour(schedule.startTime));
        }
        return context.getString(R.string.emitted_on, day, formatHour(schedule.startTime), channel.getTitle());
    }

    /** Days from now to a time, both in seconds, counting a started day. */
    private static long daysUntil(long time, long now) {
        return (time - now + 86399L) / 86400L;
    }

    /** How long a content can still be watched (seconds); "" once the time has passed. */
    public static String formatAvailability(Context context, long time, long now, boolean small) {
        if (time <= now) {
            return "";
        }
        if (!small) {
            return context.getString(R.string.available_until, formatDate(time));
        }
        long hours = (time - now) / 3600L;
        if (hours < 24L) {
            return context.getString(R.string.available_hours, Math.max(hours, 1L));
        }
        return context.getString(R.string.available_days, daysUntil(time, now));
    }

    /** When a rented content's licence ends (seconds); "" once it has. */
    public static String formatExpiration(Context context, long time, long now) {
        if (time <= now) {
            return "";
        }
        long days = daysUntil(time, now);
        return days <= 1L ? context.getString(R.string.expires_today) : context.getString(R.string.expires_in_days, days);
    }

    /** When a finished recording is deleted (seconds); "" once it is. */
    public static String formatDeletion(Context context, long time, long now) {
        if (time <= now) {
            return "";
        }
        long days = daysUntil(time, now);
        return days <= 1L ? context.getString(R.string.deleted_today) : context.getString(R.string.deleted_in_days, days);
    }

    /** The day a content was on (seconds): today, yesterday or its date. */
    public static String formatReleaseDate(Context context, long releaseDate, long now) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String released = day.format(new Date(releaseDate * 1000L));
        if (released.equals(day.format(new Date(now * 1000L)))) {
            return context.getString(R.string.today);
        }
        if (released.equals(day.format(new Date((now - 86400L) * 1000L)))) {
            return context.getString(R.string.yesterday);
        }
        return formatDate(releaseDate);
    }

    /** The name of the series of an episode or season, else the item's own title. */
    public static String formatSerieName(SerieItem item, Context context) {
        if (item == null) {
            return context.getString(R.string.unavailable_info_one_line);
        }
        MovieType type = item.getMovieType();
        if ((type == MovieType.EPISODE || type == MovieType.SEASON) && item.getSerieName() != null && !item.getSerieName().isEmpty()) {
            return item.getSerieName();
        }
        return item.getTitle();
    }

    /** An episode as T season E episode and its title; any other item by its title. */
    public static String formatEpisodeTitle(Context context, SerieItem item) {
        if (item == null) {
            return context.getString(R.string.unavailable_info_one_line);
        }
        if (item.getMovieType() == MovieType.EPISODE) {
            return context.getString(R.string.downloads_serie_title, String.valueOf(item.getSeasonNumber()),
                    String.valueOf(item.getOrderEpisode()), item.getTitle());
        }
        return item.getTitle();
    }

    /** A playback position in seconds as H:mm:ss, or mm:ss without the hours. */
    public static String formatTime(int seconds, boolean showHours) {
        if (showHours) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
        }
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /** A player duration or position in seconds, as formatTime shows it. */
    public static String formatDuration(int seconds, boolean showHours) {
        return formatTime(seconds, showHours);
    }

    /** The clock time of a moment in milliseconds, as H:mm:ss; the fallback for none. */
    public static String formatTimestamp(long millis, String fallback) {
        return millis > 0 ? new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(new Date(millis)) : fallback;
    }

    /** The player shows its own volume button unless the device is a TV, whose remote has one. */
    public static boolean shouldShowVolumeButton(Context context) {
        return !isTvDevice(context);
    }

    /** The day of a moment in seconds, as the guide's day tabs show it (e.g. "lun. 14"). */
    public static String formatDay(long seconds) {
        return new SimpleDateFormat("EEE d", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** The day of a moment in milliseconds: "Hoy" on the day of now, else as formatDay shows it. */
    public static String formatDayLabel(Context context, long millis, long nowMillis) {
        return isSameDay(millis, nowMillis) ? context.getString(R.string.epg_today) : formatDay(millis / 1000L);
    }

    /** Two moments in milliseconds fall on the same calendar day. */
    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** A number with at least two digits, e.g. 5 as "05". */
    public static String formatTwoDigits(int value) {
        return String.format(Locale.ROOT, "%02d", value);
    }

    /** A large tablet: the smallest screen side is 720dp or more. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /** The guide's start time (seconds) while it is before the end of the stored EPG; -1 past it. */
    public static long clampStartTime(long startTime, long maxEndTime) {
        return startTime < maxEndTime ? startTime : -1;
    }

    /** A chosen moment in milliseconds that is not in the future: the guide shows what is on now. */
    public static boolean isCurrentTime(long millis, long nowMillis) {
        return millis <= nowMillis;
    }

    /** A list that is not empty and holds only items of the type. */
    public static boolean isListOfType(List<?> items, Class<?> type) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Object item : items) {
            if (!type.isInstance(item)) {
                return false;
            }
        }
        return true;
    }
}
