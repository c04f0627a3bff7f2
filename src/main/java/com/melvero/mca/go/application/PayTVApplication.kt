/*
 * Sets up process-wide services in a fixed order when the application starts: localisation, the
 * Koin container, the Swrve SDK with its notification channel, image cache and Rx error handling,
 * a network job, and volume and lifecycle observers. The companion keeps the single instance so
 * other code can reach it through get(). getKoin exposes the global Koin container that the
 * startup steps rely on.
 */
package com.melvero.mca.go.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import cl.movistarplay.R
import com.melvero.mca.go.analytics5.SwrveChannel
import com.melvero.mca.go.i18n.I18nManager
import com.melvero.mca.go.localization.LocalizedContextWrapper
import com.melvero.mca.go.network.http.OkHttpUrlFetcher
import com.melvero.mca.go.network.scheduling.DefaultSchedulerProvider
import com.melvero.mca.go.notifications.activities.NotificationActivity
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.AppInitializer
import com.melvero.mca.go.utils.network.NetworkSchedulerService
import com.melvero.mca.gvpclient.GvpConfiguration
import com.swrve.sdk.ap
import com.swrve.sdk.bc
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.get

class PayTVApplication : Application(), KoinComponent {

    override fun onCreate() {

        super.onCreate()
        // Assigned first so that get() and createWrappedContext work for every step that follows.
        // Calling get() before onCreate throws, because instance is lateinit.
        instance = this

        I18nManager.init(PreferenceManager.getDefaultSharedPreferences(this), DefaultSchedulerProvider(), OkHttpUrlFetcher())

        AppInitializer.initKoin()

        // Swrve setup runs only when SwrveChannel has no instance yet.
        if (SwrveChannel.getSwrve() == null) {

            val config = com.swrve.sdk.a.a_2()
            config.a(com.swrve.sdk.a.c_2.EU)
            config.a()

            val builder: ap.a_2
            // API 26 and above need a notification channel. Its title falls back to an empty
            // string if resources are null.
            if (Build.VERSION.SDK_INT >= 26) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(SwrveChannel.CHANNEL_NAME, SwrveChannel.get<Context>().resources?.getString(R.string.notifications_channel) ?: "", importance)
                if (SwrveChannel.get<Context>().getSystemService(Context.NOTIFICATION_SERVICE) != null) {
                    val notificationManager = SwrveChannel.get<Context>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                }
                builder = ap.a_2(channel)
            } else {
                builder = ap.a_2(null)
            }
            builder.a().a(NotificationActivity::class.java)
            config.a(builder.b())

            // A failure here is logged and not rethrown, so the rest of startup still runs.
            try {
                bc.a(this, "YOUR_SWRVE_API_KEY", config)
            } catch (exp: Exception) {
                Log.e(TAG, "[init] Exception creating Swrve instance: ${exp.message}", exp)
            }

        }

        AppInitializer.clearImageCache()
        AppInitializer.setRxErrorHandler()

        AppInitializer.initStetho()

        // Inicializar|Reiniciar el "Network Job Service"
        val jobScheduler = NetworkSchedulerService.get<JobScheduler>()
        // -1 means no id was stored yet, so the first launch derives one from the server time in
        // seconds and saves it. Later launches schedule under that same id, and JobScheduler
        // replaces a pending job with the same id rather than adding a second one.
        var jobId = AppPreferences.getNetworkJobId()
        if (jobId == -1) {
            jobId = GvpConfiguration.getServerTimeSeconds().toInt()
            AppPreferences.setNetworkJobId(jobId)
        }
        NetworkSchedulerService.tag.apply { "[getJobId]: ${jobId.toString()}" }
        val serviceName = ComponentName(NetworkSchedulerService.get<Context>(), NetworkSchedulerService::class.java)
        // The job will not run until at least 1000 ms after it is scheduled.
        val job = JobInfo.Builder(jobId, serviceName).apply { setMinimumLatency(1000L) }.build()
        jobScheduler.schedule(job)

        AppInitializer.registerVolumeObserver(this)

        AppInitializer.registerLifecycleObserver(this)
    }

    override fun onTerminate() {
        // Stops the global Koin context before the framework teardown.
        GlobalContext.stop()
        super.onTerminate()
    }

    companion object {
        private lateinit var instance: PayTVApplication

        fun get(): PayTVApplication = instance

        val TAG = PayTVApplication::class.java.simpleName

        fun createWrappedContext(): Context = LocalizedContextWrapper(PayTVApplication.get())

    }

    override fun getKoin(): Koin = GlobalContext.get().koin
}
