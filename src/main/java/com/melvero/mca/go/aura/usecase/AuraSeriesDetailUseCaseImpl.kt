/*
 * Turns a catalog series item into an EpisodeState by choosing an episode, fetching it and its
 * related content from the GVP client, loading the user's rights, and letting a purchase flow's
 * callback pick the state variant. Each callback-based step is wrapped in suspendCoroutine, so
 * getCatalogDetail runs as one sequential suspend chain. A missing client, a failed request or an
 * empty response ends the chain early with a TitledEpisode that carries only the series name. The
 * purchase flow's empty-state branch runs a further availability check through checkPlay.
 */
package com.melvero.mca.go.aura.usecase

import android.content.Context
import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.aura.state.CachedEpisode
import com.melvero.mca.go.aura.state.EpisodeState
import com.melvero.mca.go.aura.state.LinkedEpisode
import com.melvero.mca.go.aura.state.PlainEpisode
import com.melvero.mca.go.aura.state.RemoteEpisode
import com.melvero.mca.go.aura.state.StoredEpisode
import com.melvero.mca.go.aura.state.TitledEpisode
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.h.purchase.EpisodePurchaseFlow
import com.melvero.mca.go.h.purchase.MovieAvailabilityChecker
import com.melvero.mca.go.subscription.PlaybackLifecycle
import com.melvero.mca.go.subscription.SubscriptionListView
import com.melvero.mca.go.user.UserContentManager
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.itaas.ItaasContentType
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.itaas.ItaasRelatedContent
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.itaas.EpisodeRequest
import com.melvero.mca.gvpclient.request.related.RelatedContentRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.ChannelIdParser
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get

class AuraSeriesDetailUseCaseImpl : CatalogItemUseCase, KoinComponent {

