/*
 * Mirrors the GLOBAL configuration component: each field holds one group parsed by the JSON
 * library from the key in its Key annotation. A group absent from the response leaves its field
 * null, so readers must check a group before reading into it. Most nested groups only hold values.
 * General clamps its cache slot length through getValidInvalidateCacheMinutesValue, and Netflix
 * answers whether a channel pid is one of the configured partner channels.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

import java.util.HashMap;
import java.util.List;

/**
 * The GLOBAL component of the remote configuration, one field per key values group.
 */
public class Global {

    @Key("GENERAL")
    public General general;

    @Key("CHANNELMAP")
    public ChannelMap channelMap;

    @Key("ANALYTICS")
    public Analytics analytics;

    @Key("LANGUAGE_ORDER")
    public LanguageOrder languageOrder;

    @Key("RECOMM")
    public Recomm recomm;

    @Key("RECOMM_STATUS")
    public RecommStatus recommStatus;

    @Key("NETFLIX")
    public Netflix netflix;

    @Key("SSO")
    public Sso sso;

    @Key("SUBSCRIPTIONS")
    public Subscriptions subscriptions;

    @Key("COMMERCIAL_OFFER")
    public CommercialOffer commercialOffer;

    @Key("FEATURE_TOGGLES")
    public FeatureToggles featureToggles;

    @Key("FEATURE_TOGGLES_BY_DEVICE")
    public FeatureTogglesByDevice featureTogglesByDevice;

    @Key("BINGE_WATCHING")
    public BingeWatching bingeWatching;

    @Key("AMAZON")
    public Amazon amazon;

    @Key("AURA")
    public Aura aura;

    @Key("ORDERS")
    public Orders orders;

    @Key("LOGGING_ENDPOINT_URL")
    public String loggingEndpointUrl;

    /**
     * GENERAL group.
     */
    public static class General {

        /** Cache slots shorter than an hour are used when none or a wrong one is configured. */
        private static final int DEFAULT_INVALIDATE_CACHE_MINUTES = 30;

        @Key("SPOTLIGHT_HTTP_URL")
        public String spotlightHttpUrl;

        /**
         * Defaults to -1, so an absent GENRE_CHILDREN_ID stays distinguishable from genre 0.
         */
        @Key("GENRE_CHILDREN_ID")
        public int genreChildrenId = -1;

        /**
         * Holds the raw value, which is 0 when the key is absent and may be out of range; read it
         * through getValidInvalidateCacheMinutesValue instead.
         */
        @Key("INVALIDATE_CACHE_MINUTES")
        public int invalidateCacheMinutes;

        /** Logo of the online channel, by app version. */
        @Key("ONLINE_CHANNEL_URL")
        public HashMap<String, String> onlineChannelUrl;

        @Key("DEFAULT_ORDERING")
        public DefaultOrdering defaultOrdering;

        /** The web client of the service, where a partner's errors are shown. */
        @Key("PC_CLIENT_URL")
        public String pcClientUrl;

        /**
         * The configured cache slot length if it is between 1 and 60 minutes, else 30.
         */
        public int getValidInvalidateCacheMinutesValue() {
            // Both ends are inclusive: 45 and 60 are kept as they are, while 0, -5 and 90 all fall
            // back to 30.
            return invalidateCacheMinutes > 0 && invalidateCacheMinutes <= 60
                    ? invalidateCacheMinutes : DEFAULT_INVALIDATE_CACHE_MINUTES;
        }

        @Override
        public String toString() {
            // Leaves out onlineChannelUrl and pcClientUrl.
            return "General{spotlightHttpUrl=" + spotlightHttpUrl + ", genreChildrenId=" + genreChildrenId
                    + ", invalidateCacheMinutes=" + invalidateCacheMinutes + ", defaultOrdering=" + defaultOrdering + '}';
        }
    }

    /**
     * ANALYTICS group; devices may override it with their own.
     */
    public static class Analytics {

        /**
         * Boxed so that an absent value reads null instead of 0, which keeps an unset batch size
         * apart from a configured zero; the same holds for the other Integer fields of this group.
         */
        @Key("ANALYTICS_BATCH_SIZE")
        public Integer analyticsBatchSize;

        @Key("ANALYTICS_BATCH_TIME_LIMIT")
        public Integer analyticsBatchTimeLimit;

        /**
         * toString does not print this value.
         */
        @Key("APPSFLYER_DEV_KEY")
        public String appsFlyerDevKey;

        @Key("YOUBORA_INTEGRATION_LEVEL")
        public Integer youboraIntegrationLevel;

        @Override
        public String toString() {
            return "Analytics{analyticsBatchSize=" + analyticsBatchSize + ", analyticsBatchTimeLimit="
                    + analyticsBatchTimeLimit + ", youboraIntegrationLevel=" + youboraIntegrationLevel + '}';
        }
    }

