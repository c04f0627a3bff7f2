/*
 * Builds and shows the app's alert dialogs: errors, parental PIN entry, resume or restart, mobile
 * data warnings, version updates, confirmations and download errors. Most public methods either go
 * through createBuilder, which adds only the parts whose arguments are present, or build an
 * AlertDialog.Builder directly, then hand it to showBuilder. showBuilder creates the dialog on the
 * Activity's UI thread and keeps it in currentDialog. While that dialog is showing, showBuilder
 * refuses every new one, so the first dialog wins. dismissCurrentDialog closes the tracked dialog
 * and clears the field, while createSubscriptionsDialog, showTrackSelection and
 * showAudioSubtitlesDialog create or show their dialogs without touching currentDialog.
 */
package com.melvero.mca.go.common.dialog2

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import cl.movistarplay.R
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText
import com.melvero.mca.go.data.download.DrmDownloader.Track.LanguageTrack
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.preferences.alerts.AlertPreferences
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ValueUtils
import com.melvero.mca.go.utils.platform.PlayStoreLauncher
import com.melvero.mca.gvpclient.model.interfaces.SubscriptionItem
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

object AlertDialogHelper {

    /**
     * Tag for the warnings that showBuilder logs.
     */
    private var logTag: String = "a"
    /**
     * Last dialog created by showBuilder, assigned inside its UI-thread block and cleared by
     * dismissCurrentDialog. While it is showing, every other showBuilder call is dropped;
     * showMobileConnectionDialog also returns it.
     */
    private var currentDialog: AlertDialog? = null

    /**
     * Excludes the dialog and all its child views from autofill, only on API 27 and up. The
     * window!! needs a dialog that has a window, and showBuilder calls this after create and
     * before show.
     */
    @JvmStatic
    fun disableAutofill(dialog: Dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val decorView = dialog.window!!.decorView
            decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
    }

    /**
     * Callbacks for showParentalPinDialog: the typed text on OK, or a single dismissal callback
     * shared by Cancel and Back.
     */
    interface PinEntryListener {
        fun onPinEntered(pin: String)
        fun onPinDismissed()
    }

    /**
     * Callbacks for showResumeDialog, one for each button plus one for Back or an outside tap.
     */
    interface ResumeDialogListener {
        fun onResumeChosen()
        fun onRestart()
        fun onResumeDialogCancelled()
    }

    /**
     * Callbacks for showPinNotConfigured; that dialog has only an OK button, so onPinCancel comes
     * from cancelling the dialog.
     */
    interface PinNotConfiguredListener {
        fun onPinConfirmed()
        fun onPinCancel()
    }

    /**
     * Called by showIncompatibleDeviceDialog and showMandatoryUpdateDialog when Back is released,
     * since neither dialog can be cancelled.
     */
    interface VersionIncompatibleListener {
        fun onAcknowledged()
    }

    /**
     * Callbacks for showMobileConnectionDialog: OK, Cancel, and cancelling the dialog.
     */
    interface MobileConnectionListener {
        fun onAccept()
        fun onDecline()
        fun onDialogCancel()
    }

    /**
     * Called on OK in showConfirmDialog; Cancel there only closes the dialog.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * The context must be an Activity. With any other context, showBuilder shows nothing and
     * only logs the error.
     */
    @JvmStatic
    fun showDialogWithButton(
        context: Context,
        titleId: Int,
        message: String?,
        buttonId: Int,
        listener: DialogInterface.OnClickListener?,
        cancelEnable: Boolean
    ) {
        // This method resolves an icon, showDialogWithTitleRes resolves the title string, and
        // createBuilder adds one positive button and no negative one, because the id passed for it
        // is -1.
        val icon = DeviceUtils.getDialogIcon(context.applicationContext)
        showDialogWithTitleRes(context, icon, titleId, message, buttonId, listener, cancelEnable)
    }

    @JvmStatic
    fun showDialogWithTitleAndButton(
        context: Context,
        titleId: Int,
        messageId: Int,
        buttonId: Int,
        listener: DialogInterface.OnClickListener?,
        cancelEnable: Boolean
    ) {
        // Resolves the message through the application context, then takes the same path as
        // showDialogWithButton.
        val message = context.applicationContext.getString(messageId)
        showDialogWithButton(context, titleId, message, buttonId, listener, cancelEnable)
    }

