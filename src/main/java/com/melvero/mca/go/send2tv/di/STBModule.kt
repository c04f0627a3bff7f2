/*
 * Wires the set-top-box send-to-TV implementations into Koin, each bound to its interface under a
 * named qualifier. The discoverer, launcher, pairer, player, configurator and DiscoveryManager are
 * singletons, built lazily on first lookup and then reused. The pairing-state subject is also a
 * single shared instance that pairing code publishes to and observers subscribe to. Device
 * connections and state polling are factories, so each lookup gets a fresh object.
 */
package com.melvero.mca.go.send2tv.di

import android.content.Context
import com.connectsdk.device.ConnectableDevice
import com.connectsdk.discovery.DiscoveryManager
import com.melvero.mca.go.send2tv.api.discover.Send2TVDevice
import com.melvero.mca.go.send2tv.api.pair.PairingState
import com.melvero.mca.go.send2tv.data.configuration.graphene.GrapheneConfiguration
import com.melvero.mca.go.send2tv.data.discover.connectsdk.ConnectSDKDiscoverer
import com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene.GrapheneLauncher
import com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene.ConnectSDKDeviceConnection
import com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene.ConnectSDKDeviceConnectionImpl
import com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene.GraphenePairer
import com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene.GrapheneStatePolling
import com.melvero.mca.go.send2tv.data.pair.connectsdk.graphene.PairingOperation
import com.melvero.mca.go.send2tv.data.player.connectsdk.graphene.GraphenePlayer
import com.melvero.mca.go.send2tv.repository.configurator.Configurator
import com.melvero.mca.go.send2tv.repository.discover.Discoverer
import com.melvero.mca.go.send2tv.repository.launcher.Launcher
import com.melvero.mca.go.send2tv.repository.pair.Pairer
import com.melvero.mca.go.send2tv.repository.player.Player
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The qualifiers are public so that injection sites can ask for the same named binding they were
 * registered under.
 */
object STBModule : KoinModuleProvider {

    // Discovery
    val NAMED_DISCOVERER_DIAL = named("NAMED_DISCOVERER_DIAL")

    // Launching
    val NAMED_LAUNCHER_STB = named("NAMED_LAUNCHER_STB")

    // Pairing
    val NAMED_PAIRER_GRAPHENE = named("NAMED_PAIRER_GRAPHENE")

    // Player
    val NAMED_PLAYER_GRAPHENE = named("NAMED_PLAYER_GRAPHENE")

    // Configurator
    val NAMED_CONFIGURATOR_GRAPHENE = named("NAMED_CONFIGURATOR_GRAPHENE")

    // Pairing state
    val NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE = named("NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE")

    /**
     * The expression body builds a new Module on every call, so callers should load its result
     * once.
     */
    override fun module(): Module = module {
        // Bound as Discoverer<*>, so a lookup must ask for that star-projected type together with
        // this qualifier.
        single<Discoverer<*>>(NAMED_DISCOVERER_DIAL) { ConnectSDKDiscoverer() }
        // ConnectSDK's DiscoveryManager must be set up with a Context before its shared instance
        // is fetched.
        single {
            DiscoveryManager.init(get<Context>())
            DiscoveryManager.getInstance()
        }
        single<Launcher>(NAMED_LAUNCHER_STB) { GrapheneLauncher() }
        single<Pairer<*>>(NAMED_PAIRER_GRAPHENE) { GraphenePairer() }
        single<Player>(NAMED_PLAYER_GRAPHENE) { GraphenePlayer() }
        single<Configurator>(NAMED_CONFIGURATOR_GRAPHENE) { GrapheneConfiguration() }
        // Publishers and observers of the pairing state share this one stream.
        single<Subject<PairingState<Pair<Send2TVDevice, ConnectableDevice>>>>(NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE) {
            // toSerialized keeps onNext calls from several threads in order, and a PublishSubject
            // gives only later states to each subscriber, so an observer that subscribes late
            // misses earlier ones.
            PublishSubject.create<PairingState<Pair<Send2TVDevice, ConnectableDevice>>>().toSerialized()
        }
        // A new connection for each operation; the caller passes the PairingOperation.
        factory<ConnectSDKDeviceConnection> { (pairingOperation: PairingOperation) -> ConnectSDKDeviceConnectionImpl(pairingOperation) }
        // A new polling for each pairing.
        factory { GrapheneStatePolling() }
    }
}
