/*
 * Loads details for an item picked on an Aura screen and exposes them as LiveData. On creation it
 * reads the given ViewEvent and asks a live-schedule, series or movie use case from Koin for the
 * item's detail. Each step is posted to uiState as a pair of the item and a ContentState.
 * NoContent is posted first and the loaded content after it, while a null event or any other event
 * kind posts nothing.
 */
package com.melvero.mca.go.aura.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvero.mca.go.aura.usecase.AuraCatalogItemUseCase
import com.melvero.mca.go.aura.usecase.CatalogItemUseCase
import com.melvero.mca.go.aura.usecase.LiveScheduleUseCase
import com.melvero.mca.go.aura.state.ChannelContent
import com.melvero.mca.go.aura.state.ContentState
import com.melvero.mca.go.aura.state.EpisodeState
import com.melvero.mca.go.aura.state.EpisodeContent
import com.melvero.mca.go.aura.state.NoContent
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.viewmodel.ScopedViewModel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import com.melvero.mca.gvpclient.model.type.MovieType
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

/**
 * The event is read only once, in init, and is not kept as a field.
 */
internal class AuraDetailsViewModel(event: ViewEvent?) : ScopedViewModel(), KoinComponent {

    private companion object {
        val tag = AuraDetailsViewModel::class.java.simpleName
    }

    /**
     * inject resolves lazily, so each use case is looked up from Koin the first time a branch uses
     * it.
     */
    private val movieUseCase: AuraCatalogItemUseCase by inject()
    private val seriesUseCase: CatalogItemUseCase by inject()
    private val liveUseCase: LiveScheduleUseCase by inject()
    /**
     * Set before the first postState in each branch; while it is null, postState posts nothing.
     */
    private var item: ItaasGenericCatalogItem? = null

    /**
     * Written with postValue, so updates made inside the coroutine reach observers on the main
     * thread; uiState exposes it read-only.
     */
    private val mutableState = MutableLiveData<Pair<ItaasGenericCatalogItem, ContentState>>()
    val uiState: LiveData<Pair<ItaasGenericCatalogItem, ContentState>> = mutableState


    init {
        if (event != null) launch {

            when (event) {
                is ViewEvent.ItemClicked -> {
                    item = event.item
                    postState(NoContent)
                    (item ?: return@launch).also {
                        val liveSchedule = it as LiveSchedule
                        val liveScheduleDetail = liveUseCase.getLiveScheduleDetail(liveSchedule)
                        postState(ChannelContent(liveScheduleDetail))
                    }
                }

                is ViewEvent.ItemSelected -> {
                    item = event.item
                    postState(NoContent)
                    item?.also {
                        // Series items go to the series use case, and any other movieType goes to
                        // the movie use case.
                        val detail: EpisodeState = if (event.item.movieType == MovieType.SERIES) {
                            seriesUseCase.getCatalogDetail(it)
                        } else {
                            movieUseCase.fetchCatalogItem(it)
                        }
                        postState(EpisodeContent(detail))
                    }
                }
                else -> {}
            }
        }
    }

    private fun postState(contentState: ContentState) {
        // For a series item, observers get (item, NoContent) and then (item,
        // EpisodeContent(detail)); postValue may drop the first value if both are posted before
        // the main thread runs.
        item?.also { mutableState.postValue(Pair(it, contentState)) }
    }

    override fun getKoin(): Koin = GlobalContext.get().koin
}
