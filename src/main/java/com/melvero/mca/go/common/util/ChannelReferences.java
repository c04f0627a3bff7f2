/*
 * Resolves per-channel presentation references (ordering, search, layout and page identifiers)
 * from catalog channel and subscription objects, falling back to fixed defaults or to global
 * configuration. Every lookup tolerates a null channel or subscription. The layout, page and
 * subscription lookups check GvpConfigManager.INSTANCE.isUxReferenceEnabled() first and return
 * null when it is off; the search lookup and getOrderBy do not check it.
 */
package com.melvero.mca.go.common.util;

import androidx.annotation.NonNull;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.model.config.Global;
import com.melvero.mca.gvpclient.model.config.Recomm;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.ChannelType;

public final class ChannelReferences
{
    private static final String TAG = "c";

    /**
     * Uses liveDefaultOrder when the channel type equals the LIVE type value and vodDefaultOrder
     * otherwise, and formats it only if the config manager supports that code. A null channel or
     * an unsupported code yields null.
     */
    public static String getOrderBy(final ItaasChannel channel)
    { String orderBy = null;
        if (channel != null)
        { int defaultOrder = (channel.channelType == ChannelType.LIVE.value()) ? channel.liveDefaultOrder : channel.vodDefaultOrder;

            if (GvpConfigManager.INSTANCE.isSupportedCode(defaultOrder))
            { orderBy = GvpConfigManager.INSTANCE.formatTime(defaultOrder); } }
        return orderBy; }


    /**
     * Returns the channel's uxReferenceSearch unless it is null or empty. For example, a channel
     * whose uxReferenceSearch is "" returns defaultReference unchanged.
     */
    @NonNull
    public static String getSearchReference(final ItaasChannel channel,
                                            final String defaultReference)
    { String uxReferenceSearchLR = defaultReference;
        if (channel != null)
        { if (channel.uxReferenceSearch != null
              && !channel.uxReferenceSearch.isEmpty())
            { uxReferenceSearchLR = channel.uxReferenceSearch; } }
        return uxReferenceSearchLR; }


    /**
     * With UX references enabled this never returns null, because getLayoutReference falls back to
     * "TA_HIGHLIGHT".
     */
    public static String getHighlightLayout(final ItaasChannel channel)
    { final String defaultReference = "TA_HIGHLIGHT";
        return (GvpConfigManager.INSTANCE.isUxReferenceEnabled())
               ? getLayoutReference(channel, defaultReference) : null; }


    /**
     * Shared by both highlight lookups; only the default they pass differs.
     */
    @NonNull
    private static String getLayoutReference(final ItaasChannel channel,
                                             final String defaultReference)
    { String uxReferenceLayout = defaultReference;
        if (channel != null)
        { if (channel.uxReferenceLayout != null
              && !channel.uxReferenceLayout.isEmpty())
            { uxReferenceLayout = channel.uxReferenceLayout; } }
        return uxReferenceLayout; }


    /**
     * Uses the same gate and fallback as getHighlightLayout, with "LIVE_HIGHLIGHT" as the default.
     */
    public static String getLiveHighlightLayout(final ItaasChannel channel)
    { final String defaultReference = "LIVE_HIGHLIGHT";
        return (GvpConfigManager.INSTANCE.isUxReferenceEnabled())
               ? getLayoutReference(channel, defaultReference) : null; }


    /**
     * Unlike the layout lookups there is no default here: a null channel or an empty
     * uxReferencePage yields null even when UX references are enabled.
     */
    public static String getPageReference(final ItaasChannel channel)
    { String uxReferencePageLR = null;
        if (GvpConfigManager.INSTANCE.isUxReferenceEnabled())
        { if (channel != null)
          { if (channel.uxReferencePage != null
                && !channel.uxReferencePage.isEmpty())
            { uxReferencePageLR = channel.uxReferencePage; } } }
        return uxReferencePageLR; }


    /**
     * A non-empty layout on the subscription wins. Otherwise the global recommendation config's
     * uxrSubscriptionPage is used, and that may itself be null. The result is null outright when
     * UX references are disabled.
     */
    public static String getSubscriptionLayout(final ItaasSubscription subscription)
    { String uxReferenceLayoutValue = null;
        if (GvpConfigManager.INSTANCE.isUxReferenceEnabled())
        { if (subscription != null
              && subscription.uxReferenceLayout != null
              && !subscription.uxReferenceLayout.isEmpty())
          { uxReferenceLayoutValue = subscription.uxReferenceLayout; }
          else
          { final Global global = GvpConfigManager.INSTANCE.getGlobal();
            // Either the global config or its recomm section may be absent; in both cases the
            // result stays null.
            if (global != null)
            { final Recomm recomm = global.recomm;
              if (recomm != null)
              { uxReferenceLayoutValue = recomm.uxrSubscriptionPage; } } } }
        return uxReferenceLayoutValue; }

}
