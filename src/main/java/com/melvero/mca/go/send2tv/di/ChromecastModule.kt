/*
 * Registers the Chromecast discovery, pairing and session objects with Koin. The discoverer and
 * pairer are singletons, and each is also bound under a named qualifier as the generic Discoverer
 * or Pairer, so both lookups return the same instance. Two named subjects carry pairing and
 * session state between the classes that inject them. MediaRouter, the route selector, CastContext
 * and sessions are factories, built on each request, and they need a Context already bound in the
 * graph.
 */
package com.melvero.mca.go.send2tv.di

import android.content.Context
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.data.discover.chromecast.ChromeCastDiscoverer
import com.melvero.mca.go.send2tv.data.pair.chromecast.ChromeCastPairer
import com.melvero.mca.go.send2tv.data.pair.chromecast.ChromeCastSession
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object ChromecastModule : KoinModuleProvider {
    /**
     * These qualifiers are public so other modules can request these bindings by name.
     */
    val NAMED_DISCOVERER_CC = named("ccDiscoverer")
    val NAMED_PAIRER_CC = named("ccPairer")
    val NAMED_SUBJECT_PAIRING_STATE_CHROMECAST = named("NAMED_SUBJECT_PAIRING_STATE_CHROMECAST")
    val NAMED_SUBJECT_SESSION_STATE_CHROMECAST = named("NAMED_SUBJECT_SESSION_STATE_CHROMECAST")

    override fun module(): Module = module {

        single { ChromeCastDiscoverer() }
        // The cast reuses the singleton above instead of creating a second discoverer.
        single(NAMED_DISCOVERER_CC) { get<ChromeCastDiscoverer>() as Discoverer<*> }
        // MediaRouterCallback is an inner class, so it is tied to the singleton discoverer
        // instance.
        single { get<ChromeCastDiscoverer>().MediaRouterCallback() }

        single { ChromeCastPairer() }
        single(NAMED_PAIRER_CC) { get<ChromeCastPairer>() as Pairer<*> }

        // toSerialized lets several threads emit into the subject without overlapping calls, and a
        // PublishSubject delivers only events emitted after a subscriber joins.
        single<Subject<PairingState<Pair<Send2TVDevice, CastDevice>>>>(NAMED_SUBJECT_PAIRING_STATE_CHROMECAST) { PublishSubject.create<PairingState<Pair<Send2TVDevice, CastDevice>>>().toSerialized() }

        // A BehaviorSubject replays the latest session state to each new subscriber, and unlike
        // the pairing subject it is not serialized.
        single<Subject<PairingState<CastDevice>>>(NAMED_SUBJECT_SESSION_STATE_CHROMECAST) { BehaviorSubject.create<PairingState<CastDevice>>() }

        factory { get<Context>().let { MediaRouter.getInstance(it) } }

        factory { MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845")).build() }

        factory { get<Context>().let { CastContext.getSharedInstance(it) } }

        // As a factory, this gives a new ChromeCastSession each time one is injected.
        factory { ChromeCastSession() }
    }
}
