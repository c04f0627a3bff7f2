/*
 * Watches the shared stream of player content and posts a refresh when a set-top box is the remote
 * and the content has stayed empty for three seconds. startObserving drops any earlier
 * subscription before subscribing again, and stopObserving disposes of the current one.
 */
package com.melvero.mca.go.send2tv.player

import arrow.core.None
import arrow.core.Option
import arrow.core.Some

import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.send2tv.api.discover.RemoteType
import com.melvero.mca.go.send2tv.api.discover.isSTB
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

class Send2TVPlayerContentObserverImpl : Send2TVPlayerContentObserver, KoinComponent {

    private var disposable: Disposable? = null

    private val observablePlayerContent: Observable<Option<Send2TVPlayerContent>> by inject(CoreModule2.behaviourContentKey)
    private val send2tvPlay: Send2TVPlay by inject()

    override fun startObserving() {

        // Disposes of any earlier subscription first, so calling start twice never leaves two
        // subscribers that would each post a refresh.
        stopObserving()

        // Debounce passes on a value only if no newer one follows within 3 seconds, so a short
        // empty gap between two items causes no refresh; the subscriber then runs on the
        // computation scheduler.
        disposable = observablePlayerContent
            .observeOn(getKoin().get<Scheduler>(CoreModule2.schedulerIoKey))
            .debounce(3, TimeUnit.SECONDS, Schedulers.computation())
            .subscribe { content ->
                if (send2tvPlay.remoteType.isSTB() && content.isEmpty()) {
                    BaseActions.postRefresh()
                }
            }
    }

    override fun stopObserving() {
        disposable?.dispose()
    }

    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    companion object {
        private val TAG: String = Send2TVPlayerContentObserverImpl::class.java.simpleName
    }
}

/**
 * An unknown remote type counts as not a set-top box, so it never triggers a refresh.
 */
private fun Option<RemoteType>.isSTB(): Boolean =
    when (val remoteType = this) {
        is None -> false
        is Some -> remoteType.t.isSTB()
    }
