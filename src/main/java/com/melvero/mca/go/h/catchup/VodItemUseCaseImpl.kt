/*
 * Fetches one VoD item by its content id from a BFF data source chosen through Koin.
 */
package com.melvero.mca.go.h.catchup

import arrow.core.Either
import com.melvero.mca.go.di2.BffModule
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.request.bff.BFFDataSource
import com.melvero.mca.gvpclient.request.bff.BFFSourceMode
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class VodItemUseCaseImpl : VodItemSource, KoinComponent {

    /**
     * The data source is injected lazily. Its data name and source mode are looked up in Koin by
     * name and passed as parameters on first use.
     */
    private val repository: BFFDataSource by inject {
        parametersOf(
            get<String>(BffModule.namedBffRepositoryData),
            get<BFFSourceMode>(BffModule.namedBffRepositoryType)
        )
    }

    override suspend fun fetchVodItem(contentId: Long): Either<Throwable, BFFVoDItem> {

        // The id is sent as a string. attempt turns a failure into Left, and unsafeRunSync runs
        // the request synchronously on the calling thread.
        return repository.getDetailLite(contentId.toString())
            .attempt()
            .unsafeRunSync()
    }
}
