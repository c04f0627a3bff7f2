/*
 * Animates the channel list RecyclerView toward a target width, background color and icon alpha
 * chosen by the expand state. Each frame starts from the list's current width, background color
 * and first icon alpha, so the motion closes in on the target rather than following a fixed line.
 * The divider decoration is replaced every frame. The adapter must be a ChannelListAdapter and the
 * background a ColorDrawable, or the casts throw.
 */
package com.melvero.mca.go.common.widgets.animation

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.melvero.mca.go.common.widgets.decoration.DividerItemDecoration
import com.melvero.mca.go.player.channels.ChannelListAdapter
import org.koin.core.KoinComponent

/**
 * Animates the width, background color, divider and icon alpha of the channel list
 * when it expands or collapses
 */
class ChannelListWidthAnimation(
    private val recyclerView: RecyclerView,
    private val finalWidth: Int,
    state: ExpandState
) :
    Animation(), KoinComponent {

    private val dividerRes =
        if (state == ExpandState.CLOSE) R.drawable.line_divider_channel_list_closed
        else R.drawable.line_divider_channel_list_opened
    private val backgroundColor = if (state == ExpandState.CLOSE)
        ContextCompat.getColor(getKoin().get<Context>(), R.color.background_channel_list_closed)
    else
        ContextCompat.getColor(getKoin().get<Context>(), R.color.background_channel_list_opened)
    /**
     * When closing, icons of non-selected channels end at 0.6 alpha; when opening, they end at
     * 0.8.
     */
    private val targetAlpha = if (state == ExpandState.CLOSE) 0.6f else 0.8f

    private var colorEvaluator = ArgbEvaluator()

    enum class ExpandState { OPEN, CLOSE }

    companion object {}

    /**
     * Tells the animation framework that this animation changes the view's bounds.
     */
    override fun willChangeBounds() = true

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // Each frame restarts from the current width: with width 100, finalWidth 300 and time 0.5,
        // the new width is 200, and the next frame begins from 200.
        val initWidth = recyclerView.width
        val newWidth = ((finalWidth - initWidth) * interpolatedTime).toInt() + initWidth

        // The color blends from the current background toward the target using the same per-frame
        // progress.
        val initColor = (recyclerView.background as ColorDrawable).color
        val newColor = colorEvaluator.evaluate(
            interpolatedTime, initColor, backgroundColor
        ) as Int
        val newBackgroundDrawable = ColorDrawable(newColor)

        val initAlpha: Float =
            recyclerView.findViewById<View>(R.id.image_channel_icon)?.alpha ?: targetAlpha
        val newAlpha = initAlpha + (targetAlpha - initAlpha) * interpolatedTime

        recyclerView.layoutParams.width = newWidth
        recyclerView.background = newBackgroundDrawable
        // Removes only index 0 before adding a fresh divider, so if the divider is the sole
        // decoration, exactly one stays after each frame.
        if (recyclerView.itemDecorationCount != 0)
            recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                ContextCompat.getDrawable(
                    recyclerView.context,
                    dividerRes
                )
            )
        )
        // Poner en side-bar menu expandido todo alfa menos el item seleccionado
        val selectedChannel = (recyclerView.adapter as ChannelListAdapter).selectedChannel
        // With no selected channel, no icon alpha changes.
        if (selectedChannel != null) {
            for (view in (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) })
                // A row keeps its alpha only when its channel_id tag equals the selected channel's
                // name.
                if (view.getTag(R.id.channel_id) != selectedChannel.name)
                    view.findViewById<View>(R.id.image_channel_icon)
                        ?.let { logoImageView -> logoImageView.alpha = newAlpha }
        }
    }
}
