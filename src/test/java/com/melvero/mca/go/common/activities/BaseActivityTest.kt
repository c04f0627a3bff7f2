/*
 * Builds SubscriptionsActivity, a BaseActivity subclass, after signing in, and drives
 * BaseActivity's shared behaviour through the event bus, the action helpers and lifecycle calls.
 * setUp loads the app's Koin modules except CommonModule and resets process-wide flags. It then
 * waits for the DRM error shown at start, records its message and idles the main looper so the
 * toolbar menu exists. Most tests read their result from the next started intent, through
 * awaitStarted, or from the latest dialog, through shownMessage. SearchHost shadows SearchManager
 * for the toolbar search test only, resolving the searchable activity from manifest metadata.
 */
package com.melvero.mca.go.common.activities

import android.app.AlertDialog
import android.app.SearchManager
import android.app.SearchableInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cl.movistarplay.R
import com.melvero.mca.go.actions.BaseActions
import com.melvero.mca.go.actions.EventBusPoster
import com.melvero.mca.go.actions.PlayerActions
import com.melvero.mca.go.analytics.Analytics
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.bus.actions.DownloadWifiErrorEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.NavigationExtras
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.download.DrmDownloader
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.events.ExitEvent
import com.melvero.mca.go.i18n.I18nManager
import com.melvero.mca.go.login.activities.LoginActivity
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.network.http.OkHttpUrlFetcher
import com.melvero.mca.go.network.scheduling.DefaultSchedulerProvider
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.search.activities.SearchActivity
import com.melvero.mca.go.subscriptions.activities.SubscriptionsActivity
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.go.utils.network.ConnectionStatus
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpBackendHarness
import com.melvero.mca.gvpclient.model.AccessToken
import com.melvero.mca.gvpclient.model.type.MediaType
import com.melvero.mca.stubs.backend.BackendServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSearchManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.xmlpull.v1.XmlPullParser
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * BaseActivity's jobs in a screen that extends it (My account > Subscriptions), signed in against
 * the backend stand-in: log out, session expiry, search, a content page over the screen and back,
 * play (which stops at the DRM error: the DRM agent has no credentials), the downloads' Wi-Fi
 * dialog and subtitle choice, share, and the downloads when the network goes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseActivityTest {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<SubscriptionsActivity>
    private lateinit var activity: SubscriptionsActivity
    /**
     * The DRM error text seen at start; the play test expects the same text again.
     */
    private var startDrmMessage: String? = null
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val app = GvpBackendHarness.start()
        GvpBackendHarness.signIn(app)
        // Each module's createModule result is loaded on top of what the harness set up.
        // CommonModule is filtered out.
        loadKoinModules(AppInitializer.modules.filter { it != CommonModule }.map { it.createModule() })
        // Online (a phone offline gets the downloads-only drawer, which opens My TV), no dialog
        // left over, and the process-wide start flags back to a fresh start.
        setOnline(true)
        GvpConfigManager.setOfflineMode(false)
        AlertDialogHelper.dismissCurrentDialog()
        BaseActivity.gvpInitialized = false
        // setup runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup()
        activity = controller.get()
        // The DRM agent is initialised at start and fails (no credentials): its error is shown first.
        GvpBackendHarness.await { AppPreferences.getDrmLevel(app) != DrmLevel.UNTESTED && shownMessage() != null }
        // Recorded and then dismissed, so shownMessage in a test sees only that test's dialog.
        startDrmMessage = shownMessage()
        AlertDialogHelper.dismissCurrentDialog()
        // The toolbar menu (search view, send to TV, Aura) is built on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @After
    fun tearDown() {
        AlertDialogHelper.dismissCurrentDialog()
        // Paused and destroyed, so it leaves the event bus and later test classes do not reach it.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Process-wide state the next test class would inherit.
        BaseActivity.isConnected = true
        GvpConfigManager.setOfflineMode(false)
        // Last, after the activity is destroyed and the flags are reset.
        GvpBackendHarness.stop()
    }

    /**
     * Offline means capabilities without INTERNET and no active network info. Code checking either
     * API then sees no connection.
     */
    private fun setOnline(online: Boolean) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        if (!online) shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    private fun shownMessage(): String? {
        // No dialog, or one already dismissed, gives null, so a closed dialog never counts as
        // shown.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog? ?: return null
        return if (dialog.isShowing) shadowOf(dialog).message?.toString() else null
    }

    /**
     * peek does not consume the intent; nextStartedActivity does. Two calls in a row therefore
     * return two successive starts, as the splash-to-login test uses.
     */
    private fun awaitStarted(): Intent {
        val application = shadowOf(app)
        GvpBackendHarness.await { application.peekNextStartedActivity() != null }
        return application.nextStartedActivity
    }

    @Test
    fun exitSignsOutAndOpensTheStartInLogoutMode() {
        // The activity receives this through the event bus it registered on.
        EventBus.getDefault().post(ExitEvent())

        val started = awaitStarted()
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("EXTRA_LOGOUT", false))
        // The sign-out has cleared the client's session.
        assertNull(GVPClient.getSession())
    }

    @Test
    fun anExpiredSessionSendsTheUserToTheStart() {
        // Gives the session a token built with 0. Pausing and resuming runs the screen's resume
        // path, which the test expects to send the user to the start.
        GVPClient.getSession().setAccessToken(AccessToken("expired", 0))
        controller.pause().resume()

        // Advances Robolectric's clock by 400 ms so delayed main-looper work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val started = awaitStarted()
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        // The default is true, so a missing extra fails the check just as a true one does.
        assertFalse(started.getBooleanExtra("EXTRA_LOGOUT", true))
    }

    @Test
    fun aSessionExpiredOnTheServerLogsOutAndTheStartEndsOnTheLogin() {
        // What the app's own application does first: the start needs them.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE)
        // The start reads translations, so I18nManager is set up as the app does before building
        // SplashActivity.
        I18nManager.init(PreferenceManager.getDefaultSharedPreferences(app), DefaultSchedulerProvider(), OkHttpUrlFetcher())
        // Only the server side is expired; the session the client holds is left as it was.
        BackendServer.expireTokens()
        // Back after more than 2 s away, the screen renews the token.
        controller.pause().stop()
        // A real 3 s wait on the test thread, longer than the 2 s named above. It does not advance
        // Robolectric's clock.
        Thread.sleep(3000)
        controller.start().resume()

        // The renewal is refused: the logout opens the start in logout mode, which ends on the login.
        val started = awaitStarted()
        assertTrue(started.getBooleanExtra("EXTRA_LOGOUT", false))
        // The splash is built from the logout intent, and the next started activity is where it
        // leads.
        Robolectric.buildActivity(SplashActivity::class.java, started).setup()
        val login = awaitStarted()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // With the remote config, as after a drawer logout: the landing and the login's web pages.
        assertTrue(login.getBooleanExtra("landing", false))
        // The remember-password page is the backend URL from the system property plus its path.
        assertEquals(System.getProperty(BackendServer.PROPERTY) + "/web/remember-password", GvpConfigManager.getUrlRememberPassword())
    }

    @Test
    fun aGenreSearchOpensTheSearchScreenWithItsQuery() {
        // The padding is trimmed: the query, the extra and BaseActivity.searchQuery all hold
        // "Drama".
        BaseActions.searchGenre(" Drama ")

        val started = awaitStarted()
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.ACTION_SEARCH, started.action)
        assertEquals("Drama", started.getStringExtra(SearchManager.QUERY))
        assertEquals("Genre", started.getStringExtra("searchField"))
        assertEquals("Drama", BaseActivity.searchQuery)
    }

    @Test
    @Config(shadows = [SearchHost::class])
    fun theToolbarSearchKeyOpensTheSearchScreenWithTheTypedQuery() {
        // Non-null only after the toolbar menu was built, which setUp's 100 ms idle allows.
        val searchView = activity.searchView!!
        searchView.findViewById<View>(R.id.search_button).performClick()
        val field = searchView.findViewById<EditText>(R.id.search_src_text)
        field.setText("puerto")
        // The search key needs a SearchableInfo for the screen, which SearchHost provides.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val started = awaitStarted()
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.ACTION_SEARCH, started.action)
        assertEquals("puerto", started.getStringExtra(SearchManager.QUERY))
    }

    @Test
    fun aContentPageStacksOverTheScreenAndBackRemovesIt() {
        // A URL under the backend's web pages, posted as a search.
        BaseActions.postSearch("${System.getProperty("mca.backend.url")}/web/amazon")
        shadowOf(Looper.getMainLooper()).idle()

        // The page is pushed as a back-stack entry named after its section, and counts as a detail
        // over the screen.
        assertEquals(DrawerSection.AMAZON_ACTIVATION_PAGE.name, activity.getTopBackStackEntry()!!.name)
        assertTrue(activity.isVodDetailOnTop())

        // Back pops that entry, leaving an empty back stack.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isVodDetailOnTop())
        assertNull(activity.getTopBackStackEntry())
    }

    @Test
    fun playingWithoutAUsableDrmReportsTheDrmErrorAndOpensNoPlayer() {
        // A content of unknown media type. Playback stops at the DRM check, so no player becomes
        // active.
        PlayerActions.playContent(ContentItem().apply { id = 1001; title = "Película" }, MediaType.UNKNOWN, Breadcrumb())
        shadowOf(Looper.getMainLooper()).idle()

        // Playing shows the same DRM error the start showed in setUp.
        assertEquals(startDrmMessage, shownMessage())
        assertFalse(activity.isPlayerActive())
    }

    @Test
    fun aDownloadOffWifiShowsTheDownloadsConnectionDialog() {
        // The event alone, with no real download, is enough to show the dialog.
        EventBus.getDefault().post(DownloadWifiErrorEvent())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.downloads_error_no_connection), shownMessage())
    }

    @Test
    fun aDownloadWithSeveralSubtitlesAsksWhichOneAndKeepsTheChoice() {
        val item = ContentItem().apply { id = 77; title = "Serie"; downloadInfo = DownloadItemInfo("ux", "track") }
        val spanish = DrmDownloader.Track.LanguageTrack(0, "Español", "es")
        // Two tracks, so the user is asked to choose.
        EventBusPoster.postSelectSubtitle(item, listOf(spanish, DrmDownloader.Track.LanguageTrack(1, "Inglés", "en")))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("Subtítulos para Serie", shadowOf(dialog).title.toString())
        // Confirming without touching the list keeps the first track, Spanish, as the choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(spanish, item.downloadInfo!!.subtitleSelected)
    }

    /** Twenty subtitles, the list scrolled to the last and back to the first: the first stays the choice. */
    @Test
    fun aLongSubtitleListScrolledDownAndBackKeepsTheChoice() {
        val item = ContentItem().apply { id = 78; title = "Serie"; downloadInfo = DownloadItemInfo("ux", "track") }
        // Twenty tracks with indices 0 to 19, so the list is longer than the dialog can show at
        // once.
        val subtitles = (0 until 20).map { DrmDownloader.Track.LanguageTrack(it, "Idioma $it", "l$it") }
        EventBusPoster.postSelectSubtitle(item, subtitles)
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerList1)
        // Each scroll gets 100 ms of looper time to lay out. The rows for the first track leave
        // the screen at 19 and are bound again at 0.
        for (position in listOf(19, 0)) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(subtitles[0], item.downloadInfo!!.subtitleSelected)
    }

    @Test
    fun aMessageIsOfferedToOtherAppsThroughTheChooser() {
        // The text is offered through a chooser. The shared intent sits inside it as EXTRA_INTENT.
        BaseActions.showMessage("Mira esto")

        val started = awaitStarted()
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        @Suppress("DEPRECATION")
        val shared = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Mira esto", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun losingTheNetworkWithDownloadsTakesTheUserToThem() {
        // The downloads flag is set before going offline, since the test expects it to decide
        // where a lost network leads.
        AppPreferences.setD2pActive(app, true)
        // The shadowed connectivity must report offline before the status changes.
        setOnline(false)

        // The LiveData value is set directly on the test thread, which Robolectric runs as the
        // main thread.
        Analytics.getNetworkStatus().value = ConnectionStatus.Disconnected
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(BaseActivity.isConnected)
        // The drawer keeps only the downloads and opens them: My TV on its downloads tab.
        val started = awaitStarted()
        assertEquals(MyTVActivity::class.java.name, started.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(DrawerSection.D2P.name, started.getParcelableExtra<NavigationExtras>("extraNav")!!.section)
    }
}

