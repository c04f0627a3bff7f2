/*
 * Binds a downloaded content item to a landscape cover card, filling the cover image, the channel
 * or producer logo, the titles, the duration, the size and the download state. setView rebinds the
 * whole card: it clears the old values, sizes every view from gridSpacing, loads the images and
 * texts, wires the listener callbacks and ends in bindDownloadInfo. bindDownloadInfo either shows
 * an expired-licence error or hands the state string to setDownloadState. setD2PView, setPaused
 * and setResumed refresh only the download-state views, so they rely on setView having bound the
 * card first.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.common.adapter.cover.CoverAdapterListener
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.isActive
import com.melvero.mca.go.data.download2.isFailed
import com.melvero.mca.go.data.download2.isNotFinished
import com.melvero.mca.go.data.download2.isQueued
import com.melvero.mca.go.data.download2.setStateIcon
import com.melvero.mca.go.settings.ContentType
import com.melvero.mca.go.utils.DateUtils
import com.melvero.mca.go.utils.StringUtils2
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.cache.DistributorCache
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.model.entities.DistributorEntity
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem
import com.melvero.mca.gvpclient.model.interfaces.LogoItem
import com.melvero.mca.gvpclient.model.itaas.ItaasCompanyProducer
import com.melvero.mca.gvpclient.model.type.CommercializationType
import com.melvero.mca.gvpclient.model.type.MovieType
import kotlinx.android.synthetic.main.widget_cover_landscape_d2p.view.*

class D2PLandscapeCoverLayout : FrameLayout {
    // Each constructor inflates widget_cover_landscape_d2p attached to this layout, which the
    // synthetic view properties used by every method need.
    constructor(context: Context) : super(context) { ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_d2p) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_d2p) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_landscape_d2p) }

    // gridSpacing becomes the card's width in pixels, and the card's height is derived from it.
    fun setView(item: ContentItem, gridSpacing: Int, listener: CoverAdapterListener?, state: Int, contentType: ContentType?) {
        clear()

        val ratio = 1.78
        // The height keeps a 1.78 width-to-height ratio and is truncated to an Int, e.g.
        // gridSpacing 356 gives 356 / 1.78 = 200 pixels.
        val imageSize = (gridSpacing.toDouble() / ratio).toInt()


        // An item with a non-null editorial is loaded as an EditorialItem, and any other item as a
        // LandscapeCoverItem.
        if (item.editorial != null) {
            // Both branches resize the same views and then load into the same CoverImageView; only
            // the loader call differs.
            val coverItem: EditorialItem = item

            //Resize views
            resizeViews(gridSpacing, imageSize)

            val imageView: CoverImageView = image_cover_landscape
            imageView.loadEditorialImage(coverItem, gridSpacing, imageSize)
        }else {
            val coverItem: LandscapeCoverItem = item

            //Resize views
            resizeViews(gridSpacing, imageSize)

            val imageView: CoverImageView = image_cover_landscape
            imageView.loadLandscapeCoverImage(coverItem, gridSpacing, imageSize)
        }

        // Network catch-up items show the distributor's channel image, looked up by the
        // distributor title; every other item shows its producer logo from ProducerCache.
        if (item.commercializationType?.equals(CommercializationType.NETWORK_CATCHUP) == true) {
            val channel: DistributorEntity? = DistributorCache.getDistributor(item.distributor?.title)

            val imageChannel: ChannelImageView = image_channel_cover
            // A null cache result stays null through the nullable cast and is passed on as is.
            imageChannel.setChannelImage(channel as ChannelItem?, true, ImageView.ScaleType.FIT_END)
        } else {
            val logoItem: ItaasCompanyProducer? = ProducerCache.getProducer(item.producerId)
            val logoImage: LogoImageView = image_logo_cover
            logoImage.setLogoImage(logoItem as LogoItem?)
        }


        // Movies show the plain title and hide the series line. Series and episodes show a
        // season/episode/title line and add the series title only when it is non-empty. Any other
        // or null movieType writes "UNKNOWN" into the series view without changing its visibility.
        item.movieType?.let {
            when (it) {
                MovieType.MOVIE -> {
                    val titleMovie: DecoratorTextView = text_title_cover_landscape
                    titleMovie.setTitleText(item.title)
                    ViewUtils.setVisibleFlag(titleMovie, true)

                    val titleSeries:  DecoratorTextView = this.text_title_serie_cover_landscape
                    ViewUtils.setVisibleFlag(titleSeries, false)
                }
                MovieType.SERIES, MovieType.EPISODE -> {
                    // The downloads_serie_title resource is filled with season number, episode
                    // number and title as its three arguments.
                    val txt = StringUtils2.format(context.resources.getString(R.string.downloads_serie_title, item.seasonNumber.toString(), item.episodeNumber.toString(), item.title))

                    val titleMovie: DecoratorTextView  = text_title_cover_landscape
                    titleMovie.setTitleText(txt)
                    ViewUtils.setVisibleFlag(titleMovie, true)

                    if(!item.serieTitle.isNullOrEmpty()){
                        val titleSeries:  DecoratorTextView = text_title_serie_cover_landscape
                        ViewUtils.setVisibleFlag(titleSeries, true)
                        // The series name is shown with a leading "| " so it reads as a suffix of
                        // the episode line.
                        titleSeries.setTitleText("| ${item.serieTitle}")
                    }
                }
                else -> text_title_serie_cover_landscape.setTitleText("UNKNOWN")
            }
        } ?: run {
            text_title_serie_cover_landscape.setTitleText("UNKNOWN")
        }

        val duration: Int = item.duration

        val durationView: DecoratorTextView = text_duration_cover_landscape
        durationView.setMinutesText(duration)

        // Without download info the size view keeps the empty text set by clear().
        item.downloadInfo()?.let {
            val size: Double = it.size

            val sizeView: DecoratorTextView = text_size_cover_landscape
            sizeView.setSizeText(size)
        }

        // Click handlers are attached only when a listener is given.
        if (listener != null) {
            setOnClickListener { listener.onItemSelected(item) }

            download_options_button.setOnClickListener {
                listener.onItemRemoved(item)
            }

            shadow.setOnClickListener {
                // Tapping the shadow overlay selects the item when the licence date has already
                // passed, and opens its details otherwise.
                if (item.downloadInfo()?.let { DateUtils.isBeforeNow(it.licenceDate) } == true) {
                    listener.onItemSelected(item)
                } else {
                    listener.onItemDetails(item)
                }
            }
        }

        // The download state is bound last, so it reflects the item's current download info.
        bindDownloadInfo(item.downloadInfo())
    }

    // Rebinds only the download-state views, e.g. to refresh progress, without reloading images or
    // texts.
    fun setD2PView(item: ContentItem) {
        bindDownloadInfo(item.downloadInfo())
    }

    fun setPaused() {
        // Shows the paused icon at downloads_image size; the visibility of the progress ring and
        // the queued spinner is not changed.
        setStateIcon(image_download_episode, "PAUSED_BY_USER", R.dimen.downloads_image)
    }

    // stateVisible decides both whether the progress ring shows and which icon size is used.
    fun setResumed(parentState: String, stateVisible: Boolean) {
        setDownloadState(parentState, stateVisible)
    }

    // Only images and texts are reset; view visibility and click listeners keep whatever the
    // previous binding set.
    fun clear() {
        image_cover_landscape.reset()
        this.text_title_cover_landscape.setText("")
        this.text_title_serie_cover_landscape.setText("")
        this.text_duration_cover_landscape.setText("")
        this.text_size_cover_landscape.setText("")
        image_channel_cover.reset()
        image_logo_cover.reset()
    }

    private fun bindDownloadInfo(downloadInfo: DownloadItemInfo?) {
        // An expired licence (licenceDate before now) takes priority over any download state. It
        // hides both progress views, shows the FAILED icon, the shadow and the error panel with
        // the expired-licence text, then returns so the state logic below is skipped.
        val state = if (downloadInfo != null && DateUtils.isBeforeNow(downloadInfo.licenceDate)) {
            download_circular_progress_queued.run {
                ViewUtils.setVisibleFlag(this, false)
            }
            image_download_episode.run {
                ViewUtils.setVisibleFlag(this, true)
                setStateIcon(this, "FAILED", R.dimen.downloads_progress_big)
            }
            download_circular_progress_options.run {
                ViewUtils.setVisibleFlag(this, false)
            }
            shadow.run {
                ViewUtils.setVisibleFlag(this, true)
            }
            error_cover_vod.run {
                ViewUtils.setVisibleFlag(this, true)
            }
            text_error_cover_vod.run {
                text = context.getString(R.string.downloads_expirence_licence)
            }
            return
        } else {
            // A null downloadInfo is treated as the state "UNKNOWN".
            downloadInfo?.state ?: "UNKNOWN"
        }
        // The shadow shows for failed or unfinished states, and the error panel only for failed
        // ones.
        setDownloadState(state, isActive(state))
        shadow.run {
            ViewUtils.setVisibleFlag(this, isFailed(state) || isNotFinished(state))
        }
        downloadInfo?.run {
            // Progress is applied only when download info exists; otherwise the ring keeps its
            // last value.
            setDownloadProgress(progressUpdating)
        }
        error_cover_vod.run {
            ViewUtils.setVisibleFlag(this, isFailed(state))
        }
        text_error_cover_vod.run {
            // A null errorMessage clears the error text.
            text = downloadInfo?.errorMessage
        }
    }

    // The progress container is always shown. A queued state shows only the queued spinner. Any
    // other state shows the state icon: downloads_image while the ring is visible,
    // downloads_image_big when it is hidden.
    private fun setDownloadState(state: String, stateVisible: Boolean) {
        progress_container.run {
            ViewUtils.show(this)
        }
        if (isQueued(state)) {
            download_circular_progress_queued.run {
                ViewUtils.setVisibleFlag(this, true)
            }
            image_download_episode.run {
                ViewUtils.setVisibleFlag(this, false)
            }
            download_circular_progress_options.run {
                ViewUtils.setVisibleFlag(this, false)
            }
        } else {
            download_circular_progress_queued.run {
                ViewUtils.setVisibleFlag(this, false)
            }
            image_download_episode.run {
                ViewUtils.setVisibleFlag(this, true)
            }
            image_download_episode.run {
                setStateIcon(this, state, if (stateVisible) R.dimen.downloads_image else R.dimen.downloads_image_big)
            }
            download_circular_progress_options.run {
                ViewUtils.setVisibleFlag(this, stateVisible)
            }
        }
    }

    private fun setDownloadProgress(progress: Int) {
        // The value is passed to the options ring unchanged in every case, including zero.
        download_circular_progress_options.run {
            when {
                progress == 0 -> setProgress(progress)
                else -> setProgress(progress)
            }
        }
    }

    private fun resizeViews(gridSpacing: Int, imageSize: Int) {
        // The cover image and this layout both get gridSpacing by imageSize pixels.
        this.image_cover_landscape.run {
            layoutParams.run {
                width = gridSpacing
                height = imageSize
            }
        }
        layoutParams?.run {
            width = gridSpacing
            height = imageSize
        } ?: run {
            setLayoutParams(ViewGroup.LayoutParams(gridSpacing, imageSize))
        }
        (this.image_channel_cover.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            (matchConstraintPercentHeight * imageSize).toInt().run {
                // The height is the view's constraint percent height times imageSize, with top and
                // end margins of 20% of that height, e.g. 0.25 × 200 = 50 pixels high with 10
                // pixel margins.
                image_channel_cover.setHeight(this)
                val margin = (this * 0.2).toInt()
                setMargins(0, margin, margin, 0)
            }
        }
        (this.image_logo_cover.layoutParams as? ConstraintLayout.LayoutParams)?.run {
            (matchConstraintPercentHeight * imageSize).toInt().run {
                image_logo_cover.setHeight(this)
                val margin = (this * 0.2).toInt()
                setMargins(0, margin, margin, 0)
            }
        }
        // Text sizes scale with card width in raw pixels: the title is 6% of it and the other
        // texts 4.5%, e.g. 21.36 and 16.02 pixels at gridSpacing 356.
        text_title_cover_landscape.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ((gridSpacing) * 0.06).toFloat())
        text_title_serie_cover_landscape.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ((gridSpacing) * 0.045).toFloat())
        text_duration_cover_landscape.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ((gridSpacing) * 0.045).toFloat())
        text_size_cover_landscape.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ((gridSpacing) * 0.045).toFloat())
    }

    companion object
}
