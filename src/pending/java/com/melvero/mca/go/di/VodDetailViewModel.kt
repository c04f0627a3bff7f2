package com.melvero.mca.go.di

import android.content.Context
import arrow.core.toOption
import com.melvero.mca.go.analytics.EventListener
import com.melvero.mca.go.common.pin.PinCheckUseCase
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.h.catchup.CatchupUrlUseCase
import com.melvero.mca.go.h.catchup.ContentRefResolver
import com.melvero.mca.go.h.catchup.ImageDownloadUseCase
import com.melvero.mca.go.h.catchup.PurchaseCheckResult
import com.melvero.mca.go.vod.catchup.PurchaseTemplate
import com.melvero.mca.go.h.catchup.ShareUseCase
import com.melvero.mca.go.h.catchup.VodItemFetcher
import com.melvero.mca.go.h.catchup.VodItemSource
import com.melvero.mca.go.vod.detail.PurchaseViewState
import com.melvero.mca.gvpclient.model.bff.BFFRelevantSeason
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import com.melvero.mca.gvpclient.model.interfaces.SeasonItem
import com.melvero.mca.gvpclient.model.type.CatalogItemType

/**
 * VodDetail view model.
 */
class VodDetailViewModel {
    // Deferred Koin lookups: each resolves its dependency from the scope only when invoked.
    class RepositoryDefinition(val scope: org.koin.core.i.a_2) : () -> VodItemFetcher {
        override fun invoke() : VodItemFetcher = scope.a(VodItemFetcher :: class, null, null)
    }
    class UseCaseDefinition(val scope: org.koin.core.i.a_2) : () -> DownloadCallbacks {
        override fun invoke() : DownloadCallbacks = scope.a(DownloadCallbacks :: class, null, null)
    }
    class ConfigDefinition(val scope: org.koin.core.i.a_2) : () -> EventListener {
        override fun invoke() : EventListener = scope.a(EventListener :: class, null, null)
    }
    /**
     * modclass is passed as the third argument to scope.a. It is nullable, and null matches the
     * lookups that pass no third argument.
     */
    class CommonDefinition(val scope: org.koin.core.i.a_2, val modclass: Function0< * >?) : () -> CatchupUrlUseCase {
        override fun invoke() : CatchupUrlUseCase = scope.a(CatchupUrlUseCase :: class, null, modclass)
    }
    class PlaybackDefinition(val scope: org.koin.core.i.a_2) : () -> PurchaseTemplate {
        override fun invoke() : PurchaseTemplate = scope.a(PurchaseTemplate :: class, null, null)
    }
    class ServiceDefinition(val scope: org.koin.core.i.a_2, val modclass: Function0< * >?) : () -> PinCheckUseCase {
        override fun invoke() : PinCheckUseCase = scope.a(PinCheckUseCase :: class, null, modclass)
    }
    class ExtraDefinition(val scope: org.koin.core.i.a_2, val modclass: Function0< * >?) : () -> ShareUseCase {
        override fun invoke() : ShareUseCase = scope.a(ShareUseCase :: class, null, modclass)
    }
    /**
     * Only this lookup forwards a qualifier. The other definitions pass null, so a Boolean binding
     * is looked up by type and this qualifier together.
     */
    class BooleanDefinition(val scope: org.koin.core.i.a_2, val qualifier: org.koin.core.g.a_2?) : () -> Boolean {
        override fun invoke() : Boolean = scope.a(Boolean :: class, qualifier, null)
    }
    class ProviderDefinition(val scope: org.koin.core.i.a_2) : () -> ImageDownloadUseCase {
        override fun invoke() : ImageDownloadUseCase = scope.a(ImageDownloadUseCase :: class, null, null)
    }
    class DataSourceDefinition(val scope: org.koin.core.i.a_2) : () -> VodItemSource {
        override fun invoke() : VodItemSource = scope.a(VodItemSource :: class, null, null)
    }
    /**
     * This behaves the same as ContextScopeFactoryAlt. Each invocation calls b_2.a again with the
     * captured context.
     */
    internal class ContextScopeFactory(val context: Context) : () -> Any {
        override fun invoke() : Any = org.koin.core.f.b_2.a(context)
    }
    internal class ContextScopeFactoryAlt(val context: Context) : () -> Any {
        override fun invoke() : Any = org.koin.core.f.b_2.a(context)
    }
    class SettingsDefinition(val scope: org.koin.core.i.a_2) : () -> ContentRefResolver {
        override fun invoke() : ContentRefResolver = scope.a(ContentRefResolver :: class, null, null)
    }

    /**
     * Exactly one state is posted per call. Only the first PriceItem reaches the view state, and
     * the type is always SEASON. A Failure result passes its reason through unchanged.
     */
    private suspend fun seasonPurchaseLoad(BFFRelevantSeason : BFFRelevantSeason, PriceItem : PriceItem, PurchaseItem : PurchaseItem, PriceItem1 : PriceItem) 
    {
        when (val result = purchaseUseCase.check()) {
            is PurchaseCheckResult.Allowed ->
                data.postValue(PurchaseViewState.SeasonPurchaseViewState(BFFRelevantSeason.id, title, BFFRelevantSeason.seasonNumber, CatalogItemType.SEASON, PriceItem))
            is PurchaseCheckResult.Denied -> data.postValue(PurchaseViewState.Denied)
            is PurchaseCheckResult.Failure -> data.postValue(PurchaseViewState.Failure(result.reason))
        }
    }

    /**
     * This mirrors seasonPurchaseLoad, but the type is always EPISODE, and it adds episodeNumber
     * and contentOrder to the posted state.
     */
    private suspend fun episodePurchaseLoad(BFFVoDItem : BFFVoDItem, PriceItem : PriceItem, PurchaseItem : PurchaseItem, PriceItem1 : PriceItem) 
    {
        when (val result = purchaseUseCase.check()) {
            is PurchaseCheckResult.Allowed ->
                data.postValue(PurchaseViewState.EpisodePurchaseViewState(BFFVoDItem.id, title, episodeNumber, BFFVoDItem.contentOrder, CatalogItemType.EPISODE, PriceItem))
            is PurchaseCheckResult.Denied -> data.postValue(PurchaseViewState.Denied)
            is PurchaseCheckResult.Failure -> data.postValue(PurchaseViewState.Failure(result.reason))
        }
    }

    /**
     * This has the same effect as reset(): both only reload the detail.
     */
    suspend fun clear(){
        reloadDetail()
    }

    suspend fun reset(){
        reloadDetail()
    }

    /**
     * The item is passed to shareUseCase.share, and nothing else is done with it here.
     */
    suspend fun saveVoDItem(BFFVoDItem : BFFVoDItem) 
    {
        shareUseCase.share(BFFVoDItem)
    }

    suspend fun seasonLookup(SeasonItem : SeasonItem) 
    {
        // toOption turns a null id into None, so loadDetail gets an empty Option instead of null.
        loadDetail(SeasonItem.id.toOption())
    }

}
