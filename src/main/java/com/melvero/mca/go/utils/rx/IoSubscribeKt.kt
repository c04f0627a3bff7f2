package com.melvero.mca.go.utils.rx

import com.melvero.mca.go.di2.CoreModule2.schedulerIoKey
import com.melvero.mca.go.utils.getKoin
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

// Observes on the IO scheduler and adds the resulting subscription to the given container
inline fun <T : Any> Observable<T>.subscribeOnIo(disposable: CompositeDisposable, noinline onNext: (T) -> Unit) {
    // The scheduler is resolved from Koin on every call, so schedulerIoKey must be registered
    // or this throws.
    disposable.add(
            observeOn(getKoin().get<Scheduler>(schedulerIoKey)).subscribeBy(onNext = onNext)
    )
}
