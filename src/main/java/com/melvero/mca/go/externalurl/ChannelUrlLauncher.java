/*
 * Decides whether a channel, looked up by id in the channel catalog or given directly, carries a
 * usable external URL. If the URL matches DeviceUtils.URL_PATTERN, a dialog is raised whose click
 * handler hands the URL to BaseActions.showMessage; otherwise an error title and message are
 * posted.
 */
package com.melvero.mca.go.externalurl;

import android.content.Context;
import android.content.DialogInterface;

import cl.movistarplay.R;

import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

public class ChannelUrlLauncher {

    private static final String TAG = "a";

    /**
     * Links, url, or similar methods to open external urls
     **/

    public static boolean hasExternalUrl(Context context, long channelId) {
        ChannelCatalog catalog = ChannelCatalog.getInstance(context);
        ItaasChannel channel;
        channel = catalog.getChannelById(channelId);
        return hasExternalUrl(channel);
    }

    public static boolean hasExternalUrl(ItaasChannel channel) {
        // True only for a non-null channel whose externalUrl is non-null and non-empty; the URL
        // pattern is not checked, so a channel can pass here and still get the error result from
        // openExternalUrl.
        return (channel != null && channel.externalUrl != null && !channel.externalUrl.isEmpty());
    }

    public static void openExternalUrl(Context context, long channelId) {
        ChannelCatalog catalog = ChannelCatalog.getInstance(context);
        ItaasChannel channel;
        channel = catalog.getChannelById(channelId);
        openExternalUrl(channel);
    }

    public static void openExternalUrl(ItaasChannel channel) {
        // A null channel produces neither a dialog nor an error result.
        if (channel != null) {
            String url = channel.externalUrl;
            if (url != null && DeviceUtils.URL_PATTERN.matcher(url).matches()) {
                BaseActions.showExternalUrlDialog(new UrlClickListener(url));
            } else {
                BaseActions.postResult(R.string.dialog_title_external_url_error, R.string.dialog_message_external_url_error);
            }
        }
    }


    static final class UrlClickListener implements DialogInterface.OnClickListener {

        private String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            // The button index is ignored, so whichever button this listener is attached to passes
            // the stored URL on.
            BaseActions.showMessage(url);
        }
    }
}
