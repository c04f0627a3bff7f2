/*
 * Renders one program cover in an electronic program guide. The cover is picked from the channel's
 * subscription mode, and then from the schedule's airing state. Most state builders first call
 * resetCover to clear the shared child views, then show only the overlays that state needs.
 * Playable states attach a click that starts live playback through PlayLiveUseCase on an injected
 * coroutine scope. Image loading and the casting-text check use the size last passed to setSize,
 * which is 0 by 0 until setSize is called.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.style.BadgeStyle
import com.melvero.mca.go.common.widgets.image.PlaceholderFactory
import com.melvero.mca.go.common.widgets.images.networkimages.AgeRatingImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.di2.DispatcherModule
import com.melvero.mca.go.send2tv.listeners.Send2TVPairing
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay
import com.melvero.mca.go.liveplayback.LiveChannelSource
import com.melvero.mca.go.liveplayback.PlayLiveUseCase
import com.melvero.mca.go.liveplayable.LivePlayableItemBuilder
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Koin supplies the casting, pairing and playback dependencies lazily through inject, so they are
 * resolved on first use rather than at construction.
 */
class EPGCoverLayout : FrameLayout, KoinComponent {

    private lateinit var coverImageView: CoverImageView
    private lateinit var nowCasting: View
    private lateinit var castingText: TextView
    private lateinit var shadowView: View
    private lateinit var pvrShadowView: View
    private lateinit var ageRatingImageView: AgeRatingImageView
    /**
     * Public so callers can reach the progress bar directly; it is hidden again by every
     * resetCover.
     */
    lateinit var progressBar: ProgramProgressBar
    private lateinit var playButton: ImageButton

    private var coverWidth: Int = 0
    private var coverHeight: Int = 0

    private var position = -1
    private val send2TVPlay: Send2TVPlay by inject()
    private val send2TVPairing: Send2TVPairing by inject()
    /**
     * The qualifier selects the default-dispatcher scope, and every click-started playback
     * coroutine runs in it.
     */
    private val scope: CoroutineScope by inject(DispatcherModule.defaultScopeQualifier)
    private val playLiveUseCase: PlayLiveUseCase by inject()
    private val liveUseCase: LiveChannelSource by inject(AppModule2.namedPlayLiveBlackout)

    fun setPosition(position: Int) {
        this.position = position
    }

    companion object {
        private val TAG = EPGCoverLayout::class.java.simpleName
        /**
         * These companion values are shared by all instances, and each initViews writes the same
         * resource colors into them again.
         */
        private var unavailableImageColor: Int = 0
        private var coverBackgroundColor: Int = 0
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews(context)
    }

    /**
     * Inflates the cover layout attached to this view, then caches the child views every state
     * builder toggles. The now-casting overlay and its text start hidden.
     */
    private fun initViews(context: Context) {
        unavailableImageColor = ResourcesCompat.getColor(
            resources,
            R.color.background_plain_unavailable_image_upcoming,
            null
        )
        coverBackgroundColor = ResourcesCompat.getColor(
            resources,
            R.color.background_plain_cover_image_epg,
            null
        )
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.widget_cover_epg, this, true)

