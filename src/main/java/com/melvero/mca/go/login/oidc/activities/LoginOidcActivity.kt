/*
 * Runs a login screen built on OIDC. It shows a three-step intro that the user swipes through, an
 * optional landing pager, an optional anonymous entry, and a button that adds LoginOidcFragment to
 * the screen. The activity watches the state LiveData of LoginOidcViewModel and sends each emitted
 * state to handleState. That method removes the fragment, opens catch-up, shows PIN messages or
 * error dialogs, or reveals a welcome page. The swipe index and the welcome page's visibility are
 * saved in onSaveInstanceState and read back in onCreate. Both the welcome button and the back key
 * end in navigateToHome, which starts the next activity and finishes this one.
 */
package com.melvero.mca.go.login.oidc.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import cl.movistarplay.R
import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.catchup.activities.CatchupActivity
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.util.OrientationHelper
import com.melvero.mca.go.common.util.SwipeListener
import com.melvero.mca.go.common.widgets.buttons.DecoratorButton
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager
import com.melvero.mca.go.common.widgets.views.LoginTextSwitcher
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus
import com.melvero.mca.go.login.adapters.LoginPagerAdapter
import com.melvero.mca.go.login.fragments.LegalTermsDialogFragment
import com.melvero.mca.go.login.oidc.state.AutologinStatusEvent
import com.melvero.mca.go.login.oidc.state.BackEvent
import com.melvero.mca.go.login.oidc.state.CancelEvent
import com.melvero.mca.go.login.oidc.state.Idle
import com.melvero.mca.go.login.oidc.state.LoginOidcViewModel
import com.melvero.mca.go.login.oidc.state.OidcState
import com.melvero.mca.go.login.oidc.state.PinEntryEvent
import com.melvero.mca.go.login.oidc.state.RetryEvent
import com.melvero.mca.go.login.oidc.state.UserNameEvent
import com.melvero.mca.go.login.oidc.view.LoginOidcFragment
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.livedata.LiveDataUtils
import com.viewpagerindicator.CirclePageIndicator
import kotlinx.coroutines.launch
import org.json.JSONException
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.scope.currentScope
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * KoinComponent makes get<Context>() available here and in the companion helpers, which call it on
 * the activity passed to them.
 */
class LoginOidcActivity : AppCompatActivity(), KoinComponent {

    private val TAG = LoginOidcActivity::class.java.simpleName

    /**
     * The view model is resolved lazily from the activity's Koin scope, so the first access
     * happens in onCreate when the LiveData is observed.
     */
    private val viewModel: LoginOidcViewModel by currentScope.viewModel(this)
    /**
     * titles and subtitles are parallel arrays, and currentPosition picks the same index from
     * both; the swipe bounds keep that index between 0 and 2.
     */
    private val titles = arrayOf(R.string.login_oidc_title, R.string.login_oidc_title_second, R.string.login_oidc_title_third)
    private val subtitles = arrayOf(R.string.login_oidc_subtitle, R.string.login_oidc_subtitle_second, R.string.login_oidc_subtitle_third)

    /**
     * Holds the intro step being shown, from 0 to 2; it also selects the matching child of
     * circle_selector.
     */
    private var currentPosition = 0

    /**
     * Sent to AnalyticsTracker.trackWelcomePage when a UserNameEvent reveals the welcome page.
     */
    private var screenName: String? = null

    /**
     * Orientation is locked on every start, before the framework's onStart runs.
     */
    override fun onStart() {
        OrientationHelper.lockLandscape(this@LoginOidcActivity)
        super.onStart()
    }

