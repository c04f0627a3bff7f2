package com.melvero.mca.go.common.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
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

    /** A copy of the bitmap painted in the colour, keeping the bitmap's transparency. */
    public static Bitmap tint(Bitmap source, int color) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
