/*
 * Shows a video-on-demand cover card built from an inflated child layout: a poster on the left,
 * title, duration and genre text on the right, an optional logo with a shadow, and a
 * commercialization icon. setSize should run before setView, because setView sizes the poster from
 * the coverHeight that setSize stores, which is 0 until then. setView first clears old content
 * through resetViews, then fills the children and wires clicks to the stored listener lambdas.
 */
package com.melvero.mca.go.common.widgets.layouts

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import cl.movistarplay.R
import com.melvero.mca.go.AppResources
import com.melvero.mca.go.common.widgets.CommercializationIconView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.Subscription
import com.melvero.mca.gvpclient.model.interfaces.LogoItem
import com.melvero.mca.gvpclient.model.interfaces.VoDItem
import kotlinx.android.synthetic.main.widget_cover_vod_aura.view.*

class AuraVoDCoverLayout : FrameLayout {
    companion object {
    }

    // These are read at click time, so setting or clearing them before or after setView takes
    // effect without rebinding.
    private var optionsClickListener: (() -> Unit)? = null
    private var coverClickListener: (() -> Unit)? = null
    // Written only by setSize and read by setView for the poster size.
    private var coverHeight: Int = 0

    // Each constructor inflates the same layout into this view before any synthetic child
    // reference is used, and puts the commercialization icon in the top-left position.
    constructor(ctx: Context) : super(ctx) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_aura)
        findViewById<CommercializationIconView>(AppResources.ViewIds.commercialization_icon_cover_vod).setTopLeft(true)
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_aura)
        findViewById<CommercializationIconView>(AppResources.ViewIds.commercialization_icon_cover_vod).setTopLeft(true)
    }

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        ViewUtils.inflateLayoutAttached(this, R.layout.widget_cover_vod_aura)
        findViewById<CommercializationIconView>(AppResources.ViewIds.commercialization_icon_cover_vod).setTopLeft(true)
    }

    // Example for width 1080: coverHeight 606, poster width 412, info width 668, logo height 121,
    // logo margin 24, info padding 54 left and 27 right, title 64 px, duration and genre 48 px.
    fun setSize( width: Int) {
        // Cover keeps a 1.78 width/height aspect ratio
        coverHeight = (width.toDouble() / 1.78).toInt()

        // Existing params are edited in place. A view with no params gets plain ViewGroup params
        // of the same size.
        layoutParams?.let {
            it.width = width
            it.height = coverHeight
        } ?: run { layoutParams = ViewGroup.LayoutParams(width, coverHeight) }

        (image_logo_cover_vod.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // The logo is sized only when its params are ConstraintLayout ones. Its top and right
            // margins are a fifth of its height.
            val logoHeight = (coverHeight * 0.2).toInt()
            image_logo_cover_vod.setHeight( logoHeight)
            val margin = (logoHeight * 0.2).toInt()
            it.setMargins(0, margin, margin, 0)
        }

        val movieCoverWidth = (coverHeight * 0.68).toInt()
        movie_cover_layout.layoutParams?.let {
            it.width = movieCoverWidth
            it.height = coverHeight
        }

        linearlayout_info_cover_vod.layoutParams?.let {
            // The info column takes whatever width the poster leaves, so the two together fill the
            // card.
            it.width = width - movieCoverWidth
            it.height = coverHeight
        }

        linearlayout_widget_cover_vod.layoutParams?.let {
            it.width = width
            it.height = coverHeight
        }

        val horizontalMargin = (width.toDouble() * 0.05).toInt()
        linearlayout_info_cover_vod.setPadding(horizontalMargin, 0, horizontalMargin / 2, 0)

        val titleSize = (width.toDouble() * 0.06).toInt()
        text_title_cover_vod.setTextSize( TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())

        val otherTextSize = (width.toDouble() * 0.045).toInt()
        text_duration_cover_vod.setTextSize( TypedValue.COMPLEX_UNIT_PX, otherTextSize.toFloat())
        text_genre_cover_vod.setTextSize( TypedValue.COMPLEX_UNIT_PX, otherTextSize.toFloat())
    }

    fun setView( vodItem: VoDItem, logoItem: LogoItem?, userSubscriptions: List<Subscription>) {
        // Reset...
        resetViews()

        // Uses the same 0.68 poster ratio as setSize.
        movie_cover_layout.setVodCover( vodItem, (coverHeight * 0.68).toInt(), coverHeight)

        logoItem?.let {
            // The logo and its shadow appear only for a non-empty URL. Otherwise the shadow stays
            // invisible from resetViews.
            if (!it.getLogoImageUrl().isNullOrEmpty()) {
                image_logo_cover_vod.setLogoImage( it)
                shadow_logo_cover_vod.visibility = View.VISIBLE
            }
        }

        text_title_cover_vod.setTitleText( vodItem)
        // A non-positive duration hides the duration text entirely instead of showing a value.
        if (vodItem.getDuration() > 0) {
            text_duration_cover_vod.setVoDDurationText( vodItem)
        } else {
            text_duration_cover_vod.visibility = View.GONE
        }
        text_genre_cover_vod.setGenreText( vodItem, 2)

        commercialization_icon_cover_vod.setCommercializationInfo( vodItem, userSubscriptions)

        // Each call replaces the previous click handler rather than adding another one.
        image_cover_container.setOnClickListener {
            coverClickListener?.invoke()
        }
        options_button_cover_vod.setOnClickListener {
            optionsClickListener?.invoke()
        }
    }

    fun setOnOptionsClickListener( onOptionsClickListener: (() -> Unit)?) {
        optionsClickListener = onOptionsClickListener
    }

    fun setOnCoverClickListener( onCoverClickListener: (() -> Unit)?) {
        coverClickListener = onCoverClickListener
    }

    // Clears the poster, texts, icon and logo. The shadow becomes INVISIBLE, not GONE, so it keeps
    // its space in the layout.
    fun resetViews() {
        movie_cover_layout.clearCover()
        text_title_cover_vod.text = ""
        text_duration_cover_vod.text = ""
        text_genre_cover_vod.text = ""
        commercialization_icon_cover_vod.reset()
        image_logo_cover_vod.reset()
        shadow_logo_cover_vod.visibility = View.INVISIBLE
    }
}
