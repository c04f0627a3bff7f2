/*
 * Turns ExternalCatchupUrlManager's callback lookup into a suspend call that returns the catch-up
 * string for a catalog item's pid. The result arrives as an Arrow Option, and both a null result
 * and onEmpty collapse to an empty string. Callers of this implementation therefore get a non-null
 * String, although the interface allows null.
 */
package com.melvero.mca.go.aura.usecase

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.melvero.mca.go.externalcatchup.ExternalCatchupUrlManager
import com.melvero.mca.go.h.e.b.callbacks.ResultCallback2 as CatchupUrlCallback
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem
import kotlin.coroutines.suspendCoroutine
import kotlin.coroutines.resume
import org.koin.core.KoinComponent

class AuraExternalCatchupUseCaseImpl : AuraExternalCatchupUseCase, KoinComponent {
    /**
     * Overwritten at the start of every call, so it holds the item from the most recent request.
     */
    private lateinit var item: ItaasGenericCatalogItem

    override suspend fun getCatchupId(catalogItem: ItaasGenericCatalogItem): String {
        item = catalogItem
        val catchupId = suspendCoroutine<Option<String>> { continuation ->
            ExternalCatchupUrlManager.fetchExternalCatchupUrl(
                item.pid,
                object : CatchupUrlCallback {
                    override fun onResult(result: String?) {
                        continuation.resume(result.toOption())
                    }

                    override fun onEmpty() {
                        continuation.resume(Option.empty())
                    }
                })
        }
        return catchupId.getOrElse { "" }
    }

    companion object {
        private val TAG: String = AuraExternalCatchupUseCase::class.java.simpleName
    }
}
