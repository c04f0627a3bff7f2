/*
 * Builds a Koin module that supplies named RxJava schedulers, a new CompositeDisposable on each
 * lookup, and five Boolean BehaviorSubjects, each registered once under its own qualifier. Singles
 * hand every consumer the same subject, so one component can push a value and others resolving the
 * same key see it.
 */
package com.melvero.mca.go.di2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.koin.core.qualifier.named
import org.koin.dsl.module

object CoreModule2 : ModuleProvider {

    @JvmStatic
    val schedulerIoKey = named("NAMED_SCHEDULER_IO")

    @JvmStatic
    val schedulerMainKey = named("NAMED_SCHEDULER_MAIN")

    @JvmStatic
    val behaviourPlayStateKey = named("NAMED_BEHAVIOUR_PLAYSTATE")

    @JvmStatic
    val behaviourContentKey = named("NAMED_BEHAVIOUR_CONTENT")

    @JvmStatic
    val behaviourVolumeKey = named("NAMED_BEHAVIOUR_VOLUME")

    @JvmStatic
    val behaviourPositionKey = named("NAMED_BEHAVIOUR_POSITION")

    @JvmStatic
    val behaviourVolumeAppKey = named("NAMED_BEHAVIOUR_VOLUME_APP")

    override fun createModule() = module {
        factory(schedulerIoKey) { Schedulers.io() }
        factory(schedulerMainKey) { AndroidSchedulers.mainThread() }
        // Registered as a factory, so each consumer gets its own container and can clear it
        // without affecting others.
        factory { io.reactivex.disposables.CompositeDisposable() }
        // The subject starts empty, so subscribers get nothing until the first onNext; after that,
        // late subscribers get the latest value at once.
        single<BehaviorSubject<Boolean>>(behaviourPlayStateKey) { BehaviorSubject.create() }
        single<BehaviorSubject<Boolean>>(behaviourContentKey) { BehaviorSubject.create() }
        single<BehaviorSubject<Boolean>>(behaviourVolumeKey) { BehaviorSubject.create() }
        single<BehaviorSubject<Boolean>>(behaviourPositionKey) { BehaviorSubject.create() }
        single<BehaviorSubject<Boolean>>(behaviourVolumeAppKey) { BehaviorSubject.create() }
    }
}
