/*
 * Shows one channel's programs as ViewPager pages, starting from the program that is on now or
 * coming next. Programs enter through setSchedules, which trims ended ones and hands the list to
 * updateAdapterModel. When the first program is on now, the list is swapped in only after the
 * live-channel source reports its blackout status. updateTimeTick is meant to be called
 * repeatedly: it refreshes the on-now progress bar and drops the first program once it ends.
 * findScheduleIndex locates the program for a time and records that time for instantiateItem. Page
 * views are kept in two small stacks and reused, and item sizes live in companion fields shared by
 * all instances.
 */
package com.melvero.mca.go.epg.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.viewpager.widget.PagerAdapter
import cl.movistarplay.R
import com.melvero.mca.go.analytics.Breadcrumb
import com.melvero.mca.go.settings.PlayerEventType
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.layouts.EPGCoverLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.di2.AppModule2
import com.melvero.mca.go.liveplayback.LiveChannelSource
import com.melvero.mca.go.actions.ContentActions
import com.melvero.mca.go.utils.playback.PlayStatus
import com.melvero.mca.go.utils.playback.isBlackoutError
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.LiveSchedule
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType
import java.util.Stack
import org.koin.core.Koin
import org.koin.core.KoinComponent

/**
 * Pager adapter showing the programs of one channel in the EPG, one page per program.
 */
