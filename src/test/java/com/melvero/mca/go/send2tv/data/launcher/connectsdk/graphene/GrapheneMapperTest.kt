/*
 * Each test feeds the box's mapping functions either an XML answer or a hand-built GrapheneState
 * and asserts on the Option, Try or enum that comes back. A Koin context with UtilsModule is
 * started before every test and stopped after it. Koin allows only one global context at a time,
 * so each test starts on a fresh one.
 */
package com.melvero.mca.go.send2tv.data.launcher.connectsdk.graphene

import android.app.Application
import arrow.core.None
import arrow.core.Option
import arrow.core.Try
import com.melvero.mca.go.send2tv.api.playerState.PlayState
import com.melvero.mca.go.send2tv.api.playerState.Send2TVContent
import com.melvero.mca.go.send2tv.data.configuration.graphene.GrapheneConfiguration
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneContentMode
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.GrapheneState
import com.melvero.mca.go.send2tv.data.playerState.connectsdk.graphene.isError
import com.melvero.mca.go.send2tv.di.UtilsModule
import com.melvero.mca.go.send2tv.error.AccountNotLoggedOnTV
import com.melvero.mca.go.send2tv.error.DifferentUserLogged
import com.melvero.mca.go.send2tv.error.NoAdditionalData
import com.melvero.mca.go.send2tv.repository.utils.toSend2TVContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The rules that turn what the set-top box reports into the app's state: the answer's
 * additionalData, the play state, the content mode, the error flag and the account check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GrapheneMapperTest {

    @Before
    fun setUp() {
        // The Robolectric application serves as the Android context, so anything the tested code
        // resolves from Koin comes from UtilsModule.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(UtilsModule.module())
        }
    }

    @After
    fun tearDown() {
        // Without stopKoin the next setUp would fail, because startKoin refuses to start while a
        // global context already exists.
        stopKoin()
    }

    @Test
    fun readsTheAdditionalDataOfTheAnswer() {
        // Each field tests a parsing rule. The newline and indent before accountId are tolerated.
        // The non-numeric currentPosition "abc" gives None. "spa,eng" splits on the comma into two
        // entries. The empty subtitleList gives None. The uppercase "TRUE" for isTrailer also
        // gives None. fold rethrows a parse failure, so a broken parse fails the test with its own
        // cause.
        val state = ("<service><name>Graphene</name><additionalData>\n  <accountId>1001</accountId>" +
                "<contentMode>VOD</contentMode><currentPosition>abc</currentPosition>" +
                "<audioList>spa,eng</audioList><subtitleList></subtitleList><isTrailer>TRUE</isTrailer>" +
                "</additionalData></service>").toGrapheneState().fold({ throw it }, { it })
        assertEquals(Option.just("1001"), state.accountId)
        assertEquals(Option.just(GrapheneContentMode.VOD), state.contentMode)
        assertEquals(None, state.currentPosition)
        assertEquals(Option.just(listOf("spa", "eng")), state.audioList)
        assertEquals(None, state.subtitleList)
        assertEquals(None, state.isTrailer)

        // When the answer has no additionalData element, the result is a Failure carrying
        // NoAdditionalData, not a state with every field empty.
        assertEquals(Try.Failure(NoAdditionalData), "<service><name>Graphene</name></service>".toGrapheneState())
    }

    @Test
    fun playStateFollowsModeThenBufferingThenPinThenSpeed() {
        // The helper sets only the four inputs the play state depends on. A null mode leaves
        // contentMode as None, and a null speed leaves currentSpeed as None.
        fun state(mode: String?, buffering: Boolean = false, pin: Boolean = false, speed: String? = null) = GrapheneState(
            contentMode = Option.fromNullable(mode?.let { GrapheneContentMode.getByValue(it) }),
            buffering = Option.just(buffering), isRequestingPIN = Option.just(pin), currentSpeed = Option.fromNullable(speed)
        ).toPlayState()

        // With no content mode the result is STOPPED, even while buffering. A NONE mode also gives
        // STOPPED, whatever the buffering and speed.
        assertEquals(PlayState.STOPPED, state(null, buffering = true))
        assertEquals(PlayState.STOPPED, state("NONE", buffering = true, speed = "1"))
        // Buffering wins over a PIN request, and a PIN request wins over speed "1".
        assertEquals(PlayState.LOADING, state("LIVE", buffering = true, pin = true))
        assertEquals(PlayState.PIN_REQUEST, state("LIVE", pin = true, speed = "1"))
        // Among these cases only speed "1" gives PLAYING; speed "0", speed "2" and no speed all
        // give PAUSED.
        assertEquals(PlayState.PLAYING, state("VOD", speed = "1"))
        assertEquals(PlayState.PAUSED, state("VOD", speed = "0"))
        assertEquals(PlayState.PAUSED, state("ATV", speed = "2"))
        assertEquals(PlayState.PAUSED, state("ATV"))
    }

    @Test
    fun contentModeReachesTheAppByName() {
        // The mode passes through toPlayableContent and then toSend2TVContent. The !! needs a
        // non-empty result, and the final line shows that even an empty GrapheneState yields
        // content.
        fun mode(value: String) = GrapheneState(contentMode = Option.just(GrapheneContentMode.getByValue(value)))
            .toPlayableContent().toSend2TVContent().orNull()!!.contentMode

        assertEquals(Option.just(Send2TVContent.ContentMode.LIVE), mode("LIVE"))
        assertEquals(Option.just(Send2TVContent.ContentMode.ATV), mode("ATV"))
        // Lowercase "live" ends up as NONE rather than LIVE, so the value is matched by its exact
        // name.
        assertEquals(Option.just(Send2TVContent.ContentMode.NONE), mode("live"))
        // With no content mode reported, the app's content mode is None, not NONE.
        assertEquals(None, GrapheneState().toPlayableContent().toSend2TVContent().orNull()!!.contentMode)
    }

    @Test
    fun anErrorTextMarksTheStateAsFailed() {
        // Only non-blank error text counts as an error: whitespace alone and a missing error both
        // give false.
        assertTrue(GrapheneState(error = Option.just("E42")).isError())
        assertFalse(GrapheneState(error = Option.just("  ")).isError())
        assertFalse(GrapheneState().isError())
    }

    @Test
    fun theBoxMustHaveTheAppsAccountSignedIn() {
        // The configured user is "1001", the id every check below compares against.
        val configuration = GrapheneConfiguration().apply { userId = Option.just("1001") }
        assertTrue(configuration.checkValidUser(Option.just("1001")).isSuccess())
        // fold's first branch receives the failure. A different signed-in id fails with
        // DifferentUserLogged.
        assertTrue(configuration.checkValidUser(Option.just("2002")).fold({ it is DifferentUserLogged }, { false }))
        // A missing id and the id "-1" both fail with AccountNotLoggedOnTV, so "-1" counts as no
        // account rather than as another user.
        assertTrue(configuration.checkValidUser(None).fold({ it is AccountNotLoggedOnTV }, { false }))
        assertTrue(configuration.checkValidUser(Option.just("-1")).fold({ it is AccountNotLoggedOnTV }, { false }))
    }
}