    @JvmStatic
    fun showParentalPinDialog(context: Context, pinTries: Int, channelName: String?, listener: PinEntryListener?) {
        val builder = AlertDialog.Builder(context)
        var message = StringUtils2.format(context.getString(R.string.dialog_parental_pin_message), channelName)
        // The extra line depends on earlier failed tries. A count of 1 or 2 adds the retry text, 3
        // or more adds the try-again text, and 0 or less adds nothing. For pinTries = 2 the
        // message is the formatted channel text, a blank line, then the retry text.
        if (pinTries > 0 && pinTries < 3)
            message += "\n\n" + context.getString(R.string.dialog_message_player_parental_pin_retry)
        else if (pinTries >= 3)
            message += "\n\n" + context.getString(R.string.dialog_message_player_parental_pin_retry_again)
        builder.setTitle(R.string.dialog_parental_pin_title)
        builder.setMessage(message)
        val input = PayTVEditText(context)
        // Numeric keyboard with masked digits; the length filter below caps input at 4 characters,
        // so a longer value never reaches onPinEntered.
        input.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        val pinLength = InputFilter.LengthFilter(4)
        input.setFilters(arrayOf<InputFilter>(pinLength))
        builder.setView(input)

        // Each of the three exits calls dismissCurrentDialog before the listener. AlertDialog
        // closes itself only after the click handler returns, so without this call the dialog
        // would still be showing and any dialog the listener opens through showBuilder would be
        // dropped.
        builder.setPositiveButton(R.string.dialog_button_ok) { _, _ -> onPinSubmit(listener, input) }

        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ -> onPinNegative(listener) }

        builder.setOnCancelListener { onPinCancel(listener) }

