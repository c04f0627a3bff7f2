/*
 * Builds the Koin module that wires downloads, device metrics, image loading, use cases,
 * live-playback trackers and coroutine dispatchers. Each single definition is created on first
 * request and then shared, while each factory builds a fresh object on every request; some
 * factories take parameters that the caller passes in. Definitions resolve one another from the
 * same graph: the download manager pulls the DAO, permission requester and task factory, and the
 * DAO pulls a database from the factory below. The named qualifiers at the bottom tell apart
 * definitions that share a type, such as Boolean, Int or LiveChannelSource.
 */
package com.melvero.mca.go.di2

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Context
import cl.movistarplay.R
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.common.location.LocationRepository
import com.melvero.mca.go.common.location.PostalCodeProvider
import com.melvero.mca.go.common.detail.DetailManager
import com.melvero.mca.go.common.detail.MovieDetailManager
import com.melvero.mca.go.common.detail.SeasonSelectListener
import com.melvero.mca.go.common.pin.CheckPinUseCase
import com.melvero.mca.go.common.pin.PinUiListener
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.common.imageloader.ImageLoader
import com.melvero.mca.go.common.imageloader.GlideImageLoader
import com.melvero.mca.go.data.download.DownloadCallbacks
import com.melvero.mca.go.data.download.DownloadManager
import com.melvero.mca.go.data.download.DownloadManagerImpl
import com.melvero.mca.go.data.download.DownloadTaskFactory
import com.melvero.mca.go.data.download.LibraryPaths
import com.melvero.mca.go.data.download.TaskFactory
import com.melvero.mca.go.data.persistence.DownloadDatabase
import com.melvero.mca.go.data.persistence.DownloadItemDao
import com.melvero.mca.go.data.persistence.LocalSourceImpl
import com.melvero.mca.go.data.persistence.dispatchers.Dispatchers
import com.melvero.mca.go.h.catchup.CatchupUrlUseCase
import com.melvero.mca.go.h.catchup.ContentRefResolver
import com.melvero.mca.go.h.catchup.DownloadImagesUseCaseImpl
import com.melvero.mca.go.h.catchup.ExternalCatchupUseCaseImpl
import com.melvero.mca.go.h.catchup.ImageDownloadUseCase
import com.melvero.mca.go.h.catchup.PurchaseCheckUseCase
import com.melvero.mca.go.h.catchup.PurchaseCheckUseCaseImpl
import com.melvero.mca.go.h.catchup.PurchaseUseCase
import com.melvero.mca.go.h.catchup.PurchaseUseCaseImpl
import com.melvero.mca.go.h.catchup.ShareUseCase
import com.melvero.mca.go.h.catchup.ShareUseCaseImpl
import com.melvero.mca.go.h.catchup.TagProductUseCaseImpl
import com.melvero.mca.go.util.files.d2p.D2pFileUtils
import com.melvero.mca.go.liveplayback.LiveChannelSource
import com.melvero.mca.go.liveplayback.PlayLiveUseCase
import com.melvero.mca.go.liveplayback.PlayLiveUseCaseImpl
import com.melvero.mca.go.liveplayback.PlayerEventTracker
import com.melvero.mca.go.player.parental2.ParentalPinChecker
import com.melvero.mca.go.player.parental2.PinParentalUseCaseImpl
import com.melvero.mca.go.player.drm.DrmLevel
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.send2tv.listeners.play.VolumeObserver
import com.melvero.mca.go.user.UserManagerImpl
import com.melvero.mca.go.user.UserRepository
import com.melvero.mca.go.utils.ErrorLogger
import com.melvero.mca.gvpclient.helpers.logging.Logger2
import com.melvero.mca.go.utils.playcheck.DataPlayChecker
import com.melvero.mca.go.utils.playcheck.NetworkPlayChecker
import com.melvero.mca.go.utils.playcheck.WifiPlayChecker
import com.melvero.mca.go.utils.permissions.PermissionManager
import com.melvero.mca.go.utils.permissions.PermissionRequester
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Koin module with the app's shared singletons and factories.
 */
