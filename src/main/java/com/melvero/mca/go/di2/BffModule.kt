/*
 * Registers the Koin definitions for VOD detail: a source mode, a data string derived from that
 * mode, the catchup fetcher and source, a view model scoped to the detail fragment, and a card
 * builder. The data definition reads the mode through its own qualifier, so both named singles
 * must be in the same graph. The view model is built only from parameters the caller passes at
 * injection time, with the first one read as an Activity.
 */
package com.melvero.mca.go.di2

import android.app.Activity
import android.content.Context
import com.melvero.mca.go.home.cards.CardBuilder
import com.melvero.mca.go.h.catchup.ExternalCatchupRepositoryImpl
import com.melvero.mca.go.h.catchup.VodItemFetcher
import com.melvero.mca.go.h.catchup.VodItemSource
import com.melvero.mca.go.h.catchup.VodItemUseCaseImpl
import com.melvero.mca.go.vod.detail.VoDDetailFragment
import com.melvero.mca.go.di.VodDetailViewModel
import com.melvero.mca.gvpclient.request.bff.BFFSourceMode
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object BffModule : ModuleProvider {

    /**
     * This qualifier is made from the view model's class and keys the scoped definition below, so
     * callers must resolve the view model with this same qualifier.
     */
    @JvmField
    val bffRepositoryClass = org.koin.core.qualifier.TypeQualifier(VodDetailViewModel::class)

    @JvmField
    val namedBffRepositoryType = org.koin.core.qualifier.named("NAMED_BFFREPOSITORY_TYPE")
    @JvmField
    val namedBffRepositoryData = org.koin.core.qualifier.named("NAMED_BFFREPOSITORY_DATA")

    override fun createModule() = module {

        // The mode is fixed to REAL here, so the asset branch below runs only if this definition
        // is replaced.
        single(namedBffRepositoryType) { BFFSourceMode.REAL }

        // In mock mode the data is the content of a bundled JSON asset, otherwise the service URL
        single(namedBffRepositoryData) {
            // This is a single, so the branch runs once on first request and every later lookup
            // gets the same string.
            val mode = get<BFFSourceMode>(namedBffRepositoryType)
            if(mode == BFFSourceMode.MOCK) {
                val inputStream = get<Context>().assets.open("bff/content-detail-lite-movie.json")
                // The buffer is sized from available() and filled by one read call.
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                String(buffer, Charsets.UTF_8)
            } else {
                // If the property is set to X, the data becomes "X/bff/"; if it is absent, a fixed
                // default is used.
                System.getProperty("mca.backend.url")?.let { "$it/bff/" } ?: "https://media-cdn.example/service"
            }
        }

        // Being a factory, each injection gets a new instance.
        factory<VodItemFetcher> { ExternalCatchupRepositoryImpl() }
        factory<VodItemSource> { VodItemUseCaseImpl() }

        scope(org.koin.core.qualifier.TypeQualifier(VoDDetailFragment::class)) {
            // The parameters are positional: index 0 must be an Activity, and indices 1 to 3 are
            // matched to the constructor by type, so the caller must pass all four in this order.
            viewModel(bffRepositoryClass) {
                VodDetailViewModel(
                    it.get<Activity>(0),
                    it[1],
                    it[2],
                    it[3]
                )
            }
        }

        // Each request builds a new CardBuilder from the Context held in the graph.
        factory {
            CardBuilder(get<Context>())
        }
    }
}
