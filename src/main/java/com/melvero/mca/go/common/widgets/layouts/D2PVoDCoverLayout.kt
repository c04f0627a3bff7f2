/*
 * Renders one downloaded video item as a wide card with a poster, a channel or producer logo,
 * title lines, duration, size and a download-status overlay. `setSize` must run before `setView`.
 * Only `setSize` gives `coverHeight` a value, and `setView` sizes the poster from it, so with the
 * default 0 the poster gets 0 by 0. `setView` clears old content, binds the metadata, wires the
 * listener and then hands the download record to `bindDownloadInfo`. `setD2PView`, `setPaused` and
 * `setResumed` refresh only the status overlay. Every child lookup goes through `findViewCached`,
 * which keeps found views in `viewCache` keyed by id.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import cl.movistarplay.R

import com.melvero.mca.go.AppResources.ViewIds
import com.melvero.mca.go.common.adapter.cover.CoverAdapterListener
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.isActive
import com.melvero.mca.go.data.download2.isFailed
import com.melvero.mca.go.data.download2.isNotFinished
import com.melvero.mca.go.data.download2.isQueued
import com.melvero.mca.go.data.download2.setStateIcon
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.cache.DistributorCache
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MovieType

class D2PVoDCoverLayout : FrameLayout {

    /**
     * Card height in pixels, set only by `setSize` as width / 1.78. For example, width 1080 gives
     * 606.
     */
    private var coverHeight = 0
    /**
     * Created on the first lookup in `findViewCached` and never cleared afterwards.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Each of the three constructors inflates the same layout attached to this view, so every
     * child id used below exists whichever constructor runs.
     */
    constructor(context: Context) : super(context) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_d2p)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_d2p)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_d2p)
    }

    /**
     * Inside `with(item)`, unqualified properties and `this` refer to the ContentItem, and
     * listener callbacks receive that item. The card's own height therefore needs the
     * `this@D2PVoDCoverLayout` qualifier. `clear()` runs first so a reused card shows nothing from
     * the previous item.
     */
    fun setView(item: ContentItem, listener: CoverAdapterListener?, position: Int, contentType: ContentType?) = with(item) {
        clear()
        // Movie Cover
        val movieCoverLayout = findViewCached<MovieCoverLayout>(ViewIds.movie_cover_layout)
        // Poster width is 0.68 of the card height, for example 606 gives 412. This is the same
        // ratio `setSize` uses.
        movieCoverLayout.setCoverItem(this, (coverHeight * 0.68).toInt(), this@D2PVoDCoverLayout.coverHeight)

        // Channel or Production Company Logo
        if (commercializationType == CommercializationType.NETWORK_CATCHUP) {
            val distributorEntity = DistributorCache.getDistributor(distributor?.title)
            val channelImageView: ChannelImageView = findViewCached(ViewIds.image_channel_cover)
            channelImageView.setChannelImage(distributorEntity, true, ImageView.ScaleType.FIT_END)
        } else {
            val producer = ProducerCache.getProducer(producerId)
            val logoImageView: LogoImageView = findViewCached(ViewIds.image_logo_cover)
            logoImageView.setLogoImage(producer)
        }

        // Movies get a plain title and a hidden series line. Series and episodes get a formatted
        // title, and the series line is shown only when `seriesTitle` is non-empty. Any other type
        // is titled "UNKNOWN".
        when (movieType) {
            MovieType.MOVIE -> {
                val titleTextView = findViewCached<DecoratorTextView>(ViewIds.text_title_cover_vod)
                titleTextView.setTitleText(title)
                val serieTextView = findViewCached<DecoratorTextView>(ViewIds.text_title_serie_cover_portrait)
                ViewUtils.setVisibleFlag(serieTextView, false)
            }
            MovieType.SERIES, MovieType.EPISODE -> {
                val titleTextView = findViewCached<DecoratorTextView>(ViewIds.text_title_cover_vod)
                // The string resource receives season, episode and title, in that order, as text.
                titleTextView.setTitleText(context.resources.getString(R.string.downloads_serie_title, season.toString(), episode.toString(), title))
                if (!seriesTitle.isNullOrEmpty()) {
                    val serieTextView = findViewCached<DecoratorTextView>(ViewIds.text_title_serie_cover_portrait)
                    ViewUtils.setVisibleFlag(serieTextView, true)
                    serieTextView.setSubtitleText(this)
                }
            }
            else -> {
                val titleTextView = findViewCached<DecoratorTextView>(ViewIds.text_title_cover_vod)
                titleTextView.setTitleText("UNKNOWN")
            }
        }

        val durationTextView: DecoratorTextView = findViewCached(ViewIds.text_duration_cover_vod)
        durationTextView.setMinutesText(duration)

        // The size is written only when a download record exists. Otherwise the field keeps the
        // empty text set by `clear()`.
        val downloadInfo = downloadInfo()
        if (downloadInfo != null) {
            val sizeTextView: DecoratorTextView = findViewCached(ViewIds.text_size_cover_vod)
            sizeTextView.setSizeText(downloadInfo.size)
        }

        // With a null listener no click handlers are attached here. Tapping the card selects the
        // item, the options button removes it, and both the shadow and its text open details.
        if (listener != null) {
            setOnClickListener { listener.onItemSelected(this) }

            val downloadOptionsButton: ImageView = findViewCached(ViewIds.download_options_button)
            downloadOptionsButton.setOnClickListener { listener.onItemRemoved(this) }

            val shadow: ConstraintLayout = findViewCached(ViewIds.shadow)
            shadow.setOnClickListener { listener.onItemDetails(this) }

            findViewCached<View>(ViewIds.shadow_text).setOnClickListener {
                listener.onItemDetails(this)
            }
        }

        // Calls `downloadInfo()` again instead of reusing the local value, then binds the status
        // overlay.
        bindDownloadInfo(downloadInfo())
    }

    /**
     * Rebinds only the download status, leaving poster, logo and texts untouched.
     */
    fun setD2PView(item: ContentItem) = with(item) {
        bindDownloadInfo(downloadInfo())
    }

    /**
     * Changes only the state icon. The progress rings and shadow keep their current visibility.
     */
    fun setPaused() {
        val downloadImageView: ImageView = findViewCached(ViewIds.image_download_episode)
        setStateIcon(downloadImageView, "PAUSED_BY_USER", R.dimen.downloads_image)
    }

    /**
     * Delegates to `showDownloadStatus`, so the caller decides whether the state counts as active.
     */
    fun setResumed(state: String, isActive: Boolean) {
        showDownloadStatus(state, isActive)
    }

    /**
     * Derives every dimension from the width. For width 1080, the card is 1080 by 606.
     */
    fun setSize(width: Int) {
        coverHeight = (width / 1.78).toInt()

        var lp = layoutParams
        // Creates layout params when the view has none yet, otherwise resizes the existing ones in
        // place.
        if (lp == null) {
            lp = ViewGroup.LayoutParams(width, coverHeight)
            layoutParams = lp
        } else {
            lp.width = width
            lp.height = coverHeight
        }

        // Logo Cover size and margins
        var logoLayoutParams = findViewCached<LogoImageView>(ViewIds.image_logo_cover).layoutParams as? ConstraintLayout.LayoutParams
        // Runs only if the logo sits in a ConstraintLayout. Logo height is the card height times
        // its percent-height constraint, and its top and right margins are 0.2 of that. For
        // example, 606 × 0.3 gives 181, with margins of 36.
        logoLayoutParams?.let {
            val logoHeight = (coverHeight * it.matchConstraintPercentHeight).toInt()
            val logoImageView: LogoImageView = findViewCached(ViewIds.image_logo_cover)
            logoImageView.setHeight(logoHeight)
            val logoMargin = (logoHeight * marginRatio).toInt()
            it.setMargins(0, logoMargin, logoMargin, 0)
        }

        // Channel Cover size and margins
        var channelLayoutParams = findViewCached<ChannelImageView>(ViewIds.image_channel_cover).layoutParams as? ConstraintLayout.LayoutParams
        // Same sizing as the logo, applied to the channel image.
        channelLayoutParams?.let {
            val channelHeight = (coverHeight * it.matchConstraintPercentHeight).toInt()
            val channelImageView: ChannelImageView = findViewCached(ViewIds.image_channel_cover)
            channelImageView.setHeight(channelHeight)
            val channelMargin = (channelHeight * marginRatio).toInt()
            it.setMargins(0, channelMargin, channelMargin, 0)
        }

        // Movie cover size
        val coverWidth = (coverHeight * 0.68).toInt()
        val movieCoverLayoutParams = findViewCached<MovieCoverLayout>(ViewIds.movie_cover_layout).layoutParams
        movieCoverLayoutParams?.apply {
            this.width = coverWidth
            this.height = coverHeight
        }

        // Paddings
        val padding = (width * paddingRatio).toInt()
        val infoLayout = findViewCached<ConstraintLayout>(ViewIds.linearlayout_info_cover_vod)
        infoLayout.setPadding(padding, 0, padding / 2, 0)
        val infoLayoutParams = infoLayout.layoutParams
        infoLayoutParams?.apply {
            this.width = width - coverWidth
        }

        // TextViews Sizes
        val titleTextSize = (width * 0.06).toInt()
        val textSize = (width * 0.045).toInt()
        findViewCached<DecoratorTextView>(ViewIds.text_title_cover_vod).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
        findViewCached<DecoratorTextView>(ViewIds.text_title_serie_cover_portrait).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        findViewCached<DecoratorTextView>(ViewIds.text_duration_cover_vod).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        findViewCached<DecoratorTextView>(ViewIds.text_size_cover_vod).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    /**
     * Empties texts and images and shows the logo background. The download overlay is not touched
     * here; `bindDownloadInfo` sets it.
     */
    fun clear() {
        val movieCoverLayout = findViewCached<MovieCoverLayout>(ViewIds.movie_cover_layout)
        movieCoverLayout.clearCover()

        findViewCached<DecoratorTextView>(ViewIds.text_title_cover_vod).text = ""
        findViewCached<DecoratorTextView>(ViewIds.text_title_serie_cover_portrait).text = ""
        findViewCached<DecoratorTextView>(ViewIds.text_duration_cover_vod).text = ""
        findViewCached<DecoratorTextView>(ViewIds.text_size_cover_vod).text = ""
        findViewCached<ChannelImageView>(ViewIds.image_channel_cover).reset()
        findViewCached<LogoImageView>(ViewIds.image_logo_cover).reset()

        val backgroundView = findViewCached<View>(ViewIds.shadow_logo_cover_vod)
        ViewUtils.setVisibleFlag(backgroundView, true)
    }

    private fun bindDownloadInfo(downloadInfo: DownloadItemInfo?) {
        // An expired licence takes priority over the download state. It shows the failed icon,
        // shadow, error panel and licence message, and hides both progress rings.
        if (downloadInfo != null && DateUtils.isBeforeNow(downloadInfo.licenceDate)) {
            // Licence expired: show the failed state with the licence message
            val downloadImageView: ImageView = findViewCached(ViewIds.image_download_episode)
            setStateIcon(downloadImageView, "FAILED", R.dimen.downloads_progress_big)
            ViewUtils.setVisibleFlag(downloadImageView, true)

            val circularProgressQueued: ProgressBar = findViewCached(ViewIds.download_circular_progress_queued)
            ViewUtils.setVisibleFlag(circularProgressQueued, false)

            val circularProgressOptions: ProgressBar = findViewCached(ViewIds.download_circular_progress_options)
            ViewUtils.setVisibleFlag(circularProgressOptions, false)

            val layoutShadow: ConstraintLayout = findViewCached(ViewIds.shadow)
            ViewUtils.setVisibleFlag(layoutShadow, true)

            val layoutError: ConstraintLayout = findViewCached(ViewIds.error_cover_vod)
            ViewUtils.setVisibleFlag(layoutError, true)

            val textViewError: DecoratorTextView = findViewCached(ViewIds.text_error_cover_vod)
            textViewError.setText(context.getString(R.string.downloads_expirence_licence))
        } else {
            // With no record the state becomes "UNKNOWN", and that string is passed through the
            // same state checks.
            val state = downloadInfo?.state ?: "UNKNOWN"
            showDownloadStatus(state, isActive(state))

            // The shadow and its tappable text appear when the download failed or has not
            // finished.
            val shouldShowError = isFailed(state) || isNotFinished(state)

            val layoutShadow: ConstraintLayout = findViewCached(ViewIds.shadow)
            ViewUtils.setVisibleFlag(layoutShadow, shouldShowError)

            ViewUtils.setVisibleFlag(findViewCached<View>(ViewIds.shadow_text), shouldShowError)

            // Progress is written only when the record has a non-null `progressUpdating` value.
            // Otherwise the ring keeps its previous value.
            downloadInfo?.progressUpdating?.let { setDownloadProgress(it) }

            val layoutError: ConstraintLayout = findViewCached(ViewIds.error_cover_vod)
            ViewUtils.setVisibleFlag(layoutError, isFailed(state))

            val textViewError: DecoratorTextView = findViewCached(ViewIds.text_error_cover_vod)
            // The error text is set even when the error panel stays hidden, and may be null.
            textViewError.setText(downloadInfo?.errorMessage)
        }
    }

    // region Download Status Bindings
    private fun showDownloadStatus(state: String, isActive: Boolean) {
        val progressContainer: ConstraintLayout = findViewCached(ViewIds.progress_container)
        ViewUtils.show(progressContainer)

        if (isQueued(state)) {
            val circularProgressQueued: ProgressBar = findViewCached(ViewIds.download_circular_progress_queued)
            ViewUtils.setVisibleFlag(circularProgressQueued, true)

            val downloadImageView: ImageView = findViewCached(ViewIds.image_download_episode)
            ViewUtils.setVisibleFlag(downloadImageView, false)

            val circularProgressOptions: ProgressBar = findViewCached(ViewIds.download_circular_progress_options)
            ViewUtils.setVisibleFlag(circularProgressOptions, false)
        } else {
            val circularProgressQueued: ProgressBar = findViewCached(ViewIds.download_circular_progress_queued)
            ViewUtils.setVisibleFlag(circularProgressQueued, false)

            val downloadImageView: ImageView = findViewCached(ViewIds.image_download_episode)
            ViewUtils.setVisibleFlag(downloadImageView, true)

            val downloadImageViewIcon: ImageView = findViewCached(ViewIds.image_download_episode)
            setStateIcon(downloadImageViewIcon, state, if (isActive) R.dimen.downloads_image else R.dimen.downloads_image_big)

            val circularProgressOptions: ProgressBar = findViewCached(ViewIds.download_circular_progress_options)
            ViewUtils.setVisibleFlag(circularProgressOptions, isActive)
        }
    }

    /**
     * Sets the options ring's progress. The value is interpreted against that ProgressBar's own
     * max.
     */
    private fun setDownloadProgress(progress: Int) {
        val circularProgressOptions: ProgressBar = findViewCached(ViewIds.download_circular_progress_options)
        circularProgressOptions.progress = progress
    }
    // endregion

    // Looks up a child view by id, remembering the result for later calls
    private fun <T : View?> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view as T
    }

    /**
     * `paddingRatio` sets the info-panel padding as a share of the card width. `marginRatio` sets
     * logo and channel margins as a share of their height.
     */
    companion object {
        private val paddingRatio = 0.05
        private val marginRatio = 0.2
    }

}
