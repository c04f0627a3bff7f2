/*
 * Turns the callback-based external catch-up URL lookup into a suspending call that yields the URL
 * or null. The item's pid is the lookup key.
 */
package com.melvero.mca.go.h.catchup

import com.melvero.mca.go.externalcatchup.ExternalCatchupUrlManager
import com.melvero.mca.go.h.e.b.callbacks.ResultCallback2
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ExternalCatchupUseCaseImpl: CatchupUrlUseCase,
        KoinComponent {

    /**
     * A null pid is sent as an empty string. The caller stays suspended until the manager invokes
     * onEmpty, which gives null, or onResult, which gives the value. Only one of these may be
     * invoked, and only once, because a second resume throws IllegalStateException.
     */
    override suspend operator fun invoke(content: BFFVoDItem): String? = suspendCoroutine {

        ExternalCatchupUrlManager
            .fetchExternalCatchupUrl(content.pid.orEmpty(), object : ResultCallback2 {
                override fun onEmpty() {
                    it.resume(null)
                }

                override fun onResult(value: String?) {
                    it.resume(value)
                }
            })
    }


    override fun getKoin(): Koin = GlobalContext.get().koin

    /** Companion */
    companion object {
        private val TAG: String = ExternalCatchupUseCaseImpl::class.java.simpleName
    }
}