object AppModule2 : ModuleProvider {
    /**
     * Each call returns a new Module holding the same set of definitions.
     */
    override fun createModule() = module {
        // The DAO is a single, so the database factory runs only once, when the DAO is first
        // created. Reading value forces the lazy background dispatcher to be created at that
        // point.
        single<DownloadItemDao> { LocalSourceImpl(get<DownloadDatabase>(), Dispatchers.bgDispatcherLazy.value) }
        single { VolumeObserver() }
        single { ActivityLifecycleTracker() }
        // This instance is also bound to DownloadCallbacks, so resolving either type gives the
        // same object. The download path, the error text and the active network info are all read
        // once, when it is first created, and are then kept for the life of the singleton.
        single<DownloadManager> {
            DownloadManagerImpl(
                get<Context>(),
                get<PermissionRequester>(),
                get<DownloadItemDao>(),
                get<TaskFactory>(),
                D2pFileUtils.getDownloadPath(get<Context>()),
                androidContext().getString(R.string.downloads_error_generic),
                NetworkUtils.getActiveNetworkInfo(get<Context>())
            )
        } bind DownloadCallbacks::class
        // The client (CryptoModule) defines a default logger first; the app puts its own in its place.
        single<Logger2>(override = true) { ErrorLogger }
        // Device metrics are computed on first request and reused after that. A qualifier is
        // needed because a plain Boolean or Int would clash with any other definition of that
        // type.
        single<Boolean>(isTablet) { DeviceUtils.isTablet(get<Context>()) }
        single<Int>(smallestScreen) { DeviceUtils.getSmallestScreenWidth(get<Context>()) }
        single<Int>(largestScreen) { DeviceUtils.getLargestScreenWidth(get<Context>()) }
        // As a factory, this builder is built on each request with the tint passed on that
        // request.
        factory { (tint: Int) -> GlideImageLoader.GlideOptions().useAllDiskCache().setTintColor(tint) }
        single<ImageLoader> { GlideImageLoader(get<Context>()) }
        single<UserRepository> { UserManagerImpl() }
        single<PostalCodeProvider> { LocationRepository() }
        // The system service is looked up again on each request.
        factory { androidContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler }
        factory { get<Context>().let { context -> DownloadDatabase.getDatabase(context) } }
        // The two definitions build the same object under two keys. This one answers requests for
        // the concrete DownloadTaskFactory, and the next answers requests for TaskFactory, such as
        // the one from the download manager.
        factory { DownloadTaskFactory(get<Context>(), D2pFileUtils.getDownloadPath(get<Context>()), LibraryPaths.getNativeLibPath(androidContext()), "voDRM/voVidDec.dat") }
        factory<TaskFactory> { DownloadTaskFactory(get<Context>(), D2pFileUtils.getDownloadPath(get<Context>()), LibraryPaths.getNativeLibPath(androidContext()), "voDRM/voVidDec.dat") }
        factory<PermissionRequester> { PermissionManager(get<Context>()) }
        factory<ImageDownloadUseCase> { DownloadImagesUseCaseImpl() }
        factory<CatchupUrlUseCase> { ExternalCatchupUseCaseImpl() }
        // Callers must pass the activity and then the listener, in that order. Only a weak
        // reference to the activity is kept, so the use case does not hold the activity alive.
        factory<CheckPinUseCase> { (activity: Activity, pinUiListener: PinUiListener) ->
            CheckPinUseCase(WeakReference(activity), pinUiListener)
        }
        factory<ParentalPinChecker> { PinParentalUseCaseImpl() }
        // These use cases get the activity itself, not a weak reference.
        factory<ShareUseCase> { (activity: Activity) -> ShareUseCaseImpl(activity) }
        factory<ContentRefResolver> { (activity: Activity) -> TagProductUseCaseImpl(activity) }
        factory<PurchaseCheckUseCase> { PurchaseCheckUseCaseImpl() }
        factory<PurchaseUseCase> { PurchaseUseCaseImpl() }
        // As a factory, this reads the preference again on every request, so a changed value is
        // seen by the next injection.
        factory<Boolean>(isPlayerSafe) { AppPreferences.isDrmSupported(get<Context>()) }
        factory<DrmLevel> { AppPreferences.getDrmLevel(get<Context>()) }
        // The same object is also bound to SeasonSelectListener. Because this is a factory,
        // resolving the two types gives two different instances.
        factory<DetailManager> { MovieDetailManager() } bind SeasonSelectListener::class
        factory<PlayLiveUseCase> { PlayLiveUseCaseImpl() }
        // The four trackers differ only in their flag and their play checker. Only this blackout
        // variant passes false; the others pass true, paired with the network, Wi-Fi or
        // mobile-data checker resolved from the graph.
        factory<LiveChannelSource>(namedPlayLiveBlackout) { PlayerEventTracker(false, get<NetworkPlayChecker>()) }
        factory<LiveChannelSource>(namedChangeLive) { PlayerEventTracker(true, get<NetworkPlayChecker>()) }
        factory<LiveChannelSource>(namedChangeLiveWifi) { PlayerEventTracker(true, get<WifiPlayChecker>()) }
        factory<LiveChannelSource>(namedChangeLiveMobile) { PlayerEventTracker(true, get<DataPlayChecker>()) }
        // Dispatchers are given under qualifiers so that callers take them by injection rather
        // than from the global object.
        factory<CoroutineDispatcher>(ioDispatcher) { kotlinx.coroutines.Dispatchers.IO }
        factory<MainCoroutineDispatcher>(mainDispatcher) { kotlinx.coroutines.Dispatchers.Main }
    }

    // Qualifiers for the named definitions above
    @JvmField
    val isTablet = named("IS_TABLET")
    @JvmField
    val smallestScreen = named("SMALLEST_SCREEN")
    @JvmField
    val largestScreen = named("LARGEST_SCREEN")
    @JvmField
    val isPlayerSafe = named("IS_PLAYER_SAFE")
    @JvmField
    val namedChangeLive = named("NAMED_CHANGELIVE")
    @JvmField
    val namedPlayLiveBlackout = named("NAMED_PLAYLIVE_BLACKOUT")
    @JvmField
    val namedChangeLiveWifi = named("NAMED_CHANGELIVE_WIFI")
    @JvmField
    val namedChangeLiveMobile = named("NAMED_CHANGELIVE_MOBILE")
    /**
     * The dispatcher qualifiers must match the ones used at injection sites, or Koin cannot find
     * the definition.
     */
    @JvmField
    val ioDispatcher = named("IO_DISPATCHER")
    @JvmField
    val mainDispatcher = named("MAIN_DISPATCHER")
}
