/*
 * Builds a Koin module holding the shared reactive channels of the Send2TV layer: RxJava subjects
 * for errors, playable content, command builders, playback state, player, launcher and pairer,
 * plus the io and main-thread schedulers. Every subject registered with single is one instance per
 * Koin context, so producers and consumers resolving the same qualifier and type share it.
 * PublishSubjects pass values only to subscribers already attached, while BehaviorSubjects also
 * replay their latest value to each new subscriber. The device-list subject is a factory, so each
 * resolution gets a new, unshared BehaviorSubject.
 */
package com.melvero.mca.go.send2tv.di

import arrow.core.Option
import com.melvero.mca.go.send2tv.api.builder.CommandBuilder
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.repository.launcher.Launcher
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.player.Player
import com.melvero.mca.go.send2tv.repository.playerState.PlayableContent
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object ObservableModule : KoinModuleProvider {
    /**
     * The cast on each definition sets the type Koin registers, so consumers must request exactly
     * that type with the qualifier; a subject cast to Subject cannot be resolved as PublishSubject
     * or BehaviorSubject without an extra binding.
     */
    override fun module(): Module = module {
        // NAMED_SUBJECT_ERROR publishes errors
        single(NAMED_SUBJECT_ERROR) { PublishSubject.create<Throwable>() as Subject<Throwable> }
        // Content emitted before a consumer subscribes never reaches it, since a PublishSubject
        // keeps no value.
        single(NAMED_SUBJECT_PLAYABLECONTENT) { PublishSubject.create<PlayableContent>() as Subject<PlayableContent> }
        // NAMED_SUBJECT_COMMANDBUILDER contains the CommandBuilder
        single(NAMED_SUBJECT_COMMANDBUILDER ) { PublishSubject.create<CommandBuilder>() as Subject<CommandBuilder> }
        // Notify playState status changes
        single(NAMED_SUBJECT_PLAYSTATE) { BehaviorSubject.create<PlayState>() as BehaviorSubject<PlayState> }
        // Notify player position changes
        single(NAMED_SUBJECT_POSITION) { BehaviorSubject.create<Long>() as BehaviorSubject<Long> }
        // Notify player audio-volume changes
        single(NAMED_SUBJECT_AUDIO_VOLUME) { BehaviorSubject.create<Int>() as BehaviorSubject<Int> }
        // Like the other BehaviorSubjects created without a seed value, this emits nothing to
        // subscribers until the first onNext.
        single(NAMED_SUBJECT_AUDIO_LANGUAGE) { BehaviorSubject.create<Int>() as BehaviorSubject<Int> }
        // Notify subtitle changes
        single(NAMED_SUBJECT_SUBTITLE) { BehaviorSubject.create<String>() as BehaviorSubject<String> }
        // NAMED_SUBJECT_OPTION_PLAYER contains the current player or none
        single(NAMED_SUBJECT_OPTION_PLAYER) { BehaviorSubject.create<Option<Player>>() as BehaviorSubject<Option<Player>> }
        // NAMED_SUBJECT_OPTION_LAUNCHER contains the current launcher or none
        single(NAMED_SUBJECT_OPTION_LAUNCHER) { BehaviorSubject.create<Option<Launcher>>() as BehaviorSubject<Option<Launcher>> }
        // NAMED_OPTION_PAIRER contains the current pairer or none; it starts as none
        single(NAMED_OPTION_PAIRER) {
            // Seeding with an empty Option means each subscriber receives none at once instead of
            // waiting for the first pairer to be set.
            BehaviorSubject.create<Option<Pairer<*>>>().also {
                it.onNext(Option.empty())
            } as BehaviorSubject<Option<Pairer<*>>>
        }
        // The io scheduler
        factory<Scheduler>(NAMED_SCHEDULERS_IO) { Schedulers.io() }
        // The main thread scheduler
        factory<Scheduler>(NAMED_SCHEDULERS_MAIN) { AndroidSchedulers.mainThread() }
        // NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE contains the list of Send2TV devices
        factory<Subject<Iterable<Send2TVDevice>>>(NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE) { BehaviorSubject.create<Iterable<Send2TVDevice>>() as Subject<Iterable<Send2TVDevice>> }
    }

    /**
     * Koin compares qualifiers by their string, so code must resolve through these vals;
     * NAMED_SUBJECT_PLAYABLECONTENT's string differs from its val name, so a qualifier built from
     * that name would not match.
     */
    val NAMED_SCHEDULERS_IO = named("NAMED_SCHEDULERS_IO")
    val NAMED_SCHEDULERS_MAIN = named("NAMED_SCHEDULERS_MAIN")
    val NAMED_SUBJECT_ERROR = named("NAMED_SUBJECT_ERROR")
    val NAMED_SUBJECT_PLAYABLECONTENT = named("NAMED_MUTABLE_PLAYABLECONTENT")
    val NAMED_SUBJECT_PLAYSTATE = named("NAMED_SUBJECT_PLAYSTATE")
    val NAMED_SUBJECT_POSITION = named("NAMED_SUBJECT_POSITION")
    val NAMED_SUBJECT_AUDIO_VOLUME = named("NAMED_SUBJECT_AUDIO_VOLUME")
    val NAMED_SUBJECT_AUDIO_LANGUAGE = named("NAMED_SUBJECT_AUDIO_LANGUAGE")
    val NAMED_SUBJECT_SUBTITLE = named("NAMED_SUBJECT_SUBTITLE")
    val NAMED_SUBJECT_COMMANDBUILDER = named("NAMED_SUBJECT_COMMANDBUILDER")
    val NAMED_SUBJECT_OPTION_PLAYER = named("NAMED_SUBJECT_OPTION_PLAYER")
    val NAMED_SUBJECT_OPTION_LAUNCHER = named("NAMED_SUBJECT_OPTION_LAUNCHER")
    val NAMED_OPTION_PAIRER = named("NAMED_OPTION_PAIRER")
    val NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE = named("NAMED_SUBJECT_ITERABLE_SEND2TVDEVICE")
}