    /**
     * NETFLIX group: partner billing, the revenue share endpoint and, per device, the partner's
     * channels and subscription.
     */
    public static class Netflix {

        @Key("BILLING_ENABLED")
        public boolean billingEnabled;

        @Key("ENDPOINT_REVENUESHARE")
        public String endpointRevenueShare;

        @Key("MQSO_CHANNEL")
        public String mqsoChannel;

        @Key("MQSO_TITLE")
        public String mqsoTitle;

        /**
         * Stays -1 when the response has no SUBSCRIPTION_ID.
         */
        @Key("SUBSCRIPTION_ID")
        public long subscriptionId = -1;

        @Key("CHANNEL_PIDS")
        public List<String> channelPids;

        /**
         * Returns false for a null pid or when CHANNEL_PIDS is absent, so callers need no null
         * checks. Otherwise it is an exact, case-sensitive match against the list: "a" matches
         * ["a", "b"], but "A" does not.
         */
        public boolean channelIsANetflixChannel(String channelPid) {
            return channelPid != null && channelPids != null && channelPids.contains(channelPid);
        }

        @Override
        public String toString() {
            // Leaves out mqsoTitle.
            return "Netflix{billingEnabled=" + billingEnabled + ", endpointRevenueShare=" + endpointRevenueShare
                    + ", mqsoChannel=" + mqsoChannel + ", subscriptionId=" + subscriptionId + ", channelPids=" + channelPids + '}';
        }
    }

    /**
     * SSO group.
     */
    public static class Sso {

        @Key("EXTERNAL_AUTH_PASSWORD_CHANGE_URL")
        public String externalAuthPasswordChangeUrl;

        @Override
        public String toString() {
            return "Sso{externalAuthPasswordChangeUrl=" + externalAuthPasswordChangeUrl + '}';
        }
    }

    /**
     * SUBSCRIPTIONS group.
     */
    public static class Subscriptions {

        /**
         * Reads false when the key is absent.
         */
        @Key("BU_CANCEL_ENABLED")
        public boolean buCancelEnabled;

        @Override
        public String toString() {
            return "Subscriptions{buCancelEnabled=" + buCancelEnabled + '}';
        }
    }

    /**
     * COMMERCIAL_OFFER group.
     */
    public static class CommercialOffer {

        @Key("SHOW_ONLY_SUBSCRIBED_BY_DEFAULT")
        public boolean showOnlySubscribedByDefault;

        @Override
        public String toString() {
            return "CommercialOffer{showOnlySubscribedByDefault=" + showOnlySubscribedByDefault + '}';
        }
    }

    /**
     * FEATURE_TOGGLES group.
     */
    public static class FeatureToggles {

        /**
         * Each toggle reads false when its key is absent, so a feature stays off unless the
         * configuration turns it on.
         */
        @Key("AURA_ENABLED")
        public boolean auraEnabled;

        @Key("CPVR_ENABLED")
        public boolean cpvrEnabled;

        @Key("RPVR_ENABLED")
        public boolean rpvrEnabled;

        @Override
        public String toString() {
            return "FeatureToggles{auraEnabled=" + auraEnabled + ", cpvrEnabled=" + cpvrEnabled + ", rpvrEnabled=" + rpvrEnabled + '}';
        }
    }

    /**
     * AURA group: the voice assistant's service.
     */
    public static class Aura {

        /**
         * toString leaves this value out and prints only the token URL and privacy policy.
         */
        @Key("API_KEY")
        public String apiKey;

        @Key("TOKEN_URL")
        public String tokenUrl;

        @Key("PRIVACY_POLICY")
        public String privacyPolicy;

        @Override
        public String toString() {
            return "Aura{tokenUrl=" + tokenUrl + ", privacyPolicy=" + privacyPolicy + '}';
        }
    }

    /**
     * Sort orders of the catalogue lists.
     */
    public static class Orders {

        /**
         * Reads false when ENABLED is absent.
         */
        @Key("ENABLED")
        public boolean isEnabled;

        @Key("ORDER_DEFINITIONS")
        public List<OrderDefinition> orderDefinitions;

        @Override
        public String toString() {
            return "Orders{isEnabled=" + isEnabled + ", orderDefinitions=" + orderDefinitions + '}';
        }
    }

    @Override
    public String toString() {
        // Prints only some of the groups and relies on their own toString methods for the details;
        // a null group prints as null.
        return "Global{general=" + general + ", channelMap=" + channelMap + ", recomm=" + recomm + ", recommStatus="
                + recommStatus + ", featureToggles=" + featureToggles + ", featureTogglesByDevice=" + featureTogglesByDevice + '}';
    }
}
