/*
 * Fetches BFF content details over HTTP and turns each response into a BFFVoDItem or throws
 * ErrorFetchingData. The Retrofit service comes lazily from Koin with the url as parameter. Each
 * getter wraps a blocking execute() in IO, so no request is sent until that IO is run.
 */
package com.melvero.mca.gvpclient.request.bff

import arrow.effects.IO
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.request.bff.exceptions.ErrorFetchingData
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import retrofit2.Response

internal class BFFRemoteDataSource(
    url: String
): BFFDataSource, KoinComponent {
    private val service: BFFRequest by inject {
        parametersOf(url)
    }

    companion object {
        private val tag = BFFRemoteDataSource::class.java.simpleName

        /**
         * Returns the body only when the response is successful (2xx) and the body is non-null. A
         * null body or a non-2xx code throws, carrying the x-request-id header, or an empty string
         * when that header is absent.
         */
        private fun Response<BFFVoDItem>.toBffVoDItem() : BFFVoDItem {
            val requestId = headers()["x-request-id"].orEmpty()
            if(isSuccessful) body()?.let {
                return it
            } ?: run {
                throw ErrorFetchingData(requestId, "Body is null")
            }

            throw ErrorFetchingData(requestId, "Request not successful ${code()} - ${errorBody()?.string()}")
        }
    }

    override fun getDetail(contentId: String): IO<BFFVoDItem> {
        return IO {
            val response = service.getDetail(contentId).execute()
            response.toBffVoDItem()
        }
    }

    override fun getDetailLite(contentId: String): IO<BFFVoDItem> {
        return IO {
            val response = service.getDetailLite(contentId).execute()
            response.toBffVoDItem()
        }
    }
}
