/*
 * Shows the live-channel list as a vertical RecyclerView that switches between two widths: a
 * scroll gesture opens it, and a fling (after a delay) or a channel tap closes it again. The init
 * block wires a gesture detector and the adapter's click listener to the open and close width
 * animations. The animation listeners keep the shared opened, animating and pendingClose flags in
 * step. setListSize must run before the first gesture so both widths are known, and
 * setPlayerLocation must run before updateChannels so remote playback can filter the list.
 */
package com.melvero.mca.go.player.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.analytics2.AnalyticsTracker
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.animation.ChannelListWidthAnimation
import com.melvero.mca.go.player.channels.ChannelSelectListener
import com.melvero.mca.go.player.channels.ChannelListAdapter
import com.melvero.mca.go.player.events.PlayerEvents
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule

class LiveChannelRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    // region Enums
    enum class PlayerLocation {
        LOCAL, REMOTE
    }
    // endregion

    // region Variables
    private val send2TvPlay: Lazy<Send2TVPlay> = org.koin.java.KoinJavaComponent.inject(Send2TVPlay::class.java)
    /**
     * Stays null until the first setPlayerLocation call; while it is null, updateChannels shows
     * every channel unfiltered.
     */
    private var playerLocation: PlayerLocation? = null

    var opened = false
        set(value) {
            field = value
        }

    /**
     * True while the open animation runs; clicks are accepted while it is set, and scroll gestures
     * won't start another open.
     */
    private var animating = false
    /**
     * True while the close animation runs; it keeps the auto-hide task and toggleAnimation(false)
     * from starting a second close.
     */
    private var pendingClose = false

    /**
     * Both widths stay -1 until setListSize fills them in; setListSize checks for -1 to know
     * whether it still has to measure.
     */
    private var expandedWidth = -1
    private var collapsedWidth = -1

    /**
     * Runs autoHideTask on the main thread, which owns this view.
     */
    private val handler = Handler(Looper.getMainLooper())
    // endregion

    // region Getters
    private val liveChannelAdapter: ChannelListAdapter
        get() = super.getAdapter() as ChannelListAdapter

    /**
     * The cast assumes the ChannelListAdapter attached in init is still the one set.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return liveChannelAdapter
    }

    val currentChannel: LiveChannel?
        get() {
            return liveChannelAdapter.selectedChannel
        }

    val previousChannel: LiveChannel?
        get() {
            val channelAdapter = liveChannelAdapter
            // Wraps around: with 5 channels and the selection at index 0 this returns index 4. If
            // the selection isn't in the list, indexOf gives -1 and the last channel is returned.
            var position = channelAdapter.channels.indexOf(channelAdapter.selectedChannel)
            return if (channelAdapter.itemCount > 0) {
                if (position > 0) position-- else position = channelAdapter.itemCount - 1

                channelAdapter.channels[position]
            } else null
        }

    val nextChannel: LiveChannel?
        get() {
            val channelAdapter = liveChannelAdapter
            // Wraps the other way: a selection at the last index gives index 0, and a missing
            // selection (-1) also gives index 0.
            var position = channelAdapter.channels.indexOf(channelAdapter.selectedChannel)
            return if (channelAdapter.itemCount > 0) {
                if (position < channelAdapter.itemCount - 1) position++ else position = 0

                channelAdapter.channels[position]
            } else null
        }
    // endregion

    // region Auto hide
    private val autoHideTask = Runnable {
        if (!pendingClose) {
            toggleAnimation(true)
        }
    }
    // endregion

    // region Animations
    private val openAnimation by lazy {
        val channelListWidthAnimation =
            ChannelListWidthAnimation(this, collapsedWidth, ChannelListWidthAnimation.ExpandState.OPEN)
        channelListWidthAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                animating = true
                pendingClose = false
            }

            override fun onAnimationEnd(animation: Animation?) {
                animating = false
                this@LiveChannelRecyclerView.opened = true
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        channelListWidthAnimation.duration = 500
        channelListWidthAnimation
    }

    /**
     * Captures expandedWidth lazily in the same way. Because opened stays true until the end,
     * channel taps still work while the list closes.
     */
    private val closeAnimation by lazy {
        val channelListWidthAnimation =
            ChannelListWidthAnimation(this, expandedWidth, ChannelListWidthAnimation.ExpandState.CLOSE)
        channelListWidthAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                pendingClose = true
                animating = false
            }

            override fun onAnimationEnd(animation: Animation?) {
                pendingClose = false
                this@LiveChannelRecyclerView.opened = false
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        channelListWidthAnimation.duration = 500
        channelListWidthAnimation
    }
    // endregion

    // region Init
    init {
        val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
            ): Boolean {
                val onScroll = super.onScroll(e1, e2, distanceX, distanceY)
                // A new scroll cancels any pending auto-hide, so the list doesn't close while the
                // user browses.
                handler.removeCallbacks(autoHideTask)
                PlayerEvents.onPlayerResumed()
                if (!opened && !animating) {
                    AnalyticsTracker.trackSimpleEvent(
                        context, PlayerEventType.BROWSE_LIVE_CHANNELLIST
                    )

                    // If the view already has the open width, the state is marked open without
                    // animating.
                    if (width == collapsedWidth) {
                        opened = true
                        animating = false
                    } else {
                        startAnimation(openAnimation)
                    }
                }
                return onScroll
            }

            override fun onFling(
                e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
            ): Boolean {
                val onFling = super.onFling(e1, e2, velocityX, velocityY)
                // Starts the 3500 ms auto-hide countdown once the user lets the list fling.
                handler.postDelayed(autoHideTask, 3500)
                return onFling
            }
        })

        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Stops the parent from stealing the drag. When the detector returns false, the
                // RecyclerView's own touch handling still runs and scrolls the list.
                view.parent?.requestDisallowInterceptTouchEvent(true)
                return detector.onTouchEvent(event)
            }
        })

        val adapter = ChannelListAdapter(
            ArrayList(), object : ChannelSelectListener {
                override fun onChannelClick(
                    channel: LiveChannel, schedule: LiveSchedule?, position: Int
                ) {
                    // Taps only change channel while the list is open or opening; a tap on the
                    // narrow list is ignored. After switching, the list closes.
                    if (opened || animating) {
                        PlayerEvents.onChannelChanged(channel)
                        AnalyticsTracker.trackLiveEvent(
                            context,
                            channel,
                            schedule,
                            PlayerEventType.BROWSE_LIVE_ZAPPING,
                            position,
                            ContentType.UNKNOWN
                        )
                        toggleAnimation(false)
                    }
                }
            })

        setAdapter(adapter)
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
    }
    // endregion

    // region Methods
    fun setPlayerLocation(isDeviceConnected: Boolean) {
        // Only the first call sets the location; later calls are ignored even if the connection
        // changes.
        if (playerLocation == null) playerLocation = if (isDeviceConnected) PlayerLocation.REMOTE else PlayerLocation.LOCAL
    }

    fun setListSize(height: Int) {
        // Runs once: after both widths are set, later calls change nothing, including the height.
        if (expandedWidth == -1 || collapsedWidth == -1) {
            // Example: a 16 px margin and a 100 px image give 16 + 1.84 × 100 = 200 px, the
            // starting width that toggleAnimation treats as closed.
            val width =
                (resources.getDimensionPixelSize(R.dimen.margin_left_image_miniguide_on_now) + 1.84 * resources.getDimensionPixelSize(
                    R.dimen.size_image_miniguide
                )).toInt()
            expandedWidth = width
            // On a 1080 px wide screen this is 486 px, the value passed to the open animation and
            // compared in onScroll.
            collapsedWidth = (DeviceUtils.getScreenWidth(this.context) * .45f).toInt()

            // The cast throws unless the parent supplies ConstraintLayout params.
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = height
            layoutParams.width = width
            setLayoutParams(layoutParams)
        }
    }

    fun updateChannels(channels: List<LiveChannel>?) {
        if (channels == null) return

        if (playerLocation == PlayerLocation.REMOTE) {
            // On remote playback, only channels that isPlayback accepts for the Send2TV device
            // type are kept.
            val liveChannels = channels.filter { it.isPlayback(send2TvPlay.value.deviceType) }
            liveChannelAdapter.setChannels(liveChannels)
        } else {
            liveChannelAdapter.setChannels(channels)
        }
    }

    fun selectChannel(channelId: Long) {
        with(liveChannelAdapter) {
            // An id of -1 or an empty list selects nothing and skips the scroll.
            if (channelId != -1L) {
                if (channels.isNotEmpty()) {
                    val previous = channels.indexOf(selectedChannel)
                    selectChannelById(channelId)
                    val current = channels.indexOf(selectedChannel)
                    // The old and new rows are both redrawn so the highlight moves, and then the
                    // new index is scrolled into view.
                    notifyItemChanged(previous)
                    notifyItemChanged(current)
                    current
                } else null
            } else null
        }?.also { smoothScrollToPosition(it) }
    }

    private fun toggleAnimation(forceClose: Boolean) {

        // A forced close (auto-hide) skips the opened check; otherwise the list must be open and
        // not already closing.
        if (forceClose || (opened && !pendingClose)) {

            // If the view already has the closed width, the flags are reset without an animation.
            if (width == expandedWidth) {
                opened = false
                pendingClose = false
            } else {
                startAnimation(closeAnimation)
            }
        }
    }
    // endregion
}