    /**
     * onCreate reads back both keys written here: the swipe step, and whether the welcome page was
     * visible.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState?.putInt("state_current_position", currentPosition)
        outState?.putBoolean("state_welcome_page", ViewUtils.isVisible(findViewById<View>(ViewIds.welcome_page)))
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if there was instance state to restore
        if (savedInstanceState != null) {
            // Restored before the layout is inflated, so the refreshTitles call at the end of
            // onCreate shows the saved step rather than step 0.
            currentPosition = savedInstanceState.getInt("state_current_position")
        }

        setContentView(R.layout.activity_login_oidc)

        // The click listener set in handleState is attached to a view that no longer exists after
        // recreation. The visible page and its button listener are therefore set up again here,
        // otherwise the begin button would do nothing.
        if (savedInstanceState?.getBoolean("state_welcome_page") == true) {
            findViewById<View>(ViewIds.welcome_page).visibility = View.VISIBLE
            findViewById<DecoratorButton>(ViewIds.button_begin_register_welcome).setOnClickListener {
                navigateToHome()
            }
        }

        // The "landing" extra is the key that createLandingArgs writes; when it is missing, the
        // landing layout is left as the layout file defines it.
        val showLanding = intent.getBooleanExtra("landing", false)
        if (showLanding) {
            ViewUtils.setVisibleFlag(findViewById<View>(ViewIds.layout_activity_landing), true)
            findViewById<ButtonLayout>(ViewIds.button_activity_landing_navigate_login).let { buttonlayout ->
                buttonlayout.layoutParams.width = DeviceUtils.getScreenWidth(applicationContext) / 3
                buttonlayout.setText(R.string.landing_button_close)
                buttonlayout.setOnClickListener {
                    findViewById<View>(ViewIds.layout_activity_landing).visibility = View.GONE
                }
            }

            // A null configuration or a null URL list gives an empty array, which makes a pager
            // with no pages.
            val urls = GvpConfigManager.getGvpConfiguration()?.getLandingPageUrls() ?: emptyArray()

            findViewById<SmoothScrollViewPager>(ViewIds.viewpager_activity_landing).let { viewPager ->
                viewPager.setPagingEnabled(true)
                viewPager.adapter = LoginPagerAdapter(supportFragmentManager, urls)
                // The offscreen limit is set to the page count, so every landing page stays loaded
                // while the user swipes.
                viewPager.offscreenPageLimit = urls.size
            }

            findViewById<CirclePageIndicator>(ViewIds.indicator_activity_landing_final)
                    .apply {
                        // The indicator is bound to the same pager. Its page-change listener
                        // builds the analytics event name from the page index, for example
                        // BROWSE_LANDING_PAGE's value plus "_2" for the third page.
                        setViewPager(this@LoginOidcActivity.findViewById<SmoothScrollViewPager>(ViewIds.viewpager_activity_landing))
                        setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {}
                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                            override fun onPageSelected(position: Int) {
                                AnalyticsTracker.trackEventByType(applicationContext,
                                        PlayerEventType.BROWSE_LANDING_PAGE.value() + "_" + position)
                            }
                        })
            }
        }

        // handleState is called with this activity for each state delivered while the observer is
        // active.
        LiveDataUtils.observeFresh(viewModel.state, this, Observer { state ->
            handleState(this, state)
        })

        findViewById<LoginTextSwitcher>(ViewIds.text_title).apply {
            setFactory(LoginTextSwitcher.MidViewFactory(this))
        }
        findViewById<LoginTextSwitcher>(ViewIds.text_subtitle).apply {
            setFactory(LoginTextSwitcher.RegularViewFactory(this))
        }
        findViewById<DecoratorTextView>(ViewIds.text_terms_and_conditions).apply {
            setFormattedText(get<Context>().getString(R.string.login_oidc_terms_and_conditions))
            setOnClickListener {
                // When no privacy policy is configured, the dialog gets an empty string.
                LegalTermsDialogFragment.show(supportFragmentManager, GvpConfigManager.getPrivacyPolicy() ?: "")
            }
        }

        val channelId: Long = GvpConfigManager.getAnonymousModeRootId()
        // A root id of -1 or 0 counts as missing. In that case the anonymous button is neither
        // made visible nor given a listener, even when anonymous mode is enabled.
        val validChannelId: Boolean = !(channelId == -1L || channelId == 0L)

        if (GvpConfigManager.isAnonymousModeEnabled() && validChannelId) {
            findViewById<DecoratorButton>(ViewIds.button_login_anonymous)
                    .apply {
                        visibility = View.VISIBLE
                    }
            findViewById<DecoratorButton>(ViewIds.button_login_anonymous).setOnClickListener {
                // Anonymous sign-in runs in the view model's coroutine scope; its result comes
                // back to the activity through the state LiveData.
                viewModel.launch {
                    viewModel.signInAnonymous()
                }
            }
        }

        findViewById<DecoratorButton>(ViewIds.button_start_now).setOnClickListener {
            addLoginFragment(this)
        }

        // Swipes on the root layout move the step. A left swipe advances and a right swipe goes
        // back, within 0 to 2: at step 2 a left swipe is ignored, and at step 0 a right swipe is
        // ignored.
        findViewById<ConstraintLayout>(ViewIds.activity_view).setOnTouchListener(object : SwipeListener(this@LoginOidcActivity) {
            override fun onSwipeLeft() {
                if (currentPosition < 2) {
                    currentPosition++
                    refreshTitles()
                }
            }

            override fun onSwipeRight() {
                if (currentPosition > 0) {
                    currentPosition--
                    refreshTitles()
                }
            }
        })

        // Draws the first title, subtitle and selector state for the current, possibly restored,
        // step.
        refreshTitles()

        // The INIT global event is sent on every create, including a recreation after a
        // configuration change.
        Analytics.getInstance().sendGlobalEvent(
                AnalyticsGlobalBuilder()
                        .setEvent(AnalyticsGlobalEvent.INIT)
                        .setActivity(this)
                        .build())
    }

    /**
     * Writes the title and subtitle at currentPosition, then checks the radio child at the same
     * index. circle_selector must have at least currentPosition + 1 children, because getChildAt
     * returns null past the last child.
     */
    private fun refreshTitles() {
        findViewById<LoginTextSwitcher>(ViewIds.text_title).apply {
            setText(get<Context>().getString(titles[currentPosition]))
        }
        findViewById<LoginTextSwitcher>(ViewIds.text_subtitle).apply {
            setText(get<Context>().getString(subtitles[currentPosition]))
        }
        findViewById<RadioGroup>(ViewIds.circle_selector).apply {
            check(getChildAt(currentPosition).id)
        }
    }

