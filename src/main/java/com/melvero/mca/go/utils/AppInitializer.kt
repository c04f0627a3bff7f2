/*
 * Holds the process-wide start-up steps: building the Koin container from the provider list,
 * Stetho, process and activity lifecycle hooks, a Settings content observer, the global RxJava
 * error handler, and starting or stopping NetworkSchedulerService. initKoin has to run before
 * registerLifecycleObserver and registerVolumeObserver, because both fetch their observers from
 * the global Koin container.
 */
package com.melvero.mca.go.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.stetho.Stetho
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.application.ActivityLifecycleTracker
import com.melvero.mca.go.application.PayTVApplication
import com.melvero.mca.go.di2.AppModule
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.di2.AudioModule
import com.melvero.mca.go.di2.AuraKoinModule
import com.melvero.mca.go.di2.BffModule
import com.melvero.mca.go.di2.CommonModule
import com.melvero.mca.go.di2.CoreModule
import com.melvero.mca.go.di2.CoreModule2
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.di2.FeatureFlagsModule
import com.melvero.mca.go.di2.ModuleProvider
import com.melvero.mca.go.di2.NetworkModule
import com.melvero.mca.go.di2.OverrideFlagsModule
import com.melvero.mca.go.di2.Send2TVModule
import com.melvero.mca.go.di2.ToolbarModule
import com.melvero.mca.go.di2.VodDetailModule
import com.melvero.mca.go.send2tv.listeners.play.VolumeObserver
import com.melvero.mca.go.utils.network.NetworkSchedulerService
import com.melvero.mca.gvpclient.DebugFlags
import com.melvero.mca.gvpclient.di.ModuleRegistry
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

object AppInitializer {

  /**
   * initKoin turns each provider into a module in exactly this order and hands them to Koin as one
   * list.
   */
  val modules: List<ModuleProvider> = listOf(
    DispatcherModule,
    OverrideFlagsModule,
    CommonModule,
    NetworkModule,
    FeatureFlagsModule,
    AuraKoinModule,
    AppModule2,
    BffModule,
    VodDetailModule,
    Send2TVModule,
    AudioModule,
    CoreModule2,
    ToolbarModule,
    AppModule,
    CoreModule
  )

  /**
   * Empties only Glide's in-memory cache for the application; Glide requires this call on the main
   * thread.
   */
  fun clearImageCache() {
    com.bumptech.glide.Glide.get(PayTVApplication.get()).clearMemory()
  }

  /**
   * Koin can be started once per process; a second startKoin call throws, so this must run only
   * once.
   */
  fun initKoin() {
    // Koin's androidContext becomes this wrapped context, not the raw Application.
    PayTVApplication.createWrappedContext().let {
      context ->
      startKoin {
        androidContext(context)
        // ModuleRegistry.start runs only while DebugFlags.enabled is false. Setting the flag
        // afterwards keeps later passes through this block from starting it again.
        if ( !DebugFlags.enabled) {
          ModuleRegistry.start()
          DebugFlags.enabled = true
        }
        modules(modules.map { it.createModule() })
      }
    }
  }

  fun initStetho() {
    "release".hashCode()
    Stetho.initializeWithDefaults(PayTVApplication.createWrappedContext())
  }

  /**
   * ProcessLifecycleOwner sends ON_STOP when the whole app goes to the background, not per
   * activity, so analytics events refresh once per trip there. The activity tracker comes from
   * Koin, which must already be started.
   */
  fun registerLifecycleObserver(application: Application) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {

      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onMoveToBackground() {
        AnalyticsTracker.refreshEvents(application)
      }
    })

    application.registerActivityLifecycleCallbacks(
      GlobalContext.get().koin.get<ActivityLifecycleTracker>()
    )
  }

  fun registerVolumeObserver(application: Application) {
    // The true flag also reports changes on URIs beneath Settings.System, where volume settings
    // live; nothing here unregisters the observer.
    application.contentResolver.registerContentObserver(
      Settings.System.CONTENT_URI, true, GlobalContext.get().koin.get<VolumeObserver>()
    )
  }

  fun setRxErrorHandler() {
    RxJavaPlugins.setErrorHandler(RxErrorHandler)
  }

  fun startNetworkService(context: Context) {
    PayTVApplication.TAG
    Intent(context, NetworkSchedulerService::class.java).run {
      context.startService(this)
    }
  }

  fun stopNetworkService(context: Context) {
    PayTVApplication.TAG
    Intent(context, NetworkSchedulerService::class.java).run {
      context.stopService(this)
    }
  }
}
