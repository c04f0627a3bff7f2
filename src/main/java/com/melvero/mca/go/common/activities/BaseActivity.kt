/*
 * Shared base for the app's screens: it builds the toolbar, navigation drawer, search view and
 * cast menu items, and hosts detail and player fragments in one content container whose back stack
 * entries are named after DrawerSection values. Navigation arrives mostly as EventBus events,
 * delivered on the main thread only between onResume and onPause, and most handlers first call
 * prepareForNavigation, which closes any running player. Session state is checked on each resume,
 * and a static counter of resumed activities decides whether a token renewal and an EPG sync are
 * needed. Download track choices, calendar reminders and player starts wait on dialogs or
 * permission results, using pending fields that the callbacks read back.
 */
package com.melvero.mca.go.common.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cl.movistarplay.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.melvero.mca.go.acceptance.AcceptanceDialog
import com.melvero.mca.go.amazon.AmazonActivationFragment
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.analytics.Analytics as AppComponents
import com.melvero.mca.go.aura.activities.AuraActivity
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.actions.SelectSubtitleAndAudioEvent as DownloadAudiosAndSubtitlesEvent
import com.melvero.mca.go.actions.SelectAudioEvent as DownloadAudiosEvent
import com.melvero.mca.go.bus.actions.DownloadSizeErrorEvent
import com.melvero.mca.go.actions.SelectSubtitleEvent as DownloadSubtitlesEvent
import com.melvero.mca.go.bus.actions.DownloadWifiErrorEvent
import com.melvero.mca.go.actions.DrawerActions
import com.melvero.mca.go.actions.RenewLicenceErrorEvent as LicenceRenewErrorEvent
import com.melvero.mca.go.bus.actions.StoragePermissionErrorEvent
import com.melvero.mca.go.events.BannerEvent
import com.melvero.mca.go.bus.events.CalendarReminderEvent
import com.melvero.mca.go.events.ChannelContentsEvent
import com.melvero.mca.go.events.ChannelEvent
import com.melvero.mca.go.events.ItaasScheduleEvent
import com.melvero.mca.go.events.ChannelPairEvent
import com.melvero.mca.go.bus.events.D2pReloadCatalogEvent
import com.melvero.mca.go.events.DialogEvent
import com.melvero.mca.go.events.ErrorEvent
import com.melvero.mca.go.events.ExitEvent
import com.melvero.mca.go.events.HomeEvent
import com.melvero.mca.go.events.LiveScheduleEvent
import com.melvero.mca.go.events.LoadAmazonActivationPage
import com.melvero.mca.go.events.LoadSubscriptionDetailEvent
import com.melvero.mca.go.events.LogoutEvent
import com.melvero.mca.go.events.MessageEvent
import com.melvero.mca.go.events.MovieEvent
import com.melvero.mca.go.events.NetworkEvent
import com.melvero.mca.go.events.PlaybackEvent
import com.melvero.mca.go.events.ProductEvent
import com.melvero.mca.go.events.RefreshEvent
import com.melvero.mca.go.events.ResultEvent
import com.melvero.mca.go.events.SearchEvent
import com.melvero.mca.go.bus.events.ToolbarVisibilityEvent
import com.melvero.mca.go.channels.ChannelCatalog
import com.melvero.mca.go.catchup.activities.CatchupActivity
import com.melvero.mca.go.channelhome.activities.ChannelHomeActivity
import com.melvero.mca.go.common.activities.fragments.RefreshableFragment
import com.melvero.mca.go.common.config.AppConfiguration
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.ChromeCastConfiguration
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.NavigationExtras
import com.melvero.mca.go.common.drawer.generator.DrawerItemListener
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.common.drawer.generator.NavigationDrawerFragment
import com.melvero.mca.go.common.drawer.items.DrawerItem
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.common.util.PreferenceUtils
import com.melvero.mca.go.common.toolbar.ToolbarBuilder
import com.melvero.mca.go.common.widgets.search.DecoratedSearchView
import com.melvero.mca.go.data.download.DownloadManager
import com.melvero.mca.go.data.download.DrmDownloader
import com.melvero.mca.go.externalurl.ChannelUrlLauncher
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.di2.VodDetailModule
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.oidc.activities.LogoutOidcActivity
import com.melvero.mca.go.notifications.NotificationIntentHandler
import com.melvero.mca.go.notifications.calendar.CalendarEventCreator
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.player.cast.events.CastPlayingEvent
import com.melvero.mca.go.player.cast.events.OnCastErrorEvent
import com.melvero.mca.go.player.cast.events.OnCastStateChangedEvent
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.player.fragments.BasePlayerFragment
import com.melvero.mca.go.player.fragments.live.LivePlayerFragment
import com.melvero.mca.go.player.fragments.playback.VodPlayerFragment
import com.melvero.mca.go.preferences.activities.PayTVPreferenceActivity
import com.melvero.mca.go.search.activities.SearchActivity
import com.melvero.mca.go.search.adapter.SearchSuggestionAdapter
import com.melvero.mca.go.search.suggestions.SearchHistoryRepository
import com.melvero.mca.go.send2tv.listeners.Send2TVConfiguration
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.send2tv.player.Send2TVPlayerContent
import com.melvero.mca.go.send2tv.showSend2TVDialog
import com.melvero.mca.go.send2tv.view.isAtv
import com.melvero.mca.go.send2tv.view.isLive
import com.melvero.mca.go.send2tv.view.isVoD
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerViewModel
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerWrapper
import com.melvero.mca.go.send2tv.view.pairer.Send2TVButtonWrapper
import com.melvero.mca.go.send2tv.view.pairer.Send2TVPairerViewModel
import com.melvero.mca.go.share.ShareHelper
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.thematic.activities.ThematicActivity
import com.melvero.mca.go.thematic.models.ThematicExtras
import com.melvero.mca.go.utils.KeyboardUtils as KeyboardHelper
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.network.ConnectionStatus
import com.melvero.mca.go.utils.permissions.PermissionRequester
import com.melvero.mca.go.vod.detail.DetailFragment
import com.melvero.mca.go.vod.detail.LiveDetailFragment
import com.melvero.mca.go.vod.detail.SubscriptionDetailFragment
import com.melvero.mca.go.vod.detail.VoDDetailFragment
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.cache.EpgManager
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.EventType
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.gvpclient.model.type.ProductType
import com.melvero.mca.gvpclient.model.type.TransparentProviderType
import com.melvero.mca.gvpclient.request.recsearch.AutocompleteRequest
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.util.ChannelIdParser

import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask
import java.util.WeakHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base for activities, this activity always has the navigation drawer
 */
abstract class BaseActivity : AppCompatActivity(), DrawerItemListener, GvpSessionListener {
    /**
     * Set in onCreateOptionsMenu and null until the menu is inflated. showSearchBar and
     * restoreMenuItems dereference the search item and view with !!, so they must only run after
     * the menu exists.
     */
    internal var searchMenuItem: MenuItem? = null
    internal var clearSearchImage: ImageView? = null
    /**
     * Found in onCreate. onBackPressed, setDrawerLockedForPlayer, prepareForNavigation and the
     * toolbar-visibility handler all use it with !!, so none of them may run before onCreate.
     */
    internal var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Each instance owns one timer thread. onPause and onResume queue the delayed changes to the
     * shared runningActivities counter on it, and onDestroy queues its cancellation.
     */
    private var timer: Timer = Timer()
    /**
     * Live-play request parked while the bluetooth admin permission is asked. playLive fills this
     * and the two track fields below, and onLiveBluetoothPermissionResult reads them back
     * unchanged.
     */
    private var pendingChannelId: Long = 0
    var pendingTrackId: String? = null
    var pendingUxReference: String? = null
    /**
     * VoD request parked by playVoD during the permission request. onBluetoothPermissionResult
     * replays it with !!, so playVoD must set it before asking for the permission.
     */
    private var pendingVodItem: ContentItem? = null
    private var pendingMediaType: MediaType? = null
    var pendingVodTrackId: String? = null
    var pendingVodUxReference: String? = null
    /**
     * The track-selection dialog now on screen and the download it belongs to.
     * dismissPendingDialog closes the dialog and cancels that download, and the apply and cancel
     * callbacks clear both once the user answers.
     */
    private var pendingDialog: AlertDialog? = null
    private var pendingDownloadItem: ContentItem? = null
    /**
     * Content fragment that lay under the VoD player when the player opened. dismissPlayerFragment
     * refreshes it if it is a RefreshableFragment, and then clears this field.
     */
    private var previousFragment: Fragment? = null
    /**
     * Kept across the read and write calendar permission requests, so that
     * scheduleCalendarReminder can still reach the event after both grants come back.
     */
    private var pendingCalendarReminder: CalendarReminderEvent? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var appBarLayout: AppBarLayout? = null
    internal var send2TVButton: Send2TVButtonWrapper? = null
    private var miniPlayerWrapper: Send2TVMiniPlayerWrapper? = null
    private var auraMenuItem: MenuItem? = null
    @JvmField protected var fragmentManager: FragmentManager? = null
    protected var toolbar: Toolbar? = null
    protected var toolbarTitleView: TextView? = null
    protected var toolbarImage: ImageView? = null
    /**
     * Non-null exactly while a player fragment is attached. isPlayerActive, the back handling and
     * the window inset listener key off this field, not off playerActive.
     */
    protected var currentPlayerFragment: BasePlayerFragment? = null
    protected var playerActive: Boolean = false
    var searchView: DecoratedSearchView? = null
    /**
     * Only set when live OTT is enabled. While it is null, live-play analytics and calendar
     * reminders skip their channel lookups.
     */
    protected var gvpDatabase: EpgDatabase? = null
    protected var isPortrait: Boolean = false
    protected var isTablet: Boolean = false
    var navigationDrawerFragment: NavigationDrawerFragment? = null
    protected var analytics: FirebaseAnalytics? = null

    var send2TVMiniPlayerViewModel: Send2TVMiniPlayerViewModel? = null

    @JvmField protected var searchEnabled: Boolean = false
    protected var activityAlive: Boolean = false
    @JvmField protected var isPaused: Boolean = false
    @JvmField protected var playerPending: Boolean = false
    /**
     * Stops sendRenewTokenRequest from sending a second renewal while one is outstanding. Nothing
     * but onPause resets it, so at most one renewal goes out per resume.
     */
    private var renewTokenPending: Boolean = false
    /**
     * Copied into the old player's isRecreating just before that player is dismissed. A player
     * replaced while hidden can then tell this apart from a plain close.
     */
    private var playerHidden: Boolean = false
    /**
     * Stays -1 until playLive stores a request's timestamp while it waits for the bluetooth
     * permission. The deferred live start and onCastPlaying both pass on whatever value is here.
     */
    internal var currentTimestampMs: Long = -1

    /**
     * Disposed in onDestroy.
     */
    private var disposables = CompositeDisposable()

    /**
     * Reads the new top entry on every back stack change. Entry names must be DrawerSection names,
     * because valueOf throws on any other string. buildFragmentTransaction uses the fragment tag
     * as that name, so callers may only pass DrawerSection names as tags.
     */
    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {

        private fun showTopBackStackEntry() {
            val backStackEntry = getTopBackStackEntry()
            if (backStackEntry != null) {
                val section = DrawerSection.valueOf(backStackEntry.name!!)
                val title = backStackEntry.breadCrumbTitle.toString()

                // Only these six sections are reported to analytics. Detail, player and other
                // entries still update the toolbar and menu below.
                if (section == DrawerSection.HOME
                        || section == DrawerSection.TV_GUIDE
                        || section == DrawerSection.MY_TV
                        || section == DrawerSection.THEMATIC
                        || section == DrawerSection.CATCHUP
                        || section == DrawerSection.SEARCH) {

                    AnalyticsTracker.trackDrawerEvent(applicationContext, section, title)

                }

                // The title is the breadcrumb title that buildFragmentTransaction stored for this
                // entry.
                updateToolbar(title)
                // Rebuilds the menu, so that onCreateOptionsMenu checks isSearchScreen and the
                // send2TV conditions again against the new top entry.
                invalidateOptionsMenu()
            }
        }

        override fun onBackStackChanged() {
            showTopBackStackEntry()
        }

    }

