/*
 * Resolves a catalog item into an EpisodeState by turning two callback APIs into one suspend call.
 * fetchCatalogItem first suspends until UserRightsCache reports the user's rights and
 * subscriptions. It then passes them to a PurchaseFlow and to ContentItem.fromCatalogItem. It
 * suspends again until the flow calls one of the SubscriptionsView methods, each of which maps to
 * a fixed state; the loading case adds a nested wait on MovieAvailabilityChecker through
 * checkPlay. A continuation may be resumed only once, so the first callback to fire settles each
 * wait.
 */
package com.melvero.mca.go.aura.usecase

import android.content.Context
import com.melvero.mca.go.amazon.AmazonDelegate
import com.melvero.mca.go.aura.state.CachedEpisode
import com.melvero.mca.go.aura.state.EpisodeState
import com.melvero.mca.go.aura.state.LinkedEpisode
import com.melvero.mca.go.aura.state.PlainEpisode
import com.melvero.mca.go.aura.state.RemoteEpisode
import com.melvero.mca.go.aura.state.StoredEpisode
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.h.purchase.MovieAvailabilityChecker
import com.melvero.mca.go.h.purchase.PurchaseFlow
import com.melvero.mca.go.subscription.PlaybackLifecycle
import com.melvero.mca.go.subscription.SubscriptionsView
import com.melvero.mca.gvpclient.cache.UserRightsCache
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.UserRight
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.koin.core.KoinComponent

class AuraDetailUseCaseImpl : AuraCatalogItemUseCase, KoinComponent {
    override suspend fun fetchCatalogItem(catalogItem: ItaasGenericCatalogItem): EpisodeState {
        // load the user rights and subscriptions, falling back to empty lists
        val (rights, subscriptions) =
            suspendCoroutine<Pair<List<UserRight>, List<Subscription>>> { continuation ->
                val context = getKoin().get<Context>()
                // Both callbacks resume with a pair, so a failed load does not stop the call.
                // Instead, the purchase flow is built exactly as for a user with no rights and no
                // subscriptions.
                UserRightsCache.loadUserRights(context, object : UserRightsCallback {
                    override fun onRightsUpdated(
                        rights: List<UserRight>?,
                        subscriptions: List<Subscription>?,
                    ) {
                        // Unregisters before resuming, since a later rights refresh would resume again.
                        UserRightsCache.removeListener(this)
                        val finalRights = rights ?: emptyList()
                        val finalSubscriptions = subscriptions ?: emptyList()
                        continuation.resume(Pair(finalRights, finalSubscriptions))
                    }

                    override fun onRightsLoadFailed() {
                        UserRightsCache.removeListener(this)
                        continuation.resume(Pair(emptyList(), emptyList()))
                    }

                })
            }

        val context = getKoin().get<Context>()
        // Precondition: catalogItem must implement CommercializationItem, or this cast throws
        // ClassCastException before any purchase logic runs.
        val contentItem = (catalogItem as CommercializationItem)
        val purchaseFlow = PurchaseFlow(context, contentItem, rights, subscriptions)
        // Built from the same rights list as the purchase flow; every state returned below wraps
        // this one object.
        val playableItem = ContentItem.fromCatalogItem(catalogItem, rights)
        return suspendCoroutine {
            purchaseFlow.start(object : SubscriptionsView {
                override fun showSubscriptions(subscriptions: List<ItaasSubscription>?) {
                    it.resume(CachedEpisode(playableItem))
                }

                override fun showLoading() {
                    // runBlocking blocks whichever thread calls showLoading until checkPlay has
                    // received a PlaybackLifecycle callback, and that result then resumes the
                    // outer wait.
                    it.resume(runBlocking {
                        checkPlay(playableItem)
                    })
                }

                override fun hideLoading() {
                    val episodeState =
                        if (AmazonDelegate.isAmazonContent((catalogItem as VoDItem))) {
                            PlainEpisode(playableItem)
                        } else {
                            LinkedEpisode(playableItem)
                        }
                    it.resume(episodeState)
                }

                override fun showPricing(pricingModelList: List<PricingModel>?) {
                    it.resume(RemoteEpisode(playableItem))

                }

                // Error and empty results fall back to the same PlainEpisode that Amazon content
                // gets after loading.
                override fun showError() {
                    it.resume(PlainEpisode(playableItem))
                }

                override fun showEmpty() {
                    it.resume(PlainEpisode(playableItem))
                }
            })
        }
    }

    /**
     * Waits for MovieAvailabilityChecker to report through PlaybackLifecycle: onStart and onStop
     * both give PlainEpisode, while reset gives StoredEpisode, each wrapping the given item.
     */
    private suspend fun checkPlay(
        contentItem: ContentItem,
    ): EpisodeState {
        return suspendCoroutine {
            MovieAvailabilityChecker(contentItem).check(object :
                PlaybackLifecycle {
                override fun onStart() {
                    it.resume(PlainEpisode(contentItem))
                }

                override fun onStop() {
                    it.resume(PlainEpisode(contentItem))
                }

                override fun reset() {
                    it.resume(StoredEpisode(contentItem))
                }
            })
        }
    }

    companion object {
        private val TAG: String = AuraCatalogItemUseCase::class.java.simpleName
    }
}