    /**
     * The fragment is removed by its tag because addLoginFragment adds it without a back stack
     * entry. popBackStackImmediate then pops any entry that is on the stack and returns false if
     * there is none.
     */
    private fun popLoginFragment() {
        val loginFragment = supportFragmentManager.findFragmentByTag(LoginOidcFragment.logTag)
        if (loginFragment != null) {
            supportFragmentManager.beginTransaction().remove(loginFragment).commit()
        }
        supportFragmentManager.popBackStackImmediate()
    }

    /**
     * Back first closes a visible login fragment. Otherwise a visible welcome page leads to
     * navigateToHome, and only when neither applies does the default back behaviour run.
     */
    override fun onBackPressed() {
        val loginFragment = supportFragmentManager.findFragmentByTag(LoginOidcFragment.logTag)
        if (loginFragment != null && loginFragment.isVisible) {
            popLoginFragment()
        } else {
            if (ViewUtils.isVisible(findViewById<View>(ViewIds.welcome_page))) {
                navigateToHome()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun showPinContainer() {
        findViewById<LinearLayout>(ViewIds.linearlayout_pin_container).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * The panic-mode flag chooses the destination. finish() is called so this login screen does
     * not stay in the task behind it.
     */
    private fun navigateToHome() {
        if (GvpConfigManager.isPanicButtonActivated()) {
            startActivity(Intent(this, PanicModeActivity::class.java))
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        finish()
    }

    companion object {

        /**
         * Builds the extras for the "landing" flag read in onCreate; the caller has to put this
         * bundle into the launching intent.
         */
        fun createLandingArgs(landingPages: Boolean): Bundle {
            return Bundle().apply {
                putBoolean("landing", landingPages)
            }
        }

        /**
         * Shows a dialog with the login error title and the given message; its OK button removes
         * the login fragment.
         */
        private fun showErrorDialog(activity: LoginOidcActivity, @StringRes message: Int) {
            val errorMessage = activity.get<Context>().getString(message)
            AlertDialogHelper.showDialogWithButton(
                    activity,
                    R.string.login_error_dialog_title,
                    errorMessage,
                    R.string.dialog_button_ok,
                    DialogInterface.OnClickListener { dialog, which ->
                        activity.popLoginFragment()
                    }, false)
        }

        /**
         * Maps each OidcState to a UI action. A state of Idle removes the login fragment. Event
         * states open a screen, fill in and show views, or show a dialog.
         */
        internal fun handleState(activity: LoginOidcActivity, state: OidcState?) {
            when (state) {
                Idle -> {
                    activity
                            .popLoginFragment()
                }
                // Opens CatchupActivity and passes the anonymous root id as the "channelId" intent
                // extra.
                CancelEvent -> {
                    val bundle = Bundle()
                    val channelId = GvpConfigManager.getAnonymousModeRootId()
                    bundle.putLong("channelId", channelId)
                    activity.startActivity(Intent(activity, CatchupActivity::class.java)
                            .putExtra("channelId", channelId))
                }
                is PinEntryEvent -> {
                    // Each non-null PIN fills its own text view and shows the shared container, so
                    // both messages can appear together.
                    state.parentalPin?.let {
                        activity.findViewById<DecoratorTextView>(ViewIds.text_parental_control_pin_register_welcome).apply {
                            text = StringUtils2.formatPlaceholder(activity.get<Context>().getString(R.string.login_register_inapp_parental_control_pin_message), it)
                        }
                        activity.showPinContainer()
                        activity.findViewById<DecoratorTextView>(ViewIds.text_parental_control_pin_register_welcome).visibility = View.VISIBLE
                    }
                    state.purchasePin?.let {
                        activity.findViewById<DecoratorTextView>(ViewIds.text_purchase_pin_register_welcome).apply {
                            text = StringUtils2.formatPlaceholder(activity.get<Context>().getString(R.string.login_register_inapp_purchase_pin_message), it)
                        }
                        activity.showPinContainer()
                        activity.findViewById<DecoratorTextView>(ViewIds.text_purchase_pin_register_welcome).visibility = View.VISIBLE
                    }
                }
                is AutologinStatusEvent -> {
                    when (state.status) {
                        // When the TV service is unavailable, the dialog's button removes the
                        // login fragment and then shows the registration URL in a toast.
                        AutologinStatus.ERROR_SERVICE_TV_NOT_AVAILABLE -> {
                            ViewUtils.showDialog(
                                    activity,
                                    R.string.login_oidc_dialog_error_tv_service_not_available_title,
                                    activity.get<Context>().getString(R.string.login_register_inapp_autologin_service_error_tv_not_available),
                                    DialogInterface.OnClickListener { dialog, which ->
                                        activity.popLoginFragment()
                                        ViewUtils.showToast(activity, GvpConfigManager.getUrlRegistration())
                                    }
                            )
                        }
                        // Suspended and roaming users get their own messages; any other autologin
                        // status falls back to the generic error.
                        AutologinStatus.ERROR_USER_SUSPENDED -> {
                            showErrorDialog(activity, R.string.login_register_inapp_autologin_error_dialog_user_suspended)
                        }
                        AutologinStatus.ERROR_USER_TRYING_ROAMING -> {
                            showErrorDialog(activity, R.string.login_register_inapp_autologin_error_dialog_user_trying_to_roaming)
                        }
                        else -> {
                            showErrorDialog(activity, R.string.login_register_inapp_autologin_error_dialog_generic)
                        }
                    }
                }
                is UserNameEvent -> {
                    // Fills the welcome title with the user name and wires the begin button to
                    // navigateToHome before revealing the page. onSaveInstanceState records that
                    // page's visibility for recreation.
                    val userName = state.userName
                    AnalyticsTracker.trackWelcomePage(activity.screenName)
                    try {
                        activity.findViewById<DecoratorTextView>(ViewIds.text_title_register_welcome).apply {
                            text = StringUtils2.formatPlaceholder(activity.get<Context>().getString(R.string.login_register_inapp_welcome_title), userName)
                        }
                        activity.findViewById<DecoratorButton>(ViewIds.button_begin_register_welcome).apply {
                            setOnClickListener {
                                activity.navigateToHome()
                            }
                        }
                        activity.findViewById<View>(ViewIds.welcome_page).apply {
                            visibility = View.VISIBLE
                        }
                    } catch (e: JSONException) {
                        // Nothing to recover; the welcome page is left as it is
                    }
                }
                // RetryEvent only shows the no-connection dialog; it does not change the login
                // fragment.
                RetryEvent -> {
                    AlertDialogHelper
                            .showNoConnectionError(activity)
                }
                // BackEvent and a null state cause no change to the screen.
                BackEvent, null -> Unit
            }
        }

        /**
         * Pending transactions are run first, so a removal queued by popLoginFragment finishes
         * before the new fragment is added under the same tag. commitAllowingStateLoss lets the
         * add go through even after the activity state has been saved.
         */
        internal fun addLoginFragment(activity: LoginOidcActivity) {
            val fm = activity.supportFragmentManager
            fm.executePendingTransactions()
            fm.beginTransaction().add(R.id.content_fragment, LoginOidcFragment(), LoginOidcFragment.logTag)
                    .commitAllowingStateLoss()
        }
    }
}
