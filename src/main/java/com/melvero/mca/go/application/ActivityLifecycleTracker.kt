/*
 * Tracks which activity is in front and when the app becomes visible. It counts started activities
 * and fires onVisibleCallback when that count rises from zero to one, unless the last stop was a
 * configuration change.
 */
package com.melvero.mca.go.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.melvero.mca.go.analytics2.TraceManager

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Goes up on every start and down on every stop, even when the activity is null.
     */
    private var startedCount: Int = 0
    /**
     * Taken from the last stopped activity. A rotation stops with true, so the restart that takes
     * the count from 0 back to 1 fires no callback.
     */
    private var changingConfigurations: Boolean = false

    var currentActivity: Activity? = null

    var onVisibleCallback: (() -> Unit)? = null

    override fun onActivityPaused(activity: Activity)   {
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity)  {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity?)    {
        activity?.apply {
            TraceManager.startTrace(this, "_visible")
            currentActivity = this
        }
        startedCount++
        if (startedCount == 1 && !changingConfigurations) onVisibleCallback?.invoke()
    }

    override fun onActivityStopped(activity: Activity?)    {
        activity?.apply {
            TraceManager.stopTrace(this, "_visible")
            this@ActivityLifecycleTracker.changingConfigurations = this.isChangingConfigurations
        }
        startedCount--
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)   {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)    {}
    override fun onActivityDestroyed(activity: Activity)   {}

    companion object {
        private val TAG = ActivityLifecycleTracker::class.java.simpleName
    }
}
