/*
 * Decides whether a channel, content item or subscription belongs to Amazon, and runs the Amazon
 * hard bundle flow. showAmazonFlow checks the configuration and then either shows an activation
 * dialog or signs in a trusted device. AmazonTokenCallback then requests a token with the session,
 * and AmazonTokenRequestCallback hands the token to processAmazonToken, which branches on the
 * token's action. The shared flowInProgress flag blocks a second flow until it is cleared by the
 * error dialog, the activation dialog's button, or the end of processAmazonToken. Every isAmazon
 * check returns false when the configuration is unsupported.
 */
package com.melvero.mca.go.amazon

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import cl.movistarplay.R
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.UrlAwareConfig
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.utils.ValueUtils
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.cache.ServiceCache
import com.melvero.mca.gvpclient.model.AmazonToken
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription
import com.melvero.mca.gvpclient.model.type.AmazonActionType
import com.melvero.mca.gvpclient.request.GvpRequestListener
import com.melvero.mca.gvpclient.request.GvpResponse
import com.octo.android.robospice.request.listener.RequestListener
import com.melvero.mca.gvpclient.request.auth.GetAmazonTokenRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

object AmazonDelegate {

    private val TAG = AmazonDelegate::class.java.simpleName
    /**
     * Set only in showAmazonFlow; while it is true, further calls to showAmazonFlow do nothing.
     */
    private var flowInProgress = false

    val logTag
        get() = TAG

    fun fallbackToError() {
        showErrorDialog()
    }

    fun resetFlowFlag() {
        flowInProgress = false
    }

    @JvmStatic
    fun isAmazonChannel(channelId: String?): Boolean {
        if (GvpConfigManager.config.isUnsupported) return false
        // Each null along the chain (channelId, client configuration, key values, the amazon
        // section) collapses to false through the final elvis.
        val isAmazonChannel = channelId?.let {
            GVPClient.getConfiguration()?.let { configuration ->
                GvpConfiguration.getKeyValues()?.global?.amazon?.channelIsAAmazonChannel(it, configuration.deviceType)
            }
        } ?: false
        Log.i(TAG, "[isAmazonChannel] channel pid=$channelId=> $isAmazonChannel")
        return isAmazonChannel
    }

    fun isAmazonContent(item: BFFVoDItem): Boolean {
        if (GvpConfigManager.config.isUnsupported) return false
        // Exact, case-sensitive match on the producer title; a null producer gives false.
        val isAmazonContent = item.producer?.title == "Amazon"
        Log.i(TAG, "[isAmazonContent] content=${item.id} => $isAmazonContent")
        return isAmazonContent
    }

    fun isAmazonContent(item: VoDItem?): Boolean {
        if (GvpConfigManager.config.isUnsupported) return false
        // Unlike the BFFVoDItem overload, this one checks the provider id against ProducerCache
        // instead of the title.
        val isAmazonContent = item?.let { ProducerCache.isAmazon(it.getProviderId()) } ?: false
        Log.i(TAG, "[isAmazonContent] content=${item?.id ?: ""} => $isAmazonContent")
        return isAmazonContent
    }

    fun isAmazonSubscription(subscription: ItaasSubscription?): Boolean {
        if (GvpConfigManager.config.isUnsupported) return false
        val isAmazonSubscription = subscription?.let {
            ServiceCache.isAmazonHardBundleSubscription(it)
        } ?: false
        Log.i(TAG, "[isAmazonSubscription] subscription=$subscription => $isAmazonSubscription")
        return isAmazonSubscription
    }

    @JvmStatic
    fun showAmazonFlow(context: Context?, externalUrl: String?, displayActivationDialog: Boolean) {
        // A null context returns without touching the flag.
        context?.let {
            if (!flowInProgress) {
                flowInProgress = true
                // The cast requires the current configuration to be a UrlAwareConfig.
                val config = GvpConfigManager.config as UrlAwareConfig
                var hardBundleEnabled = config.getGlobal()?.amazon?.amazonHardBundleEnabledOb ?: false
                // Both switches must hold: the global flag and the per-device flag, looked up by
                // the app version parsed as an int. For example, version "12" looks up device 12,
                // while "1.2" fails toIntOrNull and gives false.
                hardBundleEnabled = hardBundleEnabled && config.getAppVersion()?.toIntOrNull()?.let { deviceType ->
                    config.getGlobal()?.amazon?.getAmazonHardBundleEnabledDevice(deviceType) ?: false
                } ?: false

                if (hardBundleEnabled) {
                    val activationUrl = GvpConfigManager.config.amazonHardBundleActivationUrl
                    // The dialog is used only when the caller asks for it and an activation URL is
                    // configured; otherwise the token path starts.
                    if (displayActivationDialog && !activationUrl.isNullOrEmpty()) {
                        showActivationAlert(it, activationUrl)
                    } else {
                        Log.i(TAG, "[showAmazonFlow]: let's get Amazon token... externalUrl[$externalUrl]")
                        GVPClient.signInTrustedDevice(it, AmazonTokenCallback(it, externalUrl))
                    }
                } else {
                    // showErrorDialog also clears the flag, so the flow can be started again.
                    showErrorDialog()
                }
            }
        }
    }

    fun openActivationPage(context: Context, url: String?) {
        AnalyticsTracker.trackAmazonAlreadyUser(context)
        openAmazonUrl(context, url)
    }

