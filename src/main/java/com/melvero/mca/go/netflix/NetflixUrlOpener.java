/*
 * Picks a Netflix address and launches it with an ACTION_VIEW intent. openNetflixUrl blocks
 * overlapping runs with the static inProgress flag. When billing is enabled in the GVP key values,
 * it signs in a trusted device and requests a Netflix token, then either opens a partner URL built
 * from that token or falls back to resolveAndOpen, depending on the payment method. resolveAndOpen
 * chooses a URL by catalog item type, and each URL to be opened goes through validateAndOpenUrl,
 * which either opens it or reports it to analytics as invalid. All settings are read from the
 * static GvpConfiguration key values, with a null check at every level.
 */
package com.melvero.mca.go.netflix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.utils.ValueUtils;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.NetflixToken;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.auth.GetNetflixTokenRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Helper to open Netflix urls
 */
public class NetflixUrlOpener {

    private static final String TAG = "a";

    /**
     * Set by openNetflixUrl and cleared when the token callback finishes or when resolveAndOpen
     * returns; while it is true, further openNetflixUrl calls return without doing anything.
     */
    private static boolean inProgress;

    /**
     * Checks if url is from type netflix
     *
     * @param url url
     * @return true if url is from type netflix
     */
    public static boolean isNetflixUrl(String url) {
        String logMessage = "[isNetflixUrl] url=" + url;
        return url != null && !url.isEmpty() && url.contains(".netflix.com");
    }