    /**
     * Observes the app-wide network status between onResume and onPause. The first-delivery flag
     * belongs to this activity instance, so only its very first delivery counts as the starting
     * state. Later deliveries count as changes, including the current value that LiveData delivers
     * again when observation restarts after a resume.
     */
    private val networkObserver: Observer<ConnectionStatus> = object : Observer<ConnectionStatus> {
        private var firstNetworkReceive = true

        override fun onChanged(connectionStatus: ConnectionStatus?) {
            val isConnected = connectionStatus === ConnectionStatus.Connected
            val currentNetwork = NetworkUtils.getActiveNetworkInfo(applicationContext)
            updateConnectionState(currentNetwork)
            // A token renewal is asked only on a later delivery that reports a connection. For
            // example, a first delivery of Connected sends no renewal, while Disconnected followed
            // by Connected sends one.
            sendNetworkEvents(this@BaseActivity, !firstNetworkReceive && isConnected, currentNetwork)

            refreshMiniPlayerState()

            // Closes the drawer and rebuilds its items, so they follow the new connection and
            // offline state.
            if (navigationDrawerFragment != null) {
                closeDrawer()
                navigationDrawerFragment!!.reloadDrawer()
            }
            invalidateOptionsMenu()

            // showOfflineDialog does nothing on a connected network, so on a connected network
            // this call has no effect.
            showOfflineDialog(getString(R.string.downloads_no_network_alert_title),
                    getString(R.string.downloads_no_network_alert_message))

            firstNetworkReceive = false
        }

    }

    /**
     * True only with no network and with offline mode enabled or D2P active. With any network it
     * is false.
     */
    protected val isOfflineMode: Boolean
        get() = !NetworkUtils.isNetworkConnected(this@BaseActivity.applicationContext) && shouldShowOfflineDialog()

    //Injections
    private val downloadManager: Lazy<DownloadManager> = org.koin.java.KoinJavaComponent.inject(DownloadManager::class.java)
    /**
     * These Koin lazy properties are resolved the first time their value is read, not when the
     * activity is constructed.
     */
    private val send2TVConfiguration: Lazy<Send2TVConfiguration> = org.koin.java.KoinJavaComponent.inject(Send2TVConfiguration::class.java)
    private val send2TVPlay: Lazy<Send2TVPlay> = org.koin.java.KoinJavaComponent.inject(Send2TVPlay::class.java)

    private val permissionManager: Lazy<PermissionRequester> = org.koin.java.KoinJavaComponent.inject(PermissionRequester::class.java)

    override fun attachBaseContext(newBase: Context) {
        // The activity attaches to the context the framework passes in, not the application's.
        super.attachBaseContext(newBase)
    }

    /**
     * Order matters here: the layout is set before any view lookup, the drawer fragment and toggle
     * need the toolbar found first, and the session and DRM work starts only after the shared
     * connection flag is seeded.
     */
    @SuppressLint("InflateParams", "NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Disable Autofill
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Excludes the whole view tree from autofill on API 27 and above. Older versions skip
            // this step.
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        analytics = FirebaseAnalytics.getInstance(this)

        // isPortrait is taken once here and then kept current by onConfigurationChanged.
        isTablet = DeviceUtils.isTablet(this)
        val currentOrientation = resources.configuration.orientation
        isPortrait = currentOrientation == Configuration.ORIENTATION_PORTRAIT

        // Tablets follow the sensor in every orientation. Phones keep whatever orientation is
        // requested elsewhere.
        if (isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }

        // The time is passed in seconds, not milliseconds, together with a fixed zone id. EPG
        // offsets therefore follow that zone whatever zone the device uses.
        EpgManager.updateTimeZoneOffset("Chile/Continental", System.currentTimeMillis() / 1000)

        setContentView(R.layout.activity_base)

        fragmentManager = supportFragmentManager
        // Registered here and removed in onDestroy, so only a live activity reacts to back stack
        // changes.
        fragmentManager!!.addOnBackStackChangedListener(backStackListener)

        activityAlive = true
        playerActive = false

        if (GvpConfigManager.isLiveOttEnabled()) {
            // EPG database handle shared through EpgManager. onDestroy releases its provider
            // client.
            gvpDatabase = EpgManager.getInstance(applicationContext).getDatabase()
        }

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        clearSearchImage = findViewById<ImageView>(R.id.image_clear_search)
        toolbarTitleView = findViewById<TextView>(R.id.title_toolbar)
        toolbarImage = findViewById<ImageView>(R.id.image_toolbar)

        collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)

