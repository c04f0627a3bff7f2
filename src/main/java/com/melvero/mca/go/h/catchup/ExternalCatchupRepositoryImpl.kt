/*
 * Fetches VoD item details from a BFF data source by numeric id, returning any failure as the Left
 * side of an Either.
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

class ExternalCatchupRepositoryImpl: VodItemFetcher, KoinComponent {

    /**
     * Created on first access, with the source data and mode taken from two named Koin definitions
     * at that moment.
     */
    private val repository: BFFDataSource
            by inject {
        parametersOf(get<String>(BffModule.namedBffRepositoryData),
                     get<BFFSourceMode>(BffModule.namedBffRepositoryType))
    }

    /**
     * attempt() turns a thrown error into Left, and unsafeRunSync() then blocks the current thread
     * until the request finishes.
     */
    override suspend fun fetchVodItem(id: Long): Either<Throwable, BFFVoDItem> =
            repository.getDetail(id.toString()).attempt().unsafeRunSync()

}