        coverImageView = findViewById(R.id.image_cover_epg)
        shadowView = rootView.findViewById(R.id.shadow_cover_epg)
        ageRatingImageView = findViewById(R.id.image_age_rating_cover_epg)
        progressBar = findViewById(R.id.progress_bar_cover_epg)
        playButton = findViewById(R.id.button_play_cover_epg)
        nowCasting = findViewById(R.id.layout_now_casting)
        ViewUtils.hide(nowCasting)
        castingText = findViewById(R.id.text_now_casting)
        ViewUtils.hide(castingText)
        pvrShadowView = findViewById(R.id.pvr_linearLayout)
    }

    /**
     * Clears the image and hides every overlay, so nothing shown for an earlier binding of this
     * view remains. Callers pass the background: the upcoming state uses the unavailable color,
     * and the others use the EPG cover color.
     */
    private fun resetCover(backgroundColor: Int) {
        coverImageView.run {
            setBackgroundColor(backgroundColor)
            reset()
        }
        ViewUtils.hide(ageRatingImageView)
        ageRatingImageView.reset()
        ViewUtils.hide(progressBar)
        ViewUtils.hide(playButton)
        ViewUtils.hide(nowCasting)
        ViewUtils.hide(shadowView)
        ViewUtils.hide(pvrShadowView)
    }

    /**
     * Entry point. SUBSCRIBED_NON_PLAYABLE gets the PVR overlay, NON_SUBSCRIBED gets the locked
     * cover without the gradient shadow, and every other mode is routed by airing state.
     */
    fun setCoverView(
        schedule: LiveSchedule,
        liveChannel: LiveChannel,
        breadcrumb: Breadcrumb?
    ) {
        val channelMode = liveChannel.mode
        when (channelMode) {
            LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE -> setPvrCover(schedule, liveChannel, channelMode, breadcrumb)
            LiveChannel.LiveChannelMode.NON_SUBSCRIBED -> setNonSubscribedCover()
            else -> updateCover(schedule, liveChannel, channelMode, breadcrumb)
        }
    }

    /**
     * Chooses the cover from the schedule's airing state. The gradient shadow is shown afterwards
     * on every branch.
     */
    private fun updateCover(
        schedule: LiveSchedule,
        liveChannel: LiveChannel,
        mode: LiveChannel.LiveChannelMode,
        breadcrumb: Breadcrumb?
    ) {
        when (LiveSchedule.getAiringState(schedule)) {
            LiveSchedule.LiveProgramAiringState.ON_NOW ->
                setOnNowCover(schedule, liveChannel, breadcrumb)
            LiveSchedule.LiveProgramAiringState.UPCOMING ->
                setUpcomingCover(schedule)
            LiveSchedule.LiveProgramAiringState.JUST_AIRED ->
                setJustAiredCover(schedule)
            else -> setDefaultCover(schedule, liveChannel, mode, breadcrumb)
        }
        showShadow()
    }

    /**
     * Sizes the view and scales its children from the width. For example, a width of 400 makes the
     * age badge 30 wide with 6 margins, and the progress bar 344 wide with 28 side and bottom
     * margins. Layout params must already exist on this view, because they are changed in place
     * rather than created.
     */
    fun setSize(width: Int, height: Int) {
        coverWidth = width
        coverHeight = height

        layoutParams.run {
            this.width = coverWidth
            this.height = coverHeight
        }

        (ageRatingImageView.layoutParams as ConstraintLayout.LayoutParams).run {
            this.width = (coverWidth * 0.075).toInt()
            val margin = (this.width * 0.2).toInt()
            setMargins(0, margin, margin, 0)
        }

        (progressBar.layoutParams as ConstraintLayout.LayoutParams).run {
            this.width = (coverWidth * 0.86).toInt()
            val margin = ((coverWidth * 0.14) / 2).toInt()
            setMargins(margin, 0, margin, margin)
        }

        nowCasting.layoutParams.run {
            this.width = coverWidth
        }
    }

    /**
     * Playable state while nothing is casting this channel: the cover is clickable, the play
     * button is visible and the casting overlay is hidden.
     */
    private fun setCastingCover(liveChannel: LiveChannel, schedule: LiveSchedule, breadcrumb: Breadcrumb?) {
        setCoverClickListener(liveChannel, schedule, breadcrumb)
        ViewUtils.show(playButton)
        ViewUtils.hide(nowCasting)
        ViewUtils.hide(castingText)
    }

    /**
     * Each tap builds a playable item from the channel, schedule and breadcrumb, keyed by the
     * channel id, and launches a new coroutine. Repeated taps therefore call playLive repeatedly.
     */
    private fun setCoverClickListener(liveChannel: LiveChannel, schedule: LiveSchedule, breadcrumb: Breadcrumb?) {
        coverImageView.run {
            isClickable = true
            setOnClickListener {
                scope.launch {
                    playLiveUseCase.playLive(
                        LivePlayableItemBuilder().setLiveChannel(liveChannel)
                            .setLiveSchedule(schedule)
                            .setBreadcrumb(breadcrumb)
                            .build(liveChannel.id)
                    )
                }
            }
        }
    }

    /**
     * Used when the paired device is already playing this schedule's channel. The cover stays
     * clickable, the play button is replaced by a tinted overlay, and the device name is shown
     * only on wide covers.
     */
    private fun showCastingCover(liveChannel: LiveChannel, schedule: LiveSchedule, deviceName: String?, breadcrumb: Breadcrumb?) {
        setCoverClickListener(liveChannel, schedule, breadcrumb)
        ViewUtils.hide(playButton)
        ViewUtils.show(nowCasting)
        nowCasting.run {
            setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.shadow_now_casting, null)
            )
        }
        // The text needs a device name and a cover wider than half the screen. On a 1080 pixel
        // wide screen, a cover of 540 shows no text and one of 541 does.
        if (deviceName != null && context != null) {
            context?.let { context ->
                if (coverWidth > DeviceUtils.getScreenWidth(context) / 2) {
                    val name = context.getString(R.string.ccl_casting_to_device, deviceName)
                    castingText.text = name
                    ViewUtils.show(castingText)
                }
            }
        }
    }

    /**
     * Used for airing states other than on now, upcoming or just aired. SUBSCRIBED_PLAYABLE
     * channels get the full click and casting logic; other modes show the error image and stay
     * non-clickable.
     */
    private fun setDefaultCover(
        schedule: LiveSchedule,
        liveChannel: LiveChannel,
        mode: LiveChannel.LiveChannelMode,
        breadcrumb: Breadcrumb?
    ) {
        resetCover(coverBackgroundColor)
        if (mode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE) {
            setCoverState(schedule, liveChannel, breadcrumb)
        } else {
            coverImageView.setImageDrawableError()
            setBaseCover(schedule)
        }
    }

    /**
     * The just-aired badge placeholder replaces the program image, and the cover is not clickable.
     */
    private fun setJustAiredCover(schedule: LiveSchedule) {
        resetCover(coverBackgroundColor)
        setBaseCover(schedule)
        val placeholder = PlaceholderFactory.createPlaceholder(BadgeStyle.JUST_AIR_LANDSCAPE, context)
        coverImageView.setImageDrawable(placeholder)
    }

    /**
     * Builds the normal airing-state cover first, then setBaseCover overrides it by disabling
     * clicks and hiding the play button, whatever updateCover showed. The PVR overlay is then
     * tinted, with a separate color for upcoming programs, and its icon is shown.
     */
    private fun setPvrCover(
        schedule: LiveSchedule,
        liveChannel: LiveChannel,
        mode: LiveChannel.LiveChannelMode,
        breadcrumb: Breadcrumb?
    ) {
        resetCover(coverBackgroundColor)
        updateCover(schedule, liveChannel, mode, breadcrumb)
        setBaseCover(schedule)
        val color = when (LiveSchedule.getAiringState(schedule)) {
            LiveSchedule.LiveProgramAiringState.UPCOMING -> R.color.shadow_pvr_upcoming
            else -> R.color.shadow_pvr
        }

        pvrShadowView.setBackgroundColor(ContextCompat.getColor(pvrShadowView.context, color))

        ViewUtils.show(pvrShadowView)

        val ic_pvr: ImageView = pvrShadowView.findViewById(R.id.pvr_image)
        ic_pvr.setImageDrawable(VectorDrawableCompat.create(ic_pvr.context.resources, R.drawable.ic_pvr_icon, null))
        ViewUtils.show(ic_pvr)
    }

    // Shows the PVR shadow without its icon
    private fun setPvrShadowCover(schedule: LiveSchedule) {
        setBaseCover(schedule)
        val color = when (LiveSchedule.getAiringState(schedule)) {
            LiveSchedule.LiveProgramAiringState.UPCOMING -> R.color.shadow_pvr_upcoming
            else -> R.color.shadow_pvr
        }

        pvrShadowView.setBackgroundColor(ContextCompat.getColor(pvrShadowView.context, color))

        ViewUtils.show(pvrShadowView)

        // resetCover hides only the container, so the icon is hidden here in case an earlier
        // setPvrCover on this view made it visible.
        ViewUtils.hide(pvrShadowView.findViewById<View>(R.id.pvr_image))
    }

    /**
     * A null schedule is passed for the age rating, and the locked image is sized from the stored
     * cover size.
     */
    private fun setNonSubscribedCover() {
        resetCover(coverBackgroundColor)
        setBaseCover(null)
        coverImageView.setNonSubscribedCover(coverWidth, coverHeight)
    }

    private fun showShadow() {
        shadowView.background = ContextCompat.getDrawable(
            shadowView.context, R.drawable.shadow_landscape_cover
        )
        ViewUtils.show(shadowView)
    }

    /**
     * Common non-interactive base: no click, no play button, and the schedule's age rating.
     */
    private fun setBaseCover(schedule: LiveSchedule?) {
        coverImageView.isClickable = false
        ageRatingImageView.setAgeRatingImage(schedule)
        ViewUtils.hide(playButton)
    }

    /**
     * The click and casting state is set before loading the image. The error drawable is disabled
     * first so a failed load does not replace the cover.
     */
    private fun setOnNowCover(schedule: LiveSchedule, liveChannel: LiveChannel, breadcrumb: Breadcrumb?) {
        resetCover(coverBackgroundColor)
        setCoverState(schedule, liveChannel, breadcrumb)
        coverImageView.disableErrorDrawable()
        coverImageView.loadScheduleImage(schedule, coverWidth, coverHeight)
    }

    /**
     * Refreshes the age rating and passes the schedule to the progress bar, then decides whether
     * the cover is playable, casting or blocked.
     */
    private fun setCoverState(schedule: LiveSchedule, liveChannel: LiveChannel, breadcrumb: Breadcrumb?) {
        val isBlocked = schedule.isBlocked
        ageRatingImageView.setAgeRatingImage(schedule)
        progressBar.getProgressPercent(schedule)
        updateCoverState(schedule, liveChannel, isBlocked, breadcrumb)
    }

    /**
     * There are three cases. If this channel is already playing on the remote device, the casting
     * overlay is shown. If a device is paired, play is offered only when the channel supports that
     * device type and the schedule is not blocked; otherwise the icon-less PVR shadow is shown.
     * With no device paired, only blocking prevents play.
     */
    private fun updateCoverState(
        schedule: LiveSchedule,
        liveChannel: LiveChannel,
        isBlocked: Boolean,
        breadcrumb: Breadcrumb?
    ) {
        if (send2TVPlay.isPlayingNow(schedule.channelId, MediaType.UNKNOWN)) {
            showCastingCover(liveChannel, schedule, send2TVPlay.deviceName, breadcrumb)
        } else if (send2TVPairing.isConnected()) {
            if (liveChannel.isPlayback(send2TVPlay.deviceType) && !isBlocked) {
                setCastingCover(liveChannel, schedule, breadcrumb)
            } else {
                setPvrShadowCover(schedule)
            }
        } else {
            if (!isBlocked) {
                setCastingCover(liveChannel, schedule, breadcrumb)
            } else {
                setBaseCover(schedule)
            }
        }
    }

    /**
     * Upcoming programs use the unavailable background color, load their own upcoming image, and
     * are never clickable.
     */
    private fun setUpcomingCover(schedule: LiveSchedule) {
        resetCover(unavailableImageColor)
        setBaseCover(schedule)
        coverImageView.loadUpcomingScheduleImage(schedule, coverWidth, coverHeight)
    }
}
