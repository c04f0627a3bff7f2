/*
 * Renders a live-TV schedule entry as a landscape cover card, showing an image, title, airing
 * time, channel logo, progress bar, recording icon and PVR overlay. Every constructor inflates the
 * same layout, pins the commercialization icon to the top left and loads the two placeholder
 * colours into shared companion fields. setView resolves the channel mode, picks an image path
 * from the editorial URL or the airing state, and then binds the text, logo and recording views.
 * Each path through setView calls resetCover exactly once before binding, so leftover content from
 * an earlier entry is cleared. The image loads read coverWidth and coverHeight, which stay 0 until
 * setSize runs. All child lookups go through findCachedView.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.style.BadgeStyle
import com.melvero.mca.go.common.widgets.image.PlaceholderFactory
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.progressbar.ProgramProgressBar
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.LiveSchedule.LiveProgramAiringState
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

/**
 * A card view whose click callbacks are held in fields, so they can be set before or after
 * setView.
 */
class AuraLiveCoverLayout : FrameLayout {
    private var onOptionsClick: (() -> Unit)? = null
    private var onCoverClick: (() -> Unit)? = null
    private var coverWidth: Int = 0
    private var coverHeight: Int = 0

    /**
     * All three constructors run the same setup. Each one overwrites the companion colours for
     * every instance.
     */
    constructor(context: Context) : super(context) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_live_aura)
        (findCachedView(AppResources.ViewIds.image_commercialization_icon_cover_live) as CommercializationIconView).setTopLeft(true)

        upcomingPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_unavailable_image_upcoming)
        epgPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_cover_image_epg)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_live_aura)
        (findCachedView(AppResources.ViewIds.image_commercialization_icon_cover_live) as CommercializationIconView).setTopLeft(true)

        upcomingPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_unavailable_image_upcoming)
        epgPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_cover_image_epg)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_live_aura)
        (findCachedView(AppResources.ViewIds.image_commercialization_icon_cover_live) as CommercializationIconView).setTopLeft(true)

        upcomingPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_unavailable_image_upcoming)
        epgPlaceholderColor = ContextCompat.getColor(context, R.color.background_plain_cover_image_epg)
    }

    fun setView(schedule: LiveSchedule, mode: LiveChannel.LiveChannelMode, db: EpgDatabase) {
        // NONE means the caller did not know the mode, so it is looked up by channel id from the
        // database.
        val channelMode = if (mode == LiveChannel.LiveChannelMode.NONE) {
            LiveCoverLayout.getChannelMode(schedule.channelId, db)
        } else {
            mode
        }

        var hasEditorialImage = false

        // Upcoming programmes on playable channels show only their editorial image when one is set
        if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE &&
            LiveSchedule.getAiringState(schedule) == LiveProgramAiringState.UPCOMING &&
            (schedule as? LiveSchedule)?.editorialImageUrl != null) {

            // A non-null but empty URL such as "" fails this check, leaves hasEditorialImage false
            // and falls through to the airing-state branch below.
            if ((schedule as? LiveSchedule)?.editorialImageUrl?.isNotEmpty() == true) {
                hasEditorialImage = true
                // Only the editorial image is loaded here. Because the block at 80 is skipped, the
                // title, time, logo, shadow and recording icon keep the blank state that
                // resetCover left.
                resetCover(upcomingPlaceholderColor)
                (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView)
                    .loadEditorialImage(schedule, coverWidth, coverHeight)
            }
        }

        if (!hasEditorialImage) {
            var showEpgCover = false
            val state = LiveSchedule.getAiringState(schedule)
            // A null state, or any state other than the three handled, leaves showEpgCover false,
            // so the fallback at 120 draws the error image.
            state?.let {
                when (it) {
                    LiveProgramAiringState.ON_NOW -> {
                        showEpgCover = true
                        resetCover(epgPlaceholderColor)
                        bindProgressBar(schedule)
                        (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView)
                            .loadScheduleImage(schedule, coverWidth, coverHeight)
                        // The PVR overlay is only shown for channels that are subscribed but not
                        // playable. The same check repeats in each branch.
                        if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
                            showPvrLayout(schedule)
                        }
                    }
                    LiveProgramAiringState.UPCOMING -> {
                        showEpgCover = true
                        resetCover(upcomingPlaceholderColor)
                        hideProgressBar()
                        (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView)
                            .loadUpcomingScheduleImage(schedule, coverWidth, coverHeight)
                        if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
                            showPvrLayout(schedule)
                        }
                    }
                    LiveProgramAiringState.JUST_AIRED -> {
                        showEpgCover = true
                        resetCover(epgPlaceholderColor)
                        hideProgressBar()
                        // A just-aired programme gets a generated badge placeholder instead of a
                        // network image.
                        val placeholderDrawable = PlaceholderFactory.createPlaceholder(BadgeStyle.JUST_AIR_LANDSCAPE, context)
                        (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView)
                            .setImageDrawable(placeholderDrawable)
                        if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
                            showPvrLayout(schedule)
                        }
                    }
                    else -> { }
                }
            }

            if (!showEpgCover) {
                // Fallback cover: an error drawable sized to the cover. The progress bar is bound
                // for both subscribed modes and hidden for the rest.
                resetCover(epgPlaceholderColor)
                (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView)
                    .setImageDrawableError(coverWidth, coverHeight)
                if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE ||
                    channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
                    bindProgressBar(schedule)
                } else {
                    hideProgressBar()
                }
                if (channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE) {
                    showPvrLayout(schedule)
                }
            }

            // The shadow is shown again here because resetCover hid it in every branch above.
            findCachedView(AppResources.ViewIds.shadow_cover_live)
                .setBackground(ContextCompat.getDrawable(context, R.drawable.shadow_landscape_cover))
            findCachedView(AppResources.ViewIds.shadow_cover_live).visibility = View.VISIBLE

            (findCachedView(AppResources.ViewIds.text_title_miniguide_cover_live) as DecoratorTextView)
                .setTitleText(schedule)
            (findCachedView(AppResources.ViewIds.text_time_miniguide_cover_live) as DecoratorTextView)
                .setEPGTimeText(schedule, true)
            (findCachedView(AppResources.ViewIds.image_channel_cover_live) as ChannelImageView)
                .setChannelImage(db.getChannelById(schedule.channelId), ImageView.ScaleType.FIT_END)

            val pvrSchedule = db.getPvrSchedule(schedule)
            // The recording icon is hidden when there is no PVR schedule or its state is
            // undefined. Otherwise it shows a warning for a conflicted recording and the recording
            // icon for any other.
            if (pvrSchedule == null || !PVRRecordingSchedule.isStateDefined(pvrSchedule)) {
                (findCachedView(AppResources.ViewIds.image_recording_search) as ImageView).visibility = View.GONE
            } else {
                with(findCachedView(AppResources.ViewIds.image_recording_search) as ImageView) {
                    if (pvrSchedule.conflicted) {
                        setImageResource(R.drawable.ic_warning)
                    } else {
                        setImageResource(R.drawable.ic_recording)
                    }
                    visibility = View.VISIBLE
                }
            }
        }

        when (channelMode) {
            // Only non-subscribed channels get the upselling icon. Other modes keep the icon as
            // resetCover left it.
            LiveChannel.LiveChannelMode.NON_SUBSCRIBED ->
                (findCachedView(AppResources.ViewIds.image_commercialization_icon_cover_live) as CommercializationIconView)
                    .setUpsellingIcon()
            else -> { }
        }

        (findCachedView(AppResources.ViewIds.framelayout_widget_cover_live) as FrameLayout).setOnClickListener {
            // The callback is read when the click happens, so a listener set after setView still
            // fires.
            onCoverClick?.invoke()
        }
        (findCachedView(AppResources.ViewIds.options_button_cover_live) as ImageView).setOnClickListener {
            onOptionsClick?.invoke()
        }
    }

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    fun setOnOptionsClickListener(onOptionsClickListener: () -> Unit) {
        onOptionsClick = onOptionsClickListener
    }

    fun setOnCoverClickListener(onCoverClickListener: () -> Unit) {
        onCoverClick = onCoverClickListener
    }

    /**
     * Returns every child to a blank state over the given background colour. The progress bar
     * becomes INVISIBLE, so it keeps its layout space, while the shadow, recording icon and PVR
     * overlay become GONE.
     */
    private fun resetCover(placeholderBackgroundColor: Int) {
        (findCachedView(AppResources.ViewIds.framelayout_widget_cover_live) as FrameLayout)
            .setBackgroundColor(placeholderBackgroundColor)
        (findCachedView(AppResources.ViewIds.image_cover_live) as CoverImageView).reset()
        findCachedView(AppResources.ViewIds.shadow_cover_live).visibility = View.GONE
        (findCachedView(AppResources.ViewIds.progress_bar_cover_live) as ProgramProgressBar).visibility =
            View.INVISIBLE
        (findCachedView(AppResources.ViewIds.text_title_miniguide_cover_live) as DecoratorTextView).text =
            ""
        (findCachedView(AppResources.ViewIds.text_time_miniguide_cover_live) as DecoratorTextView).text =
            ""
        (findCachedView(AppResources.ViewIds.image_recording_search) as ImageView).background = null
        (findCachedView(AppResources.ViewIds.image_recording_search) as ImageView).visibility = View.GONE
        (findCachedView(AppResources.ViewIds.image_channel_cover_live) as ChannelImageView).reset()
        (findCachedView(AppResources.ViewIds.pvr_linearLayout) as ConstraintLayout).visibility = View.GONE

        (findCachedView(AppResources.ViewIds.image_commercialization_icon_cover_live) as CommercializationIconView).reset()
    }

    /**
     * INVISIBLE rather than GONE, so the card's layout does not shift when the bar is hidden.
     */
    private fun hideProgressBar() {
        (findCachedView(AppResources.ViewIds.progress_bar_cover_live) as ProgramProgressBar).visibility =
            View.INVISIBLE
    }

    /**
     * Progress is worked out by the progress bar from the schedule. No visibility is set here.
     */
    private fun bindProgressBar(schedule: LiveSchedule) {
        (findCachedView(AppResources.ViewIds.progress_bar_cover_live) as ProgramProgressBar).getProgressPercent(schedule)
    }

    /**
     * Tints the PVR overlay with the upcoming shade for upcoming programmes and the standard shade
     * for all others, then shows it.
     */
    private fun showPvrLayout(schedule: LiveSchedule) {
        (findCachedView(AppResources.ViewIds.pvr_linearLayout) as ConstraintLayout).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (LiveSchedule.getAiringState(schedule) == LiveProgramAiringState.UPCOMING) {
                    R.color.shadow_pvr_upcoming
                } else {
                    R.color.shadow_pvr
                }
            )
        )
        (findCachedView(AppResources.ViewIds.pvr_linearLayout) as ConstraintLayout).visibility =
            View.VISIBLE
    }

    /**
     * Sizes the card and its children in pixels from the width alone. For example, a width of 1000
     * gives a height of 561, a logo of 112, a logo margin of 22, a title size of 60, a time size
     * of 45 and a bottom padding of 19.
     */
    fun setSize(width: Int) {
        coverWidth = width
        // Covers use a 16:9 aspect ratio
        coverHeight = (coverWidth / 1.78).toInt()

        // The existing params object is changed in place. If the view has no params yet, nothing
        // is changed.
        findCachedView(AppResources.ViewIds.framelayout_widget_cover_live).layoutParams?.apply {
            this.width = coverWidth
            this.height = coverHeight
        }

        (findCachedView(AppResources.ViewIds.image_channel_cover_live) as ChannelImageView).layoutParams?.apply {
            // The logo height and margins are only set when the logo sits in a ConstraintLayout.
            // Otherwise the logo keeps its size.
            if (this is ConstraintLayout.LayoutParams) {
                val factor = 0.2

                val logoSize = (coverHeight * factor).toInt()
                (findCachedView(AppResources.ViewIds.image_channel_cover_live) as ChannelImageView).setHeight(logoSize)

                val margin = (logoSize * 0.2).toInt()
                // Only the top and right margins are set, which keeps the logo in the top-right
                // corner.
                setMargins(0, margin, margin, 0)
            }
        }

        (findCachedView(AppResources.ViewIds.text_title_miniguide_cover_live) as DecoratorTextView).apply {
            // The size is given in raw pixels and truncated to a whole number first, so 0.06 ×
            // 1010 = 60.6 becomes 60.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (coverWidth * 0.06).toInt().toFloat()
            )
        }

        (findCachedView(AppResources.ViewIds.text_time_miniguide_cover_live) as DecoratorTextView).apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (coverWidth * 0.045).toInt().toFloat()
            )
        }

        // The bottom padding is half of 7% of the height, truncated twice: for a height of 561,
        // 39.27 becomes 39 and then 19 after the integer division.
        findCachedView(AppResources.ViewIds.widget_miniguide_cover_live).setPadding(
            0,
            0,
            0,
            ((coverHeight * 0.07).toInt() / 2).toInt()
        )
    }

    /**
     * Each id is resolved with findViewById once and reused on every later call. The cache is
     * never cleared, so it holds the child views for as long as the layout lives.
     */
    private val viewCache = HashMap<Int, View>()
    private fun findCachedView(id: Int): View {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    companion object {
        /**
         * Companion fields are shared by every instance. They are 0 until the first constructor
         * runs.
         */
        private var upcomingPlaceholderColor: Int = 0
        private var epgPlaceholderColor: Int = 0

        /**
         * Lets callers, including Java code through the static method, blank a layout with the EPG
         * placeholder colour without going through setView.
         */
        @JvmStatic
        fun showEpgPlaceholder(layout: AuraLiveCoverLayout) {
            layout.resetCover(epgPlaceholderColor)
        }
    }
}
