/*
 * Collects the pieces of one analytics event through chainable setters and hands them to a
 * GlobalEvent in build(). Each setter stores its input, often after mapping a catalog, live or
 * login model, and returns the same builder. Content is a single slot: every content setter
 * replaces contentData outright, so only the last one called survives. The three login setters
 * share loginData the same way. The user and filter holders are created with the builder and
 * edited in place. Setters may run in any order before build(), and build() may run again on the
 * current state.
 */
package com.melvero.mca.go.analytics3

import com.melvero.mca.go.analytics4.AnalyticsHelper
import com.melvero.mca.go.settings.ContentType as FilterContentType
import com.melvero.mca.go.settings.SettingsScreen
import com.melvero.mca.go.settings.SettingsSection
import com.melvero.mca.go.tracking.filter.CatalogFilter
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.mycontents.model.MyTvType
import com.melvero.mca.go.utils.catalog.CatalogUtils
import com.melvero.mca.go.utils.ValueUtils.toIntSafe as safeCast
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.movieType
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem
import com.melvero.mca.gvpclient.model.interfaces.SerieItem
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import java.util.Locale

class AnalyticsGlobalBuilder {
    private var event: com.melvero.mca.go.analytics3.AnalyticsGlobalEvent? = null
    private var activity: android.app.Activity? = null
    private var contentSource: MyTvType? = null
    private var loginData: com.melvero.mca.go.analytics3.AnalyticsGlobalLogin? = null
    private var sourceContext: SettingsScreen? = null
    private var sourceType: SettingsSection? = null
    /**
     * Public so callers can assign content directly; setLiveContent with errors also edits it
     * after the mapper fills it.
     */
    var contentData: com.melvero.mca.go.analytics3.GlobalContent? = null
    private var searchData: com.melvero.mca.go.analytics3.AnalyticsGlobalSearch? = null
    /**
     * Created once with the builder and never replaced; setUser only writes its user field.
     */
    private val userInfo = com.melvero.mca.go.analytics3.AnalyticsGlobalUserProperties()
    /**
     * Starts from the holder's defaults, so content is CatalogFilter.ALL until a non-null filter
     * is set.
     */
    private val filterData = com.melvero.mca.go.analytics3.AnalyticsGlobalFilterProperties()
    var subscriptionData: com.melvero.mca.go.analytics3.AnalyticsGlobalSubscription? =
            null
    /**
     * Handed to the event as transactionId.
     */
    private var sessionId: String? = null
    /**
     * No setter fills this; it reaches build() only through direct assignment.
     */
    var listData: AnalyticsGlobalListData? = null
    private var channelData: GlobalChannel? = null

