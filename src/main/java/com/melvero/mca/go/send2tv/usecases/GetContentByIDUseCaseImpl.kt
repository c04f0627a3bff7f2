/*
 * Builds a ContentItem for a content ID by chaining asynchronous callback steps. It first resolves
 * a PID, building it locally when a movie type is set or fetching it through an item request
 * otherwise. It then loads the catalog item for that PID, loads user rights, and attaches the
 * matching related contents. contentId and movieType come from the fluent setters, are kept on the
 * instance between calls, and must be set before invoke. A failed or empty step ends the chain
 * with an empty Option, and both public invoke forms wrap the same private chain.
 */
package com.melvero.mca.go.send2tv.usecases

import android.content.Context
import androidx.annotation.VisibleForTesting
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.itaas.ItaasRelatedContent
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.request.itaas.VodCatalogItemRequest
import com.melvero.mca.gvpclient.request.contents.ItemRequest
import com.melvero.mca.gvpclient.request.related.RelatedContentRequest
import com.melvero.mca.gvpclient.util.CallbackAdapters
import com.melvero.mca.gvpclient.util.ChannelIdParser
import com.melvero.mca.gvpclient.util.RequestHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.KoinComponent
import org.koin.core.get

class GetContentByIDUseCaseImpl : GetContentByIDUseCase, KoinComponent {
    private val TAG = this.javaClass.simpleName
    /**
     * Stays empty until setContentId is called; when only movieType is set, the PID is built with
     * 0 as the ID.
     */
    private var contentId: Option<Long> = Option.empty()
    /**
     * When set, the PID is built locally and no item request is made.
     */
    private var movieType: Option<MovieType> = Option.empty()

    companion object {
        // Cache lifetime of the related contents request: three hours.
        private const val CACHETIME = 3 * 60 * 60 * 1000L
    }

    /**
     * Returns this so the setters can be chained before invoke; a later call replaces the stored
     * ID.
     */
    override fun setContentId(contentId: Long): GetContentByIDUseCaseImpl {
        this.contentId = Option.just(contentId)
        return this
    }

    override fun setMovieType(movieType: MovieType): GetContentByIDUseCaseImpl {
        this.movieType = Option.just(movieType)
        return this
    }

    /**
     * Bridges the callback chain into a coroutine; a result that arrives after cancellation is
     * dropped because resume is skipped when the continuation is inactive.
     */
    override suspend operator fun invoke(): Option<ContentItem> = suspendCancellableCoroutine { cont ->
        invoke { if (cont.isActive) cont.resume(it) }
    }

    /**
     * An empty result maps to onResultError and a present item to onResultSuccess.
     */
    override operator fun invoke(getContentByIDUseCaseListener: GetContentByIDUseCaseListener) =
        invoke { content -> content.fold({ getContentByIDUseCaseListener.onResultError() }, { getContentByIDUseCaseListener.onResultSuccess(it) }) }

    /**
     * User rights are only loaded when the catalog lookup returned at least one item, and only the
     * first item is used.
     */
    private operator fun invoke(block: (Option<ContentItem>) -> Unit) =
        getContentPID { pid ->
            getItaasContents(pid) { itaasContentList ->
                if (itaasContentList.isDefined() && !itaasContentList.orNull().isNullOrEmpty()) {
                    getUserRights { userRights ->
                        getRelatedContents(itaasContentList.orNull()!![0], userRights, block)
                    }
                } else {
                    // Reached both when the catalog request failed and when it returned no items.
                    block(Option.empty())
                }
            }
        }

    private fun getContentPID(block: (Option<String>) -> Unit) {
        // Binding the property to a local value lets the mutable field smart-cast to Some.
        when (val movieType = movieType) {
            is Some -> block(ChannelIdParser.buildPid(contentId.getOrElse { 0L }, movieType.t).toOption())
            is None -> {
                val config = GvpConfigManager.getConfiguration()
                if (config != null) {
                    when (val contentId = contentId) {
                        is None -> block(Option.empty())
                        is Some -> {
                            val request = ItemRequest(config, contentId.t)
                            RequestHelper.execute(request,
                                    {
                                        block(Option.empty())
                                    },
                                    { listResponse ->
                                        if (listResponse != null && !listResponse.list.isNullOrEmpty()) {
                                            // Only the pid of the first listed item is used; a
                                            // null pid becomes an empty Option.
                                            block(listResponse.list[0].pid.toOption())
                                        } else {
                                            block(Option.empty())
                                        }
                                    })
                        }
                    }
                } else {
                    block(Option.empty())
                }
            }
        }
    }

    @VisibleForTesting
    fun getItaasContents(
            pid: Option<String>,
            block: (Option<List<ItaasVodCatalogItem>>) -> Unit) {

        val config = GvpConfigManager.getConfiguration()
        if (config != null) {
            // An absent PID is replaced by an empty string and the catalog request is still made.
            val ids = arrayListOf(pid.getOrElse { "" })
            val itaasRequest = VodCatalogItemRequest(config, ids)
            // A null success result also becomes an empty Option through toOption.
            RequestHelper.execute(itaasRequest,
                    {
                        block(Option.empty())
                    },
                    { resultAlfa ->
                        block(resultAlfa.toOption())
                    })
        } else {
            block(Option.empty())
        }
    }

    @VisibleForTesting
    fun getUserRights(block: (List<UserRight>) -> Unit) {
        // Errors are not passed on: a null list and the error callback both give an empty list, so
        // the chain always continues to the related contents step.
        UserRightsCache.loadUserRights(get<Context>(),
                CallbackAdapters.RightsSubscriptionListener(
                        { (userRights, _) ->
                            block(userRights ?: emptyList())
                        },
                        {
                            block(emptyList())
                        })
        )
    }

    @VisibleForTesting
    fun getRelatedContents(
            vodCatalogItem: ItaasVodCatalogItem,
            userRights: List<UserRight>,
            block: (Option<ContentItem>) -> Unit) {

        // A missing configuration or a failed request gives an empty result, whereas an empty
        // related list still gives the bare catalog item.
        val config = GvpConfigManager.getConfiguration()
        if (config != null) {

            val relatedRequest = RelatedContentRequest.createDefault(config,
                    arrayListOf(vodCatalogItem.pid))

            // The related contents response is cached for CACHETIME, which is three hours in
            // milliseconds.
            GVPClient.executePaginated(relatedRequest, CACHETIME,
                    true,
                    RequestHelper.PaginatedListCallback<ItaasRelatedContent>(
                            {
                                block(Option.empty())
                            },
                            { list ->
                                if (list == null || list.list.isNullOrEmpty()) {
                                    // The catalog item is returned without related contents.
                                    block(Option.just(ContentItem.create(vodCatalogItem, userRights)))
                                } else {
                                    list.list.asSequence()
                                            .filter {
                                                // Keeps only entries whose parsed sourcePid equals
                                                // the catalog item's id and adds them to the
                                                // passed-in item before it is wrapped.
                                                ChannelIdParser.parseId(
                                                        it.sourcePid) ==
                                                        vodCatalogItem.id
                                            }.forEach {
                                                vodCatalogItem.addRelatedContent(it)
                                            }
                                    block(Option.just(ContentItem.create(vodCatalogItem, userRights)))
                                }
                            })
            )
        } else {
            block(Option.empty())
        }
    }
}