/**
 * The system's part of search that Robolectric's SearchManager lacks (it knows no searchables), as
 * the platform's search service does it from the manifest: the screen's or the application's
 * android.app.default_searchable names an activity that takes ACTION_SEARCH, whose
 * android.app.searchable resource is read.
 */
@Implements(SearchManager::class)
class SearchHost : ShadowSearchManager() {
    @Implementation
    public override fun getSearchableInfo(componentName: ComponentName): SearchableInfo? {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        val screen = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA)
        // The screen's own metadata is checked first, then the application's.
        val name = screen.metaData?.getString(DEFAULT_SEARCHABLE)
            ?: pm.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData?.getString(DEFAULT_SEARCHABLE) ?: return null
        // A leading dot is relative to the package: a name ".S" in package a.b resolves to a.b.S.
        val target = if (name.startsWith(".")) componentName.packageName + name else name
        // Only activities of this app that take ACTION_SEARCH are searched, and the first whose
        // class name matches is used.
        val searchable = pm.queryIntentActivities(Intent(Intent.ACTION_SEARCH).setPackage(app.packageName), PackageManager.GET_META_DATA)
            .map { it.activityInfo }.firstOrNull { it.name == target } ?: return null
        val xml = searchable.loadXmlMetaData(pm, "android.app.searchable") ?: return null
        // Builds the SearchableInfo with the platform's static getActivityMetaData, reached
        // through reflection, from the parsed XML and the searchable activity's component.
        return ReflectionHelpers.callStaticMethod(SearchableInfo::class.java, "getActivityMetaData",
            ClassParameter.from(Context::class.java, app), ClassParameter.from(XmlPullParser::class.java, xml),
            ClassParameter.from(ComponentName::class.java, ComponentName(searchable.packageName, searchable.name)))
    }

    private companion object {
        /**
         * The manifest meta-data key that names the searchable activity.
         */
        const val DEFAULT_SEARCHABLE = "android.app.default_searchable"
    }
}