    fun setEvent(e: com.melvero.mca.go.analytics3.AnalyticsGlobalEvent): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        event = e
        return this
    }

    fun setActivity(activity: android.app.Activity): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        this.activity = activity
        return this
    }

    fun setUser(user: User?): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        userInfo.user = user
        return this
    }

    /**
     * Maps the settings content type to a CatalogFilter and the classification id to its label,
     * then delegates. The label is passed in the sort position, so it ends up in filterData.sort.
     */
    fun setFilter(
            contentType: FilterContentType,
            numberOfContent: Int,
            classificationId: Int?,
            genre: String?
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {

        val filterTracking = AnalyticsHelper.toCatalogFilter(contentType)
        val classificationTracking = AnalyticsHelper.getClassificationLabel(classificationId)
        return setFilter(
                filterTracking,
                numberOfContent,
                classificationTracking,
                genre
        )
    }

    /**
     * A null contentType keeps the previous filterData.content (ALL at first). numberOfContent,
     * sort and genre are always overwritten, even with null.
     */
    fun setFilter(
            contentType: CatalogFilter?,
            numberOfContent: Int?,
            sort: String?,
            genre: String?
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentType?.let { filterData.content = it }
        filterData.numberOfContent = numberOfContent
        filterData.sort = sort
        filterData.genre = genre
        return this
    }

    /**
     * Replaces contentData with the mapper's result for this catalog item and its prices.
     */
    fun setContent(
            item: ItaasVodCatalogItem,
            priceItems: List<PriceItem>?
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentData = com.melvero.mca.go.analytics3.GlobalContentMapper.toAnalyticsGlobalContent(
            item = item,
            priceItems = priceItems
        )
        return this
    }

    /**
     * Asigna los datos de un contenido VOD
     * @param priceItem Si es distinto de nulo, se asignará directamente al precio del contenido, de lo contrario se asigna el precio más económico
     * @param errorDescription Descripción del error para eventos de Error
     * @param errorCode Código del error para eventos de Error
     */
    fun setVodItem(
            item: BFFVoDItem,
            priceItem: PriceItem? = null,
            errorDescription: String? = null,
            errorCode: String? = null
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {

        // An explicit priceItem wins; otherwise the cheapest pricing is used, e.g. 3.99 and 1.99
        // give 1.99. With no pricings or an empty list this stays null.
        val pricePaid = priceItem ?: item.pricings?.minByOrNull { it.price }
        contentData = com.melvero.mca.go.analytics3.GlobalContent().apply {
            contentId = item.id.toInt()
            title = item.title
            type = com.melvero.mca.go.analytics3.GlobalContentMapper.toContentType(item.movieType())
            // commercializationType is compared with the raw value(); network catch-up counts as
            // UXD, everything else, null included, as ONDEMAND.
            viewingType = if (item.commercializationType ==
                CommercializationType.NETWORK_CATCHUP.value()
            ) {
                ContentSource.UXD
            } else {
                ContentSource.ONDEMAND
            }
            // Catch-up content credits its distributor, other content its producer; a missing one
            // gives an empty string.
            provider = if (item.commercializationType ==
                CommercializationType.NETWORK_CATCHUP.value()
            ) {
                item.distributor ?: ""
            } else {
                item.producer?.title ?: ""
            }
            genres = item.genres.orEmpty()
            // The age rating code is resolved to its title through GvpConfigManager. No code or no
            // matching rating gives an empty string.
            ageRating = item.ageRating?.code?.let { AgeRatingCode ->
                GvpConfigManager.getAgeRatingByCode(AgeRatingCode)?.title
                    ?: ""
            } ?: ""
            year = item.year
            downloadable = CatalogUtils.isBffDownloadable(item)
            // Divided by 60, so 5400 becomes 90.
            duration = item.duration / 60
            // The raw commercialization value goes through fromInt and the Itaas mapping before
            // labelling. A null value passes null to getClassificationLabel.
            commercialization = AnalyticsHelper.getClassificationLabel(
                item.commercializationType?.let {
                    CatalogUtils.toItaasCommercializationType(CommercializationType.fromInt(it))
                        .value()
                }
            )
            // -1f marks that no price was found.
            price = pricePaid?.price ?: -1f
            // Quality is lowercased with the default locale, or left empty when there is no price
            // or quality.
            priceQuality = pricePaid?.quality?.toString()?.lowercase(Locale.getDefault())?:""
            this.errorCode = errorCode ?: ""
            this.errorDescription = errorDescription ?: ""
        }
        return this
    }

    fun setLiveContent(
            schedule: LiveSchedule,
            channel: LiveChannel
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentData =
            com.melvero.mca.go.analytics3.GlobalContentMapper.toAnalyticsLiveContent(schedule, channel)
        return this
    }

    /**
     * Same mapping as the overload above, then the error fields are stamped on. Null error values
     * become empty strings.
     */
    fun setLiveContent(
            schedule: LiveSchedule,
            channel: LiveChannel,
            errorDescription: String?,
            errorCode: String?
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentData =
            com.melvero.mca.go.analytics3.GlobalContentMapper.toAnalyticsLiveContent(schedule, channel)
        contentData?.errorCode = errorCode ?: ""
        contentData?.errorDescription = errorDescription ?: ""
        return this
    }

    fun setContent(
            item: ContentItem,
            errorDescription: String? = null,
            errorCode: String? = null
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {

        contentData = com.melvero.mca.go.analytics3.GlobalContent().apply {
            contentId = item.id.toInt()
            title = item.title
            type =
                    com.melvero.mca.go.analytics3.GlobalContentMapper.toContentType(item.movieType)
            if (this.type == ContentType.SERIES) {
                seasonNumber = safeCast(item.seasonNumber)
                chapterNumber = safeCast(item.episodeNumber)
            }
            // Unlike setVodItem, this stores the rating code found by id, not its title; an
            // unknown id gives an empty string.
            ageRating =
                    GvpConfigManager.getAgeRatingById(item.ageRating.id)?.code?.toString() ?: ""
            // Always marked downloadable, whatever the item holds.
            downloadable = true
            commercialization = AnalyticsHelper.getClassificationLabel(
                CatalogUtils.toItaasCommercializationType(item.commercializationType)
                    .value()
            )
            duration = item.duration / 60
            viewingType = ContentSource.ONDEMAND
            // The trailing ?: "" covers both branches. A catch-up distributor title or a producer
            // found in ProducerCache is used; a cache miss gives an empty string.
            provider = if (item.commercializationType ==
                CommercializationType.NETWORK_CATCHUP
            ) {
                item.distributor.title
            } else {
                ProducerCache.getProducer(item.producerId)?.title
            } ?: ""
            // These fields get fixed values here: no genres, year 0, price -1f (the same no-price
            // marker as setVodItem) and an empty channel.
            genres = emptyList()
            year = 0
            price = -1f
            channel = ""
            seasonNumber = safeCast(item.seasonNumber)
            chapterNumber = safeCast(item.episodeNumber)
            this.errorCode = errorCode ?: ""
            this.errorDescription = errorDescription ?: ""
        }
        return this
    }

    fun setSourceType(section: SettingsSection): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        sourceType = section
        return this
    }

    /**
     * Builds a fresh GlobalContent with only season number and title, dropping any content set
     * earlier.
     */
    fun setSeason(item: SeasonItem, title: String): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentData = com.melvero.mca.go.analytics3.GlobalContent().apply {
            seasonNumber = item.seasonNumber
            this.title = title
        }
        return this
    }

    fun setTitle(title: String): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        // Replaces all content with one holding only the title.
        contentData = com.melvero.mca.go.analytics3.GlobalContent().apply { this.title = title }
        return this
    }

    fun setSerie(
            item: SerieItem,
            priceItems: List<PriceItem>
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        // Only ItaasVodCatalogItem series are mapped; any other SerieItem leaves contentData
        // untouched.
        if (item is ItaasVodCatalogItem) {
            contentData = com.melvero.mca.go.analytics3.GlobalContentMapper.toAnalyticsGlobalContent(
                item = item,
                priceItems = priceItems
            )
        }
        return this
    }

    fun setSourceContext(screen: SettingsScreen): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        sourceContext = screen
        return this
    }

    fun setContentSource(myTvType: MyTvType): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        contentSource = myTvType
        return this
    }

    /**
     * A null exception clears loginData. A null message is stored as the text "null", since
     * toString on a null String? returns that.
     */
    fun setLoginError(exception: GvpException?): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        loginData = exception?.let {
            com.melvero.mca.go.analytics3.AnalyticsGlobalLogin().apply {
                errorCode = exception.errorCode.toString()
                errorDescription = exception.message.toString()
            }
        }
        return this
    }

    fun setLoginStatus(autologinStatus: com.melvero.mca.go.login.activities.hybridge.AutologinStatus?): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {

        // A null status clears loginData; otherwise the status value becomes the error code and
        // its message the description.
        loginData = autologinStatus?.let {
            com.melvero.mca.go.analytics3.AnalyticsGlobalLogin().apply {
                errorCode = autologinStatus.value.toString()
                errorDescription = autologinStatus.getErrorMessage(autologinStatus.value)
            }
        }
        return this
    }

    fun setLoginUser(user: User?): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        // Replaces any login error set earlier with a login holding only the user's subscriptions
        // filter; null clears it.
        loginData = user?.let {
            com.melvero.mca.go.analytics3.AnalyticsGlobalLogin().apply {
                subscriptionsFilter = user.subscriptionsFilter
            }
        }
        return this
    }

    fun setSearch(
            searchTerm: String,
            searchResultsNumber: Int
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        searchData =
                com.melvero.mca.go.analytics3.AnalyticsGlobalSearch(searchTerm, searchResultsNumber)
        return this
    }

    /**
     * Overwrites subscriptionData with the mapping of this subscription alone.
     */
    fun setSubscription(subscription: ItaasSubscription): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        subscriptionData =
            subscription.toAnalyticsGlobalSubscription()
        return this
    }

    fun setSubscription(
            subscription: ItaasSubscription,
            priceItem: PriceItem
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        // Same as above but also passes the chosen price to the mapping.
        subscriptionData =
                subscription.toAnalyticsGlobalSubscription(
                    priceItem = priceItem
                )
        return this
    }

    fun setSessionId(sessionId: String): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        this.sessionId = sessionId
        return this
    }

    fun setChannel(
            channel: ItaasChannel?,
            navigationType: String
    ): com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder {
        // A GlobalChannel is stored even when channel is null, so channelData is non-null after
        // any call.
        channelData = GlobalChannel(
            channel = channel,
            navigationType = navigationType
        )
        return this
    }

    /**
     * Reads the fields as they stand. Unset slots arrive as null, but userProperties and
     * filterProperties are always present. sourceContext becomes configurationOptionType,
     * sourceType becomes actionType and contentSource becomes myTVType.
     */
    fun build(): GlobalEvent {
        return GlobalEvent(
            eventType = event,
            activity = activity,
            content = contentData,
            login = loginData,
            search = searchData,
            userProperties = userInfo,
            filterProperties = filterData,
            myTVType = contentSource,
            configurationOptionType = sourceContext,
            actionType = sourceType,
            subscription = subscriptionData,
            transactionId = sessionId,
            listData = listData,
            channel = channelData
        )
    }
}