    /**
     * Request token and open url
     *
     * @param context Activity context
     * @param url     url to be opened
     * @param type    type of catalog item
     */
    public static void openNetflixUrl(Context context, String url, CatalogItemType type) {
        String logMessage = "[openNetflixUrl] url=" + url + " type=" + type + " " + inProgress;
        if (inProgress) {
            return;
        }
        inProgress = true;

        // Evaluates to false as soon as any level of the configuration chain is null, so a partly
        // loaded configuration skips the token flow.
        boolean billingEnabled = GVPClient.getConfiguration() != null
                && GvpConfiguration.getKeyValues() != null
                && GvpConfiguration.getKeyValues().global != null
                && GvpConfiguration.getKeyValues().global.netflix != null
                && GvpConfiguration.getKeyValues().global.netflix.billingEnabled;

        String billingLogMessage = "[openNetflixUrl] billingenabled=" + billingEnabled;

        // Without billing or a context, the type-based URL is opened directly, and resolveAndOpen
        // clears inProgress itself.
        if (billingEnabled && context != null) {
            GvpRequestListener listener = new GvpRequestListener<NetflixToken>() {

                @Override
                public void onGvpRequestSuccess(NetflixToken token) {
                    if (token != null) {
                        // With the NetflixCreditCard payment method the token is ignored and the
                        // ordinary type-based URL is used; any other payment method opens the
                        // partner URL carrying the token.
                        if (token.methodOfPayment.equals("NetflixCreditCard")) {
                            resolveAndOpen(context, url, type);
                        } else {
                            openNetflixTokenUrl(context, token.token);
                        }
                    } else {
                        showDefaultError();
                    }
                    // Cleared after either branch so that a later call can start a new attempt.
                    inProgress = false;
                }

                @Override
                public void onGvpRequestFailure(GvpException gvpException) {
                    showDefaultError();
                    inProgress = false;
                }
            };

            if (context != null) {
                // The token request needs a session, so sign-in comes first; session errors go
                // through the listener's failure path, which shows the default error and resets
                // inProgress.
                GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
                    @Override
                    public void onSessionReady(GvpSession session) {
                        // The error URL is sent along with the request and is null if building it
                        // threw.
                        GVPClient.executeWithListener(
                                new GetNetflixTokenRequest(session, buildSubscriptionErrorUrl(context)),
                                listener);
                    }

                    @Override
                    public void onSessionError(GvpException gvpException) {
                        listener.onGvpRequestFailure(gvpException);
                    }
                });
            }
        } else {
            resolveAndOpen(context, url, type);
        }
    }

    /**
     * Open url with the token already computed
     *
     * @param context Activity context
     * @param token   token used for setting the url
     */
    public static void openNetflixTokenUrl(Context context, String token) {
        String endpoint;

        // Uses the configured revenue-share endpoint when one exists, otherwise the fixed Netflix
        // home address.
        if (isRevenueShareAvailable()) {
            GVPClient.getConfiguration();
            endpoint = GvpConfiguration.getKeyValues().global.netflix.endpointRevenueShare;
        } else {
            endpoint = "https://www.netflix.com/";
        }

        // Final url to be validated
        String netFlixTokenUrl = "%endpoint%partner/home?ptoken=%tokenvalue%";
        netFlixTokenUrl = netFlixTokenUrl.replace("%tokenvalue%", token);
        netFlixTokenUrl = netFlixTokenUrl.replace("%endpoint%", endpoint);
        String errorMsg = "Invalid netflix token url";

        validateAndOpenUrl(context, netFlixTokenUrl, errorMsg);
    }

    /**
     * Resolve and open netflix url or endpoint
     *
     * @param context Activity context
     * @param url     url to be opened
     * @param type    type of catalog item
     */
    public static void resolveAndOpen(Context context, String url, CatalogItemType type) {
        String errorMessage = "";
        String netflixUrl = null;
        // Switching on a null enum throws NullPointerException in Java, so type must be set.
        switch (type) {
            case VOD_CHANNEL: // Usar endpoint para channel
            case SUBSCRIPTION:
                boolean netflixEndpointRevenueShareAvailable = isRevenueShareAvailable();
                String logMessage = "[openNetflixUrl] netflixEndpointRevenueShareAvailable=" + netflixEndpointRevenueShareAvailable;
                // If no revenue-share endpoint is configured, netflixUrl stays null, validation
                // fails, and the invalid URL is tracked with an empty error message.
                if (netflixEndpointRevenueShareAvailable) {
                    GVPClient.getConfiguration();
                    netflixUrl = addMsqoChannelSuffix(GvpConfiguration.getKeyValues().global.netflix.endpointRevenueShare);
                    errorMessage = "Netflix Revenue Share endpoint url invalid at KeyValues on KeyValues-Netflix-ENDPOINT_REVENUESHARE";
                }
                break;
            case BANNER: // Usar url del banner
                netflixUrl = url;
                errorMessage = "Error with url for " + type.name();
                // Banner URLs are opened as given, plus the configured title suffix.
                netflixUrl = addMsqoTitleSuffix(netflixUrl);
                break;
            // Any other type leaves netflixUrl null, so it is only reported as invalid.
            default:
                break;
        }
        validateAndOpenUrl(context, netflixUrl, errorMessage);
        // Clearing here covers both the direct call from openNetflixUrl and the credit-card branch
        // of the token callback.
        inProgress = false;
    }

    /**
     * Invalid URLs are sent to analytics with id 0 and type UNKNOWN, and nothing is opened.
     */
    private static void validateAndOpenUrl(Context context, String url, String errorMsg) {
        if (isUrlValid(url)) {
            openUrl(context, url);
        } else {
            String logMessage = "[validateAndOpenUrl] Url not valid=" + url;
            AnalyticsTracker.trackInvalidUrl(context, 0, CatalogItemType.UNKNOWN, url, errorMsg);
        }
    }

    private static boolean isRevenueShareAvailable() {
        return GVPClient.getConfiguration() != null
                && GvpConfiguration.getKeyValues() != null && GvpConfiguration.getKeyValues().global != null
                && GvpConfiguration.getKeyValues().global.netflix != null
                && GvpConfiguration.getKeyValues().global.netflix.endpointRevenueShare != null;


    }

    @VisibleForTesting
    private static String addMsqoTitleSuffix(String url) {
        String logMessage = "[addMsqoTitleSuffix] url=" + url;
        if (GVPClient.getConfiguration() != null && GvpConfiguration.getKeyValues() != null
                && GvpConfiguration.getKeyValues().androidKeyValues != null
                && GvpConfiguration.getKeyValues().androidKeyValues.netflix != null) {
            String mqsotitle = GvpConfiguration.getKeyValues().androidKeyValues.netflix.mqsoTitle;
            String suffixLogMessage = "[addMsqoTitleSuffix] url=" + url + " mqsotitle=" + mqsotitle;
            // The suffix is appended exactly as stored, with no separator added.
            url += mqsotitle;
        }
        return url;
    }

    @VisibleForTesting
    private static String addMsqoChannelSuffix(String url) {
        String logMessage = "[addMsqoChannelSuffix] url=" + url;
        if (GVPClient.getConfiguration() != null && GvpConfiguration.getKeyValues() != null
                && GvpConfiguration.getKeyValues().androidKeyValues != null
                && GvpConfiguration.getKeyValues().androidKeyValues.netflix != null) {
            String mqsoChannel = GvpConfiguration.getKeyValues().androidKeyValues.netflix.mqsoChannel;
            String suffixLogMessage = "[addMsqoChannelSuffix] url=" + url + " mqsoChannel=" + mqsoChannel;
            url += mqsoChannel;
        }
        return url;
    }

    private static String buildSubscriptionErrorUrl(Context context) {
        try {

            String errorUrl = "http://www.tvservice.example/details/subscription/%ID%?error=true";
            String pcClientUrl = GvpConfigManager.INSTANCE.getWebClientUrl();
            if (pcClientUrl != null) {
                String pcErrorUrl = pcClientUrl + "/details/subscription/%ID%?error=true";
                if (DeviceUtils.URL_PATTERN.matcher(pcErrorUrl).matches()) {
                    errorUrl = pcErrorUrl;
                } else {
                    AnalyticsTracker.trackInvalidUrl(context, 0, CatalogItemType.UNKNOWN, pcErrorUrl, "Netflix error url invalid at KeyValues on Global-General-PC_CLIENT_URL");
                }
            }

            // When configuration is missing, the id is -1, so the path contains "-1".
            errorUrl = errorUrl.replace("%ID%", String.valueOf(getNetflixSubscriptionId()));

            return errorUrl;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 when any level of the Android Netflix key values is missing.
     */
    private static long getNetflixSubscriptionId() {
        return GVPClient.getConfiguration() != null && GvpConfiguration.getKeyValues() != null
                && GvpConfiguration.getKeyValues().androidKeyValues != null
                && GvpConfiguration.getKeyValues().androidKeyValues.netflix != null
                ? GvpConfiguration.getKeyValues().androidKeyValues.netflix.subscriptionId : -1;
    }

    private static void openUrl(Context context, String url) {
        String logMessage = "[openUrl] url=" + url;
        // When no app can open the link, the URL is offered as a message instead.
        Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK allows startActivity from a non-Activity context such as the
        // application context.
        openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context != null && ValueUtils.INSTANCE.canResolveIntent(context, openBrowserIntent)) {
            context.startActivity(openBrowserIntent);
        } else {
            BaseActions.showMessage(url);
        }
    }

    @VisibleForTesting
    private static boolean isUrlValid(String url) {
        String logMessage = "[isUrlValid] url=" + url;
        // Null and empty strings are rejected before the pattern is applied.
        return url != null && !url.isEmpty() && DeviceUtils.URL_PATTERN.matcher(url).matches();
    }

    public static boolean isNetflixSubscription(long bannerId) {
        String logMessage = "[isNetflixSubscription]  bannerid=" + bannerId;
        // With configuration missing, the configured id is -1, so only a bannerId of -1 matches.
        return getNetflixSubscriptionId() == bannerId;
    }

    public static boolean isNetflixChannel(ItaasChannel channel) {
        String logMessage = "[isNetflixChannel] channel=" + channel;
        if (GVPClient.getConfiguration() != null) {
            GVPClient.getConfiguration();
            KeyValues keyValues = GvpConfiguration.getKeyValues();
            if (keyValues != null && keyValues.androidKeyValues != null
                    && keyValues.androidKeyValues.netflix != null) {
                // The check on the channel's pid is delegated to the configured Netflix values;
                // without configuration the method returns false.
                return keyValues.androidKeyValues.netflix.channelIsANetflixChannel(channel.pid);
            }
        }

        return false;
    }

    public static void showDefaultError() {
        // Posts the default Netflix error title and description through BaseActions.
        BaseActions.postResult(R.string.netflix_error_default_title,
                R.string.netflix_error_default_description);
    }

    public static void openNetflixSubscription(Context context) {
        // No URL is needed, because the SUBSCRIPTION branch builds its address from the
        // revenue-share endpoint; inProgress is cleared on return as in any resolveAndOpen call.
        resolveAndOpen(context, null, CatalogItemType.SUBSCRIPTION);
    }

}
