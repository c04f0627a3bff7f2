/*
 * Maps ItaasSubscription lists to SubscriptionBean view data. It also provides language-tag
 * functions and comparators that build and order LanguageBean values. The parsers turn a
 * pipe-separated tag list into one LanguageBean through DeviceUtils, and the comparators sort
 * beans by displayLanguage.
 */
package com.melvero.mca.go.utils.mapping

import android.content.Context
import cl.movistarplay.R
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.price.PriceFormatter
import com.melvero.mca.go.player.playback.PlaybackTrackUtils
import com.melvero.mca.go.preferences.language.LanguageBean
import com.melvero.mca.go.subscriptions.model.SubscriptionBean
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.type.UserType

object SubscriptionMapper {
    @JvmStatic
    fun toSubscriptionModels(
        subscriptions: List<ItaasSubscription>, userType: UserType, context: Context
    ): List<SubscriptionBean> {
        // Each bean's price and recurrence label both come from the cheapest recurring pricing
        // model for the given user type. A missing banner gives an empty image URL.
        return subscriptions.map { subscription ->
            val cheapestPricingModel = PriceFormatter.findCheapestRecurring(subscription.pricingModels, userType)

            SubscriptionBean(
                subscription.id,
                subscription.title,
                subscription.images?.banners?.firstOrNull()?.url ?: "",
                subscription.shortDescription,
                PriceFormatter.formatPrice(cheapestPricingModel),
                PriceFormatter.getRecurrenceLabel(context, cheapestPricingModel)
            )
        }
    }

    @JvmStatic
    fun getDefaultLanguagePreference(context: Context): LanguageBean = LanguageBean(context.getString(R.string.pref_language_default))

    object TrimStringFunction : (String) -> String {
        override fun invoke(input: String): String = input.trim()
    }
    
    /**
     * Undetermined input skips the device lookup and keeps the raw string as its tag. Otherwise
     * the tag is whatever findPreferredLanguage returns for the parts split on "|". A null or
     * blank tag yields null.
     */
    object PreferenceParser : (String) -> LanguageBean? {
        override fun invoke(input: String): LanguageBean? {
            var tag: String? = input

            val isUndetermined = PlaybackTrackUtils.isUndeterminedLanguage(input)
            val languages = input.split("|")

            if (!isUndetermined) {
                tag = DeviceUtils.findPreferredLanguage(languages)
            }

            return when {
                tag.isNullOrBlank() -> null
                else -> LanguageBean(DeviceUtils.getLanguageName(tag), tag)
            }
        }
    }

    /**
     * Unlike PreferenceParser, this also keeps "zxx" as the raw tag. It returns null only for a
     * null tag, so a blank tag still yields a bean.
     */
    object PreferenceOrNullParser : (String) -> LanguageBean? {
        override fun invoke(input: String): LanguageBean? {
            var tag: String? = input

            val isPseudoLanguage = "zxx".equals(tag, ignoreCase = true)
            val isUndetermined = PlaybackTrackUtils.isUndeterminedLanguage(input)
            val languages = input.split("|")

            if (!isPseudoLanguage && !isUndetermined) {
                tag = DeviceUtils.findPreferredLanguage(languages)
            }

            return if (tag == null) null else LanguageBean(DeviceUtils.getLanguageName(tag), tag)
        }
    }

    /**
     * Orders beans by displayLanguage, and compareValues places null before any value. The cast
     * throws ClassCastException for any element that is not a LanguageBean.
     */
    class PreferenceComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as LanguageBean).displayLanguage,
                (b as LanguageBean).displayLanguage)
    }

    /**
     * Same ordering and cast as PreferenceComparator.
     */
    class SortedPreferenceComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues((a as LanguageBean).displayLanguage,
                (b as LanguageBean).displayLanguage)
    }
}