    override suspend fun getCatalogDetail(item: ItaasGenericCatalogItem): EpisodeState {
        val list = UserContentManager.fetchCurrentEpisodes()

        // The user's current episode is the first entry whose seriesId matches the item's id; with
        // duplicates, list order decides.
        val currentEpisodeForUser = list.firstOrNull { it.seriesId == item.id }

        val pid: String
        val seriesName: String?

        if (currentEpisodeForUser == null) {
            // Fallback: the lowest-numbered season that has episodes, then the lowest-numbered
            // episode in it.
            val seasonForUser = item.seasons.sortedBy { it.number }.firstOrNull {
                it.episodes.isNullOrEmpty().not()
            }
            val episode = seasonForUser?.episodes?.sortedBy { it.number }?.firstOrNull()
            val itemPid = episode?.id
            // Adds the episode content-type prefix unless the id already starts with it. When no
            // episode exists, pid is empty and is still sent in the request below.
            pid = if (itemPid == null) {
                ""
            } else if (itemPid.startsWith(ItaasContentType.EPISODE.value())) {
                itemPid
            } else {
                "${ItaasContentType.EPISODE.value()}$itemPid"
            }

            // Falls back from the item's series name to the chosen season's title, then to an
            // empty string, so this branch never yields null.
            seriesName = item.seriesName ?: seasonForUser?.title ?: ""
        } else {
            // Here the prefix is added unconditionally, and seriesName may stay null.
            pid = "${ItaasContentType.EPISODE.value()}${currentEpisodeForUser.episodeId}"

            seriesName = item.seriesName
        }

        val episodeOption = suspendCoroutine<Option<ItaasEpisode>> { cont ->
            val gvpClient = GvpConfigManager.getClient()
            // Without a configured client the step resumes with an empty Option, which leads to
            // the TitledEpisode return below.
            if (gvpClient == null) {
                cont.resume(Option.empty())
                return@suspendCoroutine
            }

            // Only the first returned episode is used. A null response, an empty list or a failure
            // all resume with an empty Option.
            GVPClient.executeRequest(EpisodeRequest(gvpClient, listOf(pid)), object : GvpRequestListener<List<ItaasEpisode>>() {
                override fun onGvpRequestSuccess(responseObject: List<ItaasEpisode>?) {
                    val episodeList = responseObject

                    cont.resume(episodeList?.firstOrNull().toOption())
                }

                override fun onGvpRequestFailure(gvpException: GvpException?) {
                    cont.resume(Option.empty())
                }
            }, 10800000L)
        }

        val episode = episodeOption.orNull() ?: return TitledEpisode(seriesName)

        val related = suspendCoroutine<Option<List<ItaasRelatedContent>>> { cont ->
            val gvpClient = GvpConfigManager.getClient()
            if (gvpClient == null) {
                cont.resume(Option.empty())
                return@suspendCoroutine
            }

            // Related content is requested for the fetched episode's pid. Success resumes with the
            // page's list, which may be null.
            GVPClient.executePaginated(
                RelatedContentRequest.createDefault(gvpClient, listOf(episode.pid)),
                10800000L,
                true,
                object : GvpRequestListener<GVPPaginatedList<ItaasRelatedContent>>() {
                    override fun onGvpRequestSuccess(responseObject: GVPPaginatedList<ItaasRelatedContent>?) {
                        val listRelatedContent = responseObject
                        cont.resume(listRelatedContent?.list.toOption())
                    }

                    override fun onGvpRequestFailure(gvpException: GvpException?) {
                        cont.resume(Option.empty())
                    }
                }
            )
        }

        // A failed or null related list also returns TitledEpisode, discarding the episode already
        // fetched.
        val relatedContents = related.orNull() ?: return TitledEpisode(seriesName)

        // Mutates the episode before the purchase flow and ContentItem receive it.
        setRelatedContents(episode, relatedContents)

        // Rights failures and null rights both become an empty list, so the flow still runs, just
        // without rights.
        val rights = suspendCoroutine<List<UserRight>> { cont ->
            UserRightsCache.loadUserRights(get<Context>(), object : UserRightsCallback {
                override fun onRightsUpdated(userRights: List<UserRight>?, subscriptions: List<Subscription>?) {
                    // Unregisters before resuming, since a later rights refresh would resume again.
                    UserRightsCache.removeListener(this)
                    cont.resume(userRights ?: emptyList())
                }

                override fun onRightsLoadFailed() {
                    UserRightsCache.removeListener(this)
                    cont.resume(emptyList())
                }
            })
        }

        // Maps the flow's callbacks to states: subscription list gives CachedEpisode, retry gives
        // LinkedEpisode, hidden subscriptions give RemoteEpisode, and success gives PlainEpisode.
        // A continuation can resume only once, so a second callback from the same flow would throw
        // IllegalStateException.
        return suspendCoroutine { cont ->
            val context = get<Context>()
            val getFlow = EpisodePurchaseFlow(context, episode, rights)
            val contentItem = ContentItem.create(episode, rights)
            getFlow.setListener(object : SubscriptionListView {
                override fun showEmptyState() {
                    //Empty state
                    cont.resume(runBlocking {
                        checkPlay(contentItem, episode)
                    })
                }

                override fun showSubscriptionList(subscriptionList: List<ItaasSubscription>?) {
                    cont.resume(CachedEpisode(contentItem, episode))
                }

                override fun showRetry() {
                    cont.resume(LinkedEpisode(contentItem, episode))
                }

                override fun hideSubscriptions() {
                    cont.resume(RemoteEpisode(contentItem, episode))
                }

                override fun showSuccess() {
                    cont.resume(PlainEpisode(contentItem, episode))
                }
            })
        }
    }

    /**
     * Resolves the state from the availability check: onStart and onStop both give PlainEpisode,
     * while reset gives StoredEpisode.
     */
    private suspend fun checkPlay(contentItem: ContentItem, episode: ItaasEpisode): EpisodeState {
        return suspendCoroutine { cont ->
            val cockpit = MovieAvailabilityChecker(contentItem)
            cockpit.check(object : PlaybackLifecycle {
                override fun onStart() {
                    cont.resume(PlainEpisode(contentItem, episode))
                }

                override fun onStop() {
                    cont.resume(PlainEpisode(contentItem, episode))
                }

                override fun reset() {
                    cont.resume(StoredEpisode(contentItem, episode))
                }
            })
        }
    }

    /**
     * Adds to the episode every related content whose source pid points at it.
     */
    private fun setRelatedContents(episode: ItaasEpisode, listRelated: List<ItaasRelatedContent>) {
        // Matches on the parsed sourcePid against episode.id, while the related request above used
        // episode.pid.
        listRelated.filter {
            ChannelIdParser.parse(it.sourcePid) == episode.id
        }.forEach {
            episode.addRelatedContent(it)
        }
    }

    companion object {
        /**
         * TAG takes the simple name of the CatalogItemUseCase interface, not of this class.
         */
        val TAG: String = CatalogItemUseCase::class.java.simpleName
    }
}
