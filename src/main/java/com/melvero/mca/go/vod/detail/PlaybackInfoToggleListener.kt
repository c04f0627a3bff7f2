/*
 * Toggles the series playback info panel based on the link's checked flag. When the link is
 * checked, the panel is hidden and the link reads "more details". When it is unchecked, the panel
 * is filled from the item and shown, and the link reads "less details". Then the flag is flipped.
 */
package com.melvero.mca.go.vod.detail

import android.view.View
import cl.movistarplay.R
import com.melvero.mca.go.R.id as ViewIds
import com.melvero.mca.go.common.util.TextViewHelper
import com.melvero.mca.go.common.widgets.layouts.PlaybackInfoLayout
import com.melvero.mca.go.common.widgets.textsviews.DecoratorCheckedTextView
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.gvpclient.model.bff.BFFVoDItem

/**
 * Shows or hides the series playback info and switches the link text accordingly.
 */
internal class PlaybackInfoToggleListener(
        private val fragment: VoDDetailFragment,
        private val item: BFFVoDItem,
) : View.OnClickListener
{
        // Each view is looked up again by id through the fragment's cache rather than kept in a
        // field.
        override fun onClick(v: View) {
            val decoratorCheckedTextView = fragment.findCachedViewById(ViewIds.seriePlaybackInfoLink) as DecoratorCheckedTextView
            // The flag is read before it is flipped at the end, so this value decides what this
            // click does.
            if (decoratorCheckedTextView.isChecked) {
                val playbackInfoLayout = fragment.findCachedViewById(ViewIds.playbackInfoLayout) as PlaybackInfoLayout
                ViewUtils.setVisibleFlag(playbackInfoLayout, false)

                val decoratorCheckedTextViewB = fragment
                        .findCachedViewById(ViewIds.seriePlaybackInfoLink) as DecoratorCheckedTextView
                decoratorCheckedTextViewB.text = TextViewHelper.underlineResource(fragment.activity, R.string.serie_more_details)
            } else {
                val playbackInfoLayoutD = fragment.findCachedViewById(ViewIds.playbackInfoLayout) as PlaybackInfoLayout
                // The panel is refilled from the item each time it opens, before it becomes
                // visible.
                playbackInfoLayoutD.setSeriesView(item)
                ViewUtils.setVisibleFlag(playbackInfoLayoutD, true)

                val decoratorCheckedTextViewD = fragment.findCachedViewById(ViewIds.seriePlaybackInfoLink) as DecoratorCheckedTextView
                decoratorCheckedTextViewD.text = TextViewHelper.underlineResource(fragment.activity, R.string.serie_less_details)
            }

            val decoratorCheckedTextViewC = fragment.findCachedViewById(ViewIds.seriePlaybackInfoLink) as DecoratorCheckedTextView
            // The flip runs after both branches. For example, if the flag is true, the panel is
            // hidden and the flag becomes false, so the next click takes the other branch.
            decoratorCheckedTextViewC.isChecked = !(fragment.findCachedViewById(ViewIds.seriePlaybackInfoLink) as DecoratorCheckedTextView).isChecked
        }
}
