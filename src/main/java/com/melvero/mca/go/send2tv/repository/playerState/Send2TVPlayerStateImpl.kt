/*
 * Exposes the player's state as Rx streams taken from the global Koin container, looked up by
 * named qualifiers. The play state and content streams are built lazily on first read, and each
 * item is mapped into an Option. The other streams are injected as they are.
 */
package com.melvero.mca.go.send2tv.repository.playerState

import arrow.core.Option
import arrow.core.toOption

import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.api.playerState.Send2TVPlayerState
import com.melvero.mca.go.send2tv.di.ObservableModule
import com.melvero.mca.go.send2tv.repository.utils.toSend2TVContent

import io.reactivex.Observable

import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get
import org.koin.core.inject

class Send2TVPlayerStateImpl : Send2TVPlayerState, KoinComponent {
    /**
     * All get and inject calls here resolve from the global context, so Koin must be started
     * before any property is first read.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    override val state: Observable<Option<PlayState>> by lazy {
        get<Observable<PlayState>>(
            qualifier = ObservableModule.NAMED_SUBJECT_PLAYSTATE
        ).map { it.toOption() }
    }
    override val content: Observable<Option<Send2TVContent>> by lazy {
        // toSend2TVContent turns each emitted item into an Option.
        get<Observable<PlayableContent>>(
            qualifier = ObservableModule.NAMED_SUBJECT_PLAYABLECONTENT
        ).map { it.toSend2TVContent() }
    }
    override val position: Observable<Long> by inject(
        qualifier = ObservableModule.NAMED_SUBJECT_POSITION
    )
    override val audioLanguage: Observable<String> by inject(
        qualifier = ObservableModule.NAMED_SUBJECT_AUDIO_LANGUAGE
    )
    override val audioVolume: Observable<Int> by inject(
        qualifier = ObservableModule.NAMED_SUBJECT_AUDIO_VOLUME
    )
    override val subtitle: Observable<String> by inject(
        qualifier = ObservableModule.NAMED_SUBJECT_SUBTITLE
    )
}
