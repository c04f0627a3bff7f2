/*
 * Runs the Aura assistant screen and draws each ViewEvent from AuraViewModel's state LiveData as a
 * fragment, dialog, button animation or change to the bottom action bar. In onCreate the activity
 * lays out an interaction bar under the fragment container, waits for the first layout and then
 * plays a circular reveal from coordinates in the launching intent. Taps on the bar's buttons
 * either call the view model or post states to it, and those states come back through handleState.
 * A back stack listener and onConfigurationChanged switch between the toolbar and the Aura icon.
 * Exits go through performLogout, which either finishes at once with a slide or plays the circular
 * hide and then calls finishAura.
 */
package com.melvero.mca.go.aura.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import cl.movistarplay.R
import com.melvero.mca.go.aura.voice.AuraAnimations
import com.melvero.mca.go.aura.customviews.AuraButton
import com.melvero.mca.go.aura.customviews.AuraButtonAnimationLayout
import com.melvero.mca.go.aura.customviews.AuraIcon
import com.melvero.mca.go.aura.fragments.AuraBaseFragment
import com.melvero.mca.go.aura.fragments.AuraErrorFragment
import com.melvero.mca.go.aura.fragments.AuraHelpFragment
import com.melvero.mca.go.aura.fragments.AuraConversationFragment
import com.melvero.mca.go.aura.fragments.AuraWelcomeFragment
import com.melvero.mca.go.aura.fragments.AuraKeyboardFragment
import com.melvero.mca.go.aura.fragments.AuraReadyFragment
import com.melvero.mca.go.aura.fragments.AuraOidcFragment
import com.melvero.mca.go.aura.fragments.AuraPrivacyFragment
import com.melvero.mca.go.aura.fragments.AuraResultsFragment
import com.melvero.mca.go.aura.detail.AuraActionsDialog
import com.melvero.mca.go.aura.detail.AuraLiveDetailFragment
import com.melvero.mca.go.aura.viewmodels.AuraViewModel
import com.melvero.mca.go.aura.state.AuraAction
import com.melvero.mca.go.aura.state.RequestState
import com.melvero.mca.go.aura.state.ViewEvent
import com.melvero.mca.go.common.activities.BaseActivity
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.utils.KeyboardUtils
import com.melvero.mca.go.utils.hide
import com.melvero.mca.go.utils.makeInvisible
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.ViewUtils.isVisible
import com.melvero.mca.go.utils.ViewAnimationUtils2.fadeIn
import com.melvero.mca.go.utils.permissions.PermissionRequester
import com.melvero.mca.go.utils.show
import kotlinx.android.synthetic.main.activity_base.*
import kotlinx.android.synthetic.main.widget_aura_interactions.*
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Portrait-only screen whose view model is taken from this activity's Koin scope, so it lives as
 * long as that scope does.
 */
class AuraActivity : BaseActivity() {

    companion object {
        /**
         * Tag for the debug log of each handled state and of each permission result.
         */
        private val TAG = AuraActivity::class.java.simpleName
    }

    private val viewModel: AuraViewModel by currentScope.viewModel(this)
    private val mPermissionManager: PermissionRequester by inject()
    private var icon: AuraIcon? = null

