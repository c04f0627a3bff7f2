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
import org.koin.core.b.d
import org.koin.core.b.e
import org.koin.core.e.a_2
import org.koin.core.g.b_2
import org.koin.core.g.c_2

/**
 * Consumers must ask for these bindings with the same qualifier constants. Each string must stay
 * unique, or two bindings of the same interface would clash.
 */
object STBModule : KoinModuleProvider {

    // Discovery
    val NAMED_DISCOVERER_DIAL: c_2 = b_2.a("NAMED_DISCOVERER_DIAL")

    // Launching
    val NAMED_LAUNCHER_STB: c_2 = b_2.a("NAMED_LAUNCHER_STB")

    // Pairing
    val NAMED_PAIRER_GRAPHENE: c_2 = b_2.a("NAMED_PAIRER_GRAPHENE")

    // Player
    val NAMED_PLAYER_GRAPHENE: c_2 = b_2.a("NAMED_PLAYER_GRAPHENE")

    // Configurator
    val NAMED_CONFIGURATOR_GRAPHENE: c_2 = b_2.a("NAMED_CONFIGURATOR_GRAPHENE")

    // Pairing state
    val NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE: c_2 = b_2.a("NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE")

    override fun module(): a_2 = org.koin.a.a_2.a {

        // Create instance of discoverer
        val discovererDefinition = org.koin.core.b.a_2<Discoverer>(NAMED_DISCOVERER_DIAL, null, Discoverer::class)
        discovererDefinition.c = {
            ConnectSDKDiscoverer()
        }
        discovererDefinition.f = d.Single
        this.a(discovererDefinition, e())

        // Create instance of discovery manager
        val discoveryManagerDefinition = org.koin.core.b.a_2<DiscoveryManager>(null, null, DiscoveryManager::class)
        // init runs before getInstance because the ConnectSDK DiscoveryManager must be set up with
        // a Context before its shared instance is fetched. The Context is taken from the
        // container, so one must be registered before this binding is first resolved.
        discoveryManagerDefinition.c = {
            DiscoveryManager.init(a(Context::class, null, null) as Context)
            DiscoveryManager.getInstance()
        }
        discoveryManagerDefinition.f = d.Single
        this.a(discoveryManagerDefinition, e())

        // Create instance of launcher
        val launcherDefinition = org.koin.core.b.a_2<Launcher>(NAMED_LAUNCHER_STB, null, Launcher::class)
        launcherDefinition.c = {
            GrapheneLauncher()
        }
        launcherDefinition.f = d.Single
        this.a(launcherDefinition, e())

        // Create instance of pairer
        val pairerDefinition = org.koin.core.b.a_2<Pairer>(NAMED_PAIRER_GRAPHENE, null, Pairer::class)
        pairerDefinition.c = {
            GraphenePairer()
        }
        pairerDefinition.f = d.Single
        this.a(pairerDefinition, e())

        // Create instance of player
        val playerDefinition = org.koin.core.b.a_2<Player>(NAMED_PLAYER_GRAPHENE, null, Player::class)
        playerDefinition.c = {
            GraphenePlayer()
        }
        playerDefinition.f = d.Single
        this.a(playerDefinition, e())

        // Create instance of configurator
        val configuratorDefinition = org.koin.core.b.a_2<Configurator>(NAMED_CONFIGURATOR_GRAPHENE, null, Configurator::class)
        configuratorDefinition.c = {
            GrapheneConfiguration()
        }
        configuratorDefinition.f = d.Single
        this.a(configuratorDefinition, e())

        // Create instance of pairing state subjet
        val pairingStateDefinition = org.koin.core.b.a_2<io.reactivex.i.d<PairingState<Pair<Send2TVDevice, ConnectableDevice>>>>(
                NAMED_SUBJECT_PAIRING_STATE_CONNECTABLEDEVICE, null, io.reactivex.i.d::class)
        // Publishers and observers of pairing state reach this subject through the same qualifier.
        // Under Single, they all share one stream of PairingState updates.
        pairingStateDefinition.c = {
            io.reactivex.i.b_2.d<PairingState<Pair<Send2TVDevice, ConnectableDevice>>>().f()
        }
        pairingStateDefinition.f = d.Single
        this.a(pairingStateDefinition, e())

        // Create factory of ConnectSDKDeviceConnection
        val deviceConnectionDefinition = org.koin.core.b.a_2<ConnectSDKDeviceConnection>(null, null, ConnectSDKDeviceConnection::class)
        // The caller must pass a PairingOperation as parameter 0. If it is missing or of another
        // type, the cast throws when the binding is resolved.
        deviceConnectionDefinition.c = { parameters ->
            val pairingOperation = parameters.a(0) as PairingOperation
            ConnectSDKDeviceConnectionImpl(pairingOperation)
        }
        // Under Factory, each request builds a new connection bound to the PairingOperation it was
        // given, so connections are not shared between operations.
        deviceConnectionDefinition.f = d.Factory
        this.a(deviceConnectionDefinition, e(0.toByte()))

        // Create factory of GrapheneStatePolling
        val statePollingDefinition = org.koin.core.b.a_2<GrapheneStatePolling>(null, null, GrapheneStatePolling::class)
        statePollingDefinition.c = {
            GrapheneStatePolling()
        }
        // Under Factory, each request gets its own GrapheneStatePolling, so polling state is not
        // shared between callers.
        statePollingDefinition.f = d.Factory
        this.a(statePollingDefinition, e(0.toByte()))
    }
}