        // Passing true turns autofill off for the PIN dialog.
        showBuilder(builder, context, true)
    }

    /**
     * Requires a non-null listener; the !! throws otherwise. The text is passed as typed, so it
     * may be empty or shorter than 4 digits.
     */
    private fun onPinSubmit(listener: PinEntryListener?, input: EditText) {
        dismissCurrentDialog()
        listener!!.onPinEntered(input.text.toString())
    }

    private fun onPinNegative(listener: PinEntryListener?) {
        dismissCurrentDialog()
        listener!!.onPinDismissed()
    }

    /**
     * Back or an outside tap reports the same dismissal as the Cancel button.
     */
    private fun onPinCancel(listener: PinEntryListener?) {
        dismissCurrentDialog()
        listener!!.onPinDismissed()
    }

    @JvmStatic
    fun showGvpError(context: Context, error: GvpException) {
        // The exception's message is shown as is; showMyTvError differs only in its title and in
        // letting the user cancel.
        showErrorDialog(context, R.string.detail_error_dialog_title, error.message, false)
    }

    @JvmStatic
    fun showMyTvError(context: Context, error: GvpException) {
        showErrorDialog(context, R.string.mytv_error_text, error.message, true)
    }

    @JvmStatic
    fun showGenericError(context: Context?) {
        // A null context shows nothing, as in showOkDialog and showMessageDialog.
        if (context == null)
            return
        showErrorDialog(context, R.string.login_error_dialog_title, context.getString(R.string.generic_error_message), false)
    }

    @JvmStatic
    fun showConnectionError(context: Context) {
        showErrorDialog(
                context, R.string.login_error_dialog_title, context.applicationContext.getString(R.string.dialog_connection_text), false
        )
    }

    @JvmStatic
    fun showDetailErrorText(context: Context, message: String?) {
        showErrorDialog(context, R.string.detail_error_dialog_title, message, false)
    }

    @JvmStatic
    fun showDetailError(context: Context, stringId: Int) {
        // Only the message is a resource id here; the title is fixed.
        showResourceMessage(context, R.string.detail_error_dialog_title, stringId)
    }

    @JvmStatic
    fun showResourceMessage(context: Context, titleId: Int, messageId: Int) {
        val message = context.resources.getString(messageId)
        showErrorDialog(context, titleId, message, false)
    }

    @JvmStatic
    fun showDrmIncompatible(context: Context, level: DrmLevel) {
        val messageId: Int
        // INSECURE and ROOTED have their own messages; every other level gets the personalisation
        // message.
        when (level) {
            DrmLevel.INSECURE -> messageId = R.string.player_incompatible_drm_insecure
            DrmLevel.ROOTED -> messageId = R.string.player_incompatible_drm_rooted
            else -> messageId = R.string.player_incompatible_drm_personalisation
        }
        val message = context.applicationContext.getString(messageId)
        showErrorDialog(context, R.string.login_error_dialog_title, message, false)
    }

    @JvmStatic
    fun showLoginError(context: Context, message: String?) {
        showErrorDialog(context, R.string.login_error_dialog_title, message, false)
    }

    @JvmStatic
    fun showOkDialog(
        context: Context?, textId: Int, message: String?,
        clickListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnCancelListener?
    ) {
        // The -1 for the negative button makes createBuilder leave it out, and the dialog can be
        // cancelled.
        if (context == null) return
        val icon = DeviceUtils.getDialogIcon(context.applicationContext)
        val text = context.getString(textId)
        showBuilder(createBuilder(context, text, message, icon, R.string.dialog_button_ok, clickListener, -1, null, true, cancelListener),
                context, false)
    }

    @JvmStatic
    fun showCancellableDialog(context: Context, titleId: Int, message: String?, buttonId: Int, action: Boolean,
                              listener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?) {
        val icon = DeviceUtils.getDialogIcon(context.applicationContext)
        val text = context.getString(titleId)
        // When action is true, a Cancel button with no listener is added, which only closes the
        // dialog; otherwise the id is -1 and no negative button appears.
        val negativeButton = if (action) R.string.dialog_button_cancel else -1
        showBuilder(createBuilder(context, text, message, icon, buttonId, listener, negativeButton,
                null, true, cancelListener), context, false)
    }

    @JvmStatic
    fun showDialogWithCancel(
            context: Context, title: String?, msg: String?, buttonId: Int,
            listener: DialogInterface.OnClickListener?,
            listenerCancel: DialogInterface.OnClickListener?, cancellable: Boolean,
            cancelListener: DialogInterface.OnCancelListener?
    ) {
        val icon = DeviceUtils.getDialogIcon(context.applicationContext)
        // The Cancel button is always present; cancellable only governs Back and outside taps.
        showBuilder(createBuilder(context, title, msg, icon, buttonId, listener,
                R.string.dialog_button_cancel, listenerCancel, cancellable, cancelListener), context, false)
    }

    @JvmStatic
    fun showMobileConnectionDialog(context: Context, listener: MobileConnectionListener): AlertDialog? {
        val popupLayout = View.inflate(context, R.layout.checkbox, null)
        val checkBox = popupLayout.findViewById<CheckBox>(com.connectsdk.R.id.checkbox)
        // The preference stores the inverse of the box: ticking it saves false under
        // key_quality_show_alert, unticking saves true. It is written on every change, even if the
        // dialog is then cancelled.
        checkBox.setOnCheckedChangeListener { _, isChecked -> AlertPreferences.saveBoolean(context, "key_quality_show_alert", !isChecked) }
        checkBox.setText(R.string.dialog_message_player_mobile_connection_checkbox)
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.dialog_message_player_mobile_connection_warning)
            .setView(popupLayout)
            .setPositiveButton(R.string.dialog_button_ok) { _, _ -> listener.onAccept() }
            .setNegativeButton(R.string.dialog_button_cancel) { _, _ -> listener.onDecline() }
        builder.setOnCancelListener { listener.onDialogCancel() }
        showBuilder(builder, context, true)
        // Returns whatever currentDialog holds after showBuilder. Called on the UI thread,
        // runOnUiThread runs the block at once and this is the new dialog; from another thread the
        // block is only posted, so this is the previous value. If another dialog was already
        // showing, that one is returned.
        return currentDialog
    }

    @JvmStatic
    fun showResumeDialog(context: Context, positionMillis: Int, listener: ResumeDialogListener) {
        val builder = AlertDialog.Builder(context)
        val message = ValueUtils.unescapeNewlines(context.resources.getString(R.string.dialog_message_player_resume_time))
        builder.setMessage(StringUtils2.format(message, DeviceUtils.formatTime(positionMillis, true)))
        builder.setPositiveButton(R.string.dialog_button_resume) { _, _ -> listener.onResumeChosen() }
        builder.setNegativeButton(R.string.dialog_button_restart) { _, _ -> listener.onRestart() }
        builder.setOnCancelListener { listener.onResumeDialogCancelled() }
        showBuilder(builder, context, true)
    }

    @JvmStatic
    fun showPinNotConfigured(context: Context, listener: PinNotConfiguredListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.dialog_title_player_parental_pin_never_configured)
        val message = builder.context.getString(R.string.dialog_message_player_parental_pin_never_configured)
        builder.setMessage(ValueUtils.unescapeNewlines(message))
        builder.setPositiveButton(R.string.dialog_button_ok) { _, _ -> listener.onPinConfirmed() }
        builder.setOnCancelListener { listener.onPinCancel() }
        showBuilder(builder, context, true)
    }

    @JvmStatic
    fun createSubscriptionsDialog(context: Context, subscriptionList: List<SubscriptionItem>): AlertDialog {
        val dialogLayout = View.inflate(context, R.layout.dialog_subscriptions_choice, null)
        val radioGroupOptions = dialogLayout.findViewById<RadioGroup>(R.id.radiogroup_dialog_subscriptions_choice_options)
        val builder = AlertDialog.Builder(context)

        // Back or an outside tap closes it without reporting anything, as no cancel listener is
        // set.
        builder.setCancelable(true)
        builder.setView(dialogLayout)

        // The dialog is created here but not shown and not stored in currentDialog, so the caller
        // must show it and the one-at-a-time rule of showBuilder does not apply.
        val customAlert = builder.create()

        for (subscriptionItem in subscriptionList) {
            val spacePadding = context.resources.getDimensionPixelOffset(R.dimen.spacing_mid)
            val textSize = context.resources.getDimensionPixelSize(R.dimen.textsize)

            val radioButton = RadioButton(context)
            // Each radio button's view id is the subscription id converted to Int; two items whose
            // converted ids match get the same view id inside the group.
            radioButton.id = subscriptionItem.id.toInt()
            radioButton.text = subscriptionItem.title
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            radioButton.setPadding(0, 0, 0, spacePadding)
            radioGroupOptions.addView(radioButton)
        }

        // toUpperCase uses the device's default locale.
        val buttonText = context.getString(R.string.dialog_subscriptions_choice_select).toUpperCase()
        // The button only dismisses the dialog; no selection is passed on from here.
        customAlert.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, DialogInterface.OnClickListener { _, _ -> customAlert.dismiss() })

        return customAlert

    }

    @JvmStatic
    fun showVersionUpdateDialog(context: Context) {
        // Once the don't-ask-again flag is stored, this returns without any dialog.
        if (AppPreferences.isDontAskMeAgain(context))
            return

        val dialogLayout = View.inflate(context, R.layout.dialog_version_update_available, null)
        val dontAskMeAgainCheckbox = dialogLayout.findViewById<CheckBox>(R.id.checkbox_dialog_update_available_dont_ask_me_again)

        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.dialog_version_update_button) { _, _ ->
            PlayStoreLauncher.openPlayStore(context)
            dismissCurrentDialog()
        }
        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ -> dismissCurrentDialog() }
        // The dialog is not cancelable, so it closes through its buttons or dismissCurrentDialog,
        // and each of these reaches this listener. The checkbox is read once, at dismissal, not as
        // it is toggled.
        builder.setOnDismissListener {
            if (dontAskMeAgainCheckbox.isChecked)
                AppPreferences.setDontAskMeAgain(context)
        }
        builder.setView(dialogLayout)

        showBuilder(builder, context, true)
    }

    @JvmStatic
    fun showIncompatibleDeviceDialog(context: Context, listener: VersionIncompatibleListener) {
        val dialogLayout = View.inflate(context, R.layout.dialog_version_incompatible_device, null)

        val builder = AlertDialog.Builder(context)
        // Not cancelable and no buttons, so Back is the only way out. Key listeners receive both
        // the down and up events of a press, so onAcknowledged only runs on the up event.
        builder.setOnKeyListener { _, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode && event.action == KeyEvent.ACTION_UP) {
                listener.onAcknowledged()
            }
            // Returning true for both Back events consumes them, so the dialog never closes on
            // Back; it stays up until something dismisses it, such as dismissCurrentDialog. Other
            // keys return false and get default handling.
            KeyEvent.KEYCODE_BACK == keyCode
        }
        builder.setCancelable(false)
        builder.setView(dialogLayout)

        showBuilder(builder, context, true)
    }

    @JvmStatic
    fun showMandatoryUpdateDialog(context: Context, listener: VersionIncompatibleListener) {
        val dialogLayout = View.inflate(context, R.layout.dialog_version_mandatory_update, null)
        val updateText = dialogLayout.findViewById<View>(R.id.text_dialog_version_mandatory_update_action)

        val builder = AlertDialog.Builder(context)

        builder.setOnKeyListener { _, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode && event.action == KeyEvent.ACTION_UP) {
                listener.onAcknowledged()
            }
            KeyEvent.KEYCODE_BACK == keyCode
        }
        builder.setCancelable(false)
        builder.setView(dialogLayout)

        // Tapping the update text opens the store but leaves the dialog up; Back is handled the
        // same way as in showIncompatibleDeviceDialog.
        updateText.setOnClickListener { PlayStoreLauncher.openPlayStore(context) }

        showBuilder(builder, context, true)
    }

    /**
     * Error dialogs get one OK button with no listener, so tapping it only closes the dialog.
     */
    private fun showErrorDialog(context: Context, titleId: Int, message: String?, cancellable: Boolean) {
        showDialogWithButton(context, titleId, message, R.string.dialog_button_ok, null, cancellable)
    }

    @JvmStatic
    fun showMessageDialog(context: Context?, title: String?, message: String?) {
        showMessageDialogWithListeners(context, title, message, null, null)
    }

    @JvmStatic
    fun showMessageDialogWithListeners(
            context: Context?, title: String?, message: String?,
            clickListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnCancelListener?
    ) {
        if (context == null) return
        // The framework info icon is used, and the Close button carries clickListener.
        val builder = createBuilder(context, title, message, android.R.drawable.ic_dialog_info,
                R.string.dialog_button_close, clickListener, -1, null, true, cancelListener)
        if (builder != null) {
            // Unlike createBuilder, these calls set the title and message even when they are null
            // or empty.
            builder.setTitle(title)
            builder.setMessage(message)
            showBuilder(builder, context, false)
        }
    }

    @JvmStatic
    fun showDialogWithTitleRes(context: Context?, iconId: Int, titleId: Int, message: String?, buttonId: Int,
                               listener: DialogInterface.OnClickListener?, cancelEnable: Boolean) {
        if (context == null) return
        val title = context.getString(titleId)
        // A null listener still gives a working button, since AlertDialog closes itself on any
        // button tap.
        showBuilder(createBuilder(context, title, message, iconId, buttonId, listener, -1, null, cancelEnable, null), context, false)
    }

    @JvmStatic
    fun showConfirmDialog(context: Context, title: String?, message: String?, listener: ConfirmListener?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        // OK requires a non-null listener; the !! throws otherwise. Cancel goes through
        // dismissCurrentDialog, which also clears currentDialog.
        builder.setPositiveButton(R.string.dialog_button_ok) { _, _ -> listener!!.onConfirm() }
        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ -> dismissCurrentDialog() }
        showBuilder(builder, context, true)
    }

    /**
     * común para downloads
     */

    @JvmStatic
    fun showNoSpaceError(context: Context) {
        // The download errors show only a message and a button, with no title, and leave autofill
        // on.
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.downloads_error_no_space)
        builder.setPositiveButton(R.string.dialog_button_ok) { _, _ -> dismissCurrentDialog() }
        showBuilder(builder, context, false)
    }

    @JvmStatic
    fun showNoConnectionError(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.downloads_error_no_connection)
        builder.setPositiveButton(R.string.dialog_button_ok) { _, _ -> dismissCurrentDialog() }
        showBuilder(builder, context, false)
    }

    @JvmStatic
    fun showNoLicenceDialog(context: Context, listener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.downloads_error_no_licence)
        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ -> dismissCurrentDialog() }
        // The caller's listener handles Delete; with null, the button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_button_delete, listener)
        showBuilder(builder, context, false)
    }

    @JvmStatic
    fun showTrackSelection(activity: Activity, title: String?, items: List<LanguageTrack>, positive: (LanguageTrack) -> Unit, negative: () -> Unit): AlertDialog {
        // Neither of these dialogs goes through showBuilder, so they appear even while
        // currentDialog is up, and dismissCurrentDialog does not close them.
        return ItemListDialog(activity, title, items, positive, negative).show()
    }

    @JvmStatic
    fun showAudioSubtitlesDialog(activity: Activity, title: String?, subtitles: List<LanguageTrack>, audios: List<LanguageTrack>, positive: (LanguageTrack, LanguageTrack) -> Unit, negative: () -> Unit): AlertDialog {
        return AudioSubtitlesDialogBuilder(activity, title, subtitles, audios, positive, negative).show()
    }

    @JvmStatic
    fun dismissCurrentDialog() {
        // Any exception from dismiss is swallowed and the field is cleared either way, so a dialog
        // that failed to close never holds back a later showBuilder.
        if (currentDialog != null) {
            try {
                currentDialog!!.dismiss()
            } catch (ex: Exception) {
            }

            currentDialog = null
        }
    }

    @JvmStatic
    fun showCustomDialog(context: Context?, title: String?, message: String?,
                         positiveString: String?, positiveListener: DialogInterface.OnClickListener?,
                         negativeString: String?, negativeListener: DialogInterface.OnClickListener?,
                         cancelListener: DialogInterface.OnCancelListener?) {
        // Title and message are added only when non-empty, but a button is added whenever its text
        // is non-null, even if it is empty. A null context leaves the builder null, and
        // showBuilder then returns without showing anything.
        var builder: AlertDialog.Builder? = null
        if (context != null) {
            builder = AlertDialog.Builder(context)
            if (title != null && !title.isEmpty()) {
                builder.setTitle(title)
            }
            if (message != null && !message.isEmpty()) {
                builder.setMessage(message)
            }
            if (positiveString != null) {
                builder.setPositiveButton(positiveString, positiveListener)
            }
            if (negativeString != null) {
                builder.setNegativeButton(negativeString, negativeListener)
            }
            builder.setCancelable(true)
            builder.setOnCancelListener(cancelListener)
        }
        showBuilder(builder, context, false)
    }

    // Shows only one dialog at a time; a dialog already showing wins
    private fun showBuilder(builder: AlertDialog.Builder?, context: Context?, autofillDisable: Boolean) {
        // When another tracked dialog is visible, the call is dropped, not queued.
        if (builder == null || context == null) return
        if (currentDialog != null && currentDialog!!.isShowing) return
        try {
            // The cast throws for any context that is not an Activity, which ends in the catch
            // below: nothing is shown and nothing reaches the caller. A finishing Activity also
            // shows nothing.
            val activity = context as Activity
            if (!activity.isFinishing) {
                // Dialogs must be created and shown on the UI thread. Called from there, this
                // block runs at once; from any other thread it is posted.
                activity.runOnUiThread {
                    currentDialog = builder.create()
                    // Autofill is turned off after create, when the window exists, and before
                    // show.
                    if (autofillDisable) disableAutofill(currentDialog!!)
                    currentDialog!!.show()
                }
            }
        } catch (e: Exception) {
            val message = "[show]: Exception - " + e.message
            Log.w(logTag, message, e)
        }
    }

    /**
     * Ids of 0 or less leave out the icon or a button, and null or empty strings leave out the
     * title or message. For example, iconId -1, buttonId dialog_button_ok and buttonIdCancel -1
     * give one positive button and no icon. Returns null only for a null context.
     */
    private fun createBuilder(
            context: Context?, title: String?, msg: String?, iconId: Int, buttonId: Int,
            listener: DialogInterface.OnClickListener?, buttonIdCancel: Int,
            listenerCancel: DialogInterface.OnClickListener?, cancellable: Boolean,
            cancelListener: DialogInterface.OnCancelListener?
    ): AlertDialog.Builder? {
        var builder: AlertDialog.Builder? = null
        if (context != null) {
            builder = AlertDialog.Builder(context)
            if (title != null && !title.isEmpty()) {
                builder.setTitle(title)
            }
            if (msg != null && !msg.isEmpty()) {
                builder.setMessage(msg)
            }
            // Si no hay icono, no se muestra
            if (iconId > 0) {
                builder.setIcon(iconId)
            }
            // Si no especifican boton, no se muestra
            if (buttonId > 0) {
                builder.setPositiveButton(buttonId, listener)
            }
            // Si no especifican boton de cancel, no se muestra
            if (buttonIdCancel > 0) {
                builder.setNegativeButton(buttonIdCancel, listenerCancel)
            }
            builder.setCancelable(cancellable)
            // The cancel listener is set even when cancellable is false; in that case it runs only
            // if the dialog is cancelled in code.
            builder.setOnCancelListener(cancelListener)
        }
        return builder
    }
}