        // The bottom margin takes the system bar inset unless a player is shown on a phone. With a
        // 48 px navigation bar, a phone with a player gets margin 0, while a tablet with a player,
        // or any device without one, gets 48. The right inset always applies.
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout!!)  // Apply window insets as margins
        { _, windowInsets ->
            val bottomInset = if (isPlayerActive() && isTablet || !isPlayerActive()) windowInsets.systemWindowInsetBottom else 0
            val coordinatorParams = coordinatorLayout!!.layoutParams as ViewGroup.MarginLayoutParams
            coordinatorParams.bottomMargin = bottomInset
            coordinatorParams.rightMargin = windowInsets.systemWindowInsetRight
            coordinatorLayout!!.layoutParams = coordinatorParams
            windowInsets.consumeStableInsets()
        }

        // The toolbar starts as scroll plus enter-always, so it hides on scroll and comes back on
        // any upward scroll.
        setToolbarScrollEnabled(true)

        ToolbarBuilder().withActivity(this).build().apply()

        // The field is null in every new instance, so a recreated activity also puts a fresh
        // drawer fragment into the container.
        if (navigationDrawerFragment == null) {
            navigationDrawerFragment = NavigationDrawerFragment()
            navigationDrawerFragment!!.arguments = Bundle()

            // Set up the drawer.
            fragmentManager!!
                    .beginTransaction()
                    .replace(R.id.navigation_drawer, navigationDrawerFragment!!)
                    .commit()
        }

        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        // When the drawer indicator is turned off, BackClickListener handles taps on the toolbar's
        // back arrow.
        drawerToggle = BaseActivityDrawerToggle(this, this, drawerLayout!!, toolbar!!)
        drawerToggle!!.toolbarNavigationClickListener = BackClickListener(this)
        drawerLayout!!.addDrawerListener(drawerToggle!!)
        drawerToggle!!.isDrawerIndicatorEnabled = true
        drawerToggle!!.syncState()

        // A stored refresh state of -1 starts a user lookup, whose result goes to
        // UserTypeCallback.
        if (-1 == AppPreferences.getContentRefreshState(this)) {

            val userUseCase = AppComponents.getUserUseCase()
            userUseCase.execute(UserTypeCallback(this))

        }

        // In panic mode the drawer is locked closed from the start, and prepareForNavigation never
        // unlocks it.
        if (GvpConfigManager.isPanicButtonActivated()) {
            setDrawerLockedForPlayer()
        }

        // Network
        isConnected = NetworkUtils.isConnected(NetworkUtils.getActiveNetworkInfo(this))
        // Seeds the shared connection flag and device id before the network observer first runs in
        // onResume.
        deviceIdentifier = GvpConfigManager.getDeviceInfo()?.deviceId

        // gvpInitialized is static, so only the first activity created in the process starts DRM
        // initialisation. Tests can reset the flag.
        if (!gvpInitialized) {
            gvpInitialized = true
            GVPClient.runTask(DrmInitLoader(this, this), ConnectionLoadCallback(this, this))
        }
        // Asks for a session only when a network is connected.
        requestSession()
    }

    /**
     * Creates the mini-player view model and its wrapper once per instance. ViewModelProviders
     * returns the same model across configuration changes, and later calls do nothing while the
     * field is set. onResume calls it, so code that runs after the first resume can use the model
     * with !!.
     */
    private fun openAgeRatingPreferences() {
        if (send2TVMiniPlayerViewModel == null) {
            send2TVMiniPlayerViewModel = ViewModelProviders.of(this).get(Send2TVMiniPlayerViewModel::class.java)
            miniPlayerWrapper = Send2TVMiniPlayerWrapper(send2TVMiniPlayerViewModel!!, this)
        }
    }

    /**
     * Closes only the start-edge drawer, and does nothing before onCreate has found the layout.
     */
    private fun closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout?.closeDrawer(Gravity.START)
        }
    }

    /**
     * Only isPortrait is refreshed. This runs only for changes the activity is declared to handle
     * itself; other changes recreate the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isPortrait = DeviceUtils.isPortrait(this)
    }

    /**
     * Request code 0 is the one the aura item starts with, so returning from it lets the mini
     * player show again unless a player is on screen. Code 3 forwards non-null result data to
     * ShareHelper. Code 343 with RESULT_OK logs out to the splash screen. All other codes go to
     * super, which passes them on to fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                send2TVMiniPlayerViewModel!!.canShowMiniplayer = (!isPlayerActive())
            }
            3 -> {
                if (data != null) {
                    ShareHelper.sendCustomizedIntent(this, data)
                }
            }
            343 -> {
                if (resultCode == Activity.RESULT_OK) {
                    logoutAndSplash()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Any pending track dialog is closed first, which cancels its download. After that only the
     * first matching case acts: an open search is cleared, an open drawer is closed, a player is
     * closed, the top detail page is popped, or the activity finishes.
     */
    override fun onBackPressed() {
        dismissPendingDialog()
        if (isSearchOpen()) {
            // Clean search and close keyboard
            searchView!!.clearQuery()
            KeyboardHelper.hideKeyboard(this, searchView!!)
        } else if (drawerLayout!!.isDrawerOpen(Gravity.START)) {
            closeDrawer()
        } else if (isPlayerActive()) {
            // The player is still the current fragment here, so prepareForNavigation pops its back
            // stack entry and restores the toolbar. The mini player is then allowed again.
            currentPlayerFragment!!.close()
            prepareForNavigation()
            setAppBarExpanded(true)
            send2TVMiniPlayerViewModel!!.canShowMiniplayer = (true)
        } else if (isVodDetailOnTop()) {
            // The pop is immediate, so the next isVodDetailOnTop check already sees the entry
            // beneath it.
            fragmentManager!!.popBackStackImmediate()
            hideContentFragment()
            if (isVodDetailOnTop()) {
                val currentBackstackEntry = getTopBackStackEntry()
                // The next detail page keeps its own breadcrumb title. If that entry has gone, the
                // selected drawer item's name is used.
                val title = if (currentBackstackEntry != null) currentBackstackEntry.breadCrumbTitle.toString() else NavigationDrawerFragment.getSelectedItemName()
                updateTitleAndClose(title, true)
            } else {
                // No detail page is left, so the subclass hook runs.
                onContentCleared()
            }
            setAppBarExpanded(true)
        } else {
            // Any root screen other than home opens the HOME section before finishing, so back
            // lands on home. Panic mode and HomeActivity itself just finish.
            if (this !is HomeActivity && !GvpConfigManager.isPanicButtonActivated()) {
                DrawerActions.openSection(DrawerSection.HOME)
            }
            finish()
        }
    }

    /**
     * onHiddenChanged is called directly, so the fragment is told it is hidden without any
     * transaction hiding it.
     */
    protected fun hideContentFragment() {
        val contentFragment = fragmentManager!!.findFragmentById(R.id.content_fragment)
        if (contentFragment != null) {
            contentFragment.onHiddenChanged(true)
        }
    }

    /**
     * Unregistering stops all EventBus events posted while paused from reaching this activity.
     */
    override fun onPause() {
        super.onPause()
        dismissPendingDialog()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        isPaused = true
        // The decrement runs 2000 ms later on the timer thread, under the companion's lock,
        // mirroring the delayed increment in onResume. When screen A opens screen B, A pauses at 0
        // ms and B resumes moments later; B still reads A's count of 1, so it sends no renewal.
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(BaseActivity) { runningActivities-- }
            }
        }, 2000)

        // Removed here and re-added in onResume, so network changes while paused are seen only as
        // the value delivered on resume.
        AppComponents.getNetworkStatus().removeObservers(this)
        renewTokenPending = false
    }

    override fun onNewIntent(intent: Intent) {
        // Replaces the stored intent, so that later extra reads in onResume and
        // sendRenewTokenRequest see the new intent. Notification intents are processed at once.
        setIntent(intent)
        NotificationIntentHandler.processNotificationIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        setAppBarExpanded(true)

        // The guard keeps a second register from throwing when onResume runs without a matching
        // onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Cast listeners and the mini-player model are set up on every resume, before any event
        // handler can use them.
        send2TVConfiguration.value.registerListeners()
        openAgeRatingPreferences()

        // Panic Mode
        var startFromPanicMode = false

        isPaused = false
        // Three cases. With no session in memory, one is restored from storage and a missing or
        // expired token leads to the splash screen; a valid restored session is not used further
        // here. A held session with a missing or expired token also leads to the splash screen.
        // Only a valid held session goes on to renewal and EPG work.
        val session = GVPClient.getSession()
        if (session == null) {
            val restoredGvpSession = GvpSession.restore(applicationContext, GvpConfigManager.getGvpConfiguration(), null)
            if (restoredGvpSession == null || restoredGvpSession.accessToken == null || restoredGvpSession.accessToken.isExpired) {
                scheduleSplashRedirect()
            }
        } else if (session.accessToken == null || session.accessToken.isExpired) {
            scheduleSplashRedirect()
        } else {
            // A count of 0 means no activity has stayed resumed for 2 s without pausing since, as
            // after a return from the background or a cold start. Only then is the token renewed
            // and the EPG synced.
            if (runningActivities == 0) {
                sendRenewTokenRequest()
                if (GvpConfigManager.isLiveOttEnabled() && this !is PanicModeActivity) {
                    EpgManager.getInstance(applicationContext).startEpgSync(ChannelsRequestListener(this))
                }
            } else if (GvpConfigManager.isLiveOttEnabled() && this !is PanicModeActivity) {
                if (intent != null) {
                    startFromPanicMode = intent.getBooleanExtra("fromPanicMode", false)
                }
                if (startFromPanicMode) {
                    intent.removeExtra("fromPanicMode")
                    EpgManager.getInstance(applicationContext).startEpgSync(ChannelsRequestListenerAlt(this))
                } else {
                    onChannelsLoaded(null)
                }
            }
        }

        AppComponents.getNetworkStatus().observe(this, networkObserver)

        // The increment also waits 2000 ms, so a screen that pauses within 2 s of resuming leaves
        // the count where it was.
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(BaseActivity) { runningActivities++ }
            }
        }, 2000)
    }

    /**
     * Request code 9000 also asks for a fresh session before the activity starts. super is called
     * for every code.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (9000 == requestCode) {
            requestSession()
        }
        super.startActivityForResult(intent, requestCode)
    }

    override fun onDestroy() {
        activityAlive = false
        // Mirrors the registration in onCreate. fragmentManager must already be set, since it is
        // used with !!.
        fragmentManager!!.removeOnBackStackChangedListener(backStackListener)

        // Releases the EPG provider client and drops the local provider held by the shared
        // database.
        if (gvpDatabase != null) {
            if (gvpDatabase!!.providerClient != null) {
                gvpDatabase!!.providerClient.release()
            }
            if (gvpDatabase!!.localProvider != null) {
                gvpDatabase!!.localProvider = null
            }
        }
        disposables.dispose()
        // Ends the timer thread once the counter task queued by onPause has run: 1 ms after it, as a
        // task due at the same time may run first and drop it, leaving the count up for good.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
            }
        }, 2001)

        // Dismisses the helper's current dialog, so no dialog stays attached to a destroyed
        // activity.
        AlertDialogHelper.dismissCurrentDialog()
        super.onDestroy()
    }

    /**
     * The search query is cleared whenever state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        if (searchView != null) {
            searchView!!.clearQuery()
        }

    }

    /**
     * Re-links currentPlayerFragment to a player fragment that the fragment manager restored,
     * found by its PLAY_VOD or PLAY_LIVE tag. VoD wins if both exist. If neither exists the field
     * stays null, which it already is in a new instance.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val vodPlayerFragment = fragmentManager!!.findFragmentByTag(DrawerSection.PLAY_VOD.name) as VodPlayerFragment?
        val livePlayerFragment = fragmentManager!!.findFragmentByTag(DrawerSection.PLAY_LIVE.name) as LivePlayerFragment?
        if (vodPlayerFragment != null) {
            currentPlayerFragment = vodPlayerFragment
        } else if (livePlayerFragment != null) {
            currentPlayerFragment = livePlayerFragment
        }
    }


    /**
     * Runs on every invalidateOptionsMenu, so the search view, the suggestion adapter and the
     * send2TV wrapper are rebuilt each time.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.main, menu)
        searchMenuItem = menu.findItem(R.id.item_search)

        if (searchMenuItem != null) {
            // The search item starts visible only when the panic button is active. showSearchBar
            // makes it visible later.
            searchMenuItem!!.isVisible = GvpConfigManager.isPanicButtonActivated()

            // The action view must be a DecoratedSearchView, or this cast throws.
            searchView = searchMenuItem!!.actionView as DecoratedSearchView
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

            val params = ActionBar.LayoutParams(Gravity.END)
            searchView!!.layoutParams = params
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

            // A new adapter on each menu build. showSuggestions casts the current adapter back to
            // this type.
            val suggestionAdapter = SearchSuggestionAdapter(applicationContext)
            searchView!!.setSuggestionsAdapter(suggestionAdapter)

            // search action listeners
            searchView!!.setOnSearchClickListener(ShowSearchClickListener(this))

            searchView!!.setOnCloseListener(SearchCloseListener(this))

            searchView!!.addOnAttachStateChangeListener(SearchViewAttachListener(this))
        }

        // No send2TV button on the panic screen, on the search screen, in settings, or while the
        // panic button is active. It is also skipped if the item is missing or DIAL is
        // unavailable. When skipped, the field keeps any earlier wrapper.
        val isSpecificScreen = this is PanicModeActivity
                || isSearchScreen()
                || this is PayTVPreferenceActivity
        if (!isSpecificScreen && !GvpConfigManager.isPanicButtonActivated()) {
            val send2TVMenuItem = menu.findItem(R.id.item_s2tv)
            if (send2TVMenuItem != null && GvpConfigManager.isDialAvailable()) {
                val send2TVPairerViewModel: Send2TVPairerViewModel = ViewModelProviders.of(this).get(Send2TVPairerViewModel::class.java)
                send2TVButton = Send2TVButtonWrapper(send2TVPairerViewModel, this, this, send2TVMenuItem)
            }
        }

        // On the search screen a tap on the title restores the search and the clear image is
        // shown. Elsewhere both are reset.
        if (this.isSearchScreen()) {
            toolbarTitleView!!.setOnClickListener(SearchRestoreClickListener(this))
            clearSearchImage!!.visibility = View.VISIBLE
            clearSearchImage!!.setOnClickListener(SearchClearClickListener(this))
        } else {
            toolbarTitleView!!.setOnClickListener(null)
            clearSearchImage!!.visibility = View.GONE
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The click handler is set again on every prepare, so it always reads the current menu
        // item.
        auraMenuItem = menu.findItem(R.id.item_aura)
        auraMenuItem?.let { aura ->
            if (GvpConfigManager.isAuraEnabled() && !isSearchScreen()) {
                aura.isVisible = !(this is PayTVPreferenceActivity)
                aura.actionView?.setOnClickListener {
                    send2TVMiniPlayerViewModel!!.canShowMiniplayer = (false)
                    val activityUnpacked = this
                    val menuItem = auraMenuItem
                    // Tapping aura from inside AuraActivity finishes that screen, and the new one
                    // is started from it.
                    when (activityUnpacked) {
                        is AuraActivity -> activityUnpacked.finish()
                    }

                    val icon = (menuItem!!.actionView as FrameLayout).findViewById<View>(R.id.imagen_icon)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            activityUnpacked, icon, icon.transitionName)

                    // Center of the icon on screen
                    val revealCenter = IntArray(2)
                    icon.getLocationOnScreen(revealCenter)
                    revealCenter[0] += icon.width / 2
                    revealCenter[1] += icon.height / 2

                    val intent = Intent(activityUnpacked, AuraActivity::class.java).apply {
                        putExtra("EXTRA_CIRCULAR_REVEAL_X", revealCenter[0])
                        putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealCenter[1])
                        putExtra("EXTRA_RADIUS", icon.width / 2)
                    }
                    // Request code 0 brings control back to onActivityResult, which resets the
                    // mini player flag.
                    ActivityCompat.startActivityForResult(activityUnpacked, intent, 0, options.toBundle())
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The dialog is shown for the send2TV item, and super still handles every item, the drawer
     * toggle included.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.item_s2tv) {
            showSend2TVDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the drawer's static selection, and is null only when this activity has no drawer
     * fragment.
     */
    val currentDrawerItem: DrawerItem<*, *>?
        get() = if (navigationDrawerFragment != null) {
            NavigationDrawerFragment.getSelectedItem()
        } else null

    /**
     * Sub-items of the account item, cast unchecked. The list is empty without a drawer fragment.
     */
    val drawerItems: List<DrawerItem<*, *>>
        get() = if (navigationDrawerFragment != null) {
            NavigationDrawerFragment.getAccountItem().getSubItems() as List<DrawerItem<*, *>>
        } else emptyList()

    /**
     * Final, so subclasses cannot change it. Opening the drawer closes it at once and opens the
     * search bar, except on the search screen.
     */
    final override fun onDrawerOpened() {
        closeDrawer()
        if (!isSearchScreen()) {
            showSearchBar()
        }
    }

    override fun onDrawerClosed() {
    }

    /**
     * Needs the options menu to have been created, because the search item and view are
     * dereferenced with !!.
     */
    private fun showSearchBar() {
        setAppBarExpanded(true)
        searchMenuItem!!.isVisible = true
        searchView!!.isIconified = false
        clearSearchImage!!.visibility = View.GONE
    }

    /**
     * Dispatches on the destination class's canonical name. An external-URL channel wins over
     * everything and returns early. Thematic, channel home and catchup items must carry a channel,
     * which is dereferenced with !!.
     */
    override fun onDrawerItemClick(drawerItem: DrawerItem<*, *>?, position: Int) {

        if (drawerItem == null) {
            return
        }
        val destinationClazz = drawerItem.viewClass
        if (drawerItem.channel != null && ChannelUrlLauncher.hasExternalUrl(drawerItem.channel)) {
            ChannelUrlLauncher.openExternalUrl(drawerItem.channel)
            return
        }
        // Logout does not return. The item's destination class, if any, is still handled below,
        // and the drawer still closes.
        if (drawerItem.identifier == DrawerSection.LOGOUT.identifier) {
            performLogout()
        }

        if (destinationClazz != null) {
            if (destinationClazz.canonicalName.equals(ThematicActivity::class.java.canonicalName)) {
                // Thematic area
                val channelId = drawerItem.channel!!.id

                // Get the channel from catalogue
                val catalog = ChannelCatalog.getInstance(this)
                val channel = catalog.getChannelById(channelId)
                // Only a channel whose parent is in the catalog uses the parent-aware paths. A
                // parent equal to the catalog root opens the channel or its catalog.
                if (channel != null && catalog.hasChannel(channel.parentChannelId)) {

                    val parentId = channel.parentChannelId
                    if (parentId == catalog.rootChannelId) {
                        // Root channel
                        ContentActions.openChannelOrCatalog(this, channel, null, Breadcrumb())
                    } else {
                        // A parent id of -1 is passed on as a null parent.
                        ContentActions.showChannelContents(
                                if (parentId != -1L)
                                    catalog.getChannelById(parentId)
                                else null,
                                channel, Breadcrumb())
                    }
                } else {
                    // Reached when the channel is not in the catalog or its parent is not. channel
                    // may be null here, and it is passed on as is.
                    ContentActions.showChannelContents(channel, null, Breadcrumb())
                }
            } else if (destinationClazz.canonicalName
                    .equals(ChannelHomeActivity::class.java.canonicalName)) {
                // Channel home
                val channelId = drawerItem.channel!!.id

                ContentActions.openChannel(this, ChannelCatalog.getInstance(this).getChannelById(channelId), Breadcrumb())
            } else if (destinationClazz.canonicalName
                    .equals(CatchupActivity::class.java.canonicalName)) {
                // Catchup channel
                loadChannelGrid((drawerItem.channel as ItaasChannel).id)
            } else if (!destinationClazz.canonicalName.equals(this.javaClass.canonicalName)) {
                // 'Normal' Activity
                startActivityWithExtras(
                        destinationClazz,
                        NavigationExtras.create(drawerItem.section, drawerItem.name.text, drawerItem.sortOrder),
                        null)
            }

            // Same activity: go back to the first back stack entry
            else {
                // Clicking the current screen's own item pops its back stack down to the first
                // entry.
                selectRecordingsOnBack()
            }

            // The toolbar title is not changed for the settings screen or the current activity
            if (!PayTVPreferenceActivity::class.java.canonicalName.equals(destinationClazz.canonicalName)
                    && !destinationClazz.canonicalName.equals(this.javaClass.canonicalName)) {
                updateToolbarTitle(drawerItem.name.getText(this))
            }
        }

        closeDrawer()
    }

    /**
     * Final and empty, so a ready session needs no action here.
     */
    final override fun onSessionReady(session: GvpSession) {}

    /**
     * Code -100000 is ignored. Otherwise, with no connection or code -100001 the user gets a
     * no-connection alert. Codes -100002 and -100003 show the GVP error. Any other code logs out
     * to the splash screen.
     */
    final override fun onSessionError(exception: GvpException?) {
        if (exception!!.code != -100000) {
            val hasConnectionAvailable = isConnected && exception.code != -100001

            val isLoginBlockException = exception.code == -100002 || exception.code == -100003
            val isTokenExpired = exception.code == -100000

            if (!hasConnectionAvailable) {
                AlertDialogHelper.showNoConnectionError(this)
            } else if (!isLoginBlockException && !isTokenExpired) {
                logoutAndSplash()
            } else {
                AlertDialogHelper.showGvpError(this, exception)
            }
        }
    }

    /**
     * Shows offline dialog
     */
    private fun showOfflineDialog(title: String?, message: String?) {
        if (!NetworkUtils.isNetworkConnected(this.applicationContext)
                && !isMiniPlayerHidden()
                && !isPlayerActive()
                && shouldShowOfflineDialog()) {
            AlertDialogHelper.showConfirmDialog(this, title, message,
                    object : AlertDialogHelper.ConfirmListener {
                        override fun onConfirm() {
                            openD2PDrawerItem()
                        }
                    })
        }
    }

    /**
     * Checks if we should show offline mode alert.
     */
    private fun shouldShowOfflineDialog(): Boolean {
        // True with offline mode enabled or D2P active, whether or not there is a network.
        return GvpConfigManager.isOfflineModeEnabled()
                || AppPreferences.isD2pActive(this)
    }

    /**
     * The download is cancelled only when a dialog was pending, so a pendingDownloadItem without a
     * dialog is left untouched.
     */
    private fun dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog!!.dismiss()
            pendingDialog = null
            if (pendingDownloadItem != null) {
                downloadManager.value.cancelDownload(pendingDownloadItem!!.downloadId)
            }
        }
    }

    /**
     * Sends a token renew request unless the current [Intent] comes from the login.
     * The login extra is removed from the current [Intent].
     *
     * @return true if a renew request was sent with an available session, false otherwise.
     */
    private fun sendRenewTokenRequest(): Boolean {
        var sendToken = true
        val extras = intent.extras
        if (extras != null) {
            sendToken = !extras.getBoolean("extra_login", false)
            intent.removeExtra("extra_login")
        }

        if (sendToken && !renewTokenPending && NetworkUtils.isNetworkConnected(applicationContext)) {
            renewTokenPending = true
            var session: GvpSession? = GVPClient.getSession()

            val sessionListener = object : GvpSessionListener {
                override fun onSessionError(exception: GvpException?) {
                    if (exception != null) {
                        // Code 95 switches offline mode on through updateOfflineState and shows
                        // the geoblock message. A recoverable error is ignored. Any other error,
                        // or a null one, logs out.
                        if (95 == exception.code) {
                            updateOfflineState(true)
                            return
                        }
                        if (exception.isRecoverable) {
                            return
                        }
                    }
                    logoutAndSplash()
                }

                override fun onSessionReady(session: GvpSession?) {
                    // A good answer switches offline mode off, which reloads the drawer and menu
                    // only if the mode really changed.
                    updateOfflineState(false)
                }

            }

            if (session != null && session.accessToken != null && !session.accessToken.isExpired) {
                session.requestUserServices(sessionListener)
                return true
            }

            session = GvpSession.restore(this, GvpConfigManager.getGvpConfiguration(), this)
            if (session != null && session.accessToken != null && !session.accessToken.isExpired) {
                session.requestUserServices(sessionListener)
                return true
            }

            // Errors are forwarded to this activity's onSessionError, and a ready session needs
            // nothing more here.
            GVPClient.getOrCreateSession(applicationContext, object : GvpSessionListener {
                override fun onSessionError(exception: GvpException?) {
                    this@BaseActivity.onSessionError(exception)
                }

                override fun onSessionReady(session: GvpSession) {
                }

            })
        }

        return false
    }

    /**
     * Logout needs the shared connection flag set; offline it only shows an alert. The send2TV
     * link is cut before the logout.
     */
    private fun performLogout() {
        if (!isConnected) {
            AlertDialogHelper.showNoConnectionError(this)
        } else {

            if (send2TVButton != null) {
                send2TVButton!!.disconnect()
            }

            logoutAndSplash()
        }
    }

    /**
     * The drawer selection is reset before the logout flow, so the next screen starts with nothing
     * selected.
     */
    private fun logoutAndSplash() {

        AnalyticsTracker.trackSimpleEvent(applicationContext, PlayerEventType.BROWSE_MENU_LOGOUT)

        if (navigationDrawerFragment != null) {
            NavigationDrawerFragment.resetSelection()
        }

        // Test if current product has OIDC
        if (GvpConfigManager.isOidcAuth && !GvpConfigManager.isPanicButtonActivated()) {
            startActivity(Intent(this, LogoutOidcActivity::class.java))
            finish()
            return
        }

        // Logout through GVP
        GVPClient.signOut(LogoutSessionListener())

    }

    /**
     * Skips the request with no network. The network observer's renewal covers a later
     * reconnection.
     */
    private fun requestSession() {
        if (NetworkUtils.isNetworkConnected(this)) {
            fetchGVPSession()
        }
    }

    /**
     * Code -100001 shows a no-connection alert only when D2P is off. Any other error goes to the
     * splash screen, not as a logout. A ready, non-anonymous session starts the cast flow when
     * casting is enabled.
     */
    private fun fetchGVPSession() {
        GVPClient.getOrCreateSession(applicationContext, object : GvpSessionListener {
            override fun onSessionError(exception: GvpException?) {
                if (exception!!.code == -100001) {
                    if (!AppPreferences.isD2pActive(this@BaseActivity)) {
                        AlertDialogHelper.showNoConnectionError(this@BaseActivity)
                    }
                } else {
                    startSplashActivityFromLogout(false)
                }
            }

            override fun onSessionReady(session: GvpSession) {
                // Cast Button
                if (!session.isAnonymousSession &&
                        org.koin.core.context.GlobalContext.get().koin.get<ChromeCastConfiguration>().isChromecastEnabled()) {
                    initChromecastFlow()
                }
            }

        })
    }

    /**
     * Posted through runOnUiThread, so any thread may call it; on the main thread it runs at once.
     * It unlocks the drawer except in panic mode, and closes any player, reloads a VoD detail
     * underneath and may offer the offline dialog.
     */
    fun prepareForNavigation() {
        runOnUiThread {
            if (!GvpConfigManager.isPanicButtonActivated()) {
                drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            if (isPlayerActive()) {
                dismissPlayerFragment()
                reloadVodDetail()
                showOfflineDialog(getString(R.string.downloads_no_network_alert_title),
                        getString(R.string.downloads_no_network_alert_message))
            }
        }
    }

    /**
     * Offline, the burger always shows. On a detail page it follows isMiniPlayerHidden. Elsewhere
     * it follows the subclass's usesDrawerNavigation. A false value shows a back arrow instead.
     */
    fun updateToolbar(title: String?) {
        if (!isConnected) {
            showBurgerIcon(true)
        } else if (isVodDetailOnTop()) {
            showBurgerIcon(isMiniPlayerHidden())
        } else {
            // Burger menu WON'T be shown if drawer will be the upper activity
            showBurgerIcon(usesDrawerNavigation())
        }

        // Display toolbar image or the text
        showToolbarText(title)
    }

    private fun updateTitleAndClose(title: String?, closeDrawer: Boolean) {
        updateToolbar(title)
        if (closeDrawer) {
            closeDrawer()
        }
    }

    /**
     * The handler uses the calling thread's looper, the main one when called from onResume.
     * Message 1 leads to the splash screen after 300 ms, not as a logout.
     */
    private fun scheduleSplashRedirect() {
        val redirectHandler = Handler(Handler.Callback { message ->
            if (message.what == 1) {
                startSplashActivityFromLogout(false)
            }
            false
        })
        redirectHandler.sendEmptyMessageDelayed(1, 300L)
    }

    /**
     * Does nothing without a player. Otherwise the toolbar is restored from the selected drawer
     * item first: home shows the image, other items show their name.
     */
    private fun dismissPlayerFragment() {
        if (currentPlayerFragment != null) {

            val drawerItem = currentDrawerItem

            if (drawerItem != null) {
                if (drawerItem.section == DrawerSection.HOME) {
                    showHomeToolbar()
                } else {
                    updateToolbarTitle(drawerItem.name.getText(this))
                }
            }

            // Runs the player's own transaction, which was committed with commitAllowingStateLoss,
            // so that the pop below removes the player's entry and not the one beneath it.
            fragmentManager!!.executePendingTransactions()
            val playerFragment = currentPlayerFragment!!
            if (playerFragment.playerView != null) {
                playerFragment.playerView.keepScreenOn = false
            }

            fragmentManager!!.popBackStackImmediate()

            playerActive = false
            currentPlayerFragment = null

            // The fragment now on top is marked visible again. The fragment that lay under a VoD
            // player is refreshed; otherwise the app bar is just expanded.
            sendHintToUnderlayingFragment(true)
            if (previousFragment != null && previousFragment is RefreshableFragment) {
                val previousRefreshableFragment = previousFragment as RefreshableFragment?
                previousRefreshableFragment!!.refresh()
            } else {
                setAppBarExpanded(true)
            }
            previousFragment = null
            send2TVMiniPlayerViewModel!!.canShowMiniplayer = (true)
        }
    }

    /**
     * Subclasses that override this must call super. Only a VoDDetailFragment tagged VOD_DETAIL is
     * reloaded, through its view model.
     */
    @CallSuper
    protected open fun reloadVodDetail() {
        val contentFragment = fragmentManager!!.findFragmentByTag(DrawerSection.VOD_DETAIL.name)
        if (contentFragment != null && contentFragment is VoDDetailFragment) {
            VoDDetailFragment.viewModelOf(contentFragment).reloadDetail()
        }
    }

    /**
     * Show burger icon in toolbar
     *
     * @param showBurguer
     */
    fun showBurgerIcon(showBurguer: Boolean) {

        if (drawerToggle != null) {
            drawerToggle!!.isDrawerIndicatorEnabled = showBurguer
            drawerToggle!!.syncState()
        }

        if (!showBurguer && supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material)
        }
    }

    /** The title the toolbar shows now. */
    open fun getToolbarTitle(): String? = toolbarTitleView?.text?.toString()

    /**
     * The toolbar always switches from the image to text, but a null title keeps the text already
     * shown.
     */
    private fun showToolbarText(title: String?) {
        if (toolbarImage != null) {
            toolbarImage!!.visibility = View.GONE
        }
        if (toolbarTitleView != null) {
            toolbarTitleView!!.visibility = View.VISIBLE
            if (title != null) {
                toolbarTitleView!!.text = title
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK leaves the splash screen as the only activity in its task.
     * Animations are suppressed and this activity finishes.
     */
    protected fun startSplashActivityFromLogout(isLogout: Boolean) {
        val bundle = SplashActivity.Args.createArguments(isLogout)
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)

        startActivity(intent)

        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * args is filled with the "extraNav" parcelable when one is given. This activity finishes
     * before the next one starts, and the transition is suppressed.
     */
    private fun startActivityWithExtras(clazz: Class<*>, extra: NavigationExtras?, args: Bundle?) {
        var extras = args
        if (extras == null) {
            extras = Bundle()
        }
        val intent = Intent(applicationContext, clazz)
        if (extra != null) {
            extras.putParcelable("extraNav", extra)
        }
        intent.putExtras(extras)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)

        finish()

        startActivity(intent)
        overridePendingTransition(0, 0)
    }


    /**
     * The top entry's name doubles as its fragment's tag, since buildFragmentTransaction uses the
     * same string for both. Called before a live player is added, it marks the fragment under the
     * player as not visible.
     */
    private fun sendHintToUnderlayingFragment(visible: Boolean) {
        val backStackEntry = getTopBackStackEntry()

        if (backStackEntry != null) {
            val fragmentTag = backStackEntry.name
            val tagFragment = fragmentManager!!.findFragmentByTag(fragmentTag)
            tagFragment?.userVisibleHint = visible
        }
    }

    /**
     * Null when the fragment manager is not set yet or the back stack is empty.
     */
    fun getTopBackStackEntry(): FragmentManager.BackStackEntry? {
        if (fragmentManager != null) {
            val backStackEntryCount = fragmentManager!!.backStackEntryCount
            if (backStackEntryCount > 0) {
                return fragmentManager!!.getBackStackEntryAt(backStackEntryCount - 1)
            }
        }
        return null
    }

    /**
     * Gives "" when there is no title view, while getToolbarTitle gives null.
     */
    val toolbarTitleText: String
        get() = if (toolbarTitleView != null) toolbarTitleView!!.text.toString() else ""

    private fun isSearchOpen(): Boolean {
        return searchView != null && !searchView!!.isIconified
    }

    /**
     * Only SearchActivity counts, and only while no detail page is on top of it.
     */
    internal fun isSearchScreen(): Boolean {
        return this is SearchActivity && !isVodDetailOnTop()
    }

    /**
     * At most four suggestions are shown; six suggestions show the first four. A null list clears
     * the adapter. The adapter must be the SearchSuggestionAdapter set in onCreateOptionsMenu, or
     * the cast throws.
     */
    internal fun showSuggestions(suggestions: List<String>?, query: String?) {
        if (searchView != null) {
            val currentAdapter = searchView!!.suggestionsAdapter as SearchSuggestionAdapter
            if (suggestions != null) {
                val filteredSuggestions = if (suggestions.size > 4) suggestions.subList(0, 4) else suggestions
                currentAdapter.updateView(filteredSuggestions, query)
            } else {
                currentAdapter.updateView(null, query)
            }
        }
    }

    /**
     * The home channel itself triggers logout. A channel under some other parent opens the catchup
     * grid if it is a catchup channel, and the parent's channel home otherwise. A direct child of
     * home opens the grid of the home channel.
     */
    protected fun openChannel(channel: ItaasChannel?) {
        if (channel != null) {
            if (channel.id == GvpConfigManager.getHomeChannelId()) {
                performLogout()
            } else {
                if (channel.parentChannelId != GvpConfigManager.getHomeChannelId()) {
                    val catalog = ChannelCatalog.getInstance(this)
                    val channelId = channel.id
                    var isCatchupChannel = false
                    for (catchupChannel in catalog.getCatchupChannels()) {
                        if (catchupChannel.id == channelId) {
                            isCatchupChannel = true
                            break
                        }
                    }
                    if (isCatchupChannel) {
                        loadChannelGrid(channel.id)
                        return
                    }
                    // Channel Home
                    loadChannelHome(catalog.getChannelById(channel.parentChannelId), PlayerEventType.UNKNOWN, -1)
                    return
                }
                loadChannelGrid(GvpConfigManager.getHomeChannelId())
            }
        }
    }

    /**
     * true makes the toolbar scroll away and return on any upward scroll. false (flags 0) pins it.
     */
    fun setToolbarScrollEnabled(scroll: Boolean) {
        val layoutParams = collapsingToolbar!!.layoutParams as AppBarLayout.LayoutParams
        if (scroll) {
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        } else {
            layoutParams.scrollFlags = 0
        }
        collapsingToolbar!!.layoutParams = layoutParams
    }

    fun setAppBarExpanded(expanded: Boolean) {
        appBarLayout!!.setExpanded(expanded)
    }

    /** Status and navigation bars let the content show through (AuraActivity's full-screen reveal). */
    fun setTranslucentBars() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    /**
     * The player is closed even when the query is empty or null, but only a real query starts a
     * search. The query is kept in the static searchQuery and the search starts at page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SearchEvent) {
        prepareForNavigation()
        val query = event.query
        val searchField = event.searchField

        if (query != null && query != "") {
            searchQuery = query
            searchView!!.clearQuery()
            KeyboardHelper.hideKeyboard(this)
            val intent = Intent(applicationContext, SearchActivity::class.java)
            intent.action = Intent.ACTION_SEARCH
            intent.putExtra(SearchManager.QUERY, query)

            intent.putExtra("searchField", searchField)
            intent.putExtra("page", 0)
            startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChannelPairEvent) {
        prepareForNavigation()
        // Opens the thematic screen for the channel, with subcategory -1 when none is given.
        loadCatchupChannelDetail(event.channel, event.subcategory, event.eventType)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChannelContentsEvent) {
        prepareForNavigation()
        val rootChannel = event.rootChannel
        val subCat = event.subcategory
        val eventType = event.eventType
        if (rootChannel != null) {
            val channelId = rootChannel.id
            // -1 stands for no subcategory in the thematic extras.
            val subcategoryId = if (subCat != null) subCat.id else -1

            AnalyticsTracker.trackChannelPairEvent(
                    this, rootChannel, subCat,
                    eventType)

            startThematicActivity(channelId, subcategoryId)
        }
    }

    /**
     * Sends the failure through onSessionError's code checks, as a direct session error would.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionRequestFailureEvent(event: SessionRequestFailureEvent) {
        onSessionError(event.exception)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveScheduleEvent) {
        prepareForNavigation()
        val schedule = event.schedule
        if (schedule != null) {
            val channelName = event.channelName
            val channelLogoUrl = event.channelLogoUrl
            val eventType = event.eventType
            val position = event.position
            val contentType = event.contentType
            val trackPosition = event.trackPosition
            // Empty schedules are ignored. Offline, only an alert is shown.
            if (!LiveSchedule.isEmpty(schedule)) {
                if (isConnected) {
                    prepareForNavigation()
                    val drawerSection = DrawerSection.LIVE_DETAIL
                    val title = resources.getString(R.string.live_detail_title)
                    // The schedule id becomes the breadcrumb short title.
                    // executePendingTransactions shows the detail before this handler returns.
                    createBackStackTransaction(
                            LiveDetailFragment.newInstance(schedule, channelName, channelLogoUrl, eventType, position, contentType, trackPosition),
                            schedule.id, title, drawerSection.name)
                            .commit()
                    fragmentManager!!.executePendingTransactions()
                } else {
                    AlertDialogHelper.showNoConnectionError(this)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MovieEvent) {
        prepareForNavigation()
        val type = ProductType.fromMovieType(event.movieType)
        val id = event.id
        val name = event.name
        val trackId = event.trackId
        val uxReference = event.uxReference
        val eventType = event.eventType
        val position = event.position
        val contentType = event.contentType
        // Analytics are tracked even when loadDetail later refuses to load because the device is
        // offline.
        AnalyticsTracker.trackProductContentEvent(applicationContext, id, name, type, eventType, position, contentType)
        loadDetail(id, trackId, uxReference)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProductEvent) {
        prepareForNavigation()
        val id = event.id
        val productType = event.productType
        val trackId = event.trackId
        val uxReference = event.uxReference
        val eventType = event.eventType
        val position = event.position
        // Like the movie path, but it records a notification event instead of a content event.
        AnalyticsTracker.trackNotificationEvent(applicationContext, id, productType, position, eventType)
        loadDetail(id, trackId, uxReference)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChannelEvent) {
        prepareForNavigation()
        // loadChannelHome ignores a null channel.
        loadChannelHome(event.channel, event.eventType, event.position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PlaybackEvent) {
        // handleVoDRequest calls prepareForNavigation itself, so none is needed here.
        handleVoDRequest(event.contentItem, event.mediaType, event.trackId, event.uxReference, event.eventType, event.isLocal)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BannerEvent) {
        prepareForNavigation()
        val banner = event.banner
        if (banner != null) {
            val productId = banner.bannerId
            val bannerType = banner.catalogItemType

            // Banners carry no track id or ux reference, so both are passed as NO_VALUE.
            val uxReferenceEvent = AnalyticsTracker.NO_VALUE
            val trackIdEvent = AnalyticsTracker.NO_VALUE
            val analyticsEvent = event.eventType


            AnalyticsTracker.trackCatalogItemSimple(applicationContext, productId, bannerType, analyticsEvent)
            loadDetail(productId, uxReferenceEvent, trackIdEvent)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoadSubscriptionDetailEvent) {
        prepareForNavigation()
        val id = event.subscriptionId
        // Only positive subscription ids open a page.
        if (id > 0) {
            if (isConnected) {
                prepareForNavigation()
                val drawerSection = DrawerSection.SUBSCRIPTION_DETAIL
                val title = resources.getString(R.string.live_detail_title)
                createBackStackTransaction(
                        SubscriptionDetailFragment.newInstance(id),
                        id, title, drawerSection.name).commit()
                fragmentManager!!.executePendingTransactions()
            } else {
                AlertDialogHelper.showNoConnectionError(this)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoadAmazonActivationPage) {
        prepareForNavigation()
        val url = event.url
        if (url != null && !url.isEmpty()) {
            if (isConnected) {
                prepareForNavigation()
                val drawerSection = DrawerSection.AMAZON_ACTIVATION_PAGE
                val title = resources.getString(R.string.amazon_hard_bundle_activation_url_title)
                val fragment = AmazonActivationFragment()
                val args = Bundle()
                args.putString("amazonUrl", url)
                fragment.arguments = args

                // The page is added with -3 as its breadcrumb short title, under the
                // AMAZON_ACTIVATION_PAGE section name.
                createBackStackTransaction(fragment, -3L, title, drawerSection.name)
                        .commit()
                fragmentManager!!.executePendingTransactions()
            } else {
                AlertDialogHelper.showNoConnectionError(this)
            }
        }
    }

    /**
     * Shows the VoD Player to play the requested content
     *
     * @param trackId
     * @param uxReference
     *
     */
    private fun playVoD(contentItem: ContentItem, mediaType: MediaType?, trackId: String?, uxReference: String?, eventAnalyticsType: EventType?, isLocal: Boolean) {
        if (!AppPreferences.isDrmSupported(applicationContext)) {
            showDrmError()
            return
        }

        AnalyticsTracker.trackMediaItemEvent(applicationContext, contentItem, eventAnalyticsType)

        if (!permissionManager.value.hasBluetoothAdminPermission) {
            pendingVodItem = contentItem
            pendingMediaType = mediaType
            pendingVodTrackId = trackId
            pendingVodUxReference = uxReference
            permissionManager.value.requestBluetoothAdminPermission(this) { onBluetoothPermissionResult(it) }
        } else {
            showVoDPlayerFragment(contentItem, mediaType, trackId, uxReference, isLocal)
        }
    }

    /**
     * Offline playback is allowed only for items that have download info. The drawer is locked and
     * any old player is dismissed before the new one is added, so only one player is on the back
     * stack.
     */
    private fun showVoDPlayerFragment(contentItem: ContentItem, mediaType: MediaType?, trackId: String?, uxReference: String?, localReference: Boolean) {
        if (!isConnected && contentItem.downloadInfo == null) {
            AlertDialogHelper.showNoConnectionError(this)
        } else {
            setDrawerLockedForPlayer()

            if (currentPlayerFragment != null) {
                currentPlayerFragment!!.isRecreating = playerHidden
            }
            dismissPlayerFragment()

            currentPlayerFragment = VodPlayerFragment.newInstance(contentItem, mediaType, trackId, uxReference, localReference)

            // Read before the player is added, so this is the fragment underneath the player.
            previousFragment = fragmentManager!!.findFragmentById(R.id.content_fragment)
            // commitAllowingStateLoss lets a start from a late callback go ahead after state was
            // saved instead of throwing. The entry gets detail id 0 and no title.
            createBackStackTransaction(currentPlayerFragment!!,
                    0L, null, DrawerSection.PLAY_VOD.name)
                    .commitAllowingStateLoss()

            send2TVMiniPlayerViewModel!!.canShowMiniplayer = (false)
            setPlayerHidden(false)
            playerActive = true
        }
    }

    /**
     * Replays the parked request as not local.
     */
    private fun onBluetoothPermissionResult(granted: Boolean) {
        showVoDPlayerFragment(pendingVodItem!!, pendingMediaType, pendingVodTrackId, pendingVodUxReference, false)
    }

    /**
     * Plays the requested live channel
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ItaasScheduleEvent) {
        // handleLiveRequest drops channel ids 0 and -1 before anything else.
        handleLiveRequest(event.getChannelId(), event.tracking.trackId, event.tracking.uxReference, event.timestamp, event.eventType, event.isLocal)
    }

    /**
     * Same order as the VoD start, except that the fragment underneath is marked not visible
     * first, and the channel id becomes the entry's short title.
     */
    private fun initPlayLive(channelId: Long, trackId: String?, uxReference: String?, timestamp: Long, isLocal: Boolean) {
        if (!isConnected) {
            AlertDialogHelper.showNoConnectionError(this)
        } else {
            setDrawerLockedForPlayer()

            sendHintToUnderlayingFragment(false)
            if (currentPlayerFragment != null) {
                currentPlayerFragment!!.isRecreating = playerHidden
            }

            dismissPlayerFragment()
            currentPlayerFragment = LivePlayerFragment.newInstance(channelId, trackId, uxReference, timestamp, isLocal)

            createBackStackTransaction(currentPlayerFragment!!,
                    channelId, null, DrawerSection.PLAY_LIVE.name)
                    .commitAllowingStateLoss()

            send2TVMiniPlayerViewModel!!.canShowMiniplayer = (false)
            setPlayerHidden(false)
            playerActive = true
        }
    }

    /**
     * Shows the vod detail for further playback
     *
     * @param detailId
     * @param trackId
     * @param uxReference
     */
    private fun loadDetail(detailId: Long, trackId: String?, uxReference: String?) {
        if (!isConnected) {
            AlertDialogHelper.showNoConnectionError(this)
            return
        }
        prepareForNavigation()
        val drawerSection = DrawerSection.VOD_DETAIL
        val title = resources.getString(R.string.live_detail_title)

        val detailFragment = org.koin.java.KoinJavaComponent.get(DetailFragment::class.java, VodDetailModule.vodDetailFragmentKey) {
            org.koin.core.parameter.parametersOf(detailId, trackId, uxReference)
        } as DetailFragment

        createBackStackTransaction(detailFragment,
                detailId, title, drawerSection.name)
                .commit()
        fragmentManager!!.executePendingTransactions()
    }

    @SuppressLint("ResourceType")
    private fun createBackStackTransaction(fragment: Fragment, detailId: Long, title: String?, tag: String): FragmentTransaction {
        return buildFragmentTransaction(fragment, detailId, title, tag, true)
    }

    @SuppressLint("ResourceType")
    protected fun createReplaceTransaction(fragment: Fragment, detailId: Long, title: String?, tag: String): FragmentTransaction {
        return buildFragmentTransaction(fragment, detailId, title, tag, false)
    }

    @SuppressLint("ResourceType")
    private fun buildFragmentTransaction(fragment: Fragment, detailId: Long,
                                         title: String?, tag: String, addToBackStack: Boolean): FragmentTransaction {
        setAppBarExpanded(true)
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        if (!addToBackStack) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.fade_in, R.anim.fade_out,
                    R.anim.fade_in, R.anim.fade_out)
        }

        fragmentTransaction
                .setBreadCrumbTitle(title ?: "")
                .setBreadCrumbShortTitle(detailId.toString())

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.add(R.id.content_fragment, fragment, tag)
        } else {
            fragmentTransaction.replace(R.id.content_fragment, fragment, tag)
        }

        return fragmentTransaction
    }

    /**
     * Plays the given content if there is one
     *
     * @param contentItem
     * @param trackId
     * @param uxReference
     * @param eventType
     */
    internal fun handleVoDRequest(contentItem: ContentItem?, mediaType: MediaType?, trackId: String?, uxReference: String?, eventType: PlayerEventType?, isLocal: Boolean = false) {
        prepareForNavigation()
        if (contentItem != null) {
            playVoD(
                    contentItem, mediaType,
                    trackId, uxReference,
                    eventType as EventType?,
                    isLocal)
        }
    }

    /**
     * Finds the drawer item whose identifier is HOME's, selects it in the drawer and stores it as
     * the static selection. Nothing happens when the drawer has no items.
     */
    fun selectHomeDrawerItem() {
        val drawerFragment = navigationDrawerFragment!!
        val homeId = DrawerSection.HOME.identifier
        val drawerItems = drawerFragment.getDrawerItems()
        if (drawerItems != null) {
            var homeDrawerItem: IDrawerItem<*, *>? = null
            for (item in drawerItems) {
                // The matching item is found by its identifier equal to DrawerSection.HOME.identifier;
                // nothing changes if it is absent.
                if (item.identifier == homeId) {
                    homeDrawerItem = item
                    break
                }
            }

            if (homeDrawerItem != null) {
                val drawer = drawerFragment.drawer
                drawer?.setSelection(homeId)
                NavigationDrawerFragment.selectedItem = homeDrawerItem as DrawerItem<*, *>
            }
            return
        }
    }

    /**
     * Opens D2P
     */
    fun openD2PDrawerItem() {
        navigationDrawerFragment!!.selectItemByIdentifier(DrawerSection.D2P.identifier)
    }

    /**
     * Starts the thematic activity
     *
     * @param channelId,    channelId
     * @param subcategoryId channel id of subcategory
     */
    private fun startThematicActivity(channelId: Long, subcategoryId: Long) {

        val bundle = Bundle()
        bundle.putParcelable("extraTA", ThematicExtras.create(channelId, subcategoryId))
        startActivityWithExtras(ThematicActivity::class.java, null, bundle)
    }

    /**
     * Needs at least two entries. With three entries, two are popped, and the title is taken from
     * the first entry's breadcrumb.
     */
    private fun selectRecordingsOnBack() {
        if (fragmentManager != null
                && fragmentManager!!.backStackEntryCount > 1) {
            val firstBackStackEntry = fragmentManager!!.getBackStackEntryAt(0)
            var drawerItemTitle: String? = null
            if (firstBackStackEntry.breadCrumbTitle != null) {
                drawerItemTitle = firstBackStackEntry.breadCrumbTitle.toString()
            }
            while (fragmentManager!!.backStackEntryCount > 1) {
                fragmentManager!!.popBackStackImmediate()
            }

            updateTitleAndClose(drawerItemTitle, true)
        }
    }

    protected fun setDrawerLockedForPlayer() {
        drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * A null title leaves the toolbar unchanged.
     */
    private fun updateToolbarTitle(drawerItemTitle: String?) {
        if (drawerItemTitle != null) {
            showToolbarText(drawerItemTitle)
        }
    }

    protected fun showHomeToolbar() {
        toolbarImage!!.visibility = View.VISIBLE
        toolbarTitleView!!.visibility = View.GONE
    }


    /**
     * Loads the channel detail.
     *
     * @param channel        Pressed channel.
     * @param subcategory    Subcategory of the channel, if any.
     * @param eventTypeToLog
     */
    private fun loadCatchupChannelDetail(channel: ItaasChannel?, subcategory: ItaasChannel?, eventTypeToLog: PlayerEventType?) {
        if (channel == null) {
            return
        }
        // Send analytics event
        val channelId = channel.id
        val subcategoryId = if (subcategory != null) subcategory.id else -1
        AnalyticsTracker.trackGenreEvent(this, channel,
                subcategory, eventTypeToLog, -1)
        startThematicActivity(channelId, subcategoryId)
    }

    /**
     * Open channel grid related with a thematic channel
     */
    private fun loadChannelGrid(rootChannelId: Long) {
        if (rootChannelId < 0) {
            return
        }
        prepareForNavigation()
        val bundle = Bundle()
        bundle.putLong("channelId", rootChannelId)
        startActivityWithExtras(CatchupActivity::class.java, null, bundle)
    }

    /**
     * A channel with subcategories opens its home, passing the id under "channelID". Without
     * subcategories it opens as a thematic catchup channel, tracked a second time with UNKNOWN.
     */
    private fun loadChannelHome(infoParentChannel: ItaasChannel?, eventTypeToLog: PlayerEventType?, boxPosition: Int) {
        if (infoParentChannel == null) {
            return
        }
        // Send analytics event
        AnalyticsTracker.trackGenreEvent(this, infoParentChannel,
                null, eventTypeToLog, boxPosition)

        val extraChannels = ChannelCatalog.getInstance(this).getSubcategoryItems(infoParentChannel.id)

        if (extraChannels != null && extraChannels.size != 0) {

            // Load full channel
            val bundle = Bundle()
            bundle.putLong("channelID", infoParentChannel.id)
            startActivityWithExtras(ChannelHomeActivity::class.java, null, bundle)
        } else {

            // Load as a catchup channel
            loadCatchupChannelDetail(infoParentChannel, null, PlayerEventType.UNKNOWN)
        }
    }


    // If READ is granted, ask for the write calendar permission. Else store the refusal.
    private fun requestReadCalendarPermissionResult(granted: Boolean) {
        // A refusal of the read permission is stored as false and the write permission is never
        // asked.
        if (granted) {
            requestWriteCalendar()
        } else {
            PreferenceUtils.saveBoolean(this, "calendar_permissions", false)
        }
    }

    private fun requestWriteCalendar() {
        permissionManager.value.requestWriteCalendarPermission(this) { onWriteCalendarPermissionResult(it) }
    }

    // If WRITE is granted, schedule the pending reminder. The result is stored in both cases.
    private fun onWriteCalendarPermissionResult(granted: Boolean) {
        var allowed = false
        if (granted) {
            scheduleCalendarReminder()
            pendingCalendarReminder = null
            allowed = true
        }

        PreferenceUtils.saveBoolean(this, "calendar_permissions", allowed)
    }

    /**
     * Needs both a pending event and the EPG database. Without either, no calendar entry is made
     * and nothing is tracked.
     */
    private fun scheduleCalendarReminder() {
        val event = pendingCalendarReminder
        val database = gvpDatabase
        if (event != null && database != null) {
            CalendarEventCreator.addEventToCalendar(applicationContext, event.schedule)
            val selectedChannel = database.getChannelById(event.schedule.channelId)
            AnalyticsTracker.trackLivePlay(applicationContext, selectedChannel, event.schedule,
                    PlayerEventType.BROWSE_NOTIFICATION_REMINDER, -1, ContentType.UNKNOWN)
        }
    }

    /**
     * Checks if the last fragment on the back stack is a detail page
     * (movie, live, subscription or Amazon activation)
     *
     * @return is vod detail on top or not
     */
    fun isVodDetailOnTop(): Boolean {
        val topBackStackEntry = getTopBackStackEntry()
        if (topBackStackEntry != null
                && (DrawerSection.VOD_DETAIL.name.equals(topBackStackEntry.name, ignoreCase = true)
                        || DrawerSection.LIVE_DETAIL.name.equals(topBackStackEntry.name, ignoreCase = true)
                        || DrawerSection.SUBSCRIPTION_DETAIL.name.equals(topBackStackEntry.name, ignoreCase = true)
                        || DrawerSection.AMAZON_ACTIVATION_PAGE.name.equals(topBackStackEntry.name, ignoreCase = true))) {

            return true
        }
        return false
    }

    /**
     * Used to check if a player is showing on the screen
     *
     * @return is player active or not
     */
    fun isPlayerActive(): Boolean {
        return currentPlayerFragment != null
    }

    fun isLivePlayerActive(): Boolean {
        return currentPlayerFragment != null
                && currentPlayerFragment is LivePlayerFragment
    }

    fun isVodPlayerActive(): Boolean {
        return currentPlayerFragment != null
                && currentPlayerFragment is VodPlayerFragment
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: D2pReloadCatalogEvent) {
        // A catalogue reload only closes any running player.
        prepareForNavigation()
    }

    /**
     * Creates a reminder on the calendar if the user grants the calendar permissions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CalendarReminderEvent) {
        // Asks for read, then write, permission in turn, keeping the event until access is
        // granted. With both already granted, the stored flag is set to true and the reminder is
        // scheduled at once.
        pendingCalendarReminder = event

        // Check READ Permission
        if (!permissionManager.value.hasReadCalendarPermission) {
            permissionManager.value.requestReadCalendarPermission(this) { requestReadCalendarPermissionResult(it) }
        }
        // Check WRITE Permission
        else if (!permissionManager.value.hasWriteCalendarPermission) {
            requestWriteCalendar()
        } else {
            // WRITE and READ granted. Save value and schedule the reminder.
            PreferenceUtils.saveBoolean(this, "calendar_permissions", true)
            scheduleCalendarReminder()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomeEvent) {
        // A home event just finishes this activity.
        finish()
    }

    /**
     * Shares the given text with another application.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        prepareForNavigation()
        val message = event.message
        if (message != null) {
            // A null message only closes the player.
            DeviceUtils.shareText(message, this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ExitEvent) {
        // Runs the same logout as the drawer's logout item, with its connection check.
        performLogout()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnCastStateChangedEvent) {
        // 1: no cast devices available
        if (event.newState == 1) {
            hideCastButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastPlaying(event: CastPlayingEvent) {
        if (isPlayerActive()) {

            val send2TVContent = send2TVPlay.value.send2TVContent.orNull()

            if (send2TVContent != null) {
                val contentId = send2TVContent.content.orNull()
                if (contentId != null) {
                    val id = ChannelIdParser.parseId(contentId)
                    when {
                        send2TVContent.isLive() || send2TVContent.isAtv() -> {
                            AppComponents.getLiveChannelUseCase()
                                    .setChannelId(id)
                                    .setCurrentTimestampInMs(currentTimestampMs)
                                    .invoke(CanControlRemoteLiveListener(this, id))
                        }
                        send2TVContent.isVoD() -> {
                            val mediaType = send2TVContent.mediaType
                            AppComponents.getVodContentUseCase()
                                    .setContentId(id)
                                    .invoke(GetContentByIdListener(this, id, mediaType))
                        }
                    }
                }
            }
        }
    }

    /**
     * Code -100001 shows a no-connection alert and the user stays here. Any other error still ends
     * at the splash screen as a logout.
     */
    inner class LogoutSessionListener : GvpSessionListener {
        override fun onSessionError(exception: GvpException?) {
            if (exception != null && exception.code == -100001) {
                AlertDialogHelper.showNoConnectionError(this@BaseActivity)
            } else {
                startSplashActivityFromLogout(true)
            }
        }

        // A sign-out reports ready with no session.
        override fun onSessionReady(session: GvpSession?) {
            startSplashActivityFromLogout(true)
        }
    }

    /**
     * Does nothing until the send2TV button has been created in onCreateOptionsMenu.
     */
    private fun hideCastButton() {
        if (send2TVButton != null) {
            send2TVButton!!.hideButton()
        }
    }

    fun showDrmError() {
        // Rooted and insecure levels get their own message. Every other level gets the
        // personalisation message.
        val level = AppPreferences.getDrmLevel(this)
        val resId = when (level) {
            DrmLevel.ROOTED -> R.string.player_incompatible_drm_rooted
            DrmLevel.INSECURE -> R.string.player_incompatible_drm_insecure
            else -> R.string.player_incompatible_drm_personalisation
        }
        AlertDialogHelper.showResourceMessage(this, R.string.login_error_dialog_title, resId)
    }


    /**
     * Show cast error based on error reason
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnCastErrorEvent) {
        // For transparent catch-up VoD content from one provider type, and for a finished episode,
        // the event's message is replaced with a fixed string. Any player is then closed. The
        // alert is skipped while finishing or during a configuration change.
        var errorMsg: String? = event.message

        if (currentPlayerFragment != null) {

            if (currentPlayerFragment is VodPlayerFragment) {
                val vodPlayerFragment = currentPlayerFragment as VodPlayerFragment
                val content = vodPlayerFragment.playableItem

                if (content != null
                        && content.commercializationType == CommercializationType.TRANSPARENT_CATCHUP
                        && content.transparentProvider == TransparentProviderType.FOX) {
                    errorMsg = resources.getString(R.string.ccl_fox_error_text)
                } else if (vodPlayerFragment.isEpisodeFinished()) {
                    errorMsg = resources.getString(R.string.ccl_hbo_error_text)
                }
            }
            prepareForNavigation()
        }

        if (errorMsg != null && !isFinishing && !isChangingConfigurations) {
            AlertDialogHelper.showDetailErrorText(this, errorMsg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        val session = GVPClient.getSession()
        if (session.accessToken.isExpired) {
            GVPClient.getOrCreateSession(this, SessionLoadListener(this))
        } else if (!session.advancedTVAgreementAccepted) {
            session.checkUserTimestamp(SessionCallbackListener(this, session))
        } else {
            BaseActions.postEnabled(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToolbarVisibilityEvent) {
        if (supportActionBar != null) {
            if (event.hidden) {
                supportActionBar!!.hide()
            } else {
                supportActionBar!!.show()
            }
        }
        // The drawer is locked closed while the toolbar is hidden, so it cannot be opened with no
        // toolbar.
        drawerLayout!!.setDrawerLockMode(if (event.hidden)
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        else
            DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showErrorAlertOnException(event: ErrorEvent?) {
        if (event != null && event.error != null) {
            // The error's own message is used, falling back to the generic message.
            AlertDialogHelper.showDetailErrorText(this, event.error.getMessageOr(getString(R.string.generic_error_message)))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showInfoAlertEvent(event: ResultEvent) {
        // Title and message arrive as string resource ids.
        AlertDialogHelper.showMessageDialog(this, getString(event.title), getString(event.message))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAlertEvent(event: DialogEvent) {
        // A negative text of 0 means no negative button label.
        AlertDialogHelper.showCustomDialog(this, getString(event.title), getString(event.messageRes), getString(event.positiveText), event.positiveListener,
                if (event.negativeText != 0) getString(event.negativeText) else null, event.negativeListener, event.cancelListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // openChannel ignores a null channel.
        openChannel(event.channel)
    }

    // D2P
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showSubtitles(event: DownloadSubtitlesEvent) {
        val manager = downloadManager.value

        if (event.item!!.downloadInfo != null) {
            pendingDownloadItem = event.item!!
            pendingDialog = AlertDialogHelper.showTrackSelection(this,
                    StringUtils2.format(getString(R.string.downloads_subtitle_alert_title), event.item!!.title),
                    event.subtitles.orEmpty().filterNotNull(),
                    { applySubtitleTrack(event, manager, it) },
                    { cancelSubtitleSelection(manager, event) })
        } else {
            manager.cancelDownload(event.item!!.downloadId)
        }
    }

    private fun applySubtitleTrack(event: DownloadSubtitlesEvent, manager: DownloadManager, languageTrack: DrmDownloader.Track.LanguageTrack?) {
        // The selection is written before startDownload, so the download uses the chosen track.
        event.item!!.downloadInfo!!.subtitleSelected = languageTrack
        manager.startDownload(event.item!!)
        pendingDownloadItem = null
        pendingDialog = null
    }

    private fun cancelSubtitleSelection(manager: DownloadManager, event: DownloadSubtitlesEvent) {
        manager.cancelDownload(event.item!!.downloadId)
        pendingDownloadItem = null
        pendingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAudios(event: DownloadAudiosEvent) {
        val manager = downloadManager.value

        if (event.item!!.downloadInfo != null) {
            pendingDownloadItem = event.item!!
            pendingDialog = AlertDialogHelper.showTrackSelection(this,
                    StringUtils2.format(getString(R.string.downloads_audio_alert_title), event.item!!.title),
                    event.audios.orEmpty().filterNotNull(),
                    { applyAudioTrack(event, manager, it) },
                    { cancelAudioSelection(manager, event) })
        } else {
            manager.cancelDownload(event.item!!.downloadId)
        }
    }

    private fun applyAudioTrack(event: DownloadAudiosEvent, manager: DownloadManager, languageTrack: DrmDownloader.Track.LanguageTrack?) {
        event.item!!.downloadInfo!!.audioSelected = languageTrack
        manager.startDownload(event.item!!)
        pendingDownloadItem = null
        pendingDialog = null
    }

    private fun cancelAudioSelection(manager: DownloadManager, event: DownloadAudiosEvent) {
        manager.cancelDownload(event.item!!.downloadId)
        pendingDownloadItem = null
        pendingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showAudiosAndSubtitle(event: DownloadAudiosAndSubtitlesEvent) {
        val manager = downloadManager.value

        if (event.item!!.downloadInfo != null) {
            pendingDownloadItem = event.item!!
            pendingDialog = AlertDialogHelper.showAudioSubtitlesDialog(this,
                    StringUtils2.format(getString(R.string.downloads_subtitle_and_audio_alert_title), event.item!!.title),
                    event.subtitles.orEmpty().filterNotNull(), event.audios.orEmpty().filterNotNull(),
                    { subtitle, audio -> applySubtitleAndAudio(event, manager, subtitle, audio) },
                    { cancelSubtitleAndAudio(manager, event) })
        } else {
            manager.cancelDownload(event.item!!.downloadId)
        }
    }

    private fun applySubtitleAndAudio(event: DownloadAudiosAndSubtitlesEvent, manager: DownloadManager, subtitle: DrmDownloader.Track.LanguageTrack?, audio: DrmDownloader.Track.LanguageTrack?) {
        event.item!!.downloadInfo!!.subtitleSelected = subtitle
        event.item!!.downloadInfo!!.audioSelected = audio

        manager.startDownload(event.item!!)

        pendingDownloadItem = null
        pendingDialog = null
    }

    private fun cancelSubtitleAndAudio(manager: DownloadManager, event: DownloadAudiosAndSubtitlesEvent) {
        manager.cancelDownload(event.item!!.downloadId)
        pendingDownloadItem = null
        pendingDialog = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showD2PSizeError(event: DownloadSizeErrorEvent) {
        AlertDialogHelper.showNoSpaceError(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showD2PWifiError(event: DownloadWifiErrorEvent) {
        AlertDialogHelper.showNoConnectionError(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showD2PLicenceRenewError(event: LicenceRenewErrorEvent) {
        // The dialog's button callback clears the item's selected flag in the download manager.
        AlertDialogHelper.showNoLicenceDialog(this)
        { dialog, which -> renewLicence(event, dialog, which) }
    }

    private fun renewLicence(event: LicenceRenewErrorEvent, dialog: DialogInterface?, which: Int) {
        // Renews the download's licence once more (the download manager's deselect).
        downloadManager.value.setSelected(event.item!!.id, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showStoragePermissionError(event: StoragePermissionErrorEvent) {
        // The result, granted or not, goes to the download manager.
        permissionManager.value.requestPermissions(this, listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        { onStoragePermissionResult(it) }
    }

    private fun onStoragePermissionResult(granted: Boolean) {
        downloadManager.value.setStoragePermissionGranted(granted)
    }

    internal fun setPlayerHidden(playerHidden: Boolean) {
        this.playerHidden = playerHidden
    }

    /**
     * Channel ids 0 and -1 only close the player.
     */
    internal fun handleLiveRequest(channelId: Long, trackId: String?, uxReference: String?, timestamp: Long, eventType: PlayerEventType?, isLocal: Boolean = false) {
        prepareForNavigation()
        if (channelId != 0L && channelId != -1L) {
            playLive(channelId, trackId, uxReference, eventType, timestamp, isLocal)
        }
    }

    /**
     * The live play is tracked before the permission check, so a play that waits for permission is
     * already counted.
     */
    private fun playLive(channelId: Long, trackId: String?, uxReference: String?, eventType: PlayerEventType?, timestamp: Long, isLocal: Boolean) {
        if (!AppPreferences.isDrmSupported(applicationContext)) {
            showDrmError()
            return
        }
        val database = gvpDatabase
        if (database != null) {
            val channel = database.getChannelById(channelId)
            // The current schedule is read for the analytics event only.
            val schedule = gvpDatabase!!.getCurrentSchedule(channelId)
            AnalyticsTracker.trackLivePlay(applicationContext, channel, schedule, eventType, -1, ContentType.UNKNOWN)
        }
        if (!permissionManager.value.hasBluetoothAdminPermission) {
            pendingChannelId = channelId
            pendingTrackId = trackId
            pendingUxReference = uxReference
            currentTimestampMs = timestamp
            permissionManager.value.requestBluetoothAdminPermission(this) { onLiveBluetoothPermissionResult(it) }
        } else {
            initPlayLive(channelId, trackId, uxReference, timestamp, isLocal)
        }
    }

    /**
     * Uses the parked values and plays as not local.
     */
    private fun onLiveBluetoothPermissionResult(granted: Boolean) {
        initPlayLive(pendingChannelId, pendingTrackId, pendingUxReference, currentTimestampMs, false)
    }

    /**
     * Called when the available channels are known
     *
     * @param newAvailableChannels
     */
    open fun onChannelsLoaded(newAvailableChannels: List<Long>?) {}

    /**
     * Child activities can allow or not DrawerNavigation
     */
    abstract fun usesDrawerNavigation(): Boolean

    /**
     * Hook for onBackPressed, run when the last detail page has been popped.
     */
    protected open fun onContentCleared() {}

    /**
     * Read by updateToolbar for detail pages, and by showOfflineDialog.
     */
    protected open fun isMiniPlayerHidden(): Boolean {
        return false
    }

    /**
     * Hook run after network changes and offline-mode switches.
     */
    protected open fun refreshMiniPlayerState() {

    }

    /**
     * Shared by every instance in the process.
     */
    companion object {

        private const val TAG = "BaseActivity"

        /**
         * Kept current by updateConnectionState on each network delivery, and read by the
         * navigation handlers before they load anything.
         */
        var isConnected: Boolean = false
        private var deviceIdentifier: String? = null
        /**
         * Last query started from the search view.
         */
        var searchQuery: String = ""
        /**
         * @return returns the home title or the current item when using UP navigation
         */
        val defaultTitle: String
            get() = NavigationDrawerFragment.getSelectedItemName() ?: ""
        /**
         * Changed only on the timer threads under the companion's lock, 2 s after each resume or
         * pause.
         */
        private var runningActivities: Int = 0
        /**
         * Last reported network type name; null until the first report.
         */
        private var lastNetworkType: String? = null

        @VisibleForTesting
        var gvpInitialized: Boolean = false

        fun updateConnectionState(currentNetwork: NetworkInfo?) {
            isConnected = NetworkUtils.isConnected(currentNetwork)
            deviceIdentifier = GvpConfigManager.getDeviceInfo()?.deviceId
        }

        /**
         * A change of network type name is tracked, and a NetworkEvent is posted when a network
         * exists; for example, Wi-Fi to mobile tracks and posts once. The renewal request is
         * separate and runs whenever networkOnChanged is true.
         */
        private fun sendNetworkEvents(context: BaseActivity, networkOnChanged: Boolean, currentNetwork: NetworkInfo?) {
            val currentNetworkType = currentNetwork?.typeName
            if (lastNetworkType == null || lastNetworkType != currentNetworkType) {
                lastNetworkType = currentNetworkType
                AnalyticsTracker.trackNetworkChange(context.applicationContext, lastNetworkType, deviceIdentifier)
                if (currentNetwork != null) {
                    EventBus.getDefault().post(NetworkEvent(currentNetwork))
                }
            }

            if (networkOnChanged) {
                context.sendRenewTokenRequest()
            }
        }

        /**
         * Puts the message, the device maker and model when known, the OS release, the client
         * version and the DRM level name into the event parameters.
         */
        internal fun trackDrmInitialisationFailed(context: Context, message: String?, level: DrmLevel) {
            val deviceInfo = GvpConfigManager.getDeviceInfo()
            val params = WeakHashMap<String, Any?>()
            params["ERRORMESSAGE"] = message
            if (deviceInfo != null) {
                params["DEVICEMANUFACTURER"] = deviceInfo.manufacturer
                params["DEVICEMODEL"] = deviceInfo.model
            }
            params["DEVICEOPERATINGSYSTEM"] = "Android " + Build.VERSION.RELEASE
            params["CLIENTVERSION"] = "Sample Video 8.1.4.7025.0"
            params["CAUSE"] = level.name
            AnalyticsTracker.trackEvent(context, PlayerEventType.BROWSE_DRM_INITIALISATION_FAILED, params)
        }
    }

    /**
     * Shows the geoblock dialog whenever the new state is on. Only a real change closes and
     * reloads the drawer, refreshes the mini player and menu, and refreshes downloads.
     */
    internal fun updateOfflineState(geoblocked: Boolean) {
        val previousOfflineState = GvpConfigManager.isOfflineModeEnabled()
        GvpConfigManager.setOfflineMode(geoblocked)
        // Show geoblock error message
        if (geoblocked) {
            showOfflineDialog(getString(R.string.downloads_geoblocked_alert_title),
                    getString(R.string.downloads_geoblocked_alert_message))
        }
        if (previousOfflineState != geoblocked) {
            closeDrawer()
            //Redraw drawer
            navigationDrawerFragment!!.reloadDrawer()
            refreshMiniPlayerState()
            invalidateOptionsMenu()
            downloadManager.value.refreshDownloads()
        }
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu build the send2TV button.
     */
    internal fun initChromecastFlow() {
        send2TVConfiguration.value.registerListeners()
        openAgeRatingPreferences()
        invalidateOptionsMenu()
    }

    /**
     * Hides both the cast button and the aura item.
     */
    internal fun showMiniPlayerFallback() {
        hideCastButton()

        if (auraMenuItem != null) {
            auraMenuItem!!.isVisible = false
        }
    }

    internal fun attachQueryTextListener() {
        searchView!!.setOnQueryTextListener(SearchQueryListener(this))
    }

    /**
     * Outside settings, and unless the search screen is closed, this resets the send2TV button.
     * Aura reappears only off the search screen when aura is enabled.
     */
    internal fun restoreMenuItems() {
        if ((!isSearchScreen() || isSearchOpen()) && this !is PayTVPreferenceActivity) {
            if (send2TVButton != null) {
                send2TVButton!!.resetButton()
            }
            if (!isSearchScreen() && auraMenuItem != null && GvpConfigManager.isAuraEnabled()) {
                auraMenuItem!!.isVisible = true
            }
        }
    }

    internal fun requestSearchUser(query: String) {
        // The user lookup's result goes to UserSuggestionCallback with the query.
        AppComponents.getUserUseCase().execute(UserSuggestionCallback(this, query))
    }

    /**
     * Only an exact history match is offered: with history "news" and "sports", the query "news"
     * gives ["news"], while "ne" gives an empty list that clears the suggestions.
     */
    internal fun searchFromRecentQueries(query: String) {
        // First search through recent queries

        val foundRecentQueries = ArrayList<String>()
        if (SearchHistoryRepository(this@BaseActivity).getHistoryTerms().contains(query)) {
            foundRecentQueries.add(query)
        }

        showSuggestions(foundRecentQueries, query)

    }

    internal fun searchByUser(query: String, user: User) {
        GVPClient.getOrCreateSession(this@BaseActivity, SessionAutocompleteListener(this, query, user))
    }

    /**
     * Suggested terms go to SuggestedTermsRequestListener for this query.
     */
    internal fun autocomplete(gvpSession: GvpSession, query: String, searchField: String?, numResults: Long) {
        GVPClient.executeRequest(
                AutocompleteRequest(
                        gvpSession.gvpConfiguration, query, searchField, numResults),
                SuggestedTermsRequestListener(this, query), -1L)
    }

    /**
     * An unaccepted agreement with a real id shows the acceptance dialog, once per tag. An id of
     * -1 posts disabled. An accepted agreement posts enabled.
     */
    internal fun checkLiveRenewal(gvpSession: GvpSession) {
        if (!gvpSession.advancedTVAgreementAccepted) {
            val acceptanceId = gvpSession.advancedTVId
            if (acceptanceId != -1L) {
                if (supportFragmentManager.findFragmentByTag("l7dAcceptanceDialog") == null) {
                    val dialog = AcceptanceDialog.newInstance(acceptanceId)
                    dialog.show(supportFragmentManager, "l7dAcceptanceDialog")
                }
            } else {
                BaseActions.postEnabled(false)
            }
        } else {
            BaseActions.postEnabled(true)
        }
    }

}
