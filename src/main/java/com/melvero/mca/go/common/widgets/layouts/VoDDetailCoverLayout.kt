/*
 * Fills a detail-screen cover with a VoD item's artwork, logo, commercialization icon and title,
 * from either an ItaasVodCatalogItem or a BFFVoDItem. Each setView overload picks one image
 * source. A private loader then sizes the cover through setSize and loads the image into the
 * inflated cover view. setSize stores the size, scales the logo views to it and recomputes
 * portraitWidth and portraitHeight, so the landscape loader must run before the portrait cover is
 * loaded with those fields. All views are found by id in the layout that initView inflates into
 * this frame, which every constructor does first.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.cache.DistributorCache
import com.melvero.mca.gvpclient.cache.ProducerCache
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.bff.BFFImage
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem
import com.melvero.mca.gvpclient.model.bff.type.BFFImageType
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem
import com.melvero.mca.gvpclient.model.interfaces.CoverItem
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem
import com.melvero.mca.gvpclient.model.interfaces.L7DItem
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem
import com.melvero.mca.gvpclient.model.interfaces.LogoItem
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem
import com.melvero.mca.gvpclient.model.type.CommercializationType

class VoDDetailCoverLayout : FrameLayout {

    /**
     * Last size passed to setSize; height drives the logo size and width drives the portrait cover
     * width.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Portrait cover size derived in setSize; both stay 0 until setSize has run, so portrait loads
     * get real dimensions only when a landscape loader precedes them.
     */
    private var portraitWidth: Int = 0
    private var portraitHeight: Int = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Inflates the cover layout with this frame as parent, so every findViewById below resolves
     * inside it. On tablets the title size comes from a dimension already resolved to pixels,
     * hence COMPLEX_UNIT_PX rather than sp.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_cover_vod_detail, this)
        if (DeviceUtils.isTablet(context)) {
            val size = context.resources.getDimensionPixelSize(R.dimen.textsize_xxlarge).toFloat()
            findViewById<DecoratorTextView>(AppResources.ViewIds.titleTextView)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * A null item leaves the views untouched. The commercialization type chooses the path:
     * catch-up treats the item as an L7DItem and shows the distributor channel logo and release
     * date, while the general path shows the producer logo and hides the release date. The hard
     * casts assume the item implements the matching interfaces; a missing one throws
     * ClassCastException.
     */
    fun setView(item: ItaasVodCatalogItem?, coverWidth: Int, animate: Boolean, userSubscriptions: List<Subscription>?) {
        if (item == null) {
            return
        }

        if (item.commercializationType == CommercializationType.NETWORK_CATCHUP) {
            val vodItem = item as L7DItem

            // The icon receives the user's subscription list as given, which may be null.
            findViewById<CommercializationIconView>(AppResources.ViewIds.commercializationIconView).setCommercializationInfo(vodItem as CommercializationItem, userSubscriptions)

            // Catch-up image preference is video frame, then editorial, then portrait cover art;
            // the safe cast keeps an item without VideoFrameItem from failing at this check.
            if ((vodItem as? VideoFrameItem)?.videoFrameImageUrl != null) {
                val convert = vodItem as VideoFrameItem
                // Fixed landscape ratio: a coverWidth of 1080 gives 1080 / 1.78 = 606.7, truncated
                // to 606.
                val coverHeight = (coverWidth / 1.78).toInt()
                setSize(coverWidth, coverHeight)
                findViewById<CoverImageView>(AppResources.ViewIds.coverImageView).loadVideoFrameImage(convert, coverWidth, coverHeight)
            } else if (vodItem.editorialImageUrl != null) {
                loadEditorialCover(item as EditorialItem, coverWidth)
            } else {
                val convert = vodItem as CoverItem
                // loadCoverImage calls setSize, which refreshes portraitWidth and portraitHeight
                // before the next line reads them.
                loadCoverImage(convert, coverWidth)
                findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView)
                        .loadCoverImage(convert, portraitWidth, portraitHeight)
                ViewUtils.show(findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView))
            }

            // The channel logo and its shadow are shown only when the distributor is cached and
            // has a non-empty channel image URL.
            val distributor = DistributorCache.getDistributor(vodItem.distributor)
            if (distributor != null) {
                val url = (distributor as ChannelItem).channelImageUrl
                if (url != null && url.isNotEmpty()) {
                    findViewById<ChannelImageView>(AppResources.ViewIds.channelImageView)
                            .setChannelImage(distributor, true, ImageView.ScaleType.FIT_END)

                    ViewUtils.show(findViewById<View>(AppResources.ViewIds.logoShadowView))
                }
            }

            findViewById<DecoratorTextView>(AppResources.ViewIds.titleTextView).setTitleText(vodItem)
            findViewById<DecoratorTextView>(AppResources.ViewIds.releaseDateTexView).setReleaseDate(vodItem)
        } else {
            val vodItem = item as VoDItem

            findViewById<CommercializationIconView>(AppResources.ViewIds.commercializationIconView).setCommercializationInfo(vodItem as CommercializationItem, userSubscriptions)

            // The general path prefers landscape art, then editorial, then portrait cover art,
            // with the same order-dependent sizing as the catch-up branch.
            if (vodItem.landscapeCoverImageUrl != null) {
                val convert = vodItem as LandscapeCoverItem
                val coverHeight = (coverWidth / 1.78).toInt()
                setSize(coverWidth, coverHeight)
                findViewById<CoverImageView>(AppResources.ViewIds.coverImageView).loadLandscapeCoverImage(convert, coverWidth, coverHeight)
            } else if (vodItem.editorialImageUrl != null) {
                loadEditorialCover(item as EditorialItem, coverWidth)
            } else {
                val convert = vodItem as CoverItem
                loadCoverImage(convert, coverWidth)
                findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView)
                        .loadCoverImage(convert, portraitWidth, portraitHeight)
                ViewUtils.show(findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView))
            }

            // The producer is looked up in the cache by provider id, and its logo is shown only
            // when the logo URL is non-empty.
            val producer = ProducerCache.getProducer(vodItem.providerId)
            if (producer != null) {
                val url = (producer as LogoItem).logoImageUrl
                if (url != null && url.isNotEmpty()) {
                    findViewById<LogoImageView>(AppResources.ViewIds.logoImageView)
                            .setLogoImage(producer)
                    ViewUtils.show(findViewById<View>(AppResources.ViewIds.logoShadowView))
                }
            }

            findViewById<DecoratorTextView>(AppResources.ViewIds.titleTextView).setTitleText(vodItem)
            // Non-catch-up items never show a release date.
            ViewUtils.hide(findViewById<DecoratorTextView>(AppResources.ViewIds.releaseDateTexView))
        }
    }

    /**
     * Editorial art uses the same 1.78 ratio as the other landscape loaders. setSize runs before
     * the load so the container and the portrait dimensions match this width.
     */
    private fun loadEditorialCover(convertedEditorialItem: EditorialItem, coverWidth: Int) {
        val coverHeight = (coverWidth / 1.78).toInt()
        setSize(coverWidth, coverHeight)
        findViewById<CoverImageView>(AppResources.ViewIds.coverImageView).loadEditorialImage(convertedEditorialItem, coverWidth, coverHeight)
    }

    private fun loadCoverImage(coverItem: CoverItem, coverWidth: Int) {
        val coverHeight = (coverWidth / 1.78).toInt()
        setSize(coverWidth, coverHeight)
        findViewById<CoverImageView>(AppResources.ViewIds.coverImageView).loadCoverImage(coverItem, coverWidth, coverHeight)
    }

    /**
     * BFF counterpart: commercializationType is an int here, compared with the enum's value(), and
     * subscription state is a single flag rather than a list. Both branches load the cover the
     * same way and differ only in logo source and release date handling.
     */
    fun setView(item: BFFVoDItem, isSubscribe: Boolean, coverWidth: Int, animate: Boolean) {
        if (item.commercializationType == CommercializationType.NETWORK_CATCHUP.value()) {
            setCommercialization(CommercializationType.fromInt(item.commercializationType), isSubscribe)

            loadBffCover(item, coverWidth)

            val distributor = DistributorCache.getDistributor(item.distributor)
            if (distributor != null) {
                val url = (distributor as ChannelItem).channelImageUrl
                if (url != null && url.isNotEmpty()) {
                    findViewById<ChannelImageView>(AppResources.ViewIds.channelImageView)
                            .setChannelImage(distributor, true, ImageView.ScaleType.FIT_END)

                    ViewUtils.show(findViewById<View>(AppResources.ViewIds.logoShadowView))
                }
            }

            findViewById<DecoratorTextView>(AppResources.ViewIds.titleTextView).setTitleText(item)

            // The release date is shown only when present; the value is converted to Long before
            // being handed to the text view.
            val itemReleaseDate = item.releaseDate
            if(itemReleaseDate != null) {
                val releaseDate = itemReleaseDate.toLong()
                findViewById<DecoratorTextView>(AppResources.ViewIds.releaseDateTexView).setReleaseDate(releaseDate, 0)
            } else {
                ViewUtils.hide(findViewById<DecoratorTextView>(AppResources.ViewIds.releaseDateTexView))
            }
        } else {
            setCommercialization(CommercializationType.fromInt(item.commercializationType), isSubscribe)

            loadBffCover(item, coverWidth)

            // The logo comes from the item's own producer image rather than ProducerCache, and it
            // is shown only when that image exists with a non-empty URL.
            val producer = item.producer
            if (producer != null) {
                val logo = producer.image
                if (logo != null && !logo.url.isNullOrEmpty()) {
                    findViewById<LogoImageView>(AppResources.ViewIds.logoImageView)
                            .setLogoImage(logo)
                    ViewUtils.show(findViewById<View>(AppResources.ViewIds.logoShadowView))
                }
            }

            findViewById<DecoratorTextView>(AppResources.ViewIds.titleTextView).setTitleText(item)
            ViewUtils.hide(findViewById<DecoratorTextView>(AppResources.ViewIds.releaseDateTexView))
        }
    }

    private fun setCommercialization(commercialization: CommercializationType, isSubscribe: Boolean) {
        findViewById<CommercializationIconView>(AppResources.ViewIds
                .commercializationIconView).setCommercializationInfo(commercialization, isSubscribe)
    }

    /**
     * Without an image nothing is loaded and setSize is not called, so the container keeps its
     * previous size. The landscape load comes first because it runs setSize, which sets the
     * portrait dimensions used below. The portrait view is loaded and shown only for COVER or
     * PORTRAIT_ART types.
     */
    private fun loadBffCover(item: BFFVoDItem, coverWidth: Int) {
        val image = item.image
        if (image != null) {
            loadBffImage(image, coverWidth)
            if (BFFImageType.fromString(image.type ?: "") == BFFImageType.COVER || BFFImageType.fromString(image.type ?: "") == BFFImageType.PORTRAIT_ART) {
                findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView)
                        .loadBffImage(image, portraitWidth, portraitHeight)
                ViewUtils.show(findViewById<CoverImageView>(AppResources.ViewIds.portraitCoverImageView))
            }
        }
    }

    private fun loadBffImage(image: BFFImage, coverWidth: Int) {
        val coverHeight = (coverWidth / 1.78).toInt()
        setSize(coverWidth, coverHeight)
        findViewById<CoverImageView>(AppResources.ViewIds.coverImageView).loadBffImage(image, coverWidth, coverHeight)
    }

    /**
     * Public, so callers can size the cover directly; every loader also calls it. The container's
     * layout params are changed in place, and null params leave the container size alone.
     */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height

        val containerLayout = findViewById<FrameLayout>(AppResources.ViewIds.containerView)
        val layoutParams = containerLayout.layoutParams
        if (layoutParams != null) {
            layoutParams.width = width
            layoutParams.height = height
        }
        // Logo height is 20% of the cover height, and its top and end margins are 20% of that: a
        // height of 606 gives 121 and 24 pixels.
        val logoWidth = (this.height * 0.2).toInt()
        val logoMargin = (logoWidth * 0.2).toInt()

        // Both the logo view and the channel view get the same height and margins, since either
        // may be the one shown depending on the branch taken.
        findViewById<LogoImageView>(AppResources.ViewIds.logoImageView).height = logoWidth
        (findViewById<LogoImageView>(AppResources.ViewIds.logoImageView)
                .layoutParams as ConstraintLayout.LayoutParams).setMargins(0, logoMargin, logoMargin, 0)

        findViewById<ChannelImageView>(AppResources.ViewIds.channelImageView).height = logoWidth
        (findViewById<ChannelImageView>(AppResources.ViewIds.channelImageView)
                .layoutParams as ConstraintLayout.LayoutParams).setMargins(0, logoMargin, logoMargin, 0)

        // Portrait cover takes a fraction of the cover width, with a 0.68 width/height aspect ratio
        if (DeviceUtils.isTablet(context)) {
            // Tablet: 0.18 × 1080 = 194, so the height is 194 / 0.68 = 285. Phone: 0.26 × 1080 =
            // 280, giving a height of 411.
            portraitWidth = (this.width * tabletWidthRatio).toInt()
        } else {
            portraitWidth = (this.width * phoneWidthRatio).toInt()
        }
        portraitHeight = (portraitWidth / 0.68).toInt()
    }

    companion object {

        private val TAG = VoDDetailCoverLayout::class.java.simpleName
        /**
         * Companion fields, so these ratios are shared by every instance of this layout.
         */
        private var tabletWidthRatio = 0.18
        private var phoneWidthRatio = 0.26
    }
}