open class EpgChannelAdapter2(
    context: Context,
    channel: LiveChannel?,
    private var tracker: Breadcrumb
) : PagerAdapter(), KoinComponent {

    /**
     * Resolved from Koin on first use under the named blackout qualifier. Its observeLiveInfo
     * callback delivers the play status used to mark programs blocked.
     */
    private val playAuthorizationService: Lazy<LiveChannelSource> =
        org.koin.java.KoinJavaComponent.inject(LiveChannelSource::class.java, AppModule2.namedPlayLiveBlackout)

    /**
     * Programs backing the pages, one per position. updateAdapterModel replaces the list whole,
     * and updateTimeTick trims it from the front.
     */
    @JvmField
    val schedules: MutableList<LiveSchedule> = mutableListOf()
    private val inflater: LayoutInflater
    @JvmField
    var channel: LiveChannel? = null
    private val isTablet: Boolean
    /**
     * Detached page views kept for reuse, split by whether they were inflated for a large screen.
     * destroyItem picks the stack from the view id and keeps at most three views in each.
     */
    private val recycledLargeViews = Stack<View>()
    private val recycledViews = Stack<View>()
    /**
     * Cover of the on-now page. instantiateItem sets it only for playable channel modes, and it is
     * cleared when that page is destroyed or a new list arrives. updateTimeTick updates its
     * progress bar.
     */
    private var currentCoverLayout: EPGCoverLayout? = null
    /**
     * Time last passed to findScheduleIndex. It stays 0 until the first call, so the
     * ended-last-program check in instantiateItem cannot fire before then.
     */
    private var currentTime: Long = 0

    init {
        this.inflater = LayoutInflater.from(context)
        isTablet = DeviceUtils.isTablet(context)

        // setChannel runs first so that the placeholder setSchedules adds for an empty list gets
        // this channel's id.
        channel?.let {
            setChannel(it)
            setSchedules(it.programs)
        }

        // Sizes are computed once per process by the first instance and then shared.
        // horizontalPadding and channelColumnWidth must be set before initDimensions, which reads
        // them.
        if (!dimensionsInitialized) {
            EpgChannelAdapter2.itemHeight =
                    context.resources.getDimensionPixelSize(R.dimen.height_item_vertical_epg_list) -
                    context.resources.getDimensionPixelSize(R.dimen.padding_bottom_item_vertical_epg_list)
            // Example: an item height of 100 px gives an expanded height of 150 px.
            EpgChannelAdapter2.expandedItemHeight = (EpgChannelAdapter2.itemHeight * 1.5).toInt()
            horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.padding_epg_list)
            channelColumnWidth = context.resources.getDimensionPixelSize(R.dimen.width_channel_item_epg_list)
            initDimensions(context)
            dimensionsInitialized = true
        }
    }

    /**
     * Besides storing the channel, copies its id into the companion placeholder, which every
     * adapter instance shares.
     */
    fun setChannel(channel: LiveChannel?) {
        this.channel = channel
        if (channel != null) {
            emptySchedule.channelId = channel.id
        }
    }

    fun setSchedules(programs: List<LiveSchedule>?) {
        if (programs != null && programs.size > 0) {
            val clonedPrograms = ArrayList(programs)
            var index = -1
            // Finds the first placeholder or on-now/upcoming program; everything before it has
            // ended. Example: [ended, ended, on-now, next] gives index 2, so the pages start at
            // the on-now program.
            for ((position, schedule) in clonedPrograms.withIndex()) {
                if (schedule != null && (LiveSchedule.isEmpty(schedule) || LiveSchedule.isOnNowOrUpcomingProgram(schedule))) {
                    index = position
                    break
                }
            }

            val totalCount = clonedPrograms.size
            // index is -1 when nothing qualifies and 0 when the first program already qualifies;
            // both cases keep the whole list.
            if (index <= 0) {
                updateAdapterModel(clonedPrograms)
            } else {
                updateAdapterModel(clonedPrograms.subList(index, totalCount))
            }
            // Drops the reference to the old on-now cover; instantiateItem sets it again when it
            // builds the on-now page.
            currentCoverLayout = null
        } else {
            // The placeholder program is added to the given list itself
            val programList = (programs ?: ArrayList()) as MutableList<LiveSchedule>
            // Placeholder with id -1, so the pager still shows one page for a channel with no
            // programs.
            val emptySchedule = LiveSchedule()
            emptySchedule.id = -1L
            emptySchedule.channelId = channelId
            programList.add(emptySchedule)
            updateAdapterModel(ArrayList(programList))
        }
    }

    private fun updateAdapterModel(programs: List<LiveSchedule>) {
        // Does nothing for an empty list, or for one that LiveSchedule.equalsProgramList finds
        // equal to the current list, so repeated updates don't rebuild the pages.
        if (programs != null && !programs.isEmpty() && (schedules.isEmpty() || !LiveSchedule.equalsProgramList(schedules, programs))) {
            val liveProgram = programs[0]
            // A real on-now program first needs its blackout status. schedules keeps its old
            // content until the callback arrives and applyAuthorizedSchedules swaps the new list
            // in.
            if (!LiveSchedule.isEmpty(liveProgram) && LiveSchedule.isOnNowProgram(liveProgram)) {
                Log.d(logTag, "[updateAdapterModel] Let's check if is blocked! id[${liveProgram.id}]")
                playAuthorizationService.value.observeLiveInfo(liveProgram, channel) { playerStatus ->
                    applyAuthorizedSchedules(liveProgram, programs, playerStatus)
                }
            } else {
                schedules.clear()
                schedules.addAll(programs)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Marks the on-now program as blocked or not, then shows the new programs.
     */
    private fun applyAuthorizedSchedules(
        liveProgram: LiveSchedule,
        programs: List<LiveSchedule>,
        playerStatus: PlayStatus?
    ) {
        Log.d(logTag, "[updateAdapterModel] canPlay? -> playLiveAuthorization[${playerStatus}] id[${liveProgram.id}] title[${liveProgram.name}]")
        // A null status, or any status that isn't a blackout error, leaves the program unblocked.
        liveProgram.isBlocked = playerStatus?.isBlackoutError() == true
        schedules.clear()
        schedules.addAll(programs)
        notifyDataSetChanged()
    }

    /**
     * NONE when no channel is set, which bind and instantiateItem treat like a playable mode.
     */
    private val channelMode: LiveChannel.LiveChannelMode
        get() = channel?.mode ?: LiveChannel.LiveChannelMode.NONE

    /**
     * -1 when no channel is set; placeholder programs also use this value.
     */
    val channelId: Long
        get() = channel?.id ?: -1

    /**
     * Takes the pager's current item and returns it adjusted for any removed program. Only the
     * first program is checked. If it is on now, the tracked cover's progress bar is updated for
     * SUBSCRIBED_PLAYABLE channels. If it ended by server time, it is removed and the index drops
     * by one, e.g. 3 becomes 2, so the same program stays selected. At most one program is removed
     * per call.
     */
    fun updateTimeTick(currentItem: Int): Int {
        var currentItem = currentItem
        if (count > 0) {
            val schedule = getSchedule(0)
            if (!LiveSchedule.isEmpty(schedule)) {
                if (LiveSchedule.isOnNowProgram(schedule)) {
                    currentCoverLayout?.takeIf {
                        ((channel?.mode ?: LiveChannel.LiveChannelMode.NONE) == LiveChannel.LiveChannelMode.SUBSCRIBED_PLAYABLE)
                                && !LiveSchedule.isEmpty(schedule)
                                && LiveSchedule.isOnNowProgram(schedule)
                    }?.run {
                        progressBar.updateProgress(schedule)
                    }
                } else if (schedule.endTime <= GvpConfiguration.getServerTimeSeconds()) {
                    // Before the ended program is dropped, asks for the blackout status of the
                    // program that takes its place. The callback marks that program and rebuilds
                    // the pages again when it arrives.
                    if (schedules.size > 1) {
                        val nextSchedule = schedules[1]

                        Log.d(logTag, "[updateTimeTick] Remove past programs, calculate blackout over the next program id[${nextSchedule.id}]")
                        if (!LiveSchedule.isEmpty(nextSchedule)) {
                            playAuthorizationService.value.observeLiveInfo(nextSchedule, channel) { playerStatus ->
                                updateBlockedState(nextSchedule, playerStatus)
                                notifyDataSetChanged()
                            }
                            notifyDataSetChanged()
                        }
                    }

                    schedules.remove(schedule)
                    currentItem--
                    notifyDataSetChanged()
                }
            }
        }
        return currentItem
    }

    /**
     * Uses the global Koin instance held by KoinJavaComponent.
     */
    override fun getKoin(): Koin {
        return org.koin.java.KoinJavaComponent.getKoin()
    }

    @VisibleForTesting
    protected inner class EpgItemHolder(view: View, expandedHeight: Int, itemHeight: Int) {

        @JvmField
        var itemContainer: LinearLayout = view.findViewById(R.id.linearlayout_item_epg_list)

        @JvmField
        var detailsWrapper: LinearLayout = view.findViewById(R.id.wrapper_epg_details)

        var scheduleId: Long = 0

        @JvmField
        var coverLayout: EPGCoverLayout = view.findViewById(R.id.widget_epg_cover)

        @JvmField
        var titleView: DecoratorTextView = view.findViewById(R.id.text_title_epg_list)

        @JvmField
        var timeView: DecoratorTextView = view.findViewById(R.id.text_time_epg_list)

        @JvmField
        var recordingIcon: ImageView = view.findViewById(R.id.image_recording_epg_list)

        init {
            coverLayout.setSize(expandedHeight, itemHeight)
            // On phones the title is limited to two lines and ends with an ellipsis.
            if (!this@EpgChannelAdapter2.isTablet) {
                titleView.setMaxLines(2)
                titleView.setEllipsize(TextUtils.TruncateAt.END)
            }
        }

        /**
         * Both areas share one listener, but only one of them is clickable. For an on-now program
         * on a channel that is neither SUBSCRIBED_NON_PLAYABLE nor NON_SUBSCRIBED (NONE included),
         * only the details part takes clicks; otherwise the whole item does.
         */
        fun bind(program: LiveSchedule, position: Int) {
            val clickListener = View.OnClickListener { view ->
                onItemClick(program, position, view)
            }
            detailsWrapper.setOnClickListener(clickListener)
            itemContainer.setOnClickListener(clickListener)
            if (LiveSchedule.isOnNowProgram(program)
                && (!((this@EpgChannelAdapter2.channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE))
                        && !(this@EpgChannelAdapter2.channelMode
                        == LiveChannel.LiveChannelMode.NON_SUBSCRIBED))
            ) {
                itemContainer.setClickable(false)
                detailsWrapper.setClickable(true)
            } else {
                itemContainer.setClickable(true)
                detailsWrapper.setClickable(false)
            }
        }

        private fun onItemClick(
            program: LiveSchedule,
            position: Int,
            v: View
        ) {
            Log.i(logTag, "[onClick] liveProgram.id - ${program.id}")

            val contentId = program.trackID
            val eventType = PlayerEventType.BROWSE_EPG_LIVE_DETAIL

            // Copies the adapter's tracker so the per-click track id, position and event type
            // leave the shared breadcrumb unchanged.
            val breadcrumb = tracker.copy()
            breadcrumb.trackId = contentId
            breadcrumb.withPosition(position)
            breadcrumb.eventType = eventType

            ContentActions.postLiveSchedule(program, breadcrumb)
        }

    }

    /**
     * Throws for a position outside schedules.
     */
    fun getSchedule(position: Int): LiveSchedule {
        return schedules[position]
    }

    override fun getCount(): Int {
        return schedules.size
    }

    /**
     * instantiateItem returns the page view itself as the key object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
     * notifyDataSetChanged, so each change rebuilds all pages.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val liveProgram: LiveSchedule = if (position < schedules.size) {
            schedules[position]
        } else {
            // Position past the end of the list, so an empty program is shown.
            LiveSchedule()
        }
        // Sets the channel id on the stored program object itself.
        liveProgram.channelId = channelId

        Log.d(logTag, "[instantiateItem] ${liveProgram.name} size: ${this.schedules.size}")

        val view: View
        val holder: EpgItemHolder

        // On tablets the last page uses its own layout. Such views get no recycle id, and
        // destroyItem releases them instead of stacking them.
        if (isTablet && isLastPosition(position)) {
            // valid on Tablet-only
            view = inflater.inflate(R.layout.item_epg_horizontal_list_last, null, false)
            holder = EpgItemHolder(view,
                EpgChannelAdapter2.expandedItemHeight,
                EpgChannelAdapter2.itemHeight)
            view.tag = holder

        } else if (EpgChannelAdapter2.isLargeScreen && recycledLargeViews.isEmpty()
            || !EpgChannelAdapter2.isLargeScreen && recycledViews.isEmpty()
        ) {
            // A new view is inflated only when the stack for the current screen size is empty. The
            // id set below sends it back to that stack.
            view = inflater.inflate(R.layout.item_epg_horizontal_list, null, false)
            holder = EpgItemHolder(view, EpgChannelAdapter2.expandedItemHeight,
                EpgChannelAdapter2.itemHeight)
            view.tag = holder
            // The id tells which recycle stack the view goes back to
            view.id = if (EpgChannelAdapter2.isLargeScreen) 1 else 2
        } else {
            // The reused view brings its holder in its tag; everything below binds it again in
            // full.
            view = if (EpgChannelAdapter2.isLargeScreen) recycledLargeViews.pop() else recycledViews.pop()
            holder = view.tag as EpgItemHolder
        }
        holder.itemContainer.invalidate()
        holder.detailsWrapper.invalidate()
        // Width updates are skipped for a child that has no layout params.
        if (holder.itemContainer.layoutParams != null) {
            holder.itemContainer.layoutParams.width = EpgChannelAdapter2.itemWidth
        }
        if (holder.detailsWrapper.layoutParams != null) {
            holder.detailsWrapper.layoutParams.width = EpgChannelAdapter2.secondaryItemWidth
        }
        holder.itemContainer.setBackgroundResource(R.color.background_action_bar)
        holder.detailsWrapper.setBackgroundResource(R.color.background_item_epg_list)

        var currentProgram = liveProgram
        // currentTime is set by findScheduleIndex; a last program that already ended is shown as
        // a placeholder of this channel.
        if (isLastPosition(position) && liveProgram.endTime < currentTime) {
            currentProgram = LiveSchedule(-1).also { it.channelId = channelId }
        }

        val channel = channel
        Log.d(logTag, "[bind] liveProgram: $currentProgram")

        holder.coverLayout.setPosition(position)
        holder.bind(currentProgram, position)
        holder.scheduleId = currentProgram.id
        holder.titleView.setTitleText(currentProgram)
        holder.titleView.contentDescription = currentProgram.id.toString()
        holder.timeView.setEPGTimeText(currentProgram, isTablet)

        // The icon shows only for a RUNNING or SCHEDULED recording: a conflicted one gets the
        // warning icon, otherwise a series recording gets the series icon, otherwise the single
        // recording icon.
        if (currentProgram.getPVRStateType() != null &&
            (currentProgram.getPVRStateType() == PVRRecordingStateType.RUNNING
                    || currentProgram.getPVRStateType() == PVRRecordingStateType.SCHEDULED)
        ) {

            if (currentProgram.pvrSchedule.conflicted) {
                holder.recordingIcon.setImageResource(R.drawable.ic_warning)

            } else if (currentProgram.pvrSchedule.isRecordingScheduleSerieType()) {
                holder.recordingIcon.setImageResource(R.drawable.ic_series_recording)

            } else {
                holder.recordingIcon.setImageResource(R.drawable.ic_recording)
            }

            holder.recordingIcon.visibility = View.VISIBLE

        } else {
            holder.recordingIcon.visibility = View.GONE
        }

        val breadcrumb = Breadcrumb.Builder()
            .withPosition(position)
            .withEventType(PlayerEventType.BROWSE_EPG_PLAY)
            .breadcrumb

        // The cover is set up only when a channel is present.
        channel?.let { holder.coverLayout.setCoverView(currentProgram, it, breadcrumb) }
        // Remembers this cover for the progress updates in updateTimeTick, using the same
        // playable-mode rule as bind.
        if (LiveSchedule.isOnNowProgram(currentProgram)
            && (!((channelMode == LiveChannel.LiveChannelMode.SUBSCRIBED_NON_PLAYABLE))
                    && !(channelMode == LiveChannel.LiveChannelMode.NON_SUBSCRIBED))
        ) {
            currentCoverLayout = holder.coverLayout
        }

        container.addView(view, 0)
        return view

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        // Forgets the tracked cover when its page goes away, so updateTimeTick no longer updates a
        // detached view.
        if ((view.tag as? EpgItemHolder)?.coverLayout === currentCoverLayout) {
            currentCoverLayout = null
        }

        // Views at the last position are never stacked. The others go back to the stack named by
        // their id (1 for large screens, otherwise regular) while it holds fewer than three views.
        if (isLastPosition(position)) {
            DeviceUtils.releaseView(view)

        } else {
            if (view.id == 1) {
                if (recycledLargeViews.size < 3) {
                    recycledLargeViews.push(view)
                }
            } else {
                if (recycledViews.size < 3) {
                    recycledViews.push(view)
                }
            }
            DeviceUtils.releaseView(view)
        }
    }

    /**
     * On tablets each page except the last takes scaleFactor of the pager width, e.g. 0.65, so the
     * next page shows beside it. Phones and the last page take the full width.
     */
    override fun getPageWidth(position: Int): Float {
        return if (!isTablet) {
            1f

        } else if (isLastPosition(position)) {
            1f

        } else {
            EpgChannelAdapter2.scaleFactor
        }
    }

    /**
     * With an empty list this compares against -1, so it never matches a real position.
     */
    private fun isLastPosition(position: Int): Boolean {
        return position == schedules.size - 1
    }

    /**
     * Returns the position of the program covering time, or -1 when none does or the list is
     * empty, and stores time for instantiateItem. Example with programs 10–20 and 20–30: time 5
     * gives 0, 25 gives 1, and 35 gives 1, the last position.
     */
    fun findScheduleIndex(time: Long): Int {
        currentTime = time
        var position = -1

        val totalPrograms = schedules.size
        if (totalPrograms > 0) {
            if (time <= schedules[0].startTime) {
                // if exists now is on the first position
                position = 0
            } else if (!LiveSchedule.isEmpty(schedules[totalPrograms - 1])
                && time >= schedules[totalPrograms - 1].endTime
            ) {
                // if exists now is on the last position
                position = totalPrograms - 1
            } else {
                for (index in 0 until totalPrograms) {
                    val program = schedules[index]

                    if (!LiveSchedule.isEmpty(program)) {
                        // Real programs match on the half-open range startTime ≤ time < endTime.
                        if (program.startTime <= time && time < program.endTime) {
                            position = index
                            break
                        }
                    } else {

                        // A placeholder matches the gap it fills. At the start it matches when it
                        // is alone or the next program starts after time. At the end it matches
                        // once time passes the previous program's end. In the middle it matches
                        // when time lies between the previous end and the next start.
                        if (index == 0) {

                            if (totalPrograms == 1 || totalPrograms > 1 && schedules[1].startTime > time) {
                                // if exists now is on the first position
                                position = 0
                                break
                            }

                        } else if (index == totalPrograms - 1
                            && time >= schedules[index - 1].endTime
                            || time >= schedules[index - 1].endTime
                            && (index + 1 < totalPrograms && time < schedules[index + 1].startTime)
                        ) {
                            position = index
                            break
                        }
                    }
                }
            }
        }
        return position
    }

    companion object {

        private val logTag = EpgChannelAdapter2::class.java.simpleName

        /**
         * Shared by every instance; setChannel overwrites its channelId each time it gets a
         * channel.
         */
        private val emptySchedule = LiveSchedule(-1)

        /**
         * Companion sizes are per process and shared by all adapters; -1 means a size has not been
         * computed yet.
         */
        private var dimensionsInitialized = false

        private var isLargeScreen = false

        private var expandedItemHeight = -1
        private var itemHeight = -1
        private var scaleFactor = -1f
        private var itemWidth = -1
        private var secondaryItemWidth = -1
        private var horizontalPadding = -1
        private var channelColumnWidth = -1

        /**
         * Recomputes the screen-dependent sizes. It reads horizontalPadding, channelColumnWidth
         * and expandedItemHeight, so those must be set first. Example: width 1080, padding 32,
         * channel column 120 and scale 0.85 give (1080 − 32 − 120) × 0.85 = 788.8, truncated to
         * 788. With an expanded height of 150, the secondary width is 638.
         */
        @JvmStatic
        fun initDimensions(context: Context) {
            isLargeScreen = DeviceUtils.isLargeScreen(context)
            if (DeviceUtils.isTablet(context)) {
                if (isLargeScreen) {
                    EpgChannelAdapter2.scaleFactor = 0.85f
                } else {
                    EpgChannelAdapter2.scaleFactor = 0.65f
                }
            } else {
                EpgChannelAdapter2.scaleFactor = 1f
            }
            EpgChannelAdapter2.itemWidth = ((DeviceUtils.getScreenWidth(context) - horizontalPadding - channelColumnWidth)
                    * EpgChannelAdapter2.scaleFactor).toInt()
            EpgChannelAdapter2.secondaryItemWidth = EpgChannelAdapter2.itemWidth - EpgChannelAdapter2.expandedItemHeight
        }

        /**
         * Same rule as applyAuthorizedSchedules: only a blackout error marks the program blocked.
         */
        private fun updateBlockedState(nextSchedule: LiveSchedule, playerStatus: PlayStatus?) {
            Log.d(logTag, "[updateTimeTick] canPlay? -> playLiveAuthorization[${playerStatus}] id[${nextSchedule.id}] title[${nextSchedule.name}]")
            nextSchedule.isBlocked = playerStatus?.isBlackoutError() == true
        }
    }
}
