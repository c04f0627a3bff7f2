/*
 * Each test rents movie 1003 with billing payment and a pricing whose id is 9501. It runs
 * PurchaseUseCaseImpl on an Unconfined coroutine and waits through the harness until a result is
 * set. With PIN "4321" the result is a PurchaseFailure, code 255, payment not approved. A wrong
 * PIN and an empty PIN each give a PurchaseRetryableFailure with code 62.
 */
package com.melvero.mca.go.h.catchup

import android.app.Application
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Renting a movie through the purchase use case of the VoD detail, against the backend stand-in:
 * it never pays, and the purchase PIN is checked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseUseCaseImplTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    /** Rents "Código Volcán" under its SD price with the given purchase PIN. */
    private fun rent(pin: String): PurchaseResult {
        // Only the pricing id is set. It picks which of the movie's prices is rented.
        val price = PricingModel().apply { id = 9501 }
        val item = PurchaseItem(1003, MovieType.MOVIE, PaymentType.BILLING, price, pin)
        var result: PurchaseResult? = null
        // The result is written from the coroutine, and the harness await polls until it is no
        // longer null.
        GlobalScope.launch(Dispatchers.Unconfined) { result = PurchaseUseCaseImpl().invoke(item) }
        GvpBackendHarness.await { result != null }
        return result!!
    }

    @Test
    fun rentingReachesTheBackendAndComesBackUnpaid() {
        val result = rent("4321")
        assertTrue(result is PurchaseFailure)
        assertEquals(255, result.code)
        assertEquals("El pago no fue aprobado", result.message)
    }

    @Test
    fun thePurchasePinRefusesAWrongAndAnEmptyPin() {
        // Both PINs run in one test, each through its own rent call against the same signed-in
        // session.
        for (pin in listOf("1111", "")) {
            val result = rent(pin)
            assertTrue(result is PurchaseRetryableFailure)
            assertEquals(62, result.code)
        }
    }
}
