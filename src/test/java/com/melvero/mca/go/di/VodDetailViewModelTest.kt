/*
 * Runs VodDetailViewModel under Robolectric against GvpBackendHarness, signed in before each test.
 * After sign-in, a Koin factory binding PurchaseUseCase to PurchaseUseCaseImpl is loaded. Each
 * test builds a view model, waits with GvpBackendHarness.await until a LiveData it publishes holds
 * a value, checks the state's class, and calls onCleared in a finally block. The purchase test
 * reuses one view model for two PIN runs and clears purchaseEvents between them.
 */
package com.melvero.mca.go.di

import android.app.Application
import arrow.core.None
import com.melvero.mca.go.h.catchup.PurchaseUseCase
import com.melvero.mca.go.h.catchup.PurchaseUseCaseImpl
import com.melvero.mca.go.purchase.PurchaseItem
import com.melvero.mca.go.vod.detail.DataState
import com.melvero.mca.go.vod.detail.PurchaseViewState
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.PricingModel
import com.melvero.mca.gvpclient.model.type.MovieType
import com.melvero.mca.gvpclient.model.type.PaymentType
import com.melvero.mca.gvpclient.request.bff.exceptions.ErrorInputData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The VoD detail's view model against the backend stand-in: the states it publishes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodDetailViewModelTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // Returns the Application that the view models are built with; sign-in follows so requests
        // are made as a signed-in user.
        app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        // The purchase binding as the app module gives it.
        loadKoinModules(module { factory<PurchaseUseCase> { PurchaseUseCaseImpl() } })
    }

    @After
    fun tearDown() = GvpBackendHarness.stop()

    @Test
    fun aDetailWithoutContentIdShowsTheInputError() {
        // None is passed where the content id goes.
        val vm = VodDetailViewModel(app, None, "track", "ux")
        try {
            // The state is published asynchronously, so the test waits until the LiveData holds
            // one.
            GvpBackendHarness.await { vm.detailState.value != null }
            // The cast throws if any other state was published, which fails the test.
            val state = vm.detailState.value as DataState.ErrorDataState
            assertTrue(state.error is ErrorInputData)
        } finally {
            // In finally, so the view model's work is cleared even when an assertion fails.
            vm.onCleared()
        }
    }

    /** Renting "Código Volcán" with a PIN: the backend never pays, and a wrong PIN may be retried. */
    @Test
    fun rentingShowsTheUnpaidPathAndAWrongPinAsRetry() {
        val vm = VodDetailViewModel(app, None, "track", "ux")
        try {
            // PIN 4321 must end in ErrorPurchaseState with the given message; PIN 1111 must end in
            // ErrorRetryPurchaseState, checked by type only.
            for ((pin, expected) in listOf(
                "4321" to PurchaseViewState.ErrorPurchaseState("El pago no fue aprobado"),
                "1111" to PurchaseViewState.ErrorRetryPurchaseState(null))) {
                // Cleared first, so the await below sees this run's state and not the one left by
                // the previous PIN.
                vm.purchaseEvents.value = null
                // A fresh item per run, rental 1003 with pricing model 9501, so the pin check
                // below reads this run's value.
                val item = PurchaseItem(1003, MovieType.MOVIE, PaymentType.BILLING, PricingModel().apply { id = 9501 })
                // Unconfined runs the suspend call on the test thread until its first suspension;
                // GlobalScope keeps it apart from the view model's own scope.
                GlobalScope.launch(Dispatchers.Unconfined) { loadMovieSuspend(vm, item, pin) }
                GvpBackendHarness.await { vm.purchaseEvents.value != null }
                val state = vm.purchaseEvents.value
                // loadMovieSuspend stores the entered PIN on the item.
                assertEquals(pin, item.pin)
                // The unpaid case is compared with equals against the expected state, message
                // included.
                if (expected is PurchaseViewState.ErrorPurchaseState) assertEquals(expected, state)
                else assertTrue("$state", state is PurchaseViewState.ErrorRetryPurchaseState)
            }
        } finally {
            vm.onCleared()
        }
    }
}
