/*
 * Runs a parental-PIN check and reports the outcome through PinUiListener. checkAgeRating checks
 * connectivity, loads the user and decides whether a PIN is needed; if so, it shows either a
 * PIN-not-configured notice or a PIN entry dialog. An entered PIN must be four digits;
 * signInTrustedDevice then gets a session and CheckPinRequest verifies the PIN with the
 * middleware. A failed verification raises retryCount and reopens the dialog. The nested callbacks
 * keep a reference back to the use case so they can reach its listener, context and retry count.
 */
package com.melvero.mca.go.common.pin

import android.content.Context
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.player.parental.ParentalPinStore
import com.melvero.mca.go.analytics.events.PlayerTimingEvent
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.go.utils.validation.isFourDigits
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.model.AgeRating
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.EventType
import com.melvero.mca.gvpclient.model.type.PinType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.user.CheckPinRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import java.lang.ref.WeakReference
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext

/**
 *  A use case which describes the process of determining the success/failure of a
 *  given PIN step during the user flow (i.e. determine if the user meets a given constraint)
 */
class CheckPinUseCase(
    private val contextRef: WeakReference<Context?>,
    private var listener: PinUiListener?
) : KoinComponent {
    /**
     * Failed verifications since the last connected checkAgeRating; passed to the PIN dialog and
     * reset to 0 only when such a check starts.
     */
    private var retryCount = 0

    /**
     * Resolves Koin from the global context so UserRepository can be fetched without constructor
     * injection.
     */
    override fun getKoin(): Koin = GlobalContext.get().koin

    fun checkAgeRating(ageRating: AgeRating?) {
        val network = NetworkUtils.getActiveNetworkInfo(contextRef.get())
        // Goes on only when connected and either on Wi-Fi or with the 3G flag enabled; otherwise
        // the listener gets onPinRetry.
        if (network?.isConnected == true && (NetworkUtils.isWifi(network) || GvpConfigManager.isDtp3GEnabled())) {
            retryCount = 0
            val userRepo = getKoin().get<UserRepository>()

            userRepo.getUser(object: UserCallback {
                override fun onGetUserSuccess(user: User?) {
                    // A PIN is needed only for a non-null rating with a nonzero age at or above
                    // the user's minimum, which is 0 when the user is null. Example: age 16 with
                    // minimum 12 needs a PIN, and age 0 never does.
                    if (ageRating != null && ageRating.age != 0 && ageRating.age >= user?.minimumAgeRating ?: 0) {
                        // On first parental-control use, while the notice has not yet been marked
                        // as asked, the not-configured notice is shown instead of PIN entry.
                        if (user?.isFirstUse(PinType.PARENTALCONTROL) == true && !ParentalPinStore.isPinNeverConfiguredAsked(contextRef.get())) {
                            showPinDialog()
                        } else {
                            showPinForRating(ageRating)
                        }
                    } else {
                        listener?.onPinSuccess()
                    }
                }

                override fun onGetUserFailure(exception: GvpException) {
                    logPlayerError(exception.errorCode, "GetUser: " + exception.message)
                    listener?.onPinError()
                }
            })

        } else {
            listener?.onPinRetry()
        }
    }

    /**
     * Show PIN dialog
     */
    fun showPinDialog() {
        contextRef.get()?.let { AlertDialogHelper.showPinNotConfigured(it, PinDialogListener(this)) }
    }


    class PinDialogListener(private val outer: CheckPinUseCase): AlertDialogHelper.PinNotConfiguredListener {
        override fun onPinConfirmed() {
            // Setting the flag keeps later checks from showing this notice again.
            ParentalPinStore.setPinNeverConfiguredAsked(outer.contextRef.get(), true)
            outer.listener?.onPinSuccess()
            onPinDialogEnd()
        }

        override fun onPinCancel() {
            // Cancel posts a refresh and logs the dialog end before the listener is told.
            dismissPinDialog()
            outer.listener?.onPinCancel()
        }
    }

    fun showPinForRating(ageRating: AgeRating?) {
        // Does nothing once the context has been collected; a null rating gives an empty name.
        contextRef.get()?.let { AlertDialogHelper.showParentalPinDialog(it, retryCount, ageRating?.name ?: "", PinDialogCallback(this, ageRating)) }
    }



    class PinDialogCallback(
        private val outer: CheckPinUseCase,
        private val ageRating: AgeRating?): AlertDialogHelper.PinEntryListener {
        override fun onPinEntered(pin: String) {
            // Input that is not four digits reopens the dialog with no network call and no retry
            // increment.
            if (pin.isFourDigits()) {
                outer.checkPinAvailable(pin, ageRating)
            } else {
                outer.showPinForRating(ageRating)
            }
        }

        override fun onPinDismissed() {
            dismissPinDialog()
            outer.listener?.onPinCancel()
        }
    }

    fun checkPinAvailable(pin: String?, ageRating: AgeRating?) {
        // A session is needed before the PIN can be checked; PinPlayCallback goes on into
        // verifyPin.
        GVPClient.signInTrustedDevice(contextRef.get(), PinPlayCallback(this, pin, ageRating))
    }

    class PinPlayCallback(private val outer: CheckPinUseCase, private val pin: String?, private val ageRating: AgeRating?) :
        GvpSessionListener {
        override fun onSessionReady(session: GvpSession) {
            outer.verifyPin(session, pin, ageRating)
        }

        override fun onSessionError(exception: GvpException) {
            logPlayerError(exception.errorCode, "PlayOnPin: " + exception.message)
            outer.listener?.onPinError()
        }
    }

    fun verifyPin(session: GvpSession?, pin: String?, ageRating: AgeRating?) {
        // Verify the entered parental PIN with the middleware
        val checkRequest = CheckPinRequest(session, PinType.PARENTALCONTROL, pin)
        // The request URL serves as the tag in failure logs.
        val tag = checkRequest.url
        GVPClient.executeWithListener(checkRequest, PinRequestCallback(this, tag, ageRating) as RequestListener<GvpResponse<Boolean>>)
    }


    class PinRequestCallback(
        private val outer: CheckPinUseCase,
        private val tag: String,
        private val ageRating: AgeRating?): GvpRequestListener<Boolean>() {

        override fun onGvpRequestFailure(exception: GvpException) {
            // The count is raised before the dialog reopens, so the new dialog gets the updated
            // value.
            outer.retryCount++
            logPlayerError(exception.errorCode, this.tag + " : " + exception.message)
            onPinDialogEnd()
            outer.showPinForRating(ageRating)
        }

        override fun onGvpRequestSuccess(result: Boolean?) {
            outer.listener?.onPinSuccess()
            onPinDialogEnd()
        }
    }

    companion object {
        private val TAG = CheckPinUseCase::class.java.simpleName

        /**
         * Logs event dialog pin end
         */
        fun onPinDialogEnd() {
            logDialogEnd()
        }

        fun dismissPinDialog() {
            // Unlike onPinDialogEnd, dismissal also posts a refresh through BaseActions.
            BaseActions.postRefresh()
            logDialogEnd()
        }

        private fun logDialogEnd() {
            val event = PlayerTimingEvent.DIALOG_PIN_END
            logEvent(event, "", null)
        }

        private fun logEvent(event: EventType?, typeId: String?, dato2: String?) {
            val message = "$event $typeId $dato2"
        }

        fun logPlayerError(error: Int, dato2: String?) {
            val type = PlayerEventType.PLAYER_ERROR_GVP
            // The error code is formatted in hexadecimal, so 255 becomes ff.
            logEvent(type, Integer.toHexString(error), dato2)
        }
    }
}
