package com.melvero.mca.go.utils.rx

import com.melvero.mca.go.di2.CoreModule2.NAMED_SCHEDULER_IO
import com.melvero.mca.go.utils.getKoin
import io.reactivex.Scheduler
import io.reactivex.b.b_2
import io.reactivex.g.a
import io.reactivex.j

// Observes on the IO scheduler and adds the resulting subscription to the given container
inline fun <T : Any> j<T>.subscribeOnIo(disposable: b_2, noinline onNext: (T) -> Unit) {
    // The scheduler is resolved from Koin on every call, so NAMED_SCHEDULER_IO must be registered
    // or this throws.
    disposable.a(
            a(getKoin().get<Scheduler>(NAMED_SCHEDULER_IO)).a(onNext = onNext)
    )
}
