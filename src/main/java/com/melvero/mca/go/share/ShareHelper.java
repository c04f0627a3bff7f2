/*
 * Builds plain-text share intents for live schedules and catalog items and opens the system
 * chooser with them. shareSchedule and shareItem compose a title, text and link, then pass them
 * through shareText to startShareChooser. That method wraps the ACTION_SEND intent from
 * buildShareIntent in a chooser started for result. The link is also stored as EXTRA_REFERRER, so
 * sendCustomizedIntent can later replace the text with just that link when the chosen component's
 * name contains "facebook".
 */
package com.melvero.mca.go.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.interfaces.SharedItem;
import com.melvero.mca.gvpclient.model.type.MovieType;

public class ShareHelper {
    private static final String LOG_TAG = ShareHelper.class.getSimpleName();

    public static void shareSchedule(Activity activity, LiveSchedule schedule, String channelName) {
        if ((activity == null) || (schedule == null)) {
            return;
        }

        String title = schedule.name;
        // The text is the share_schedule_text resource filled with name, channel, start time and
        // date; the link is the bare web client URL.
        String text = activity.getString(R.string.share_schedule_text,
                schedule.name,
                channelName,
                DeviceUtils.formatStartTime(schedule.startTime),
                DeviceUtils.formatScheduleDate(schedule));
        String baseUrl = GvpConfigManager.INSTANCE.getWebClientUrl();

        shareText(activity, title, text, baseUrl);
    }

    public static void shareItem(Activity activity, SharedItem item) {
        if ((activity == null) || (item == null)) {
            return;
        }

        String title = item.getTitle();
        String text;
        if (MovieType.SERIES.equals(item.getMovieType())) {
            // Series put the series name first; a null short description becomes an empty string.
            text = item.getSerieName() + " " + (item.getShortDescription() != null ? item.getShortDescription() : "");
        } else {
            text = item.getShortDescription() != null ? item.getShortDescription() : "";
        }
        String baseUrl = GvpConfigManager.INSTANCE.getWebClientUrl();

        // get remote URL
        String url = baseUrl;
        // With a null or empty base URL the link is left as it is and no details path is added.
        if (url != null && !url.isEmpty()) {
            switch (item.getMovieType()) {
                case SERIES:
                case SEASON:
                case EPISODE:
                    url += "/details/serie/";
                    break;
                default:
                    url += "/details/movie/";
                    break;
            }
            // Example: a series titled "Mi Serie" with id 42 gives the base URL followed by
            // "/details/serie/mi-serie-42".
            url += SlugUtils.toSlug(item.getTitle()) + "-" + item.getId();
        }

        shareText(activity, title, text, url);
    }

    private static void shareText(Activity activity, String title, String text, String url) {
        if (activity == null) {
            return;
        }

        startShareChooser(activity, title, text, url);
    }

    private static void startShareChooser(Activity activity, String title, String text, String url) {
        Intent shareIntent = buildShareIntent(title, text, url);

        Intent chooserIntent = new Intent();
        chooserIntent.setAction(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share_with));
        chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
        // The chooser's result returns to the activity's onActivityResult under request code 3.
        activity.startActivityForResult(chooserIntent, 3);
    }

    @NonNull
    private static Intent buildShareIntent(String title, String text, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // When a link is present it is appended after a space; as a Uri it also goes into
        // EXTRA_REFERRER for sendCustomizedIntent to read back.
        intent.putExtra(Intent.EXTRA_TEXT, url != null ? text + " " + url : text);
        Uri uri = url != null ? Uri.parse(url) : null;
        intent.putExtra(Intent.EXTRA_REFERRER, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.setType("text/plain");

        return intent;
    }


    public static void sendCustomizedIntent(Activity activity, Intent intent) {
        // Does nothing unless the intent names a component and carries extras.
        if ((intent != null) && (intent.getComponent() != null) && (intent.getExtras() != null)) {
            String share = intent.getComponent().flattenToShortString();

            if (share.contains("facebook")) {
                // For matching targets the stream is cleared and the text is replaced by the
                // referrer link alone, or null if none was stored.
                intent.putExtra(Intent.EXTRA_STREAM, (String) null);
                //Get uri from extras
                Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_REFERRER);
                intent.putExtra(Intent.EXTRA_TEXT, uri != null ? uri.toString() : null);
                intent.setType("text/plain");
            }
            activity.startActivity(intent);
        }
    }

}
