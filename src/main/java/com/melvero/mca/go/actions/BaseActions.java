/*
 * Static helpers that turn UI actions into events posted on the default greenrobot EventBus, so
 * callers never touch the screens that react to them. Each method builds one event object and
 * posts it, and no state is kept between calls. ContentActions, DrawerActions and PlayerActions
 * extend this class, so these helpers can also be called through those names. Only the two search
 * helpers filter their input; the other methods post whatever they are given, null included.
 */
package com.melvero.mca.go.actions;

import android.content.DialogInterface;

import androidx.annotation.StringRes;

import cl.movistarplay.R;

import com.melvero.mca.go.events.BooleanEvent;
import com.melvero.mca.go.events.DialogEvent;
import com.melvero.mca.go.events.FocusEvent;
import com.melvero.mca.go.events.LoadAmazonActivationPage;
import com.melvero.mca.go.events.LoadEventsMarker;
import com.melvero.mca.go.events.LogoutEvent;
import com.melvero.mca.go.events.MessageEvent;
import com.melvero.mca.go.events.RefreshEvent;
import com.melvero.mca.go.events.ResultEvent;
import com.melvero.mca.go.events.ScheduleEvent;
import com.melvero.mca.go.events.SearchEvent;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import org.greenrobot.eventbus.EventBus;

/**
 * Utilitario para acciones de contenidos
 */
public class BaseActions {


    /// Public functions ---------------------------------------------------------------------------------------

    public static void showMessage(final String msg) {
        EventBus.getDefault().post(new MessageEvent(msg));
    }


    public static void postSchedule(LiveSchedule ls, int index) {
        EventBus.getDefault().post(new ScheduleEvent(ls, index));
    }


    public static void postRefresh() {
        EventBus.getDefault().post(new RefreshEvent());
    }


    public static void postReload() {
        EventBus.getDefault().post(new LoadEventsMarker());
    }


    public static void postLogout() {
        EventBus.getDefault().post(new LogoutEvent());
    }


    public static void postEnabled(boolean enabled) {
        EventBus.getDefault().post(new BooleanEvent(enabled));
    }


    public static void showExternalUrlDialog(final DialogInterface.OnClickListener listener) {
        // Builds a cancelable dialog with fixed external-URL title, message and OK resource ids,
        // and passes the listener in as the positive-button handler.
        EventBus.getDefault().post(new DialogEvent(R.string.dialog_title_external_url,
                R.string.dialog_message_external_url,
                R.string.dialog_button_ok,
                true,
                listener));
    }


    /**
     * Unlike showExternalUrlDialog, this passes cancelable false and always uses the
     * tech_blocking_ok_button label, while the caller supplies the title and message resource ids.
     */
    public static void showDialog(@StringRes int title, @StringRes int message, DialogInterface.OnClickListener listener) {
        EventBus.getDefault().post(new DialogEvent(title,
                message,
                R.string.tech_blocking_ok_button,
                false,
                listener));
    }


    /**
     * The result code is the title of the info alert and the data its message (string ids).
     */
    public static void postResult(int resultCode, int data) {
        // resultCode becomes ResultEvent.title and data becomes ResultEvent.message, in that
        // order, and neither is checked.
        EventBus.getDefault().post(new ResultEvent(resultCode, data));
    }


    public static void searchPeople(final String query) {
        // Emptiness is tested before trimming. A whitespace-only query such as "  " therefore
        // still posts, with an empty query string, while null or "" posts nothing.
        if (query != null && !query.isEmpty()) {
            String[] categories = new String[]{"Actor", "Director"};
            // The field for people searches is derived from both category names through
            // ChannelIdParser.toCategory, rather than from a single literal as in searchGenre.
            String category = ChannelIdParser.toCategory(categories);
            EventBus.getDefault().post(new SearchEvent(query.trim(), category));
        }
    }


    public static void searchGenre(final String query) {
        if (query != null && !query.isEmpty()) {
            // Uses the same null/empty filter as searchPeople, but the search field is the fixed
            // literal Genre.
            EventBus.getDefault().post(new SearchEvent(query.trim(), "Genre"));
        }
    }


    public static void postFocus() {
        EventBus.getDefault().post(new FocusEvent());
    }


    public static void postSearch(String url) {
        // Posts a LoadAmazonActivationPage that carries url, not a SearchEvent, so only
        // subscribers of that event type receive it.
        EventBus.getDefault().post(new LoadAmazonActivationPage(url));
    }

}