    private fun openAmazonUrl(context: Context, url: String?) {
        if (DeviceUtils.hasValue(url)) {
            Log.d(TAG, "[openAmazonUrl] url: $url")
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            // If no app can handle the intent, the URL goes to showMessage instead.
            val callIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (ValueUtils.run { context.canResolveIntent(callIntent) }) {
                context.startActivity(callIntent)
            } else {
                BaseActions.showMessage(url)
            }
        } else {
            // With no URL given, the configured redirect URL is used; if that is empty too, the
            // error dialog is shown.
            val defaultUrl = GvpConfigManager.config.amazonHardBundleRedirectUrl
            Log.d(TAG, "[openAmazonUrl] defaultUrl: $defaultUrl")
            if (DeviceUtils.hasValue(defaultUrl)) {
                BaseActions.showMessage(defaultUrl)
            } else {
                fallbackToError()
            }
        }
    }

    private fun showActivationAlert(context: Context, url: String?) {
        AlertDialogHelper.showDialogWithTitleAndButton(context,
                R.string.amazon_hard_bundle_activation_url_title,
                R.string.amazon_hard_bundle_activation_url_description,
                R.string.amazon_hard_bundle_activation_url_button, DialogInterface.OnClickListener { _, _ ->
            Log.d(TAG, "[showActivationAlert.onClick] url: $url")
            if (DeviceUtils.hasValue(url)) {
                BaseActions.showMessage(url)
            } else {
                fallbackToError()
            }
            // The flag is cleared after a button click, whether or not the URL had a value.
            resetFlowFlag()
        }, true)
    }

    private fun showErrorDialog() {
        BaseActions.postResult(R.string.amazon_error_default_title, R.string.amazon_error_default_description)
        flowInProgress = false
    }

    /**
     * First step of the token path: a ready session leads to the token request, and a session
     * error leads to the error dialog.
     */
    class AmazonTokenCallback(private val context: Context, private val externalUrl: String?) : GvpSessionListener {

        override fun onSessionReady(session: GvpSession) {
            requestAmazonToken(context, externalUrl, session)
        }

        override fun onSessionError(error: GvpException) {
            fallbackToError()
        }
    }

    class AmazonTokenRequestCallback(private val context: Context, private val externalUrl: String?) : GvpRequestListener<AmazonToken>() {

        override fun onGvpRequestSuccess(result: AmazonToken?) {
            val amazonToken = result

            Log.i(TAG, "[getAmazonToken.onGvpRequestSuccess] amazonToken[$amazonToken]")
            // A null token result is treated like a failure.
            amazonToken?.let {
                processAmazonToken(context, externalUrl, it)
            } ?: fallbackToError()
        }

        override fun onGvpRequestFailure(error: GvpException) {
            fallbackToError()
        }
    }

    private fun requestAmazonToken(context: Context, externalUrl: String?, session: GvpSession) {
        // The cast adapts the listener to the RequestListener type that executeWithListener
        // accepts.
        GVPClient.executeWithListener(GetAmazonTokenRequest(session), AmazonTokenRequestCallback(context, externalUrl) as RequestListener<GvpResponse<AmazonToken>>)
    }

    private fun processAmazonToken(context: Context, externalUrl: String?, token: AmazonToken) {
        Log.i(TAG, "[processAmazonToken] amazonToken[$token] externalUrl[$externalUrl]")
        val amazonActionType = token.getAction()
        Log.i(TAG, "[processAmazonToken] amazonActionType[$amazonActionType]")
        // ACTIVATE_ACCOUNT leads to activation, REDIRECT opens externalUrl, and every other value,
        // including AMAZON_COMMERCIAL_ACTION, shows the error dialog.
        when (amazonActionType) {
            AmazonActionType.ACTIVATE_ACCOUNT -> activateAccount(context, token, externalUrl)
            AmazonActionType.REDIRECT -> redirect(context, externalUrl)
            AmazonActionType.AMAZON_COMMERCIAL_ACTION -> fallbackToError()
            else -> {
                // missing or unhandled action type
                fallbackToError()
            }
        }
        // Cleared after every branch, even those that already cleared it through fallbackToError.
        // When activateAccount shows the dialog, the flag is therefore cleared before the user
        // taps its button.
        flowInProgress = false
    }

    private fun activateAccount(context: Context, amazonToken: AmazonToken, externalUrl: String?) {
        val amazonTokenUrl: String = amazonToken.url
        Log.i(TAG, "[activateAccount] amazonTokenUrl[$amazonTokenUrl]")
        // Without a configured activation URL the token URL is loaded; otherwise the activation dialog is shown
        var displayActivationDialog = GvpConfigManager.config.amazonHardBundleActivationUrl
        if (displayActivationDialog.isNullOrEmpty()) {
            Log.i(TAG, "[activateAccount] -> loadAmazonActivationPage with amazonTokenUrl[$amazonTokenUrl]")
            AnalyticsTracker.trackAmazonActivation(context)
            // The activation event is tracked before the token URL is handed to postSearch.
            BaseActions.postSearch(amazonTokenUrl)
        } else {
            showActivationAlert(context, displayActivationDialog)
        }
    }

    private fun redirect(context: Context, externalUrl: String?) {
        // The literal "NO_REDIRECT" skips both the analytics event and opening a URL. A null
        // externalUrl still continues, and openAmazonUrl then falls back to the redirect URL.
        if (externalUrl != "NO_REDIRECT") {
            AnalyticsTracker.trackAmazonRedirect(context)
            Log.i(TAG, "[redirect] externalUrl[$externalUrl] ")
            openAmazonUrl(context, externalUrl)
        }
    }
}
