/*
 * Passes each global event to every analytics dispatcher in a list that Koin injects lazily under
 * the dispatchers qualifier, calling them in list order.
 */
package com.melvero.mca.go.analytics

import com.melvero.mca.go.analytics.dispatch.AnalyticsDispatcher
import com.melvero.mca.go.analytics3.GlobalEvent
import com.melvero.mca.go.di2.CoreModule
import org.koin.core.KoinComponent
import org.koin.core.inject

class AnalyticsGlobalImpl : EventListener, KoinComponent {

    private val dispatchers: List<AnalyticsDispatcher> by inject(CoreModule.getAnalyticsDispatchersQualifier())

    companion object {
        private val TAG = AnalyticsGlobalImpl::class.java.simpleName
    }

    override fun onEvent(event: GlobalEvent) {
        dispatchers.forEach { it.dispatch(event) }
    }

}