    /**
     * Runs on every back stack change: while isPlayerActive is true it shows the toolbar instead
     * of the icon, and toolbar scrolling always follows isPlayerActive. It is added in onCreate
     * and removed in onDestroy.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        if (isPlayerActive()) {
            sendHintToUnderlayingFragment(false)
        }
        setToolbarScrollEnabled(isPlayerActive())
    }

    /**
     * Updated only when showFragment actually commits, so it names the last fragment put in, not
     * the one left after a pop; finishAura uses it.
     */
    private var currentFragment : AuraBaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // On Android 8.0 the activity is converted from translucent through reflection
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                // The private method is looked up on Activity itself, because it is declared there
                // and not on this subclass; any exception is caught and onCreate goes on.
                val method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
                method.isAccessible = true
                method.invoke(this)

            } catch (e: Exception) {
                e.message
            }
        }

        // drawer_layout and the other activity_base views are used only after this call.
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setTranslucentBars()

        // A color resource passed to getDrawable comes back as a ColorDrawable.
        drawer_layout.background = resources.getDrawable(R.color.aura_background, null)
        setToolbarScrollEnabled(false)

        // The icon is built here, so it is null until onCreate has run, and its uses go through ?.
        // or nullable extensions.
        icon = AuraIcon(this)
        collapsing_toolbar.addView(icon)

        sendHintToUnderlayingFragment(true)

        // The interactions widget is inflated into relativelayout_content; the two layout-rule
        // blocks below pin it to the bottom and put content_fragment above it, so fragments end at
        // the bar's top edge.
        View.inflate(this@AuraActivity, R.layout.widget_aura_interactions, relativelayout_content)

        val params = interaction_container.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        interaction_container.layoutParams = params

        val params2 = content_fragment.layoutParams as RelativeLayout.LayoutParams
        params2.addRule(RelativeLayout.ABOVE, R.id.interaction_container)
        content_fragment.layoutParams = params2

        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        icon?.setOnClickListener { performLogout() }
        aura_next_button.setOnClickListener {
            viewModel.run {
                // Reads the current LiveData value; if it is null, neither branch runs and the tap
                // does nothing.
                val state = state.value
                // The onboarding shows the privacy policy link when one is configured, and the
                // legal terms always.
                if (state == ViewEvent.Reload) {
                    // For example, a null or empty policy string gives TermsVisibility(false,
                    // true).
                    postState(ViewEvent.TermsVisibility(!GvpConfigManager.getAuraPrivacyPolicy().isNullOrEmpty(), true))
                } else if (state is ViewEvent.TermsVisibility || state is ViewEvent.AuthLink) {
                    // Accepting the terms completes the first use, which greets the user.
                    completeFtu()
                }
            }
        }

        button_aura.background = resources.getDrawable(R.drawable.drawable_aura_icon_bg, null)

        if (savedInstanceState == null) {
            // 1st time onCreate is called, a global layout listener is added,
            // 2nd time savedInstanceState is not null, so there's no need to start revealAnimation
            drawer_layout.makeInvisible()
            // The reveal needs drawer_layout to have a size, so it waits for the first global
            // layout; the listener removes itself, so the reveal runs once.
            val viewTreeObserver = drawer_layout.viewTreeObserver
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        startRevealAnimation()
                        drawer_layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }

                })
            }
        }
        // Null values are skipped and each non-null state goes to handleState; the observer is
        // tied to this activity's lifecycle.
        viewModel.state.observe(this, Observer { state ->
            state?.let { handleState(it) }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape hides the toolbar and the action bar; portrait brings the bar back only while
        // the player is not active.
        newConfig?.orientation?.let {
            if (it == Configuration.ORIENTATION_LANDSCAPE) {
                collapsing_toolbar.hide()
                hideRootLayout()
            } else if (!isPlayerActive()) {
                setPlayerHidden(null)
            }
        }

        setToolbarScrollEnabled(isPlayerActive())
    }

    /**
     * With an empty back stack, Back leaves Aura through the exit animation.
     */
    override fun onBackPressed() {
        supportFragmentManager?.apply {
            if (backStackEntryCount == 0) {
                performLogout()
            } else {
                popBackStack()
                // popBackStack is asynchronous, so this still reads the count from before the pop:
                // a value of 1 means the pop empties the stack, and the bar is brought back.
                if (backStackEntryCount == 1) {
                    setPlayerHidden(null)
                }
            }
        }
    }

    /**
     * Unregisters the listener added in onCreate and drops the state observers.
     */
    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        viewModel.state.removeObservers(this)
    }

    /**
     * Hides the Aura menu item while on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu?.findItem(R.id.item_aura)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun usesDrawerNavigation(): Boolean {
        return false
    }

    /**
     * setStyle comes before show because DialogFragment reads the style when it builds the dialog;
     * the action bar is then hidden behind the full-screen dialog.
     */
    private fun showDialog(fragment: DialogFragment, tag: String) {
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreenWithAnimation)
        fragment.show(supportFragmentManager.beginTransaction(), tag)
        hideRootLayout()
    }

    /**
     * Enables or disables the three bar containers together; the DownloadRequest branch uses this
     * for its timed lockout.
     */
    private fun setButtonsEnabled(flag: Boolean) {
        val buttons = listOf<ViewGroup>(linear_button_help, linear_button_keyboard, button_aura)
        buttons.forEach { it.isEnabled = flag }
    }

    /**
     * Outside Android 8.0, the hide uses the same intent coordinates and radius as the reveal and
     * passes two callbacks: one plays the icon's reverse animation and the other calls finishAura.
     */
    private fun performLogout() {
        KeyboardUtils.hideKeyboard(this)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            finish()
            overridePendingTransition(R.anim.nothing, R.anim.translate_slide_down)
        } else {
            AuraAnimations.circularHide(drawer_layout, intX, intY, intRadius, false,
                { icon?.let { AuraButtonAnimationLayout.playAuraToCrossReverse(it) } },
                { finishAura() })
        }
    }

    /**
     * The getters read the launching intent on each access; a missing extra reads as 0.
     */
    private val intX: Int
        get() = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_X", 0)

    private val intY: Int
        get() = intent.getIntExtra("EXTRA_CIRCULAR_REVEAL_Y", 0)

    private val intRadius: Int
        get() = intent.getIntExtra("EXTRA_RADIUS", 0)

    // Interactions
    private fun setPlayerHidden(startDelayed: Boolean?) {
        sendHintToUnderlayingFragment(true)

        val isTablet = if (startDelayed != null) {
            startDelayed
        } else {
            !mPermissionManager.hasRecordAudioPermission
        }
        setKeyboardSelected(isTablet)

        // Listeners are set again on every call and replace the previous ones. Without the audio
        // permission it is asked for first.
        button_aura.setOnClickListener {
            if (mPermissionManager.hasRecordAudioPermission) viewModel.handleSpeechToggle() else requestAudioPermission()
        }

        // Resets icmView so that the next permission denial posts Cancel again, and opens the
        // keyboard screen unless a TypeRequest is in progress.
        linear_button_keyboard.setOnClickListener {
            viewModel.run {
                icmView = false
                if (state.value !is ViewEvent.TypeRequest) {
                    mAuraSpeechManager.stop()
                    showKeyboard()
                }
            }
        }

        // Resetting icmView here also lets the next denial post Cancel again; Help is posted only
        // when not in TypeRequest and not already in Help, so repeated taps post nothing.
        linear_button_help.setOnClickListener {
            viewModel.run {
                mAuraSpeechManager.stop()
                icmView = false
                if (state.value !is ViewEvent.TypeRequest && state.value != ViewEvent.Help) {
                    postState(ViewEvent.Help)
                }
            }
        }
        // The fade runs only when the bar is hidden, so a visible bar is not animated again.
        if (!isVisible(aura_actions)) {
            aura_actions.fadeIn()
        }
    }

    /**
     * Always shows the collapsing toolbar, which undoes the landscape hide, and passes show to the
     * icon and its negation to the toolbar.
     */
    fun sendHintToUnderlayingFragment(show : Boolean){
        collapsing_toolbar.show()
        ViewUtils.setVisibleFlag(icon, show)
        ViewUtils.setVisibleFlag(toolbar, !show)
    }

    /**
     * Hides only the bottom action bar; the fragment and the toolbar are left as they are.
     */
    fun hideRootLayout(){
        aura_actions.hide()
    }

    private fun setKeyboardSelected(isTablet: Boolean) {
        setButtonIcon(button_keyboard, isTablet, R.drawable.ic_aura_keyboard_selected, R.drawable.ic_aura_keyboard)
    }

    private fun setHelpSelected(isTable: Boolean) {
        setButtonIcon(button_help, isTable, R.drawable.ic_aura_alfred_selected, R.drawable.ic_aura_alfred)
    }

    /**
     * Picks the selected or default drawable from the flag and sets it on the image.
     */
    private fun setButtonIcon(buttonView: ImageView, isSelected: Boolean, @DrawableRes resSelected: Int, @DrawableRes resDefault: Int) {
        buttonView.setImageDrawable(resources.getDrawable(if (isSelected) {
            resSelected
        } else {
            resDefault
        }, null));
    }

    // Fragments
    private fun showFragment(fragment: AuraBaseFragment, tag: String, fromRight: Boolean) {
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            currentFragment = fragment
            val transaction = supportFragmentManager.beginTransaction()
            if (fromRight) {
                transaction.setCustomAnimations(R.anim.slide_enter_right, R.anim.slide_exit_left)
            }

            transaction.replace(R.id.content_fragment, fragment as Fragment, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Reveals drawer_layout from the intent coordinates, and the callback plays the icon's
     * animation to the cross.
     */
    private fun startRevealAnimation() {
        AuraAnimations.circularReveal(drawer_layout, intX, intY, intRadius) {
            icon?.let { AuraButtonAnimationLayout.playAuraToCross(it) }
        }
    }

    /**
     * Maps each ViewEvent to a fragment or dialog, button animations and the bar's state; events
     * without a branch are ignored.
     */
    private fun handleState(state: ViewEvent) {
        Log.d(TAG, state.toString())
        // The keyboard is hidden on every state; showKeyboard forces it open again.
        KeyboardUtils.hideKeyboard(this)
        when (state) {
            // Start of onboarding: welcome screen, next button and icon.
            ViewEvent.Reload -> {
                showFragment(AuraWelcomeFragment(), AuraWelcomeFragment.TAG, false)
                aura_next_button.show()
                icon.show()
            }
            is ViewEvent.TermsVisibility -> {
                // The terms screen is the only one that slides in from the right.
                showFragment(AuraPrivacyFragment(), AuraPrivacyFragment.TAG, true)
                aura_next_button.show()
            }
            is ViewEvent.AuthLink -> {
                showFragment(AuraOidcFragment(), AuraOidcFragment.tag, false)
            }
            is ViewEvent.AuraRequest -> {
                // Hiding the next button ends the onboarding controls once a conversation starts.
                val reason = state.request
                showFragment(AuraConversationFragment(), AuraConversationFragment.tag, false)
                aura_next_button.hide()
                val auraButton: AuraButton = button_aura
                when (reason) {
                    // With Cancel (no permission), the button keeps its current animation.
                    AuraAction.Cancel -> {
                        // do nothing
                    }
                    else -> {
                        // The Lottie view is reset to the AURATOMIC composition at progress 0
                        // before it plays to the mic from the middle; if that composition is
                        // missing, the current one is kept.
                        val lottieAnimatedIcon = auraButton.animationView
                        lottieAnimatedIcon?.let {
                            it.cancelAnimation()
                            AuraAnimations.getAnimation(AuraAnimations.AnimationKey.AURATOMIC)?.let { composition ->
                                it.setComposition(composition)
                            }
                            it.progress = 0.0f
                        }
                        AuraButtonAnimationLayout.playAuraToMicFromMid(auraButton)
                    }
                }

                // Dismiss (the first greeting) enables the button regardless of permission. Other
                // requests enable it only when audio permission is granted.
                auraButton.setAuraEnabled(when (reason) {
                    // For example, Cancel without permission gives a disabled button and
                    // setPlayerHidden(null), which marks the keyboard as selected; Dismiss gives
                    // an enabled button and setPlayerHidden(false), which leaves it unselected.
                    AuraAction.Dismiss -> true
                    else -> mPermissionManager.hasRecordAudioPermission
                })
                setPlayerHidden(when (reason) {
                    AuraAction.Dismiss -> false
                    else -> null
                })
                setHelpSelected(false)
            }
            is ViewEvent.TypeRequest -> {
                // Idle and Pending play the listening animation, and every other status plays the
                // thinking animation.
                val status = state.type
                showFragment(AuraReadyFragment(), AuraReadyFragment.TAG, false)
                val auraButton: AuraButton? = button_aura
                auraButton?.run {
                    setAuraEnabled(true)
                    // The button is activated only when it is inactive, so a processing update
                    // does not activate it a second time.
                    if (!auraActive) {
                        AuraButtonAnimationLayout.playMicToAura(this)
                    }
                    when (status) {
                        RequestState.Idle, RequestState.Pending -> AuraButtonAnimationLayout.playListening(this)
                        else -> AuraButtonAnimationLayout.playThinking(this)
                    }
                }
                setPlayerHidden(null)
                setHelpSelected(false)
            }
            is ViewEvent.DownloadRequest -> {
                // The error screen deactivates the button only if it is active.
                showFragment(AuraErrorFragment(), AuraErrorFragment.tag, false)
                val layout: AuraButtonAnimationLayout? = button_aura
                if (layout != null && layout.auraActive) {
                    AuraButtonAnimationLayout.playAuraToMic(layout)
                }
                setPlayerHidden(null)
                setHelpSelected(false)
                // Buttons stay disabled for 2400 ms while the error is shown. The Handler posts
                // on the main thread's looper because handleState runs from the LiveData observer.
                setButtonsEnabled(false)

                Handler().postDelayed({
                    setButtonsEnabled(true)
                }, 2400)
            }
            is ViewEvent.ItemSelected -> {
                // Both item events open full-screen dialogs through showDialog, which also hides
                // the bar.
                showDialog(AuraActionsDialog(), AuraActionsDialog.TAG)
            }
            is ViewEvent.ItemClicked -> {
                showDialog(AuraLiveDetailFragment(), AuraLiveDetailFragment.getTag())
            }
            is ViewEvent.MessageExchange -> {
                showFragment(AuraResultsFragment(), AuraResultsFragment.TAG, false)
                // Unlike the other states, a result deactivates the button without checking
                // auraActive.
                AuraButtonAnimationLayout.playAuraToMic(button_aura)
                icon.show()
                // An answer without results data hides the action bar. Every other answer shows it.
                if (state.customData == null) {
                    hideRootLayout()
                } else {
                    setPlayerHidden(null)
                }
            }
            is ViewEvent.PrivacyLink -> {
                // Opens the privacy URL in whatever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(state.privacyUrl)))
            }
            // Back only restores the bar; the fragment stays.
            ViewEvent.Back -> {
                setPlayerHidden(null)
            }
            // Help deactivates the button if it is active, marks help as selected and clears the
            // keyboard selection.
            ViewEvent.Help -> {
                showFragment(AuraHelpFragment(), AuraHelpFragment.TAG, false)
                setPlayerHidden(null)
                if (button_aura.auraActive) {
                    AuraButtonAnimationLayout.playAuraToMic(button_aura)
                }

                setHelpSelected(true)
                setKeyboardSelected(false)
            }
            // Close leaves Aura the same way as the icon or Back on an empty stack.
            ViewEvent.Close -> {
                performLogout()
            }
            else -> {}
        }
    }

    /**
     * A grant starts speech at once. For example, a first denial posts AuraRequest(Cancel), which
     * handleState draws as a disabled button with the keyboard selected; a second denial before
     * any reset posts nothing.
     */
    private fun requestAudioPermission() {
        // icmView makes a denial show the no-permission request (Cancel) only once, until a
        // keyboard or help tap resets it to false.
        mPermissionManager.requestRecordAudioPermission(this) { gotIt ->
            Log.d(TAG, "[requestAudioPermission] result: $gotIt")
            if (gotIt) {
                viewModel.handleSpeechToggle()
            } else if (!viewModel.icmView) {
                viewModel.icmView = true
                viewModel.postState(ViewEvent.AuraRequest(AuraAction.Cancel))
            }
        }
    }

    /**
     * Called from the keyboard tap, after which the soft input is forced open and the keyboard
     * icon is marked as selected.
     */
    private fun showKeyboard() {
        showFragment(AuraKeyboardFragment(), AuraKeyboardFragment.TAG, false)
        hideRootLayout()
        if (button_aura.auraActive) {
            AuraButtonAnimationLayout.playAuraToMic(button_aura)
        }

        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
        }

        setHelpSelected(false)
        setKeyboardSelected(true)
    }

    /**
     * The end of the non-8.0 exit: clears the background, hides the icon, the current fragment's
     * root layout and the bar, and then finishes without overriding the transition.
     */
    private fun finishAura() {
        currentFragment?.hideRootLayout()
        drawer_layout.background = null
        icon.hide()
        hideRootLayout()
        finish()
    }

}
