/*
 * Shows the page at a given URL in a full-screen dialog. show adds the dialog under a fixed tag
 * and passes the URL through the "privacy_url" argument. onViewCreated wires the close button,
 * sets up the WebView and loads the URL, sending PDFs through the Google Docs viewer. onStart then
 * stretches the window to fill the screen. A loading view stays visible until the WebView reports
 * a finished page.
 */
package com.melvero.mca.go.login.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.images.LoadingView
import com.melvero.mca.go.utils.ViewUtils

class LegalTermsDialogFragment : DialogFragment() {

    companion object {
        private val TAG: String = LegalTermsDialogFragment::class.java.simpleName

        /**
         * If a fragment with TAG is already in the manager, nothing is shown. The returned
         * instance is then a fresh one that was never added or given arguments.
         */
        fun show(fragmentManager: FragmentManager, privacyUrl: String): LegalTermsDialogFragment {
            val dialog = LegalTermsDialogFragment()
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val args = Bundle()
                args.putString("privacy_url", privacyUrl)
                dialog.arguments = args
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
                dialog.show(fragmentManager, TAG)
            }
            return dialog
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_legal_terms_and_conditions, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Close dialog button
        view.findViewById<AppCompatImageView>(AppResources.ViewIds.close_dialog)
                .setOnClickListener { dismiss() }
        // Webview config
        view.findViewById<WebView>(AppResources.ViewIds.webview)?.apply {
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(webview: WebView?, url: String?) {
                    // Fires on every finished page load, so later navigations hide the loading
                    // view again.
                    ViewUtils.hide(view.findViewById<LoadingView>(AppResources.ViewIds.webview_loading))
                }
            }
        }
        // Load url; PDFs are shown through the Google Docs viewer
        arguments?.getString("privacy_url")?.let {
            when {
                // Matching ignores case, so terms.PDF is wrapped too; a blank or non-PDF value is
                // loaded unchanged.
                it.isNotBlank() && it.contains(".pdf", true) ->
                    view.findViewById<WebView>(AppResources.ViewIds.webview)
                            .loadUrl("https://docs.google.com/gview?embedded=true&url=$it")
                else -> view.findViewById<WebView>(AppResources.ViewIds.webview).loadUrl(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, when the dialog's window is shown, so MATCH_PARENT overrides
        // its default size.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
