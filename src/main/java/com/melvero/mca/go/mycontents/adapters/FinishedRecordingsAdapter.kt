/*
 * Lists finished recordings in a RecyclerView, with one of two row layouts used for all rows
 * depending on whether the CPVR feature is enabled: a resume row with a progress bar, or a
 * scheduled row with a time and, in landscape, a duration. Each full bind looks up the recording's
 * channel in the EPG database, fills the row, and wires title and options clicks to the optional
 * listener. setResumeData stores watch progress keyed by recording id and triggers partial rebinds
 * that refresh only the progress widget. The shared companion flag portrait steers layout choices
 * both when holders are created and when rows are bound.
 */
package com.melvero.mca.go.mycontents.adapters

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cl.movistarplay.R

import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.ConfigFeature
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.images.PVRImageView
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.layouts.LabelDetailLayout
import com.melvero.mca.go.common.widgets.layouts.ResumeLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.database.EpgDatabase
import com.melvero.mca.gvpclient.model.ItemResumeData
import com.melvero.mca.gvpclient.model.LiveChannel
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule

class FinishedRecordingsAdapter(context: Context, private val coverWidth: Int, private val coverHeight: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnRecordingClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Callers fill and change this list directly; the adapter does not notify RecyclerView of such
     * changes itself.
     */
    val recordings: ArrayList<PVRRecordingSchedule> = ArrayList()
    private val database: EpgDatabase = EpgDatabase(context)
    private val selectedPositions = SparseBooleanArray()
    var selectedPosition = -1

    /**
     * Keyed by recording id as text, e.g. id 7 is looked up as "7"; replaced as a whole by
     * setResumeData.
     */
    private var resumeDataMap: HashMap<String, ItemResumeData> = HashMap()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val baseViewHolder = holder as BaseViewHolder
        val recording = recordings[position]
        // The lookup runs on every full bind and may yield null when no channel matches the
        // reference id.
        val channel = database.getChannelByEpgId(recording.channelReferenceId)
        if (getItemViewType(position) ==  1) {
            val resume = resumeDataMap[recording.id.toString()]
            val recordingsatactioncpvr = baseViewHolder as ResumeViewHolder
            // Copies the listener at bind time, so the click handlers below keep using it even if
            // the field is reassigned before the row is bound again.
            val listener = listener
            recordingsatactioncpvr.labelDetail.setPVRInfo(recording, channel)
            recordingsatactioncpvr.titleText.setTitleText(recording)
            recordingsatactioncpvr.titleText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Resume rows ignore title clicks when no channel was found, while scheduled
                    // rows pass a possibly null channel on.
                    if (channel != null) {
                        listener?.onRecordingWithChannelClick(recording, channel)
                    }
                }
            })
            recordingsatactioncpvr.bindResume(recording, resume)
            recordingsatactioncpvr.channelCover.setChannelImage(channel, ImageView.ScaleType.FIT_CENTER)
            recordingsatactioncpvr.recordingImage.setRecordingImage(recording)
            recordingsatactioncpvr.optionsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onRecordingClick(recording)
                }
            })
        } else {
            val recordingsatactionrpvr = baseViewHolder as ScheduledViewHolder
            val listener = listener
            ViewUtils.hide(recordingsatactionrpvr.labelDetail)
            recordingsatactionrpvr.titleText.setTitleText(recording)
            recordingsatactionrpvr.titleText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onRecordingWithChannelClick(recording, channel)
                }
            })
            recordingsatactionrpvr.timeText.setScheduledTimeText(recording, true)
            recordingsatactionrpvr.channelCover.setChannelImage(channel, ImageView.ScaleType.FIT_CENTER)
            recordingsatactionrpvr.recordingImage.setRecordingImage(recording)
            // portrait is read at bind time, but durationText was looked up only if the holder was
            // built in landscape, so the safe call skips it when the holder has no duration view.
            if (!portrait) {
                recordingsatactionrpvr.durationText?.setDurationText(recording)
            }
            recordingsatactionrpvr.optionsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onRecordingClick(recording)
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val viewHolder = holder as BaseViewHolder
        // An empty payload list means a full rebind; super routes it to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) super.onBindViewHolder(viewHolder, position, payloads)
        else if (payloads[0] == "RESUME_UPDATE" && viewHolder is ResumeViewHolder) {
            // Partial rebind for the RESUME_UPDATE payload sent by setResumeData refreshes only
            // the progress widget; any other non-empty payload leaves the row unchanged.
            val recording = recordings[position]
            val resume = resumeDataMap[recording.id.toString()]
            viewHolder.bindResume(recording, resume)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {

        ITEM_TYPE_RESUME -> ResumeViewHolder(inflater.inflate(R.layout.item_mytv_finished_recordings_cpvr, parent, false), coverWidth, coverHeight)

        else -> ScheduledViewHolder(inflater.inflate(R.layout.item_mytv_finished_recordings_rpvr, parent, false),
                portrait, coverWidth, coverHeight)
    }

    /**
     * The position is ignored: all rows share one type, decided by the CPVR feature flag at the
     * time of the call.
     */
    override fun getItemViewType(position: Int): Int {
        return if (GvpConfigManager.isFeatureEnabled(ConfigFeature.CPVR)) {
            ITEM_TYPE_RESUME
        } else {
            ITEM_TYPE_SCHEDULED
        }
    }

    override fun getItemCount(): Int {
        return recordings.size
    }

    fun positionOf(recording: PVRRecordingSchedule): Int {
        // Returns -1 when the recording is not in the list.
        return recordings.indexOf(recording)
    }

    fun removeSelection(index: Int) {
        selectedPositions.delete(index)
    }

    fun setResumeData(resumeData: HashMap<String, ItemResumeData>) {
        this.resumeDataMap = resumeData
        // An empty map sends no updates, so rows already bound keep the progress they last
        // displayed until rebound.
        if (resumeDataMap.size == 0) return
        val size = this.recordings.size
        // Only rows whose id has an entry are notified, with the payload that limits the rebind to
        // progress; e.g. ids 5, 7, 9 with a map holding only "7" notify position 1.
        for (i in 0 until size) {
            if (resumeDataMap[this.recordings[i].id.toString()] != null) {
                this.notifyItemChanged(i, "RESUME_UPDATE")
            }
        }
    }

    interface OnRecordingClickListener {
        fun onRecordingClick(recording: PVRRecordingSchedule)
        fun onRecordingWithChannelClick(recording: PVRRecordingSchedule, channel: LiveChannel?)
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ResumeViewHolder(itemView: View, coverSize: Int, coverHeight: Int) :
        BaseViewHolder(itemView) {
        private val coverContainer: View = itemView.findViewById(R.id.container_channel_portrait_cover)
        val channelCover: ChannelImageView = itemView.findViewById(R.id.image_channel_portrait_cover)
        val recordingImage: PVRImageView = itemView.findViewById(R.id.image_recording)
        val labelDetail: LabelDetailLayout  = itemView.findViewById(R.id.label_mytv_finished_recordings)
        val titleText: DecoratorTextView = itemView.findViewById(R.id.text_title_mytv_finished_recordings)
        private val subtitleText: DecoratorTextView = itemView.findViewById(R.id.text_subtitle_mytv_finished_recordings)
        private val resumeLayout: ResumeLayout = itemView.findViewById(R.id.widget_resume)
        val optionsButton = itemView.findViewById<View>(R.id.options_button)

        /**
         * The bar is 12% of screen width for portrait and 12% of screen height for landscape,
         * truncated; e.g. 1080 px gives 129.
         */
        private val portraitProgressWidth: Int = (DeviceUtils.getScreenWidth(itemView.context) * 0.12).toInt()
        private val landscapeProgressWidth: Int = (DeviceUtils.getScreenHeight(itemView.context) * 0.12).toInt()

        init {
            // Sizes the cover box to the adapter's cover dimensions and the channel logo to 90% of
            // that width, e.g. 200 becomes 180.
            coverContainer.layoutParams = LinearLayout.LayoutParams(coverSize, coverHeight)
            channelCover.setWidth((coverSize * 0.9).toInt())
        }

        fun bindResume(recording: PVRRecordingSchedule, resume: ItemResumeData?) {
            // Reads the shared portrait flag on each bind, so the width follows its current value,
            // not its value when the holder was made.
            val progressWidth = if(portrait) portraitProgressWidth else landscapeProgressWidth
            val resumeLayout: ResumeLayout = this.resumeLayout
            resumeLayout.setProgressBarWidth(progressWidth)
            resumeLayout.setResume(recording,resume)
        }
    }

    class ScheduledViewHolder(itemView: View, isPortrait: Boolean, coverSize: Int, coverHeight: Int) :
        BaseViewHolder(itemView) {

        private val coverContainer: View = itemView.findViewById(R.id.container_channel_portrait_cover)
        val channelCover: ChannelImageView = itemView.findViewById(R.id.image_channel_portrait_cover)
        val recordingImage: PVRImageView = itemView.findViewById(R.id.image_recording)
        val labelDetail: LabelDetailLayout  = itemView.findViewById(R.id.label_mytv_finished_recordings)
        val titleText: DecoratorTextView = itemView.findViewById(R.id.text_title_mytv_finished_recordings)
        val timeText: DecoratorTextView
        private val subtitleText: DecoratorTextView = itemView.findViewById(R.id.text_subtitle_mytv_finished_recordings)
        var durationText: DecoratorTextView? = null
        val optionsButton = itemView.findViewById<View>(R.id.options_button)

        init {
            coverContainer.layoutParams = LinearLayout.LayoutParams(coverSize, coverHeight)
            channelCover.setWidth((coverSize * 0.9).toInt())

            timeText  = itemView.findViewById(R.id.text_time_mytv_finished_recordings)
            // Whether the duration view is looked up is fixed at creation; in portrait
            // durationText stays null.
            if (!isPortrait) {
                durationText = itemView.findViewById(R.id.text_duration_mytv_finished_recordings)
            }
        }
    }

    companion object {
        const val ITEM_TYPE_SCHEDULED = 0
        const val ITEM_TYPE_RESUME = 1
        /**
         * Shared by every adapter instance and holder; read both when scheduled holders are
         * created and on each bind.
         */
        var portrait: Boolean = false
        private val TAG = FinishedRecordingsAdapter::class.java.simpleName
    }

}
